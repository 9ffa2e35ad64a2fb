/*
 * Lets the user pick an intake time, either as one of four fixed times of day or as hour and
 * minute on a 24-hour picker. Each choice is reported through an optional callback. Picking a
 * fixed time marks only that choice, reports it and closes the popup. Moving the picker reports
 * the time and clears every fixed choice, so the two kinds of selection exclude each other. A
 * toggle switches to manual input, hides the picker and the fixed times, and reports the new mode.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import static app.android.ViewUtilsKt.setVisible;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;

import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class IntakeTimePopup extends PopupWindow {

  private final TextView morningView;
  private final TextView noonView;
  private final TextView eveningView;
  private final TextView nightView;
  private final TextView headlineHour;
  private final TextView headlineMinute;
  private final TextView headlineFixedTime;
  private final TimePicker picker;
  private final View pickerSeparator;
  private final TextView switchModeText;

  private Function2<? super Integer, ? super Integer, Unit> timeCallback;
  private Function1<? super EinnahmezeitpunktInfo.FixZeit, Unit> fixZeitCallback;
  private Function1<? super Boolean, Unit> inputModeCallback;
  /**
   * True hides the picker and the fixed-time choices; the constructor argument sets the initial
   * state.
   */
  private boolean manualInput;

  public IntakeTimePopup(Context context, boolean manualInput) {
    super(context);
    this.manualInput = manualInput;

    setContentView(View.inflate(context, R.layout.popup_intake_time, null));

    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOutsideTouchable(true);

    morningView = (TextView) getContentView().findViewById(ViewIds.morgens);
    morningView.setOnClickListener(view -> {
      selectTime(view, EinnahmezeitpunktInfo.FixZeit.MORGENS);
    });
    noonView = (TextView) getContentView().findViewById(ViewIds.mittags);
    noonView.setOnClickListener(view -> {
      selectTime(view, EinnahmezeitpunktInfo.FixZeit.MITTAGS);
    });
    eveningView = (TextView) getContentView().findViewById(ViewIds.abends);
    eveningView.setOnClickListener(view -> {
      selectTime(view, EinnahmezeitpunktInfo.FixZeit.ABENDS);
    });
    nightView = (TextView) getContentView().findViewById(ViewIds.zurNacht);
    nightView.setOnClickListener(view -> {
      selectTime(view, EinnahmezeitpunktInfo.FixZeit.ZUR_NACHT);
    });
    headlineHour = (TextView) getContentView().findViewById(ViewIds.headlineStunde);
    headlineMinute = (TextView) getContentView().findViewById(ViewIds.headlineMinute);
    headlineFixedTime = (TextView) getContentView().findViewById(ViewIds.headlineFixzeit);
    picker = (TimePicker) getContentView().findViewById(ViewIds.picker);
    picker.setIs24HourView(true);
    picker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> {
      Function2<? super Integer, ? super Integer, Unit> callback = timeCallback;
      if (callback != null) {
        callback.invoke(hourOfDay, minute);
      }

      // Clears all four, so a picker time replaces a fixed choice made earlier.
      for (TextView it_ : Arrays.asList(morningView, noonView, eveningView, nightView)) {
        it_.setSelected(false);
      }
    });
    this.pickerSeparator = getContentView().findViewById(ViewIds.pickerSwitchInputModeSeparator);
    switchModeText = (TextView) getContentView().findViewById(ViewIds.switchInputMode);
    switchModeText.setOnClickListener(view -> toggleInputMode());

    // Must come after every view field is assigned, because it touches each one.
    updateVisibility();
  }

  private final void selectTime(View time, EinnahmezeitpunktInfo.FixZeit fixZeit) {
    List<? extends TextView> list = Arrays.asList(morningView, noonView, eveningView, nightView);
    for (TextView it_ : list) {
      // Compares each view with the clicked one, so only the clicked view stays selected.
      it_.setSelected(Objects.equals(it_, time));
    }
    Function1<? super EinnahmezeitpunktInfo.FixZeit, Unit> callback = fixZeitCallback;
    if (callback != null) {
      callback.invoke(fixZeit);
    }
    // Closes right after reporting, so a fixed time takes one tap; picker changes leave the popup
    // open.
    dismiss();
  }

  private final void setManualInput(boolean enabled) {
    manualInput = enabled;
    updateVisibility();
    Function1<? super Boolean, Unit> callback = inputModeCallback;
    if (callback != null) {
      // Receives the new mode, true meaning manual input.
      callback.invoke(manualInput);
    }
  }

  private final void toggleInputMode() {
    setManualInput(!manualInput);
  }

  public final void setOnFixZeitSelected(Function1<? super EinnahmezeitpunktInfo.FixZeit, Unit> callback) {
    fixZeitCallback = callback;
  }

  public final void setOnInputModeChanged(Function1<? super Boolean, Unit> callback) {
    inputModeCallback = callback;
  }

  public final void setOnTimeSelected(Function2<? super Integer, ? super Integer, Unit> callback) {
    timeCallback = callback;
  }

  public final void updateVisibility() {
    setVisible(picker, !manualInput);
    setVisible(pickerSeparator, !manualInput);
    setVisible(morningView, !manualInput);
    setVisible(noonView, !manualInput);
    setVisible(eveningView, !manualInput);
    setVisible(nightView, !manualInput);
    setVisible(headlineHour, !manualInput);
    setVisible(headlineMinute, !manualInput);
    setVisible(headlineFixedTime, !manualInput);

    switchModeText.setText(switchModeText.getContext()
        .getString(manualInput ? R.string.input_mode_switch_to_picker : R.string.input_mode_switch_to_manual));
  }

  public void showAsDropDown(View anchor) {
    // Without an anchor, the popup takes its parent's full width.
    setWidth(anchor == null ? ViewGroup.LayoutParams.MATCH_PARENT : anchor.getWidth());
    super.showAsDropDown(anchor);
  }

}

/*
 * Binds the views of a ListenElementDialogFragment layout into its fields and wires click handlers
 * to its methods. unbind undoes both. Required views are looked up through findRequiredView or
 * findRequiredViewAsType. Optional ones through findOptionalViewAsType or plain findViewById may
 * be null, and they get a listener only when present. Each view that receives a listener is also
 * stored in a field of this class, so unbind can clear that listener. unbind may run once; a
 * second call throws IllegalStateException.
 */
package de.norlania.f3.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ListenElementDialogFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null by unbind, and a null value marks the
   * binding as already cleared.
   */
  private ListenElementDialogFragment target;

  /**
   * Kept only so unbind can remove the click listener. Set for every layout, because the info
   * button is required.
   */
  private View infoButtonView;

  /**
   * Stays null when the layout has no decrease button. unbind checks for that.
   */
  private View decreaseCounterView;

  private View startTimerView;

  private View stopTimerView;

  private View closeInfoView;

  private View acceptView;

  private View increaseCounterView;

  public ListenElementDialogFragment_ViewBinding(final ListenElementDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Optional lookup: the field stays null if the layout lacks this id.
    target.mBesuchszeitKopf = Utils.findOptionalViewAsType(source, R.id.besuchszeit_kopf, "field 'mBesuchszeitKopf'", ViewGroup.class);
    target.mVisitingTimeLabel = Utils.findOptionalViewAsType(source, R.id.visiting_time_label, "field 'mVisitingTimeLabel'", TextView.class);
    target.mUnassignedTimeLabel = Utils.findOptionalViewAsType(source, R.id.unassigned_time_label, "field 'mUnassignedTimeLabel'", TextView.class);
    // Required lookup. If the id is missing, binding fails at once, with the quoted field name in
    // the error.
    target.mAdditionalInfoContainer = Utils.findRequiredView(source, R.id.additional_info_container, "field 'mAdditionalInfoContainer'");
    target.mAdditionalInfoLabel = Utils.findRequiredViewAsType(source, R.id.additional_info_label, "field 'mAdditionalInfoLabel'", TextView.class);
    // The quoted text names both the field and the click method, so a missing view's error points
    // to both.
    view = Utils.findRequiredView(source, R.id.info_button, "field 'm_infoButton' and method 'onInfoClicked'");
    target.m_infoButton = Utils.castView(view, R.id.info_button, "field 'm_infoButton'", ImageView.class);
    infoButtonView = view;
    // The debouncing listener filters rapid repeated clicks before calling the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
    target.mNameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'mNameLabel'", TextView.class);
    target.m_anzahlContainer = Utils.findRequiredViewAsType(source, R.id.anzahl_container, "field 'm_anzahlContainer'", LinearLayout.class);
    target.m_anzahlFeld = Utils.findRequiredViewAsType(source, R.id.anzahl_feld, "field 'm_anzahlFeld'", EditText.class);
    // A plain lookup with no type check. The field stays null when the view is absent.
    target.m_anzahlReset = source.findViewById(R.id.anzahl_reset);
    view = source.findViewById(R.id.decrease_counter_button);
    // The field is assigned even when the view is absent. Only the listener is guarded by the null
    // check below.
    target.mDecreaseCounterButton = Utils.castView(view, R.id.decrease_counter_button, "field 'mDecreaseCounterButton'", Button.class);
    if (view != null) {
      decreaseCounterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDecCounterClicked();
        }
      });
    }
    target.mCounterSeparator = source.findViewById(R.id.counter_separator);
    target.mAssignedTimeHoursLabel = Utils.findOptionalViewAsType(source, R.id.time_hours_label, "field 'mAssignedTimeHoursLabel'", TextView.class);
    target.mAssignedTimeMinutesLabel = Utils.findOptionalViewAsType(source, R.id.time_minutes_label, "field 'mAssignedTimeMinutesLabel'", TextView.class);
    target.mAssignedTimeSeparator = Utils.findOptionalViewAsType(source, R.id.time_separator_label, "field 'mAssignedTimeSeparator'", TextView.class);
    target.mAssignTimeInput = Utils.findOptionalViewAsType(source, R.id.assign_time_input, "field 'mAssignTimeInput'", SeekBar.class);
    target.mAssignUnassignedTimeLabel = Utils.findOptionalViewAsType(source, R.id.assign_unassigned_time_label, "field 'mAssignUnassignedTimeLabel'", TextView.class);
    target.mStartTimerTop = source.findViewById(R.id.start_timer_top);
    target.mStopTimerTop = source.findViewById(R.id.stop_timer_top);
    view = source.findViewById(R.id.start_timer_button);
    target.mStartTimerButton = Utils.castView(view, R.id.start_timer_button, "field 'mStartTimerButton'", ImageButton.class);
    if (view != null) {
      startTimerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onStartTimerClicked();
        }
      });
    }
    view = source.findViewById(R.id.stop_timer_button);
    target.mStopTimerButton = Utils.castView(view, R.id.stop_timer_button, "field 'mStopTimerButton'", ImageButton.class);
    if (view != null) {
      stopTimerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onStopTimerClicked();
        }
      });
    }
    // The close-info button has no field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.close_info_button, "method 'onCloseInfoClicked'");
    closeInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseInfoClicked();
      }
    });
    // The accept button is required, so its listener is always attached, and unbind clears it
    // without a null check.
    view = Utils.findRequiredView(source, R.id.accept_button, "method 'onAcceptClicked'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClicked();
      }
    });
    // The increase button likewise has no field and only gets a handler when the layout contains
    // it.
    view = source.findViewById(R.id.increase_counter_button);
    if (view != null) {
      increaseCounterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onIncCounterClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    ListenElementDialogFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are reset, so a later unbind call is rejected.
    this.target = null;

    // Nulling every fragment field drops its references to the old views after the fragment's view
    // is gone.
    target.mBesuchszeitKopf = null;
    target.mVisitingTimeLabel = null;
    target.mUnassignedTimeLabel = null;
    target.mAdditionalInfoContainer = null;
    target.mAdditionalInfoLabel = null;
    target.m_infoButton = null;
    target.mNameLabel = null;
    target.m_anzahlContainer = null;
    target.m_anzahlFeld = null;
    target.m_anzahlReset = null;
    target.mDecreaseCounterButton = null;
    target.mCounterSeparator = null;
    target.mAssignedTimeHoursLabel = null;
    target.mAssignedTimeMinutesLabel = null;
    target.mAssignedTimeSeparator = null;
    target.mAssignTimeInput = null;
    target.mAssignUnassignedTimeLabel = null;
    target.mStartTimerTop = null;
    target.mStopTimerTop = null;
    target.mStartTimerButton = null;
    target.mStopTimerButton = null;

    // Required views are cleared unconditionally; optional ones below are null-checked first.
    infoButtonView.setOnClickListener(null);
    infoButtonView = null;
    if (decreaseCounterView != null) {
      decreaseCounterView.setOnClickListener(null);
      decreaseCounterView = null;
    }
    if (startTimerView != null) {
      startTimerView.setOnClickListener(null);
      startTimerView = null;
    }
    if (stopTimerView != null) {
      stopTimerView.setOnClickListener(null);
      stopTimerView = null;
    }
    closeInfoView.setOnClickListener(null);
    closeInfoView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
    if (increaseCounterView != null) {
      increaseCounterView.setOnClickListener(null);
      increaseCounterView = null;
    }
  }
}

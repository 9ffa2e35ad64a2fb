/*
 * Shows a follow-up logbook entry for the vehicle and odometer reading stored in the settings by
 * the previous entry, and lets the user either save a new reading or hand the vehicle back.
 * onCreate copies the stored vehicle and reading into the inherited state, with the current
 * reading starting equal to the preset one. onViewCreated fills the screen, starts a per-second
 * ticker for the minutes since the stored entry, and sets up six digit pickers and a
 * keep/hand-back seek bar. Picker changes refresh the difference text, the warning for a lower
 * reading and whether the positive button is enabled. The seek bar's position past its midpoint
 * switches the positive button between saving a booking and asking for confirmation in a dialog.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;

import net.dorraro.Services;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FahrtenbuchFolgedokumentationFragment extends AbstractFahrtenbuchFragment {

    @BindView(R.id.fahrzeug_text)
    TextView m_gewähltesFahrzeugTextView;
    @BindView(R.id.fahrzeug_notiz)
    TextView m_fahrzeugNotiz;
    @BindView(R.id.anlass_radiogroup_container)
    View m_anlassRadioGroupContainer;
    @BindView(R.id.anlass_headline)
    View m_anlassHeadlineTextView;
    @BindView(R.id.fahrzeug_behalten)
    TextView m_fahrzeugBehaltenTextView;
    @BindView(R.id.fahrzeug_behalten_abgeben_seekbar)
    SeekBar m_fahrzeugBehaltenAbgebenSeekBar;
    @BindView(R.id.fahrzeug_abgeben)
    TextView m_fahrzeugAbgebenTextView;
    @BindView(R.id.kilometerstand_nicht_plausibel_warnung)
    LinearLayout m_kilometerstandNichtPlausibelWarnung;
    @BindView(R.id.kilometerstand_differenz)
    TextView m_kilometerstandDifferenzTextView;
    @BindView(R.id.kilometerstand_zu_beginn)
    TextView m_kilometerstandZuBeginnTextView;

    /**
     * Created in onViewCreated. onPause removes it from the minutes view's queue and onResume
     * posts it again, so it stays null until the view exists.
     */
    private Runnable tickerRunnable;

    /**
     * Posts itself again every second while the fragment is in the foreground. Once that check
     * fails the chain stops, and only a fresh post of tickerRunnable (as in onResume) restarts it.
     */
    private class MinuteTicker implements Runnable {

        @Override
        public void run() {
            // Failing either check ends the chain without reposting, so a background fragment or a
            // cleared view stops the ticking.
            if (isInForeground() && (m_fahrzeitMinutenTextView != null)) {

                String minuten = formatElapsedMinutes();
                // Setting the text only when the minute count differs skips redundant redraws on
                // the many ticks within the same minute.
                if (!m_fahrzeitMinutenTextView.getText().equals(minuten)) {
                    m_fahrzeitMinutenTextView.setText(minuten);
                }

                //noinspection ConstantConditions
                m_fahrzeitMinutenTextView.postDelayed(this, 1000L);
            }
        }
    }

    private class PickerListener implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

        /**
         * Starts at 0, which equals NumberPicker's SCROLL_STATE_IDLE, so value changes update the
         * warning before any scroll event has arrived. Each picker has its own listener, so this
         * state is tracked per picker.
         */
        private int scrollState;

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The picker digits are read back first, so the difference text, button state and
            // warning below all work from the new reading.
            readKilometerstandFromPickers();
            updateKilometerstandDifference();
            okDoneBar.getPosBtn().setEnabled(hasChanges());

            updateWarningVisibility();
        }

        @Override
        public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
            this.scrollState = scrollState;
            updateWarningVisibility();
        }

        private void updateWarningVisibility() {
            // While a picker is flinging or being dragged the warning is left as is and only
            // updated once it comes to rest. Example: preset 12 345, pickers at 12 300 gives a
            // difference of -45, so the warning shows.
            if (scrollState == SCROLL_STATE_IDLE) {
                long kilometerstandDifferenz = kilometerstand - presetKilometerstand;
                m_kilometerstandNichtPlausibelWarnung.setVisibility(kilometerstandDifferenz < 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Context context = getContext();

            // Anything past half the range counts as handing back. With a max of 100, progress 51
            // is true and 50 is false.
            boolean abgeben = progress > (seekBar.getMax() / 2);
            // The text views can be null once the bindings are cleared, and then nothing is
            // recoloured or switched.
            if (m_fahrzeugAbgebenTextView != null && m_fahrzeugBehaltenTextView != null) {
                if (abgeben) {
                    m_fahrzeugAbgebenTextView.setTextColor(ContextCompat.getColor(context, R.color.fahrtenbuch_seekbar_ausgewählte_option));
                    m_fahrzeugBehaltenTextView.setTextColor(ContextCompat.getColor(context, R.color.fahrtenbuch_seekbar_nicht_ausgewählte_option));
                    // Switches the positive button to the hand-back flow, which asks for
                    // confirmation before anything is booked.
                    showAbortButton();
                } else {
                    m_fahrzeugAbgebenTextView.setTextColor(ContextCompat.getColor(context, R.color.fahrtenbuch_seekbar_nicht_ausgewählte_option));
                    m_fahrzeugBehaltenTextView.setTextColor(ContextCompat.getColor(context, R.color.fahrtenbuch_seekbar_ausgewählte_option));
                    showEditButtons();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Snaps the bar to one end on release, so only the two end positions persist. With a
            // max of 100, 70 becomes 100 and 50 becomes 0, and this fires onProgressChanged again
            // with the final value.
            seekBar.setProgress(seekBar.getProgress() > (seekBar.getMax() / 2) ? seekBar.getMax() : 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored entry provides the vehicle and the reading this screen starts from.
        final KilometerstandEingabe eingabe = NorlaniaApp.getInstance().getCore().getSettings().getKilometerstandEingabe();

        selectedVehicle = eingabe.fahrzeug();
        presetKilometerstand = eingabe.kilometerstand();
        // With the current reading equal to the preset, hasChanges is false and the difference
        // shows 0 until a picker moves.
        kilometerstand = presetKilometerstand;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            // The screen uses its own ok/done toolbar in place of the activity's action bar.
            activity.hideActionBar();
        }

        View view = inflater.inflate(R.layout.fragment_fahrtenbuch_folgedokumentation, container, false);
        // The bound fields are only usable after this call, which is why every view access happens
        // in onViewCreated or later.
        bindViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (m_fahrzeitMinutenTextView != null) {
            // Stops the pending ticker so it does not fire while paused. onResume reposts it.
            m_fahrzeitMinutenTextView.removeCallbacks(tickerRunnable);
        }
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        //noinspection ConstantConditions
        if (m_fahrzeitMinutenTextView != null) {
            m_fahrzeitMinutenTextView.postDelayed(tickerRunnable, 1000L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no arguments this is false, and the screen opens in the keep-vehicle state.
        boolean setToAbgeben = ((arguments != null) && arguments.getBoolean("setToAbgeben"));

        Toolbar actionbarDone = (Toolbar) view.findViewById(R.id.actionbar_okdonebar);
        // The positive label is chosen up front to match the initial seek bar state. The bar is
        // built before super.onViewCreated runs.
        okDoneBar = new OkDoneBarHolder(
                actionbarDone,
                R.string.dialog_button_abort,
                setToAbgeben ? R.string.fahrtenbuch_positive_dialog_button_end : R.string.allgemein_speichern);

        super.onViewCreated(view, savedInstanceState);

        if (m_gewähltesFahrzeugTextView != null && selectedVehicle != null) {
            m_gewähltesFahrzeugTextView.setText(selectedVehicle.kurzbezeichner);

            // Looks up the catalog entry with the same id to show its long name as a note. If none
            // matches, or the long name is null or empty, the note keeps its layout visibility.
            for (Katalogeintrag fahrzeug : NorlaniaApp.getInstance().getCore().getCatalogs().fahrzeuge()) {
                if (selectedVehicle.id.equals(fahrzeug.id)) {
                    if (fahrzeug.langbezeichner != null && !fahrzeug.langbezeichner.isEmpty()) {
                        m_fahrzeugNotiz.setVisibility(View.VISIBLE);
                        m_fahrzeugNotiz.setText(fahrzeug.langbezeichner);
                    }

                    break;
                }
            }
        }

        if (m_fahrzeitMinutenTextView != null) {
            // The minutes text is filled immediately, since the ticker's first run comes a second
            // later.
            m_fahrzeitMinutenTextView.setText(formatElapsedMinutes());

            tickerRunnable = new MinuteTicker();

            //noinspection ConstantConditions
            m_fahrzeitMinutenTextView.postDelayed(tickerRunnable, 1000L);
        }

        // The trip-type choice is only offered when the catalog has more than two trip types.
        // Otherwise the headline stays and the radio group keeps its layout visibility.
        if (NorlaniaApp.getInstance().getCore().getCatalogs().fahrtTypen().length > 2) {
            m_anlassRadioGroupContainer.setVisibility(View.VISIBLE);
            m_anlassHeadlineTextView.setVisibility(View.GONE);
        }

        // The listener must be set before setProgress below, so that moving to the max triggers
        // the colours and showAbortButton through onProgressChanged.
        m_fahrzeugBehaltenAbgebenSeekBar.setOnSeekBarChangeListener(new SeekBarListener());

        if (setToAbgeben) {
            m_fahrzeugBehaltenAbgebenSeekBar.setProgress(m_fahrzeugBehaltenAbgebenSeekBar.getMax());
        } else {
            // Progress is already at 0 here, so no change event fires, and the keep state's
            // buttons and colour are applied directly.
            showEditButtons();
            m_fahrzeugBehaltenTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.fahrtenbuch_seekbar_ausgewählte_option));
        }

        // Ranges and listeners are set before the value is shown, so each digit stays within 0 to
        // 9.
        setupNumberPickers();
        showKilometerstandOnPickers(kilometerstand);
        updateKilometerstandDifference();

        if (m_kilometerstandZuBeginnTextView != null) {
            String format = getString(R.string.fahrtenbuch_folgedokumentation_start_kilometerstand);
            // Uses the default locale's grouping, for example 12345 as "12.345" under a German
            // locale.
            String kilometerstandOfTez = NumberFormat.getNumberInstance(Locale.getDefault()).format(presetKilometerstand);
            String kilometerstandZuBeginn = String.format(format, kilometerstandOfTez);
            m_kilometerstandZuBeginnTextView.setText(kilometerstandZuBeginn);
        }
    }

    @Override
    public String getScreenName() {
        return "FahrtenbuchFolgedokumentationFragment";
    }

    private String formatElapsedMinutes() {
        Resources res = getResources();
        // Time since the stored entry, taken from the network status clock rather than the device
        // clock.
        long durationInMillis = Services.getNetworkStatus().currentTimeMillis() - NorlaniaApp.getInstance().getCore().getSettings().getKilometerstandEingabe().zeit();

        // Truncates toward zero, so 119 999 ms gives 1 minute. The same count picks the plural
        // form and fills the placeholder.
        int elapsedMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationInMillis);

        String duration = res.getQuantityString(R.plurals.fahrtenbuch_folgedokumentation_minuten, elapsedMinutes);
        return String.format(duration, elapsedMinutes);
    }

    private void setupNumberPickers() {
        // Each of the six pickers holds one digit from 0 to 9, so the reading they show is at most
        // 999 999.
        NumberPicker[] pickers = {
                m_zehnHoch0,
                m_zehnHoch1,
                m_zehnHoch2,
                m_zehnHoch3,
                m_zehnHoch4,
                m_zehnHoch5
        };

        for (NumberPicker picker : pickers) {
            picker.setMinValue(0);
            picker.setMaxValue(9);

            // A separate listener per picker keeps each picker's scroll state apart.
            PickerListener listener = new PickerListener();
            picker.setOnValueChangedListener(listener);
            picker.setOnScrollListener(listener);
        }
    }

    private void updateKilometerstandDifference() {
        // Negative when the new reading is below the start reading. That case is coloured as not
        // plausible, while zero and positive values count as plausible.
        long difference = kilometerstand - presetKilometerstand;

        Context context = getContext();

        String formattedCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(difference);
        String formattedDifference = String.format(context.getString(R.string.fahrtenbuch_km), formattedCount);

        m_kilometerstandDifferenzTextView.setText(formattedDifference);

        if (difference < 0) {
            m_kilometerstandDifferenzTextView.setTextColor(ContextCompat.getColor(context, R.color.fahrtenbuch_folgedokumentation_nicht_plausible_kilometerstand_differenz));
        } else {
            m_kilometerstandDifferenzTextView.setTextColor(ContextCompat.getColor(context, R.color.fahrtenbuch_folgedokumentation_plausible_kilometerstand_differenz));
        }
    }

    private boolean hasChanges() {
        // Same midpoint rule as SeekBarListener, so the button state agrees with the position the
        // bar shows.
        boolean abgeben = m_fahrzeugBehaltenAbgebenSeekBar.getProgress() > (m_fahrzeugBehaltenAbgebenSeekBar.getMax() / 2);
        boolean kilometerstandChanged = kilometerstand != presetKilometerstand;

        // Handing back is a change even with an unchanged reading, which lets the vehicle be
        // returned at the same odometer value.
        return abgeben || kilometerstandChanged;
    }

    @Override
    void showEditButtons() {
        super.showEditButtons();

        //noinspection ConstantConditions
        okDoneBar.getPosBtn().setText(R.string.allgemein_speichern);
        // Disabled until the reading differs from the preset, since in the keep state only a
        // changed reading counts.
        okDoneBar.getPosBtn().setEnabled(hasChanges());
        okDoneBar.getPosBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the current reading with the current network time and the chosen trip
                // type's id.
                final KilometerstandEingabe eingabe = KilometerstandEingabe.fahrt(
                        selectedVehicle, kilometerstand, Services.getNetworkStatus().currentTimeMillis(), selectedTripType.id);

                getPresenter().submitBooking(Buchung.createKilometerEntry(eingabe), new Runnable() {

                    @Override
                    public void run() {
                        // Runs once the booking has been submitted and returns to the previous
                        // screen.
                        getFragmentManager().popBackStack();
                    }
                });
            }
        });
    }

    @Override
    void showAbortButton() {
        super.showAbortButton();

        //noinspection ConstantConditions
        okDoneBar.getPosBtn().setText(R.string.fahrtenbuch_positive_dialog_button_end);
        okDoneBar.getPosBtn().setEnabled(hasChanges());
        okDoneBar.getPosBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captures the reading at click time. The dialog callbacks use this value even if
                // the pickers change while it is open.
                final long newKilometerstand = kilometerstand;
                String formattedKilometerstand = NumberFormat.getInstance().format(newKilometerstand);
                // The dialog title shows the captured reading, formatted with
                // NumberFormat.getInstance() for the default locale, inside the km string.
                String title = String.format(getString(R.string.fahrtenbuch_km), formattedKilometerstand);
                String message = getString(R.string.fahrtenbuch_folgedokumentation_dialog_text);
                String negativeButtonTitle = getString(R.string.fahrtenbuch_folgedokumentation_dialog_neg);
                String positiveButtonTitle = getString(R.string.fahrtenbuch_folgedokumentation_dialog_pos);

                // The first callback puts the captured reading back on the pickers and refreshes
                // the difference. The second, KilometerstandConfirmCallback, receives the same
                // captured reading.
                InfoDialogs.createTitleAndButtonsDialog(title, message, negativeButtonTitle,
                        positiveButtonTitle, new InfoDialogFragment.ButtonCallback() {

                    @Override
                    public void onClick(androidx.fragment.app.DialogFragment dialog) {
                        kilometerstand = newKilometerstand;
                        showKilometerstandOnPickers(kilometerstand);
                        updateKilometerstandDifference();
                    }
                }, FahrtenbuchFolgedokumentationFragment.this.new KilometerstandConfirmCallback(newKilometerstand)).show(getFragmentManager(), "DIALOG_ID");
            }
        });
    }
}

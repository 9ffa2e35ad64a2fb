/*
 * Base for the trip logbook screens. It holds the chosen vehicle, the trip type (selectedTripType)
 * and the odometer reading that the subclasses and the confirmation dialog share. After the view
 * is created, the user picks the trip type from the catalog: a two-position seek bar when there
 * are exactly two types, a radio group when there are more. Listeners write the choice into
 * selectedTripType. The reading is read from and written to six single-digit pickers. When the
 * user confirms, KilometerstandConfirmCallback submits a chain of bookings, each started from the
 * previous one's callback, and then pops the back stack.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;

import de.norlania.core.app.Config;
import app.core.AppSettings;
import app.core.ModeSettings;
import net.dorraro.Clock;

/**
 * Gemeinsamer Code der Fahrtenbuch-Fragmente.
 */
public abstract class AbstractFahrtenbuchFragment
        extends BaseUnbindingScreen
{
    /** Das gewählte Fahrzeug. */
    Katalogeintrag selectedVehicle;
    /** Voreingestellter Kilometerstand. */
    long presetKilometerstand;
    /** Der Kilometerstand. */
    long kilometerstand;
    /** Anlass-Seekbar */
    @Nullable @BindView(R.id.anlass_seekbar)
    SeekBar m_anlassSeekBar;
    /** Text 1 für Anlass-Seekbar. */
    @Nullable @BindView(R.id.anlass_1_text_view)
    TextView m_anlass1TextView;
    /**
     * Text 2 für Anlass-Seekbar.
     */
    @Nullable @BindView(R.id.anlass_2_text_view)
    TextView m_anlass2TextView;
    /**
     * RadioGroup für Anlass des Fahrtenbuch
     */
    @Nullable
    @BindView(R.id.anlass_radiogroup)
    RadioGroup m_anlassRadioGroup;
    /** Ok-Done-Bar Holder */
    OkDoneBarHolder okDoneBar;
    /** Die gewählte Fahrtenart */
    Katalogeintrag selectedTripType = Katalogeintrag.LEER;
    /**
     * Optional view. It stays null when the inflated layout has no view with this id.
     */
    @Nullable
    @BindView(R.id.fahrzeit_minuten_text)
    TextView m_fahrzeitMinutenTextView;
    /** Numberpicker Einer */
    @Nullable @BindView(R.id.kilometerstand_zehn_hoch_0)
    NumberPicker m_zehnHoch0;
    /** Numberpicker Zehner */
    @Nullable @BindView(R.id.kilometerstand_zehn_hoch_1)
    NumberPicker m_zehnHoch1;
    /** Numberpicker Hunderter */
    @Nullable @BindView(R.id.kilometerstand_zehn_hoch_2)
    NumberPicker m_zehnHoch2;
    /** Numberpicker Tausender */
    @Nullable @BindView(R.id.kilometerstand_zehn_hoch_3)
    NumberPicker m_zehnHoch3;
    /** Numberpicker Zehntausender */
    @Nullable @BindView(R.id.kilometerstand_zehn_hoch_4)
    NumberPicker m_zehnHoch4;
    /** Numberpicker Hunderttausender */
    @Nullable @BindView(R.id.kilometerstand_zehn_hoch_5)
    NumberPicker m_zehnHoch5;

    /**
     * Listener für den Dialog, ob der eingegebene Wert für den Kilometerstand stimmt
     */
    class KilometerstandConfirmCallback
            implements
                InfoDialogFragment.ButtonCallback
    {
        /** Eingegebener Kilometerstand */
        final long kilometerstand;

        /**
         * Konstruktor.
         *
         * @param kilometerstand Der Kilometerstand, den der Nutzer eingegeben hat
         */
        KilometerstandConfirmCallback(long kilometerstand) {
            super();
            // Keeps the value that was confirmed in the dialog, so later changes on the pickers do
            // not alter what gets booked.
            this.kilometerstand = kilometerstand;
        }

        /**
         * Builds the odometer entry from the vehicle, this reading, the current time and the trip
         * type chosen at click time. It then runs the booking chain, with or without a leading
         * zero-reading booking.
         */
        @Override
        public void onClick(@NonNull androidx.fragment.app.DialogFragment dialog) {
            final ModeSettings presenter = getPresenter();

            // The same timestamp is used for the odometer entry and for the time booking in
            // checkAndSave, so both carry the same time.
            final long now = Clock.getInstance().now();
            final KilometerstandEingabe entry;
           // selectedTripType is still Katalogeintrag.LEER here when the catalog offered fewer
           // than two trip types, because onViewCreated only sets it for two or more.
           entry = KilometerstandEingabe
                    .fahrt(selectedVehicle, kilometerstand, now, selectedTripType.id);

            // Chained steps: the kilometer booking is submitted, and its callback submits the time
            // booking, whose callback runs saveAndExit. Each step therefore waits for the one
            // before it.
            Runnable storage = new Runnable () {
                private void checkAndSave(final ModeSettings modeSettings, long now,
                        final KilometerstandEingabe entry)
                {
                    Buchung b = Buchung.createWithTime(now);
                    modeSettings.submitBooking(b, ()
                            -> saveAndExit(modeSettings, entry));
                }

                private void saveAndExit(final ModeSettings modeSettings, KilometerstandEingabe entry) {
                    // The entry is also handed to the message factory only when the daily
                    // kilometer setting is on. The navigation below runs either way.
                    if (Config
                            .getBooleanWithDefault(AppSettings.logbookDailyKilometers)) {
                        modeSettings.getMessageFactory().saveKilometerstand(entry);
                    }
                    // getFragmentManager() can return null once the fragment is detached, so the
                    // pops are skipped instead of failing.
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        // Each inclusive pop removes the named back stack entry together with
                        // everything above it. The DESKTOP_ITEM entry goes first, then
                        // DienstBeendenFragment.
                        fm.popBackStack("DESKTOP_ITEM", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fm.popBackStack("DienstBeendenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                }

                @Override
                public void run() {
                    Buchung fahrtenbuchfahrzeugEntry =
                            Buchung.createKilometerEntry(entry);
                    presenter.submitBooking(fahrtenbuchfahrzeugEntry, () -> checkAndSave(
                            presenter, now, entry));
                }
            };

            // When the vehicle has not been taken over yet, a zero-reading entry (reading 0,
            // second value 0, fresh timestamp) is booked first. The real chain then runs as that
            // booking's callback.
            if (presenter.getSettings().istFahrzeugUebernommen()) {
                storage.run();
            } else {
                // Zuvor einen leeren Kilometerstand buchen
                presenter.submitBooking(
                        Buchung.createKilometerEntryAlt(new KilometerstandEingabe(
                                selectedVehicle, 0L, 0L,
                                Clock.getInstance().now(),
                                selectedTripType.id)),
                        storage);
            }
        }
    }

    /** Erstellt ein Fragment. */
    AbstractFahrtenbuchFragment() {
        super(AppTask.BILDSEITE);
    }

    /**
     * Screens whose layout lacks any of the four trip-type views skip the whole setup and keep the
     * LEER trip type.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (m_anlassSeekBar == null
                || m_anlass1TextView == null
                || m_anlass2TextView == null
                || m_anlassRadioGroup == null) {
            return;
        }

        final Context ctx = getContext();
        final Katalogeintrag fahrtTypen[] =
                NorlaniaApp.getInstance().getCore().getCatalogs().fahrtTypen();
        final int length = fahrtTypen.length;

        // Exactly two types use the seek bar, with the left one preselected and highlighted. More
        // than two use the radio group. With zero or one type, neither control is configured.
        if (length == 2) {
            selectedTripType = fahrtTypen[0];
            m_anlassRadioGroup.setVisibility(View.GONE);
            m_anlassSeekBar.setOnSeekBarChangeListener(new SeekBarListener(
                    fahrtTypen[0], fahrtTypen[1]));
            m_anlass1TextView.setText(fahrtTypen[0].kurzbezeichner);
            m_anlass1TextView.setTextColor(
                    ContextCompat.getColor(ctx, R.color.fahrtenbuch_seekbar_ausgewählte_option));
            m_anlass2TextView.setText(fahrtTypen[1].kurzbezeichner);
        } else if (length > 2) {
            selectedTripType = fahrtTypen[0];
            m_anlassSeekBar.setVisibility(View.GONE);
            m_anlass1TextView.setVisibility(View.GONE);
            m_anlass2TextView.setVisibility(View.GONE);
            int i = 0;
            for (Katalogeintrag fahrtTyp : fahrtTypen) {
                RadioButton radioButton =
                        (RadioButton) LayoutInflater.from(ctx)
                                .inflate(R.layout.radio_button, m_anlassRadioGroup,
                                        false);
                radioButton.setText(fahrtTyp.kurzbezeichner);
                // Each button's id equals its index in fahrtTypen (for three types: 0, 1, 2).
                // CheckedChangeListener relies on this to index the catalog array by checkedId.
                radioButton.setId(i++);
                m_anlassRadioGroup.addView(radioButton);
            }
            m_anlassRadioGroup.setOnCheckedChangeListener(new CheckedChangeListener());
            // Checking id 0 fires CheckedChangeListener, which selects and highlights the first
            // type.
            m_anlassRadioGroup.check(0);
        }
    }

    /** Klick auf 'Abbruch'. */
    @OnClick(R.id.negativeAction)
    void onCancelClicked() {
        // Pops only the top back stack entry. Subclasses may override this.
        getFragmentManager().popBackStack();
    }

    /**
     * Rebuilds the reading as the sum of digit × 10^index, with picker 0 as the ones digit.
     * Pickers 0..5 showing 5,4,3,2,1,0 give 5+40+300+2000+10000 = 12345. Six pickers cap the value
     * at 999999.
     */
    void readKilometerstandFromPickers() {
        NumberPicker[] numbers =
                { m_zehnHoch0, m_zehnHoch1, m_zehnHoch2, m_zehnHoch3,
                        m_zehnHoch4,m_zehnHoch5 };
        int zehnExp = 0;
        int kmStand = 0;
        for (NumberPicker number : numbers) {
            // pow yields a double. The compound += narrows the sum back to int.
            kmStand += (number.getValue() * StrictMath.pow(10, zehnExp));
            zehnExp++;
        }
        kilometerstand = kmStand;
    }

    /**
     * Writes digit i as (km / 10^i) % 10. For km = 12345, picker 0 gets 5, picker 1 gets 4, and so
     * on up to picker 5 with 0. Digits beyond the sixth are not shown: 1234567 appears as 234567.
     */
    void showKilometerstandOnPickers(long km) {
        NumberPicker[] numbers =
                { m_zehnHoch0, m_zehnHoch1, m_zehnHoch2, m_zehnHoch3,
                        m_zehnHoch4,m_zehnHoch5 };
        int zehnExp = 0;
        for (NumberPicker number : numbers) {
            number.setValue((int)(km/StrictMath.pow(10, zehnExp)) % 10);
            zehnExp++;
        }
    }

    /** Anzeigen der Buttons 'Abbruch' und 'Bestätigen'. */
    void showEditButtons() {
        okDoneBar.getNegBtn().setText(R.string.dialog_button_abort);
        okDoneBar.getPosBtn().setText(R.string.allgemein_speichern);
        // Save starts disabled. In the odometer subclass, a text change or showAbortButton enables
        // it again.
        okDoneBar.getPosBtn().setEnabled(false);
    }

    /** Anzeigen des Buttons 'Abbrechen'. */
    void showAbortButton() {
        // Only relabels the negative button. The odometer subclass overrides this to also set the
        // positive button's state.
        okDoneBar.getNegBtn().setText(R.string.dialog_button_abort);
    }

    /** Verhalten für Anlass-Seekbar */
    private class SeekBarListener
            implements
                SeekBar.OnSeekBarChangeListener{

        private final Katalogeintrag leftOption;
        private final Katalogeintrag rightOption;

        /**
         * Konstruktor.
         *
         * @param leftOption den auf der linken Seite verfügbaren Katalogeintrag
         * @param rightOption den auf der rechten Seite verfügbaren Katalogeintrag
         */
        SeekBarListener(@NonNull Katalogeintrag leftOption,
                @NonNull Katalogeintrag rightOption) {
            this.leftOption = leftOption;
            this.rightOption = rightOption;
        }

        @Override
        public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
        }

        /**
         * Snaps the thumb to one end when released: above half the maximum goes to the maximum,
         * otherwise to 0. With max 100, 51 becomes 100 and 50 becomes 0.
         */
        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
            int endIndex = 0;
            if(seekBar.getProgress() > seekBar.getMax() / 2 ) {
                endIndex = seekBar.getMax();
            }
            // setProgress triggers onProgressChanged, which updates the selection and the label
            // colours for the snapped position.
            seekBar.setProgress(endIndex);
        }

        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar,
                int progress, boolean fromUser) {
            final Context ctx = getContext();

            // Uses the same halfway threshold as the snapping, so the selected type matches the
            // end the thumb settles on.
            final boolean endIndex = progress > seekBar.getMax() / 2;
            // The selection is updated before the null checks, so it stays current even when the
            // labels or context are gone.
            selectedTripType = endIndex ? rightOption : leftOption;

            if (ctx == null || m_anlass1TextView == null || m_anlass2TextView == null) {
                return;
            }

            if(endIndex) {
                m_anlass2TextView.setTextColor(ContextCompat.getColor(ctx,
                        R.color.fahrtenbuch_seekbar_ausgewählte_option));
                m_anlass1TextView.setTextColor(ContextCompat.getColor(ctx,
                        R.color.fahrtenbuch_seekbar_nicht_ausgewählte_option));
            }
            else {
                m_anlass2TextView.setTextColor(ContextCompat.getColor(ctx,
                        R.color.fahrtenbuch_seekbar_nicht_ausgewählte_option));
                m_anlass1TextView.setTextColor(ContextCompat.getColor(ctx,
                        R.color.fahrtenbuch_seekbar_ausgewählte_option));
            }
        }
    }

    /** Checked-Change-Listener für RadioButtons */
    private class CheckedChangeListener
            implements
                RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The catalog is fetched again and indexed by checkedId. This assumes it returns the
            // same order as when the buttons were created.
            final Context ctx = getContext();
            final Katalogeintrag fahrtTypen[] =
                    NorlaniaApp.getInstance().getCore().getCatalogs().fahrtTypen();

            selectedTripType = fahrtTypen[checkedId];

            // First resets every radio button to the unselected colour. This is skipped entirely
            // when there is no context.
            int count = group.getChildCount();
            for(int i = 0; i < count; i++) {
                if(group.getChildAt(i) instanceof RadioButton && ctx!=null) {
                    ((TextView)group.getChildAt(i)).setTextColor(
                            ContextCompat.getColor(ctx,
                                    R.color.fahrtenbuch_seekbar_nicht_ausgewählte_option));
                }
            }

            // The checked button is found by its id (its array index) and highlighted.
            TextView selected = group.findViewById(checkedId);
            selected.setTextColor(ContextCompat.getColor(ctx,
                    R.color.fahrtenbuch_seekbar_ausgewählte_option));
        }
    }
}

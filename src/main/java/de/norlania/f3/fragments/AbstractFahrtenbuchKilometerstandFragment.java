/*
 * Odometer entry screen built on the logbook base fragment. In onCreate it takes the vehicle from
 * the arguments or from the current order, or, if neither has one, replaces itself with a vehicle
 * selection screen. kilometerstand uses -1 to mean no reading yet; that value leads to an empty
 * field and a disabled save button. With a zero preset, a text field toggles between a formatted
 * read-only display and a digits-only edit mode. Focus enters edit mode; confirm, Enter or cancel
 * leave it. editingKilometerstand records which mode is active. With a non-zero preset, six digit
 * pickers are shown instead.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;

import de.norlania.core.app.Config;
import app.helpers.ViewUtils;
import app.core.AppSettings;
import app.log.Logger;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Gemeinsamer Code der Fahrtenbuch-Fragmente für den Kilometerstand.
 */
public abstract class AbstractFahrtenbuchKilometerstandFragment
        extends AbstractFahrtenbuchFragment
{
    /** Name des Bundle-Parameters, der vom Fahrzeugwahlfragment gesetzt wird. */
    private static final String PARAM_COMPLETE_CANCEL = "COMPLETE_CANCEL";

    /** Container für das gewählte Fahrzeug. */
    @Nullable @BindView(R.id.gew_hltes_fahrzeug_container)
    View m_gewähltesFahrzeugContainer;
    /** Kurzbezeichner des gewählten Fahrzeugs. */
    @Nullable @BindView(R.id.gew_hltes_fahrzeug)
    TextView m_gewähltesFahrzeugTextView;
    /** Langbezeichner des gewählten Fahrzeugs. */
    @Nullable @BindView(R.id.fahrzeug_notiz)
    TextView m_fahrzeugNotiz;
    /** Eingabefeld für den Kilometerstand. */
    @Nullable @BindView(R.id.kilometerstand_eingeben_editext)
    EditText m_kilometerstandEingebenEditText;

    /** Enthält Informationen Kilometerstand und ggf. Änderungsgrund zu dem gewählten Fahrzeug */
    @BindView(R.id.info_text_container) View m_infoTextContainer;
    /** Container für die NumberPicker des Kilometerstands. */
    @Nullable @BindView(R.id.kilometerstand_number_pickers_container)
    View m_kilometerstandNumberPickersContainer;
    /** Infotext */
    @Nullable @BindView(R.id.info_text_view)
    TextView m_infoTextView;
    /** gewählter Kilometerstand */
    @Nullable @BindView(R.id.aktueller_km_stand_text)
    TextView m_aktuellerKilometerstandTextView;
    
    /**
     * Ist im Bearbeiten-Modus für den Kilometerstand?
     */
    boolean editingKilometerstand;
    
    /**
     * Prüft, ob im Feld {@code m_kilometerstandEingebenEditText} ein vom bisherigen
     * abweichender Kilometerstand eingegeben wurde.
     *
     * @return {@code true}, falls eine nicht leere, geänderte Eingabe vorliegt.
     */
    private boolean isKilometerstandChanged() {
        // Parses the field. Non-numeric text falls back to the current reading and so counts as
        // unchanged. With a reading of 12000, "12050" gives true, "12000" gives false and an empty
        // field gives false.
        final String kilometerStandStr = m_kilometerstandEingebenEditText.getText().toString();
        long kmstand;

        try { kmstand = Long.parseLong(kilometerStandStr); }
        catch (NumberFormatException e) {
            Logger.getLogger().verbose(14,
                                       "AbstractFahrtenbuchKilometerstandFragment.kilometerstandEingebenGeändert",
                                       String.format("Ungültige Eingabe. %s",
                                                     e.getMessage()));
            kmstand = kilometerstand;
        }

        return !kilometerStandStr.isEmpty() && kmstand != kilometerstand;
    }

    /** Vorbereiten der Eingabe des Kilometerstands. */
    private void prepareKilometerstandInput() {
        // Puts the field into edit mode with numeric input.
        m_kilometerstandEingebenEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                                                      | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Typed length is limited to the configured digit count when daily kilometers are on,
        // otherwise to 6, the same count as the six digit pickers.
        m_kilometerstandEingebenEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(
                        Config.getBooleanWithDefault(
                                AppSettings.logbookDailyKilometers) ?
                            Config.getIntValue(AppSettings.dailyKmInputMaxDigits) : 6)
                                                                      });
        // Accepts only the ten digits, so no sign or separator can be typed.
        m_kilometerstandEingebenEditText.setKeyListener(
                DigitsKeyListener.getInstance("0123456789"));
        // -1 yields an empty field so the hint shows.
        m_kilometerstandEingebenEditText.setText(
                kilometerstand == -1 ? "" : String.valueOf(kilometerstand));
    }

    /** Anzeigen des nicht-editierbaren Kilometerstandtextes. */
    private void showKilometerstandText() {
        // Switches the field back to plain text for the formatted display, with a limit of 10
        // characters.
        m_kilometerstandEingebenEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        m_kilometerstandEingebenEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(10) });

        if (kilometerstand == -1) {
            m_kilometerstandEingebenEditText.setText("");
        } else {
            // The reading is grouped for the default locale (12345 becomes "12,345" in an English
            // locale) and then placed into the fahrtenbuch_km format string.
            final String kilometerFmt =
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(kilometerstand);
            final String kilometerString =
                    String.format(getContext().getString(R.string.fahrtenbuch_km), kilometerFmt);
            m_kilometerstandEingebenEditText.setText(kilometerString);
        }
    }

    /** Anzeigen des gewählten Fahrzeugs. */
    private void showSelectedVehicle() {
        // A null vehicle leaves the vehicle views unchanged.
        if (selectedVehicle != null) {
            m_gewähltesFahrzeugTextView.setText(selectedVehicle.kurzbezeichner);
            // The note is only made visible for a non-empty long name. Nothing here hides it
            // again.
            if (selectedVehicle.langbezeichner != null && !selectedVehicle.langbezeichner.isEmpty()) {
                m_fahrzeugNotiz.setVisibility(View.VISIBLE);
                m_fahrzeugNotiz.setText(selectedVehicle.langbezeichner);
            }
        }
    }

    /**
     * Setzt das ausgewählte Fahrzeug.
     *
     * @param fahrzeug Fahrzeug. {@code null} falls es kein Fahrzeug geben soll.
     */
    public void setSelectedVehicle(Katalogeintrag fahrzeug) {
        selectedVehicle = fahrzeug;
        // Resetting to -1 keeps a reading from a previously selected vehicle from carrying over.
        kilometerstand = -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        // A vehicle passed under SELECTED_CAR_ID takes priority over the order's planned vehicle.
        if (arguments == null || !arguments.containsKey("SELECTED_CAR_ID")) {
            if (NorlaniaApp.getInstance().getCore().getOrder().hatFahrzeug()) {
                selectedVehicle = NorlaniaApp.getInstance().getCore().getOrder().geplantesFahrzeug();
            } else {
                // With no vehicle available, this screen is replaced by the vehicle selection
                // screen and the transaction is added to the back stack under this screen's name.
                // selectedVehicle stays null.
                final Fragment carSelectionFragment =
                        FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment
                                .createInstance();
                final Bundle args = new Bundle();
                args.putBoolean(PARAM_COMPLETE_CANCEL, true);
                carSelectionFragment.setArguments(args);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, carSelectionFragment)
                        .addToBackStack(getScreenName())
                        .commit();
            }
        } else {
            selectedVehicle = arguments.getParcelable("SELECTED_CAR_ID");
        }
        // Every creation starts without a reading.
        kilometerstand = -1;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup containerViewGroup, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, containerViewGroup, savedInstanceState);
        // The layout is inflated and bound here, and this view is what gets returned.
        final View view = inflater.inflate(R.layout.fragment_fahrtenbuch_kilometerstand,
                containerViewGroup, false);
        bindViews(view);

        final BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            activity.hideActionBar();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Save is enabled only once a reading exists.
        okDoneBar.getPosBtn().setEnabled(kilometerstand != -1);

        showSelectedVehicle();
    }

    /** Aktiviert 'Bestätigen', sobald ein geänderter Kilometerstand eingegeben wurde. */
    @OnTextChanged
    void kilometerstandEingebenGeändert() {
        // Runs on each text change, so save follows whether the current text differs from the
        // reading.
        okDoneBar.getPosBtn().setEnabled(isKilometerstandChanged());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showSelectedVehicle();

        // A zero preset selects the text field mode. Any other preset selects the six digit
        // pickers.
        if (presetKilometerstand == 0) {
            showKilometerstandText();

            if (kilometerstand != -1) {
                // An existing reading shows the correction hint instead of the default info text.
                m_infoTextView.setText(R.string.fahrtenbuch_info_korrektur);
            }

            m_kilometerstandEingebenEditText.setLongClickable(true);
            // The long-click handler consumes the event, suppressing the field's default
            // long-press behaviour.
            m_kilometerstandEingebenEditText.setOnLongClickListener(new LongClickListener());
            m_kilometerstandEingebenEditText.setOnKeyListener(new EditorKeyListener());
            // In daily kilometer mode the hint asks for the kilometers driven.
            if (Config.getBooleanWithDefault(AppSettings.logbookDailyKilometers)) {
                m_kilometerstandEingebenEditText
                        .setHint(getString(R.string.fahrtenbuch_tageskilometerzähler_gefahrene_kilometer_eingeben));
            }
        }
        else{
            m_kilometerstandNumberPickersContainer.setVisibility(View.VISIBLE);
            m_kilometerstandEingebenEditText.setVisibility(View.GONE);
            // The preset is only a starting value; a reading already present is kept.
            if( kilometerstand == -1){
                kilometerstand = presetKilometerstand;
            }

            NumberPicker[] numbers =
                    { m_zehnHoch0, m_zehnHoch1, m_zehnHoch2, m_zehnHoch3,
                            m_zehnHoch4, m_zehnHoch5 };
            // Each picker is limited to one digit, 0–9. Any change rebuilds the whole reading from
            // all six pickers.
            for (NumberPicker number : numbers) {
                number.setMinValue(0);
                number.setMaxValue(9);
                number.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        readKilometerstandFromPickers();
                    }
                });
            }
            // Shows the current reading split into its digits.
            showKilometerstandOnPickers((int) kilometerstand);

            m_infoTextContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Text restored from saved state would otherwise reappear after onViewCreated. Clearing it
        // keeps a -1 reading showing as empty.
        if (kilometerstand == -1) {
            m_kilometerstandEingebenEditText.setText("");
        }
    }

    /** Klick auf 'Abbruch'. */
    @Override @OnClick
    void onCancelClicked() {
        // In edit mode, cancel returns to the display mode of this screen instead of leaving it.
        if (editingKilometerstand) {
            m_gewähltesFahrzeugContainer.setVisibility(View.VISIBLE);
            // Kilometerstand eingeben
            if (kilometerstand == -1) {
                m_aktuellerKilometerstandTextView.setVisibility(View.GONE);
                m_kilometerstandEingebenEditText.setText("");
                m_kilometerstandEingebenEditText.setHint(
                        Config.getBooleanWithDefault(
                                AppSettings.logbookDailyKilometers) ?
                                    R.string.fahrtenbuch_tageskilometerzähler_gefahrene_kilometer_eingeben : R.string.allgemein_kilometerstand_eingeben);
            } else {
                // Kilometerstand ändern
                m_infoTextView.setText(R.string.fahrtenbuch_info_korrektur);
                showKilometerstandText();
            }
            // Dropping focus also fires the focus handler, which returns early because the field
            // is no longer focused.
            m_kilometerstandEingebenEditText.clearFocus();
            m_infoTextContainer.setVisibility(View.VISIBLE);
            ViewUtils.hideKeyboard(m_kilometerstandEingebenEditText);
            editingKilometerstand = false;
            showAbortButton();
        } else {
            // Outside edit mode, the vehicle and reading are cleared and both named back stack
            // entries are popped inclusively, leaving the screen.
            selectedVehicle = null;
            kilometerstand = -1;
            
            final FragmentManager fm = getFragmentManager();
            fm.popBackStack("DESKTOP_ITEM", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack("DienstBeendenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Fokus auf 'Kilometerstand eingeben'. */
    @OnFocusChange
    void onClickKilometerstandEingeben() {
        // The focus handler fires on both gain and loss. Only gaining focus enters edit mode.
        if (!m_kilometerstandEingebenEditText.isFocused()) {
            return;
        }

        // UI für Kilometerstand eingeben
        m_gewähltesFahrzeugContainer.setVisibility(View.GONE);
        m_aktuellerKilometerstandTextView.setVisibility(View.VISIBLE);
        m_kilometerstandEingebenEditText.setHint("");
        // Switches the field to digits-only edit mode and fills in the current reading, or leaves
        // it empty for -1.
        prepareKilometerstandInput();
        m_infoTextContainer.setVisibility(View.GONE);
        // Save starts disabled; the text-change handler enables it once the entry differs.
        showEditButtons();

        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(m_kilometerstandEingebenEditText, InputMethodManager.SHOW_IMPLICIT);

        // The flag is set last, so onPositiveClicked and onCancelClicked treat the screen as
        // editing only after the edit UI is in place.
        editingKilometerstand = true;
    }

    /** Editor-Aktion im Kilometerstandfeld. */
    @OnEditorAction
    boolean onEditorActionKilometerstandEingeben(int actionId) {
        final boolean isDonePressed = actionId == EditorInfo.IME_ACTION_DONE;

        // Any action other than Done goes to onPositiveClicked, and so does Done with a changed
        // value. Done with unchanged text (say "12000" while the reading is 12000) only toggles
        // the keyboard and consumes the action.
        if (!isDonePressed || isKilometerstandChanged()) {
            onPositiveClicked();
            return false;
        } else{
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            return true;
        }
    }

    /** Klick auf 'Bestätigen'. */
    @OnClick
    void onPositiveClicked() {
        // Does nothing when the hosting activity is gone.
        if (getNorlaniaActivity() == null) {
            return;
        }

        // Only edit mode commits a value; otherwise the click changes nothing here.
        if (editingKilometerstand) {
            try {
                // Empty or non-numeric text returns early and stays in edit mode. So does text
                // beyond int range, such as 3000000000.
                kilometerstand = Integer.parseInt(
                        m_kilometerstandEingebenEditText.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }

            // After a successful parse, the screen returns to display mode with the new reading
            // formatted and the correction hint shown.
            m_gewähltesFahrzeugContainer.setVisibility(View.VISIBLE);
            showKilometerstandText();
            m_kilometerstandEingebenEditText.clearFocus();
            m_infoTextView.setText(R.string.fahrtenbuch_info_korrektur);
            m_infoTextContainer.setVisibility(View.VISIBLE);
            ViewUtils.hideKeyboard(m_kilometerstandEingebenEditText);
            showAbortButton();
        }
    }

    /** Anzeigen des Buttons 'Abbrechen'. */
    @Override
    void showAbortButton() {
        super.showAbortButton();

        // Save follows whether a reading exists, so after a committed value it is enabled.
        okDoneBar.getPosBtn().setEnabled(kilometerstand != -1);
    }


    /** Long-Click-Listener */
    private static class LongClickListener
            implements
                View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long click as handled, so no default action follows.
            return true;
        }
    }

    /** Key-Listener für {@code m_kilometerstandEingebenEditText} */
    private class EditorKeyListener
            implements
                View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-up events are handled, so one Enter press triggers a single commit.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }

            final boolean isEnterPressed = (keyCode == KeyEvent.KEYCODE_ENTER /* 66 */);
            
            if (isEnterPressed) {
                // Enter commits like the confirm button, and the key event is consumed.
                onPositiveClicked();
                return true;
            }
            return false;
        }
    }
}

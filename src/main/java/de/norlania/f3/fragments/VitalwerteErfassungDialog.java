/*
 * Shows a form for recording one vital value: a numeric measurement, an attribute and unit chosen
 * through up to two dropdowns, and optional free text, all held in a shared
 * VitalwerterfassungContainer. onCreate wires the views, and from then on each edit or dropdown
 * selection runs updateFromInput, which writes the chosen attribute and text into the container.
 * refreshViews then redraws the unit, the range warning and the formatted measurement from it.
 * Saving validates the input and reports to the presenter, cancelling hands back the copy taken in
 * the constructor, and deleting asks for confirmation first. Without a presenter, save does
 * nothing and cancel only closes the dialog.
 */
package de.norlania.f3.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import net.dorraro.Services;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;
import app.helpers.SelectionPreservingWatcher;
import app.helpers.ViewUtils;
import app.helpers.VitalwertChecks;
import de.norlania.f3.view.VitalwertAttributDropDownSelect;
import app.android.ViewUtilsKt;
import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.ObservableSpinner;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog for vitals capture
 */
public final class VitalwerteErfassungDialog extends Dialog {
    public static final Companion Companion = new Companion();

    /**
     * Receives the save, removal, cancel and update notifications; it is null until setPresenter
     * is called, and while it is null save() returns without doing anything.
     */
    private VitalwerterfassungCallback presenter;
    /**
     * Working state, edited in place by every input change; on cancel this same edited object is
     * passed to the presenter together with originalContainer.
     */
    private final VitalwerterfassungContainer container;
    private final VitalwerterfassungContainer originalContainer;
    private final FragmentManager fragmentManager;
    /**
     * True when an already captured value is being edited: the measurement is prefilled, cancel is
     * hidden and deletion can act. False hides the delete button instead.
     */
    private final boolean isExisting;
    /**
     * Created in onCreate; until then refreshViews skips rewriting the input text.
     */
    private SelectionPreservingWatcher textWatcher;
    private final BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox infoBox;

    public VitalwerteErfassungDialog(BaseActivity activity, VitalwerterfassungContainer container, boolean isExisting) {
        super(activity);
        this.infoBox = new BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox();
        this.container = container;
        this.isExisting = isExisting;
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        this.fragmentManager = supportFragmentManager;
        // Copy of the initial state, handed to the callback when the dialog is cancelled
        Parcel obtain = Parcel.obtain();
        container.writeToParcel(obtain, 0);
        // Rewinds to the start so the constructor reads the data just written rather than starting
        // at the end of it.
        obtain.setDataPosition(0);
        originalContainer = new VitalwerterfassungContainer(obtain);
    }

    public final void setPresenter(VitalwerterfassungCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Commits the current input: if validation yields no warning, it stamps the time and free text
     * on the capture, notifies the presenter and closes; otherwise it shows the warning in an OK
     * dialog and stays open.
     */
    private final void save() {
        VitalwerterfassungCallback vitalwerterfassungCallback = this.presenter;
        if (vitalwerterfassungCallback != null) {
            // Syncs the container with the latest text and dropdown state first, so validation
            // never sees stale values.
            updateFromInput();
            // Without an attribute the container is not validated; buildWarningMessage always
            // returns a string, so saving in this state always ends in the warning dialog.
            boolean hatAttribut = this.container.getVitalwerterfassung().getVitalwertAttribut() != null;
            String title = this.container.title();
            String warnung_options;
            if (hatAttribut) {
                VitalwerterfassungContainer vitalwerterfassungContainer = this.container;
                warnung_options = vitalwerterfassungContainer.validieren(getContext());
            } else {
                warnung_options = buildWarningMessage();
            }
            // Only a null warning counts as valid input.
            if (warnung_options == null) {
                // Only valid input is formatted and saved; every invalid path ends at the warning
                // dialog below.
                this.container.formatBeforeSave();
                final Vitalwerterfassung vitalwerterfassung = this.container.getVitalwerterfassung();
                vitalwerterfassung.setZeitpunkt(Services.getClock().now());
                String text = ((FormEditText) findViewById(R.id.freitextInput)).getText();
                // Blank free text, such as only spaces, is stored as null rather than as an empty
                // string.
                vitalwerterfassung.setFreitext(!StringsKt.isBlank(text) ? text : null);
                VitalwerterfassungCallback presenter = this.presenter;
                if (presenter != null) {
                    presenter.onVitalwerterfassungSaved(vitalwerterfassung);
                }
                dismiss();
                return;
            }
            InfoDialogs.createOkDialogWithAction(getContext(), title, warnung_options, null).show(this.fragmentManager, "warnungDialog");
        }
    }

    /**
     * Pushes the attribute chosen through the dropdowns (see selectedAttribut) and the raw input
     * text into the container, then redraws. Runs on every text change, on both dropdown listeners
     * and at the end of onCreate.
     */
    private final void updateFromInput() {
        VitalwertAttribut selectedAttribut = selectedAttribut();
        FormEditText erfassungInput = (FormEditText) findViewById(R.id.erfassungInput);
        this.container.update(selectedAttribut, erfassungInput.getText());
        refreshViews();
    }

    private final void refreshViews() {
        boolean attributVorlaeufig;
        // Without a chosen attribute one is assumed for the display and reset at the end
        if (this.container.getVitalwerterfassung().getVitalwertAttribut() == null
                && !this.container.getVitalwert().optionen.isEmpty()) {
            // With mixed mg/mmol options the assumed attribute follows the unit dropdown, and may
            // be null if nothing matches. Otherwise the first option is taken.
            Vitalwerterfassung vitalwerterfassung = this.container.getVitalwerterfassung();
            if (VitalwertChecks.hasMixedGlucoseUnits(this.container.getVitalwert())) {
                vitalwerterfassung.setVitalwertAttribut(findMatchingAttribut());
            } else {
                List<VitalwertAttribut> optionen = this.container.getVitalwert().optionen;
                vitalwerterfassung.setVitalwertAttribut(CollectionsKt.first(optionen));
            }
            attributVorlaeufig = true;
        } else {
            attributVorlaeufig = false;
        }
        // The measurement row is shown only when the container needs a value; unit text, range
        // warning and reformatted text are refreshed only in that case.
        boolean messungErforderlich = this.container.messungErforderlich();
        ConstraintLayout erfassungContainer = (ConstraintLayout) findViewById(R.id.erfassungContainer);
        ViewUtilsKt.setVisible(erfassungContainer, messungErforderlich);
        if (messungErforderlich) {
            TextView einheitText = (TextView) findViewById(R.id.einheitText);
            VitalwertAttribut vitalwertAttribut = this.container.getVitalwerterfassung().getVitalwertAttribut();
            einheitText.setText(vitalwertAttribut != null ? vitalwertAttribut.einheit() : null);
            TextView wertebereichWarnung = (TextView) findViewById(R.id.wertebereichWarnung);
            // The warning appears whenever compareWertebereich returns anything other than 0.
            ViewUtilsKt.setVisible(wertebereichWarnung, !isWithinRange());
            SelectionPreservingWatcher selectionPreservingWatcher = this.textWatcher;
            if (selectionPreservingWatcher != null) {
                // Replaces the typed text with the container's formatted measurement while keeping
                // the cursor where it was.
                selectionPreservingWatcher.setTextKeepingSelection(this.container.formatierteMessung());
            }
        }
        FormEditText formEditText = (FormEditText) findViewById(R.id.erfassungInput);
        VitalwerterfassungContainer vitalwerterfassungContainer = this.container;
        // The hint is updated even when the measurement row is hidden.
        formEditText.setHint(vitalwerterfassungContainer.warnungKundenspezifischeGrenzwerte(getContext()));
        // Restores null so the assumption affects only the display; save() then still takes the
        // no-attribute path.
        if (attributVorlaeufig) {
            this.container.getVitalwerterfassung().setVitalwertAttribut(null);
        }
    }

    /**
     * Returns the glucose option in the unit shown by einheitDropDown: mmol when the selection is
     * mmol, otherwise mg, including when nothing is selected. Returns null when no glucose option
     * has that unit.
     */
    private final VitalwertAttribut findMatchingAttribut() {
        List<VitalwertAttribut> optionen = this.container.getVitalwert().optionen;
        VitalwertAttributDropDownSelect einheitDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown);
        VitalwertAttribut selected = einheitDropDown.getSelectedItem();
        if (selected != null && VitalwertChecks.isMmolAttribute(selected)) {
            ArrayList<VitalwertAttribut> arrayList = new ArrayList<>();
            for (VitalwertAttribut it : optionen) {
                if (VitalwertChecks.isGlucoseAttribute(it)) {
                    arrayList.add(it);
                }
            }
            for (VitalwertAttribut it : arrayList) {
                if (VitalwertChecks.isMmolAttribute(it)) {
                    return it;
                }
            }
            return null;
        }
        // Reached both for an mg selection and for no selection at all, so mg is the default unit.
        ArrayList<VitalwertAttribut> arrayList2 = new ArrayList<>();
        for (VitalwertAttribut it : optionen) {
            if (VitalwertChecks.isGlucoseAttribute(it)) {
                arrayList2.add(it);
            }
        }
        for (VitalwertAttribut it : arrayList2) {
            if (VitalwertChecks.isMgAttribute(it)) {
                return it;
            }
        }
        return null;
    }

    /**
     * Used for the range warning and as the input field's validator.
     */
    private final boolean isWithinRange() {
        return this.container.compareWertebereich() == 0;
    }

    /**
     * Builds the "no option chosen" message that lists the available choices. When a full glucose
     * set exists and the attribute dropdown has no selection, it lists the names of the mmol
     * options. Otherwise it lists the units of the glucose options.
     */
    private final String buildWarningMessage() {
        String name;
        StringBuilder sb = new StringBuilder("");
        boolean auswahlFehlt = VitalwertChecks.hasCompleteGlucoseSet(this.container.getVitalwert())
                && ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown)).getSelectedItem() == null;
        List<VitalwertAttribut> optionen = this.container.getVitalwert().optionen;
        ArrayList<VitalwertAttribut> arrayList = new ArrayList<>();
        if (auswahlFehlt) {
            for (VitalwertAttribut it : optionen) {
                if (VitalwertChecks.isMmolAttribute(it)) {
                    arrayList.add(it);
                }
            }
        } else {
            for (VitalwertAttribut it : optionen) {
                if (VitalwertChecks.isGlucoseAttribute(it)) {
                    arrayList.add(it);
                }
            }
        }
        // size is the last index; with an empty list it is -1, so the loop is skipped and the
        // message contains an empty list.
        int size = arrayList.size() - 1;
        if (size >= 0) {
            int index = 0;
            while (true) {
                VitalwertAttribut vitalwertAttribut = arrayList.get(index);
                // Every entry except the last uses the "or" pattern, and the last uses the closing
                // pattern. For example, entries A, B, C give or(A), or(B), end(C), appended in
                // that order.
                int stringRes = index == arrayList.size() - 1 ? R.string.allgemein_platzhalter_punkt : R.string.allgemein_oder;
                String string = getContext().getString(stringRes);
                if (auswahlFehlt) {
                    name = vitalwertAttribut.name();
                } else {
                    name = vitalwertAttribut.einheit();
                }
                Object[] args = {name};
                String format = String.format(string, Arrays.copyOf(args, args.length));
                sb.append(format);
                if (index == size) {
                    break;
                }
                index++;
            }
        }
        String string2 = getContext().getString(R.string.vitalwert_warnung_option_leer);
        Object[] args2 = {sb};
        // Always returns a string, never null.
        return String.format(string2, Arrays.copyOf(args2, args2.length));
    }

    /**
     * Asks for confirmation before removing. The negative button only closes the confirmation
     * dialog.
     */
    private final void showDeleteDialog() {
        InfoDialogFragment.DialogCallback negFun = dialog -> dialog.dismiss();
        InfoDialogFragment.DialogCallback posFun = dialog -> {
            // For a new capture, or with no presenter, the positive button does nothing and the
            // confirmation stays open.
            if (this.presenter != null && this.isExisting) {
                dialog.dismiss();
                // Marks the capture with setzeUnerfasst before the presenter receives it as
                // removed.
                this.container.getVitalwerterfassung().setzeUnerfasst();
                VitalwerterfassungCallback presenter = this.presenter;
                if (presenter != null) {
                    presenter.onVitalwerterfassungRemoved(this.container.getVitalwerterfassung());
                }
                // Closes this dialog as well as the confirmation.
                dismiss();
            }
        };
        InfoDialogs.createCompactDialog(getContext().getString(R.string.vitalwert_dialog_löschen_confirm),
                getContext().getString(R.string.vitalwert_dialog_löschen_neg),
                getContext().getString(R.string.vitalwert_dialog_löschen_pos), negFun, posFun)
                .show(this.fragmentManager, "löschenDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_vitalwert_default);
        Window window = getWindow();
        if (window != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height that fits the
            // content.
            window.setLayout(-1, -2);
        }
        // Back and outside touches do not close the dialog, so only the cancel, delete and save
        // buttons end it.
        setCancelable(false);
        this.infoBox.bind(this.container, null, (LinearLayout) findViewById(R.id.infoBoxContainer));
        // Only existing captures get the stored measurement prefilled, with the cursor placed
        // after the last character.
        if (this.isExisting) {
            if (this.container.messungErforderlich()) {
                String messung = this.container.formatierteMessung();
                ((FormEditText) findViewById(R.id.erfassungInput)).setText(messung);
                EditText editText = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
                if (editText != null) {
                    editText.setSelection(messung.length());
                }
            }
            Button abbrechenButton = (Button) findViewById(R.id.abbrechenButton);
            // An existing capture hides cancel and keeps delete; a new one hides delete.
            ViewUtilsKt.setVisible(abbrechenButton, false);
        } else {
            Button löschenButton = (Button) findViewById(R.id.löschenButton);
            ViewUtilsKt.setVisible(löschenButton, false);
        }
        ((FormEditText) findViewById(R.id.erfassungInput)).setInputValidator(() -> isWithinRange());
        EditText editText2 = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
        if (editText2 != null) {
            // If free text is allowed, the keyboard action moves on to the free-text field;
            // otherwise it finishes input.
            editText2.setImeOptions(this.container.getVitalwert().freitextErlaubt ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        }
        EditText editText3 = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
        if (editText3 != null) {
            // Allows only digits and both decimal separators, so the field accepts "1.5" as well
            // as "1,5".
            editText3.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
        EditText editText4 = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
        // Only afterTextChanged does work: every edit goes through updateFromInput, which keeps
        // the container in step with what is typed.
        this.textWatcher = new SelectionPreservingWatcher(editText4) {
            @Override
            public void afterTextChanged(Editable s2) {
                VitalwerteErfassungDialog.this.updateFromInput();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };
        ((TextView) findViewById(R.id.titelText)).setText(this.container.getVitalwert().name);
        // Fills and preselects both dropdowns from the stored attribute; the unit dropdown gets
        // its own listeners in there.
        setupDropdowns();
        ((ImageView) findViewById(R.id.infoButton)).setOnClickListener(view -> this.infoBox.toggleInfoBox());
        VitalwertAttributDropDownSelect attributDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
        attributDropDown.setSpinnerEventListener(new ObservableSpinner.SpinnerEventsListener() {
            @Override
            public void onSpinnerClosed(Spinner spinner) {
            }

            // Opening the attribute list hides the keyboard so it does not cover the list.
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                FormEditText erfassungInput = (FormEditText) VitalwerteErfassungDialog.this.findViewById(R.id.erfassungInput);
                ViewUtils.hideKeyboard(erfassungInput);
            }
        });
        VitalwertAttributDropDownSelect attributDropDown2 = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
        // An attribute change notifies the presenter before the container is updated. Mask 7 makes
        // the first three update parameters take their defaults, so the passed nulls are
        // placeholders.
        attributDropDown2.setOnItemSelectedListener(attribut -> {
            VitalwerterfassungCallback presenter = this.presenter;
            if (presenter != null) {
                VitalwerterfassungCallback.DefaultImpls.update$default(presenter, null, null, null, 7, null);
            }
            updateFromInput();
            FormEditText erfassungInput = (FormEditText) findViewById(R.id.erfassungInput);
            ViewUtils.hideKeyboard(erfassungInput);
            return Unit.INSTANCE;
        });
        SelectionPreservingWatcher selectionPreservingWatcher = this.textWatcher;
        if (selectionPreservingWatcher != null) {
            // Sets the input's current text again through the watcher, keeping the selection.
            selectionPreservingWatcher.setTextKeepingSelection(((FormEditText) findViewById(R.id.erfassungInput)).getText());
        }
        FormEditText freitextInput = (FormEditText) findViewById(R.id.freitextInput);
        // The free-text field is shown only when the value allows it, and it is prefilled with the
        // stored text or an empty string.
        ViewUtilsKt.setVisible(freitextInput, this.container.getVitalwert().freitextErlaubt);
        FormEditText formEditText = (FormEditText) findViewById(R.id.freitextInput);
        String freitext = this.container.getVitalwerterfassung().getFreitext();
        if (freitext == null) {
            freitext = "";
        }
        formEditText.setText(freitext);
        ((ImageView) findViewById(R.id.infoButton)).setOnClickListener(view -> this.infoBox.toggleInfoBox());
        ((Button) findViewById(R.id.abbrechenButton)).setOnClickListener(view -> {
            VitalwerterfassungCallback vitalwerterfassungCallback = this.presenter;
            if (vitalwerterfassungCallback != null) {
                // Cancel passes both the edited container and the untouched copy. Mask 4 defaults
                // only the third parameter.
                VitalwerterfassungCallback.DefaultImpls.update$default(vitalwerterfassungCallback, this.container, this.originalContainer, null, 4, null);
            }
            dismiss();
        });
        ((Button) findViewById(R.id.löschenButton)).setOnClickListener(view -> showDeleteDialog());
        ((ImageButton) findViewById(R.id.speichernButton)).setOnClickListener(view -> save());
        // Initial sync from the prefilled views and dropdown selections into the container,
        // followed by a redraw.
        updateFromInput();
        refreshViews();
    }

    /**
     * Decides which option the inputs currently denote. A single option is used directly and no
     * options give null. With several options, the checks choose the source: both dropdowns when
     * units are mixed and the glucose set is complete, only the unit dropdown when units are just
     * mixed, only the attribute dropdown when the set is just complete, and null when neither
     * holds.
     */
    private final VitalwertAttribut selectedAttribut() {
        List<VitalwertAttribut> optionen = this.container.getVitalwert().optionen;
        boolean einheitAuswahl = VitalwertChecks.hasMixedGlucoseUnits(this.container.getVitalwert());
        boolean attributAuswahl = VitalwertChecks.hasCompleteGlucoseSet(this.container.getVitalwert());
        if (optionen.size() > 1) {
            if (einheitAuswahl && attributAuswahl) {
                return findAttributPair();
            }
            if (einheitAuswahl) {
                VitalwertAttributDropDownSelect einheitDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown);
                return einheitDropDown.getSelectedItem();
            } else if (!attributAuswahl) {
                return null;
            } else {
                VitalwertAttributDropDownSelect attributDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
                return attributDropDown.getSelectedItem();
            }
        } else if (optionen.size() != 1) {
            return null;
        } else {
            return CollectionsKt.first(optionen);
        }
    }

    /**
     * Finds the option matching both the selected attribute and the selected unit.
     */
    private final VitalwertAttribut findAttributPair() {
        // Tests the chosen attribute as after-meal, then before-meal, then plain glucose, and the
        // first test that fits decides the branch. Within that branch, the unit dropdown's mmol or
        // mg choice picks the first option in list order with both properties. No attribute, no
        // unit or no match gives null.
        List<VitalwertAttribut> optionen = this.container.getVitalwert().optionen;
        VitalwertAttributDropDownSelect attributDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
        VitalwertAttribut attribut = attributDropDown.getSelectedItem();
        if (attribut != null && VitalwertChecks.isAfterMealAttribute(attribut)) {
            VitalwertAttributDropDownSelect einheitDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown);
            VitalwertAttribut einheit = einheitDropDown.getSelectedItem();
            if (einheit != null && VitalwertChecks.isMmolAttribute(einheit)) {
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMmolAttribute(it) && VitalwertChecks.isAfterMealAttribute(it)) {
                        return it;
                    }
                }
            } else if (einheit != null && VitalwertChecks.isMgAttribute(einheit)) {
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMgAttribute(it) && VitalwertChecks.isAfterMealAttribute(it)) {
                        return it;
                    }
                }
            }
            return null;
        } else if (attribut != null && VitalwertChecks.isBeforeMealAttribute(attribut)) {
            VitalwertAttributDropDownSelect einheitDropDown2 = (VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown);
            VitalwertAttribut einheit = einheitDropDown2.getSelectedItem();
            if (einheit != null && VitalwertChecks.isMmolAttribute(einheit)) {
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMmolAttribute(it) && VitalwertChecks.isBeforeMealAttribute(it)) {
                        return it;
                    }
                }
            } else if (einheit != null && VitalwertChecks.isMgAttribute(einheit)) {
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMgAttribute(it) && VitalwertChecks.isBeforeMealAttribute(it)) {
                        return it;
                    }
                }
            }
            return null;
        } else if (!(attribut != null && VitalwertChecks.isGlucoseAttribute(attribut))) {
            return null;
        } else {
            VitalwertAttributDropDownSelect einheitDropDown3 = (VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown);
            VitalwertAttribut einheit = einheitDropDown3.getSelectedItem();
            if (einheit != null && VitalwertChecks.isMmolAttribute(einheit)) {
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMmolAttribute(it) && VitalwertChecks.isGlucoseAttribute(it)) {
                        return it;
                    }
                }
            } else if (einheit != null && VitalwertChecks.isMgAttribute(einheit)) {
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMgAttribute(it) && VitalwertChecks.isGlucoseAttribute(it)) {
                        return it;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sets up the attribute dropdown, shown only for a complete glucose set, and the unit
     * dropdown, shown only for mixed units. Each preselects an entry of the same kind as the
     * stored attribute.
     */
    private final void setupDropdowns() {
        List<VitalwertAttribut> optionen = this.container.getVitalwert().optionen;
        VitalwertAttribut vitalwertAttribut = this.container.getVitalwerterfassung().getVitalwertAttribut();
        boolean attributAuswahl = VitalwertChecks.hasCompleteGlucoseSet(this.container.getVitalwert());
        VitalwertAttributDropDownSelect attributDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
        ViewUtilsKt.setVisible(attributDropDown, attributAuswahl);
        if (attributAuswahl) {
            // The attribute list holds the mmol options, or the mg options when there are no mmol
            // options; one unit variant per attribute is listed.
            ArrayList<VitalwertAttribut> arrayList = new ArrayList<>();
            for (VitalwertAttribut it : optionen) {
                if (VitalwertChecks.isMmolAttribute(it)) {
                    arrayList.add(it);
                }
            }
            if (arrayList.isEmpty()) {
                arrayList = new ArrayList<>();
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isMgAttribute(it)) {
                        arrayList.add(it);
                    }
                }
            }
            // Matches the stored attribute by kind in the order after-meal, before-meal, glucose.
            // It stays null when nothing is stored or nothing matches.
            VitalwertAttribut auswahl = null;
            if (vitalwertAttribut != null && VitalwertChecks.isAfterMealAttribute(vitalwertAttribut)) {
                for (VitalwertAttribut it : arrayList) {
                    if (VitalwertChecks.isAfterMealAttribute(it)) {
                        auswahl = it;
                        break;
                    }
                }
            } else if (vitalwertAttribut != null && VitalwertChecks.isBeforeMealAttribute(vitalwertAttribut)) {
                for (VitalwertAttribut it : arrayList) {
                    if (VitalwertChecks.isBeforeMealAttribute(it)) {
                        auswahl = it;
                        break;
                    }
                }
            } else if (vitalwertAttribut != null && VitalwertChecks.isGlucoseAttribute(vitalwertAttribut)) {
                for (VitalwertAttribut it : arrayList) {
                    if (VitalwertChecks.isGlucoseAttribute(it)) {
                        auswahl = it;
                        break;
                    }
                }
            }
            ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown)).setItems(arrayList, VitalwertAttributNameMapper.INSTANCE);
            ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown)).setSelection(auswahl);
        }
        boolean einheitAuswahl = VitalwertChecks.hasMixedGlucoseUnits(this.container.getVitalwert());
        VitalwertAttributDropDownSelect einheitDropDown = (VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown);
        ViewUtilsKt.setVisible(einheitDropDown, einheitAuswahl);
        if (einheitAuswahl) {
            // The unit list holds the glucose options, or the after-meal options when there are no
            // glucose options.
            ArrayList<VitalwertAttribut> arrayList3 = new ArrayList<>();
            for (VitalwertAttribut it : optionen) {
                if (VitalwertChecks.isGlucoseAttribute(it)) {
                    arrayList3.add(it);
                }
            }
            if (arrayList3.isEmpty()) {
                arrayList3 = new ArrayList<>();
                for (VitalwertAttribut it : optionen) {
                    if (VitalwertChecks.isAfterMealAttribute(it)) {
                        arrayList3.add(it);
                    }
                }
            }
            // Matches the stored attribute's unit, mmol first, then mg; it stays null otherwise.
            VitalwertAttribut auswahl = null;
            if (vitalwertAttribut != null && VitalwertChecks.isMmolAttribute(vitalwertAttribut)) {
                for (VitalwertAttribut it : arrayList3) {
                    if (VitalwertChecks.isMmolAttribute(it)) {
                        auswahl = it;
                        break;
                    }
                }
            } else if (vitalwertAttribut != null && VitalwertChecks.isMgAttribute(vitalwertAttribut)) {
                for (VitalwertAttribut it : arrayList3) {
                    if (VitalwertChecks.isMgAttribute(it)) {
                        auswahl = it;
                        break;
                    }
                }
            }
            // Fallback selection: the standard unit of the standard attribute
            ArrayList<VitalwertAttribut> arrayList7 = new ArrayList<>();
            for (VitalwertAttribut it : optionen) {
                if (VitalwertChecks.isGlucoseAttribute(it)) {
                    arrayList7.add(it);
                }
            }
            VitalwertAttribut standardAuswahl = null;
            for (VitalwertAttribut it : arrayList7) {
                if (VitalwertChecks.isMgAttribute(it)) {
                    standardAuswahl = it;
                    break;
                }
            }
            ((VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown)).setItems(arrayList3, EinheitMapper.INSTANCE);
            ((VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown)).setSelection(auswahl == null ? standardAuswahl : auswahl);
            ((VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown)).setSpinnerEventListener(new ObservableSpinner.SpinnerEventsListener() {
                @Override
                public void onSpinnerClosed(Spinner spinner) {
                }

                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    FormEditText erfassungInput = (FormEditText) VitalwerteErfassungDialog.this.findViewById(R.id.erfassungInput);
                    ViewUtils.hideKeyboard(erfassungInput);
                }
            });
            ((VitalwertAttributDropDownSelect) findViewById(R.id.einheitDropDown)).setOnItemSelectedListener(attribut -> {
                updateFromInput();
                refreshViews();
                VitalwerterfassungCallback presenter = this.presenter;
                if (presenter != null) {
                    VitalwerterfassungCallback.DefaultImpls.update$default(presenter, null, null, null, 7, null);
                }
                FormEditText erfassungInput = (FormEditText) findViewById(R.id.erfassungInput);
                ViewUtils.hideKeyboard(erfassungInput);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Holds no members; it exists only as the type of the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}

/*
 * Edits a systolic and a diastolic blood-pressure reading together in one dialog, writing the
 * typed text and the chosen attribute into two containers. The constructor snapshots both
 * containers through a Parcel so the cancel button can hand the originals back. onCreate wires two
 * text fields, an attribute drop-down and the buttons. Text changes and drop-down selections go
 * through updateValuesFromInput, which derives the diastolic attribute from the systolic one,
 * updates both containers and then lets refreshViews redraw warnings, hints and field text. Saving
 * validates both containers, stamps one shared time on both and reports each to the listener,
 * systolic first.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;
import de.norlania.f3.view.VitalwertAttributDropDownSelect;
import de.norlania.lib.view.AbstractDropDownSelect;
import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.ObservableSpinner;

import app.helpers.SelectionPreservingWatcher;
import app.helpers.ViewUtils;
import app.android.ViewUtilsKt;
import net.dorraro.Services;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Dialog fuer die Eingabe eines kombinierten Blutdruck-Wertes (systolisch/diastolisch).
 */
public final class VitalwertBloodPressureDialog
        extends Dialog {

    /**
     * Holds no state; only its constructors exist.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Receives the saved, deleted or restored entries; while it is null, validateAndSave and
     * confirmDelete do nothing and cancel only closes the dialog.
     */
    private VitalwerterfassungCallback listener;

    /**
     * Assigned in onCreate; until then refreshViews skips writing formatted text into the field.
     */
    private SelectionPreservingWatcher systolicWatcher;

    private SelectionPreservingWatcher diastolicWatcher;

    private final VitalwerterfassungContainer systolischContainer;

    private final VitalwerterfassungContainer diastolischContainer;

    /**
     * True when an existing entry is edited: the delete button is shown and the cancel button
     * hidden, and only then can confirmDelete act; otherwise it is the other way round.
     */
    private final boolean edit;

    private final BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox infoBox;

    private final FragmentManager fragmentManager;

    /**
     * Taken in the constructor before any input reaches the containers, and passed to the
     * listener's update when the user cancels.
     */
    private final VitalwerterfassungContainer systolicBackup;

    private final VitalwerterfassungContainer diastolicBackup;

    public VitalwertBloodPressureDialog(
            BaseActivity activity, VitalwerterfassungContainer systolischContainer,
            VitalwerterfassungContainer diastolischContainer, boolean edit
    ) {
        super(activity);
        this.systolischContainer = systolischContainer;
        this.diastolischContainer = diastolischContainer;
        this.edit = edit;
        infoBox = new BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox();
        fragmentManager = activity.getSupportFragmentManager();

        // Kopien der Ausgangswerte ueber Parcel, fuer den Abbrechen-Fall
        Parcel systolicParcel = Parcel.obtain();
        // Writes the container, rewinds the Parcel to position 0 and reads it back into a new
        // container; without the rewind the reading constructor would start after the written
        // data.
        systolischContainer.writeToParcel(systolicParcel, 0);
        systolicParcel.setDataPosition(0);
        systolicBackup = new VitalwerterfassungContainer(systolicParcel);

        Parcel diastolicParcel = Parcel.obtain();
        diastolischContainer.writeToParcel(diastolicParcel, 0);
        diastolicParcel.setDataPosition(0);
        diastolicBackup = new VitalwerterfassungContainer(diastolicParcel);
    }

    /**
     * Only a compareWertebereich result of 0 counts as in range; any other result shows the
     * warning text and fails the field's input validator.
     */
    private final boolean isSystolischInRange() {
        return this.systolischContainer.compareWertebereich() == 0;
    }

    private final boolean isDiastolischInRange() {
        return this.diastolischContainer.compareWertebereich() == 0;
    }

    /**
     * Joins the names of all systolic options, formatting each with the "or" pattern except the
     * last, which uses the placeholder-with-point pattern, then puts the joined text into the
     * empty-option warning. With options A, B, C, A and B go through allgemein_oder and C through
     * allgemein_platzhalter_punkt; with no options the loop does not run and the warning receives
     * an empty string.
     */
    private final String buildEmptyOptionWarning() {
        StringBuilder builder = new StringBuilder("");
        int lastIndex = this.systolischContainer.getVitalwert().optionen.size() - 1;
        for (int index = 0; index <= lastIndex; index++) {
            VitalwertAttribut attribut = this.systolischContainer.getVitalwert().optionen.get(index);
            int stringRes = index == this.systolischContainer.getVitalwert().optionen.size() - 1
                    ? R.string.allgemein_platzhalter_punkt
                    : R.string.allgemein_oder;
            String format = this.getContext().getString(stringRes);
            builder.append(String.format(format, attribut.name()));
        }

        String format = this.getContext().getString(R.string.vitalwert_warnung_option_leer);
        return String.format(format, builder);
    }

    /**
     * The negative button only closes the confirmation; the positive button runs confirmDelete
     * with this dialog.
     */
    private final void showDeleteDialog() {
        InfoDialogFragment.DialogCallback negativeCallback = fragment -> dismissFragment(fragment);
        InfoDialogFragment.DialogCallback positiveCallback = fragment -> confirmDelete(this, fragment);
        InfoDialogs.createCompactDialog(
                this.getContext().getString(R.string.vitalwert_dialog_löschen_confirm),
                this.getContext().getString(R.string.vitalwert_dialog_löschen_neg),
                this.getContext().getString(R.string.vitalwert_dialog_löschen_pos),
                negativeCallback, positiveCallback).show(fragmentManager, "löschenDialog");
    }

    private static final void dismissFragment(DialogFragment fragment) {
        fragment.dismiss();
    }

    /**
     * Acts only when a listener is set and the dialog is in edit mode; otherwise the confirmation
     * stays open. Both entries are marked as not recorded and reported, systolic first, then this
     * dialog closes.
     */
    private static final void confirmDelete(VitalwertBloodPressureDialog dialog, DialogFragment fragment) {
        if (dialog.listener != null && dialog.edit) {
            fragment.dismiss();

            dialog.systolischContainer.getVitalwerterfassung().setzeUnerfasst();
            dialog.diastolischContainer.getVitalwerterfassung().setzeUnerfasst();

            VitalwerterfassungCallback listener = dialog.listener;
            if (listener != null) {
                listener.onVitalwerterfassungSaved(dialog.systolischContainer.getVitalwerterfassung());
            }

            // Read again before the second report, so a first callback that clears the listener
            // suppresses the diastolic report.
            listener = dialog.listener;
            if (listener != null) {
                listener.onVitalwerterfassungSaved(dialog.diastolischContainer.getVitalwerterfassung());
            }

            dialog.dismiss();
        }
    }

    public final void setListener(VitalwerterfassungCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView
        // below.
        this.requestWindowFeature(1);

        this.setContentView(R.layout.dialog_vitalwert_blutdruck);
        Window window = this.getWindow();
        if (window != null) {
            // Full width (MATCH_PARENT) and height wrapping the content (WRAP_CONTENT).
            window.setLayout(-1, -2);
        }

        // Back key and outside touches do not close the dialog, so it ends only through its
        // buttons; in edit mode that means save or delete, since cancel is hidden.
        this.setCancelable(false);

        this.infoBox.bind(this.systolischContainer, this.diastolischContainer, (LinearLayout) this.findViewById(R.id.infoContent));

        Button hiddenButton;
        if (this.edit) {
            // Prefills the field with the stored formatted measurement and puts the caret after
            // its last character.
            String systolischWert = this.systolischContainer.formatierteMessung();
            ((FormEditText) this.findViewById(R.id.editSystolischWert)).setText(systolischWert);
            EditText systolischEdit = ((FormEditText) this.findViewById(R.id.editSystolischWert)).getEditText();
            if (systolischEdit != null) {
                systolischEdit.setSelection(systolischWert.length());
            }

            String diastolischWert = this.diastolischContainer.formatierteMessung();
            ((FormEditText) this.findViewById(R.id.editDiastolischWert)).setText(diastolischWert);
            EditText diastolischEdit = ((FormEditText) this.findViewById(R.id.editDiastolischWert)).getEditText();
            if (diastolischEdit != null) {
                diastolischEdit.setSelection(diastolischWert.length());
            }

            hiddenButton = (Button) this.findViewById(R.id.abbrechenButton);
        } else {
            hiddenButton = (Button) this.findViewById(R.id.löschenButton);
        }

        ViewUtilsKt.setVisible(hiddenButton, false);

        ((FormEditText) this.findViewById(R.id.editSystolischWert)).setInputValidator(() -> isSystolischInRange());
        EditText editText = ((FormEditText) this.findViewById(R.id.editSystolischWert)).getEditText();
        if (editText != null) {
            // Next when free text is allowed for this vital value, otherwise Done.
            editText.setImeOptions(this.systolischContainer.getVitalwert().freitextErlaubt ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        }
        editText = ((FormEditText) this.findViewById(R.id.editSystolischWert)).getEditText();
        if (editText != null) {
            // Limits typing to digits, period and comma, so either decimal separator can be
            // entered.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }

        // Only afterTextChanged acts: each edit is pushed into both containers through
        // updateValuesFromInput.
        this.systolicWatcher = new SelectionPreservingWatcher(
                ((FormEditText) this.findViewById(R.id.editSystolischWert)).getEditText()) {

            @Override
            public void afterTextChanged(Editable s) {
                updateValuesFromInput();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };

        ((FormEditText) this.findViewById(R.id.editDiastolischWert)).setInputValidator(() -> isDiastolischInRange());
        editText = ((FormEditText) this.findViewById(R.id.editDiastolischWert)).getEditText();
        if (editText != null) {
            editText.setImeOptions(this.diastolischContainer.getVitalwert().freitextErlaubt ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        }

        editText = ((FormEditText) this.findViewById(R.id.editDiastolischWert)).getEditText();
        if (editText != null) {
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }

        this.diastolicWatcher = new SelectionPreservingWatcher(
                ((FormEditText) this.findViewById(R.id.editDiastolischWert)).getEditText()) {

            @Override
            public void afterTextChanged(Editable s) {
                updateValuesFromInput();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };

        ((TextView) this.findViewById(R.id.vitalwertName)).setText(this.getContext().getString(R.string.vitalwert_name_blutdruck));
        // The drop-down is shown only with more than one option, filled through the name mapper
        // and preselected with the stored attribute; with one or no option it is hidden and
        // getSelectedAttribut falls back to the list itself.
        if (this.systolischContainer.getVitalwert().optionen.size() > 1) {
            AbstractDropDownSelect dropDownSelect = (VitalwertAttributDropDownSelect) this.findViewById(R.id.attributDropDown);
            List<VitalwertAttribut> optionen = this.systolischContainer.getVitalwert().optionen;
            dropDownSelect.setItems(optionen, VitalwertAttributNameMapper.INSTANCE);
            ((VitalwertAttributDropDownSelect) this.findViewById(R.id.attributDropDown))
                    .setSelection(this.systolischContainer.getVitalwerterfassung().getVitalwertAttribut());
        } else {
            VitalwertAttributDropDownSelect select = (VitalwertAttributDropDownSelect) this.findViewById(R.id.attributDropDown);
            ViewUtilsKt.setVisible(select, false);
        }

        // The listeners are attached even when the drop-down is hidden.
        VitalwertAttributDropDownSelect dropDownSelect = (VitalwertAttributDropDownSelect) this.findViewById(R.id.attributDropDown);
        dropDownSelect.setSpinnerEventListener(new ObservableSpinner.SpinnerEventsListener() {
            @Override
            public void onSpinnerClosed(Spinner spinner) {
            }

            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // Hides the keyboard of both fields whenever the option list opens.
                for (FormEditText text : Arrays.asList(
                        (FormEditText) VitalwertBloodPressureDialog.this.findViewById(R.id.editSystolischWert),
                        (FormEditText) VitalwertBloodPressureDialog.this.findViewById(R.id.editDiastolischWert))) {
                    ViewUtils.hideKeyboard(text);
                }
            }
        });

        dropDownSelect.setOnItemSelectedListener(selected -> {
            VitalwerterfassungCallback callback = this.listener;
            if (callback != null) {
                // Calls the listener's update with all three arguments left at their defaults,
                // before the containers take on the new attribute.
                VitalwerterfassungCallback.DefaultImpls.update$default(callback, null, null, null, 7, null);
            }

            updateValuesFromInput();
            for (FormEditText text : Arrays.asList(
                    (FormEditText) this.findViewById(R.id.editSystolischWert),
                    (FormEditText) this.findViewById(R.id.editDiastolischWert))) {
                ViewUtils.hideKeyboard(text);
            }
            return Unit.INSTANCE;
        });

        // Writes each field's current text back through its watcher, which exists only from this
        // point on.
        SelectionPreservingWatcher watcher = this.systolicWatcher;
        if (watcher != null) {
            watcher.setTextKeepingSelection(((FormEditText) this.findViewById(R.id.editSystolischWert)).getText());
        }

        watcher = this.diastolicWatcher;
        if (watcher != null) {
            watcher.setTextKeepingSelection(((FormEditText) this.findViewById(R.id.editDiastolischWert)).getText());
        }

        ((ImageView) this.findViewById(R.id.buttonInfo)).setOnClickListener(view -> infoBox.toggleInfoBox());

        ((Button) this.findViewById(R.id.abbrechenButton)).setOnClickListener(view -> {
            // Hands over the live systolic container together with both backups taken in the
            // constructor.
            VitalwerterfassungCallback callback = this.listener;
            if (callback != null) {
                callback.update(systolischContainer, systolicBackup, diastolicBackup);
            }

            this.dismiss();
        });

        ((Button) this.findViewById(R.id.löschenButton)).setOnClickListener(view -> showDeleteDialog());

        ((ImageButton) this.findViewById(R.id.buttonUebernehmen)).setOnClickListener(view -> validateAndSave());

        // Syncs the prefilled text and the drop-down selection into the containers;
        // updateValuesFromInput already ends with refreshViews, so the second call repeats the
        // redraw.
        updateValuesFromInput();
        refreshViews();
    }

    /**
     * When no attribute is set and options exist, the entries temporarily receive the bldr_sys and
     * bldr_dia options, so range checks, hints and formatting follow the standard attribute. At
     * the end both are reset to null.
     */
    private final void refreshViews() {
        // ohne gewaehltes Attribut gelten voruebergehend die Standard-Attribute, fuer Pruefung und Anzeige
        boolean defaultAttributGesetzt = false;
        if (this.systolischContainer.getVitalwerterfassung().getVitalwertAttribut() == null
                && !this.systolischContainer.getVitalwert().optionen.isEmpty()) {
            Vitalwerterfassung systolischErfassung = this.systolischContainer.getVitalwerterfassung();
            // findAttribut may return null here when no option carries that value; the entry then
            // stays without an attribute.
            systolischErfassung.setVitalwertAttribut(findAttribut(this.systolischContainer.getVitalwert().optionen, "bldr_sys"));

            Vitalwerterfassung diastolischErfassung = this.diastolischContainer.getVitalwerterfassung();
            diastolischErfassung.setVitalwertAttribut(findAttribut(this.diastolischContainer.getVitalwert().optionen, "bldr_dia"));
            defaultAttributGesetzt = true;
        }

        TextView systolischWarnung = (TextView) this.findViewById(R.id.systolischWertebereichWarnung);
        ViewUtilsKt.setVisible(systolischWarnung, !this.isSystolischInRange());
        SelectionPreservingWatcher watcher = this.systolicWatcher;
        if (watcher != null) {
            watcher.setTextKeepingSelection(this.systolischContainer.formatierteMessung());
        }

        FormEditText edit = (FormEditText) this.findViewById(R.id.editSystolischWert);
        // The hint shows the container's warning text for customer-specific limits, computed with
        // the attribute in force at this moment.
        edit.setHint(this.systolischContainer.warnungKundenspezifischeGrenzwerte(this.getContext()));

        TextView diastolischWarnung = (TextView) this.findViewById(R.id.diastolischWertebereichWarnung);
        ViewUtilsKt.setVisible(diastolischWarnung, !this.isDiastolischInRange());
        watcher = this.diastolicWatcher;
        if (watcher != null) {
            watcher.setTextKeepingSelection(this.diastolischContainer.formatierteMessung());
        }

        edit = (FormEditText) this.findViewById(R.id.editDiastolischWert);
        edit.setHint(this.diastolischContainer.warnungKundenspezifischeGrenzwerte(this.getContext()));
        // Restoring null means validateAndSave's attribute check still sees a missing choice,
        // because the defaults never outlive this method.
        if (defaultAttributGesetzt) {
            this.systolischContainer.getVitalwerterfassung().setVitalwertAttribut(null);
            this.diastolischContainer.getVitalwerterfassung().setVitalwertAttribut(null);
        }
    }

    /**
     * More than one option: the drop-down selection; exactly one: that option; none: null.
     */
    private final VitalwertAttribut getSelectedAttribut() {
        List<VitalwertAttribut> optionen = this.systolischContainer.getVitalwert().optionen;
        if (optionen.size() > 1) {
            return (VitalwertAttribut) ((VitalwertAttributDropDownSelect) this.findViewById(R.id.attributDropDown)).getSelectedItem();
        }
        if (optionen.size() != 1) {
            return null;
        }
        return optionen.get(0);
    }

    // erstes Attribut mit dem gegebenen Wert, sonst null
    private static VitalwertAttribut findAttribut(List<VitalwertAttribut> optionen, String wert) {
        for (VitalwertAttribut attribut : optionen) {
            if (Objects.equals(attribut.wert(), wert)) {
                return attribut;
            }
        }
        return null;
    }

    private final void updateValuesFromInput() {
        // Maps the systolic attribute to its diastolic partner: bldr_sys to bldr_dia, bldr_sys_vor
        // to bldr_dia_vor, bldr_sys_nach to bldr_dia_nach, anything else to null.
        VitalwertAttribut systolischAttribut = this.getSelectedAttribut();
        VitalwertAttribut standardAttribut = findAttribut(this.systolischContainer.getVitalwert().optionen, "bldr_sys");

        // das diastolische Attribut folgt dem systolischen
        VitalwertAttribut diastolischAttribut;
        // Comparison is null-tolerant. If nothing is selected and no option bldr_sys exists, both
        // sides are null and the diastolic side still gets bldr_dia. If bldr_sys exists but
        // bldr_sys_vor does not, a null selection matches the second branch instead.
        if (Objects.equals(systolischAttribut, standardAttribut)) {
            diastolischAttribut = findAttribut(this.diastolischContainer.getVitalwert().optionen, "bldr_dia");
        } else if (Objects.equals(systolischAttribut, findAttribut(this.systolischContainer.getVitalwert().optionen, "bldr_sys_vor"))) {
            diastolischAttribut = findAttribut(this.diastolischContainer.getVitalwert().optionen, "bldr_dia_vor");
        } else if (Objects.equals(systolischAttribut, findAttribut(this.systolischContainer.getVitalwert().optionen, "bldr_sys_nach"))) {
            diastolischAttribut = findAttribut(this.diastolischContainer.getVitalwert().optionen, "bldr_dia_nach");
        } else {
            diastolischAttribut = null;
        }

        // Text and attribute go into both containers before refreshViews rewrites the fields from
        // the containers' formatted measurements.
        this.systolischContainer.update(systolischAttribut, ((FormEditText) this.findViewById(R.id.editSystolischWert)).getText());
        this.diastolischContainer.update(diastolischAttribut, ((FormEditText) this.findViewById(R.id.editDiastolischWert)).getText());

        this.refreshViews();
    }

    /**
     * Does nothing without a listener. After refreshing the containers it validates both. With an
     * attribute, a systolic error wins over a diastolic one; without one, the empty-option warning
     * replaces both. The title comes from the systolic container whenever it has an error,
     * otherwise from the diastolic one, even when the empty-option warning is shown. Example:
     * systolic valid, diastolic error X, so X is shown under the diastolic title.
     */
    private final void validateAndSave() {
        if (this.listener != null) {
            this.updateValuesFromInput();
            // Checked after updateValuesFromInput, whose refreshViews has already removed any
            // temporary default, so only a real choice counts.
            boolean hatAttribut = this.systolischContainer.getVitalwerterfassung().getVitalwertAttribut() != null;
            String systolischFehler = this.systolischContainer.validieren(this.getContext());
            String fehler = this.diastolischContainer.validieren(this.getContext());
            if (hatAttribut) {
                if (systolischFehler != null) {
                    fehler = systolischFehler;
                }
            } else {
                fehler = this.buildEmptyOptionWarning();
            }

            VitalwerterfassungContainer titelContainer;
            if (systolischFehler != null) {
                titelContainer = this.systolischContainer;
            } else {
                titelContainer = this.diastolischContainer;
            }

            String titel = titelContainer.title();
            if (fehler == null) {
                // A single clock reading gives both entries the same timestamp.
                long zeitpunkt = Services.getClock().now();
                this.systolischContainer.formatBeforeSave();
                this.systolischContainer.getVitalwerterfassung().setZeitpunkt(zeitpunkt);
                this.diastolischContainer.formatBeforeSave();
                this.diastolischContainer.getVitalwerterfassung().setZeitpunkt(zeitpunkt);
                VitalwerterfassungCallback callback = this.listener;
                if (callback != null) {
                    callback.onVitalwerterfassungSaved(this.systolischContainer.getVitalwerterfassung());
                }

                callback = this.listener;
                if (callback != null) {
                    callback.onVitalwerterfassungSaved(this.diastolischContainer.getVitalwerterfassung());
                }

                this.dismiss();
            } else {
                // On an error the dialog stays open so the values can be corrected.
                InfoDialogs.createOkDialogWithAction(this.getContext(), titel, fehler, null)
                        .show(this.fragmentManager, "warnungDialog");
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

/*
 * Dialog for entering or editing one vital sign reading held in a VitalwerterfassungContainer.
 * Every text edit or attribute selection goes through updateFromInput, which pushes the selected
 * attribute and raw input into the container; refreshView then redraws the unit, range warning,
 * formatted reading and hint from the container. Saving validates through the container, stamps
 * time and free text, and reports to the VitalwerterfassungCallback. The abbrechen button reports
 * the live container together with a snapshot taken at construction, and the löschen button asks
 * for confirmation before removing. Saving and deleting do nothing until setListener has been
 * called.
 */
package de.norlania.f3.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import app.android.ViewUtilsKt;
import app.helpers.SelectionPreservingWatcher;
import app.helpers.ViewUtils;
import net.dorraro.Clock;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;
import de.norlania.f3.view.VitalwertAttributDropDownSelect;
import de.norlania.lib.view.AbstractDropDownSelect;
import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.ObservableSpinner;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class VitalwertDialog extends Dialog {

    public static final Companion Companion = new Companion();

    /**
     * Set through setListener; save and the delete confirmation do nothing while it is null.
     */
    private VitalwerterfassungCallback listener;
    private SelectionPreservingWatcher textWatcher;
    private final VitalwerterfassungContainer container;
    private final boolean isNew;
    private final BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox infoBox;
    private final FragmentManager fragmentManager;
    /**
     * Snapshot of the container as it was when the dialog was built; it is passed alongside the
     * live container when abbrechenButton is pressed.
     */
    private final VitalwerterfassungContainer containerCopy;

    public VitalwertDialog(BaseActivity activity, VitalwerterfassungContainer container, boolean isNew) {
        super(activity);
        this.container = container;
        this.isNew = isNew;
        infoBox = new BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox();
        fragmentManager = activity.getSupportFragmentManager();
        // Kopie des Containers über ein Parcel anlegen
        Parcel parcel = Parcel.obtain();
        container.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes the constructor read from the start of the data just
        // written, not from its end.
        parcel.setDataPosition(0);
        containerCopy = new VitalwerterfassungContainer(parcel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vitalwert_default);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        // Back presses do not cancel the dialog; only its buttons close it.
        setCancelable(false);

        infoBox.bind(container, null, (LinearLayout) findViewById(R.id.infoBoxContainer));

        // Je nach Modus wird der Abbrechen- oder der Löschen-Button ausgeblendet
        Button button;
        if (isNew) {
            // Formatierte Messung vorbelegen
            if (container.messungErforderlich()) {
                // Only for new entries that need a reading: pre-fills the field with the
                // container's formatted reading and puts the caret at its end.
                String messung = container.formatierteMessung();

                ((FormEditText) findViewById(R.id.erfassungInput)).setText(messung);
                EditText editText = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
                if (editText != null) {
                    editText.setSelection(messung.length());
                }
            }

            // Abbrechen-Button wird ausgeblendet
            button = (Button) findViewById(R.id.abbrechenButton);

        } else {
            // Löschen-Button wird ausgeblendet
            button = (Button) findViewById(R.id.löschenButton);

        }
        ViewUtilsKt.setVisible(button, false);

        ((FormEditText) findViewById(R.id.erfassungInput)).setInputValidator(() -> isWithinRange());
        EditText imeEditText = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
        if (imeEditText != null) {
            // With free text allowed, the keyboard action moves on to the next field; otherwise it
            // finishes input.
            imeEditText.setImeOptions(container.getVitalwert().freitextErlaubt ? EditorInfo.IME_ACTION_NEXT
                    : EditorInfo.IME_ACTION_DONE);
        }

        // Dezimalzahleneingabe
        EditText digitsEditText = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
        if (digitsEditText != null) {
            // Restricts typing to digits, dot and comma, so either decimal separator can be
            // entered.
            digitsEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }

        EditText watchedEditText = ((FormEditText) findViewById(R.id.erfassungInput)).getEditText();
        // Every edit of the reading re-runs updateFromInput; the other two callbacks are empty.
        textWatcher = new SelectionPreservingWatcher(watchedEditText) {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateFromInput();
            }
        };

        ((TextView) findViewById(R.id.vitalwertTitel)).setText(container.getVitalwert().name);

        // Vitalwert Typ
        if (container.getVitalwert().optionen.size() > 1) {
            // The drop-down is used only when there is more than one option; its selection is
            // restored from the attribute already stored in the entry.
            AbstractDropDownSelect select = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
            List<VitalwertAttribut> values = container.getVitalwert().optionen;
            select.setItems(values, VitalwertAttributNameMapper.INSTANCE);
            ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown))
                    .setSelection(container.getVitalwerterfassung().getVitalwertAttribut());
        } else {
            VitalwertAttributDropDownSelect select = (VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown);
            // With zero or one option, the drop-down is hidden, and getSelectedAttribut falls back
            // to the single option or null.
            ViewUtilsKt.setVisible(select, false);
        }

        // Auf Ereignisse des Drop Down Spinners lauschen
        ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown)).setSpinnerEventListener(new ObservableSpinner.SpinnerEventsListener() {
            @Override
            public void onSpinnerClosed(Spinner spinner) {
            }

            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // schließe die Tastatur, wenn der Drop Down Spinner aufgeklappt wird
                FormEditText erfassungInput = (FormEditText) findViewById(R.id.erfassungInput);
                ViewUtils.hideKeyboard(erfassungInput);
            }
        });

        // Auf Veränderungen des Vitalwert Typs lauschen
        ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown)).setOnItemSelectedListener(attribut -> {
            VitalwerterfassungCallback callback = listener;
            if (callback != null) {
                // update$default is the Kotlin default-argument bridge: mask 7 sets the bits of
                // the first three parameters, so all three take their defaults.
                VitalwerterfassungCallback.DefaultImpls.update$default(callback, null, null, null, 7, null);
            }
            updateFromInput();

            // schließe die Tastatur, wenn etwas gewählt wurde
            FormEditText erfassungInput = (FormEditText) findViewById(R.id.erfassungInput);
            ViewUtils.hideKeyboard(erfassungInput);
            // The listener is a Kotlin function type and therefore returns Unit.
            return Unit.INSTANCE;
        });

        // Textfeld
        if (textWatcher != null) {
            // Feeds the current field text back through the watcher so the caret position is kept.
            textWatcher.setTextKeepingSelection(((FormEditText) findViewById(R.id.erfassungInput)).getText());
        }

        FormEditText freitextInput = (FormEditText) findViewById(R.id.freitextInput);
        // The free text field appears only when the vital sign allows free text; a null stored
        // text is shown as empty.
        ViewUtilsKt.setVisible(freitextInput, container.getVitalwert().freitextErlaubt);
        String freitext = container.getVitalwerterfassung().getFreitext();
        ((FormEditText) findViewById(R.id.freitextInput)).setText(freitext == null ? "" : freitext);

        // Info-Box
        ((ImageView) findViewById(R.id.infoIcon)).setOnClickListener(view -> onInfoClicked(this, view));

        ((Button) findViewById(R.id.abbrechenButton)).setOnClickListener(view -> onSaveClicked(this, view));

        ((Button) findViewById(R.id.löschenButton)).setOnClickListener(view -> onDeleteClicked(this, view));

        ((ImageButton) findViewById(R.id.speichernButton)).setOnClickListener(view -> onConfirmClicked(this, view));

        // Initial sync: the container takes the pre-filled input, and the views are drawn from it.
        updateFromInput();
        refreshView();
    }

    /**
     * Returns null only when the vital sign defines no options at all.
     */
    private VitalwertAttribut getSelectedAttribut() {
        List<VitalwertAttribut> optionen = container.getVitalwert().optionen;
        if (optionen.size() > 1) { // Option die aus mehreren gewählt werden muss
            return (VitalwertAttribut) ((VitalwertAttributDropDownSelect) findViewById(R.id.attributDropDown)).getSelectedItem();
        } else if (optionen.size() == 1) { // keine Auswahl, es kommt nur dieser Vitalwert Typ in Frage
            return CollectionsKt.first(optionen);
        } else {
            return null;
        }
    }

    public void setListener(VitalwerterfassungCallback listener) {
        this.listener = listener;
    }

    /**
     * True only when compareWertebereich() returns 0; any other result shows the warning and fails
     * the field validator.
     */
    private boolean isWithinRange() {
        return container.compareWertebereich() == 0;
    }

    /**
     * Erzeugt eine Lise der zur Auswahl stehenden Vitalwerte - einer muss ausgewählt sein.
     */
    private String buildOptionWarning() {
        StringBuilder optionen = new StringBuilder("");
        int i = 0;
        // All names but the last use the allgemein_oder format, and the last uses
        // allgemein_platzhalter_punkt. For options A, B, C, size is 2: i = 0 and 1 append A and B
        // with the first format, i = 2 appends C with the second, and i++ == size ends the loop.
        // With no options, size is -1, the loop is skipped, and an empty string goes into the
        // warning.
        int size = container.getVitalwert().optionen.size() - 1;

        if (size >= 0) {
            while (true) {
                VitalwertAttribut item = container.getVitalwert().optionen.get(i);
                int formatId = i == container.getVitalwert().optionen.size() - 1
                        ? R.string.allgemein_platzhalter_punkt
                        : R.string.allgemein_oder;

                optionen.append(String.format(getContext().getString(formatId), item.name()));

                if (i++ == size) {
                    break;
                }
            }
        }
        return String.format(getContext().getString(R.string.vitalwert_warnung_option_leer), optionen);
    }

    /**
     * Fragt den Nutzer, ob er den Wert sicher löschen will.
     */
    private void showDeleteDialog() {
        // The first action only closes the confirmation; the second runs onDeleteConfirmed for
        // this dialog.
        InfoDialogs.createCompactDialog(
                getContext().getString(R.string.vitalwert_dialog_löschen_confirm),
                getContext().getString(R.string.vitalwert_dialog_löschen_neg),
                getContext().getString(R.string.vitalwert_dialog_löschen_pos),
                dialog -> dismissDialog(dialog),
                dialog -> onDeleteConfirmed(this, dialog)
        ).show(fragmentManager, "löschenDialog");
    }

    /**
     * Prüft die Eingaben und gibt die Vitalwerterfassung an den Listener weiter.
     */
    private void save() {
        if (listener != null) {
            updateFromInput(); // Update noch sicherstellen

            // Ohne gewähltes Attribut wird auf die fehlende Option hingewiesen
            boolean hatVitalwertAttribut = container.getVitalwerterfassung().getVitalwertAttribut() != null;
            String vitalwertName = container.title();
            String fehler;
            if (hatVitalwertAttribut) {
                // validieren returns null when the input is acceptable; otherwise it returns the
                // message shown in the warning dialog.
                fehler = container.validieren(getContext());
            } else {
                fehler = buildOptionWarning();
            }

            if (fehler == null) {
                // Getroffene Messung formatieren
                container.formatBeforeSave();

                // Container holen
                Vitalwerterfassung vitalwerterfassung = container.getVitalwerterfassung();
                // Zeitpunkt der Erfassung
                vitalwerterfassung.setZeitpunkt(Clock.getInstance().now());
                // Freitext entgegennehmen
                String freitext = ((FormEditText) findViewById(R.id.freitextInput)).getText();
                // Blank free text, including text of only whitespace, is stored as null.
                vitalwerterfassung.setFreitext(!StringsKt.isBlank(freitext) ? freitext : null);
                // Call back Informieren
                VitalwerterfassungCallback callback = listener;
                if (callback != null) {
                    callback.onVitalwerterfassungSaved(vitalwerterfassung);
                }
                // The dialog closes only after a successful save; on an error it stays open under
                // the warning.
                this.dismiss();
            } else {
                // The warning is titled with the container's title and shows either the validation
                // message or the option list.
                InfoDialogs.createOkDialogWithAction(getContext(),
                        vitalwertName,
                        fehler, null).show(fragmentManager, "warnungDialog");
            }
        }
    }

    private void updateFromInput() {
        // Passes the chosen attribute, possibly null, and the raw field text to the container,
        // then redraws from its state.
        container.update(getSelectedAttribut(), ((FormEditText) findViewById(R.id.erfassungInput)).getText());
        refreshView();
    }

    /**
     * Aktualisiert die Views nach Eingabe einer neuen Messung.
     */
    private void refreshView() {
        // Falls nichts gewählt ist, vorübergehend das erste wählen
        boolean freeSelection = false;
        if (container.getVitalwerterfassung().getVitalwertAttribut() == null
                && !container.getVitalwert().optionen.isEmpty()) {
            freeSelection = true;
            container.getVitalwerterfassung().setVitalwertAttribut(CollectionsKt.first(container.getVitalwert().optionen));
        }
        boolean messungErforderlich = container.messungErforderlich();
        // The input area is shown only when the current attribute needs a measured value.
        ViewUtilsKt.setVisible((ConstraintLayout) findViewById(R.id.erfassungContainer), messungErforderlich);
        if (messungErforderlich) {
            VitalwertAttribut attribut = container.getVitalwerterfassung().getVitalwertAttribut();
            if (attribut != null) {
                ((TextView) findViewById(R.id.einheitLabel)).setText(attribut.einheit());
            }

            TextView wertebereichWarnung = (TextView) findViewById(R.id.wertebereichWarnung);
            // The range warning appears whenever isWithinRange() is false.
            ViewUtilsKt.setVisible(wertebereichWarnung, !isWithinRange());
            SelectionPreservingWatcher watcher = textWatcher;
            if (watcher != null) {
                // Rewrites the field with the container's formatted reading while keeping the
                // caret position.
                watcher.setTextKeepingSelection(container.formatierteMessung());
            }
        }
        FormEditText erfassungInput = (FormEditText) findViewById(R.id.erfassungInput);
        // The hint is refreshed on every redraw, whether or not a reading is required.
        erfassungInput.setHint(container.warnungKundenspezifischeGrenzwerte(getContext()));
        // Restores the empty selection so the temporary attribute never stays in the entry; save
        // then still sees it missing and shows the option warning.
        if (freeSelection) {
            container.getVitalwerterfassung().setVitalwertAttribut(null);
        }
    }

    private static void dismissDialog(DialogFragment dialog) {
        dialog.dismiss();
    }

    private static void onDeleteConfirmed(VitalwertDialog owner, DialogFragment dialog) {
        if (owner.listener != null && owner.isNew) {
            dialog.dismiss();
            // The entry is marked as not recorded before the listener receives it; this dialog
            // closes last.
            owner.container.getVitalwerterfassung().setzeUnerfasst();
            VitalwerterfassungCallback callback = owner.listener;
            if (callback != null) {
                callback.onVitalwerterfassungRemoved(owner.container.getVitalwerterfassung());
            }
            owner.dismiss();
        }
    }

    private static void onInfoClicked(VitalwertDialog owner, View view) {
        owner.infoBox.toggleInfoBox();
    }

    private static void onSaveClicked(VitalwertDialog owner, View view) {
        VitalwerterfassungCallback callback = owner.listener;
        if (callback != null) {
            // Mask 4 leaves only the third parameter at its default; the live container and the
            // snapshot from construction are passed.
            VitalwerterfassungCallback.DefaultImpls.update$default(callback, owner.container, owner.containerCopy, null, 4, null);
        }
        // Closes without validation and without the save path.
        owner.dismiss();
    }

    private static void onDeleteClicked(VitalwertDialog owner, View view) {
        owner.showDeleteDialog();
    }

    private static void onConfirmClicked(VitalwertDialog owner, View view) {
        owner.save();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

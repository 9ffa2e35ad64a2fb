/*
 * Edit dialog for a contact person. When given an existing Kontakt, it prefills name, description
 * and phone, relabels the confirm button and enables delete. Without one, it hides delete.
 * buildResult assembles a fresh Kontakt from the three inputs whenever the base class asks for it.
 */
package de.norlania.f3.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.dialog.BaseEditDialog;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;
import de.norlania.lib.view.FormEditText;

import kotlin.collections.SetsKt;

public final class ContactPersonDialog extends BaseEditDialog<Kontakt> {
    private final Kontakt contact;

    public ContactPersonDialog(Context context, Kontakt contact) {
        super(context, R.layout.dialog_kontaktperson_hinzufuegen, R.layout.dialog_input_norlania);
        this.contact = contact;
    }

    @Override
    protected String validate(Context context) {
        // Returns null for any input, so this dialog adds no input checks of its own.
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contact != null) {
            ((FormEditText) findViewById(ViewIds.nameInput)).setText(contact.getName());
            ((FormEditText) findViewById(ViewIds.beschreibungInput)).setText(contact.getBeschreibung());
            // Every field's value is written into the same phone input, so with several fields the
            // one iterated last stays shown.
            for (Kontaktfeld kontaktfeld : contact.getKontaktfelder()) {
                ((FormEditText) findViewById(ViewIds.telefonInput)).setText(kontaktfeld.getWert());
            }
            String label = getContext().getString(R.string.allgemein_speichern);
            // Existing contacts get the save label in place of the base dialog's default label.
            setLabel(label);
            ((TextView) findViewById(ViewIds.loeschenButton)).setOnClickListener(v -> {
                // Delete runs the base class's callback and closes, through the same callback path
                // as confirming.
                invokeCallbackAndDismiss();
            });
        } else {
            TextView loeschenButton = (TextView) findViewById(ViewIds.loeschenButton);
            // A new contact has nothing to delete, so the button is hidden.
            ViewUtilsKt.setVisible(loeschenButton, false);
        }
    }

    @Override
    protected Kontakt buildResult() {
        // The result always carries the EMPTY backend id, even when an existing contact was
        // edited. It holds exactly one TELEFON field, taken from the phone input, with an empty
        // third value.
        return new Kontakt(
                BackendId.Companion.getEMPTY(),
                ((FormEditText) findViewById(ViewIds.nameInput)).getText(),
                ((FormEditText) findViewById(ViewIds.beschreibungInput)).getText(),
                Kontakt.Art.KONTAKTPERSON,
                SetsKt.hashSetOf(new Kontaktfeld[]{new Kontaktfeld(
                        ((FormEditText) findViewById(ViewIds.telefonInput)).getText(),
                        Kontaktfeld.Art.TELEFON,
                        ""
                )})
        );
    }
}

/*
 * Shows an edit dialog for an Autor, fills its four text fields from the given Autor, and builds a
 * new Autor from those fields when the user confirms.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;

import de.norlania.mediplan.models.dalretor.Autor;
import de.norlania.mediplan.views.FlyoutEditText;

import de.norlania.f3.de.full.R;
import app.resources.ViewIds;

public final class AutorDialog extends BaseEditDialog<Autor>{
    private final Autor autor;

    public AutorDialog(Context context,Autor autor){
        super(context,R.layout.autor_dialog_content,R.layout.edit_dialog);
        this.autor = autor;
    }
    @Override
    protected void onCreate(Bundle savedInstanceSate){
        // The base onCreate inflates the field layout, so the lookups below only find views after
        // it has run.
        super.onCreate(savedInstanceSate);

        // With a null Autor the fields stay empty, so the dialog creates a new entry rather than
        // editing one.
        if(autor != null){
            ((FlyoutEditText)findViewById(ViewIds.name)).setText(autor.getName());
            ((FlyoutEditText)findViewById(ViewIds.adresse)).setText(autor.getAdresse());
            ((FlyoutEditText)findViewById(ViewIds.telefon)).setText(autor.getTelefon());
            ((FlyoutEditText)findViewById(ViewIds.email)).setText(autor.getEmail());
        }
    }
    @Override
    protected Autor buildResult(){
        // The type is always ARZT, whatever was entered; the other four values come from the same
        // fields filled in onCreate.
        return new Autor(((FlyoutEditText)findViewById(ViewIds.name)).getText(),Autor.Typ.ARZT,((FlyoutEditText)findViewById(ViewIds.adresse)).getText(),((FlyoutEditText)findViewById(ViewIds.telefon)).getText(),((FlyoutEditText)findViewById(ViewIds.email)).getText());
    }
    @Override
    protected String validate(Context context){
        // Returning null means no error, so confirming is always accepted here.
        return null;
    }
}

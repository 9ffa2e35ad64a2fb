/*
 * Edits one Wirkstoff: it offers sample active ingredients as suggestions and, when given an
 * existing entry, prefills its name and strength. The delete button appears only for an existing
 * entry and reports a null result through the base class's invokeCallbackAndDismiss. On save, the
 * chosen suggestion is combined with the entered strength into the result.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.norlania.mediplan.models.dalretor.Wirkstoff;
import de.norlania.mediplan.views.FlyoutEditText;
import de.norlania.mediplan.views.WirkstoffDropDownAutoCompleteEditText;

import app.android.ViewUtilsKt;
import de.norlania.f3.de.full.R;
import app.resources.ViewIds;
import app.text.SampleData;

public final class WirkstoffDialog extends BaseEditDialog<Wirkstoff>{
    private final Wirkstoff wirkstoff;

    public WirkstoffDialog(Context context,Wirkstoff wirkstoff){
        super(context,R.layout.wirkstoff_dialog_content,R.layout.edit_dialog);
        this.wirkstoff = wirkstoff;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ((WirkstoffDropDownAutoCompleteEditText)findViewById(ViewIds.wirkstoff)).setSuggestions(SampleData.INSTANCE.getWirkstoffe());

        // Only an existing entry can be deleted, so the delete listener is attached here alone.
        if(wirkstoff != null){
            ((WirkstoffDropDownAutoCompleteEditText)findViewById(ViewIds.wirkstoff)).setText(wirkstoff.getName());
            ((FlyoutEditText)findViewById(ViewIds.staerke)).setText(wirkstoff.getStärke());
            ((TextView)findViewById(ViewIds.loeschenButton)).setOnClickListener((v) -> onDeleteClicked(this, v));
        }else{
            // A new entry has nothing to delete, so the button is hidden.
            TextView loeschenButton = findViewById(ViewIds.loeschenButton);
            ViewUtilsKt.setVisible(loeschenButton,false);
        }
    }

    private static final void onDeleteClicked(WirkstoffDialog dialog,View view){
        dialog.invokeCallbackAndDismiss();
    }

    @Override
    protected Wirkstoff buildResult(){
        Wirkstoff inputAsItem = ((WirkstoffDropDownAutoCompleteEditText)findViewById(ViewIds.wirkstoff)).getInputAsItem();
        // If the input field yields no item, null is returned; since validate accepts everything,
        // the callback then receives null, just as it does on delete.
        return inputAsItem == null ? null : inputAsItem.mitWirkstärke(((FlyoutEditText)findViewById(ViewIds.staerke)).getText());
    }

    @Override
    protected String validate(Context context){
        // Always null, so every save is accepted.
        return null;
    }
}

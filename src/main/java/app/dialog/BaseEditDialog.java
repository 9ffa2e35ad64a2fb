/*
 * Base for full-screen edit dialogs that hold one value of type T. onCreate sets a shared frame
 * layout, inflates the subclass's own layout into its content container, and wires the close and
 * save buttons. On save, the subclass's buildResult runs first and then validate. A null error
 * passes the result to the callback and dismisses the dialog. Otherwise an alert shows the message
 * and the dialog stays open with the input intact. setCallback stores the receiver that both
 * confirm and invokeCallbackAndDismiss use.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.f3.de.full.R;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseEditDialog<T> extends Dialog{
    private final int layoutId;
    private final int contentLayoutId;
    /**
     * May stay null; confirming then only dismisses without reporting a result.
     */
    private Function1<? super T, Unit> callback;

    public BaseEditDialog(Context context,int layoutId,int contentLayoutId) {
        super(context);
        this.layoutId = layoutId;
        this.contentLayoutId = contentLayoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentLayoutId);
        Window window = getWindow();
        // MATCH_PARENT on both axes makes the dialog fill the screen instead of wrapping its
        // content.
        if(window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // the dialog-specific layout is inflated into the frame's container
        ViewGroup groupView = findViewById(ViewIds.content);
        View.inflate(getContext(),layoutId,groupView);
        // Back press and outside touches no longer close the dialog, so only the close and save
        // buttons end it.
        setCancelable(false);
        ((TextView)findViewById(ViewIds.closeButton)).setOnClickListener((v) -> dismissClicked(this,v));
        ((ConstraintLayout)findViewById(ViewIds.saveButton)).setOnClickListener((v) -> confirmClicked(this,v));
    }

    private static final void dismissClicked(BaseEditDialog dialog,View view){
        dialog.dismiss();
    }

    private static final void confirmClicked(BaseEditDialog dialog,View view){
        // The result is built before validation and is simply dropped when validation fails.
        Object result = dialog.buildResult();
        Context context = dialog.getContext();
        String err = dialog.validate(context);
        // On error, an alert with a single button is shown; that button only closes the alert, and
        // the edit dialog remains open.
        if(err == null){
            Function1 callbackLocal = dialog.callback;
            if(callbackLocal != null)
                callbackLocal.invoke(result);
            dialog.dismiss();
        }else{
            (new AlertDialog.Builder(dialog.getContext())).setMessage(err).setCancelable(false).setPositiveButton(dialog.getContext().getString(R.string.positiveButton),(DialogInterface.OnClickListener) (di,which) -> ignoreClick(di, which)).show();
        }
    }

    /**
     * Does nothing on purpose, because the AlertDialog button already closes the alert itself.
     */
    private static final void ignoreClick(DialogInterface di,int which){}

    /**
     * Works only after onCreate has set the content view, since the label view is part of that
     * layout.
     */
    public final void setLabel(String label){
        ((TextView)findViewById(ViewIds.label)).setText(label);
    }

    public final void setCallback(Function1<? super T, Unit> callback){
        this.callback = callback;
    }

    /**
     * Reports null instead of a built result; WirkstoffDialog's delete button uses this to signal
     * removal.
     */
    protected final void invokeCallbackAndDismiss(){
        Function1<? super T,Unit> callback = this.callback;
        if(callback != null)
            callback.invoke(null);
        dismiss();
    }

    protected abstract T buildResult();

    /**
     * Must return null when the input is acceptable, or a message to show in the alert.
     */
    protected abstract String validate(Context context);
}

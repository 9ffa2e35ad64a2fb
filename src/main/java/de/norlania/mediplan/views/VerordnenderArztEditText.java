/*
 * Text field that keeps a selected Autor alongside its displayed text. Clicking it fires
 * popupOpenedCallback, opens an AutorDialog seeded with the current Autor, and on selection stores
 * the result, shows its multiline text and fires arztTimeChangedCallback.
 */
package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.Autor;

import app.dialog.AutorDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VerordnenderArztEditText extends FlyoutEditText {
    /**
     * Selected Autor; null when nothing has been chosen or the text was cleared.
     */
    private Autor autor;
    private Function0<Unit> popupOpenedCallback;
    private Function0<Unit> arztTimeChangedCallback;

    public VerordnenderArztEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public Autor getInputAsItem() {
        return this.autor;
    }

    @Override
    protected void clearText() {
        // Resets autor together with the text, so getInputAsItem never returns an Autor the field
        // no longer shows.
        super.clearText();
        this.autor = null;
    }

    public final void setArztTimeChangedCallback(Function0<Unit> callback) {
        this.arztTimeChangedCallback = callback;
    }

    /**
     * Updates text and autor together but, unlike a dialog selection, does not fire
     * arztTimeChangedCallback; null clears the text.
     */
    public final void setItem(Autor autor) {
        this.autor = autor;
        setText(autor == null ? null : autor.asMultilineText());
    }

    public final void setOnPopupOpenedCallback(Function0<Unit> callback) {
        this.popupOpenedCallback = callback;
    }

    public VerordnenderArztEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        setOnClickListener((view) -> {
            // The popup callback runs before the dialog is built and shown.
            Function0<Unit> callback = this.popupOpenedCallback;
            if (callback != null) {
                callback.invoke();
            }
            AutorDialog autorPopup = new AutorDialog(context, this.autor);
            autorPopup.setCallback(new Function1<Autor, Unit>() {
                // A null selection clears both autor and text, and the change callback still
                // fires.
                public final void onSelected(Autor autor) {
                    VerordnenderArztEditText.this.autor = autor;
                    VerordnenderArztEditText.this.setText(autor == null ? null : autor.asMultilineText());
                    Function0<Unit> callback = VerordnenderArztEditText.this.arztTimeChangedCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                }

                @Override
                public Unit invoke(Autor obj) {
                    onSelected(obj);
                    return Unit.INSTANCE;
                }
            });
            autorPopup.show();
        });
    }

    public /* synthetic */ VerordnenderArztEditText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}

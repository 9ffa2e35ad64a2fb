/*
 * Lets a subclass observe an EditText: the constructor registers an inner listener that forwards
 * each callback to the subclass's own TextWatcher methods only while the watching flag is set.
 * setTextKeepingSelection clears the flag and saves the selection, sets the text, then sets the
 * flag again and restores the selection, limited to the new text length.
 */
package app.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.CallSuper;

/**
 * Erlaubt es, einen {@link TextWatcher} zu erzeugen, bei dem der Cursor bei
 * {@link #setTextKeepingSelection(CharSequence)} nicht aus der Selektion springt.
 * Während des Setzens werden keine Änderungen weitergereicht.
 */
public abstract class SelectionPreservingWatcher implements TextWatcher {

    protected final EditText editText;
    /**
     * Starts as true, so changes are forwarded right after construction.
     */
    private boolean watching = true;
    private int selectionStart;
    private int selectionEnd;

    protected SelectionPreservingWatcher(final EditText editText) {
        this.editText = editText;

        final SelectionPreservingWatcher outer = this;
        // Only this wrapper is registered, not the subclass itself, which is what lets the flag
        // hold back callbacks.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (watching) {
                    outer.afterTextChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                if (watching) {
                    outer.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (watching) {
                    outer.onTextChanged(s, start, before, count);
                }
            }
        });
    }

    private void setWatching (final boolean watching) {
        this.watching = watching;
        if (this.watching) {
            // The saved bounds are clamped to the new text length; e.g. a saved selection 5..8
            // against a 6-character text becomes 5..6.
            final int start = MathUtils.clamp(selectionStart, 0, editText.getText().length());
            final int end = MathUtils.clamp(selectionEnd, 0, editText.getText().length());
            editText.setSelection(start, end);
        } else {
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
        }
    }

    @CallSuper
    public final void setTextKeepingSelection(final CharSequence text) {
        // The selection must be saved before setText changes it, and watching stays off until the
        // text is in place, so setText causes no forwarded callbacks.
        setWatching(false);
        editText.setText(text);
        setWatching(true);
    }
}

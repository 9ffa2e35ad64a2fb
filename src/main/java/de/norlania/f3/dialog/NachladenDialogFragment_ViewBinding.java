/*
 * Holds a NachladenDialogFragment target for a binding. The constructor looks up the abort_button
 * view and casts it to Button. unbind throws IllegalStateException while target is null.
 */
package de.norlania.f3.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class NachladenDialogFragment_ViewBinding implements Unbinder {
    private NachladenDialogFragment target;

    public NachladenDialogFragment_ViewBinding(NachladenDialogFragment target, View source) {
        Button abortButton = Utils.castView(source.findViewById(R.id.abort_button), R.id.abort_button, "field 'm_abortButton'", Button.class);
        throw null;
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        throw null;
    }
}

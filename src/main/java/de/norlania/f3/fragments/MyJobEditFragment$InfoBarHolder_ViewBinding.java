/*
 * Binds the view with id text inside the given source view to the holder's mText field. unbind
 * clears that field again, and because the holder reference is nulled on the first call, a second
 * unbind throws IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class MyJobEditFragment$InfoBarHolder_ViewBinding implements Unbinder {
    private MyJobEditFragment.InfoBarHolder holder;

    public MyJobEditFragment$InfoBarHolder_ViewBinding(MyJobEditFragment.InfoBarHolder holder, View source) {
        this.holder = holder;

        holder.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    }

    @Override
    public void unbind() {
        MyJobEditFragment.InfoBarHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.mText = null;
    }
}

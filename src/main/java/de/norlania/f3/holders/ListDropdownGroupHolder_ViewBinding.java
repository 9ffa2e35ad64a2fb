/*
 * Assigns the three required views of a ListDropdownGroupHolder from the source view and releases
 * them in unbind. A missing id or wrong view class throws IllegalStateException during binding,
 * and unbinding twice throws as well.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ListDropdownGroupHolder_ViewBinding implements Unbinder {
    private ListDropdownGroupHolder target;

    public ListDropdownGroupHolder_ViewBinding(ListDropdownGroupHolder target, View source) {
        this.target = target;

        target.m_text = Utils.findRequiredViewAsType(source, R.id.text, "field 'm_text'", TextView.class);
        target.m_icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'm_icon'", ImageView.class);
        // The cue only needs to be a View, so it is found without a type cast.
        target.m_visualCue = Utils.findRequiredView(source, R.id.visual_cue, "field 'm_visualCue'");
    }

    @Override
    public void unbind() {
        ListDropdownGroupHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_text = null;
        target.m_icon = null;
        target.m_visualCue = null;
    }
}

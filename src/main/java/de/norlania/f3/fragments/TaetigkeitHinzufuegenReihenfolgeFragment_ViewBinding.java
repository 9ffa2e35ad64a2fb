/*
 * Butter Knife binding for TaetigkeitHinzufuegenReihenfolgeFragment: the constructor looks up the
 * toolbar and the drag list in the inflated view and assigns them, and unbind sets both fields
 * back to null.
 */
package de.norlania.f3.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import de.norlania.f3.de.full.R;

public class TaetigkeitHinzufuegenReihenfolgeFragment_ViewBinding implements Unbinder {
    private TaetigkeitHinzufuegenReihenfolgeFragment target;

    public TaetigkeitHinzufuegenReihenfolgeFragment_ViewBinding(TaetigkeitHinzufuegenReihenfolgeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or has another type, and names the
        // field in its message.
        target.m_okDoneBar = Utils.findRequiredViewAsType(source, R.id.actionbar_okdonebar, "field 'm_okDoneBar'", Toolbar.class);
        target.m_list = Utils.findRequiredViewAsType(source, R.id.kiosk_reihenfolge_list_view, "field 'm_list'", DynamicListView.class);
    }

    @Override
    public void unbind() {
        TaetigkeitHinzufuegenReihenfolgeFragment target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_okDoneBar = null;
        target.m_list = null;
    }
}

/*
 * Butter Knife binding for TaetigkeitWechselnFragment: it assigns the toolbar, list and
 * planned-task layout, and routes item clicks on the list to onItemClicked with only the position.
 * unbind clears those three fields and removes the click listener again.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TaetigkeitWechselnFragment_ViewBinding implements Unbinder {
    private TaetigkeitWechselnFragment target;
    /**
     * Kept so unbind can still remove the click listener after the target's fields are cleared.
     */
    private View listViewRoot;

    public TaetigkeitWechselnFragment_ViewBinding(TaetigkeitWechselnFragment target, View source) {
        this.target = target;

        target.m_okDoneBar = Utils.findRequiredViewAsType(source, R.id.actionbar_okdonebar, "field 'm_okDoneBar'", Toolbar.class);
        View view = Utils.findRequiredView(source, R.id.list_view, "field 'm_listView' and method 'onItemClicked'");
        target.m_listView = Utils.castView(view, R.id.list_view, "field 'm_listView'", ListView.class);
        listViewRoot = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
            // Only the position is passed on; onItemClicked removes the header offset itself.
            target.onItemClicked(position);
          }
        });
        target.m_nächsteGeplanteTätigkeitLayout = Utils.findRequiredViewAsType(source, R.id.nächste_geplante_tätigkeit, "field 'm_nächsteGeplanteTätigkeitLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        TaetigkeitWechselnFragment target = this.target;
        // Calling unbind a second time throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_okDoneBar = null;
        target.m_listView = null;
        target.m_nächsteGeplanteTätigkeitLayout = null;

        ((AdapterView<?>)listViewRoot).setOnItemClickListener(null);
        listViewRoot = null;
    }
}

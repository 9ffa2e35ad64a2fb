/*
 * Binds DienstHolenBereichsauswahlFragment to its list view. The constructor stores the ListView
 * in m_listView and routes item clicks to onItemClicked, and unbind removes both again.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class DienstHolenBereichsauswahlFragment_ViewBinding implements Unbinder {

    private DienstHolenBereichsauswahlFragment target;
    private View listView;

    public DienstHolenBereichsauswahlFragment_ViewBinding(final DienstHolenBereichsauswahlFragment target, View source) {
        this.target = target;
        View view;

        view = Utils.findRequiredView(source, R.id.list_view, "field 'm_listView' and method 'onItemClicked'");
        target.m_listView = Utils.castView(view, R.id.list_view, "field 'm_listView'", ListView.class);
        // Kept so that unbind can remove the click listener even after m_listView has been cleared
        // on the target.
        this.listView = view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Passes the raw list position with header rows included; onItemClicked subtracts
                // them.
                target.onItemClicked(position
                );
            }
        });
    }

    @Override
    public void unbind() {
        final DienstHolenBereichsauswahlFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");} else {
            this.target = null;

            target.m_listView = null;

            ((AdapterView) this.listView).setOnItemClickListener(null);
            this.listView = null;
        }
    }

}

/*
 * ButterKnife binder for TaetigkeitHinzufuegenFragment: the constructor looks up the loading view,
 * the list and the apply button and writes them into the fragment's fields. The button's clicks
 * are debounced and forwarded to onUebernehmenClicked. unbind clears those fields and the
 * listener, and calling it a second time throws IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TaetigkeitHinzufuegenFragment_ViewBinding implements Unbinder {
    private TaetigkeitHinzufuegenFragment target;
    /**
     * Kept separately so unbind can detach the click listener after the fragment's field has been
     * cleared.
     */
    private View uebernehmenView;

    public TaetigkeitHinzufuegenFragment_ViewBinding(final TaetigkeitHinzufuegenFragment target, View source) {
        this.target = target;
        target.m_serverSync = Utils.findRequiredView(source, R.id.server_sync, "field 'm_serverSync'");
        target.m_list = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'm_list'", ListView.class);
        View view = Utils.findRequiredView(source, R.id.button_uebernehmen, "field 'm_floatingActionButton' and method 'onUebernehmenClicked'");
        target.m_floatingActionButton = view;
        this.uebernehmenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onUebernehmenClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TaetigkeitHinzufuegenFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.m_serverSync = null;
        target.m_list = null;
        target.m_floatingActionButton = null;
        this.uebernehmenView.setOnClickListener(null);
        this.uebernehmenView = null;
    }
}

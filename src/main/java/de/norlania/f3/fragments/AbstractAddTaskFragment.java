/*
 * Base for list screens that add an activity from a single catalog. onCreate reads an activity and
 * a catalog from the arguments. The catalog's short name is then shown both as a list header and
 * as the action bar title, and the inherited list is wired for swiping with the adapter the
 * subclass supplies. The refresh, header and list hooks do nothing here, so the list content comes
 * only through getAdapter.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Taetigkeit;

import app.helpers.ActionBarStyler;
import app.log.Logger;

public abstract class AbstractAddTaskFragment extends AbstractNorlaniaListeFragment {
    /**
     * Both fields stay null when no arguments are given. onCreateView and onAction read
     * katalog.kurzbezeichner directly, so a catalog argument is required.
     */
    Katalog katalog;
    Taetigkeit taetigkeit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.taetigkeit = (Taetigkeit)arguments.getParcelable("TÄTIGKEIT_KEY");
            this.katalog = (Katalog)arguments.getSerializable("KATALOG_KEY");
        }

    }

    @Override
    public void onRefresh() {
        // Refreshing is not offered here; the call only logs a message at level 7 under the screen
        // name.
        Logger.getLogger().info(7, String.format("%s.elementHinzufügen", this.getScreenName()), "Methode nicht unterstützt!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_task_list, container, false);
        this.bindViews(root);
        // The header is inflated against m_list, so bindViews must have assigned m_list by this
        // point.
        View header = inflater.inflate(R.layout.list_item_header, this.m_list, false);
        ((TextView)header.findViewById(R.id.title_label)).setText(this.katalog.kurzbezeichner);
        this.m_list.addHeaderView(header, Integer.valueOf(0), false);
        return root;
    }

    @Override
    public void onAction() {
        BaseActivity fa = this.getNorlaniaActivity();
        if (fa != null) {
            ActionBarStyler.setTitle(fa.getDefaultActionBar(true), this.katalog.kurzbezeichner);
            fa.showActionBar();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        BaseActivity fa = this.getNorlaniaActivity();
        if (fa != null) {
            // The listener is registered before onAction runs, and onAction sets the catalog title
            // each time the fragment starts again.
            fa.setActionBarListener(this);
        }

        this.onAction();
    }

    @Override
    protected final float getHeaderHeight() {
        return 0.0F;
    }

    @Override
    protected void refreshHeader() {
    }

    @Override
    protected void refreshList() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getAdapter is called twice here, because the adapter serves both as the swipe filter and
        // as the data source.
        this.m_list.setSwipeFilter(this.getAdapter());
        this.m_list.setAdapter(this.getAdapter());
        this.m_list.setBackgroundResIds(R.id.swiping_layout, R.id.action_layout, R.id.action_nodelete_layout, R.id.insert_layout);
        this.m_list.enableSwipe();
        this.m_list.setAnimationCallback(this);
    }

    @Override
    public final String getTabTitle(Context context) {
        return null;
    }
}

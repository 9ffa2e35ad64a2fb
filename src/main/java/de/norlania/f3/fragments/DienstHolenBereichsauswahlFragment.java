/*
 * Lets the user pick a Bereich for fetching an unplanned Dienst. newInstance stores the Bereich
 * array in the arguments as a list. onCreateView inflates a list with a fixed header row, and
 * onViewCreated fills a BereichWaehlenAdapter from those arguments and sets the action bar title.
 * Tapping a row replaces the container with an unplanned SaveJobFragment for that Bereich and puts
 * this screen on the back stack.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnItemClick;

import de.norlania.f3.activities.host.HostedScreen;
import de.norlania.chatlist.adapter.BereichWaehlenAdapter;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Bereich;

import app.helpers.ActionBarStyler;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class DienstHolenBereichsauswahlFragment extends BaseUnbindingScreen implements HostedScreen {

    @BindView(R.id.list_view)
    protected ListView m_listView;

    private BereichWaehlenAdapter adapter;

    public DienstHolenBereichsauswahlFragment() {
        super(AppTask.ANMELDUNG);
    }

    public static DienstHolenBereichsauswahlFragment newInstance(final Bereich[] bereiche) {
        final DienstHolenBereichsauswahlFragment fragment = new DienstHolenBereichsauswahlFragment();

        final Bundle bundle = new Bundle();

        // Arrays.asList wraps the array and ArrayList copies it, giving the Parcelable list that
        // Bundle stores under ARG_BEREICHE, the key onViewCreated reads back.
        bundle.putParcelableArrayList("ARG_BEREICHE", new ArrayList<Parcelable>(Arrays.asList(bereiche)));

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_add_task_categories,
                container, false);
        bindViews(rootView);

        final View headerView =
                inflater.inflate(R.layout.list_item_header, this.m_listView, false);

        final TextView headerTitleLabel = headerView.findViewById(R.id.title_label);
        headerTitleLabel.setText(getString(R.string.dienst_holen_ungeplant_bereichsauswahl));

        // Added with isSelectable set to false, so the header row is not selectable, but it still
        // counts in list positions.
        this.m_listView.addHeaderView(headerView, null, false);

        return rootView;
    }

    @Override
    public void onAction() {
        // getNorlaniaActivity may return null here, in which case the title is left unchanged.
        BaseActivity holder = this.getNorlaniaActivity();

        if (holder != null) {
            ActionBarStyler.setTitle(holder.getDefaultActionBar(true), getString(R.string.allgemein_ungeplanter_dienst));
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public final boolean handleBackPress() {
        return false;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.adapter = new BereichWaehlenAdapter(view.getContext());
        this.m_listView.setAdapter(this.adapter);
        // Clearing first leaves the adapter holding exactly the argument list, or nothing when the
        // arguments or the list are missing.
        this.adapter.clear();
        Bundle args = getArguments();
        if (args != null) {
            final ArrayList<Bereich> data = args.getParcelableArrayList("ARG_BEREICHE");
            if (data != null) {
                this.adapter.addAll(data);
            }
        }

        // Called directly so the title is set as soon as the view is ready.
        onAction();
    }

    @Override
    public String getFragmentTag() {
        return "DienstHolenBereichsauswahlFragment";
    }

    @Override
    public String getScreenName() {
        return getFragmentTag();
    }

    @OnItemClick
    protected void onItemClicked(int position) {
        Logger.getLogger().trace(7, "DienstHolenBereichsauswahlFragment.onItemClicked", "<<called>>");

        // Die Kopfzeile der Liste zählt bei der Position mit
        Bereich b = this.adapter.getItem(position - this.m_listView.getHeaderViewsCount());

        FragmentActivity ctx = this.getActivity();
        // No navigation happens once the fragment is no longer attached to an activity.
        if (ctx != null) {
            // addToBackStack lets back navigation return from SaveJobFragment to this selection
            // list.
            ctx.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.dim, R.anim.lighten, R.anim.fade_out_slow)
                    .replace(R.id.container, SaveJobFragment.newUnplannedInstance(b)).addToBackStack("SaveJobFragment")
                    .commit();
        }
    }
}

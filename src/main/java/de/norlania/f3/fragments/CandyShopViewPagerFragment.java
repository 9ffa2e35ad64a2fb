/*
 * Builds the screen in code. onCreateView reloads the app list from the main cupboard database
 * into the apps field. It then stacks a TabStrip above a ViewPager whose adapter reads that same
 * list for its page count, titles and pages. The strip is bound to the pager after both are in the
 * layout, and it is hidden unless there are at least two apps.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.helpers.CupboardOpener;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.view.TabStrip;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;

/**
 * "Meine Norlania Apps": one tab per app of the app store, each page showing the app's
 * MeineNorlaniaAppsDetailFragment. The apps are the ones stored by the last app store fetch.
 */
public class CandyShopViewPagerFragment extends BaseUnbindingScreen {

    /**
     * Shared by onCreateView and the adapter, and refilled on every view creation, so the adapter
     * sees the apps stored at that moment.
     */
    private final List<CandyShopApp> apps = new ArrayList<>();

    public CandyShopViewPagerFragment() {
        super(AppTask.KEIN_TASK);
    }

    public static CandyShopViewPagerFragment newInstance() {
        return new CandyShopViewPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so that a recreated view does not append the same apps a second time.
        apps.clear();
        apps.addAll(CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).listCandyShopApps());

        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final TabStrip strip = new TabStrip(inflater.getContext(), null);
        strip.setIsCandyShopList(true);
        // The pager hosts fragments, so it needs an id of its own.
        final ViewPager pager = new ViewPager(inflater.getContext());
        pager.setId(View.generateViewId());
        pager.setAdapter(new AppPagerAdapter());
        root.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the pager take all the height the strip leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        strip.setPager(pager);
        // With a single app there is nothing to switch between.
        strip.setVisibility(apps.size() > 1 ? View.VISIBLE : View.GONE);
        return root;
    }

    @Override
    public String getScreenName() {
        return "CandyShopViewPagerFragment";
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    private final class AppPagerAdapter extends FragmentStatePagerAdapter {

        AppPagerAdapter() {
            // Uses the child fragment manager because the pages live inside this fragment; only
            // the page on screen is resumed.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh detail fragment for the app at this position; the state adapter keeps
            // or recreates pages as the user scrolls.
            return MeineNorlaniaAppsDetailFragment.newInstance(apps.get(position));
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return apps.get(position).name();
        }
    }
}

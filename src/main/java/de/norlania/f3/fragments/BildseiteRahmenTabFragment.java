/*
 * Shows the fragments of a TileProvider as swipeable tabs below the picture-page header. The
 * provider arrives as a serializable argument. onViewCreated turns it into HeaderSpaceFragment
 * pages, sets a TabPagerAdapter on the child fragment manager and connects the TabStrip to the
 * pager. Selecting a page moves the header to suit that tab and tells the tab that its header
 * exists. openAsSecondLayer pushes a new instance of this fragment, with another provider, onto
 * the back stack.
 */
package de.norlania.f3.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.chatlist.adapter.TabPagerAdapter;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.tiles.TileProvider;
import de.norlania.f3.view.NorlaniaViewPager;
import de.norlania.f3.view.TabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Dieses Fragment hat im Wesentlichen die Aufgabe, mehrere Fragments in Tabs darzustellen.
 *
 * Die Tabs werden durch ein TileProvider-Objekt erzeugt.
 */
public class BildseiteRahmenTabFragment extends BildseiteRahmenZeitenFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pager) protected NorlaniaViewPager m_viewPager;
    @BindView(R.id.tabstrip) protected TabStrip m_tabStrip;
    /**
     * onViewCreated hides both spacers unless the activity reports that it is paused.
     */
    @BindView(R.id.line_space_pager) protected Space m_pagerSpace;
    @BindView(R.id.line_space_tab) protected Space m_tabSpace;

    /**
     * Nimmt den uebergebenen TileProvider und sucht darin alle Fragments.
     * Eine Liste von Fragments wird zurueckgegeben,
     * die vom Typ {@link HeaderSpaceFragment} sind.
     *
     * @param targetActivity Activity, fuer die die Fragments erzeugt werden.
     * @param tabProvider der TileProvider, in dem die Tabs zusammengestellt sind.
     * @return Liste von gefundenen Fragments
     */
    private static ArrayList<HeaderSpaceFragment<?>> collectTabFragments(BildseiteActivity targetActivity, TileProvider tabProvider) {
        ArrayList<HeaderSpaceFragment<?>> tabFragments = new ArrayList<>();

        // Fragments that are not HeaderSpaceFragment are dropped, so there can be fewer tabs than
        // fragments created by the provider.
        List<Fragment> fragments = tabProvider.createFragments(targetActivity);
        for (Fragment fragment : fragments) {
            if (fragment instanceof HeaderSpaceFragment) {
                tabFragments.add((HeaderSpaceFragment<?>) fragment);
            }
        }

        return tabFragments;
    }

    /**
     * If the arguments of this instance hold no ARG_FRAGMENT_PROVIDER, its view gets no adapter
     * and no tabs.
     */
    public static BildseiteRahmenTabFragment newInstance() {
        return new BildseiteRahmenTabFragment();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        PagerAdapter adapter = m_viewPager.getAdapter();
        // The cast needs the adapter set in onViewCreated, which is a TabPagerAdapter.
        TabPagerAdapter tabAdapter = (TabPagerAdapter) adapter;
        NorlaniaFragment fragment = tabAdapter.getItem(m_viewPager.getCurrentItem());

        if (fragment instanceof HeaderSpaceFragment) {
            HeaderSpaceFragment tabFragment = (HeaderSpaceFragment) fragment;

            m_tabStrip.selectTab(m_viewPager.getCurrentItem());

            // Notify processing for header moving of the selected tab fragment
            float headerHeight = tabFragment.isInForeground() ? tabFragment.getHeaderHeight() : 0;
            // A tab in the foreground passes its header height as the offset; otherwise 0 is
            // passed, which sets headerOffset to 0 and returns the header to the top. The override
            // in BildseiteRahmenZeitenFragment also fades the time containers.
            updateHeaderOffset(headerHeight, tabFragment);

            // Das ausgewaehlte Tab benachrichtigen
            tabFragment.onHeaderCreated();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Passes the result on to each child fragment, such as the tabs.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            // keep only the lower 16 bits of the request code
            requestCode = requestCode & 0xffff;
            // The masked code is passed on; for example, 0x10005 becomes 5. Each child gets its
            // own try block, so an exception in one child does not stop the others from being
            // called.
            for (Fragment fragment : fragments) {
                try {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Setzt den Fokus auf den uebergebenen Index.
     *
     * @param index Index des Tabs
     */
    public final void setCurrentTab(int index) {
        m_viewPager.setCurrentItem(index);
    }

    /**
     * Oeffnet den uebergebenen TileProvider als Zweite Ebene.
     *
     * @param tabProvider der anzuzeigende TileProvider
     */
    public final void openAsSecondLayer(TileProvider tabProvider) {
        BildseiteActivity targetActivity = getBildseiteActivity();
        if (targetActivity != null) {
            BildseiteRahmenTabFragment frgTabs = newInstance();

            // Put in the saved header image
            targetActivity.putHeaderImage(frgTabs);

            // The new instance has arguments only if putHeaderImage set them. If getArguments
            // returns null, no transaction is made and nothing is shown.
            Bundle args = frgTabs.getArguments();
            if (args != null) {
                args.putSerializable("ARG_FRAGMENT_PROVIDER", tabProvider);
                args.putSerializable("ARG_IS_SECOND_LAYER", Boolean.TRUE);
                frgTabs.setArguments(args);

                FragmentManager fragmentManager = targetActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replaces the content of R.id.container and adds this step to the back stack, so
                // Back returns to the previous page.
                transaction.replace(R.id.container, frgTabs, "BildseiteRahmenFragment");
                transaction.addToBackStack("BildseiteRahmenFragment");
                transaction.commit();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        Bundle args = getArguments();
        // A missing bundle or flag selects the plain tab layout. Both layouts must contain every
        // view that the bindings look up, because those lookups are required.
        boolean useHeaderListLayout = (args != null && args.getBoolean("ARG_USE_HEADERHOLDER_LAYOUT"));
        if (useHeaderListLayout) {
            view = inflater.inflate(R.layout.fragment_bildseite_tab_header_holder, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_bildseite_tab, container, false);
        }

        // View-Binding mit ButterKnife
        bindViews(view);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // The super chain first sets headerHeight, activityTopOffset, the header image, the badge,
        // the line position and the time visibility.
        super.onViewCreated(view, savedInstanceState);

        BildseiteActivity targetActivity = getBildseiteActivity();
        // The spacers stay visible only when the activity exists and is paused.
        if (targetActivity == null || !targetActivity.isPaused()) {
            m_pagerSpace.setVisibility(View.GONE);
            m_tabSpace.setVisibility(View.GONE);
        }

        Bundle args = getArguments();
        if (args != null) {
            TileProvider tabProvider = (TileProvider) args.getSerializable("ARG_FRAGMENT_PROVIDER");
            boolean isSecondLayer = args.getBoolean("ARG_IS_SECOND_LAYER");

            if (tabProvider != null && targetActivity != null) {
                ArrayList<HeaderSpaceFragment<?>> tabFragments = collectTabFragments(targetActivity, tabProvider);

                TabPagerAdapter pagerAdapter = new TabPagerAdapter(targetActivity, getChildFragmentManager(), tabFragments);
                m_viewPager.setAdapter(pagerAdapter);
                // Keeps all other tabs alive next to the current one, so tabs are not destroyed
                // while swiping; for example, three tabs give a limit of 2.
                m_viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
                m_viewPager.addOnPageChangeListener(this);
                pagerAdapter.notifyDataSetChanged();

                TabStrip.TabStyle tabStyle;
                // A restricted provider gets blue tabs even on a second layer. Otherwise the
                // second-layer flag chooses between the second-layer style and the sand style.
                if (tabProvider.isRestricted()) {
                    tabStyle = TabStrip.TabStyle.BLUE_TABS;
                } else if (isSecondLayer) {
                    tabStyle = TabStrip.TabStyle.BILDSEITE_SECOND_LAYER;
                } else {
                    tabStyle = TabStrip.TabStyle.SAND_TABS;
                }

                m_tabStrip.setStyle(tabStyle);
                m_tabStrip.setPager(m_viewPager);

                // On a second layer the header is hidden and the line is set to y 0, which
                // replaces the position that BildseiteRahmenZeitenFragment gave it.
                if (isSecondLayer) {
                    m_headerContainer.setVisibility(View.GONE);
                    m_line.setY(0);
                    m_tabSpace.setVisibility(View.GONE);
                }
            }
        }
    }
}

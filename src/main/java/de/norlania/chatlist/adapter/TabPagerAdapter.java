/*
 * Feeds a list of HeaderSpaceFragment pages to a FragmentPagerAdapter: page count and order follow
 * the list, and each tab title comes from the page's own getTabTitle with the stored context.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.fragments.HeaderSpaceFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final ArrayList<HeaderSpaceFragment<?>> fragments;

    /**
     * Stores the given list itself, not a copy; the context is only used for tab titles.
     */
    public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<HeaderSpaceFragment<?>> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return fragments.get(position).getTabTitle(context);
    }

    @Override
    public final NorlaniaFragment getItem(int position) {
        return fragments.get(position);
    }
}

/*
 * Backs a view pager with a list of searchable list fragments, and each fragment supplies its own
 * tab title. The list passed in is kept by reference, so the caller and the two kind-based edit
 * methods change the same pages that the pager reads through getCount and getItem.
 */
package de.norlania.chatlist.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.norlania.f3.fragments.ListeMitSucheFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentTabsAdapter extends FragmentPagerAdapter {
    private final ArrayList<ListeMitSucheFragment> fragments;

    public FragmentTabsAdapter(FragmentManager fm, ArrayList<ListeMitSucheFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public String getPageTitle(int position) {
        // Positions at or past the end throw instead of returning a null title; negative positions
        // fail inside get.
        if (position < this.fragments.size()) {
            return this.fragments.get(position).getFragmentTitle();
        }
        throw new IndexOutOfBoundsException("Missing fragment title! Index was " + position);
    }

    public final void removeFragmentsOfKind(ListeMitSucheFragment.ContentType type) {
        // Iterator.remove lets entries be dropped during the walk; the pager is not notified here.
        Iterator<ListeMitSucheFragment> iterator = this.fragments.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getListContentType() == type) {
                iterator.remove();
            }
        }
    }

    public final void replaceFragmentsOfKind(ListeMitSucheFragment.ContentType type, ListeMitSucheFragment replacement) {
        for (ListeMitSucheFragment fragment : this.fragments) {
            if (fragment.getListContentType() == type) {
                this.fragments.set(this.fragments.indexOf(fragment), replacement);
            }
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public ListeMitSucheFragment getItem(int position) {
        return this.fragments.get(position);
    }
}

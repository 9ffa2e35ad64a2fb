/*
 * Orders TerminListAdapter.TerminListItem elements by their sortTime strings; each argument is
 * cast, so any other element type fails at run time.
 */
package de.norlania.chatlist.adapter;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class SortTimeComparator<T>
implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(((TerminListAdapter.TerminListItem) t1).getSortTime(), ((TerminListAdapter.TerminListItem) t2).getSortTime());
    }
}

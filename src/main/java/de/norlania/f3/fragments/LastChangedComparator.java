/*
 * Sorting any element that is not a StrukturierteInformationsSammlung throws ClassCastException.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders collections by their last change, newest first.
 */
public final class LastChangedComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Swapping the arguments gives descending order. Collections without a change date sort
        // last.
        return ComparisonsKt.compareValues(((StrukturierteInformationsSammlung) second).getLetzteÄnderung(), ((StrukturierteInformationsSammlung) first).getLetzteÄnderung());
    }
}

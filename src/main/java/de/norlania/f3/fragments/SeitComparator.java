package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;

import app.util.DateHelper;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * leftTime holds the right entry's time and rightTime the left one's, which reverses the order.
 * Both entries must have seit, or the check throws.
 */
public final class SeitComparator<T> implements Comparator<T> {
    // Sorts descending by "seit".
    @Override
    public int compare(final T left, final T right) {
        final String rightSeit = ((RisikoVerlaufEintrag) right).getSeit();
        Intrinsics.checkNotNull(rightSeit);
        final var leftTime = DateHelper.parseTimestamp(rightSeit);
        final String leftSeit = ((RisikoVerlaufEintrag) left).getSeit();
        Intrinsics.checkNotNull(leftSeit);
        final var rightTime = DateHelper.parseTimestamp(leftSeit);
        return ComparisonsKt.compareValues(leftTime, rightTime);
    }
}

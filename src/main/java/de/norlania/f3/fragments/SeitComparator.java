package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;

import app.util.DateHelper;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * The right entry's time is compared with the left one's, which reverses the order.
 * Both entries must have seit, or the check throws.
 */
public final class SeitComparator<T> implements Comparator<T> {
    // Sorts descending by "seit".
    @Override
    public int compare(final T left, final T right) {
        final String rightSeit = ((RisikoVerlaufEintrag) right).getSeit();
        Intrinsics.checkNotNull(rightSeit);
        final var rightTime = DateHelper.parseTimestamp(rightSeit);
        final String leftSeit = ((RisikoVerlaufEintrag) left).getSeit();
        Intrinsics.checkNotNull(leftSeit);
        final var leftTime = DateHelper.parseTimestamp(leftSeit);
        return ComparisonsKt.compareValues(rightTime, leftTime);
    }
}

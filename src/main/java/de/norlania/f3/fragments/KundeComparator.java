/*
 * Orders customers by TaetigkeitHelper.bezeichnerKundeLang. A null customer gets a null name, and
 * compareValues sorts null before any name. Each element is cast to Kunde, so other types fail
 * with ClassCastException.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Compares two customer instances and returns the comparison of their names.
 */
public final class KundeComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T lhs0, T rhs0) {
        Kunde lhs = (Kunde) lhs0;
        Kunde rhs = (Kunde) rhs0;

        String lhsName = lhs == null ? null : TaetigkeitHelper.bezeichnerKundeLang(lhs);
        String rhsName = rhs == null ? null : TaetigkeitHelper.bezeichnerKundeLang(rhs);

        return ComparisonsKt.compareValues(lhsName, rhsName);
    }
}

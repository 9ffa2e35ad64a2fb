/*
 * Orders Massnahme items by id using Kotlin's compareValues, which places null ids before non-null
 * ones; elements that are not Massnahme throw ClassCastException.
 */
package de.norlania.f3.view;

import de.norlania.f3.models.cupboard.Massnahme;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class MassnahmenIdComparator<T>
    implements Comparator<T>
{
  @Override
  public final int compare(T first, T second)
  {
    return ComparisonsKt.compareValues(((Massnahme)first).id(), ((Massnahme)second).id());
  }
}

/*
 * Orders Massnahme items by position using Kotlin's compareValues, which places null positions
 * first; elements of any other type throw ClassCastException.
 */
package de.norlania.f3.view;

import de.norlania.f3.models.cupboard.Massnahme;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class MassnahmenPositionComparator<T>
  implements Comparator<T>
{
  @Override
  public final int compare(T first, T second)
  {
    return ComparisonsKt.compareValues(((Massnahme)first).getPosition(), ((Massnahme)second).getPosition());
  }
}

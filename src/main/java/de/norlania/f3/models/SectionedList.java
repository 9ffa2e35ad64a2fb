/*
 * Exposes a title, a list of entries and a list of Bereich sections.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Bereich;

import java.util.ArrayList;

public interface SectionedList<T>
{
    ArrayList<Bereich> getBereiche();

    ArrayList<T> getEntries();

    String getTitle();
}

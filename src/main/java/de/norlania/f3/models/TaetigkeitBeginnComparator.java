/*
 * Orders Taetigkeiten by their beginn text in string order; a null task or null beginn sorts
 * first, and two such compare equal.
 */
package de.norlania.f3.models;

import java.util.Comparator;

public final class TaetigkeitBeginnComparator implements Comparator<Taetigkeit>
{
	public int compare(Taetigkeit l, Taetigkeit r)
	{
		String beginnL = (l == null) ? null : l.beginn;
		String beginnR = (r == null) ? null : r.beginn;
		
		return (beginnL != null) ? ((beginnR != null) ? beginnL.compareTo(beginnR) : 1) : ((beginnR != null) ? -1 : 0);
	}
}

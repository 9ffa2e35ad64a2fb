/*
 * Sorts TaetigkeitsId values by ascending created value, using comparisons instead of a
 * subtraction, so large differences cannot overflow.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.io.Serializable;
import java.util.Comparator;

public final class TaetigkeitsIdCreatedComparator implements Comparator<TaetigkeitsId>,
		Serializable {

	private static final long serialVersionUID = -8444347764650422143L;

	public TaetigkeitsIdCreatedComparator() {
	}
	
	public int compare(TaetigkeitsId l, TaetigkeitsId r) {
		return l.created > r.created ? 1 : l.created < r.created ? -1 : 0;
	}

}

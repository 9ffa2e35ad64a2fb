/*
 * An ArrayList of Katalogeintrag with factories that build one from an array or from any list.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.Katalogeintrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KatalogeintragArrayList extends ArrayList<Katalogeintrag> {
	private static final long serialVersionUID = -1104109184792181779L;

	/**
	 * Arrays.asList only gives a fixed-size view of arr. fromList copies it into a new growable
	 * list, so adding to the result does not touch arr.
	 */
	public static KatalogeintragArrayList asList(final Katalogeintrag[] arr) {
		return fromList(Arrays.asList(arr));
	}
	
	public static KatalogeintragArrayList fromList(final List<Katalogeintrag> list) {
		final KatalogeintragArrayList result = new KatalogeintragArrayList();

		result.addAll(list);

		return result;
	}
}

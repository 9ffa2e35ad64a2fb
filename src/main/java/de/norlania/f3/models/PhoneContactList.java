/*
 * Message container that also serves as a SectionedList of phone contacts, holding the contacts,
 * their areas and a title label. The getters copy the arrays into fresh lists, so callers can
 * change those lists without touching the stored arrays.
 */
package de.norlania.f3.models;

import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.Bereich;

import java.util.ArrayList;
import java.util.Arrays;

public class PhoneContactList extends NachrichtenContainer implements
		SectionedList<PhoneContact> {
	public final PhoneContact[] contacts;
	private final Bereich[] areas;
	private final String label;


	public PhoneContactList(final PhoneContact[] contacte, final Nachrichtenempfaenger[] nachrichten,
	                        final Bereich[] bereiche, final String kategorie) {
		super(nachrichten);

		this.contacts = contacte;
		areas = bereiche;
		label = kategorie;
	}


	//region SectionedList interface

	@Override public ArrayList<Bereich> getBereiche() {
		// A null areas array would throw here, because Arrays.asList needs an array.
		return new ArrayList<Bereich>(Arrays.asList(areas));
	}


	@Override public ArrayList<PhoneContact> getEntries() {
		return new ArrayList<PhoneContact>(Arrays.asList(contacts));
	}


	@Override public String getTitle() {
		return label;
	}
	//endregion


	//region Object

	@Override public boolean equals(final Object that) {
		if (!(that instanceof PhoneContactList))
			return false;

		PhoneContactList thatL = (PhoneContactList) that;

		// Equality covers the inherited messages, the contacts and areas arrays, and the label.
		return ValueUtils.arraysEqual(nachrichten(), thatL.nachrichten()) && ValueUtils.arraysEqual(contacts, thatL.contacts) &&
				ValueUtils.arraysEqual(areas, thatL.areas) && ValueUtils.equalsNullSafe(label, thatL.label);
	}


	@Override public int hashCode() {
		throw new RuntimeException("hashCode not implemented"); //$NON-NLS-1$
	}
	//endregion
}

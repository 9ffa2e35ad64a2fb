/*
 * Catalogue entry of type "telkontakt" holding an id, a position, a short name and a long text,
 * which toString labels as name and tel. Parceling writes and reads the four values by hand in the
 * same order, and the private PosComparator orders contacts by pos.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Sorter;
import app.util.TextFormat;
import app.util.ValueUtils;

import java.io.Serializable;

public class PhoneContact extends Katalogeintrag implements Serializable, Parcelable {
	private static PosComparator comparator = new PosComparator();
	public static final Parcelable.Creator<PhoneContact> CREATOR = new Parcelable.Creator<PhoneContact>() {
		@Override public PhoneContact createFromParcel(final Parcel in) {
			// The argument order matches the constructor and the write order in writeToParcel (id,
			// pos, kurzbezeichner, langbezeichner); changing one without the others mixes up
			// fields.
			return new PhoneContact(in.readString(), in.readInt(), in.readString(),
					in.readString());
		}


		@Override public PhoneContact[] newArray(final int size) {
			return new PhoneContact[size];
		}
	};


	private static class PosComparator implements Sorter.ObjectComparator {
		@Override public int compare(final Object o1, final Object o2) {
			if (o1 instanceof PhoneContact && o2 instanceof PhoneContact) {
				final PhoneContact tMain = (PhoneContact) o1;
				final PhoneContact tOther = (PhoneContact) o2;

				// Subtraction gives the sign of the ordering, e.g. pos 3 against pos 5 yields -2;
				// the difference must fit in an int.
				return tMain.pos - tOther.pos;
			}
			else {
				// Any argument that is not a PhoneContact makes the sort fail instead of being
				// ordered.
				throw new Sorter.NotComparableException(o1, o2);
			}
		}
	}


	public PhoneContact(final String id, final int pos, final String kurzbezeichner,
	                    final String langbezeichner) {
		// pos goes in as the fourth argument and langbezeichner as the fifth, with the type fixed
		// to telkontakt.
		super(id, "telkontakt", kurzbezeichner, pos, langbezeichner, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public final String getLangbezeichner() {
		return langbezeichner;
	}


	//region Object

	@Override public int describeContents() {
		return 0;
	}


	@Override public boolean equals(final Object that) {
		if (!(that instanceof PhoneContact))
			return false;

		Katalogeintrag thatKe = (PhoneContact) that;

		// Uses instanceof, so a subclass instance with the same four values counts as equal.
		return ValueUtils.equalsNullSafe(id, thatKe.id) && pos == thatKe.pos &&
				ValueUtils.equalsNullSafe(kurzbezeichner, thatKe.kurzbezeichner) &&
				ValueUtils.equalsNullSafe(langbezeichner, thatKe.langbezeichner);
	}


	@Override public int hashCode() {
		throw new RuntimeException("hashCode not implemented"); //$NON-NLS-1$
	}


	@SuppressWarnings("HardCodedStringLiteral") @Override public String toString() {
		return "<TelKontakt: tkid=" + TextFormat.quote(id) + ", pos=" + pos + ", name=" +
				TextFormat.quote(kurzbezeichner) + ", tel=" + TextFormat.quote(langbezeichner) + ">"; //$NON-NLS-1$ //$NON-NLS-2$
	}


	@Override public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(id);
		out.writeInt(pos);
		out.writeString(kurzbezeichner);
		out.writeString(langbezeichner);
	}
	//endregion
}

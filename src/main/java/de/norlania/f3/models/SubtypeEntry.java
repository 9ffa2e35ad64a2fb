/*
 * Catalogue entry of type "subtyp" with an id, a short name and a position, parceled as id,
 * kurzbezeichner, pos and read back in that order.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtypeEntry extends Katalogeintrag {
	public static final Parcelable.Creator<SubtypeEntry> CREATOR = new Parcelable.Creator<SubtypeEntry>() {
		@Override public SubtypeEntry createFromParcel(final Parcel in) {
			final String id = in.readString();
			final String kurzbezeichner = in.readString();
			// The read order must mirror writeToParcel: two strings, then the int.
			final int pos = in.readInt();

			return new SubtypeEntry(id, kurzbezeichner, pos);
		}


		@Override public SubtypeEntry[] newArray(final int size) {
			return new SubtypeEntry[size];
		}
	};


	public SubtypeEntry(final String id, final String kurzbezeichner) {
		// Delegates with pos -1 when no position is given.
		this(id, kurzbezeichner, -1);
	}


	public SubtypeEntry(final String id, final String kurzbezeichner, 
	                    final int pos) {
		super(id, "subtyp", kurzbezeichner, pos, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}


	@Override public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(id);
		out.writeString(kurzbezeichner);
		out.writeInt(pos);
	}
}

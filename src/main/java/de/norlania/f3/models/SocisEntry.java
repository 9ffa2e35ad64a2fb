/*
 * Catalogue entry of type "socis" with only an id, a short name and a position; the remaining
 * Katalogeintrag strings are empty. It parcels these three values as string, string, int, and
 * CREATOR reads them back in that order.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SocisEntry extends Katalogeintrag {
	public static final Parcelable.Creator<SocisEntry> CREATOR = new Parcelable.Creator<SocisEntry>() {
		@Override public SocisEntry createFromParcel(final Parcel in) {
			final String id = in.readString();
			final String kurzbezeichner = in.readString();
			final int pos = in.readInt();

			return new SocisEntry(id, kurzbezeichner, pos);
		}


		@Override public SocisEntry[] newArray(final int size) {
			return new SocisEntry[size];
		}
	};

	
	public SocisEntry(String id, String kurzbezeichner, int pos) {
		super(id, "socis", kurzbezeichner, pos, "", "", "");
	}


	@Override public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(id);
		out.writeString(kurzbezeichner);
		out.writeInt(pos);
	}
}

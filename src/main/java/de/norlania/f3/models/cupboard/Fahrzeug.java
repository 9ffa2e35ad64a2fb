/*
 * A Katalogeintrag with art fixed to "fahrzeug" that can be passed as an Android Parcelable. It is
 * written as id, kurzbezeichner, pos and langbezeichner, and read back in that same order by
 * CREATOR. KEIN_FAHRZEUG is a shared placeholder with empty strings and pos -1. equals and
 * hashCode cover id, art, pos and both labels.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.models.Katalogeintrag;

import app.util.ValueUtils;

public class Fahrzeug extends Katalogeintrag {
	private static final long serialVersionUID = -8978887789138607975L;

	/**
	 * A shared placeholder with empty id and kurzbezeichner and pos -1, built through the
	 * three-argument constructor so langbezeichner is "".
	 */
	public static final Fahrzeug KEIN_FAHRZEUG = new Fahrzeug("", "", -1);
	
	public static final Parcelable.Creator<Fahrzeug> CREATOR = new Parcelable.Creator<Fahrzeug>() {
		@Override
		public Fahrzeug createFromParcel(final Parcel parcel) {
			// Reads in the exact order writeToParcel writes. A different order would mix up the
			// values.
			final String id = parcel.readString();
			final String kurzbezeichner = parcel.readString();
			final int pos = parcel.readInt();
			
			String langbezeichner = "";
			// langbezeichner is read only if data remains in the parcel. Otherwise it stays "", so
			// a parcel holding only the first three values still decodes.
			if (parcel.dataAvail() > 0) {
				langbezeichner = parcel.readString();
			}
			
			return new Fahrzeug(id, kurzbezeichner, pos, langbezeichner);
		}

		@Override
		public Fahrzeug[] newArray(final int size) {
			return new Fahrzeug[size];
		}
	};

	public Fahrzeug(Fahrzeug other) {
		this(other.id, other.kurzbezeichner, other.pos, other.langbezeichner);
	}

	public Fahrzeug(final String id, final String kurzbezeichner, final int pos) {
		this(id, kurzbezeichner, pos, "");
	}

	public Fahrzeug(final String id, final String kurzbezeichner, final int pos, final String langbezeichner) {
		// Fixes art to "fahrzeug" and passes "" for the last two base fields.
		super(id, "fahrzeug", kurzbezeichner, pos, langbezeichner, "", "");
	}

	@Override
	public boolean equals(Object o) {
		// Any Katalogeintrag is accepted, not only a Fahrzeug. A plain Katalogeintrag with art
		// "fahrzeug" and the same id, pos and labels therefore counts as equal.
		if (o == null || !(Katalogeintrag.class.isAssignableFrom(o.getClass())
				|| Fahrzeug.class.isAssignableFrom(o.getClass()))) {
			return false;
		}

		final Katalogeintrag quell = (Katalogeintrag) o;

		return (ValueUtils.equalsNullSafe(quell.id, id) && ValueUtils.equalsNullSafe(quell.art, art)
				&& pos == quell.pos && ValueUtils.equalsNullSafe(kurzbezeichner, quell.kurzbezeichner)
				&& ValueUtils.equalsNullSafe(langbezeichner, quell.langbezeichner));
	}

	@Override
	public int hashCode() {
		// Calls hashCode on id, kurzbezeichner, art and langbezeichner directly, so all four must
		// be non-null.
		int result = id.hashCode();
		result = 31 * result + kurzbezeichner.hashCode();
		result = 31 * result + pos;
		result = 31 * result + art.hashCode();
		result = 31 * result + langbezeichner.hashCode();
		return result;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(id);
		parcel.writeString(kurzbezeichner);
		parcel.writeInt(pos);
		parcel.writeString(langbezeichner);
	}
}

/*
 * Immutable area value made of id and bezeichnung that can travel in Android Parcels and through
 * Java serialization. Equality and hashing use both strings, null-safe. KEIN_BEREICH is the
 * instance with two empty strings.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;

import java.io.Serializable;

public final class Bereich implements Parcelable, Serializable {
	/**
	 * Changing this value makes previously serialized Bereich instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7798865932111886570L;

	public final static String ALLE_BEREICHE = "ALLE_BEREICHE";
	public final static String EIGENER_BEREICH = "EIGENER_BEREICH";

	public final static Bereich KEIN_BEREICH = new Bereich("", "");

	public final static Creator<Bereich> CREATOR = new Creator<Bereich>() {

		@Override
		public Bereich createFromParcel(Parcel source) {
			return new Bereich(source);
		}

		@Override
		public Bereich[] newArray(int size) {
			return new Bereich[size];
		}
	};

	public final String id;
	public final String bezeichnung;

	public Bereich(Bereich other) {
		this(other.id, other.bezeichnung);
	}

	public Bereich(Parcel in) {
		// Reads exactly two strings in the order writeToParcel writes them, id first, so the two
		// methods must change together.
		final String[] data = new String[2];
		in.readStringArray(data);
		this.id = data[0];
		this.bezeichnung = data[1];
	}

	public Bereich(String id, String bezeichnung) {
		super();
		this.id = id;
		this.bezeichnung = bezeichnung;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Exact class comparison; the class is final, so only Bereich instances can be equal.
		if (o == null || o.getClass() != Bereich.class) {
			return false;
		}

		final Bereich b = (Bereich) o;
		return ValueUtils.equalsNullSafe(b.id, id) && ValueUtils.equalsNullSafe(b.bezeichnung, bezeichnung);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, with 0 for null, so equal instances share a hash.
		int result = 17;
		result = 31 * result + (id == null ? 0 : id.hashCode());
		result = 31 * result + (bezeichnung == null ? 0 : bezeichnung.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "[Bereich id=" + id + ", bezeichnung=" + bezeichnung + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { id, bezeichnung });
	}
}

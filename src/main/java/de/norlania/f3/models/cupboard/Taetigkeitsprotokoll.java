/*
 * Holds one log entry for an activity: its TaetigkeitsId, a state, and begin and end times, where
 * ZEIT_UNBEKANNT (-1) marks a time that is not known. The static factories fix which times go with
 * which state: beendet gives BESUCHT with both times, begonnen gives LAUFENDE_TÄTIGKEIT with only
 * a begin, and offen and herausgenommen leave both times unknown. Instances travel between Android
 * components as Parcelables, which write the state by enum name rather than by its numeric value.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;

public class Taetigkeitsprotokoll implements Parcelable {
	public enum TaetigkeitZustand {
		OFFEN(1), BESUCHT(2), HERAUSGENOMMEN(3), LAUFENDE_TÄTIGKEIT(5);

		/**
		 * Finds a state by its numeric value with a linear scan. The values skip 4, so
		 * parseInt(4), like any other unlisted number, throws IllegalArgumentException.
		 */
		public static TaetigkeitZustand parseInt(int value) {
			for (TaetigkeitZustand z : values()) {
				if (z.value == value) {
					return z;
				}
			}
			throw new IllegalArgumentException("Invalid TaetigkeitZustand: "
					+ value);
		}

		public final int value;

		private TaetigkeitZustand(int value) {
			this.value = value;
		}
	}

	public static final Parcelable.Creator<Taetigkeitsprotokoll> CREATOR = new Creator<Taetigkeitsprotokoll>() {
		@Override
		public Taetigkeitsprotokoll createFromParcel(Parcel source) {
			// Reads the fields in exactly the order writeToParcel writes them. The state is
			// restored with valueOf on its name, so the constant names must match on both sides,
			// not the numeric values.
			TaetigkeitsId tid = source
					.readParcelable(TaetigkeitsId.class.getClassLoader());
			String zustand = source.readString();
			long beginn = source.readLong();
			long ende = source.readLong();
			return new Taetigkeitsprotokoll(tid, TaetigkeitZustand
					.valueOf(zustand), beginn, ende);
		}

		@Override
		public Taetigkeitsprotokoll[] newArray(int size) {
			return new Taetigkeitsprotokoll[size];
		}
	};

	public static final long ZEIT_UNBEKANNT = -1l;

	public static Taetigkeitsprotokoll beendet(TaetigkeitsId tid, long beginn, long ende) {
		return new Taetigkeitsprotokoll(tid, TaetigkeitZustand.BESUCHT, beginn, ende);
	}

	public static Taetigkeitsprotokoll begonnen(TaetigkeitsId tid, long beginn) {
		return new Taetigkeitsprotokoll(tid, TaetigkeitZustand.LAUFENDE_TÄTIGKEIT, beginn, ZEIT_UNBEKANNT);
	}
	
	public static Taetigkeitsprotokoll herausgenommen(TaetigkeitsId tid) {
		return new Taetigkeitsprotokoll(tid, TaetigkeitZustand.HERAUSGENOMMEN, ZEIT_UNBEKANNT, ZEIT_UNBEKANNT);
	}
	
	public static Taetigkeitsprotokoll offen(TaetigkeitsId tid) {
		return new Taetigkeitsprotokoll(tid, TaetigkeitZustand.OFFEN, ZEIT_UNBEKANNT, ZEIT_UNBEKANNT);
	}

	/**
	 * Not part of equals, hashCode or the parcel, so an instance rebuilt from a parcel has a null
	 * _id.
	 */
	private Long _id;
	private TaetigkeitsId m_tid;
	private TaetigkeitZustand m_zustand;
	private long m_beginn;
	private long m_ende;

	/**
	 * Leaves tid and state null and both times at 0, not ZEIT_UNBEKANNT. equals needs a tid and
	 * writeToParcel needs a state before they are called.
	 */
	public Taetigkeitsprotokoll() {

	}

	@Deprecated // Zeiten bleiben unbekannt; stattdessen den Konstruktor mit beginn und ende nutzen.
	public Taetigkeitsprotokoll(TaetigkeitsId tid, TaetigkeitZustand zustand) {
		m_tid = tid;
		m_zustand = zustand;
		m_beginn = ZEIT_UNBEKANNT;
		m_ende = ZEIT_UNBEKANNT;
	}

	public Taetigkeitsprotokoll(TaetigkeitsId tid, TaetigkeitZustand zustand, long beginn, long ende) {
		m_tid = tid;
		m_zustand = zustand;
		m_beginn = beginn;
		m_ende = ende;
	}

	public final long beginn() {
		return m_beginn;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final long ende() {
		return m_ende;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Taetigkeitsprotokoll other = (Taetigkeitsprotokoll) obj;
		// this.m_tid must be non-null here, although hashCode accepts a null tid.
		if (!m_tid.equals(other.m_tid)) {
			return false;
		}
		if (!m_zustand.equals(other.m_zustand)) {
			return false;
		}
		if (!ValueUtils.equalsNullSafe(other.m_beginn, m_beginn)) {
			return false;
		}
		if (!ValueUtils.equalsNullSafe(other.m_ende, m_ende)) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only tid and state feed the hash, which keeps it consistent with equals. Entries that
		// differ only in their times share a hash, e.g. beendet(t, 1, 2) and beendet(t, 1, 3).
		result = prime * result + (m_tid == null ? 0 : m_tid.hashCode());
		result = prime * result + (m_zustand == null ? 0 : m_zustand.hashCode());
		return result;
	}

	public final boolean istLaufendeTätigkeit() {
		return TaetigkeitZustand.LAUFENDE_TÄTIGKEIT == this.m_zustand;
	}

	public final TaetigkeitsId tid() {
		return m_tid;
	}

	@Override
	public final String toString() {
		return "[Taetigkeitsprotokoll: {tid}" + m_tid + ", {zustand}" + m_zustand + ", {beginn}"
			+ m_beginn + ", {ende}" + m_ende + "]";
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(m_tid, flags);
		// The state must be non-null, since name() is called on it.
		dest.writeString(m_zustand.name());
		dest.writeLong(m_beginn);
		dest.writeLong(m_ende);
	}

	public final TaetigkeitZustand zustand() {
		return m_zustand;
	}
}

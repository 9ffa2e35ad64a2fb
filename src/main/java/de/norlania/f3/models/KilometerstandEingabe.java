/*
 * Holds one logbook record: a vehicle catalog entry, a first and a current odometer reading, a
 * time value and a trip type id. The fahrt and übernahme factories set the first reading to 0, and
 * only the public five-argument constructor can set it otherwise. The no-argument constructor
 * leaves every field at its default. equals and hashCode are final and use only the five fields
 * declared here.
 */
package de.norlania.f3.models;

import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Fahrzeug;

/**
 * Einzelne Eingabe des Fahrtenbuchs: Fahrzeug, Kilometerstände, Zeit und Fahrttyp.
 */
public class KilometerstandEingabe extends BaseFieldsIdTimestamp {
	/**
	 * Sentinel for a record with no vehicle: readings and time are 0 and the trip type is empty.
	 */
	public static final KilometerstandEingabe KEIN_FAHRZEUG_UEBERNOMMEN = new KilometerstandEingabe(
		Fahrzeug.KEIN_FAHRZEUG, 0, 0, 0);

	private Katalogeintrag m_fahrzeug;

	private long m_ersterKilometerstand;

	private long m_kilometerstand;

	private long m_zeit;

	private String m_fahrtTypId;

	@SuppressWarnings("unused")
	public KilometerstandEingabe() {
	}

	/**
	 * Stores an empty trip type rather than null, which equals and hashCode treat as a real value.
	 */
	private KilometerstandEingabe(final Katalogeintrag fahrzeug, final long ersterKilometerstand,
		final long kilometerstand,
		final long zeit) {
		this(fahrzeug, ersterKilometerstand, kilometerstand, zeit, "");
	}

	public KilometerstandEingabe(final Katalogeintrag fahrzeug, final long ersterKilometerstand,
		final long kilometerstand,
		final long zeit, final String fahrtTyp) {
		m_fahrzeug = fahrzeug;
		m_ersterKilometerstand = ersterKilometerstand;
		m_kilometerstand = kilometerstand;
		m_zeit = zeit;
		m_fahrtTypId = fahrtTyp;
	}

	public static KilometerstandEingabe fahrt(final Katalogeintrag fahrzeug, final long kilometerstand,
		final long zeit, final String fahrTyp) {
		return new KilometerstandEingabe(fahrzeug, 0, kilometerstand, zeit, fahrTyp);
	}

	public static KilometerstandEingabe übernahme(final Katalogeintrag fahrzeug, final long kilometerstand,
		final long zeit) {
		return new KilometerstandEingabe(fahrzeug, 0, kilometerstand, zeit);
	}

	@Override
	public final boolean equals(final Object other) {
		boolean result = false;
		// Subclass instances pass this check as well.
		if (other != null && KilometerstandEingabe.class.isAssignableFrom(other.getClass())) {
			final KilometerstandEingabe kmStand = (KilometerstandEingabe) other;
			result = ValueUtils.equalsNullSafe(kmStand.m_fahrzeug, m_fahrzeug);
			result = result && kmStand.m_ersterKilometerstand == m_ersterKilometerstand;
			result = result && kmStand.m_kilometerstand == m_kilometerstand;
			result = result && kmStand.m_zeit == m_zeit;
			result = result && ValueUtils.equalsNullSafe(m_fahrtTypId, kmStand.m_fahrtTypId);
		}
		return result;
	}

	/**
	 * @return der erste Kilometerstand
	 */
	public final long ersterKilometerstand() {
		return m_ersterKilometerstand;
	}

	/**
	 * @return die Id des Fahrttyps
	 */
	public final String fahrtTypId() {
		return m_fahrtTypId;
	}

	/**
	 * @return das Fahrzeug der Eingabe
	 */
	public final Katalogeintrag fahrzeug() {
		return m_fahrzeug;
	}

	@Override
	public final int hashCode() {
		// A non-null vehicle is hashed with Katalogeintrag.hashCode, which needs its id,
		// kurzbezeichner and art set.
		int result = m_fahrzeug != null ? m_fahrzeug.hashCode() : 0;
		// Each long is folded into an int by XOR of its high and low halves; a reading of 70000
		// has no high bits, so it contributes 70000.
		result = 31 * result + (int) (m_ersterKilometerstand ^ m_ersterKilometerstand >>> 32);
		result = 31 * result + (int) (m_kilometerstand ^ m_kilometerstand >>> 32);
		result = 31 * result + (int) (m_zeit ^ m_zeit >>> 32);
		result = 31 * result + (m_fahrtTypId != null ? m_fahrtTypId.hashCode() : 0);
		return result;
	}

	/**
	 * @return der Kilometerstand
	 */
	public final long kilometerstand() {
		return m_kilometerstand;
	}

	@Override
	public final String toString() {
		// The first reading is not included in the text.
		return "[" + KilometerstandEingabe.class.getSimpleName() + ": Fahrzeug " + m_fahrzeug + " kmStand: "
			+ m_kilometerstand + " zeit: " + m_zeit + " fahrtTyp: " + m_fahrtTypId + "]";
	}

	/**
	 * @return die Zeit
	 */
	public final long zeit() {
		return m_zeit;
	}
}

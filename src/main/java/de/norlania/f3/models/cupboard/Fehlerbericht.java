/*
 * Stores a non-empty error report text with a flag showing whether it has been transmitted. It
 * also builds a where clause for transmitted reports older than a given timestamp. New reports
 * start untransmitted, and setzteÜbertragen sets the flag to true with no way back.
 */
package de.norlania.f3.models.cupboard;

import app.util.Assertions;

public class Fehlerbericht extends BaseFieldsIdTimestamp {
	private String m_fehlerbericht;
	private boolean m_übertragen;

	public Fehlerbericht() {
	}

	public Fehlerbericht(final String fehlerbericht) {
		// The report text must be non-null and non-empty. equals and hashCode rely on
		// m_fehlerbericht being non-null.
		Assertions.assertNotNull(fehlerbericht, "fehlerbericht = null");
		Assertions.assertFalse(fehlerbericht.isEmpty(), "fehlerbericht.isEmpty()");

		m_fehlerbericht = fehlerbericht;
		m_übertragen = false;

		enforceNewDBEntry();
	}

	public static String fieldNameIstÜbertragen() {
		return "m_übertragen";
	}

	/**
	 * For timestamp 5000 the result is "<timestamp field> < 5000 AND m_übertragen = 1". It selects
	 * only transmitted reports, with the flag compared to 1.
	 */
	public static String whereClauseÜbertrageneFehlerberichteÄlterAls(final long timestamp) {
		return BaseFieldsIdTimestamp.fieldNameTimestamp() + " < " + String.valueOf(timestamp) + " AND " +  fieldNameIstÜbertragen() + " = 1";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;	
		}

		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final Fehlerbericht other = (Fehlerbericht) o;

		// Equality requires the same timestamp, the same transmitted flag and equal text. The id
		// is not compared.
		return (getTimestamp() == other.getTimestamp()) &&
				(m_übertragen == other.istÜbertragen()) &&
				m_fehlerbericht.equals(other.fehlerbericht());
	}

	public String fehlerbericht() {
		return m_fehlerbericht;
	}

	@Override
	public int hashCode() {
		// For a non-negative timestamp, the modulo keeps the value below 982451653, so the int
		// cast keeps it intact. For example, 1000000000000 % 982451653 = 846668899.
		int result = 31 + (int)(getTimestamp() % 982451653);
		result = 31 * result + (m_übertragen ? 1 : 0);
		result = 31 * result + m_fehlerbericht.hashCode();
		return result;
	}

	public boolean istÜbertragen() {
		return m_übertragen;
	}

	public void setzteÜbertragen() {
		m_übertragen = true;
	}
}

/*
 * Stores one serialized booking for a Dienstauftrag with its position, queue id and a transferred
 * flag. It also builds the cleanup condition for old transferred bookings.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;

import app.util.Assertions;

public class BuchungSerialisiertNorlania2 extends BaseFieldsIdTimestamp {
	private BackendId m_dienstauftragId;
	private int m_position;
	private String m_buchungsqueueId;
	private String m_buchung;
	private boolean m_übertragen;

	public BuchungSerialisiertNorlania2() {
	}

	/**
	 * A new booking starts with an empty queue id and as not transferred; only the serialized text
	 * is asserted non-null.
	 */
	public BuchungSerialisiertNorlania2(BackendId dienstauftragId, String serialisierteBuchung, int position) {
		m_dienstauftragId = dienstauftragId;
		m_position = position;
		m_buchungsqueueId = "";
		Assertions.assertNotNull(serialisierteBuchung, "buchung = null");
		m_buchung = serialisierteBuchung;
		m_übertragen = false;
	}

	@SuppressWarnings("WeakerAccess")
	public static String fieldNameIstÜbertragen() {
		return "m_übertragen";
	}

	public static String whereClauseÜbertrageneBuchungenÄlterAls(long stichtagUnixTime) {
		// With stichtag 1000 this yields "m_timestamp < 1000 and m_übertragen = 1", matching only
		// transferred rows older than the cutoff; the boolean flag is compared as 1.
		return fieldNameTimestamp() + " < " + stichtagUnixTime + " and " + fieldNameIstÜbertragen() + " = 1";
	}

	public String buchung() {
		return m_buchung;
	}

	public String buchungsqueueId() {
		return m_buchungsqueueId;
	}

	public BackendId dienstauftragId() {
		return m_dienstauftragId;
	}

	@SuppressWarnings("WeakerAccess")
	public boolean istÜbertragen() {
		return m_übertragen;
	}

	public int position() {
		return m_position;
	}
}

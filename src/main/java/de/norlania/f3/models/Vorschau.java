/*
 * Holds a date, an optional phone number and message, and arrays of Dienst and Bereich; the
 * getters hand out the stored arrays directly.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Bereich;

public class Vorschau extends BaseFieldsIdTimestamp {

	public Vorschau() {
	}

	/**
	 * Leaves the phone number and message null, and the areas become an empty array.
	 */
	public Vorschau(String datum, Dienst[] dienste) {
		this(datum, null, null, dienste, null);
	}

	public Vorschau(String datum,
	                   String rufnummer,
	                   String nachricht,
					   Dienst[] dienste,
					   Bereich[] bereiche) {
		m_datum = datum;
		m_rufnummer = rufnummer;
		// Null arrays become empty ones, so anzahlDienste gives 0; the no-argument constructor
		// instead leaves every field null.
		if (dienste != null) {
			m_dienste = dienste;
		}
		else {
			m_dienste = new Dienst[0];
		}
		if (bereiche != null) {
			m_bereiche = bereiche;
		}
		else {
			m_bereiche = new Bereich[0];
		}
		m_nachricht = nachricht;
	}

	public int anzahlDienste() {
		return m_dienste.length;
	}

	public Bereich[] bereiche() {
		return m_bereiche;
	}

	public String datum() {
		return m_datum;
	}

	/**
	 * An index outside 0 to anzahlDienste()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public Dienst dienst(int index) {
		return m_dienste[index];
	}

	public Dienst[] dienste() {
		return m_dienste;
	}

	public String nachricht() {
		return m_nachricht;
	}

	public String rufnummer() {
		return m_rufnummer;
	}

	private Dienst[]  m_dienste ;
	private Bereich[] m_bereiche;
	private String    m_datum   ;
	private String    m_nachricht;
	private String    m_rufnummer;
}

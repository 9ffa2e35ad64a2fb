package de.norlania.f3.models;

import app.util.Assertions;

/**
 * Holds counts per initial letter 'a' to 'z' as strings. The string "0" means no count is set.
 */
public final class KundenUebersicht {
	public final static int SIZE = 26;
	public static final char MIN_CHAR = 'a';
	public static final char MAX_CHAR = 'z';
	
	private final String[] m_table;
	
	/**
	 * Der Konstruktor erzeugt ein neues Array mit der Größe {@link #SIZE},
	 * welches mit dem Wert "0" initialisiert wird.
	 */
	public KundenUebersicht() {
		m_table = new String[SIZE];
		for(int i=0; i<SIZE; i++) {
			m_table[i] = "0";
		}
	}
	
	/**
	 * Gibt die Anzahl der Pflegekunden zurück, deren Nachnamen mit
	 * dem hier angegebenen Buchstaben beginnen
	 * @param buchstabe Anfangsbuchstabe des Nachnamen
	 * @return String der Anzahl der Pflegekunden
	 */
	public String getPflegekundenAnzahl(final char buchstabe) {
		Assertions.assertInInterval(buchstabe, MIN_CHAR, MAX_CHAR,
				"PflegekundenUebersicht.getPflegekundenAnzahl");
		// The index is the letter's distance from 'a', e.g. 'c' gives 2.
		return m_table[buchstabe-MIN_CHAR];
	}
	
	/**
	 * Ist dieses Objekt nicht leer, stehen aber unter den ersten {@link #SIZE}-3 Buchstaben
	 * vier aufeinanderfolgende auf "0", so wird true zurückgegeben.
	 * @return Erklärung siehe Text
	 */
	public boolean istFastLeer() {
		// A completely empty overview is not counted as almost empty.
		if(istLeer()
				) return false;
		int cntNull = 0;
		// Only the first 23 letters, 'a' to 'w', are scanned. A run of four "0" entries, e.g. 'e'
		// to 'h', is enough.
		for(int i=0; i<SIZE-3; i++) {
			// Only the exact string "0" counts as empty; "00" or "" count as set.
			if("0".equals(m_table[i])) {
				if(++cntNull == 4) {
					return true;
				}
			} else {
				cntNull = 0;
			}
		}
		return false;
	}

    /**
     * Zeigt an, ob für den gegebenen Buchstaben eine von "0" verschiedene
     * Anzahl gesetzt wurde
     *
     * @param buchstabe ein zu prüfender Buchstabe
     * @return true falls der Buchstabe gesetzt wurde
     */
    public boolean istGesetzt(final char buchstabe) {
        Assertions.assertInInterval(buchstabe, MIN_CHAR, MAX_CHAR, "PflegekundenUebersicht.istGesetzt");
        return !"0".equals(m_table[buchstabe-MIN_CHAR]);
    }
	
	/**
	 * Hat die Übersicht keine von 0 verschiedenen Anzahlen, wird true zurückgegeben. 
	 */
	public boolean istLeer() {
		for(int i=0; i<SIZE; i++) {
			if(!"0".equals(m_table[i])) {
				return false;
			}
		}
		return true;
	}
	
	public void setzePflegekundenAnzahl(final char buchstabe, final String anzahl) {
		Assertions.assertInInterval(buchstabe, MIN_CHAR, MAX_CHAR,
				"KundenUebersicht.setzePflegekundenAnzahl");
		Assertions.assertNotNull(anzahl, "KundenUebersicht.setzePflegekundenAnzahl");
		// The string is stored unchanged and is what getPflegekundenAnzahl returns.
		m_table[buchstabe-MIN_CHAR] = anzahl;
	}
}

/*
 * Holds the customers found for one search text, grouped into arrays by their first letter.
 */
package de.norlania.f3.models;

import java.util.Hashtable;

public class KundenSucheErgebnis {
	
	private final String					suchtext;
	private final Hashtable<Character, Kunde[]>	kundenNachAnfangsbuchstaben	= new Hashtable<Character, Kunde[]>();
	
	public KundenSucheErgebnis(final String suchtext) {
		this.suchtext = suchtext;
	}
	
	public boolean istLeer() {
		return this.kundenNachAnfangsbuchstaben.isEmpty();
	}
	
	/**
	 * For a known letter this returns the stored array itself, and otherwise a fresh empty array,
	 * so callers never get null.
	 */
	public Kunde[] kundenEinesAnfangsbuchstabens(final char buchstabe) {
	    final Character key = buchstabe;
		if (!this.kundenNachAnfangsbuchstaben.containsKey(key)) return new Kunde[0];
		return this.kundenNachAnfangsbuchstaben.get(key);
	}
	
	public void setzeKundenEinesAnfangsbuchstabens(final char buchstabe, final Kunde[] kunden) {
		// Empty arrays are not stored, so istLeer stays true until some letter has customers. A
		// second call for the same letter replaces the array.
		if (kunden.length == 0) return;
		this.kundenNachAnfangsbuchstaben.put(buchstabe, kunden);
	}

	public String suchstring() {
		return this.suchtext;
	}

}

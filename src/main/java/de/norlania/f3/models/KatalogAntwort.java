/*
 * Holds a list of Katalog objects and an error text; the no-argument form gives an empty list and
 * a null error.
 */
package de.norlania.f3.models;

import java.util.ArrayList;

public class KatalogAntwort {
	public KatalogAntwort(ArrayList<Katalog> katalogs, String fehler) {
		this.katalogs = katalogs;
		this.fehler = fehler;
	}
	public KatalogAntwort() {
		this.katalogs = new ArrayList<>();
		this.fehler = null;
	}

	public final ArrayList<Katalog> katalogs;
	public final String fehler;
}

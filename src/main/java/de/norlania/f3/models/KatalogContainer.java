package de.norlania.f3.models;

/**
 * Wraps one catalogue together with the recipients it is delivered to.
 */
public class KatalogContainer extends NachrichtenContainer {

	public final Katalog katalog;

	/**
	 * Container für einen Katalog.
	 * 
	 * @param katalog
	 *            der Katalog
	 */
	public KatalogContainer(Katalog katalog, Nachrichtenempfaenger[] empfaenger) {
		super(empfaenger);
		this.katalog = katalog;
	}
}

/*
 * Returns the customer's KundenId, or null when no customer is given.
 */
package de.norlania.f3.models;

public final class KundeKt {
	public static final KundenId kundenId(final Kunde k) {
		if (k == null) {
			return null;
		} else {
			return k.getKundenId();
		}
	}
}

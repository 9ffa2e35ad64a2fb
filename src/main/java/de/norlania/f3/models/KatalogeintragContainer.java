/*
 * Pairs an array of catalog entries with the message recipients, which go to NachrichtenContainer.
 */
package de.norlania.f3.models;

public class KatalogeintragContainer extends NachrichtenContainer {
	public final Katalogeintrag[] katalogeinträge;

	public KatalogeintragContainer(final Katalogeintrag[] katalogeinträge,
		final Nachrichtenempfaenger[] nachrichtenempfaenger) {
		super(nachrichtenempfaenger);
		this.katalogeinträge = katalogeinträge;
	}
}

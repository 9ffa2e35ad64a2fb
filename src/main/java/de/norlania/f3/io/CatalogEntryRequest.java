/*
 * Adds one catalog entry and a new name to the id, action and catalog type; StammdatenSyncGroup
 * pushes or removes that entry.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.Katalogeintrag;

public class CatalogEntryRequest extends StammdatenRequest {

	public final Katalogeintrag entry;
	public final String newName;

	public CatalogEntryRequest(String id, String action, Katalogeintrag entry, String kat, String newName) {
		super(id, action, kat);
		this.entry = entry;
		this.newName = newName;
	}
}

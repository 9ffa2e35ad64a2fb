/*
 * Adds a whole catalog and a source id to the base request fields; StammdatenSyncGroup writes or
 * removes the catalog and remembers the last non-null source id.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.Katalog;

public class CatalogRequest extends StammdatenRequest {
	public final Katalog catalog;
	public final String sourceId;

	public CatalogRequest(String id, String action, Katalog catalog, String kat, String sourceId) {
		super(id, action, kat);
		this.catalog = catalog;
		this.sourceId = sourceId;
	}
}

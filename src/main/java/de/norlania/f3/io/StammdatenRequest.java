/*
 * Adds a catalog type to SyncAction's id and action; StammdatenSyncGroup compares it with "ak" and
 * "artikel".
 */
package de.norlania.f3.io;

public class StammdatenRequest extends SyncAction {

	public final String catalogType;

	public StammdatenRequest(String id, String action, String catalogType) {
		super(id, action);
		this.catalogType = catalogType;
	}
}

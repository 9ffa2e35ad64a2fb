/*
 * Sync state contract: report whether sync is enabled, set a timeout in milliseconds, and switch
 * activity on or off.
 */
package de.norlania.f3.io;

public interface SyncState {
	boolean isEnabled();
	void setTimeout(long millis);
	void setActive(boolean active);
}

/*
 * Storage contract: read, write and clear the Zustand status, and set up the storage keys, with an
 * integration-test flag.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.Zustand;

public interface StorageHandle {
	Zustand getStatus();
	void setup(boolean integrationtest, StorageKeys settings);
	void setStatus(Zustand result);
	void reset();
}

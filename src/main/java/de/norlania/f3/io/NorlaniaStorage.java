/*
 * Implements StorageHandle on top of a HandlerManager: status reads and writes go through
 * StatusIo, and reset deletes the status store. Outside integration tests, setup initializes the
 * handlers and then compares the version string in the shared store with the current one.
 * Depending on the stored value it clears the status store and list dates, then writes the current
 * version. In integration tests, setup only initializes and reopens the status store, skipping the
 * version check.
 */
package de.norlania.f3.io;

import app.log.Logger;
import app.core.AppSettings;
import app.store2.RecordHandler;
import app.util.ValueUtils;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Zustand;

import java.io.IOException;

public class NorlaniaStorage implements StorageHandle {

	private final HandlerManager handlers = new HandlerManager();

	/**
	 * Returns the shared store's first entry, or an empty string if opening or reading fails. The
	 * store is closed only when open succeeded, which is why reOpened is set after open.
	 */
	private String readVersion() {
		final RecordHandler handler = HandlerManager.openSharedStore();
		boolean reOpened = false;
		try {
			handler.open(false);
			reOpened = true;
			return handler.getFirstEntry();
		} catch (IOException e) {
			Logger.getLogger().info(4, "NorlaniaStorageImpl.fioVersion", "FIO-Version not OK! Error while reading RS. " + e.getMessage());
			return "";
		} finally {
			try {
				if (reOpened) {
					handler.close();
				}
			} catch (IOException e) {
				Logger.getLogger().info(4, "NorlaniaStorageImpl.fioVersion", "Error while closing RS. " + e.getMessage());
			}
		}
	}

	private boolean isCurrentVersion(String version) {
		return "2021-08-12".equals(version);
	}

	/**
	 * Calls replace and then adds the current version string. Errors are logged, not thrown, and
	 * close runs even if writing failed.
	 */
	private void writeVersion() {
		final RecordHandler handler = HandlerManager.openSharedStore();
		try {
			handler.replace();
			handler.addEntry("2021-08-12");
		} catch (IOException e) {
			Logger.getLogger().info(4, "NorlaniaStorageImpl.writeVersion", "Error while writing to RS. " + e.getMessage());
		} finally {
			try {
				handler.close();
			} catch (IOException e) {
				Logger.getLogger().info(4, "NorlaniaStorageImpl.writeVersion", "Error while closing RS. " + e.getMessage());
			}
		}
	}

	@Override
	public Zustand getStatus() {
		return StatusIo.readZustand(handlers);
	}

	@Override
	public void setup(boolean integrationtest, StorageKeys settings) {
		if (integrationtest) {
			handlers.init(settings);
			handlers.reset();
			return;
		}
		Logger.getLogger().trace(4, "NorlaniaStorageImpl.setup", "<<called>>");
		handlers.init(settings);
		String version = readVersion();
		// A null or empty version, which includes a failed read, counts as a fresh install: the
		// current version is written and nothing is cleared.
		if (ValueUtils.nullIfEmpty(version) == null) {
			writeVersion();
			return;
		}
		// migrate stores written by an older version, then store the current version
		if (!isCurrentVersion(version)) {
			// The first two listed versions clear status and list dates. The third clears nothing
			// on non-beta builds, and clears status plus list dates on beta builds. Any other
			// version clears only list dates.
			if ("2017-11-11".equals(version) || "2020-01-15".equals(version)) {
				Logger.getLogger().debug(4, "NorlaniaStorageImpl.setup", "Upgrading from " + version + " => l\u00f6scheZustand und Stammdaten");
				reset();
				AppSettings.clearListDates();
			} else if ("2020-01-22".equals(version) && !NorlaniaApp.isBetaBuild()) {
				Logger.getLogger().debug(4, "NorlaniaStorageImpl.setup", "Upgrading from " + version + " => all fine");
			} else {
				if ("2020-01-22".equals(version) && NorlaniaApp.isBetaBuild()) {
					Logger.getLogger().debug(4, "NorlaniaStorageImpl.setup", "Socis: Ugrading from " + version + " => wipe all");
					reset();
				} else {
					Logger.getLogger().debug(4, "NorlaniaStorageImpl.setup",
							"Upgrading from " + version + " => delete Stammdaten and more");
				}
				AppSettings.clearListDates();
			}
			writeVersion();
		}
	}

	@Override
	public void setStatus(Zustand status) {
		StatusIo.writeZustand(handlers, status);
	}

	@Override
	public void reset() {
		// Requires setup to have run, because getStatusHandler asserts that the status store
		// exists.
		handlers.getStatusHandler().delete();
	}

}

/*
 * Supplies the storage key names. Static keys are fixed strings that do not depend on a mode.
 * Instance keys are prefixed with the record-store prefix of the ModusType given at construction,
 * so each mode keeps status and preview under its own names.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.cupboard.ModusType;

public class StorageKeys {

	private ModusType modusType;

	public StorageKeys(ModusType modusType) {
		this.modusType = modusType;
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public static final String getCorruptRsNamesKey() {
		return "corrupt-rs-names"; // static!
	}

	public static final String getFioVersionKey() {
		return "fio-version"; // static!
	}

	public static final String getRegistrierungKey() {
		return "registrierung"; // static!
	}

	public static final String getModusKey() {
		return "modus"; // static!
	}

	public static final String getAppStateKey() {
		return "app-state"; // static!
	}

	public static final String getResetAuftragKey2005() {
		// wird nicht per prefix adressiert
		return "NORLANIA-2005-11-11-RESETAUFTRAG";
	}

	public static final String getResetAuftragKey2006() {
		// wird nicht per prefix adressiert
		return "NORLANIA-2006-11-11-RESETAUFTRAG";
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	private String prefixKey(String key) {
		// Instance keys need a mode, and with a null ModusType every prefixed getter throws
		// RuntimeException.
		if (modusType == null) {
			throw new RuntimeException("modus == null (not initialized)");
		}
		return modusType.getRecordStorePrefix() + key;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////

	public final String getStatusKey() {
		// For a mode whose prefix is "x-", this yields "x-status".
		return prefixKey("status");
	}

	public final String getPreviewKey() {
		return prefixKey("vorschau");
	}

}

/*
 * Creates record-store handlers: each named store is wrapped in a backup decorator and then in a
 * corrupt-store handler that shares one static store, opened under the corrupt-names key. That
 * shared store is created lazily, by the constructor or by the first openStoreNamed call, and then
 * reused by every instance and every static opener. init must run before getStatusHandler,
 * openSettingsStore or reset, because it sets the storage keys and opens the status store that
 * those methods use.
 */
package de.norlania.f3.io;

import app.log.Logger;
import app.core.ModeSettings;
import app.store2.BackupHandlerDecorator;
import app.store2.CorruptRsHandler;
import app.store2.RecordHandler;
import app.store2.RecordStoreHandler;
import app.util.Assertions;
import net.dorraro.Services;
import app.store.RecordStoreManager;

public class HandlerManager {

	/**
	 * Record store manager handed to every handler created here; createDefaultStore fetches it
	 * from Services again instead of using this field.
	 */
	private static final RecordStoreManager logger = Services.getSettings();

	private static RecordHandler sharedStore;

    public HandlerManager(){
        if(sharedStore == null){
            sharedStore = createStore(StorageKeys.getCorruptRsNamesKey());
        }
    }

  public static RecordHandler openSharedStore() {
        return openStoreNamed(StorageKeys.getFioVersionKey());
    }

    public static RecordStoreHandler createDefaultStore() {
        return new RecordStoreHandler(Services.getSettings(), StorageKeys.getModusKey());
    }

    private static RecordStoreHandler createStore(String key) {
        return new RecordStoreHandler(logger, key);
    }

    private static RecordHandler openStoreNamed(String key){
        RecordHandler handler = new BackupHandlerDecorator(logger, key);
        if(sharedStore == null){
            sharedStore = createStore(StorageKeys.getCorruptRsNamesKey());
        }
        // The corrupt-store handler receives both the backup-wrapped named store and the one
        // shared store.
        return new CorruptRsHandler(handler, sharedStore);
    }

    public RecordHandler openAuxStore() {
        return openStoreNamed(StorageKeys.getRegistrierungKey());
    }

	public RecordHandler openEmployeeStore() {
        return openStoreNamed(ModeSettings.NORMAL.getRecordStorePrefix() + "mitarbeiter");
    }

	private RecordHandler statusStore;
    public RecordHandler getStatusHandler() {
        Assertions.assertNotNull(statusStore, "HandlerManager.getStatusHandler");
        return statusStore;
    }

    private StorageKeys settings;
    public RecordHandler openSettingsStore(){
        return openStoreNamed(settings.getPreviewKey());
    }

	public void reset() {
		Logger.getLogger().trace(7, "HandlerManager.reset()", "<<called>>");
		// Close failures are swallowed, including the NullPointerException thrown when reset runs
		// before init, so the reopen below still happens.
		try {
			statusStore.close();
		} catch (Throwable t) {
			// ignored
		}
		// If init never ran, settings is null and statusStore stays null, so getStatusHandler then
		// fails its not-null assertion.
		statusStore = settings != null ? openStoreNamed(settings.getStatusKey()) : null;
	}

    public void init(StorageKeys settings){
        this.settings = settings;
        statusStore = openStoreNamed(settings.getStatusKey());
    }
 }

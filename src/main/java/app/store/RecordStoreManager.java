package app.store;

/**
 * Opens, lists and deletes record stores by their name.
 */
public interface RecordStoreManager {

    RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary);

    void deleteRecordStore(String recordStoreName);

    String[] listRecordStores();

    void deleteAllRecordStores();

}

/*
 * Opens, lists and deletes named record stores, optionally creating a store when it is opened.
 */
package app.store;

import java.io.IOException;

public interface RecordStoreManager {

    RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws IOException;

    void deleteRecordStore(String recordStoreName) throws IOException;

    String[] listRecordStores();

    void deleteAllRecordStores() throws IOException;

}

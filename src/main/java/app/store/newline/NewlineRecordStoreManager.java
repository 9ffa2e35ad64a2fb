/*
 * Maps store names to files named name + "-rs.nlsv" under a root path and hands out
 * NewlineRecordStore instances. A static registry shared by every manager holds the open stores,
 * so opening the same name twice returns the same instance until its close calls removeOpenStore.
 * Deletion refuses open stores, and listing derives names from matching files in the root
 * directory. Checked I/O errors escape undeclared from openRecordStore and deleteRecordStore.
 */
package app.store.newline;

import app.log.Logger;

import app.store.RecordStore;
import app.store.RecordStoreManager;
import app.store.RecordStoreNotFoundException;

import app.util.Assertions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewlineRecordStoreManager implements RecordStoreManager {

    /**
     * Keyed by store name alone, not by root path; every access is synchronized on this map.
     */
    private static final Map<String, RecordStore> openStores = new HashMap<String, RecordStore>();
    private String rootPath;

    public NewlineRecordStoreManager(String rootPath) {
        this.rootPath = rootPath;
    }

    private String toRecordStoreName(String filename) {
        // "-rs.nlsv" is 8 characters, so "notes-rs.nlsv" yields "notes". Any other file name
        // yields null and is skipped by listRecordStores.
        if (filename.endsWith("-rs.nlsv")) {
            return filename.substring(0, filename.length() - 8);
        } else {
            return null;
        }
    }

    public static void removeOpenStore(String recordStoreName) {
        synchronized (openStores) {
            openStores.remove(recordStoreName);
        }
    }

    private File toRecordFile(String name) {
        return toFile(name + "-rs.nlsv");
    }

    private File toFile(String s) {
        // The root path is joined without a separator, so it must end with one: root "data/" and
        // "notes-rs.nlsv" give "data/notes-rs.nlsv".
        return new File(rootPath + s);
    }

    @Override
    public RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) {
        try {
            synchronized (openStores) {
                // Checking and registering under one lock keeps two callers from opening separate
                // instances for the same name.
                if (openStores.containsKey(recordStoreName)) {
                    RecordStore rs = openStores.get(recordStoreName);
                    Assertions.assertNotNull(rs, "J2seNewlineSeparatedValuesRecordStoreAccess.openRecordStore: name="
                            + recordStoreName + ", rs=null");
                    return rs;
                }
                File file = toRecordFile(recordStoreName);
                // Without createIfNecessary a missing file fails. With it, the store starts empty
                // in memory and its file only appears on close.
                if (!file.exists()) {
                    if (!createIfNecessary) {
                        throw new RecordStoreNotFoundException(recordStoreName);
                    }
                }
                NewlineRecordStore rs = new NewlineRecordStore(recordStoreName, file);
                openStores.put(recordStoreName, rs);
                return rs;
            }
        } catch (IOException x) {
            // checked exceptions are passed on without being declared
            throw sneakyThrow(x);
        }
    }

    @Override
    public void deleteRecordStore(String recordStoreName) {
        try {
            synchronized (openStores) {
                // Holding the registry lock stops the store from being opened between these checks
                // and the delete.
                if (openStores.containsKey(recordStoreName)) {
                    throw new IOException("Can't delete " + recordStoreName + ". It is still open.");
                }
                File file = toRecordFile(recordStoreName);
                if (!file.exists()) {
                    throw new RecordStoreNotFoundException(recordStoreName);
                }
                if (!file.delete()) {
                    throw new IOException("Can't delete " + recordStoreName);
                }
            }
        } catch (IOException x) {
            // checked exceptions are passed on without being declared
            throw sneakyThrow(x);
        }
    }

    @Override
    public String[] listRecordStores() {
        // rootPath + "." names the root directory itself. File.list returns null when that is not
        // a directory or cannot be read, and that case yields an empty result here.
        String[] list = toFile(".").list();
        if (list == null) {
            Logger.getLogger().info(8, "J2SeNewlineSeparatedRSA.listRS()",
                    "dir.list() returns null!");
            return new String[0];
        }
        List collector = new ArrayList<String>(list.length);
        for (int i = 0; i < list.length; i++) {
            String f = toRecordStoreName(list[i]);
            if (f != null) {
                collector.add(f);
            }
        }
        String[] rss = new String[collector.size()];
        collector.toArray(rss);
        return rss;
    }

    @Override
    public void deleteAllRecordStores() throws IOException {
        String[] arr = listRecordStores();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                try {
                    // A store removed between listing and deleting is skipped. Any other failure,
                    // such as a store that is still open, stops the loop and propagates, and
                    // earlier deletions stay done.
                    deleteRecordStore(arr[i]);
                } catch (Exception x) {
                    // deleteRecordStore throws undeclared; only a missing store is skipped
                    if (!(x instanceof RecordStoreNotFoundException)) {
                        throw x;
                    }
                }
            }
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

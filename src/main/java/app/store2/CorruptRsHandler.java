/*
 * Wraps a record store and keeps, in a second store, a list of store names marked as corrupt. When
 * an operation on the wrapped store fails, markAsBad appends the current name to that list and
 * renames the wrapped store to the next versioned name, base plus "-N", and the operation is
 * retried there. setName consults the same list, so a base name is always mapped to a versioned
 * name that is not yet marked bad. listName holds the base name, and the inner store carries the
 * versioned one.
 */
package app.store2;

import app.core.RecordStoreException;
import app.log.Logger;
import app.store.RecordStoreNotFoundException;
import lombok.SneakyThrows;

import java.io.IOException;
import java.util.Vector;

public class CorruptRsHandler implements RecordHandler {
    private final RecordHandler rs;
    private final RecordHandler backupRs;
    private String listName;

    /**
     * setName already renames the inner store, so after construction it is at "name-0" or a higher
     * version.
     */
    public CorruptRsHandler(final RecordHandler rs, final RecordHandler backupRs) {
        this.rs = rs;
        this.backupRs = backupRs;
        this.setName(rs.getName());
    }

    /**
     * Takes the last list entry that starts with baseName, in list order rather than by numeric
     * value, and adds one to the number after "baseName-". For example, with base "data" and list
     * ["data-0"], the result is "data-1"; with no match it is "data-0".
     */
    private void appendBadEntry(Vector<Object> badNames, final String baseName) {
        int size = badNames.size();
        int highestVersion = -1;

        String[] namesArray = new String[size];
        badNames.copyInto(namesArray);
        for (int i = 0; i < size; i++) {

            String nameToCompare = namesArray[i];
            if (nameToCompare.startsWith(baseName)) {
                highestVersion = i;
            }
        }

        String newName;
        if (highestVersion != -1) {
            final String highestVersionName = namesArray[highestVersion];
            final String substring = highestVersionName.substring(baseName.length() + 1);
            int parseInt = Integer.parseInt(substring);
            newName = baseName + "-" + (parseInt + 1);
        } else {
            newName = baseName + "-" + 0;
        }

        rs.setName(newName);
    }

    /**
     * Records the current versioned name in the bad list, then renames the store from the updated
     * list. If the list cannot be written, it returns without renaming, so the retry uses the same
     * store.
     */
    private void markAsBad() {
        String origName = rs.getName();
        Logger.getLogger().info(4, "CorruptRsHandler.markAsBad", "Marking RS with name '" + origName + "' as corrupt.");

        boolean backupOpened = true;
        Vector<Object> badNames;
        try {
            try {
                // backupOpened stops the finally block from logging a close error when the open
                // itself failed.
                backupRs.open(true);
            } catch (Throwable t) {
                backupOpened = false;
                throw t;
            }
            backupRs.addEntry(origName);
            badNames = backupRs.getEntries();

        } catch (IOException e) {
            Logger.getLogger().warn(4, "CorruptRsHandler.markAsBad",
                    "Failed to write to RS with list of bad rs names. " + e.getMessage());
            return;

        } finally {
            try {
                backupRs.close();

            } catch (IOException e) {
                if (backupOpened) {
                    Logger.getLogger().error(4, "CorruptRsHandler.markAsBad",
                            "Failed to close RS with list of bad rs names. " + e.getMessage());
                }
            }
        }

        // Uses the base name, not the versioned one, so the version number keeps rising: "data-0"
        // marked bad leads to "data-1".
        appendBadEntry(badNames, listName);
    }

    @Override
    public String getName() {
        return this.rs.getName();
    }

    @Override
    public int getNumRecords() throws IOException {
        return rs.getNumRecords();
    }

    @Override
    public Vector<Object> getEntries() throws IOException {
        return rs.getEntries();
    }

    @Override
    public void close() throws IOException {
        rs.close();
    }

    @Override
    public String getFirstEntry() throws IOException {
        return rs.getFirstEntry();
    }

    @Override
    @SneakyThrows
    public void open(final boolean create) {
        try {
            rs.open(create);
            return;

        } catch (RecordStoreNotFoundException e) {
            // Without create, a missing store is rethrown. With create, or on any other
            // IOException, the store is marked bad and opened under a new name, and a second
            // failure propagates.
            if (!create) {
                throw e;
            }

        } catch (IOException e) {
            // the store is marked as bad and opened again below
        }

        markAsBad();
        rs.open(create);
    }

    @Override
    public void addAll(final Vector<Object> entries) throws IOException {
        try {
            rs.addAll(entries);

        } catch (IOException e) {
            Logger.getLogger().info(4, "CorruptRsHandler.addAll",
                    "Failed to read from RS " + rs.getName() + ". " + e.getMessage());

            try {
                rs.close();

            } catch (IOException e1) {
                Logger.getLogger().info(4, "CorruptRsHandler.addAll",
                        "Failed to close RS " + rs.getName() + ". " + e1.getMessage());
            }

            // The failed store is closed first, then its replacement under the new name is
            // created, and the same entries are written there.
            markAsBad();
            rs.replace();
            rs.addAll(entries);
        }
    }

    @Override
    public void setName(final String name) {
        // Any failure reading the bad list falls back to an empty list, which yields "name-0".
        listName = name;
        boolean backupOpened = true;
        Vector<Object> entries = null;

        try {
            try {
                backupRs.open(true);
            } catch (Throwable t) {
                backupOpened = false;
                throw t;
            }
            entries = backupRs.getEntries();

        } catch (Throwable t) {
            Logger.getLogger().info(4, "CorruptRsHandler.<init>",
                    "Failure to read list of bad rs names. " + t.getMessage());

            entries = new Vector<Object>();

        } finally {
            if (backupRs != null && backupOpened) {
                try {
                    backupRs.close();

                } catch (IOException e) {
                    Logger.getLogger().error(4, "CorruptRsHandler.<init>",
                            "Failed to close RS with list of bad rs names. " + e.getMessage());
                }
            }
        }

        appendBadEntry(entries, name);
    }


    @Override
    public void replace() throws IOException {
        try {
            rs.replace();

        } catch (IOException e) {
            // The retry targets the renamed store; its failure propagates.
            markAsBad();
            rs.replace();
        }
    }

    @Override
    public void addEntry(final String data) throws IOException {
        try {
            rs.addEntry(data);

        } catch (IOException e) {
            Logger.getLogger().warn(4, "CorruptRsHandler.addEntry",
                    "Failed to add entry at RS " + rs.getName() + ". " + e.getMessage());

            // Existing entries are salvaged from the failing store so the new store gets the old
            // contents followed by the new entry; if they cannot be read, the new store starts
            // empty.
            Vector<Object> elementsToReAdd;
            try {
                elementsToReAdd = rs.getEntries();

            } catch (IOException e1) {
                Logger.getLogger().warn(4, "CorruptRsHandler.addEntry",
                        "Failed to read entries from " + rs.getName() + ". " + e1.getMessage());
                elementsToReAdd = new Vector<Object>();
            }

            try {
                rs.close();

            } catch (IOException e2) {
                Logger.getLogger().warn(4, "CorruptRsHandler.addEntry",
                        "Failed to close RS " + rs.getName() + ". " + e2.getMessage());
            }

            markAsBad();
            rs.replace();
            rs.addAll(elementsToReAdd);
            rs.addEntry(data);
        }
    }

    @Override
    public void delete() {
        try {
            rs.delete();

        } catch (RecordStoreException e) {
            markAsBad();
        }
    }
}

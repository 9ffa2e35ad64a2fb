/*
 * Mirrors one logical record store into two stores named with the suffixes "-bkup1" and "-bkup2".
 * Reads go to the primary and fall back to the backup on IOException. Writes go to both stores and
 * fail only when both fail, in which case the backup's exception is thrown. primaryOk records the
 * outcome of the last primary access and decides whether a backup write or open failure is
 * rethrown.
 */
package app.store2;

import app.log.Logger;
import app.store.RecordStoreManager;
import app.store.RecordStoreNotFoundException;
import lombok.SneakyThrows;

import java.io.IOException;
import java.util.Vector;

public class BackupHandlerDecorator implements RecordHandler {
    private final RecordHandler primary;
    private final RecordHandler backup;
    /**
     * The logical name without suffix, which getName returns; neither inner store uses it as is.
     */
    private String name;
    /**
     * Set by every read, write, open and replace on the primary; close, setName and delete leave
     * it unchanged.
     */
    private boolean primaryOk = true;

    public BackupHandlerDecorator(final RecordStoreManager rsManager, final String name) {
        this.name = name;
        this.primary = new RecordStoreHandler(rsManager, primaryName(name));
        this.backup = new RecordStoreHandler(rsManager, backupName(name));
    }

    private String primaryName(final String name) {
        // For example, "orders" becomes "orders-bkup1" here and "orders-bkup2" for the backup.
        return name + "-bkup1";
    }

    private String backupName(final String name) {
        return name + "-bkup2";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumRecords() throws IOException {
        try {
            // A successful primary read marks the primary healthy again.
            int result = primary.getNumRecords();
            primaryOk = true;
            return result;

        } catch (IOException e) {
            primaryOk = false;
            Logger.getLogger().info(4, "BackupHandlerDecorator.getNumRecords",
                    "Failure when reading " + primary.getName() + ": " + e.getMessage());

            try {
                // When both reads fail, only the backup's exception propagates, and the primary's
                // exception appears only in the log.
                return backup.getNumRecords();

            } catch (IOException e1) {
                Logger.getLogger().info(4, "BackupHandlerDecorator.getNumRecords",
                        "Failure when reading " + backup.getName() + ": " + e1.getMessage());
                throw e1;
            }
        }
    }

    @Override
    public Vector<Object> getEntries() throws IOException {
        try {
            Vector<Object> result = primary.getEntries();
            primaryOk = true;
            return result;

        } catch (IOException e) {
            primaryOk = false;
            Logger.getLogger().info(4, "BackupHandlerDecorator.getEntries",
                    "Failure when reading " + primary.getName() + ": " + e.getMessage());

            try {
                return backup.getEntries();

            } catch (IOException e1) {
                Logger.getLogger().info(4, "BackupHandlerDecorator.getEntries",
                        "Failure when reading " + backup.getName() + ": " + e1.getMessage());
                throw e1;
            }
        }
    }

    /**
     * Both stores are always closed. A primary close error is only logged, and a backup close
     * error is thrown only if the primary close also failed.
     */
    @Override
    public void close() throws IOException {
        boolean primaryClosed = false;
        try {
            primary.close();
            primaryClosed = true;

        } catch (IOException e) {
            Logger.getLogger().trace(4, "BackupHandlerDecorator.close",
                    "Failure when closing " + primary.getName() + ": " + e.getMessage());
        }

        try {
            backup.close();

        } catch (IOException e1) {
            Logger.getLogger().trace(4, "BackupHandlerDecorator.close",
                    "Failure when closing " + backup.getName() + ": " + e1.getMessage());

            //solange keine Exception werfen, bis Close des Primaries nicht auch Exception wirft.
            if (!primaryClosed) {
                throw e1;
            }
        }
    }

    @Override
    public String getFirstEntry() throws IOException {
        try {
            String result = primary.getFirstEntry();
            primaryOk = true;
            return result;

        } catch (IOException e) {
            primaryOk = false;
            Logger.getLogger().verbose(4, "BackupHandlerDecorator.getFirstEntry",
                    "Failure when reading " + primary.getName() + ": " + e.getMessage());

            try {
                return backup.getFirstEntry();

            } catch (IOException e1) {
                Logger.getLogger().info(4, "BackupHandlerDecorator.getFirstEntry",
                        "Failure when reading " + backup.getName() + ": " + e1.getMessage());
                throw e1;
            }
        }
    }

    @Override
    @SneakyThrows
    public void open(final boolean create) {
        String fName = "BackupHandlerDecorator.open(create= " + create + ")";

        try {
            primary.open(create);
            primaryOk = true;

        } catch (RecordStoreNotFoundException e) {
            // A missing store is rethrown at once, so the backup is not opened when the primary is
            // missing.
            throw e;

        } catch (IOException e) {
            Logger.getLogger().info(4, fName, "Failure when opening " + primary.getName() + ": " + e.getMessage());
            primaryOk = false;
        }

        try {
            backup.open(create);

        } catch (RecordStoreNotFoundException e1) {
            throw e1;

        } catch (IOException e1) {
            Logger.getLogger().info(4, fName, "Failure when opening " + backup.getName() + ": " + e1.getMessage());

            // primaryOk here is the result of the primary open just above, so the open fails only
            // when both stores failed.
            if (!primaryOk) {
                throw e1;
            }
        }
    }

    @Override
    public void addAll(final Vector<Object> data) throws IOException {
        try {
            primary.addAll(data);
            primaryOk = true;

        } catch (IOException e) {
            primaryOk = false;
            Logger.getLogger().info(4, "BackupHandlerDecorator.addAll",
                    "Failure when reading " + primary.getName() + ": " + e.getMessage());
        }

        try {
            backup.addAll(data);

        } catch (IOException e1) {
            Logger.getLogger().info(4, "BackupHandlerDecorator.addAll",
                    "Failure when reading " + backup.getName() + ": " + e1.getMessage());

            if (!primaryOk) {
                throw e1;
            }

        }
    }

    @Override
    public void setName(final String newName) {
        name = newName;
        primary.setName(primaryName(newName));
        backup.setName(backupName(newName));
    }

    @Override
    public void replace() throws IOException {
        try {
            primary.replace();
            primaryOk = true;

        } catch (IOException e) {
            Logger.getLogger().info(4, "BackupHandlerDecorator.replace",
                    "Failure when opening " + primary.getName() + ": " + e.getMessage());

            primaryOk = false;
        }

        try {
            backup.replace();

        } catch (IOException e1) {
            Logger.getLogger().info(4, "BackupHandlerDecorator.replace",
                    "Failure when opening " + backup.getName() + ": " + e1.getMessage());

            if (!primaryOk) {
                throw e1;
            }
        }
    }

    @Override
    public void addEntry(final String data) throws IOException {
        try {
            primary.addEntry(data);
            primaryOk = true;

        } catch (IOException e) {
            primaryOk = false;
            Logger.getLogger().info(4, "BackupHandlerDecorator.addEntry",
                    "Failure when writing " + primary.getName() + ": " + e.getMessage());
        }

        try {
            backup.addEntry(data);

        } catch (IOException e1) {
            Logger.getLogger().info(4, "BackupHandlerDecorator.addEntry",
                    "Failure when writing " + backup.getName() + ": " + e1.getMessage());

            if (!primaryOk) {
                throw e1;
            }
        }
    }

    @Override
    public void delete() {
        primary.delete();
        backup.delete();
    }
}

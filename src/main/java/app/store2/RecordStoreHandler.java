/*
 * Adapts one named store from a RecordStoreManager to the RecordHandler interface, and writes each
 * entry as the string's bytes in the platform default charset. The handler starts closed.
 * open(create) gets the store from the manager and keeps it in a field, and each read or write
 * first calls ensureOpen, which throws an IOException while that field is null. close and delete
 * clear the field again. replace closes the store, deletes it through the manager and reopens it
 * under the same name with create set to true.
 */
package app.store2;

import app.core.RecordStoreException;
import app.log.Logger;
import app.store.RecordStore;
import app.store.RecordStoreManager;
import app.store.RecordStoreNotFoundException;
import app.util.Assertions;

import java.io.IOException;
import java.util.Vector;

public final class RecordStoreHandler implements RecordHandler {
    /**
     * Opens and deletes stores by name, and is kept for the handler's whole life, unlike store.
     */
    private final RecordStoreManager        factory;
    /**
     * Null while the handler is closed. It is set by open and cleared by a successful close or by
     * delete, and ensureOpen tests only this field.
     */
    private RecordStore                     store;
    /**
     * Key under which the manager opens and deletes the store. setName changes it without touching
     * a store that is already open, so the new name first matters at the next open, replace or
     * delete.
     */
    private String                          name;

    /**
     * Only records the manager and the name; nothing is opened until open is called.
     */
    public RecordStoreHandler(RecordStoreManager factory, String name) {
        Logger.getLogger().trace(4, "DefaultHandler.<<init>>", name);
        this.name     = name;
        this.factory  = factory;
    }

    /**
     * Throws a checked IOException without declaring it, so methods whose signatures omit
     * IOException still fail when no store is open.
     */
    private void ensureOpen() {
        if (this.store == null) {
            throw sneakyThrow(new IOException("RecordStore not opened."));
        }
    }

    /**
     * @return Name des Eintrages
     */
    @Override
    public String getName() {
        return this.name;
    }

    // #region Anzahl der Einträge

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    @Override
    public int getNumRecords() {
        Logger.getLogger().trace(4, "DefaultHandler.getNumRecords", "name=" + getName());
        ensureOpen();
        return this.store.getNumRecords();
    }

    // #endregion

    // #region Einträge lesen

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     *
     * Liest alle Einträge aus. Der Haken an dieser Methode ist,
     * dass dies recht kostspielig sein kann.
     * Bitte mit Bedacht einsetzen.
     */
    @Override
    public Vector<Object> getEntries() {
        String logHeader = "DefaultHandler.getEntries(name=" + getName() + ")";

        Logger.getLogger().fatal(4, logHeader, "<<called>>");
        ensureOpen();
        Vector<Object> vec = new Vector<>();
        // The loop is bounded both by the record count and by the next record id, and reads ids 1,
        // 2 and so on in order. Example: with getNumRecords 2 and getNextRecordId 5, only ids 1
        // and 2 are read.
        int numTries = this.store.getNumRecords();
        int max = this.store.getNextRecordId();

        for (int t = 0, pos = 1; t < numTries && pos < max; ++t, ++pos) {
            try {
                byte[] help = this.store.getRecord(pos);

                // A null record is kept as an empty string, so index i of the result still holds
                // record id i+1.
                if (help != null) {
                    String sHelp = new String(help);
                    Logger.getLogger().trace(4, logHeader, "pos=" + pos + ", value=" + sHelp);
                    vec.addElement(sHelp);
                } else {
                    Logger.getLogger().trace(4, logHeader, "pos=" + pos + ", entry empty!");
                    vec.addElement("");
                }
            } catch (RecordStoreException rse) {
                Logger.getLogger();
                // A read failure ends the whole call, and the entries collected so far are
                // discarded.
                throw rse;
            }
        }
        return vec;
    }

    // #endregion

    // #region RecordStore schließen

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    @Override
    public void close() throws IOException {
        Logger.getLogger().trace(4, "DefaultHandler.close", "name=" + getName());
        ensureOpen();

        // store is cleared only after close succeeds, so after a failed close the handler still
        // counts as open and close can be called again.
        try {
            this.store.close();
            this.store = null;
        } catch (IOException ioex) {
            Logger.getLogger().trace(4, "DefaultHandler.close", "Closing " + getName() + " failed: " + ioex.getMessage());
            throw ioex;
        }
    }

    // #endregion

    // #region Einträge lesen

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    @Override
    public String getFirstEntry() {
        String logHeader = "DefaultHandler.getFirstEntry(name=" + getName() + ")";

        Logger.getLogger().fatal(4, logHeader, "<<called>>");
        ensureOpen();

        // The first entry is record id 1. When the next id is not above 1, that id does not exist
        // yet, and an undeclared IOException is thrown.
        if (1 >= this.store.getNextRecordId()) {
            throw sneakyThrow(new IOException(logHeader + ": No entry found!"));
        }

        try {
            byte[] help = this.store.getRecord(1);

            // A null record reads as the empty string, as in getEntries.
            if (help != null) {
                return new String(help);
            }

            Logger.getLogger().trace(4, logHeader, "pos=" + 1 + ", entry empty!");
            return "";
        } catch (RecordStoreException rse) {
            Logger.getLogger();
            throw rse;
        }
    }

    // #endregion

    // #region RecordStore erzeugen und sichern

    @Override
    public void open(boolean create) throws IOException {
        String help = getName();

        Logger.getLogger().trace(4, "DefaultHandler.open", "create=" + create + ", name=" + help);
        // Only the upper bound of 128 is checked. Depending on the Assertions mode, a longer name
        // throws, is only logged, or passes unchecked.
        Assertions.assertLessEqual(help.length(), 128, "Record Store name length must be between 1 and 128");
        this.store = this.factory.openRecordStore(help, create);
    }

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    @Override
    public void addAll(Vector<Object> entries) {
        Logger.getLogger().trace(4, "DefaultHandler.addAll", "name=" + getName() + ", vector-length=" + entries.size());
        ensureOpen();

        // Each element must be a String, or the cast throws ClassCastException. Elements are
        // written in vector order, and a failure part-way leaves the earlier ones stored.
        for (int a = 0; a < entries.size(); a++) {
            String value = (String) entries.elementAt(a);
            writeEntryBytes(value.getBytes());
        }
    }

    @Override
    public void setName(String newName) {
        Logger.getLogger().trace(4, "DefaultHandler.setName", "old-name=" + this.name + ", new-name=" + newName);
        this.name = newName;
    }

    /**
     * @throws IOException Wenn das Schließen oder Löschen fehlschlägt.
     */
    @Override
    public void replace() throws IOException {
        String help = getName();

        Logger.getLogger().trace(4, "DefaultHandler.replace()", "Replacing record store " + help);

        // If this close throws, replace stops before deleting and keeps its old store reference.
        if (this.store != null) {
            Logger.getLogger().trace(4, "DefaultHandler.replace()", "Record store open, closing now");
            this.store.close();
        }

        try {
            this.factory.deleteRecordStore(help);
        } catch (RecordStoreNotFoundException rsnfe) {
            Logger.getLogger().trace(4, "DefaultHandler.replace()", "RecordStore not found: " + help);
        }

        // Delete and reopen both use the current name, so after setName the store under the new
        // name is the one deleted and created.
        open(true);
    }

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    @Override
    public void addEntry(String value) {
        Logger.getLogger().trace(4, "DefaultHandler.addEntry", "name=" + getName() + ", value=" + value);
        ensureOpen();
        writeEntryBytes(value.getBytes());
    }

    // #endregion

    // #region Entry endgültig entsorgen

    /**
     * Entfernt den RecordStore; ein offener RecordStore wird vorher geschlossen.
     */
    @Override
    public void delete() {
        String help = getName();
        Logger.getLogger().trace(4, "DefaultHandler.delete", "name=" + help);

        // Unlike in close, a failing close here is only logged and the field is cleared anyway, so
        // delete always goes on to the manager's delete.
        if (this.store != null) {
            Logger.getLogger().info(4, "DefaultHandler.delete", help + " is open!");

            try {
                this.store.close();
            } catch (IOException ioex) {
                Logger.getLogger().info(4, "DefaultHandler.delete", "Closing of " + help + " failed: " + help);
            } finally {
                this.store = null;
            }
        }

        try {
            this.factory.deleteRecordStore(help);
        } catch (RecordStoreNotFoundException rsnfe) {
            Logger.getLogger().trace(4, "DefaultHandler.delete", "RecordStore not found: " + help);
        } catch (IOException ioex) {
            String msg = "Cannot delete: " + help + ". " + ioex.getMessage();
            Logger.getLogger().error(4, "DefaultHandler.delete", msg);
            throw new RecordStoreException(msg);
        }
    }

    // #endregion

    public void writeEntryBytes(byte[] buf) {
        // Shared by addEntry and addAll, and can be called directly with raw bytes. It writes the
        // whole array as one new record.
        Logger.getLogger().trace(4, "DefaultHandler.addEntry", "name=" + getName()
                + ", size(value)=" + buf.length);
        ensureOpen();
        this.store.addRecord(buf, 0, buf.length);
    }

    // wirft eine geprüfte Exception weiter, ohne sie in der Signatur zu deklarieren
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

package app.store2;

import java.io.IOException;
import java.util.Vector;

/**
 * verantwortlich für die Interaktion mit den Speicher-Systemen.
 */
public interface RecordHandler {
    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    int     getNumRecords()                        throws IOException;

    /**
     * @return Name des Eintrages
     */
    String  getName();

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     *
     * Liest alle Einträge aus. Der Haken an dieser Methode ist,
     * dass dies recht kostspielig sein kann.
     * Bitte mit Bedacht einsetzen.
     */
    Vector<Object> getEntries()                            throws IOException;

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    void    close()                                throws IOException;

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist oder kein Eintrag existiert.
     *
     * @return den ersten Eintrag, "" wenn dieser leer ist.
     */
    String  getFirstEntry()                        throws IOException;

    /**
     * @param value Wird als einzelner Eintrag gespeichert.
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    void    addEntry(String value)                 throws IOException;

    /**
     * @throws IOException Wenn der RecordStore geschlossen ist.
     */
    void    addAll(Vector<Object> entries)                 throws IOException;

    /**
     * @param create Soll der RecordStore erzeugt werden, falls er noch nicht existiert?
     *
     * Öffnet den RecordStore.
     */
    void    open(boolean create)                   throws IOException;

    /**
     * @param newName Der Neue Name unter welcher dieser RecordStore jetzt läuft.
     *
     * Setzt einen neuen Namen.
     */
    void    setName(String newName);

    /**
     * @throws IOException Wenn das Schließen oder Löschen fehlschlägt.
     *
     * Löscht den RecordStore und setzt diesen neu auf. Der Name bleibt dabei erhalten.
     */
    void    replace()                              throws IOException;

    /**
     * Removes the store under the current name. Unlike replace, nothing is reopened afterwards, so
     * any later read or write needs open again.
     */
    void    delete();
}

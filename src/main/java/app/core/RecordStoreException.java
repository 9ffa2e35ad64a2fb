/*
 * Unchecked exception whose getMessage returns the constructor's text. The only constructor always
 * replaces the field's default string.
 */
package app.core;

public class RecordStoreException extends RuntimeException {

    private String message = "Schwerer Fehler beim RecordStore-Zugriff. Tessera nicht mehr benutzbar.";

    public RecordStoreException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

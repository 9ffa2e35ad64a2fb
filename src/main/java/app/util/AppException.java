package app.util;

/**
 * Geprüfte Exception mit einer Fehlermeldung.
 */
public class AppException extends Exception {
    /**
     * Checked exception: callers must catch it or declare it.
     */
    public AppException(String msg) {
        super(msg);
    }

}

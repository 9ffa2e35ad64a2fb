package de.norlania.f3.io;

/**
 * Wird geworfen, wenn ein {@link de.norlania.f3.models.Zustand} nicht geparsed werden konnte.
 */
public class ZustandParseException extends Exception {
    /**
     * Checked; readZustand catches it and falls back to Zustand.LEER.
     */
    public ZustandParseException(String message) {
        super(message);
    }
}

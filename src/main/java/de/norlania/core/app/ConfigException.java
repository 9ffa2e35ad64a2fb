package de.norlania.core.app;

/**
 * Configuration Exception
 *
 */
public class ConfigException extends Exception {

    /**
     * Konstruktor
     */
    public ConfigException(String msg) {
        // A checked exception that Config throws for unset keys and for values it cannot convert.
        super(msg);
    }
}
// vim: filetype=java expandtab shiftwidth=4 tabstop=8 softtabstop=4

/*
 * Holds a configuration key, its default value and a description; Config creates and stores these,
 * looking them up by key.
 */
package de.norlania.core.app;

public class CfgHandle {

    //////////
    // #section Instance Variables

    public final String key;

    /**
     * Null for handles created by registerKey.
     */
    public final String defaultValue;

    public final String description;
    //////////

    //////////
    // #section Construction

    /**
     * Konstruktor
     */
    CfgHandle(String key, String defaultValue, String description) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.description = description;
    }
    //////////

}

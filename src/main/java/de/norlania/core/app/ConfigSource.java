/*
 * One source of configuration values that Config queries, sets, invalidates and reloads by key.
 */
package de.norlania.core.app;

/**
 * Konfigurationsdatenquelle
 *
 */
public interface ConfigSource {

    String getName();

    String getValue(String key);

    void invalidate(String key);

    void setValue(String key, String newValue);

    void reload();

}

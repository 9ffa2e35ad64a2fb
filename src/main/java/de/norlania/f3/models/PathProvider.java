/*
 * Supplies a storage path as a string; StoragePathProvider implements it.
 */
package de.norlania.f3.models;

public interface PathProvider {
    String getPath();
}

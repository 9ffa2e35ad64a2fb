/*
 * Holds two final strings fixed by the constructor; neither is null-checked.
 */
package de.norlania.f3.io;

public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

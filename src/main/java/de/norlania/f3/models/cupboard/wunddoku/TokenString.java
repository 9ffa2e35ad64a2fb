/*
 * Contract for a value that exposes an int title and a String token.
 */
package de.norlania.f3.models.cupboard.wunddoku;

public interface TokenString {
    int getTitle();

    String getToken();
}

/*
 * Anything that can hand out its array of message receivers.
 */
package de.norlania.f3.models;

public interface NachrichtenHalter {

    Nachrichtenempfaenger[] nachrichten();

}

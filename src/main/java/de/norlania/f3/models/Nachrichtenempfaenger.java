package de.norlania.f3.models;

import de.norlania.f3.io.ServerNachricht;

/**
 * Receiver for a single ServerNachricht; the message containers hold arrays of these.
 */
public interface Nachrichtenempfaenger {

    void verarbeite(ServerNachricht nachricht);

}

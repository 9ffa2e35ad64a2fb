package de.norlania.f3.models;

import de.norlania.f3.io.NorlaniaIo;

/**
 * Receiver for a single message, worked on the NorlaniaIo; the message containers hold arrays of these.
 */
public interface Nachrichtenempfaenger {

    void verarbeite(NorlaniaIo io);

}

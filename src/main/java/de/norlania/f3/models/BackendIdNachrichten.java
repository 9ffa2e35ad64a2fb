/*
 * Pairs a BackendId with the message receivers that are handed to NachrichtenContainer; the id is
 * fixed at construction.
 */
package de.norlania.f3.models;

/**
 * Encapsulate a {@link BackendId} and messages
 */
public final class BackendIdNachrichten extends NachrichtenContainer {

    private final BackendId backendId;

    public BackendIdNachrichten(final BackendId backendId,
                                final Nachrichtenempfaenger[] nachrichten) {
        super(nachrichten);
        this.backendId = backendId;
    }

    public final BackendId getBackendId() {
        return backendId;
    }
}

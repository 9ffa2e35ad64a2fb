package de.norlania.f3.models;

import de.norlania.f3.models.ui.PhotoUrl;

/**
 * Encapsulate the list of WundFotoURLs and messages
 */
public final class WundFotoNachrichten extends NachrichtenContainer {

    /**
     * Kept as passed, not copied, and getWundFotos returns this same array, so changes by a caller
     * show through.
     */
    private final PhotoUrl[] wundFotos;

    /**
     * Constructs a new instance of this class with the given list of {@link PhotoUrl}s and messages.
     *
     * @param wundFotoURLs The list of {@link PhotoUrl}s.
     * @param nachrichten The list of messages.
     */
    public WundFotoNachrichten(final PhotoUrl[] wundFotoURLs,
                               final Nachrichtenempfaenger[] nachrichten) {
        super(nachrichten);
        wundFotos = wundFotoURLs;
    }

    public final PhotoUrl[] getWundFotos() {
        return wundFotos;
    }
}

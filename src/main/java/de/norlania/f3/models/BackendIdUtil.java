package de.norlania.f3.models;

public final class BackendIdUtil {

    /**
     * Returns the value of the given id, or {@code null} if there is no id.
     */
    public static final String alsString(final BackendId id) {
        // A null id gives null instead of a call to get.
        return id == null ? null : id.get();
    }

}

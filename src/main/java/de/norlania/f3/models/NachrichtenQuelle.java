package de.norlania.f3.models;

import de.norlania.f3.models.ui.ItemGroup;

/**
 * Encapsulate pairs of an {@link ItemGroup} and
 * its associated {@link Nachrichtenempfaenger}.
 */
public class NachrichtenQuelle extends NachrichtenContainer {

    /**
     * Group the messages belong to; stored as given, with no null check.
     */
    public final ItemGroup quelle;

    public NachrichtenQuelle(final ItemGroup quelle,
                             final Nachrichtenempfaenger[] nachrichten) {
        super(nachrichten);
        this.quelle = quelle;
    }

}

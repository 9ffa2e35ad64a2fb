/*
 * Carries a KundenUebersicht as the payload of a NachrichtenContainer built with the given
 * receivers.
 */
package de.norlania.f3.models;

public class KundenUebersichtContainer extends NachrichtenContainer {
    public final KundenUebersicht kundenUebersicht;

    public KundenUebersichtContainer(final KundenUebersicht inhalt, final Nachrichtenempfaenger[] listeners) {
        super(listeners);
        kundenUebersicht = inhalt;
    }
}

package de.norlania.f3.activities.strasse;

/**
 * Listener für Änderungen der Straße.
 */
public interface ElementListener {
    /**
     * StrasseElement calls only onElementTapped, passing its own index.
     */
    void onListChanged();

    void onBadgeChanged(ListItemBadgeView overElement, int overElementPos);

    void onPositionChanged(final int absolutePosition);

    /**
     * Wird aufgerufen, wenn ein Element angetippt wurde.
     *
     * @param elementIdx Der Index des angetippten Elements.
     */
    void onElementTapped(int elementIdx);
}

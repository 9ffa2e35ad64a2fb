package de.norlania.f3.fragments.factisliste;

import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

/** Element in der Liste mit den Vitalwerten. */
public class SingleVitalwertListItem extends VitalwerterfassungElement {

    /** Konstruiert einen SingleVitalwertListItem
     * @param name Anzeigename des Listeneintrags
     * @param reihenfolge Reihenfolge der Anzeige
     * @param container Vitalewertcontainer mit allen notwendigen Informationen.
     * */
    public SingleVitalwertListItem(String name, int reihenfolge, VitalwerterfassungContainer container) {
        // A single value has no secondary container.
        super(name, reihenfolge, container, null);
    }

    /**
     * For subclasses that show two values in one row, such as blood pressure.
     */
    protected SingleVitalwertListItem(String name, int reihenfolge, VitalwerterfassungContainer primaryContainer, VitalwerterfassungContainer secondaryContainer) {
        super(name, reihenfolge, primaryContainer, secondaryContainer);
    }

    @Override
    public VitalwerterfassungContainer getContainer() {
        return primaryContainer;
    }

    @Override
    public void refresh() {
        // The done state follows the primary container alone, so it must not be null here.
        if (primaryContainer.istErledigt()) {
            markDone();
        } else {
            markOpen();
        }
    }


}

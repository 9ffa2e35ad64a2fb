/*
 * Base for list entries that record a vital value: it starts as an unplanned open entry, always
 * reports a count of 1, and keeps a primary and a secondary VitalwerterfassungContainer plus a
 * sort index. Subclasses pick which container to expose and how to refresh, and getMeasurementText
 * builds the display text from the primary container.
 */
package de.norlania.f3.fragments.factisliste;

import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

/**
 * Element zum Erfassen von Vitalwerten.
 */
public abstract class VitalwerterfassungElement extends NorlaniaListeElement {

    private final int sortIndex;

    protected VitalwerterfassungContainer primaryContainer;
    protected VitalwerterfassungContainer secondaryContainer;

    private int time;


    /**
     * Konstruktor.
     *
     * @param name   Bezeichner des Vitalwertes
     * @param primaryContainer Primärer Container
     * @param secondaryContainer Sekundärer Container
     */
    protected VitalwerterfassungElement(String name, int sortIndex, VitalwerterfassungContainer primaryContainer, VitalwerterfassungContainer secondaryContainer) {
        super(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT, name);
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;
        this.sortIndex = sortIndex;
    }

    @Override
    public int getCount() {
        // getCount is fixed at 1 while getMaxCount returns 0, so markDone's setCount(0) is ignored
        // and the count stays 1.
        return 1;
    }

    @Override
    public int getMaxCount() {
        return 0;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getInfo() {
        // Builds the info text from the name, e.g. name N yields "N info ..."; since it is never
        // empty, the holder always shows the info icon where the layout has one.
        return String.format("%s info ...", getName());
    }

    @Override
    public void setCount(int count) {
        // Anzahl ist immer 1
    }

    @Override
    public void setTime(int seconds) {
        time = seconds;
    }

    @Override
    public String getTimeText() {
        return "";
    }

    @Override
    public int getTime() {
        return time;
    }

    /**
     * @return Den Container des Elementes, in dem die Werte gehalten werden sollen.
     */
    public abstract VitalwerterfassungContainer getContainer();

    /**
     * @return Sekundärer Container
     */
    public VitalwerterfassungContainer getSecondaryContainer() {
        return secondaryContainer;
    }

    /**
     * Aktualisiert das Element.
     */
    public abstract void refresh();

    /**
     * @return Index für Sortierung in Liste
     */
    public int getSortIndex() {
        return sortIndex;
    }

    public void setPrimaryContainer(VitalwerterfassungContainer primaryContainer) {
        this.primaryContainer = primaryContainer;
    }

    public void setSecondaryContainer(VitalwerterfassungContainer secondaryContainer) {
        this.secondaryContainer = secondaryContainer;
    }

    /**
     * @return Beschreibung des erfassten Wertes
     */
    public String getMeasurementText() {
        // Without a primary container no text exists, so null is returned; with one but no
        // applicable parts the result is an empty string.
        if(primaryContainer != null) {
            StringBuilder valueText = new StringBuilder(128);
            if (primaryContainer.messungErforderlich()) {
                valueText.append(primaryContainer.kurzeMessungsInfo());
            }
            VitalwertAttribut att = primaryContainer.getVitalwerterfassung().getVitalwertAttribut();
            // For a multi-option container the attribute name is added after a space when indexOf
            // finds it nowhere (-1) or only at index 0.
            if (!primaryContainer.isSingleOption() && att != null) {
                if (valueText.indexOf(att.name()) <= 0) {
                    valueText.append(' ');
                    valueText.append(att.name());
                }
            }
            String freitext = primaryContainer.getVitalwerterfassung().getFreitext();
            // Free text that is null or empty adds nothing; otherwise it follows a comma, e.g. a
            // short info "A" and free text "B" give "A, B".
            if(ValueUtils.nullIfEmpty(freitext) != null) {
                valueText.append(", ");
                valueText.append(freitext);
            }
            return valueText.toString();
        } else {
            return null;
        }
    }
}

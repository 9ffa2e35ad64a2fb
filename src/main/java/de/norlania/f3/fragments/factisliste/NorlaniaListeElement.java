/*
 * Defines the shared state of a list entry: a final display name, a mutable element type and an
 * expanded flag, while subclasses supply count, id, info text and time. The type drives both
 * rendering and state changes: markDone, markRemoved and markOpen rewrite it, and
 * NorlaniaListeElementHolder picks a layout and click behaviour from it.
 */
package de.norlania.f3.fragments.factisliste;

/**
 * Basisklasse für ein Element in der Factisliste.
 */
public abstract class NorlaniaListeElement {

    /**
     * Haupttyp des Listenelements.
     */
    public enum ElementType {
        /**
         * Each constant carries a fixed code that differs from its declaration position, e.g.
         * BUTTON is declared third but has code 6, so codes must be read through getCode and not
         * ordinal().
         */
        ÜBERSCHRIFT_ALLGEMEIN(0),
        ÜBERSCHRIFT_GRUPPIERUNG(1),
        BUTTON(6),
        SLIDERBUTTON(8),

        ELEMENT_ENTFERNT(5),

        ELEMENT_UNERLEDIGT_GEPLANT(2),
        ELEMENT_ERLEDIGT_GEPLANT(3),
        ELEMENT_ERLEDIGT_UNGEPLANT(4),
        ELEMENT_UNERLEDIGT_UNGEPLANT(7);

        private final int code;

        ElementType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isDone() {
            return equals(ELEMENT_ERLEDIGT_GEPLANT) || equals(ELEMENT_ERLEDIGT_UNGEPLANT);
        }

        /**
         * ELEMENT_ENTFERNT counts as open, so TimedElement.getCount reports maxCount for removed
         * entries just as for unfinished ones.
         */
        public boolean isOpen() {
            return equals(ELEMENT_UNERLEDIGT_GEPLANT)
                    || equals(ELEMENT_UNERLEDIGT_UNGEPLANT)
                    || equals(ELEMENT_ENTFERNT);
        }

    }

    private final String name;

    private ElementType type;

    private boolean expanded;

    /**
     * Konstruktor für abgeleitete Klassen.
     *
     * @param type Typ des Listenelementes
     * @param name Name, der angezeigt wird
     */
    public NorlaniaListeElement(ElementType type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Returns the number of enum constants, nine with the constants declared above; adding a
     * constant changes this value.
     */
    public static int getTypeCount() {
        return ElementType.values().length;
    }

    /**
     * @return Anzahl, die angezeigt und bearbeitet werden kann.
     */
    public abstract int getCount();

    /**
     * @return Maximale Anzahl
     */
    public abstract int getMaxCount();

    /**
     * @return Typ des Elements.
     */
    public ElementType getType() {
        return type;
    }

    /**
     * @return Eine ID
     */
    public abstract long getId();

    /**
     * @return Infotext
     */
    public abstract String getInfo();

    /**
     * @return Ob das Element expanded ist
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @return Name, der angezeigt wird.
     */
    public String getName() {
        return name;
    }

    public abstract void setCount(int count);

    public abstract void setTime(int seconds);

    public abstract String getTimeText();

    public abstract int getTime();

    public void markRemoved() {
        this.type = ElementType.ELEMENT_ENTFERNT;
    }

    /**
     * Fills the count first through setCount(getMaxCount()); TimedElement then stores maxCount as
     * doneCount, while subclasses with an empty setCount are unaffected. Removed or open planned
     * entries become ELEMENT_ERLEDIGT_GEPLANT, open unplanned ones become
     * ELEMENT_ERLEDIGT_UNGEPLANT, and every other type keeps its value.
     */
    public void markDone() {
        setCount(getMaxCount());
        switch (this.type) {
            case ELEMENT_ENTFERNT:
            case ELEMENT_UNERLEDIGT_GEPLANT:
                this.type = ElementType.ELEMENT_ERLEDIGT_GEPLANT;
                break;
            case ELEMENT_UNERLEDIGT_UNGEPLANT:
                this.type = ElementType.ELEMENT_ERLEDIGT_UNGEPLANT;
                break;
            case ÜBERSCHRIFT_ALLGEMEIN:
                break;
            case ÜBERSCHRIFT_GRUPPIERUNG:
                break;
            case ELEMENT_ERLEDIGT_GEPLANT:
                break;
            case ELEMENT_ERLEDIGT_UNGEPLANT:
                break;
            case BUTTON:
                break;
            case SLIDERBUTTON:
                break;
            default:
                break;
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Always yields the unplanned open type, even for an entry that was planned before, so a
     * planned entry reopened this way no longer maps back to ELEMENT_UNERLEDIGT_GEPLANT.
     */
    public void markOpen() {
        this.type = ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT;
    }

    @Override
    public String toString() {
        return "[NorlaniaListeElementTyp(" + type + "): " + name + ", anz=" + getCount() + "]";
    }
}

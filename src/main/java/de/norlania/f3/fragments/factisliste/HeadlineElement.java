/*
 * General headline entry of type ÜBERSCHRIFT_ALLGEMEIN that holds only its name; the holder shows
 * just that name and attaches no row click to it.
 */
package de.norlania.f3.fragments.factisliste;

/**
 * Eine Überschrift.
 */
public class HeadlineElement extends NorlaniaListeElement {

    /**
     * Konstruktor.
     *
     * @param name Name, der angezeigt werden soll.
     */
    public HeadlineElement(String name) {
        super(NorlaniaListeElement.ElementType.ÜBERSCHRIFT_ALLGEMEIN, name);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public long getId() {
        // Returns -1 rather than 0, so its id differs from ButtonElement and SliderElement, which
        // both return 0.
        return -1;
    }

    @Override
    public String getInfo() {
        return "";
    }

    @Override
    public int getMaxCount() {
        return 0;
    }

    @Override
    public void setCount(int count) {
        // egal
    }

    @Override
    public void setTime(int time) {
        // egal
    }

    @Override
    public String getTimeText() {
        return "";
    }

    @Override
    public int getTime() {
        return 0;
    }

}

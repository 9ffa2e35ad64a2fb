/*
 * Fixed BUTTON entry that carries only a display name; count, id and time stay zero, info and time
 * text are null, and the setters do nothing.
 */
package de.norlania.f3.fragments.factisliste;

/**
 * Element, das einen Button darstellt.
 */
public class ButtonElement extends NorlaniaListeElement {

    /**
     * Konstruktor.
     *
     * @param name Name
     */
    public ButtonElement(String name) {
        super(NorlaniaListeElement.ElementType.BUTTON, name);
    }

    @Override
    public int getCount() {
        return 0;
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
        // A null info text makes the holder hide the info icon, if the inflated layout has one.
        return null;
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void setTime(int time) {
        // egal
    }

    @Override
    public String getTimeText() {
        return null;
    }

    @Override
    public int getTime() {
        return 0;
    }


}

/*
 * SLIDERBUTTON entry whose name becomes the slider's label in the holder; sliding it calls
 * onItemEdit with this element, and all data getters return zero or null.
 */
package de.norlania.f3.fragments.factisliste;

/**
 * Element für den SliderButton.
 */
public class SliderElement extends NorlaniaListeElement {

    /**
     * Konstruktor.
     *
     * @param name Name des Elements
     */
    public SliderElement(String name) {
        super(NorlaniaListeElement.ElementType.SLIDERBUTTON, name);

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getInfo() {
        // Null info keeps the holder's info icon hidden where the layout has one.
        return null;
    }

    @Override
    public int getMaxCount() {
        return 0;
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void setTime(int time) {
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

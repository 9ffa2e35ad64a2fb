package de.norlania.f3.fragments.factisliste;

/**
 * Ein zeitliches Element, das den Hashwert eines Schlüssels speichert.
 */
public class TimedElement extends NorlaniaListeElement {

    private final long keyHash;

    public final String key;

    private final String info;

    private int doneCount;

    private final int maxCount;

    private int time;

    public final boolean highlighted;

    public final String note;

    /**
     * Konstruktor.
     *
     * @param type       ElementType
     * @param key        Schlüssel zur Unterscheidung verschiedener Elemente
     * @param name       Name, der dargestellt werden soll
     * @param doneCount  Anzahl der Erledigungen
     * @param time       Zeit in Minuten
     * @param info       Infotext
     * @param highlighted Ob Einträge hervorgehoben werden sollen
     * @param maxCount   Maxcount
     */
    public TimedElement(ElementType type, String key, String name, int doneCount, int maxCount, int time, String info, String note, boolean highlighted) {
        super(type, name);
        // The key must not be null, or hashCode throws here.
        keyHash = key.hashCode();
        this.key = key;
        this.maxCount = maxCount;
        this.doneCount = doneCount;
        this.time = time;
        this.info = info;
        this.note = note;
        this.highlighted = highlighted;
    }

    /**
     * Konstruktor.
     *
     * @param type       ElementType
     * @param key        Schlüssel zur Unterscheidung verschiedener Elemente
     * @param name       Name, der dargestellt werden soll
     * @param allCount          Wert, der für alle Zustände gelten soll
     * @param time       Zeit in Minuten
     * @param info       Infotext
     * @param highlighted Ob Einträge hervorgehoben werden sollen
     */
    public TimedElement(ElementType type, String key, String name, int allCount, int time, String info, String note, boolean highlighted) {
        // Uses the same value for both the done count and the maximum count.
        this(type, key, name, allCount, allCount, time, info, note, highlighted);
    }

    /**
     * Open types, including removed, show the planned maximum. Done types show how many were
     * actually done.
     */
    @Override
    public int getCount() {
        return getType().isOpen() ? maxCount : doneCount;
    }

    @Override
    public long getId() {
        return keyHash;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public void setCount(int count) {
        doneCount = count;
    }

    @Override
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Reads time as minutes and pads the minutes to two digits. For example, 125 gives "2:05" and
     * 60 gives "1:00".
     */
    @Override
    public String getTimeText() {
        int minuten = time % 60;
        int stunden = time / 60;
        return String.valueOf(stunden) + ":" + (minuten < 10 ? "0" : "") + String.valueOf(minuten);
    }

    @Override
    public int getTime() {
        return time;
    }

}

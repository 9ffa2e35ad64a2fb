package de.norlania.f3.fragments.factisliste;

import app.log.Logger;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;

/**
 * Element, das (typischerweise) aus GeplanteTaetigkeiten entsteht.
 */
public class PlannedTaskElement extends NorlaniaListeElement {

    private final int taskNumber;

    private final String note;

    private int time;

    /**
     * Konstruktor, der über Parameter verfügt.
     *
     * @param type        Typ des Elements
     * @param name        Bezeichner, der angezeigt werden soll
     * @param taskNumber  Tätigkeitsnummer
     * @param note        Notiz zur Tätigkeit
     * @param time        Zeitpunkt
     */
    public PlannedTaskElement(ElementType type, String name, int taskNumber, String note, int time) {
        super(type, name);
        this.taskNumber = taskNumber;
        this.note = note;
        this.time = time;
    }

    /**
     * Konstruktor, der direkt GeplanteTaetigkeiten akzeptiert
     *
     * @param gepTaet GeplanteTätigkeiten
     */
    public PlannedTaskElement(GeplanteTaetigkeit gepTaet) {
        super(bestimmeTyp(gepTaet), TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(gepTaet));
        taskNumber = gepTaet.nr;
        // This constructor does not set the time, so it stays 0 and the time text reads "0:00".
        note = gepTaet.notiz;
    }

    /**
     * Bestimmt den Typ basierend auf dem Zustand der Tätigkeit:
     * OFFEN, LAUFENDE_TÄTIGKEIT, BESUCHT, HERAUSGENOMMEN
     * <p>
     * Im Zweifelsfall wird ein ELEMENT_UNERLEDIGT_GEPLANT zurückgegeben.
     *
     * @param tkt GeplanteTätigkeit
     * @return Typ, wie das Element angezeigt werden soll
     */
    private static ElementType bestimmeTyp(GeplanteTaetigkeit tkt) {

        switch (tkt.zustand) {

            case OFFEN:
            case LAUFENDE_TÄTIGKEIT:
                return ElementType.ELEMENT_UNERLEDIGT_GEPLANT;

            case BESUCHT:
                return ElementType.ELEMENT_ERLEDIGT_GEPLANT;

            case HERAUSGENOMMEN:
                return ElementType.ELEMENT_ENTFERNT;
        }

        Logger.getLogger().warn(14, "NorlaniaListeOrgazeitElement.bestimmeTyp", "Konnte Typ nicht bestimmen!");
        return ElementType.ELEMENT_UNERLEDIGT_GEPLANT;
    }


    /**
     * @return Anzahl
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getId() {
        return taskNumber;
    }

    @Override
    public String getInfo() {
        return note;
    }

    @Override
    public int getMaxCount() {
        return 1;
    }

    @Override
    public void setCount(int count) {
        // egal
    }

    @Override
    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String getTimeText() {
        // Reads time as minutes. For example, 75 gives "1:15".
        int minuten = time % 60;
        int stunden = time / 60;
        return String.valueOf(stunden) + ":" + (minuten < 10 ? "0" : "") + String.valueOf(minuten);
    }

    @Override
    public int getTime() {
        return time;
    }
}

package app.core;

import de.norlania.f3.models.GeplanteTaetigkeit;

/**
 * Ergebnis einer Abfrage nach geplanten Tätigkeiten
 */
public interface PlannedTasksCallback {
    /**
     * Receives the planned tasks; a query without any reports onNoTasks instead.
     */
    void onTasksLoaded(GeplanteTaetigkeit[] taetigkeiten);
    void onNoTasks();
}

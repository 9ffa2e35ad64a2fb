package de.norlania.state.app;

/**
 * Interface für eine Klasse, die UI-Aktionen verarbeitet.
 */
public interface ActionDelegate {

    /**
     * Called synchronously on the dispatching thread for each UI action.
     */
    void handleAction(AppStateMachine.AppAction aktion);

    String getScreenName();

}

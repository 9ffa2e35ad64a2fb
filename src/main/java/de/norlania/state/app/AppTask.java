package de.norlania.state.app;

/**
 * Bereiche der App, denen ein Fragment zugeordnet wird.
 **/
public enum AppTask
{
    /**
     * NorlaniaFragment passes its value to AppHandler on start and on resume.
     */
    KEIN_TASK,
    START,
    ANMELDUNG,
    STRASSE,
    BILDSEITE,
    MEIN_DIENST,
    DIENST_BEENDEN,
    APP_BEENDEN,
    REGISTRIERUNG,
    NETZPRÜFUNG
}

package app.logging;

/**
 * The area of the app a log line comes from; its name is the line's tag.
 */
public enum LogFacility {
    STORAGE,
    UI
}

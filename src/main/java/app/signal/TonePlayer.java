package app.signal;

/**
 * Plays short audible signals for confirmation, failure and alert.
 */
public interface TonePlayer {

    /**
     * Plays the signal to indicate that a last confirmed operation was successful.
     */
    void playConfirmTone();

    /**
     * Plays the signal to indicate that a last confirmed operation failed.
     */
    void playErrorTone();

    /**
     * Plays the signal to alert the user, no further meaning.
     */
    void playAlertTone();

}

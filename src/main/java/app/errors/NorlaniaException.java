package app.errors;

/**
 * Checked failure of the app's own processing (for example an unreadable Firebase token), carrying
 * only a message.
 */
public class NorlaniaException extends Exception {

    public NorlaniaException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception that wraps another exception as its cause, together with a message.
 */
package de.norlania.f3.io;

public class WrappedException extends RuntimeException {

    public WrappedException(String message, Exception e) {
        super(message, e);
    }
}

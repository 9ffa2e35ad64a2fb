/*
 * Checked exception that carries only a message, with no cause.
 */
package de.norlania.f3.io;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

}

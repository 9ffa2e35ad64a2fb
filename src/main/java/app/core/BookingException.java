/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package app.core;

public class BookingException extends Exception {
 
  public BookingException(String msg) {
    super(msg);
  }

}

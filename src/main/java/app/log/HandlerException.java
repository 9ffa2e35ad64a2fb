/*
 * Checked exception a LogHandler throws from open or publish.
 */
package app.log;

public class HandlerException extends Exception {

}

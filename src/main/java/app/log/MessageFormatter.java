/*
 * Turns one LogMessage into the line a StreamLogHandler prints.
 */
package app.log;

public interface MessageFormatter {

	public String formatMessage(LogMessage message);
}

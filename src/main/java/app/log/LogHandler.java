/*
 * DefaultLogger calls open when adding, publish per message, onSave on saveLog.
 */
package app.log;

public interface LogHandler {

	void open() throws HandlerException;

	void publish(LogMessage message) throws HandlerException;

	void onSave(Logger.LogType type);
}

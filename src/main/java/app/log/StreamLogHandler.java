/*
 * Writes each formatted message as one line to a PrintStream and flushes after it. It never throws
 * HandlerException, so dispatch never removes it.
 */
package app.log;

import java.io.PrintStream;

public class StreamLogHandler implements LogHandler {

	private PrintStream stream;
	private MessageFormatter formatter;

	public StreamLogHandler(PrintStream stream, MessageFormatter formatter) {
		this.stream = stream;
		this.formatter = formatter;
	}

	@Override
	public void open() {
	}

	@Override
	public void publish(LogMessage message) {
		this.stream.println(this.formatter.formatMessage(message));
		this.stream.flush();
	}

	@Override
	public void onSave(Logger.LogType type) {
		// Same separator line for every LogType.
		this.stream.println("<< --------------------    save    -------------------- <<");
	}
}

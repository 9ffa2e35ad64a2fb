/*
 * Stateless formatter that outputs only the message text, shared through the single INSTANCE.
 */
package app.log;

public class PlainFormatter implements MessageFormatter {

	public static final MessageFormatter INSTANCE = new PlainFormatter();

	private PlainFormatter() {
	}

	@Override
	public String formatMessage(LogMessage message) {
		return message.text;
	}
}

/*
 * Holds one log call as built by DefaultLogger.dispatch in final fields, stamped with
 * System.currentTimeMillis at construction.
 */
package app.log;

public final class LogMessage {

	public final int component;
	public final int level;
	
	public final String className;
	public final String text;
	public final Object[] args;
	
	public final long timestamp = System.currentTimeMillis();

	public final int depth;
	
	public LogMessage(int level, int category, String className, String text, Object[] args, int depth) {
		// The category argument is stored as component.
		this.component = category;
		this.level = level;
		// A null class name is replaced, so this field is never null.
		if (className == null)
			this.className = "<<unknown-src>>";
		else
			this.className = className;
		this.text = text;
		this.args = args;

		this.depth = depth;
	}

	@Override
	public String toString() {
		return "[LogMessage: " + this.text + "]";
	}
}

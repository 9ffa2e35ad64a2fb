/*
 * Fans each log call out to an array of LogHandler objects. Every level-specific method funnels
 * through log, logWithArg or logWithArgs into dispatch. dispatch drops messages by level and
 * component, tracks a per-thread nesting depth from ">>>" and "<<<" markers, wraps the call in a
 * LogMessage and publishes it to each handler in order. The handler array is replaced as a whole
 * rather than edited, so an array read earlier keeps its contents. A handler joins only after its
 * open succeeds and is removed as soon as its publish throws HandlerException.
 */
package app.log;

import java.util.Hashtable;

public class DefaultLogger extends Logger {

	/**
	 * Shared empty argument array, so log passes no args without allocating a new array on each
	 * call.
	 */
	private static final Object NO_ARGS[] = new Object[0];

	/**
	 * Nesting depth per thread, keyed by the hashCode of the calling Thread; an entry starts at 0
	 * on that thread's first dispatch, and this class never removes entries.
	 */
	private final Hashtable<Integer, Integer> threadDepths = new Hashtable<Integer, Integer>();
	
	private LogHandler[] handlers;

	public DefaultLogger() {
		// With no handlers, messages are dropped until addHandler succeeds.
		handlers = new LogHandler[0];
	}

	public DefaultLogger(LogHandler handler) {
		this.handlers = new LogHandler[1];
		this.handlers[0] = handler;
		// The handler is kept even if open fails; the failure is only printed to standard error,
		// whereas addHandler leaves a failing handler out.
		try {
			handler.open();
		} catch (HandlerException e) {
			System.err.println("Initialization of only LogMessageHandler " + handler + " failed: ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Snapshot for saveLog, so handlers added or removed during its loop do not change which ones
	 * receive onSave.
	 */
	private final synchronized LogHandler[] copyHandlers() {
		LogHandler[] result = new LogHandler[handlers.length];
		System.arraycopy(handlers, 0, result, 0, handlers.length);

		return result;
	}

	/**
	 * Opens the handler first, and only on success builds a one-longer array and swaps it in. On
	 * failure a WARN with component 0 goes through dispatch, and WARN (5) is not below DEBUG (3),
	 * so it skips the component filter.
	 */
	@Override
	public final void addHandler(LogHandler handler) {
		synchronized (handlers) {
			try {
				handler.open();
				LogHandler[] copy = handlers;

				// the new array is filled completely before it is published
				LogHandler[] grown = new LogHandler[copy.length + 1];
				System.arraycopy(copy, 0, grown, 0, copy.length);
				grown[copy.length] = handler;
				handlers = grown;
			} catch (HandlerException e) {
				dispatch(Logger.WARN, 0,
						"DefaultLogger.addHandler", "Failed to initialize "
								+ handler, null);
			}
		}
	}
	
	// -- Forwarders
	
	@Override
	public final void error(int category, String clazz, String text) {
		log(Logger.ERROR, category, clazz, text);
	}

	@Override
	public final void verbose(int category, String clazz, String text) {
		log(Logger.TRACE, category, clazz, text);
	}

	@Override
	public final void warn(int category, String clazz, String text) {
		log(Logger.WARN, category, clazz, text);
	}
	
	@Override
	public final void warnWithData(int category, String clazz, String text, Object data) {
		logWithArg(Logger.WARN, category, clazz, text, data);
	}
	
	@Override
	public final LogScope scope(int component, String clazz) {
		return new LogScope(this, component, clazz);
	}

	@Override
	public final void fatal(int category, String clazz, String text) {
		log(Logger.FATAL, category, clazz, text);
	}

	@Override
	public final void debug(int category, String clazz, String text) {
		log(Logger.DEBUG, category, clazz, text);
	}

	@Override
	public final void debugWithData(int category, String clazz, String text,
			Object data) {
		logWithArg(Logger.DEBUG, category, clazz, text, data);
	}

	/**
	 * Calls onSave on each handler of a snapshot with the type unchanged; no level or component
	 * filtering applies here.
	 */
	@Override
	public void saveLog(LogType type) {
		LogHandler[] copy = copyHandlers();
		for (int i = 0; i < copy.length; i++) {
			copy[i].onSave(type);
		}
	}

	@Override
	public final void trace(int category, String clazz, String text) {
		log(Logger.VERBOSE, category, clazz, text);
	}

	@Override
	public final void info(int component, String clazz, String text) {
		log(Logger.INFO, component, clazz, text);
	}

	@Override
	public final void infoWithData(int component, String clazz, String text, Object value) {
		logWithArg(Logger.INFO, component, clazz, text, value);
	}
	
	@Override
	public final void infoWithTwoData(int component, String clazz, String text,
			Object arg1, Object arg2) {
		logWithArgs(Logger.INFO, component, clazz, text, arg1, arg2);
	}
	
	// -- internal machinery --

	public final void log(int level, int component, String className,
			String text) {
		dispatch(level, component, className, text, NO_ARGS);
	}

	public final void logWithArg(int level, int component, String className,
			String text, Object arg) {
		Object[] args = new Object[1];
		args[0] = arg;
		dispatch(level, component, className, text, args);
	}

	public final void logWithArgs(int level, int component, String className,
			String text, Object arg1, Object arg2) {
		Object[] args = new Object[2];
		args[0] = arg1;
		args[1] = arg2;
		dispatch(level, component, className, text, args);
	}

	public final void dispatch(int level, int component, String className,
			String text, Object[] args) {

		// Levels below 1 return before any depth state changes.
		if (level < 1)
			return;

		// Levels 1 and 2 survive only if 1 << component has a bit above the low 20, which means
		// component 20 to 31 once Java takes the shift count modulo 32. For example, component 3
		// gives 8 & ~0xfffff = 0 and is dropped, while component 21 gives 0x200000 and is kept.
		if (level < Logger.DEBUG) {
			if ((1 << component & ~0xfffff) == 0)
				return;
		}

		Integer threadId = Thread.currentThread().hashCode();
		if (!threadDepths.containsKey(threadId)) {
			threadDepths.put(threadId, 0);
		}

		int depth = 0;
		// A ">>>" text logs at the depth before the increment and a "<<<" text at the depth after
		// the decrement, so a matched pair prints at one depth. Starting from 0, ">>>" logs at 0
		// and stores 1, an inner message logs at 1, and "<<<" stores and logs 0. Null text takes
		// the plain branch, and markers dropped by the level checks above never move the depth.
		if (">>>".equals(text) || (text != null && text.startsWith(">>>"))) {
			depth = threadDepths.get(threadId);
			threadDepths.put(threadId, depth + 1);

		} else if ("<<<".equals(text) || (text != null && text.startsWith("<<<"))) {
			depth = (threadDepths.get(threadId) - 1);
			threadDepths.put(threadId, depth);
		} else {
			depth = threadDepths.get(threadId);
		}

		// One message object is built and shared by every handler.
		LogMessage msg = new LogMessage(level, component, className, text, args,
				depth);
		// The loop ends only through the bounds check below, which tests i against the current
		// array on each pass.
		for (int i = 0;; i++) {
			// re-read on every pass, since a failing handler is removed below
			LogHandler[] handlers = this.handlers;
			if (i >= handlers.length)
				return;
			try {
				handlers[i].publish(msg);
			} catch (HandlerException e) {
				// Builds a copy without slot i: for example, [A, B, C] failing at i = 1 gives [A,
				// C]. Then i-- makes the next pass retry index 1, which now holds C, so no handler
				// is skipped.
				synchronized (this.handlers) {
					LogHandler[] old = this.handlers;

					LogHandler[] shrunk = new LogHandler[old.length - 1];
					int lenFirst = i;
					if (lenFirst > 0) {
						System.arraycopy(old, 0, shrunk, 0, lenFirst);
					}
					int lenSecond = (shrunk.length - lenFirst);
					if (lenSecond > 0) {
						System.arraycopy(old, i + 1, shrunk,
								lenFirst, lenSecond);
					}
					this.handlers = shrunk;

					i--;
				}
			}
		}
	}
}

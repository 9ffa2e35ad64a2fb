/*
 * Formats a LogMessage into one text line: a time or timestamp-and-thread prefix, a level/facility
 * tag, indentation by per-thread nesting depth, the source in brackets, and the text with its
 * arguments substituted. Whether thread and time are shown is read from config once, in the
 * constructor. Nesting depth is kept per thread and changes when a message text starts with ">>>"
 * or "<<<".
 */
package app.logging.memory;

import app.log.LogMessage;
import app.log.MessageFormatter;
import app.util.DateHelper;
import app.util.TextFormat;
import app.util.ThreadNames;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;

import java.util.Hashtable;

/**
 * MessageFormatter, der Log-Informationen mit substituierten Parametern formatiert und mit Timestamp versieht.
 */
public final class LogFormatter implements MessageFormatter {
    private static final CfgHandleWithDefault dumpThreadInfo = Config.registerBooleanKey("CFG_DUMP_THREADINFO", false, "Ausgefuehrten Thread im Log anzeigen");
    private static final CfgHandleWithDefault dumpTime = Config.registerBooleanKey("CFG_DUMP_TIME", true, "Zeit im Log anzeigen");

    /**
     * Indexed by message.level (0 to 6) and padded to five characters so the columns line up.
     */
    private static final String levels[] = {
            "QUACK",
            "TRACE",
            "DEBUG",
            "INFO ",
            "WARN ",
            "ERROR",
            "FATAL"};

    /**
     * Indexed by message.component and padded to eight characters; an index outside either table
     * triggers the warning line in formatInto.
     */
    private static final String[] facilities = {
            "GENERAL ",
            "GRAPHICS",
            "PAINT   ",
            "COMM    ",
            "IO      ",
            "ASSERT  ",
            "THREADS ",
            "APP     ",
            "DEVICE  ",
            "TEST    ",
            "EVENT   ",
            "USRINPUT",
            "ACTION  ",
            "TIMER   ",
            "APPLOGIC",
            "APPMAN  ",
            "TQUEUE  ",
            "SYSCALL ",
            "CORE    ",
            "I18N    "};

    /**
     * A mapping between the hash code of a thread and an integer value describing the 'nesting' depth a message from the thread has.
     */
    private final Hashtable<Integer, Integer> threadDepths;

    /**
     * Captured at construction and used only by formatToString; formatInto takes its own flags.
     */
    private boolean showThread;
    private boolean showTime;

    /**
     * The argument is ignored, and depth tracking is always enabled.
     */
    public static MessageFormatter create(final boolean _printCallstack) {
        return new LogFormatter(true);
    }

    /**
     * Passing false leaves threadDepths null, which disables indentation. Without config sources,
     * the defaults match the registered keys: thread off, time on.
     */
    public LogFormatter(final boolean needsMessageDepthCounter) {
        this.threadDepths = needsMessageDepthCounter ? new Hashtable<Integer, Integer>() : null;

        if (Config.hasSources()) {
            this.showThread = Config.getBooleanWithDefault(dumpThreadInfo);
            this.showTime = Config.getBooleanWithDefault(dumpTime);
        } else {
            this.showThread = false;
            this.showTime = true;
        }
    }

    private static String[] toStrings(final Object... objs) {
        String[] result = new String[objs.length];

        for (int i = 0; i < objs.length; i++) {
            // Each argument is turned into text before substitution, so the format step only sees
            // strings.
            result[i] = TextFormat.describe(objs[i]);
        }

        return result;
    }

    @Override
    public String formatMessage(final LogMessage message) {
        return formatToString(message);
    }

    public void formatInto(final boolean showThreadInfo, final boolean showTimeInfo, final StringBuffer b, final LogMessage message) {
        String format = message.text;
        String src = message.className;
        String[] args = toStrings(message.args);
        int facility = message.component;
        int level = message.level;

        int msgDepth = 0;

        try {
            //Get the depth level of the current message ('>>>' opens a level, '<<<' closes one),
            // used to push the message 'deep' into the lines, to get a crude call-stack via lines in the log.
            if (threadDepths != null) {
                // Depth is keyed by the thread's hashCode, and a thread's first message creates
                // its entry at 0.
                final Integer thread = Thread.currentThread().hashCode();
                if (!threadDepths.containsKey(thread)) {
                    threadDepths.put(thread, 0);
                }
                // An opening line prints at the old depth and a closing line at the new depth, so
                // pairs align. For example, at depth 0 ">>>" prints at 0 and raises the depth to
                // 1, and "<<<" lowers it back to 0 and prints at 0. More closes than opens make
                // the depth negative, and the indent loop then adds nothing.
                if (message.text == ">>>" || message.text != null && message.text.startsWith(">>>")) {
                    final Integer currentDepth = threadDepths.get(thread);
                    threadDepths.put(thread, currentDepth + 1);
                    msgDepth = currentDepth;
                } else if (message.text == "<<<" || message.text != null && message.text.startsWith("<<<")) {
                    final Integer newDepth = threadDepths.get(thread) - 1;
                    threadDepths.put(thread, newDepth);
                    msgDepth = newDepth;
                } else {
                    msgDepth = threadDepths.get(thread);
                }
            }

            String msgStr = format;
            // Substitution runs only when arguments exist, so the text is used unchanged
            // otherwise.
            if (args.length > 0) {
                msgStr = TextFormat.formatArgs(msgStr, args);
            }

            // An unknown level or facility gives a plain warning line with no time or indentation,
            // and the method returns early.
            if (level < 0 || level >= levels.length || facility < 0 || facility >= facilities.length) {
                b.append("*** WARNING *** level=").append(level).append(", facility=").append(facility)
                        .append(", src=").append(src).append(", msg: ").append(msgStr);

                return;
            }

            // The readable date is shown only when thread info is off; with thread info on, the
            // raw millisecond timestamp and the thread name are shown instead.
            if (showTimeInfo && !showThreadInfo) {
                b.append("[");

                final DateHelper instance = DateHelper.getInstance();
                instance.setTimeMillis(message.timestamp);
                String timeStr = instance.getDateTimeString();

                b.append(timeStr);
                b.append("]");
            }

            if (showThreadInfo) {
                b.append("[").append(message.timestamp).append("]");
                b.append("[").append(ThreadNames.getThreadName()).append("]");
            }

            b.append("[").append(levels[level]).append("/").append(facilities[facility]).append("]");

            // Two spaces per nesting level.
            for (int i = 0; i < msgDepth; i++) {
                b.append("  ");
            }

            //Message-Source
            b.append("[").append(src).append("]");

            //Log-Message
            b.append(" ").append(msgStr);

        } catch (Exception e1) {
            // Text appended before the failure stays in the buffer, so the error note can follow a
            // partial line; the raw format is shown rather than the substituted text.
            b.append("!!ERROR!! while formatting message: ");
            b.append(e1.getMessage());
            b.append(", src=").append(src).append(", msg=\"").append(format).append("\"");
        }
    }

    public String formatToString(final LogMessage message) {
        StringBuffer b = new StringBuffer();
        formatInto(showThread, showTime, b, message);
        return b.toString();
    }
}

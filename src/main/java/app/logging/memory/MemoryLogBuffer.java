/*
 * Keeps the last maxMessages formatted log lines in a ring buffer for subclasses to drain. open
 * must run before publish, because the array only exists after resetBuffer. publish overwrites the
 * oldest slot, and drain returns the lines from oldest to newest while blanking every slot.
 */
package app.logging.memory;

import app.log.LogHandler;
import app.log.LogMessage;
import app.log.MessageFormatter;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;

public abstract class MemoryLogBuffer implements LogHandler {
    private String[] bufferedMessages;
    private int messageWriter = 0;
    private MessageFormatter formatter = LogFormatter.create(false);

    private static final CfgHandleWithDefault messageCount = Config.registerKeyWithDefault("Fehlerbenachrichtigung-LogSize", "400", "");
    /**
     * Read once at class load from config (default "400"), so every buffer has the same capacity.
     */
    private static final int maxMessages = Config.getIntValue(messageCount);

    MemoryLogBuffer() {
    }

    @Override
    public void open() {
        resetBuffer();
    }

    @Override
    public void publish(final LogMessage message) {
        // Each line gets its own newline, so drained text can simply be concatenated.
        bufferedMessages[messageWriter] = formatter.formatMessage(message) + "\n";

        //messageWriter auf [0..maxMessages-1] begrenzen:
        messageWriter++;
        if (messageWriter == maxMessages) {
            messageWriter = 0;
        }
    }

    protected void resetBuffer() {
        bufferedMessages = new String[maxMessages];
        messageWriter = 0; // ... zeigt dann auf ersten freien Eintrag im Array zum Schreiben

        for (int i = 0; i < maxMessages; i++) {
            bufferedMessages[i] = "";
        }
    }

    StringBuffer drain() {
        StringBuffer s = new StringBuffer();

        // The write index marks the oldest entry. For example, with 4 slots and the index at 1,
        // the order is 1, 2, 3, then 0.
        for (int i = messageWriter; i < maxMessages; i++) {
            s.append(bufferedMessages[i]);
            bufferedMessages[i] = "";
        }

        for (int i = 0; i < messageWriter; i++) {
            s.append(bufferedMessages[i]);
            bufferedMessages[i] = "";
        }
        return s;
    }
}

/*
 * Keeps static counters and the last reported error. notifyException increments the error count,
 * remembers the source, message and time, prints any stack trace, then writes one error line and
 * saves the log. getLastErrorLog turns the remembered values into an XML element. reset zeroes the
 * counters but keeps the last error.
 */
package app.util;

import app.log.Logger;

/**
 * Zählt die seit Programmstart gemeldeten Fehler und protokolliert sie.
 */
public class ErrorManager {
    private static int errorCount = 0;
    private static int fatalCount = 0;

    private static String lastSource = "";
    private static String lastMessage = "";
    /**
     * Stays 0 until the first report, so before any error getLastErrorLog shows the time 0 ms
     * after the epoch.
     */
    private static long lastTime = (long) 0;

    /**
     * die Zahl der Fehler
     *
     * @return Fehler-Anzahl
     */
    public static int getErrorCount() {
        return errorCount;
    }

    /**
     * @return Anzahl der schweren Fehler
     */
    public static int getFatalCount() {
        return fatalCount;
    }

    /**
     * Liefert die zuletzt gemeldete Fehlermeldung als XML-Element.
     */
    public static String getLastErrorLog() {
        // Any failure while building the text returns an empty string instead of an exception.
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<last-error-log-msg sys-t=\"");

            // An own DateHelper, so the shared one's calendar keeps its time.
            DateHelper cal = new DateHelper();
            cal.setTimeMillis(lastTime);
            buffer.append(cal.getDateTimeString());

            buffer.append("\">");

            // Source and message are XML-escaped, and each is left out when null or empty.
            if (ValueUtils.nullToEmpty(lastSource).length() > 0) {
                buffer.append("<src>").append(TextFormat.escapeXml(lastSource)).append("</src>");
            }

            if (ValueUtils.nullToEmpty(lastMessage).length() > 0) {
                buffer.append("<msg>").append(TextFormat.escapeXml(lastMessage)).append("</msg>");
            }

            buffer.append("</last-error-log-msg>");

            return buffer.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Setzt die Zähler zurück.
     */
    public static void reset() {
        errorCount = 0;
        fatalCount = 0;
    }

    /**
     * Synchronized on the class, so concurrent reports update the count and the last-error fields
     * one at a time.
     */
    public static synchronized void notifyException(
            String msg1, String msg2, Throwable t) {
        errorCount++;
        lastSource = msg1;
        lastMessage = msg2;
        lastTime = System.currentTimeMillis();
        if (t != null) t.printStackTrace();

        StringBuffer buffer = new StringBuffer();
        if (msg1 != null) buffer.append("logsrc=" + msg1);
        buffer.append(", errcount=" + errorCount);
        // A second currentTimeMillis call, so it can differ slightly from lastTime.
        buffer.append(", t=" + System.currentTimeMillis());
        if (t != null) {
            buffer.append(", type=" + t.getClass().getName());
            buffer.append(", excmsg=" + t.getMessage());
        }
        if (msg2 != null) buffer.append(", msg=" + msg2);

        Logger.getLogger().error(0, "ErrorManager.notifyException", buffer.toString());
        Logger.getLogger().saveLog(Logger.LogType.REGULAR);

    }
}

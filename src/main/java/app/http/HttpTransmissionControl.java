/*
 * Runs one HTTP message on a worker thread while the caller polls until the worker or a timer task
 * ends it, and around each request it may check, ping or replace a single shared TCP keep-alive
 * link. performTransmission reads the keep-alive settings, may call checkKeepAlive before the
 * request, then runs performHttpRequest, and in a finally block reads the response body for
 * keep-alive commands and checks again, either directly or on a delayed thread. The worker reports
 * back through setError, markTransmissionOk and markInactive, TimeoutTask sets timedOut and clears
 * transmitting, and performHttpRequest turns these flags into a return or an exception. The static
 * keepAlive reference is swapped only under the class-wide lock, while each KeepAliveThread runs
 * its own reader, writer and optional pinger threads that share its private lock and message
 * queue.
 */
package app.http;

import lombok.SneakyThrows;

import android.os.PowerManager;

import app.core.AppSettings;
import app.log.LogScope;
import app.log.Logger;
import app.net.Connection;
import app.policy.AndroidDevice;
import app.util.DateHelper;
import app.util.TextFormat;
import app.util.ThreadNames;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;

import net.dorraro.Services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Controls timeouts and abortion of the transmission.
 * Cares about the instance of HttpMessage until it arrives its result.
 */
class HttpTransmissionControl {

    /* Nested Classes *********************************************************/

    /**
     * Timer task that flags a transmission timeout.
     */
    private class TimeoutTask extends TimerTask {

        /* Fields *************************************************************/

        private final HttpTransmissionThread worker;

        /* Constructor ********************************************************/

        /**
         * Constructs HTTP Timeout Message Thread Instance.
         * @param worker Is the assigned Transmission-Thread.
         */
        public TimeoutTask(final HttpTransmissionThread worker) {
            // Kept so that run can interrupt this transmission thread once the timeout fires.
            this.worker = worker;
        }

        /* Timer-Implementation ***********************************************/

        /**
         * Runs after Timeout. Sets the Timeout Flag for Thread loop to react.
         */
        @Override
        public void run() {
            // The task writes the enclosing control's flags, not its own state.
            Logger.getLogger().verbose(3, "TimeoutTask.run", "setting timeout flags");
            // With transmitting false and timedOut true, the polling loop in performHttpRequest
            // throws ConnectTimeoutException on its next pass.
            timedOut = true;
            transmitting = false;
            // The interrupt reaches the transmission thread. The caller's polling loop ends on the
            // two flags alone.
            worker.interrupt();
        }
    }

    /**
     * Keeps a TCP connection to the keep-alive server open.
     */
    private static class KeepAliveThread extends Thread {

        /* Fields *************************************************************/

        /** Lock ID someone waits on. */
        private final Object lock = new Object();

        /** Messages queued for the writer thread. */
        private final Vector<String> pendingMessages = new Vector<>();

        /** Other instances may request a stop. */
        private boolean stopRequested = false;

        /** Time the stop was requested; 1 while the connection is open. */
        private long lastActivity = 0;

        /** CloseTime of last keep-alive connection. */
        private final long lastCloseTime;

        /** Underlying connection to server. */
        private Connection connection;

        /** Peer to connect to. */
        private final String host;

        /** Reference to pinging thread for requesting stop. */
        private Thread pingerThread;

        /** Reference to the reading thread for requesting stop. */
        private Thread readerThread;

        /** Reference to the writing thread for requesting stop. */
        private Thread writerThread;

        /** Opening time of this keep-alive connection. */
        public long openTime;

        /** Streams of the keep-alive connection. */
        private OutputStream outputStream;
        /**
         * Set in run once connect succeeds. The reader thread reads from it and closes it when its
         * loop ends.
         */
        private InputStream inputStream;

        /* KeepAliveThread ****************************************************/

        /**
         * Creates and starts a keep-alive thread. Reads a delimited message and reacts on it.
         * Writes queued messages to the server.
         * Remembers the connector and keeps the connection open.
         * @param connector Connection that should (still) be open.
         * @param host Host to connect to
         * @param lastCloseTime Time the last connection had been closed. For information.
         */
        public KeepAliveThread(final Connection connector, final String host, final long lastCloseTime) {
            // Throws before any field is set or the thread starts, so a null connection never
            // launches a thread.
            Objects.requireNonNull(connector, "KeepAliveThread.<<init>>: TcpConnectionAdapter null!");
            connection = connector;
            this.host = host;
            this.lastCloseTime = lastCloseTime;
            // Starting here means connect begins as soon as the object exists. checkKeepAlive gets
            // back an already running thread from new.
            start();
        }

        /**
         * Closes the output stream and the connection.
         */
        private void closeConnection() {

            // Every failure in here is only logged, so callers in finally blocks keep unwinding.
            try {

                // Runs under the same lock that sendMessage and the writer's dequeue use, so
                // closing and nulling each resource is one step relative to them.
                synchronized (lock) {
                    try {
                        // Nulling after close makes a second call a no-op for this stream.
                        if (outputStream != null) {
                            outputStream.close();
                            outputStream = null;
                            Logger.getLogger().verbose(3, "HttpTransmissionControl.KeepAliveThread.closeConnection", "Keep-alive output-stream closed.");
                        }
                    } catch (IOException e) {
                        Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.closeConnection", "Error closing keep-alive output-stream: " + e.getMessage());
                    }

                    try {
                        // Same pattern as the stream: after a successful close the field is null,
                        // so a repeated close is skipped.
                        if (connection != null) {
                            connection.close();
                            connection = null;
                            Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.closeConnection", "Keep-alive connection closed.");
                        }
                    } catch (IOException e) {
                        Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.closeConnection", "Error closing keep-alive connection: " + e.getMessage());
                    }
                }
            } catch (Throwable t) {
                // Catches anything beyond IOException, such as a runtime failure in close, and
                // only logs it.
                Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.closeConnection", "Unexpected exception: " + t.getMessage());
            }
        }

        /**
         * Send a message.
         * @param type Message type.
         * @param strings Strings per message: Field-pair 0:label, 1:value.
         */
        private void sendMessage(final String type, final String[][] strings) {
            // The timestamp comes from the network status uptime value formatted by DateHelper,
            // not from System.currentTimeMillis.
            DateHelper dateHelper = DateHelper.getInstance();
            dateHelper.setTimeMillis(Services.getNetworkStatus().getUptime());
            String sysTime = dateHelper.getDateTimeString();
            // Wire format: a "**Type**" line, a "SysTime" line, one "label: value" line per pair,
            // then an empty line. The final newline produces the "\n\n" that ends a block. For
            // example, a ping with no pairs becomes "**Ping**\nSysTime: ...\n\n".
            StringBuffer buffer = new StringBuffer();
            buffer.append("**" + type + "**\n");
            buffer.append("SysTime: " + sysTime + "\n");
            // Each entry must be exactly a pair. A null entry or any other length throws before
            // anything is queued, so a bad call never leaves a partial message in the queue.
            for (int i = 0; i < strings.length; i++) {
                Objects.requireNonNull(strings[i], "KeepAliveThread.sendMessage: strings[i]==null");
                if (strings[i].length != 2) {
                    throw new ArrayIndexOutOfBoundsException("KeepAliveThread.sendMessage: " + strings[i].length);
                }
                buffer.append(strings[i][0] + ": " + strings[i][1] + "\n");
            }
            buffer.append("\n");
            // Queued and signalled under lock, so a writer blocked in lock.wait wakes up. Messages
            // sent before the writer starts simply wait in the queue.
            synchronized (lock) {
                pendingMessages.addElement(buffer.toString());
                lock.notifyAll();
            }
        }

        /**
         * Request a stop of this thread.
         */
        private void requestStop() {
            // Sets the flag that the writer and pinger read under lock, and stamps lastActivity
            // with wall time, which replaces the 1 set on open. notifyAll wakes a writer blocked
            // on an empty queue so it sees the flag and returns. The reader is not signalled and
            // stops only when its read returns EOF or throws.
            synchronized (lock) {
                stopRequested = true;
                lastActivity = System.currentTimeMillis();
                lock.notifyAll();
            }
        }

        /**
         * Requests a stop and returns the time of the request.
         * @return Time the stop was requested.
         */
        public long touch() {
            // This stops the thread. checkKeepAlive uses the returned stamp as the last close time
            // for the replacement thread.
            requestStop();
            return lastActivity;
        }

        /**
         * Get time of the stop request.
         * @return Time the stop was requested, 1 while the connection is open.
         */
        public long getLastActivity() {
            // The value is 0 if connect never completed and no stop was requested, 1 while open,
            // and the wall-clock time of requestStop afterwards.
            return lastActivity;
        }

        /**
         * Returns true if all communication threads in the connection are alive
         * and is not stopping.
         * @return Returns true if all connection threads are alive.
         */
        public boolean isConnected() {
            // This is false until run has created and started both threads, so it is also false
            // after a failed connect. The pinger thread is not part of the test.
            return readerThread != null && readerThread.isAlive()
                    &&  writerThread != null && writerThread.isAlive()
                    && !stopRequested;
        }

        /**
         * Queued like any other message through sendMessage. A reply consisting of just "**Pong**"
         * is logged by the reader.
         */
        public void ping() {
            sendMessage("Ping", new String[0][]);
        }

        /* Thread - Implementation ********************************************/

        /**
         * Opens the connection, starts the reader, writer and optional pinger threads
         * and sends the connect info.
         */
        @Override
        public void run() {

            // Order matters: connect, open both streams, mark the link open, and only then create
            // the threads that use the streams. Any IOException before the threads exist lands in
            // the final catch and is only logged.
            try {
                Logger.getLogger().verbose(3, "HttpTransmissionControl.KeepAliveThread.run", "Opening TCP-Keep-Alive connection...");
                connection.connect(host);
                outputStream = connection.openOutputStream();
                inputStream = connection.openInputStream();
                openTime = System.currentTimeMillis();
                // 1 stands for "open" in getLastActivity. Any later stop stamp is a wall-clock
                // value and far larger.
                lastActivity = 1;
                Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.run", "TCP-Keep-Alive connection opened!");

                writerThread = new Thread() {
                    @Override
                    public void run() {
                        // The stream is captured once. closeConnection may null the field later,
                        // but this loop keeps its own reference.
                        final OutputStream os = outputStream;
                        if (os == null) {
                            Logger.getLogger().warn(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Output stream is null!");
                            return;
                        }
                        try {
                            try {
                                while (true) {
                                    String msg;

                                    // The stop check, the wait and the dequeue all happen under
                                    // lock, so a message queued by sendMessage between the check
                                    // and the wait cannot be missed.
                                    synchronized (lock) {
                                        if (stopRequested) {
                                            Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Terminating as requested.");
                                            return;
                                        }

                                        // The writer only waits when there is nothing to send. An
                                        // interrupt is logged and the loop goes on.
                                        if (pendingMessages.isEmpty()) {
                                            try {
                                                Logger.getLogger().verbose(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Waiting for keep-alive lock...");
                                                lock.wait();
                                            } catch (InterruptedException e) {
                                                Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Error waiting for keep-alive lock:" + e.getMessage());
                                            }
                                        }

                                        // Checked again because wait can return on a stop request,
                                        // an interrupt or a spurious wakeup with the queue still
                                        // empty. continue goes back to the stop check.
                                        if (pendingMessages.isEmpty()) {
                                            continue;
                                        }

                                        // First in, first out: the oldest queued message is taken
                                        // and removed while the lock is still held.
                                        msg = pendingMessages.elementAt(0);
                                        pendingMessages.removeElementAt(0);
                                    }

                                    // Builds a short log prefix from the type marker. For
                                    // "**Ping**\n...", the '*' after "Ping" sits at index 6, which
                                    // is in 2..15, so i becomes 8 and "**Ping**" is logged. If no
                                    // closing '*' is found within that range, the first 8
                                    // characters are used.
                                    int i = msg.indexOf('*', 2);
                                    if (i >= 2 && i <= 15) {
                                        i += 2;
                                    } else {
                                        i = 8;
                                    }
                                    // Clamps the prefix to one less than the length, so substring
                                    // never runs past the end. For example, a 6-character message
                                    // logs its first 5 characters.
                                    if (i >= msg.length()) {
                                        i = msg.length()-1;
                                    }

                                    String logMsg = msg.substring(0, i);
                                    // Encodes with the platform default charset, as
                                    // String.getBytes without arguments does.
                                    byte[] bytes = msg.getBytes();
                                    try {
                                        Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Writing " + bytes.length + " bytes to keep-alive connection: " + logMsg);
                                        os.write(bytes);
                                        os.flush();
                                    } catch (IOException e) {
                                        Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Error writing to keep-alive connection:" + e.getMessage());
                                    }
                                }
                            } finally {
                                // Leaving the loop for any reason closes the output stream and the
                                // connection from the writer side.
                                closeConnection();
                            }
                        } catch (Throwable t) {
                            Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.writerThread", "Unexpected exception: " + t.getMessage());
                        }
                    }
                };

                readerThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            try {
                                // buf collects text across reads, because one message may arrive
                                // split over several reads, or a read may carry more than one
                                // block.
                                final StringBuffer buf = new StringBuffer();
                                while (true) {
                                    final byte[] rarray = new byte[1024];
                                    try {
                                        // Blocks until data, EOF or an I/O error. At most 1024
                                        // bytes are taken per read.
                                        final int readBytes = inputStream.read(rarray);
                                        if (readBytes == -1) {
                                            Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Read reached EOF.");
                                            Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "EOF reached. Closing input stream.");
                                            break;
                                        }

                                        final String s = new String(rarray, 0, readBytes);

                                        Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Read from keep-alive connection: " + TextFormat.quote(s));

                                        buf.append(s);
                                        String str = buf.toString();
                                        // A block ends at the first blank line. For example, with
                                        // buf "**Ping**\n\n**Po", eofcmd is 8, msg is "**Ping**",
                                        // and "**Po" is kept for the next read.
                                        int eofcmd = str.indexOf("\n\n");
                                        // Both conditions are needed: the text must start with the
                                        // "**" marker and contain a terminator after index 0.
                                        // Otherwise everything stays buffered.
                                        if (str.startsWith("**") && eofcmd > 0) {
                                            String msg = str.substring(0, eofcmd);
                                            eofcmd += 2;
                                            String remain = str.substring(eofcmd);

                                            // Only a block made up of just the "**Ping**" or
                                            // "**Pong**" line matches. Any other block, including
                                            // one with extra field lines, is logged as not
                                            // understood.
                                            if ("**Ping**".equals(msg)) {
                                                // The reply goes through the queue and is written by
                                                // the writer thread, not by the reader.
                                                sendMessage("Pong", new String[0][]);
                                            } else if ("**Pong**".equals(msg)) {
                                                Logger.getLogger().verbose(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Received ping reply.");
                                            } else {
                                                Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Message not understood: " + msg);
                                            }

                                            // Drops the handled block and keeps only the bytes
                                            // after its terminator.
                                            buf.setLength(0);
                                            buf.append(remain);
                                        } else {
                                            // Not enough data for a full block yet, so the loop
                                            // reads again. The log shows the first two characters
                                            // and the terminator index, which is -1 when none was
                                            // found.
                                            Logger.getLogger().verbose(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Message incomplete. buf[0:2]=" + str.substring(0, Math.min(2, str.length())) + ", eofmsg=" + eofcmd);
                                        }
                                    } catch (IOException e) {
                                        // The stop flag only chooses the log level. A failure
                                        // after a stop request is an expected closed socket,
                                        // anything else is reported as an error.
                                        synchronized (HttpTransmissionControl.lock) {
                                            if (stopRequested) {
                                                Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Terminating, expecting closed socket: " + e.getMessage());
                                            } else {
                                                Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Error reading from keep-alive connection: " + e.getMessage());
                                            }
                                        }
                                        // Any read error ends the reader.
                                        break;
                                    }
                                }
                            } finally {
                                // Whatever ends the reader closes the input and requests a stop.
                                // This makes the writer and pinger end too and turns isConnected
                                // false when the peer closes or the read fails.
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                        Logger.getLogger().verbose(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Keep-alive input-stream closed.");
                                    }
                                } catch (IOException e) {
                                    Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Error closing keep-alive input-stream: " + e.getMessage());
                                }
                                requestStop();
                            }
                        } catch (Throwable t) {
                            Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.readerThread", "Unexpected exception: " + t.getMessage());
                        }
                    }
                };
                // Thread names make the three helper threads recognisable in logs and thread
                // dumps.
                ThreadNames.setThreadName(readerThread, "KeepAlive.Reader");
                ThreadNames.setThreadName(writerThread, "KeepAlive.Writer");
                // Both threads are started before ConnectInfo is queued. Because the queue is
                // filled under lock, the writer picks the message up whether or not it is already
                // waiting.
                readerThread.start();
                writerThread.start();

                // The first message on a new link carries device and setting values plus the
                // lastCloseTime handed in by checkKeepAlive: -1 if there was no previous thread,
                // otherwise the previous thread's lastActivity or stop stamp.
                sendMessage("ConnectInfo", new String[][]{
                        {"GNU", Config.getStringWithDefault(AndroidDevice.gnuSetting)},
                        {"IMEI", NorlaniaApp.getInstance().getImei()},
                        {"Pflegedienst", Config.getStringWithDefault(AppSettings.careService)},
                        {"Version", Services.getNetworkStatus().getName()},
                        {"Last-CloseTime", String.valueOf(lastCloseTime)}
                });

                // The interval is in seconds. Zero or a negative value means no pinger is created,
                // and liveness then relies on the reader and writer alone.
                int pingInterval = Config.getIntValue(HttpConfig.tcpKeepAlivePingInterval);
                if (pingInterval > 0) {

                    // Loop: check the stop flag under lock, sleep, queue a ping. An interrupted
                    // sleep only resets the log text and restarts the loop; only the stop flag
                    // ends this thread.
                    pingerThread = new Thread() {
                        @Override
                        public void run() {
                            String msg = "Ping thread running and pinging every " + pingInterval + "s.";
                            while (true) {
                                Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.pingThread", msg);

                                while (true) {
                                    synchronized (lock) {
                                        if (stopRequested) {
                                            Logger.getLogger().debug(3, "HttpTransmissionControl.KeepAliveThread.pingThread", "Terminating as requested.");
                                            return;
                                        }
                                    }
                                    try {
                                        // Multiplying by 1000L keeps the product a long, so large
                                        // second values cannot overflow int. For example, 60 gives
                                        // 60000 ms.
                                        Thread.sleep(pingInterval * 1000L);
                                        ping();
                                    } catch (InterruptedException e) {
                                        msg = "Sleep interrupted.";
                                        break;
                                    }
                                }
                            }
                        }
                    };
                    ThreadNames.setThreadName(pingerThread, "KeepAlive.Pinger");
                    pingerThread.start();
                }

            } catch (IOException e) {
                // A failed connect or stream open is only logged. lastActivity stays 0, no threads
                // exist, and isConnected stays false, so the next check replaces this thread.
                Logger.getLogger().info(3, "HttpTransmissionControl.KeepAliveThread.run", "Error opening keep-alive connection to " + host + ": " + e.getClass().getName() + ", msg=" + e.getMessage());
            }
        }
    }

    /* Fields *****************************************************************/

    private static KeepAliveThread keepAlive;
    /**
     * Static, so it serialises checkKeepAlive across all instances and threads, including the
     * delayed after-request threads.
     */
    private static final Object lock = new Object();
    /**
     * Per-request state, written by the worker through the package-private setters and by
     * TimeoutTask, and read by the polling loop. performTransmission uses a fresh instance for
     * every request.
     */
    private boolean aborted;
    private boolean transmitting;
    private boolean transmissionOk;
    private boolean timedOut;
    /**
     * When the worker ends with this set and no timeout occurred, the polling loop rethrows it as
     * is.
     */
    private HttpException error;

    /* Transmission - Management **********************************************/

    /**
     * Check the keep-alive. How depends on the settings.
     * @param resource       Resource to analyze for checks.
     * @param message        Message to send.
     * @param ping           True if the connection should be pinged.
     * @param reconnect      True if the connection should be reconnected.
     * @return Returns last close time or '-1' if no value is available.
     */
    private static long checkKeepAlive(
            final HttpConfig resource,
            final HttpMessage message,
            final boolean ping,
            final boolean reconnect
    ) {
        // The host is read on every call, so a changed setting applies to the next thread created.
        final String connector = Config.getStringWithDefault(HttpConfig.tcpKeepAliveHost);

        synchronized (lock) {
            // -1 is returned when there was no previous thread to take a time from.
            long lastCloseTime = -1;
            // Reconnect always replaces the thread. A live one is stopped first and its stop time
            // is returned. For a dead or still connecting one, its recorded lastActivity is
            // returned and it is stopped too.
            if (reconnect) {
                if (keepAlive != null) {
                    if (keepAlive.isConnected()) {
                        lastCloseTime = keepAlive.touch();
                    } else {
                        lastCloseTime = keepAlive.getLastActivity();
                        keepAlive.requestStop();
                    }
                }
                // With reconnect, a new thread is always created, even if the old one was healthy.
                keepAlive = new KeepAliveThread(Services.getAdapter(), connector, lastCloseTime);
            } else {
                // The ping is queued before the liveness test, on whichever thread is current at
                // that moment.
                if (keepAlive != null && ping) {
                    keepAlive.ping();
                }

                // Without reconnect, the thread is replaced only when it is missing or not
                // connected. On the very first call keepAlive is null, so the new thread gets -1.
                if (keepAlive == null || !keepAlive.isConnected()) {
                    if (keepAlive != null) {
                        lastCloseTime = keepAlive.getLastActivity();
                        keepAlive.requestStop();
                    }
                    keepAlive = new KeepAliveThread(Services.getAdapter(), connector, lastCloseTime);
                } else {
                    Logger.getLogger().debug(3, "HttpTransmissionControl.checkKeepAlive", "Keep-alive thread seems alive.");
                }
            }
            return lastCloseTime;
        }
    }

    /**
     * Performs a synchronous HTTP request in a separate thread and waits for it to complete.
     * Before and after the request the keep-alive connection is checked as configured.
     * @param msg The Message to send.
     * @param timeoutMs Time to wait until the Timeout Flag is set by the TimeoutTask.
     *                  If this is -1, the timeout of the resource is used.
     *                  If this is 0, a default of 90 s is used unless resource.checkBeforeRequest is set.
     */
    static void performTransmission(final HttpConfig resource, final HttpMessage msg, final int timeoutMs) {
        final String connectTo = Config.getStringWithDefault(HttpConfig.tcpKeepAliveHost);
        final boolean isKASEnabled = Config.getBooleanWithDefault(HttpConfig.tcpKeepAliveEnabled);
        // A message whose no-keep-alive header is "true" skips all keep-alive work for this
        // request.
        final boolean isNoKeepAlive = msg.getHeader(HttpMessage.noKeepAliveHeader).equals("true");
        // Keep-alive counts as configured only with a non-empty host and the enabled setting both
        // present.
        final boolean isWithConnect = connectTo != null && connectTo.length() > 0 && isKASEnabled ? true : false;
        final boolean isKASAvailable =  isWithConnect && !isNoKeepAlive;

        final boolean checkBef = Config.getBooleanWithDefault(HttpConfig.tcpKeepAliveCheckBeforeReq);
        final boolean checkAft = Config.getBooleanWithDefault(HttpConfig.tcpKeepAliveCheckAfterReq);

        if (!isKASAvailable) {
            Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission", "KAS inactive: configured=" + isWithConnect + ", suppressed=" + isNoKeepAlive);
        } else if (!checkBef && !checkAft) {
            Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission", "KAS active but not checks configured.");
        }

        // Keep-alive handling "Before".
        long keepAliveLastOpenTime = -1;
        long keepAliveLastCloseTime = -1;
        // openTime is read before checkKeepAlive may replace the thread, so the header reports the
        // previous link: -1 if none existed, 0 if it never opened.
        if (isKASAvailable && checkBef) {
            try {
                final boolean reconnectBefReq = Config.getBooleanWithDefault(HttpConfig.tcpKeepAliveReconnectBefore);
                final boolean pingBefReq = Config.getBooleanWithDefault(HttpConfig.tcpKeepAlivePingBeforeReq);
                Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission", "KAS check BEFORE req: ping=" + pingBefReq + ", reconnect=" + reconnectBefReq);
                if (keepAlive != null) {
                    keepAliveLastOpenTime = keepAlive.openTime;
                }
                keepAliveLastCloseTime = checkKeepAlive(resource, msg, pingBefReq, reconnectBefReq);
                msg.addHeader("X-Norlania-KAS-Last-OpenTime", String.valueOf(keepAliveLastOpenTime));
                msg.addHeader("X-Norlania-KAS-Last-CloseTime", String.valueOf(keepAliveLastCloseTime));
            } catch (Throwable t) {
                Logger.getLogger().info(3, "HttpTransmissionControl.performTransmission", "KAS BEFORE REQ EXCEPTION! " + t.getMessage());
            }
        }

        try {
            // A fresh control object per request keeps the flags from one request out of the next.
            new HttpTransmissionControl().performHttpRequest(resource, msg, timeoutMs);
        }

        finally {
            // Keep-alive handling "After".
            try {
                // This runs in finally, so it also runs after a failed request. With no result or
                // body, body is empty and no command is found. The request's exception still
                // propagates once this block ends.
                String body = (msg.getResult() == null || msg.getResult().body == null) ? "" : msg.getResult().body;
                if (body.length() > 0) {
                    Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission", "Received KAS command " + TextFormat.quote(body) + ". KAS is " + (isKASAvailable ? "active" : "inactive"));
                }
                // Commands are matched as substrings. For example, a body of "ping" sets ping and
                // check, while "reconnect" sets reconnect and check, and neither word contains the
                // other.
                final boolean reconnect = (body.indexOf("reconnect") >= 0) ? true : false;
                final boolean ping = (body.indexOf("ping") >= 0) ? true : false;
                final boolean check = (body.indexOf("check") >= 0 || ping || reconnect) ? true : false;

                // The after-check runs when it is configured or when the server's body asked for
                // it, but never when keep-alive is unavailable.
                if (isKASAvailable && (checkAft || check)) {
                    final boolean pingAftReq = Config.getBooleanWithDefault(HttpConfig.tcpKeepAlivePingAfterReq);
                    final boolean reconnectAftReqConfig = Config.getBooleanWithDefault(HttpConfig.tcpKeepAliveReconnectAfter);
                    // A reconnect can come from the setting or from the server's body.
                    final boolean reconnectAftReq = reconnectAftReqConfig || reconnect;
                    final int delay = Config.getIntValue(HttpConfig.tcpKeepAliveCheckAfterDelay);

                    // A server-requested ping goes out at once on the current thread, separate
                    // from any ping that checkKeepAlive sends when pingAftReq is set.
                    if (ping && keepAlive != null) {
                        keepAlive.ping();
                    }

                    // The delay is in seconds. A positive delay moves the check to its own thread
                    // so this method returns without waiting.
                    if (delay > 0) {
                        final Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission.Thread", "Doing KAS check AFTER request in " + delay + "s.");
                                    // An interrupt only shortens the wait; the check below still
                                    // runs.
                                    Thread.sleep(delay * 1000L);
                                } catch (InterruptedException e) {
                                }
                                Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission.Thread", "KAS check AFTER request: ping=" + pingAftReq + ", reconnect=" + reconnectAftReq);
                                checkKeepAlive(resource, msg, pingAftReq, reconnectAftReq);
                            }
                        };
                        ThreadNames.setThreadName(thread, "AfterReqKasThread");
                        thread.start();
                    } else {
                        Logger.getLogger().debug(3, "HttpTransmissionControl.performTransmission", "KAS check AFTER request: ping=" + pingAftReq + ", reconnect=" + reconnectAftReq);
                        // With no delay, the check runs on the caller's thread before
                        // performTransmission returns.
                        checkKeepAlive(resource, msg, pingAftReq, reconnectAftReq);
                    }
                }
            } catch (Throwable t) {
                // Failures of the after-check are only logged, so they never replace the request's
                // own outcome.
                Logger.getLogger().info(3, "HttpTransmissionControl.performTransmission", "KAS AFTER REQ EXCEPTION! " + t.getMessage());
            }
        }
    }

    /**
     * Reports whether TimeoutTask fired for the current request. It is reset to false before each
     * worker start.
     */
    boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Only sets the flag. The polling loop does not branch on it, but it is passed into
     * ConnectTimeoutException when a timeout ends the request.
     */
    void abort() {
        aborted = true;
    }

    /**
     * Also clears transmissionOk. The polling loop checks error before transmissionOk, so a set
     * error is thrown either way.
     */
    void setError(final HttpException e) {
        error = e;
        transmissionOk = false;
    }

    /**
     * Marks the worker's success. It only ends the request once markInactive or a timeout clears
     * transmitting.
     */
    void markTransmissionOk() {
        transmissionOk = true;
    }

    /**
     * Clearing transmitting is what ends the polling loop. The outcome is then read from the other
     * flags.
     */
    void markInactive() {
        transmitting = false;
    }

    /**
     * performs HTTP Request.
     * @param resource Resource configuration.
     * @param msg Message
     * @param timeoutMs User-defined Timeout in ms. If -1 the timeout of the resource is used,
     *                  if 0 a default of 90 s is used unless resource.checkBeforeRequest is set.
     */
    @SneakyThrows
    public void performHttpRequest(final HttpConfig resource, final HttpMessage msg, final int timeoutMs) {
        int timeOut = timeoutMs;
        Timer timeoutTimer = null;
        // Filled by the transmission thread and logged in finally, whether the request succeeded
        // or not.
        final StringBuffer timing = new StringBuffer();
        // acquire a wake lock as long as we are transmitting
        final PowerManager.WakeLock wakeLock = NorlaniaApp.getInstance().getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:HttpTransmissionControl");
        final LogScope logScope = Logger.getLogger().scope(3, "HttpTransmission.performHttpRequest");
        try {
            // Created before the timer task, so the task can hold it and interrupt it.
            final HttpTransmissionThread transmissionThread = new HttpTransmissionThread(this, resource, msg, timing);

            // TIMEOUT TIMER
            final TimeoutTask timeoutTask = new TimeoutTask(transmissionThread);
            // The timer is created even when no timeout will be scheduled. finally cancels it in
            // every case.
            timeoutTimer = new Timer();
            Logger.getLogger().verbose(13, "HttpTransmission.performHttpRequest", "Timer created: " + timeoutTimer.hashCode() + " (Timeout)");
            // Timeout selection: a positive value is used as given. -1 takes
            // resource.timeoutMs if that is positive (it holds milliseconds, as
            // HttpConfig-Timeout with its default 45000). 0 becomes 90000 unless
            // checkBeforeRequest is set. Every other case ends as -1.
            if (timeOut > 0) {
                logScope.trace("scheduling TimeOutTask in " + timeOut);
            } else if (timeOut == -1 && resource.timeoutMs > 0) {
                timeOut = resource.timeoutMs;
                logScope.trace("scheduling TimeOutTask in " + timeOut);
            } else if (timeOut == 0 && !resource.mCheckBeforeRequest) {
                timeOut = 90000; // 90 s
                logScope.trace("scheduling TimeOutTask in " + timeOut);
            } else {
                // Example: timeoutMs -1 with resource.timeoutMs 0 ends here. No task is scheduled,
                // no wake lock is acquired, and the loop waits for the worker without limit.
                timeOut = -1;
            }

            // The identity hash is used only to tag log and error texts for this worker.
            final int compHashCode = System.identityHashCode(transmissionThread);

            if (timeOut >= 0) {
                // Scheduling happens before the flags below are reset, and the task fires after
                // timeOut ms on the timer's own thread.
                timeoutTimer.schedule(timeoutTask, timeOut);

                // now that we have a timeout we use a wake lock that actually times out
                wakeLock.setReferenceCounted(false);

                logScope.verbose("Acquiring WakeLock");
                // Example: a 45000 ms timeout acquires the wake lock for 50000 ms.
                wakeLock.acquire(timeOut + 5000); // the wake lock outlasts the timeout by 5s
            }

            // now do the request
            timedOut = false;
            // Flags are reset just before the worker starts, so values left over from an earlier
            // run on this object do not count.
            aborted = false;
            transmitting = true;
            Logger.getLogger().trace(6, "HttpTransmission.performHttpRequest", "starting transmission thread:" + compHashCode);
            transmissionThread.start();
            long lastOutput = 0;
            // A polling loop with no sleep. It leaves only through the break on success or one of
            // the throws.
            while (true) {
                if (!transmitting) {
                    if (timedOut) {
                        // A timeout is checked first, so it wins over any error the worker set at
                        // the same time.
                        throw new ConnectTimeoutException(aborted);
                    } else if (error != null) {
                        throw error; // transmission threw an error
                    } else if (!transmissionOk) {
                        // The worker went inactive without marking success or setting an error, so
                        // a generic HttpException is thrown.
                        final String error = "Unknown transmission error. Thread " + compHashCode + " stopped unexpectedly.";
                        logScope.warn(error);
                        throw new HttpException(error);
                    } else {
                        break; // OK :-)
                    }

                } else {
                    // Yields instead of sleeping, and logs a heartbeat at most about once per
                    // second.
                    Thread.yield();
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastOutput > 1000) {
                        logScope.trace("still alive...");
                        lastOutput = currentTimeMillis;
                    }
                }
            }
        } finally {
            // Timing is logged on success and failure alike.
            logScope.debug("ReqTiming: " + timing.toString());

            // make sure the wake lock is really released
            if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
                logScope.verbose("WakeLock released");
            } catch (final Throwable e) {
                // A failed release is logged and does not replace the request's own result or
                // exception.
                logScope.verbose("Failed to release WakeLock (might be \"under-locked\")");
            }
            }

            // cancel timer
            if (timeoutTimer != null) {
                // Cancelling discards the task if it has not fired yet and ends the timer's
                // thread.
                timeoutTimer.cancel();
            }
        }
    }

}

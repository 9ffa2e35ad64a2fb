/*
 * Opens a plain TCP socket from a "hostname:port" string and exposes its streams. connect must run
 * before the stream getters or close, because they all use the socket it creates. After
 * connecting, connect applies TCP options read from config, and a negative value leaves that
 * option at the platform default.
 */
package app.net.socket;

import de.norlania.core.app.Config;

import app.http.HttpConfig;

import app.net.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements Connection {

    /**
     * Null until connect succeeds.
     */
    private Socket socket;

    @Override
    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public void connect(String url) throws IOException {
        // The last colon splits host from port, so "example.org:8080" gives host "example.org" and
        // port 8080. A missing colon or a non-numeric port raises IllegalArgumentException rather
        // than IOException.
        int i = url.lastIndexOf(':');
        if (i < 0)
            throw new IllegalArgumentException("\"" + url + "\" is not in format hostname:port");
        String hostname = url.substring(0, i);
        int port;
        try {
            port = Integer.parseInt(url.substring(i + 1));
        } catch (NumberFormatException x) {
            throw new IllegalArgumentException("invalid port in \"" + url + "\"");
        }
        // The Socket constructor connects immediately, so the options below are applied to an
        // already open connection.
        socket = new Socket(hostname, port);
        
        // initialize connection according to config properties
        int tcpNoDelay = Config.getIntValue(HttpConfig.tcpDelay);   // 0 = activate no delay, > 0 = deactivate, < 0 = keep default
        int tcpLinger = Config.getIntValue(HttpConfig.tcpLinger);   // > 0 = linger timeout, 0 = disable linger, < 0 = keep default
        int tcpKeepAlive = Config.getIntValue(HttpConfig.tcpKeepAlive); // [1|0] = enable/disable = enable keep-alive
        int tcpRcvBuf = Config.getIntValue(HttpConfig.tcpRcvBuf); // > 0 = set custom buffer size for receiving packages
        int tcpSndBuf = Config.getIntValue(HttpConfig.tcpSndBuf); // > 0 = set custom buffer size for sending packages
        
        // Each option is set only when its value is in the applying range. For example, linger 5
        // enables a 5-second linger, linger 0 disables it, and linger -1 skips the call.
        if (tcpKeepAlive >= 0) {
            socket.setKeepAlive(tcpKeepAlive > 0);
        }
        if (tcpNoDelay >= 0) {
            socket.setTcpNoDelay(tcpNoDelay == 0);
        }
        if (tcpLinger >= 0) {
            socket.setSoLinger(tcpLinger > 0, tcpLinger);
        }
        if (tcpRcvBuf > 0) {
            socket.setReceiveBufferSize(tcpRcvBuf);
        }
        if (tcpSndBuf > 0) {
            socket.setSendBufferSize(tcpSndBuf);
        }

    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

}

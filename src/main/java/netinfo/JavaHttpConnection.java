/*
 * Wraps a single HttpURLConnection behind the Connection interface used by the network adapters.
 * The constructor only creates the connection object. Headers and the GET/POST choice must
 * therefore be set before openOutput, openInput, getStatus or header reads, which trigger the
 * actual connect. Most calls turn a NullPointerException thrown inside the connection into a
 * logged IOException, so callers deal with only one failure type.
 */
package netinfo;

import app.log.Logger;

import net.elvenia.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * This class manages an HTTP connection via HttpURLConnection. It provides
 * methods to write to and read from the server.
 */
public class JavaHttpConnection implements Connection {

	/**
	 * Created once in the constructor. Every method works on this same instance.
	 */
	private HttpURLConnection con;

	/**
	 * Create a new HttpConnection instance. After instance creation, it is possible to
	 * set the HTTP headers.
	 * 
	 * @param url
	 *            the url to connect to.
	 * @throws IOException
	 */
	public JavaHttpConnection(String url) throws IOException {
        // openConnection does not contact the server; the request goes out on the first stream,
        // status or header access.
        con = (HttpURLConnection) new URL(url).openConnection();
	}

    /**
     * Logs the failure and returns the same text, so the caller can reuse it as the IOException
     * message.
     */
    private String logConnectionFailure(String methodname, NullPointerException e) {
          String ret = "Probably caused by connection timeout: " + e.toString();
          Logger.getLogger().info(4, methodname, ret);
          return ret;
    }
  
	@Override
	public OutputStream openOutput() throws IOException {
        try {
            return con.getOutputStream();
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.getOutputStream", e));
        }
  }

	@Override
	public InputStream openInput() throws IOException {
        try {
            return con.getInputStream();
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.getInputStream", e));
        }
    }

	@Override
	public int getStatus() throws IOException {
        try {
            return con.getResponseCode();
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.getResponseCode", e));
        }
    }

	@Override
	public void close() throws IOException {
	    try {
            // After disconnect, this instance should not be used again for another request.
            con.disconnect();
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.close", e));
        }
	}

	@Override
	public long getSize() throws IOException {
        try {
            // The result is -1 when the response carries no usable Content-Length.
            return con.getContentLength();
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.getLength", e));
        }
	}

	@Override
	public void setHeader(String key, String value) throws IOException {
        try {
            con.addRequestProperty(key, value);
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.setRequestProperty", e));
        }
	}

	/** Set POST or GET. */
	@Override
	public void removeHeader(String key) throws IOException {
        // The key selects the request method rather than naming a header. With doOutput true,
        // HttpURLConnection sends POST for http URLs.
        try {
            if ("GET".equals(key))
              con.setDoOutput(false);
            else if ("POST".equals(key))
              con.setDoOutput(true);
            else
            	throw new IllegalArgumentException();
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.setRequestMethod", e));
        }
	}

	@Override
	public String getHeader(String key) throws IOException {
        try {
            // Returns null when the response has no header with this name.
            return con.getHeaderField(key);
        } catch (NullPointerException e) {
            throw new IOException(logConnectionFailure("J2seHttpUrlConnection.getHeaderField", e));
        }
	}

	@Override
	public InputStream wrap(InputStream is) throws IOException {
		// The GZIPInputStream constructor reads the gzip header at once and throws an IOException
		// if the stream is not gzip.
		return new GZIPInputStream(is);
	}

}

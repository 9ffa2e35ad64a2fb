/*
 * Abstracts a byte-stream connection: connect to a URL string, open input and output streams, then
 * close.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

    void connect(String url) throws IOException;

    void close() throws IOException;

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

}

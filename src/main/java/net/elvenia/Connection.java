/*
 * Abstracts a connection offering output and input streams, a status, a size, close, getting,
 * setting and removing headers, and a stream wrapper; every operation may throw IOException.
 */
package net.elvenia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

	// streams
	
	OutputStream openOutput() throws IOException;
	
	InputStream openInput() throws IOException;
	
	// status
	
	int getStatus() throws IOException;

	void close() throws IOException;
	
	long getSize() throws IOException;
	
	// request properties
	
	void setHeader(String key, String value) throws IOException;
	
	void removeHeader(String key) throws IOException;
	
	String getHeader(String key) throws IOException;
	
	InputStream wrap(InputStream stream) throws IOException;
}

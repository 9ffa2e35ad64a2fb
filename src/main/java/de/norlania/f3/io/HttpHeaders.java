package de.norlania.f3.io;

import app.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Convenience class for HTTP headers.
 */
class HttpHeaders extends Hashtable<String, String> {

  /**
   * The backing array of arrays.
   */
  private String[][] headers;

  /**
   * Constructs an HttpHeaders instance with <tt>initialHeaders</tt>.
   *
   * @param initialHeaders The initial headers.
   */
  HttpHeaders(String[][] initialHeaders) {
    // These pairs always come first in toPairArray, before any appended header.
    headers = initialHeaders;
  }

  /**
   * Appends a header to this HttpHeaders instance.
   *
   * @param key   The header name.
   * @param value The header value.
   */
  void append(String key, String value) {
    Logger.getLogger().trace(7, "HttpHeader.append()", "Appending (key=" + key + ", value=" + value + ")");
    // A repeated key replaces the earlier value, so appended headers are unique by name.
    put(key, value);
  }

  /**
   * Returns the headers as array of arrays.
   *
   * @return The headers as arrays.
   */
  String[][] toPairArray() {

    Enumeration<String> keys = keys();

    // One row per initial pair plus one per appended key, e.g. 3 initial and 2 appended give 5
    // rows. Appended rows follow Hashtable key order, which is unspecified.
    String[][] pair = new String[headers.length + this.size()][2];

    // Copies the row references, not the inner arrays.
    System.arraycopy(headers, 0, pair, 0, headers.length);

    for (int i = headers.length; keys.hasMoreElements(); i++) {
      String key = keys.nextElement();
      String value = get(key);
      pair[i][0] = key;
      pair[i][1] = value;
    }

    return pair;
  }

  /**
   * Tests this instance for equality with object <tt>o</tt>.
   *
   * @return true if both are equal, false otherwise.
   */
  @Override
  public synchronized boolean equals(Object o) {
    return super.equals(o);
  }

  /**
   * Returns the hash code.
   *
   * @return The hash code of this instance.
   */
  @Override
  public synchronized int hashCode() {
    return super.hashCode();
  }
}

/*
 * Export contract: write to a given OutputStream, or write code for an int argument.
 */
package app.core;

import java.io.OutputStream;

public interface Exporter {

    void writeTo(OutputStream outputStream);

    public void writeCode(int mapper);
}

/*
 * Defines an id-addressed store of byte-array records that can be appended, read, enumerated and
 * closed.
 */
package app.store;

import java.io.IOException;
import java.util.Enumeration;

public interface RecordStore {

    void addRecord(byte[] data, int offset, int numBytes);

    void close() throws IOException;

    Enumeration<?> enumerateRecords();

    int getNextRecordId();

    int getNumRecords();

    byte[] getRecord(int recordId);

}

/*
 * Keeps a named set of byte records in memory, loaded from and saved to one file. In that file
 * each record is a line and the final line holds a last-modified timestamp in milliseconds. The
 * constructor reads the whole file and numbers records from 1 in file order; addRecord appends
 * with the next id, and enumerateRecords returns records by ascending id. Nothing reaches the file
 * until close, which rewrites it and unregisters the store from NewlineRecordStoreManager.
 */
package app.store.newline;

import app.log.Logger;

import app.store.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *
 * this implementation reads and writes records to files with newline as separator each line. This will limit the stored data
 *
 */
public class NewlineRecordStore implements RecordStore {

    /**
     * Maps record id to bytes. Entries are only ever added, so ids run from 1 to size without
     * gaps.
     */
    private final Map<Integer, byte[]> records;

    private final Integer initialLimit = 100;
    private final Integer maxLimit = 200;
    /**
     * Last id handed out; it starts at 0, so the first record gets id 1.
     */
    private int recordIdCounter = 0;
    private long lastModifiedTime;
    private final File file;
    private final String recordStoreName;

    /**
     * Set under the instance lock by close and reset if saving fails.
     */
    private Boolean closed = false;

    public NewlineRecordStore(String recordStoreName, File file) throws FileNotFoundException {
        this.file = file;
        this.recordStoreName = recordStoreName;
        records = new Hashtable<Integer, byte[]>();

        try {
            if (file.exists() && file.length() > 0) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    ByteArrayOutputStream out = null;
                    try {
                        out = new ByteArrayOutputStream();
                        int b;
                        while ((b = in.read()) != -1) {
                            out.write(b);
                        }
                        out.close();
                    } catch (IOException x) {
                        throw x;
                    }
                    in.close();
                    // ISO-8859-1 maps each byte to one char, so getBytes with the same charset
                    // restores the original bytes. For the file content "ab\ncd\n42" the pieces
                    // are "ab", "cd" and "42", giving records 1 and 2 and then timestamp 42.
                    String[] strings = new String(out.toByteArray(), "ISO-8859-1").split("\n");
                    for (int i = 0; i < strings.length - 1; i++) {
                        String string = strings[i];
                        string = string.replaceAll("\\n", "\n");
                        records.put(nextRecordId(), string.getBytes("ISO-8859-1"));
                    }
                    try {
                        // A non-numeric last piece is logged and replaced by the file's
                        // modification time.
                        lastModifiedTime = Long.parseLong(strings[strings.length - 1]);
                    } catch (NumberFormatException x) {
                        Logger.getLogger().info(4,
                                "J2seNewlineSeparatedValuesRecordStore.<init>", x.getMessage());
                        lastModifiedTime = file.lastModified();
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } else {
                // A missing or empty file starts an empty store stamped with the current time.
                lastModifiedTime = System.currentTimeMillis();
            }
        } catch (IOException x) {
            // read errors are passed on without being declared
            throw sneakyThrow(x);
        }
    }

    /**
     * Throws an undeclared IOException once the store is closed.
     */
    private void checkOpen() {
        synchronized (this) {
            if (Boolean.TRUE.equals(closed)) {
                throw sneakyThrow(new IOException("RecordStore " + recordStoreName + " already closed."));
            }
        }
    }

    private synchronized Integer nextRecordId() {
        return ++recordIdCounter;
    }


    @Override
    public int getNumRecords() {
        checkOpen();
        return records.size();
    }

    @Override
    public byte[] getRecord(int recordId) {
        // A missing id raises an undeclared IOException rather than returning null.
        byte[] bytes = records.get(recordId);
        if (bytes == null) {
            throw sneakyThrow(new IOException("Record " + recordId + " not found in " + recordStoreName + "."));
        }
        return bytes;
    }

    @Override
    public void addRecord(byte[] data, int offset, int numBytes) {
        checkOpen();
        // Copies the slice so that later changes to the caller's array don't alter the record. An
        // out-of-range slice fails in arraycopy before anything is stored.
        byte[] dst = new byte[numBytes];
        System.arraycopy(data, offset, dst, 0, numBytes);
        records.put(nextRecordId(), dst);
        lastModifiedTime = System.currentTimeMillis();
    }

    @Override
    public int getNextRecordId() {
        // Equals the id addRecord will assign next, because ids are contiguous from 1 and records
        // are never removed.
        return records.size() + 1;
    }

    @Override
    public Enumeration<byte[]> enumerateRecords() {
        // Hashtable iteration order is unspecified, so keys are sorted to return records by
        // ascending id, which is also insertion order. The Vector is a snapshot.
        List<Integer> keys = new ArrayList<Integer>(records.keySet());
        Vector vector = new Vector();
        Collections.sort(keys);

        for (Integer key : keys) {
            byte[] bytes = records.get(key);
            vector.addElement(bytes);
        }
        return vector.elements();
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            // Only the first call goes on to save; later calls just mark the store closed again
            // and return.
            boolean alreadyClosed = Boolean.TRUE.equals(closed);
            closed = true;
            NewlineRecordStoreManager.removeOpenStore(recordStoreName);
            if (alreadyClosed) {
                return;
            }
        }
        try {
            // The file is deleted and rewritten: each record followed by a newline, then the
            // timestamp without one, which matches what the constructor parses.
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("Can't delete " + recordStoreName);
                }
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                Enumeration<byte[]> enumeration = enumerateRecords();
                while (enumeration.hasMoreElements()) {
                    out.write(enumeration.nextElement());
                    out.write("\n".getBytes());
                }
                out.write(("" + lastModifiedTime).getBytes());
            } finally {
                out.close();
            }
            NewlineRecordStoreManager.removeOpenStore(recordStoreName);
        } catch (IOException ex) {
            // A failure reopens the store so that close can be attempted again.
            synchronized (this) {
                closed = false;
            }
            throw ex;
        } catch (RuntimeException ex) {
            synchronized (this) {
                closed = false;
            }
            throw ex;
        }

    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // checked exception escapes unchanged. Returning RuntimeException lets callers write throw
        // sneakyThrow(x).
        throw (T) thrown;
    }

}

package de.norlania.f3.io;

import app.log.Logger;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Converters, um bei Read-Zugriffen die serialVersionUID zu ignorieren.
 */
public final class IgnoreUidConverters {

  public static final IgnoreUidConverters INSTANCE = new IgnoreUidConverters();

  private IgnoreUidConverters() {}

  /**
   * Returns an {@link FieldConverter} backed by {@link Serializable} that ignores the {@code serialVersionUID}.
   */
  public static final <T extends Serializable> FieldConverter<T> ignoreUidConverter() {
    // Stores values as Java-serialized blobs. Reading accepts blobs written with a different
    // serialVersionUID of the same class.
    return new FieldConverter<T>() {
      /**
       * Liest Bytes aus DB und wandelt sie mit {@link IgnoreUidObjectInputStream} in Objekt um.
       *
       * @param cursor Cursor
       * @param index  index of T
       */
      @Override
      public T fromCursorValue(Cursor cursor, int index) {
        ByteArrayInputStream bais = new ByteArrayInputStream(cursor.getBlob(index));

        // try block may fail with IOException, ClassNotFoundException, ClassCastException or outofmemory
        ObjectInputStream ignoreUUIDObjectInputStream = null;
        try {
          ignoreUUIDObjectInputStream = new IgnoreUidObjectInputStream(bais);
          // Each failure caught below yields null instead of an exception, so callers must handle
          // a null field. Errors and other runtime exceptions still propagate.
          return (T) (Serializable) (ignoreUUIDObjectInputStream.readObject());
        } catch (IOException e) {
          logFailure("fromCursorValue", "Read from byte array failed due to IOException: " + e.getMessage());
          return null;
        } catch (ClassNotFoundException e) {
          logFailure("fromCursorValue", "Read from byte array failed due to ClassNotFoundException: " + e.getMessage());
          return null;
        } catch (ClassCastException e) {
          logFailure("fromCursorValue", "Read from byte array failed due to ClassCastException: " + e.getMessage());
          return null;
        } finally {
          // The stream stays null if its constructor failed on the header, which is why bais is
          // closed separately.
          if (ignoreUUIDObjectInputStream != null) {
            // catch block may fail with IOException
            try {
              ignoreUUIDObjectInputStream.close();
            } catch (IOException e) {
              logFailure("fromCursorValue", "Error closing ignoreUUIDObjectInputStream due to IOException: " + e.getMessage());
            }
          }

          // catch block may fail with IOException
          try {
            bais.close();
          } catch (IOException e) {
            logFailure("fromCursorValue", "Error closing ignoreUUIDObjectInputStream due to IOException: " + e.getMessage());
          }
        }
      }

      @Override
      public EntityConverter.ColumnType getColumnType() {
        return EntityConverter.ColumnType.BLOB;
      }

      /**
       * Schreibt Objekt in DB.
       *
       * @param obj         Object to convert
       * @param columnName  Name of the column
       * @param contentValues ContentValues
       */
      @Override
      public void toContentValue(T obj, String columnName, ContentValues contentValues) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // try block may fail with IOException, close block may fail with IOException
        ObjectOutputStream oos = null;
        try {
          oos = new ObjectOutputStream(baos);
          oos.writeObject(obj);
        } catch (IOException e) {
          logFailure("toContentValue", "Write to byte array failed");
          // On write failure an empty blob is stored. Reading it back fails in the stream
          // constructor and returns null.
          contentValues.put(columnName, new byte[0]);
          return;
        } finally {
          if (oos != null) {
            // catch block may fail with IOException
            try {
              oos.close();
            } catch (IOException e) {
              logFailure("toContentValue", "Error closing ObjectOutputStream");
            }
          }

          // catch block may fail with IOException
          try {
            baos.close();
          } catch (IOException e) {
            logFailure("toContentValue", "Error closing ByteArrayOutputStream");
          }
        }
        // Read only after oos.close(), which flushes buffered block data; reading earlier could
        // give a truncated blob.
        contentValues.put(columnName, baos.toByteArray());
      }

      private void logFailure(String function, String message) {
        Logger.getLogger().warn(4, "IgnoreUIDSerializableConverter." + function,
            message);
      }
    };
  }

  private static final class IgnoreUidObjectInputStream extends ObjectInputStream {
    /**
     * Constructs an IgnoreUUIDObjectInputStream that uses in as its underlying input stream.
     *
     * @param in the underlying input stream
     */
    public IgnoreUidObjectInputStream(InputStream in) throws IOException {
      super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
      ObjectStreamClass input = super.readClassDescriptor();
      Class<?> localClass;
      try {
        localClass = Class.forName(input.getName());
      } catch (ClassNotFoundException e) {
        Logger.getLogger().warn(4, "IgnoreUUIDObjectInputStream.readClassDescriptor",
            "No local class '" + input.getName() + "': " + e.getMessage());
        // An unknown class passes through unchanged, so readObject then fails with
        // ClassNotFoundException and the field reads as null.
        return input;
      }
      ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
      // lookup returns null for a class that is not Serializable; the stream descriptor is then
      // kept.
      if (localClassDescriptor != null) { // only if class implements serializable
        final long localUID = localClassDescriptor.getSerialVersionUID();
        final long streamUID = input.getSerialVersionUID();
        if (streamUID != localUID) {
          Logger.getLogger().debug(4, "IgnoreUUIDObjectInputStream.readClassDescriptor",
              "Ungleiche UIDs bewusst ignoriert: (" + localUID + ", stream: " + streamUID + ")");
          // Swapping in the local descriptor skips the UID check. The stream data must still fit
          // the local class's field layout.
          input = localClassDescriptor;
        }
      }
      return input;
    }
  }

}

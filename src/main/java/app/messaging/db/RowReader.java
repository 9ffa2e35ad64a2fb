package app.messaging.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of a query on the messaging tables, one object a row, and releases the query.
 */
final class RowReader {

    interface Row<T> {
        /** The object of the cursor's current row; columns holds the indices of the named columns. */
        T read(Cursor cursor, int[] columns);
    }

    private RowReader() {
    }

    static <T> List<T> readRows(RoomDatabase db, RoomSQLiteQuery statement, Row<T> row, String... columnNames) {
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, statement, false, null);
        try {
            final int[] _columns = new int[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                _columns[i] = CursorUtil.getColumnIndexOrThrow(_cursor, columnNames[i]);
            }
            final List<T> _result = new ArrayList<T>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(row.read(_cursor, _columns));
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    static Long getLongOrNull(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getLong(column);
    }

    static String getStringOrNull(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getString(column);
    }
}

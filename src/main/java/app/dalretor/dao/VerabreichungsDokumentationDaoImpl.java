/*
 * Stores and reads VerabreichungsDokumentation rows in the verabreichungsdokumentationen table of
 * a Room database. Writes go through adapter objects built once in the constructor; each pairs an
 * SQL string with a bind method that fills the placeholders by position. Reads acquire a pooled
 * query, run it, and map every cursor row back into an entity. One RoomConverters instance serves
 * both directions: it turns the two structured fields into JSON text and back, and the two dates
 * into long values and back. Both directions must stay symmetric, or a stored value will not read
 * back as the value written.
 */
package app.dalretor.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import de.norlania.mediplan.io.room.RoomConverters;
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.VerabreichungsDokumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class VerabreichungsDokumentationDaoImpl extends AbstractVerabreichungsDokumentationDao {
    /**
     * The database that every adapter and query runs against. It also owns the transaction in
     * insertRows() and the suspending-transaction check.
     */
    private final RoomDatabase database;
    /**
     * Created per DAO instance and used both when binding and when mapping rows. The JSON and long
     * forms written by the adapters are therefore the ones the readers parse.
     */
    private final RoomConverters converters;
    private final EntityInsertionAdapter<VerabreichungsDokumentation> insertAdapter;
    /**
     * Deletes the row whose id matches the entity's id. The other fields play no part.
     */
    private final EntityDeletionOrUpdateAdapter<VerabreichungsDokumentation> deleteAdapter;
    /**
     * Rewrites all six columns of the row selected by the entity's current id.
     */
    private final EntityDeletionOrUpdateAdapter<VerabreichungsDokumentation> updateAdapter;
    /**
     * A reusable compiled statement with no WHERE clause, so running it empties the whole table.
     */
    private final SharedSQLiteStatement clearAdapter;

    /**
     * Builds all adapters against the given database. Room compiles each statement only when its
     * adapter is first used, so constructing the DAO runs no SQL.
     */
    public VerabreichungsDokumentationDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        converters = new RoomConverters();
        // The insert adapter's bind() converts positions 1 to 6 exactly as updateAdapter's bind()
        // does. A change to one conversion must be made in both places.
        insertAdapter = new EntityInsertionAdapter<VerabreichungsDokumentation>(database) {
            @Override
            public String createQuery() {
                // The six placeholders are filled by position in bind() below, so reordering columns
                // here means reordering the bindings. OR ABORT makes a constraint conflict abort
                // the statement.
                return "INSERT OR ABORT INTO `verabreichungsdokumentationen` (`id`,`dalretor_ref_id`,`verabreichungsumfang`,`einnahmezeitpunkt`,`einnahmetag`,`dokumentationszeitpunkt`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VerabreichungsDokumentation value) {
                // Only id may be absent. dalretor_ref_id is always bound from a primitive value.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }

                statement.bindLong(2, value.getDalretorRefId());
                // A null result from the converter is stored as SQL NULL, not as text. The readers
                // turn NULL back into a null string before calling the reverse converter.
                String verabreichungsumfangJson = converters.verabreichungsUmfangToJson(value.getVerabreichungsUmfang());
                if (verabreichungsumfangJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, verabreichungsumfangJson);
                }
                String einnahmezeitpunktJson = converters.einnahmezeitpunktToJson(value.getEinnahmezeitpunkt());
                if (einnahmezeitpunktJson == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, einnahmezeitpunktJson);
                }
                // Dates pass through dateToLong, and the result is bound unchanged as a long. A
                // null result becomes SQL NULL in column 5, and the same rule applies to column 6
                // below.
                Long einnahmetagMillis = converters.dateToLong(value.getEinnahmeTag());
                if (einnahmetagMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, einnahmetagMillis);
                }
                Long dokumentationszeitpunktMillis = converters.dateToLong(value.getDokumentationsZeitpunkt());
                if (dokumentationszeitpunktMillis == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, dokumentationszeitpunktMillis);
                }
            }
        };
        // Delete adapter. It binds only the id into the WHERE clause. A null id binds NULL, which
        // matches no row.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<VerabreichungsDokumentation>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `verabreichungsdokumentationen` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VerabreichungsDokumentation value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<VerabreichungsDokumentation>(database) {
            @Override
            public String createQuery() {
                // The same getId() both sets id at position 1 and selects the row at position 7,
                // so the row keeps its id. For example, an entity with id 12 binds 12 at both
                // positions. OR ABORT aborts the statement if a constraint conflicts.
                return "UPDATE OR ABORT `verabreichungsdokumentationen` SET `id` = ?,`dalretor_ref_id` = ?,`verabreichungsumfang` = ?,`einnahmezeitpunkt` = ?,`einnahmetag` = ?,`dokumentationszeitpunkt` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VerabreichungsDokumentation value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }

                statement.bindLong(2, value.getDalretorRefId());
                String verabreichungsumfangJson = converters.verabreichungsUmfangToJson(value.getVerabreichungsUmfang());
                if (verabreichungsumfangJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, verabreichungsumfangJson);
                }
                String einnahmezeitpunktJson = converters.einnahmezeitpunktToJson(value.getEinnahmezeitpunkt());
                if (einnahmezeitpunktJson == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, einnahmezeitpunktJson);
                }
                Long einnahmetagMillis = converters.dateToLong(value.getEinnahmeTag());
                if (einnahmetagMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, einnahmetagMillis);
                }
                Long dokumentationszeitpunktMillis = converters.dateToLong(value.getDokumentationsZeitpunkt());
                if (dokumentationszeitpunktMillis == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, dokumentationszeitpunktMillis);
                }
                // Position 7 feeds the WHERE clause. A null id binds NULL here, and because = NULL
                // is never true in SQL, the update then changes no row.
                if (value.getId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getId());
                }
            }
        };
        // A shared statement that Room compiles once and reuses each time it is acquired.
        clearAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM verabreichungsdokumentationen";
            }
        };
    }

    /**
     * Returns an empty list. The converters this class uses are created directly in the
     * constructor rather than declared here.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns every row of the table as a new list. Row order is whatever SQLite yields, since the
     * query has no ORDER BY. An empty table gives an empty list.
     */
    @Override
    protected List<VerabreichungsDokumentation> queryAll() {
        // Acquired from Room's query pool with zero argument slots, since the SQL has no
        // placeholders. The finally block must release it so the pool can reuse it.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM verabreichungsdokumentationen", 0);
        // Room's guard against running this blocking query inside a suspending transaction. It
        // throws in that case, before any cursor is opened.
        this.database.assertNotSuspendingTransaction();
        // Passing false means the result is not copied into memory and no cancellation signal is
        // used. The cursor is therefore read lazily and must stay open until mapping ends.
        Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the mapping does
            // not depend on the table's column order. A missing column throws here, before any row
            // is read.
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfDalretorRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dalretor_ref_id");
            int _cursorIndexOfVerabreichungsUmfang = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "verabreichungsumfang");
            int _cursorIndexOfEinnahmezeitpunkt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "einnahmezeitpunkt");
            int _cursorIndexOfEinnahmeTag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "einnahmetag");
            int _cursorIndexOfDokumentationsZeitpunkt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dokumentationszeitpunkt");
            // Presized to the cursor's row count, so adding entities never makes the list grow.
            List<VerabreichungsDokumentation> result = new ArrayList<>(_cursor.getCount());

            // Each row produces exactly one entity. The loop stops when moveToNext() returns false
            // after the last row.
            while (_cursor.moveToNext()) {
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                // Read with getLong and no null check, because the entity takes this value as a
                // primitive long. This matches the bindLong calls in the adapters.
                long _tmpDalretorRefId = _cursor.getLong(_cursorIndexOfDalretorRefId);
                VerabreichungsDokumentation.VerabreichungsUmfang _tmpVerabreichungsUmfang;
                String __tmp;
                if (_cursor.isNull(_cursorIndexOfVerabreichungsUmfang)) {
                    __tmp = null;
                } else {
                    __tmp = _cursor.getString(_cursorIndexOfVerabreichungsUmfang);
                }

                // The null check above means a NULL column reaches the converter only as a null
                // string. What the converter returns for null is defined by the converter.
                _tmpVerabreichungsUmfang = converters.jsonToVerabreichungsUmfang(__tmp);
                EinnahmezeitpunktInfo _tmpEinnahmezeitpunkt;
                String __tmp_1;
                if (_cursor.isNull(_cursorIndexOfEinnahmezeitpunkt)) {
                    __tmp_1 = null;
                } else {
                    __tmp_1 = _cursor.getString(_cursorIndexOfEinnahmezeitpunkt);
                }

                _tmpEinnahmezeitpunkt = converters.jsonToEinnahmezeitpunkt(__tmp_1);
                Long _tmp;
                Date _tmpEinnahmeTag;
                if (_cursor.isNull(_cursorIndexOfEinnahmeTag)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEinnahmeTag);
                }

                // longToDate reverses the dateToLong used by the bind methods. A NULL column
                // arrives here as a null Long.
                _tmpEinnahmeTag = converters.longToDate(_tmp);
                Long _tmp_2;
                Date _tmpDokumentationsZeitpunkt;
                if (_cursor.isNull(_cursorIndexOfDokumentationsZeitpunkt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDokumentationsZeitpunkt);
                }

                _tmpDokumentationsZeitpunkt = converters.longToDate(_tmp_2);
                // The arguments follow the same order as the insert's columns. Reordering them
                // would put values into the wrong fields.
                VerabreichungsDokumentation _item = new VerabreichungsDokumentation(_tmpId, _tmpDalretorRefId, _tmpVerabreichungsUmfang, _tmpEinnahmezeitpunkt, _tmpEinnahmeTag, _tmpDokumentationsZeitpunkt);
                result.add(_item);
            }

            // Returned from inside try, so the finally block still closes the cursor and releases
            // the query.
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds rows whose dalretor_ref_id equals dalretorId and whose stored JSON text equals the
     * JSON of einnahmezeitpunkt. The second test compares text, so a row matches only when the
     * converter produced the identical string for both values. Returns an empty list when nothing
     * matches.
     */
    @Override
    public List<VerabreichungsDokumentation> findByDalretorAndTime(long dalretorId,
                                                                     EinnahmezeitpunktInfo einnahmezeitpunkt) {
        // The count of 2 reserves two argument slots, one for each placeholder bound below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM verabreichungsdokumentationen WHERE dalretor_ref_id = ? AND einnahmezeitpunkt = ?", 2);
        _statement.bindLong(1, dalretorId);
        // The argument goes through the same converter used when writing rows. That shared
        // converter is what makes the text comparison in the WHERE clause line up with stored
        // values.
        String einnahmezeitpunktJson = converters.einnahmezeitpunktToJson(einnahmezeitpunkt);
        // A null JSON result binds NULL. Since einnahmezeitpunkt = NULL is never true in SQL, the
        // query then returns an empty list.
        if (einnahmezeitpunktJson == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, einnahmezeitpunktJson);
        }

        // Throws when called inside a suspending transaction, before the query runs.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // The lookup and row mapping below repeat those in queryAll(). A change to the column
            // mapping must be copied into both methods.
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfDalretorRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dalretor_ref_id");
            int _cursorIndexOfVerabreichungsUmfang = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "verabreichungsumfang");
            int _cursorIndexOfEinnahmezeitpunkt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "einnahmezeitpunkt");
            int _cursorIndexOfEinnahmeTag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "einnahmetag");
            int _cursorIndexOfDokumentationsZeitpunkt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dokumentationszeitpunkt");
            // Presized to the number of matching rows.
            List<VerabreichungsDokumentation> result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                long _tmpDalretorRefId = _cursor.getLong(_cursorIndexOfDalretorRefId);
                VerabreichungsDokumentation.VerabreichungsUmfang _tmpVerabreichungsUmfang;
                String __tmp;
                if (_cursor.isNull(_cursorIndexOfVerabreichungsUmfang)) {
                    __tmp = null;
                } else {
                    __tmp = _cursor.getString(_cursorIndexOfVerabreichungsUmfang);
                }

                // The converter receives null for a NULL column, just as in queryAll().
                _tmpVerabreichungsUmfang = converters.jsonToVerabreichungsUmfang(__tmp);
                EinnahmezeitpunktInfo _tmpEinnahmezeitpunkt;
                String __tmp_1;
                if (_cursor.isNull(_cursorIndexOfEinnahmezeitpunkt)) {
                    __tmp_1 = null;
                } else {
                    __tmp_1 = _cursor.getString(_cursorIndexOfEinnahmezeitpunkt);
                }

                _tmpEinnahmezeitpunkt = converters.jsonToEinnahmezeitpunkt(__tmp_1);
                Long _tmp;
                Date _tmpEinnahmeTag;
                if (_cursor.isNull(_cursorIndexOfEinnahmeTag)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEinnahmeTag);
                }

                _tmpEinnahmeTag = converters.longToDate(_tmp);
                Long _tmp_2;
                Date _tmpDokumentationsZeitpunkt;
                if (_cursor.isNull(_cursorIndexOfDokumentationsZeitpunkt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDokumentationsZeitpunkt);
                }

                _tmpDokumentationsZeitpunkt = converters.longToDate(_tmp_2);
                VerabreichungsDokumentation _item = new VerabreichungsDokumentation(_tmpId, _tmpDalretorRefId, _tmpVerabreichungsUmfang, _tmpEinnahmezeitpunkt, _tmpEinnahmeTag, _tmpDokumentationsZeitpunkt);
                result.add(_item);
            }

            // Returned inside try; the finally block still runs before the caller receives the
            // list.
            return result;
        } finally {
            // The cursor is closed and the pooled query released on every path. This includes a
            // throw from getColumnIndexOrThrow or from a converter.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<Long> insertRows(VerabreichungsDokumentation... items) {
        // setTransactionSuccessful() is reached only when the insert returned without throwing,
        // while endTransaction() runs in every case.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        List<Long> ids;
        try {
            // Inserts the items in array order and returns one row id per item, in the same order.
            // An empty array inserts nothing and yields an empty list. If an abort occurs on any
            // item, inserts already made in this call are rolled back, because the transaction is
            // never marked successful.
            ids = insertAdapter.insertAndReturnIdsList(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return ids;
    }
}

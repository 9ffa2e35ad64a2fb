package app.messaging.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.norlania.mediplan.io.room.RoomConverters;
import de.norlania.mediplan.models.messaging.MessageThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accessor for the message_threads table. The message ids are stored as JSON text through
 * RoomConverters.
 */
public final class MessageThreadDaoImpl extends MessageThreadDaoBase {
    private final RoomDatabase __db;
    private final RoomConverters __roomConverters;
    private final EntityInsertionAdapter<MessageThread> __insertionAdapterOfMessageThread;

    public MessageThreadDaoImpl(RoomDatabase database) {
        super();
        this.__db = database;
        this.__roomConverters = new RoomConverters();
        this.__insertionAdapterOfMessageThread = new EntityInsertionAdapter<MessageThread>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `message_threads` (`id`,`verabreichung_dokumentation_ref_id`,`messages_ref_ids`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageThread value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getVerabreichungsDokumentationRefId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getVerabreichungsDokumentationRefId());
                }
                final String _tmp = __roomConverters.longListToJson(value.getMessageRefIds());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    protected List<MessageThread> queryAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message_threads", 0);
        return readThreads(_statement);
    }

    @Override
    public MessageThread findByDocumentationRefId(long documentationRefId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message_threads WHERE verabreichung_dokumentation_ref_id = ?", 1);
        _statement.bindLong(1, documentationRefId);
        final List<MessageThread> _threads = readThreads(_statement);
        return _threads.isEmpty() ? null : _threads.get(0);
    }

    private List<MessageThread> readThreads(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfVerabreichungsDokumentationRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "verabreichung_dokumentation_ref_id");
            final int _cursorIndexOfMessageRefIds = CursorUtil.getColumnIndexOrThrow(_cursor, "messages_ref_ids");
            final List<MessageThread> _result = new ArrayList<MessageThread>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final Long _tmpVerabreichungsDokumentationRefId;
                if (_cursor.isNull(_cursorIndexOfVerabreichungsDokumentationRefId)) {
                    _tmpVerabreichungsDokumentationRefId = null;
                } else {
                    _tmpVerabreichungsDokumentationRefId = _cursor.getLong(_cursorIndexOfVerabreichungsDokumentationRefId);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfMessageRefIds)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfMessageRefIds);
                }
                final List<Long> _tmpMessageRefIds = __roomConverters.jsonToLongList(_tmp);
                _result.add(new MessageThread(_tmpId, _tmpVerabreichungsDokumentationRefId, _tmpMessageRefIds));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<Long> insertRows(MessageThread... items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfMessageThread.insertAndReturnIdsList(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}

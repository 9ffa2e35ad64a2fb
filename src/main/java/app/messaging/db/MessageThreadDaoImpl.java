/*
 * Reads and writes MessageThread rows in the message_threads table of a Room database. A thread's
 * list of message ids is turned into JSON text through RoomConverters on insert and turned back
 * into a list on read. Every query passes through readThreads and RowReader, which releases the
 * statement after reading. Inserts run in a single transaction, and findByDocumentationRefId looks
 * up a thread by its administration record.
 */
package app.messaging.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.norlania.mediplan.io.room.RoomConverters;
import de.norlania.mediplan.models.messaging.MessageThread;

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
        // This one converter instance is shared by bind, which writes the JSON, and readThreads,
        // which parses it, so both directions use the same format.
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
                // When the converter returns null for the id list, the column is stored as NULL
                // instead of text.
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
        // Only the record's id is bound. If more rows share that id, each one is read, but only
        // the first is returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message_threads WHERE verabreichung_dokumentation_ref_id = ?", 1);
        _statement.bindLong(1, documentationRefId);
        final List<MessageThread> _threads = readThreads(_statement);
        // An empty result gives null, as MessageThreadDaoBase documents; callers must check for
        // it.
        return _threads.isEmpty() ? null : _threads.get(0);
    }

    private List<MessageThread> readThreads(RoomSQLiteQuery _statement) {
        // The third column holds JSON text that is parsed back into a list of longs. A NULL column
        // is passed to jsonToLongList as null.
        return RowReader.readRows(__db, _statement, (_cursor, _columns) -> new MessageThread(RowReader.getLongOrNull(_cursor, _columns[0]),
                RowReader.getLongOrNull(_cursor, _columns[1]), __roomConverters.jsonToLongList(RowReader.getStringOrNull(_cursor, _columns[2]))),
                "id", "verabreichung_dokumentation_ref_id", "messages_ref_ids");
    }

    @Override
    protected List<Long> insertRows(MessageThread... items) {
        __db.assertNotSuspendingTransaction();
        // If any thread fails to insert, for example on an OR ABORT conflict, the exception skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the call.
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

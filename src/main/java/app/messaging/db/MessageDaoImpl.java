/*
 * Reads and writes Message rows in the messages table of a Room database. Each query builds a
 * RoomSQLiteQuery and hands it to readMessages, where RowReader maps every row to a Message by
 * column name and then releases the statement. Inserts go through one insertion adapter inside a
 * transaction. The class supplies the read and insert hooks of StorageAccessor and the id lookup
 * that MessageDaoBase.findByThread relies on.
 */
package app.messaging.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.norlania.mediplan.models.messaging.Message;

import java.util.Collections;
import java.util.List;

/**
 * Accessor for the messages table.
 */
public final class MessageDaoImpl extends MessageDaoBase {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

    public MessageDaoImpl(RoomDatabase database) {
        super();
        this.__db = database;
        // The adapter's statement is built from createQuery and filled by bind once per item.
        // Because of OR ABORT, a constraint conflict makes the insert throw instead of replacing
        // or skipping the row.
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `messages` (`id`,`author`,`content`,`timestamp_created`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                // A null id, author or content is bound as SQL NULL. Binding a null boxed value
                // directly would fail to unbox.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getAuthor() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAuthor());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                // The creation timestamp is a primitive long, so it is always bound and never
                // NULL.
                stmt.bindLong(4, value.getTimestampCreated());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    protected List<Message> queryAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages", 0);
        return readMessages(_statement);
    }

    @Override
    public List<Message> findByIds(List<Long> ids) {
        // One placeholder is added for each id. For example, ids [4, 7] give "... IN (?,?)" with 4
        // bound at index 1 and 7 at index 2. A duplicate id still matches its row only once, and
        // the result follows table order, not the order of ids.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM messages WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null id is bound as NULL, and NULL never matches in an IN list, so it adds no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        return readMessages(_statement);
    }

    private List<Message> readMessages(RoomSQLiteQuery _statement) {
        // The column names are listed in the same order as the _columns indices the lambda reads.
        // A change to one must be matched in the other.
        return RowReader.readRows(__db, _statement, (_cursor, _columns) -> new Message(RowReader.getLongOrNull(_cursor, _columns[0]),
                RowReader.getStringOrNull(_cursor, _columns[1]), RowReader.getStringOrNull(_cursor, _columns[2]), _cursor.getLong(_columns[3])),
                "id", "author", "content", "timestamp_created");
    }

    @Override
    protected List<Long> insertRows(Message... items) {
        __db.assertNotSuspendingTransaction();
        // Running all items in one transaction means that if any insert throws, endTransaction
        // runs without setTransactionSuccessful and the whole batch is rolled back.
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfMessage.insertAndReturnIdsList(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}

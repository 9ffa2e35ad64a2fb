/*
 * Maps SchluesselTabellenItem objects to and from the mediplan_schluessel_tabellen_item table
 * through Room, with every statement tied to the one RoomDatabase passed to the constructor. The
 * constructor builds a reusable statement holder for each write: insert, delete by id, update by
 * id, and delete all. queryAll and findByCode build a fresh query on each call, read the five
 * columns by name into new items, and close the cursor and release the query in a finally block.
 * insertRows runs the whole batch in one transaction, so the items are stored together or not at
 * all.
 */
package app.dalretor.dao2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SchluesselTabellenItemDaoImpl extends AbstractSchluesselTabellenItemDao {
   private final RoomDatabase database;
   /**
    * Binds the five fields in column order for each inserted entity, and returns the new row ids.
    */
   private final EntityInsertionAdapter<SchluesselTabellenItem> insertionAdapter;
   private final EntityDeletionOrUpdateAdapter<SchluesselTabellenItem> deletionAdapter;
   /**
    * Rewrites all five columns of the row whose id equals the entity's id.
    */
   private final EntityDeletionOrUpdateAdapter<SchluesselTabellenItem> updateAdapter;
   /**
    * Clears the whole table; SharedSQLiteStatement lets the compiled statement be reused between
    * calls.
    */
   private final SharedSQLiteStatement deleteAllStatement;

   public SchluesselTabellenItemDaoImpl(RoomDatabase __db) {
      this.database = __db;
      this.insertionAdapter = new EntityInsertionAdapter<SchluesselTabellenItem>(__db) {
         @Override
         public String createQuery() {
            // nullif(?, 0) binds an id of 0 as NULL, so an entity not yet stored (the parsers
            // build them with id 0) does not insert a literal key 0. OR ABORT makes a constraint
            // conflict, such as a duplicate id, fail the statement with an exception.
            return "INSERT OR ABORT INTO `mediplan_schluessel_tabellen_item` (`id`,`code`,`kurztext`,`oid`,`version`) VALUES (nullif(?, 0),?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, SchluesselTabellenItem entity) {
            // Placeholders are 1-based and follow the column list: id, code, kurztext, oid,
            // version.
            statement.bindLong(1, entity.getId());
            // A null string is bound with bindNull, because Android's bindString rejects a null
            // value.
            if (entity.getCode() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getCode());
            }

            if (entity.getKurztext() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getKurztext());
            }

            if (entity.getOid() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getOid());
            }

            if (entity.getVersion() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getVersion());
            }

         }
      };
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SchluesselTabellenItem>(__db) {
         @Override
         public String createQuery() {
            // Only the id is matched, so the other fields of the passed entity play no part.
            return "DELETE FROM `mediplan_schluessel_tabellen_item` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, SchluesselTabellenItem entity) {
            statement.bindLong(1, entity.getId());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<SchluesselTabellenItem>(__db) {
         @Override
         public String createQuery() {
            // The SET id and the WHERE id both come from getId, so the row keeps its key. If no
            // row has that id, nothing changes.
            return "UPDATE OR ABORT `mediplan_schluessel_tabellen_item` SET `id` = ?,`code` = ?,`kurztext` = ?,`oid` = ?,`version` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, SchluesselTabellenItem entity) {
            statement.bindLong(1, entity.getId());
            if (entity.getCode() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getCode());
            }

            if (entity.getKurztext() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getKurztext());
            }

            if (entity.getOid() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getOid());
            }

            if (entity.getVersion() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getVersion());
            }

            // Slot 6 is the WHERE id, bound after the five SET values to follow placeholder order.
            statement.bindLong(6, entity.getId());
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM mediplan_schluessel_tabellen_item";
         }
      };
   }

   @Override
   protected List<SchluesselTabellenItem> queryAll() {
      String _sql = "SELECT * FROM mediplan_schluessel_tabellen_item";
      // The query takes no arguments. It comes from a shared pool and must be released after use,
      // which the finally block below does.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      this.database.assertNotSuspendingTransaction();
      // Passes no cancellation signal; the cursor is closed in the finally block.
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List<SchluesselTabellenItem> _resultList;
      try {
         // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow throws
         // if the table lacks a column.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
         int _cursorIndexOfKurztext = CursorUtil.getColumnIndexOrThrow(_cursor, "kurztext");
         int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
         int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
         // Sizes the list to the row count; an empty table gives an empty list, not null.
         List<SchluesselTabellenItem> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long _tmpId = _cursor.getLong(_cursorIndexOfId);
            String _tmpCode;
            // Each nullable column is checked with isNull, so a NULL in the database becomes a
            // null field on the item.
            if (_cursor.isNull(_cursorIndexOfCode)) {
               _tmpCode = null;
            } else {
               _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }

            String _tmpKurztext;
            if (_cursor.isNull(_cursorIndexOfKurztext)) {
               _tmpKurztext = null;
            } else {
               _tmpKurztext = _cursor.getString(_cursorIndexOfKurztext);
            }

            String _tmpOid;
            if (_cursor.isNull(_cursorIndexOfOid)) {
               _tmpOid = null;
            } else {
               _tmpOid = _cursor.getString(_cursorIndexOfOid);
            }

            String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
               _tmpVersion = null;
            } else {
               _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }

            SchluesselTabellenItem _item = new SchluesselTabellenItem(_tmpId, _tmpCode, _tmpKurztext, _tmpOid, _tmpVersion);
            _result.add(_item);
         }

         _resultList = _result;
      } finally {
         // The cursor is closed and the query returned to the pool even when reading a row throws.
         _cursor.close();
         _statement.release();
      }

      return _resultList;
   }

   @Override
   public SchluesselTabellenItem findByCode(String code) {
      String _sql = "SELECT * FROM mediplan_schluessel_tabellen_item WHERE code = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      // A null code binds NULL, and because code = NULL is never true in SQL, this call then
      // returns null.
      if (code == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, code);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      SchluesselTabellenItem _found;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
         int _cursorIndexOfKurztext = CursorUtil.getColumnIndexOrThrow(_cursor, "kurztext");
         int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
         int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
         SchluesselTabellenItem _result;
         // Only the first row is read. With no ORDER BY in the query, if several rows share a
         // code, which one is returned is not fixed.
         if (_cursor.moveToFirst()) {
            long _tmpId = _cursor.getLong(_cursorIndexOfId);
            String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
               _tmpCode = null;
            } else {
               _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }

            String _tmpKurztext;
            if (_cursor.isNull(_cursorIndexOfKurztext)) {
               _tmpKurztext = null;
            } else {
               _tmpKurztext = _cursor.getString(_cursorIndexOfKurztext);
            }

            String _tmpOid;
            if (_cursor.isNull(_cursorIndexOfOid)) {
               _tmpOid = null;
            } else {
               _tmpOid = _cursor.getString(_cursorIndexOfOid);
            }

            String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
               _tmpVersion = null;
            } else {
               _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }

            _result = new SchluesselTabellenItem(_tmpId, _tmpCode, _tmpKurztext, _tmpOid, _tmpVersion);
         } else {
            // No matching row gives null rather than an exception.
            _result = null;
         }

         _found = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _found;
   }

   @Override
   protected List<Long> insertRows(SchluesselTabellenItem... items) {
      this.database.assertNotSuspendingTransaction();
      // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
      // every row of this call.
      this.database.beginTransaction();

      List<Long> _ids;
      try {
         // Gives one row id per item in argument order; an empty array yields an empty list.
         List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(items);
         this.database.setTransactionSuccessful();
         _ids = _result;
      } finally {
         this.database.endTransaction();
      }

      return _ids;
   }

   public static List<Class<?>> getRequiredConverters() {
      // No type converters are needed, since every column maps to a long or a String.
      return Collections.emptyList();
   }
}

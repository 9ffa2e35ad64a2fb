/*
 * Reads and writes Darreichungsform entries in the mediplan_darreichungsform table of a Room
 * database. The constructor builds insert, delete and update adapters, plus a statement that
 * deletes the whole table. Each adapter pairs an SQL string with a bind method that fills the
 * placeholders by position from the entity's getters. queryAll() and findByCode() acquire a pooled
 * query, map cursor rows back into entities by column name, then close the cursor and release the
 * query in finally blocks. String fields pass through unchanged, with null kept as SQL NULL; the
 * boolean hinweis is stored as 1 or 0.
 */
package app.dalretor.dao2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import de.norlania.mediplan.models.medikationsplan.Darreichungsform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DarreichungsformDao extends AbstractDarreichungsformDao {
   /**
    * The database that every adapter and query in this class runs against. It also owns the
    * transaction used by insertRows().
    */
   private final RoomDatabase __db;
   /**
    * Compiled on first use and reused by every later call to insertRows().
    */
   private final EntityInsertionAdapter<Darreichungsform> __insertionAdapterOfDarreichungsform;
   /**
    * Deletes by the entity's id alone.
    */
   private final EntityDeletionOrUpdateAdapter<Darreichungsform> __deletionAdapterOfDarreichungsform;
   /**
    * Rewrites every column of the row selected by the entity's id.
    */
   private final EntityDeletionOrUpdateAdapter<Darreichungsform> __updateAdapterOfDarreichungsform;
   /**
    * Removes every row of the table when executed.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   /**
    * Builds the adapters only. Room compiles each statement when its adapter is first acquired, so
    * construction runs no SQL.
    */
   public DarreichungsformDao(RoomDatabase database) {
      super();
      this.__db = database;
      this.__insertionAdapterOfDarreichungsform = new EntityInsertionAdapter<Darreichungsform>(database) {
         @Override
         public String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL before it reaches the table. The seven
            // placeholders are filled by position in bind().
            return "INSERT OR ABORT INTO `mediplan_darreichungsform` (`id`,`code`,`kurztext`,`oid`,`version`,`bezeichnung`,`hinweis`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Darreichungsform entity) {
            // getId() is bound as a long with no null branch. Combined with nullif in the SQL, an
            // id of 0 is inserted as NULL, while an id of 5 is inserted as 5.
            stmt.bindLong(1, entity.getId());
            if (entity.getCode() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, entity.getCode());
            }

            if (entity.getKurztext() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, entity.getKurztext());
            }

            if (entity.getOid() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, entity.getOid());
            }

            if (entity.getVersion() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, entity.getVersion());
            }

            if (entity.getBezeichnung() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, entity.getBezeichnung());
            }

            // The boolean is stored as an integer: true binds 1 and false binds 0. The readers map
            // any nonzero value back to true.
            int _tmp = 0;
            if (entity.getHinweis()) {
               _tmp = 1;
            }

            stmt.bindLong(7, (long)_tmp);
         }
      };
      this.__deletionAdapterOfDarreichungsform = new EntityDeletionOrUpdateAdapter<Darreichungsform>(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `mediplan_darreichungsform` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Darreichungsform entity) {
            // Only the id is bound. Two entities with equal ids delete the same row.
            stmt.bindLong(1, entity.getId());
         }
      };
      this.__updateAdapterOfDarreichungsform = new EntityDeletionOrUpdateAdapter<Darreichungsform>(database) {
         @Override
         public String createQuery() {
            // Unlike the insert, id is bound here as given, without nullif. The same getId()
            // therefore sets the column and selects the row. For example, id 9 binds 9 at
            // positions 1 and 8, and the row keeps id 9. OR ABORT aborts the statement if a
            // constraint conflicts.
            return "UPDATE OR ABORT `mediplan_darreichungsform` SET `id` = ?,`code` = ?,`kurztext` = ?,`oid` = ?,`version` = ?,`bezeichnung` = ?,`hinweis` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Darreichungsform entity) {
            stmt.bindLong(1, entity.getId());
            if (entity.getCode() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, entity.getCode());
            }

            if (entity.getKurztext() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, entity.getKurztext());
            }

            if (entity.getOid() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, entity.getOid());
            }

            if (entity.getVersion() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, entity.getVersion());
            }

            if (entity.getBezeichnung() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, entity.getBezeichnung());
            }

            // Same 1/0 encoding as the insert adapter, so an update and an insert store hinweis
            // identically.
            int _tmp = 0;
            if (entity.getHinweis()) {
               _tmp = 1;
            }

            stmt.bindLong(7, (long)_tmp);
            // Position 8 belongs to the WHERE clause. It must come last because placeholders are
            // numbered in the order they appear in the SQL.
            stmt.bindLong(8, entity.getId());
         }
      };
      // Shared statement with no WHERE clause, compiled once and reused.
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM mediplan_darreichungsform";
         }
      };
   }

   /**
    * Returns an empty list. Every field here is bound through plain string and long calls.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Returns all rows as a new list. Row order is whatever SQLite yields, since the query has no
    * ORDER BY. An empty table gives an empty list.
    */
   @Override
   protected List<Darreichungsform> queryAll() {
      // Zero argument slots, because the SQL has no placeholders. The query comes from Room's pool
      // and goes back to it through release() in finally.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mediplan_darreichungsform", 0);
      // Room's guard that throws if this blocking query is run inside a suspending transaction.
      this.__db.assertNotSuspendingTransaction();
      // Passing false means the result is not copied into memory and no cancellation signal is
      // used. The cursor must therefore stay open while rows are mapped.
      Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);

      List<Darreichungsform> result;
      try {
         // Indexes are resolved by name once, so the mapping does not depend on the table's column
         // order. A missing column throws before any row is read.
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
         int _cursorIndexOfKurztext = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "kurztext");
         int _cursorIndexOfOid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
         int _cursorIndexOfVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
         int _cursorIndexOfBezeichnung = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bezeichnung");
         int _cursorIndexOfHinweis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hinweis");
         // Presized to the row count, so the list never grows while rows are added.
         result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long id;
            // Read with getLong and no null check, matching the primitive long the entity holds.
            id = _cursor.getLong(_cursorIndexOfId);
            String code;
            if (_cursor.isNull(_cursorIndexOfCode)) {
               code = null;
            } else {
               code = _cursor.getString(_cursorIndexOfCode);
            }

            String kurztext;
            if (_cursor.isNull(_cursorIndexOfKurztext)) {
               kurztext = null;
            } else {
               kurztext = _cursor.getString(_cursorIndexOfKurztext);
            }

            String oid;
            if (_cursor.isNull(_cursorIndexOfOid)) {
               oid = null;
            } else {
               oid = _cursor.getString(_cursorIndexOfOid);
            }

            String version;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
               version = null;
            } else {
               version = _cursor.getString(_cursorIndexOfVersion);
            }

            String bezeichnung;
            if (_cursor.isNull(_cursorIndexOfBezeichnung)) {
               bezeichnung = null;
            } else {
               bezeichnung = _cursor.getString(_cursorIndexOfBezeichnung);
            }

            // Any nonzero integer becomes true: a stored 1 gives true and a stored 0 gives false.
            boolean hinweis;
            if (_cursor.getInt(_cursorIndexOfHinweis) != 0) {
               hinweis = true;
            } else {
               hinweis = false;
            }

            // The argument order must match the Darreichungsform constructor: id, code, kurztext,
            // oid, version, bezeichnung, hinweis.
            Darreichungsform _item = new Darreichungsform(id, code, kurztext, oid, version, bezeichnung, hinweis);
            result.add(_item);
         }
      } finally {
         // The cursor is closed and _statement.release() runs even when mapping a row throws.
         _cursor.close();
         _statement.release();
      }

      // result is assigned inside try, so the list is returned only after the cursor has been
      // closed.
      return result;
   }

   /**
    * Returns the first row whose code equals the argument, or null when no row does. With several
    * matches, which row comes first is not fixed, because there is no ORDER BY.
    */
   @Override
   public Darreichungsform findByCode(String code) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mediplan_darreichungsform WHERE code = ?", 1);
      // A null code binds NULL. Since code = NULL is never true in SQL, a null argument always
      // returns null.
      if (code == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, code);
      }
      this.__db.assertNotSuspendingTransaction();
      // Stays null unless moveToFirst() finds a row.
      Darreichungsform _result = null;
      Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);

      try {
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
         int _cursorIndexOfKurztext = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "kurztext");
         int _cursorIndexOfOid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
         int _cursorIndexOfVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "version");
         int _cursorIndexOfBezeichnung = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bezeichnung");
         int _cursorIndexOfHinweis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hinweis");
         // Only the first row is mapped. moveToFirst() returns false on an empty result, and
         // _result then stays null.
         if (_cursor.moveToFirst()) {
            long id;
            id = _cursor.getLong(_cursorIndexOfId);
            // Named entityCode so that it does not shadow the code parameter. It holds the value
            // read from the row.
            String entityCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
               entityCode = null;
            } else {
               entityCode = _cursor.getString(_cursorIndexOfCode);
            }

            String kurztext;
            if (_cursor.isNull(_cursorIndexOfKurztext)) {
               kurztext = null;
            } else {
               kurztext = _cursor.getString(_cursorIndexOfKurztext);
            }

            String oid;
            if (_cursor.isNull(_cursorIndexOfOid)) {
               oid = null;
            } else {
               oid = _cursor.getString(_cursorIndexOfOid);
            }

            String version;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
               version = null;
            } else {
               version = _cursor.getString(_cursorIndexOfVersion);
            }

            String bezeichnung;
            if (_cursor.isNull(_cursorIndexOfBezeichnung)) {
               bezeichnung = null;
            } else {
               bezeichnung = _cursor.getString(_cursorIndexOfBezeichnung);
            }

            boolean hinweis;
            if (_cursor.getInt(_cursorIndexOfHinweis) != 0) {
               hinweis = true;
            } else {
               hinweis = false;
            }

            // Built with the same argument order that queryAll() uses.
            _result = new Darreichungsform(id, entityCode, kurztext, oid, version, bezeichnung, hinweis);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      // Returned after the finally block has closed the cursor and released the query.
      return _result;
   }

   @Override
   protected List<Long> insertRows(Darreichungsform... items) {
      // setTransactionSuccessful() is reached only when the insert returned without throwing,
      // while endTransaction() runs in every case.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      List<Long> ids;
      try {
         // Inserts the items in array order and returns their row ids in the same order. If any
         // item conflicts, an exception is thrown, and because setTransactionSuccessful() is
         // skipped, earlier inserts from this call are rolled back. An empty array yields an empty
         // list.
         ids = this.__insertionAdapterOfDarreichungsform.insertAndReturnIdsList(items);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

      return ids;
   }
}

package app.dalretor.dao2;

import android.database.Cursor;

import androidx.room.d0;
import androidx.room.e0;
import androidx.room.q0;
import androidx.room.t0;
import androidx.room.w0;

import c.t.a.f_2;

import de.norlania.mediplan.models.medikationsplan.Dosiereinheit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accessor for the mediplan_dosiereinheit code table. Only queryAll, findByCode and insertAll are
 * implemented here.
 */
public final class DosiereinheitDao extends AbstractDosiereinheitDao {
   private final q0 __db;
   private final e0<Dosiereinheit> __insertionAdapterOfDosiereinheit;
   private final d0<Dosiereinheit> __deletionAdapterOfDosiereinheit;
   private final d0<Dosiereinheit> __updateAdapterOfDosiereinheit;
   private final w0 __preparedStmtOfDeleteAll;

   public DosiereinheitDao(q0 database) {
      super();
      this.__db = database;
      this.__insertionAdapterOfDosiereinheit = new e0<Dosiereinheit>(database) {
         @Override
         public String d() {
            // nullif(?, 0) turns an id of 0 into NULL before it reaches the table. The seven
            // placeholders are filled by position in g().
            return "INSERT OR ABORT INTO `mediplan_dosiereinheit` (`id`,`code`,`kurztext`,`oid`,`version`,`bedeutung`,`unterstuetzt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
         }

         @Override
         public void g(f_2 stmt, Dosiereinheit entity) {
            // The id is bound without a null check. An id of 0 is turned into NULL by the SQL
            // above.
            stmt.C3(1, entity.getId());
            if (entity.getCode() == null) {
               stmt.q1(2);
            } else {
               stmt.l0(2, entity.getCode());
            }

            if (entity.getKurztext() == null) {
               stmt.q1(3);
            } else {
               stmt.l0(3, entity.getKurztext());
            }

            if (entity.getOid() == null) {
               stmt.q1(4);
            } else {
               stmt.l0(4, entity.getOid());
            }

            if (entity.getVersion() == null) {
               stmt.q1(5);
            } else {
               stmt.l0(5, entity.getVersion());
            }

            if (entity.getBedeutung() == null) {
               stmt.q1(6);
            } else {
               stmt.l0(6, entity.getBedeutung());
            }

            // The getter is spelled with "ü" but the column with "ue". Renaming either side must
            // keep the SQL names in step. true is stored as 1 and false as 0.
            int _tmp = 0;
            if (entity.getUnterstützt()) {
               _tmp = 1;
            }

            stmt.C3(7, (long)_tmp);
         }
      };
      this.__deletionAdapterOfDosiereinheit = new d0<Dosiereinheit>(database) {
         @Override
         public String d() {
            return "DELETE FROM `mediplan_dosiereinheit` WHERE `id` = ?";
         }
      };
      this.__updateAdapterOfDosiereinheit = new d0<Dosiereinheit>(database) {
         @Override
         public String d() {
            // There are eight placeholders: seven SET values in column order, then the id for
            // WHERE.
            return "UPDATE OR ABORT `mediplan_dosiereinheit` SET `id` = ?,`code` = ?,`kurztext` = ?,`oid` = ?,`version` = ?,`bedeutung` = ?,`unterstuetzt` = ? WHERE `id` = ?";
         }
      };
      this.__preparedStmtOfDeleteAll = new w0(database) {
         @Override
         public String d() {
            return "DELETE FROM mediplan_dosiereinheit";
         }
      };
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   protected List<Dosiereinheit> queryAll() {
      t0 _statement = t0.g("SELECT * FROM mediplan_dosiereinheit", 0);
      this.__db.b();
      Cursor _cursor = androidx.room.z0.c_2.b(this.__db, _statement, false, null);

      List<Dosiereinheit> result;
      try {
         // Column indexes are resolved by name, so the column order of SELECT * is irrelevant.
         int _cursorIndexOfId = androidx.room.z0.b_2.e(_cursor, "id");
         int _cursorIndexOfCode = androidx.room.z0.b_2.e(_cursor, "code");
         int _cursorIndexOfKurztext = androidx.room.z0.b_2.e(_cursor, "kurztext");
         int _cursorIndexOfOid = androidx.room.z0.b_2.e(_cursor, "oid");
         int _cursorIndexOfVersion = androidx.room.z0.b_2.e(_cursor, "version");
         int _cursorIndexOfBedeutung = androidx.room.z0.b_2.e(_cursor, "bedeutung");
         int _cursorIndexOfUnterstuetzt = androidx.room.z0.b_2.e(_cursor, "unterstuetzt");
         result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long id;
            // id is read without a null check and is passed as a primitive long.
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

            String bedeutung;
            if (_cursor.isNull(_cursorIndexOfBedeutung)) {
               bedeutung = null;
            } else {
               bedeutung = _cursor.getString(_cursorIndexOfBedeutung);
            }

            boolean unterstuetzt;
            // Any nonzero integer reads as true, which mirrors the 0/1 written on insert.
            if (_cursor.getInt(_cursorIndexOfUnterstuetzt) != 0) {
               unterstuetzt = true;
            } else {
               unterstuetzt = false;
            }

            Dosiereinheit _item = new Dosiereinheit(id, code, kurztext, oid, version, bedeutung, unterstuetzt);
            result.add(_item);
         }
      } finally {
         // The cursor is closed and _statement.k() runs even when mapping a row throws.
         _cursor.close();
         _statement.k();
      }

      return result;
   }

   @Override
   public Dosiereinheit findByCode(String code) {
      // Rows whose code is NULL never satisfy "code = ?", whatever is passed in.
      t0 _statement = t0.g("SELECT * FROM mediplan_dosiereinheit WHERE code = ?", 1);
      if (code == null) {
         _statement.q1(1);
      } else {
         _statement.l0(1, code);
      }
      this.__db.b();
      Dosiereinheit _result = null;
      Cursor _cursor = androidx.room.z0.c_2.b(this.__db, _statement, false, null);

      try {
         int _cursorIndexOfId = androidx.room.z0.b_2.e(_cursor, "id");
         int _cursorIndexOfCode = androidx.room.z0.b_2.e(_cursor, "code");
         int _cursorIndexOfKurztext = androidx.room.z0.b_2.e(_cursor, "kurztext");
         int _cursorIndexOfOid = androidx.room.z0.b_2.e(_cursor, "oid");
         int _cursorIndexOfVersion = androidx.room.z0.b_2.e(_cursor, "version");
         int _cursorIndexOfBedeutung = androidx.room.z0.b_2.e(_cursor, "bedeutung");
         int _cursorIndexOfUnterstuetzt = androidx.room.z0.b_2.e(_cursor, "unterstuetzt");
         // Only the first matching row is used. If no row matches, null is returned.
         if (_cursor.moveToFirst()) {
            long id;
            id = _cursor.getLong(_cursorIndexOfId);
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

            String bedeutung;
            if (_cursor.isNull(_cursorIndexOfBedeutung)) {
               bedeutung = null;
            } else {
               bedeutung = _cursor.getString(_cursorIndexOfBedeutung);
            }

            boolean unterstuetzt;
            if (_cursor.getInt(_cursorIndexOfUnterstuetzt) != 0) {
               unterstuetzt = true;
            } else {
               unterstuetzt = false;
            }

            _result = new Dosiereinheit(id, entityCode, kurztext, oid, version, bedeutung, unterstuetzt);
         }
      } finally {
         _cursor.close();
         _statement.k();
      }

      return _result;
   }

   @Override
   protected List<Long> insertAll(Dosiereinheit... items) {
      // y() is reached only when the insert returned without throwing, while g() runs in every
      // case.
      this.__db.b();
      this.__db.c();

      List<Long> ids;
      try {
         ids = this.__insertionAdapterOfDosiereinheit.i(items);
         this.__db.y();
      } finally {
         this.__db.g();
      }

      return ids;
   }
}

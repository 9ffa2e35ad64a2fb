/*
 * Creates seven tables at schema version 1 and checks them on each open against the layouts they
 * should have. It also hands out one lazily built DAO per DAO type. Room calls createOpenHelper,
 * and the RoomOpenHelper callback it builds then creates, validates or drops the tables. On open,
 * that callback stores the connection and starts the InvalidationTracker that watches all seven
 * tables. The DAO getters and clearAllTables both work on this same instance, which serves as the
 * lock and the transaction owner.
 */
package de.norlania.mediplan.io.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dalretor.dao.AbstractDalretorDao;
import app.dalretor.dao.AbstractVerabreichungsDokumentationDao;
import app.dalretor.dao.DalretorDaoStub;
import app.dalretor.dao.VerabreichungsDokumentationDaoImpl;
import app.dalretor.dao2.AbstractDarreichungsformDao;
import app.dalretor.dao2.AbstractDosiereinheitDao;
import app.dalretor.dao2.AbstractSchluesselTabellenItemDao;
import app.dalretor.dao2.DarreichungsformDao;
import app.dalretor.dao2.DosiereinheitDao;
import app.dalretor.dao2.SchluesselTabellenItemDaoImpl;
import app.messaging.db.MessageDaoBase;
import app.messaging.db.MessageDaoImpl;
import app.messaging.db.MessageThreadDaoBase;
import app.messaging.db.MessageThreadDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the hooks of the AppDatabase base: the open helper, the invalidation tracker, the
 * converter map, table clearing and six DAO getters. Unchecked and deprecation warnings are
 * silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Caches the AbstractDarreichungsformDao that getDarreichungsformDao hands out. It is null until
  // the first call and then stays fixed for the life of this database object.
  private volatile AbstractDarreichungsformDao dalretorDao;

  // Caches the AbstractSchluesselTabellenItemDao that getSchluesselTabellenItemDao hands out.
  private volatile AbstractSchluesselTabellenItemDao darreichungsformDao;

  // Caches the AbstractDosiereinheitDao that getDosiereinheitDao hands out.
  private volatile AbstractDosiereinheitDao schluesselTabellenItemDao;

  // Caches the AbstractVerabreichungsDokumentationDao that getDosierungDao hands out.
  private volatile AbstractVerabreichungsDokumentationDao messageThreadDao;

  // Caches the MessageThreadDaoBase that getBesondererHinweisDao hands out.
  private volatile MessageThreadDaoBase messageDao;

  // Caches the MessageDaoBase that getAutorDao hands out.
  private volatile MessageDaoBase verabreichungDokumentationDao;

  // Builds the SQLite open helper behind every connection. The helper owns the RoomOpenHelper
  // callback below, so table creation, migration handling and schema validation all run through it
  // when the file is opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1. RoomOpenHelper also receives the identity hash
    // that createAllTables writes into room_master_table. On later opens it compares the stored
    // hash with this one to decide whether the schema still matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The first three tables declare id as NOT NULL, while the four later ones leave it
        // nullable. onValidateSchema mirrors this with notNull true and false. Any change to a
        // statement here must be made there too, or validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mediplan_darreichungsform` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `kurztext` TEXT NOT NULL, `oid` TEXT NOT NULL, `version` TEXT NOT NULL, `bezeichnung` TEXT NOT NULL, `hinweis` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mediplan_schluessel_tabellen_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `kurztext` TEXT NOT NULL, `oid` TEXT NOT NULL, `version` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mediplan_dosiereinheit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `kurztext` TEXT NOT NULL, `oid` TEXT NOT NULL, `version` TEXT NOT NULL, `bedeutung` TEXT NOT NULL, `unterstuetzt` INTEGER NOT NULL)");
        // This table has seventeen columns, and only einnahmezeiten, wirkstoffe and ist_rezeptur
        // are NOT NULL. The matching TableInfo map below lists the same seventeen columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `medikationen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pzn` TEXT, `handelsname` TEXT, `darreichung` TEXT, `einnahmezeiten` TEXT NOT NULL, `hinweise` TEXT, `behandlungsgrund` TEXT, `zusatzzeile` TEXT, `wirkstoffe` TEXT NOT NULL, `mediplan_ref_id` TEXT, `mediplan_ref_seite` INTEGER, `zwischenueberschrift` TEXT, `autor` TEXT, `verordnungsdatum` INTEGER, `archivierungsdatum` INTEGER, `freitextzeile` TEXT, `ist_rezeptur` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `verabreichungsdokumentationen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `dalretor_ref_id` INTEGER NOT NULL, `verabreichungsumfang` TEXT NOT NULL, `einnahmezeitpunkt` TEXT NOT NULL, `einnahmetag` INTEGER NOT NULL, `dokumentationszeitpunkt` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_threads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `verabreichung_dokumentation_ref_id` INTEGER, `messages_ref_ids` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `author` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp_created` INTEGER NOT NULL)");
        // room_master_table keeps the schema's identity hash in a single row keyed by id 42.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row with id 42 instead of adding another, so the table
        // never holds more than this one hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '75fe9e20564e0f3ed9acfc9ee2e387a0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `mediplan_darreichungsform`");
        _db.execSQL("DROP TABLE IF EXISTS `mediplan_schluessel_tabellen_item`");
        _db.execSQL("DROP TABLE IF EXISTS `mediplan_dosiereinheit`");
        _db.execSQL("DROP TABLE IF EXISTS `medikationen`");
        _db.execSQL("DROP TABLE IF EXISTS `verabreichungsdokumentationen`");
        _db.execSQL("DROP TABLE IF EXISTS `message_threads`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        // The null check covers a database built without any registered callbacks; each
        // notification loop below uses the same guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the table's column count, seven here.
        final HashMap<String, TableInfo.Column> _columnsMediplanDarreichungsform = new HashMap<String, TableInfo.Column>(7);
        // The Column arguments are name, SQL type, not-null flag, primary-key position and default
        // value. Position 1 marks id as the first and only key column, 0 marks a column outside
        // the key, and no column has a default.
        _columnsMediplanDarreichungsform.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDarreichungsform.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDarreichungsform.put("kurztext", new TableInfo.Column("kurztext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDarreichungsform.put("oid", new TableInfo.Column("oid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDarreichungsform.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDarreichungsform.put("bezeichnung", new TableInfo.Column("bezeichnung", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDarreichungsform.put("hinweis", new TableInfo.Column("hinweis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected for this table; the same holds for all seven.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediplanDarreichungsform = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediplanDarreichungsform = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediplanDarreichungsform = new TableInfo("mediplan_darreichungsform", _columnsMediplanDarreichungsform, _foreignKeysMediplanDarreichungsform, _indicesMediplanDarreichungsform);
        final TableInfo _existingMediplanDarreichungsform = TableInfo.read(_db, "mediplan_darreichungsform");
        // A column whose type, nullability or key position differs from the expected one makes
        // this comparison fail.
        if (! _infoMediplanDarreichungsform.equals(_existingMediplanDarreichungsform)) {
          // The message gives the table name, the model class mapped to it in parentheses, and
          // then the expected and found layouts.
          return new RoomOpenHelper.ValidationResult(false, "mediplan_darreichungsform(de.norlania.mediplan.models.medikationsplan.Darreichungsform).\n"
                  + " Expected:\n" + _infoMediplanDarreichungsform + "\n"
                  + " Found:\n" + _existingMediplanDarreichungsform);
        }
        final HashMap<String, TableInfo.Column> _columnsMediplanSchluesselTabellenItem = new HashMap<String, TableInfo.Column>(5);
        _columnsMediplanSchluesselTabellenItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanSchluesselTabellenItem.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanSchluesselTabellenItem.put("kurztext", new TableInfo.Column("kurztext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanSchluesselTabellenItem.put("oid", new TableInfo.Column("oid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanSchluesselTabellenItem.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediplanSchluesselTabellenItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediplanSchluesselTabellenItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediplanSchluesselTabellenItem = new TableInfo("mediplan_schluessel_tabellen_item", _columnsMediplanSchluesselTabellenItem, _foreignKeysMediplanSchluesselTabellenItem, _indicesMediplanSchluesselTabellenItem);
        final TableInfo _existingMediplanSchluesselTabellenItem = TableInfo.read(_db, "mediplan_schluessel_tabellen_item");
        if (! _infoMediplanSchluesselTabellenItem.equals(_existingMediplanSchluesselTabellenItem)) {
          return new RoomOpenHelper.ValidationResult(false, "mediplan_schluessel_tabellen_item(de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem).\n"
                  + " Expected:\n" + _infoMediplanSchluesselTabellenItem + "\n"
                  + " Found:\n" + _existingMediplanSchluesselTabellenItem);
        }
        final HashMap<String, TableInfo.Column> _columnsMediplanDosiereinheit = new HashMap<String, TableInfo.Column>(7);
        _columnsMediplanDosiereinheit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDosiereinheit.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDosiereinheit.put("kurztext", new TableInfo.Column("kurztext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDosiereinheit.put("oid", new TableInfo.Column("oid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDosiereinheit.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDosiereinheit.put("bedeutung", new TableInfo.Column("bedeutung", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediplanDosiereinheit.put("unterstuetzt", new TableInfo.Column("unterstuetzt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediplanDosiereinheit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediplanDosiereinheit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediplanDosiereinheit = new TableInfo("mediplan_dosiereinheit", _columnsMediplanDosiereinheit, _foreignKeysMediplanDosiereinheit, _indicesMediplanDosiereinheit);
        final TableInfo _existingMediplanDosiereinheit = TableInfo.read(_db, "mediplan_dosiereinheit");
        if (! _infoMediplanDosiereinheit.equals(_existingMediplanDosiereinheit)) {
          return new RoomOpenHelper.ValidationResult(false, "mediplan_dosiereinheit(de.norlania.mediplan.models.medikationsplan.Dosiereinheit).\n"
                  + " Expected:\n" + _infoMediplanDosiereinheit + "\n"
                  + " Found:\n" + _existingMediplanDosiereinheit);
        }
        final HashMap<String, TableInfo.Column> _columnsMedikationen = new HashMap<String, TableInfo.Column>(17);
        // Unlike the first three tables, id here is declared nullable, matching the CREATE
        // statement that lacks NOT NULL; the remaining three tables do the same.
        _columnsMedikationen.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("pzn", new TableInfo.Column("pzn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("handelsname", new TableInfo.Column("handelsname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("darreichung", new TableInfo.Column("darreichung", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("einnahmezeiten", new TableInfo.Column("einnahmezeiten", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("hinweise", new TableInfo.Column("hinweise", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("behandlungsgrund", new TableInfo.Column("behandlungsgrund", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("zusatzzeile", new TableInfo.Column("zusatzzeile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("wirkstoffe", new TableInfo.Column("wirkstoffe", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("mediplan_ref_id", new TableInfo.Column("mediplan_ref_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("mediplan_ref_seite", new TableInfo.Column("mediplan_ref_seite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("zwischenueberschrift", new TableInfo.Column("zwischenueberschrift", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("autor", new TableInfo.Column("autor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("verordnungsdatum", new TableInfo.Column("verordnungsdatum", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("archivierungsdatum", new TableInfo.Column("archivierungsdatum", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("freitextzeile", new TableInfo.Column("freitextzeile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikationen.put("ist_rezeptur", new TableInfo.Column("ist_rezeptur", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedikationen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMedikationen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMedikationen = new TableInfo("medikationen", _columnsMedikationen, _foreignKeysMedikationen, _indicesMedikationen);
        final TableInfo _existingMedikationen = TableInfo.read(_db, "medikationen");
        if (! _infoMedikationen.equals(_existingMedikationen)) {
          return new RoomOpenHelper.ValidationResult(false, "medikationen(de.norlania.mediplan.models.dalretor.Dalretor).\n"
                  + " Expected:\n" + _infoMedikationen + "\n"
                  + " Found:\n" + _existingMedikationen);
        }
        final HashMap<String, TableInfo.Column> _columnsVerabreichungsdokumentationen = new HashMap<String, TableInfo.Column>(6);
        _columnsVerabreichungsdokumentationen.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // dalretor_ref_id must be non-null while dokumentationszeitpunkt may be null, matching the
        // NOT NULL markers in the CREATE statement.
        _columnsVerabreichungsdokumentationen.put("dalretor_ref_id", new TableInfo.Column("dalretor_ref_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerabreichungsdokumentationen.put("verabreichungsumfang", new TableInfo.Column("verabreichungsumfang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerabreichungsdokumentationen.put("einnahmezeitpunkt", new TableInfo.Column("einnahmezeitpunkt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerabreichungsdokumentationen.put("einnahmetag", new TableInfo.Column("einnahmetag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerabreichungsdokumentationen.put("dokumentationszeitpunkt", new TableInfo.Column("dokumentationszeitpunkt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVerabreichungsdokumentationen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVerabreichungsdokumentationen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVerabreichungsdokumentationen = new TableInfo("verabreichungsdokumentationen", _columnsVerabreichungsdokumentationen, _foreignKeysVerabreichungsdokumentationen, _indicesVerabreichungsdokumentationen);
        final TableInfo _existingVerabreichungsdokumentationen = TableInfo.read(_db, "verabreichungsdokumentationen");
        if (! _infoVerabreichungsdokumentationen.equals(_existingVerabreichungsdokumentationen)) {
          return new RoomOpenHelper.ValidationResult(false, "verabreichungsdokumentationen(de.norlania.mediplan.models.dalretor.VerabreichungsDokumentation).\n"
                  + " Expected:\n" + _infoVerabreichungsdokumentationen + "\n"
                  + " Found:\n" + _existingVerabreichungsdokumentationen);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageThreads = new HashMap<String, TableInfo.Column>(3);
        _columnsMessageThreads.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageThreads.put("verabreichung_dokumentation_ref_id", new TableInfo.Column("verabreichung_dokumentation_ref_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageThreads.put("messages_ref_ids", new TableInfo.Column("messages_ref_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageThreads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageThreads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageThreads = new TableInfo("message_threads", _columnsMessageThreads, _foreignKeysMessageThreads, _indicesMessageThreads);
        final TableInfo _existingMessageThreads = TableInfo.read(_db, "message_threads");
        if (! _infoMessageThreads.equals(_existingMessageThreads)) {
          return new RoomOpenHelper.ValidationResult(false, "message_threads(de.norlania.mediplan.models.messaging.MessageThread).\n"
                  + " Expected:\n" + _infoMessageThreads + "\n"
                  + " Found:\n" + _existingMessageThreads);
        }
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(4);
        _columnsMessages.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("timestamp_created", new TableInfo.Column("timestamp_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(de.norlania.mediplan.models.messaging.Message).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        // This line is reached only after all seven comparisons have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "75fe9e20564e0f3ed9acfc9ee2e387a0", "7c094b1011589b9c5e31d4b5cfc7047c");
    // The helper configuration carries only the context, the database name from the Room
    // configuration and the callback above. The factory set in the configuration decides which
    // helper class is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE keeps the tables themselves and leaves the AUTOINCREMENT counters in
      // sqlite_sequence untouched. New rows therefore keep numbering after the highest id ever
      // used, not from 1.
      _db.execSQL("DELETE FROM `mediplan_darreichungsform`");
      _db.execSQL("DELETE FROM `mediplan_schluessel_tabellen_item`");
      _db.execSQL("DELETE FROM `mediplan_dosiereinheit`");
      _db.execSQL("DELETE FROM `medikationen`");
      _db.execSQL("DELETE FROM `verabreichungsdokumentationen`");
      _db.execSQL("DELETE FROM `message_threads`");
      _db.execSQL("DELETE FROM `messages`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. The step is skipped when an outer
      // transaction is still open, for example when this call was nested in another transaction
      // and endTransaction closed only the inner level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mediplan_darreichungsform","mediplan_schluessel_tabellen_item","mediplan_dosiereinheit","medikationen","verabreichungsdokumentationen","message_threads","messages");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AbstractDarreichungsformDao.class, DarreichungsformDao.getRequiredConverters());
    _typeConvertersMap.put(AbstractSchluesselTabellenItemDao.class, SchluesselTabellenItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AbstractDosiereinheitDao.class, DosiereinheitDao.getRequiredConverters());
    _typeConvertersMap.put(AbstractDalretorDao.class, DalretorDaoStub.getRequiredConverters());
    _typeConvertersMap.put(AbstractVerabreichungsDokumentationDao.class, VerabreichungsDokumentationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageThreadDaoBase.class, MessageThreadDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageDaoBase.class, MessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AbstractDarreichungsformDao getDarreichungsformDao() {
    if (dalretorDao != null) {
      return dalretorDao;
    } else {
      synchronized(this) {
        if(dalretorDao == null) {
          // The DAO receives this database, so its queries and transactions run through the same
          // open helper.
          dalretorDao = new DarreichungsformDao(this);
        }
        return dalretorDao;
      }
    }
  }

  @Override
  public AbstractDosiereinheitDao getDosiereinheitDao() {
    if (schluesselTabellenItemDao != null) {
      return schluesselTabellenItemDao;
    } else {
      synchronized(this) {
        if(schluesselTabellenItemDao == null) {
          schluesselTabellenItemDao = new DosiereinheitDao(this);
        }
        return schluesselTabellenItemDao;
      }
    }
  }

  @Override
  public MessageDaoBase getAutorDao() {
    if (verabreichungDokumentationDao != null) {
      return verabreichungDokumentationDao;
    } else {
      synchronized(this) {
        if(verabreichungDokumentationDao == null) {
          verabreichungDokumentationDao = new MessageDaoImpl(this);
        }
        return verabreichungDokumentationDao;
      }
    }
  }

  @Override
  public MessageThreadDaoBase getBesondererHinweisDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          messageDao = new MessageThreadDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  @Override
  public AbstractSchluesselTabellenItemDao getSchluesselTabellenItemDao() {
    if (darreichungsformDao != null) {
      return darreichungsformDao;
    } else {
      synchronized(this) {
        if(darreichungsformDao == null) {
          darreichungsformDao = new SchluesselTabellenItemDaoImpl(this);
        }
        return darreichungsformDao;
      }
    }
  }

  @Override
  public AbstractVerabreichungsDokumentationDao getDosierungDao() {
    if (messageThreadDao != null) {
      return messageThreadDao;
    } else {
      synchronized(this) {
        if(messageThreadDao == null) {
          messageThreadDao = new VerabreichungsDokumentationDaoImpl(this);
        }
        return messageThreadDao;
      }
    }
  }
}

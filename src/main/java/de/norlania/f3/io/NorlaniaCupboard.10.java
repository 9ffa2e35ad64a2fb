package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundeTypeAdapter;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.KatalogeintragArrayList;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragTaetigkeit;
import de.norlania.f3.sync.TransmitFehlerberichte;

import app.http.HttpConfig;
import app.log.Logger;
import app.util.Assertions;
import app.util.ValueUtils;
import h.a.a.e_2;
import h.a.a.j_2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getColumnIndex returns -1 for a missing column, and the lint check for that is suppressed for
 * the whole class. Every column name used below must therefore match the table exactly.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardStore {

  /**
   * Each block runs when oldVersion is below its threshold, so a device several versions behind
   * runs every matching block in the order written. For example, from 50 the blocks for 52, 60,
   * 62, 63, 64, 65 and 67 all run.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // This runs before any version block.
    e_2.a().k(db).u();

    if (oldVersion < 37) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Modus von version " + oldVersion);
      upgradeModusType(db);
    }
    if (oldVersion < 38) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Chat von version " + oldVersion);
      db.execSQL("CREATE TABLE ChatNachricht (_id INTEGER PRIMARY KEY,roomKey TEXT,autor_fmt TEXT,text TEXT,tourname TEXT,autor_id TEXT,erstellt INTEGER,gesendet INTEGER,local TEXT,gelesen TEXT,fb_key TEXT,foto TEXT,reply_to TEXT)");
      db.execSQL("CREATE TABLE ChatRoom (_id INTEGER PRIMARY KEY,key TEXT,name TEXT,directMessages INTEGER,zuletztGelesen INTEGER,ungeleseneNachrichten INTEGER,neuesteNachrichtTimestamp INTEGER)");
    }
    if (oldVersion < 39) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Vorschau von version " + oldVersion);
      upgradeVorschau(db);
    }
    if (oldVersion < 42) {
      // This runs only for versions 28 to 41. Columns are read by position, so CandyShopImage must
      // have the order _id, image data, foto id, timestamp.
      if (oldVersion > 27) {
        if (tableExists(db, "CandyShopImage")) {
          final Cursor query =
            db.query("CandyShopImage", null, null, null, null, null, null);
          while (query.moveToNext()) {
            final long _id = query.getLong(0);
            final byte[] fotoData = query.getBlob(1);
            final String fotoId = query.getString(2);
            final long timestamp = query.getLong(3);
            final ImageFromUrl image = new ImageFromUrl(fotoId, fotoData, true);
            image.setId(_id);
            image.setTimestamp(timestamp);
            e_2.a().k(db).k(image);
          }
          query.close();
        }
      }
    }
    if (oldVersion < 41) {
      db.execSQL("CREATE TABLE ChatFoto (_id INTEGER PRIMARY KEY,key TEXT,imageData BLOB)");
    }
    if (oldVersion < 52) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Mitarbeiter von version " + oldVersion);
      upgradeMitarbeiter(db);
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Geraeteregisterung von version " + oldVersion);
      upgradeGeraeteregistrierung(db);
    }

    // Only rows without a backendId and with a mid become a Notiz. Any RuntimeException stops the
    // loop for the remaining rows and is only logged, so the upgrade still goes on.
    if (oldVersion < 52 && tableExists(db, "Eintrag")) {
      // Migration from 'Eintrag' to 'Notiz', wir migrieren nur Einträge ohne BackendId, also neu erstellte Notizen
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Eintrag von version " + oldVersion);
      try (final Cursor query = db.query("Eintrag", null, null, null, null, null, null)) {
        while (query.moveToNext()) {
          final String autor = query.getString(query.getColumnIndex("m_autor"));
          final String backendId = query.getString(query.getColumnIndex("m_backendId"));
          final String berid = query.getString(query.getColumnIndex("m_berid"));
          final BackendId[] berids = berid != null ? new BackendId[]{new BackendId(berid)} : new BackendId[0];
          final String ereignisid = query.getString(query.getColumnIndex("m_ereignisid"));
          final String erstellung = query.getString(query.getColumnIndex("m_erstellungsZeitstempelIso"));
          final KatalogeintragArrayList kategorien =
            katalogeintragListConverter().c(query, query.getColumnIndex("m_kategorien"));
          final BackendId kid = backendIdConverter().c(query, query.getColumnIndex("m_kid"));
          final String mid = query.getString(query.getColumnIndex("m_mid"));
          final BackendId maid = mid != null ? new BackendId(mid) : null;
          final String notiz = query.getString(query.getColumnIndex("m_notiz"));
          final String tourname = query.getString(query.getColumnIndex("m_tourname"));
          // Only the value 1 marks an Übergabe; any other value gives false.
          final int uebergabe = query.getInt(query.getColumnIndex("m_übergabe"));

          if (backendId == null) { //nur neue Einträge ohne BackendId
            if (maid != null) {
              String kurzBezeichnung = null;
              // kurzBezeichnung stays null if the core is not initialized or no event type
              // matches. If several match, the first one wins.
              if (ereignisid != null && NorlaniaApp.getInstance().isCoreInitialized()) {
                kurzBezeichnung = NorlaniaApp.getInstance().getCore().getKatalog().ereignistypen()
                  .stream().filter(event -> event.id.equals(ereignisid)).findFirst()
                  .map(eventtype -> eventtype.kurzbezeichner)
                  .orElse(null);
              }
              final Notiz e = new Notiz(
                null,
                kid,
                maid,
                null,
                null,
                null,
                uebergabe == 1,
                null,
                null,
                kurzBezeichnung,
                ereignisid,
                null,
                null,
                autor,
                erstellung,
                notiz,
                erstellung,
                kategorien.toArray(new Katalogeintrag[0]),
                true,
                false,
                berids,
                tourname,
                null,
                null);
              e_2.a().k(db).k(e);
            }
          }
        }
      } catch (final RuntimeException e) {
        Logger.getInstance().error(4, "NorlaniaCupboard.onUpgrade", "Migration 'Eintrag' -> 'Notiz' failed: " + e.getMessage());
      }
    }

    // Einzelkundenuebergabe: Fuege Kundeninfo hinzu zur Taetigkeit in Dienstauftrag
    if (oldVersion < 52) {
      final d.b.d.g_2 gsonBuilder = new d.b.d.g_2();
      gsonBuilder.c(Kunde.class, new KundeTypeAdapter());
      final d.b.d.f_2 gson = gsonBuilder.b();
      final List<DienstauftragTaetigkeit> taetigkeiten =
        e_2.a().k(db).n(DienstauftragTaetigkeit.class).e();

      // These two lists stay in step because both get an entry only after the JSON parses, so
      // index i pairs a rebuilt Taetigkeit with its own daid. An entry whose JSON fails is in
      // neither list and is not rewritten below.
      List<Taetigkeit> xTaetigkeiten = new ArrayList<>();
      List<BackendId> taetigkeitenIds = new ArrayList<>();
      for (final DienstauftragTaetigkeit tae : taetigkeiten) {
        final String data = tae.data();
        final Taetigkeit t = gson.i(data, Taetigkeit.class);
        try {
          final JSONObject jsonObject = new JSONObject(data);
          // A missing key yields null rather than an exception.
          final Kunde k = jsonObject.has("kunde") ? gson.i(jsonObject.getString("kunde"), Kunde.class) : null;
          final Kundeninfo kundeninfo = jsonObject.has("kundeninfo")
            ? gson.i(jsonObject.getString("kundeninfo"), Kundeninfo.class) : null;
          xTaetigkeiten.add(Taetigkeit.ausEinzelkundenTaetigkeit(t, k, kundeninfo));
          taetigkeitenIds.add(tae.daid());
        } catch (final JSONException e) {
          Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Error parsing JSON on Taetigkeit upgrade: " + e);
        }
      }
      // This runs after the whole read loop has finished, so every entry is parsed before anything
      // is changed.
      e_2.a().k(db).e(DienstauftragTaetigkeit.class, null);
      for (int i = 0; i < xTaetigkeiten.size(); i++) {
        final Taetigkeit t = xTaetigkeiten.get(i);
        final BackendId daid = taetigkeitenIds.get(i);
        e_2.a().k(db)
          .k(new DienstauftragTaetigkeit(daid, t.toJson()));
      }
    }

    // Concatenating null appends the text null, which sets medikationen to SQL NULL on every row.
    if (oldVersion < 52 && tableExists(db, "MediPlanErfassung")) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "NULLing Medikationen von " + oldVersion);
      db.execSQL(
        " UPDATE MediPlanErfassung SET medikationen = " + null);
    }

    if (oldVersion < 60 && tableExists(db, "VitalwertAttribut")) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Update Vitalwert-Positionen von " + oldVersion);
      j_2 vitalwerteCursor = null;
      try {
        vitalwerteCursor = e_2.a().k(db).n(VitalwertAttribut.class).g();

        final List<Vitalwert> verfuegbare_vitalwerte = Vitalwert.from(vitalwerteCursor);
        // Each vitalwert name maps to the index of its first occurrence. For example, [Puls, RR,
        // Puls] gives Puls=0 and RR=1, so every row of a name gets one position.
        final Map<String, Integer> vitalwert_map = new HashMap<>();
        for (int i = 0; i < verfuegbare_vitalwerte.size(); i++) {
          final Vitalwert vitalwert = verfuegbare_vitalwerte.get(i);
          if (!vitalwert_map.containsKey(vitalwert.name))
            vitalwert_map.put(vitalwert.name, i);
        }
        for (final Map.Entry<String, Integer> eintrag : vitalwert_map.entrySet())
          db.execSQL(
            " UPDATE VitalwertAttribut SET m_vitalwertPosition = " + eintrag.getValue()
              + " WHERE m_vitalwert = ?", new Object[]{eintrag.getKey()});

      } finally {
        // Closed in finally, so the cursor is released even when Vitalwert.from throws.
        if (vitalwerteCursor != null)
          vitalwerteCursor.c();
      }
    }

    // Unlike its neighbours, this block has no tableExists check.
    if (oldVersion < 63) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "L\u00f6sche Medipl\u00e4ne ohne MPLID von " + oldVersion);
      e_2.a().k(db).e(MediPlanErfassung.class, "mplid IS NULL");
    }

    if (oldVersion < 64 && tableExists(db, "NeuErfassterKunde")) {
      List<NeuErfassterKunde> neuErfassterKunde = e_2.a().k(db).n(NeuErfassterKunde.class).e();
      for (NeuErfassterKunde kunde : neuErfassterKunde) {
        // Null fields become "" or empty arrays, and a missing UUID gets a fresh random one.
        // Pflegegrad alone may stay null.
        UUID uuid = kunde.getUuid() != null ? kunde.getUuid() : UUID.randomUUID();
        String vorname = kunde.getVorname() != null ? kunde.getVorname() : "";
        String nachname = kunde.getName() != null ? kunde.getName() : "";
        String geburtsdatum = kunde.getGeburtsdatum() != null ? kunde.getGeburtsdatum() : "";
        Integer pflegegrad = kunde.getPflegegrad() != null ? kunde.getPflegegrad() : null;
        String strasse = kunde.getAdresse() != null ? kunde.getAdresse() : "";
        String krankenkasse = kunde.getKrankenkasse() != null ? kunde.getKrankenkasse() : "";
        String krankenkasseVNr = kunde.getVersicherungsNummer() != null ? kunde.getVersicherungsNummer() : "";
        Kontakt[] angehoerige = kunde.getAngehörige() != null ? kunde.getAngehörige() : new Kontakt[0];
        boolean vollmacht = kunde.getVollmacht();
        boolean patverfuegung = kunde.getPatientenverfügung();
        String patverfuegungsort = kunde.getAblageort() != null ? kunde.getAblageort() : "";
        String patverfuegungsanm = kunde.getAnmerkung() != null ? kunde.getAnmerkung() : "";
        TaetigkeitsId[] tids = kunde.getTids() != null ? kunde.getTids() : new TaetigkeitsId[0];

        NeuErfassterKunde cupboardKunde =
          new NeuErfassterKunde(
            uuid,
            vorname,
            nachname,
            geburtsdatum,
            pflegegrad,
            strasse,
            krankenkasse,
            krankenkasseVNr,
            angehoerige,
            vollmacht,
            patverfuegung,
            patverfuegungsort,
            patverfuegungsanm,
            tids);
        // Id and timestamp are copied so the rebuilt record keeps the identity of the row it was
        // read from.
        cupboardKunde.setId(kunde.id());
        cupboardKunde.setTimestamp(kunde.getTimestamp());
        e_2.a().k(db).k(cupboardKunde);
      }
    }

    if (oldVersion < 64) {
      try {
        // A failure here is logged and the upgrade continues.
        Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Migrating GelesenStatus.Type from VERLAUFEINTRAG to EREIGNIS");
        if (tableExists(db, "GelesenStatus")) {
          db.execSQL(" UPDATE GelesenStatus SET type = 'EREIGNIS' WHERE type = 'VERLAUFEINTRAG'");
        }
      } catch (final RuntimeException e) {
        Logger.getInstance().error(4, "NorlaniaCupboard.onUpgrade", "Migration GelesenStatus.Type failed: " + e.getMessage());
      }
    }

    // For any device below 64, both chat tables are dropped and created again, so stored messages
    // and rooms are discarded. A device below 38 creates them in the earlier block and then loses
    // them here.
    if (oldVersion < 64) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Chat von version " + oldVersion);
      if (tableExists(db, "ChatNachricht")) {
        db.execSQL("DROP TABLE ChatNachricht");
      }
      if (tableExists(db, "ChatRoom")) {
        db.execSQL("DROP TABLE ChatRoom");
      }
      db.execSQL("CREATE TABLE ChatNachricht (_id INTEGER PRIMARY KEY,roomKey TEXT,autor_fmt TEXT,text TEXT,tourname TEXT,autor_id TEXT,erstellt INTEGER,gesendet INTEGER,local TEXT,gelesen TEXT,fb_key TEXT,foto TEXT,reply_to TEXT)");
      db.execSQL("CREATE TABLE ChatRoom (_id INTEGER PRIMARY KEY,key TEXT,name TEXT,directMessages INTEGER,zuletztGelesen INTEGER,ungeleseneNachrichten INTEGER,neuesteNachrichtTimestamp INTEGER)");

    }

    if (oldVersion < 65) {
      if (tableExists(db, "KundeMitInfo")) {
        Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Migrating KundenEigenschaft von version " + oldVersion);
        final HashMap<String, String[]> eigenschaftenProKunde = new HashMap<>();
        try (Cursor cursor = db.query("KundeMitInfo", null, null, null, null, null, null)) {
          while (cursor.moveToNext()) {
            final BackendId kid =
              backendIdConverter().c(cursor, cursor.getColumnIndex("m_kid"));
            final String[] eigenschaften =
              serializableConverter(String[].class).c(
                cursor, cursor.getColumnIndex("m_eigenschaften"));
            // Customers with a null or empty kid, or with no eigenschaften, are not in the map, so
            // their rows keep the old values.
            if (kid != null && ValueUtils.nullIfEmpty(kid.get()) != null && eigenschaften != null && eigenschaften.length > 0) {
              eigenschaftenProKunde.put(kid.get(), eigenschaften);
            }
          }
        }
        final Set<KundenEigenschaft> eigenschaften = new HashSet<>();
        // Only the three known labels become tokens, and any other label is dropped from the
        // customer's list. A customer with none of them gets an empty array.
        for (final Map.Entry<String, String[]> entry : eigenschaftenProKunde.entrySet()) {
          final List<String> tokens = new ArrayList<String>();
          for (final String eigenschaft : entry.getValue()) {
            if ("Pflegeberatungskunden".equals(eigenschaft)) {
              final String token = "pflegeberatung";
              tokens.add(token);
              eigenschaften.add(new KundenEigenschaft(token, eigenschaft));
            } else if ("Hausnotrufkunden".equals(eigenschaft)) {
              final String token = "hausnotruf";
              tokens.add(token);
              eigenschaften.add(new KundenEigenschaft(token, eigenschaft));
            } else if ("aktuelle Kunden".equals(eigenschaft)) {
              final String token = "aktuell";
              tokens.add(token);
              eigenschaften.add(new KundenEigenschaft(token, eigenschaft));
            }
          }
          final ContentValues values = new ContentValues(1);
          serializableConverter(String[].class).a(tokens.toArray(new String[0]), KundeMitInfo.fieldNameEigenschaften(), values);
          e_2.a().k(db).r(
            KundeMitInfo.class,
            values,
            KundeMitInfo.fieldNameIstKid() + " = ?",
            entry.getKey());
        }
        for (final KundenEigenschaft eigenschaft : eigenschaften) {
          final ContentValues values = new ContentValues(1);
          values.put("gruppenname", eigenschaft.getGruppenname());
          final int rows = e_2.a().k(db).r(
                     KundenEigenschaft.class,
                     values,
                     "token = ?",
            eigenschaft.getToken());
          // This is update-or-insert by token. A group that no row has yet is inserted once with
          // its token and label.
          if (rows == 0) {
            e_2.a().k(db).k(eigenschaft);
          }
        }
      }
    }

    if (oldVersion < 67) {
      if (tableExists(db, "MediPlanErfassung")) {
        Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Migrating MediPlanErfassung von version " + oldVersion);
        final HashMap<Long, Boolean> fotomapping = new HashMap<>();
        try (Cursor cursor = db.query("MediPlanErfassung", null, null, null, null, null, null)) {
          while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(BaseFieldsIdTimestamp.fieldNameCupboardId()));
            final Long[] lokaleFotoIds =
              serializableConverter(Long[].class).c(cursor, cursor.getColumnIndex("lokaleFotoIds"));
            final BackendId[] backendFotoIds =
              serializableConverter(BackendId[].class).c(cursor, cursor.getColumnIndex("backendFotoIds"));
            // A plan counts as a photo if either id array has an entry. For example, lokale [] and
            // backend [7] gives true.
            boolean istFoto = (lokaleFotoIds != null && lokaleFotoIds.length > 0)
              || (backendFotoIds != null && backendFotoIds.length > 0);
            fotomapping.put(id, istFoto);
          }
        }

        for (final Map.Entry<Long, Boolean> entry : fotomapping.entrySet()) {
          ContentValues values = new ContentValues();
          values.put("istMediplanFoto", entry.getValue());
          e_2.a().k(db).r(
            MediPlanErfassung.class,
            values,
            BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?",
            String.valueOf(entry.getKey()));
        }
      }
    }

    // This has no version check, so it runs on every upgrade.
    forceHttpsUrl(HttpConfig.SERVER_URL);
    forceHttpsUrl(TransmitFehlerberichte.REPORT_URL);
    // leere Master-URL aus der Default-Master-URL übernehmen
    final String masterUrl = Config.getStringWithDefault(HttpConfig.MASTER_URL);
    // An empty master URL is filled from the default. The default goes through forceHttpsUrl
    // first, then the copied value is saved.
    if (masterUrl.length() == 0) {
      forceHttpsUrl(HttpConfig.DEFAULT_MASTER_URL);
      String httpsMasterUrl = Config.getStringWithDefault(HttpConfig.DEFAULT_MASTER_URL);
      Config.setString(HttpConfig.MASTER_URL, httpsMasterUrl);
      Config.save();
    }

    // This runs after the <63 and <64 blocks even though its threshold is lower. Each index uses
    // IF NOT EXISTS, so repeating it is harmless.
    if (oldVersion < 62) {
      Logger.getInstance().info(4, "NorlaniaCupboard.onUpgrade", "Leere Notiz/Gelesen von " + oldVersion);
      deleteExpiredNotizGelesenStatus(db);

      db.execSQL("CREATE INDEX IF NOT EXISTS notiz_seit_idx ON Notiz (seit);");
      db.execSQL("CREATE INDEX IF NOT EXISTS notiz_bis_idx ON Notiz (bis);");
      db.execSQL("CREATE INDEX IF NOT EXISTS notiz_seit_bis_idx ON Notiz (seit, bis);");
      db.execSQL("CREATE INDEX IF NOT EXISTS GelesenStatus_combined_idx ON GelesenStatus (backendId, mid, type);");
      db.execSQL("CREATE INDEX IF NOT EXISTS GelesenStatus_gebucht_idx ON GelesenStatus (gebucht);");
      db.execSQL("CREATE INDEX IF NOT EXISTS notiz_ub_seit_idx ON Notiz (istÜbergabebuchEintrag, seit);");
    }

  }

  /**
   * Sets istÜbertragen to true on each booking and returns the total rows changed. A booking whose
   * row no longer exists adds 0.
   */
  @Override
  public int countBuchungen(final Collection<BuchungSerialisiertNorlania2> buchungen) {
    // An empty collection returns 0 without opening the database.
    if (buchungen.isEmpty()) {
      return 0;
    }
    final SQLiteDatabase writeable = getWritableDatabase();
    final ContentValues update = new ContentValues(1);
    update.put(BuchungSerialisiertNorlania2.fieldNameIstÜbertragen(), true);
    int result = 0;
    for (final BuchungSerialisiertNorlania2 b : buchungen) {
      // Every booking must already have an id, because rows are matched on _id.
      Assertions.assertNotNull(b.id(), "Update einer nicht gespeicherten Buchung");
      result +=
        e_2.a().k(writeable).r(
          BuchungSerialisiertNorlania2.class,
          update,
          "_id = " + String.valueOf(b.id()));
    }
    return result;
  }
}

package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import app.util.Assertions;
import app.util.ValueUtils;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.AktiveChatNotification;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.ChatNachrichtDraft;
import de.norlania.f3.models.cupboard.ChatraumGelesenStatus;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Fehlerbericht;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.PflegeberatungPdf;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.Schulungsumfrage;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StatisticsSample;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Suppresses Android lint's Range check. That check flags getColumnIndex results, which can be -1,
 * when they are passed to Cursor getters.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {

  @Override
  public void saveNeuErfassterKunde(NeuErfassterKunde kunde) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    NeuErfassterKunde kundeDB;
    final TaetigkeitsId[] eigeneTids = kunde.getTids();
    // An empty tid array gives a null firstTid, which always takes the new-entry path.
    TaetigkeitsId firstTid = eigeneTids.length > 0 ? eigeneTids[0] : null;
    // Only the first tid is used to find an earlier record. On a match, the new object takes the
    // stored id and merges in the stored tids, so the tids from both records are kept.
    if (firstTid != null && (kundeDB = findNeuErfassterKunde(firstTid)) != null) {
      kunde.setId(kundeDB.id());
      final TaetigkeitsId[] tids = kundeDB.getTids();
      for (final TaetigkeitsId anterior : tids) {
        kunde.tidHinzufügen(anterior);
      }
    } else {
      // When there are no tids or no stored match, the entry goes through enforceNewDBEntry and
      // inherits no id.
      kunde.enforceNewDBEntry();
    }
    h.a.a.e_2.a().k(db).k(kunde);
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  @Override
  public void saveStatisticsSamples(final StatisticsSample[] samples) {
    final SQLiteDatabase writableDatabase = getWritableDatabase();
    h.a.a.e_2.a().k(writableDatabase).m(samples);
  }

  @Override
  public final WundverlaufEintrag findWundverlaufByIdAlt(long id) {
    SQLiteDatabase database = getReadableDatabase();
    for (WundverlaufEintrag eintrag :
        h.a.a.e_2.a().k(database).n(WundverlaufEintrag.class).e()) {
      for (Long lokaleWundFotoId : eintrag.getLokaleWundFotoIds()) {
        // This compares a boxed Long with a primitive, so the Long is unboxed. A null entry in
        // getLokaleWundFotoIds would throw NullPointerException. The first entry holding the id
        // wins, and null means no entry holds it.
        if (lokaleWundFotoId == id) {
          return eintrag;
        }
      }
    }
    return null;
  }

  @Override
  public Collection<StrukturierteInformationsSammlungAnhang> listSammlungAnhaengeAll() {
    final SQLiteDatabase db = getReadableDatabase();
    final Collection<StrukturierteInformationsSammlungAnhang> result = new ArrayList<>();

    for (final StrukturierteInformationsSammlungAnhang anhang :
        h.a.a.e_2.a()
            .k(db)
            .n(StrukturierteInformationsSammlungAnhang.class)
            .e()) {
      // Only attachments that have a sisid but no sisaid yet are returned. Null elements are
      // skipped.
      if (anhang != null && anhang.getSisid() != null && anhang.getSisaid() == null) {
        result.add(anhang);
      }
    }
    return result;
  }

  @Override
  public void updateBackendLink3(
      final BackendId backendId, final BackendId mid, final boolean istÜbertragungAbgeschlossen) {
    final SQLiteDatabase db = getWritableDatabase();
    insertGelesenStatus(db, backendId, mid, istÜbertragungAbgeschlossen);
  }

  @Override
  public void updateMassnahmenplanung(
      final BackendId kid, final Massnahmenplanung massnahmenplanung) {
    // A null planning means the stored planning for kid is removed, together with its Massnahmen.
    if (massnahmenplanung == null) {
      deleteMassnahmenplanung(kid);
    }
    // Lokale Aktualisierung, wenn Daten vorhanden:
    else {
      saveMassnahmenplanung(massnahmenplanung);
    }
  }

  @Override
  public int countAllRecords() {
    final SQLiteDatabase db = getWritableDatabase();
    return h.a.a.e_2.a().k(db).e(VitalwertAttribut.class, "");
  }

  @Override
  public Risiko findRisiko(final long risikoId) {
    final SQLiteDatabase db = getReadableDatabase();
    return h.a.a.e_2.a().k(db).i(Risiko.class, risikoId);
  }

  @Override
  public void savePflegeberatungPdf(final PflegeberatungPdf pflegeberatungPdf) {
    final BackendId pdfId = pflegeberatungPdf.getPdfId();
    // Without a pdfId nothing is stored. An existing row with the same pdfId is never stored
    // twice.
    if (pdfId != null && findPflegeberatungPdf(pdfId) == null) {
      final SQLiteDatabase db = getWritableDatabase();
      h.a.a.e_2.a().k(db).k(pflegeberatungPdf);
    }
  }

  @Override
  public void saveFehlerberichte(Fehlerbericht[] fehlerberichte) {
    final SQLiteDatabase db = getWritableDatabase();
    h.a.a.e_2.a().k(db).m(fehlerberichte);
  }

  @Override
  public final void updateLeistungsnachweis(final Leistungsnachweis nachweis) {
    final SQLiteDatabase database = getWritableDatabase();
    ContentValues values = new ContentValues();
    // Only the status column is changed, to ÜBERTRAGEN, and only on the row with this nachweis's
    // id.
    values.put("status", Leistungsnachweis.Status.ÜBERTRAGEN.name());
    h.a.a.e_2.a()
        .k(database)
        .r(
            Leistungsnachweis.class,
            values,
            BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?",
            String.valueOf(nachweis.id()));
  }

  @Override
  public final void clearErrors() {
    SQLiteDatabase database = getWritableDatabase();
    h.a.a.e_2.a().k(database).e(Unterbrechung.class, "");
  }

  @Override
  public final void linkTaetigkeiten(TaetigkeitsId anterior, TaetigkeitsId posterior) {
    SQLiteDatabase database = getWritableDatabase();
    NeuErfassterKunde neuErfassterKunde = findNeuErfassterKunde(anterior);
    if (neuErfassterKunde != null) {
      neuErfassterKunde.tidHinzufügen(posterior);
      h.a.a.e_2.a().k(database).k(neuErfassterKunde);
    }
  }

  @Override
  public final Leistungsnachweis findLeistungsnachweisByPage(BackendId kid, int monat, int jahr) {
    SQLiteDatabase database = getReadableDatabase();
    // The order monat, jahr, kid must match the placeholders below. A null kid throws here.
    List<String> params = Arrays.asList(String.valueOf(monat), String.valueOf(jahr), kid.get());
    return h.a.a.e_2.a()
        .k(database)
        .n(Leistungsnachweis.class)
        .i("monat == ? AND jahr == ? AND kid == ?", params.toArray(new String[0]))
        .b();
  }

  @Override
  public final void deleteSchulungsumfrage(Schulungsumfrage schulungsumfrage) {
    SQLiteDatabase db = getWritableDatabase();
    h.a.a.e_2.a().k(db).k(schulungsumfrage);
  }

  @Override
  public final AuslagenProtokoll findAuslagenProtokollByTaetigkeit(TaetigkeitsId tid) {
    return findAuslagenProtokoll2(tid, null);
  }

  @Override
  public boolean hasNotizForBackend(final Notiz notiz, final BackendId kid) {
    if (notiz != null) {
      // Returns true when the note is null, when it belongs to kid (mid equals kid) or when it is
      // older than the unread interval. A read status is consulted only otherwise, and a note
      // without an ntzid also counts as true.
      if ((notiz.getMid() == null || !kid.equals(notiz.getMid()))
          && !notiz.istÄlterAlsUngelesenIntervall()) {
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final BackendId notizId = notiz.getNtzid();
        return notizId == null
            || findGelesenStatus(readableDatabase, notizId, kid, GelesenStatus.Type.NOTIZ) != null;
      }
    }
    return true;
  }

  @Override
  public int countAllNotes() {
    SQLiteDatabase database = getReadableDatabase();
    List<ChatraumGelesenStatus> query =
        h.a.a.e_2.a()
            .k(database)
            .n(ChatraumGelesenStatus.class)
            .i("m_ungelesen = 1")
            .e();
    return query.size();
  }

  @Override
  public final List<KundenEigenschaft> listKundenEigenschaften() {
    SQLiteDatabase database = getReadableDatabase();
    return h.a.a.e_2.a().k(database).n(KundenEigenschaft.class).e();
  }

  @Override
  public HashMap<BackendId, String> getBackendNameMap(BackendId referenz) {
    HashMap<BackendId, String> resultMap = new HashMap<>();
    List<WundverlaufEintrag> wundverläufe = getWundverlauf(referenz);
    for (WundverlaufEintrag wundverlaufEintrag : wundverläufe) {
      BackendId pdfId = wundverlaufEintrag.getPdfId();
      String bezeichnung = wundverlaufEintrag.getBemerkung();
      // Entries without a pdfId are skipped. If a pdfId repeats, the later entry's Bemerkung
      // replaces the earlier one.
      if (pdfId != null) {
        resultMap.put(pdfId, bezeichnung);
      }
    }
    return resultMap;
  }

  @Override
  public final boolean hasLongBackendPairAlt(Long id, BackendId wfid) {
    final SQLiteDatabase database = getWritableDatabase();
    ContentValues values = new ContentValues(2);
    values.put(WundFoto.fieldNameWfid(), wfid.get());
    values.put(WundFoto.fieldNameIstStatus(), WundFoto.Status.Übertragen.toString());
    return h.a.a.e_2.a()
            .k(database)
            .r(
                WundFoto.class,
                values,
                WundFoto.fieldNameCupboardId() + " = " + String.valueOf(id))
        > 0;
  }

  @Override
  public Planungsaenderung[] listPlanungsaenderungenAlt(BackendId dienstauftragsId) {
    final SQLiteDatabase database = getReadableDatabase();
    Cursor cursor =
        h.a.a.e_2.a()
            .k(database)
            .n(Planungsaenderung.class)
            .i("m_dienstauftragID = ?", dienstauftragsId.get())
            .i("m_begründung IS NOT ?", "NULL")
            .i("m_begründung != ?", "''")
            .c();
    return readPlanungsaenderungen(cursor);
  }

  @Override
  public final int countCharacterEntries(
      List<c.j.l.d_2<BackendId, Character>> paare, boolean istLöschbar) {
    int count = 0;
    for (c.j.l.d_2<BackendId, Character> paar : paare) {
      BackendId kid = paar.a;
      // The character is turned into a String and normalized before matching. A match is counted
      // even when kid is null, but then deleteKunde is skipped.
      if (deleteKundeForGrouping(kid, ValueUtils.normalize(String.valueOf(paar.b)))) {
        if (kid != null) {
          deleteKunde(kid, istLöschbar);
        }
        count++;
      }
    }
    return count;
  }

  @Override
  public final boolean hasBackendPair(final BackendId backendId, final BackendId kid) {
    // A null backendId counts as already present. Otherwise kid must be non-null, since kid.get()
    // is called.
    if (backendId == null) {
      return true;
    }
    SQLiteDatabase database = getReadableDatabase();
    return h.a.a.e_2.a()
            .k(database)
            .n(GelesenStatus.class)
            .i(
                "backendId= ? AND mid = ? AND type = ?",
                backendId.get(),
                kid.get(),
                GelesenStatus.Type.MASSNAHME.name())
            .b()
        != null;
  }

  @Override
  public void deleteNotizSet(final Set<Notiz> entriesToDelete) {
    SQLiteDatabase db = getWritableDatabase();
    for (Notiz notiz : entriesToDelete) {
      final String uuid = notiz.getNtzid() != null ? notiz.getNtzid().get() : null;
      // Notes without an ntzid cannot be matched to a stored row and are skipped.
      if (ValueUtils.nullToEmpty(uuid).equals("")) {
        continue;
      }
      Notiz original =
          h.a.a.e_2.a()
              .k(db)
              .n(Notiz.class)
              .i("ntzid = ?", uuid)
              .b();
      if (original != null) {
        // A stored note still marked zuÜbertragen is left as it is, so incoming data does not
        // overwrite it. Otherwise the incoming note takes over the stored id.
        if (original.getZuÜbertragen()) {
          continue;
        }
        notiz.setId(original.id());
      }
      h.a.a.e_2.a().k(db).k(notiz);
    }
  }

  @Override
  public StrukturierteInformationsSammlung findSammlungByBackend(final BackendId sisid) {
    SQLiteDatabase db = getReadableDatabase();
    return h.a.a.e_2.a()
        .k(db)
        .n(StrukturierteInformationsSammlung.class)
        .i("sisid = ?", sisid.get())
        .b();
  }

  @Override
  public void rebuildCache() {
    SQLiteDatabase database = getWritableDatabase();
    h.a.a.e_2.a().k(database).e(NeuErfassterKunde.class, "");
  }

  @Override
  public long insertSisAnhangFoto(SisAnhangFoto sisAnhangFoto) {
    final BackendId fotoId = sisAnhangFoto.getFotoid();
    if (fotoId != null) {
      // A photo whose fotoid is already stored returns the existing id instead of being written
      // again. Photos without a fotoid are always written.
      BaseFieldsIdTimestamp bestehend = findSisAnhangFoto(fotoId);
      if (bestehend != null) {
        return bestehend.id();
      }
    }
    SQLiteDatabase database = getWritableDatabase();
    return h.a.a.e_2.a().k(database).k(sisAnhangFoto);
  }

  @Override
  public final int countAllAlt() {
    SQLiteDatabase database = getWritableDatabase();
    ContentValues values = new ContentValues(1);
    // Every WundFoto with status Löschbar is set to Übertragbar, and the number of changed rows is
    // returned.
    values.put(WundFoto.fieldNameIstStatus(), WundFoto.Status.Übertragbar.toString());
    return h.a.a.e_2.a()
        .k(database)
        .r(
            WundFoto.class,
            values,
            WundFoto.fieldNameIstStatus() + " = ?",
            WundFoto.Status.Löschbar.toString());
  }

  @Override
  public List<Notiz> listNotizenByBackend4(BackendId berid) {
    SQLiteDatabase database = getReadableDatabase();
    List<Notiz> unfiltered =
        h.a.a.e_2.a()
            .k(database)
            .n(Notiz.class)
            .i("istÜbergabebuchEintrag = 1")
            .e();
    // Current notes are selected first, and only those are filtered by berid.
    return filterNotizenByBerid(filterAktuelleNotizen(unfiltered), berid);
  }

  @Override
  public int deleteWhere(Class<?> tableClass, String where, String... selectionArgs) {
    SQLiteDatabase db = getWritableDatabase();
    return h.a.a.e_2.a().k(db).e(tableClass, where, selectionArgs);
  }

  @Override
  public final int countByTaetigkeit(TaetigkeitsId tid, long sekunden) {
    SQLiteDatabase database = getWritableDatabase();
    ContentValues contentValues = new ContentValues(1);
    Unterbrechung unterbrechung = findUnterbrechungByTaetigkeit(tid);
    if (unterbrechung != null) {
      contentValues.put(Unterbrechung.fieldNameDauerInSekunden(), sekunden);
      // Only a row whose duration is still -1 is changed, so a duration already recorded is kept.
      // Without a matching interruption, 0 is returned.
      return h.a.a.e_2.a()
          .k(database)
          .r(
              Unterbrechung.class,
              contentValues,
              Unterbrechung.fieldNameDauerInSekunden()
                  + " = ? AND "
                  + BaseFieldsIdTimestamp.fieldNameCupboardId()
                  + " = ?",
              String.valueOf(-1),
              String.valueOf(unterbrechung.id()));
    }
    return 0;
  }

  @Override
  public void saveNorlaniaListeEintraegeAlt(NorlaniaListeEintrag[] norlaniaListe, TaetigkeitsId tid) {
    for (NorlaniaListeEintrag norlaniaListeEintrag : norlaniaListe) {
      // Every entry must carry the given tid. This is checked before the transaction opens.
      Assertions.assertEquals(
          tid,
          norlaniaListeEintrag.tätigkeitsID(),
          "Inkonsistente TaetigkeitsIDs beim Speichern der NorlaniaListe");
    }
    SQLiteDatabase db = getWritableDatabase();
    // The finally block always ends the transaction. If an exception comes before
    // setTransactionSuccessful, the changes are rolled back.
    db.beginTransaction();
    try {
      for (NorlaniaListeEintrag existing : listNorlaniaListeEintraegeAlt(tid)) {
        hasClassId(NorlaniaListeEintrag.class, existing.id());
      }
      h.a.a.e_2.a().k(db).m(norlaniaListe);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public final void saveKundeWunden(final Kunde kunde, final Set<Wunde> collectedWunds) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();

    List<String> selectionArgs = new ArrayList<>();
    selectionArgs.add(kunde.getKid().get());
    final Set<String> bereinigungsliste = new HashSet<>();

    for (final Wunde wunde : collectedWunds) {
      final String uuid = wunde.getWid() != null ? wunde.getWid().get() : null;
      // Wounds without a wid are skipped. They can neither be matched nor protected from the
      // cleanup.
      if (ValueUtils.nullToEmpty(uuid).equals("")) {
        continue;
      }
      // The uuid is collected before the pending-transfer check. Skipped wounds still count as
      // kept, so the cleanup below does not remove them.
      bereinigungsliste.add(uuid);
      Wunde original =
          h.a.a.e_2.a()
              .k(db)
              .n(Wunde.class)
              .i("wid = ?", uuid)
              .b();

      if (original != null) {
        // A stored wound that is still übertragbar is left untouched, so incoming data does not
        // overwrite it. Otherwise the incoming object takes over the stored row id.
        if (original.getübertragbar()) {
          continue;
        }
        wunde.setId(original.id());
      }

      h.a.a.e_2.a().k(db).k(wunde);
    }
    // The kid argument goes first and the wound ids follow, matching the placeholder order "kid ==
    // ? ... NOT IN (?,...)". With an empty set, SQLite reads "NOT IN ()" as always true, so every
    // wound of this Kunde that has a wid is removed. Rows with a null wid are never removed.
    selectionArgs.addAll(bereinigungsliste);
    // Wunden des Kunden entfernen, die nicht mehr in der übergebenen Menge enthalten sind
    h.a.a.e_2.a()
        .k(db)
        .e(
            Wunde.class,
            "kid == ? AND wid IS NOT NULL AND wid NOT IN ("
                + TextUtils.join(",", Collections.nCopies(bereinigungsliste.size(), "?"))
                + ")",
            selectionArgs.toArray(new String[selectionArgs.size()]));
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  @Override
  public void compactIndexes() {
    SQLiteDatabase database = getWritableDatabase();
    h.a.a.e_2.a().k(database).e(Leistungsprotokoll.class, "");
  }

  @Override
  public TopicSubscription findTopicSubscription(String backendUuid) {
    SQLiteDatabase db = getWritableDatabase();

    TopicSubscription topic =
        h.a.a.e_2.a()
            .k(db)
            .n(TopicSubscription.class)
            .i(
                TopicSubscription.fieldNameIstRoomKey() + " = ?",
                backendUuid != null ? backendUuid : null)
            .b();

    if (topic != null) {
      Long v = topic.id();
      if (v != null) {
        h.a.a.e_2.a().k(db).f(TopicSubscription.class, v);
      }
    }
    return topic;
  }

  @Override
  public final long updateMediPlanErfassung(long id, final MediPlanErfassung entry) {
    // The id argument overrides any id the entry already carries.
    entry.setId(id);
    SQLiteDatabase database = getWritableDatabase();
    return h.a.a.e_2.a().k(database).k(entry);
  }

  @Override
  public final void updateUnterbrechung(Unterbrechung unterbrechung) {
    SQLiteDatabase db = getWritableDatabase();
    // Every interruption passed in goes through enforceNewDBEntry, whatever id it holds.
    unterbrechung.enforceNewDBEntry();
    h.a.a.e_2.a().k(db).k(unterbrechung);
  }

  public void deleteMassnahmenplanung(final BackendId kid) {
    final SQLiteDatabase db = getWritableDatabase();
    final Massnahmenplanung existing =
        h.a.a.e_2.a()
            .k(db)
            .n(Massnahmenplanung.class)
            .i("kid = ?", kid.get())
            .b();
    // A planning without a manplid is left in place, and no Massnahmen are touched.
    if (existing != null && existing.getManplid() != null) {
      final String manplid = existing.getManplid().get();
      final Collection<Massnahme> massnahmen =
          h.a.a.e_2.a()
              .k(db)
              .n(Massnahme.class)
              .i("manplid = ?", manplid)
              .e();
      // Read statuses are keyed by manid, so they are cleared per Massnahme while the loaded list
      // still provides those ids.
      for (final Massnahme massnahme : massnahmen) {
        // Aufräumen
        final BackendId maßnahmenid = massnahme.getManid();
        if (maßnahmenid != null) {
          deleteGelesenStatus(maßnahmenid, GelesenStatus.Type.MASSNAHME);
        }
      }
      h.a.a.e_2.a().k(db).e(Massnahme.class, "manplid = ?", manplid);
      h.a.a.e_2.a().k(db).g(existing);
    }
  }

  @Override
  public void updatePairAlt(final String art, final String uuid) {
    SQLiteDatabase db = getWritableDatabase();
    h.a.a.e_2.a()
        .k(db)
        .e(
            Stammdatenkatalog.class,
            "m_art = ? AND m_katalogid = ?",
            art,
            uuid);
  }

  @Override
  public void resetCounters() {
    SQLiteDatabase db = getWritableDatabase();
    h.a.a.e_2.a().k(db).e(Notiz.class, null);
    h.a.a.e_2.a().k(db).e(EreignisVerlaufEintrag.class, null);
    deleteGelesenStatusByType(GelesenStatus.Type.NOTIZ);
    deleteGelesenStatusByType(GelesenStatus.Type.EREIGNIS);
  }

  @Override
  public List<AktiveChatNotification> listAktiveChatNotificationsAlt() {
    SQLiteDatabase database = getReadableDatabase();
    return h.a.a.e_2.a().k(database).n(AktiveChatNotification.class).e();
  }

  @Override
  public final void flushLog() {
    SQLiteDatabase database = getWritableDatabase();
    h.a.a.e_2.a().k(database).e(ChatNachrichtDraft.class, "");
  }

  @Override
  public final LeistungsKommentar findLeistungsKommentar(BackendId lid, BackendId kid) {
    SQLiteDatabase database = getReadableDatabase();
    return h.a.a.e_2.a()
        .k(database)
        .n(LeistungsKommentar.class)
        .i(
            "lid = ? AND kid = ?",
            lid.get(),
            kid.get())
        .b();
  }

  @Override
  public final void updateNamedLong(long id, String kommentar) {
    SQLiteDatabase database = getWritableDatabase();
    final Massnahmenplanung massnahmenplanung =
        h.a.a.e_2.a()
            .k(database)
            .n(Massnahmenplanung.class)
            .i(BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + id)
            .b();
    // The write happens only when the comment differs or no planning has this id. A null kommentar
    // throws here.
    if (massnahmenplanung == null || !kommentar.equals(massnahmenplanung.getKommentar())) {
      final ContentValues values = buildAenderungValues();
      values.put("kommentar", kommentar);
      h.a.a.e_2.a()
          .k(database)
          .r(
              Massnahmenplanung.class,
              values,
              BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + id);
    }
  }
}

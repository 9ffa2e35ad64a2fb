package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LongSparseArray;
import app.util.Assertions;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.ChatNachrichtDraft;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SessionToken;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.WundversorgungPdf;
import de.norlania.f3.models.cupboard.ZuErfassendeVitalwerte;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {

    @Override
    public final void deleteAllMassnahmen() {
        h.a.a.e_2.a().k(getWritableDatabase()).e(Massnahmenplanung.class, null);
        h.a.a.e_2.a().k(getWritableDatabase()).e(Massnahme.class, null);
        // The MASSNAHME read statuses are removed together with the plans and measures, so no
        // status is left pointing at deleted data.
        deleteGelesenStatusByType(GelesenStatus.Type.MASSNAHME);
    }

    @Override
    public long insertSammlungAnhang(StrukturierteInformationsSammlungAnhang sisAnhang) {
        SQLiteDatabase dbHandle = getWritableDatabase();
        dbHandle.beginTransaction();
        final long id = h.a.a.e_2.a().k(dbHandle).k(sisAnhang);
        // Only photo attachments mark their Mediplan photos permanent. The photo ids are looked up
        // by the new row id, so this has to follow the insert inside the same transaction.
        if (StrukturierteInformationsSammlungAnhang.ContentType.FOTO == sisAnhang.getType().getContentType()) {
            for (Long fotoid : getMediplanFotoIds(id)) {
                setFotoPermanent(fotoid);
            }
        }
        dbHandle.setTransactionSuccessful();
        dbHandle.endTransaction();
        return id;
    }

    @Override
    public Collection<Massnahmenplanung> findAllMassnahmenplanungForUebertragung() {
        return h.a.a.e_2.a().k(getReadableDatabase())//
                .n(Massnahmenplanung.class)//
                .i("geändert = 1 AND kid IS NOT NULL AND kid != ''")//
                .e();
    }

    @Override
    public final void deleteAllWundFotos() {
        final SQLiteDatabase db = getWritableDatabase();
        h.a.a.e_2.a().k(db).e(WundFoto.class, "");
    }

    @Override
    public final AuslagenProtokoll findAuslagenProtokoll(TaetigkeitsId tid, BackendId kid) {
        return findAuslagenProtokoll2(tid, kid);
    }

    @Override
    public final List<Vitalwerterfassung> listVitalwerterfassungen(TaetigkeitsId taetigkeitsId) {
        final List<Vitalwerterfassung> vitals = new ArrayList<Vitalwerterfassung>();
        final SQLiteDatabase db = getReadableDatabase();
        h.a.a.j_2<Vitalwerterfassung> vitalQueryResults = null;
        try {
            //neueste die oberste
            vitalQueryResults = h.a.a.e_2.a().k(db).//
                    n(Vitalwerterfassung.class).//
                    f(Vitalwerterfassung.fieldNameZeitpunkt() + " DESC").//
                    g();
            // All rows are read newest first and filtered here, so the result keeps that order.
            // Every row must have a non-null tid.
            for (final Vitalwerterfassung vitalwerterfassung : vitalQueryResults) {
                if (vitalwerterfassung.tid().equals(taetigkeitsId)) {
                    vitals.add(vitalwerterfassung);
                }
            }
        } finally {
            // The result is released even when filtering throws.
            if (vitalQueryResults != null) {
                vitalQueryResults.c();
            }
        }
        return vitals;
    }

    /**
     * Prueft, ob zu dem uebergebenen WundverlaufEintrag ein GelesenStatus fuer die Massnahmenbewilligung besteht.
     * Gibt true zurück, wenn der WvEintrag null ist oder schon zu der Massnahmenbewilligung gehoert.
     */
    @Override
    public boolean hasWundverlauf(final WundverlaufEintrag wundverlaufEintrag, final BackendId massnahmenbewilligungId) {
        final SQLiteDatabase db = getReadableDatabase();
        boolean hasWundverlauf = true;
        if (wundverlaufEintrag != null) {
            // The result is true when the entry is null, already belongs to this approval, or has
            // no wvid. It is false only when no WUNDE read status exists for the pair. If getMid()
            // is not null, massnahmenbewilligungId must not be null.
            if (wundverlaufEintrag.getMid() == null || !massnahmenbewilligungId.equals(wundverlaufEintrag.getMid())) {
                final BackendId wundverlaufId = wundverlaufEintrag.getWvid();
                if (wundverlaufId != null) {
                    final GelesenStatus status = findGelesenStatus(db, wundverlaufId, massnahmenbewilligungId, GelesenStatus.Type.WUNDE);
                    if (status == null) {
                        hasWundverlauf = false;
                    }
                }
            }
        }
        return hasWundverlauf;
    }

    @Override
    public SisAnhangFoto findSisAnhangFoto(BackendId fotoId) {
        final SQLiteDatabase db = getReadableDatabase();
        return h.a.a.e_2.a().k(db).n(SisAnhangFoto.class).i("fotoid = ?", fotoId.get()).b();
    }

    @Override
    public Massnahmenplanung findMassnahmenplanungByUuid(UUID uuid) {
        // uuid must not be null.
        return h.a.a.e_2.a().k(getReadableDatabase())//
                .n(Massnahmenplanung.class)//
                .i("uuid = ?", String.valueOf(uuid.toString()))//
                .b();
    }

    @Override
    public void deleteNonCandyShopImages() {
        final SQLiteDatabase db = getWritableDatabase();
        final h.a.a.g_2 compartment = h.a.a.e_2.a().k(db);
        final String selection = ImageFromUrl.fieldNameIsCandyShop() + " = ?";
        // Only images whose candy-shop flag is stored as 0 are removed. Flagged images stay.
        final String[] selectionArgs = {"0"};
        compartment.e(ImageFromUrl.class, selection, selectionArgs);
    }

    @Override
    public long insertEreignisVerlaufEintrag(EreignisVerlaufEintrag eintrag) {
        return h.a.a.e_2.a().k(getWritableDatabase()).k(eintrag);
    }

    @Override
    public final void updateBackendLink(BackendId massnahmenplanung, BackendId massnahmenbewilligung, boolean isBewilligt) {
        // A row is stored only when the pair is not known yet, so repeated calls add no
        // duplicates. An existing pair keeps its old isBewilligt value.
        if (true != hasBackendPair(massnahmenplanung, massnahmenbewilligung)) {
            GelesenStatus status = new GelesenStatus(massnahmenplanung, massnahmenbewilligung, isBewilligt, GelesenStatus.Type.MASSNAHME);
            h.a.a.e_2.a().k(getWritableDatabase()).k(status);
        }
    }

    @Override
    public final void updateWundverlaufEintrag(long id, Long[] fotoIds, String bemerkung, ErweiterteWunddoku wunddoku,
            String wundversorgung, boolean versorgungUnveraendert, Katalogeintrag[] kategorien) {
        final h.a.a.g_2.b_2<WundverlaufEintrag> query = h.a.a.e_2.a().k(getReadableDatabase()).n(WundverlaufEintrag.class);
        final String selection = BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);
        // The old photo ids are read before updateWundverlaufEintraege runs. Read afterwards, they
        // would equal the new list and both loops would find nothing. Example: old {1, 2, 3} and
        // new {2, 4} send 1 and 3 to hasLongKey and 4 to markWundFotosPermanent, and 2 is left
        // alone.
        final Long[] lokaleWundFotoIds = query.i(selection, selectionArgs).b().getLokaleWundFotoIds();
        // fotoIds must not be null, since Arrays.asList throws on a null array.
        final List<Long> neueFotoIds = Arrays.asList(fotoIds);
        // Fotos, die nicht mehr zum Eintrag gehoeren
        for (Long fotoId : lokaleWundFotoIds) {
            if (!neueFotoIds.contains(fotoId)) {
                hasLongKey(fotoId);
            }
        }
        final ContentValues values = new ContentValues(9);
        final h.a.a.l.c_2<Katalogeintrag[]> kategorienConverter = serializableConverter(Katalogeintrag[].class);
        final h.a.a.l.c_2<Long[]> fotoIdsConverter = serializableConverter(Long[].class);
        final h.a.a.l.c_2<ErweiterteWunddoku> wunddokuConverter = serializableConverter(ErweiterteWunddoku.class);
        // The keys must match the stored column names exactly, including the umlaut in
        // versorgungUnverändert.
        values.put("bemerkung", bemerkung);
        wunddokuConverter.a(wunddoku, "erweiterteWunddoku", values);
        values.put("wundversorgung", wundversorgung);
        values.put("versorgungUnverändert", versorgungUnveraendert);
        kategorienConverter.a(kategorien, "kategorien", values);
        fotoIdsConverter.a(fotoIds, "lokaleWundFotoIds", values);
        updateWundverlaufEintraege(id, values);
        // neu hinzugekommene Fotos
        for (Long fotoId : neueFotoIds) {
            if (!Arrays.asList(lokaleWundFotoIds).contains(fotoId)) {
                markWundFotosPermanent(fotoId);
            }
        }
    }

    @Override
    public final void updateMassnahme(final Massnahme update, final boolean aktualisierenUebertragungsStatus) {
        h.a.a.e_2.a().k(getWritableDatabase()).k(update);
        // ist dies Flag gesetzt?
        if (aktualisierenUebertragungsStatus) {
            final ContentValues values = buildAenderungValues();
            // The parent plan is looked up only when the flag is set. If no plan matches, only the
            // Massnahme itself is written.
            final Massnahmenplanung finde = findMassnahmenplanungByMassnahme(update);
            if (finde != null) {
                h.a.a.e_2.a().k(getWritableDatabase()).r(Massnahmenplanung.class, values, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + String.valueOf(finde.id()));
            }
        }
    }

    @Override
    public final void deleteUnterbrechung(Unterbrechung unterbrechung) {
        h.a.a.e_2.a().k(getWritableDatabase()).g(unterbrechung);
    }

    @Override
    public CandyShopApp findCandyShopApp(String appId) {
        final SQLiteDatabase db = getReadableDatabase();
        return h.a.a.e_2.a().k(db).n(CandyShopApp.class)
                .i(CandyShopApp.fieldNameIstAppId() + " = ?", appId).b();
    }

    @Override
    public long insertNotiz(Notiz notiz) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        final long id = h.a.a.e_2.a().k(db).k(notiz);
        // die Backend-ID der Notiz an die zugehoerigen Verlaufseintraege weitergeben
        if (notiz.getNtzid() != null) {
            final ContentValues values = new ContentValues(1);
            backendIdConverter().a(notiz.getNtzid(), "ntzid", values);
            for (EreignisVerlaufEintrag eintrag : listEreignisVerlaufSince(id)) {
                updateEreignisVerlaufEintraege(eintrag.id(), values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return id;
    }

    @Override
    public StrukturierteInformationsSammlung getStrukturierteInformationsSammlung(long id) {
        return h.a.a.e_2.a().k(getReadableDatabase()).i(StrukturierteInformationsSammlung.class, id);
    }

    @Override
    public LongSparseArray<FirebaseKey> getFirebaseKeys() {
        final SQLiteDatabase db = getReadableDatabase();
        final LongSparseArray<FirebaseKey> keys = new LongSparseArray<>();
        final List<FirebaseKey> list = h.a.a.e_2.a().k(db).n(FirebaseKey.class).e();
        // The size check leaves an empty array for an empty table, whatever the assertion does.
        Assertions.assertFalse(list.isEmpty(), "No FirebaseKeys found!");
        if (list.size() > 0) {
            for (FirebaseKey key : list) {
                // If two keys share a keyId, the later row replaces the earlier one.
                keys.put(key.keyId(), key);
            }
        }
        return keys;
    }

    @Override
    public void resetSyncState() {
        h.a.a.e_2.a().k(getWritableDatabase()).e(Bewilligung.class, null);
    }

    @Override
    public void deleteByKey(String ereignisTypId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Two kinds of open notes are closed here: non-handbook notes without an event type that
        // are still to be transferred and still marked 'ABZUSCHLIESSEN' get bis = seit and become
        // read-only. Notes with an event type are left to the two statements below.
        sqLiteDatabase.execSQL(" UPDATE Notiz" + " SET bis = seit" + "   , editierbar = 0" + " WHERE zuÜbertragen = 1" + "   AND istÜbergabebuchEintrag = 0" + "   AND ereignisTypId"
                              + " IS NULL" + "   AND bis = 'ABZUSCHLIESSEN';");
        //schließt alle Events
        sqLiteDatabase.execSQL(" UPDATE Notiz" + " SET editierbar = 0" + " WHERE zuÜbertragen = 1" + "   AND ereignisTypId"
                               + " IS NOT NULL;");
        // The ereignisTypId argument is written into the bis column. It is not compared with the
        // ereignisTypId column. Only event notes that are still to be transferred and still marked
        // 'ABZUSCHLIESSEN' receive it.
        String sql = //
                "UPDATE Notiz"//
                        + " SET bis = ?"//
                        + " WHERE zuÜbertragen = 1"//
                        + "   AND ereignisTypId IS NOT NULL"//
                        + "   AND bis = 'ABZUSCHLIESSEN';";
        sqLiteDatabase.execSQL(sql, new String[]{ereignisTypId});
    }

    @Override
    public void replaceImageFromUrl(ImageFromUrl image) {
        final SQLiteDatabase db = getWritableDatabase();
        final Cursor cursor = h.a.a.e_2.a().k(db).n(ImageFromUrl.class)
                .i(ImageFromUrl.fieldNameIstUrlKey() + " = ?", image.urlkey()).c();
        try {
            // vorhandenes Bild zum selben urlkey zuerst entfernen
            if (cursor.getCount() > 0) {
                final h.a.a.g_2 compartment = h.a.a.e_2.a().k(db);
                final String column = ImageFromUrl.fieldNameIstUrlKey();
                compartment.e(ImageFromUrl.class, column + " = ?", image.urlkey());
            }
            image.enforceNewDBEntry();
            h.a.a.e_2.a().k(db).k(image);
        } finally {
            cursor.close();
        }
    }

    @Override
    public final long insertWundFoto(WundFoto foto) {
        Assertions.assertNotNull(foto.bilddaten(), "Speichern eines Wundfotos ohne Bilddaten.");
        final SQLiteDatabase db = getWritableDatabase();
        foto.enforceNewDBEntry();
        return h.a.a.e_2.a().k(db).k(foto);
    }

    @Override
    public final ZuErfassendeVitalwerte findZuErfassendeVitalwerte(final TaetigkeitsId tid) {
        for (final ZuErfassendeVitalwerte zuErfassendeVitalwerte : h.a.a.e_2.a().k(getReadableDatabase())//
                .n(ZuErfassendeVitalwerte.class).e()) {
            // The first match wins. tid must not be null.
            if (tid.equals(zuErfassendeVitalwerte.getTid())) {
                return zuErfassendeVitalwerte;
            }
        }
        return null;
    }

    public final void deleteTemporaereWundFotos() {
        final SQLiteDatabase db = getWritableDatabase();
        for (WundFoto foto : h.a.a.e_2.a().k(db).n(WundFoto.class).e()) {
            // Only temporary photos are passed on. Permanent ones stay.
            if (foto.istTemporär()) {
                hasLongKey(foto.id());
            }
        }
    }

    @Override
    public ImageFromUrl findImageFromUrl(String urlKey) {
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = h.a.a.e_2.a().k(db).n(ImageFromUrl.class)
                .i(ImageFromUrl.fieldNameIstUrlKey() + " = ?", urlKey).c();
        ImageFromUrl image;
        try {
            if (cursor.getCount() > 0) {
                // More than one row here breaks the rule kept by replaceImageFromUrl. The first
                // row is returned.
                Assertions.assertLessThan(cursor.getCount(), 2, "Es darf nur ein Bild pro urlkey geben!");
                image = h.a.a.e_2.a().j(cursor).d(ImageFromUrl.class).get(0);
            } else {
                image = null;
            }
        } finally {
            cursor.close();
        }
        return image;
    }

    @Override
    public void closeConnections() {
        final SQLiteDatabase db = getWritableDatabase();

        //setzt alle Übergabebücher zu
        db.execSQL(" UPDATE Notiz" + " SET bis = seit" + "   , editierbar = 0" + " WHERE zuÜbertragen = 1" + "   AND istÜbergabebuchEintrag = 1" + "   AND bis = 'ABZUSCHLIESSEN';");
    }

    @Override
    public final void insertWundverlaufEintraege(Set<WundverlaufEintrag> eintraege) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // A set holding two entries with the same wvid stores only the first. The second lookup
        // runs on the same connection inside the transaction and sees the first.
        for (WundverlaufEintrag eintrag : eintraege) {
            final BackendId wvid = eintrag.getWvid();
            String wundeId = null;
            final String wundverlaufId = wvid != null ? eintrag.getWvid().get() : null;
            final WundverlaufEintrag vorhanden = h.a.a.e_2.a().k(db)
                    .n(WundverlaufEintrag.class).i("wvid = ?", wundverlaufId).b();
            if (eintrag.getWid() != null) {
                wundeId = eintrag.getWid().get();
            }
            // nur neue Eintraege zu bekannten Wunden speichern
            if (vorhanden == null && wundeId != null) {
                // The local wound id is resolved from the backend wid before the entry is stored.
                eintrag.setWundeLokaleId(findWundeId(wundeId));
                h.a.a.e_2.a().k(db).k(eintrag);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public int countWundenWithBackendPair(BackendId backendId, BackendId kundeId) {
        int count = 0;
        for (Wunde wunde : listWundenByKunde(KundenId.vomBackend(kundeId))) {
            if (hasIdBackendPair(wunde.id(), backendId)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final Collection<Termin> findTermineByKunde(BackendId kundeId) {
        final List<Termin> termine = h.a.a.e_2.a().k(getReadableDatabase()).n(Termin.class).e();
        final ArrayList<Termin> result = new ArrayList<>();
        for (Termin termin : termine) {
            // Each Termin is matched in memory, so getKids() must not be null.
            if (termin.getKids().contains(kundeId)) {
                result.add(termin);
            }
        }
        return result;
    }

    @Override
    public final void deleteAllZuErfassendeVitalwerte() {
        h.a.a.e_2.a().k(getWritableDatabase()).e(ZuErfassendeVitalwerte.class, "");
    }

    @Override
    public Collection<Bewilligung> findBewilligungenByKunde(BackendId kundeId) {
        final SQLiteDatabase db = getReadableDatabase();
        return h.a.a.e_2.a().k(db).n(Bewilligung.class).i("kid = ?", kundeId.get()).e();
    }

    @Override
    public WundversorgungPdf findWundversorgungPdf(BackendId pdfId) {
        return h.a.a.e_2.a().k(getReadableDatabase()).n(WundversorgungPdf.class)
                .i("pdfId = ?", pdfId.get()).b();
    }

    @Override
    public final void deleteChatNachrichtDraft(String roomKey) {
        final String column = ChatNachrichtDraft.fieldNameIstRoomKey();
        deleteWhere(ChatNachrichtDraft.class, column + " = ?", roomKey);
    }

    @Override
    public Collection<RisikoVerlaufEintrag> findUebertragbareRisikoVerlaufEintraege() {
        final SQLiteDatabase db = getReadableDatabase();
        final Collection<RisikoVerlaufEintrag> result = new ArrayList<>();
        for (RisikoVerlaufEintrag eintrag : h.a.a.e_2.a().k(db).n(RisikoVerlaufEintrag.class).e()) {
            // A row can be transferred once it has a rid and is marked übertragbar. It must not
            // yet have an rvid. Null rows are skipped.
            if (eintrag != null && eintrag.getRid() != null && eintrag.getRvid() == null && eintrag.getübertragbar()) {
                result.add(eintrag);
            }
        }
        return result;
    }

    @Override
    public final void saveAuslagenProtokoll(AuslagenProtokoll protokoll) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // ein vorhandenes Protokoll zur selben Taetigkeit wird ersetzt
        if (protokoll.getTid() != null) {
            // The deletion of the old protocol and the store of the new one share one transaction,
            // so either both land or neither does.
            final AuslagenProtokoll vorhanden = findAuslagenProtokoll2(protokoll.getTid(), protokoll.getKid());
            if (vorhanden != null) {
                h.a.a.e_2.a().k(db).g(vorhanden);
            }
        }
        protokoll.enforceNewDBEntry();
        h.a.a.e_2.a().k(db).k(protokoll);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public final void deleteSessionTokens() {
        h.a.a.e_2.a().k(getWritableDatabase()).e(SessionToken.class, null);
    }

    @Override
    public int markLoeschbareMediplanFotosUebertragbar() {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues(1);
        // Only photos whose status is currently Löschbar switch to Übertragbar.
        values.put("status", MediplanFoto.Status.Übertragbar.toString());
        return h.a.a.e_2.a().k(db)
                .r(MediplanFoto.class, values, "status = ?", MediplanFoto.Status.Löschbar.toString());
    }

    @Override
    public boolean setSisAnhangFotoUebertragen(Long cupboardId, BackendId fotoId) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues(2);
        values.put("fotoid", fotoId.get());
        values.put("status", WundFoto.Status.Übertragen.toString());
        final h.a.a.g_2 compartment = h.a.a.e_2.a().k(db);
        final String column = BaseFieldsIdTimestamp.fieldNameCupboardId();
        final String idValue = String.valueOf(cupboardId);
        // A result above zero counts as success.
        return compartment.r(SisAnhangFoto.class, values, column + " = " + idValue) > 0;
    }
}

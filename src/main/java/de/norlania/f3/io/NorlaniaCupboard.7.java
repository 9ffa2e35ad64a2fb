package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import app.core.AppSettings;
import app.log.Logger;
import app.util.ValueUtils;
import de.norlania.core.app.Config;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.Schulungsumfrage;
import de.norlania.f3.models.cupboard.SchulungsumfrageBeantworteteFrage;
import de.norlania.f3.models.cupboard.SessionToken;
import de.norlania.f3.models.cupboard.Stammdateneintrag;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;

import net.dorraro.Services;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Lint's Range check is off because cursor getters here take getColumnIndex results directly; a
 * column missing from the query yields -1, which is not checked.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardStore {

    @Override
    public final Pflegeberatung findPflegeberatung(TaetigkeitsId taetigkeitsId) {
        SQLiteDatabase database = getReadableDatabase();
        // All rows are filtered in memory. taetigkeitsId must not be null, because equals is
        // called on it.
        return h.a.a.e_2.a().k(database).n(Pflegeberatung.class).e().stream()
                .filter(pflegeberatung -> taetigkeitsId.equals(pflegeberatung.getTid()))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void refreshViews() {
        SQLiteDatabase database = getWritableDatabase();
        h.a.a.e_2.a().k(database).e(Vorschau.class, "");
    }

    @Override
    public final void saveSessionToken(SessionToken token) {
        clearPendingQueue();
        SQLiteDatabase database = getWritableDatabase();
        h.a.a.e_2.a().k(database).k(token);
    }

    @Override
    public void deleteRisikoVerlaufSet(Set<RisikoVerlaufEintrag> verlaufsSet) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Only entries whose rvid finds no stored row and that carry a rid get through. For those,
        // the local risk id is looked up and set before the entry is passed on. All other entries
        // are left untouched.
        for (RisikoVerlaufEintrag eintrag : verlaufsSet) {
            final BackendId rvid = eintrag.getRvid();
            final String vidString = rvid != null ? eintrag.getRvid().get() : null;
            RisikoVerlaufEintrag findDb = h.a.a.e_2.a().k(db).n(RisikoVerlaufEintrag.class).i("rvid = ?", vidString).b();
            final BackendId rid = eintrag.getRid();
            final String ridString = rid != null ? eintrag.getRid().get() : null;
            if (findDb == null && ridString != null) {
                Long risikoId = findRisikoId(ridString);
                eintrag.setRisikoLokaleId(risikoId);
                h.a.a.e_2.a().k(db).k(eintrag);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public List<Long> listLinkedIds(BackendId kid, BackendId daid) {
        SQLiteDatabase database = getReadableDatabase();
        List<Long> resultIds = new LinkedList<>();
        // A null kid returns an empty list without a query. Photos come newest first.
        if (kid == null) {
            return resultIds;
        }
        h.a.a.j_2<WundFoto> cursor =
                h.a.a.e_2.a().k(database).n(WundFoto.class)
                        .i(WundFoto.fieldNameIstKid() + " = ? AND " + WundFoto.fieldNameIstDaID() + " = ?", kid.get(), daid != null ? daid.get() : null)
                        .f(BaseFieldsIdTimestamp.fieldNameTimestamp() + " DESC")
                        .h(BaseFieldsIdTimestamp.fieldNameCupboardId())
                        .g();
        try {
            for (WundFoto foto : cursor) {
                resultIds.add(foto.id());
            }
        } finally {
            cursor.c();
        }
        return resultIds;
    }

    @Override
    public final MediPlanErfassung findMediPlanErfassung(BackendId kid) {
        // Returns the first capture for kid that findSammlungAnhangByLong finds nothing for. kid
        // must not be null.
        SQLiteDatabase database = getReadableDatabase();
        for (MediPlanErfassung erfassung : h.a.a.e_2.a().k(database).n(MediPlanErfassung.class).i("kid = ?", kid.get()).e()) {
            if (findSammlungAnhangByLong(erfassung.id()) == null) {
                return erfassung;
            }
        }
        return null;
    }

    @Override
    public void saveKundeGrenzwerte(Kunde kunde, Set<KundenspezifischeGrenzwerte> grenzwerte) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        deleteKundenspezifischeGrenzwerte(kunde.getKid());
        for (KundenspezifischeGrenzwerte grenzwert : grenzwerte) {
            h.a.a.e_2.a().k(db).k(grenzwert);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public List<Stammdateneintrag> listStammdaten(String art, String katalogid) {
        SQLiteDatabase database = getReadableDatabase();
        // SQL "= NULL" never matches, so a missing katalogid needs its own IS NULL clause. Both
        // branches sort by m_pos.
        if (katalogid == null) {
            return h.a.a.e_2.a().k(database).n(Stammdateneintrag.class).i("m_art = ? AND m_katalogid IS NULL", art).f("m_pos").e();
        } else {
            return h.a.a.e_2.a().k(database).n(Stammdateneintrag.class).i("m_art = ? AND m_katalogid = ?", art, katalogid).f("m_pos").e();
        }
    }

    @Override
    public final Bewilligung findBewilligung(TaetigkeitsId tid) {
        // Returns the Bewilligung for the Versorgung with this tid in the latest Dienstauftrag, or
        // null when there is none.
        try {
            DienstauftragBase dienstauftragBase = findLatestDienstauftragBase();
            if (dienstauftragBase == null) {
                // This is caught below, so callers get null and a warning instead of the
                // exception.
                throw new StorageException(null, "DienstauftragBase not found");
            }

            List<Taetigkeit> taetigkeiten = loadDienstauftragTaetigkeiten(dienstauftragBase.daid(), new HashSet<>());
            for (Taetigkeit taetigkeit : taetigkeiten) {
                if (taetigkeit.tid.equals(tid) && taetigkeit.istVersorgung()) {
                    BackendId kid = taetigkeit.einzelKunde().getKid();
                    for (TerminKundenBewilligung kundenBewilligung : taetigkeit.kundenBewilligungen) {
                        if (Objects.equals(kundenBewilligung.getKid(), kid)) {
                            for (Bewilligung bewilligung : listBewilligungen(kid)) {
                                // Only the first goal of the Kundenbewilligung is compared, and
                                // the first Bewilligung in listBewilligungen order that has it
                                // wins.
                                if (kundenBewilligung.getMassnahmenZiele().length > 0) {
                                    if (bewilligung.hatZiel(kundenBewilligung.getMassnahmenZiele()[0])) {
                                        return bewilligung;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (StorageException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard", e.getMessage());
        }
        return null;
    }

    @Override
    public RisikoVerlaufEintrag findRisikoVerlauf(long risikoId) {
        SQLiteDatabase database = getReadableDatabase();
        return h.a.a.e_2.a().k(database).i(RisikoVerlaufEintrag.class, risikoId);
    }

    @Override
    public void saveKundeBewilligungen(Kunde kunde, Set<Bewilligung> bewilligungen) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        List<String> deleteArgs = new ArrayList<>();
        deleteArgs.add(kunde.getKid().get());

        // A set, so duplicate kbids collapse and the number of placeholders always equals the
        // number of kbid arguments.
        Set<String> updatedKbids = new HashSet<>();

        for (Bewilligung bewilligung : bewilligungen) {
            String kbid = bewilligung.getKbid() != null ? bewilligung.getKbid().get() : null;
            // Bewilligungen without a kbid are neither written nor counted as kept. Rows with a
            // null kbid never match the clause below either.
            if (ValueUtils.nullToEmpty(kbid).equals("")) {
                continue;
            }
            updatedKbids.add(kbid);
            Bewilligung findDb = h.a.a.e_2.a().k(db).n(Bewilligung.class).i("kbid = ?", kbid).b();
            if (findDb != null) {
                // reuse the stored row so that the put updates it
                bewilligung.setId(findDb.id());
            }
            h.a.a.e_2.a().k(db).k(bewilligung);
        }

        deleteArgs.addAll(updatedKbids);
        // The clause gets one "?" per kept kbid, so the arguments are the customer's kid followed
        // by those kbids. With kbids {"A","B"} it ends in "NOT IN (?,?)" and three arguments are
        // bound. With no kbids the list is "()", which SQLite treats as matching nothing, so NOT
        // IN then holds for every row of that kid that has a kbid.
        h.a.a.e_2.a().k(db).e(
                Bewilligung.class,
                "kid == ? AND kbid IS NOT NULL AND kbid NOT IN (" + TextUtils.join(",", Collections.nCopies(updatedKbids.size(), "?")) + ")"
                , deleteArgs.toArray(new String[deleteArgs.size()]));

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public final void trimHistory() {
        SQLiteDatabase db = getWritableDatabase();
        h.a.a.e_2.a().k(db).e(Termin.class, "");
    }

    @Override
    public NeuErfassterKunde findNeuErfassterKunde(TaetigkeitsId tid) {
        SQLiteDatabase database = getReadableDatabase();
        h.a.a.j_2<NeuErfassterKunde> cursor =
                h.a.a.e_2.a().k(database).n(NeuErfassterKunde.class).g();
        try {
            // Every row is scanned, and the cursor is closed also on the early return.
            for (NeuErfassterKunde kunde : cursor) {
                TaetigkeitsId[] taetigkeiten = kunde.getTids();
                if (taetigkeiten != null && Arrays.asList(taetigkeiten).contains(tid)) {
                    return kunde;
                }
            }
            return null;
        } finally {
            cursor.c();
        }
    }

    @Override
    public final String getStringByName(String fieldName) {
        // SessionToken rows are looked up by cin. The result is null when no row has that name.
        SessionToken sessionToken = h.a.a.e_2.a().k(getReadableDatabase())
                .n(SessionToken.class)
                .i("cin = ?", fieldName)
                .b();
        return sessionToken != null ? sessionToken.getToken() : null;
    }

    @Override
    public void updateBackendList(List<BackendId> backendIds, BackendId mid, boolean gebucht) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // OR IGNORE skips a row that would break a uniqueness constraint instead of aborting the
        // batch. The statement is compiled once and rebound for every id.
        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO GelesenStatus" +
                " (backendId, " +
                "mid, " +
                "gebucht, " +
                "type, " +
                "m_timestamp) " +
                "VALUES(?, ?, ?, ?, ?);");
        // All rows written by one call share this timestamp.
        final long timestamp = Services.getNetworkStatus().currentTimeMillis();
        final String midGet = mid.get();
        for (BackendId backendId : backendIds) {
            // bindString rejects null, so every backendId and mid must yield a non-null string.
            statement.bindString(1, backendId.get());
            statement.bindString(2, midGet);
            statement.bindLong(3, gebucht ? 1L : 0L);
            statement.bindString(4, GelesenStatus.Type.NOTIZ.name());
            statement.bindLong(5, timestamp);
            statement.executeInsert();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public MediPlanErfassung findMediPlanErfassungById(long fotoId) {
        SQLiteDatabase database = getReadableDatabase();
        for (MediPlanErfassung erfassung : h.a.a.e_2.a().k(database).n(MediPlanErfassung.class).e()) {
            Long[] fotoIds = erfassung.getLokaleFotoIds();

            for (Long i : fotoIds) {
                // The comparison unboxes each id, so a null entry in the photo ids throws
                // NullPointerException. The first capture listing the photo is returned.
                if (i == fotoId)
                    return erfassung;
            }
        }
        return null;
    }

    @Override
    public final List<Massnahme> listMassnahmenByUuid(UUID pflanUuid) {
        SQLiteDatabase database = getReadableDatabase();
        return h.a.a.e_2.a().k(database).n(Massnahme.class).i(
                "manpluuid = ?", pflanUuid.toString()
        ).e();
    }

    @Override
    public void setNameValue(String col1, String col2) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("kid", col2);

        h.a.a.e_2.a().k(db).r(
                Wunde.class, values,
                "neukundenUuid = ?",
                col1);
    }

    @Override
    public Collection<StrukturierteInformationsSammlung> listStrukturierteSammlungen() {
        SQLiteDatabase db = getReadableDatabase();
        // Only changed collections that already carry a non-empty kid.
        return h.a.a.e_2.a().k(db).n(StrukturierteInformationsSammlung.class)
                .i(
                        "ge\u00e4ndert = 1" +
                                " AND kid IS NOT NULL" +
                                " AND kid != ''"
                )
                .e();
    }

    @Override
    public int countLinkedEntries2(BackendId mid, BackendId kid) {
        String cutoffExpression = formatUngelesenCutoff();

        SQLiteDatabase database = getReadableDatabase();
        // gelesen is 1 when the note has no ntzid or when a NOTIZ GelesenStatus row of this mid
        // exists for it. Notes of the same mid are excluded, and only notes with an event type and
        // a seit after the cutoff are counted.
        String query = "SELECT _id, " +
                "(ntzid IS NULL OR backendId IS NOT NULL) AS \"gelesen\"" +
                " FROM Notiz LEFT JOIN" +
                " (" +
                "  SELECT backendId" +
                "   FROM GelesenStatus" +
                "   WHERE type = ?" +
                "     AND GelesenStatus.mid= ?" +
                " ) gs " +
                "ON (ntzid=backendId)" +
                " WHERE kid = ?" +
                "   AND mid != ?" +
                "   AND ereignisTypId IS NOT NULL" +
                "   AND seit > ?";

        int ungelesene = 0;

        // The arguments follow placeholder order: type and mid for the subquery, then kid, the
        // excluded mid, and the cutoff.
        Cursor cursor = database.rawQuery(query, new String[]{
                GelesenStatus.Type.NOTIZ.name(),
                mid.get(),
                kid.get(),
                mid.get(),
                cutoffExpression
        });
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // ntzid holds the row's _id, not the ntzid column.
                    final Long ntzid = cursor.getLong(cursor.getColumnIndex("_id"));
                    final boolean gelesen = cursor.getInt(cursor.getColumnIndex("gelesen")) == 1;
                    if (!gelesen) {
                        ungelesene++;
                    }
                    // With eventHistory on, every row adds the count for its _id, whether or not
                    // the note itself is read.
                    if (Config.getBooleanWithDefault(AppSettings.eventHistory) && ntzid != null) {
                        ungelesene += countByBackendAndLong(mid, ntzid);
                    }
                }
            } catch (Exception e) {
                // A failure while reading rows ends the count; the number reached so far is
                // returned.
                Logger.getLogger().info(
                        4,
                        "NorlaniaCupboard.anzahlUngeleseneEreignisseUndVerlaufEintr\u00e4ge",
                        "mid=" + mid + ", kid=" + kid + ", msg=" + e.getMessage()
                );
            } finally {
                cursor.close();
            }
        }
        return ungelesene;
    }

    @Override
    public final void resetSequences() {
        SQLiteDatabase db = getWritableDatabase();
        h.a.a.e_2.a().k(db).e(MediplanFoto.class, "");
        h.a.a.e_2.a().k(db).e(MediPlanErfassung.class, "");
    }

    @Override
    public final void syncRemote() {
        final SQLiteDatabase db = getWritableDatabase();
        h.a.a.e_2.a().k(db).e(SchulungsumfrageBeantworteteFrage.class, null);
        h.a.a.e_2.a().k(db).e(Schulungsumfrage.class, null);
    }

    @Override
    public Wunde findWunde(BackendId wid) {
        SQLiteDatabase database = getReadableDatabase();
        return h.a.a.e_2.a().k(database).n(Wunde.class).i("wid = ?", wid.get()).b();
    }

    @Override
    public final long insertMediPlanErfassung(MediPlanErfassung medi, boolean medPlanFotos) {
        SQLiteDatabase database = getWritableDatabase();
        // The timestamp is set on every call, also when a stored row is reused.
        medi.setTimestamp(Services.getNetworkStatus().currentTimeMillis());

        if (medPlanFotos) {
            BackendId kid = medi.getKid();
            if (kid != null) {
                MediPlanErfassung findDb = findMediPlanErfassung(kid);
                if (findDb != null) {
                    // drop stored photos that the new capture no longer references
                    for (Long fotoid : findDb.getLokaleFotoIds()) {
                        if (!Arrays.asList(medi.getLokaleFotoIds()).contains(fotoid)) {
                            h.a.a.e_2.a().k(database).f(MediplanFoto.class, fotoid);
                        }
                    }
                    // The stored row's id is taken over so that the new capture replaces the one
                    // found instead of adding a second.
                    medi.setId(findDb.id());
                }
            }
        }
        return h.a.a.e_2.a().k(database).k(medi);
    }

    @Override
    public void saveCandyShopApps(List<CandyShopApp> apps) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (CandyShopApp app : apps) {
            app.enforceNewDBEntry();
            h.a.a.e_2.a().k(db).k(app);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public final WundFoto findWundFotoByLong(Long fotoId) {
        SQLiteDatabase database = getReadableDatabase();
        return h.a.a.e_2.a().k(database).i(WundFoto.class, fotoId);
    }

    @Override
    public void saveMitarbeiter(Mitarbeiter mitarbeiter) {
        saveMitarbeiterInDb(getWritableDatabase(), mitarbeiter);
    }

    @Override
    public List<DynamischeKachel> listDynamischeKacheln() {
        SQLiteDatabase database = getReadableDatabase();
        return h.a.a.e_2.a().k(database).n(DynamischeKachel.class).e();
    }
    @Override
    public final List<RequestACKNorlania2> listRequestAcks() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = h.a.a.e_2.a().k(db).n(RequestACKNorlania2.class).c();
        try {
            // An empty result returns a fresh empty list.
            if (cursor.getCount() > 0) {
                return h.a.a.e_2.a().j(cursor).d(RequestACKNorlania2.class);
            }
        } finally {
            cursor.close();
        }
        return new LinkedList<>();
    }
    @Override
    public final Massnahmenplanung findMassnahmenplanungByKunde(KundenId kunde) {
        // New customers have no backend id yet and are looked up by their local UUID.
        Massnahmenplanung massnahmenplanung = kunde.getIstNeukunde()
                ? h.a.a.e_2.a().k(getReadableDatabase()).n(Massnahmenplanung.class).i("neukundenUuid = ?", kunde.getLocalId().toString()).b()
                : h.a.a.e_2.a().k(getReadableDatabase()).n(Massnahmenplanung.class).i("kid = ?", kunde.getBackendId().get()).b();
        return massnahmenplanung;
    }

    @Override
    public final void saveAmputationen(Amputation... amputationen) {
        SQLiteDatabase database = getWritableDatabase();
        for (Amputation a : amputationen) {
            Amputation findDb = findAmputation(a);
            if (findDb != null) {
                ContentValues values = new ContentValues(1);
                // The value is stored as the enum ordinal, so reordering the Abschnitt constants
                // changes what existing rows mean.
                values.put(Amputation.fieldNameIstAbschnitt(), a.getAbschnitt().ordinal());
                // An existing row is matched by kid and extremity, and only the Abschnitt column
                // is in values.
                String formatString = Amputation.fieldNameIstKid()
                        + " = ? AND " + Amputation.fieldNameIstExtremität()
                        + " = ?";
                h.a.a.e_2.a().k(database).r(
                        Amputation.class, values,
                        formatString,
                        a.getKid().get(), String.valueOf(a.getExtremität()));
            } else {
                a.enforceNewDBEntry();
                h.a.a.e_2.a().k(database).k(a);
            }
        }
    }

    @Override
    public final void saveRequestAck(RequestACKNorlania2 requestACKs) {
        requestACKs.enforceNewDBEntry();
        SQLiteDatabase db = getWritableDatabase();
        h.a.a.e_2.a().k(db).k(requestACKs);
    }

    @Override
    public void saveGelesenStatus(List<GelesenStatus> status) {
        ContentValues values = new ContentValues(1);
        values.put("gebucht", true);
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        for (GelesenStatus gelesen : status) {
            Long id = gelesen.id();
            // Entries without a local id are skipped. The same values, gebucht = true, serve every
            // row.
            if (id != null) {
                String formatString = BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?";
                h.a.a.e_2.a().k(database).r(
                        GelesenStatus.class, values,
                        formatString,
                        String.valueOf(id));
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    @Override
    public List<KundeMitInfo> listAllKundeMitInfo() {
        List<KundeMitInfo> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = h.a.a.e_2.a().k(db).n(KundeMitInfo.class)
                .f(KundeMitInfo.fieldNameIstGrouping() + "," +
                        KundeMitInfo.fieldNameIstName() + "," +
                        KundeMitInfo.fieldNameIstVorname()).c();
        try {
            if (cursor.getCount() > 0) {
                ret.addAll(h.a.a.e_2.a().j(cursor).d(KundeMitInfo.class));
                // This in-memory sort supersedes the ORDER BY, so the comparator decides the final
                // order.
                Collections.sort(ret, new KundeMitInfo.Alphabetisch());
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    @Override
    public void flushCaches() {
        SQLiteDatabase database = getWritableDatabase();
        h.a.a.g_2 dc = h.a.a.e_2.a().k(database);
        dc.e(Stammdatenkatalog.class, "");
        dc.e(Stammdateneintrag.class, "");
    }
    @Override
    public Planungsaenderung[] listPlanungsaenderungen(BackendId backendId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = h.a.a.e_2.a().k(db).n(Planungsaenderung.class).i("m_dienstauftragID = ?", backendId.get()).c();

        return readPlanungsaenderungen(cursor);
    }

    @Override
    public final List<Schulungsumfrage> listSchulungsumfragen() {
        SQLiteDatabase database = getReadableDatabase();
        return h.a.a.e_2.a().k(database).n(Schulungsumfrage.class).e();
    }
}

package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.PflegeberatungPdf;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.Selfie;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.CursorCompartment;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import app.log.Logger;
import net.dorraro.Services;
import app.store.RecordStoreNotFoundException;
import app.store2.RecordHandler;
import app.util.DateHelper;
import app.core.AppSettings;
import app.core.ModeSettings;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardStore {
    private static HashMap<String, NorlaniaCupboard> instances;

    /**
     * Stored as the TaetigkeitsTyp's string form; toContentValue needs a non-null value.
     */
    private static FieldConverter<TaetigkeitsTyp> taetigkeitsTypConverter() {
        return new FieldConverter<TaetigkeitsTyp>() {
            @Override
            public EntityConverter.ColumnType getColumnType() {
                return EntityConverter.ColumnType.TEXT;
            }

            @Override
            public TaetigkeitsTyp fromCursorValue(Cursor cursor, int columnIndex) {
                return TaetigkeitsTyp.fromString(cursor.getString(columnIndex));
            }

            @Override
            public void toContentValue(TaetigkeitsTyp value, String key, ContentValues values) {
                values.put(key, value.toString());
            }
        };
    }

    /**
     * Updates the single row with this local Cupboard id.
     */
    private void updateRisikoVerlaufEintraege(long id, ContentValues values) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.update(RisikoVerlaufEintrag.class, values, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(id));
    }

    /**
     * A NULL column is read as a null UUID. toContentValue needs a non-null value.
     */
    private static FieldConverter<UUID> uuidConverter() {
        return new FieldConverter<UUID>() {
            @Override
            public EntityConverter.ColumnType getColumnType() {
                return EntityConverter.ColumnType.TEXT;
            }

            @Override
            public UUID fromCursorValue(Cursor cursor, int columnIndex) {
                String value = cursor.getString(columnIndex);
                return value != null ? UUID.fromString(value) : null;
            }

            @Override
            public void toContentValue(UUID value, String key, ContentValues values) {
                values.put(key, value.toString());
            }
        };
    }

    private void updateSammlungAnhaenge(long id, ContentValues values) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        String fieldNameCupboardId = BaseFieldsIdTimestamp.fieldNameCupboardId();
        daoSession.update(StrukturierteInformationsSammlungAnhang.class, values, fieldNameCupboardId + " = ?", String.valueOf(id));
    }

    /**
     * Returns the local id of the note with this ntzid, or null when none exists.
     */
    private Long findNotizId(String ntzid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Notiz notiz = daoSession.query(Notiz.class).withSelection("ntzid = ?", ntzid).get();
        return notiz != null ? notiz.id() : null;
    }

    private void updateWundverlaufEintraege(long id, ContentValues values) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        String fieldNameCupboardId = BaseFieldsIdTimestamp.fieldNameCupboardId();
        daoSession.update(WundverlaufEintrag.class, values, fieldNameCupboardId + " = ?", String.valueOf(id));
    }

    /**
     * Returns the local id of the Risiko with this rid, or null when none exists.
     */
    private Long findRisikoId(String rid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Risiko risiko = daoSession.query(Risiko.class).withSelection("rid = ?", rid).get();
        return risiko != null ? risiko.id() : null;
    }

    private void upgradeGeraeteregistrierung(SQLiteDatabase db) {
        HandlerManager hm = new HandlerManager();
        RecordHandler rs = hm.openAuxStore();
        try {
            rs.open(false);
        } catch (RecordStoreNotFoundException notFound) {
            Logger.getLogger().debug(4, "NorlaniaCupboard.upgradeGeraeteregistrierung", "Keine GeraeteRegistrierung vorhanden!");
            return ;
        } catch (IOException e) {
            Logger.getLogger().info(4, "NorlaniaCupboard.upgradeGeraeteregistrierung", e.getMessage());
            return ;
        }

        try {
            String data = rs.getFirstEntry();
            GeraeteRegistrierung geraeteRegistrierung = CsvToObjectParser.parseGeraeteRegistrierung(data);
            // The old store is closed and deleted before the parsed registration is written to the
            // database.
            rs.close();
            rs.delete();
            this.saveGeraeteRegistrierung(db, geraeteRegistrierung);
        } catch (IOException | NegativeArraySizeException | ZustandParseException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.upgradeGeraeteregistrierung", e.getMessage());
            return ;
        }

    }

    /**
     * Returns the local id of the Wunde with this wid, or null when none exists.
     */
    private Long findWundeId(String wid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Wunde wunde = daoSession.query(Wunde.class).withSelection("wid = ?", wid).get();
        return wunde != null ? wunde.id() : null;
    }

    private void upgradeMitarbeiter(SQLiteDatabase database) {
        Mitarbeiter mitarbeiter;
        // In Schulung mode nothing is migrated, and only the status store is removed.
        if (ModeSettings.SCHULUNG == this.currentModusType(database, ModeSettings.NORMAL)) {
            HandlerManager hm = new HandlerManager();
            hm.init(new DienstauftragState(ModeSettings.SCHULUNG));

            try {
                hm.getStatusHandler().delete();
            } catch (Exception e) {
                Logger.getLogger().info(4, "NorlaniaCupboard.upgradeMitarbeiter", e.getMessage());
            }

            return ;
        }

        HandlerManager hm = new HandlerManager();
        hm.init(new DienstauftragState(ModeSettings.NORMAL));
        RecordHandler rs = hm.openEmployeeStore();

        try {
            rs.open(false);
        } catch (RecordStoreNotFoundException notFound) {
            Logger.getLogger().trace(4, "NorlaniaCupboard.upgradeMitarbeiter", "Kein Mitarbeiter vorhanden!");

            try {
                hm.getStatusHandler().delete();
            } catch (Exception deleteException) {
                Logger.getLogger().info(4, "NorlaniaCupboard.upgradeMitarbeiter", notFound.getMessage());
            }

            return ;
        } catch (IOException e) {
            Logger.getLogger().info(4, "NorlaniaCupboard.upgradeMitarbeiter", e.getMessage());
            return ;
        }

        try {
            String data = rs.getFirstEntry();
            mitarbeiter = CsvToObjectParser.parseMitarbeiter(data);
            // The old store is closed and deleted before the parsed Mitarbeiter is written to the
            // database.
            rs.close();
            rs.delete();
            this.saveMitarbeiter(database, mitarbeiter);
        } catch (IOException | NegativeArraySizeException | ZustandParseException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.upgradeMitarbeiter", e.getMessage());

            try {
                hm.getStatusHandler().delete();
            } catch (Exception deleteException) {
                Logger.getLogger().info(4, "NorlaniaCupboard.upgradeMitarbeiter", e.getMessage());
            }

            return;
        }

    }

    /**
     * Loads every AuslagenProtokoll and returns the first one whose tid and kid both match, or
     * null. Objects.equals lets a null tid or kid match a stored null.
     */
    private AuslagenProtokoll findAuslagenProtokoll2(TaetigkeitsId tid, BackendId kid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        List<AuslagenProtokoll> protokolle = daoSession.query(AuslagenProtokoll.class).list();
        Iterator iterator = protokolle.iterator();

        AuslagenProtokoll auslagenProtokoll;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            auslagenProtokoll = (AuslagenProtokoll)iterator.next();
        } while(!Objects.equals(auslagenProtokoll.getTid(), tid) || !Objects.equals(auslagenProtokoll.getKid(), kid));

        return auslagenProtokoll;
    }

    private void upgradeModusType(SQLiteDatabase database) {
        // The first entry of the default store holds the mode name. If it matches neither NORMAL
        // nor SCHULUNG, the stored ModusType is left unchanged.
        RecordHandler recordStore = HandlerManager.createDefaultStore();

        String modusFirstEntry;
        try {
            recordStore.open(false);
            modusFirstEntry = recordStore.getFirstEntry();
            recordStore.close();
        } catch (IOException e) {
            // A store that cannot be opened or read leaves the ModusType unchanged.
            e.printStackTrace();
            return ;
        }

        ModusType[] modusTypes = new ModusType[]{ModeSettings.NORMAL, ModeSettings.SCHULUNG};
        ModusType[] types = modusTypes;
        int count = modusTypes.length;

        for(int index = 0; index < count; ++index) {
            ModusType modusType = types[index];
            if (modusType.getName().equals(modusFirstEntry)) {
                this.replaceModusType(database, modusType);
                break;
            }
        }

    }

    private void deleteExpiredNotizGelesenStatus(SQLiteDatabase database) {
        // The deadline is now minus the configured number of days, for example 30 days gives now -
        // 30 * 86400000 ms. It uses the network status clock, not the device clock.
        long deadline = Services.getNetworkStatus().currentTimeMillis() - TimeUnit.DAYS.toMillis(Config.getLongValue(AppSettings.careReportsDiscardDays));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String deadlineStr = fmt.format(new Date(deadline));

        // Both deletes are committed together, so read states and notes are removed as one unit.
        database.beginTransaction();
        // Read states are deleted before the notes because the subquery finds them through a join
        // on Notiz; with the notes already gone the join would match nothing. Only NOTIZ read
        // states whose note has a seit before the deadline are removed.
        database.execSQL("DELETE FROM GelesenStatus" +
                " WHERE type = '" + GelesenStatus.Type.NOTIZ.name() + "'" +
                "   AND backendId IN (" +
                "    SELECT backendId FROM GelesenStatus" +
                "     INNER JOIN Notiz ON ntzid = backendId" +
                "    WHERE seit < '" + deadlineStr + "'" +
                "   )", new String[] {});

        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
        // delete notes older than 100 days
        daoSession.delete(Notiz.class, "seit < ?", DateHelper.formatDate(Services.getNetworkStatus().currentTimeMillis() - TimeUnit.DAYS.toMillis(100)));

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private void upgradeVorschau(SQLiteDatabase database) {
        // A Vorschau is only migrated in normal mode.
        if (ModeSettings.SCHULUNG == this.currentModusType(database, ModeSettings.NORMAL)) {
            return ;
        }

        HandlerManager hm = new HandlerManager();
        hm.init(new DienstauftragState(ModeSettings.NORMAL));
        RecordHandler rs = hm.openSettingsStore();

        try {
            rs.open(false);
        } catch (RecordStoreNotFoundException notFound) {
            Logger.getLogger().trace(4, "NorlaniaCupboard.upgradeVorschau", "Keine Vorschau vorhanden!");
            return ;
        } catch (IOException e) {
            Logger.getLogger().info(4, "NorlaniaCupboard.upgradeVorschau", e.getMessage());
            return ;
        }

        try {
            int numRecords = rs.getNumRecords();
            // The first record holds the Vorschau name and every later record one Dienst, so the
            // array is one shorter than the record count. With 4 records the name comes from
            // record 0 and records 1 to 3 fill dienste[0] to dienste[2]. An empty store gives a
            // size of -1, which lands in the NegativeArraySizeException handler below.
            Dienst[] dienste = new Dienst[numRecords - 1];
            Vector<Object> data = rs.getEntries();
            String name = (String)data.firstElement();

            // The loop body is in the update clause: element i is parsed into slot i - 1 and then
            // i is incremented.
            for(int i = 1; i <= numRecords - 1; dienste[i - 1] = CsvToObjectParser.parseVorschau((String)data.elementAt(i++))) {
                ;
            }

            rs.close();
            rs.delete();
            this.saveVorschau(database, new Vorschau(name, dienste));
        } catch (IOException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.upgradeVorschau", e.getMessage());
            return ;
        } catch (ZustandParseException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.upgradeVorschau", e.getMessage());
            return ;
        } catch (NegativeArraySizeException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.upgradeVorschau", e.getMessage());
            return ;
        }

    }

    /**
     * Reads only the first ModusType row. Returns defaultType when the table is empty or the
     * stored name matches neither NORMAL nor SCHULUNG. The cursor is always closed.
     */
    private ModusType currentModusType(SQLiteDatabase db, ModusType defaultType) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Cursor cursor = daoSession.query(ModusType.class).getCursor();

        try {
            if (cursor.getCount() <= 0) {
                ModusType result = defaultType;
                return result;
            }

            CursorCompartment cursorCompartment = CupboardFactory.cupboard().withCursor(cursor);
            ModusType type = cursorCompartment.get(ModusType.class);
            if (Objects.equals(type.getName(), ModeSettings.NORMAL.getName())) {
                return ModeSettings.NORMAL;
            }

            if (Objects.equals(type.getName(), ModeSettings.SCHULUNG.getName())) {
                return ModeSettings.SCHULUNG;
            }
        } finally {
            cursor.close();
        }

        return defaultType;
    }

    private void deleteAllGeraeteRegistrierung(SQLiteDatabase database) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
        // An empty selection adds no WHERE clause, so every row is deleted, the same as null.
        daoSession.delete(GeraeteRegistrierung.class, "");
    }

    private void deleteAllKundenEigenschaft() {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.delete(KundenEigenschaft.class, null);
    }

    /**
     * Read states are looked up from each entry's evid, so they are removed before the entries.
     * Entries without evid are skipped.
     */
    private void deleteEreignisVerlaufByNotiz(long notizLokaleId) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        List<EreignisVerlaufEintrag> evEintrage = daoSession.query(EreignisVerlaufEintrag.class).withSelection("notizLokaleId = ?", String.valueOf(notizLokaleId)).list();
        Iterator iterator = evEintrage.iterator();

        while(iterator.hasNext()) {
            EreignisVerlaufEintrag evEintrag = (EreignisVerlaufEintrag)iterator.next();
            BackendId evid = evEintrag.getEvid();
            if (evid != null) {
                this.deleteGelesenStatus(evid, GelesenStatus.Type.EREIGNIS);
            }
        }

        DatabaseCompartment daoSession2 = CupboardFactory.cupboard().withDatabase(getWritableDatabase());
        daoSession2.delete(EreignisVerlaufEintrag.class,"notizLokaleId = ?", String.valueOf(notizLokaleId));
    }

    private void deleteGelesenStatus(BackendId backendId, GelesenStatus.Type type) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.delete(GelesenStatus.class,"backendId= ? AND type = ?", backendId.get(), type.name());
    }

    private void deleteGelesenStatusByType(GelesenStatus.Type type) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.delete(GelesenStatus.class,"type = ?", type.name());
    }

    /**
     * Deletes only when the stored customer exists and its grouping equals groupingToDelete. A
     * null grouping or a missing customer returns false.
     */
    private boolean deleteKundeForGrouping(BackendId kid, String groupingToDelete) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        KundeMitInfo kundeMitInfo = findKundeMitInfo(kid);
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(writableDatabase);
        if (kundeMitInfo != null && groupingToDelete != null && groupingToDelete.equals(kundeMitInfo.grouping())) {
            return daoSession.delete(kundeMitInfo);
        } else {
            return false;
        }
    }

    private void removeKidFromTermin(Termin termin, BackendId kid) {
        List<TerminKundenBewilligung> kundenBewilligungen = new ArrayList<>(Arrays.asList(termin.getKundenBewilligungen()));
        List<BackendId> kids = termin.getKids();
        if (kids.contains(kid)) {
            // When this kid holds the only approval, the whole Termin is deleted instead of being
            // stored with an empty approval list.
            if (kundenBewilligungen.size() > 1) {
                // The approvals are removed by the kid's position in getKids(), so both lists must
                // be in the same order.
                kundenBewilligungen.remove(kids.indexOf(kid));
                termin.setKundenBewilligungen(kundenBewilligungen.toArray(new TerminKundenBewilligung[0]));
                DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(getWritableDatabase());
                daoSession.put(termin);
            } else {
                DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(getWritableDatabase());
                daoSession.delete(Termin.class, termin.id());
            }
        }
    }

    /**
     * Notes and their read states are removed only when withNotizen is set; all other customer
     * data is always removed.
     */
    private void deleteKunde(BackendId kid, boolean withNotizen) {
        if (withNotizen) {
            deleteNotizen(kid);
        }
        deleteSelfie(kid);
        deleteKundeData(kid);
        deleteByBackendId(kid);
        deleteKundeEntries(kid);
        deleteMassnahmenplanung(kid);
        deleteKundeRecords(kid);
        deleteLeistungsnachweise(kid);
        deleteKundenspezifischeGrenzwerte(kid);
    }

    private void deleteKundenspezifischeGrenzwerte(BackendId kid) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(writableDatabase);
        daoSession.delete(KundenspezifischeGrenzwerte.class,"kid = ?", kid.get());
    }

    private void deleteLeistungsnachweise(BackendId kid) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(writableDatabase);
        daoSession.delete(Leistungsnachweis.class,"kid = ?", kid.get());
    }

    private void deleteMediPlanErfassung(Long erfassungLokaleId) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(writableDatabase);
        daoSession.delete(MediPlanErfassung.class, erfassungLokaleId);
    }

    private void deleteAllMitarbeiter(SQLiteDatabase database) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
        // An empty selection deletes every Mitarbeiter row.
        daoSession.delete(Mitarbeiter.class,"");
    }

    /**
     * Read states and event entries are found through each note's ntzid and local id, so they are
     * removed before the notes themselves. Notes without ntzid have no read state to remove.
     */
    private void deleteNotizen(BackendId kid) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);

        List<Notiz> notizes = daoSession.query(Notiz.class).withSelection("kid = ?", kid.get()).list();

        Iterator iterator = notizes.iterator();

        while(iterator.hasNext()) {
            Notiz notiz = (Notiz)iterator.next();
            BackendId ntzid = notiz.getNtzid();
            if (ntzid != null) {
                this.deleteGelesenStatus(ntzid, GelesenStatus.Type.NOTIZ);
            }

            this.deleteEreignisVerlaufByNotiz(notiz.id());
        }

        DatabaseCompartment daoSession3 = CupboardFactory.cupboard().withDatabase(db);
        daoSession3.delete(Notiz.class, "kid = ?", kid.get());
    }

    private void deletePflegeberatungPdf(BackendId pdfId) {
        // The database row is removed first. The cache file is removed afterwards, and a failure
        // there only logs.
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        daoSession.delete(PflegeberatungPdf.class, "pdfId = ?", pdfId.get());
        Context context = NorlaniaApp.getInstance().getApplicationContext();
        File pdfCacheDir = new File(context.getCacheDir(), PflegeberatungPdf.filename(pdfId));
        try {
            pdfCacheDir.delete();
        }
        catch(SecurityException ex) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.löschePflegeberatungPdf", ex.getMessage());
        }
    }

    private void deleteCachedPflegeberatungPdfs() {
        Context context = NorlaniaApp.getInstance().getApplicationContext();
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null when the cache directory cannot be listed; then nothing is
        // deleted.
        if (files != null) {
            for (File file : files) {
                // Only files with this prefix are removed; other cache files stay.
                if (file.getName().startsWith("pflegeberatung_pdf_")) {
                    try {
                        file.delete();
                    }
                    catch(SecurityException ex) {
                        Logger.getLogger().warn(4, "NorlaniaCupboard.löschePflegeberatungPdfs", ex.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public Collection<EreignisVerlaufEintrag> listEreignisVerlauf() {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);

        Collection<EreignisVerlaufEintrag> eintraege = daoSession
                .query(EreignisVerlaufEintrag.class)
                .list();

        Collection<EreignisVerlaufEintrag> eintraegeFilterte = new ArrayList();

        for (EreignisVerlaufEintrag eintrag : eintraege) {
            if (eintrag != null && eintrag.getNtzid() != null && eintrag.getEvid() == null && eintrag.getübertragbar()) {
                eintraegeFilterte.add(eintrag);
            }
        }
        return eintraegeFilterte;
    }

    @Override
    public boolean hasEreignisVerlauf(EreignisVerlaufEintrag eintrag, BackendId mid) {
        if (eintrag == null) {
            return true;
        }

        // mid must be non-null whenever the entry has a mid, since it is dereferenced here.
        if (eintrag.getMid() != null && mid.equals(eintrag.getMid())) {
            return true;
        }

        if (eintrag.istÄlterAlsUngelesenIntervall()) {
            return true;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        BackendId evid = eintrag.getEvid();
        return evid == null || this.findGelesenStatus(db, evid, mid, GelesenStatus.Type.EREIGNIS) != null;
    }

    @Override
    public final void saveKilometerstand(KilometerstandEingabe kilometerstandEingabe) {
        SQLiteDatabase database = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
        kilometerstandEingabe.enforceNewDBEntry();
        daoSession.put(kilometerstandEingabe);
    }

    @Override
    public final void saveSelfie(Selfie selfie) {
        SQLiteDatabase database = this.getWritableDatabase();
        String mitarbeiterCin = selfie.getMitarbeiterCin();
        Selfie selfieDB = findSelfie(mitarbeiterCin);

        if (selfieDB != null) {
            ContentValues values = new ContentValues(2);
            values.put(Selfie.fieldNameIstBilddaten(), selfie.getBilddaten());
            values.put(Selfie.fieldNameIstRef(), selfie.getRef());

            DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
            daoSession.update(Selfie.class, values, Selfie.fieldNameIstMitarbeiterCin() + " = ?", mitarbeiterCin);
        } else {
            selfie.enforceNewDBEntry();
            DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
            daoSession.put(selfie);
        }
    }

    @Override
    public final WundFoto getWundFoto(BackendId wfid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        return daoSession.query(WundFoto.class)
                .withSelection(WundFoto.fieldNameWfid() + " = ?", wfid.get())
                .get();
    }

    @Override
    public void deleteByBackendId(BackendId kid) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(writableDatabase);

        List<StrukturierteInformationsSammlung> sammlungs = daoSession.query(StrukturierteInformationsSammlung.class)
                .withSelection("kid = ?", kid.get())
                .list();

        Iterator iterator = sammlungs.iterator();

        while(iterator.hasNext()) {
            StrukturierteInformationsSammlung sammlung = (StrukturierteInformationsSammlung)iterator.next();
            this.deleteSammlungAnhaenge(sammlung.id());
        }

        DatabaseCompartment daoSession2 = CupboardFactory.cupboard().withDatabase(writableDatabase);

        daoSession2.delete(StrukturierteInformationsSammlung.class,"kid = ?", kid.get());
    }

    @Override
    public final void setStorageConverter(Dienstauftrag.StorageConverter storageConverter) {
        SQLiteDatabase database = this.getWritableDatabase();

        database.beginTransaction();
        try {

            DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);

            this.openConnection();
            daoSession.put(storageConverter.daBase);
            daoSession.put(storageConverter.daTätigkeiten);
            daoSession.put(storageConverter.daTätigkeitsprotokoll);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}

package de.norlania.f3.io;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import app.log.Logger;
import app.util.AppException;
import app.util.Assertions;
import app.util.ValueUtils;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.AktiveChatNotification;
import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.Selfie;
import de.norlania.f3.models.cupboard.Stammdateneintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.ZuErfassendeVitalwerte;

import nl.qbusict.cupboard.QueryResultIterable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * SQLite-backed CupboardDao that maps model classes through Cupboard. Lint's Range check is
 * suppressed for the whole class, so the one direct getColumnIndex lookup, in countLinkedEntries,
 * checks for -1 itself.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {

	@Override
	public final List<Amputation> listAmputationen(BackendId kid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = cupboard().withDatabase(db).query(Amputation.class)
				.withSelection(Amputation.fieldNameIstKid() + " = ?", kid.get()).getCursor();
		// The cursor is closed even if mapping the rows fails.
		try {
			return cupboard().withCursor(c).list(Amputation.class);
		} finally {
			c.close();
		}
	}

	@Override
	public Telefonat[] listTelefonate() {
		SQLiteDatabase db = getReadableDatabase();
		List<Telefonat> list = cupboard().withDatabase(db).query(Telefonat.class).list();
		return list.toArray(new Telefonat[list.size()]);
	}

	@Override
	public MediplanFoto findMediplanFotoById(long id) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).get(MediplanFoto.class, id);
	}

	@Override
	public final void backupDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(Leistungsnachweis.class, null);
	}

	@Override
	public final void restoreDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(AktiveChatNotification.class, "");
	}

	@Override
	public int insertBuchungen(Collection<BuchungSerialisiertNorlania2> buchungen,
	                           String buchungsqueueId, BackendId dienstauftragId) {
		// An empty collection returns 0 before the database is opened.
		if (buchungen.size() == 0) {
			return 0;
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(2);
		newValues.put("m_buchungsqueueId", buchungsqueueId);
		newValues.put("m_dienstauftragId", dienstauftragId.get());
		int count = 0;
		for (BuchungSerialisiertNorlania2 lokaleBuchung : buchungen) {
			// Every Buchung must already have a local id, because rows are matched on _id.
			Assertions.assertNotNull(lokaleBuchung.id(), "Update einer nicht gespeicherten Buchung");
			count += cupboard().withDatabase(db).update(BuchungSerialisiertNorlania2.class, newValues,
			        "_id = " + String.valueOf(lokaleBuchung.id()));
		}
		// This is the number of rows actually changed, so it can be lower than buchungen.size()
		// when ids no longer exist.
		return count;
	}

	@Override
	public final void vacuumStorage() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(KundenspezifischeGrenzwerte.class, null);
	}

	@Override
	public long saveRisiko(Risiko risiko) {
		SQLiteDatabase db = getWritableDatabase();
		// The put and the copying of the backend rid onto the risk's history entries commit
		// together.
		db.beginTransaction();
		long rowId = cupboard().withDatabase(db).put(risiko);
		// Without a backend rid there is nothing to copy, and history entries keep their current
		// rid.
		if (risiko.getRid() != null) {
			ContentValues newValues = new ContentValues(1);
			backendIdConverter().toContentValue(risiko.getRid(), "rid", newValues);
			for (RisikoVerlaufEintrag e : listRisikoVerlaufSince(rowId)) {
				updateRisikoVerlaufEintraege(e.id(), newValues);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return rowId;
	}

	@Override
	public Selfie findSelfie(String cin) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = cupboard().withDatabase(db).query(Selfie.class)
				.withSelection(Selfie.fieldNameIstMitarbeiterCin() + " = ?", cin).getCursor();
		try {
			// Only the first matching row is returned, or null when none match.
			if (c.getCount() > 0) {
				return cupboard().withCursor(c).list(Selfie.class).get(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	@Override
	public final List<KundeMitInfo> listKundeMitInfoByName(String name) {
		List<KundeMitInfo> personen = new ArrayList<>();
		for (KundeMitInfo p : listAllKundeMitInfo()) {
			// Exact, case-sensitive match on any property. The break adds each KundeMitInfo at
			// most once.
			for (String string : p.eigenschaften()) {
				if (string.equals(name)) {
					personen.add(p);
					break;
				}
			}
		}
		return personen;
	}

	@Override
	public final GeraeteRegistrierung getGeraeteRegistrierung() throws AppException {
		SQLiteDatabase db = getReadableDatabase();
		GeraeteRegistrierung registrierung = cupboard().withDatabase(db).query(GeraeteRegistrierung.class).get();
		// A missing registration is an error here, not a null result.
		if (registrierung == null) {
			throw new AppException("NorlaniaStorageImpl.geraeteRegistrierung: Geraeteregistrierung nicht gefunden.");
		}
		return registrierung;
	}

	@Override
	public int markWundenUebertragbar(String bis) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(1);
		newValues.put("übertragbar", true);
		// The first pass marks open wounds (no end date) with no backend wid as transferable.
		int geaendert = cupboard().withDatabase(db).update(Wunde.class, newValues,
		        "übertragbar = 0 AND wid IS NULL AND bis IS NULL");
		newValues = new ContentValues(2);
		newValues.put("übertragbar", true);
		newValues.put("bis", bis);
		// The second pass closes wounds flagged with the ABZUSCHLIESSEN marker. It replaces the
		// marker with the given end date and marks them transferable. The return value is the sum
		// of both passes.
		geaendert += cupboard().withDatabase(db).update(Wunde.class, newValues,
		        "bis IS ? AND (übertragbar = 0 OR wid IS NULL)", "ABZUSCHLIESSEN");
		return geaendert;
	}

	@Override
	public final int countLinkedEntries(BackendId mitarbeiterId, BackendId kontaktNorlaniaId) {
		String seit = formatUngelesenCutoff();
		SQLiteDatabase db = getReadableDatabase();
		// A note counts as unseen when the LEFT JOIN finds no NOTIZ read status for this employee
		// (backendId IS NULL). It must also be a handover entry, written by someone else (mid !=
		// ?), and newer than the unread cutoff.
		String qLinkedTemplate = "SELECT * FROM Notiz " +
				"LEFT JOIN (  " +
				"SELECT backendId " +
				"  FROM GelesenStatus " +
				"  WHERE type= ? " + // GelesenStatus.Type.NOTIZ
				"    AND GelesenStatus.mid= ? " + // mitarbeiterId
				") gs ON (ntzid=backendId) " +
				"WHERE istÜbergabebuchEintrag=1 " +
				"  AND backendId IS NULL " +
				"  AND mid != ? " + // mitarbeiterId
				"  AND  seit > ?";

		Cursor c = db.rawQuery(qLinkedTemplate,
		        new String[] { GelesenStatus.Type.NOTIZ.name(), mitarbeiterId.get(),
		                mitarbeiterId.get(), seit });
		int unseenLinked = 0;
		if (c != null) {
			try {
				// Without a berids column the loop never runs and the count stays 0.
				int berIdsIndex = c.getColumnIndex("berids");
				if (berIdsIndex != -1) {
					while (c.moveToNext()) {
						BackendId[] targetIds = serializableConverter(BackendId[].class).fromCursorValue(c, berIdsIndex);
						// An empty target list means the note is addressed to everyone, so it
						// counts for any contact.
						if (targetIds.length == 0 || Arrays.asList(targetIds).contains(kontaktNorlaniaId)) {
							unseenLinked++;
						}
					}
				}
			} finally {
				c.close();
			}
		}
		return unseenLinked;
	}

	@Override
	public int countByStringKey(String patientKey) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(1);
		newValues.put("übertragbar", true);
		int fehlendeNorlania2Entries = cupboard().withDatabase(db).update(Risiko.class, newValues,
		        "übertragbar = 0 AND rid IS NULL AND bis IS NULL");
		newValues = new ContentValues(2);
		newValues.put("übertragbar", true);
		newValues.put("bis", patientKey);
		fehlendeNorlania2Entries += cupboard().withDatabase(db).update(Risiko.class, newValues,
		        "bis IS ? AND (übertragbar = 0 OR rid IS NULL)", "ABZUSCHLIESSEN");
		return fehlendeNorlania2Entries;
	}

	@Override
	public final int countBackendLinks(BackendId mdid, BackendId zablageKid) {
		// The result is 0 when the customer has no plan or the plan has no backend manplid yet.
		int noOfUnlinked = 0;
		Massnahmenplanung plan = findMassnahmenplanungByKunde(KundenId.vomBackend(zablageKid));
		if (plan != null && plan.getManplid() != null) {
			List<Massnahme> massen = listMassnahmen(plan.getManplid());
			for (Massnahme eintrag : massen) {
				if (!hasBackendPair(eintrag.getManid(), mdid)) {
					noOfUnlinked++;
				}
			}
		}
		return noOfUnlinked;
	}

	@Override
	public final List<LeistungsKommentar> listLeistungsKommentare(BackendId kunde) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard()
				.withDatabase(db)
				.query(LeistungsKommentar.class)
				.withSelection("kid = ?",
				        kunde.get()).list();
	}

	@Override
	public final void saveLeistungsKommentar(LeistungsKommentar leistungsKommentar) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).put(leistungsKommentar);
	}

	/**
	 * Aktualisiert die Grundbotschaft einer Massnahmenplanung.
	 */
	@Override
	public final void updateName(long kunde, String grundbotschaft) {
		SQLiteDatabase database = getWritableDatabase();
		Massnahmenplanung planung = cupboard().withDatabase(database).query(Massnahmenplanung.class)
				.withSelection(BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + kunde)
				.get();
		// An unchanged text skips the write, so the change values from buildAenderungValues are
		// not applied. When a plan exists, grundbotschaft is dereferenced and must not be null.
		if (planung != null && grundbotschaft.equals(planung.getGrundbotschaft())) {
			// nichts tun, Grundbotschaft ist unverändert
		} else {
			// With no plan under this id the update matches no rows.
			ContentValues cv = buildAenderungValues();
			cv.put("grundbotschaft", grundbotschaft);
			cupboard().withDatabase(database).update(Massnahmenplanung.class, cv, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + kunde);
		}
	}

	@Override
	public Collection<WundverlaufEintrag> listWundverlaufe() {
		SQLiteDatabase db = getReadableDatabase();
		Collection<WundverlaufEintrag> result = new ArrayList<>();
		Collection<WundverlaufEintrag> allEntries = cupboard().withDatabase(db).query(
				WundverlaufEintrag.class).list();
		for (WundverlaufEintrag eintrag : allEntries) {
			// Entries whose wound has no backend wid yet are skipped, as are entries that already
			// have a wvid or are not transferable.
			if (eintrag == null || eintrag.getWid() == null) {
				continue;
			}
			if (eintrag.getWvid() == null && eintrag.getübertragbar()) {
				result.add(eintrag);
			}
		}
		return result;
	}

	@Override
	public final WundverlaufEintrag findWundverlaufById(long cupboardId) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).get(WundverlaufEintrag.class, cupboardId);
	}

	@Override
	public final int markWundverlaufEintraegeUebertragbar() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(1);
		newValues.put("übertragbar", true);
		// Returns how many entries were switched to transferable.
		return cupboard().withDatabase(db).update(WundverlaufEintrag.class, newValues, "übertragbar = 0");
	}

	@Override
	public void clearTermine() {
		deleteAllGeraeteRegistrierung(getWritableDatabase());
	}

	@Override
	public final void saveTermine(BackendId id, Set<Termin> termine) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Each Termin is upserted by tid. Reusing the stored row id makes put() update that row
		// instead of inserting a duplicate. Termine with a null or empty tid are skipped and not
		// added to tids.
		Set<String> tids = new HashSet<>();
		for (Termin termin : termine) {
			String tid = termin.getTid() != null ? termin.getTid().get() : null;
			if (ValueUtils.nullToEmpty(tid).equals("")) {
				continue;
			}
			tids.add(tid);
			Termin existingTermin = cupboard().withDatabase(db).query(Termin.class)
					.withSelection("tid = ?", tid).get();
			if (existingTermin != null) {
				termin.setId(existingTermin.id());
			}
			cupboard().withDatabase(db).put(termin);
		}
		// Termine, die nicht mehr übergeben wurden, werden entfernt
		List<String> tidList = new ArrayList<>(tids);
		// Every stored Termin whose tid was not passed in is removed. With an empty set the
		// placeholder list is "()", and SQLite treats NOT IN () as true, so every Termin with a
		// tid is removed.
		for (Termin termin : cupboard().withDatabase(db).query(Termin.class)
				.withSelection("tid IS NOT NULL AND tid NOT IN (" + TextUtils.join(",", Collections.nCopies(tids.size(), "?")) + ")",
				        tidList.toArray(new String[0])).list()) {
			removeTermin(termin, id);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public EreignisVerlaufEintrag findEreignisVerlauf(long ereignisId) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).get(EreignisVerlaufEintrag.class, ereignisId);
	}

	@Override
	public List<RisikoVerlaufEintrag> listRisikoVerlaufSince(long risikoCupboardId) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(RisikoVerlaufEintrag.class).withSelection(
		        "risikoLokaleId = ?",
		        String.valueOf(risikoCupboardId)).list();
	}

	@Override
	public void updateStringPair(String art, String id) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(Stammdateneintrag.class,
				"m_art = ? AND m_backendId = ?",
				art, id);
	}

	public Long[] getMediplanFotoIds(long fotoCupboard) {
		SQLiteDatabase db = getReadableDatabase();
		StrukturierteInformationsSammlungAnhang bi = cupboard().withDatabase(db).get(StrukturierteInformationsSammlungAnhang.class, fotoCupboard);
		// A missing row yields an empty array. An existing row must be a MEDIKATIONSPLAN
		// attachment.
		if (bi != null) {
			Assertions.assertFalse(bi.getType() != StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN, "Anhang ist null oder hat kann keine Fotos enthalten");
			return bi.getDatenLokaleIds();
		}
		return new Long[0];
	}

	public StrukturierteInformationsSammlungAnhang findMediplanAnhang(BackendId fbaktNotiz) {
		SQLiteDatabase db = getReadableDatabase();
		// All attachments are loaded and filtered in memory. The first MEDIPLAN attachment whose
		// backend ids contain the given id wins. Attachments with a null type are skipped.
		List<StrukturierteInformationsSammlungAnhang> bis = cupboard().withDatabase(db).query(StrukturierteInformationsSammlungAnhang.class).list();

		for (StrukturierteInformationsSammlungAnhang strukturierteInformationsSammlungAnhang : bis) {
			StrukturierteInformationsSammlungAnhang.Type biTyp = strukturierteInformationsSammlungAnhang.getType();
			if (biTyp == null || biTyp.getContentType() != StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
				continue;
			}
			for (BackendId id : strukturierteInformationsSammlungAnhang.getDatenBackendIds()) {
				if (id.equals(fbaktNotiz)) {
					return strukturierteInformationsSammlungAnhang;
				}
			}

		}
		return null;
	}

	@Override
	public Collection<MediplanFoto> listMediplanFotos() {
		SQLiteDatabase db = getReadableDatabase();
		// Only transferable photos are returned, in ascending local id order.
		return cupboard().withDatabase(db).query(MediplanFoto.class)
				.withSelection("status = ?", MediplanFoto.Status.Übertragbar.toString())
				.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId() + " asc")
				.list();
	}

	@Override
	public final void deleteByBackend(BackendId fotoId) {
		deleteWhere(MediplanFoto.class, "kid = ?", fotoId.get());
	}

	@Override
	public final void deleteSelfie(BackendId cin) {
		SQLiteDatabase db = getWritableDatabase();
		// History entries are deleted per wound first, because the wound ids can no longer be
		// looked up once the wounds are gone.
		for (Wunde wunde : cupboard().withDatabase(db).query(Wunde.class).withSelection("kid = ?", cin.get()).list()) {
			deleteWundverlauf(wunde.id());
		}
		cupboard().withDatabase(db).delete(Wunde.class, "kid = ?", cin.get());
	}

	@Override
	public final int countSelfies(String haut) {
		SQLiteDatabase db = getWritableDatabase();
		return cupboard().withDatabase(db).delete(RequestACKNorlania2.class, RequestACKNorlania2.fieldNameSrvseqnr() + " = ?", haut);
	}

	@Override
	public final void saveZuErfassendeVitalwerte(ZuErfassendeVitalwerte values) {
		if (values.getTid() != null) {
			// Upsert keyed by tid. Without a tid the values are always put as given.
			ZuErfassendeVitalwerte existingValues = findZuErfassendeVitalwerte(values.getTid());
			if (existingValues != null) {
				values.setId(existingValues.id());
			}
		}
		cupboard().withDatabase(getWritableDatabase()).put(values);
	}

	@Override
	public void saveVitalwerterfassung(Vitalwerterfassung erfassung) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).put(erfassung);
	}

	@Override
	public final void saveMassnahmenplanung(Massnahmenplanung plan) {
		SQLiteDatabase db = getWritableDatabase();
		// At most one plan per kid is kept, since an existing plan's id is reused. plan.getKid()
		// must not be null.
		Massnahmenplanung existingPlan = cupboard().withDatabase(db).query(Massnahmenplanung.class)
				.withSelection("kid = ?", plan.getKid().get()).get();
		if (existingPlan != null) {
			plan.setId(existingPlan.id());
		}
		cupboard().withDatabase(db).put(plan);
	}

	@Override
	public final List<Leistungsnachweis> listLeistungsnachweise() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Leistungsnachweis.class)
				.withSelection("status = ?", Leistungsnachweis.Status.ÜBERTRAGBAR.name())
				.list();
	}

	@Override
	public <T extends AbstractNorlaniaListeEintrag> List<T> listNorlaniaListeEintraege(TaetigkeitsId tid, Class<T> eintragEquivalenceClass) {
		SQLiteDatabase db = getReadableDatabase();
		// Every row of the class is read and filtered by tid in memory. Rows with a null
		// tätigkeitsID are logged and skipped.
		Cursor cursor = cupboard().withDatabase(db).query(eintragEquivalenceClass).getCursor();
		try {
			QueryResultIterable<T> itr = cupboard().withCursor(cursor).iterate(eintragEquivalenceClass);
			List<T> result = new LinkedList<>();
			for (T t : itr) {
				if (t.tätigkeitsID() == null) {
					Logger.getLogger().log(7, "NorlaniaCupboard", "Tätigkeit mit null gespeichert");
					continue;
				}

				if (tid.equals(t.tätigkeitsID())) {
					result.add(t);
				}
			}
			return result;
		} finally {
			// The cursor is closed even when mapping a row throws.
			cursor.close();
		}
	}

	@Override
	public boolean hasLongBackendPair(Long localId, BackendId backendId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(2);
		// Stores the backend id and marks the photo as transferred. The result is false when no
		// row has this local id.
		newValues.put("fotoid", backendId.get());
		newValues.put("status", MediplanFoto.Status.Übertragen.toString());
		return cupboard().withDatabase(db).update(MediplanFoto.class,
		                newValues, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(localId)) > 0;
	}

	@Override
	public final List<Massnahme> listMassnahmen(BackendId manplid) {
		return cupboard()
				.withDatabase(getReadableDatabase())
				.query(Massnahme.class)
				.withSelection("manplid = ?", manplid.get())
				.list();
	}

	@Override
	public final List<KilometerstandEingabe> listKilometerstaende() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(KilometerstandEingabe.class).list();
	}

	@Override
	public final void clearKundenspezifischeGrenzwerte() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(KundenspezifischeGrenzwerte.class, null);
	}

	@Override
	public final List<VitalwertAttribut> listVitalwertAttribute() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(VitalwertAttribut.class).list();
	}

	@Override
	public final List<AktiveChatNotification> listAktiveChatNotifications(final String mitarbeiterCin) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard()
				.withDatabase(db)
				.query(AktiveChatNotification.class)
				.withSelection(AktiveChatNotification.fieldNameRoomKey() + " = ?",
				        mitarbeiterCin)
				.list();
	}

}

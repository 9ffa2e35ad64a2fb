package de.norlania.f3.io;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import app.core.AppSettings;
import app.log.Logger;
import app.util.Assertions;
import app.util.ValueUtils;
import de.norlania.core.app.Config;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.ChatNachrichtDraft;
import de.norlania.f3.models.cupboard.ChatraumGelesenStatus;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Schulungsumfrage;
import de.norlania.f3.models.cupboard.Stammdateneintrag;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;
import nl.qbusict.cupboard.DatabaseCompartment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardStore {

	@Override
	public Unterbrechung findUnterbrechung(TaetigkeitsId taetigkeitId) {
		SQLiteDatabase db = getReadableDatabase();
		// All rows are loaded and scanned in memory. The first entry whose tid matches wins, and
		// null means none matched.
		for (Unterbrechung unterbrechung : cupboard().withDatabase(db).query(Unterbrechung.class)
			.list()) {
			if (Objects.equals(unterbrechung.tätigkeit().tid, taetigkeitId)) {
				return unterbrechung;
			}
		}
		return null;
	}

	@Override
	public void deleteEreignisVerlaufSet(Set<EreignisVerlaufEintrag> eventHistory) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (final EreignisVerlaufEintrag ereignisVerlaufEintrag : eventHistory) {
			String evid = ereignisVerlaufEintrag.getEvid() != null ? ereignisVerlaufEintrag.getEvid().get() : null;
			final EreignisVerlaufEintrag ereignisVerlaufEintragEintrag = cupboard()
				.withDatabase(db)
				.query(EreignisVerlaufEintrag.class)
				.withSelection("evid = ?", evid)
				.get();
			String ntzid = ereignisVerlaufEintrag.getNtzid() != null ? ereignisVerlaufEintrag.getNtzid().get() : null;
			// Only entries whose evid is not stored yet and that reference a Notiz are written.
			// The local Notiz id is resolved first so the new row links to the local Notiz.
			if (ereignisVerlaufEintragEintrag == null && ntzid != null) {
				ereignisVerlaufEintrag.setNotizLokaleId(findNotizId(ntzid));
				cupboard().withDatabase(db).put(ereignisVerlaufEintrag);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public Collection<MediPlanErfassung> listMediPlanErfassungen() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard()
			.withDatabase(db)
			.query(MediPlanErfassung.class)
			.withSelection("istMediplanFoto = 0 AND geändert = 1")
			.list();
	}

	@Override
	public int updateStammdateneintrag(final Stammdateneintrag stammdateneintrag, boolean ueberschreiben) {
		DatabaseCompartment dao = cupboard().withDatabase(getWritableDatabase());
		// Without ueberschreiben the lookup is skipped and the entry is always inserted as a new
		// row.
		List<Stammdateneintrag> result = ueberschreiben ? dao
			.query(Stammdateneintrag.class)
			.withSelection("m_art = ? AND m_backendId = ?",
				stammdateneintrag.art(), stammdateneintrag.backendId())
			.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId())
			.list() : new LinkedList<Stammdateneintrag>();
		// (art, backendId) acts as the key, so at most one stored row may match.
		Assertions.assertLessEqual(result.size(), 1,
			"Violation Of primary key constraint: (" + stammdateneintrag.art() + ", " + stammdateneintrag.backendId() + ") matches " + result.size() + " entries.");
		int rowsAffected = 0;
		if (result.isEmpty()) {
			dao.put(stammdateneintrag);
			rowsAffected++;
		}
		else {
			for (Stammdateneintrag eintrag : result) {
				// The copied id is part of the ContentValues and selects the row that update
				// rewrites.
				stammdateneintrag.setId(eintrag.id());
				rowsAffected += dao.update(Stammdateneintrag.class,
					cupboard().withEntity(Stammdateneintrag.class).toContentValues(stammdateneintrag));
			}
		}
		return rowsAffected;
	}

	@Override
	public void saveLeistungsprotokoll(Leistungsprotokoll leistungsprotokoll) {
		SQLiteDatabase db = getWritableDatabase();
		leistungsprotokoll.enforceNewDBEntry();
		cupboard().withDatabase(db).put(leistungsprotokoll);
	}

	@Override
	public void pruneExpired() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(KilometerstandEingabe.class, "");
	}

	@Override
	public void deleteMassnahmenSet(final Set<Massnahme> massnahmen, final BackendId manplid) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		List<String> toDelete = new ArrayList<>();
		toDelete.add(manplid.get());
		Set<String> importedManids = new HashSet<>();
		for (final Massnahme massnahme : massnahmen) {
			String manid = massnahme.getManid() != null ? massnahme.getManid().get() : null;
			Massnahme existingMassnahme = manid != null ? cupboard()
				.withDatabase(db)
				.query(Massnahme.class)
				.withSelection("manid = ?", manid)
				.get() : null;
			// The Set keeps a manid that occurs twice from adding a second placeholder and bind
			// value.
			importedManids.add(manid);
			// Taking over the stored local id makes put replace the existing row instead of
			// inserting a second row with the same manid.
			if (existingMassnahme != null) massnahme.setId(existingMassnahme.id());
			cupboard().withDatabase(db).put(massnahme);
		}
		toDelete.addAll(importedManids);
		DatabaseCompartment dao = cupboard().withDatabase(db);
		// The placeholder count comes from the de-duplicated id set, so it matches the bind values
		// appended after manplid. manplid binds the first "?" and each manid binds one slot in the
		// NOT IN list. With no imported ids the list is "()", and every Massnahme of this plan is
		// removed.
		String idPlaceHolder = TextUtils.join(",", Collections.nCopies(importedManids.size(), "?"));
		dao.delete(Massnahme.class,
			"manplid == ? AND manid NOT IN " + "(" + idPlaceHolder + ")",
			toDelete.toArray(new String[toDelete.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void commitPending() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(ChatraumGelesenStatus.class, "");
	}

	@Override
	public int updateStammdatenkatalog(final Stammdatenkatalog stammdatenkatalog, boolean ueberschreiben) {
		DatabaseCompartment dao = cupboard().withDatabase(getWritableDatabase());

		// Same rule as for Stammdateneintrag, with (art, katalogId) as the key.
		List<Stammdatenkatalog> result = ueberschreiben ? dao
			.query(Stammdatenkatalog.class)
			.withSelection("m_art = ? AND m_katalogid = ?",
				stammdatenkatalog.art(), stammdatenkatalog.katalogId())
			.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId())
			.list() : new LinkedList<Stammdatenkatalog>();
		Assertions.assertLessEqual(result.size(), 1,
			"Violation Of primary key constraint: (" + stammdatenkatalog.art() + ", " + stammdatenkatalog.katalogId() + ") matches " + result.size() + " entries.");

		int rowsAffected = 0;
		if (result.isEmpty()) {
			dao.put(stammdatenkatalog);
			rowsAffected++;
		}
		else {
			for (Stammdatenkatalog eintrag : result) {
				// The existing local id selects the row that update rewrites.
				stammdatenkatalog.setId(eintrag.id());
				rowsAffected += dao.update(Stammdatenkatalog.class,
					cupboard().withEntity(Stammdatenkatalog.class).toContentValues(stammdatenkatalog));
			}
		}
		return rowsAffected;
	}

	@Override
	public void saveVorschau(Vorschau vorschau) {
		final SQLiteDatabase database = getWritableDatabase();
		writeVorschau(database, vorschau);
	}

	@Override
	public final ChatNachrichtDraft findChatNachrichtDraft(String istRoomKey) {
		SQLiteDatabase db = getReadableDatabase();
		List<ChatNachrichtDraft> query = cupboard().withDatabase(db).query(ChatNachrichtDraft.class)
			.withSelection(ChatNachrichtDraft.fieldNameIstRoomKey() + " = ?", istRoomKey)
			.list();
		// Several drafts may share a room key; the first is returned, or null when there are none.
		return !query.isEmpty() ? query.get(0) : null;
	}

	@Override
	public Bewilligung findBewilligungByBackend(BackendId kbid) {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Bewilligung.class).withSelection("kbid = ?", kbid.get()).get();
	}

	@Override
	public final void saveSchulungsumfrage(final Schulungsumfrage schulungsumfrage) {
		final SQLiteDatabase db = getWritableDatabase();
		if (schulungsumfrage.id() != null) {
			cupboard().withDatabase(db).delete(Schulungsumfrage.class,
				schulungsumfrage.id());
		}
	}

	@Override
	public final KundenspezifischeGrenzwerte findKundenspezifischeGrenzwerte(final BackendId kundeId, final String wertName) {
		return cupboard().withDatabase(getReadableDatabase()).query(KundenspezifischeGrenzwerte.class)
			.withSelection("kid = ? AND wertName = ?", kundeId.get(), wertName)
			.get();
	}

	@Override
	public void saveDynamischeKacheln(final List<DynamischeKachel> kacheln) {
		final SQLiteDatabase db = getWritableDatabase();
		for (final DynamischeKachel kachel : kacheln) {
			kachel.enforceNewDBEntry();
			cupboard().withDatabase(db).put(kachel);
		}
	}

	@Override
	public boolean hasIdBackendPair(final long logIdFrom, final BackendId backendId) {
		for (WundverlaufEintrag protocolEntry : listWundverlaufSince(logIdFrom)) {
			if (!hasWundverlauf(protocolEntry, backendId)) return true;
		}
		return false;
	}

	@Override
	public List<Notiz> listNotizenByBackend2(BackendId kundenId) {
		SQLiteDatabase db = getReadableDatabase();
		// Only notes with an ereignisTypId are passed to filterAktuelleNotizen.
		List<Notiz> notizen = cupboard().withDatabase(db).query(Notiz.class)
			.withSelection("kid = ? AND ereignisTypId IS NOT NULL", kundenId.get())
			.list();
		return filterAktuelleNotizen(notizen);
	}

	@Override
	public <T extends AbstractNorlaniaListeEintrag, U extends AbstractNorlaniaListeEintrag> void saveNorlaniaListeEintraege(final List<T> norlaniaListeEintraege, final Class<U> aClass) {
		// All rows of aClass are removed first, so afterwards the table holds exactly the given
		// list. aClass may be a different type from the list elements.
		deleteWhere(aClass, "");
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).put(norlaniaListeEintraege);
	}

	@Override
	public final Dienstauftrag getDienstauftrag() {
		try {
			SQLiteDatabase db = getReadableDatabase();
			DienstauftragBase dienstauftragBase = findLatestDienstauftragBase();
			if (dienstauftragBase == null) {
				// Without a stored base there is no Dienstauftrag to build. This is reported as
				// StorageException, which rethrowUnchecked passes on unchecked.
				throw new StorageException(null, "DienstauftragBase not found");
			}
			// tids starts empty and is handed to the load call. It is then the only set used to
			// decide which protocols belong to this Dienstauftrag.
			HashSet<TaetigkeitsId> tids = new HashSet<>();
			List<Taetigkeit> taetigkeiten = loadDienstauftragTaetigkeiten(dienstauftragBase.daid(),
				tids);
			List<Taetigkeitsprotokoll> protokolls = cupboard().withDatabase(db).query(Taetigkeitsprotokoll.class).list();
			// Remove all Taetigkeitsprotokolls whose Tid is not found within the Dienstauftrag
			Iterator<Taetigkeitsprotokoll> iterator = protokolls.iterator();
			while (iterator.hasNext()) {
				Taetigkeitsprotokoll protokoll = iterator.next();
				if (!tids.contains(protokoll.tid())) {
					Logger.getLogger().warn(4, "NorlaniaCupboard",
						"Tid '" + protokoll.tid() + "' unknown");
					iterator.remove();
				}
			}
			return Dienstauftrag.StorageConverter.createDienstauftrag(dienstauftragBase,
				taetigkeiten, protokolls);
		}
		catch (Throwable ex) {
			// Every Throwable, including StorageException, leaves this method unchecked.
			throw rethrowUnchecked(ex);
		}
	}

	@Override
	public final long insertWunde(final Wunde wunde) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// The put and the wid updates share one transaction.
		long row = cupboard().withDatabase(db).put(wunde);
		if (wunde.getWid() != null) {
			// These values hold only the wid column, so the Wundverlauf rows keep all their other
			// fields.
			ContentValues update = new ContentValues(1);
			backendIdConverter().toContentValue(wunde.getWid(), "wid", update);
			// Every entry returned for the new row id receives this wound's wid.
			List<WundverlaufEintrag> eintraege = listWundverlaufSince(row);
			for (WundverlaufEintrag eintrag : eintraege) {
				updateWundverlaufEintraege(eintrag.id(), update);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return row;
	}

	@Override
	public void reindexAll() {
		deleteWhere(NorlaniaListeEintrag.class, "");
	}

	@Override
	public final void saveTopicSubscription(final TopicSubscription topicSubscription) {
		final SQLiteDatabase db = getWritableDatabase();
		topicSubscription.enforceNewDBEntry();
		cupboard().withDatabase(db).put(topicSubscription);
	}

	@Override
	public final Leistungsnachweis findLeistungsnachweis(long leistungsnachweisId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).get(Leistungsnachweis.class, leistungsnachweisId);
	}

	@Override
	public void deleteNotiz(final Notiz notiz) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(notiz);
	}

	@Override
	public void deleteByTaetigkeit(TaetigkeitsId id) {
		Pflegeberatung pflegeberatung = findPflegeberatung(id);
		if (pflegeberatung != null) {
			SQLiteDatabase db = getWritableDatabase();
			cupboard().withDatabase(db).delete(pflegeberatung);
			// The PDF is removed only when the Pflegeberatung refers to one, after its row is
			// deleted.
			if (pflegeberatung.getPdfId() != null) deletePflegeberatungPdf(pflegeberatung.getPdfId());
		}
	}

	@Override
	public Collection<StrukturierteInformationsSammlungAnhang> listSammlungAnhaenge(long sammlungId) {
		return cupboard().withDatabase(getReadableDatabase()).query(StrukturierteInformationsSammlungAnhang.class)
			.withSelection("sammlungLokaleId = ?",
				String.valueOf(sammlungId))
			.list();
	}

	@Override
	public StrukturierteInformationsSammlungAnhang findSammlungAnhang(long id) {
		return cupboard().withDatabase(getReadableDatabase()).get(StrukturierteInformationsSammlungAnhang.class, id);
	}

	@Override
	public final List<KundeMitInfo> listKundeMitInfoByInitial(char initial) {
		List<KundeMitInfo> result = new ArrayList<>();
		final SQLiteDatabase db = getReadableDatabase();
		// The cursor is closed in finally even if mapping fails. A query without rows gives an
		// empty list, never null.
		Cursor aggregation = cupboard().withDatabase(db).query(KundeMitInfo.class)
			.withSelection(KundeMitInfo.fieldNameIstGrouping() + " = ?", String.valueOf(initial))
			.getCursor();
		try {
			if (aggregation.getCount() > 0) {
				result.addAll(cupboard().withCursor(aggregation).list(KundeMitInfo.class));
			}
		}
		finally {
			aggregation.close();
		}
		return result;
	}

	@Override
	public final void cleanupOrphans() {
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(MediplanFoto.class, null);
	}

	@Override
	public final void rollbackPending() {
		ContentValues values = new ContentValues();
		values.put("status",
			Leistungsnachweis.Status.ÜBERTRAGBAR.name());

		DatabaseCompartment dao = cupboard().withDatabase(getWritableDatabase());
		// Only rows in EDITIERBAR change, and they are set to ÜBERTRAGBAR.
		dao.update(Leistungsnachweis.class, values,
			"status = ?", Leistungsnachweis.Status.EDITIERBAR.name());
	}

	@Override
	public final void deleteByLongId(long id) {
		hasClassId(MediPlanErfassung.class, id);
	}

	@Override
	public void updateOffeneTätigkeitInDienstauftrag(final Taetigkeit transientTaetigkeit) {
		try {
			// getDienstauftrag() throws StorageException without declaring it
			if (false) {
				throw (StorageException) null;
			}
			final Dienstauftrag dienstauftrag = getDienstauftrag();
			if (dienstauftrag.updateOffeneTätigkeit(transientTaetigkeit)) {
				// The Dienstauftrag is written back only when updateOffeneTätigkeit reports a
				// change.
				setStorageConverter(new Dienstauftrag.StorageConverter(dienstauftrag));
			}
		}
		catch (StorageException ex) {
			Logger.getLogger().warn(4, "NorlaniaCupboard.updateOffeneTätigkeitInDienstauftrag", ex.getMessage());
		}
	}

	@Override
	public int countLinkedPairs(BackendId mid, BackendId kid) {
		String ungelesenCutoff = formatUngelesenCutoff();
		SQLiteDatabase db = getReadableDatabase();

		// A Notiz counts as read when it has no ntzid or the user mid has a NOTIZ GelesenStatus
		// for it. Notes written by mid itself and notes not newer than the cutoff are left out.
		final String sql = "SELECT _id, "
			+ "(ntzid IS NULL OR backendId IS NOT NULL) AS \"gelesen\" "
			+ "FROM Notiz "
			+ "LEFT JOIN ("
			+ "  SELECT backendId "
			+ "  FROM GelesenStatus "
			+ "  WHERE type = ? "
			+ "    AND GelesenStatus.mid= ? "
			+ ") gs ON (ntzid=backendId) "
			+ "WHERE kid = ? "
			+ "  AND mid != ? "
			+ "  AND seit > ?";

		int retVal = 0;
		// The bind order must follow the placeholders: type and mid for the subquery, then kid,
		// mid and the cutoff.
		final Cursor cursor = db.rawQuery(sql,
			new String[]{GelesenStatus.Type.NOTIZ.name(), mid.get(), kid.get(), mid.get(), ungelesenCutoff});
		if (cursor != null) {
			try {
				try {
					while (cursor.moveToNext()) {
						// TODO: nullability
						final Long eventId = cursor.getLong(cursor.getColumnIndex("_id"));
						boolean gelesen = cursor.getInt(cursor.getColumnIndex("gelesen")) == 1;
						if (!gelesen) {
							retVal++;
						}
						// When the event history setting is on, the unread history entries of each
						// note are added on top of the note itself.
						if (Config.getBooleanWithDefault(
							AppSettings.eventHistory) && eventId != null) {
							int unreadEvents = countByBackendAndLong(mid, eventId);
							retVal += unreadEvents;
						}
					}
				}
				catch (Exception e) {
					Logger.getLogger().info(4,
						"NorlaniaCupboard.anzahlUngelesenePflegeberichteUndVerlaufEinträge",
						"mid=" + mid + ", kid=" + kid + ", msg=" + e.getMessage());
				}
			}
			finally {
				cursor.close();
			}
		}
		return retVal;
	}

	@Override
	public Collection<Wunde> listWunden() {
		final SQLiteDatabase db = getReadableDatabase();
		Collection<Wunde> wunden = new ArrayList<>();
		Collection<Wunde> list = cupboard().withDatabase(db).query(Wunde.class).list();
		for (Wunde wunde : list) {
			// Only wounds that have a kid and are marked übertragbar are returned; null entries
			// are skipped.
			if (wunde != null && wunde.hatKid() && wunde.getübertragbar()) {
				wunden.add(wunde);
			}
		}
		return wunden;
	}

	@Override
	public <T extends AbstractArtikelAbgabeOderBestellung> boolean hasArtikelAbgabe(final TaetigkeitsId tid, final BackendId mid, final Class<T> clazz) {
		T artikelAbgabe = findArtikelAbgabe(tid, mid, clazz);
		return artikelAbgabe != null;
	}

	@Override
	public void saveKundeSammlungen(Kunde kunde, Set<StrukturierteInformationsSammlung> sammlungen) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		List<String> toDelete = new ArrayList<>();
		toDelete.add(kunde.getKid().get());
		Set<String> importedIds = new HashSet<>();
		for (StrukturierteInformationsSammlung sammlung : sammlungen) {
			final String sisid = sammlung.getSisid() != null ? sammlung.getSisid().get() : null;
			// Entries without a sisid are neither stored nor listed for keeping. Because the
			// delete only touches rows with a sisid, rows without one stay untouched.
			if (ValueUtils.nullToEmpty(sisid).equals("")) continue;
			importedIds.add(sisid);
			StrukturierteInformationsSammlung existingSammlung = cupboard()
				.withDatabase(db)
				.query(StrukturierteInformationsSammlung.class)
				.withSelection("sisid = ?", sisid)
				.get();
			// Reusing the local id lets put update the row already stored under this sisid.
			if (existingSammlung != null) {
				sammlung.setId(existingSammlung.id());
			}
			cupboard().withDatabase(db).put(sammlung);
		}
		toDelete.addAll(importedIds);

		DatabaseCompartment dao = cupboard().withDatabase(db);
		// Same binding scheme as the Massnahmen delete. kid fills the first "?" and each sisid
		// fills one NOT IN slot. An empty import removes every stored Sammlung of this Kunde that
		// has a sisid.
		String idPlaceHolder = TextUtils.join(",", Collections.nCopies(importedIds.size(), "?"));
		dao.delete(StrukturierteInformationsSammlung.class,
			"kid == ?" + " AND " + "sisid IS NOT NULL AND " + "sisid NOT IN " + "(" + idPlaceHolder + ")",
			toDelete.toArray(new String[toDelete.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public final int countAllWunden() {
		final SQLiteDatabase db = getWritableDatabase();
		return cupboard().withDatabase(db).delete(Vitalwerterfassung.class, "");
	}

	@Override
	public Vorschau getVorschau() {
		SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(Vorschau.class).get();
	}

	@Override
	public int countByBackendAndLong(BackendId mid, long eventId) {
		List<EreignisVerlaufEintrag> eventHistory = listEreignisVerlaufSince(
			eventId);
		int retVal = 0;
		for (EreignisVerlaufEintrag eventhistoryEntry : eventHistory) {
			if (!hasEreignisVerlauf(eventhistoryEntry, mid)) {
				retVal++;
			}
		}
		return retVal;
	}

	// Runs all cleanup routines for stored photos and PDFs
	@Override
	public void checkIntegrity() {
		removeExpiredWundFotos();
		deleteExpiredFotos();
		deleteTemporaryWundFotos();
		deleteTemporaryFotos();
		deleteExpiredPdfs();
		deleteCachedPflegeberatungPdfs();
	}
}

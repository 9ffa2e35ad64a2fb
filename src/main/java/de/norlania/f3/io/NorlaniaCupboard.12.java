package de.norlania.f3.io;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import app.log.Logger;
import app.util.DateHelper;
import app.util.ValueUtils;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Fehlerbericht;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.WundversorgungPdf;

import nl.qbusict.cupboard.DatabaseCompartment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao
{
	private final String databaseName;

	@Override
	public WundverlaufEintrag findWundverlaufByIds(final long pWundeLokaleId, final long pVerlaufId, final boolean onlySignatureMissing) {
		SQLiteDatabase db = getReadableDatabase();
		// The "?" count stays at two whether or not the pdfId filter is added, so the two
		// arguments below always bind the same way.
		String selection = "wundeLokaleId = ? AND "
				+ (onlySignatureMissing ? "pdfId IS NULL AND " : "")
				+ BaseFieldsIdTimestamp.fieldNameCupboardId()
				+ " != ?";
		// The given entry is excluded, and get() returns the first row, which is the newest by
		// zeit.
		return cupboard().withDatabase(db).query(WundverlaufEintrag.class)
				.withSelection(selection, String.valueOf(pWundeLokaleId), String.valueOf(pVerlaufId))
				.orderBy("zeit desc").get();
	}

	/**
	 * Speichert nur die Anhänge, die noch nicht lokal vorhanden sind, und verknüpft sie mit der lokalen Sammlung.
	 */
	@Override
	public void saveSammlungAnhaenge(Set<StrukturierteInformationsSammlungAnhang> anhaenge) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (StrukturierteInformationsSammlungAnhang anhang : anhaenge) {
			BackendId sisaid = anhang.getSisaid();
			Long sammlungLokaleId = null;
			String sisaidString = sisaid != null ? anhang.getSisaid().get() : null;
			// Attachments already stored under this sisaid are left unchanged, and ones without a
			// sisid are skipped. The lookup and put share the transaction, so a batch is committed
			// as a whole.
			if (cupboard().withDatabase(db).query(StrukturierteInformationsSammlungAnhang.class)
					.withSelection("sisaid = ?", sisaidString).get() == null
					&& anhang.getSisid() != null) {
				StrukturierteInformationsSammlung sammlung = findSammlung(anhang.getSisid());
				if (sammlung != null) {
					sammlungLokaleId = sammlung.id();
				}
				// If no local sammlung exists for the sisid, the link is stored as null.
				anhang.setSammlungLokaleId(sammlungLokaleId);
				cupboard().withDatabase(db).put(anhang);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Liefert die Notizen des Kunden mit Ereignistyp aus den letzten drei Monaten.
	 */
	@Override
	public List<Notiz> listEreignisNotizen(BackendId kid) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -3);
		// The cut-off is three calendar months before now. The column is compared as text, so this
		// only works while formatted timestamps sort in time order.
		String seit = DateHelper.formatTimestamp(calendar.getTimeInMillis());
		return cupboard().withDatabase(getReadableDatabase()).query(Notiz.class)
				.withSelection("kid = ? AND ereignisTypId IS NOT NULL AND seit >= ?", kid.get(), seit).list();
	}

	@Override
	public Fehlerbericht[] listNichtUebertrageneFehlerberichte() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(Fehlerbericht.class)
				.withSelection(Fehlerbericht.fieldNameIstÜbertragen() + " = 0").getCursor();
		try {
			// The results are copied out before the cursor is closed in finally, because iteration
			// reads from the open cursor. The loop checks again the flag that the SQL already
			// filters on.
			Iterable<Fehlerbericht> fehlerberichte = cupboard().withCursor(cursor).iterate(Fehlerbericht.class);
			List<Fehlerbericht> result = new LinkedList<>();
			for (Fehlerbericht fehlerbericht : fehlerberichte) {
				if (!fehlerbericht.istÜbertragen()) {
					result.add(fehlerbericht);
				}
			}
			return result.toArray(new Fehlerbericht[result.size()]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void setModus(ModusType type) {
		writeModus(getWritableDatabase(), type);
	}

	@Override
	public NorlaniaListeEintrag[] listNorlaniaListeEintraege(TaetigkeitsId tid) {
		SQLiteDatabase db = getReadableDatabase();
		// All entries are loaded and filtered in memory with equals on the activity id. tid must
		// not be null.
		Cursor cursor = cupboard().withDatabase(db).query(NorlaniaListeEintrag.class).getCursor();
		try {
			Iterable<NorlaniaListeEintrag> eintraege = cupboard().withCursor(cursor).iterate(NorlaniaListeEintrag.class);
			List<NorlaniaListeEintrag> result = new LinkedList<>();
			for (NorlaniaListeEintrag eintrag : eintraege) {
				// Entries without an activity id are logged and skipped so that they never match.
				if (eintrag.tätigkeitsID() == null) {
					Logger.getInstance().log(7, "NorlaniaCupboard", "T\u00e4tigkeit mit null gespeichert");
					continue;
				}
				if (tid.equals(eintrag.tätigkeitsID())) {
					result.add(eintrag);
				}
			}
			return result.toArray(new NorlaniaListeEintrag[result.size()]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void saveRisiken(Kunde kunde, Set<Risiko> risiken) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ArrayList<String> parameter = new ArrayList<>();
		parameter.add(kunde.getKid().get());
		Set<String> empfangeneRisiken = new HashSet<>();
		for (Risiko risiko : risiken) {
			String rid;
			if (risiko.getRid() != null) {
				rid = risiko.getRid().get();
			} else {
				rid = null;
			}
			// Risks without a backend rid are neither stored nor deleted here, because the delete
			// below only touches rows whose rid is not null.
			if (ValueUtils.nullToEmpty(rid).equals("")) {
				continue;
			}
			empfangeneRisiken.add(rid);
			Risiko altesRisiko = cupboard().withDatabase(db).query(Risiko.class)
					.withSelection("rid = ?", rid).get();
			if (altesRisiko != null) {
				// Reusing the local id of the row with the same rid makes put overwrite that row
				// instead of inserting a duplicate.
				risiko.setId(altesRisiko.id());
			}
			cupboard().withDatabase(db).put(risiko);
		}
		// The kid must stay the first parameter because it binds the first "?". The set removes
		// duplicates, so the number of rids matches the number of placeholders.
		parameter.addAll(empfangeneRisiken);
		// Risiken des Kunden löschen, die nicht mehr empfangen wurden
		DatabaseCompartment compartment = cupboard().withDatabase(db);
		String platzhalter = TextUtils.join(",", Collections.nCopies(empfangeneRisiken.size(), "?"));
		// With no received ids the placeholder list is empty and SQLite treats "NOT IN ()" as
		// true, so every risk of the customer that has a rid is deleted. Example: received r1, r1,
		// r2 gives "?,?" and parameters [kid, r1, r2].
		compartment.delete(Risiko.class, "kid == ? AND rid IS NOT NULL AND rid NOT IN (" + platzhalter + ")",
				parameter.toArray(new String[parameter.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void deleteBewilligungen(BackendId kid) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(Bewilligung.class, "kid = ?", kid.get());
	}

	@Override
	public final List<WundverlaufEintrag> listWundverlauf(final long pWundeLokaleId)
	{
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(WundverlaufEintrag.class).withSelection("wundeLokaleId = ?", String.valueOf(pWundeLokaleId)).list();
	}

	@Override
	public Collection<SisAnhangFoto> listSisAnhangFotos() {
		SQLiteDatabase db = getReadableDatabase();
		Collection<SisAnhangFoto> result = new ArrayList<SisAnhangFoto>();

		List<SisAnhangFoto> fotos =
				cupboard().withDatabase(db).query(SisAnhangFoto.class)
				.withSelection("status = ?", WundFoto.Status.Übertragbar.toString())
				.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId() + " asc").list();
		for (SisAnhangFoto sisAnhangFoto : fotos) {
			// The photo's own local id is used to find its attachment. Only photos whose
			// attachment already has a backend sisaid are returned, oldest id first.
			StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangById(sisAnhangFoto.id());
			if (anhang != null && anhang.getSisaid() != null) {
				result.add(sisAnhangFoto);
			}
		}
		return result;
	}

	@Override
	public void deleteSisDaten() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(StrukturierteInformationsSammlung.class, null);
		// Sammlung references are cleared after the sammlungen are deleted and before the
		// attachments and photos are deleted.
		clearSammlungReferences();
		cupboard().withDatabase(db).delete(StrukturierteInformationsSammlungAnhang.class, null);
		cupboard().withDatabase(db).delete(SisAnhangFoto.class, null);
	}

	@Override
	public void saveMitternacht(Mitternacht mitternacht) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).put(mitternacht);
	}

	/**
	 * Sucht die Maßnahmenplanung zuerst über die manplid, sonst über die UUID.
	 */
	@Override
	public final Massnahmenplanung findMassnahmenplanung(Massnahme massnahme) {
		BackendId manplid = massnahme.getManplid();
		UUID manpluuid = massnahme.getManpluuid();
		DatabaseCompartment.QueryBuilder<Massnahmenplanung> query;
		// manplid takes precedence even when a uuid is also set. Without either, there is nothing
		// to look up.
		if (manplid != null) {
			query = cupboard().withDatabase(getReadableDatabase()).query(Massnahmenplanung.class)
					.withSelection("manplid = ?", manplid.get());
		} else {
			if (manpluuid == null) {
				return null;
			}
			query = cupboard().withDatabase(getReadableDatabase()).query(Massnahmenplanung.class)
					.withSelection("uuid = ?", manpluuid.toString());
		}
		return query.get();
	}

	@Override
	public void setEreignisGelesen(BackendId kid, BackendId ereignisId, boolean gelesen) {
		setGelesenStatus(kid, ereignisId, gelesen, GelesenStatus.Type.EREIGNIS);
	}

	@Override
	public List<Fehlerbericht> listFehlerberichte(long von, long bis) {
		SQLiteDatabase db = getReadableDatabase();
		// Both bounds are inclusive: von <= timestamp <= bis.
		return cupboard().withDatabase(db).query(Fehlerbericht.class)
				.withSelection(BaseFieldsIdTimestamp.fieldNameTimestamp() + " >= ? AND ? >= "
						+ BaseFieldsIdTimestamp.fieldNameTimestamp(), String.valueOf(von), String.valueOf(bis))
				.list();
	}

	@Override
	public final long saveLeistungsnachweis(Leistungsnachweis leistungsnachweis) {
		// At most one Leistungsnachweis exists per kid, month and year. An existing one is
		// overwritten through its local id.
		Leistungsnachweis vorhanden = findLeistungsnachweis(leistungsnachweis.getKid(), leistungsnachweis.getMonat(),
				leistungsnachweis.getJahr());
		if (vorhanden != null) {
			leistungsnachweis.setId(vorhanden.id());
		}
		return cupboard().withDatabase(getWritableDatabase()).put(leistungsnachweis);
	}

	@Override
	public void saveMediPlanErfassungen(Kunde kunde, Set<MediPlanErfassung> erfassungen) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ArrayList<String> parameter = new ArrayList<>();
		parameter.add(kunde.getKid().get());
		Set<String> empfangeneErfassungen = new HashSet<>();
		for (MediPlanErfassung erfassung : erfassungen) {
			String mplid;
			if (erfassung.getMplid() != null) {
				mplid = erfassung.getMplid().get();
			} else {
				mplid = null;
			}
			if (ValueUtils.nullToEmpty(mplid).isEmpty()) {
				continue;
			}
			empfangeneErfassungen.add(mplid);
			MediPlanErfassung alteErfassung = cupboard().withDatabase(db).query(MediPlanErfassung.class)
					.withSelection("mplid = ?", mplid).get();
			if (alteErfassung != null) {
				erfassung.setId(alteErfassung.id());
			}
			long lokaleId = cupboard().withDatabase(db).put(erfassung);
			// Lokale Id der Erfassung im zugehörigen SIS-Anhang vermerken
			StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangByBackendId(erfassung.getMplid());
			if (anhang != null) {
				Long[] datenLokaleIds = anhang.getDatenLokaleIds();
				ArrayList<Long> ids;
				if (datenLokaleIds == null) {
					ids = new ArrayList<>();
				} else {
					ids = new ArrayList<>(Arrays.asList(datenLokaleIds));
				}
				// The check keeps the local id from being listed twice when the same erfassung is
				// saved again.
				if (!ids.contains(lokaleId)) {
					ids.add(Long.valueOf(lokaleId));
				}
				anhang.setDatenLokaleIds(ids.toArray(new Long[0]));
				saveSammlungAnhang(anhang);
			}
		}
		parameter.addAll(empfangeneErfassungen);
		// Erfassungen des Kunden löschen, die nicht mehr empfangen wurden
		DatabaseCompartment compartment = cupboard().withDatabase(db);
		String platzhalter = TextUtils.join(",", Collections.nCopies(empfangeneErfassungen.size(), "?"));
		// Same rule as for risks: an empty received set removes all of the customer's erfassungen
		// that have an mplid, and rows without one are kept.
		compartment.delete(MediPlanErfassung.class, "kid == ? AND mplid IS NOT NULL AND mplid NOT IN (" + platzhalter + ")",
				parameter.toArray(new String[parameter.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void saveWundversorgungPdf(WundversorgungPdf pdf) {
		BackendId pdfId = pdf.getPdfId();
		// A PDF without a pdfId is never stored, and one already present is not replaced.
		if (pdfId != null) {
			WundversorgungPdf exists = getWundversorgungPdf(pdfId);
			if (exists == null) {
				cupboard().withDatabase(getWritableDatabase()).put(pdf);
			}
		}
	}

	@Override
	public List<Stammdatenkatalog> listStammdatenkatalog(String art) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Stammdatenkatalog.class).withSelection("m_art = ?", art)
				.orderBy("m_pos").list();
	}

	@Override
	public final long insertWundverlauf(WundverlaufEintrag pWundverlaufEintrag)
	{
		SQLiteDatabase db = getWritableDatabase();
		long id = cupboard().withDatabase(db).put(pWundverlaufEintrag);
		// The photos are marked permanent only after the entry has been written.
		for (final long wundFotoId : pWundverlaufEintrag.getLokaleWundFotoIds())
		{
			markWundFotosPermanent(wundFotoId);
		}
		return id;
	}

	@Override
	public final List<Unterbrechung> listUnterbrechungen(TaetigkeitsId tid) {
		SQLiteDatabase db = getReadableDatabase();
		List<Unterbrechung> result = new ArrayList<>();
		for (Unterbrechung unterbrechung : cupboard().withDatabase(db).query(Unterbrechung.class).list()) {
			if (ValueUtils.areEqual(tid, unterbrechung.unterbrocheneTid())) {
				result.add(unterbrechung);
			}
		}
		return result;
	}

	/**
	 * Löscht alle Risiken des Kunden samt ihren Verlaufseinträgen.
	 */
	@Override
	public void deleteRisiken(BackendId kid) {
		SQLiteDatabase db = getWritableDatabase();
		// The history entries are removed first because they are found through the local ids of
		// the risks, which are gone after the final delete.
		for (Risiko risiko : cupboard().withDatabase(db).query(Risiko.class).withSelection("kid = ?", kid.get()).list()) {
			cupboard().withDatabase(db)
					.delete(RisikoVerlaufEintrag.class, "risikoLokaleId = ?", String.valueOf(risiko.id()));
		}
		cupboard().withDatabase(db).delete(Risiko.class, "kid = ?", kid.get());
	}

	@Override
	public int markRisikoVerlaufUebertragbar() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues(1);
		// Only rows still at 0 are changed. The return value is the number of rows changed.
		values.put("\u00fcbertragbar", Boolean.TRUE);
		return cupboard().withDatabase(db).update(RisikoVerlaufEintrag.class, values, "\u00fcbertragbar = 0");
	}

	@Override
	public final void deleteWundDaten() {
		SQLiteDatabase db = getWritableDatabase();
		// All wound tables and their read status are cleared in one transaction, so the tables are
		// emptied together or not at all.
		db.beginTransaction();
		cupboard().withDatabase(db).delete(Wunde.class, null);
		cupboard().withDatabase(db).delete(WundverlaufEintrag.class, null);
		cupboard().withDatabase(db).delete(WundversorgungPdf.class, null);
		cupboard().withDatabase(db).delete(WundFoto.class, null);
		deleteGelesenStatus(GelesenStatus.Type.WUNDE);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Sucht den Mediplan-Anhang, dessen Daten die übergebene lokale Id enthalten.
	 */
	@Override
	public StrukturierteInformationsSammlungAnhang findMediplanAnhang(long datenLokaleId) {
		SQLiteDatabase db = getReadableDatabase();
		// This scans every attachment and returns the first MEDIPLAN attachment whose local data
		// ids contain the value, or null.
		for (StrukturierteInformationsSammlungAnhang anhang : cupboard().withDatabase(db)
				.query(StrukturierteInformationsSammlungAnhang.class).list()) {
			StrukturierteInformationsSammlungAnhang.Type type = anhang.getType();
			if (type != null && type.getContentType() == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
				Long[] datenLokaleIds = anhang.getDatenLokaleIds();
				if (datenLokaleIds == null) {
					continue;
				}
				for (Long id : datenLokaleIds) {
					if (id.longValue() == datenLokaleId) {
						return anhang;
					}
				}
			}
		}
		return null;
	}

	@Override
	public Wunde findWundeByLong(long pLokaleId) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).get(Wunde.class, pLokaleId);
	}

	/**
	 * Each mode uses its own database file, so data in one mode never appears in another.
	 */
	public enum Database {
		NORLANIA3_MAIN("f3mobil_main.db"),
		NORLANIA3_SCHULUNG("f3mobil_schulung.db"),
		NORLANIA3_PERFORMANCE("f3mobil_performance.db");

		public final String filename;

		Database(String filename) {
			this.filename = filename;
		}
	}
}

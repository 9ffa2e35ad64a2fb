package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.core.AppSettings;
import app.log.Logger;
import net.dorraro.Services;
import app.util.Assertions;
import app.util.DateFormatter;
import app.util.DateHelper;
import de.norlania.core.app.Config;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.ChatNachrichtDraft;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.PflegeberatungPdf;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.StatisticsSample;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;
import de.norlania.mediplan.models.dalretor.Dalretor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {
	private static HashMap<String, NorlaniaCupboard> instances;

	static final h.a.a.c_2 cupboardConfig = new h.a.a.c_2();

	@Override
	public final long insertTermin(final Termin termin, final boolean istNeuerTermin) {
		// A StorageException (for example, no DienstauftragBase) is only logged as a warning, so
		// the termin is still written below.
		try {
			final Mitarbeiter mitarbeiter = getMitarbeiter();
			// Every one of these values must be non-null, or the Dienstauftrag is left untouched
			// and only the termin itself is written at the end.
			final boolean istTerminDesBenutzers =
				mitarbeiter != null && termin.getMid() != null && getMitarbeiter().getMid() != null
					&& Objects.equals(termin.getMid().get(), getMitarbeiter().getMid());
			// Date-only termine are never added to the Dienstauftrag. An existing one that loses
			// its time is removed from it.
			final boolean hatBeginnzeit = termin.getBeginn() != null && DateFormatter.hasTime(termin.getBeginn());

			if (istTerminDesBenutzers) {
				final DienstauftragBase dienstauftragBase = findLatestDienstauftragBase();
				if (dienstauftragBase == null) {
					throw new StorageException(null, "DienstauftragBase not found");
				}
				final List<Taetigkeit> taetigkeiten = loadDienstauftragTaetigkeiten(dienstauftragBase.daid(), new HashSet<>());
				final Dienstauftrag dienstauftrag = getDienstauftrag();

				if (!istNeuerTermin) {
					boolean istBestaetigt = false;
					for (final Taetigkeit taetigkeit : taetigkeiten) {
						// Matching compares planungsTid as a string with the termin tid, so 42
						// matches "42" but not "042".
						if (Objects.equals(String.valueOf(taetigkeit.tid.planungsTid), termin.getTid().get())) {
							if (hatBeginnzeit) {
								// Termin im Dienstauftrag an neue Zeiten anpassen
								Logger.getLogger().verbose(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
									"Ändere Daten des bestehenden Termins mit tid " + termin.getTid() + " im Dienstauftrag");
								dienstauftrag.ändereTermin(Taetigkeit.terminÄnderung(taetigkeit, termin));
							} else {
								// Entferne ohne Uhrzeit-Angabe geänderten Termin aus dem Dienstauftrag
								Logger.getLogger().verbose(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
									"Entferne bestehenden Termin mit tid " + termin.getTid() + " aus dem Dienstauftrag");
								dienstauftrag.entferneTerminFallsVorhanden(termin);
							}
							istBestaetigt = true;
							// Only the first matching Tätigkeit is adjusted.
							break;
						}
					}
					// The termin is not yet in the Dienstauftrag but now has a time, so it is
					// added as an unplanned termin.
					if (!istBestaetigt && hatBeginnzeit) {
						// Verschiebe bestehenden Termin, der jetzt eine Uhrzeit hat
						// prüfe, ob Termin eine WG berührt
						final Map<Kunde, Kundeninfo> kundeninfoMap = buildKundeInfoMap(termin);
						// More than one Kunde makes it a WG termin. One Kunde, or none, gives
						// VERSORGUNG.
						final TaetigkeitsTyp tätigkeitsTyp = kundeninfoMap.size() > 1 ? TaetigkeitsTyp.WG : TaetigkeitsTyp.VERSORGUNG;
						Logger.getLogger().verbose(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
							"Verschiebe bestehenden Termin mit tid " + termin.getTid() + " in den Dienstauftrag");
						// Unlike the new-termin branch, a non-numeric tid is not caught here. The
						// NumberFormatException is not a StorageException, so it leaves the method
						// and the termin row at the end is never written.
						dienstauftrag.terminHinzufügen(Taetigkeit.ungeplanterTermin(Integer.parseInt(termin.getTid().get()), tätigkeitsTyp,
							termin.uhrzeitBeginn(), termin.uhrzeitEnde(), termin.getTitel(), kundeninfoMap, termin.getKundenBewilligungen()));
					}
					// This runs for every existing termin of the user, even when the loop changed
					// nothing.
					setStorageConverter(new Dienstauftrag.StorageConverter(dienstauftrag));
				} else if (hatBeginnzeit) {
					// Nehme Versorgung als Tätigkeitstyp:
					Logger.getLogger().verbose(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
						"Füge neuen Termin dem Dienstauftrag hinzu");
					int tid;
					try {
						tid = Integer.parseInt(termin.getTid().get());
					} catch (NumberFormatException e) {
						Logger.getLogger().info(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
							"Error parsing " + termin.getTid().get());
						// A non-numeric tid is kept as -1, so the termin is still added.
						tid = -1;
					}
					// New termine always get VERSORGUNG, without the WG check used for shifted
					// termine.
					dienstauftrag.terminHinzufügen(Taetigkeit.ungeplanterTermin(tid, TaetigkeitsTyp.VERSORGUNG,
						termin.uhrzeitBeginn(), termin.uhrzeitEnde(), termin.getTitel(), buildKundeInfoMap(termin), termin.getKundenBewilligungen()));
					setStorageConverter(new Dienstauftrag.StorageConverter(dienstauftrag));
				}
			}
		} catch (StorageException e) {
			Logger.getLogger().warn(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",  e.getMessage());
		}
		final SQLiteDatabase db = getWritableDatabase();
		return h.a.a.e_2.a().k(db).k(termin);
	}
	@Override
	public final void rebuildIndexes() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		h.a.a.e_2.a().k(writableDatabase).e(LeistungsKommentar.class, null);
	}

	/**
	 * Liefert alle Fotos, die zum Upload bereit sind. Dies erfolgt durch Auswertung der
	 * zugehörigen Verlaufseinträge, falls vorhanden.
	 */
	@Override
	public final Collection<WundFoto> listWundFotos() {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final Collection<WundFoto> ergebnis = new ArrayList<>();
		// Ascending cupboard id keeps the upload order stable.
		final List<WundFoto> wundFotoDatabaseCursor = h.a.a.e_2.a().k(readableDatabase).n(WundFoto.class).i(WundFoto.fieldNameIstStatus() + " = ?", WundFoto.Status.Übertragbar.toString())
			.f(BaseFieldsIdTimestamp.fieldNameCupboardId() + " asc").e();
		for(final WundFoto f: wundFotoDatabaseCursor) {
			final WundverlaufEintrag eintrag = findWundverlaufByIdAlt(f.id());
			// A photo with no Verlaufseintrag is uploadable. A photo whose Eintrag has no wvid yet
			// is held back until the Eintrag itself has a backend id.
			if (eintrag == null || eintrag.getWvid() != null) {
				ergebnis.add(f);
			}
		}
		return ergebnis;
	}

	@Override
	public final Vitalwert findVitalwertByAttribut(final VitalwertAttribut attribut) {
		// This is a linear scan returning the first Vitalwert that has an equal attribute, or null
		// when none does.
		for (final Vitalwert vitalwert : this.listVitalwerte()) {
			for (VitalwertAttribut putativeSame : vitalwert.optionen) {
				if (putativeSame.equals(attribut)) {
					return vitalwert;
				}
			}
		}
		return null;
	}

	@Override
	public final void compactStorage() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		h.a.a.e_2.a().k(writableDatabase).e(KundeMitInfo.class, "");
		releaseLocksAlt();
		deleteRisiken();
		releaseResources();
		resetSequences();
		clearAllTables();
		resetSyncState();
		backupDatabase();
		vacuumStorage();
		deleteAllKundenEigenschaft();
	}

	@Override
	public <T extends AbstractArtikelAbgabeOderBestellung> T findArtikelAbgabe(final TaetigkeitsId tid,
		final BackendId kid, Class<T> clazz) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final Cursor abgaben = h.a.a.e_2.a().k(readableDatabase).n(clazz).c();
		try {
			// All rows of clazz are scanned and the first one matching both ids wins. The cursor
			// is closed in finally, including on the early return.
			for (final T abgabe : h.a.a.e_2.a().j(abgaben).c(clazz)) {
				if (tid.equals(abgabe.tätigkeitsId())
					&& kid.equals(abgabe.kundenId())) {
					return abgabe;
				}
			}
			return null;
		} finally {
			abgaben.close();
		}
	}

	@Override
	public void beginTransaction() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		h.a.a.e_2.a().k(writableDatabase).e(DynamischeKachel.class, "");
	}

	@Override
	public List<EreignisVerlaufEintrag> listEreignisVerlaufSince(final long dailyNoticeNoteId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return h.a.a.e_2.a().k(readableDatabase).n(EreignisVerlaufEintrag.class).i("notizLokaleId = ?", String.valueOf(dailyNoticeNoteId)).e();
	}

	@Override
	public void endTransaction() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		h.a.a.e_2.a().k(writableDatabase).e(Telefonat.class, "");
	}

	@Override
	public void savePlanungsaenderung(Planungsaenderung objekt) {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		objekt.enforceNewDBEntry();
		h.a.a.e_2.a().k(writableDatabase).k(objekt);
	}

	@Override
	public List<Notiz> listNotizenByBackend(final BackendId berid) {
		final Calendar calendar = Calendar.getInstance();
		// Only handover-book notes from the last three months are read, then narrowed to berid.
		calendar.add(Calendar.MONTH, -3);
		final String dreiMonateAltesDatum = DateHelper.formatDate(calendar.getTimeInMillis());

		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final List<Notiz> notizen = h.a.a.e_2.a().k(readableDatabase).n(Notiz.class)
			.i("istÜbergabebuchEintrag = 1 AND seit >= ?", dreiMonateAltesDatum)
			.e();
		return filterNotizenByBerid(notizen, berid);
	}


	@Override
	public SisAnhangFoto findSisAnhangFotoById(final long sisAnhangId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return h.a.a.e_2.a().k(readableDatabase).i(SisAnhangFoto.class, sisAnhangId);
	}

	@Override
	public final void saveKatalogeintrag(final long wundeId, final Katalogeintrag katalogeintrag, final String ort, final String ortid, final String wundart) {
		final ContentValues cv = new ContentValues(4);
		cv.put("art", katalogeintrag.kurzbezeichner);
		cv.put("artId", katalogeintrag.id);
		cv.put("ort", ort);
		cv.put("ortId", ortid);
		cv.put("anmerkung", wundart);
		final SQLiteDatabase db = getWritableDatabase();
		h.a.a.e_2.a().k(db).r(Wunde.class, cv, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(wundeId));
	}

	/**
	 * Löscht Wundfotos, die älter als die konfigurierte Anzahl Tage sind. Fotos, deren Verlaufseintrag
	 * zu einer noch nicht abgeschlossenen oder nicht gefundenen Wunde gehört, bleiben erhalten.
	 */
	final void removeExpiredWundFotos() {
		final long nowInTime = Services.getClock().currentTimeMillis();
		final long days = Config.getIntValue(AppSettings.binariesDiscardDays);
		// The cutoff is the configured number of days back from now. For example, 30 days gives
		// now minus 2,592,000,000 ms.
		final long ausflugsZeit = nowInTime - TimeUnit.DAYS.toMillis(days);
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final List<WundFoto> cursor = h.a.a.e_2.a().k(readableDatabase).n(WundFoto.class)
			.i(WundFoto.fieldNameIstRefTime() + " < ?", String.valueOf(ausflugsZeit))
			.e();
		for (final WundFoto fliehendesFoto : cursor) {
			final Long id = fliehendesFoto.id();
			// Photos without an id are skipped and never deleted.
			if (id != null) {
				final WundverlaufEintrag zugehVerlaufEintrag = findWundverlaufByIdAlt(id);
				// With no Eintrag or no wid there is no wound to wait for, so the photo is
				// deleted.
				if (zugehVerlaufEintrag == null || zugehVerlaufEintrag.getWid() == null) {
					// Keine zugehörige Wunde
				} else {
					final Wunde wunde = findWunde(zugehVerlaufEintrag.getWid());
					// A wound that is missing or not yet closed keeps its photos.
					if (wunde == null || !wunde.istAbgeschlossen()) {
						continue;
					}
				}
				h.a.a.e_2.a().k(getWritableDatabase()).f(WundFoto.class, id);
			}
		}
	}

	@Override
	public List<Vitalwert> listVitalwerte() {
		final SQLiteDatabase db = getReadableDatabase();
		h.a.a.j_2 cu = null;
		try {
			cu = h.a.a.e_2.a().k(db).n(VitalwertAttribut.class).g();
			return Vitalwert.from(cu);
		} finally {
			if (cu != null) {
				cu.c();
			}
		}
	}

	@Override
	public final void saveChatDraft(final ChatNachrichtDraft chatDraft) {
		final SQLiteDatabase db = getWritableDatabase();
		// The room key's previous entry is removed before the draft is inserted as a new row.
		removeNamedEntry(chatDraft.getRoomKey());
		chatDraft.enforceNewDBEntry();
		h.a.a.e_2.a().k(db).k(chatDraft);
	}

	@Override
	public BuchungSerialisiertNorlania2[] listBuchungen() {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final Cursor cursor = h.a.a.e_2.a().k(readableDatabase).n(BuchungSerialisiertNorlania2.class)
			.i(BuchungSerialisiertNorlania2.fieldNameIstÜbertragen() + " = 0")
			.c();
		try {
			final Iterable<BuchungSerialisiertNorlania2>				gefundene			= h.a.a.e_2.a().j(cursor).c(BuchungSerialisiertNorlania2.class);

			final List<BuchungSerialisiertNorlania2>				ergebnis = new LinkedList<>();
			for (final BuchungSerialisiertNorlania2 abCookie : gefundene) {
				// The query already asks for istÜbertragen = 0. The loop checks the loaded objects
				// again, and the result is an empty array when nothing matches.
				if (!abCookie.istÜbertragen()) {
					ergebnis.add(abCookie);
				}
			}
			return ergebnis.toArray(new BuchungSerialisiertNorlania2[ergebnis.size()]);
		} finally {
			cursor.close();
		}

	}

	@Override
	public List<Long> insertVitalwerte(final Iterable<Vitalwert> vitals) {
		final SQLiteDatabase db = getWritableDatabase();
		final List<Long> inserted = new ArrayList<>();
		for (final VitalwertAttribut vitalwert : Vitalwert.attributes(vitals)) {
			vitalwert.enforceNewDBEntry();
			// The result holds one value per element of Vitalwert.attributes(vitals), in that
			// order.
			final long logik = h.a.a.e_2.a().k(db).k(vitalwert);
			inserted.add(logik);
		}
		return inserted;
	}


	@Override
	public Notiz findNotiz(final long id) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return h.a.a.e_2.a().k(readableDatabase).i(Notiz.class, id);
	}

	@Override
	public final WundverlaufEintrag findWundverlauf(final long wundeLokaleId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		// Among entries with a pdfId, the one with the latest zeit is taken.
		return h.a.a.e_2.a().k(readableDatabase).n(WundverlaufEintrag.class)
		     .i("wundeLokaleId = ? AND pdfId IS NOT NULL", String.valueOf(wundeLokaleId))
		     .f("zeit desc").b();
	}

	@Override
	public List<Notiz> listNotizenForKunde(BackendId kidWert) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final List<Notiz> kid = h.a.a.e_2.a().k(readableDatabase).n(Notiz.class)
		              .i("kid = ? AND ereignisTypId IS NULL", kidWert.get())
		              .e();
		return filterAktuelleNotizen(kid);
	}

	@Override
	public void releaseLocks() {
		final SQLiteDatabase wdb = getWritableDatabase();
		deleteAllMitarbeiter(wdb);
	}

	@Override
	public final void saveKundeMitInfo(final Collection<KundeMitInfo> kundeMitInfos) {
		if (kundeMitInfos != null) {

			// Each incoming entry takes the id of the stored row with the same kid, so one row per
			// kid is kept. A null collection does nothing.
			for (final KundeMitInfo kundeMitInfo : kundeMitInfos) {
				final KundeMitInfo vorhanden = findKundeMitInfo(kundeMitInfo.kid());
				if (vorhanden != null) {
					kundeMitInfo.setId(vorhanden.id());
				}
			}

			final SQLiteDatabase writableDatabase = getWritableDatabase();
			h.a.a.e_2.a().k(writableDatabase).l(kundeMitInfos);
		}
	}

	@Override
	public MediplanFoto findMediplanFoto(final BackendId kid) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return h.a.a.e_2.a().k(readableDatabase).n(MediplanFoto.class).i("fotoid = ?", kid.get()).b();
	}

	@Override
	public final void updateBackendCount(final BackendId kid, final long refTime, final int maxPage) {
		final ContentValues cv = new ContentValues(1);
		cv.put("seiten", maxPage);
		final SQLiteDatabase db = getWritableDatabase();
		// Only seiten changes, and only for rows matching both kid and refTime.
		h.a.a.e_2.a().k(db)
			.r(MediplanFoto.class, cv, "kid = ? AND refTime = ?", kid.get(), String.valueOf(refTime));
	}

	@Override
	public StatisticsSample[] listStatisticsSamples(final String serverKey) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		Cursor cu = null;
		try {
			// A null serverKey returns samples for all servers.
			if (serverKey == null) {
				cu = h.a.a.e_2.a().k(readableDatabase).n(StatisticsSample.class).c();
			} else {
				cu = h.a.a.e_2.a().k(readableDatabase).n(StatisticsSample.class)
					.i(StatisticsSample.fieldName() + " = ?", serverKey)
					.c();
			}

			final List<StatisticsSample> ergebnis = h.a.a.e_2.a().j(cu).d(StatisticsSample.class);
			return ergebnis.toArray(new StatisticsSample[ergebnis.size()]);
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
	}

	@Override
	final public Massnahmenplanung findMassnahmenplanung(final BackendId backendId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return h.a.a.e_2.a().k(readableDatabase).n(Massnahmenplanung.class).i("manplid = ?", backendId.get()).b();
	}

	@Override
	public <T extends AbstractArtikelAbgabeOderBestellung> void saveArtikelAbgabe(final T abgabe) {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		final T vorhandenerEintrag = findArtikelAbgabe(abgabe.tätigkeitsId(), abgabe.kundenId(), (Class<T>) abgabe.getClass());
		// An entry stored for the same Tätigkeit and Kunde is looked up first. tid and kid must be
		// non-null, since equals is called on them.
		if (vorhandenerEintrag != null) {
			h.a.a.e_2.a().k(writableDatabase).g(vorhandenerEintrag);
		}
		abgabe.enforceNewDBEntry();
		h.a.a.e_2.a().k(writableDatabase).k(abgabe);
	}

	@Override
	public long insertSammlung(StrukturierteInformationsSammlung sisNeu) {
		final Long id = sisNeu.id();
		if (id != null) {
			final StrukturierteInformationsSammlung sisVorhanden = findSammlung(id);
			// The version is bumped only on the first change after the stored copy was unchanged.
			// For example, version 3 becomes 4 and geändert is set. Later saves see geändert
			// already true and leave the version at 4. If an id is set, findSammlung must find a
			// row.
			if (!sisVorhanden.getGeändert() && sisNeu.hasBeenChangedSince(sisVorhanden)) {
				sisNeu.setGeändert(true);
				sisNeu.setVersion(sisNeu.getVersion() + 1);
			}
		}
		final SQLiteDatabase db = getWritableDatabase();
		// The save and all attachment updates share one transaction.
		db.beginTransaction();
		long ergebnis = h.a.a.e_2.a().k(db).k(sisNeu);
		// Attachments are looked up by the local id just returned, and each one gets the
		// collection's sisid.
		if (sisNeu.getSisid() != null) {
			// Backend-Id der Sammlung in alle ihre Anhänge übernehmen
			final ContentValues cv = new ContentValues(1);
			backendIdConverter().a(sisNeu.getSisid(), "sisid", cv);
			final Collection<StrukturierteInformationsSammlungAnhang> anhäng = listSammlungAnhaenge(ergebnis);
			for (StrukturierteInformationsSammlungAnhang anhang : anhäng) {
				updateSammlungAnhaenge(anhang.id(), cv);
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return ergebnis;
	}

	@Override
	final public KundeMitInfo findKundeMitInfo(final BackendId kid) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		KundeMitInfo ergebnis = null;
		final String idString = kid == null ? null : kid.get();
		final Cursor cu = h.a.a.e_2.a().k(readableDatabase).n(KundeMitInfo.class)
			.i(KundeMitInfo.fieldNameIstKid() + " = ?", idString)
			.c();
		try {
			if (cu.getCount() > 0) {
				// At most one row may exist per kid. Only the first row is returned.
				Assertions.assertLessThan(cu.getCount(), 2, "Es darf nur einen Kunden je kid geben");
				final List<KundeMitInfo> ergebnisList = h.a.a.e_2.a().j(cu)
					.d(KundeMitInfo.class);
				ergebnis = ergebnisList.get(0);
			}
		} finally {
			cu.close();
		}
		return ergebnis;
	}

	@Override
	public final void deleteById(final long wundeId) {
		final ContentValues cv1 = new ContentValues(1);
		// The row whose cupboard id equals wundeId is emptied rather than removed. Ids and JSON
		// are cleared, arrays become empty, and geändert is set to true.
		cv1.put("mplid", (String) null);
		cv1.put("mediPlanJson", (String) null);
		cv1.put("geändert", Boolean.TRUE);
		cv1.put("istMediplanFoto", Boolean.FALSE);
		final h.a.a.l.c_2<Dalretor[]> arrayconv = serializableConverter(Dalretor[].class);
		arrayconv.a(new Dalretor[0], "medikationen", cv1);
		final h.a.a.l.c_2<Long[]> longarrayconv = serializableConverter(Long[].class);
		longarrayconv.a(new Long[0], "lokaleFotoIds", cv1);

		final h.a.a.l.c_2<BackendId[]> backendarrayconv = serializableConverter(BackendId[].class);
		backendarrayconv.a(new BackendId[0], "backendFotoIds", cv1);

		final SQLiteDatabase writableDatabase = getWritableDatabase();
		h.a.a.e_2.a().k(writableDatabase).r(MediPlanErfassung.class, cv1, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(wundeId));
	}

	@Override
	public final boolean hasLongKey(final Long logik) {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		// The photo id is taken out of its Wundverlauf's local photo list before the photo row
		// itself is handled. Without a Verlauf, only the last call runs.
		final WundverlaufEintrag findWundverlaufById = findWundverlaufByIdAlt(logik);
		if(findWundverlaufById!=null) {
			final Long[] lokaleFotoIds = findWundverlaufById.getLokaleWundFotoIds();
			final List<Long> fotoidArray = lokaleFotoIds == null ? new ArrayList<>() :  new ArrayList<>(Arrays.asList(lokaleFotoIds));
			// logik is a Long, so this is List.remove(Object) and removes the id by value. With a
			// primitive long argument it would remove by index instead.
			fotoidArray.remove(logik);
			findWundverlaufById.setLokaleWundFotoIds(fotoidArray.toArray(new Long[]{}));
			insertWundverlauf(findWundverlaufById);
		}
		return h.a.a.e_2.a().k(writableDatabase).f(WundFoto.class, logik);
	}
	public PflegeberatungPdf findPflegeberatungPdf(BackendId id) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return h.a.a.e_2.a().k(readableDatabase).n(PflegeberatungPdf.class).i("pdfId = ?", id.get()).b();
	}

	@Override
	public void cleanUp() {
		cleanUpDatabase(getWritableDatabase());
	}

	}

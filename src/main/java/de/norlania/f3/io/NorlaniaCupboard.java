package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Auslage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.Abrechnungsregeln;
import de.norlania.f3.models.cupboard.AktiveChatNotification;
import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.f3.models.cupboard.ArtikelAbgabe;
import de.norlania.f3.models.cupboard.ArtikelBestellung;
import de.norlania.f3.models.cupboard.ArtikelListeEintragAbgabe;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BegruendungLeistungsabweichung;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.BewilligungsBudget;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.ChatNachrichtDraft;
import de.norlania.f3.models.cupboard.ChatraumGelesenStatus;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.Fehlerbericht;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.KatalogeintragArrayList;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;
import de.norlania.f3.models.cupboard.Kostentraeger;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.PflegeberatungPdf;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrix;
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.Schulungsumfrage;
import de.norlania.f3.models.cupboard.SchulungsumfrageBeantworteteFrage;
import de.norlania.f3.models.cupboard.Selfie;
import de.norlania.f3.models.cupboard.SessionToken;
import de.norlania.f3.models.cupboard.SimpleCPULoad;
import de.norlania.f3.models.cupboard.SimpleUsedMemory;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.Stammdateneintrag;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StatisticsSample;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.WundversorgungPdf;
import de.norlania.f3.models.cupboard.ZuErfassendeVitalwerte;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragTaetigkeit;
import de.norlania.f3.models.cupboard.wunddoku.Details;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;
import de.norlania.f3.models.cupboard.wunddoku.Exsudat;
import de.norlania.f3.models.cupboard.wunddoku.Granulation;
import de.norlania.f3.models.cupboard.wunddoku.Menge;
import de.norlania.f3.models.cupboard.wunddoku.Nekrose;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;
import de.norlania.f3.models.cupboard.wunddoku.Wundrand;
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung;
import de.norlania.mediplan.models.dalretor.Autor;
import de.norlania.mediplan.models.dalretor.BesondererHinweis;
import de.norlania.mediplan.models.dalretor.Einnahmezeit;
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.Form;
import de.norlania.mediplan.models.dalretor.Dalretor;
import de.norlania.mediplan.models.dalretor.Wirkstoff;

import app.core.AppSettings;
import persistence.orm.core.DaoSessionFactory;
import persistence.orm.core.QueryCache;
import net.dorraro.Services;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The lint check suppressed here flags cursor reads that use getColumnIndex without checking for
 * -1. One helper exists per database file, and all of them share the static converter and entity
 * setup below.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {

	public enum Database {
		/**
		 * Each constant carries its own file name, so main, training and performance data are kept
		 * in separate files.
		 */
		NORLANIA3_MAIN("f3mobil_main.db"),
		NORLANIA3_SCHULUNG("f3mobil_schulung.db"),
		NORLANIA3_PERFORMANCE("f3mobil_performance.db");

		public final String filename;

		Database(String filename) {
			this.filename = filename;
		}
	}

	/**
	 * This is static, so the static block fills it once when the class loads, before any helper
	 * can be constructed. Every database file uses the same converters and entity list.
	 */
	static final QueryCache cupboardConfig = new QueryCache();

	// Feldkonverter registrieren und Entitätsklassen bekanntmachen.
	static {
		// prepare() runs before any converter is registered. Register new converters after this
		// call and before build() below.
		cupboardConfig.prepare();

		// Each element type and its array type are registered separately, and each gets its own
		// converter.
		cupboardConfig.registerConverter(TaetigkeitsId.class, serializableConverter(TaetigkeitsId.class));
		cupboardConfig.registerConverter(TaetigkeitsId[].class, serializableConverter(TaetigkeitsId[].class));
		cupboardConfig.registerConverter(Kontakt.class, serializableConverter(Kontakt.class));
		cupboardConfig.registerConverter(Kontakt[].class, serializableConverter(Kontakt[].class));
		cupboardConfig.registerConverter(Kontaktfeld.class, serializableConverter(Kontaktfeld.class));
		cupboardConfig.registerConverter(String[].class, serializableConverter(String[].class));
		cupboardConfig.registerConverter(Integer[].class, serializableConverter(Integer[].class));
		cupboardConfig.registerConverter(Long[].class, serializableConverter(Long[].class));
		cupboardConfig.registerConverter(HashSet.class, serializableConverter(HashSet.class));
		cupboardConfig.registerConverter(KatalogeintragArrayList.class, katalogeintragListConverter());
		cupboardConfig.registerConverter(Bereich.class, serializableConverter(Bereich.class));
		cupboardConfig.registerConverter(Bereich[].class, serializableConverter(Bereich[].class));
		cupboardConfig.registerConverter(Fahrzeug.class, serializableConverter(Fahrzeug.class));
		cupboardConfig.registerConverter(Katalogeintrag.class, serializableConverter(Katalogeintrag.class));
		cupboardConfig.registerConverter(Katalogeintrag[].class, serializableConverter(Katalogeintrag[].class));
		cupboardConfig.registerConverter(CandyShopApp.ImgVidRessource.class, serializableConverter(CandyShopApp.ImgVidRessource.class));
		cupboardConfig.registerConverter(CandyShopApp.StringList.class, serializableConverter(CandyShopApp.StringList.class));
		cupboardConfig.registerConverter(CandyShopApp.ImgVidRessourceList.class, serializableConverter(CandyShopApp.ImgVidRessourceList.class));

		cupboardConfig.registerConverter(Leistungen.class, serializableConverter(Leistungen.class));
		cupboardConfig.registerConverter(Kostentraeger[].class, serializableConverter(Kostentraeger[].class));
		cupboardConfig.registerConverter(Database.class, serializableConverter(Database.class));
		cupboardConfig.registerConverter(Dienst[].class, serializableConverter(Dienst[].class));
		cupboardConfig.registerConverter(BackendId.class, backendIdConverter());
		cupboardConfig.registerConverter(BackendId[].class, serializableConverter(BackendId[].class));
		cupboardConfig.registerConverter(KundenId.class, kundenIdConverter());
		cupboardConfig.registerConverter(TaetigkeitsTyp.class, taetigkeitsTypConverter());
		cupboardConfig.registerConverter(Dalretor[].class, DalretorConverter.ignoreUidConverter());
		cupboardConfig.registerConverter(Form.class, serializableConverter(Form.class));
		cupboardConfig.registerConverter(Einnahmezeit.class, serializableConverter(Einnahmezeit.class));
		cupboardConfig.registerConverter(EinnahmezeitpunktInfo.class, serializableConverter(EinnahmezeitpunktInfo.class));
		cupboardConfig.registerConverter(Wirkstoff.class, serializableConverter(Wirkstoff.class));
		cupboardConfig.registerConverter(BesondererHinweis.class, serializableConverter(BesondererHinweis.class));
		cupboardConfig.registerConverter(Autor.class, serializableConverter(Autor.class));
		cupboardConfig.registerConverter(RisikoKategorie[].class, serializableConverter(RisikoKategorie[].class));
		cupboardConfig.registerConverter(RisikoMatrix.class, serializableConverter(RisikoMatrix.class));
		cupboardConfig.registerConverter(RisikoMatrixThemenfeld.class, serializableConverter(RisikoMatrixThemenfeld.class));
		cupboardConfig.registerConverter(RisikoMatrixKategorie.class, serializableConverter(RisikoMatrixKategorie.class));
		cupboardConfig.registerConverter(ErweiterteWunddoku.class, serializableConverter(ErweiterteWunddoku.class));
		cupboardConfig.registerConverter(Wundgrund.class, serializableConverter(Wundgrund.class));
		cupboardConfig.registerConverter(Exsudat.class, serializableConverter(Exsudat.class));
		cupboardConfig.registerConverter(Wundrand.class, serializableConverter(Wundrand.class));
		cupboardConfig.registerConverter(Wundumgebung.class, serializableConverter(Wundumgebung.class));
		cupboardConfig.registerConverter(Granulation.class, serializableConverter(Granulation.class));
		cupboardConfig.registerConverter(Menge.class, serializableConverter(Menge.class));
		cupboardConfig.registerConverter(Nekrose.class, serializableConverter(Nekrose.class));
		cupboardConfig.registerConverter(Details.class, serializableConverter(Details.class));
		cupboardConfig.registerConverter(UUID.class, uuidConverter());
		cupboardConfig.registerConverter(Abrechnungsregeln.class, serializableConverter(Abrechnungsregeln.class));
		cupboardConfig.registerConverter(Kostentraeger.class, serializableConverter(Kostentraeger.class));
		cupboardConfig.registerConverter(BewilligungsBudget[].class, serializableConverter(BewilligungsBudget[].class));
		cupboardConfig.registerConverter(MassnahmeZiel[].class, serializableConverter(MassnahmeZiel[].class));
		cupboardConfig.registerConverter(TerminKundenBewilligung[].class, serializableConverter(TerminKundenBewilligung[].class));
		cupboardConfig.registerConverter(Auslage[].class, serializableConverter(Auslage[].class));
		cupboardConfig.registerConverter(SchulungsumfrageBeantworteteFrage[].class, serializableConverter(SchulungsumfrageBeantworteteFrage[].class));
		cupboardConfig.registerConverter(Vitalwert[].class, serializableConverter(Vitalwert[].class));

		// Every converter is registered above this point, so the instance built here has the full
		// set. The entity registrations that follow go to this instance. Add new converters above
		// this line, not after it.
		DaoSessionFactory.setInstance(cupboardConfig.build());
		DaoSessionFactory.getInstance().register(Planungsaenderung.class);
		DaoSessionFactory.getInstance().register(BegruendungLeistungsabweichung.class);
		DaoSessionFactory.getInstance().register(BuchungSerialisiertNorlania2.class);
		DaoSessionFactory.getInstance().register(NorlaniaListeEintrag.class);
		DaoSessionFactory.getInstance().register(ArtikelListeEintragAbgabe.class);
		DaoSessionFactory.getInstance().register(ArtikelListeEintragBestellung.class);
		DaoSessionFactory.getInstance().register(ArtikelAbgabe.class);
		DaoSessionFactory.getInstance().register(ArtikelBestellung.class);
		DaoSessionFactory.getInstance().register(Fehlerbericht.class);
		DaoSessionFactory.getInstance().register(StatisticsSample.class);
		DaoSessionFactory.getInstance().register(Selfie.class);
		DaoSessionFactory.getInstance().register(WundFoto.class);
		DaoSessionFactory.getInstance().register(WundverlaufEintrag.class);
		DaoSessionFactory.getInstance().register(VitalwertAttribut.class);
		DaoSessionFactory.getInstance().register(Mitternacht.class);
		DaoSessionFactory.getInstance().register(ModusType.class);
		DaoSessionFactory.getInstance().register(Mitarbeiter.class);
		DaoSessionFactory.getInstance().register(KundeMitInfo.class);
		DaoSessionFactory.getInstance().register(NeuErfassterKunde.class);
		DaoSessionFactory.getInstance().register(GelesenStatus.class);
		DaoSessionFactory.getInstance().register(ChatraumGelesenStatus.class);
		DaoSessionFactory.getInstance().register(RequestACKNorlania2.class);
		DaoSessionFactory.getInstance().register(Vitalwerterfassung.class);
		DaoSessionFactory.getInstance().register(FirebaseKey.class);
		DaoSessionFactory.getInstance().register(Amputation.class);
		DaoSessionFactory.getInstance().register(Unterbrechung.class);
		DaoSessionFactory.getInstance().register(KilometerstandEingabe.class);
		DaoSessionFactory.getInstance().register(CandyShopApp.class);
		DaoSessionFactory.getInstance().register(ImageFromUrl.class);
		DaoSessionFactory.getInstance().register(ChatNachrichtDraft.class);
		DaoSessionFactory.getInstance().register(AktiveChatNotification.class);
		DaoSessionFactory.getInstance().register(DienstauftragBase.class);
		DaoSessionFactory.getInstance().register(DienstauftragTaetigkeit.class);
		DaoSessionFactory.getInstance().register(Taetigkeitsprotokoll.class);
		DaoSessionFactory.getInstance().register(Stammdatenkatalog.class);
		DaoSessionFactory.getInstance().register(Stammdateneintrag.class);
		DaoSessionFactory.getInstance().register(Dauer.class);
		DaoSessionFactory.getInstance().register(SimpleCPULoad.class);
		DaoSessionFactory.getInstance().register(SimpleUsedMemory.class);
		DaoSessionFactory.getInstance().register(Telefonat.class);
		DaoSessionFactory.getInstance().register(Leistungsprotokoll.class);
		DaoSessionFactory.getInstance().register(TopicSubscription.class);
		DaoSessionFactory.getInstance().register(MediPlanErfassung.class);
		DaoSessionFactory.getInstance().register(Vorschau.class);
		DaoSessionFactory.getInstance().register(DynamischeKachel.class);
		DaoSessionFactory.getInstance().register(Wunde.class);
		DaoSessionFactory.getInstance().register(Risiko.class);
		DaoSessionFactory.getInstance().register(RisikoVerlaufEintrag.class);
		DaoSessionFactory.getInstance().register(StrukturierteInformationsSammlung.class);
		DaoSessionFactory.getInstance().register(StrukturierteInformationsSammlungAnhang.class);
		DaoSessionFactory.getInstance().register(SisAnhangFoto.class);
		DaoSessionFactory.getInstance().register(MediplanFoto.class);
		DaoSessionFactory.getInstance().register(Notiz.class);
		DaoSessionFactory.getInstance().register(EreignisVerlaufEintrag.class);
		DaoSessionFactory.getInstance().register(Termin.class);
		DaoSessionFactory.getInstance().register(Bewilligung.class);
		DaoSessionFactory.getInstance().register(Leistungsnachweis.class);
		DaoSessionFactory.getInstance().register(SessionToken.class);
		DaoSessionFactory.getInstance().register(Schulungsumfrage.class);
		DaoSessionFactory.getInstance().register(SchulungsumfrageBeantworteteFrage.class);
		DaoSessionFactory.getInstance().register(Schulungsumfrage.class);
		DaoSessionFactory.getInstance().register(Massnahmenplanung.class);
		DaoSessionFactory.getInstance().register(Massnahme.class);
		DaoSessionFactory.getInstance().register(GeraeteRegistrierung.class);
		DaoSessionFactory.getInstance().register(AuslagenProtokoll.class);
		DaoSessionFactory.getInstance().register(KundenspezifischeGrenzwerte.class);
		DaoSessionFactory.getInstance().register(ZuErfassendeVitalwerte.class);
		DaoSessionFactory.getInstance().register(WundversorgungPdf.class);
		DaoSessionFactory.getInstance().register(LeistungsKommentar.class);
		DaoSessionFactory.getInstance().register(Pflegeberatung.class);
		DaoSessionFactory.getInstance().register(PflegeberatungPdf.class);
		DaoSessionFactory.getInstance().register(KundenEigenschaft.class);
	}

	private static HashMap<String, NorlaniaCupboard> instances;

	private final String databaseName;

	/**
	 * The constructor is private, so instances come only from inside this class.
	 */
	private NorlaniaCupboard(Context context, String databaseName) {
		// The schema version is 67. Raising it makes SQLiteOpenHelper run its upgrade path on
		// every existing file the next time that file is opened.
		super(context, databaseName, null, 67);
		this.databaseName = databaseName;
	}

	/**
	 * Deletes the data behind every attachment of one Sammlung, chosen by content type. MEDIPLAN
	 * ids go to the MediPlanErfassung table and FOTO ids go to the foto path. Ids of any other
	 * content type are left alone.
	 */
	private void deleteFotos(long sammlungLokaleId) {
		final SQLiteDatabase db = getWritableDatabase();

		for (StrukturierteInformationsSammlungAnhang anhang : listSammlungAnhaenge(sammlungLokaleId)) {
			// This loop expects a non-null id array. deleteFoto treats null as empty, but this
			// loop has no such guard.
			Long[] datenIds = anhang.getDatenLokaleIds();
			for (Long datenId : datenIds) {
				StrukturierteInformationsSammlungAnhang.ContentType contentType = anhang.getType().getContentType();
				if (contentType == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
					deleteMediPlanErfassung(datenId);
				} else if (contentType == StrukturierteInformationsSammlungAnhang.ContentType.FOTO) {
					deleteFoto(datenId);
				}
			}
		}

		// This runs after the per-item deletes. listSammlungAnhaenge needs the attachment rows
		// while those deletes run, and deleteFoto may rewrite an attachment through
		// insertSammlungAnhang. Deleting the rows last means no rewritten attachment is left
		// behind.
		DaoSessionFactory.getInstance().withDatabase(db).deleteWhere(StrukturierteInformationsSammlungAnhang.class,
				"sammlungLokaleId = ?", String.valueOf(sammlungLokaleId));
	}

	/**
	 * Deletes a single foto and also removes its id from the owning attachment's id list. Returns
	 * the result of deleting the SisAnhangFoto row. If no attachment is found, only the row is
	 * deleted.
	 */
	private boolean deleteFoto(long lokaleid) {
		final SQLiteDatabase db = getWritableDatabase();

		StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangById(lokaleid);
		if (anhang != null) {
			Long[] ids = anhang.getDatenLokaleIds();
			List<Long> fotoIds;
			if (ids == null)
				fotoIds = new ArrayList<>();
			else
				fotoIds = new ArrayList<>(Arrays.asList(ids));
			// The explicit boxing calls remove(Object), which removes the element equal to the id,
			// not an element at an index. Only the first match is removed. For example, [4, 7, 9]
			// minus 7 gives [4, 9].
			fotoIds.remove(Long.valueOf(lokaleid));
			anhang.setDatenLokaleIds(fotoIds.toArray(new Long[0]));
			// The shortened id list is written back before the foto row is deleted, so the
			// attachment no longer refers to the removed foto.
			insertSammlungAnhang(anhang);
		}

		return DaoSessionFactory.getInstance().withDatabase(db).deleteById(SisAnhangFoto.class, lokaleid);
	}

	/**
	 * Entfernt Mediplan-Erfassungen, zu deren Id ein Anhang gefunden wird.
	 */
	private void deleteOrphanedMediplanErfassungen() {
		final Iterator<MediPlanErfassung> listIterator = DaoSessionFactory.getInstance()
				.withDatabase(getReadableDatabase()).query(MediPlanErfassung.class).list().iterator();
		while (listIterator.hasNext()) {
			final MediPlanErfassung erfassung = listIterator.next();

			// Rows without a local id are skipped, because they can't be looked up or deleted by
			// id.
			final Long lokaleId = erfassung.id();
			if (lokaleId != null) {
				StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangByLong(lokaleId);
				if (anhang != null) {
					// Reading uses the readable database and deleting uses the writable one, one
					// row at a time.
					DaoSessionFactory.getInstance().withDatabase(getWritableDatabase()).deleteById(MediPlanErfassung.class, lokaleId);
				}
			}
		}
	}

	/**
	 * Entfernt Fotos, die als "temporär" markiert sind.
	 */
	private void deleteTemporaryFotos() {
		final SQLiteDatabase db = getWritableDatabase();
		for (SisAnhangFoto foto : DaoSessionFactory.getInstance().withDatabase(db).query(SisAnhangFoto.class).list()) {
			if (foto.getTemporär()) {
				// This goes through deleteFoto rather than deleting the row directly, so the foto
				// id is also removed from its attachment.
				deleteFoto(foto.id());
			}
		}
	}

	/** Entfernt Fotos und Pdf-Wundversorgungen der Verlaufseinträge einer Wunde sowie einen ihrer Verlaufseinträge. */
	private void deleteWundverlauf(long lokaleWundeId) {
		final SQLiteDatabase db = getWritableDatabase();

		List<WundverlaufEintrag> eintraege = listWundverlaufSince(lokaleWundeId);
		for (WundverlaufEintrag eintrag : eintraege) {
			Long[] fotoIds = eintrag.getLokaleWundFotoIds();
			for (Long fotoId : fotoIds) {
				hasLongKey(fotoId);
			}
			BackendId pdfId = eintrag.getPdfId();
			// Entries without a pdf id have no PDF row or file to remove.
			if (pdfId != null) {
				deleteWundversorgungPdf(pdfId);
			}
		}

		// get() returns a single row, so one matching entry is deleted even when the Wunde has
		// several.
		WundverlaufEintrag vorgaenger = (WundverlaufEintrag) DaoSessionFactory.getInstance().withDatabase(db)
				.query(WundverlaufEintrag.class)
				.withSelection("wundeLokaleId = ?", String.valueOf(lokaleWundeId))
				.get();
		if (vorgaenger != null) {
			BackendId wvid = vorgaenger.getWvid();
			// The GelesenStatus of type WUNDE is removed only when the entry has a wvid. The entry
			// itself is deleted either way.
			if (wvid != null) deleteGelesenStatus(wvid, GelesenStatus.Type.WUNDE);
			DaoSessionFactory.getInstance().withDatabase(db).deleteEntity(vorgaenger);
		}
	}

	/**
	 * pdfId must not be null, because its value is used as the selection argument. The table row
	 * goes first, then the file.
	 */
	private void deleteWundversorgungPdf(BackendId pdfId) {
		DaoSessionFactory.getInstance().withDatabase(getWritableDatabase()).deleteWhere(WundversorgungPdf.class, "pdfId = ?", pdfId.get());

		Context context = NorlaniaApp.getInstance().getApplicationContext();
		// Context.deleteFile removes a private file from the app's files directory. If the file is
		// already gone, it returns false instead of throwing.
		context.deleteFile(WundversorgungPdf.filename(pdfId));
	}

	/** Entfernt Fotos abgeschlossener SIS, die älter als die eingestellte Anzahl Tage sind. */
	private void deleteExpiredFotos() {
		// The cutoff is now minus binariesDiscardDays, converted from days to milliseconds. For
		// example, 30 days is 30 × 86,400,000 = 2,592,000,000 ms before now. With 0 days the
		// cutoff is now itself, so every foto with an earlier refTime qualifies.
		final long frueherstesAlter = Services.get().now() - TimeUnit.DAYS
				.toMillis(Config.getIntValue(AppSettings.binariesDiscardDays));
		final Iterator<SisAnhangFoto> listIterator = DaoSessionFactory.getInstance().withDatabase(getReadableDatabase())
				.query(SisAnhangFoto.class).withSelection("refTime < ?",
						String.valueOf(frueherstesAlter))
				.list().iterator();
		while (listIterator.hasNext()) {
			final SisAnhangFoto foto = listIterator.next();

			final Long fotoLokaleId = foto.id();
			if (fotoLokaleId != null) {
				StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangById(fotoLokaleId);
				// Fotos whose attachment can't be found, or whose attachment has no sisid, are
				// kept.
				if (anhang != null && anhang.getSisid() != null) {
					StrukturierteInformationsSammlung sammlung = findSammlungByBackend(anhang.getSisid());
					// Only fotos belonging to a completed Sammlung are removed. Fotos of an open
					// Sammlung are kept regardless of age.
					if (sammlung.getAbgeschlossen()) {
						// This deletes only the foto row. Unlike deleteFoto, it leaves the
						// attachment's id list unchanged.
						DaoSessionFactory.getInstance().withDatabase(getWritableDatabase()).deleteById(SisAnhangFoto.class, fotoLokaleId);
					}
				}
			}
		}
	}
}

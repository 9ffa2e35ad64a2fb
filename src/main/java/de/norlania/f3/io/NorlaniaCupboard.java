/*
 * Stores the app's local data in SQLite through the Cupboard object mapper. A static block
 * registers field converters (Java serialization to BLOB, Gson or plain strings to TEXT) and the
 * entity classes on one process-wide Cupboard instance. Every method then opens this helper's
 * readable or writable database, wraps it with cupboard().withDatabase, and queries, puts, updates
 * or deletes entities. getInstance hands out one helper per database file. Several import methods
 * replace a server-supplied set per customer in one transaction: they reuse the local _id of the
 * row with the same backend id, put each item, then delete that customer's rows whose backend id
 * was not received. onUpgrade first lets Cupboard add new tables and columns, then runs migrations
 * gated on the old schema version.
 */
package de.norlania.f3.io;

import androidx.core.util.Pair;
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
import net.dorraro.Services;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import android.content.ContentValues;
import android.database.Cursor;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import app.log.Logger;
import app.helpers.CinHelper;
import app.util.DateHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import de.norlania.f3.models.Dienstauftrag;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.CursorCompartment;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import app.store.RecordStoreNotFoundException;
import app.store2.RecordHandler;
import app.core.ModeSettings;
import java.io.File;
import java.util.Collection;
import java.util.Objects;
import java.util.Vector;
import android.util.LongSparseArray;
import app.util.Assertions;
import java.util.Set;
import app.util.DateFormatter;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import java.util.Calendar;
import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import android.text.TextUtils;
import app.util.AppException;
import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import nl.qbusict.cupboard.QueryResultIterable;
import java.util.Collections;
import android.database.sqlite.SQLiteStatement;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.KundeTypeAdapter;
import de.norlania.f3.sync.TransmitFehlerberichte;
import app.http.HttpConfig;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

/**
 * The Range lint suppression covers the getColumnIndex results passed straight to cursor getters;
 * lint flags those because getColumnIndex may return -1.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {

	/**
	 * Selects which database file getInstance opens. Each constant carries its file name, which is
	 * also the key of the instance cache.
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

	/**
	 * Builder for the process-wide Cupboard. The static block registers converters on it and then
	 * installs the built instance with CupboardFactory.setCupboard, so every cupboard() call in
	 * this class uses these converters.
	 */
	static final CupboardBuilder cupboardConfig = new CupboardBuilder();

	// Feldkonverter registrieren und Entitätsklassen bekanntmachen.
	static {
		// Enables Cupboard's annotation support, so entity fields can carry column and ignore
		// annotations.
		cupboardConfig.useAnnotations();

		// Most field types are stored as Java-serialized BLOBs through serializableConverter, so
		// they must implement Serializable. A class change that breaks deserialization makes that
		// column read back as null instead of failing.
		cupboardConfig.registerFieldConverter(TaetigkeitsId.class, serializableConverter(TaetigkeitsId.class));
		cupboardConfig.registerFieldConverter(TaetigkeitsId[].class, serializableConverter(TaetigkeitsId[].class));
		cupboardConfig.registerFieldConverter(Kontakt.class, serializableConverter(Kontakt.class));
		cupboardConfig.registerFieldConverter(Kontakt[].class, serializableConverter(Kontakt[].class));
		cupboardConfig.registerFieldConverter(Kontaktfeld.class, serializableConverter(Kontaktfeld.class));
		cupboardConfig.registerFieldConverter(String[].class, serializableConverter(String[].class));
		cupboardConfig.registerFieldConverter(Integer[].class, serializableConverter(Integer[].class));
		cupboardConfig.registerFieldConverter(Long[].class, serializableConverter(Long[].class));
		cupboardConfig.registerFieldConverter(HashSet.class, serializableConverter(HashSet.class));
		// KatalogeintragArrayList is stored as Gson JSON text rather than as a serialized blob.
		cupboardConfig.registerFieldConverter(KatalogeintragArrayList.class, katalogeintragListConverter());
		cupboardConfig.registerFieldConverter(Bereich.class, serializableConverter(Bereich.class));
		cupboardConfig.registerFieldConverter(Bereich[].class, serializableConverter(Bereich[].class));
		cupboardConfig.registerFieldConverter(Fahrzeug.class, serializableConverter(Fahrzeug.class));
		cupboardConfig.registerFieldConverter(Katalogeintrag.class, serializableConverter(Katalogeintrag.class));
		cupboardConfig.registerFieldConverter(Katalogeintrag[].class, serializableConverter(Katalogeintrag[].class));
		cupboardConfig.registerFieldConverter(CandyShopApp.ImgVidRessource.class, serializableConverter(CandyShopApp.ImgVidRessource.class));
		cupboardConfig.registerFieldConverter(CandyShopApp.StringList.class, serializableConverter(CandyShopApp.StringList.class));
		cupboardConfig.registerFieldConverter(CandyShopApp.ImgVidRessourceList.class, serializableConverter(CandyShopApp.ImgVidRessourceList.class));

		cupboardConfig.registerFieldConverter(Leistungen.class, serializableConverter(Leistungen.class));
		cupboardConfig.registerFieldConverter(Kostentraeger[].class, serializableConverter(Kostentraeger[].class));
		cupboardConfig.registerFieldConverter(Database.class, serializableConverter(Database.class));
		cupboardConfig.registerFieldConverter(Dienst[].class, serializableConverter(Dienst[].class));
		// BackendId columns hold the plain string from get(), which is why selections throughout
		// this class bind BackendId.get() values against them.
		cupboardConfig.registerFieldConverter(BackendId.class, backendIdConverter());
		cupboardConfig.registerFieldConverter(BackendId[].class, serializableConverter(BackendId[].class));
		cupboardConfig.registerFieldConverter(KundenId.class, kundenIdConverter());
		cupboardConfig.registerFieldConverter(TaetigkeitsTyp.class, taetigkeitsTypConverter());
		cupboardConfig.registerFieldConverter(Dalretor[].class, IgnoreUidConverters.ignoreUidConverter());
		cupboardConfig.registerFieldConverter(Form.class, serializableConverter(Form.class));
		cupboardConfig.registerFieldConverter(Einnahmezeit.class, serializableConverter(Einnahmezeit.class));
		cupboardConfig.registerFieldConverter(EinnahmezeitpunktInfo.class, serializableConverter(EinnahmezeitpunktInfo.class));
		cupboardConfig.registerFieldConverter(Wirkstoff.class, serializableConverter(Wirkstoff.class));
		cupboardConfig.registerFieldConverter(BesondererHinweis.class, serializableConverter(BesondererHinweis.class));
		cupboardConfig.registerFieldConverter(Autor.class, serializableConverter(Autor.class));
		cupboardConfig.registerFieldConverter(RisikoKategorie[].class, serializableConverter(RisikoKategorie[].class));
		cupboardConfig.registerFieldConverter(RisikoMatrix.class, serializableConverter(RisikoMatrix.class));
		cupboardConfig.registerFieldConverter(RisikoMatrixThemenfeld.class, serializableConverter(RisikoMatrixThemenfeld.class));
		cupboardConfig.registerFieldConverter(RisikoMatrixKategorie.class, serializableConverter(RisikoMatrixKategorie.class));
		cupboardConfig.registerFieldConverter(ErweiterteWunddoku.class, serializableConverter(ErweiterteWunddoku.class));
		cupboardConfig.registerFieldConverter(Wundgrund.class, serializableConverter(Wundgrund.class));
		cupboardConfig.registerFieldConverter(Exsudat.class, serializableConverter(Exsudat.class));
		cupboardConfig.registerFieldConverter(Wundrand.class, serializableConverter(Wundrand.class));
		cupboardConfig.registerFieldConverter(Wundumgebung.class, serializableConverter(Wundumgebung.class));
		cupboardConfig.registerFieldConverter(Granulation.class, serializableConverter(Granulation.class));
		cupboardConfig.registerFieldConverter(Menge.class, serializableConverter(Menge.class));
		cupboardConfig.registerFieldConverter(Nekrose.class, serializableConverter(Nekrose.class));
		cupboardConfig.registerFieldConverter(Details.class, serializableConverter(Details.class));
		// UUIDs are stored as their canonical string, so selections such as "uuid = ?" can bind
		// uuid.toString().
		cupboardConfig.registerFieldConverter(UUID.class, uuidConverter());
		cupboardConfig.registerFieldConverter(Abrechnungsregeln.class, serializableConverter(Abrechnungsregeln.class));
		cupboardConfig.registerFieldConverter(Kostentraeger.class, serializableConverter(Kostentraeger.class));
		cupboardConfig.registerFieldConverter(BewilligungsBudget[].class, serializableConverter(BewilligungsBudget[].class));
		cupboardConfig.registerFieldConverter(MassnahmeZiel[].class, serializableConverter(MassnahmeZiel[].class));
		cupboardConfig.registerFieldConverter(TerminKundenBewilligung[].class, serializableConverter(TerminKundenBewilligung[].class));
		cupboardConfig.registerFieldConverter(Auslage[].class, serializableConverter(Auslage[].class));
		cupboardConfig.registerFieldConverter(SchulungsumfrageBeantworteteFrage[].class, serializableConverter(SchulungsumfrageBeantworteteFrage[].class));
		cupboardConfig.registerFieldConverter(Vitalwert[].class, serializableConverter(Vitalwert[].class));

		// The built Cupboard must be installed before the register calls, because cupboard()
		// returns the instance set here. Registration on it decides which tables createTables and
		// upgradeTables manage.
		CupboardFactory.setCupboard(cupboardConfig.build());
		// Every class registered here gets a table from createTables in onCreate, and a class
		// added later gets its table from upgradeTables in onUpgrade. The raw SQL elsewhere in
		// this class addresses these tables by simple class name, for example Notiz and
		// GelesenStatus.
		cupboard().register(Planungsaenderung.class);
		cupboard().register(BegruendungLeistungsabweichung.class);
		cupboard().register(BuchungSerialisiertNorlania2.class);
		cupboard().register(NorlaniaListeEintrag.class);
		cupboard().register(ArtikelListeEintragAbgabe.class);
		cupboard().register(ArtikelListeEintragBestellung.class);
		cupboard().register(ArtikelAbgabe.class);
		cupboard().register(ArtikelBestellung.class);
		cupboard().register(Fehlerbericht.class);
		cupboard().register(StatisticsSample.class);
		cupboard().register(Selfie.class);
		cupboard().register(WundFoto.class);
		cupboard().register(WundverlaufEintrag.class);
		cupboard().register(VitalwertAttribut.class);
		cupboard().register(Mitternacht.class);
		cupboard().register(ModusType.class);
		cupboard().register(Mitarbeiter.class);
		cupboard().register(KundeMitInfo.class);
		cupboard().register(NeuErfassterKunde.class);
		cupboard().register(GelesenStatus.class);
		cupboard().register(ChatraumGelesenStatus.class);
		cupboard().register(RequestACKNorlania2.class);
		cupboard().register(Vitalwerterfassung.class);
		cupboard().register(FirebaseKey.class);
		cupboard().register(Amputation.class);
		cupboard().register(Unterbrechung.class);
		cupboard().register(KilometerstandEingabe.class);
		cupboard().register(CandyShopApp.class);
		cupboard().register(ImageFromUrl.class);
		cupboard().register(ChatNachrichtDraft.class);
		cupboard().register(AktiveChatNotification.class);
		cupboard().register(DienstauftragBase.class);
		cupboard().register(DienstauftragTaetigkeit.class);
		cupboard().register(Taetigkeitsprotokoll.class);
		cupboard().register(Stammdatenkatalog.class);
		cupboard().register(Stammdateneintrag.class);
		cupboard().register(Dauer.class);
		cupboard().register(SimpleCPULoad.class);
		cupboard().register(SimpleUsedMemory.class);
		cupboard().register(Telefonat.class);
		cupboard().register(Leistungsprotokoll.class);
		cupboard().register(TopicSubscription.class);
		cupboard().register(MediPlanErfassung.class);
		cupboard().register(Vorschau.class);
		cupboard().register(DynamischeKachel.class);
		cupboard().register(Wunde.class);
		cupboard().register(Risiko.class);
		cupboard().register(RisikoVerlaufEintrag.class);
		cupboard().register(StrukturierteInformationsSammlung.class);
		cupboard().register(StrukturierteInformationsSammlungAnhang.class);
		cupboard().register(SisAnhangFoto.class);
		cupboard().register(MediplanFoto.class);
		cupboard().register(Notiz.class);
		cupboard().register(EreignisVerlaufEintrag.class);
		cupboard().register(Termin.class);
		cupboard().register(Bewilligung.class);
		cupboard().register(Leistungsnachweis.class);
		cupboard().register(SessionToken.class);
		cupboard().register(Schulungsumfrage.class);
		cupboard().register(SchulungsumfrageBeantworteteFrage.class);
		cupboard().register(Schulungsumfrage.class);
		cupboard().register(Massnahmenplanung.class);
		cupboard().register(Massnahme.class);
		cupboard().register(GeraeteRegistrierung.class);
		cupboard().register(AuslagenProtokoll.class);
		cupboard().register(KundenspezifischeGrenzwerte.class);
		cupboard().register(ZuErfassendeVitalwerte.class);
		cupboard().register(WundversorgungPdf.class);
		cupboard().register(LeistungsKommentar.class);
		cupboard().register(Pflegeberatung.class);
		cupboard().register(PflegeberatungPdf.class);
		cupboard().register(KundenEigenschaft.class);
	}

	/**
	 * Cache of helpers keyed by database file name. It is created lazily and only touched inside
	 * the synchronized getInstance.
	 */
	private static HashMap<String, NorlaniaCupboard> instances;

	private final String databaseName;

	/**
	 * The constructor is private, so getInstance is the only way to obtain a helper. The schema
	 * version passed here drives onCreate and onUpgrade, and the oldVersion checks in onUpgrade
	 * compare against earlier values of it.
	 */
	private NorlaniaCupboard(Context context, String databaseName) {
		super(context, databaseName, null, 67);
		this.databaseName = databaseName;
	}

	/**
	 * deleteSammlungen calls this for each collection before the collection rows go. It removes
	 * the rows that each attachment references, then the attachments themselves, selected by
	 * sammlungLokaleId.
	 */
	private void deleteFotos(long sammlungLokaleId) {
		final SQLiteDatabase db = getWritableDatabase();

		// The attachment type's content type picks what each data id points to: MEDIPLAN ids are
		// Mediplan captures and FOTO ids are SIS photos. Ids under any other content type are left
		// in place.
		for (StrukturierteInformationsSammlungAnhang anhang : listSammlungAnhaenge(sammlungLokaleId)) {
			// A null id array is treated as empty, as in deleteFoto.
			Long[] datenIds = anhang.getDatenLokaleIds();
			if (datenIds == null) continue;
			for (Long datenId : datenIds) {
				StrukturierteInformationsSammlungAnhang.ContentType contentType = anhang.getType().getContentType();
				if (contentType == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
					deleteMediPlanErfassung(datenId);
				} else if (contentType == StrukturierteInformationsSammlungAnhang.ContentType.FOTO) {
					deleteFoto(datenId);
				}
			}
		}

		// The attachment rows go last, after the data they reference has been removed.
		cupboard().withDatabase(db).delete(StrukturierteInformationsSammlungAnhang.class,
				"sammlungLokaleId = ?", String.valueOf(sammlungLokaleId));
	}

	/**
	 * Deletes one SIS photo row. It first takes the photo's id out of whichever FOTO attachment
	 * lists it and saves that attachment again through insertSammlungAnhang. Example: an
	 * attachment listing {5, 7} becomes {7} when photo 5 is deleted. Returns whether Cupboard
	 * removed the photo row.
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
			// Long.valueOf makes this remove(Object), which drops the matching id instead of
			// treating the value as a list index.
			fotoIds.remove(Long.valueOf(lokaleid));
			anhang.setDatenLokaleIds(fotoIds.toArray(new Long[0]));
			// insertSammlungAnhang puts the attachment back. For a FOTO attachment it also marks
			// the photos still listed as permanent.
			insertSammlungAnhang(anhang);
		}

		return cupboard().withDatabase(db).delete(SisAnhangFoto.class, lokaleid);
	}

	/**
	 * Entfernt Mediplan-Erfassungen, zu deren Id ein Anhang gefunden wird.
	 */
	public void deleteOrphanedMediplanErfassungen() {
		// list() loads every capture before the loop starts, so deletions made during the loop do
		// not disturb the iteration. A capture without a local id is skipped.
		final Iterator<MediPlanErfassung> listIterator = cupboard()
				.withDatabase(getReadableDatabase()).query(MediPlanErfassung.class).list().iterator();
		while (listIterator.hasNext()) {
			final MediPlanErfassung erfassung = listIterator.next();

			final Long lokaleId = erfassung.id();
			if (lokaleId != null) {
				StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangByLong(lokaleId);
				if (anhang != null) {
					cupboard().withDatabase(getWritableDatabase()).delete(MediPlanErfassung.class, lokaleId);
				}
			}
		}
	}

	/**
	 * Entfernt Fotos, die als "temporär" markiert sind.
	 */
	private void deleteTemporaryFotos() {
		// Goes through deleteFoto rather than a bulk delete, so each temporary photo's id is also
		// removed from the attachment that lists it.
		final SQLiteDatabase db = getWritableDatabase();
		for (SisAnhangFoto foto : cupboard().withDatabase(db).query(SisAnhangFoto.class).list()) {
			if (foto.getTemporär()) {
				deleteFoto(foto.id());
			}
		}
	}

	/** Entfernt Fotos und Pdf-Wundversorgungen der Verlaufseinträge einer Wunde sowie einen ihrer Verlaufseinträge. */
	private void deleteWundverlauf(long lokaleWundeId) {
		final SQLiteDatabase db = getWritableDatabase();

		// The first pass covers every entry of the wound. It deletes each entry's wound photos
		// through deleteWundFoto, and deletes its PDF row and file when the entry has a pdfId.
		List<WundverlaufEintrag> eintraege = listWundverlauf(lokaleWundeId);
		for (WundverlaufEintrag eintrag : eintraege) {
			Long[] fotoIds = eintrag.getLokaleWundFotoIds();
			for (Long fotoId : fotoIds) {
				deleteWundFoto(fotoId);
			}
			BackendId pdfId = eintrag.getPdfId();
			if (pdfId != null) {
				deleteWundversorgungPdf(pdfId);
			}
		}

		// The entry removed here loses its WUNDE read status only when it has a wvid, because read
		// statuses are keyed by that backend id.
		WundverlaufEintrag vorgaenger = cupboard().withDatabase(db)
				.query(WundverlaufEintrag.class)
				.withSelection("wundeLokaleId = ?", String.valueOf(lokaleWundeId))
				.get();
		if (vorgaenger != null) {
			BackendId wvid = vorgaenger.getWvid();
			if (wvid != null) deleteGelesenStatus(wvid, GelesenStatus.Type.WUNDE);
			cupboard().withDatabase(db).delete(vorgaenger);
		}
	}

	/** Deletes the rows of type that match selection; an empty selection deletes them all. */
	@Override
	public int delete(Class<?> type, String selection, String... selectionArgs) {
		return cupboard().withDatabase(getWritableDatabase()).delete(type, selection, selectionArgs);
	}

	/**
	 * Removes the PDF's table row and its file in the app's private files directory. The file name
	 * comes from WundversorgungPdf.filename, so it must match the name the file was written under.
	 */
	private void deleteWundversorgungPdf(BackendId pdfId) {
		cupboard().withDatabase(getWritableDatabase()).delete(WundversorgungPdf.class, "pdfId = ?", pdfId.get());

		Context context = NorlaniaApp.getInstance().getApplicationContext();
		context.deleteFile(WundversorgungPdf.filename(pdfId));
	}

	/** Entfernt Fotos abgeschlossener SIS, die älter als die eingestellte Anzahl Tage sind. */
	private void deleteExpiredFotos() {
		// Cutoff = now minus binariesDiscardDays in milliseconds. Example: with 30 days configured
		// and now at 10,000,000,000 ms, the cutoff is 10,000,000,000 - 2,592,000,000 =
		// 7,408,000,000, and only photos with a smaller refTime are considered.
		final long frueherstesAlter = Services.getClock().currentTimeMillis() - TimeUnit.DAYS
				.toMillis(Config.getIntValue(AppSettings.binariesDiscardDays));
		final Iterator<SisAnhangFoto> listIterator = cupboard().withDatabase(getReadableDatabase())
				.query(SisAnhangFoto.class).withSelection("refTime < ?",
						String.valueOf(frueherstesAlter))
				.list().iterator();
		while (listIterator.hasNext()) {
			final SisAnhangFoto foto = listIterator.next();

			final Long fotoLokaleId = foto.id();
			if (fotoLokaleId != null) {
				// A photo is deleted only when its owning attachment carries a sisid and the
				// collection with that sisid is closed. Photos without an attachment, without a
				// sisid, or in an open or unknown collection stay.
				StrukturierteInformationsSammlungAnhang anhang = findSammlungAnhangById(fotoLokaleId);
				if (anhang != null && anhang.getSisid() != null) {
					StrukturierteInformationsSammlung sammlung = findSammlungByBackend(anhang.getSisid());
					if (sammlung != null && sammlung.getAbgeschlossen()) {
						cupboard().withDatabase(getWritableDatabase()).delete(SisAnhangFoto.class, fotoLokaleId);
					}
				}
			}
		}
	}

	/**
	 * Deletes the PDF row and file of wound-history entries whose zeit is older than the
	 * configured number of days. An entry whose wid no longer resolves to a stored wound also
	 * keeps its PDF, while an expired entry without any wid loses it.
	 */
	private void deleteExpiredPdfs() {
		final SQLiteDatabase db = getReadableDatabase();
		final long expiryCutoff = Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(Config.getBackendSpecificIntValue(AppSettings.binariesDiscardDays));
		List<WundverlaufEintrag> expiredEntries =
				cupboard().withDatabase(db).query(WundverlaufEintrag.class)
				.withSelection("zeit < ?", String.valueOf(expiryCutoff)).list();
		for(WundverlaufEintrag entry : expiredEntries) {
			final BackendId pdfId = entry.getPdfId();
			if (pdfId != null) {
				if (entry.getWid() != null) {
					// PDFs offener Wunden bleiben erhalten
					final Wunde w = findWunde(entry.getWid());
					if (w == null || w.istAbgeschlossen() == false) {
						continue;
					}
				}
				deleteWundversorgungPdf(pdfId);
			}
		}
	}

	/**
	 * Formats the moment now minus Notiz.getUNGELESEN_INTERVALL with pattern
	 * yyyy-MM-dd'T'HH:mm:ssZ in the default locale. The counting queries compare this text with
	 * the seit column, so the ordering holds only when seit uses the same pattern and offset.
	 */
	private String getUngelesenGrenze() {
		final long grenze = Services.getClock().currentTimeMillis() - Notiz.getUNGELESEN_INTERVALL();
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date(grenze));
	}

	/**
	 * Drains the cursor into an array and closes it in every case, so callers hand ownership of
	 * the cursor to this method.
	 */
	private Planungsaenderung[] toPlanungsaenderungen(Cursor cursor) {
		try {
			List<Planungsaenderung> list = new LinkedList<>();
			for (Planungsaenderung planungsaenderung : cupboard().withCursor(cursor).iterate(Planungsaenderung.class)) {
				list.add(planungsaenderung);
			}
			return list.toArray(new Planungsaenderung[list.size()]);
		} finally {
			cursor.close();
		}
	}

	private void forceHttpsUrl(CfgHandleWithDefault cfg) {
		final String url = Config.getStringWithDefault(cfg);
		if (url.startsWith("http://")) {
			Config.setString(cfg, "https://" + StringUtils.removeStart(url, "http://"));
			Config.refreshSources();
		}
	}

	/**
	 * Deletes one row of clazz by its Cupboard _id and reports whether a row was removed.
	 */
	private boolean deleteById(SQLiteDatabase db, Class<?> clazz, long id) {
		final DatabaseCompartment compartment = cupboard().withDatabase(db);
		return compartment.delete(clazz, id);
	}

	/**
	 * Keeps at most one ModusType row. The table is emptied and the given type stored in one
	 * transaction, so a failure leaves the previous mode in place.
	 */
	private void saveModusType(SQLiteDatabase db, ModusType type) {
		db.beginTransaction();
		try {
			cupboard().withDatabase(db).delete(ModusType.class, "");
			type.enforceNewDBEntry();
			cupboard().withDatabase(db).put(type);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the newest DienstauftragBase by descending _id, or null when none is stored. More
	 * than one row is tolerated with a warning, and the cursor is closed on every path.
	 */
	private DienstauftragBase findDienstauftragBase() {
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(DienstauftragBase.class)
				.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId() + " DESC").getCursor();
		try {
			if (cursor.getCount() <= 0) {
				return null;
			}
			if (cursor.getCount() > 1) {
				Logger.getLogger().warn(4, "NorlaniaCupboard.dienstauftragBase", "More than one; using latest");
			}
			return cupboard().withCursor(cursor).iterate(DienstauftragBase.class).get();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Parses every stored DienstauftragTaetigkeit of the given daid from its JSON data. It also
	 * adds each tid to the caller-supplied set, which getDienstauftrag uses to filter activity
	 * logs. One unparseable row aborts the whole load with a StorageException rather than being
	 * skipped.
	 */
	private List<Taetigkeit> loadDienstauftragTaetigkeiten(BackendId daid, HashSet<TaetigkeitsId> tids) throws StorageException {
		final SQLiteDatabase db = getReadableDatabase();
		LinkedList<Taetigkeit> list = new LinkedList<>();
		Cursor cursor = cupboard().withDatabase(db).query(DienstauftragTaetigkeit.class)
				.withSelection(DienstauftragTaetigkeit.fieldDaid() + " = ?", daid.get()).getCursor();
		try {
			for (DienstauftragTaetigkeit daTaetigkeit : cupboard().withCursor(cursor).iterate(DienstauftragTaetigkeit.class)) {
				Taetigkeit taetigkeit;
				try {
					taetigkeit = Taetigkeit.fromJson(daTaetigkeit.data());
				} catch (com.google.gson.JsonSyntaxException e) {
					Logger.getLogger().warn(4, "NorlaniaCupboard.dienstauftagTaetigkeit", e.getMessage());
					throw new StorageException(daid, "daT\u00e4tigkeit broken");
				}
				list.add(taetigkeit);
				tids.add(taetigkeit.tid);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Looks up the stored amputation with the same kid and Extremität value, the pair
	 * saveAmputationen treats as the key. Returns the first match, or null when there is none.
	 */
	private Amputation findAmputation(Amputation amputation) {
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(Amputation.class)
				.withSelection(Amputation.fieldNameIstKid() + " = ? AND " + Amputation.fieldNameIstExtremität() + " = ?",
						amputation.getKid().get(), String.valueOf(amputation.getExtremität())).getCursor();
		try {
			List<Amputation> list = cupboard().withCursor(cursor).list(Amputation.class);
			return list.isEmpty() ? null : list.get(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps a single device registration: all existing rows are deleted before the new one is put.
	 */
	private void saveGeraeteRegistrierung(SQLiteDatabase db, GeraeteRegistrierung registrierung) {
		deleteAllGeraeteRegistrierung(db);
		cupboard().withDatabase(db).put(registrierung);
	}

	/** Abgeschlossene Notizen werden nur bis zum Ablauf der konfigurierten Anzahl Tage behalten. */
	private List<Notiz> filtereAktuelleNotizen(List<Notiz> notizen) {
		ArrayList<Notiz> aktuelle = new ArrayList<>();
		// Example: with 14 days configured, a closed note whose seit lies 15 days back is dropped
		// and one from 13 days back is kept. Open notes are always kept.
		final long aufbewahrung = TimeUnit.DAYS.toMillis(Config.getIntValue(AppSettings.careReportsDiscardDays));
		final long jetzt = Services.getClock().currentTimeMillis();
		for (Notiz notiz : notizen) {
			try {
				final long seit = DateHelper.parseDate(notiz.seit());
				if (notiz.abgeschlossen() && jetzt >= seit + aufbewahrung) {
					continue;
				}
				aktuelle.add(notiz);
			} catch (ParseException e) {
				Logger.getLogger().warn(4, "NorlaniaCupboard.filtereAktuelleNotizen", e.getMessage());
			}
		}
		return aktuelle;
	}

	/**
	 * Uses the same single-row pattern as the device registration: the table is emptied before the
	 * employee is stored.
	 */
	private void saveMitarbeiter(SQLiteDatabase db, Mitarbeiter mitarbeiter) {
		deleteAllMitarbeiter(db);
		cupboard().withDatabase(db).put(mitarbeiter);
	}

	/** Notizen ohne berids gelten für alle; sonst muss die übergebene id enthalten sein. */
	private List<Notiz> filtereNotizenNachBerid(List<Notiz> notizen, BackendId berid) {
		ArrayList<Notiz> gefiltert = new ArrayList<>();
		for (Notiz notiz : notizen) {
			BackendId[] berids = notiz.getBerids();
			// Example: a note with berids {A, B} is kept for berid B and dropped for berid C.
			if (berids != null && berids.length != 0 && !Arrays.asList(berids).contains(berid)) {
				continue;
			}
			gefiltert.add(notiz);
		}
		return gefiltert;
	}

	/**
	 * Marks a note as read for mid. When event support is on, it also gives the note's history
	 * entries the same status. Each insert is preceded by a lookup through findGelesenStatus and
	 * skipped when a row is already there.
	 */
	private void insertGelesenStatus(SQLiteDatabase db, BackendId ntzid, BackendId mid, boolean gebucht) {
		GelesenStatus.Type notizType = GelesenStatus.Type.NOTIZ;
		if (findGelesenStatus(db, ntzid, mid, notizType) == null) {
			db.execSQL("INSERT OR IGNORE INTO GelesenStatus (backendId, mid, gebucht, type) VALUES(?, ?, ?, ?);",
					new Object[]{ntzid.get(), mid.get(), gebucht ? 1 : 0, notizType});
		}
		if (Config.getBooleanWithDefault(AppSettings.events)) {
			// Ereignisse der Notiz erhalten denselben Status
			GelesenStatus.Type ereignisType = GelesenStatus.Type.EREIGNIS;
			if (findGelesenStatus(db, ntzid, mid, ereignisType) == null) {
				// Selects evid from the note's history entries, so a single statement inserts one
				// EREIGNIS row per entry.
				db.execSQL("INSERT OR IGNORE INTO GelesenStatus (backendId, mid, gebucht, type) SELECT evid, ?, ?, ? FROM EreignisVerlaufEintrag WHERE ntzid = ?;",
						new Object[]{mid.get(), gebucht ? 1 : 0, ereignisType, ntzid.get()});
			}
		}
	}

	/**
	 * Read statuses are looked up by backendId, mid and type, and type is matched by its enum
	 * name, the form Cupboard stores enums in. Returns the first matching row or null.
	 */
	private GelesenStatus findGelesenStatus(SQLiteDatabase db, BackendId backendId, BackendId mid, GelesenStatus.Type type) {
		return cupboard().withDatabase(db).query(GelesenStatus.class)
				.withSelection("backendId= ? AND mid = ? AND type = ?", backendId.get(), mid.get(), type.name()).get();
	}

	/**
	 * Clears the temporary flag of a SIS photo, so deleteTemporaryFotos no longer removes it. An
	 * unknown id is ignored.
	 */
	private void setFotoPermanent(long fotoId) {
		final SisAnhangFoto foto = findSisAnhangFotoById(fotoId);
		if (foto != null) {
			foto.setTemporär(false);
			final SQLiteDatabase db = getWritableDatabase();
			cupboard().withDatabase(db).put(foto);
		}
	}

	/**
	 * Maps BackendId to a TEXT column holding get(), and a null column reads back as null. The
	 * converter is also called directly to build ContentValues for bulk updates of backend-id
	 * columns such as ntzid, sisid, rid and wid.
	 */
	private static FieldConverter<BackendId> backendIdConverter() {
		return new FieldConverter<BackendId>() {

			@Override
			public EntityConverter.ColumnType getColumnType() {
				return EntityConverter.ColumnType.TEXT;
			}

			@Override
			public BackendId fromCursorValue(Cursor cursor, int index) {
				String tmp = cursor.getString(index);
				return tmp != null ? new BackendId(tmp) : null;
			}

			@Override
			public void toContentValue(BackendId value, String columnName,
					ContentValues values) {
				values.put(columnName, value.get());
			}
		};
	}

	/**
	 * Adds a read status only when none exists for the same backendId, mid and type, so repeated
	 * calls store it once.
	 */
	private void saveGelesenStatus(BackendId backendId, BackendId mid, boolean gebucht, GelesenStatus.Type type) {
		final SQLiteDatabase db = getWritableDatabase();
		if (findGelesenStatus(db, backendId, mid, type) == null) {
			GelesenStatus status = new GelesenStatus(backendId, mid, gebucht, type);
			status.enforceNewDBEntry();
			cupboard().withDatabase(db).put(status);
		}
	}

	/**
	 * Returns the single helper for a database file and creates it on first use. It is built with
	 * the application context, so no activity context is retained. synchronized guards the lazily
	 * built map against concurrent first calls.
	 */
	public static synchronized NorlaniaCupboard getInstance(Context context, Database database) {
		if (instances == null) {
			instances = new HashMap<>();
		}
		NorlaniaCupboard instance = instances.get(database.filename);
		if (instance == null) {
			instance = new NorlaniaCupboard(context.getApplicationContext(), database.filename);
			instances.put(database.filename, instance);
		}
		return instance;
	}

	/**
	 * Replaces the stored preview: the table is emptied and the new one inserted, which leaves at
	 * most one row.
	 */
	private void saveVorschau(SQLiteDatabase db, Vorschau vorschau) {
		cupboard().withDatabase(db).delete(Vorschau.class, "");
		vorschau.enforceNewDBEntry();
		cupboard().withDatabase(db).put(vorschau);
	}

	/**
	 * Stores the list as Gson JSON text and reads it back through Gson's reflection on
	 * KatalogeintragArrayList. A null column makes Gson.fromJson return null.
	 */
	private static FieldConverter<KatalogeintragArrayList> katalogeintragListConverter() {
		return new FieldConverter<KatalogeintragArrayList>() {

			private final Gson gson = new Gson();

			@Override
			public EntityConverter.ColumnType getColumnType() {
				return EntityConverter.ColumnType.TEXT;
			}

			@Override
			public KatalogeintragArrayList fromCursorValue(Cursor cursor, int index) {
				String tmp = cursor.getString(index);
				KatalogeintragArrayList liste = gson.fromJson(tmp, KatalogeintragArrayList.class);
				return liste;
			}

			@Override
			public void toContentValue(KatalogeintragArrayList liste, String columnName, ContentValues values) {
				String json = gson.toJson(liste);

				values.put(columnName, json);
			}

		};
	}

	/**
	 * Sets the temporary flag to false for one wound photo by _id, which keeps it out of
	 * deleteTemporaereWundFotos. The id is a long, so concatenating it into the where clause needs
	 * no quoting.
	 */
	private void markWundFotosPermanent(long fotoId) {
		final SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues(1);
		values.put(WundFoto.fieldNameTemporär(), false);
		final DatabaseCompartment compartment = cupboard().withDatabase(db);
		compartment.update(WundFoto.class, values, WundFoto.fieldNameCupboardId() + " = " + fotoId);
	}

	/**
	 * Stores KundenId as Gson JSON text and parses it back with the same Gson instance. A null
	 * column reads back as null.
	 */
	private static FieldConverter<KundenId> kundenIdConverter() {
		return new FieldConverter<KundenId>() {
			private final Gson gson = new Gson();

			@Override
			public EntityConverter.ColumnType getColumnType() {
				return EntityConverter.ColumnType.TEXT;
			}

			@Override
			public KundenId fromCursorValue(Cursor cursor, int index) {
				String tmp = cursor.getString(index);
				KundenId value = gson.fromJson(tmp, KundenId.class);

				return value;
			}

			@Override
			public void toContentValue(KundenId value, String columnName, ContentValues values) {
				String json = gson.toJson(value);

				values.put(columnName, json);
			}
		};
	}

	/**
	 * Looks for a table of that name in sqlite_master. onUpgrade uses it to guard migrations that
	 * read or change tables an older database may not have. A null name counts as absent.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		if (tableName == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
				new String[]{tableName});
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Werte, die einen Datensatz als vom aktuellen Mitarbeiter geändert markieren.
	 */
	private ContentValues buildAenderungValues() {
		// Requires a stored Mitarbeiter. Its mid and the display name from CinHelper identify the
		// last editor, and letzteÄnderung receives the current time formatted by DateHelper.
		final Mitarbeiter mitarbeiter = getMitarbeiter();
		final String anzeigeName = CinHelper.getAnzeigeName(mitarbeiter);

		ContentValues values = new ContentValues();
		values.put("ge\u00e4ndert", 1);
		values.put("letzterBearbeiterMid", mitarbeiter.getMid());
		values.put("letzterBearbeiter", anzeigeName);
		values.put("letzte\u00c4nderung", DateHelper.formatDate(Services.getClock().currentTimeMillis()));

		return values;
	}

	/**
	 * Builds the customer-to-info map for an appointment from stored KundeMitInfo rows.
	 * insertTermin turns a map with more than one customer into a TaetigkeitsTyp.WG activity.
	 */
	private Map<Kunde, Kundeninfo> getKundenMitInfo(Termin termin) {
		HashMap<Kunde, Kundeninfo> map = new HashMap<>();
		for (BackendId kid : termin.getKids()) {
			KundeMitInfo info = findKundeMitInfo(kid);
			// The map is keyed by Kunde, so a repeated kid overwrites the earlier entry. A kid
			// without stored info is skipped.
			if (info != null) map.put(info.kunde(), info.kundeninfo());
		}
		return map;
	}

	/**
	 * Generic BLOB converter based on Java object serialization. Reading catches IO,
	 * class-not-found and cast errors, logs them and yields null. Writing failures store an empty
	 * byte array. The converter is also created ad hoc in this class to fill ContentValues for
	 * partial updates of serialized columns.
	 */
	static <T extends Serializable> FieldConverter<T> serializableConverter(Class<T> type) {
		return new FieldConverter<T>() {
			@Override
			public EntityConverter.ColumnType getColumnType() {
				return EntityConverter.ColumnType.BLOB;
			}

			@Override
			@SuppressWarnings("unchecked")
			public T fromCursorValue(Cursor cursor, int index) {
				final byte[] in = cursor.getBlob(index);
				final ByteArrayInputStream bai = new ByteArrayInputStream(in);
				ObjectInput oi = null;
				T obj = null;
				try {
					oi = new ObjectInputStream(bai);
					obj = (T) oi.readObject();
				} catch (IOException | ClassNotFoundException | ClassCastException e) {
					Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Read from byte array failed due to: " + e.getMessage());
				} finally {
					try {
						if (oi != null)
							oi.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Error closing ObjectInputStream due to: " + e.getMessage());
					}

					try {
						bai.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Error closing ByteArrayInputStream due to: " + e.getMessage());
					}
				}

				return obj;
			}

			@Override
			public void toContentValue(T value, String columnName, ContentValues values) {
				final ByteArrayOutputStream bao = new ByteArrayOutputStream();
				ObjectOutput oo = null;
				try {
					oo = new ObjectOutputStream(bao);
					oo.writeObject(value);
				} catch (IOException e) {
					Logger.getLogger().warn(4, "NorlaniaCupboard.toContentValue", "Write to byte array failed");
					e.printStackTrace();
					// The empty blob written here cannot be deserialized: ObjectInputStream fails
					// on it with an IOException, which fromCursorValue catches, so the field later
					// reads back as null.
					values.put(columnName, new byte[]{});
					return;
				} finally {
					try {
						if (oo != null)
							oo.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "NorlaniaCupboard.toContentValue", "Error closing ObjectOutputStream");
					}

					try {
						bao.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Error closing ByteArrayOutputStream");
					}
				}

				// toByteArray runs after the stream has been closed. Closing ObjectOutputStream
				// flushes its buffer, so the bytes are complete.
				values.put(columnName, bao.toByteArray());
			}
		};
	}

	/**
	 * Partial update of one history entry by _id, writing only the given columns. insertNotiz uses
	 * it to copy the note's ntzid into the entry.
	 */
	private void updateEreignisVerlaufEintraege(long id, ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		final DatabaseCompartment compartment = cupboard().withDatabase(db);
		final String whereClause = BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?";
		final String whereArg = String.valueOf(id);
		compartment.update(
            EreignisVerlaufEintrag.class,
            values,
            whereClause,
            whereArg
        );
	}

    /**
     * Stores the type as its toString text and parses it back with TaetigkeitsTyp.fromString, so
     * those two must stay inverse to each other.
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
     * Partial update of one risk history entry by _id. saveRisiko uses it to pass the risk's rid
     * on to the entry.
     */
    private void updateRisikoVerlaufEintraege(long id, ContentValues values) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.update(RisikoVerlaufEintrag.class, values, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(id));
    }

    /**
     * A null column becomes a null UUID, and UUID.fromString throws on malformed text.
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

    /**
     * Partial update of one attachment by _id. insertSammlung uses it to write the collection's
     * sisid into each of its attachments.
     */
    private void updateSammlungAnhaenge(long id, ContentValues values) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        String fieldNameCupboardId = BaseFieldsIdTimestamp.fieldNameCupboardId();
        daoSession.update(StrukturierteInformationsSammlungAnhang.class, values, fieldNameCupboardId + " = ?", String.valueOf(id));
    }

    /**
     * Maps a note's backend ntzid to its local _id, or to null when the note is not stored.
     * saveEreignisVerlaufEintraege uses it to link incoming history entries to their note.
     */
    private Long findNotizId(String ntzid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Notiz notiz = daoSession.query(Notiz.class).withSelection("ntzid = ?", ntzid).get();
        return notiz != null ? notiz.id() : null;
    }

    /**
     * Partial update of one wound history entry by _id. insertWunde uses it to pass the wid on,
     * and updateWundverlaufEintrag uses it to write edited fields.
     */
    private void updateWundverlaufEintraege(long id, ContentValues values) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        String fieldNameCupboardId = BaseFieldsIdTimestamp.fieldNameCupboardId();
        daoSession.update(WundverlaufEintrag.class, values, fieldNameCupboardId + " = ?", String.valueOf(id));
    }

    /**
     * Maps a risk's backend rid to its local _id, or to null. saveRisikoVerlaufEintraege stores
     * the result as risikoLokaleId.
     */
    private Long findRisikoId(String rid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Risiko risiko = daoSession.query(Risiko.class).withSelection("rid = ?", rid).get();
        return risiko != null ? risiko.id() : null;
    }

    /**
     * One-time migration from the older record store. It opens the auxiliary store, parses its
     * first entry into a device registration, deletes the store and saves the registration. A
     * missing store, or any read or parse failure, is logged and the step is skipped without
     * failing the upgrade.
     */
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
            rs.close();
            rs.delete();
            this.saveGeraeteRegistrierung(db, geraeteRegistrierung);
        } catch (IOException | NegativeArraySizeException | ZustandParseException e) {
            Logger.getLogger().warn(4, "NorlaniaCupboard.upgradeGeraeteregistrierung", e.getMessage());
            return ;
        }

    }

    /**
     * Maps a wound's backend wid to its local _id, or to null. insertWundverlaufEintraege stores
     * the result as wundeLokaleId.
     */
    private Long findWundeId(String wid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        Wunde wunde = daoSession.query(Wunde.class).withSelection("wid = ?", wid).get();
        return wunde != null ? wunde.id() : null;
    }

    /**
     * Moves the stored employee from the older record store into the Mitarbeiter table. In
     * training mode nothing is migrated; only the old status handler data is deleted. In normal
     * mode the status data is also deleted when the employee store is missing or its entry cannot
     * be parsed, whereas an IO error on open is only logged.
     */
    private void upgradeMitarbeiter(SQLiteDatabase database) {
        Mitarbeiter mitarbeiter;
        // currentModusType reads the mode already migrated into this database; onUpgrade runs
        // upgradeModusType first in the same pass when the version requires it. Comparing with ==
        // works because currentModusType returns the constants themselves.
        if (ModeSettings.SCHULUNG == this.currentModusType(database, ModeSettings.NORMAL)) {
            HandlerManager hm = new HandlerManager();
            hm.init(new StorageKeys(ModeSettings.SCHULUNG));

            try {
                hm.getStatusHandler().delete();
            } catch (Exception e) {
                Logger.getLogger().info(4, "NorlaniaCupboard.upgradeMitarbeiter", e.getMessage());
            }

            return ;
        }

        HandlerManager hm = new HandlerManager();
        hm.init(new StorageKeys(ModeSettings.NORMAL));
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
     * Linear scan over every stored expense log for the first whose tid and kid both equal the
     * arguments. Objects.equals lets null match null, so findAuslagenProtokollByTaetigkeit, which
     * passes a null kid, finds only logs stored without a kid.
     */
    private AuslagenProtokoll findAuslagenProtokoll2(TaetigkeitsId tid, BackendId kid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        List<AuslagenProtokoll> protokolle = daoSession.query(AuslagenProtokoll.class).list();
        Iterator iterator = protokolle.iterator();

        AuslagenProtokoll auslagenProtokoll;
        // The do-while loop advances until both fields match, and returns null once the iterator
        // is exhausted.
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            auslagenProtokoll = (AuslagenProtokoll)iterator.next();
        } while(!Objects.equals(auslagenProtokoll.getTid(), tid) || !Objects.equals(auslagenProtokoll.getKid(), kid));

        return auslagenProtokoll;
    }

    /**
     * Reads the mode name from the first entry of the default record store and stores the
     * ModusType with that name. An unknown name stores nothing, and an IO error abandons the step.
     */
    private void upgradeModusType(SQLiteDatabase database) {
        RecordHandler recordStore = HandlerManager.createDefaultStore();

        String modusFirstEntry;
        try {
            recordStore.open(false);
            modusFirstEntry = recordStore.getFirstEntry();
            recordStore.close();
        } catch (IOException e) {
            e.printStackTrace();
            return ;
        }

        ModusType[] modusTypes = new ModusType[]{ModeSettings.NORMAL, ModeSettings.SCHULUNG};
        ModusType[] types = modusTypes;
        int count = modusTypes.length;

        for(int index = 0; index < count; ++index) {
            ModusType modusType = types[index];
            if (modusType.getName().equals(modusFirstEntry)) {
                this.saveModusType(database, modusType);
                break;
            }
        }

    }

    /**
     * Two deletions in one transaction. The first removes NOTIZ read statuses whose note began
     * before now minus careReportsDiscardDays; the second removes notes older than 100 days.
     * Example: with 14 days configured, a note started 20 days ago loses its read statuses, but
     * the note itself stays until it is 100 days old.
     */
    private void deleteExpiredNotizGelesenStatus(SQLiteDatabase database) {
        long deadline = Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(Config.getLongValue(AppSettings.careReportsDiscardDays));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String deadlineStr = fmt.format(new Date(deadline));

        database.beginTransaction();
        // The subquery joins read statuses to notes on ntzid = backendId, so only statuses whose
        // note is still stored and old enough are removed. The deadline text uses the same pattern
        // as getUngelesenGrenze for the textual seit comparison.
        database.execSQL("DELETE FROM GelesenStatus" +
                " WHERE type = '" + GelesenStatus.Type.NOTIZ.name() + "'" +
                "   AND backendId IN (" +
                "    SELECT backendId FROM GelesenStatus" +
                "     INNER JOIN Notiz ON ntzid = backendId" +
                "    WHERE seit < '" + deadlineStr + "'" +
                "   )", new String[] {});

        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);
        // delete notes older than 100 days
        daoSession.delete(Notiz.class, "seit < ?", DateHelper.formatDate(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(100)));

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Migrates the preview from the settings record store. The first record is the preview name,
     * and each further record is one Dienst parsed by CsvToObjectParser; example: 4 records give
     * the name plus 3 Dienst entries. The step is skipped in training mode. An empty store makes
     * the array size -1; the NegativeArraySizeException that follows is caught and the step
     * skipped.
     */
    private void upgradeVorschau(SQLiteDatabase database) {
        if (ModeSettings.SCHULUNG == this.currentModusType(database, ModeSettings.NORMAL)) {
            return ;
        }

        HandlerManager hm = new HandlerManager();
        hm.init(new StorageKeys(ModeSettings.NORMAL));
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
            Dienst[] dienste = new Dienst[numRecords - 1];
            Vector<Object> data = rs.getEntries();
            String name = (String)data.firstElement();

            // The loop body is empty. The update clause stores record i, parsed, in dienste[i - 1]
            // and then increments i, so record 1 lands at index 0.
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
     * Returns whichever constant, NORMAL or SCHULUNG, has the stored ModusType's name, so callers
     * can compare with ==. With no row, or with an unknown name, the given default comes back.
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
        daoSession.delete(GeraeteRegistrierung.class, "");
    }

    private void deleteAllKundenEigenschaft() {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        // A null selection makes SQLite delete every row, the same effect as the empty string used
        // elsewhere in this class.
        daoSession.delete(KundenEigenschaft.class, null);
    }

    /**
     * Removes the EREIGNIS read status of each history entry of a note (by evid) and then the
     * entries themselves, matched by the note's local id.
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

    /**
     * Deletes the read statuses of one backend id and type for all employees, because mid is not
     * part of the selection.
     */
    private void deleteGelesenStatus(BackendId backendId, GelesenStatus.Type type) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.delete(GelesenStatus.class,"backendId= ? AND type = ?", backendId.get(), type.name());
    }

    /**
     * Deletes every read status of one type, for all backend ids and employees.
     */
    private void deleteGelesenStatusByType(GelesenStatus.Type type) {
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        daoSession.delete(GelesenStatus.class,"type = ?", type.name());
    }

    /**
     * Deletes the KundeMitInfo row of kid only when its grouping equals groupingToDelete. Returns
     * false when the customer is missing, or groupingToDelete is null or differs.
     * deleteKundenByGrouping uses the result to decide whether the customer's other data goes as
     * well.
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

    /**
     * Takes one customer out of an appointment. With more than one approval, the approval at kid's
     * index in getKids is removed and the appointment saved again; otherwise the whole appointment
     * is deleted. getKids and getKundenBewilligungen must therefore list customers in the same
     * order. Example: kids [A, B] with B removed drops approval index 1.
     */
    private void removeKidFromTermin(Termin termin, BackendId kid) {
        List<TerminKundenBewilligung> kundenBewilligungen = new ArrayList<>(Arrays.asList(termin.getKundenBewilligungen()));
        List<BackendId> kids = termin.getKids();
        if (kids.contains(kid)) {
            if (kundenBewilligungen.size() > 1) {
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
     * Removes the kid-keyed data sets of one customer; the KundeMitInfo row itself is not touched
     * here, and deleteKundenByGrouping removes it first. Notes, with their read statuses and
     * history, are removed only when withNotizen is true.
     */
    private void deleteKunde(BackendId kid, boolean withNotizen) {
        if (withNotizen) {
            deleteNotizen(kid);
        }
        deleteWunden(kid);
        deleteRisiken(kid);
        deleteSammlungen(kid);
        deleteBewilligungen(kid);
        deleteMassnahmenplanung(kid);
        deleteMediPlanErfassungen(kid);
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
        daoSession.delete(Mitarbeiter.class,"");
    }

    /**
     * For each of the customer's notes, removes its NOTIZ read status when it has an ntzid, and
     * removes its history entries together with their read statuses. The notes themselves then go
     * in one statement.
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

    /**
     * Removes the PDF row and its cached file. File.delete returns false rather than throwing when
     * the file is missing, so only a SecurityException needs catching.
     */
    private void deletePflegeberatungPdf(BackendId pdfId) {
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

    /**
     * Deletes every file in the cache directory whose name starts with pflegeberatung_pdf_,
     * whether or not a row still refers to it. listFiles returns null when the directory cannot be
     * read, which the null check covers.
     */
    private void deleteCachedPflegeberatungPdfs() {
        Context context = NorlaniaApp.getInstance().getApplicationContext();
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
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

    /**
     * Returns history entries ready to send: linked to a note (ntzid set), not yet known to the
     * backend (no evid) and marked übertragbar. The filter runs in Java over all rows.
     */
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

    /**
     * An entry counts as read when it is null, was written by mid itself, is older than the unread
     * interval, has no evid yet, or has an EREIGNIS read status for (evid, mid). mid must not be
     * null once the entry has an author.
     */
    @Override
    public boolean isEreignisVerlaufGelesen(EreignisVerlaufEintrag eintrag, BackendId mid) {
        if (eintrag == null) {
            return true;
        }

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

    /**
     * Keeps one selfie per employee cin. An existing row gets only its image data and ref replaced
     * by a column update, which keeps its _id and other columns; otherwise the selfie is inserted
     * as a new row.
     */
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

    /**
     * Finds a wound photo by its backend wfid; null when no row has that wfid.
     */
    @Override
    public final WundFoto getWundFoto(BackendId wfid) {
        SQLiteDatabase db = this.getReadableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(db);
        return daoSession.query(WundFoto.class)
                .withSelection(WundFoto.fieldNameWfid() + " = ?", wfid.get())
                .get();
    }

    /**
     * Removes a customer's SIS collections. Each collection's attachments, and the photos or
     * captures they reference, go first through deleteFotos; then the collection rows are deleted
     * by kid.
     */
    @Override
    public void deleteSammlungen(BackendId kid) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(writableDatabase);

        List<StrukturierteInformationsSammlung> sammlungs = daoSession.query(StrukturierteInformationsSammlung.class)
                .withSelection("kid = ?", kid.get())
                .list();

        Iterator iterator = sammlungs.iterator();

        while(iterator.hasNext()) {
            StrukturierteInformationsSammlung sammlung = (StrukturierteInformationsSammlung)iterator.next();
            this.deleteFotos(sammlung.id());
        }

        DatabaseCompartment daoSession2 = CupboardFactory.cupboard().withDatabase(writableDatabase);

        daoSession2.delete(StrukturierteInformationsSammlung.class,"kid = ?", kid.get());
    }

    /**
     * Replaces the whole service order in one transaction: deleteDienstauftrag clears base,
     * activities and activity logs, and then the converter's three parts are put.
     * deleteDienstauftrag's own transaction nests in this one on the same connection, so a failure
     * anywhere rolls back both.
     */
    @Override
    public final void saveDienstauftrag(Dienstauftrag.StorageConverter storageConverter) {
        SQLiteDatabase database = this.getWritableDatabase();

        database.beginTransaction();
        try {

            DatabaseCompartment daoSession = CupboardFactory.cupboard().withDatabase(database);

            this.deleteDienstauftrag();
            daoSession.put(storageConverter.daBase);
            daoSession.put(storageConverter.daTätigkeiten);
            daoSession.put(storageConverter.daTätigkeitsprotokoll);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Clears all measure plans, all measures and every MASSNAHME read status.
     */
    @Override
    public final void deleteAllMassnahmen() {
        cupboard().withDatabase(getWritableDatabase()).delete(Massnahmenplanung.class, null);
        cupboard().withDatabase(getWritableDatabase()).delete(Massnahme.class, null);
        deleteGelesenStatusByType(GelesenStatus.Type.MASSNAHME);
    }

    /**
     * Puts an attachment and returns its _id. For a FOTO attachment, getMediplanFotoIds re-reads
     * the row just written and each listed photo is marked permanent, so the temporary-photo
     * cleanup keeps it.
     */
    @Override
    public long insertSammlungAnhang(StrukturierteInformationsSammlungAnhang sisAnhang) {
        SQLiteDatabase dbHandle = getWritableDatabase();
        dbHandle.beginTransaction();
        final long id = cupboard().withDatabase(dbHandle).put(sisAnhang);
        if (StrukturierteInformationsSammlungAnhang.ContentType.FOTO == sisAnhang.getType().getContentType()) {
            for (Long fotoid : getMediplanFotoIds(id)) {
                setFotoPermanent(fotoid);
            }
        }
        dbHandle.setTransactionSuccessful();
        dbHandle.endTransaction();
        return id;
    }

    /**
     * Measure plans changed locally (geändert = 1) that belong to a customer with a non-empty kid.
     * Plans known only by neukundenUuid qualify once replaceNeukundenUuidInMassnahmenplanungen has
     * written a kid into them.
     */
    @Override
    public Collection<Massnahmenplanung> findAllMassnahmenplanungForUebertragung() {
        return cupboard().withDatabase(getReadableDatabase())//
                .query(Massnahmenplanung.class)//
                .withSelection("geändert = 1 AND kid IS NOT NULL AND kid != ''")//
                .list();
    }

    @Override
    public final void deleteAllWundFotos() {
        final SQLiteDatabase db = getWritableDatabase();
        cupboard().withDatabase(db).delete(WundFoto.class, "");
    }

    @Override
    public final AuslagenProtokoll findAuslagenProtokoll(TaetigkeitsId tid, BackendId kid) {
        return findAuslagenProtokoll2(tid, kid);
    }

    /**
     * Filters all vital-sign captures in Java by tid and keeps the newest-first order of the
     * query. The iterable is closed in finally, which releases its cursor.
     */
    @Override
    public final List<Vitalwerterfassung> listVitalwerterfassungen(TaetigkeitsId taetigkeitsId) {
        final List<Vitalwerterfassung> vitals = new ArrayList<Vitalwerterfassung>();
        final SQLiteDatabase db = getReadableDatabase();
        QueryResultIterable<Vitalwerterfassung> vitalQueryResults = null;
        try {
            //neueste die oberste
            vitalQueryResults = cupboard().withDatabase(db).//
                    query(Vitalwerterfassung.class).//
                    orderBy(Vitalwerterfassung.fieldNameZeitpunkt() + " DESC").//
                    query();
            for (final Vitalwerterfassung vitalwerterfassung : vitalQueryResults) {
                if (vitalwerterfassung.tid().equals(taetigkeitsId)) {
                    vitals.add(vitalwerterfassung);
                }
            }
        } finally {
            if (vitalQueryResults != null) {
                vitalQueryResults.close();
            }
        }
        return vitals;
    }

    /**
     * Prueft, ob zu dem uebergebenen WundverlaufEintrag ein GelesenStatus fuer die Massnahmenbewilligung besteht.
     * Gibt true zurück, wenn der WvEintrag null ist oder schon zu der Massnahmenbewilligung gehoert.
     */
    @Override
    public boolean isWundverlaufGelesen(final WundverlaufEintrag wundverlaufEintrag, final BackendId mid) {
        final SQLiteDatabase db = getReadableDatabase();
        boolean isWundverlaufGelesen = true;
        if (wundverlaufEintrag != null) {
            // The result is true when the entry is null, was written by mid, or has no wvid. It is
            // false only when no WUNDE read status exists for the pair. If getMid() is not null,
            // mid must not be null.
            if (wundverlaufEintrag.getMid() == null || !mid.equals(wundverlaufEintrag.getMid())) {
                final BackendId wundverlaufId = wundverlaufEintrag.getWvid();
                if (wundverlaufId != null) {
                    final GelesenStatus status = findGelesenStatus(db, wundverlaufId, mid, GelesenStatus.Type.WUNDE);
                    if (status == null) {
                        isWundverlaufGelesen = false;
                    }
                }
            }
        }
        return isWundverlaufGelesen;
    }

    /**
     * Looks up a SIS photo by its backend fotoid. insertSisAnhangFoto uses it to avoid storing the
     * same backend photo twice.
     */
    @Override
    public SisAnhangFoto findSisAnhangFoto(BackendId fotoId) {
        final SQLiteDatabase db = getReadableDatabase();
        return cupboard().withDatabase(db).query(SisAnhangFoto.class).withSelection("fotoid = ?", fotoId.get()).get();
    }

    @Override
    public Massnahmenplanung findMassnahmenplanungByUuid(UUID uuid) {
        return cupboard().withDatabase(getReadableDatabase())//
                .query(Massnahmenplanung.class)//
                .withSelection("uuid = ?", String.valueOf(uuid.toString()))//
                .get();
    }

    /**
     * Deletes cached images whose CandyShop flag is 0 and keeps the flagged ones, which
     * deleteAllCandyShopApps removes.
     */
    @Override
    public void deleteNonCandyShopImages() {
        final SQLiteDatabase db = getWritableDatabase();
        final DatabaseCompartment compartment = cupboard().withDatabase(db);
        final String selection = ImageFromUrl.fieldNameIsCandyShop() + " = ?";
        final String[] selectionArgs = {"0"};
        compartment.delete(ImageFromUrl.class, selection, selectionArgs);
    }

    @Override
    public long insertEreignisVerlaufEintrag(EreignisVerlaufEintrag eintrag) {
        return cupboard().withDatabase(getWritableDatabase()).put(eintrag);
    }

    /**
     * Stores a MASSNAHME read status with the planning id as backendId and the second id as mid,
     * unless hasMassnahmeGelesenStatus already finds one. isBewilligt lands in the gebucht column.
     */
    @Override
    public final void setMassnahmeGelesen(BackendId massnahmenplanung, BackendId massnahmenbewilligung, boolean isBewilligt) {
        if (true != hasMassnahmeGelesenStatus(massnahmenplanung, massnahmenbewilligung)) {
            GelesenStatus status = new GelesenStatus(massnahmenplanung, massnahmenbewilligung, isBewilligt, GelesenStatus.Type.MASSNAHME);
            cupboard().withDatabase(getWritableDatabase()).put(status);
        }
    }

    @Override
    public final void updateWundverlaufEintrag(long id, Long[] fotoIds, String bemerkung, ErweiterteWunddoku wunddoku,
            String wundversorgung, boolean versorgungUnveraendert, Katalogeintrag[] kategorien) {
        final DatabaseCompartment.QueryBuilder<WundverlaufEintrag> query = cupboard().withDatabase(getReadableDatabase()).query(WundverlaufEintrag.class);
        final String selection = BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?";
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);
        // The old photo ids are read before updateWundverlaufEintraege runs. Read afterwards, they
        // would equal the new list and both loops would find nothing. Example: old {1, 2, 3} and
        // new {2, 4} send 1 and 3 to deleteWundFoto and 4 to markWundFotosPermanent, and 2 is left
        // alone.
        final Long[] lokaleWundFotoIds = query.withSelection(selection, selectionArgs).get().getLokaleWundFotoIds();
        final List<Long> neueFotoIds = Arrays.asList(fotoIds);
        // Fotos, die nicht mehr zum Eintrag gehoeren
        for (Long fotoId : lokaleWundFotoIds) {
            if (!neueFotoIds.contains(fotoId)) {
                deleteWundFoto(fotoId);
            }
        }
        // Serialized fields are written through serializableConverter under the entity's column
        // names, so this partial update stores the same bytes a full put would. The column names
        // here must match the WundverlaufEintrag field names.
        final ContentValues values = new ContentValues(9);
        final FieldConverter<Katalogeintrag[]> kategorienConverter = serializableConverter(Katalogeintrag[].class);
        final FieldConverter<Long[]> fotoIdsConverter = serializableConverter(Long[].class);
        final FieldConverter<ErweiterteWunddoku> wunddokuConverter = serializableConverter(ErweiterteWunddoku.class);
        values.put("bemerkung", bemerkung);
        wunddokuConverter.toContentValue(wunddoku, "erweiterteWunddoku", values);
        values.put("wundversorgung", wundversorgung);
        values.put("versorgungUnverändert", versorgungUnveraendert);
        kategorienConverter.toContentValue(kategorien, "kategorien", values);
        fotoIdsConverter.toContentValue(fotoIds, "lokaleWundFotoIds", values);
        updateWundverlaufEintraege(id, values);
        // neu hinzugekommene Fotos
        for (Long fotoId : neueFotoIds) {
            if (!Arrays.asList(lokaleWundFotoIds).contains(fotoId)) {
                markWundFotosPermanent(fotoId);
            }
        }
    }

    /**
     * Stores the measure and, when asked, stamps its planning with the change marker columns from
     * buildAenderungValues. That stamp sets geändert = 1, which puts the planning into
     * findAllMassnahmenplanungForUebertragung.
     */
    @Override
    public final void updateMassnahme(final Massnahme update, final boolean aktualisierenUebertragungsStatus) {
        cupboard().withDatabase(getWritableDatabase()).put(update);
        // ist dies Flag gesetzt?
        if (aktualisierenUebertragungsStatus) {
            final ContentValues values = buildAenderungValues();
            final Massnahmenplanung finde = findMassnahmenplanungByMassnahme(update);
            if (finde != null) {
                cupboard().withDatabase(getWritableDatabase()).update(Massnahmenplanung.class, values, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + String.valueOf(finde.id()));
            }
        }
    }

    @Override
    public final void deleteUnterbrechung(Unterbrechung unterbrechung) {
        cupboard().withDatabase(getWritableDatabase()).delete(unterbrechung);
    }

    @Override
    public CandyShopApp findCandyShopApp(String appId) {
        final SQLiteDatabase db = getReadableDatabase();
        return cupboard().withDatabase(db).query(CandyShopApp.class)
                .withSelection(CandyShopApp.fieldNameIstAppId() + " = ?", appId).get();
    }

    /**
     * Puts a note in a transaction. When the note has a backend ntzid, that ntzid is written into
     * every history entry linked to the note's local id; listEreignisVerlauf only returns entries
     * that carry an ntzid.
     */
    @Override
    public long insertNotiz(Notiz notiz) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        final long id = cupboard().withDatabase(db).put(notiz);
        // die Backend-ID der Notiz an die zugehoerigen Verlaufseintraege weitergeben
        if (notiz.getNtzid() != null) {
            final ContentValues values = new ContentValues(1);
            backendIdConverter().toContentValue(notiz.getNtzid(), "ntzid", values);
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
        return cupboard().withDatabase(getReadableDatabase()).get(StrukturierteInformationsSammlung.class, id);
    }

    /**
     * Indexes all stored keys, active or not, by keyId. An empty table is reported through
     * Assertions.assertFalse; if that call returns, the result is an empty array.
     */
    @Override
    public LongSparseArray<FirebaseKey> getFirebaseKeys() {
        final SQLiteDatabase db = getReadableDatabase();
        final LongSparseArray<FirebaseKey> keys = new LongSparseArray<>();
        final List<FirebaseKey> list = cupboard().withDatabase(db).query(FirebaseKey.class).list();
        Assertions.assertFalse(list.isEmpty(), "No FirebaseKeys found!");
        if (list.size() > 0) {
            for (FirebaseKey key : list) {
                keys.put(key.keyId(), key);
            }
        }
        return keys;
    }

    @Override
    public void deleteAllBewilligungen() {
        cupboard().withDatabase(getWritableDatabase()).delete(Bewilligung.class, null);
    }

    /**
     * The first update closes pending ordinary notes (not handover entries, no event type) still
     * marked ABZUSCHLIESSEN: it copies seit into bis and locks them. The second update locks every
     * pending event note without touching bis.
     */
    @Override
    public void closeNotizen(String bis) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL(" UPDATE Notiz" + " SET bis = seit" + "   , editierbar = 0" + " WHERE zuÜbertragen = 1" + "   AND istÜbergabebuchEintrag = 0" + "   AND ereignisTypId"
                              + " IS NULL" + "   AND bis = 'ABZUSCHLIESSEN';");
        //schließt alle Events
        sqLiteDatabase.execSQL(" UPDATE Notiz" + " SET editierbar = 0" + " WHERE zuÜbertragen = 1" + "   AND ereignisTypId"
                               + " IS NOT NULL;");
        // The bis argument is written into the bis column. Only event notes that are still to be
        // transferred and still marked 'ABZUSCHLIESSEN' receive it.
        String sql = //
                "UPDATE Notiz"//
                        + " SET bis = ?"//
                        + " WHERE zuÜbertragen = 1"//
                        + "   AND ereignisTypId IS NOT NULL"//
                        + "   AND bis = 'ABZUSCHLIESSEN';";
        sqLiteDatabase.execSQL(sql, new String[]{bis});
    }

    /**
     * Guarantees at most one image per urlkey, which findImageFromUrl checks by assertion.
     */
    @Override
    public void replaceImageFromUrl(ImageFromUrl image) {
        final SQLiteDatabase db = getWritableDatabase();
        final Cursor cursor = cupboard().withDatabase(db).query(ImageFromUrl.class)
                .withSelection(ImageFromUrl.fieldNameIstUrlKey() + " = ?", image.urlkey()).getCursor();
        try {
            // vorhandenes Bild zum selben urlkey zuerst entfernen
            if (cursor.getCount() > 0) {
                final DatabaseCompartment compartment = cupboard().withDatabase(db);
                final String column = ImageFromUrl.fieldNameIstUrlKey();
                compartment.delete(ImageFromUrl.class, column + " = ?", image.urlkey());
            }
            image.enforceNewDBEntry();
            cupboard().withDatabase(db).put(image);
        } finally {
            cursor.close();
        }
    }

    /**
     * Requires image data, checked by assertion, and returns the _id of the stored row.
     */
    @Override
    public final long insertWundFoto(WundFoto foto) {
        Assertions.assertNotNull(foto.bilddaten(), "Speichern eines Wundfotos ohne Bilddaten.");
        final SQLiteDatabase db = getWritableDatabase();
        foto.enforceNewDBEntry();
        return cupboard().withDatabase(db).put(foto);
    }

    /**
     * Linear scan for the entry whose tid equals the argument; the first match wins and null means
     * none.
     */
    @Override
    public final ZuErfassendeVitalwerte findZuErfassendeVitalwerte(final TaetigkeitsId tid) {
        for (final ZuErfassendeVitalwerte zuErfassendeVitalwerte : cupboard().withDatabase(getReadableDatabase())//
                .query(ZuErfassendeVitalwerte.class).list()) {
            if (tid.equals(zuErfassendeVitalwerte.getTid())) {
                return zuErfassendeVitalwerte;
            }
        }
        return null;
    }

    /**
     * Each temporary wound photo goes through deleteWundFoto, which also removes its id from the
     * history entry that lists it.
     */
    public final void deleteTemporaereWundFotos() {
        final SQLiteDatabase db = getWritableDatabase();
        for (WundFoto foto : cupboard().withDatabase(db).query(WundFoto.class).list()) {
            if (foto.istTemporär()) {
                deleteWundFoto(foto.id());
            }
        }
    }

    /**
     * Returns the single image for urlKey or null. More than one row trips the assertion, after
     * which the first row is used.
     */
    @Override
    public ImageFromUrl findImageFromUrl(String urlKey) {
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = cupboard().withDatabase(db).query(ImageFromUrl.class)
                .withSelection(ImageFromUrl.fieldNameIstUrlKey() + " = ?", urlKey).getCursor();
        ImageFromUrl image;
        try {
            if (cursor.getCount() > 0) {
                Assertions.assertLessThan(cursor.getCount(), 2, "Es darf nur ein Bild pro urlkey geben!");
                image = cupboard().withCursor(cursor).list(ImageFromUrl.class).get(0);
            } else {
                image = null;
            }
        } finally {
            cursor.close();
        }
        return image;
    }

    /**
     * The handover-book counterpart of the first update in closeNotizen: pending entries still
     * marked ABZUSCHLIESSEN get bis = seit and become read-only.
     */
    @Override
    public void closeUebergabebuchEintraege() {
        final SQLiteDatabase db = getWritableDatabase();

        //setzt alle Übergabebücher zu
        db.execSQL(" UPDATE Notiz" + " SET bis = seit" + "   , editierbar = 0" + " WHERE zuÜbertragen = 1" + "   AND istÜbergabebuchEintrag = 1" + "   AND bis = 'ABZUSCHLIESSEN';");
    }

    /**
     * Imports history entries from the backend inside one transaction. An entry is stored only
     * when no row has its wvid yet and the entry names a wound wid. wundeLokaleId is resolved from
     * that wid and stays null when the wound is not stored locally.
     */
    @Override
    public final void insertWundverlaufEintraege(Set<WundverlaufEintrag> eintraege) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (WundverlaufEintrag eintrag : eintraege) {
            final BackendId wvid = eintrag.getWvid();
            String wundeId = null;
            final String wundverlaufId = wvid != null ? eintrag.getWvid().get() : null;
            final WundverlaufEintrag vorhanden = cupboard().withDatabase(db)
                    .query(WundverlaufEintrag.class).withSelection("wvid = ?", wundverlaufId).get();
            if (eintrag.getWid() != null) {
                wundeId = eintrag.getWid().get();
            }
            // nur neue Eintraege zu bekannten Wunden speichern
            if (vorhanden == null && wundeId != null) {
                eintrag.setWundeLokaleId(findWundeId(wundeId));
                cupboard().withDatabase(db).put(eintrag);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts the customer's wounds that have at least one history entry not read by backendId,
     * which hasUngelesenenWundverlauf passes on as the reader's mid.
     */
    @Override
    public int countUngeleseneWunden(BackendId backendId, BackendId kundeId) {
        int count = 0;
        for (Wunde wunde : listWundenByKunde(KundenId.vomBackend(kundeId))) {
            if (hasUngelesenenWundverlauf(wunde.id(), backendId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Filters all appointments in Java on getKids, so the cost grows with the total number of
     * stored appointments.
     */
    @Override
    public final Collection<Termin> findTermineByKunde(BackendId kundeId) {
        final List<Termin> termine = cupboard().withDatabase(getReadableDatabase()).query(Termin.class).list();
        final ArrayList<Termin> result = new ArrayList<>();
        for (Termin termin : termine) {
            if (termin.getKids().contains(kundeId)) {
                result.add(termin);
            }
        }
        return result;
    }

    @Override
    public final void deleteAllZuErfassendeVitalwerte() {
        cupboard().withDatabase(getWritableDatabase()).delete(ZuErfassendeVitalwerte.class, "");
    }

    @Override
    public Collection<Bewilligung> findBewilligungenByKunde(BackendId kundeId) {
        final SQLiteDatabase db = getReadableDatabase();
        return cupboard().withDatabase(db).query(Bewilligung.class).withSelection("kid = ?", kundeId.get()).list();
    }

    @Override
    public WundversorgungPdf findWundversorgungPdf(BackendId pdfId) {
        return cupboard().withDatabase(getReadableDatabase()).query(WundversorgungPdf.class)
                .withSelection("pdfId = ?", pdfId.get()).get();
    }

    @Override
    public final void deleteChatNachrichtDraft(String roomKey) {
        final String column = ChatNachrichtDraft.fieldNameIstRoomKey();
        deleteWhere(ChatNachrichtDraft.class, column + " = ?", roomKey);
    }

    /**
     * The same sendable filter as listEreignisVerlauf, applied to risk history: linked to a risk
     * rid, no rvid yet, and marked übertragbar.
     */
    @Override
    public Collection<RisikoVerlaufEintrag> findUebertragbareRisikoVerlaufEintraege() {
        final SQLiteDatabase db = getReadableDatabase();
        final Collection<RisikoVerlaufEintrag> result = new ArrayList<>();
        for (RisikoVerlaufEintrag eintrag : cupboard().withDatabase(db).query(RisikoVerlaufEintrag.class).list()) {
            if (eintrag != null && eintrag.getRid() != null && eintrag.getRvid() == null && eintrag.getübertragbar()) {
                result.add(eintrag);
            }
        }
        return result;
    }

    /**
     * Replaces the log for the same tid and kid inside a transaction; findAuslagenProtokoll2 does
     * the matching, so kid must match as well. A log without tid is always added.
     */
    @Override
    public final void saveAuslagenProtokoll(AuslagenProtokoll protokoll) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // ein vorhandenes Protokoll zur selben Taetigkeit wird ersetzt
        if (protokoll.getTid() != null) {
            final AuslagenProtokoll vorhanden = findAuslagenProtokoll2(protokoll.getTid(), protokoll.getKid());
            if (vorhanden != null) {
                cupboard().withDatabase(db).delete(vorhanden);
            }
        }
        protokoll.enforceNewDBEntry();
        cupboard().withDatabase(db).put(protokoll);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public final void deleteSessionTokens() {
        cupboard().withDatabase(getWritableDatabase()).delete(SessionToken.class, null);
    }

    /**
     * Moves Mediplan photos from status Löschbar to Übertragbar and returns the number of rows
     * changed; listMediplanFotos returns only Übertragbar photos.
     */
    @Override
    public int markLoeschbareMediplanFotosUebertragbar() {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues(1);
        values.put("status", MediplanFoto.Status.Übertragbar.toString());
        return cupboard().withDatabase(db)
                .update(MediplanFoto.class, values, "status = ?", MediplanFoto.Status.Löschbar.toString());
    }

    /**
     * Records the backend fotoid and status Übertragen, using WundFoto's status text, for one SIS
     * photo by _id. Returns whether a row changed. listSisAnhangFotos selects Übertragbar, so the
     * photo no longer appears there.
     */
    @Override
    public boolean setSisAnhangFotoUebertragen(Long cupboardId, BackendId fotoId) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues(2);
        values.put("fotoid", fotoId.get());
        values.put("status", WundFoto.Status.Übertragen.toString());
        final DatabaseCompartment compartment = cupboard().withDatabase(db);
        final String column = BaseFieldsIdTimestamp.fieldNameCupboardId();
        final String idValue = String.valueOf(cupboardId);
        return compartment.update(SisAnhangFoto.class, values, column + " = " + idValue) > 0;
    }

	/**
	 * Stores an appointment, first keeping the stored service order in step when the appointment
	 * belongs to the current employee. A changed appointment matching an activity by planungsTid
	 * is moved when it has a start time and removed when it has none. A changed one without a
	 * match but with a start time is added as an unplanned activity, and so is a new one with a
	 * start time. A StorageException only skips the order update; the appointment is put in every
	 * case.
	 */
	@Override
	public final long insertTermin(final Termin termin, final boolean istNeuerTermin) {
		try {
			final Mitarbeiter mitarbeiter = getMitarbeiter();
			// Ownership compares the appointment's mid string with the stored employee's mid; when
			// either is null the appointment is not treated as the user's.
			final boolean istTerminDesBenutzers =
				mitarbeiter != null && termin.getMid() != null && getMitarbeiter().getMid() != null
					&& Objects.equals(termin.getMid().get(), getMitarbeiter().getMid());
			// An appointment counts as timed only when beginn is set and DateFormatter reports a
			// time part in it.
			final boolean hatBeginnzeit = termin.getBeginn() != null && DateFormatter.hasTime(termin.getBeginn());

			if (istTerminDesBenutzers) {
				final DienstauftragBase dienstauftragBase = findDienstauftragBase();
				if (dienstauftragBase == null) {
					throw new StorageException(null, "DienstauftragBase not found");
				}
				final List<Taetigkeit> taetigkeiten = loadDienstauftragTaetigkeiten(dienstauftragBase.daid(), new HashSet<>());
				final Dienstauftrag dienstauftrag = getDienstauftrag();

				if (!istNeuerTermin) {
					boolean istBestaetigt = false;
					for (final Taetigkeit taetigkeit : taetigkeiten) {
						// The match compares the activity's planungsTid as text with the
						// appointment tid, so planungsTid 123 matches tid "123".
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
							break;
						}
					}
					if (!istBestaetigt && hatBeginnzeit) {
						// Verschiebe bestehenden Termin, der jetzt eine Uhrzeit hat
						// prüfe, ob Termin eine WG berührt
						final Map<Kunde, Kundeninfo> kundeninfoMap = getKundenMitInfo(termin);
						// More than one customer with stored info makes the activity a WG
						// activity. Customers without a KundeMitInfo row do not count toward the
						// size.
						final TaetigkeitsTyp tätigkeitsTyp = kundeninfoMap.size() > 1 ? TaetigkeitsTyp.WG : TaetigkeitsTyp.VERSORGUNG;
						Logger.getLogger().verbose(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
							"Verschiebe bestehenden Termin mit tid " + termin.getTid() + " in den Dienstauftrag");
						// As in the new-termin branch, a non-numeric tid is kept as -1.
						int verschobeneTid;
						try {
							verschobeneTid = Integer.parseInt(termin.getTid().get());
						} catch (NumberFormatException e) {
							Logger.getLogger().info(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",
								"Error parsing " + termin.getTid().get());
							verschobeneTid = -1;
						}
						dienstauftrag.terminHinzufügen(Taetigkeit.ungeplanterTermin(verschobeneTid, tätigkeitsTyp,
							termin.uhrzeitBeginn(), termin.uhrzeitEnde(), termin.getTitel(), kundeninfoMap, termin.getKundenBewilligungen()));
					}
					// The order is saved on every changed-appointment path, including the one
					// where no branch modified it.
					saveDienstauftrag(new Dienstauftrag.StorageConverter(dienstauftrag));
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
						tid = -1;
					}
					dienstauftrag.terminHinzufügen(Taetigkeit.ungeplanterTermin(tid, TaetigkeitsTyp.VERSORGUNG,
						termin.uhrzeitBeginn(), termin.uhrzeitEnde(), termin.getTitel(), getKundenMitInfo(termin), termin.getKundenBewilligungen()));
					saveDienstauftrag(new Dienstauftrag.StorageConverter(dienstauftrag));
				}
			}
		} catch (StorageException e) {
			Logger.getLogger().warn(4, "NorlaniaCupboard.speichereTerminÄndereDienstauftrag",  e.getMessage());
		}
		// The appointment itself is stored whatever happened to the order; put inserts it or
		// replaces the row with its _id.
		final SQLiteDatabase db = getWritableDatabase();
		return cupboard().withDatabase(db).put(termin);
	}
	@Override
	public final void deleteAllLeistungsKommentare() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		cupboard().withDatabase(writableDatabase).delete(LeistungsKommentar.class, null);
	}

	/**
	 * Liefert alle Fotos, die zum Upload bereit sind. Dies erfolgt durch Auswertung der
	 * zugehörigen Verlaufseinträge, falls vorhanden.
	 */
	@Override
	public final Collection<WundFoto> listWundFotos() {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final Collection<WundFoto> ergebnis = new ArrayList<>();
		final List<WundFoto> wundFotoDatabaseCursor = cupboard().withDatabase(readableDatabase).query(WundFoto.class).withSelection(WundFoto.fieldNameIstStatus() + " = ?", WundFoto.Status.Übertragbar.toString())
			.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId() + " asc").list();
		for(final WundFoto f: wundFotoDatabaseCursor) {
			final WundverlaufEintrag eintrag = findWundverlaufByWundFoto(f.id());
			// A photo listed by no history entry, or by one already known to the backend (wvid
			// set), is ready. A photo whose entry still waits for its wvid is held back.
			if (eintrag == null || eintrag.getWvid() != null) {
				ergebnis.add(f);
			}
		}
		return ergebnis;
	}

	/**
	 * Rebuilds all vital values from their attributes and returns the first whose options contain
	 * an equal attribute, or null.
	 */
	@Override
	public final Vitalwert findVitalwertByAttribut(final VitalwertAttribut attribut) {
		for (final Vitalwert vitalwert : this.listVitalwerte()) {
			for (VitalwertAttribut putativeSame : vitalwert.optionen) {
				if (putativeSame.equals(attribut)) {
					return vitalwert;
				}
			}
		}
		return null;
	}

	/**
	 * Wipes every customer-related table, from KundeMitInfo through customer properties. Notes,
	 * appointments and the service order are not part of this.
	 */
	@Override
	public final void deleteAllKundenDaten() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		cupboard().withDatabase(writableDatabase).delete(KundeMitInfo.class, "");
		deleteWundDaten();
		deleteRisiken();
		deleteSisDaten();
		deleteMediplanDaten();
		deleteAllMassnahmen();
		deleteAllBewilligungen();
		deleteAllLeistungsnachweise();
		deleteAllKundenspezifischeGrenzwerte();
		deleteAllKundenEigenschaft();
	}

	/**
	 * Works on either the hand-out or the order table. It scans all rows of clazz for the first
	 * whose activity and customer ids both equal the arguments, and closes the cursor on every
	 * exit.
	 */
	@Override
	public <T extends AbstractArtikelAbgabeOderBestellung> T findArtikelAbgabe(final TaetigkeitsId tid,
		final BackendId kid, Class<T> clazz) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final Cursor abgaben = cupboard().withDatabase(readableDatabase).query(clazz).getCursor();
		try {
			for (final T abgabe : cupboard().withCursor(abgaben).iterate(clazz)) {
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
	public void deleteAllDynamischeKacheln() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		cupboard().withDatabase(writableDatabase).delete(DynamischeKachel.class, "");
	}

	/**
	 * Returns the history entries linked through notizLokaleId to the given local note id; no time
	 * filter is applied.
	 */
	@Override
	public List<EreignisVerlaufEintrag> listEreignisVerlaufSince(final long dailyNoticeNoteId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(EreignisVerlaufEintrag.class).withSelection("notizLokaleId = ?", String.valueOf(dailyNoticeNoteId)).list();
	}

	@Override
	public void deleteAllTelefonate() {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		cupboard().withDatabase(writableDatabase).delete(Telefonat.class, "");
	}

	@Override
	public void savePlanungsaenderung(Planungsaenderung objekt) {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		objekt.enforceNewDBEntry();
		cupboard().withDatabase(writableDatabase).put(objekt);
	}

	/**
	 * Handover-book entries whose seit is on or after the date three calendar months back, reduced
	 * to those addressed to berid or to everyone. The comparison is on text, so seit must use
	 * DateHelper.formatDate's format.
	 */
	@Override
	public List<Notiz> listUebergabebuchEintraege(final BackendId berid) {
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -3);
		final String dreiMonateAltesDatum = DateHelper.formatDate(calendar.getTimeInMillis());

		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final List<Notiz> notizen = cupboard().withDatabase(readableDatabase).query(Notiz.class)
			.withSelection("istÜbergabebuchEintrag = 1 AND seit >= ?", dreiMonateAltesDatum)
			.list();
		return filtereNotizenNachBerid(notizen, berid);
	}


	@Override
	public SisAnhangFoto findSisAnhangFotoById(final long sisAnhangId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).get(SisAnhangFoto.class, sisAnhangId);
	}

	/**
	 * Writes art and artId from the catalogue entry, plus ort, ortId and anmerkung, in one partial
	 * update of the wound with that _id.
	 */
	@Override
	public final void saveKatalogeintrag(final long wundeId, final Katalogeintrag katalogeintrag, final String ort, final String ortid, final String wundart) {
		final ContentValues cv = new ContentValues(4);
		cv.put("art", katalogeintrag.kurzbezeichner);
		cv.put("artId", katalogeintrag.id);
		cv.put("ort", ort);
		cv.put("ortId", ortid);
		cv.put("anmerkung", wundart);
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).update(Wunde.class, cv, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(wundeId));
	}

	/**
	 * Löscht Wundfotos, die älter als die konfigurierte Anzahl Tage sind. Fotos, deren Verlaufseintrag
	 * zu einer noch nicht abgeschlossenen oder nicht gefundenen Wunde gehört, bleiben erhalten.
	 */
	final void removeExpiredWundFotos() {
		final long nowInTime = Services.getClock().currentTimeMillis();
		final long days = Config.getIntValue(AppSettings.binariesDiscardDays);
		// Cutoff example: 7 days configured gives now minus 604,800,000 ms, and photos with a
		// refTime below it are candidates.
		final long ausflugsZeit = nowInTime - TimeUnit.DAYS.toMillis(days);
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final List<WundFoto> cursor = cupboard().withDatabase(readableDatabase).query(WundFoto.class)
			.withSelection(WundFoto.fieldNameIstRefTime() + " < ?", String.valueOf(ausflugsZeit))
			.list();
		for (final WundFoto fliehendesFoto : cursor) {
			final Long id = fliehendesFoto.id();
			if (id != null) {
				final WundverlaufEintrag zugehVerlaufEintrag = findWundverlaufByWundFoto(id);
				// A photo without a history entry, or whose entry lacks a wid, is deleted once
				// expired.
				if (zugehVerlaufEintrag == null || zugehVerlaufEintrag.getWid() == null) {
					// Keine zugehörige Wunde
				} else {
					final Wunde wunde = findWunde(zugehVerlaufEintrag.getWid());
					if (wunde == null || !wunde.istAbgeschlossen()) {
						continue;
					}
				}
				cupboard().withDatabase(getWritableDatabase()).delete(WundFoto.class, id);
			}
		}
	}

	/**
	 * Vital values are not stored as rows of their own: Vitalwert.from groups the stored attribute
	 * rows into values, and the iterable is closed afterwards.
	 */
	@Override
	public List<Vitalwert> listVitalwerte() {
		final SQLiteDatabase db = getReadableDatabase();
		QueryResultIterable cu = null;
		try {
			cu = cupboard().withDatabase(db).query(VitalwertAttribut.class).query();
			return Vitalwert.from(cu);
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
	}

	/**
	 * Keeps one draft per room: the room's existing draft is deleted before the new one is put.
	 */
	@Override
	public final void saveChatDraft(final ChatNachrichtDraft chatDraft) {
		final SQLiteDatabase db = getWritableDatabase();
		deleteChatNachrichtDraft(chatDraft.getRoomKey());
		chatDraft.enforceNewDBEntry();
		cupboard().withDatabase(db).put(chatDraft);
	}

	/**
	 * Returns bookings not yet marked as transmitted. The Java check applies the same condition
	 * again to the loaded objects.
	 */
	@Override
	public BuchungSerialisiertNorlania2[] listBuchungen() {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final Cursor cursor = cupboard().withDatabase(readableDatabase).query(BuchungSerialisiertNorlania2.class)
			.withSelection(BuchungSerialisiertNorlania2.fieldNameIstÜbertragen() + " = 0")
			.getCursor();
		try {
			final Iterable<BuchungSerialisiertNorlania2>				gefundene			= cupboard().withCursor(cursor).iterate(BuchungSerialisiertNorlania2.class);

			final List<BuchungSerialisiertNorlania2>				ergebnis = new LinkedList<>();
			for (final BuchungSerialisiertNorlania2 abCookie : gefundene) {
				if (!abCookie.istÜbertragen()) {
					ergebnis.add(abCookie);
				}
			}
			return ergebnis.toArray(new BuchungSerialisiertNorlania2[ergebnis.size()]);
		} finally {
			cursor.close();
		}

	}

	/**
	 * Flattens the values into their attributes through Vitalwert.attributes, inserts each as a
	 * row of its own and returns the new _ids in insertion order.
	 */
	@Override
	public List<Long> insertVitalwerte(final Iterable<Vitalwert> vitals) {
		final SQLiteDatabase db = getWritableDatabase();
		final List<Long> inserted = new ArrayList<>();
		for (final VitalwertAttribut vitalwert : Vitalwert.attributes(vitals)) {
			vitalwert.enforceNewDBEntry();
			final long logik = cupboard().withDatabase(db).put(vitalwert);
			inserted.add(logik);
		}
		return inserted;
	}


	@Override
	public Notiz findNotiz(final long id) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).get(Notiz.class, id);
	}

	/**
	 * Returns the wound's newest history entry that has a PDF, by descending zeit, or null.
	 */
	@Override
	public final WundverlaufEintrag findWundverlauf(final long wundeLokaleId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(WundverlaufEintrag.class)
		     .withSelection("wundeLokaleId = ? AND pdfId IS NOT NULL", String.valueOf(wundeLokaleId))
		     .orderBy("zeit desc").get();
	}

	/**
	 * Non-event notes of the customer; filtereAktuelleNotizen drops closed notes past their
	 * retention.
	 */
	@Override
	public List<Notiz> listNotizenForKunde(BackendId kidWert) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		final List<Notiz> kid = cupboard().withDatabase(readableDatabase).query(Notiz.class)
		              .withSelection("kid = ? AND ereignisTypId IS NULL", kidWert.get())
		              .list();
		return filtereAktuelleNotizen(kid);
	}

	@Override
	public void deleteAllMitarbeiter() {
		final SQLiteDatabase wdb = getWritableDatabase();
		deleteAllMitarbeiter(wdb);
	}

	/**
	 * Upserts customers by kid. An object that matches a stored kid takes over that row's _id, so
	 * the bulk put replaces the row; the others are inserted. A null collection is ignored.
	 */
	@Override
	public final void saveKundeMitInfo(final Collection<KundeMitInfo> kundeMitInfos) {
		if (kundeMitInfos != null) {

			for (final KundeMitInfo kundeMitInfo : kundeMitInfos) {
				final KundeMitInfo vorhanden = findKundeMitInfo(kundeMitInfo.kid());
				if (vorhanden != null) {
					kundeMitInfo.setId(vorhanden.id());
				}
			}

			final SQLiteDatabase writableDatabase = getWritableDatabase();
			cupboard().withDatabase(writableDatabase).put(kundeMitInfos);
		}
	}

	/**
	 * Selects the Mediplan photo whose fotoid column equals the given id.
	 */
	@Override
	public MediplanFoto findMediplanFoto(final BackendId kid) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(MediplanFoto.class).withSelection("fotoid = ?", kid.get()).get();
	}

	/**
	 * Sets the page count on the customer's Mediplan photos taken at exactly refTime; zero, one or
	 * several rows may match.
	 */
	@Override
	public final void setMediplanFotoSeiten(final BackendId kid, final long refTime, final int maxPage) {
		final ContentValues cv = new ContentValues(1);
		cv.put("seiten", maxPage);
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db)
			.update(MediplanFoto.class, cv, "kid = ? AND refTime = ?", kid.get(), String.valueOf(refTime));
	}

	/**
	 * A null serverKey returns every sample; otherwise only the samples of that server key are
	 * returned. The cursor is closed in finally.
	 */
	@Override
	public StatisticsSample[] listStatisticsSamples(final String serverKey) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		Cursor cu = null;
		try {
			if (serverKey == null) {
				cu = cupboard().withDatabase(readableDatabase).query(StatisticsSample.class).getCursor();
			} else {
				cu = cupboard().withDatabase(readableDatabase).query(StatisticsSample.class)
					.withSelection(StatisticsSample.fieldName() + " = ?", serverKey)
					.getCursor();
			}

			final List<StatisticsSample> ergebnis = cupboard().withCursor(cu).list(StatisticsSample.class);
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
		return cupboard().withDatabase(readableDatabase).query(Massnahmenplanung.class).withSelection("manplid = ?", backendId.get()).get();
	}

	/**
	 * Replaces the row for the same activity and customer in the table of abgabe's concrete class:
	 * any match is deleted before the new row is put.
	 */
	@Override
	public <T extends AbstractArtikelAbgabeOderBestellung> void saveArtikelAbgabe(final T abgabe) {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		final T vorhandenerEintrag = findArtikelAbgabe(abgabe.tätigkeitsId(), abgabe.kundenId(), (Class<T>) abgabe.getClass());
		if (vorhandenerEintrag != null) {
			cupboard().withDatabase(writableDatabase).delete(vorhandenerEintrag);
		}
		abgabe.enforceNewDBEntry();
		cupboard().withDatabase(writableDatabase).put(abgabe);
	}

	/**
	 * Puts a SIS collection in a transaction. For a stored collection not yet flagged as changed,
	 * a difference found by hasBeenChangedSince sets the flag and raises the version by one, so
	 * version 3 becomes 4; an already flagged collection keeps its version. When the collection
	 * has a sisid, it is copied into all of its attachments.
	 */
	@Override
	public long insertSammlung(StrukturierteInformationsSammlung sisNeu) {
		final Long id = sisNeu.id();
		if (id != null) {
			final StrukturierteInformationsSammlung sisVorhanden = getStrukturierteInformationsSammlung(id);
			if (!sisVorhanden.getGeändert() && sisNeu.hasBeenChangedSince(sisVorhanden)) {
				sisNeu.setGeändert(true);
				sisNeu.setVersion(sisNeu.getVersion() + 1);
			}
		}
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		long ergebnis = cupboard().withDatabase(db).put(sisNeu);
		if (sisNeu.getSisid() != null) {
			// Backend-Id der Sammlung in alle ihre Anhänge übernehmen
			final ContentValues cv = new ContentValues(1);
			backendIdConverter().toContentValue(sisNeu.getSisid(), "sisid", cv);
			final Collection<StrukturierteInformationsSammlungAnhang> anhäng = listSammlungAnhaenge(ergebnis);
			for (StrukturierteInformationsSammlungAnhang anhang : anhäng) {
				updateSammlungAnhaenge(anhang.id(), cv);
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return ergebnis;
	}

	/**
	 * Returns the single customer row for kid, or null. More than one row trips the assertion,
	 * after which the first row is used. The cursor is closed in finally.
	 */
	@Override
	final public KundeMitInfo findKundeMitInfo(final BackendId kid) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		KundeMitInfo ergebnis = null;
		final String idString = kid == null ? null : kid.get();
		final Cursor cu = cupboard().withDatabase(readableDatabase).query(KundeMitInfo.class)
			.withSelection(KundeMitInfo.fieldNameIstKid() + " = ?", idString)
			.getCursor();
		try {
			if (cu.getCount() > 0) {
				Assertions.assertLessThan(cu.getCount(), 2, "Es darf nur einen Kunden je kid geben");
				final List<KundeMitInfo> ergebnisList = cupboard().withCursor(cu)
					.list(KundeMitInfo.class);
				ergebnis = ergebnisList.get(0);
			}
		} finally {
			cu.close();
		}
		return ergebnis;
	}

	/**
	 * Resets the Mediplan capture with this _id. The backend id and JSON are cleared, the
	 * medication and photo-id arrays become empty serialized arrays, the photo flag is cleared and
	 * the row is marked changed. That places it in listMediPlanErfassungen's selection of changed
	 * non-photo captures.
	 */
	@Override
	public final void clearMediPlanErfassung(final long wundeId) {
		final ContentValues cv1 = new ContentValues(1);
		cv1.put("mplid", (String) null);
		cv1.put("mediPlanJson", (String) null);
		// ContentValues stores Boolean values as 1 and 0, which matches selections such as
		// geändert = 1 and istMediplanFoto = 0.
		cv1.put("geändert", Boolean.TRUE);
		cv1.put("istMediplanFoto", Boolean.FALSE);
		final FieldConverter<Dalretor[]> arrayconv = serializableConverter(Dalretor[].class);
		arrayconv.toContentValue(new Dalretor[0], "medikationen", cv1);
		final FieldConverter<Long[]> longarrayconv = serializableConverter(Long[].class);
		longarrayconv.toContentValue(new Long[0], "lokaleFotoIds", cv1);

		final FieldConverter<BackendId[]> backendarrayconv = serializableConverter(BackendId[].class);
		backendarrayconv.toContentValue(new BackendId[0], "backendFotoIds", cv1);

		final SQLiteDatabase writableDatabase = getWritableDatabase();
		cupboard().withDatabase(writableDatabase).update(MediPlanErfassung.class, cv1, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?", String.valueOf(wundeId));
	}

	/**
	 * Deletes a wound photo and removes its id from the history entry that lists it. The entry is
	 * saved again through insertWundverlauf, which also marks the remaining photos permanent.
	 * Returns whether the photo row was removed.
	 */
	@Override
	public final boolean deleteWundFoto(final Long logik) {
		final SQLiteDatabase writableDatabase = getWritableDatabase();
		final WundverlaufEintrag findWundverlaufById = findWundverlaufByWundFoto(logik);
		if(findWundverlaufById!=null) {
			final Long[] lokaleFotoIds = findWundverlaufById.getLokaleWundFotoIds();
			final List<Long> fotoidArray = lokaleFotoIds == null ? new ArrayList<>() :  new ArrayList<>(Arrays.asList(lokaleFotoIds));
			// logik is a Long, so this is remove(Object): it drops the matching id rather than an
			// index.
			fotoidArray.remove(logik);
			findWundverlaufById.setLokaleWundFotoIds(fotoidArray.toArray(new Long[]{}));
			insertWundverlauf(findWundverlaufById);
		}
		return cupboard().withDatabase(writableDatabase).delete(WundFoto.class, logik);
	}
	public PflegeberatungPdf findPflegeberatungPdf(BackendId id) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(PflegeberatungPdf.class).withSelection("pdfId = ?", id.get()).get();
	}

	/**
	 * Only expires old note read statuses and notes; photo and PDF expiry is handled by
	 * deleteExpiredFotosAndPdfs.
	 */
	@Override
	public void cleanUp() {
		deleteExpiredNotizGelesenStatus(getWritableDatabase());
	}

	@Override
	public final List<Amputation> listAmputationen(BackendId kid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = cupboard().withDatabase(db).query(Amputation.class)
				.withSelection(Amputation.fieldNameIstKid() + " = ?", kid.get()).getCursor();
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
	public final void deleteAllLeistungsnachweise() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(Leistungsnachweis.class, null);
	}

	@Override
	public final void deleteAllAktiveChatNotifications() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(AktiveChatNotification.class, "");
	}

	/**
	 * Tags each given booking with the queue id and the service-order id by _id, and returns the
	 * number of rows changed. An empty collection returns 0 before the database is opened. Every
	 * booking must already be stored, which the assertion checks.
	 */
	@Override
	public int setBuchungsqueue(Collection<BuchungSerialisiertNorlania2> buchungen,
	                           String buchungsqueueId, BackendId dienstauftragId) {
		if (buchungen.size() == 0) {
			return 0;
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(2);
		newValues.put("m_buchungsqueueId", buchungsqueueId);
		newValues.put("m_dienstauftragId", dienstauftragId.get());
		int count = 0;
		for (BuchungSerialisiertNorlania2 lokaleBuchung : buchungen) {
			Assertions.assertNotNull(lokaleBuchung.id(), "Update einer nicht gespeicherten Buchung");
			count += cupboard().withDatabase(db).update(BuchungSerialisiertNorlania2.class, newValues,
			        "_id = " + String.valueOf(lokaleBuchung.id()));
		}
		return count;
	}

	@Override
	public final void deleteAllKundenspezifischeGrenzwerte() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(KundenspezifischeGrenzwerte.class, null);
	}

	/**
	 * Puts a risk in a transaction. When the risk has a backend rid, it is copied into every
	 * history entry linked by risikoLokaleId, so those entries pass the rid filter of
	 * findUebertragbareRisikoVerlaufEintraege.
	 */
	@Override
	public long saveRisiko(Risiko risiko) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		long rowId = cupboard().withDatabase(db).put(risiko);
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

	/**
	 * Returns the first selfie for the employee cin, or null. saveSelfie keeps at most one per
	 * cin.
	 */
	@Override
	public Selfie findSelfie(String cin) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = cupboard().withDatabase(db).query(Selfie.class)
				.withSelection(Selfie.fieldNameIstMitarbeiterCin() + " = ?", cin).getCursor();
		try {
			if (c.getCount() > 0) {
				return cupboard().withCursor(c).list(Selfie.class).get(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * Keeps customers whose eigenschaften contain the given token. The break adds each customer
	 * only once, even when the token appears twice.
	 */
	@Override
	public final List<KundeMitInfo> listKundeMitInfoByEigenschaft(String name) {
		List<KundeMitInfo> personen = new ArrayList<>();
		for (KundeMitInfo p : listAllKundeMitInfo()) {
			for (String string : p.eigenschaften()) {
				if (string.equals(name)) {
					personen.add(p);
					break;
				}
			}
		}
		return personen;
	}

	/**
	 * Throws AppException instead of returning null when no registration is stored.
	 */
	@Override
	public final GeraeteRegistrierung getGeraeteRegistrierung() throws AppException {
		SQLiteDatabase db = getReadableDatabase();
		GeraeteRegistrierung registrierung = cupboard().withDatabase(db).query(GeraeteRegistrierung.class).get();
		if (registrierung == null) {
			throw new AppException("NorlaniaStorageImpl.geraeteRegistrierung: Geraeteregistrierung nicht gefunden.");
		}
		return registrierung;
	}

	/**
	 * Two passes, returning the sum of their row counts. Open local wounds (no wid, no bis) become
	 * sendable. Wounds still marked ABZUSCHLIESSEN get the given bis and become sendable when they
	 * were not yet sendable or have no wid. Example: 2 new local wounds and 1 to close give 3.
	 */
	@Override
	public int markWundenUebertragbar(String bis) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(1);
		newValues.put("übertragbar", true);
		int geaendert = cupboard().withDatabase(db).update(Wunde.class, newValues,
		        "übertragbar = 0 AND wid IS NULL AND bis IS NULL");
		newValues = new ContentValues(2);
		newValues.put("übertragbar", true);
		newValues.put("bis", bis);
		geaendert += cupboard().withDatabase(db).update(Wunde.class, newValues,
		        "bis IS ? AND (übertragbar = 0 OR wid IS NULL)", "ABZUSCHLIESSEN");
		return geaendert;
	}

	/**
	 * Counts handover-book entries newer than the unread cutoff that someone other than
	 * mitarbeiterId wrote and that have no NOTIZ read status for that employee. The LEFT JOIN
	 * leaves backendId NULL exactly when no such status exists. The count stays 0 when the result
	 * has no berids column.
	 */
	@Override
	public final int countUebergaben(BackendId mitarbeiterId, BackendId kontaktNorlaniaId) {
		String seit = getUngelesenGrenze();
		SQLiteDatabase db = getReadableDatabase();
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
				int berIdsIndex = c.getColumnIndex("berids");
				if (berIdsIndex != -1) {
					while (c.moveToNext()) {
						// berids is deserialized with the same BLOB converter that Cupboard uses
						// for BackendId[] fields.
						BackendId[] targetIds = c.isNull(berIdsIndex) ? null : serializableConverter(BackendId[].class).fromCursorValue(c, berIdsIndex);
						// A missing or empty target list means the note is addressed to everyone,
						// so it counts for any contact.
						if (targetIds == null || targetIds.length == 0 || Arrays.asList(targetIds).contains(kontaktNorlaniaId)) {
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

	/**
	 * The same two passes as markWundenUebertragbar, keyed on rid instead of wid.
	 */
	@Override
	public int markRisikenUebertragbar(String bis) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(1);
		newValues.put("übertragbar", true);
		int fehlendeNorlania2Entries = cupboard().withDatabase(db).update(Risiko.class, newValues,
		        "übertragbar = 0 AND rid IS NULL AND bis IS NULL");
		newValues = new ContentValues(2);
		newValues.put("übertragbar", true);
		newValues.put("bis", bis);
		fehlendeNorlania2Entries += cupboard().withDatabase(db).update(Risiko.class, newValues,
		        "bis IS ? AND (übertragbar = 0 OR rid IS NULL)", "ABZUSCHLIESSEN");
		return fehlendeNorlania2Entries;
	}

	/**
	 * Counts the measures of the customer's plan that have no MASSNAHME read status for mdid. A
	 * missing plan, or a plan without manplid, gives 0. A measure without manid counts as read,
	 * because hasMassnahmeGelesenStatus returns true for a null id.
	 */
	@Override
	public final int countMassnahmen(BackendId mdid, BackendId zablageKid) {
		int noOfUnlinked = 0;
		Massnahmenplanung plan = findMassnahmenplanungByKunde(KundenId.vomBackend(zablageKid));
		if (plan != null && plan.getManplid() != null) {
			List<Massnahme> massen = listMassnahmen(plan.getManplid());
			for (Massnahme eintrag : massen) {
				if (!hasMassnahmeGelesenStatus(eintrag.getManid(), mdid)) {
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
	public final void updateGrundbotschaft(long kunde, String grundbotschaft) {
		SQLiteDatabase database = getWritableDatabase();
		// The parameter named kunde is used as the plan's _id. When the text equals the stored one
		// nothing is written; otherwise, including when no plan has that id, the update also
		// writes the change marker columns. grundbotschaft must not be null.
		Massnahmenplanung planung = cupboard().withDatabase(database).query(Massnahmenplanung.class)
				.withSelection(BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + kunde)
				.get();
		if (planung != null && grundbotschaft.equals(planung.getGrundbotschaft())) {
			// nichts tun, Grundbotschaft ist unverändert
		} else {
			ContentValues cv = buildAenderungValues();
			cv.put("grundbotschaft", grundbotschaft);
			cupboard().withDatabase(database).update(Massnahmenplanung.class, cv, BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + kunde);
		}
	}

	/**
	 * Sendable wound history: entries tied to a wound wid, not yet known to the backend (no wvid)
	 * and marked übertragbar.
	 */
	@Override
	public Collection<WundverlaufEintrag> listWundverlaufe() {
		SQLiteDatabase db = getReadableDatabase();
		Collection<WundverlaufEintrag> result = new ArrayList<>();
		Collection<WundverlaufEintrag> allEntries = cupboard().withDatabase(db).query(
				WundverlaufEintrag.class).list();
		for (WundverlaufEintrag eintrag : allEntries) {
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
		return cupboard().withDatabase(db).update(WundverlaufEintrag.class, newValues, "übertragbar = 0");
	}

	@Override
	public void deleteGeraeteRegistrierung() {
		deleteAllGeraeteRegistrierung(getWritableDatabase());
	}

	/**
	 * Imports appointments in a transaction. Each appointment with a tid reuses the _id of the
	 * stored row with that tid, so put replaces it; appointments with an empty tid are skipped.
	 * Each stored appointment whose tid was not imported then goes through removeKidFromTermin,
	 * which deletes it when the given customer was its last one. Example: an import of tids {1, 2}
	 * processes a stored appointment with tid 3.
	 */
	@Override
	public final void saveTermine(BackendId id, Set<Termin> termine) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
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
		// SQLite accepts an empty NOT IN () list, so an import without any tid treats every stored
		// appointment that has a tid as no longer delivered.
		for (Termin termin : cupboard().withDatabase(db).query(Termin.class)
				.withSelection("tid IS NOT NULL AND tid NOT IN (" + TextUtils.join(",", Collections.nCopies(tids.size(), "?")) + ")",
				        tidList.toArray(new String[0])).list()) {
			removeKidFromTermin(termin, id);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public EreignisVerlaufEintrag findEreignisVerlauf(long ereignisId) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).get(EreignisVerlaufEintrag.class, ereignisId);
	}

	/**
	 * Returns the history of one risk by its local id; no time filter is applied.
	 */
	@Override
	public List<RisikoVerlaufEintrag> listRisikoVerlaufSince(long risikoCupboardId) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(RisikoVerlaufEintrag.class).withSelection(
		        "risikoLokaleId = ?",
		        String.valueOf(risikoCupboardId)).list();
	}

	@Override
	public void deleteStammdateneintrag(String art, String id) {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(Stammdateneintrag.class,
				"m_art = ? AND m_backendId = ?",
				art, id);
	}

	/**
	 * Returns the local data ids of the attachment with this _id. insertSammlungAnhang uses it to
	 * find the photos of a FOTO attachment.
	 */
	public Long[] getMediplanFotoIds(long fotoCupboard) {
		SQLiteDatabase db = getReadableDatabase();
		StrukturierteInformationsSammlungAnhang bi = cupboard().withDatabase(db).get(StrukturierteInformationsSammlungAnhang.class, fotoCupboard);
		// A missing row yields an empty array. An existing row must be a photo attachment (a
		// MEDIKATIONSPLAN attachment holds no photos).
		if (bi != null) {
			Assertions.assertFalse(bi.getType() == StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN, "Anhang ist null oder hat kann keine Fotos enthalten");
			return bi.getDatenLokaleIds();
		}
		return new Long[0];
	}

	/**
	 * Scans all MEDIPLAN attachments for one whose backend data ids contain the given id, and
	 * returns the first. saveMediPlanErfassungen passes a capture's mplid here.
	 */
	public StrukturierteInformationsSammlungAnhang findMediplanAnhang(BackendId fbaktNotiz) {
		SQLiteDatabase db = getReadableDatabase();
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

	/**
	 * Mediplan photos waiting for upload, oldest _id first.
	 */
	@Override
	public Collection<MediplanFoto> listMediplanFotos() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(MediplanFoto.class)
				.withSelection("status = ?", MediplanFoto.Status.Übertragbar.toString())
				.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId() + " asc")
				.list();
	}

	/**
	 * Deletes all Mediplan photos whose kid column equals the given id.
	 */
	@Override
	public final void deleteMediplanFotos(BackendId fotoId) {
		deleteWhere(MediplanFoto.class, "kid = ?", fotoId.get());
	}

	/**
	 * deleteWundverlauf runs for each of the customer's wounds before the wound rows go, so the
	 * photos and PDFs of their history are removed first.
	 */
	@Override
	public final void deleteWunden(BackendId cin) {
		SQLiteDatabase db = getWritableDatabase();
		for (Wunde wunde : cupboard().withDatabase(db).query(Wunde.class).withSelection("kid = ?", cin.get()).list()) {
			deleteWundverlauf(wunde.id());
		}
		cupboard().withDatabase(db).delete(Wunde.class, "kid = ?", cin.get());
	}

	@Override
	public final int deleteRequestAck(String srvseqnr) {
		SQLiteDatabase db = getWritableDatabase();
		return cupboard().withDatabase(db).delete(RequestACKNorlania2.class, RequestACKNorlania2.fieldNameSrvseqnr() + " = ?", srvseqnr);
	}

	/**
	 * Upserts by tid: an entry for the same tid lends its _id, so put replaces it.
	 */
	@Override
	public final void saveZuErfassendeVitalwerte(ZuErfassendeVitalwerte values) {
		if (values.getTid() != null) {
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

	/**
	 * One plan per customer kid: a stored plan for that kid lends its _id, so put replaces it. kid
	 * must not be null.
	 */
	@Override
	public final void saveMassnahmenplanung(Massnahmenplanung plan) {
		SQLiteDatabase db = getWritableDatabase();
		Massnahmenplanung existingPlan = cupboard().withDatabase(db).query(Massnahmenplanung.class)
				.withSelection("kid = ?", plan.getKid().get()).get();
		if (existingPlan != null) {
			plan.setId(existingPlan.id());
		}
		cupboard().withDatabase(db).put(plan);
	}

	/**
	 * Unlike updateNamedLong, this writes the comment with a full put and sets no change marker
	 * columns.
	 */
	@Override
	public final void updateMassnahmenplanungKommentar(long lokaleId, String kommentar) {
		SQLiteDatabase db = getWritableDatabase();
		Massnahmenplanung plan = cupboard().withDatabase(db).get(Massnahmenplanung.class, lokaleId);
		if (plan != null) {
			plan.setKommentar(kommentar);
			cupboard().withDatabase(db).put(plan);
		}
	}

	/**
	 * Service records in status ÜBERTRAGBAR, the state that markLeistungsnachweiseUebertragbar
	 * moves editable records into.
	 */
	@Override
	public final List<Leistungsnachweis> listLeistungsnachweise() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Leistungsnachweis.class)
				.withSelection("status = ?", Leistungsnachweis.Status.ÜBERTRAGBAR.name())
				.list();
	}

	/**
	 * Returns the rows of the given list table whose activity id equals tid. Rows saved without an
	 * activity id are logged and skipped.
	 */
	@Override
	public <T extends AbstractNorlaniaListeEintrag> List<T> listNorlaniaListeEintraege(TaetigkeitsId tid, Class<T> eintragEquivalenceClass) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(eintragEquivalenceClass).getCursor();
		try {
			QueryResultIterable<T> itr = cupboard().withCursor(cursor).iterate(eintragEquivalenceClass);
			List<T> result = new LinkedList<>();
			for (T t : itr) {
				if (t.tätigkeitsID() == null) {
					Logger.getLogger().debug(7, "NorlaniaCupboard", "Tätigkeit mit null gespeichert");
					continue;
				}

				if (tid.equals(t.tätigkeitsID())) {
					result.add(t);
				}
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Records the backend id and status Übertragen for one Mediplan photo by _id; true when a row
	 * changed.
	 */
	@Override
	public boolean setMediplanFotoUebertragen(Long localId, BackendId backendId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues newValues = new ContentValues(2);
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

	/**
	 * Selects the notifications whose room key column equals the given value.
	 */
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

    /**
     * Loads all Pflegeberatung rows and returns the first whose tid equals the argument, or null.
     */
    @Override
    public final Pflegeberatung findPflegeberatung(TaetigkeitsId taetigkeitsId) {
        SQLiteDatabase database = getReadableDatabase();
        return cupboard().withDatabase(database).query(Pflegeberatung.class).list().stream()
                .filter(pflegeberatung -> taetigkeitsId.equals(pflegeberatung.getTid()))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void deleteVorschau() {
        SQLiteDatabase database = getWritableDatabase();
        cupboard().withDatabase(database).delete(Vorschau.class, "");
    }

    /**
     * Keeps a single session token: all stored tokens are deleted before the new one is put, so
     * getSessionId returns that one.
     */
    @Override
    public final void saveSessionToken(SessionToken token) {
        deleteSessionTokens();
        SQLiteDatabase database = getWritableDatabase();
        cupboard().withDatabase(database).put(token);
    }

    /**
     * Imports risk history in a transaction. An entry is added only when no row has its rvid and
     * it names a risk rid. risikoLokaleId is resolved from that rid and stays null for a risk not
     * stored locally.
     */
    @Override
    public void saveRisikoVerlaufEintraege(Set<RisikoVerlaufEintrag> verlaufsSet) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (RisikoVerlaufEintrag eintrag : verlaufsSet) {
            final BackendId rvid = eintrag.getRvid();
            final String vidString = rvid != null ? eintrag.getRvid().get() : null;
            RisikoVerlaufEintrag findDb = cupboard().withDatabase(db).query(RisikoVerlaufEintrag.class).withSelection("rvid = ?", vidString).get();
            final BackendId rid = eintrag.getRid();
            final String ridString = rid != null ? eintrag.getRid().get() : null;
            if (findDb == null && ridString != null) {
                Long risikoId = findRisikoId(ridString);
                eintrag.setRisikoLokaleId(risikoId);
                cupboard().withDatabase(db).put(eintrag);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the _ids of the customer's wound photos for one service order, newest timestamp
     * first, loading only the _id column. A null kid returns an empty list.
     */
    @Override
    public List<Long> listWundFotoIds(BackendId kid, BackendId daid) {
        SQLiteDatabase database = getReadableDatabase();
        List<Long> resultIds = new LinkedList<>();
        if (kid == null) {
            return resultIds;
        }
        QueryResultIterable<WundFoto> cursor =
                cupboard().withDatabase(database).query(WundFoto.class)
                        .withSelection(WundFoto.fieldNameIstKid() + " = ? AND " + WundFoto.fieldNameIstDaID() + " = ?", kid.get(), daid != null ? daid.get() : null)
                        .orderBy(BaseFieldsIdTimestamp.fieldNameTimestamp() + " DESC")
                        .withProjection(BaseFieldsIdTimestamp.fieldNameCupboardId())
                        .query();
        try {
            for (WundFoto foto : cursor) {
                resultIds.add(foto.id());
            }
        } finally {
            cursor.close();
        }
        return resultIds;
    }

    /**
     * Returns the first capture of the customer for which findSammlungAnhangByLong finds no
     * attachment, or null when every capture has one.
     */
    @Override
    public final MediPlanErfassung findMediPlanErfassung(BackendId kid) {
        SQLiteDatabase database = getReadableDatabase();
        for (MediPlanErfassung erfassung : cupboard().withDatabase(database).query(MediPlanErfassung.class).withSelection("kid = ?", kid.get()).list()) {
            if (findSammlungAnhangByLong(erfassung.id()) == null) {
                return erfassung;
            }
        }
        return null;
    }

    /**
     * Replaces all limit values of the customer in one transaction: the old ones are deleted by
     * kid and the given set is put.
     */
    @Override
    public void saveKundeGrenzwerte(Kunde kunde, Set<KundenspezifischeGrenzwerte> grenzwerte) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        deleteKundenspezifischeGrenzwerte(kunde.getKid());
        for (KundenspezifischeGrenzwerte grenzwert : grenzwerte) {
            cupboard().withDatabase(db).put(grenzwert);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A null katalogid selects entries with m_katalogid IS NULL, because "= NULL" never matches in
     * SQL. Both branches order the results by m_pos.
     */
    @Override
    public List<Stammdateneintrag> listStammdaten(String art, String katalogid) {
        SQLiteDatabase database = getReadableDatabase();
        if (katalogid == null) {
            return cupboard().withDatabase(database).query(Stammdateneintrag.class).withSelection("m_art = ? AND m_katalogid IS NULL", art).orderBy("m_pos").list();
        } else {
            return cupboard().withDatabase(database).query(Stammdateneintrag.class).withSelection("m_art = ? AND m_katalogid = ?", art, katalogid).orderBy("m_pos").list();
        }
    }

    /**
     * Resolves the approval behind a care activity. The activity with this tid must be a
     * Versorgung (istVersorgung). For its single customer, the matching approval entry supplies
     * its first measure goal, and the customer's first approval that has this goal is returned.
     * Approvals are checked only when the entry has at least one goal. A StorageException yields
     * null.
     */
    @Override
    public final Bewilligung findBewilligung(TaetigkeitsId tid) {
        try {
            DienstauftragBase dienstauftragBase = findDienstauftragBase();
            if (dienstauftragBase == null) {
                throw new StorageException(null, "DienstauftragBase not found");
            }

            List<Taetigkeit> taetigkeiten = loadDienstauftragTaetigkeiten(dienstauftragBase.daid(), new HashSet<>());
            for (Taetigkeit taetigkeit : taetigkeiten) {
                if (taetigkeit.tid.equals(tid) && taetigkeit.istVersorgung()) {
                    BackendId kid = taetigkeit.einzelKunde().getKid();
                    for (TerminKundenBewilligung kundenBewilligung : taetigkeit.kundenBewilligungen) {
                        if (Objects.equals(kundenBewilligung.getKid(), kid)) {
                            for (Bewilligung bewilligung : listBewilligungen(kid)) {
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
        return cupboard().withDatabase(database).get(RisikoVerlaufEintrag.class, risikoId);
    }

    /**
     * Imports a customer's approvals in a transaction, matched by kbid; approvals with an empty
     * kbid are skipped. Afterwards the customer's stored approvals whose kbid was not imported are
     * deleted. The first selection argument is the kid and the rest are the kbids, matching the
     * placeholder order.
     */
    @Override
    public void saveKundeBewilligungen(Kunde kunde, Set<Bewilligung> bewilligungen) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        List<String> deleteArgs = new ArrayList<>();
        deleteArgs.add(kunde.getKid().get());

        Set<String> updatedKbids = new HashSet<>();

        for (Bewilligung bewilligung : bewilligungen) {
            String kbid = bewilligung.getKbid() != null ? bewilligung.getKbid().get() : null;
            if (ValueUtils.nullToEmpty(kbid).equals("")) {
                continue;
            }
            updatedKbids.add(kbid);
            Bewilligung findDb = cupboard().withDatabase(db).query(Bewilligung.class).withSelection("kbid = ?", kbid).get();
            if (findDb != null) {
                // reuse the stored row so that the put updates it
                bewilligung.setId(findDb.id());
            }
            cupboard().withDatabase(db).put(bewilligung);
        }

        deleteArgs.addAll(updatedKbids);
        cupboard().withDatabase(db).delete(
                Bewilligung.class,
                "kid == ? AND kbid IS NOT NULL AND kbid NOT IN (" + TextUtils.join(",", Collections.nCopies(updatedKbids.size(), "?")) + ")"
                , deleteArgs.toArray(new String[deleteArgs.size()]));

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public final void deleteAllTermine() {
        SQLiteDatabase db = getWritableDatabase();
        cupboard().withDatabase(db).delete(Termin.class, "");
    }

    /**
     * Returns the first newly recorded customer whose tid array contains tid. Iteration stops at
     * the match, and the iterable is closed in finally.
     */
    @Override
    public NeuErfassterKunde findNeuErfassterKunde(TaetigkeitsId tid) {
        SQLiteDatabase database = getReadableDatabase();
        QueryResultIterable<NeuErfassterKunde> cursor =
                cupboard().withDatabase(database).query(NeuErfassterKunde.class).query();
        try {
            for (NeuErfassterKunde kunde : cursor) {
                TaetigkeitsId[] taetigkeiten = kunde.getTids();
                if (taetigkeiten != null && Arrays.asList(taetigkeiten).contains(tid)) {
                    return kunde;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the token stored for the given cin, matched against the cin column, or null.
     */
    @Override
    public final String getSessionToken(String fieldName) {
        SessionToken sessionToken = cupboard().withDatabase(getReadableDatabase())
                .query(SessionToken.class)
                .withSelection("cin = ?", fieldName)
                .get();
        return sessionToken != null ? sessionToken.getToken() : null;
    }

    /**
     * Bulk-inserts NOTIZ read statuses with one compiled statement inside a transaction, all
     * sharing one timestamp. INSERT OR IGNORE skips any row that would violate a table constraint,
     * and clearBindings resets the statement before the next row.
     */
    @Override
    public void setNotizenGelesen(List<BackendId> backendIds, BackendId mid, boolean gebucht) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO GelesenStatus" +
                " (backendId, " +
                "mid, " +
                "gebucht, " +
                "type, " +
                "m_timestamp) " +
                "VALUES(?, ?, ?, ?, ?);");
        final long timestamp = Services.getClock().currentTimeMillis();
        final String midGet = mid.get();
        for (BackendId backendId : backendIds) {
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

    /**
     * Finds the capture whose local photo ids contain fotoId. Because fotoId is a primitive long,
     * i == fotoId unboxes i and compares values rather than references.
     */
    @Override
    public MediPlanErfassung findMediPlanErfassungById(long fotoId) {
        SQLiteDatabase database = getReadableDatabase();
        for (MediPlanErfassung erfassung : cupboard().withDatabase(database).query(MediPlanErfassung.class).list()) {
            Long[] fotoIds = erfassung.getLokaleFotoIds();

            for (Long i : fotoIds) {
                if (i == fotoId)
                    return erfassung;
            }
        }
        return null;
    }

    @Override
    public final List<Massnahme> listMassnahmenByUuid(UUID pflanUuid) {
        SQLiteDatabase database = getReadableDatabase();
        return cupboard().withDatabase(database).query(Massnahme.class).withSelection(
                "manpluuid = ?", pflanUuid.toString()
        ).list();
    }

    /**
     * Writes kid into every wound whose neukundenUuid equals the first argument; neukundenUuid
     * itself is kept.
     */
    @Override
    public void replaceNeukundenUuidInWunden(String neukundenUuid, String kid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("kid", kid);

        cupboard().withDatabase(db).update(
                Wunde.class, values,
                "neukundenUuid = ?",
                neukundenUuid);
    }

    /**
     * Changed collections with a non-empty kid, the same filter that
     * findAllMassnahmenplanungForUebertragung applies to plans.
     */
    @Override
    public Collection<StrukturierteInformationsSammlung> listStrukturierteSammlungen() {
        SQLiteDatabase db = getReadableDatabase();
        return cupboard().withDatabase(db).query(StrukturierteInformationsSammlung.class)
                .withSelection(
                        "ge\u00e4ndert = 1" +
                                " AND kid IS NOT NULL" +
                                " AND kid != ''"
                )
                .list();
    }

    /**
     * Counts the customer's unread event notes newer than the unread cutoff and written by someone
     * else. A note counts as read when it has no ntzid or has a NOTIZ read status for mid. With
     * eventHistory enabled, each note's unread history entries are added through
     * countUngeleseneEreignisVerlaufEintraege. Any exception while reading ends the count and
     * returns the total so far.
     */
    @Override
    public int countUngeleseneEreignisse(BackendId mid, BackendId kid) {
        String cutoffExpression = getUngelesenGrenze();

        SQLiteDatabase database = getReadableDatabase();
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
                    // The _id column is the local note id, which history entries reference through
                    // notizLokaleId.
                    final Long ntzid = cursor.getLong(cursor.getColumnIndex("_id"));
                    final boolean gelesen = cursor.getInt(cursor.getColumnIndex("gelesen")) == 1;
                    if (!gelesen) {
                        ungelesene++;
                    }
                    if (Config.getBooleanWithDefault(AppSettings.eventHistory) && ntzid != null) {
                        ungelesene += countUngeleseneEreignisVerlaufEintraege(mid, ntzid);
                    }
                }
            } catch (Exception e) {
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
    public final void deleteMediplanDaten() {
        SQLiteDatabase db = getWritableDatabase();
        cupboard().withDatabase(db).delete(MediplanFoto.class, "");
        cupboard().withDatabase(db).delete(MediPlanErfassung.class, "");
    }

    @Override
    public final void deleteAllSchulungsumfragen() {
        final SQLiteDatabase db = getWritableDatabase();
        cupboard().withDatabase(db).delete(SchulungsumfrageBeantworteteFrage.class, null);
        cupboard().withDatabase(db).delete(Schulungsumfrage.class, null);
    }

    @Override
    public Wunde findWunde(BackendId wid) {
        SQLiteDatabase database = getReadableDatabase();
        return cupboard().withDatabase(database).query(Wunde.class).withSelection("wid = ?", wid.get()).get();
    }

    /**
     * Stamps the capture with the current time. For a photo capture of a known customer, it merges
     * into that customer's unattached capture: stored photos it no longer lists are deleted, and
     * its _id is taken over so put replaces that row. Example: stored photos {1, 2, 3} and new {2,
     * 3, 4} delete photo 1.
     */
    @Override
    public final long insertMediPlanErfassung(MediPlanErfassung medi, boolean medPlanFotos) {
        SQLiteDatabase database = getWritableDatabase();
        medi.setTimestamp(Services.getClock().currentTimeMillis());

        if (medPlanFotos) {
            BackendId kid = medi.getKid();
            if (kid != null) {
                MediPlanErfassung findDb = findMediPlanErfassung(kid);
                if (findDb != null) {
                    // drop stored photos that the new capture no longer references
                    for (Long fotoid : findDb.getLokaleFotoIds()) {
                        if (!Arrays.asList(medi.getLokaleFotoIds()).contains(fotoid)) {
                            cupboard().withDatabase(database).delete(MediplanFoto.class, fotoid);
                        }
                    }
                    medi.setId(findDb.id());
                }
            }
        }
        return cupboard().withDatabase(database).put(medi);
    }

    /**
     * Adds every app as a new row in one transaction and removes none; deleteAllCandyShopApps does
     * the clearing.
     */
    @Override
    public void saveCandyShopApps(List<CandyShopApp> apps) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (CandyShopApp app : apps) {
            app.enforceNewDBEntry();
            cupboard().withDatabase(db).put(app);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public final WundFoto findWundFotoByLong(Long fotoId) {
        SQLiteDatabase database = getReadableDatabase();
        return cupboard().withDatabase(database).get(WundFoto.class, fotoId);
    }

    @Override
    public void saveMitarbeiter(Mitarbeiter mitarbeiter) {
        saveMitarbeiter(getWritableDatabase(), mitarbeiter);
    }

    @Override
    public List<DynamischeKachel> listDynamischeKacheln() {
        SQLiteDatabase database = getReadableDatabase();
        return cupboard().withDatabase(database).query(DynamischeKachel.class).list();
    }
    /**
     * Returns all stored acknowledgements, or an empty list. The cursor is closed on both paths.
     */
    @Override
    public final List<RequestACKNorlania2> listRequestAcks() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = cupboard().withDatabase(db).query(RequestACKNorlania2.class).getCursor();
        try {
            if (cursor.getCount() > 0) {
                return cupboard().withCursor(cursor).list(RequestACKNorlania2.class);
            }
        } finally {
            cursor.close();
        }
        return new LinkedList<>();
    }
    /**
     * A new customer is looked up by neukundenUuid, an existing one by its backend kid.
     */
    @Override
    public final Massnahmenplanung findMassnahmenplanungByKunde(KundenId kunde) {
        Massnahmenplanung massnahmenplanung = kunde.getIstNeukunde()
                ? cupboard().withDatabase(getReadableDatabase()).query(Massnahmenplanung.class).withSelection("neukundenUuid = ?", kunde.getLocalId().toString()).get()
                : cupboard().withDatabase(getReadableDatabase()).query(Massnahmenplanung.class).withSelection("kid = ?", kunde.getBackendId().get()).get();
        return massnahmenplanung;
    }

    /**
     * Upserts by kid and Extremität: an existing row gets only its Abschnitt updated, and other
     * amputations are inserted. Abschnitt is written as the enum ordinal, so reordering that enum
     * would change what stored rows mean.
     */
    @Override
    public final void saveAmputationen(Amputation... amputationen) {
        SQLiteDatabase database = getWritableDatabase();
        for (Amputation a : amputationen) {
            Amputation findDb = findAmputation(a);
            if (findDb != null) {
                ContentValues values = new ContentValues(1);
                values.put(Amputation.fieldNameIstAbschnitt(), a.getAbschnitt().ordinal());
                String formatString = Amputation.fieldNameIstKid()
                        + " = ? AND " + Amputation.fieldNameIstExtremität()
                        + " = ?";
                cupboard().withDatabase(database).update(
                        Amputation.class, values,
                        formatString,
                        a.getKid().get(), String.valueOf(a.getExtremität()));
            } else {
                a.enforceNewDBEntry();
                cupboard().withDatabase(database).put(a);
            }
        }
    }

    @Override
    public final void saveRequestAck(RequestACKNorlania2 requestACKs) {
        requestACKs.enforceNewDBEntry();
        SQLiteDatabase db = getWritableDatabase();
        cupboard().withDatabase(db).put(requestACKs);
    }

    /**
     * Sets gebucht on the given read statuses by their _id; statuses without an _id are skipped.
     * listGelesenStatus returns only those not yet booked.
     */
    @Override
    public void saveGelesenStatus(List<GelesenStatus> status) {
        ContentValues values = new ContentValues(1);
        values.put("gebucht", true);
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        for (GelesenStatus gelesen : status) {
            Long id = gelesen.id();
            if (id != null) {
                String formatString = BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?";
                cupboard().withDatabase(database).update(
                        GelesenStatus.class, values,
                        formatString,
                        String.valueOf(id));
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    /**
     * Loads all customers ordered in SQL by grouping, name and first name, then sorts again with
     * KundeMitInfo.Alphabetisch; the second sort decides the returned order.
     */
    @Override
    public List<KundeMitInfo> listAllKundeMitInfo() {
        List<KundeMitInfo> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = cupboard().withDatabase(db).query(KundeMitInfo.class)
                .orderBy(KundeMitInfo.fieldNameIstGrouping() + "," +
                        KundeMitInfo.fieldNameIstName() + "," +
                        KundeMitInfo.fieldNameIstVorname()).getCursor();
        try {
            if (cursor.getCount() > 0) {
                ret.addAll(cupboard().withCursor(cursor).list(KundeMitInfo.class));
                Collections.sort(ret, new KundeMitInfo.Alphabetisch());
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    @Override
    public void deleteAllStammdaten() {
        SQLiteDatabase database = getWritableDatabase();
        DatabaseCompartment dc = cupboard().withDatabase(database);
        dc.delete(Stammdatenkatalog.class, "");
        dc.delete(Stammdateneintrag.class, "");
    }
    @Override
    public Planungsaenderung[] listPlanungsaenderungen(BackendId backendId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = cupboard().withDatabase(db).query(Planungsaenderung.class).withSelection("m_dienstauftragID = ?", backendId.get()).getCursor();

        return toPlanungsaenderungen(cursor);
    }

    @Override
    public final List<Schulungsumfrage> listSchulungsumfragen() {
        SQLiteDatabase database = getReadableDatabase();
        return cupboard().withDatabase(database).query(Schulungsumfrage.class).list();
    }

	/**
	 * Returns the first interruption whose tätigkeit().tid equals the argument, or null.
	 * findUnterbrechungByTaetigkeit instead matches unterbrocheneTid and only open interruptions.
	 */
	@Override
	public Unterbrechung findUnterbrechung(TaetigkeitsId taetigkeitId) {
		SQLiteDatabase db = getReadableDatabase();
		for (Unterbrechung unterbrechung : cupboard().withDatabase(db).query(Unterbrechung.class)
			.list()) {
			if (Objects.equals(unterbrechung.tätigkeit().tid, taetigkeitId)) {
				return unterbrechung;
			}
		}
		return null;
	}

	/**
	 * Imports history entries in a transaction. An entry is stored only when no row has its evid
	 * and it names a note ntzid. notizLokaleId is resolved from that ntzid and stays null when the
	 * note is not stored.
	 */
	@Override
	public void saveEreignisVerlaufEintraege(Set<EreignisVerlaufEintrag> eventHistory) {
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
			if (ereignisVerlaufEintragEintrag == null && ntzid != null) {
				ereignisVerlaufEintrag.setNotizLokaleId(findNotizId(ntzid));
				cupboard().withDatabase(db).put(ereignisVerlaufEintrag);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Changed captures that are not photo captures. For older rows, the version-67 upgrade derived
	 * istMediplanFoto from their photo id arrays.
	 */
	@Override
	public Collection<MediPlanErfassung> listMediPlanErfassungen() {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard()
			.withDatabase(db)
			.query(MediPlanErfassung.class)
			.withSelection("istMediplanFoto = 0 AND geändert = 1")
			.list();
	}

	/**
	 * With ueberschreiben, an existing entry with the same art and backend id lends its _id and is
	 * updated with the new entry's full content values. Without ueberschreiben, or when no entry
	 * exists, the entry is inserted. More than one existing match trips the assertion. Returns the
	 * rows written.
	 */
	@Override
	public int updateStammdateneintrag(final Stammdateneintrag stammdateneintrag, boolean ueberschreiben) {
		DatabaseCompartment dao = cupboard().withDatabase(getWritableDatabase());
		List<Stammdateneintrag> result = ueberschreiben ? dao
			.query(Stammdateneintrag.class)
			.withSelection("m_art = ? AND m_backendId = ?",
				stammdateneintrag.art(), stammdateneintrag.backendId())
			.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId())
			.list() : new LinkedList<Stammdateneintrag>();
		Assertions.assertLessEqual(result.size(), 1,
			"Violation Of primary key constraint: (" + stammdateneintrag.art() + ", " + stammdateneintrag.backendId() + ") matches " + result.size() + " entries.");
		int rowsAffected = 0;
		if (result.isEmpty()) {
			dao.put(stammdateneintrag);
			rowsAffected++;
		}
		else {
			for (Stammdateneintrag eintrag : result) {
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
	public void deleteAllKilometerstaende() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(KilometerstandEingabe.class, "");
	}

	/**
	 * Imports the measures of one plan in a transaction, reusing _ids by manid, then deletes that
	 * plan's stored measures whose manid was not imported. Unlike the other imports, measures
	 * without manid are still stored. Example: imported manids {a, b} delete a stored measure c of
	 * the same manplid.
	 */
	@Override
	public void saveMassnahmen(final Set<Massnahme> massnahmen, final BackendId manplid) {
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
			if (manid != null) importedManids.add(manid);
			if (existingMassnahme != null) massnahme.setId(existingMassnahme.id());
			cupboard().withDatabase(db).put(massnahme);
		}
		toDelete.addAll(importedManids);
		DatabaseCompartment dao = cupboard().withDatabase(db);
		String idPlaceHolder = TextUtils.join(",", Collections.nCopies(importedManids.size(), "?"));
		dao.delete(Massnahme.class,
			"manplid == ? AND manid NOT IN " + "(" + idPlaceHolder + ")",
			toDelete.toArray(new String[toDelete.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void deleteAllChatraumGelesenStatus() {
		SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(ChatraumGelesenStatus.class, "");
	}

	/**
	 * Same flow as updateStammdateneintrag, keyed on art and katalogid.
	 */
	@Override
	public int updateStammdatenkatalog(final Stammdatenkatalog stammdatenkatalog, boolean ueberschreiben) {
		DatabaseCompartment dao = cupboard().withDatabase(getWritableDatabase());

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
		saveVorschau(database, vorschau);
	}

	/**
	 * Returns the room's draft, or null; saveChatDraft keeps one per room.
	 */
	@Override
	public final ChatNachrichtDraft findChatNachrichtDraft(String istRoomKey) {
		SQLiteDatabase db = getReadableDatabase();
		List<ChatNachrichtDraft> query = cupboard().withDatabase(db).query(ChatNachrichtDraft.class)
			.withSelection(ChatNachrichtDraft.fieldNameIstRoomKey() + " = ?", istRoomKey)
			.list();
		return !query.isEmpty() ? query.get(0) : null;
	}

	@Override
	public Bewilligung findBewilligungByBackend(BackendId kbid) {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Bewilligung.class).withSelection("kbid = ?", kbid.get()).get();
	}

	/**
	 * A survey that has no _id was never stored and is ignored.
	 */
	@Override
	public final void deleteSchulungsumfrage(final Schulungsumfrage schulungsumfrage) {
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

	/**
	 * Adds each tile as a new row without removing older ones; deleteAllDynamischeKacheln does the
	 * clearing.
	 */
	@Override
	public void saveDynamischeKacheln(final List<DynamischeKachel> kacheln) {
		final SQLiteDatabase db = getWritableDatabase();
		for (final DynamischeKachel kachel : kacheln) {
			kachel.enforceNewDBEntry();
			cupboard().withDatabase(db).put(kachel);
		}
	}

	/**
	 * Returns true at the first history entry of the local wound not read by backendId, which is
	 * passed on as the reader's mid.
	 */
	@Override
	public boolean hasUngelesenenWundverlauf(final long logIdFrom, final BackendId backendId) {
		for (WundverlaufEintrag protocolEntry : listWundverlauf(logIdFrom)) {
			if (!isWundverlaufGelesen(protocolEntry, backendId)) return true;
		}
		return false;
	}

	/**
	 * Event notes of the customer; filtereAktuelleNotizen drops closed ones past their retention.
	 */
	@Override
	public List<Notiz> listAktuelleEreignisse(BackendId kundenId) {
		SQLiteDatabase db = getReadableDatabase();
		List<Notiz> notizen = cupboard().withDatabase(db).query(Notiz.class)
			.withSelection("kid = ? AND ereignisTypId IS NOT NULL", kundenId.get())
			.list();
		return filtereAktuelleNotizen(notizen);
	}

	/**
	 * Replaces the whole table of aClass: it is emptied, then the given entries are put.
	 */
	@Override
	public <T extends AbstractNorlaniaListeEintrag, U extends AbstractNorlaniaListeEintrag> void saveNorlaniaListeEintraege(final List<T> norlaniaListeEintraege, final Class<U> aClass) {
		deleteWhere(aClass, "");
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).put(norlaniaListeEintraege);
	}

	/**
	 * Rebuilds the service order from its stored base, its activities parsed from JSON and the
	 * activity logs, dropping any log whose tid is not among the loaded activities. Any Throwable,
	 * including a StorageException, leaves through rethrowUnchecked unwrapped.
	 */
	@Override
	public final Dienstauftrag getDienstauftrag() throws StorageException {
		try {
			SQLiteDatabase db = getReadableDatabase();
			DienstauftragBase dienstauftragBase = findDienstauftragBase();
			if (dienstauftragBase == null) {
				throw new StorageException(null, "DienstauftragBase not found");
			}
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
			// rethrowUnchecked always throws; writing throw in front of it lets the catch block
			// end without a return statement.
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * Puts a wound in a transaction. When the wound has a wid, it is written into every history
	 * entry linked by wundeLokaleId; listWundverlaufe needs that wid to treat an entry as
	 * sendable.
	 */
	@Override
	public final long insertWunde(final Wunde wunde) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		long row = cupboard().withDatabase(db).put(wunde);
		if (wunde.getWid() != null) {
			ContentValues update = new ContentValues(1);
			backendIdConverter().toContentValue(wunde.getWid(), "wid", update);
			List<WundverlaufEintrag> eintraege = listWundverlauf(row);
			for (WundverlaufEintrag eintrag : eintraege) {
				updateWundverlaufEintraege(eintrag.id(), update);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return row;
	}

	@Override
	public void deleteAllNorlaniaListeEintraege() {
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

	/**
	 * Deletes the activity's record and, when it references a PDF, that PDF's row and cached file.
	 */
	@Override
	public void deletePflegeberatung(TaetigkeitsId id) {
		Pflegeberatung pflegeberatung = findPflegeberatung(id);
		if (pflegeberatung != null) {
			SQLiteDatabase db = getWritableDatabase();
			cupboard().withDatabase(db).delete(pflegeberatung);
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

	/**
	 * Customers whose grouping column equals the character as a one-letter string, so 'M' matches
	 * grouping "M". The order is whatever the query returns.
	 */
	@Override
	public final List<KundeMitInfo> listKundeMitInfoByInitial(char initial) {
		List<KundeMitInfo> result = new ArrayList<>();
		final SQLiteDatabase db = getReadableDatabase();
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
	public final void deleteAllMediplanFotos() {
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(MediplanFoto.class, null);
	}

	/**
	 * Moves every record from EDITIERBAR to ÜBERTRAGBAR, both matched and written by enum name.
	 */
	@Override
	public final void markLeistungsnachweiseUebertragbar() {
		ContentValues values = new ContentValues();
		values.put("status",
			Leistungsnachweis.Status.ÜBERTRAGBAR.name());

		DatabaseCompartment dao = cupboard().withDatabase(getWritableDatabase());
		dao.update(Leistungsnachweis.class, values,
			"status = ?", Leistungsnachweis.Status.EDITIERBAR.name());
	}

	@Override
	public final void deleteMediPlanErfassungById(long id) {
		deleteById(MediPlanErfassung.class, id);
	}

	/**
	 * The order is saved only when updateOffeneTätigkeit reports a change; a missing order is
	 * logged and otherwise ignored.
	 */
	@Override
	public void updateOffeneTätigkeitInDienstauftrag(final Taetigkeit transientTaetigkeit) {
		try {
			// getDienstauftrag() throws StorageException without declaring it
			if (false) {
				throw (StorageException) null;
			}
			final Dienstauftrag dienstauftrag = getDienstauftrag();
			if (dienstauftrag.updateOffeneTätigkeit(transientTaetigkeit)) {
				saveDienstauftrag(new Dienstauftrag.StorageConverter(dienstauftrag));
			}
		}
		catch (StorageException ex) {
			Logger.getLogger().warn(4, "NorlaniaCupboard.updateOffeneTätigkeitInDienstauftrag", ex.getMessage());
		}
	}

	/**
	 * The same counting as countUngeleseneEreignisse, but over all of the customer's notes, event
	 * notes included, because this query has no ereignisTypId condition.
	 */
	@Override
	public int countUngelesenePflegeberichte(BackendId mid, BackendId kid) {
		String ungelesenCutoff = getUngelesenGrenze();
		SQLiteDatabase db = getReadableDatabase();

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
						if (Config.getBooleanWithDefault(
							AppSettings.eventHistory) && eventId != null) {
							int unreadEvents = countUngeleseneEreignisVerlaufEintraege(mid, eventId);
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

	/**
	 * Sendable wounds: those with a customer (hatKid) and marked übertragbar.
	 */
	@Override
	public Collection<Wunde> listWunden() {
		final SQLiteDatabase db = getReadableDatabase();
		Collection<Wunde> wunden = new ArrayList<>();
		Collection<Wunde> list = cupboard().withDatabase(db).query(Wunde.class).list();
		for (Wunde wunde : list) {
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

	/**
	 * Imports the customer's SIS collections in a transaction, reusing _ids by sisid and skipping
	 * entries without one. Afterwards the customer's stored collections whose sisid was not
	 * imported are deleted.
	 */
	@Override
	public void saveKundeSammlungen(Kunde kunde, Set<StrukturierteInformationsSammlung> sammlungen) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		List<String> toDelete = new ArrayList<>();
		toDelete.add(kunde.getKid().get());
		Set<String> importedIds = new HashSet<>();
		for (StrukturierteInformationsSammlung sammlung : sammlungen) {
			final String sisid = sammlung.getSisid() != null ? sammlung.getSisid().get() : null;
			if (ValueUtils.nullToEmpty(sisid).equals("")) continue;
			importedIds.add(sisid);
			StrukturierteInformationsSammlung existingSammlung = cupboard()
				.withDatabase(db)
				.query(StrukturierteInformationsSammlung.class)
				.withSelection("sisid = ?", sisid)
				.get();
			if (existingSammlung != null) {
				sammlung.setId(existingSammlung.id());
			}
			cupboard().withDatabase(db).put(sammlung);
		}
		toDelete.addAll(importedIds);

		DatabaseCompartment dao = cupboard().withDatabase(db);
		String idPlaceHolder = TextUtils.join(",", Collections.nCopies(importedIds.size(), "?"));
		dao.delete(StrukturierteInformationsSammlung.class,
			"kid == ?" + " AND " + "sisid IS NOT NULL AND " + "sisid NOT IN " + "(" + idPlaceHolder + ")",
			toDelete.toArray(new String[toDelete.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public final int deleteAllVitalwerterfassungen() {
		final SQLiteDatabase db = getWritableDatabase();
		return cupboard().withDatabase(db).delete(Vitalwerterfassung.class, "");
	}

	@Override
	public Vorschau getVorschau() {
		SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(Vorschau.class).get();
	}

	/**
	 * Counts the history entries of the local note eventId that isEreignisVerlaufGelesen judges
	 * unread for mid.
	 */
	@Override
	public int countUngeleseneEreignisVerlaufEintraege(BackendId mid, long eventId) {
		List<EreignisVerlaufEintrag> eventHistory = listEreignisVerlaufSince(
			eventId);
		int retVal = 0;
		for (EreignisVerlaufEintrag eventhistoryEntry : eventHistory) {
			if (!isEreignisVerlaufGelesen(eventhistoryEntry, mid)) {
				retVal++;
			}
		}
		return retVal;
	}

	// Runs all cleanup routines for stored photos and PDFs
	@Override
	public void deleteExpiredFotosAndPdfs() {
		removeExpiredWundFotos();
		deleteExpiredFotos();
		deleteTemporaereWundFotos();
		deleteTemporaryFotos();
		deleteExpiredPdfs();
		deleteCachedPflegeberatungPdfs();
	}

    @Override
    public int markEreignisVerlaufEintraegeUebertragbar() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues updateValues = new ContentValues(1);
        updateValues.put("übertragbar", true);
        return cupboard().withDatabase(db).update(EreignisVerlaufEintrag.class, updateValues, "übertragbar = 0");
    }

	/**
	 * Returns the first FOTO attachment whose local data ids contain localId, that is, the
	 * attachment that owns a SIS photo. findSammlungAnhang looks up an attachment by its own _id.
	 */
	@Override
	public StrukturierteInformationsSammlungAnhang findSammlungAnhangById(long localId) {
		SQLiteDatabase db = getReadableDatabase();
		List<StrukturierteInformationsSammlungAnhang> alleFelder = cupboard().withDatabase(db).query(StrukturierteInformationsSammlungAnhang.class).list();
		for (StrukturierteInformationsSammlungAnhang any : alleFelder) {
			final StrukturierteInformationsSammlungAnhang.Type anyType = any.getType();
			if (anyType == null || anyType.getContentType() != StrukturierteInformationsSammlungAnhang.ContentType.FOTO) {
				continue;
			}
			final Long[] referenzen = any.getDatenLokaleIds();
			for (Long datenRef : referenzen) {
				// datenRef == localId unboxes datenRef against the primitive long, so values are
				// compared.
				if (datenRef == localId) {
					return any;
				}
			}
		}
		return null;
	}

	/**
	 * Clears base, activities and activity logs in one transaction. saveDienstauftrag runs this
	 * inside its own transaction.
	 */
	@Override
	public final void deleteDienstauftrag() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			DatabaseCompartment dao = cupboard().withDatabase(db);
			dao.delete(DienstauftragBase.class, "");
			dao.delete(DienstauftragTaetigkeit.class, "");
			dao.delete(Taetigkeitsprotokoll.class, "");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Passes its arguments in order to saveGelesenStatus as backendId, mid and gebucht, with type
	 * WUNDE.
	 */
	@Override
	public void setWundeGelesen(BackendId localId, BackendId newId, boolean istNeukunde) {
		saveGelesenStatus(localId, newId, istNeukunde, GelesenStatus.Type.WUNDE);
	}

	/**
	 * A new customer's wounds are selected by neukundenUuid, an existing customer's by backend
	 * kid.
	 */
	@Override
	public final Collection<Wunde> listWundenByKunde(KundenId kunde) {
		return (kunde.getIstNeukunde()
				? cupboard().withDatabase(getReadableDatabase()).query(Wunde.class).withSelection("neukundenUuid = ?", kunde.getLocalId().toString())
				: cupboard().withDatabase(getReadableDatabase()).query(Wunde.class).withSelection("kid = ?", kunde.getBackendId().get())).list();
	}

	@Override
	public long insertMediplanFoto(MediplanFoto mediplanFoto) {
		return cupboard().withDatabase(getWritableDatabase()).put(mediplanFoto);
	}

	@Override
	public final void saveAktiveChatNotification(AktiveChatNotification liste) {
		SQLiteDatabase db = getWritableDatabase();
		liste.enforceNewDBEntry();
		cupboard().withDatabase(db).put(liste);
	}

	/**
	 * Returns the first stored Mitternacht row; an empty table is reported with an IOException
	 * rather than null.
	 */
	@Override
	public Mitternacht getMitternacht() throws IOException {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(Mitternacht.class).getCursor();
		try {
			if (cursor.getCount() > 0) {
				return cupboard().withCursor(cursor).get(Mitternacht.class);
			}
		} finally {
			cursor.close();
		}
		throw new IOException("Database does not contain any value for 'Mitternacht.class'...");
	}

	/**
	 * Read statuses whose gebucht is 0; saveGelesenStatus(List) sets gebucht for the ones it
	 * receives.
	 */
	@Override
	public List<GelesenStatus> listGelesenStatus() {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(GelesenStatus.class).withSelection("gebucht = 0").list();
	}

	/**
	 * Returns the reasons stored for the service order whose activity id equals tid. Rows without
	 * an activity id are logged and skipped.
	 */
	@Override
	public BegruendungLeistungsabweichung[] listBegruendungen(BackendId dienstauftragsId, TaetigkeitsId tid) {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = cupboard().withDatabase(db).query(BegruendungLeistungsabweichung.class).withSelection("m_dienstauftragID = ?", dienstauftragsId.get()).getCursor();
		try {
			final Iterable<BegruendungLeistungsabweichung> result = cupboard().withCursor(cursor).iterate(BegruendungLeistungsabweichung.class);
			final List<BegruendungLeistungsabweichung> filtered = new LinkedList<BegruendungLeistungsabweichung>();
			for (final BegruendungLeistungsabweichung any : result) {
				if (any.tätigkeitsID() == null) {
					Logger.getLogger().warn(7, "NorlaniaCupboard", "Tätigkeit mit null gespeichert");
					continue;
				}
				if (tid.equals(any.tätigkeitsID())) {
					filtered.add(any);
				}
			}
			return filtered.toArray(new BegruendungLeistungsabweichung[filtered.size()]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void deleteModus() {
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).delete(ModusType.class, "");
	}

	/**
	 * Writes the whole photo; with its _id set, put replaces the stored row.
	 */
	@Override
	public long updateWundFoto(WundFoto wundFoto) {
		return cupboard().withDatabase(getWritableDatabase()).put(wundFoto);
	}

	@Override
	public List<CandyShopApp> listCandyShopApps() {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(CandyShopApp.class).list();
	}

	/**
	 * History entries carrying the wound's backend wid, which insertWunde copies into them.
	 */
	public final List<WundverlaufEintrag> getWundverlauf(BackendId wid) {
		final SQLiteDatabase db = getReadableDatabase();
		List<WundverlaufEintrag> all = cupboard().withDatabase(db).query(WundverlaufEintrag.class).withSelection("wid = ?", wid.get()).list();
		return all;
	}

	/**
	 * Returns the stored employee, or null; saveMitarbeiter keeps at most one row.
	 */
	@Override
	public final Mitarbeiter getMitarbeiter() {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Mitarbeiter.class).get();
	}

	@Override
	public final void deleteAllAuslagenProtokolle() {
		final SQLiteDatabase db = getWritableDatabase();
		final DatabaseCompartment repo = cupboard().withDatabase(db);
		repo.delete(AuslagenProtokoll.class, null);
	}

	@Override
	public final void deleteAllTopicSubscriptions() {
		final SQLiteDatabase db = getWritableDatabase();
		final DatabaseCompartment repo = cupboard().withDatabase(db);
		repo.delete(TopicSubscription.class, "");
	}

	/**
	 * Returns the first interruption of tid whose duration is still -1. updateUnterbrechungDauer
	 * uses it to find the row it closes.
	 */
	@Override
	public final Unterbrechung findUnterbrechungByTaetigkeit(TaetigkeitsId tid) {
		final List<Unterbrechung> unterbrechungen = listUnterbrechungen(tid);
		for (final Unterbrechung any : unterbrechungen) {
			// an open interruption has no duration yet
			if (any.dauerInSekunden() == -1) {
				return any;
			}
		}
		return null;
	}

	/**
	 * Only reads: returns the stored mode as a constant, or modusType when no mode is stored.
	 * setModus is the method that writes.
	 */
	@Override
	public ModusType switchModus(ModusType modusType) {
		final SQLiteDatabase db = getReadableDatabase();
		return currentModusType(db, modusType);
	}


	@Override
	public final void deleteMediPlanErfassungen(BackendId s) {
		deleteWhere(MediPlanErfassung.class, "kid = ?", s.get());
	}

	@Override
	public Leistungsprotokoll[] listLeistungsprotokolle() {
		final SQLiteDatabase db = getReadableDatabase();
		final List<Leistungsprotokoll> liste = cupboard().withDatabase(db).query(Leistungsprotokoll.class).list();
		return liste.toArray(new Leistungsprotokoll[liste.size()]);
	}

	@Override
	public final void deleteAktiveChatNotifications(String s) {
		final String where = AktiveChatNotification.fieldNameRoomKey() + " = ?";
		deleteWhere(AktiveChatNotification.class, where, s);
	}

	/**
	 * With the flag set, adds a status row for the room unless one exists; without it, removes the
	 * room's row. countUngeleseneChatraeume counts rows whose m_ungelesen is 1.
	 */
	@Override
	public void setChatraumUngelesen(String roomKey, boolean zuletztGelesenAuf0) {
		final SQLiteDatabase db = getWritableDatabase();
		if (zuletztGelesenAuf0) {
			final ChatraumGelesenStatus recordExists = cupboard().withDatabase(db).query(ChatraumGelesenStatus.class).withSelection("m_roomkey= ?", roomKey).get();
			if (recordExists == null) {
				cupboard().withDatabase(db).put(new ChatraumGelesenStatus(roomKey, zuletztGelesenAuf0));
			}
		} else {
			cupboard().withDatabase(db).delete(ChatraumGelesenStatus.class, "m_roomkey= ?", roomKey);
		}
	}

	/**
	 * The same kid replacement as replaceNeukundenUuidInWunden, applied to SIS collections.
	 */
	@Override
	public void replaceNeukundenUuidInSammlungen(String dbIdAlt, String dbIdNeu) {
		final ContentValues updateValues = new ContentValues(1);
		updateValues.put("kid", dbIdNeu);
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).update(StrukturierteInformationsSammlung.class, updateValues, "neukundenUuid = ?", dbIdAlt);
	}

	@Override
	public void replaceNeukundenUuidInNotizen(String idAlt, String idNeu) {
		final ContentValues updateValues = new ContentValues(1);
		updateValues.put("kid", idNeu);
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).update(Notiz.class, updateValues, "neukundenUuid = ?", idAlt);
	}

	@Override
	public final KundeMitInfo findKundeMitInfoById(BackendId bid) {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(KundeMitInfo.class).withSelection(KundeMitInfo.fieldNameIstKid() + " = ?", bid.get()).get();
	}

	/**
	 * Deletes all apps together with the cached images flagged as CandyShop images, the
	 * counterpart of deleteNonCandyShopImages.
	 */
	@Override
	public void deleteAllCandyShopApps() {
		final SQLiteDatabase db = getWritableDatabase();
		final DatabaseCompartment session = cupboard().withDatabase(db);
		session.delete(CandyShopApp.class, "");
		session.delete(ImageFromUrl.class, ImageFromUrl.fieldNameIsCandyShop() + " = ?", new String[]{"1"});
	}

	/**
	 * For each comment listed for tourId whose lid belongs to one of the given services, creates a
	 * care-report note from the comment's display text and stores it with insertNotiz. Example:
	 * services {L1, L2} with comments for L2 and L3 produce one note.
	 */
	@Override
	public final void saveLeistungen(Mitarbeiter mitarbeiter, String verwalterName, int typ, Leistungen leistungen, BackendId tourId) {
		final ArrayList<String> leistungIds = new ArrayList<String>();
		for (final Leistung any : leistungen) {
			leistungIds.add(any.id);
		}
		// one care report per comment that belongs to one of the given services
		final List<LeistungsKommentar> kommentare = listLeistungsKommentare(tourId);
		for (final LeistungsKommentar any : kommentare) {
			if (leistungIds.contains(any.getLid().get())) {
				String userName = CinHelper.formatName(mitarbeiter);
				String now = DateHelper.formatDate(Services.getClock().currentTimeMillis());
				Context context = NorlaniaApp.getInstance().getApplicationContext();
				String kommentar = any.anzeigeText(context);
				Notiz notiz = Notiz.neuerPflegebericht(tourId,
						new BackendId(mitarbeiter.getMid()), null, typ, verwalterName, userName, now, kommentar, new Katalogeintrag[0], null);
				insertNotiz(notiz);
			}
		}
	}

	@Override
	public boolean deleteById(Class<?> c, long dbKey) {
		return deleteById(getWritableDatabase(), c, dbKey);
	}

	@Override
	public Collection<StrukturierteInformationsSammlung> listSammlungenByKunde(KundenId kunde) {
		return (kunde.getIstNeukunde()
				? cupboard().withDatabase(getReadableDatabase()).query(StrukturierteInformationsSammlung.class).withSelection("neukundenUuid = ?", kunde.getLocalId().toString())
				: cupboard().withDatabase(getReadableDatabase()).query(StrukturierteInformationsSammlung.class).withSelection("kid = ?", kunde.getBackendId().get())).list();
	}

	@Override
	public final List<TopicSubscription> listTopicSubscriptions() {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(TopicSubscription.class).list();
	}

	public void deleteRisiken() {
		cupboard().withDatabase(getWritableDatabase()).delete(Risiko.class, null);
		cupboard().withDatabase(getWritableDatabase()).delete(RisikoVerlaufEintrag.class, null);
	}

	/**
	 * Upserts by token: the group name of an existing token is updated, and when no row changed a
	 * new one is inserted. The version-65 upgrade uses the same pattern.
	 */
	@Override
	public final void saveKundenEigenschaft(KundenEigenschaft kEigen) {
		final SQLiteDatabase db = getWritableDatabase();
		ContentValues updateValues = new ContentValues(1);
		updateValues.put("gruppenname", kEigen.getGruppenname());
		final int entriesAffected = cupboard().withDatabase(db).update(KundenEigenschaft.class, updateValues, "token = ?", kEigen.getToken());
		if (entriesAffected == 0) {
			cupboard().withDatabase(db).put(kEigen);
		}
	}

	@Override
	public long insertRisikoVerlauf(RisikoVerlaufEintrag r) {
		return cupboard().withDatabase(getWritableDatabase()).put(r);
	}

	/**
	 * Keeps the alphabetical order that listAllKundeMitInfo returns.
	 */
	@Override
	public final List<KundeMitInfo> listKundeMitInfoByMitarbeiter(String mitarbeiterId) {
		final List<KundeMitInfo> result = new ArrayList<KundeMitInfo>();
		List<KundeMitInfo> all = listAllKundeMitInfo();
		for (KundeMitInfo any : all) {
			for (String id : any.verantwortlicheMitarbeiterIds()) {
				// The break keeps a customer from being added twice when mitarbeiterId appears more
				// than once in its responsible-staff list.
				if (id.equals(mitarbeiterId)) {
					result.add(any);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns only active keys, and an empty result trips the assertion. saveFirebaseKeys decides
	 * which keys stay active.
	 */
	@Override
	public List<FirebaseKey> listFirebaseKeys() {
		final SQLiteDatabase db = getReadableDatabase();
		List<FirebaseKey> list = cupboard().withDatabase(db).query(FirebaseKey.class).withSelection(FirebaseKey.fieldNameIstAktiv() + "=1").list();
		Assertions.assertFalse(list.isEmpty(), "No active FirebaseKeys found!");
		return list;
	}

	/**
	 * Returns only notes that are pending transfer (zuÜbertragen) and already locked, the state
	 * that closeNotizen and closeUebergabebuchEintraege put them in.
	 */
	@Override
	public Collection<Notiz> listNotizenAll() {
		final SQLiteDatabase db = getReadableDatabase();
		final Collection<Notiz> result = new ArrayList<Notiz>();
		List<Notiz> all = cupboard().withDatabase(db).query(Notiz.class).list();
		for (Notiz any : all) {
			if (any != null && any.getZuÜbertragen() && !any.istEditierbar()) {
				result.add(any);
			}
		}
		return result;
	}

	/**
	 * Returns the token of the first stored session, or null; saveSessionToken keeps at most one.
	 */
	@Override
	public final String getSessionId() {
		final SQLiteDatabase db = getReadableDatabase();
		final SessionToken session = cupboard().withDatabase(db).query(SessionToken.class).get();
		if (session == null) {
			return null;
		}
		return session.getToken();
	}

	/**
	 * Stores new keys in a transaction. With a positive firebaseStaleKeysLifetimeDays, keys older
	 * than that lifetime and stored keys sharing a keyId with a new one are deleted, the remaining
	 * keys are marked inactive, and the new keys are put. Otherwise all keys are replaced.
	 * Example: a 30-day lifetime keeps a 10-day-old key as inactive and drops a 40-day-old one.
	 */
	@Override
	public final void saveFirebaseKeys(FirebaseKey[] keys) {
		final long lifetimeDays = Config.getLongValue(AppSettings.firebaseStaleKeysLifetimeDays);
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			if (lifetimeDays > 0L) {
				// keep recent keys as inactive, drop outdated ones and those about to be replaced
				final long firebaseLifetime = Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(lifetimeDays);
				final String where = BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?";
				// deleteWhere calls getWritableDatabase again and gets the same cached connection,
				// so its delete is part of this transaction.
				deleteWhere(FirebaseKey.class, where, String.valueOf(firebaseLifetime));
				for (FirebaseKey any : keys) {
					cupboard().withDatabase(db).delete(FirebaseKey.class, FirebaseKey.fieldNameKeyId() + " = ?", String.valueOf(any.keyId()));
				}
				final ContentValues updateValuesAktiv = new ContentValues(1);
				updateValuesAktiv.put(FirebaseKey.fieldNameIstAktiv(), Boolean.FALSE);
				cupboard().withDatabase(db).update(FirebaseKey.class, updateValuesAktiv);
			} else {
				deleteWhere(FirebaseKey.class, "");
			}
			cupboard().withDatabase(db).put(keys);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void saveTelefonat(Telefonat telefonat) {
		final SQLiteDatabase db = getWritableDatabase();
		telefonat.enforceNewDBEntry();
		cupboard().withDatabase(db).put(telefonat);
	}

	@Override
	public void saveGeraeteRegistrierung(GeraeteRegistrierung geraetRegistrierung) {
		final SQLiteDatabase db = getWritableDatabase();
		saveGeraeteRegistrierung(db, geraetRegistrierung);
	}

	@Override
	public void saveBuchung(BuchungSerialisiertNorlania2 buchung) {
		final SQLiteDatabase db = getWritableDatabase();
		buchung.enforceNewDBEntry();
		cupboard().withDatabase(db).put(buchung);
	}

	/**
	 * Notes of the customer whose seit is on or after three calendar months back, compared as
	 * formatted text; no retention or berid filter is applied.
	 */
	@Override
	public List<Notiz> listNotizenSeitDreiMonaten(BackendId kundeId) {
		final Calendar anzeigeDauer = Calendar.getInstance();
		anzeigeDauer.add(Calendar.MONTH, -3);
		String anzeigeDauerString = DateHelper.formatDate(anzeigeDauer.getTimeInMillis());
		return cupboard().withDatabase(getReadableDatabase()).query(Notiz.class).withSelection("kid = ? AND seit >= ?", kundeId.get(), anzeigeDauerString).list();
	}

	/**
	 * Sendable risks: those marked übertragbar.
	 */
	@Override
	public Collection<Risiko> listRisiken() {
		final SQLiteDatabase db = getReadableDatabase();
		final Collection<Risiko> result = new ArrayList<Risiko>();
		List<Risiko> all = cupboard().withDatabase(db).query(Risiko.class).list();
		for (Risiko any : all) {
			if (any != null && any.getübertragbar()) {
				result.add(any);
			}
		}
		return result;
	}

	/**
	 * Upserts by tid: a stored record for the same activity lends its _id, so put replaces it.
	 */
	@Override
	public final long insertPflegeberatung(Pflegeberatung pb) {
		final TaetigkeitsId tid = pb.getTid();
		if (tid != null) {
			BaseFieldsIdTimestamp existing = findPflegeberatung(tid);
			if (existing != null) {
				pb.setId(existing.id());
			}
		}
		return cupboard().withDatabase(getWritableDatabase()).put(pb);
	}

	@Override
	public MediPlanErfassung findMediPlanErfassungByLong(long localid) {
		return cupboard().withDatabase(getReadableDatabase()).get(MediPlanErfassung.class, localid);
	}

	@Override
	public void saveBegruendung(BegruendungLeistungsabweichung begruendung) {
		final SQLiteDatabase db = getWritableDatabase();
		begruendung.enforceNewDBEntry();
		cupboard().withDatabase(db).put(begruendung);
	}

	@Override
	public final WundverlaufEintrag findWundverlaufByPdf(BackendId pdfId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return cupboard().withDatabase(readableDatabase).query(WundverlaufEintrag.class).withSelection("pdfId = ? ", pdfId.get()).get();
	}

	@Override
	public Collection<Risiko> listRisikenByKunde(BackendId kid) {
		final SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Risiko.class).withSelection("kid = ?", kid.get()).list();
	}

	@Override
	public void replaceNeukundenUuidInMassnahmenplanungen(String dbIdAlt, String dbIdNeu) {
		final ContentValues updateValues = new ContentValues(1);
		updateValues.put("kid", dbIdNeu);
		final SQLiteDatabase db = getWritableDatabase();
		cupboard().withDatabase(db).update(Massnahmenplanung.class, updateValues, "neukundenUuid = ?", dbIdAlt);
	}

	/**
	 * Creates a table for every registered entity. The chat tables follow by hand, with the same
	 * definitions that onUpgrade uses.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		cupboard().withDatabase(db).createTables();
		// chat tables are created by hand
		db.execSQL("CREATE TABLE ChatNachricht (_id INTEGER PRIMARY KEY,roomKey TEXT,autor_fmt TEXT,text TEXT,tourname TEXT,autor_id TEXT,erstellt INTEGER,gesendet INTEGER,local TEXT,gelesen TEXT,fb_key TEXT,foto TEXT,reply_to TEXT)");
		db.execSQL("CREATE TABLE ChatRoom (_id INTEGER PRIMARY KEY,key TEXT,name TEXT,directMessages INTEGER,zuletztGelesen INTEGER,ungeleseneNachrichten INTEGER,neuesteNachrichtTimestamp INTEGER)");
		db.execSQL("CREATE TABLE ChatFoto (_id INTEGER PRIMARY KEY,key TEXT,imageData BLOB)");
	}

  /**
   * Upgrades a database from oldVersion. upgradeTables first adds tables and columns for the
   * registered entities. Each following block runs when oldVersion is below its threshold, so a
   * database several versions behind runs all matching blocks in the order written. After the
   * migrations, configured URLs are forced to https, and below version 62 old note read statuses
   * are purged and note indexes created.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    cupboard().withDatabase(db).upgradeTables();

    if (oldVersion < 37) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Modus von version " + oldVersion);
      upgradeModusType(db);
    }
    if (oldVersion < 38) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Chat von version " + oldVersion);
      // These are raw SQL tables; the version-64 block later drops ChatNachricht and ChatRoom and
      // creates them again.
      db.execSQL("CREATE TABLE ChatNachricht (_id INTEGER PRIMARY KEY,roomKey TEXT,autor_fmt TEXT,text TEXT,tourname TEXT,autor_id TEXT,erstellt INTEGER,gesendet INTEGER,local TEXT,gelesen TEXT,fb_key TEXT,foto TEXT,reply_to TEXT)");
      db.execSQL("CREATE TABLE ChatRoom (_id INTEGER PRIMARY KEY,key TEXT,name TEXT,directMessages INTEGER,zuletztGelesen INTEGER,ungeleseneNachrichten INTEGER,neuesteNachrichtTimestamp INTEGER)");
    }
    if (oldVersion < 39) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Vorschau von version " + oldVersion);
      upgradeVorschau(db);
    }
    // Copies rows of the older CandyShopImage table into ImageFromUrl, reading columns by position
    // (id, image data, key, timestamp) and keeping each row's _id and timestamp. Runs only for
    // databases newer than version 27 that still have that table.
    if (oldVersion < 42) {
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
            cupboard().withDatabase(db).put(image);
          }
          query.close();
        }
      }
    }
    // Placed after the version-42 block although its threshold is lower; ChatFoto is created for
    // any database older than version 41.
    if (oldVersion < 41) {
      db.execSQL("CREATE TABLE ChatFoto (_id INTEGER PRIMARY KEY,key TEXT,imageData BLOB)");
    }
    if (oldVersion < 52) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Mitarbeiter von version " + oldVersion);
      upgradeMitarbeiter(db);
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Geraeteregisterung von version " + oldVersion);
      upgradeGeraeteregistrierung(db);
    }

    if (oldVersion < 52 && tableExists(db, "Eintrag")) {
      // Migration from 'Eintrag' to 'Notiz', wir migrieren nur Einträge ohne BackendId, also neu erstellte Notizen
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Eintrag von version " + oldVersion);
      // The try-with-resources closes the cursor. A RuntimeException anywhere in the loop ends the
      // migration with an error log, and the notes already put are kept.
      try (final Cursor query = db.query("Eintrag", null, null, null, null, null, null)) {
        while (query.moveToNext()) {
          final String autor = query.getString(query.getColumnIndex("m_autor"));
          final String backendId = query.getString(query.getColumnIndex("m_backendId"));
          final String berid = query.getString(query.getColumnIndex("m_berid"));
          // A single m_berid becomes a one-element berids array and a missing one an empty array,
          // which filtereNotizenNachBerid treats as addressed to everyone.
          final BackendId[] berids = berid != null ? new BackendId[]{new BackendId(berid)} : new BackendId[0];
          final String ereignisid = query.getString(query.getColumnIndex("m_ereignisid"));
          final String erstellung = query.getString(query.getColumnIndex("m_erstellungsZeitstempelIso"));
          final KatalogeintragArrayList kategorien =
            katalogeintragListConverter().fromCursorValue(query, query.getColumnIndex("m_kategorien"));
          final BackendId kid = backendIdConverter().fromCursorValue(query, query.getColumnIndex("m_kid"));
          final String mid = query.getString(query.getColumnIndex("m_mid"));
          final BackendId maid = mid != null ? new BackendId(mid) : null;
          final String notiz = query.getString(query.getColumnIndex("m_notiz"));
          final String tourname = query.getString(query.getColumnIndex("m_tourname"));
          final int uebergabe = query.getInt(query.getColumnIndex("m_übergabe"));

          if (backendId == null) { //nur neue Einträge ohne BackendId
            if (maid != null) {
              String kurzBezeichnung = null;
              // The event label is looked up in the core catalogues only when the core is already
              // initialized; otherwise it stays null.
              if (ereignisid != null && NorlaniaApp.getInstance().isCoreInitialized()) {
                kurzBezeichnung = Arrays.stream(NorlaniaApp.getInstance().getCore().getCatalogs().ereignistypen()).filter(event -> event.id.equals(ereignisid)).findFirst()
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
              cupboard().withDatabase(db).put(e);
            }
          }
        }
      } catch (final RuntimeException e) {
        Logger.getLogger().error(4, "NorlaniaCupboard.onUpgrade", "Migration 'Eintrag' -> 'Notiz' failed: " + e.getMessage());
      }
    }

    // Einzelkundenuebergabe: Fuege Kundeninfo hinzu zur Taetigkeit in Dienstauftrag
    if (oldVersion < 52) {
      // Rewrites every stored activity. The JSON is parsed once as a Taetigkeit and once as raw
      // JSON to pick out kunde and kundeninfo, which Taetigkeit.ausEinzelkundenTaetigkeit merges.
      // All rows are then deleted and the converted ones inserted again with their daid, so an
      // activity whose JSON fails JSONObject parsing is dropped.
      final GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(Kunde.class, new KundeTypeAdapter());
      final Gson gson = gsonBuilder.create();
      final List<DienstauftragTaetigkeit> taetigkeiten =
        cupboard().withDatabase(db).query(DienstauftragTaetigkeit.class).list();

      List<Taetigkeit> xTaetigkeiten = new ArrayList<>();
      List<BackendId> taetigkeitenIds = new ArrayList<>();
      for (final DienstauftragTaetigkeit tae : taetigkeiten) {
        final String data = tae.data();
        final Taetigkeit t = gson.fromJson(data, Taetigkeit.class);
        try {
          final JSONObject jsonObject = new JSONObject(data);
          // getString returns a nested object as its JSON text, which Gson then parses with the
          // registered KundeTypeAdapter.
          final Kunde k = jsonObject.has("kunde") ? gson.fromJson(jsonObject.getString("kunde"), Kunde.class) : null;
          final Kundeninfo kundeninfo = jsonObject.has("kundeninfo")
            ? gson.fromJson(jsonObject.getString("kundeninfo"), Kundeninfo.class) : null;
          xTaetigkeiten.add(Taetigkeit.ausEinzelkundenTaetigkeit(t, k, kundeninfo));
          taetigkeitenIds.add(tae.daid());
        } catch (final JSONException e) {
          Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Error parsing JSON on Taetigkeit upgrade: " + e);
        }
      }
      cupboard().withDatabase(db).delete(DienstauftragTaetigkeit.class, null);
      for (int i = 0; i < xTaetigkeiten.size(); i++) {
        final Taetigkeit t = xTaetigkeiten.get(i);
        final BackendId daid = taetigkeitenIds.get(i);
        cupboard().withDatabase(db)
          .put(new DienstauftragTaetigkeit(daid, t.toJson()));
      }
    }

    // Sets medikationen to NULL for every capture: concatenating null produces the SQL keyword
    // null.
    if (oldVersion < 52 && tableExists(db, "MediPlanErfassung")) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "NULLing Medikationen von " + oldVersion);
      db.execSQL(
        " UPDATE MediPlanErfassung SET medikationen = " + null);
    }

    // Gives each vital value name the index of its first appearance in the list Vitalwert.from
    // builds, and writes it as m_vitalwertPosition into every attribute row of that name. Example:
    // values in the order A, B, A store 0 for A and 1 for B.
    if (oldVersion < 60 && tableExists(db, "VitalwertAttribut")) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Update Vitalwert-Positionen von " + oldVersion);
      QueryResultIterable vitalwerteCursor = null;
      try {
        vitalwerteCursor = cupboard().withDatabase(db).query(VitalwertAttribut.class).query();

        final List<Vitalwert> verfuegbare_vitalwerte = Vitalwert.from(vitalwerteCursor);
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
        if (vitalwerteCursor != null)
          vitalwerteCursor.close();
      }
    }

    if (oldVersion < 63) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "L\u00f6sche Medipl\u00e4ne ohne MPLID von " + oldVersion);
      cupboard().withDatabase(db).delete(MediPlanErfassung.class, "mplid IS NULL");
    }

    // Rewrites each newly recorded customer through the full constructor. Null strings become
    // empty strings, null arrays empty arrays and a missing uuid a random one, while its _id and
    // timestamp are kept so put replaces the row.
    if (oldVersion < 64 && tableExists(db, "NeuErfassterKunde")) {
      List<NeuErfassterKunde> neuErfassterKunde = cupboard().withDatabase(db).query(NeuErfassterKunde.class).list();
      for (NeuErfassterKunde kunde : neuErfassterKunde) {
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
        cupboardKunde.setId(kunde.id());
        cupboardKunde.setTimestamp(kunde.getTimestamp());
        cupboard().withDatabase(db).put(cupboardKunde);
      }
    }

    if (oldVersion < 64) {
      try {
        Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Migrating GelesenStatus.Type from VERLAUFEINTRAG to EREIGNIS");
        if (tableExists(db, "GelesenStatus")) {
          // Renames the stored type value so existing rows match GelesenStatus.Type.EREIGNIS,
          // which lookups compare by name.
          db.execSQL(" UPDATE GelesenStatus SET type = 'EREIGNIS' WHERE type = 'VERLAUFEINTRAG'");
        }
      } catch (final RuntimeException e) {
        Logger.getLogger().error(4, "NorlaniaCupboard.onUpgrade", "Migration GelesenStatus.Type failed: " + e.getMessage());
      }
    }

    // The chat tables are dropped together with their messages and created again with the current
    // columns.
    if (oldVersion < 64) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Upgrading Chat von version " + oldVersion);
      if (tableExists(db, "ChatNachricht")) {
        db.execSQL("DROP TABLE ChatNachricht");
      }
      if (tableExists(db, "ChatRoom")) {
        db.execSQL("DROP TABLE ChatRoom");
      }
      db.execSQL("CREATE TABLE ChatNachricht (_id INTEGER PRIMARY KEY,roomKey TEXT,autor_fmt TEXT,text TEXT,tourname TEXT,autor_id TEXT,erstellt INTEGER,gesendet INTEGER,local TEXT,gelesen TEXT,fb_key TEXT,foto TEXT,reply_to TEXT)");
      db.execSQL("CREATE TABLE ChatRoom (_id INTEGER PRIMARY KEY,key TEXT,name TEXT,directMessages INTEGER,zuletztGelesen INTEGER,ungeleseneNachrichten INTEGER,neuesteNachrichtTimestamp INTEGER)");

    }

    // Moves customer properties from text labels to tokens. In each customer's m_eigenschaften
    // array, the three known labels are replaced by their tokens and any other label is dropped,
    // and a KundenEigenschaft row with token and group name is upserted per label. Example:
    // ["Hausnotrufkunden", "x"] becomes ["hausnotruf"].
    if (oldVersion < 65) {
      if (tableExists(db, "KundeMitInfo")) {
        Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Migrating KundenEigenschaft von version " + oldVersion);
        final HashMap<String, String[]> eigenschaftenProKunde = new HashMap<>();
        try (Cursor cursor = db.query("KundeMitInfo", null, null, null, null, null, null)) {
          while (cursor.moveToNext()) {
            final BackendId kid =
              backendIdConverter().fromCursorValue(cursor, cursor.getColumnIndex("m_kid"));
            final String[] eigenschaften =
              serializableConverter(String[].class).fromCursorValue(
                cursor, cursor.getColumnIndex("m_eigenschaften"));
            // Customers with an empty kid, or without properties, are left unchanged.
            if (kid != null && ValueUtils.nullIfEmpty(kid.get()) != null && eigenschaften != null && eigenschaften.length > 0) {
              eigenschaftenProKunde.put(kid.get(), eigenschaften);
            }
          }
        }
        final Set<KundenEigenschaft> eigenschaften = new HashSet<>();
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
          serializableConverter(String[].class).toContentValue(tokens.toArray(new String[0]), KundeMitInfo.fieldNameEigenschaften(), values);
          cupboard().withDatabase(db).update(
            KundeMitInfo.class,
            values,
            KundeMitInfo.fieldNameIstKid() + " = ?",
            entry.getKey());
        }
        for (final KundenEigenschaft eigenschaft : eigenschaften) {
          final ContentValues values = new ContentValues(1);
          values.put("gruppenname", eigenschaft.getGruppenname());
          final int rows = cupboard().withDatabase(db).update(
                     KundenEigenschaft.class,
                     values,
                     "token = ?",
            eigenschaft.getToken());
          if (rows == 0) {
            cupboard().withDatabase(db).put(eigenschaft);
          }
        }
      }
    }

    if (oldVersion < 67) {
      if (tableExists(db, "MediPlanErfassung")) {
        Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Migrating MediPlanErfassung von version " + oldVersion);
        // Derives istMediplanFoto for each capture: true when it has any local or backend photo
        // id. The values are collected first and written after the cursor is closed, so no update
        // runs while the table is still being read.
        final HashMap<Long, Boolean> fotomapping = new HashMap<>();
        try (Cursor cursor = db.query("MediPlanErfassung", null, null, null, null, null, null)) {
          while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(BaseFieldsIdTimestamp.fieldNameCupboardId()));
            final Long[] lokaleFotoIds =
              serializableConverter(Long[].class).fromCursorValue(cursor, cursor.getColumnIndex("lokaleFotoIds"));
            final BackendId[] backendFotoIds =
              serializableConverter(BackendId[].class).fromCursorValue(cursor, cursor.getColumnIndex("backendFotoIds"));
            boolean istFoto = (lokaleFotoIds != null && lokaleFotoIds.length > 0)
              || (backendFotoIds != null && backendFotoIds.length > 0);
            fotomapping.put(id, istFoto);
          }
        }

        for (final Map.Entry<Long, Boolean> entry : fotomapping.entrySet()) {
          ContentValues values = new ContentValues();
          values.put("istMediplanFoto", entry.getValue());
          cupboard().withDatabase(db).update(
            MediPlanErfassung.class,
            values,
            BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?",
            String.valueOf(entry.getKey()));
        }
      }
    }

    // Runs on every upgrade, whatever oldVersion is.
    forceHttpsUrl(HttpConfig.norlaniaUrlHttps);
    forceHttpsUrl(TransmitFehlerberichte.reportUrl);
    // leere Master-URL aus der Default-Master-URL übernehmen
    final String masterUrl = Config.getStringWithDefault(HttpConfig.MASTER_URL);
    // An empty MASTER_URL is filled from DEFAULT_MASTER_URL, which is first forced to https, and
    // the config is saved.
    if (masterUrl.length() == 0) {
      forceHttpsUrl(HttpConfig.DEFAULT_MASTER_URL);
      String httpsMasterUrl = Config.getStringWithDefault(HttpConfig.DEFAULT_MASTER_URL);
      Config.setString(HttpConfig.MASTER_URL, httpsMasterUrl);
      Config.save();
    }

    // Purges note read statuses and old notes, then creates indexes for the seit, bis, handover
    // and read-status queries. IF NOT EXISTS lets the statements run again without error.
    if (oldVersion < 62) {
      Logger.getLogger().info(4, "NorlaniaCupboard.onUpgrade", "Leere Notiz/Gelesen von " + oldVersion);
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
   * Deletes each booking by its _id and counts the deletes that removed a row.
   */
  @Override
  public int deleteBuchungen(final Collection<BuchungSerialisiertNorlania2> buchungen) {
    final SQLiteDatabase db = getWritableDatabase();
    int result = 0;
    for (final BuchungSerialisiertNorlania2 b : buchungen) {
      if (cupboard().withDatabase(db).delete(b)) {
        result++;
      }
    }
    return result;
  }

  /**
   * Sets the transmitted flag of each stored booking by _id and returns the rows changed;
   * listBuchungen and countBuchungen then leave those bookings out.
   */
  @Override
  public int markBuchungenUebertragen(final Collection<BuchungSerialisiertNorlania2> buchungen) {
    if (buchungen.isEmpty()) {
      return 0;
    }
    final SQLiteDatabase writeable = getWritableDatabase();
    final ContentValues update = new ContentValues(1);
    update.put(BuchungSerialisiertNorlania2.fieldNameIstÜbertragen(), true);
    int result = 0;
    for (final BuchungSerialisiertNorlania2 b : buchungen) {
      Assertions.assertNotNull(b.id(), "Update einer nicht gespeicherten Buchung");
      result +=
        cupboard().withDatabase(writeable).update(
          BuchungSerialisiertNorlania2.class,
          update,
          "_id = " + String.valueOf(b.id()));
    }
    return result;
  }

  /**
   * Merges with an existing customer found by the new customer's first tid: the stored row's _id
   * is reused, and all its tids are added to the new object through tidHinzufügen before put.
   * Otherwise a new row is stored. Example: stored tids {t1, t2} and new {t1} give the new object
   * t1 and t2 added.
   */
  @Override
  public void saveNeuErfassterKunde(NeuErfassterKunde kunde) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    NeuErfassterKunde kundeDB;
    final TaetigkeitsId[] eigeneTids = kunde.getTids();
    TaetigkeitsId firstTid = eigeneTids.length > 0 ? eigeneTids[0] : null;
    if (firstTid != null && (kundeDB = findNeuErfassterKunde(firstTid)) != null) {
      kunde.setId(kundeDB.id());
      final TaetigkeitsId[] tids = kundeDB.getTids();
      for (final TaetigkeitsId anterior : tids) {
        kunde.tidHinzufügen(anterior);
      }
    } else {
      kunde.enforceNewDBEntry();
    }
    cupboard().withDatabase(db).put(kunde);
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  @Override
  public void saveStatisticsSamples(final StatisticsSample[] samples) {
    final SQLiteDatabase writableDatabase = getWritableDatabase();
    cupboard().withDatabase(writableDatabase).put(samples);
  }

  /**
   * Scans every history entry for one whose local photo ids contain id. lokaleWundFotoId == id
   * unboxes against the primitive long, so values are compared.
   */
  @Override
  public final WundverlaufEintrag findWundverlaufByWundFoto(long id) {
    SQLiteDatabase database = getReadableDatabase();
    for (WundverlaufEintrag eintrag :
        cupboard().withDatabase(database).query(WundverlaufEintrag.class).list()) {
      for (Long lokaleWundFotoId : eintrag.getLokaleWundFotoIds()) {
        if (lokaleWundFotoId == id) {
          return eintrag;
        }
      }
    }
    return null;
  }

  /**
   * Sendable attachments: linked to a collection sisid but without a sisaid of their own yet.
   */
  @Override
  public Collection<StrukturierteInformationsSammlungAnhang> listSammlungAnhaengeAll() {
    final SQLiteDatabase db = getReadableDatabase();
    final Collection<StrukturierteInformationsSammlungAnhang> result = new ArrayList<>();

    for (final StrukturierteInformationsSammlungAnhang anhang :
        cupboard()
            .withDatabase(db)
            .query(StrukturierteInformationsSammlungAnhang.class)
            .list()) {
      if (anhang != null && anhang.getSisid() != null && anhang.getSisaid() == null) {
        result.add(anhang);
      }
    }
    return result;
  }

  /**
   * Goes through insertGelesenStatus, so the note's history entries get the same status when
   * events are enabled.
   */
  @Override
  public void setNotizGelesen(
      final BackendId backendId, final BackendId mid, final boolean istÜbertragungAbgeschlossen) {
    final SQLiteDatabase db = getWritableDatabase();
    insertGelesenStatus(db, backendId, mid, istÜbertragungAbgeschlossen);
  }

  /**
   * A null plan deletes the customer's stored plan together with its measures; otherwise the plan
   * is upserted by kid.
   */
  @Override
  public void updateMassnahmenplanung(
      final BackendId kid, final Massnahmenplanung massnahmenplanung) {
    if (massnahmenplanung == null) {
      deleteMassnahmenplanung(kid);
    }
    // Lokale Aktualisierung, wenn Daten vorhanden:
    else {
      saveMassnahmenplanung(massnahmenplanung);
    }
  }

  @Override
  public int deleteAllVitalwertAttribute() {
    final SQLiteDatabase db = getWritableDatabase();
    return cupboard().withDatabase(db).delete(VitalwertAttribut.class, "");
  }

  @Override
  public Risiko findRisiko(final long risikoId) {
    final SQLiteDatabase db = getReadableDatabase();
    return cupboard().withDatabase(db).get(Risiko.class, risikoId);
  }

  /**
   * Stores the PDF row only when it has a pdfId that is not stored yet; duplicates and rows
   * without pdfId are ignored.
   */
  @Override
  public void savePflegeberatungPdf(final PflegeberatungPdf pflegeberatungPdf) {
    final BackendId pdfId = pflegeberatungPdf.getPdfId();
    if (pdfId != null && findPflegeberatungPdf(pdfId) == null) {
      final SQLiteDatabase db = getWritableDatabase();
      cupboard().withDatabase(db).put(pflegeberatungPdf);
    }
  }

  @Override
  public void saveFehlerberichte(Fehlerbericht[] fehlerberichte) {
    final SQLiteDatabase db = getWritableDatabase();
    cupboard().withDatabase(db).put(fehlerberichte);
  }

  /**
   * Marks the given record ÜBERTRAGEN by _id; no other field of the object is written.
   */
  @Override
  public final void updateLeistungsnachweis(final Leistungsnachweis nachweis) {
    final SQLiteDatabase database = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("status", Leistungsnachweis.Status.ÜBERTRAGEN.name());
    cupboard()
        .withDatabase(database)
        .update(
            Leistungsnachweis.class,
            values,
            BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?",
            String.valueOf(nachweis.id()));
  }

  @Override
  public final void deleteAllUnterbrechungen() {
    SQLiteDatabase database = getWritableDatabase();
    cupboard().withDatabase(database).delete(Unterbrechung.class, "");
  }

  /**
   * Adds posterior to the tids of the newly recorded customer found by anterior, so a later lookup
   * by either tid finds the same customer.
   */
  @Override
  public final void linkTaetigkeiten(TaetigkeitsId anterior, TaetigkeitsId posterior) {
    SQLiteDatabase database = getWritableDatabase();
    NeuErfassterKunde neuErfassterKunde = findNeuErfassterKunde(anterior);
    if (neuErfassterKunde != null) {
      neuErfassterKunde.tidHinzufügen(posterior);
      cupboard().withDatabase(database).put(neuErfassterKunde);
    }
  }

  /**
   * Finds one customer's record for a month and year; the arguments are bound as text in
   * placeholder order.
   */
  @Override
  public final Leistungsnachweis findLeistungsnachweisByPage(BackendId kid, int monat, int jahr) {
    SQLiteDatabase database = getReadableDatabase();
    List<String> params = Arrays.asList(String.valueOf(monat), String.valueOf(jahr), kid.get());
    return cupboard()
        .withDatabase(database)
        .query(Leistungsnachweis.class)
        .withSelection("monat == ? AND jahr == ? AND kid == ?", params.toArray(new String[0]))
        .get();
  }

  @Override
  public final void saveSchulungsumfrage(Schulungsumfrage schulungsumfrage) {
    SQLiteDatabase db = getWritableDatabase();
    cupboard().withDatabase(db).put(schulungsumfrage);
  }

  @Override
  public final AuslagenProtokoll findAuslagenProtokollByTaetigkeit(TaetigkeitsId tid) {
    return findAuslagenProtokoll2(tid, null);
  }

  @Override
  public boolean isNotizGelesen(final Notiz notiz, final BackendId mid) {
    if (notiz != null) {
      // Returns true when the note is null, when it was written by mid or when it is
      // older than the unread interval. A read status is consulted only otherwise, and a note
      // without an ntzid also counts as true.
      if ((notiz.getMid() == null || !mid.equals(notiz.getMid()))
          && !notiz.istÄlterAlsUngelesenIntervall()) {
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final BackendId notizId = notiz.getNtzid();
        return notizId == null
            || findGelesenStatus(readableDatabase, notizId, mid, GelesenStatus.Type.NOTIZ) != null;
      }
    }
    return true;
  }

  @Override
  public int countUngeleseneChatraeume() {
    SQLiteDatabase database = getReadableDatabase();
    List<ChatraumGelesenStatus> query =
        cupboard()
            .withDatabase(database)
            .query(ChatraumGelesenStatus.class)
            .withSelection("m_ungelesen = 1")
            .list();
    return query.size();
  }

  @Override
  public final List<KundenEigenschaft> listKundenEigenschaften() {
    SQLiteDatabase database = getReadableDatabase();
    return cupboard().withDatabase(database).query(KundenEigenschaft.class).list();
  }

  /**
   * Maps the PDF id of each history entry of wound wid to the entry's remark. Entries without a
   * PDF are left out, and a repeated PDF id keeps the last remark.
   */
  @Override
  public HashMap<BackendId, String> getBackendNameMap(BackendId referenz) {
    HashMap<BackendId, String> resultMap = new HashMap<>();
    List<WundverlaufEintrag> wundverläufe = getWundverlauf(referenz);
    for (WundverlaufEintrag wundverlaufEintrag : wundverläufe) {
      BackendId pdfId = wundverlaufEintrag.getPdfId();
      String bezeichnung = wundverlaufEintrag.getBemerkung();
      if (pdfId != null) {
        resultMap.put(pdfId, bezeichnung);
      }
    }
    return resultMap;
  }

  /**
   * Stores the backend wfid and status Übertragen for one photo by _id, returning true when a row
   * changed; listWundFotos then no longer returns it.
   */
  @Override
  public final boolean setWundFotoUebertragen(Long id, BackendId wfid) {
    final SQLiteDatabase database = getWritableDatabase();
    ContentValues values = new ContentValues(2);
    values.put(WundFoto.fieldNameWfid(), wfid.get());
    values.put(WundFoto.fieldNameIstStatus(), WundFoto.Status.Übertragen.toString());
    return cupboard()
            .withDatabase(database)
            .update(
                WundFoto.class,
                values,
                WundFoto.fieldNameCupboardId() + " = " + String.valueOf(id))
        > 0;
  }

  @Override
  public Planungsaenderung[] listBegruendetePlanungsaenderungen(BackendId dienstauftragsId) {
    final SQLiteDatabase database = getReadableDatabase();
    Cursor cursor =
        cupboard()
            .withDatabase(database)
            .query(Planungsaenderung.class)
            .withSelection("m_dienstauftragID = ? AND m_begründung IS NOT ? AND m_begründung != ?",
                dienstauftragsId.get(), "NULL", "''")
            .getCursor();
    return toPlanungsaenderungen(cursor);
  }

  /**
   * For each (kid, grouping character) pair, deletes the customer row when its grouping equals the
   * character as a string. Only then are its data sets removed through deleteKunde, notes included
   * when istLöschbar is set. Returns the number of customer rows deleted.
   */
  @Override
  public final int deleteKundenByGrouping(
      List<Pair<BackendId, Character>> paare, boolean istLöschbar) {
    int count = 0;
    for (Pair<BackendId, Character> paar : paare) {
      BackendId kid = paar.first;
      if (deleteKundeForGrouping(kid, ValueUtils.nullIfEmpty(String.valueOf(paar.second)))) {
        if (kid != null) {
          deleteKunde(kid, istLöschbar);
        }
        count++;
      }
    }
    return count;
  }

  /**
   * A null backend id counts as read. Otherwise returns true when a MASSNAHME status exists with
   * this backendId and the second argument as mid.
   */
  @Override
  public final boolean hasMassnahmeGelesenStatus(final BackendId backendId, final BackendId kid) {
    if (backendId == null) {
      return true;
    }
    SQLiteDatabase database = getReadableDatabase();
    return cupboard()
            .withDatabase(database)
            .query(GelesenStatus.class)
            .withSelection(
                "backendId= ? AND mid = ? AND type = ?",
                backendId.get(),
                kid.get(),
                GelesenStatus.Type.MASSNAHME.name())
            .get()
        != null;
  }

  /**
   * Imports notes by ntzid. Entries without an ntzid are skipped, and a stored note still pending
   * transfer (zuÜbertragen) is kept instead of overwritten. Any other match lends its _id. No
   * stale notes are deleted here.
   */
  @Override
  public void saveNotizen(final Set<Notiz> notizen) {
    SQLiteDatabase db = getWritableDatabase();
    for (Notiz notiz : notizen) {
      final String uuid = notiz.getNtzid() != null ? notiz.getNtzid().get() : null;
      if (ValueUtils.nullToEmpty(uuid).equals("")) {
        continue;
      }
      Notiz original =
          cupboard()
              .withDatabase(db)
              .query(Notiz.class)
              .withSelection("ntzid = ?", uuid)
              .get();
      if (original != null) {
        if (original.getZuÜbertragen()) {
          continue;
        }
        notiz.setId(original.id());
      }
      cupboard().withDatabase(db).put(notiz);
    }
  }

  @Override
  public StrukturierteInformationsSammlung findSammlungByBackend(final BackendId sisid) {
    SQLiteDatabase db = getReadableDatabase();
    return cupboard()
        .withDatabase(db)
        .query(StrukturierteInformationsSammlung.class)
        .withSelection("sisid = ?", sisid.get())
        .get();
  }

  @Override
  public void deleteAllNeuErfassteKunden() {
    SQLiteDatabase database = getWritableDatabase();
    cupboard().withDatabase(database).delete(NeuErfassterKunde.class, "");
  }

  /**
   * Deduplicates by backend fotoid: when a photo with that id is already stored, its _id is
   * returned and nothing is written.
   */
  @Override
  public long insertSisAnhangFoto(SisAnhangFoto sisAnhangFoto) {
    final BackendId fotoId = sisAnhangFoto.getFotoid();
    if (fotoId != null) {
      BaseFieldsIdTimestamp bestehend = findSisAnhangFoto(fotoId);
      if (bestehend != null) {
        return bestehend.id();
      }
    }
    SQLiteDatabase database = getWritableDatabase();
    return cupboard().withDatabase(database).put(sisAnhangFoto);
  }

  /**
   * The wound-photo counterpart of markLoeschbareMediplanFotosUebertragbar.
   */
  @Override
  public final int markLoeschbareWundFotosUebertragbar() {
    SQLiteDatabase database = getWritableDatabase();
    ContentValues values = new ContentValues(1);
    values.put(WundFoto.fieldNameIstStatus(), WundFoto.Status.Übertragbar.toString());
    return cupboard()
        .withDatabase(database)
        .update(
            WundFoto.class,
            values,
            WundFoto.fieldNameIstStatus() + " = ?",
            WundFoto.Status.Löschbar.toString());
  }

  /**
   * All handover entries, reduced first by the retention of closed ones, then by berid. Unlike
   * listUebergabebuchEintraege, no three-month limit applies.
   */
  @Override
  public List<Notiz> listAktuelleUebergabebuchEintraege(BackendId berid) {
    SQLiteDatabase database = getReadableDatabase();
    List<Notiz> unfiltered =
        cupboard()
            .withDatabase(database)
            .query(Notiz.class)
            .withSelection("istÜbergabebuchEintrag = 1")
            .list();
    return filtereNotizenNachBerid(filtereAktuelleNotizen(unfiltered), berid);
  }

  @Override
  public int deleteWhere(Class<?> tableClass, String where, String... selectionArgs) {
    SQLiteDatabase db = getWritableDatabase();
    return cupboard().withDatabase(db).delete(tableClass, where, selectionArgs);
  }

  /**
   * Closes the open interruption of tid by writing its duration. The selection also requires the
   * stored duration to still be -1, so an already closed row is not overwritten. Returns the rows
   * changed, 0 when none is open.
   */
  @Override
  public final int updateUnterbrechungDauer(TaetigkeitsId tid, long sekunden) {
    SQLiteDatabase database = getWritableDatabase();
    ContentValues contentValues = new ContentValues(1);
    Unterbrechung unterbrechung = findUnterbrechungByTaetigkeit(tid);
    if (unterbrechung != null) {
      contentValues.put(Unterbrechung.fieldNameDauerInSekunden(), sekunden);
      return cupboard()
          .withDatabase(database)
          .update(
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

  /**
   * Replaces the list of one activity. Every entry must carry tid, which the assertion checks.
   * Within one transaction the activity's stored entries are deleted one by one and the new ones
   * put.
   */
  @Override
  public void saveNorlaniaListe(NorlaniaListeEintrag[] norlaniaListe, TaetigkeitsId tid) {
    for (NorlaniaListeEintrag norlaniaListeEintrag : norlaniaListe) {
      Assertions.assertEqualObject(
          tid,
          norlaniaListeEintrag.tätigkeitsID(),
          "Inkonsistente TaetigkeitsIDs beim Speichern der NorlaniaListe");
    }
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      for (NorlaniaListeEintrag existing : listNorlaniaListeEintraege(tid)) {
        deleteById(NorlaniaListeEintrag.class, existing.id());
      }
      cupboard().withDatabase(db).put(norlaniaListe);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Imports the customer's wounds by wid in a transaction. A stored wound already marked
   * übertragbar keeps its local state and is skipped, while other matches lend their _id.
   * Afterwards the customer's wounds whose wid was not delivered are deleted.
   */
  @Override
  public final void saveKundeWunden(final Kunde kunde, final Set<Wunde> collectedWunds) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();

    List<String> selectionArgs = new ArrayList<>();
    selectionArgs.add(kunde.getKid().get());
    final Set<String> bereinigungsliste = new HashSet<>();

    for (final Wunde wunde : collectedWunds) {
      final String uuid = wunde.getWid() != null ? wunde.getWid().get() : null;
      if (ValueUtils.nullToEmpty(uuid).equals("")) {
        continue;
      }
      bereinigungsliste.add(uuid);
      Wunde original =
          cupboard()
              .withDatabase(db)
              .query(Wunde.class)
              .withSelection("wid = ?", uuid)
              .get();

      if (original != null) {
        if (original.getübertragbar()) {
          continue;
        }
        wunde.setId(original.id());
      }

      cupboard().withDatabase(db).put(wunde);
    }
    selectionArgs.addAll(bereinigungsliste);
    // Wunden des Kunden entfernen, die nicht mehr in der übergebenen Menge enthalten sind
    cupboard()
        .withDatabase(db)
        .delete(
            Wunde.class,
            "kid == ? AND wid IS NOT NULL AND wid NOT IN ("
                + TextUtils.join(",", Collections.nCopies(bereinigungsliste.size(), "?"))
                + ")",
            selectionArgs.toArray(new String[selectionArgs.size()]));
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  @Override
  public void deleteAllLeistungsprotokolle() {
    SQLiteDatabase database = getWritableDatabase();
    cupboard().withDatabase(database).delete(Leistungsprotokoll.class, "");
  }

  /**
   * Looks up the subscription for the room key and deletes it from the table before returning it,
   * so a second call with the same key yields null. For that reason it opens the writable
   * database.
   */
  @Override
  public TopicSubscription findTopicSubscription(String backendUuid) {
    SQLiteDatabase db = getWritableDatabase();

    TopicSubscription topic =
        cupboard()
            .withDatabase(db)
            .query(TopicSubscription.class)
            .withSelection(
                TopicSubscription.fieldNameIstRoomKey() + " = ?",
                backendUuid != null ? backendUuid : null)
            .get();

    if (topic != null) {
      Long v = topic.id();
      if (v != null) {
        cupboard().withDatabase(db).delete(TopicSubscription.class, v);
      }
    }
    return topic;
  }

  /**
   * Writes the whole entry under the given _id; put replaces the row with that id.
   */
  @Override
  public final long updateMediPlanErfassung(long id, final MediPlanErfassung entry) {
    entry.setId(id);
    SQLiteDatabase database = getWritableDatabase();
    return cupboard().withDatabase(database).put(entry);
  }

  @Override
  public final void updateUnterbrechung(Unterbrechung unterbrechung) {
    SQLiteDatabase db = getWritableDatabase();
    unterbrechung.enforceNewDBEntry();
    cupboard().withDatabase(db).put(unterbrechung);
  }

  /**
   * Deletes the customer's plan together with its measures and their MASSNAHME read statuses. A
   * plan without manplid, or no plan at all, is left untouched.
   */
  public void deleteMassnahmenplanung(final BackendId kid) {
    final SQLiteDatabase db = getWritableDatabase();
    final Massnahmenplanung existing =
        cupboard()
            .withDatabase(db)
            .query(Massnahmenplanung.class)
            .withSelection("kid = ?", kid.get())
            .get();
    if (existing != null && existing.getManplid() != null) {
      final String manplid = existing.getManplid().get();
      final Collection<Massnahme> massnahmen =
          cupboard()
              .withDatabase(db)
              .query(Massnahme.class)
              .withSelection("manplid = ?", manplid)
              .list();
      for (final Massnahme massnahme : massnahmen) {
        // Aufräumen
        final BackendId maßnahmenid = massnahme.getManid();
        if (maßnahmenid != null) {
          deleteGelesenStatus(maßnahmenid, GelesenStatus.Type.MASSNAHME);
        }
      }
      cupboard().withDatabase(db).delete(Massnahme.class, "manplid = ?", manplid);
      cupboard().withDatabase(db).delete(existing);
    }
  }

  @Override
  public void deleteStammdatenkatalog(final String art, final String uuid) {
    SQLiteDatabase db = getWritableDatabase();
    cupboard()
        .withDatabase(db)
        .delete(
            Stammdatenkatalog.class,
            "m_art = ? AND m_katalogid = ?",
            art,
            uuid);
  }

  /**
   * Clears notes, all history entries, and the NOTIZ and EREIGNIS read statuses.
   */
  @Override
  public void deleteAllNotizen() {
    SQLiteDatabase db = getWritableDatabase();
    cupboard().withDatabase(db).delete(Notiz.class, null);
    cupboard().withDatabase(db).delete(EreignisVerlaufEintrag.class, null);
    deleteGelesenStatusByType(GelesenStatus.Type.NOTIZ);
    deleteGelesenStatusByType(GelesenStatus.Type.EREIGNIS);
  }

  @Override
  public List<AktiveChatNotification> listAktiveChatNotifications() {
    SQLiteDatabase database = getReadableDatabase();
    return cupboard().withDatabase(database).query(AktiveChatNotification.class).list();
  }

  @Override
  public final void deleteAllChatNachrichtDrafts() {
    SQLiteDatabase database = getWritableDatabase();
    cupboard().withDatabase(database).delete(ChatNachrichtDraft.class, "");
  }

  @Override
  public final LeistungsKommentar findLeistungsKommentar(BackendId lid, BackendId kid) {
    SQLiteDatabase database = getReadableDatabase();
    return cupboard()
        .withDatabase(database)
        .query(LeistungsKommentar.class)
        .withSelection(
            "lid = ? AND kid = ?",
            lid.get(),
            kid.get())
        .get();
  }

  /**
   * Sets the comment of the plan with this _id and writes the change marker columns, unless the
   * text is unchanged. kommentar must not be null.
   */
  @Override
  public final void updateNamedLong(long id, String kommentar) {
    SQLiteDatabase database = getWritableDatabase();
    final Massnahmenplanung massnahmenplanung =
        cupboard()
            .withDatabase(database)
            .query(Massnahmenplanung.class)
            .withSelection(BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + id)
            .get();
    if (massnahmenplanung == null || !kommentar.equals(massnahmenplanung.getKommentar())) {
      final ContentValues values = buildAenderungValues();
      values.put("kommentar", kommentar);
      cupboard()
          .withDatabase(database)
          .update(
              Massnahmenplanung.class,
              values,
              BaseFieldsIdTimestamp.fieldNameCupboardId() + " = " + id);
    }
  }

	/**
	 * Returns the wound's newest history entry other than pVerlaufId. With onlySignatureMissing,
	 * only entries without a pdfId qualify.
	 */
	@Override
	public WundverlaufEintrag findWundverlaufByIds(final long pWundeLokaleId, final long pVerlaufId, final boolean onlySignatureMissing) {
		SQLiteDatabase db = getReadableDatabase();
		String selection = "wundeLokaleId = ? AND "
				+ (onlySignatureMissing ? "pdfId IS NULL AND " : "")
				+ BaseFieldsIdTimestamp.fieldNameCupboardId()
				+ " != ?";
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
			// An attachment is stored only when no row has its sisaid and it names a collection
			// sisid. sammlungLokaleId stays null when that collection is not stored locally.
			if (cupboard().withDatabase(db).query(StrukturierteInformationsSammlungAnhang.class)
					.withSelection("sisaid = ?", sisaidString).get() == null
					&& anhang.getSisid() != null) {
				StrukturierteInformationsSammlung sammlung = findSammlungByBackend(anhang.getSisid());
				if (sammlung != null) {
					sammlungLokaleId = sammlung.id();
				}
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
		String seit = DateHelper.formatDate(calendar.getTimeInMillis());
		return cupboard().withDatabase(getReadableDatabase()).query(Notiz.class)
				.withSelection("kid = ? AND ereignisTypId IS NOT NULL AND seit >= ?", kid.get(), seit).list();
	}

	/**
	 * Returns error reports not yet marked as transmitted. The Java check applies the same
	 * condition again to the loaded objects.
	 */
	@Override
	public Fehlerbericht[] listNichtUebertrageneFehlerberichte() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(Fehlerbericht.class)
				.withSelection(Fehlerbericht.fieldNameIstÜbertragen() + " = 0").getCursor();
		try {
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

	/**
	 * Replaces the stored mode through saveModusType's transaction.
	 */
	@Override
	public void setModus(ModusType type) {
		saveModusType(getWritableDatabase(), type);
	}

	/**
	 * Returns the entries whose activity id equals tid. Entries stored without an activity id are
	 * logged and skipped.
	 */
	@Override
	public NorlaniaListeEintrag[] listNorlaniaListeEintraege(TaetigkeitsId tid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = cupboard().withDatabase(db).query(NorlaniaListeEintrag.class).getCursor();
		try {
			Iterable<NorlaniaListeEintrag> eintraege = cupboard().withCursor(cursor).iterate(NorlaniaListeEintrag.class);
			List<NorlaniaListeEintrag> result = new LinkedList<>();
			for (NorlaniaListeEintrag eintrag : eintraege) {
				if (eintrag.tätigkeitsID() == null) {
					Logger.getLogger().debug(7, "NorlaniaCupboard", "T\u00e4tigkeit mit null gespeichert");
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

	/**
	 * Imports the customer's risks by rid in a transaction, reusing stored _ids and skipping risks
	 * without rid. Afterwards the customer's risks whose rid was not received are deleted.
	 */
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
			if (ValueUtils.nullToEmpty(rid).equals("")) {
				continue;
			}
			empfangeneRisiken.add(rid);
			Risiko altesRisiko = cupboard().withDatabase(db).query(Risiko.class)
					.withSelection("rid = ?", rid).get();
			if (altesRisiko != null) {
				risiko.setId(altesRisiko.id());
			}
			cupboard().withDatabase(db).put(risiko);
		}
		parameter.addAll(empfangeneRisiken);
		// Risiken des Kunden löschen, die nicht mehr empfangen wurden
		DatabaseCompartment compartment = cupboard().withDatabase(db);
		String platzhalter = TextUtils.join(",", Collections.nCopies(empfangeneRisiken.size(), "?"));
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

	/**
	 * All history entries linked to the local wound id, in no set order.
	 */
	@Override
	public final List<WundverlaufEintrag> listWundverlauf(final long pWundeLokaleId)
	{
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(WundverlaufEintrag.class).withSelection("wundeLokaleId = ?", String.valueOf(pWundeLokaleId)).list();
	}

	/**
	 * SIS photos waiting for upload, oldest _id first, limited to those whose owning attachment
	 * already has a backend sisaid.
	 */
	@Override
	public Collection<SisAnhangFoto> listSisAnhangFotos() {
		SQLiteDatabase db = getReadableDatabase();
		Collection<SisAnhangFoto> result = new ArrayList<SisAnhangFoto>();

		List<SisAnhangFoto> fotos =
				cupboard().withDatabase(db).query(SisAnhangFoto.class)
				.withSelection("status = ?", WundFoto.Status.Übertragbar.toString())
				.orderBy(BaseFieldsIdTimestamp.fieldNameCupboardId() + " asc").list();
		for (SisAnhangFoto sisAnhangFoto : fotos) {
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

	/**
	 * Passes its arguments in order to saveGelesenStatus as backendId, mid and gebucht, with type
	 * EREIGNIS.
	 */
	@Override
	public void setEreignisGelesen(BackendId kid, BackendId ereignisId, boolean gelesen) {
		saveGelesenStatus(kid, ereignisId, gelesen, GelesenStatus.Type.EREIGNIS);
	}

	/**
	 * Reports whose timestamp lies in the range von to bis, both ends included; the second
	 * condition is written as bis >= timestamp.
	 */
	@Override
	public List<Fehlerbericht> listFehlerberichte(long von, long bis) {
		SQLiteDatabase db = getReadableDatabase();
		return cupboard().withDatabase(db).query(Fehlerbericht.class)
				.withSelection(BaseFieldsIdTimestamp.fieldNameTimestamp() + " >= ? AND ? >= "
						+ BaseFieldsIdTimestamp.fieldNameTimestamp(), String.valueOf(von), String.valueOf(bis))
				.list();
	}

	/**
	 * Upserts by customer, month and year: the stored record's _id is reused.
	 */
	@Override
	public final long saveLeistungsnachweis(Leistungsnachweis leistungsnachweis) {
		Leistungsnachweis vorhanden = findLeistungsnachweis(leistungsnachweis.getKid(), leistungsnachweis.getMonat(),
				leistungsnachweis.getJahr());
		if (vorhanden != null) {
			leistungsnachweis.setId(vorhanden.id());
		}
		return cupboard().withDatabase(getWritableDatabase()).put(leistungsnachweis);
	}

	/**
	 * Imports captures by mplid in a transaction. Each stored capture's local _id is added,
	 * without duplicates, to the MEDIPLAN attachment that lists its mplid. Afterwards the
	 * customer's captures whose mplid was not delivered are deleted. Example: an attachment
	 * listing local ids {4} and a capture stored as 9 ends with {4, 9}.
	 */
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
			StrukturierteInformationsSammlungAnhang anhang = findMediplanAnhang(erfassung.getMplid());
			if (anhang != null) {
				Long[] datenLokaleIds = anhang.getDatenLokaleIds();
				ArrayList<Long> ids;
				if (datenLokaleIds == null) {
					ids = new ArrayList<>();
				} else {
					ids = new ArrayList<>(Arrays.asList(datenLokaleIds));
				}
				// contains autoboxes lokaleId to a Long, so an equal value already in the list is
				// found.
				if (!ids.contains(lokaleId)) {
					ids.add(Long.valueOf(lokaleId));
				}
				anhang.setDatenLokaleIds(ids.toArray(new Long[0]));
				insertSammlungAnhang(anhang);
			}
		}
		parameter.addAll(empfangeneErfassungen);
		// Erfassungen des Kunden löschen, die nicht mehr empfangen wurden
		DatabaseCompartment compartment = cupboard().withDatabase(db);
		String platzhalter = TextUtils.join(",", Collections.nCopies(empfangeneErfassungen.size(), "?"));
		compartment.delete(MediPlanErfassung.class, "kid == ? AND mplid IS NOT NULL AND mplid NOT IN (" + platzhalter + ")",
				parameter.toArray(new String[parameter.size()]));
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Stores the PDF row only when its pdfId is set and not yet stored.
	 */
	@Override
	public void saveWundversorgungPdf(WundversorgungPdf pdf) {
		BackendId pdfId = pdf.getPdfId();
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

	/**
	 * Puts the entry and marks each photo it lists as permanent, so the temporary-photo cleanup
	 * keeps them. deleteWundFoto relies on this when it saves an entry again.
	 */
	@Override
	public final long insertWundverlauf(WundverlaufEintrag pWundverlaufEintrag)
	{
		SQLiteDatabase db = getWritableDatabase();
		long id = cupboard().withDatabase(db).put(pWundverlaufEintrag);
		for (final long wundFotoId : pWundverlaufEintrag.getLokaleWundFotoIds())
		{
			markWundFotosPermanent(wundFotoId);
		}
		return id;
	}

	/**
	 * Interruptions whose unterbrocheneTid equals tid under a null-safe comparison, so a null tid
	 * returns the ones stored without a tid.
	 */
	@Override
	public final List<Unterbrechung> listUnterbrechungen(TaetigkeitsId tid) {
		SQLiteDatabase db = getReadableDatabase();
		List<Unterbrechung> result = new ArrayList<>();
		for (Unterbrechung unterbrechung : cupboard().withDatabase(db).query(Unterbrechung.class).list()) {
			if (ValueUtils.equalsNullSafe(tid, unterbrechung.unterbrocheneTid())) {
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
		values.put("\u00fcbertragbar", Boolean.TRUE);
		return cupboard().withDatabase(db).update(RisikoVerlaufEintrag.class, values, "\u00fcbertragbar = 0");
	}

	/**
	 * Clears wounds, history, PDF rows, photos and WUNDE read statuses in one transaction.
	 */
	@Override
	public final void deleteWundDaten() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		cupboard().withDatabase(db).delete(Wunde.class, null);
		cupboard().withDatabase(db).delete(WundverlaufEintrag.class, null);
		cupboard().withDatabase(db).delete(WundversorgungPdf.class, null);
		cupboard().withDatabase(db).delete(WundFoto.class, null);
		deleteGelesenStatusByType(GelesenStatus.Type.WUNDE);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Sucht den Mediplan-Anhang, dessen Daten die übergebene lokale Id enthalten.
	 */
	@Override
	public StrukturierteInformationsSammlungAnhang findMediplanAnhang(long datenLokaleId) {
		SQLiteDatabase db = getReadableDatabase();
		for (StrukturierteInformationsSammlungAnhang anhang : cupboard().withDatabase(db)
				.query(StrukturierteInformationsSammlungAnhang.class).list()) {
			StrukturierteInformationsSammlungAnhang.Type type = anhang.getType();
			if (type != null && type.getContentType() == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
				Long[] datenLokaleIds = anhang.getDatenLokaleIds();
				if (datenLokaleIds == null) {
					continue;
				}
				for (Long id : datenLokaleIds) {
					// longValue compares the stored id with the primitive parameter by value.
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

	private void clearSammlungReferences() {
		final ContentValues values = new ContentValues(1);
		values.putNull("sisid");
		cupboard().withDatabase(getWritableDatabase()).update(StrukturierteInformationsSammlungAnhang.class, values);
	}

	/**
	 * Sneaky-throw helper: instantiating E as RuntimeException lets throwUnchecked throw any
	 * Throwable, checked or not, without declaring it. The return statement is never reached.
	 */
	private static RuntimeException rethrowUnchecked(final Throwable ex) {
		NorlaniaCupboard.<RuntimeException>throwUnchecked(ex);
		return null;
	}

	/**
	 * The cast to E is erased at run time, so the original exception object is thrown unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void throwUnchecked(final Throwable ex) throws E {
		throw (E) ex;
	}

	/**
	 * Deletes the customer's note with that ntzid and returns the number of rows removed.
	 */
	@Override
	public int deleteNotiz(final BackendId kundeId, final BackendId backendId) {
		return cupboard().withDatabase(getWritableDatabase()).delete(Notiz.class, "kid = ? AND ntzid = ?", kundeId.get(), backendId.get());
	}

	@Override
	public int deleteMediPlanErfassung(final BackendId kundeId, final BackendId backendId) {
		return cupboard().withDatabase(getWritableDatabase()).delete(MediPlanErfassung.class, "kid = ? AND mplid = ?", kundeId.get(), backendId.get());
	}

	/**
	 * Public entry point that always includes the customer's notes.
	 */
	@Override
	public void deleteKunde(final BackendId kundeId) {
		deleteKunde(kundeId, true);
	}

	/**
	 * Counts untransmitted bookings by loading them all into a list.
	 */
	@Override
	public int countBuchungen() {
		return cupboard().withDatabase(getReadableDatabase()).query(BuchungSerialisiertNorlania2.class)
			.withSelection(BuchungSerialisiertNorlania2.fieldNameIstÜbertragen() + " = 0").list().size();
	}
}

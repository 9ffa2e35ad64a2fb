/*
 * Turns the CSV sheets under schulung/<country> into the domain objects of the training data set:
 * customers, employees, notes, wounds, risks, measures, approvals, appointments, medication plans
 * and chat rooms. Each sheet is opened through openSheet and openFile, which add the suffix and
 * ".csv". Most readers loop over the rows, resolve references through requireEntry-backed lookups
 * such as findKunde and findMitarbeiter2, and turn NoSuchElementException into the HttpException
 * from createParseError. Results are kept in RetryingLazy caches on the single companion instance,
 * and readers build on one another's caches. Times are stored as "days in the past" plus an
 * "HH:mm" clock time, which zeitpunktBerechnen converts. Ids are hashes of concatenated fields,
 * and the read-status sheets link to entries through prefixed table ids such as "Pflegebericht_7".
 */
package de.norlania.f3.io

import android.app.Instrumentation
import app.util.DateHelper
import app.util.TextFormat
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.cupboard.Bewilligung
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag
import de.norlania.f3.models.cupboard.KundenEigenschaft
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import de.norlania.f3.models.cupboard.SisAnhangFoto
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.cupboard.TerminKundenBewilligung
import de.norlania.f3.models.cupboard.VitalwertAttribut
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.Bereich
import java.util.SortedMap
import java.util.concurrent.TimeUnit

import de.norlania.f3.models.cupboard.Massnahme.Intervalleinheit
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku
import de.norlania.f3.models.cupboard.wunddoku.Exsudat
import de.norlania.f3.models.cupboard.wunddoku.Menge
import app.helpers.CinHelper
import app.util.CsvParser
import java.util.Calendar
import de.norlania.f3.models.ParseMassnahmenplanungResult
import de.norlania.f3.models.cupboard.Mitarbeiter
import de.norlania.f3.models.cupboard.wunddoku.Granulation
import de.norlania.f3.models.cupboard.wunddoku.Nekrose
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.models.cupboard.wunddoku.Wundrand
import de.norlania.f3.models.ui.ChatRoom
import org.apache.commons.lang3.StringUtils
import de.norlania.f3.models.cupboard.RisikoKategorie
import de.norlania.f3.models.cupboard.RisikoMatrix
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung
import de.norlania.f3.models.idToString
import de.norlania.f3.models.ui.PhotoUrl
import app.http.HttpException
import java.util.NoSuchElementException
import de.norlania.f3.models.DokumentationsEintrag
import de.norlania.f3.models.Kundeninfo
import de.norlania.f3.models.ParseMassnahmeFuerTerminResult
import de.norlania.f3.models.ParseTerminDokuProKundeResult
import de.norlania.f3.models.ParseTerminResult
import de.norlania.f3.models.cupboard.GelesenStatus
import de.norlania.f3.models.cupboard.Kostentraeger
import de.norlania.f3.models.cupboard.MassnahmeZiel
import de.norlania.f3.models.cupboard.Termin
import de.norlania.f3.models.cupboard.wunddoku.Details
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import android.annotation.SuppressLint
import androidx.core.util.Pair
import androidx.core.util.component1
import androidx.core.util.component2
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.models.KatalogeintragMitAnzahl
import de.norlania.f3.models.ui.ItemGroup
import app.util.ErrorManager
import app.util.ValueUtils
import app.core.AppSettings
import net.dorraro.Clock
import de.norlania.f3.models.ActivationResult
import de.norlania.f3.models.ForeignService
import app.helpers.BodyRegions
import app.util.DateFormatter
import app.log.Logger
import net.dorraro.Services
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.cupboard.Abrechnungsregeln
import de.norlania.f3.models.cupboard.Fahrzeug
import de.norlania.mediplan.models.medikationsplan.Ausdruckender
import de.norlania.mediplan.models.medikationsplan.MediPlan
import de.norlania.mediplan.models.medikationsplan.MediPlanSeite
import de.norlania.mediplan.models.medikationsplan.Medikament
import de.norlania.mediplan.models.medikationsplan.MedikationsEintragsGruppe
import de.norlania.mediplan.models.medikationsplan.Patient
import de.norlania.mediplan.models.medikationsplan.Rezeptur
import app.util.TimeUtils
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import kotlin.math.abs
import de.norlania.f3.models.ChatNachricht
import de.norlania.f3.models.cupboard.BewilligungsBudget
import de.norlania.f3.models.cupboard.Kontakt
import de.norlania.f3.models.cupboard.Kontaktfeld
import de.norlania.f3.models.cupboard.WundFoto
import app.helpers.nullIfBlank
import java.util.HashSet
import de.norlania.mediplan.models.dalretor.Substance
import de.norlania.mediplan.models.medikationsplan.Wirkstoff
import java.util.LinkedHashSet

/**
 * Only one instance exists, because the constructor is private and the companion creates it as
 * instance. State lives in lazily filled caches and in sichtbarkeiten, and most caches read other
 * caches while they fill. Some code, such as wundenByKunde and mediPlanErfassungenByKunde, goes
 * through instance rather than this; both refer to the same object.
 */
class SchulungsDaten private constructor() {


	/** Like [lazy], but runs the initializer again as long as it has produced null. */
	class RetryingLazy<T>(private val initializer: () -> T) : Lazy<T> {
		/**
		 * The field does two jobs: it holds the value and it marks whether the value was computed.
		 * Null means "not computed yet", so there is no separate flag.
		 */
		private var cached: T? = null

		override val value: T
			get() {
				// A non-null result is kept for the life of the holder, so an empty map or set
				// also counts as computed and is never re-read. Only an initializer that returns
				// null is run again on the next access.
				if (cached == null) {
					cached = initializer()
				}
				// The cast is unchecked. When T is nullable and the initializer returned null, the
				// caller gets null, and the next access calls the initializer again.
				@Suppress("UNCHECKED_CAST")
				return cached as T
			}

		/**
		 * Reports true only after a non-null value has been stored, so a holder whose initializer
		 * returned null still reports false.
		 */
		override fun isInitialized(): Boolean = cached != null

		companion object {
			fun <T> of(value: () -> T): RetryingLazy<T> = RetryingLazy(value)
		}
	}

	/**
	 * When set, its context is passed to every CsvParser, assetExists and openAsset call in this
	 * class. While it is null, null is passed instead.
	 */
	var instrumentation: Instrumentation? = null

	// Builders for numbered column names of the training sheets
	private val leistungSpalte: (Int) -> String = { nummer -> "Leistung $nummer" }

	private val mitarbeiterSpalte: (Int) -> String = { nummer -> "Mitarbeiter $nummer" }

	private val idSpalte: (String) -> String = { name -> "$name ID" }

	private val bewilligungSpalte: (Int) -> String = { nummer -> "Bewilligung $nummer" }

	private val anhangSpalte: (Int) -> String = { nummer -> "Anhang $nummer" }

	private val fotoSpalte: (Int) -> String = { nummer -> "Foto $nummer" }

	private val gelesenVonSpalte: (Int) -> String = { nummer -> "Gelesen von $nummer" }

	private val eigenschaftSpalte: (Int) -> String = { nummer -> "Eigenschaft $nummer" }

	private val katalogSpalte: (Int) -> String = { nummer -> "Katalog $nummer" }

	private val zielSpalte: (Int) -> String = { nummer -> "Ziel $nummer" }

	private val kategorieSpalte: (Int) -> String = { nummer -> "Kategorie $nummer" }

	private val massnahmeSpalte: (Int) -> String = { nummer -> "Massnahme $nummer" }

	private val medikamentSpalte: (Int) -> String = { nummer -> "Medikament $nummer" }

	private val risikoSpalte: (Int) -> String = { nummer -> "Risiko $nummer" }

	private val themenfeldSpalte: (Int) -> String = { nummer -> "Themenfeld $nummer" }

	private val terminSpalte: (Int) -> String = { nummer -> "Termin $nummer" }

	private val tourSpalte: (Int) -> String = { nummer -> "Tour $nummer" }

	private val vitalwertSpalte: (Int) -> String = { nummer -> "Vitalwert $nummer" }

	private val wundeSpalte: (Int) -> String = { nummer -> "Wunde $nummer" }

	private val wundverlaufSpalte: (Int) -> String = { nummer -> "Wundverlauf $nummer" }

	private val notizSpalte: (Int) -> String = { nummer -> "Notiz $nummer" }

	private val kundeSpalte: (Int) -> String = { nummer -> "Kunde $nummer" }

	private val planungSpalte: (Int) -> String = { nummer -> "Planung $nummer" }

	private val ursacheSpalte: (Int) -> String = { nummer -> "Ursache $nummer" }

	private val zeitSpalte: (Int) -> String = { nummer -> "Zeit $nummer" }

	private val ereignisSpalte: (Int) -> String = { nummer -> "Ereignis $nummer" }

	private val hinweisSpalte: (Int) -> String = { nummer -> "Hinweis $nummer" }

	/**
	 * Maps each chat room to its participants as pairs of (employee ID from the sheet, last visit
	 * in millis), read by readChatraeume. findMitarbeiterSince, getMitarbeiterByRaum and
	 * loadChatNachrichten all work from this map. loadChatNachrichten fills messages only for
	 * rooms that appear here.
	 */
	private val zeitenCache: RetryingLazy<HashMap<ChatRoom, List<Pair<String, Long>>>> =
		RetryingLazy.of { readChatraeume() }

	/**
	 * Keyed by the "ID Leistung" column. It is also the input of katalogeCache, which files each
	 * Leistung under every catalogue whose id is a prefix of that key.
	 */
	private val leistungenCache: RetryingLazy<SortedMap<String, Leistung>> =
		RetryingLazy.of { loadLeistungen() }

	private val terminKundenBewilligungenCache: RetryingLazy<HashMap<String, TerminKundenBewilligung>> =
		RetryingLazy.of { loadTerminKundenBewilligungen() }

	/**
	 * Service catalogues from the leistungskataloge sheet, typed "lk". Reading this cache first
	 * fills leistungenCache through getLeistungen.
	 */
	private val katalogeCache: RetryingLazy<SortedMap<String, Katalog>> =
		RetryingLazy.of { loadKataloge("leistungskataloge", "lk", getLeistungen()) }

	/**
	 * Activity types from the taetigkeitsarten sheet. The reader calls getKatalogeintraege(), so
	 * it fills katalogeintraegeCache first. The same sheet therefore feeds both caches.
	 */
	private val pflegeKatalogeCache: RetryingLazy<SortedMap<String, Katalog>> =
		RetryingLazy.of { tätigkeitstypenEinlesen() }

	/**
	 * Activity kinds keyed by "ID Tätigkeitsart". Both kurzbezeichnerById and the type catalogues
	 * read from here.
	 */
	private val katalogeintraegeCache: RetryingLazy<SortedMap<String, Katalogeintrag>> =
		RetryingLazy.of { tätigkeitsartenEinlesen() }

	/**
	 * Keyed by the employee sheet's ID column, and looked up by findMitarbeiter2.
	 * initMitarbeiterConfigOverrides writes into the configOverrides maps of the cached
	 * Mitarbeiter2 objects. Those edits last only as long as this cache keeps the same objects.
	 */
	private val mitarbeiterCache: RetryingLazy<SortedMap<String, Mitarbeiter2>> =
		RetryingLazy.of { readMitarbeiter() }

	/**
	 * Keyed by the numeric ID column. findVitalwertAttribut parses its argument to Int before it
	 * looks up a value here.
	 */
	private val vitalwertAttributeCache: RetryingLazy<SortedMap<Int, VitalwertAttribut>> =
		RetryingLazy.of { vitalwerteEinlesen() }

	/**
	 * Reading this cache runs wundenByKunde. As a side effect, that fills sichtbarkeiten with the
	 * photos of wounds and wound history entries.
	 */
	private val wundenCache: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>>> =
		RetryingLazy.of { wundenByKunde() }

	/**
	 * For each customer, holds the risks and their history entries, built together by
	 * risikenUndVerlaufEinträgeEinlesen.
	 */
	private val risikenCache: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>>> =
		RetryingLazy.of { risikenUndVerlaufEinträgeEinlesen() }

	/**
	 * For each customer, holds one structured information collection and the attachments of that
	 * collection.
	 */
	private val strukturierteInformationenCache: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>>> =
		RetryingLazy.of { strukturierteInformationsSammlungenEinlesen() }

	/**
	 * The wound photo entries from the wundfotos sheet. linkUiEintraege resolves numbered photo
	 * columns against this set and fails when an id is missing from it.
	 */
	private val anzeigeeintraegeCache: RetryingLazy<Set<PhotoUrl>> =
		RetryingLazy.of { wundfotoUrls() }

	/**
	 * Maps a wound id to its photos. It is filled only by linkUiEintraege while wounds and wound
	 * history are read. History rows pass their wound's id, so their photos merge into the wound's
	 * own set. getSichtbarkeiten hands out this live map, which stays empty until the wunden cache
	 * has been read.
	 */
	private val sichtbarkeiten: MutableMap<BackendId, MutableSet<PhotoUrl>> = LinkedHashMap()

	/**
	 * Read statuses from verlauf-ereignisse-gelesen, with table ids of the form
	 * "Verlaufeintrag_<ID>". These are the same keys that ereignisVerlaufEintraegeEinlesen
	 * produces, and buildGelesenStatusList resolves them through getNotizenByName.
	 */
	private val risikoEintraegeCache: RetryingLazy<Set<GelesenAusTabelle>> =
		RetryingLazy.of { readHistoryEvents }

	/**
	 * Read statuses of events, with table ids of the form "Ereignis_<ID>". These match the keys
	 * leseNotizen("ereignisse") uses for eintraegeT.
	 */
	private val ereignisEintraegeCache: RetryingLazy<Set<GelesenAusTabelle>> =
		RetryingLazy.of { readEvents }

	/**
	 * Attachments grouped by the SIS id column of the sis-anhaenge sheet.
	 * strukturierteInformationsSammlungenEinlesen counts them and adds them to each collection.
	 */
	private val sisAnhaengeCache: RetryingLazy<Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>>> =
		RetryingLazy.of { readSisAnhaenge() }

	/**
	 * Keyed by the raw "SIS Anhang ID" text, with the image bytes already loaded. readSisAnhaenge
	 * looks up photo attachments here by the attachment sheet's raw ID.
	 */
	private val sisFotosCache: RetryingLazy<Map<String, Set<SisAnhangFoto>>> =
		RetryingLazy.of { loadSisAnhangFotos() }

	/**
	 * Medication plans keyed by the raw "SIS Anhang ID" text. Every attachment in sis-anhaenge
	 * that is not a photo must find its plan here.
	 */
	private val mediPlanErfassungenCache: RetryingLazy<Map<String, MediPlanErfassung>> =
		RetryingLazy.of { readSisAnhangMediPlanErfassungen() }

	/**
	 * Medication plans of customers from medikationen-ohne-sis, one plan per customer.
	 */
	private val mediPlanErfassungenNachKundeCache: RetryingLazy<HashMap<Kunde, Set<MediPlanErfassung>>> =
		RetryingLazy.of { readMedikationenOhneSis() }

	/**
	 * Maps each plan to its measures as pairs of ("Massnahme_<ID>", Massnahme). A single
	 * leseMassnahmen pass serves all plans.
	 */
	private val massnahmenCache: RetryingLazy<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>> =
		RetryingLazy.of { massnahmenplanungen() }

	/**
	 * Read statuses of measures with table ids "Massnahme_<ID>". These match the pair keys in
	 * massnahmenCache.
	 */
	private val massnahmenEintraegeCache: RetryingLazy<Set<GelesenAusTabelle>> =
		RetryingLazy.of { readMeasures }

	/**
	 * Approvals per customer. Filling it also reads goals, budgets and billing rules; see
	 * loadBewilligungen.
	 */
	private val bewilligungenCache: RetryingLazy<HashMap<Kunde, MutableSet<Bewilligung>>> =
		RetryingLazy.of { loadBewilligungen() }

	/**
	 * Customer properties keyed "Eigenschaft_<ID>". readKundenstamm reads this map and keeps only
	 * the token of each property.
	 */
	private val eigenschaftenCache: RetryingLazy<HashMap<String, KundenEigenschaft>> =
		RetryingLazy.of { eigenschaftenEinlesen() }

	/**
	 * Evaluated once, when the instance is built. buildCsvFileName adds it to every sheet name, so
	 * all sheets of one instance share the same variant.
	 */
	private var aktuellesSuffix: String = mandantenSuffix()

	/**
	 * Each property keeps its token and its name. The key gets the "Eigenschaft_" prefix, so
	 * readKundenstamm must add the same prefix to the numbered "Eigenschaft ID n" cells before it
	 * looks them up.
	 */
	private fun eigenschaftenEinlesen(): HashMap<String, KundenEigenschaft> {
		val csv = openSheet("eigenschaften", "SchulungsDaten.eigenschaftenEinlesen")
		val eigenschaften = HashMap<String, KundenEigenschaft>()
		try {
			for (i in 0 until csv.getRowCount()) {
				// Local shorthand that binds the current row i, so each column read names only the
				// column and whether it is required.
				fun value(spalte: String, pflicht: Boolean) = csv.getValue(i, spalte, pflicht)

				val id = "Eigenschaft_" + value("ID", true)
				val name = value("Name", true)
				val token = value("Token", true)
				eigenschaften[id] = KundenEigenschaft(token, name)
			}
			return eigenschaften
		} catch (e: NoSuchElementException) {
			throw createParseError("SchulungsDaten.eigenschaftenEinlesen", e)
		}
	}

	private fun getZeiten(): HashMap<ChatRoom, List<Pair<String, Long>>> = zeitenCache.value

	/**
	 * Reads every row of verlauf-ereignisse for the given note. The rows are not filtered by note,
	 * so each event gets all rows, and their ids differ only through the note's ntzid. Results are
	 * keyed "Verlaufeintrag_<ID>" and sorted by key. The sheet is opened again on each call; there
	 * is no cache.
	 */
	private fun ereignisVerlaufEintraegeEinlesen(notiz: Notiz): SortedMap<String, VerlaufEintragAusTabelle> {
		val csv = openSheet("verlauf-ereignisse", "SchulungsDaten.ereginisVerlaufEintr\u00e4geEinlesen")
		val eintraege = HashMap<String, VerlaufEintragAusTabelle>()
		val kategorien = getKatalogeintraege("pflegeberichte", "kategorien")
		try {
			for (i in 0 until csv.getRowCount()) {
				fun value(spalte: String, pflicht: Boolean) = csv.getValue(i, spalte, pflicht)

				val eintragId = "Verlaufeintrag_" + value("ID", true)
				val midString = value("Mitarbeiter ID", true)
				// An unknown "Mitarbeiter ID" throws NoSuchElementException from requireEntry. The
				// catch below turns it into a parse error.
				val mitarbeiter = findMitarbeiter2(midString).mitarbeiter
				val erstelltVon = CinHelper.mitarbeiterName(mitarbeiter)
				// Converts "days ago" plus clock time into millis. The formatted string goes into
				// the entry, and the raw millis go into the id hash.
				val zeitpunkt = zeitpunktBerechnen(value("Vergangene Tage", true), value("Uhrzeit", true))
				val seit = DateHelper.formatDate(zeitpunkt)
				val beschreibung = value("Bemerkung", true)

				// Category columns are numbered from 1 until the first blank one
				val kategorieIds = ArrayList<String>()
				var nummer = 1
				var kategorieId = value(kategorieSpalte(1), false)
				while (!kategorieId.isBlank()) {
					// Cell text is hashed the same way getKatalogeintraege hashes catalogue rows
					// (Kurzbezeichner followed by Bezeichner). A cell therefore matches only when
					// its text equals that concatenation, for example when the Bezeichner is empty
					// and the cell equals the Kurzbezeichner.
					kategorieIds.add(createEintragId(kategorieId, "", "pflegeberichte"))
					nummer++
					kategorieId = value(kategorieSpalte(nummer), false)
				}
				// The result keeps the catalogue's order, not the order of the columns. Category
				// texts that match no entry are dropped without an error.
				val gewaehlteKategorien = kategorien.filter { kategorieIds.contains(it.id) }.toTypedArray()

				// Each history entry is tied to the note's ntzid, so this fails with a
				// NullPointerException when the note has none.
				val ntzid = notiz.ntzid!!
				// The entry id hashes the note id, the author's display name and the timestamp.
				// Two rows with the same author and time under the same note therefore get equal
				// ids.
				val eintrag = EreignisVerlaufEintrag.vomServer(
					createEreignisId(ntzid, erstelltVon, zeitpunkt),
					ntzid,
					BackendId(midString),
					erstelltVon,
					seit,
					beschreibung,
					gewaehlteKategorien
				)
				// An entry counts as read only if the verlauf-ereignisse-gelesen row for its key
				// lists the entry's own author among the readers.
				val gelesen = risikoEintraegeCache.value.firstOrNull {
					it.tabellenId == eintragId && it.gelesenVonMitarbeiter.contains(mitarbeiter)
				}
				eintraege[eintragId] = VerlaufEintragAusTabelle(eintrag, gelesen != null)
			}
		} catch (e: NoSuchElementException) {
			throw createParseError("SchulungsDaten.ereginisVerlaufEintr\u00e4geEinlesen", e)
		}
		// The keys are sorted as strings, so "Verlaufeintrag_10" comes before "Verlaufeintrag_2".
		return eintraege.toSortedMap()
	}

	/** Point in time that lies the given number of days back, at the given "HH:mm" time. */
	private fun zeitpunktBerechnen(vergangeneTage: String, uhrzeit: String): Long {
		// The time zone is the default one from Calendar.getInstance(). Calendar is lenient by
		// default, so an hour of 25 rolls over into the next day instead of failing.
		val datum = Calendar.getInstance()
		// The clock text must have at least two ':'-separated parts: hours in teile[0] and minutes
		// in teile[1]. Seconds in the text are ignored.
		val teile = TextFormat.splitOnChars(uhrzeit, charArrayOf(':'))
		// A value that is not a number throws NumberFormatException. That is not a
		// NoSuchElementException, so the callers' catch blocks do not wrap it.
		val tage = vergangeneTage.toInt()
		// Example: days "2" and time "08:30", with now at Wednesday 15:12:40, give Monday
		// 08:30:40. Seconds and millis come from now. Negative days point into the future: "-5"
		// with "12:00" is noon five days ahead, which is how the "Ende in X Tagen" and evaluation
		// columns are used.
		datum.timeInMillis = Clock.getInstance().currentTimeMillis() + TimeUnit.DAYS.toMillis(tage.toLong()) * -1L
		datum.set(Calendar.HOUR_OF_DAY, teile[0].toInt())
		datum.set(Calendar.MINUTE, teile[1].toInt())
		return datum.timeInMillis
	}

	/**
	 * Reads pflegeberichte, uebergabebuch or ereignisse into a map keyed "<typ>_<ID>". Each value
	 * pairs the Notiz with whether its own author has read it. Customers, employees and catalogues
	 * come from their caches. The read status comes from the "<datei>-gelesen" sheet. This method
	 * has no catch, so unknown references reach the caller as NoSuchElementException.
	 */
	private fun leseNotizen(datei: String): SortedMap<String, Pair<Notiz, Boolean>> {
		// Chooses the catalogue art for category lookups: "uebergabe" for the handover book,
		// "pflegeberichte" for the other two sheets. Any other file name throws before a sheet is
		// opened.
		val kategorie = when (datei) {
			"uebergabebuch" -> "uebergabe"
			"ereignisse", "pflegeberichte" -> "pflegeberichte"
			else -> throw UnsupportedOperationException("Datei muss pflegeberichte, ereignisse oder uebergabebuch sein")
		}
		// The prefix used for row keys and for the read-status ID column, for example
		// "Pflegebericht" gives keys "Pflegebericht_5" and the column "Pflegebericht ID".
		val typ = when (datei) {
			"ereignisse" -> "Ereignis"
			"uebergabebuch" -> "Übergabebucheintrag"
			"pflegeberichte" -> "Pflegebericht"
			else -> ""
		}
		val csv = openSheet(datei, "SchulungsDaten.leseNotizen")
		val res = HashMap<String, Pair<Notiz, Boolean>>()
		val kategorien = getKatalogeintraege(kategorie, "kategorien")
		val ereignisArten = getKatalogeintraege("ereignis", "arten")
		val anfallsarten = getKatalogeintraege("ereignis", "anfallsarten")
		// readGelesen builds table ids as "<typ>_<ID>", the same form as the keys in res, so the
		// lookup below can compare them directly.
		val gelesen = readGelesen("$datei-gelesen", "$typ ID", typ)
		var row = 0
		val maxrows = csv.getRowCount()
		// The guard keeps the do-while from reading row 0 of an empty sheet. With no rows, an
		// empty sorted map is returned.
		if (maxrows > 0) {
			do {
				// The key comes from the sheet's own ID, not from the hashed note id below.
				// Read-status sheets refer to notes through this key.
				val schulungsDatenId = typ + "_" + leseSpalte(csv, row, "ID", true)

				val kundenId = leseSpalte(csv, row, kundeIdColumn(null), false)
				// A blank customer cell gives a note without a customer. An id that is not blank
				// but unknown throws from findKunde.
				val kunde = if (kundenId.isBlank()) null else findKunde(kundenId).kunde

				val mitarbeiterId = leseSpalte(csv, row, "Mitarbeiter ID", true)
				val mitarbeiter = findMitarbeiter2(mitarbeiterId).mitarbeiter
				val mitarbeiterName = CinHelper.mitarbeiterName(mitarbeiter)

				val tage = leseSpalte(csv, row, "Erstellt Vergangene Tage", true)
				val zeit = leseSpalte(csv, row, "Erstellt Uhrzeit", true)
				val millis = zeitpunktBerechnen(tage, zeit)
				val seit = DateHelper.formatDate(millis)

				val tageAbgeschlossen = leseSpalte(csv, row, "Abgeschlossen Vergangene Tage", false)
				val zeitAbgeschlossen = leseSpalte(csv, row, "Abgeschlossen Uhrzeit", false)
				val millisAbgeschlossen = if (tageAbgeschlossen.isNotEmpty() && zeitAbgeschlossen.isNotEmpty()) zeitpunktBerechnen(tageAbgeschlossen, zeitAbgeschlossen) else null
				// Care reports and handover book entries use their creation time as the close
				// time. Events are closed only when both "Abgeschlossen" cells are filled;
				// otherwise the value stays null.
				val seitAbgeschlossen = if (datei == "pflegeberichte" || datei == "uebergabebuch") {
					seit
				} else if (millisAbgeschlossen != null) DateHelper.formatDate(millisAbgeschlossen) else null

				val tageAufgetreten = leseSpalte(csv, row, "Aufgetreten Vergangene Tage", false)
				val zeitAufgetreten = leseSpalte(csv, row, "Aufgetreten Uhrzeit", false)
				val millisAufgetreten = if (tageAufgetreten.isNotEmpty() && zeitAufgetreten.isNotEmpty()) zeitpunktBerechnen(tageAufgetreten, zeitAufgetreten) else null
				val seitAufgetreten = if (millisAufgetreten != null) DateHelper.formatDate(millisAufgetreten) else null

				val dauerMin = leseSpalte(csv, row, "Dauer in Minuten", false)
				// A blank duration gives null. Text that is not a number throws
				// NumberFormatException.
				val dauer = if (dauerMin.isNullOrBlank()) null else dauerMin.toInt()
				val uebergabebuch = datei == "uebergabebuch"
				val tourname = leseSpalte(csv, row, "Tourname", false)
				val ziel = leseSpalte(csv, row, "Ziel", false)
				val massnahme = leseSpalte(csv, row, "Massnahme", false)

				// The occurrence time is handed to vomServer in the position after the duration.
				// It is null unless both "Aufgetreten" cells are filled.
				val beendet = seitAufgetreten

				val text = leseSpalte(csv, row, "Text", true)

				// Welche Kategorien löst die Notiz aus?
				val kategorieIdBezeichnungssuffixSuche = ArrayList<String>()
				// Numbered category columns are read until the first blank one. Each value is
				// hashed with this sheet's catalogue art, so it matches the entries that
				// getKatalogeintraege built for that art.
				var idSfx = leseSpalte(csv, row, columnNameProvider(1), false)
				var kategorieIndex = 1
				while (!idSfx.isBlank()) {
					val kategorieIdFullSuche = createEintragId(idSfx, "", kategorie)
					kategorieIdBezeichnungssuffixSuche.add(kategorieIdFullSuche)
					kategorieIndex++
					idSfx = leseSpalte(csv, row, columnNameProvider(kategorieIndex), false)
				}
				val gefundeneKategorien: MutableList<Katalogeintrag> = ArrayList<Katalogeintrag>()
				for (kategorie in kategorien) {
					if (kategorieIdBezeichnungssuffixSuche.contains(kategorie.id)) {
						gefundeneKategorien.add(kategorie)
					}
				}
				val kategorieArray = gefundeneKategorien.toTypedArray<Katalogeintrag>()
				// Type and subtype are hashed with art "ereignis" and compared with the
				// ereignistypen and anfallarten entries. With no match, the short name is null,
				// but the computed search id is still passed to the note.
				val ereignisTypIdSuche = createEintragId(leseSpalte(csv, row, "Typ", false), "", "ereignis")
				val ereignisTypGefunden = ereignisArten.firstOrNull { kat -> kat.id == ereignisTypIdSuche }
				val ereignisTyp = ereignisTypGefunden?.kurzbezeichner
				val ereignisSubTypIdSuche = createEintragId(leseSpalte(csv, row, "Subtyp", false), "", "ereignis")
				val ereignisSubTypGefunden = anfallsarten.firstOrNull { kat -> kat.id == ereignisSubTypIdSuche }
				val ereignisSubtyp = ereignisSubTypGefunden?.kurzbezeichner
				// The server-style note id hashes the customer id, author name, formatted creation
				// time and text. Rows that agree on all four get the same ntzid.
				var pflegeberichtTextId = createPflegeberichtKey(kunde?.kid, mitarbeiterName,
						seit, text)
				val schulungseintragId = BackendId(
						pflegeberichtTextId
				)
				// True only when the read-status row with this note's key lists the note's own
				// author.
				val hatBewilligung = gelesen.any { bewilligung -> bewilligung.tabellenId == schulungsDatenId && bewilligung.gelesenVonMitarbeiter.contains(mitarbeiter) }
				// The array of BackendIds is always empty for notes read from sheets.
				val not = Notiz.vomServer(schulungseintragId, kunde?.kid, BackendId(mitarbeiter.mid), uebergabebuch, dauer, beendet, ereignisTyp, ereignisTypIdSuche, ereignisSubtyp, ereignisSubTypIdSuche, mitarbeiterName, seit, text, seitAbgeschlossen, kategorieArray, emptyArray<BackendId>(), tourname, ziel, massnahme)
				res[schulungsDatenId] = Pair(not, hatBewilligung)
				row++
			} while (row < maxrows)
		}
		return res.toSortedMap()
	}

	/**
	 * Extended wound documentation keyed by the raw ID. Length, width and depth stay null here;
	 * wundVerlaufEinträgeEinlesen fills them from each history row.
	 */
	private fun leseErweiterteWunddokus(): HashMap<String, ErweiterteWunddoku> {
		val title = "SchulungsDaten.ErweiterteWunddokusEinlesen"
		val csv = openSheet("erweiterte-wunddoku", title)
		val res = HashMap<String, ErweiterteWunddoku>()

		try {
			var row = 0
			val maxrows = csv.getRowCount()
			if (maxrows > 0) {
				do {
					val id = leseWundSpalte(csv, row, "ID", true)

					val wundgrundId = leseWundSpalte(csv, row, "Wundgrund ID", true)
					// Each row parses the wundgrund sheet again. A blank id gives null, and so
					// does an id that is not in that sheet.
					val wundgrund = if (wundgrundId.isBlank()) null else wundGründeEinlesen()[wundgrundId]

					val exsudatId = leseWundSpalte(csv, row, "Exsudat ID", true)
					val exsudat = if (exsudatId.isBlank()) null else leseExsudate()[exsudatId]

					val wundrandId = leseWundSpalte(csv, row, "Wundrand ID", true)
					val wundrand = if (wundrandId.isBlank()) null else wundRänderEinlesen()[wundrandId]

					val wundumgebungId = leseWundSpalte(csv, row, "Wundumgebung ID", true)
					val wundumgebung = if (wundumgebungId.isBlank()) null else loadWundumgebungen()[wundumgebungId]

					// Only the exact text "Ja" counts as true; "ja" or "JA" give false.
					val wundgeruch = "Ja" == leseWundSpalte(csv, row, "Wundgeruch", true)
					val entzuendungszeichen = "Ja" == leseWundSpalte(csv, row, "Entzündungszeichen", true)
					val wundnaherSchmerz = "Ja" == leseWundSpalte(csv, row, "Wundnaher Schmerz", true)
					val rezidiv = "Ja" == leseWundSpalte(csv, row, "Rezidiv", true)

					val arztInformiert = "Ja" == leseWundSpalte(csv, row, "Arzt informiert", true)
					val wundnaherSchmerzAnmerkung = leseWundSpalte(csv, row, "Anmerkung", true)
					// An empty remark becomes null; a remark made only of spaces is kept.
					val anmerkung = if (wundnaherSchmerzAnmerkung.isEmpty()) null else wundnaherSchmerzAnmerkung

					// The first three arguments are the size fields, left null here; see the note
					// on the method.
					res[id] = ErweiterteWunddoku(null, null, null, wundgrund, exsudat, wundgeruch, wundrand, wundumgebung, entzuendungszeichen, wundnaherSchmerz, rezidiv, arztInformiert, anmerkung)

					row++
				} while (row < maxrows)
			}
		} catch (ex: NoSuchElementException) {
			throw createParseError(title, ex)
		}

		return res
	}

	private fun getEreignisZuordnungen() = massnahmenEintraegeCache.value

	/**
	 * Reads exudate rows keyed by raw ID. Amount and details are optional references, and a detail
	 * id is resolved by parsing exsudat-details again.
	 */
	private fun leseExsudate(): HashMap<String, Exsudat> {
		val title = "SchulungsDaten.ExsudateEinlesen"
		val csv = openSheet("exsudat", title)
		val res = HashMap<String, Exsudat>()

		try {
			var row = 0
			val maxrows = csv.getRowCount()
			if (maxrows > 0) {
				do {
					val id = leseExsudatSpalte(csv, row, "ID", true)

					val mengenString = leseExsudatSpalte(csv, row, "Menge", true)
					val keinMenge = mengenString == "Kein"
					val wenigMenge = mengenString == "Wenig"
					val vielMenge = mengenString == "Viel"
					// "Viel" gives Menge(false, false, true). Any other non-empty text, such as
					// "Mittel", gives Menge with all flags false. Only an empty cell gives null.
					val menge = if (mengenString.isEmpty()) null else Menge(keinMenge, wenigMenge, vielMenge)

					val detailsId = leseExsudatSpalte(csv, row, "Details ID", true)
					// A blank or unknown details id gives null.
					val details = if (detailsId.isBlank()) null else loadExsudatDetails()[detailsId]

					val anmerkung = leseExsudatSpalte(csv, row, "Anmerkung", true)

					res[id] = Exsudat(menge, details, if (anmerkung.isEmpty()) null else anmerkung)

					row++
				} while (row < maxrows)
			}
		} catch (ex: NoSuchElementException) {
			throw createParseError(title, ex)
		}

		return res
	}

	private fun getMassnahmenplanungen() = massnahmenCache.value

	private fun getKundenMedikationen() = mediPlanErfassungenNachKundeCache.value

	/**
	 * Alle Maßnahmen mit ihrer Schulungsdaten-ID
	 */
	private fun leseMassnahmen(): Set<Pair<String, Massnahme>> {
		// Measures are tied to their plan by the "Maßnahmenplanung ID" column. Pair keys are
		// "Massnahme_<ID>", the form the massnahmen-gelesen sheet uses, while the Massnahme itself
		// carries the raw ID.
		val title = "SchulungsDaten.massnahmenEinlesen"
		val csv = openSheet("massnahmen", title)
		// The set keeps sheet order, so measures filtered per plan stay in the order of their
		// rows.
		val res = LinkedHashSet<Pair<String, Massnahme>>()

		try {
			val kataloge = getKatalogeintraege("massnahmen", "tageszeiten")
			var row = 0
			val maxrows = csv.getRowCount()
			if (maxrows > 0) {
				do {
					val id = leseMassnahmeSpalte(csv, row, "ID", true)
					val massnahmeId = "Massnahme_" + id

					val massnahmenplanungId = leseMassnahmeSpalte(csv, row, "Maßnahmenplanung ID", true)
					val massnahmenplanung = BackendId(massnahmenplanungId)

					// "Position" must be an integer. Text that is not a number throws
					// NumberFormatException, which the catch does not wrap.
					val position = leseMassnahmeSpalte(csv, row, "Position", true).toInt()

					val beschreibung = leseMassnahmeSpalte(csv, row, "Beschreibung", true)

					val intervall = leseMassnahmeSpalte(csv, row, "Intervall", true)

					val intervalleinheitString = leseMassnahmeSpalte(csv, row, "Intervalleinheit", true)
					// "Tage" gives TAG and "Wochen" gives WOCHE. Anything else, including a blank
					// cell, gives MONAT.
					val intervalleinheit: Intervalleinheit = if ("Tage" == intervalleinheitString) {
						Intervalleinheit.TAG
					} else {
						if ("Wochen" == intervalleinheitString) {
							Intervalleinheit.WOCHE
						} else {
							Intervalleinheit.MONAT
						}
					}
					val endeInXTagen = leseMassnahmeSpalte(csv, row, "Ende in X Tagen", true)
					var endeMillis: String? = null
					if (!endeInXTagen.isNullOrEmpty()) {
						// Prefixing "-" turns "X days" into a future date. For example "14" gives
						// noon fourteen days from now. A blank cell leaves the end date null.
						endeMillis = DateHelper.formatDate(zeitpunktBerechnen("-$endeInXTagen", "12:00"))
					}
					val montag = "Ja" == leseMassnahmeSpalte(csv, row, "Montag", true)
					val dienstag = "Ja" == leseMassnahmeSpalte(csv, row, "Dienstag", true)
					val mittwoch = "Ja" == leseMassnahmeSpalte(csv, row, "Mittwoch", true)
					val donnerstag = "Ja" == leseMassnahmeSpalte(csv, row, "Donnerstag", true)
					val freitag = "Ja" == leseMassnahmeSpalte(csv, row, "Freitag", true)
					val samstag = "Ja" == leseMassnahmeSpalte(csv, row, "Samstag", true)
					val sonntag = "Ja" == leseMassnahmeSpalte(csv, row, "Sonntag", true)

					// Days are added Monday to Sunday whatever the column order. The values are
					// Calendar constants, so Sunday is 1, not 7.
					val wochentage = ArrayList<Int>()

					// Wochentage als Calendar-Konstanten: Sonntag == 1, Montag == 2 ... Samstag == 7
					if (montag) {
						wochentage.add(Calendar.MONDAY)
					}
					if (dienstag) {
						wochentage.add(Calendar.TUESDAY)
					}
					if (mittwoch) {
						wochentage.add(Calendar.WEDNESDAY)
					}
					if (donnerstag) {
						wochentage.add(Calendar.THURSDAY)
					}
					if (freitag) {
						wochentage.add(Calendar.FRIDAY)
					}
					if (samstag) {
						wochentage.add(Calendar.SATURDAY)
					}
					if (sonntag) {
						wochentage.add(Calendar.SUNDAY)
					}
					val tageszeitText = leseMassnahmeSpalte(csv, row, "Tageszeit", true)
					// first throws NoSuchElementException when no catalogue entry has this
					// Kurzbezeichner. The catch turns that into a parse error.
					val tageszeit = kataloge.first { `val` -> `val`.kurzbezeichner == tageszeitText }
					// Reads the service reference column named by columnNameS(null). The value is
					// passed on as a BackendId without a check.
					val leistungId = leseMassnahmeSpalte(csv, row, columnNameS(null), true)

					// The interval text is parsed with toInt. The daytime entry is referenced
					// through its hashed catalogue id.
					val massnahme = Massnahme.vomServer(BackendId(id), massnahmenplanung, beschreibung, if (intervall == null) 0 else intervall.toInt(), intervalleinheit, wochentage.toTypedArray(), endeMillis, BackendId(tageszeit.id), BackendId(leistungId), null, position)

					res.add(Pair(massnahmeId, massnahme))
					row++
				} while (row < maxrows)
			}
		} catch (ex: NoSuchElementException) {
			throw createParseError(title, ex)
		}

		return res
	}

	private fun getMedikationsplaene(): Map<String, MediPlanErfassung> {
		return mediPlanErfassungenCache.value
	}

	/**
	 * Je nach Mandant ein anderes Suffix an der Csv Datei
	 */
	private fun mandantenSuffix(): String {
		if ("standard" == "socis") {
			return "_socis"
		} else if ("standard" == "pucis") {
			return "_pucis"
		}
		return ""
	}

	/**
	 * Returns the handover book read statuses (uebergabebuchGelesenCache). buildGelesenStatusList
	 * resolves them against eintraegeS.
	 */
	private fun getMitarbeiterZuordnungen() = uebergabebuchGelesenCache.value

    /**
     * Rebuilt on every access from the cached plans. Each plan's kid is required through !!, and
     * the pairs are reduced to their Massnahme objects.
     */
    private val massnahmenplanungenMitMassnahmen: Set<ParseMassnahmenplanungResult>
        private get() {
            val massnahmenplanungen1 = LinkedHashSet<ParseMassnahmenplanungResult>()
            for ((key, value1) in getMassnahmenplanungen()) {
                val kid = key.kid!!
                val value: MutableCollection<Massnahme> = value1.map {it.second}.toMutableList()
                massnahmenplanungen1.add(ParseMassnahmenplanungResult(kid, key, value.toSet()))
            }
            return massnahmenplanungen1
        }

    /**
     * Maps each wound history entry to its customer id. The wunden argument must be keyed by the
     * wunden sheet's ID column, because "Wunde ID" is looked up there.
     */
    private fun wundVerlaufEinträgeEinlesen(wunden: HashMap<String, Wunde>): HashMap<WundverlaufEintrag, BackendId> {
        var __parser = openSheet("verlauf-wunden", "SchulungsDaten.wundVerlaufEinträgeEinlesen")
        val wundVerlaufEinträge = HashMap<WundverlaufEintrag, BackendId>()
        val pflegeberichte = getKatalogeintraege("pflegeberichte", "kategorien")
        try {
            val elemente = __parser.rowCount
            if (elemente > 0) {
                var elementIndex = 0
                while (elementIndex < elemente) {
                    val nr = elementIndex++
                    val mitarbeiter = findMitarbeiter2(__parser.getValue(nr, "Mitarbeiter ID", true)).mitarbeiter
                    val mitarbeiterName = CinHelper.mitarbeiterName(mitarbeiter)
                    val mitarbeiterId = BackendId(mitarbeiter.mid)
                    val vergangeneTage = __parser.getValue(nr, "Vergangene Tage", true)
                    val uhrzeit = __parser.getValue(nr, "Uhrzeit", true)
                    // Kept as millis rather than as a formatted string. The same value feeds both
                    // the entry and its id hash.
                    val seit = this.zeitpunktBerechnen(vergangeneTage, uhrzeit)
                    // An unknown "Wunde ID" fails on !! with a NullPointerException. The catch
                    // here handles only NoSuchElementException, so that error is not wrapped.
                    val wunde = wunden[__parser.getValue(nr, "Wunde ID", true)]!!
                    val wid = wunde.wid!!
                    // The id hashes the wound id, the author's display name and the time in
                    // millis.
                    val id = createWundverlaufId(wid, mitarbeiterName, seit)
                    val bemerkung = __parser.getValue(nr, "Bemerkung", true)
                    val wundversorgung = __parser.getValue(nr, "Wundversorgung", true)
                    val längeStr = __parser.getValue(nr, "Länge (in mm)", true)
                    // A blank size gives null. Any other text must be an integer.
                    val länge = if (längeStr.isNullOrBlank()) null else längeStr.toInt()
                    val breiteStr = __parser.getValue(nr, "Breite (in mm)", true)
                    val breite = if (breiteStr.isNullOrBlank()) null else breiteStr.toInt()
                    val tiefeStr = __parser.getValue(nr, "Tiefe (in mm)", true)
                    val tiefe = if (tiefeStr.isNullOrBlank()) null else tiefeStr.toInt()
                    val erweiterteWunddokuId = __parser.getValue(nr, "Erweiterte Wunddoku ID", false)
                    // Each non-blank id parses erweiterte-wunddoku again, and with it the lookup
                    // sheets that one needs. An unknown id gives null.
                    val erweiterteWunddoku = if (erweiterteWunddokuId.isBlank()) null else leseErweiterteWunddokus()[erweiterteWunddokuId]
                    val wundverlaufEintragId = __parser.getValue(nr, "PDF", false)
                    // A non-empty "PDF" cell becomes the server PDF reference; an empty one gives
                    // null.
                    val pdfOnServer = if (wundverlaufEintragId.isEmpty()) null else BackendId(wundverlaufEintragId)
                    val idsKategorien = ArrayList<String>()
                    var spaltenIndex = 1
                    var idKategorie = __parser.getValue(nr, kategorieSpalte(spaltenIndex), false)
                    // Category columns are read until the first blank one and matched against the
                    // care report catalogue, as in ereignisVerlaufEintraegeEinlesen.
                    while (!idKategorie.isBlank()) {
                        idsKategorien.add(this.createEintragId(idKategorie, "", "pflegeberichte"))
                        spaltenIndex++
                        idKategorie = __parser.getValue(nr, kategorieSpalte(spaltenIndex), false)
                    }
                    // Passes the wound's id, not the entry's, so this row's photos join the
                    // wound's set in sichtbarkeiten.
                    this.linkUiEintraege(__parser, nr, wid)

                    val kategorien = pflegeberichte.filter {it.id in idsKategorien}.toTypedArray()

                    val wundgrand = erweiterteWunddoku?.wundgrund
                    val exsudat = erweiterteWunddoku?.exsudat
                    // Without extended documentation, the yes/no fields become false and the
                    // references stay null.
                    val wundgeruch = erweiterteWunddoku?.wundgeruch == true
                    val wundrand = erweiterteWunddoku?.wundrand
                    val wundumgebung = erweiterteWunddoku?.wundumgebung
                    val entzündungszeichen = erweiterteWunddoku?.entzündungszeichen == true
                    val wundnaherSchmerz = erweiterteWunddoku?.wundnaherSchmerz == true
                    val rezidiv = erweiterteWunddoku?.rezidiv == true
                    val arztInformiert = erweiterteWunddoku?.arztInformiert == true
                    val anmerkungWundnaherSchmerz = erweiterteWunddoku?.anmerkungWundnaherSchmerz


                    // Builds a new ErweiterteWunddoku from the row's own sizes plus the referenced
                    // sheet's fields, so several history rows can share one documentation row with
                    // different sizes.
                    val wundverlaufEintrag = WundverlaufEintrag.vomServer(
                        id,
                        wid,
                        mitarbeiterId,
                        mitarbeiterName,
                        seit,
                        bemerkung,
                        ErweiterteWunddoku(
                            länge,
                            breite,
                            tiefe,
                            wundgrand,
                            exsudat,
                            wundgeruch,
                            wundrand,
                            wundumgebung,
                            entzündungszeichen,
                            wundnaherSchmerz,
                            rezidiv,
                            arztInformiert,
                            anmerkungWundnaherSchmerz,
                        ),
                        wundversorgung,
                        pdfOnServer,
                        arrayOf(),
                        kategorien,
                    )
                    // The value is the wound's customer id, which wundenByKunde uses to file the
                    // entry under that customer.
                    wundVerlaufEinträge.put(wundverlaufEintrag, wunde.kid!!)
                }
            }
        } catch(e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.wundVerlaufEinträgeEinlesen", e)
        }
        return wundVerlaufEinträge
    }

    private val standing: Set<GelesenAusTabelle>
        private get() {
            return risikoEintraegeCache.value
        }

    /**
     * Example: alter 80 and deltaInTagen 1 give the date 80 years before today, moved one day
     * forward, so the birthday falls tomorrow. The time of day stays at now.
     */
    private fun calculateDate(alter: Int, deltaInTagen: Int): Calendar {
        val heute = Calendar.getInstance()
        heute.add(Calendar.YEAR, -alter)
        heute.add(Calendar.DAY_OF_YEAR, deltaInTagen)
        return heute
    }

    // Akzeptiert "MM/TT/JJJJ" oder "TT.MM.JJJJ"
    fun parseGeburtstag(geburtstag: String): Calendar {
        if (!geburtstag.isBlank()) {
            // Slash form is month/day/year. For example "12/24/1950" gives month index 11, day 24
            // and year 1950. The time of day is left at now.
            if (StringUtils.countMatches(geburtstag, "/") == 2) {
                // Trailing empty parts are dropped, so "1/2/" has two parts and ends at the
                // exception below.
                val substrings = Regex("/").split(geburtstag, 0).dropLastWhile { it.isEmpty() }
                if (substrings.size == 3) {
                    return Calendar.getInstance().apply {
                        set(Calendar.MONTH, Integer.parseInt(substrings[0]) - 1)
                        set(Calendar.DAY_OF_MONTH, Integer.parseInt(substrings[1]))
                        set(Calendar.YEAR, Integer.parseInt(substrings[2]))
                    }
                }
            } else if (StringUtils.countMatches(geburtstag, ".") == 2) {
                // Dot form is day.month.year, for example "24.12.1950". Parts that are not numbers
                // throw NumberFormatException from parseInt.
                val substrings = Regex("\\.").split(geburtstag, 0).dropLastWhile { it.isEmpty() }
                if (substrings.size == 3) {
                    return Calendar.getInstance().apply {
                        set(Calendar.DAY_OF_MONTH, Integer.parseInt(substrings[0]))
                        set(Calendar.MONTH, Integer.parseInt(substrings[1]) - 1)
                        set(Calendar.YEAR, Integer.parseInt(substrings[2]))
                    }
                }
            }
        }
        // Reached for blank text, for any other separator such as "1950-12-24", and for a wrong
        // number of parts.
        throw IllegalArgumentException("Argument 'geburtstag' has invalid format. Was: '$geburtstag'")
    }

    /**
     * Wound beds keyed by raw ID. Granulation and necrosis are single choices, and the tissue
     * columns are "Ja" flags.
     */
    private fun wundGründeEinlesen(): HashMap<String, Wundgrund> {
        var __parser = openSheet("wundgrund", "SchulungsDaten.WundgründeEinlesen")
        val wundgründe = HashMap<String, Wundgrund>()
        try {
            val elemente = __parser.rowCount
            if (elemente > 0) {
                var elementIndex = 0
                while (elementIndex < elemente) {
                    val nr = elementIndex++
                    val id = __parser.getValue(nr, "ID", true)
                    val granulationStr = __parser.getValue(nr, "Granulation", true)
                    val granulationBlass = granulationStr == "blass"
                    val granulationRosig = granulationStr == "rosig"
                    // "blass" and "rosig" set one flag each; any other non-empty text sets
                    // neither; an empty cell gives null. Nekrose below works the same way with
                    // "trocken" and "feucht".
                    val granulation = if (granulationStr.isEmpty()) null else Granulation(granulationBlass, granulationRosig)
                    val epithelisierung = __parser.getValue(nr, "Epithelisierung", true) == "Ja"
                    val fibrin = __parser.getValue(nr, "Fibrin", true) == "Ja"
                    val nekroseStr = __parser.getValue(nr, "Nekrose", true)
                    val nekroseTrocken = nekroseStr == "trocken"
                    val nekroseFeucht = nekroseStr == "feucht"
                    val nekrose = if (nekroseStr.isEmpty()) null else Nekrose(nekroseTrocken, nekroseFeucht)
                    val dermis = __parser.getValue(nr, "Dermis", true) == "Ja"
                    val fettgewebe = __parser.getValue(nr, "Fettgewebe", true) == "Ja"
                    val muskel = __parser.getValue(nr, "Muskel", true) == "Ja"
                    val faszie = __parser.getValue(nr, "Faszie", true) == "Ja"
                    val sehnen = __parser.getValue(nr, "Sehnen", true) == "Ja"
                    val knochen = __parser.getValue(nr, "Knochen", true) == "Ja"
                    val gelenke = __parser.getValue(nr, "Gelenke", true) == "Ja"
                    val anmerkung = __parser.getValue(nr, "Anmerkung", true)
                    val wundgrund = Wundgrund(granulation, epithelisierung, fibrin, nekrose, dermis, fettgewebe, muskel, faszie, sehnen, knochen, gelenke, if (anmerkung.isEmpty()) null else anmerkung)
                    wundgründe.put(id, wundgrund)
                }
            }
        } catch(e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.WundgründeEinlesen", e)
        }
        return wundgründe
    }

    /**
     * Uses String.hashCode, so the number can be negative, giving ids like "risiko--4711". Equal
     * inputs always give equal ids, and different inputs can rarely collide.
     */
    private fun createRisikoId(sid: BackendId, typ: String, grund: String): BackendId {
        return BackendId("risiko-" + (sid.get() + typ + grund).hashCode().toString())
    }

    /**
     * Hashes the note id, text and millis. ereignisVerlaufEintraegeEinlesen passes the author's
     * name as the text.
     */
    private fun createEreignisId(sid: BackendId, text: String, seit: Long): BackendId {
        return BackendId("ereignisVerlaufEintrag-" + (sid.get() + text + seit).hashCode().toString())
    }

    /**
     * Three rules apply. For "leistung", only the first argument is hashed, through
     * createLeistungId. For "socis", "Büro" and "Wohnung" map to fixed keys. Otherwise the result
     * is "keintrag-" plus the hash of both arguments joined. The catalogue readers and the
     * category searches must pass the same art, or their ids will not match.
     */
    private fun createEintragId(nameOderr: String, strasse: String, kategorie: String): String {
        if (kategorie == "leistung") {
            return createLeistungId(nameOderr)
        } else if (kategorie == "socis") {
            return mapBueroWohnungKey(nameOderr, strasse)
        }
        return "keintrag-" + (nameOderr + strasse).hashCode().toString()
    }

    /**
     * Searches by Mitarbeiter.mid, not by the sheet ID that keys the map. Returns null when no
     * employee matches.
     */
    fun findMitarbeiter(mid: String): Mitarbeiter? {
        return getMitarbeiterMap().values.firstOrNull { it.mitarbeiter.mid == mid }?.mitarbeiter
    }

    /**
     * Leistungen with the same label get the same id, whatever their long name.
     */
    private fun createLeistungId(label: String): String {
        return "leistung-" + label.hashCode().toString()
    }

    /**
     * The result depends on the order of the two strings, so callers must pass them in the same
     * order every time.
     */
    private fun createSchulungskundeId(nachname: String, vorname: String): String {
        return "schulungskunde-" + (nachname + vorname).hashCode().toString()
    }

    /**
     * Wound edges keyed by raw ID; every type column is a "Ja" flag and an empty remark becomes
     * null.
     */
    private fun wundRänderEinlesen(): HashMap<String, Wundrand> {
        var __parser = openSheet("wundrand", "SchulungsDaten.WundränderEinlesen")
        val wundränder = HashMap<String, Wundrand>()
        try {
            val elemente = __parser.rowCount
            if (elemente > 0) {
                var elementIndex = 0
                while (elementIndex < elemente) {
                    val nr = elementIndex++
                    val id = __parser.getValue(nr, "ID", true)
                    val typVital = __parser.getValue(nr, "Vital", true) == "Ja"
                    val typFlach = __parser.getValue(nr, "Flach", true) == "Ja"
                    val typRosa = __parser.getValue(nr, "Rosa", true) == "Ja"
                    val typWulstig = __parser.getValue(nr, "Wulstig", true) == "Ja"
                    val typRissig = __parser.getValue(nr, "Rissig", true) == "Ja"
                    val typAusgetrocknet = __parser.getValue(nr, "Ausgetrocknet", true) == "Ja"
                    val typZerklüftet = __parser.getValue(nr, "Zerklüftet", true) == "Ja"
                    val typMazeriert = __parser.getValue(nr, "Mazeriert", true) == "Ja"
                    val anmerkung = __parser.getValue(nr, "Anmerkung", true)
                    val wundrand = Wundrand(typVital, typFlach, typRosa, typWulstig, typRissig, typAusgetrocknet, typZerklüftet, typMazeriert, if (anmerkung.isEmpty()) null else anmerkung)
                    wundränder.put(id, wundrand)
                }
            }
        } catch(e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.WundränderEinlesen", e)
        }
        return wundränder
    }

    /**
     * Returns the room's participants whose last visit is at or after seit, keyed by their
     * Mitarbeiter.mid. Example: a message sent at 10:00 counts as read by a participant who last
     * visited at 11:00, but not by one who visited at 09:00. An unknown participant id throws.
     */
    private fun findMitarbeiterSince(seit: Long, label: ChatRoom): HashMap<String, Long> {
        val stundenMitarbeiterUndLetzteÄnderung = HashMap<String, Long>()
        val aufgeschrieben = getZeiten().get(label)
        if (aufgeschrieben != null) {
            for ((mid, letzteÄnderung) in aufgeschrieben) {
                if (letzteÄnderung >= seit) {
                    stundenMitarbeiterUndLetzteÄnderung.put(findMitarbeiter2(mid).mitarbeiter.mid, letzteÄnderung)
                }
            }
        }
        return stundenMitarbeiterUndLetzteÄnderung
    }


    // *****************************************************************************************************************

    private fun readMassnahmeCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    // liefert den Spaltennamen zur laufenden Nummer einer Spalte
    private val columnNameByIndex: (Int) -> String = WundfotoLabel::label

    /**
     * Like every read…Cell helper in this class, it returns csv.getValue unchanged.
     */
    private fun readSisCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readWundCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readRisikoVerlaufCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readKatalogCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readKatalogeigenschaftCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readKatalogEintragCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readPflegeberichtCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readMediPlanCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readKundeCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readMitarbeiterCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    private fun readNotizCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    /**
     * Example: "termine" with the suffix "_socis" gives "termine_socis.csv". The folder comes
     * separately from schulungPath.
     */
    private fun buildCsvFileName(fileName: String): String {
        return fileName + aktuellesSuffix + ".csv"
    }

    /**
     * Keyed by raw ID; the token goes through RisikoMatrixKategorie.Type.fromToken, "Ja" in
     * Auswahl marks a selection, and an empty free text becomes null.
     */
    @Throws(HttpException::class)
    private fun loadRisikoMatrixKategorien(): HashMap<String, RisikoMatrixKategorie> {
        val file = "risikomatrix-kategorien"
        fun readRisikoMatrixKategorieCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.RisikoMatrixKategorienEinlesen")

        val risikoMatrixKategorien = HashMap<String, RisikoMatrixKategorie>()
        try {
            for (row in 0 until csv.getRowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung

                val id = csv.getValue(row, "ID", true)
                val typToken = csv.getValue(row, "Token", true)
                val ausgewaehlt = csv.getValue(row, "Auswahl", true)
                val freitext = csv.getValue(row, "Freitext", true).let {
                    if(it.isEmpty()) null else it
                }

                val due = RisikoMatrixKategorie.Type.fromToken(typToken)
                val ausgewaeltBool = ausgewaehlt == "Ja"
                risikoMatrixKategorien[id] = RisikoMatrixKategorie(due, ausgewaeltBool, null, null, freitext)
            }

        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.RisikoMatrixKategorienEinlesen", ex)
        }
        return risikoMatrixKategorien
    }

    /**
     * Each topic field holds six optional category references. A blank id or an unknown id gives
     * null. The category sheet is parsed once per row, inside the loop.
     */
    @Throws(HttpException::class)
    private fun loadRisikoMatrixThemenfelder(): HashMap<String, RisikoMatrixThemenfeld> {
        val file = "risikomatrix-themenfelder"
        fun readThemenfeldCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.RisikoMatrixThemenfelderEinlesen")

        val risikoMatrixThemenfelder = HashMap<String, RisikoMatrixThemenfeld>()
        try {
            for (row in 0 until csv.getRowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung
                val kategorien = loadRisikoMatrixKategorien()
                val id = csv.getValue(row, "ID", true)

                val dekubitusGefaehrdetId = csv.getValue(row, "Dekubitus ID", true)
                val dekubitusGefaehrdet = if (dekubitusGefaehrdetId.isBlank()) null else kategorien[dekubitusGefaehrdetId]
                val sturzId = csv.getValue(row, "Sturz ID", true)
                val sturz = if (sturzId.isBlank()) null else kategorien[sturzId]
                val bestehendeInkontinenzId = csv.getValue(row, "Inkontinenz ID", true)
                val bestehendeInkontinenz = if (bestehendeInkontinenzId.isBlank()) null else kategorien[bestehendeInkontinenzId]
                val schmerzId = csv.getValue(row, "Schmerz ID", true)
                val schmerz = if (schmerzId.isBlank()) null else kategorien[schmerzId]
                val ernaehrungId = csv.getValue(row, "Ernährung ID", true)
                val ernaehrung = if (ernaehrungId.isBlank()) null else kategorien[ernaehrungId]
                val sonstigesId = csv.getValue(row, "Sonstiges ID", true)
                val sonstiges = if (sonstigesId.isBlank()) null else kategorien[sonstigesId]

                val risikoMatrixThemenfeld = RisikoMatrixThemenfeld(dekubitusGefaehrdet, sturz, bestehendeInkontinenz, schmerz, ernaehrung, sonstiges)
                risikoMatrixThemenfelder[id] = risikoMatrixThemenfeld
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.RisikoMatrixThemenfelderEinlesen", ex)
        }
        return risikoMatrixThemenfelder
    }

    /**
     * Each matrix holds five optional topic-field references, resolved like the fields themselves.
     * The topic-field sheet is parsed once per matrix row, and each of those parses the category
     * sheet once per field row.
     */
    @Throws(HttpException::class)
    private fun loadRisikoMatrizen(): HashMap<String, RisikoMatrix> {
        val file = "risikomatrix"
        fun readMatrixCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.RisikoMatrizenEinlesen")

        val risikoMatrizen = HashMap<String, RisikoMatrix>()
        try {
            for (row in 0 until csv.getRowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung
                val risikoMatrixThemenfelder = loadRisikoMatrixThemenfelder()
                val id = csv.getValue(row, "ID", true)

                val kognitiveUndKommunikativeFaehigkeitenId = csv.getValue(row, "Kognitive und kommunikative Fähigkeiten ID", true)
                val kognitiveUndKommunikativeFaehigkeiten = if (kognitiveUndKommunikativeFaehigkeitenId.isBlank()) null else risikoMatrixThemenfelder[kognitiveUndKommunikativeFaehigkeitenId]
                val mobilitaetUndBeweglichkeitId = csv.getValue(row, "Mobilität und Beweglichkeit ID", true)
                val mobilitaetUndBeweglichkeit = if (mobilitaetUndBeweglichkeitId.isBlank()) null else risikoMatrixThemenfelder[mobilitaetUndBeweglichkeitId]
                val krankheitsbezogeneAnforderungenUndBelastungenId = csv.getValue(row, "Krankheitsbezogene Anforderungen und Belastungen ID", true)
                val krankheitsbezogeneAnforderungenUndBelastungen = if (krankheitsbezogeneAnforderungenUndBelastungenId.isBlank()) null else risikoMatrixThemenfelder[krankheitsbezogeneAnforderungenUndBelastungenId]
                val selbstversorgungId = csv.getValue(row, "Selbstversorgung ID", true)
                val selbstversorgung = if (selbstversorgungId.isBlank()) null else risikoMatrixThemenfelder[selbstversorgungId]
                val lebenInSozialenBeziehungenId = csv.getValue(row, "Leben in sozialen Beziehungen ID", true)
                val lebenInSozialenBeziehungen = if (lebenInSozialenBeziehungenId.isBlank()) null else risikoMatrixThemenfelder[lebenInSozialenBeziehungenId]

                val risikoMatrix = RisikoMatrix(kognitiveUndKommunikativeFaehigkeiten, mobilitaetUndBeweglichkeit, krankheitsbezogeneAnforderungenUndBelastungen, selbstversorgung, lebenInSozialenBeziehungen)
                risikoMatrizen[id] = risikoMatrix
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.RisikoMatrizenEinlesen", ex)
        }
        return risikoMatrizen
    }

    /**
     * Surrounding-skin records keyed by raw ID; each finding is a "Ja" flag and an empty remark
     * becomes null.
     */
    @Throws(HttpException::class)
    private fun loadWundumgebungen(): HashMap<String, Wundumgebung> {
        val file = "wundumgebung"
        fun readTrainingCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.WundumgebungenEinlesen")

        val wundumgebungen = HashMap<String, Wundumgebung>()
        try {
            for (row in 0 until csv.getRowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung

                val id = csv.getValue(row, "ID", true)
                val hautIntakt = csv.getValue(row, "Haut Intakt", true) == "Ja"
                val geroetet = csv.getValue(row, "Gerötet", true) == "Ja"
                val geschwollen = csv.getValue(row, "Geschwollen", true) == "Ja"
                val trockenSchuppig = csv.getValue(row, "Trocken / Schuppig", true) == "Ja"
                val feuchtMazeriert = csv.getValue(row, "Feucht / Mazeriert", true) == "Ja"
                val erwaermt = csv.getValue(row, "Erwärmt", true) == "Ja"
                val blasenbildung = csv.getValue(row, "Blasenbildung", true) == "Ja"
                val taschenbildung = csv.getValue(row, "Taschenbildung", true) == "Ja"
                val juckreiz = csv.getValue(row, "Juckreiz", true) == "Ja"
                val anmerkung = csv.getValue(row, "Anmerkung", true).let {
                    if(it.isEmpty()) null else it
                }

                val wundumgebung = Wundumgebung(hautIntakt, geroetet, geschwollen, trockenSchuppig, feuchtMazeriert, erwaermt, blasenbildung, taschenbildung, juckreiz, anmerkung)
                wundumgebungen[id] = wundumgebung
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.WundumgebungenEinlesen", ex)
        }
        return wundumgebungen
    }

    /**
     * Builds the history entries of risks and maps each one to its risk's customer id. The risiken
     * argument must be keyed by the beratung-prophylaxe sheet's ID column.
     */
    @Throws(HttpException::class)
    private fun loadRisikoVerlaufEintraege(risiken: HashMap<String, Risiko>): HashMap<RisikoVerlaufEintrag, BackendId> {
        val csv = openSheet("verlauf-beratung-prophylaxe", "SchulungsDaten.risikoVerlaufEinträgeEinlesen")

        // Verlaufseintrag -> Kunden-ID des zugehörigen Risikos
        val risikoVerlaufEintraege = HashMap<RisikoVerlaufEintrag, BackendId>()
        try {
            for (row in 0 until csv.getRowCount()) {
                val midString = csv.getValue(row, "Mitarbeiter ID", true)
                val mitarbeiterName = CinHelper.mitarbeiterName(findMitarbeiter2(midString).mitarbeiter)
                val vergangeneTage = csv.getValue(row, "Vergangene Tage", true)
                val uhrzeit = csv.getValue(row, "Uhrzeit", true)
                val seitMillis = zeitpunktBerechnen(vergangeneTage, uhrzeit)
                val seit = DateHelper.formatDate(seitMillis)
                // An unknown "Risiko ID" fails on !! with a NullPointerException. The catch here
                // handles only NoSuchElementException, so that error is not wrapped.
                val risiko = risiken[csv.getValue(row, "Risiko ID", true)]!!
                val rid = risiko.rid!!
                // The id hashes the risk id, the author's display name and the time in millis.
                // Every entry gets an empty category array.
                val id = createRisikoVerlaufId(rid, mitarbeiterName, seitMillis)
                val beschreibung = csv.getValue(row, "Beschreibung", true)
                val eintrag = RisikoVerlaufEintrag.vomServer(id, rid, BackendId(midString), mitarbeiterName, seit, beschreibung, arrayOf<RisikoKategorie>())
                risikoVerlaufEintraege[eintrag] = risiko.kid!!
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.risikoVerlaufEinträgeEinlesen", ex)
        }
        return risikoVerlaufEintraege
    }

    /**
     * Reads numbered photo id columns until the first blank one and adds the matching entries to
     * the set of the given id in sichtbarkeiten. This works only after anzeigeeintraegeCache can
     * be read, and it changes shared state at each call.
     */
    private fun linkUiEintraege(csv: CsvParser, row: Int, id: BackendId) {
        val fotos = LinkedHashSet<PhotoUrl>()
        var columnIndex = 1
        var fotoId = csv.getValue(row, columnNameByIndex(columnIndex), false)
        while(fotoId.isNotBlank()){
            // Matches the cell against thirdId, which wundfotoUrls fills from the wundfotos
            // sheet's ID. An id that is not there fails on !!.
            val foto = getUiEintraege().firstOrNull{it.thirdId == BackendId(fotoId)}!!
            fotos.add(foto)
            columnIndex++
            fotoId = csv.getValue(row, columnNameByIndex(columnIndex), false)
        }
        // Adds to an existing set instead of replacing it, so photos from the wound row and from
        // its history rows all end up together.
        if(sichtbarkeiten.containsKey(id)){
            sichtbarkeiten[id]!!.addAll(fotos)
        }else{
            sichtbarkeiten[id] = fotos
        }
    }

    private fun readLeistungCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    // *****************************************************************************************************************

    private fun mapBueroWohnungKey(stammdatenEintragBereich: String, wert: String): String {
        // "Büro" and "Wohnung" map to fixed keys whatever the second argument is. Other texts are
        // hashed like other catalogue ids.
        return when(stammdatenEintragBereich){
            "Büro"-> "buero"
            "Wohnung"->"wohnung"
            else->{
                "keintrag-"+(stammdatenEintragBereich + wert).hashCode().toString()
            }
        }
    }

    private val zielLabel: (Int) -> String = ZielLabel

    // *****************************************************************************************************************
    // Caches

    private val katalogCache: RetryingLazy<SortedMap<String, Katalog>> =
        RetryingLazy.of { loadKataloge("artikelkataloge", "ak", artikelEinlesen()) }


    /**
     * Flattens all plans' (key, measure) pairs into one sorted map keyed "Massnahme_<ID>". If a
     * key appears twice, the last one kept by toMap wins. The map is rebuilt on each call.
     */
    private fun getMassnahmenByName(): SortedMap<String, Massnahme> {
            return getMassnahmenplanungen().values.flatMap {
                it.map { (name, massnahme) -> name to massnahme }
            }.toMap().toSortedMap()
    }

    /**
     * Reads the history sheet once for every event. Every event gets entries under the same keys,
     * so toMap keeps, for each key, the entry of the last event in key order.
     */
    private fun getNotizenByName(): SortedMap<String, VerlaufEintragAusTabelle> {
        return eintraegeT.values.flatMap {
            ereignisVerlaufEintraegeEinlesen(it.notiz).toList()
        }.toMap().toSortedMap()
    }

    /**
     * A null verlaufsNr adds nothing. wundenByKunde passes the location name there and the
     * formatted date as the last part.
     */
    private fun createWundeId(wundenComponenten: BackendId, path: String, verlaufsNr: String?, wunde: String): BackendId {
        return BackendId("wunde-" + (wundenComponenten.get() + path + (verlaufsNr ?: "") + wunde).hashCode())
    }

    /**
     * Hashes the customer id text, author, formatted time and text. leseNotizen uses this for all
     * three note sheets, despite the "pflegebericht-" prefix.
     */
    private fun createPflegeberichtKey(mediplanComponent: BackendId?, path: String, verlaufsNr: String, pflegeberichtType: String): String {
        return "pflegebericht-" + (mediplanComponent.idToString() + path + verlaufsNr + pflegeberichtType).hashCode()
    }

    /**
     * Both this and createSisAnhangId and createRisikoVerlaufId follow the same pattern: a prefix
     * plus the hash of the owner id, a name and millis.
     */
    private fun createWundverlaufId(wundeComponent: BackendId, path: String, verlaufsNr: Long): BackendId {
        return BackendId("wundverlaufEintrag-" + (wundeComponent.get() + path + verlaufsNr).hashCode())
    }

    private fun createSisAnhangId(sisComponent: BackendId, path: String, name: Long): BackendId {
        return BackendId("sisAnhang-" + (sisComponent.get() + path + name).hashCode())
    }

    private fun createRisikoVerlaufId(risikoComponent: BackendId, path: String, verlaufsNr: Long): BackendId {
        return BackendId("risikoVerlaufEintrag-" + (risikoComponent.get() + path + verlaufsNr).hashCode())
    }

    // =================================================================================================================
    // =================================================================================================================
    // =================================================================================================================

    fun findMitarbeiterTourByMid(mid: String): String {
        return getMitarbeiterMap().values.firstOrNull {it.mitarbeiter.mid == mid}?.tour ?: ""
    }

    fun findMitarbeiterName(kuerzel: String, nummer: String): String {
        // The name of the employee with this phone number, else the abbreviation itself.
        return getMitarbeiterMap().values.firstOrNull { it.nummer == nummer }
            ?.let { CinHelper.mitarbeiterName(it.mitarbeiter) } ?: kuerzel
    }

    /**
     * Returns the phone number of the employee whose mid matches, or an empty string.
     */
    fun findMitarbeiterHandynummerByMid(mid: String): String {
        return getMitarbeiterMap().values.firstOrNull {it.mitarbeiter.mid == mid}?.nummer ?: ""
    }

    private fun collectUiEintraege(): List<GelesenAusTabelle> {
        return listOf(
            getMitarbeiterZuordnungen(),
            ereignisEintraegeCache.value,
        ).flatten()
    }

    /**
     * Both this and getKatalogeintraegeAll return the same cache of activity kinds keyed by "ID
     * Tätigkeitsart".
     */
    private fun getKatalogeintraege(): SortedMap<String, Katalogeintrag> {
        return katalogeintraegeCache.value
    }

    private fun getKatalogeintraegeAll(): SortedMap<String, Katalogeintrag> {
        return katalogeintraegeCache.value
    }

    fun getLeistungen(): SortedMap<String, Leistung> {
        return leistungenCache.value
    }

    private fun getTaetigkeitstypen(): SortedMap<String, Katalog> {
        return pflegeKatalogeCache.value
    }

    private fun getUiEintraege(): Set<PhotoUrl> {
        return anzeigeeintraegeCache.value
    }

    private fun getSisAnhangFotos(): Map<String, Set<SisAnhangFoto>> {
        return sisFotosCache.value
    }

    private fun getSisAnhaenge(): Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>> {
        return sisAnhaengeCache.value
    }

    /**
     * Keys have the form "Kostentraeger_<ID>", the form readKundenstamm builds. Name and address
     * columns are optional. readKundenstamm calls this once for each customer row that names a
     * cost carrier, and each call parses the sheet again.
     */
    @Throws(HttpException::class)
    private fun loadKostentraeger(): HashMap<String, Kostentraeger> {
        val tag = "SchulungsDaten.kostentraegerEinlesen"
        val csv = openSheet("kostentraeger", tag)
        val result = HashMap<String, Kostentraeger>()
        try {
            val maxRow = csv.rowCount
            if (maxRow > 0) {
                for (row in 0..maxRow - 1) {
                    val id = "Kostentraeger_" + csv.getValue(row, "ID", true)
                    val bez = csv.getValue(row, "Name", false)
                    val strasse = csv.getValue(row, "Straße und Hausnummer", false)
                    val plz = csv.getValue(row, "PLZ", false)
                    val ort = csv.getValue(row, "Ort", false)
                    val k = Kostentraeger(BackendId(id), bez, strasse, plz, ort)
                    result[id] = k
                }
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError(tag, ex)
        }
        return result
    }

    /**
     * The room key has the form produced by chatraumIdColumn, for example "Chatraum 2". An unknown
     * key gives an empty list. An unknown participant id throws from findMitarbeiter2.
     */
    public fun getMitarbeiterByRaum(roomKey: String): MutableList<Mitarbeiter> {
        val result = mutableListOf<Mitarbeiter>()

        val gruppen = getZeiten()

        val key = gruppen.keys.firstOrNull { it.key == roomKey }

        if (key != null) {
            val ma = gruppen.get(key)
            ma?.forEach { result.add(findMitarbeiter2(it.first).mitarbeiter) }

        }

        return result
    }

    /**
     * Scans all customers for a matching Kunde.kid, to turn an entity's customer id back into the
     * Kunde used as a map key. Throws NoSuchElementException when nothing matches.
     */
    private fun findKunde(kid: BackendId?): Kunde {
        return (kundenStamm.values.firstOrNull { it.kunde.kid == kid }
                ?: throw NoSuchElementException("Kunde mit kid '$kid' nicht gefunden!")).kunde
    }

    // Copies the customer info, replacing the text, the formatted date and the value set
    private fun kopiereKundeninfo(kundeninfo: Kundeninfo, text: String, werte: HashSet<String>, stand: Calendar): Kundeninfo {
        // Example: a stand of 24 December 1950 becomes "24.12.1950". The pattern is fixed; only
        // the default locale is passed.
        val datum = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(stand.time)
        return Kundeninfo(kundeninfo.strasse, kundeninfo.whg, kundeninfo.plz, kundeninfo.ort,
                kundeninfo.anfahrtshinweis, kundeninfo.telefon, kundeninfo.mobil, kundeninfo.schluesselnummer,
                kundeninfo.schluesselhinweis, text, datum, kundeninfo.kontakte, werte, kundeninfo.krankenkasse,
                kundeninfo.verantwortlicheMitarbeiterIds, kundeninfo.pflegegrad, kundeninfo.pflegeversicherungsnummer,
                kundeninfo.pflegekasse)
    }

    public val getRaumKeySpalte: (String) -> String = DienstKeyFunction

    public val getKostentraegerBezeichnerSpalte: (Int?) -> String = CostCarrierLabel

    public val getKostentraegerIdSpalte: (Int?) -> String = CostCarrierIdLabel

    public val getKundeIdSpalte: (Int?) -> String = CustomerIdLabel

    public val getMassnahmeZielSpalte: (Int?) -> String = MeasureTargetIdLabel

    public val getVergangeneTageSpalte: (Int) -> String = VitalValueIdLabel

    public val getUhrzeitSpalte: (Int) -> String = VitalMeasurementLabel

    private val getAnhangIdSpalte: (Int?) -> String = ZielLabel

    /**
     * Adds the service on a new line unless hinweis is still blank. A count above 1 gets an "Nx "
     * prefix. Example: "Duschen" with "3" after existing text gives "…\n3x Duschen". A blank count
     * or "1" adds the name alone, and a blank service adds nothing.
     */
    public fun appendLeistungHinweis(hinweis: StringBuilder, leistung: String, anzahl: String) {
        if (!leistung.isBlank()) {
            if (!hinweis.isBlank()) {
                hinweis.append('\n')
            }
            val menge2 = if (!anzahl.isBlank()) {
                // A count that is not a number throws NumberFormatException.
                anzahl.toInt()
            } else {
                1
            }
            if (menge2 > 1) {
                hinweis.append(menge2).append("x ")
            }
            hinweis.append(leistung)
        }
    }

    /**
     * Keyed "TerminKundenBewilligung_<ID>". Goal columns are resolved against a freshly read
     * loadMassnahmeZiele map with the "MassnahmeZiel_" prefix, and unknown goals are skipped
     * without an error.
     */
    public fun loadTerminKundenBewilligungen(): HashMap<String, TerminKundenBewilligung> {
        val tag = "SchulungsDaten.terminKundenBewilligungenEinlesen"
        val csv = openSheet("termin-kundenbewilligungen", tag)
        val result = HashMap<String, TerminKundenBewilligung>()
        val ziele = loadMassnahmeZiele()
        try {
            val maxRow = csv.rowCount
            if (maxRow > 0) {
                for (row in 0..maxRow - 1) {
                    val id = "TerminKundenBewilligung_" + csv.getValue(row, "ID", true)
                    // The customer must exist; an unknown id throws from findKunde and is wrapped
                    // below.
                    val kundeRef = csv.getValue(row, getKundeIdSpalte(null), true)
                    val kunde = findKunde(kundeRef).kunde
                    val massnahmenZiele = mutableListOf<MassnahmeZiel>()
                    var zielId = csv.getValue(row, getMassnahmeZielSpalte(1), false)
                    var zielNummer = 1
                    // Goal columns are read until the first blank one
                    while (!zielId.isBlank()) {
                        val ziel = ziele["MassnahmeZiel_" + zielId]
                        if (ziel != null) {
                            massnahmenZiele.add(ziel)
                        }
                        zielNummer++
                        zielId = csv.getValue(row, getMassnahmeZielSpalte(zielNummer), false)
                    }
                    result[id] = TerminKundenBewilligung.vomServer(kunde.kid, massnahmenZiele)
                }
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError(tag, ex)
        }
        return result
    }

    /**
     * Keyed by "ID Leistung". There is no catch, so a missing column or cell error reaches the
     * caller unwrapped.
     */
    public fun loadLeistungen(): SortedMap<String, Leistung> {
        val csv = openSheet("leistungskataloge", "SchulungsDaten.leistungenEinlesen")
        val result = HashMap<String, Leistung>()
        val maxRow = csv.rowCount
        if (maxRow > 0) {
            for (row in 0..maxRow - 1) {
                val leistungId = csv.getValue(row, "ID Leistung", true)
                val leistungKurzbezeichner = csv.getValue(row, "Kurzbezeichner Leistung", true)
                val leistungBezeichner = csv.getValue(row, "Bezeichner", true)
                val kostentraeger = ArrayList<Kostentraeger>()
                var kostentraegerId = csv.getValue(row, getKostentraegerIdSpalte(1), false)
                var kostentraegerNummer = 1
                // Cost carrier columns are read until the first blank id
                while (!kostentraegerId.isBlank()) {
                    // Pairs are read until the first blank id. A pair whose name is blank is
                    // skipped, but the loop goes on to the next number.
                    val kostentraegerBezeichner = csv.getValue(row, getKostentraegerBezeichnerSpalte(kostentraegerNummer), false)
                    if (!kostentraegerBezeichner.isBlank()) {
                        kostentraeger.add(Kostentraeger(BackendId(kostentraegerId), kostentraegerBezeichner))
                    }
                    kostentraegerNummer++
                    kostentraegerId = csv.getValue(row, getKostentraegerIdSpalte(kostentraegerNummer), false)
                }
                // The "leistung" branch hashes only the Kurzbezeichner. Two services with the same
                // short name but different Bezeichner therefore share an eintragId.
                val eintragId = createEintragId(leistungKurzbezeichner, leistungBezeichner, "leistung")
                // With no cost carriers the Leistung gets null rather than an empty array.
                val kostentraegerArray = if (kostentraeger.isNotEmpty()) kostentraeger.toTypedArray() else null
                result[leistungId] = Leistung(eintragId, leistungKurzbezeichner, 1, kostentraegerArray, false)
            }
        }
        return result.toSortedMap()
    }

    private fun readCellEntry(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellText(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellText2(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellValue2(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellOptional(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellRaw2(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellNumber(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellCode2(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    private fun readCellKey(csv: CsvParser, row: Int, column: String, isRequired: Boolean) =
            csv.getValue(row, column, isRequired)

    /**
     * Throws NoSuchElementException whose message names the element and the id. Most readers catch
     * that type and turn it into the HttpException from createParseError.
     */
    public fun <S, T> requireEntry(
            tid: S,
            map: SortedMap<S, T>,
            elementName: String): T {
        val result = map[tid]
        if (result == null) {
            throw NoSuchElementException(
                    elementName + " mit Tabellen-ID '$tid' nicht gefunden!")
        }
        return result
    }

    /**
     * Exudate details keyed by raw ID, one "Ja" flag for each property.
     */
    @Throws(HttpException::class)
    private fun loadExsudatDetails(): HashMap<String, Details> {
        val tag = "SchulungsDaten.ExsudatDetailsEinlesen"
        val csv = openSheet("exsudat-details", tag)
        val result = HashMap<String, Details>()
        try {
            val maxRow = csv.rowCount
            if (maxRow > 0) {
                for (row in 0..maxRow - 1) {
                    val exid = csv.getValue(row, "ID", true)
                    val klar = csv.getValue(row, "Klar", true) == "Ja"
                    val trueb = csv.getValue(row, "Trüb", true) == "Ja"
                    val serös = csv.getValue(row, "Serös", true) == "Ja"
                    val gelb = csv.getValue(row, "Gelb/Eitrig", true) == "Ja"
                    val e = Details(klar, trueb, serös, gelbEitrig = gelb)
                    result[exid] = e
                }
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError(tag, ex)
        }
        return result
    }

    /**
     * One appointment per row with fresh random ids, so each call gives different ids.
     * termineCache keeps the first result. There is no catch, so unknown employees or customers
     * reach the caller as NoSuchElementException.
     */
    fun loadTermine(): Set<ParseTerminResult> {
        val tag = "SchulungsDaten.termineEinlesen"
        val csv = openSheet("termine", tag)
        val termine = mutableSetOf<ParseTerminResult>()
        val maxRow = csv.rowCount
        if (maxRow > 0) {
            for (row in 0..maxRow - 1) {
                val title = csv.getValue(row, "Titel", true)
                val mid = csv.getValue(row, "Mitarbeiter ID", true)
                // This holds the display name. The raw sheet id is passed separately to
                // Termin.vomServer below.
                val mitarbeiter = CinHelper.mitarbeiterName(findMitarbeiter2(mid).mitarbeiter)

                val beginnSeitTagen = csv.getValue(row, "Beginn Vergangene Tage", true)
                val beginnUhrzeit = csv.getValue(row, "Beginn Uhrzeit", true)
                val beginn = zeitpunktBerechnen(beginnSeitTagen, beginnUhrzeit)

                val endeSeitTagen = csv.getValue(row, "Ende Vergangene Tage", true)
                val endeUhrzeit = csv.getValue(row, "Ende Uhrzeit", true)
                val ende = zeitpunktBerechnen(endeSeitTagen, endeUhrzeit)

                val ziel = csv.getValue(row, "Ziel", true)

                val kundenInfos = mutableListOf<TerminKundenBewilligung>()
                val dokumentationsEintraege = mutableListOf<ParseTerminDokuProKundeResult>()

                // One approval and one documentation entry per filled customer column
                var anhang_nummer = 1
                // Goes on while the numbered customer column exists, skipping blank cells, unlike
                // loops that stop at the first blank. Example: with columns 1 to 3 and column 2
                // blank, customers 1 and 3 are included.
                while (csv.hasColumn(getKundeIdSpalte(anhang_nummer))) {
                    val kundeRef = csv.getValue(row, getKundeIdSpalte(anhang_nummer), false)
                    if (!kundeRef.isBlank()) {

                        // The same refid string ties the MassnahmeZiel to the
                        // DokumentationsEintrag created below for this customer.
                        val ref = UUID.randomUUID().toString()
                        val refid = "refid_$ref"
                        val kundeId = findKunde(kundeRef).kunde.kid

                        // A random id for each customer, used as the first id of the goal and in
                        // the documentation result; it is not an employee id.
                        val mid = BackendId(UUID.randomUUID().toString())

                        val massnahmenZiele = listOf(
                                MassnahmeZiel.dokumentationsInhaltVomServer(mid, BackendId(ref), null, refid, ziel, null, null))

                        val terminKundenBewilligung = TerminKundenBewilligung.vomServer(kundeId, massnahmenZiele)

                        kundenInfos.add(terminKundenBewilligung)

                        val dokumentationsEintraege2 = setOf(DokumentationsEintrag(refid, null))
                        // Appointments from this sheet carry no measures.
                        val massnahmenNummer = emptySet<ParseMassnahmeFuerTerminResult>()

                        dokumentationsEintraege.add(ParseTerminDokuProKundeResult(kundeId, mid, dokumentationsEintraege2, massnahmenNummer))
                    }
                    anhang_nummer++
                }

                // Begin and end are formatted from zeitpunktBerechnen, and the employee reference
                // uses the raw sheet id.
                val terminId = UUID.randomUUID().toString()
                val terminTerminKundenbewilligung = Termin.vomServer(BackendId(terminId), BackendId(mid), mitarbeiter, false, kundenInfos, title, DateHelper.formatDate(beginn), DateHelper.formatDate(ende))

                val ergebnis = ParseTerminResult(terminTerminKundenbewilligung, dokumentationsEintraege)

                termine.add(ergebnis)

            }
        }
        return termine
    }

    /** The notes of the three sheets: Pflegeberichte, Übergabebuch and Ereignisse. */
    val eintraege: SortedMap<String, NotizAusTabelle>
        get() = getPflegeberichte()

    /**
     * Handover book entries keyed "Übergabebucheintrag_<ID>", without history entries.
     */
    val eintraegeS: SortedMap<String, NotizAusTabelle>
        get() = getUebergabebuchEintraege()

    /**
     * Events with their history entries attached, read once through ereignisseEinlesen.
     */
    private val ereignisseCache: RetryingLazy<SortedMap<String, NotizAusTabelle>> = RetryingLazy.of { ereignisseEinlesen() }

    /**
     * Events keyed "Ereignis_<ID>". Each one carries all rows of the history sheet; see
     * ereignisVerlaufEintraegeEinlesen.
     */
    val eintraegeT: SortedMap<String, NotizAusTabelle>
        get() = ereignisseCache.value

    /**
     * Sends one request for each pair of read-status row and reader, with a fresh UUID each. Each
     * block resolves its table ids in the matching collection: care reports, handover book,
     * events, history entries, measures. Every read-status row must refer to an existing entry, or
     * its !! throws.
     */
    public fun buildGelesenStatusList(): GelesenStatusSyncRequestGroup {
        val ergebnis = mutableListOf<GelesenStatusSyncRequest>()

        // Example: "Pflegebericht_3" read by two employees gives two NOTIZ requests, both pointing
        // at that note's ntzid.
        for (eintrag in pflegeberichteGelesenCache.value) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = eintraege.get(eintrag.tabellenId)?.notiz?.ntzid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.NOTIZ
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        for (eintrag in getMitarbeiterZuordnungen()) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = eintraegeS.get(eintrag.tabellenId)?.notiz?.ntzid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.NOTIZ
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        for (eintrag in ereignisEintraegeCache.value) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = eintraegeT.get(eintrag.tabellenId)?.notiz?.ntzid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.NOTIZ
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        // The history read status is resolved through getNotizenByName, which reads the history
        // sheet again for each request.
        for (eintrag in risikoEintraegeCache.value) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = getNotizenByName().get(eintrag.tabellenId)?.eintrag?.evid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.EREIGNIS
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        // The measure read statuses go out with type MASSNAHME and the measure's manid.
        for (eintrag in getEreignisZuordnungen()) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = getMassnahmenByName().get(eintrag.tabellenId)?.manid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.MASSNAHME
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }
        return GelesenStatusSyncRequestGroup(ergebnis.toTypedArray())
    }

    /**
     * Appends the number with no space: null gives "Bewilligung ID", and 2 would give "Bewilligung
     * ID2". loadMassnahmeZiele uses only the null form.
     */
    private val bewilligungIdSpalte: (Int?) -> String = { nummer -> "Bewilligung ID" + (nummer ?: "") }

    private val zielIdSpalte: (Int?) -> String = { nummer -> "Ziel ID" + (nummer ?: "") }

    /**
     * Wraps each note in a PUSH request together with its history entries. The selection, when
     * given, is the only target in the list.
     */
    fun buildPushMessages(
        selection: String?,
        notizenAusTabelle: SortedMap<String, NotizAusTabelle>
    ): NotizSyncRequestGroup {
        // Example: a setting of 7 gives 604,800,000 ms.
        val limitMillis = Config.getIntValue(AppSettings.careReportsDiscardDays).toLong().let { TimeUnit.DAYS.toMillis(it) }
        // Closed notes are only pushed while they are younger than the configured number of days
        val gesamtmenge = notizenAusTabelle.values.filter {
            // Open notes always pass. Closed notes pass only while creation time plus the limit is
            // still in the future; with 7 days, a note from 3 days ago is kept and one from 10
            // days ago is dropped. seit is dereferenced only for closed notes.
            !it.notiz.abgeschlossen() || Clock.getInstance().currentTimeMillis() < DateHelper.parseTimestamp(it.notiz.seit!!) + limitMillis
        }.map { eintrag: NotizAusTabelle ->
            NotizSyncRequest(
                eintrag.notiz.ntzid.idToString() ?: "",
                "PUSH",
                eintrag.notiz,
                eintrag.ereignisVerlaufEinträge.map { it.eintrag }.toHashSet(),
                if (selection == null) emptyList() else listOf(selection)
            )
        }
        return NotizSyncRequestGroup(gesamtmenge.toTypedArray())
    }

    /**
     * Read statuses of events, keyed "Ereignis_<ID>", read again on each access;
     * ereignisEintraegeCache keeps one result.
     */
    val readEvents: Set<GelesenAusTabelle>
        get() = readGelesen(GELESEN_EREIGNISSE, ID_EREIGNIS, ID_PREFIX_EREIGNIS)

    /**
     * Looks up an activity kind by its sheet id and returns an empty string when it is unknown.
     */
    fun kurzbezeichnerById(id: String): String {
        return getKatalogeintraege()[id]?.kurzbezeichner ?: ""
    }

    /**
     * Attaches the full result of ereignisVerlaufEintraegeEinlesen to each event, so the history
     * sheet is parsed once per event.
     */
    fun ereignisseEinlesen(): SortedMap<String, NotizAusTabelle> {
        val map = HashMap<String, NotizAusTabelle>()
        for ((key, value) in leseNotizen("ereignisse")) {
            map[key] = NotizAusTabelle(
                value.first,
                value.second,
                ereignisVerlaufEintraegeEinlesen(value.first).values.toHashSet()
            )
        }
        return map.toSortedMap()
    }

    /**
     * Activity kinds keyed by "ID Tätigkeitsart", with art "subtyp" and position 0. There is no
     * catch, so sheet errors reach the caller unwrapped.
     */
    fun tätigkeitsartenEinlesen(): SortedMap<String, Katalogeintrag> {
        val csv = openSheet("taetigkeitsarten", "SchulungsDaten.tätigkeitsartenEinlesen")
        val map = HashMap<String, Katalogeintrag>()
        for (i in 0 until csv.getRowCount()) {
            val artId = leseTextSpalte(csv, i, "ID Tätigkeitsart", true)
            val artKurzbezeichner = leseTextSpalte(csv, i, "Kurzbezeichner Tätigkeitsart", true)
            val eintragId = createEintragId(artKurzbezeichner, "", "subtyp")
            map[artId] = Katalogeintrag(eintragId, "subtyp", artKurzbezeichner, 0, null, null, null)
        }
        return map.toSortedMap()
    }

    /**
     * Appends dated sections of labels to dynamischeSeite. Rows are grouped into sections, each
     * row adds a time label, and the id/value column pairs are formatted by the caller's function.
     */
    @Throws(HttpException::class)
    fun leseVerlaufDokument(
        file: String,
        dynamischeSeite: ItemGroup,
        idColumnName: (Int) -> String,
        valueColumnName: (Int) -> String,
        formatieren: (String, String) -> String
    ) {
        try {
            val csv = openSheet(file, "SchulungsDaten.leseVerlaufDokument")
            var abschnitt: ItemGroup.Item? = null
            for (i in 0 until csv.getRowCount()) {
                val vergangeneTage = leseNotizSpalte(csv, i, "Vergangene Tage", true).toInt()
                // The first row and every row with a day offset other than 0 start a section. So
                // do rows with a time or with a known employee. A row with 0 days, no time and no
                // known employee joins the open section.
                val neuerTag = i == 0 || vergangeneTage != 0
                val uhrzeit = leseNotizSpalte(csv, i, "Uhrzeit", true)
                val mitarbeiterId = leseNotizSpalte(csv, i, "Mitarbeiter ID", true)
                // The map lookup gives null for an unknown or blank id, and that null goes
                // straight to CinHelper.format.
                val mitarbeiterName = CinHelper.format(getMitarbeiterMap()[mitarbeiterId]?.mitarbeiter)
                // A new section starts with a new day, a given time or a given employee
                if (neuerTag || uhrzeit.isNotBlank() || mitarbeiterName.isNotBlank()) {
                    // Stores the finished section before the next one starts; a section is added
                    // only when it is closed.
                    abschnitt?.let { dynamischeSeite.items.add(it) }
                    abschnitt = ItemGroup.Item(
                        DateFormatter.formatDaysFromToday(
                            NorlaniaApp.getInstance().applicationContext, -vergangeneTage.toLong(),
                            4, Clock.getInstance().currentTimeMillis(), false
                        ) + ", " + mitarbeiterName
                    )
                }
                // Every row adds its time label, even when it continues the previous section, so a
                // row with a blank time adds "Zeit:  Uhr".
                abschnitt?.labels?.add("Zeit: $uhrzeit Uhr")
                // Numbered id/value column pairs follow until the first empty id
                var spalte = 1
                var id = leseNotizSpalte(csv, i, idColumnName(spalte), false)
                var value = leseNotizSpalte(csv, i, valueColumnName(spalte), false)
                // Pairs are read until the first blank id. A pair with a value but no id ends the
                // list.
                while (id.isNotBlank()) {
                    abschnitt?.labels?.add(formatieren(id, value))
                    spalte++
                    id = leseNotizSpalte(csv, i, idColumnName(spalte), false)
                    value = leseNotizSpalte(csv, i, valueColumnName(spalte), false)
                }
            }
            // Stores the last open section, which no later row closes.
            abschnitt?.let { dynamischeSeite.items.add(it) }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.leseVerlaufDokument", e)
        }
    }

    /**
     * Catalogues of activity types from taetigkeitsarten, each holding the activity kinds whose
     * key starts with the type id. Reading stops at the first blank type id.
     */
    fun tätigkeitstypenEinlesen(): SortedMap<String, Katalog> {
        val csv = openSheet("taetigkeitsarten", "SchulungsDaten.tätigkeitstypenEinlesen")
        val map = HashMap<String, Katalog>()
        for (i in 0 until csv.getRowCount()) {
            val taetigkeitsTypId = csv.getValue(i, "ID Tätigkeitstyp", true)
            val kurzbezeichner = csv.getValue(i, "Kurzbezeichner Tätigkeitstyp", true)
            if (taetigkeitsTypId.isBlank()) {
                break
            }
            // The priority is the 1-based row number of the row that last wrote this type id.
            val katalog = Katalog("Tätigkeitstyp", taetigkeitsTypId, kurzbezeichner, i + 1)
            // Entries belong to a type when their id starts with the type id
            val einträge = getKatalogeintraege().filterKeys { it.startsWith(taetigkeitsTypId) }
            // Prefix matching is literal: type "A1" also collects the kinds "A10" and "A1x".
            katalog.einträgeHinzufügen(einträge.values.toTypedArray())
            // Rows that repeat a type id replace the earlier catalogue with a new one holding the
            // same entries.
            map[taetigkeitsTypId] = katalog
        }
        return map.toSortedMap()
    }

    /**
     * Read statuses of history entries, keyed "Verlaufeintrag_<ID>", read again on each access.
     */
    val readHistoryEvents: Set<GelesenAusTabelle>
        get() = readGelesen(GELESEN_VERLAUF_EREIGNISSE, ID_VERLAUFSEINTRAG, ID_PREFIX_VERLAUF)

    /**
     * The id must be numeric, or toInt throws NumberFormatException. An unknown number throws
     * NoSuchElementException from requireEntry.
     */
    fun findVitalwertAttribut(id: String): VitalwertAttribut {
        return requireEntry(id.toInt(), vitalwertAttributeCache.value, "Vitalwert")
    }

    /**
     * Reports the exception through ErrorManager and returns, without throwing, an HttpException
     * with code 3 that names the exception class and message. Callers throw the result.
     */
    fun createParseError(logSource: String, exception: Exception): HttpException {
        ErrorManager.notifyException(
            logSource,
            "Fehler beim Einlesen der csv-Datei! ",
            exception
        )
        return HttpException(
            "csv-Datei für Schulungsversion ist falsch kodiert. ${exception.javaClass.simpleName}: ${exception.message}",
            3
        )
    }

    val geparsteMassnahmenplanungen: Set<ParseMassnahmenplanungResult>
        get() = massnahmenplanungenMitMassnahmen

    /**
     * Read statuses of measures, keyed "Massnahme_<ID>", read again on each access.
     */
    val readMeasures: Set<GelesenAusTabelle>
        get() = readGelesen(GELESEN_MASSNAHMEN, ID_MASSNAHME, ID_PREFIX_MASSNAHME)

    @SuppressLint("UseSparseArrays")
    fun vitalwerteEinlesen(): SortedMap<Int, VitalwertAttribut> {
        val csv = openSheet("vitalwerte", "SchulungsDaten.vitalwerteEinlesen")
        val map = HashMap<Int, VitalwertAttribut>()
        try {
            for (i in 0 until csv.getRowCount()) {
                val id = csv.getValue(i, "ID", true).toInt()
                val vitalwert = csv.getValue(i, "Vitalwert", true)
                val wert = csv.getValue(i, "Wert", true)
                val name = csv.getValue(i, "Name", true)
                val einheit = csv.getValue(i, "Einheit", true)
                val format = csv.getValue(i, "Format", true)
                val min = csv.getValue(i, "Min", true)
                val max = csv.getValue(i, "Max", true)
                // These two columns are optional; only "Ja" enables them.
                val freitextErlaubt = csv.getValue(i, "Freitext Erlaubt", false) == "Ja"
                val mehrfacherfassung = csv.getValue(i, "Mehrfacherfassung", false) == "Ja"
                val attribut = VitalwertAttribut(
                    vitalwert, mehrfacherfassung, freitextErlaubt, wert, name, einheit, format,
                    ValueUtils.nullIfEmpty(min), ValueUtils.nullIfEmpty(max), i
                )
                map[id] = attribut
            }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.vitalwerteEinlesen", e)
        }
        return map.toSortedMap()
    }

    /**
     * Example: vitalwert "Puls", messung "72", einheit "/min" and name "Ruhe" give "Puls: 72 /min
     * Ruhe".
     */
    fun VitalwertAttribut.formatVitalwert(messung: String): String {
        return "${vitalwert()}: $messung ${einheit()} ${name()}"
    }

    val termine: Set<ParseTerminResult>
        get() = termineCache.value

    /**
     * Goals keyed "MassnahmeZiel_<ID>"; loadBewilligungen and loadTerminKundenBewilligungen look
     * them up with the same prefix. Each part reference is built only when its title column has
     * text.
     */
    @Throws(HttpException::class)
    fun loadMassnahmeZiele(): HashMap<String, MassnahmeZiel> {
        val csv = openSheet(MASSNAHMEN_ZIELE, "SchulungsDaten.massnahmenZieleEinlesen")
        val resultMap = HashMap<String, MassnahmeZiel>()
        try {
            val anzahlZeilen = csv.getRowCount()

            for (i in 0 until anzahlZeilen) {
                val id = "MassnahmeZiel_" + csv.getValue(i, "ID", true)
                // The approval reference gets the "Bewilligung_" prefix, matching the keys used in
                // loadBewilligungen.
                val messungId = BackendId("Bewilligung_" + csv.getValue(i, bewilligungIdSpalte(null), true))
                val anhangIdRaw = csv.getValue(i, "Ziel Titel", true).ifBlank { null }
                // The "Ziel ID" reference is read only when "Ziel Titel" is filled; it is then
                // required and gets the "Ziel_" prefix.
                val anhangId = anhangIdRaw?.let {
                    BackendId("Ziel_" + csv.getValue(i, zielIdSpalte(null), true))
                }
                val zielTitelRaw = csv.getValue(i, "Maßnahme Titel", false).ifBlank { null }
                // The "Maßnahme ID" is read only when "Maßnahme Titel" has text; it is then
                // required and used as it is.
                val zielId = zielTitelRaw?.let {
                    csv.getValue(i, "Maßnahme ID", true).let { BackendId(it) }
                }
                val zielBeschreibung = csv.getValue(i, "Maßnahme Beschreibung", false)

                val ziel = MassnahmeZiel.dokumentationsInhaltVomServer(
                    messungId,
                    anhangId,
                    zielId,
                    id,
                    anhangIdRaw,
                    zielTitelRaw,
                    zielBeschreibung
                )
                resultMap[id] = ziel
            }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.massnahmenZieleEinlesen", e)
        }
        return resultMap
    }

    /**
     * Example: "2" copies the Leistung with count 2 and returns its name with that count. Text
     * that is not a number throws.
     */
    fun Leistung.getLeistungNameWithCount(anzahl: String): String {
        return kopieren(anzahl.toInt()).getNameImmerMitAnzahl()
    }

    /**
     * Builds a counted copy of the entry from its fields and returns its name with the count. The
     * count must be numeric.
     */
    fun Katalogeintrag.getNameWithCount(anzahl: String): String {
        return KatalogeintragMitAnzahl(
            id,
            art,
            anzahl.toInt(),
            kurzbezeichner,
            langbezeichner,
            kostenträger
        ).getNameImmerMitAnzahl()
    }

    private lateinit var weitereKatalogeCache: RetryingLazy<SortedMap<String, Katalog>>

    private lateinit var zusatzKatalogeCache: RetryingLazy<SortedMap<String, Katalog>>

    private lateinit var informationsSammlungenCache: RetryingLazy<HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>>

    private lateinit var gelesenCache: RetryingLazy<Set<GelesenAusTabelle>>

    /**
     * Caches the first loadTermine result, so the random ids stay stable for the instance's
     * lifetime.
     */
    private val termineCache: RetryingLazy<Set<ParseTerminResult>> = RetryingLazy.of { loadTermine() }

    private lateinit var weitereGelesenCache: RetryingLazy<Set<GelesenAusTabelle>>

    /**
     * Reads the plans and gives each one the measures from a single leseMassnahmen pass. There is
     * no cached customer grouping; the map key is the plan itself.
     */
    fun massnahmenplanungen(): HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>> {
        val csv = openSheet("massnahmenplanung", "SchulungsDaten.massnahmenplanungenundMassnahmenEinlesen")
        val massnahmenplanungen = HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>()
        // All measures are read before the plans, so a sheet error in massnahmen surfaces first.
        val massnahmen = leseMassnahmen()
        var zeile = 0
        try {
            val entityCount = csv.rowCount
            val hasData = entityCount > 0
            if (hasData) {
                do {
                    val kundenId = csv.getValue(zeile, kundeIdColumn(null), true)
                    val customer = findKunde(kundenId).kunde
                    val ersteller = csv.getValue(zeile, "Erstellt von Mitarbeiter ID", true)
                    val authorName = CinHelper.mitarbeiterName(findMitarbeiter2(ersteller).mitarbeiter)
                    val editor = csv.getValue(zeile, "Geändert von Mitarbeiter ID", true)
                    // A blank editor column falls back to the author's name, while
                    // BackendId(editor) still receives the blank text.
                    val editor2Name = if (editor.isBlank()) authorName else CinHelper.mitarbeiterName(findMitarbeiter2(editor).mitarbeiter)
                    val createdDays = csv.getValue(zeile, "Erstellt Vergangene Tage", true)
                    val createdTime = csv.getValue(zeile, "Erstellt Uhrzeit", true)
                    val createdTimestamp = zeitpunktBerechnen(createdDays, createdTime)
                    val createdAt = DateHelper.formatDate(createdTimestamp)
                    val changedDays = csv.getValue(zeile, "Zuletzt Geändert Vergangene Tage", true)
                    val changedTime = csv.getValue(zeile, "Zuletzt Geändert Uhrzeit", true)
                    // If either part of the last-change time is blank, the creation time is used.
                    val changedTimestamp = if (changedDays.isBlank() || changedTime.isBlank()) createdTimestamp else zeitpunktBerechnen(changedDays, changedTime)
                    val changedAt = DateHelper.formatDate(changedTimestamp)
                    // Despite its name, this holds the plan's ID column, which becomes the plan's
                    // id.
                    val remainingDays = csv.getValue(zeile, "ID", true)
                    val changedAt2Time = BackendId(remainingDays)
                    val note = csv.getValue(zeile, "Kommentar", true)
                    val info = csv.getValue(zeile, "Grundbotschaft", true)
                    val reminder = csv.getValue(zeile, "Evaluation in X Tagen", true)
                    // "Evaluation in X Tagen" gets a "-" prefix, so "30" gives noon thirty days
                    // from now.
                    val reminderAt = DateHelper.formatDate(zeitpunktBerechnen("-$reminder", "12:00"))
                    val plan = Massnahmenplanung.vomServer(changedAt2Time, customer.kid, BackendId(ersteller), authorName, createdAt, BackendId(editor), editor2Name, changedAt, note, info, reminderAt)
                    // A measure joins the plan whose manplid equals its own. The plan is built
                    // from this sheet's ID column and the measure from its "Maßnahmenplanung ID"
                    // column.
                    val measures = massnahmen.filter { (_, massnahme) -> massnahme.manplid == plan.manplid }
                    massnahmenplanungen[plan] = measures.toSet()
                    zeile++
                } while (zeile < entityCount)
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.massnahmenplanungenundMassnahmenEinlesen", ex)
        }
        return massnahmenplanungen
    }

    /**
     * Reads the wounds, links their photos into sichtbarkeiten, groups them by customer, and then
     * adds each history entry to its customer's second set.
     */
    fun wundenByKunde(): HashMap<Kunde, androidx.core.util.Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>> {
        val csv = openSheet("wunden", "SchulungsDaten.wundenUndVerlaufEinträgeEinlesen")
        val wundenByKunde = HashMap<Kunde, androidx.core.util.Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>>()
        val allWunden = HashMap<String, Wunde>()
        var zeile = 0
        try {
            val entityCount = csv.rowCount
            val hasData = entityCount > 0
            if (hasData) {
                do {
                    // Despite its name, this holds the wound's ID column, which keys allWunden for
                    // the history lookup.
                    val daysAgo = csv.getValue(zeile, "ID", true)
                    val dayTime = csv.getValue(zeile, "Vergangene Tage", true)
                    val hour = csv.getValue(zeile, "Uhrzeit", true)
                    val note = DateHelper.formatDate(zeitpunktBerechnen(dayTime, hour))
                    val info = csv.getValue(zeile, "Bekannt Seit Vergangene Tage", true)
                    val reminder = csv.getValue(zeile, "Bekannt Seit Uhrzeit", true)
                    val reminderAt = DateHelper.formatDate(zeitpunktBerechnen(info, reminder))
                    val kundenId = csv.getValue(zeile, kundeIdColumn(null), true)
                    val customer = findKunde(kundenId).kunde
                    val wundverfahren = csv.getValue(zeile, "Mitarbeiter ID", true)
                    val employee = findMitarbeiter2(wundverfahren).mitarbeiter
                    val employee2Name = CinHelper.mitarbeiterName(employee)
                    val sanitaereMassnahme = csv.getValue(zeile, "Art", true)
                    // The wound type is hashed as a catalogue id with art "wundfoto" and also
                    // stored as the file name.
                    val dateiname = createEintragId(sanitaereMassnahme, "", "wundfoto")
                    val lokationid = csv.getValue(zeile, "Lokalisation ID", true)
                    // The location id is turned into a display name through BodyRegions, using the
                    // application context.
                    val lokationName = BodyRegions.getLocationName(NorlaniaApp.getInstance().applicationContext, lokationid)
                    val childName = csv.getValue(zeile, "Anmerkung", true)
                    // The id hashes the customer id, the type id, the location name and the
                    // formatted date, so two rows that agree on all four share an id.
                    val wundId = createWundeId(customer.kid, dateiname, lokationName, note)
                    // This must happen before the history rows are read, since those add their
                    // photos to the set created here.
                    linkUiEintraege(csv, zeile, wundId)
                    val child = Wunde(wundId, customer.kid, BackendId(employee.mid), employee2Name, null, sanitaereMassnahme, dateiname, lokationName, lokationid, note, reminderAt, childName, null, false)
                    allWunden[daysAgo] = child
                    zeile++
                } while (zeile < entityCount)
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.wundenUndVerlaufEinträgeEinlesen", ex)
        }
        // Each customer gets a pair of insertion-ordered sets the first time one of their wounds
        // appears.
        allWunden.values.forEach { wunde ->
            if (wundenByKunde[instance.findKunde(wunde.kid)] == null) {
                wundenByKunde[instance.findKunde(wunde.kid)] = androidx.core.util.Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>(LinkedHashSet<Wunde>(), LinkedHashSet<WundverlaufEintrag>())
            }
            wundenByKunde[instance.findKunde(wunde.kid)]?.first?.add(wunde)
        }
        val verlaufeintraege = wundVerlaufEinträgeEinlesen(allWunden)
        // Each entry's customer already has a pair, because its wound was filed above; the safe
        // call therefore always finds a target.
        verlaufeintraege.keys.forEach { verlauf -> wundenByKunde[instance.findKunde(verlaufeintraege[verlauf])]?.second?.add(verlauf) }
        return wundenByKunde
    }

    /**
     * Builds other employees' shifts, one per row, and hands them to TrainingCommunicator. Unknown
     * employees are wrapped as parse errors.
     */
    @Throws(HttpException::class)
    fun fremdeDienste(csvDatei: String): ActivationResult {
        val csv = openSheet(csvDatei, "SchulungsDaten.fremdeDiensteUebersicht")
        val foreignShifts = ArrayList<ForeignService>()
        var zeile = 0
        try {
            val entityCount = csv.rowCount
            val hasData = entityCount > 0
            if (hasData) {
                do {
                    val ma = csv.getValue(zeile, "Mitarbeiter ID", true)
                    val employer = findMitarbeiter2(ma)
                    val name = csv.getValue(zeile, "Dienstname", true)
                    val from = csv.getValue(zeile, "Dienstbeginn", true)
                    val to = csv.getValue(zeile, "Dienstende", true)
                    // "06:00" and "14:00" give "06:00-14:00"; if either side is blank, the parts
                    // are joined with no dash, so "06:00" alone stays "06:00".
                    val time = from + (if (from.isBlank() || to.isBlank()) "" else "-") + to
                    val wiederholungen = (zeile + 1).toString()
                    // The 1-based row number, as text, is passed in the repetitions slot.
                    val f = ForeignService(employer.mitarbeiter, name, time, wiederholungen, de.norlania.f3.models.Dienst(null, from, to, name, null, null, null, null, 0, null))
                    foreignShifts.add(f)
                    zeile++
                } while (zeile < entityCount)
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.fremdeDiensteUebersicht", ex)
        }
        return TrainingCommunicator.erzeugeFremdeDienste(foreignShifts.toTypedArray())
    }

    /**
     * Returns the live map, which is still empty if the wunden cache has not been read.
     */
    fun getSichtbarkeiten(): Map<BackendId, Set<PhotoUrl>> = sichtbarkeiten

    /**
     * Merges the plans of SIS attachments and the plans without SIS into one insertion-ordered set
     * per customer. The SIS plans are added first.
     */
    fun mediPlanErfassungenByKunde(): HashMap<Kunde, MutableSet<MediPlanErfassung>> {
        val medikationenByKunde = HashMap<Kunde, MutableSet<MediPlanErfassung>>()
        for (medikationsplan in SchulungsDaten.instance.getMedikationsplaene().values) {
            if (medikationenByKunde[instance.findKunde(medikationsplan.kid)] == null) {
                medikationenByKunde[instance.findKunde(medikationsplan.kid)] = LinkedHashSet()
            }
            medikationenByKunde[instance.findKunde(medikationsplan.kid)]!!.add(medikationsplan)
        }
        for (entry in SchulungsDaten.instance.getKundenMedikationen().entries) {
            val kunde = entry.key
            val kundenDalretor = entry.value
            if (medikationenByKunde[SchulungsDaten.instance.findKunde(kunde.kid)] == null) {
                medikationenByKunde[SchulungsDaten.instance.findKunde(kunde.kid)] = LinkedHashSet()
            }
            medikationenByKunde[SchulungsDaten.instance.findKunde(kunde.kid)]!!.addAll(kundenDalretor)
        }
        return medikationenByKunde
    }

    /**
     * Wound photo entries. The ID column becomes the third argument that linkUiEintraege compares
     * with, and the label is the relative day plus the clock time.
     */
    fun wundfotoUrls(): Set<PhotoUrl> {
        val csv = openSheet("wundfotos", "SchulungsDaten.wundfotoUrlsEinlesen")
        val wundfotos = LinkedHashSet<PhotoUrl>()
        var zeile = 0
        try {
            val entityCount = csv.rowCount
            if (entityCount > 0) {
                do {
                    val daysAgo = csv.getValue(zeile, "ID", true)
                    val kundenId = csv.getValue(zeile, kundeIdColumn(null), true)
                    val customer = findKunde(kundenId).kunde
                    val wundverfahren = csv.getValue(zeile, "Mitarbeiter ID", true)
                    val employee = findMitarbeiter2(wundverfahren).mitarbeiter
                    val employee2Name = CinHelper.mitarbeiterName(employee)
                    val dayTime = csv.getValue(zeile, "Vergangene Tage", true)
                    val hour = csv.getValue(zeile, "Uhrzeit", true)
                    val note = zeitpunktBerechnen(dayTime, hour)
                    val info = csv.getValue(zeile, "Vergangene Tage", true)
                    val reminder = info.toInt()
                    // The relative day label is computed against the network status time, not the
                    // app clock that zeitpunktBerechnen uses.
                    val reminderAt = DateFormatter.formatDaysFromToday(NorlaniaApp.getInstance().applicationContext, -reminder.toLong(), 0, Services.getNetworkStatus().time, false)
                    val time = csv.getValue(zeile, "Uhrzeit", true)
                    val dateiname = csv.getValue(zeile, "Dateiname", true)
                    val child = PhotoUrl(customer.kid, BackendId.EMPTY, BackendId(daysAgo), note, reminderAt + " " + time, dateiname, employee2Name)
                    wundfotos.add(child)
                    zeile++
                } while (zeile < entityCount)
            }
            return wundfotos
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.wundfotoUrlsEinlesen", ex)
        }
    }

    /**
     * Reads a whole asset into memory. An IOException while opening or reading is logged, and an
     * empty array is returned instead of throwing.
     */
    fun holeBilddaten(dateiname: String): ByteArray {
        val `is`: InputStream
        try {
            `is` = NorlaniaApp.getInstance().openAsset(dateiname, instrumentation?.context)
        } catch (ex: IOException) {
            Logger.getLogger().info(4, "SchulungsNorlaniaCommunicator.holeBilddaten", "Fehler beim Holen der Bilddaten. " + ex.message)
            return ByteArray(0)
        }
        try {
            `is`.use { stream ->
                val buffer = ByteArrayOutputStream()
                // The 1024-byte chunks are copied until read returns -1. use closes the stream
                // even when a read fails.
                val data = ByteArray(1024)
                var nRead: Int = stream.read(data)
                while (nRead != -1) {
                    buffer.write(data, 0, nRead)
                    nRead = stream.read(data)
                }
                return buffer.toByteArray()
            }
        } catch (ex: IOException) {
            Logger.getLogger().info(4, "SchulungsNorlaniaCommunicator.holeBilddaten", "Fehler beim Holen der Bilddaten. " + ex.message)
            return ByteArray(0)
        }

    }

    private val COL_KUNDE_ID = CustomerIdLabel

    private val midColumn = EmployeeIdLabel

    /**
     * Care report notes keyed "Pflegebericht_<ID>"; eintraege reads them through
     * getPflegeberichte.
     */
    private val pflegeberichteCache = RetryingLazy(this::readPflegeberichteEintraege)

    private val uebergabebuchCache = RetryingLazy(this::readUebergabebuchEintraege)

    /**
     * Handover book read statuses, resolved against eintraegeS when requests are built.
     */
    private val uebergabebuchGelesenCache = RetryingLazy(this::readUebergabebuchGelesen)

    private val pflegeberichteGelesenCache = RetryingLazy(this::readPflegeberichteGelesen)

    private val adressenCache = RetryingLazy(this::readAdressen)

    /**
     * Groups the medication rows by customer and builds one plan per customer, with one page
     * holding one group. The first row's time stamps every plan, and the last row of a customer
     * decides that plan's printing person.
     */
    fun readMedikationenOhneSis(): HashMap<Kunde, Set<MediPlanErfassung>> {
        val THIS_CALL = "SchulungsDaten.mediPlanErfassungenOhneSammlungEinlesen"
        val c = openSheet("medikationen-ohne-sis", THIS_CALL)
        val mediplaene = HashMap<Kunde, Set<MediPlanErfassung>>()

        // Maps für mögliche Werte für MediPlan-Einträge
        val kunde2freitext = mutableMapOf<Kunde, MutableSet<String>>()
        val kunde2rezepturen = mutableMapOf<Kunde, MutableSet<Rezeptur>>()
        val kunde2med = mutableMapOf<Kunde, MutableSet<Medikament>>()
        val kunde2ausdruck = mutableMapOf<Kunde, Ausdruckender>()
        // Medikamente
        var isots: String? = null
        try {
            val rowCount = c.rowCount
            if (rowCount > 0) {
                for (rowNumber in 0 until rowCount) {
                    val CUID = c.getValue(rowNumber, COL_KUNDE_ID(null), true)
                    val kunde = findKunde(CUID).kunde
                    val wirkstoff = c.getValue(rowNumber, "Handelsname", true)
                    val morgens = c.getValue(rowNumber, "Morgens", true)
                    val mittags = c.getValue(rowNumber, "Mittags", true)
                    val abends = c.getValue(rowNumber, "Abends", true)
                    val zurNacht = c.getValue(rowNumber, "Zur Nacht", true)
                    val freitextDosierung =
                        c.getValue(rowNumber, "Freitext-Dosierung", true)
                            .takeIf { it.isNotEmpty() }
                    val applikation = c.getValue(rowNumber, "Einheit", true)
                    val darreichung = c.getValue(rowNumber, "Darreichungsform", true)
                    val hinweis = c.getValue(rowNumber, "Hinweis", true)
                    val freitext = c.getValue(rowNumber, "Freitext", true)
                    val rezeptur = c.getValue(rowNumber, "Rezeptur", true)
                    val grund = c.getValue(rowNumber, "Behandlungsgrund", true)
                    val ausdruckenderName = c.getValue(rowNumber, "Ausdruckender", true)
                    val vergangeneTage = c.getValue(rowNumber, "Vergangene Tage", true)
                    val uhrzeit = c.getValue(rowNumber, "Uhrzeit", true)
                    val verordnungsZeit = zeitpunktBerechnen(vergangeneTage, uhrzeit)
                    // Zeitpunkt der ersten Verordnung dient als Erstellungszeitpunkt der MediPläne
                    if (isots == null) {
                        isots = DateHelper.formatDate(verordnungsZeit)
                    }
                    // Ausdruckender
                    val seitShortDate: String = DateHelper.formatDate(verordnungsZeit)
                    val ausdruck =
                        Ausdruckender(
                            ausdruckenderName,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            seitShortDate
                        )

                    // Dalretor lesen
                    if (rezeptur.isNullOrEmpty()) {
                        // A row with a Rezeptur becomes a recipe. Otherwise, a Freitext becomes a
                        // free-text line, and only a row with neither becomes a medication. Each
                        // row lands in exactly one of the three groups.
                        if (freitext.isNullOrEmpty()) {
                            // Reguläres Medikament eintragen
                            kunde2med.getOrPut(kunde) { mutableSetOf() }
                                .add(
                                    Medikament(
                                        null,
                                        wirkstoff,
                                        darreichung,
                                        morgens,
                                        mittags,
                                        abends,
                                        zurNacht,
                                        freitextDosierung,
                                        applikation,
                                        hinweis,
                                        grund,
                                        null,
                                        emptyList(),
                                        null,
                                        emptyList()
                                    )
                                )
                        } else {
                            // Freitext eintragen
                            kunde2freitext.getOrPut(kunde) { mutableSetOf() }
                                .add(freitext)
                        }
                    } else {
                        // Rezeptur eintragen
                        kunde2rezepturen.getOrPut(kunde) { mutableSetOf() }
                            .add(Rezeptur(rezeptur, null))

                    }
                    // Overwritten for each row, so the customer's last row decides. Every customer
                    // in alleKunden has a value, which the !! below relies on.
                    kunde2ausdruck[kunde] = ausdruck
                }
            }
        } catch (e: NoSuchElementException) {
            throw createParseError(THIS_CALL, e)
        }
        // Sets befüllen und MediPläne erstellen
        val alleKunden = kunde2freitext.keys + kunde2rezepturen.keys + kunde2med.keys
        for (kunde in alleKunden) {
            val gruppierteFreitexte = kunde2freitext[kunde]?.toList().orEmpty()
            val gruppierteRezepturen = kunde2rezepturen[kunde]?.toList().orEmpty()
            val gruppierteMedikamente = kunde2med[kunde]?.toList().orEmpty()
            val gruppe1: MedikationsEintragsGruppe =
                MedikationsEintragsGruppe(
                    null,
                    gruppierteFreitexte,
                    gruppierteRezepturen,
                    gruppierteMedikamente
                )
            val gruppen = listOf(gruppe1)
            // The single page carries the literal marker "DUMMY".
            val seiten: List<MediPlanSeite> = listOf(MediPlanSeite(null, gruppen, "DUMMY"))
            val patient: Patient = Patient(kunde.vorname, kunde.name, "", "", "", "", "", "")
            val formattedDate: String = TimeUtils.formatIso8601(Date(), TimeZone.getDefault())
            val mediPlanErfassung =
                arrayOf(
                    MediPlanErfassung.vomServer(
                        BackendId(UUID.randomUUID().toString()),
                        kunde.kid,
                        MediPlan(
                            UUID.randomUUID().toString(),
                            "version",
                            "sprache",
                            null,
                            patient,
                            kunde2ausdruck[kunde]!!,
                            null,
                            seiten
                        ),
                        isots ?: formattedDate,
                        emptyArray()
                    )
                )
            // One plan per customer with a fresh random id on each read.
            mediplaene[kunde] = setOf(*mediPlanErfassung)
        }
        return mediplaene
    }

    /**
     * Liest Gelesen-Einträge aus einer Datei ein, zum Beispiel Pflegeberichte oder Übergabebucheinträge
     * @param file Dateiname
     * @param idRow Titel der Zelle mit der ID des Eintrags (Pflegebericht bzw. Übergabebucheintrag)
     * @param idPrefix Präfix der Eintrags-ID
     */
    fun readGelesen(file: String, idRow: String, idPrefix: String): Set<GelesenAusTabelle> {
        // Reads numbered employee columns while the column exists, skipping blank cells. Unknown
        // employee ids are wrapped as parse errors. Example: ID "7" with "Mitarbeiter 1" blank and
        // "Mitarbeiter 2" filled gives a status whose table id is "<prefix>_7", read by the second
        // employee only.
        val THIS_CALL = "SchulungsDaten.gelesenEinlesen"
        val c = openSheet(file, THIS_CALL)
        try {
            val m = mutableSetOf<GelesenAusTabelle>()
            val rows = c.rowCount
            if (rows > 0) {
                for (rowNumber in 0 until rows) {
                    // Kid/Eintrag Id
                    val kid = c.getValue(rowNumber, idRow, true)
                    // The table id must match the key form of the read entries, for example
                    // "Pflegebericht_7".
                    val gesetzt_am = "${idPrefix}_${kid}"
                    val gelesenVon = mutableSetOf<Mitarbeiter>()
                    // Wer?
                    var midString: String = c.getValue(rowNumber, midColumn(1), false)
                    var i = 1
                    // Stops only when the numbered column is missing; unlike most loops here, a
                    // blank cell does not end the list.
                    while (c.hasColumn(midColumn(i))) {
                        if (midString.isNotBlank()) {
                            val mitarbeiter: Mitarbeiter2 = findMitarbeiter2(midString)
                            val mid = mitarbeiter.mitarbeiter
                            gelesenVon.add(mid)
                        }
                        i++
                        midString = c.getValue(rowNumber, midColumn(i), false)

                    }
                    m.add(GelesenAusTabelle(gesetzt_am, gelesenVon))
                }
            }
            return m
        } catch (e: NoSuchElementException) {
            throw createParseError(THIS_CALL, e)
        }
    }

    /**
     * Sets global config values from the konfig sheet, then applies per-employee overrides. Rows
     * with an empty name or default value are skipped. There is no catch, so cell errors reach the
     * caller unwrapped.
     */
    fun initConfig() {
        val THIS_CALL = "SchulungsDaten.initConfig"
        val c = openSheet("konfig", THIS_CALL)
        val r = c.rowCount
        if (r > 0) {
            for (rowNumber in 0 until r) {
                val name = c.getValue(rowNumber, "Name", true)
                val value = c.getValue(rowNumber, "Standard-Wert", true)
                // Skip rows with undefined content
                if (name.isNullOrEmpty() || value.isNullOrEmpty())
                    continue
                Config.setValueForKey(name, value)
            }
        }
        // Runs after the defaults are set and reads the same sheet again for the numbered override
        // columns.
        initMitarbeiterConfigOverrides()
    }

    /**
     * Looks up by the employee sheet's ID column and throws NoSuchElementException for an unknown
     * id.
     */
    fun findMitarbeiter2(id: String): Mitarbeiter2 = requireEntry(id, getMitarbeiterMap(), "Mitarbeiter")

    fun getMitarbeiterMap(): SortedMap<String, Mitarbeiter2> = mitarbeiterCache.value

    fun getPflegeberichte(): SortedMap<String, NotizAusTabelle> = pflegeberichteCache.value

    fun getAdressenCache(): HashMap<String, AdresseAusTabelle> = adressenCache.value

    fun getKatalogeZweit(): SortedMap<String, Katalog> = katalogCache.value

    /**
     * Handover book notes keyed "Übergabebucheintrag_<ID>"; they get no history entries.
     */
    fun readUebergabebuchEintraege(): SortedMap<String, NotizAusTabelle> {
        val r = HashMap<String, NotizAusTabelle>()
        for ((id, paar) in leseNotizen("uebergabebuch")) {
            val (iv, mg) = paar
            r[id] = NotizAusTabelle(iv, mg, emptySet())
        }
        return r.toSortedMap()
    }


    /**
     * Billing rules keyed "Abrechnungsregeln_<ID>", the key loadBewilligungen builds. Each rule
     * has yes/no flags plus optional preset numbers.
     */
    @Throws(HttpException::class)
    fun readAbrechnungsregeln(): HashMap<String, Abrechnungsregeln> {
        val THIS_CALL = "SchulungsDaten.abrechnungsregelnEinlesen"
        val c = openSheet("abrechnungsregeln", THIS_CALL)
        val r = HashMap<String, Abrechnungsregeln>()
        try {
            val rows = c.rowCount
            if (rows > 0) {
                for (rowNumber in 0 until rows) {
                    val abrechnungsid = "Abrechnungsregeln_" + c.getValue(rowNumber, "ID", true)
                    val ortPfl = c.getValue(rowNumber, "Ort", true) == "Ja"
                    val fahrzeitMinuten = c.getValue(rowNumber, "Fahrzeit Minuten", true) == "Ja"
                    val fahrzeitMinutenStr: String? = c.getValue(rowNumber, "Fahrzeit Minuten Vorgabe", false).takeIf { it.isNotEmpty() }
                    // An empty preset gives null; otherwise it must be an integer number of
                    // minutes.
                    val minuten = if(fahrzeitMinutenStr!=null) {
                        fahrzeitMinutenStr.toInt()
                    } else {
                        null
                    }
                    val km = c.getValue(rowNumber, "Fahrt Kilometer", true) == "Ja"
                    var fahrtKilometerVorgabe: String? = c.getValue(rowNumber, "Fahrt Kilometer Vorgabe", false).takeIf { it.isNotEmpty() }
                    // The kilometre preset is parsed as Float, so "12.5" is accepted.
                    val fahrt_km = if(fahrtKilometerVorgabe!=null) {
                        fahrtKilometerVorgabe.toFloat()
                    } else {
                        null
                    }
                    val direktIndirekt = c.getValue(rowNumber, "Direkt/Indirekt", true) == "Ja"
                    val indirektMinuten = c.getValue(rowNumber, "Indirekte Zeit Minuten", true) == "Ja"
                    val ausgaben = c.getValue(rowNumber, "Ausgaben Euro", true) == "Ja"
                    r[abrechnungsid] = Abrechnungsregeln.vomServer(ortPfl, fahrzeitMinuten, minuten, km, fahrt_km, direktIndirekt, indirektMinuten, ausgaben)
                }
            }
            return r
        } catch (e: NoSuchElementException) {
            throw createParseError(THIS_CALL, e)
        }
    }


   fun getBewilligungen(): HashMap<Kunde, MutableSet<Bewilligung>> = bewilligungenCache.value

    fun readUebergabebuchGelesen() =
        readGelesen("uebergabebuch-gelesen", "Übergabebucheintrag ID", "Übergabebucheintrag")

    fun getUebergabebuchEintraege(): SortedMap<String, NotizAusTabelle> {
        return uebergabebuchCache.value
    }

    /**
     * Returns a value from 0 to 49999. The remainder of hashCode lies between -49999 and 49999,
     * and abs folds it. For example, a remainder of -1234 becomes 1234. Different inputs can share
     * a value.
     */
    fun stypHashCode(kid: Int, ttyp: TaetigkeitsTyp, stypBezeichner: String, begleitung: List<Kunde>?): Int {
        val w = begleitung?.joinToString("") { it.toString() }
        val s = ttyp.toString() + stypBezeichner + w + kid
        return abs(s.hashCode() % 50000)
    }

    /**
     * A blank name gives KEIN_FAHRZEUG. Otherwise the id is the catalogue hash of the name with
     * art "fahrzeug", and the position is 0.
     */
    fun parseFahrzeug(fahrzeug: String): Fahrzeug {
        if (fahrzeug.isBlank())
            return Fahrzeug.KEIN_FAHRZEUG
        val id = createEintragId(fahrzeug, "", "fahrzeug")
        return Fahrzeug(id, fahrzeug, 0)
    }

    /** @return Map mit Key: ID, Value: Kundeneigenschaft */
    fun getKundenEigenschaften(): HashMap<String, KundenEigenschaft> = eigenschaftenCache.value

    /**
     * Gibt einen eindeutigen Bezeichner zurück ("telKontakt-"+(kurzbez + nummer).hashCode())
     */
    fun telKontaktId(kurzbez: String, nummer: String): String {
        val key = kurzbez+nummer
        val id= "telKontakt-" + key.hashCode()
        return id
    }

    /**
     * Maps the German label to the enum. Unknown labels throw an HttpException with code 3, like
     * createParseError.
     */
    fun parseTaetigkeitsTyp(taetigkeitsTyp: String): TaetigkeitsTyp {
        return when(taetigkeitsTyp) {
            "Arzt" -> TaetigkeitsTyp.ARZT
            "Büro" -> TaetigkeitsTyp.BUERO
            "Pause" -> TaetigkeitsTyp.PAUSE
            "Apotheke" -> TaetigkeitsTyp.APOTHEKE
            "Versorgung" -> TaetigkeitsTyp.VERSORGUNG
            "Sonstige Tätigkeit" -> TaetigkeitsTyp.SONSTIGE_ZEIT
            else -> throw HttpException("Fehler beim einlesen der Csv-Datei für Schulungsversion! Typ der Tätigkeit '" +taetigkeitsTyp + "' konnte nicht erkannt werden!", 3)
        }
    }

    /**
     * Service catalogues; filling them reads the Leistungen first.
     */
    fun getKataloge(): SortedMap<String, Katalog> = katalogeCache.value



    /**
     * Addresses keyed by raw ID, with every column required and no catch around the reads.
     */
    fun readAdressen(): HashMap<String, AdresseAusTabelle> {
        val r = HashMap<String, AdresseAusTabelle>()
        val c = openSheet("adressen", "SchulungsDaten.adressenEinlesen")
        val rows = c.rowCount
        if (rows > 0) {
            for (rowNumber in 0 until rows) {
                val strasse = c.getValue(rowNumber, "Straße und Hausnummer", true)
                val plz = c.getValue(rowNumber, "PLZ", true)
                val ort = c.getValue(rowNumber, "Ort", true)
                val id = c.getValue(rowNumber, "ID", true)
                r[id] = AdresseAusTabelle(strasse, plz, ort)
            }
        }
        return r
    }



    /**
     * Employees keyed by the ID column. Each Mitarbeiter2 gets its phone number, tour, colleague
     * label and an initially empty override map. There is no catch.
     */
    fun readMitarbeiter(): SortedMap<String, Mitarbeiter2> {
        val c = openSheet("mitarbeiter", "SchulungsDaten.mitarbeiterEinlesen")
        val ma = HashMap<String, Mitarbeiter2>()
        val rows = c.rowCount
        if (rows > 0) {
            for (rowNumber in 0 until rows) {
                val anrede = c.getValue(rowNumber, "Anrede", true)
                val vn = c.getValue(rowNumber, "Vorname", true)
                val nn = c.getValue(rowNumber, "Nachname", true)
                val geschlecht = c.getValue(rowNumber, "Geschlecht", true)
                // Any value other than "Weiblich" or "Männlich", including blank, gives ANDERE.
                val geschlechtEnum = when (geschlecht) {
                    "Weiblich" -> Mitarbeiter.Geschlecht.W
                    "Männlich" -> Mitarbeiter.Geschlecht.M
                    else -> Mitarbeiter.Geschlecht.ANDERE
                }
                val mid = c.getValue(rowNumber, "Zugangsnummer", true)
                val darfDienstTauschen = (c.getValue(rowNumber, "Darf Dienst tauschen", true) == "Ja")
                // Weitere Felder
                val handynummer = c.getValue(rowNumber, "Handynummer", true)
                val tour = c.getValue(rowNumber, "Im Dienst", true)
                val kollegenImDienstBezeichner = c.getValue(rowNumber, "Bezeichner Im Dienst", true)
                // The mid is the sheet's "ID" column, the same value the other sheets name in
                // their "Mitarbeiter ID" columns and the map key below.
                val mitarbeiter = Mitarbeiter(c.getValue(rowNumber, "ID", true), mid, anrede, vn, nn, geschlechtEnum,
                    darfDienstTauschen
                )
                val id = c.getValue(rowNumber, "ID", true)
                // This map is passed as configOverrides, the fifth constructor argument, which
                // initMitarbeiterConfigOverrides fills later.
                val packlisten = HashMap<String, String>()
                ma[id] = Mitarbeiter2(mitarbeiter, handynummer, tour, kollegenImDienstBezeichner,
                    packlisten)
            }
        }
        return ma.toSortedMap()
    }


    /**
     * Care report notes keyed "Pflegebericht_<ID>"; they get no history entries.
     */
    fun readPflegeberichteEintraege(): SortedMap<String, NotizAusTabelle> {
        val r = HashMap<String, NotizAusTabelle>()
        for ((id, paar) in leseNotizen("pflegeberichte")) {
            val (iv, mg) = paar
            r[id] = NotizAusTabelle(iv, mg, emptySet())
        }
        return r.toSortedMap()
    }



    /**
     * Care report read statuses keyed "Pflegebericht_<ID>".
     */
    fun readPflegeberichteGelesen() =
        readGelesen("pflegeberichte-gelesen", "Pflegebericht ID", "Pflegebericht")


    // Column names; numbered columns take their index, single columns get null.
    private val COL_KATEGORIE_ID: (Int?) -> String = { nr -> "Kategorie ID $nr" }

    /**
     * Example: null gives "KonID" and 2 gives "KonID 2".
     */
    private val COL_KONID: (Int?) -> String = { nr -> if (nr == null) "KonID" else "KonID $nr" }

    /**
     * This and the column builders next to it insert the number as text. They are always called
     * with a number; null would give "Wert null".
     */
    private val COL_WERT: (Int?) -> String = { nr -> "Wert $nr" }

    private val COL_ZUGANGSNUMMER: (Int?) -> String = { nr -> "Zugangsnummer $nr" }

    val risikenUndVerlaufEintraege: HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>>
            get() = risikenCache.value

    val strukturierteInformationsSammlungen: HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>>
            get() = strukturierteInformationenCache.value

    val terminKundenBewilligungen: HashMap<String, TerminKundenBewilligung>
            get() = terminKundenBewilligungenCache.value

    /**
     * Reads the risks, groups them by customer and attaches their history entries. Categories come
     * from the beratung-prophylaxe category catalogue, and each risk's id hashes the customer,
     * factor id and time.
     */
    fun risikenUndVerlaufEinträgeEinlesen(): HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>> {
        val tabelle = openSheet("beratung-prophylaxe", "SchulungsDaten.risikenUndVerlaufEinträgeEinlesen")
        val result = HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>>()
        val risiken = HashMap<String, Risiko>()
        val kategorien = getKatalogeintraege("ereignis", "kategorien")
        try {
            for (zeile in 0 until tabelle.getRowCount()) {
                val id = tabelle.getValue(zeile, "ID", true)
                val vergangeneTage = tabelle.getValue(zeile, "Vergangene Tage", true)
                val uhrzeit = tabelle.getValue(zeile, "Uhrzeit", true)
                val seit = DateHelper.formatDate(zeitpunktBerechnen(vergangeneTage, uhrzeit))
                val midString = tabelle.getValue(zeile, "Mitarbeiter ID", true)
                // Risks use CinHelper.formatName for the author, while most other readers use
                // mitarbeiterName.
                val mitarbeiterName = CinHelper.formatName(findMitarbeiter2(midString).mitarbeiter)
                val kunde = findKunde(tabelle.getValue(zeile, COL_KUNDE_ID(null), true)).kunde
                val faktor = tabelle.getValue(zeile, "Faktor", true)
                // The factor text is hashed as a catalogue id with art "pflegeberichte", and that
                // id is used both in the risk and in its id hash.
                val eintragId = createEintragId(faktor, "", "pflegeberichte")
                val beschreibung = tabelle.getValue(zeile, "Beschreibung", true)
                val beratung = tabelle.getValue(zeile, "Beratung", true)
                // A closed risk takes its creation time as its close time; any value other than
                // "Ja" leaves it open.
                val abgeschlossen = if (tabelle.getValue(zeile, "Abgeschlossen", true) == "Ja") seit else null
                // The optional contact id goes into the risk and into every category; a blank cell
                // gives a BackendId of blank text.
                val konid = tabelle.getValue(zeile, COL_KONID(null), false)

                // Category columns are numbered; the first blank one ends the list.
                val kategorieIds = ArrayList<String>()
                var kategorieId = tabelle.getValue(zeile, COL_KATEGORIE_ID(1), false)
                var nr = 1
                // Category columns "Kategorie ID 1", "Kategorie ID 2" and so on are read until the
                // first blank one and hashed with art "ereignis", as the catalogue entries are.
                while (kategorieId.isNotBlank()) {
                    kategorieIds.add(createEintragId(kategorieId, "", "ereignis"))
                    nr++
                    kategorieId = tabelle.getValue(zeile, COL_KATEGORIE_ID(nr), false)
                }

                // Each matched catalogue entry becomes a RisikoKategorie with a lowercase token
                // derived from its short name.
                val risikoKategorien = kategorien.filter { kategorieIds.contains(it.id) }.map {
                    RisikoKategorie(
                        it.id,
                        it.kurzbezeichner,
                        it.pos,
                        it.farbe,
                        BackendId(konid),
                        it.kurzbezeichner.toLowerCase(Locale.getDefault())
                    )
                }.toTypedArray()

                // Risks that agree on customer, factor and time share an id. The map below is
                // still keyed by the sheet ID.
                val risikoId = createRisikoId(kunde.kid, eintragId, seit)
                risiken[id] = Risiko(
                    risikoId,
                    kunde.kid,
                    BackendId(midString),
                    BackendId(konid),
                    null,
                    faktor,
                    eintragId,
                    mitarbeiterName,
                    seit,
                    beschreibung,
                    beratung,
                    abgeschlossen,
                    risikoKategorien,
                    false
                )
            }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.risikenUndVerlaufEinträgeEinlesen", e)
        }

        // Each customer gets a pair of insertion-ordered sets when their first risk is filed.
        for (risiko in risiken.values) {
            val kid = risiko.kid
            if (result[findKunde(kid)] == null) {
                result[findKunde(kid)] = Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>(LinkedHashSet(), LinkedHashSet())
            }
            result[findKunde(kid)]?.first?.add(risiko)
        }

        val risikoVerlaufEinträge = loadRisikoVerlaufEintraege(risiken)
        for (eintrag in risikoVerlaufEinträge.keys) {
            val kid = risikoVerlaufEinträge[eintrag]
            // Every entry's customer already has a pair, because its risk was filed above.
            result[findKunde(kid)]?.second?.add(eintrag)
        }
        return result
    }

    /**
     * For each config row, applies the numbered pairs of access number and value to the matching
     * employees. Unknown access numbers are ignored without an error.
     */
    fun initMitarbeiterConfigOverrides() {
        val tabelle = openSheet("konfig", "SchulungsDaten.initMitarbeiterConfigOverrides")
        for (zeile in 0 until tabelle.getRowCount()) {
            val name = tabelle.getValue(zeile, "Name", true)
            var zugangsnummer = tabelle.getValue(zeile, COL_ZUGANGSNUMMER(1), false)
            var wert = tabelle.getValue(zeile, COL_WERT(1), false)
            var nr = 1
            // Pairs of access number and value are numbered; the first blank access number ends the row.
            while (zugangsnummer.isNotBlank()) {
                // Matches on Mitarbeiter.cin and writes into the cached Mitarbeiter2's map, so the
                // override exists only in mitarbeiterCache's objects.
                getMitarbeiterMap().values.firstOrNull { it.mitarbeiter.cin == zugangsnummer }
                    ?.configOverrides?.put(name, wert)
                nr++
                zugangsnummer = tabelle.getValue(zeile, COL_ZUGANGSNUMMER(nr), false)
                wert = tabelle.getValue(zeile, COL_WERT(nr), false)
            }
        }
    }

    /**
     * Read on first access through RetryingLazy's Lazy interface; this is separate from the
     * artikel catalogue cache and parses the same sheet again.
     */
    private val alleArtikel: SortedMap<String, Katalogeintrag> by RetryingLazy { artikelEinlesen() }

    /**
     * Throws NoSuchElementException for an unknown "ID Artikel".
     */
    fun getArtikel(id: String): Katalogeintrag {
        return requireEntry(id, alleArtikel, "Artikel")
    }

    /**
     * Articles keyed by "ID Artikel", with position 0; the id hashes short and long name with art
     * "artikel".
     */
    fun artikelEinlesen(): SortedMap<String, Katalogeintrag> {
        val artikel = HashMap<String, Katalogeintrag>()
        val tabelle = openSheet("artikelkataloge", "SchulungsDaten.artikelEinlesen")
        for (zeile in 0 until tabelle.getRowCount()) {
            val id = tabelle.getValue(zeile, "ID Artikel", true)
            val kurzbezeichner = tabelle.getValue(zeile, "Kurzbezeichner Artikel", true)
            val bezeichner = tabelle.getValue(zeile, "Bezeichner", true)
            val verkaufseinheit = tabelle.getValue(zeile, "Verkaufseinheit", true)
            val eintragId = createEintragId(kurzbezeichner, bezeichner, "artikel")
            artikel[id] = Katalogeintrag(eintragId, "artikel", kurzbezeichner, 0, bezeichner, "", verkaufseinheit)
        }
        return artikel.toSortedMap()
    }

    /**
     * Returns catalogue entries for an art and a catalogue name. The office and other-activity
     * catalogues come from the activity types; the rest come from the sheet mapped below. An
     * unmapped name is logged and gives an empty list.
     */
    fun getKatalogeintraege(art: String, katalog: String): List<Katalogeintrag> {
        // Compares with the enum's toString, so callers pass that exact text as the catalogue
        // name.
        if (katalog == TaetigkeitsTyp.BUERO.toString()) {
            return getTaetigkeitstypen().values.firstOrNull { it.kurzbezeichner == "Büro" }
                ?.eintraege()?.toList() ?: ArrayList()
        }
        if (katalog == TaetigkeitsTyp.SONSTIGE_ZEIT.toString()) {
            return getTaetigkeitstypen().values.firstOrNull { it.kurzbezeichner == "Sonstige Tätigkeit" }
                ?.eintraege()?.toList() ?: ArrayList()
        }

        // Maps the requested catalogue to the sheet it is read from.
        val datei = when (katalog) {
            "Zusaetzlich" -> "textbausteine-mehr"
            "Weniger" -> "textbausteine-weniger"
            "MeldungKunde" -> "textbausteine-kunde"
            "MeldungAllgemein" -> "textbausteine-allgemein"
            "planungsaenderung" -> "textbausteine-planungsaenderung"
            "fahrzeug" -> "fahrzeuge"
            "fahrttypen" -> "fahrttypen"
            "lieferorte" -> "lieferorte"
            "kategorien" -> when (art) {
                "ereignis" -> "kategorien-beratung-prophylaxe"
                "pflegeberichte" -> "kategorien-pflegeberichte"
                "uebergabe" -> "kategorien-uebergabebuch"
                else -> null
            }
            "uebergabe" -> "textbausteine-uebergabebuch"
            "arten" -> when (art) {
                "wundfoto" -> "wundarten"
                "ereignis" -> "ereignistypen"
                else -> null
            }
            "anfallsarten" -> "anfallarten"
            "Pflegebericht" -> "textbausteine-pflegeberichte"
            "Messenger" -> "textbausteine-messenger"
            "tageszeiten" -> "massnahmen-tageszeiten"
            "ort" -> if ("socis" == art) "socis-orte" else null
            else -> null
        }

        // Reached for unmapped catalogue names and for "kategorien", "arten" or "ort" with an art
        // that has no sheet.
        if (datei == null) {
            Logger.getLogger()
                .info(4, "SchulungsDaten.internalGetKatalog", "Katalogart '$katalog' nicht vorgesehen!")
            return ArrayList()
        }

        val tabelle = openSheet(datei, "SchulungsDaten.internalGetKatalog")
        val eintraege = ArrayList<Katalogeintrag>()
        try {
            for (zeile in 0 until tabelle.getRowCount()) {
                val kurzbezeichner = tabelle.getValue(zeile, "Kurzbezeichner", true)
                val langbezeichner = tabelle.getValue(zeile, "Bezeichner", false)
                val farbe = tabelle.getValue(zeile, "Farbe", false)
                val token = tabelle.getValue(zeile, "Token", false)
                // The id hashes Kurzbezeichner and Bezeichner with the requested art; search code
                // must use the same art to find these entries.
                val eintragId = createEintragId(kurzbezeichner, langbezeichner, art)
                eintraege.add(Katalogeintrag(eintragId, art, kurzbezeichner, 0, langbezeichner, farbe, "", token))
            }
            return eintraege
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.internalGetKatalog", e)
        }
    }


    /**
     * Liest die Bewilligungen ein die Kunden-IDs mit den entsprechenden Kunden verknüpfen (die Kunden müssen dafür existieren)
     * Liest die Bewilligungsbudgets aus
     * Benötigt die KundeEintraege
     * Benötigt MassnahmeZiele
     * Benötigt Abrechnungsregeln
     *
     * @return HashMap<Kunde, MutableSet<Bewilligung>>
     */
    fun loadBewilligungen(): HashMap<Kunde, MutableSet<Bewilligung>> {

        // Goals, budgets and billing rules are read fresh before the approvals, so errors in those
        // sheets surface first. The cached customers must already hold every customer id used
        // here.
        val csvFile = openSheet("bewilligungen", "SchulungsDaten.bewilligungenEinlesen")

        val resultMap = HashMap<Kunde, MutableSet<Bewilligung>>()
        val mz = loadMassnahmeZiele()
        val bb = loadBewilligungsbudgets()
        val abrechnungsregeln = readAbrechnungsregeln()

        try {
            var row = 0
            val rowCount = csvFile.rowCount
            if (rowCount > 0) do {
                // The approval id gets the "Bewilligung_" prefix, the form loadMassnahmeZiele uses
                // for its approval references.
                val cellValue = "Bewilligung_${csvFile.getValue(row, "ID", true)}"
                val kundeId = csvFile.getValue(row, kundeIdColumn(null), true)
                val kunde = findKunde(kundeId).kunde
                // A blank cell gives no start date; otherwise the start is midnight that many days
                // ago.
                val gueltigVon = csvFile.getValue(row, "Gültig Von Vergangene Tage", false).nullIfBlank()?.let {
                    DateHelper.formatDate(zeitpunktBerechnen(it, "00:00"))
                }
                val gueltigBis = csvFile.getValue(row, "Gültig Bis Vergangene Tage", false).nullIfBlank()?.let {
                    DateHelper.formatDate(zeitpunktBerechnen(it, "00:00"))
                }
                // The cost-carrier id and name columns are both required.
                val kostenträgerId = BackendId(csvFile.getValue(row, kostentraegerIdColumn(null), true))
                val kostenträger = csvFile.getValue(row, kostentraegerBezeichnerSpalte(null), true)
                val rechtskreis = csvFile.getValue(row, "Rechtskreis", false)
                val bewilligungsbudgets = mutableListOf<BewilligungsBudget>()
                val massnahmenZiele = mutableListOf<MassnahmeZiel>()
                var index = 1
                val spaltenNameBewilligungsBudget = budgetColumn(1)
                var cellValueBudget = csvFile.getValue(row, spaltenNameBewilligungsBudget, false)
                // Budget columns are read until the first blank one and looked up with the
                // "Budget_" prefix; unknown ids are skipped without an error.
                while (!cellValueBudget.isBlank()) {
                    bb["Budget_$cellValueBudget"]?.let { bewilligungsbudgets.add(it) }
                    index++
                    cellValueBudget = csvFile.getValue(row, budgetColumn(index), false)
                }
                var indexZ = 1
                var cellValueMZ = csvFile.getValue(row, massnahmeZielColumn(indexZ), false)
                // Goal columns are read until the first blank one and looked up with the
                // "MassnahmeZiel_" prefix; unknown ids are skipped.
                while (!cellValueMZ.isBlank()) {
                    mz["MassnahmeZiel_$cellValueMZ"]?.let { massnahmenZiele.add(it) }
                    indexZ++
                    cellValueMZ = csvFile.getValue(row, massnahmeZielColumn(indexZ), false)
                }

                // The key always carries the prefix; a missing or unknown rule id simply finds no
                // entry and gives null.
                val abrechnungsregelId = "Abrechnungsregeln_${csvFile.getValue(row, "Abrechnungsregeln ID", false)}"
                val abrechnungsregel = if (abrechnungsregelId.isBlank()) null
                else abrechnungsregeln[abrechnungsregelId]

                // A customer with several rows collects all approvals in one set.
                if (null == resultMap[kunde])
                    resultMap[kunde] = mutableSetOf()
                resultMap[kunde]!!.add(
                    Bewilligung.vomServer(
                        kbid = BackendId(cellValue),
                        kunde.kid,
                        gueltigVon,
                        gueltigBis,
                        massnahmenZiele.toTypedArray(),
                        bewilligungsbudgets.toTypedArray(),
                        rechtskreis,
                        kostenträgerId,
                        kostenträger,
                        abrechnungsregel,
                        null
                    )
                )
                row++
            } while (row < rowCount)
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.bewilligungenEinlesen", e)
        }

        return resultMap
    }

    val vitalwerte: SortedMap<Int, VitalwertAttribut>
        get() = vitalwertAttributeCache.value

    /**
     * Liest die Kataloge aus [datei] und ordnet jedem Katalog die Einträge aus [inhalte] zu,
     * deren Schlüssel mit der Katalog-ID beginnt.
     */
    fun loadKataloge(
        datei: String,
        typ: String,
        inhalte: SortedMap<String, out Katalogeintrag>
    ): SortedMap<String, Katalog> {
        // Catalogue rows are read until the first blank ID. Each catalogue takes every entry whose
        // key starts with its id, and the priority follows the row number.
        val csvFile = openSheet(datei, "SchulungsDaten.katalogeEinlesen")
        val resultMap = HashMap<String, Katalog>()

        val rowCount = csvFile.rowCount
        if (rowCount > 0) {
            var row = 0
            do {
                // The priority is 1-based: the first row gets 1.
                val priority = row + 1

                val id = csvFile.getValue(row, "ID Katalog", true)
                val bezeichnung = csvFile.getValue(row, "Kurzbezeichner Katalog", true)
                // An empty Rechtskreis gives null.
                val rechtskreis = csvFile.getValue(row, "Rechtskreis", false).ifEmpty { null }
                // The row is read before this check, so required columns must exist even in the
                // row that ends the list.
                if (id.isBlank()) break
                val katalog = Katalog(typ, id, bezeichnung, priority, rechtskreis, null)
                val katalogEintraege = mutableMapOf<String, Katalogeintrag>()
                // Prefix matching is literal: catalogue "10" also takes keys "100" and "10a", and
                // an entry can land in several catalogues.
                inhalte.forEach {
                    if (it.key.startsWith(id))
                        katalogEintraege[it.key] = it.value
                }

                katalog.einträgeHinzufügen(katalogEintraege.values.toTypedArray())
                resultMap[id] = katalog
                row++
            } while (row < rowCount)
        }

        return resultMap.toSortedMap()
    }

    val wunden: HashMap<Kunde, androidx.core.util.Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>>
        get() = wundenCache.value

    /**
     * Contacts keyed by raw ID, each with a fresh random BackendId per read. Numbered
     * contact-field columns are resolved against loadKontaktfelder, and unknown fields are
     * skipped.
     */
    fun loadKontakte(): HashMap<String, Kontakt> {
        val resultMap = HashMap<String, Kontakt>()
        val kontaktfelder = loadKontaktfelder()
        val csvFile = openSheet("kontakte", "SchulungsDaten.kontakteEinlesen")

        val rowCount = csvFile.rowCount
        if (rowCount > 0) {
            var row = 0
            do {
                val name = csvFile.getValue(row, "Name", true)
                val beschreibung = csvFile.getValue(row, "Beschreibung", true)
                val art = csvFile.getValue(row, "Art", true)
                var index = 1
                val setFelder = HashSet<Kontaktfeld>()
                var cellValueKontaktfeld = csvFile.getValue(row, kontaktfeldColumn(index), false)
                // Reading stops at the first blank field column.
                while (cellValueKontaktfeld.isNotBlank()) {
                    val felder = kontaktfelder[cellValueKontaktfeld]
                    felder?.let { setFelder.add(it) }
                    index++
                    cellValueKontaktfeld = csvFile.getValue(row, kontaktfeldColumn(index), false)
                }
                val cellValue = csvFile.getValue(row, "ID", true)
                resultMap[cellValue] = Kontakt(
                    BackendId(UUID.randomUUID().toString()),
                    name,
                    beschreibung,
                    Kontakt.Art.fromString(art),
                    setFelder
                )
                row++
            } while (row < rowCount)
        }

        return resultMap
    }

    /**
     * Budgets keyed "Budget_<ID>"; totals must be integers, and both validity dates are required
     * and set at midnight that many days ago.
     */
    @Throws(HttpException::class)
    fun loadBewilligungsbudgets(): HashMap<String, BewilligungsBudget> {
        val csvFile = openSheet("bewilligungsbudgets", "SchulungsDaten.bewilligungsbudgetsEinlesen")
        val resultMap = HashMap<String, BewilligungsBudget>()

        try {
            var row = 0
            val rowCount = csvFile.rowCount
            if (rowCount > 0) do {
                val cellValue = "Budget_${csvFile.getValue(row, "ID", true)}"
                val budgetGesamt = csvFile.getValue(row, "Budget Gesamt", true).toInt()
                val budgetRest = csvFile.getValue(row, "Budget Rest", true).toInt()
                val gueltigVon = csvFile.getValue(row, "Gültig Von Vergangene Tage", true).let {
                    DateHelper.formatDate(zeitpunktBerechnen(it, "00:00"))
                }
                val gueltigBis = csvFile.getValue(row, "Gültig Bis Vergangene Tage", true).let {
                    DateHelper.formatDate(zeitpunktBerechnen(it, "00:00"))
                }
                resultMap[cellValue] = BewilligungsBudget.vomServer(
                    budgetGesamt,
                    budgetRest,
                    gueltigVon,
                    gueltigBis
                )
                row++
            } while (row < rowCount)
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.bewilligungsbudgetsEinlesen", e)
        }

        return resultMap
    }

    /**
     * Contact fields keyed by raw ID; the type goes through Kontaktfeld.Art.fromToken. There is no
     * catch.
     */
    fun loadKontaktfelder(): HashMap<String, Kontaktfeld> {
        val resultMap = HashMap<String, Kontaktfeld>()
        val csvFile = openSheet("kontaktfelder", "SchulungsDaten.kontaktfelderEinlesen")

        val rowCount = csvFile.rowCount
        if (rowCount > 0) {
            var row = 0
            do {
                val wert = csvFile.getValue(row, "Wert", true)
                val artString = csvFile.getValue(row, "Art", true)
                val beschreibung = csvFile.getValue(row, "Beschreibung", true)
                val cellValue = csvFile.getValue(row, "ID", true)
                val art = Kontaktfeld.Art.fromToken(artString)
                resultMap[cellValue] = Kontaktfeld(wert, art, beschreibung)
                row++
            } while (row < rowCount)
        }

        return resultMap
    }

    /**
     * Benötigt kundenGruppen und mitarbeiter
     * @return HashMap<ChatRoom, List<ChatNachricht>>
     */
    fun loadChatNachrichten(): HashMap<ChatRoom, List<ChatNachricht>> {
        // Each room's messages are read from its numbered sheet. The room must already be in
        // zeitenCache, matched by its "Chatraum n" key, or its file is skipped.
        val resultMap = HashMap<ChatRoom, List<ChatNachricht>>()
        val norlaniaApp = NorlaniaApp.getInstance()
        // These keys from the message factory are passed to every message created below.
        val firebaseKeys = norlaniaApp.core.messageFactory.listFirebaseKeys()
        var folder = 1
        // Die Chaträume sind fortlaufend nummeriert; gelesen wird, bis keine Datei mehr existiert.
        while (norlaniaApp.assetExists(schulungPath(false), buildCsvFileName(chatRaumColumn(folder)), instrumentation?.context)) {
            // The file name "chatraum-<n>" matches the one readChatraeume uses, so both walk the
            // same sequence of rooms.
            val csvFile = openSheet(chatRaumColumn(folder), "SchulungsDaten.chatNachrichtenEinlesen")
            val roomKey = chatraumIdColumn(folder)

            // If no room with this key exists, the whole file is skipped.
            zeitenCache.value.keys.find { it.key == roomKey }?.let { room ->
                val chatsList = mutableListOf<ChatNachricht>()
                val rowCount = csvFile.rowCount
                if (rowCount > 0) {
                    var row = 0
                    do {
                        val cellValue = csvFile.getValue(row, "Autor ID", true)
                        // Rows with a blank author are skipped; an unknown author throws
                        // NoSuchElementException, which is not wrapped here.
                        if (cellValue.isNotBlank()) {
                            val autor = findMitarbeiter2(cellValue)
                            val name = csvFile.getValue(row, "Tourname", true)
                            val erstelltVT = csvFile.getValue(row, "Erstellt Vergangene Tage", true)
                            val erstelltUZ = csvFile.getValue(row, "Erstellt Uhrzeit", true)
                            val erstelltMillis = zeitpunktBerechnen(erstelltVT, erstelltUZ)

                            val gesendetVT = csvFile.getValue(row, "Gesendet Vergangene Tage", true)
                            val gesendetUZ = csvFile.getValue(row, "Gesendet Uhrzeit", true)
                            val gesendetMillis = zeitpunktBerechnen(gesendetVT, gesendetUZ)

                            val text = csvFile.getValue(row, "Nachricht", true)
                            // A message counts as read by each participant whose last visit is at
                            // or after its send time.
                            val gelesenMitZeit = findMitarbeiterSince(gesendetMillis, room)
                            val chatNachricht = ChatNachricht.ausSchulungsdaten(
                                autor.mitarbeiter, text, name, erstelltMillis, gesendetMillis, gelesenMitZeit,
                                ChatNachricht.NOT_LOCAL,
                                UUID.randomUUID().toString(), firebaseKeys
                            )
                            chatsList += chatNachricht
                        }
                        row++
                    } while (row < rowCount)
                }
                resultMap[room] = chatsList
            }
            folder++
        }
        return resultMap
    }

    /**
     * Liest die Fotos der SIS-Anhänge ein.
     * @return Map<String, Set<SisAnhangFoto>> SIS-Anhang-ID -> Fotos
     */
    fun loadSisAnhangFotos(): Map<String, Set<SisAnhangFoto>> {

        // Photos grouped by the raw "SIS Anhang ID", each with its image bytes already loaded and
        // marked as transferred.
        val csvFile = openSheet("sis-anhaenge-fotos", "SchulungsDaten.sammlungAnhangFotosEinlesen")

        val resultMap = mutableMapOf<String, MutableSet<SisAnhangFoto>>()

        try {
            var row = 0
            val rowCount = csvFile.rowCount
            if (rowCount > 0) do {
                val sisId = csvFile.getValue(row, "SIS Anhang ID", true)
                val datum = csvFile.getValue(row, "Vergangene Tage", true).let {
                    val uhrzeit = csvFile.getValue(row, "Uhrzeit", true)
                    zeitpunktBerechnen(it, uhrzeit)
                }
                val dateiname = csvFile.getValue(row, "Dateiname", true)
                // A missing asset gives an empty byte array rather than an error; see
                // holeBilddaten.
                val bilddaten = holeBilddaten(dateiname)

                if (null == resultMap[sisId])
                    resultMap[sisId] = mutableSetOf()

                resultMap[sisId]!!.add(
                    SisAnhangFoto(
                        BackendId(dateiname),
                        null,
                        bilddaten,
                        datum,
                        WundFoto.Status.Übertragen,
                        false
                    )
                )
                row++
            } while (row < rowCount)
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.sammlungAnhangFotosEinlesen", e)
        }
        return resultMap
    }

    val autorSpalte: (Int?) -> String
        get() = autorColumn

    val nameSpalte: (Int?) -> String
        get() = nameColumn

    /** The customer sheet, read once. */
    val kundenStamm: SortedMap<String, KundeAusTabelle>
        get() = kundenstammCache.value

    /** Reads the customer sheet, so that kundenStamm is ready before the customer lists are built. */
    fun ladeDaten() {
        // Only fills kundenstammCache. Callers that need findKunde before other readers run call
        // this first.
        kundenstammCache.value
    }

    /**
     * Looks up by the customer sheet's ID column and throws NoSuchElementException for an unknown
     * id.
     */
    fun findKunde(id: String): KundeAusTabelle = requireEntry(id, kundenStamm, "Kunde")

    /**
     * Example: 3 gives "Chatraum 3", the key that ChatRoom objects get and that
     * loadChatNachrichten and getMitarbeiterByRaum compare with.
     */
    private val chatraumIdColumn: (Int?) -> String =
            { nummer -> "Chatraum $nummer" }

    private val chatraumDateiName: (Int?) -> String =
            { nummer -> "chatraum-$nummer" }

    /**
     * Null gives "Teilnehmer-ID" and 2 gives "Teilnehmer-ID 2". readChatraeume itself reads the
     * fixed column "Teilnehmer ID".
     */
    private val teilnehmerIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Teilnehmer-ID" else "Teilnehmer-ID $nummer" }

    private val zuletztBesuchtColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Zuletzt besucht" else "Zuletzt besucht $nummer" }

    private val eigenschaftIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Eigenschaft ID" else "Eigenschaft ID $nummer" }

    private val kontaktIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kon ID" else "Kon ID $nummer" }

    /**
     * Groups medication rows by the raw "SIS Anhang ID" and builds one plan per attachment. The
     * first row's time stamps every plan, and each attachment's last row decides its customer and
     * printing person.
     */
    fun readSisAnhangMediPlanErfassungen(): Map<String, MediPlanErfassung> {

        val logSource = "SchulungsDaten.sammlungAnhangMediPlanErfassungenEinlesen"
        val csvParser = openSheet("sis-anhaenge-medikationen", logSource)
        val result = mutableMapOf<String, MediPlanErfassung>()
        val freitexte = mutableMapOf<String, MutableSet<String>>()
        val rezepturen = mutableMapOf<String, MutableSet<Rezeptur>>()
        val medikamente = mutableMapOf<String, MutableSet<Medikament>>()
        val kunden = mutableMapOf<String, Kunde>()
        val ausdruckende = mutableMapOf<String, Ausdruckender>()

        // Zeitstempel der ersten Zeile, dient als Zeitpunkt aller Erfassungen
        var isots: String? = null

        try {
            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValue(naechsteZeile, spalte, pflicht)

                val sisAnhangId = value("SIS Anhang ID", true)
                val kunde = findKunde(value(kundeIdColumn(null), true)).kunde
                val handelsname = value("Handelsname", true)
                val morgens = value("Morgens", true)
                val mittags = value("Mittags", true)
                val abends = value("Abends", true)
                val zurNacht = value("Zur Nacht", true)
                val freitextDosierung = value("Freitext-Dosierung", true).ifEmpty { null }
                val einheit = value("Einheit", true)
                val darreichungsform = value("Darreichungsform", true)
                val hinweis = value("Hinweis", true)
                val freitext = value("Freitext", true)
                val rezeptur = value("Rezeptur", true)
                val behandlungsgrund = value("Behandlungsgrund", true)
                val ausdruckenderName = value("Ausdruckender", true)

                val verordnungsZeit = zeitpunktBerechnen(value("Vergangene Tage", true), value("Uhrzeit", true))
                // Set only from the first row overall, so all plans share that time.
                if (isots == null) {
                    isots = DateHelper.formatDate(verordnungsZeit)
                }

                val ausdruckender = Ausdruckender(ausdruckenderName, "", "", "", "", "", "", "", "",
                        DateHelper.formatDate(verordnungsZeit))

                // The same choice as in readMedikationenOhneSis: recipe first, then free text,
                // otherwise a medication.
                if (rezeptur.isNullOrEmpty()) {
                    if (freitext.isNullOrEmpty()) {
                        val eintraege = medikamente.getOrPut(sisAnhangId) { mutableSetOf() }
                        eintraege.add(Medikament(null, handelsname, darreichungsform, morgens, mittags, abends,
                                zurNacht, freitextDosierung, einheit, hinweis, behandlungsgrund, null,
                                emptyList<Wirkstoff>(), null, emptyList<Substance>()))
                    } else {
                        val eintraege = freitexte.getOrPut(sisAnhangId) { mutableSetOf() }
                        eintraege.add(freitext)
                    }
                } else {
                    val eintraege = rezepturen.getOrPut(sisAnhangId) { mutableSetOf() }
                    eintraege.add(Rezeptur(rezeptur, null))
                }

                // Overwritten per row, so the attachment's last row decides; every grouped
                // attachment has values here, which the !! below relies on.
                kunden.put(sisAnhangId, kunde)
                ausdruckende.put(sisAnhangId, ausdruckender)
            }
        } catch (e: NoSuchElementException) {
            throw createParseError(logSource, e)
        }

        // The order follows free texts, then recipes, then medications, by the first appearance in
        // each group.
        val sisAnhangIds = LinkedHashSet<String>()
        sisAnhangIds.addAll(freitexte.keys)
        sisAnhangIds.addAll(rezepturen.keys)
        sisAnhangIds.addAll(medikamente.keys)

        for (sisAnhangId in sisAnhangIds) {
            val gruppen = listOf(MedikationsEintragsGruppe(null,
                    freitexte[sisAnhangId]?.toList() ?: emptyList(),
                    rezepturen[sisAnhangId]?.toList() ?: emptyList(),
                    medikamente[sisAnhangId]?.toList() ?: emptyList()))
            val seiten = listOf(MediPlanSeite(null, gruppen, "DUMMY"))

            val kunde = kunden[sisAnhangId]!!
            val patient = Patient(kunde.vorname, kunde.name, "", "", "", "", "", "")
            // Used only when isots is null.
            val formattedDate = DateFormatter.format(Date(), TimeZone.getDefault())

            result.put(sisAnhangId, MediPlanErfassung.vomServer(
                    BackendId(UUID.randomUUID().toString()),
                    kunde.kid,
                    MediPlan(UUID.randomUUID().toString(), "version", "sprache", null, patient,
                            ausdruckende[sisAnhangId]!!, null, seiten),
                    isots ?: formattedDate))
        }

        return result
    }

    /**
     * Reads "chatraum-1", "chatraum-2" and so on until a file is missing, so a gap in the
     * numbering ends the list. Each room gets its participants with their last visit times.
     */
    fun readChatraeume(): HashMap<ChatRoom, List<Pair<String, Long>>> {

        val chatraeume = HashMap<ChatRoom, List<Pair<String, Long>>>()
        var nummer = 1

        // Chaträume werden fortlaufend nummeriert gelesen, bis keine Datei mehr vorhanden ist
        while (NorlaniaApp.getInstance().assetExists(
                        schulungPath(false),
                        buildCsvFileName(chatraumDateiName(nummer)),
                        instrumentation?.context)) {

            val csvParser = openSheet(chatraumDateiName(nummer), "SchulungsDaten.chaträumeEinlesen")
            // The room name comes from the first row, so each room file needs at least one row.
            val name = csvParser.getValue(0, "Name", true)
            val chatraumId = chatraumIdColumn(nummer)
            val teilnehmer = mutableListOf<Pair<String, Long>>()

            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValue(naechsteZeile, spalte, pflicht)

                val teilnehmerId = value("Teilnehmer ID", true)
                // Rows with a blank participant are skipped; their visit columns are not read.
                if (teilnehmerId.isNotBlank()) {
                    val zuletztBesuchtVergangeneTage = value("Zuletzt besucht Vergangene Tage", true)
                    val zuletztBesuchtUhrzeit = value("Zuletzt besucht Uhrzeit", true)
                    val zuletztBesucht = zeitpunktBerechnen(zuletztBesuchtVergangeneTage, zuletztBesuchtUhrzeit)
                    teilnehmer.add(Pair(teilnehmerId, zuletztBesucht))
                }
            }

            // The key is "Chatraum n" from the file number, not from any sheet column.
            chatraeume.put(ChatRoom.erzeuge(chatraumId, name, false), teilnehmer)
            nummer++
        }

        return chatraeume
    }

    fun getTeilnehmerIdColumn() = teilnehmerIdColumn

    fun getZuletztBesuchtColumn() = zuletztBesuchtColumn

    /**
     * Builds attachments grouped by their SIS id. A photo attachment takes the ids of its photos
     * from loadSisAnhangFotos. Any other type takes its plan id from the SIS medication plans.
     * Both are looked up by the raw attachment ID, and a missing one fails on !!.
     */
    fun readSisAnhaenge(): Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>> {

        val logSource = "SchulungsDaten.sammlungAnhängeEinlesen"
        val csvParser = openSheet("sis-anhaenge", logSource)
        val result = mutableMapOf<BackendId, MutableSet<StrukturierteInformationsSammlungAnhang>>()

        try {
            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValue(naechsteZeile, spalte, pflicht)

                val sisAnhangIdString = value("ID", true)

                val sisId = BackendId(value("SIS ID", true))

                val mitarbeiterIdString = value("Mitarbeiter ID", true)

                val mitarbeiterName = CinHelper.format(findMitarbeiter2(mitarbeiterIdString).mitarbeiter)

                val seit = zeitpunktBerechnen(value("Vergangene Tage", true), value("Uhrzeit", true))
                val seitString = DateHelper.formatDate(seit)

                // The id hashes the SIS id, the author name and the time, so two attachments with
                // the same author and time on one SIS share an id.
                val sisAnhangId = createSisAnhangId(sisId, mitarbeiterName, seit)

                // The type decides which branch below runs; fromToken converts the sheet text.
                val typ = StrukturierteInformationsSammlungAnhang.Type.fromToken(value("Typ", true))

                val anhang =
                        if (typ.contentType == StrukturierteInformationsSammlungAnhang.ContentType.FOTO)
                        {
                            // A photo attachment without rows in sis-anhaenge-fotos fails here
                            // with a NullPointerException, which is not wrapped.
                            val fotos = getSisAnhangFotos()[sisAnhangIdString]!!
                            val fotoIds = fotos.map { f -> f.fotoid!! }
                            StrukturierteInformationsSammlungAnhang.vomServer(
                                    sisAnhangId,
                                    sisId,
                                    typ,
                                    seitString,
                                    mitarbeiterName,
                                    BackendId(mitarbeiterIdString),
                                    *fotoIds.toTypedArray())

                        }
                        else
                        {
                            // Every attachment that is not a photo must have a plan in
                            // sis-anhaenge-medikationen under the same raw ID.
                            val details = getMedikationsplaene()[sisAnhangIdString]!!

                            StrukturierteInformationsSammlungAnhang.vomServer(
                                    sisAnhangId,
                                    sisId,
                                    typ,
                                    seitString,
                                    mitarbeiterName,
                                    BackendId(mitarbeiterIdString),
                                    details.mplid!!
                            )
                        }

                val sisAnhaenge = result.getOrPut(sisId) { mutableSetOf() }
                sisAnhaenge.add(anhang)
            }
        } catch (e: NoSuchElementException) {
            throw createParseError(logSource, e)
        }

        return result
    }

    /**
     * Always opens the normal folder; openFile with simulator set to true is reached only through
     * direct calls.
     */
    fun openSheet(file: String, logSource: String): CsvParser = openFile(file, false, logSource)

    fun getKundeIdColumn() : (Int?) -> String = kundeIdColumn

    /**
     * Builds the customer master data keyed by raw ID. Contacts, properties and cost carriers are
     * resolved through their own readers, and the birthday comes from one of three columns.
     * Contacts are read before the sheet is opened, so contact errors surface first.
     */
    fun readKundenstamm(): SortedMap<String, KundeAusTabelle> {

        val logSource = "SchulungsDaten.kundenstammEinlesen"

        val kontakte = loadKontakte()

        val csvDateiName = "kundenstamm"
        val csvParser = openSheet(csvDateiName, logSource)
        val kunden = mutableMapOf<String, KundeAusTabelle>()

        try {
            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValue(naechsteZeile, spalte, pflicht)

                val idString = value("ID", true)

                val vorname = value("Vorname", true)

                val nachname = value("Nachname", true)

                // The Kunde id is a hash of the first name followed by the last name, so customers
                // with the same name share an id.
                val id = createSchulungskundeId(vorname, nachname)

                val medisarchivMedisAufStation = (value("Medis auf Station", true) == "Ja")

                val strasse = value("Straße und Hausnummer", true)

                val wohnung = value("Wohnung / Zimmer", true)

                val plz = value("PLZ", true)

                val ort = value("Ort", true)

                val anfahrtshinweis = value("Anfahrtshinweis", true)

                val telefon = value("Telefonnummer", true)

                val handy = value("Handynummer", true)

                val schluesselNummer = value("Schlüsselnummer", true)

                val schluesselHinweis = value("Schlüsselhinweis", true)

                val kundenHinweis = value("Kundenhinweis", true)

                val krankenkasse = value("Krankenkasse", false)

                val kontaktList = mutableListOf<Kontakt>()
                var kontaktOffset = 1

                // Contact columns "Kon ID n" are read until the first blank one; unknown ids are
                // skipped.
                var kontaktId = value(kontaktIdColumn(1), false)

                while (kontaktId.isNotBlank())
                {
                    val kon = kontakte[kontaktId]
                    if (kon != null)
                    {
                        kontaktList.add(kon)
                    }

                    kontaktOffset++

                    kontaktId = value(kontaktIdColumn(kontaktOffset), false)
                }

                val eigenschaften = HashSet<String>()
                var eigenschaftOffset = 1

                var eigenschaftId = value(eigenschaftIdColumn(1), false)

                while (eigenschaftId.isNotBlank())
                {
                    // The properties come from their cache, so they are parsed once even though
                    // this line runs for every property column.
                    val eigenschaftenMap = getKundenEigenschaften()
                    val eigenschaft = eigenschaftenMap["Eigenschaft_" + eigenschaftId]
                    // Only the token is kept; an unknown property id adds nothing.
                    eigenschaft?.token?.let { token -> eigenschaften.add(token) }

                    eigenschaftOffset++

                    eigenschaftId = value(eigenschaftIdColumn(eigenschaftOffset), false)
                }

                val kunde = Kunde(id, vorname, nachname)

                val geburtstag = value("Geburtstag", true)
                val geburtstagHeute = value("Geburtstag heute", true)
                val geburtstagMorgen = value("Geburtstag morgen", true)

                // An optional single responsible employee; a blank cell gives an empty list.
                val midString = value("Mitarbeiter ID", false)
                val mitarbeiterIds =
                        if (!midString.isNullOrBlank()) listOf(midString) else emptyList()

                // A blank care level becomes 0; any other text must be an integer.
                val pflegegrad = value("Pflegegrad", false).ifEmpty { "0" }.toInt()

                val kostentraegerId = value(kostentraegerIdColumn(null), false)
                val kostentraegerKey =
                        if (!kostentraegerId.isNullOrBlank()) "Kostentraeger_" + kostentraegerId else null
                // Each customer with a cost carrier parses the kostentraeger sheet again; an
                // unknown id gives null.
                val kostentraeger = if (kostentraegerKey == null) null else loadKostentraeger()[kostentraegerKey]

                val pflegeversichertennummer = value("Pflegeversichertennummer", false)

                // The date slot starts as an empty string and is filled only when one of the
                // birthday columns below is set.
                var kundenInfo = Kundeninfo(
                        strasse, wohnung, plz, ort, anfahrtshinweis, telefon, handy, schluesselNummer,
                        schluesselHinweis, kundenHinweis, "", kontaktList, eigenschaften,
                        krankenkasse, mitarbeiterIds, pflegegrad, pflegeversichertennummer, kostentraeger)

                // Geburtstag als Datum, sonst relativ zu heute oder morgen
                if (geburtstag.isNotBlank()) {
                    // An absolute birthday wins over "Geburtstag heute", which wins over
                    // "Geburtstag morgen"; the last two hold an age in years.
                    kundenInfo = kopiereKundeninfo(kundenInfo, kundenHinweis, eigenschaften, parseGeburtstag(geburtstag))
                } else if (geburtstagHeute.isNotBlank()) {
                    kundenInfo = kopiereKundeninfo(kundenInfo, kundenHinweis, eigenschaften,
                            calculateDate(geburtstagHeute.toInt(), 0))
                } else if (geburtstagMorgen.isNotBlank()) {
                    kundenInfo = kopiereKundeninfo(kundenInfo, kundenHinweis, eigenschaften,
                            calculateDate(geburtstagMorgen.toInt(), 1))
                }

                val kundenstamm = KundeAusTabelle(kunde, kundenInfo, medisarchivMedisAufStation)

                // Keyed by the sheet's ID, which findKunde(String) uses.
                kunden.put(idString, kundenstamm)
            }
        } catch (e: NoSuchElementException) {
            throw createParseError(logSource, e)
        }

        // Copied into a HashMap and then sorted by key as strings, so "10" comes before "2".
        return HashMap(kunden).toSortedMap()
    }

    /**
     * Example: null gives "R" and 4 gives "R 4"; columnNameV below works the same way with "V".
     */
    val columnNameR: (Int?) -> String = { nummer -> if (nummer == null) "R" else "R $nummer" }

    val columnNameV: (Int?) -> String = { nummer -> if (nummer == null) "V" else "V $nummer" }

    private lateinit var chatroomCache: LazyValue<SortedMap<String, NotizAusTabelle>>

    /**
     * With the simulator flag and the sales-version setting, the folder is "schulung/ch";
     * otherwise it uses the configured country, for example "schulung/de".
     */
    fun schulungPath(simulator: Boolean): String {
        val countryName =
            if (simulator && Config.getBooleanWithDefault(AppSettings.salesVersion)) "ch"
            else Config.getStringWithDefault(AppSettings.country)
        return "schulung/$countryName"
    }

    /**
     * A history entry together with whether its own author has read it.
     */
    data class VerlaufEintragAusTabelle(
        val eintrag: EreignisVerlaufEintrag,
        val gelesen: Boolean
    )

    /**
     * A note, whether its author has read it, and its history entries; only events have history
     * entries.
     */
    data class NotizAusTabelle(
        val notiz: Notiz,
        val gelesen: Boolean,
        val ereignisVerlaufEinträge: Set<VerlaufEintragAusTabelle>
    )

    /**
     * One read-status row: the prefixed table id and the employees listed as readers.
     */
    data class GelesenAusTabelle(
        val tabellenId: String,
        val gelesenVonMitarbeiter: Set<Mitarbeiter>
    )

    /**
     * One customer row: the customer, the extra info built in readKundenstamm, and the "Medis auf
     * Station" flag.
     */
    data class KundeAusTabelle(
        val kunde: Kunde,
        val info: Kundeninfo,
        val medisAufStation: Boolean
    )

    data class AdresseAusTabelle(
        val strasse: String,
        val plz: String,
        val ort: String
    )

    /**
     * Employee row data. configOverrides starts empty and is filled by
     * initMitarbeiterConfigOverrides.
     */
    data class Mitarbeiter2(
        val mitarbeiter: Mitarbeiter,
        val nummer: String,
        val tour: String,
        val kollegenImDienstBezeichner: String,
        val configOverrides: HashMap<String, String>
    )

    /**
     * An IOException while opening becomes the HttpException from createParseError, tagged with
     * the caller's log source.
     */
    fun openFile(file: String, simulator: Boolean, logSource: String): CsvParser {
        try {
            return CsvParser(schulungPath(simulator), buildCsvFileName(file), true, instrumentation?.context)
        } catch (e: IOException) {
            throw createParseError(logSource, e)
        }
    }

    /** Computes the value on first access and caches it. */
    class LazyValue<T>(private val initializer: () -> T) : Lazy<T> {
        companion object {
            fun <T> create(value: () -> T): LazyValue<T> {
                return LazyValue(value)
            }
        }

        /**
         * As in RetryingLazy, null marks "not computed", so an initializer that returns null runs
         * again on the next access.
         */
        private var cachedValue: T? = null

        override val value: T
            get() {
                if (cachedValue == null) {
                    cachedValue = initializer()
                }
                @Suppress("UNCHECKED_CAST")
                return cachedValue as T
            }

        override fun isInitialized(): Boolean = cachedValue != null
    }

    /**
     * Reads one collection per row. Each is stored as the only collection of its customer, so a
     * later row for the same customer replaces the earlier one. Attachments from sis-anhaenge are
     * added afterwards.
     */
    fun strukturierteInformationsSammlungenEinlesen(): HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>> {
        val parser = openSheet("sis", "SchulungsDaten.strukturiereInformationsSammlungenEinlesen")
        val result = HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>>()

        try {
            val maxRows = parser.getRowCount()
            if (maxRows > 0) {
                var currentRow = 0
                // The row counter is advanced before the row is read, and the loop ends after the
                // last row; an empty sheet never enters the loop.
                while (true) {
                    val currentPosition = currentRow++

                    val sisid = BackendId(parser.getValue(currentPosition, "ID", true))
                    val kunde = findKunde(parser.getValue(currentPosition, kundeIdColumn(null), true)).kunde
                    val erstelltVonId = parser.getValue(currentPosition, "Erstellt von Mitarbeiter ID", true)
                    val erstelltVonKuerzel = CinHelper.mitarbeiterName(findMitarbeiter2(erstelltVonId).mitarbeiter)
                    val geaendertVonKuerzel = parser.getValue(currentPosition, "Geändert von Mitarbeiter ID", true)
                    // A blank editor falls back to the creator's name, while BackendId still
                    // receives the blank text.
                    val bearbeiterName = if (!geaendertVonKuerzel.isBlank()) {
                        CinHelper.mitarbeiterName(findMitarbeiter2(geaendertVonKuerzel).mitarbeiter)
                    } else {
                        erstelltVonKuerzel
                    }

                    val erstelltVergangeneTage = parser.getValue(currentPosition, "Erstellt Vergangene Tage", true)
                    val erstelltUhrzeit = parser.getValue(currentPosition, "Erstellt Uhrzeit", true)
                    val seit = DateHelper.formatDate(zeitpunktBerechnen(erstelltVergangeneTage, erstelltUhrzeit))
                    val geaendertTageVergangen = parser.getValue(currentPosition, "Zuletzt Geändert Vergangene Tage", true)
                    val geaendertUhrzeit = parser.getValue(currentPosition, "Zuletzt Geändert Uhrzeit", true)
                    // If either part of the last-change time is blank, the creation time is used.
                    val zuletztGeaendert = if (!geaendertTageVergangen.isBlank() && !geaendertUhrzeit.isBlank()) {
                        DateHelper.formatDate(zeitpunktBerechnen(geaendertTageVergangen, geaendertUhrzeit))
                    } else {
                        seit
                    }

                    val abgeschlossen = parser.getValue(currentPosition, "Abgeschlossen", true) == "Ja"
                    val title = parser.getValue(currentPosition, "Titel", true)
                    val notizen = parser.getValue(currentPosition, "Notiz", true)
                    val eigenwahrnehmung = parser.getValue(currentPosition, "Eigenwahrnehmung (O-Ton)", true)
                    val kognitive = parser.getValue(currentPosition, "Kognitive und kommunikative Fähigkeiten", true)
                    val mobilitaet = parser.getValue(currentPosition, "Mobilität und Beweglichkeit", true)
                    val krankheit = parser.getValue(currentPosition, "Krankheitsbezogene Anforderungen und Belastungen", true)
                    val selbst = parser.getValue(currentPosition, "Selbstversorgung", true)
                    val leben = parser.getValue(currentPosition, "Leben in sozialen Beziehungen", true)
                    val haushalt = parser.getValue(currentPosition, "Haushaltsführung", true)
                    val matrixId = parser.getValue(currentPosition, "Risikomatrix ID", false)
                    val tagespflege = parser.getValue(currentPosition, "Tagespflege", false) == "Ja"

                    // A blank matrix id gives an empty RisikoMatrix. A given id parses the matrix
                    // sheets and may find nothing.
                    val risiko = if (matrixId.isBlank()) {
                        RisikoMatrix()
                    } else {
                        loadRisikoMatrizen()[matrixId]
                    }

                    // A row whose matrix id is not found is left out completely.
                    if (risiko != null) {
                        val sis = StrukturierteInformationsSammlung.vomServer(
                            1, sisid, kunde.kid,
                            BackendId(erstelltVonId), erstelltVonKuerzel,
                            BackendId(geaendertVonKuerzel), bearbeiterName,
                            zuletztGeaendert, null, title,
                            seit,
                            abgeschlossen, notizen, risiko, eigenwahrnehmung,
                            kognitive, mobilitaet, krankheit, selbst, leben, haushalt,
                            getSisAnhaenge()[sisid]?.size ?: 0,
                            tagespflege
                        )

                        // A new insertion-ordered set is filled with the attachments after the
                        // loop.
                        result[kunde] = Pair(setOf(sis), LinkedHashSet())
                    }
                    if (currentRow >= maxRows) {
                        break
                    }
                }
            }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.strukturiereInformationsSammlungenEinlesen", e)
        }

        // Nun die Anhänge zuordnen.
        result.values.forEach { pair ->
            pair.first?.forEach { sis ->
                pair.second?.addAll(getSisAnhaenge()[sis.sisid] ?: emptySet())
            }
        }
        return result
    }

    /**
     * Throws NoSuchElementException for an unknown "ID Leistung".
     */
    fun findLeistung(id: String): Leistung = requireEntry(id, getLeistungen(), "Leistung")

    /**
     * Copies the service with the planned count; a blank count gives 1. An unknown id throws
     * NoSuchElementException with its own message.
     */
    fun kopiereLeistung(id: String, anzahl: String): Leistung {
        val leistung = getLeistungen()[id]
            ?: throw NoSuchElementException("Leistung mit Tabellen-ID '$id' nicht gefunden")
        val geplanteAnzahl = if (!anzahl.isBlank()) anzahl.toInt() else 1
        return leistung.kopieren(geplanteAnzahl)
    }

	/**
	 * Holds the singleton, the customer cache and the column-name helpers that the instance
	 * methods use.
	 */
	companion object {
    /**
     * Each read-status sheet comes with an ID column and a prefix, and the prefix must equal the
     * one used by the matching reader. "Ereignis", "Verlaufeintrag" and "Massnahme" are the
     * prefixes here.
     */
    private const val GELESEN_EREIGNISSE = "ereignisse-gelesen"

    private const val ID_EREIGNIS = "Ereignis ID"

    private const val ID_PREFIX_EREIGNIS = "Ereignis"

    private const val GELESEN_VERLAUF_EREIGNISSE = "verlauf-ereignisse-gelesen"

    private const val ID_VERLAUFSEINTRAG = "Verlaufeintrag ID"

    private const val ID_PREFIX_VERLAUF = "Verlaufeintrag"

    private const val GELESEN_MASSNAHMEN = "massnahmen-gelesen"

    private const val ID_MASSNAHME = "Maßnahme ID"

    private const val ID_PREFIX_MASSNAHME = "Massnahme"

    private const val MASSNAHMEN_ZIELE = "massnahmenziele"

		/**
		 * Like the other lese…Spalte helpers, it returns csv.getValue unchanged.
		 */
		private fun leseNotizSpalte(csv: CsvParser, row: Int, id: String, required: Boolean) =
			csv.getValue(row, id, required)

		private fun leseSpalte(csv: CsvParser, row: Int, id: String, required: Boolean) =
			csv.getValue(row, id, required)

		private fun leseTextSpalte(csv: CsvParser, row: Int, id: String, required: Boolean) =
			csv.getValue(row, id, required)

		private fun leseWundSpalte(csv: CsvParser, row: Int, id: String, required: Boolean) =
			csv.getValue(row, id, required)

		private fun leseExsudatSpalte(csv: CsvParser, row: Int, id: String, required: Boolean) =
			csv.getValue(row, id, required)

		private fun leseMassnahmeSpalte(csv: CsvParser, row: Int, name: String, required: Boolean) =
			csv.getValue(row, name, required)

		private val columnNameProvider: (Int) -> String = CategoryLabel

		private val kundeIdColumn: (Int?) -> String = { suffix ->
			CustomerIdLabel(suffix)
		}

		private val columnNameS: (Int?) -> String = ServiceIdLabel

		private lateinit var weitereKatalogeintraegeCache: LazyValue<SortedMap<String, Katalogeintrag>>

		private lateinit var cachedMediPlans: LazyValue<HashMap<Kunde, Set<MediPlanErfassung>>>

        /**
         * The only instance. It is created when the companion is initialized, before
         * kundenstammCache below is assigned, and the customer sheet is read only when that cache
         * is first used.
         */
        val instance = SchulungsDaten()

        private val autorColumn: (Int?) -> String = { nummer -> if (nummer == null) "Autor" else "Autor $nummer" }

        private val nameColumn: (Int?) -> String = { nummer -> if (nummer == null) "Name" else "Name $nummer" }

        /**
         * Für die Suche nach Spalten-ID Werten beim Einlesen von bewilligungen
         */
        private val budgetColumn: (Int?) -> String = { nummer -> if (nummer == null) "Budget ID" else "Budget ID $nummer" }

        /**
         * Null gives "Kontaktfeld ID" and 2 gives "Kontaktfeld ID 2"; the cost-carrier and goal
         * builders below follow the same pattern.
         */
        private val kontaktfeldColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kontaktfeld ID" else "Kontaktfeld ID $nummer" }

        private val kostentraegerBezeichnerSpalte: (Int?) -> String =
            { nummer -> if (nummer == null) "Kostenträger" else "Kostenträger $nummer" }

        private val kostentraegerIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kostenträger ID" else "Kostenträger ID $nummer" }

        private val massnahmeZielColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "MassnahmeZiel ID" else "MassnahmeZiel ID $nummer" }

        private lateinit var vitalwertAttribute: RetryingLazy<SortedMap<Int, VitalwertAttribut>>

        private lateinit var kundenWunden: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>>>

        /**
         * Reads through instance; ladeDaten and kundenStamm on the instance both read this one
         * cache.
         */
        private val kundenstammCache: RetryingLazy<SortedMap<String, KundeAusTabelle>> =
            RetryingLazy.of { instance.readKundenstamm() }

        private lateinit var regeln: RetryingLazy<Set<GelesenAusTabelle>>

        /**
         * Builds the same "chatraum-<n>" names as chatraumDateiName on the instance.
         */
        private val chatRaumColumn: (Int?) -> String = { nummer -> "chatraum-$nummer" }
	}
}

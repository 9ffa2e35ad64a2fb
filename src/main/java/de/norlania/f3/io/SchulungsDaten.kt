package de.norlania.f3.io

import android.app.Instrumentation
import app.core.model.helpers.MitarbeiterHelper
import app.util.DateHelper
import app.util.TextFormat
import app.core.time.TimeProvider
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.Stammdatum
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
import de.norlania.f3.models.ui.Anzeigeeintrag
import de.norlania.f3.models.ui.Bereich
import java.util.SortedMap
import java.util.concurrent.TimeUnit

object SchulungsDaten {

	/** Like [lazy], but runs the initializer again as long as it has produced null. */
	class RetryingLazy<T>(private val initializer: () -> T) : Lazy<T> {
		/**
		 * Null means "not loaded yet", so an initializer that returns null is run again on the
		 * next read instead of being cached.
		 */
		private var cached: T? = null

		override val value: T
			get() {
				// Not synchronized: two threads reading at once can both run the initializer, and
				// the last assignment wins.
				if (cached == null) {
					cached = initializer()
				}
				// The cast only holds because cached was just assigned; if T is nullable and the
				// initializer returned null, null is returned here.
				@Suppress("UNCHECKED_CAST")
				return cached as T
			}

		/**
		 * Stays false after an initializer run that produced null.
		 */
		override fun isInitialized(): Boolean = cached != null

		companion object {
			fun <T> of(value: () -> T): RetryingLazy<T> = RetryingLazy(value)
		}
	}

	private var instrumentation: Instrumentation? = null

	// Builders for numbered column names of the training sheets
	private val leistungSpalte: (Int) -> String = { nummer -> "Leistung $nummer" }
	private val mitarbeiterSpalte: (Int) -> String = { nummer -> "Mitarbeiter $nummer" }
	/**
	 * Takes a column name rather than a number, for example "Mitarbeiter" becomes "Mitarbeiter
	 * ID".
	 */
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

	private val zeitenCache: RetryingLazy<HashMap<Bereich, List<Pair<String, Long>>>> =
		RetryingLazy.of { zeitenEinlesen() }
	private val leistungenCache: RetryingLazy<SortedMap<String, Leistung>> =
		RetryingLazy.of { leistungenEinlesen() }
	private val terminKundenBewilligungenCache: RetryingLazy<HashMap<String, TerminKundenBewilligung>> =
		RetryingLazy.of { terminKundenBewilligungenEinlesen() }
	private val katalogeCache: RetryingLazy<SortedMap<String, Katalog>> =
		RetryingLazy.of { katalogeEinlesen() }
	private val pflegeKatalogeCache: RetryingLazy<SortedMap<String, Katalog>> =
		RetryingLazy.of { pflegeKatalogeEinlesen() }
	private val katalogeintraegeCache: RetryingLazy<SortedMap<String, Katalogeintrag>> =
		RetryingLazy.of { katalogeintraegeEinlesen() }
	private val mitarbeiterCache: RetryingLazy<SortedMap<String, Mitarbeiter2>> =
		RetryingLazy.of { mitarbeiterEinlesen() }
	private val vitalwertAttributeCache: RetryingLazy<SortedMap<Int, VitalwertAttribut>> =
		RetryingLazy.of { vitalwertAttributeEinlesen() }
	private val pflegeKatalogeintraegeCache: RetryingLazy<SortedMap<String, Katalogeintrag>> =
		RetryingLazy.of { pflegeKatalogeintraegeEinlesen() }
	private val berichtKatalogeCache: RetryingLazy<SortedMap<String, Katalog>> =
		RetryingLazy.of { berichtKatalogeEinlesen() }
	private val wundenCache: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>>> =
		RetryingLazy.of { wundenEinlesen() }
	private val risikenCache: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>> =
		RetryingLazy.of { risikenEinlesen() }
	private val strukturierteInformationenCache: RetryingLazy<HashMap<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>> =
		RetryingLazy.of { strukturierteInformationenEinlesen() }
	private val anzeigeeintraegeCache: RetryingLazy<Set<Anzeigeeintrag>> =
		RetryingLazy.of { anzeigeeintraegeEinlesen() }
	/**
	 * A plain map, not a RetryingLazy, so it is filled and read directly and holds nothing until
	 * entries are put into it.
	 */
	private val anzeigeeintraegeNachId: MutableMap<BackendId, Set<Anzeigeeintrag>> = LinkedHashMap()
	private val massnahmenVorlagenCache: RetryingLazy<SortedMap<String, Vorlage>> =
		RetryingLazy.of { massnahmenVorlagenEinlesen() }
	private val risikoVorlagenCache: RetryingLazy<SortedMap<String, Vorlage>> =
		RetryingLazy.of { risikoVorlagenEinlesen() }
	private val berichtVorlagenCache: RetryingLazy<SortedMap<String, Vorlage>> =
		RetryingLazy.of { berichtVorlagenEinlesen() }
	private val risikoEintraegeCache: RetryingLazy<Set<CareEntry>> =
		RetryingLazy.of { risikoEintraegeEinlesen() }
	private val sisEintraegeCache: RetryingLazy<Set<CareEntry>> =
		RetryingLazy.of { sisEintraegeEinlesen() }
	private val wundEintraegeCache: RetryingLazy<Set<CareEntry>> =
		RetryingLazy.of { wundEintraegeEinlesen() }
	private val ereignisEintraegeCache: RetryingLazy<Set<CareEntry>> =
		RetryingLazy.of { ereignisEintraegeEinlesen() }
	private val sisAnhaengeCache: RetryingLazy<Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>>> =
		RetryingLazy.of { sisAnhaengeEinlesen() }
	private val sisFotosCache: RetryingLazy<Map<String, Set<SisAnhangFoto>>> =
		RetryingLazy.of { sisFotosEinlesen() }
	private val mediPlanErfassungenCache: RetryingLazy<Map<String, MediPlanErfassung>> =
		RetryingLazy.of { mediPlanErfassungenEinlesen() }
	private val mediPlanErfassungenNachKundeCache: RetryingLazy<HashMap<Kunde, Set<MediPlanErfassung>>> =
		RetryingLazy.of { mediPlanErfassungenNachKundeEinlesen() }
	private val stammdatenCache: RetryingLazy<Set<Stammdatum>> =
		RetryingLazy.of { stammdatenEinlesen() }
	private val massnahmenCache: RetryingLazy<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>> =
		RetryingLazy.of { massnahmenEinlesen() }
	private val massnahmenEintraegeCache: RetryingLazy<Set<CareEntry>> =
		RetryingLazy.of { massnahmenEintraegeEinlesen() }
	private val planungsvorlagenCache: RetryingLazy<SortedMap<String, Planungsvorlage>> =
		RetryingLazy.of { planungsvorlagenEinlesen() }
	private val regelnCache: RetryingLazy<HashMap<String, Regel>> =
		RetryingLazy.of { regelnEinlesen() }
	private val bewilligungenCache: RetryingLazy<HashMap<Kunde, Set<Bewilligung>>> =
		RetryingLazy.of { bewilligungenEinlesen() }
	private val eigenschaftenCache: RetryingLazy<HashMap<String, KundenEigenschaft>> =
		RetryingLazy.of { eigenschaftenEinlesen() }

	/**
	 * Evaluated once, when the object is first accessed. The caches above do not depend on
	 * declaration order, because each one only runs when its value is first read.
	 */
	private var aktuellesSuffix: String = mandantenSuffix()

	private fun eigenschaftenEinlesen(): HashMap<String, KundenEigenschaft> {
		val csv = openSheet("eigenschaften", "SchulungsDaten.eigenschaftenEinlesen")
		val eigenschaften = HashMap<String, KundenEigenschaft>()
		try {
			for (i in 0 until csv.rowCount()) {
				fun value(spalte: String, pflicht: Boolean) = csv.value(i, spalte, pflicht)

				// The prefix keeps these keys apart from IDs of other sheets. A repeated ID
				// overwrites the earlier row.
				val id = "Eigenschaft_" + value("ID", true)
				val name = value("Name", true)
				val token = value("Token", true)
				eigenschaften[id] = KundenEigenschaft(token, name)
			}
			// Returns from inside the try, so a missing required column anywhere in the sheet ends
			// up as a parse error, not a partial map.
			return eigenschaften
		} catch (e: NoSuchElementException) {
			throw createParseError("SchulungsDaten.eigenschaftenEinlesen", e)
		}
	}

	private fun getZeiten(): HashMap<Bereich, List<Pair<String, Long>>> = zeitenCache.value

	private fun ereignisVerlaufEintraegeEinlesen(notiz: Notiz): SortedMap<String, EreignisEintrag> {
		val csv = openSheet("verlauf-ereignisse", "SchulungsDaten.ereginisVerlaufEintr\u00e4geEinlesen")
		val eintraege = HashMap<String, EreignisEintrag>()
		val kategorien = getKatalogeintraege("pflegeberichte", "kategorien")
		try {
			for (i in 0 until csv.rowCount()) {
				fun value(spalte: String, pflicht: Boolean) = csv.value(i, spalte, pflicht)

				// A repeated ID replaces the earlier entry in the map below.
				val eintragId = "Verlaufeintrag_" + value("ID", true)
				val midString = value("Mitarbeiter ID", true)
				val mitarbeiter = findMitarbeiter2(midString).mitarbeiter
				val erstelltVon = MitarbeiterHelper.anzeigeName(mitarbeiter)
				// Only NoSuchElementException is wrapped. A non-numeric day count or time throws
				// NumberFormatException from zeitpunktBerechnen, and that escapes unchanged.
				val zeitpunkt = zeitpunktBerechnen(value("Vergangene Tage", true), value("Uhrzeit", true))
				val seit = DateHelper.format(zeitpunkt)
				val beschreibung = value("Bemerkung", true)

				// Category columns are numbered from 1 until the first blank one
				val kategorieIds = ArrayList<String>()
				// The scan stops at the first blank column. With "Kategorie 1" and "Kategorie 2"
				// filled and "Kategorie 3" blank, two IDs are collected and "Kategorie 4" is never
				// read.
				var nummer = 1
				var kategorieId = value(kategorieSpalte(1), false)
				while (!kategorieId.isBlank()) {
					kategorieIds.add(createEintragId(kategorieId, "", "pflegeberichte"))
					nummer++
					kategorieId = value(kategorieSpalte(nummer), false)
				}
				// IDs that match no catalog entry are dropped without notice.
				val gewaehlteKategorien = kategorien.filter { kategorieIds.contains(it.id) }.toTypedArray()

				// Throws NullPointerException when the note has no ntzid; the catch below does not
				// cover it.
				val ntzid = notiz.ntzid!!
				val eintrag = EreignisVerlaufEintrag.vomServer(
					createEreignisId(ntzid, erstelltVon, zeitpunkt),
					ntzid,
					BackendId(midString),
					erstelltVon,
					seit,
					beschreibung,
					gewaehlteKategorien
				)
				// The entry counts as read only if a risk entry has the same ID and lists this
				// employee.
				val gelesen = getRisikoEintraege().firstOrNull {
					it.id == eintragId && it.mitarbeiter.contains(mitarbeiter)
				}
				eintraege[eintragId] = EreignisEintrag(eintrag, gelesen != null)
			}
		} catch (e: NoSuchElementException) {
			throw createParseError("SchulungsDaten.ereginisVerlaufEintr\u00e4geEinlesen", e)
		}
		// Keys sort as strings, so "Verlaufeintrag_10" comes before "Verlaufeintrag_2".
		return eintraege.toSortedMap()
	}

	private fun getWundEintraege(): Set<CareEntry> = wundEintraegeCache.value

	/** Point in time that lies the given number of days back, at the given "HH:mm" time. */
	private fun zeitpunktBerechnen(vergangeneTage: String, uhrzeit: String): Long {
		val datum = DateHelper.create()
		val teile = TextFormat.split(uhrzeit, charArrayOf(':'))
		// Throws NumberFormatException for anything that is not an integer. A negative count moves
		// the point into the future.
		val tage = vergangeneTage.toInt()
		// Goes back a fixed 86,400,000 ms per day. For example, "3" means now minus 259,200,000
		// ms, and the hour and minute are then replaced.
		datum.setMillis(TimeProvider.getInstance().currentTimeMillis() + TimeUnit.DAYS.toMillis(tage.toLong()) * -1L)
		// Only the hour and minute come from the sheet. For example, "14:30" sets hour 14 and
		// minute 30 on the date computed above.
		datum.setHour(teile[0].toInt())
		datum.setMinute(teile[1].toInt())
		return datum.getMillis()
	}

}

package de.norlania.f3.io

import c.j.l.d_2
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahme.Intervalleinheit
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.VitalwertAttribut
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku
import de.norlania.f3.models.cupboard.wunddoku.Exsudat
import de.norlania.f3.models.cupboard.wunddoku.Menge
import app.helpers.CinHelper
import app.util.CsvParser
import app.util.DateHelper
import java.util.Calendar
import java.util.SortedMap

class SchulungsDaten {
	private fun leseNotizen(datei: String): SortedMap<String, Pair<Notiz, Boolean>> {
		// Only these three sheet names are accepted. Ereignisse and Pflegeberichte share the
		// "pflegeberichte" category catalog, and any other name throws before the sheet is opened.
		val kategorie = when (datei) {
			"uebergabebuch" -> "uebergabe"
			"ereignisse", "pflegeberichte" -> "pflegeberichte"
			else -> throw UnsupportedOperationException("Datei muss pflegeberichte, ereignisse oder uebergabebuch sein")
		}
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
		var row = 0
		val maxrows = csv.getRowCount()
		// The do-while runs only when there is at least one row, so an empty sheet gives an empty
		// map without reading row 0.
		if (maxrows > 0) {
			do {
				// The key is the type label plus the sheet ID, so equal IDs from different sheets
				// stay apart. A repeated ID within one sheet overwrites the earlier row. The same
				// key is matched against Bewilligung keys below.
				val schulungsDatenId = typ + "_" + leseSpalte(csv, row, "ID", true)

				val kundenId = leseSpalte(csv, row, kundeIdColumn(null), false)
				val kunde = if (kundenId.isBlank()) null else findKunde(kundenId).kunde

				val mitarbeiterId = leseSpalte(csv, row, "Mitarbeiter ID", true)
				val mitarbeiter = findMitarbeiter2(mitarbeiterId).mitarbeiter
				val mitarbeiterName = CinHelper.mitarbeiterName(mitarbeiter)

				val tage = leseSpalte(csv, row, "Erstellt Vergangene Tage", true)
				val zeit = leseSpalte(csv, row, "Erstellt Uhrzeit", true)
				val millis = computeSeitMillis(tage, zeit)
				val seit = DateHelper.formatDate(millis)

				val tageAbgeschlossen = leseSpalte(csv, row, "Abgeschlossen Vergangene Tage", false)
				val zeitAbgeschlossen = leseSpalte(csv, row, "Abgeschlossen Uhrzeit", false)
				// The closing time is used only when both the days and the time columns are
				// filled. If either is empty it stays null.
				val millisAbgeschlossen = if (tageAbgeschlossen.isNotEmpty() && zeitAbgeschlossen.isNotEmpty()) computeSeitMillis(tageAbgeschlossen, zeitAbgeschlossen) else null
				// Pflegeberichte and Übergabebuch entries count as closed at creation, so their
				// Abgeschlossen columns are ignored.
				val seitAbgeschlossen = if (datei == "pflegeberichte" || datei == "uebergabebuch") {
					seit
				} else if (millisAbgeschlossen != null) DateHelper.formatDate(millisAbgeschlossen) else null

				val tageAufgetreten = leseSpalte(csv, row, "Aufgetreten Vergangene Tage", false)
				val zeitAufgetreten = leseSpalte(csv, row, "Aufgetreten Uhrzeit", false)
				val millisAufgetreten = if (tageAufgetreten.isNotEmpty() && zeitAufgetreten.isNotEmpty()) computeSeitMillis(tageAufgetreten, zeitAufgetreten) else null
				val seitAufgetreten = if (millisAufgetreten != null) DateHelper.formatDate(millisAufgetreten) else null

				val dauerMin = leseSpalte(csv, row, "Dauer in Minuten", false)
				// A blank duration gives null. Non-numeric text throws NumberFormatException from
				// toInt.
				val dauer = if (dauerMin.isNullOrBlank()) null else dauerMin.toInt()
				val uebergabebuch = datei == "uebergabebuch"
				val tourname = leseSpalte(csv, row, "Tourname", false)
				val ziel = leseSpalte(csv, row, "Ziel", false)
				val massnahme = leseSpalte(csv, row, "Massnahme", false)

				val beendet = seitAufgetreten

				val text = leseSpalte(csv, row, "Text", true)

				// Welche Kategorien löst die Notiz aus?
				val kategorieIdBezeichnungssuffixSuche = ArrayList<String>()
				// Category columns are read as index 1, 2, 3 … up to the first blank one, so any
				// columns after a gap are never read.
				var idSfx = leseSpalte(csv, row, columnNameProvider(1), false)
				var kategorieIndex = 1
				while (!idSfx.isBlank()) {
					val kategorieIdFullSuche = createEintragId(idSfx, "", kategorie)
					kategorieIdBezeichnungssuffixSuche.add(kategorieIdFullSuche)
					kategorieIndex++
					idSfx = leseSpalte(csv, row, columnNameProvider(kategorieIndex), false)
				}
				val gefundeneKategorien: MutableList<Katalogeintrag> = ArrayList<Katalogeintrag>()
				// Only IDs present in the catalog are kept, and unknown ones are dropped without
				// an error. The result follows catalog order, not sheet order.
				for (kategorie in kategorien) {
					if (kategorieIdBezeichnungssuffixSuche.contains(kategorie.id)) {
						gefundeneKategorien.add(kategorie)
					}
				}
				val kategorieArray = gefundeneKategorien.toTypedArray<Katalogeintrag>()
				val ereignisTypIdSuche = createEintragId(leseSpalte(csv, row, "Typ", false), "", "ereignis")
				// An unknown Typ gives a null label, but the searched ID is still passed on to the
				// Notiz.
				val ereignisTypGefunden = ereignisArten.firstOrNull { kat -> kat.id == ereignisTypIdSuche }
				val ereignisTyp = ereignisTypGefunden?.kurzbezeichner
				val ereignisSubTypIdSuche = createEintragId(leseSpalte(csv, row, "Subtyp", false), "", "ereignis")
				val ereignisSubTypGefunden = anfallsarten.firstOrNull { kat -> kat.id == ereignisSubTypIdSuche }
				val ereignisSubtyp = ereignisSubTypGefunden?.kurzbezeichner
				var pflegeberichtTextId = createPflegeberichtKey(kunde?.kid, mitarbeiterName,
						seit, text)
				val schulungseintragId = BackendId(
						pflegeberichtTextId
				)
				// The entry counts as approved only if a Bewilligung has this exact key and lists
				// this Mitarbeiter among its syncs.
				val hatBewilligung = getBewilligungen().stream().anyMatch({ bewilligung -> bewilligung.getKey() == schulungsDatenId && bewilligung.getSyncs().contains(mitarbeiter) })
				val not = Notiz.vomServer(schulungseintragId, kunde?.kid, BackendId(mitarbeiter.mid), uebergabebuch, dauer, beendet, ereignisTyp, ereignisTypIdSuche, ereignisSubtyp, ereignisSubTypIdSuche, mitarbeiterName, seit, text, seitAbgeschlossen, kategorieArray, emptyArray<BackendId>(), tourname, ziel, massnahme)
				res[schulungsDatenId] = Pair(not, hatBewilligung)
				row++
			} while (row < maxrows)
		}
		// Keys sort as strings, so "Ereignis_10" comes before "Ereignis_2".
		return res.toSortedMap()
	}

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
					// A blank ID gives null, and so does an ID that is not in the loaded map.
					val wundgrund = if (wundgrundId.isBlank()) null else loadWundgruende()[wundgrundId]

					val exsudatId = leseWundSpalte(csv, row, "Exsudat ID", true)
					val exsudat = if (exsudatId.isBlank()) null else leseExsudate()[exsudatId]

					val wundrandId = leseWundSpalte(csv, row, "Wundrand ID", true)
					val wundrand = if (wundrandId.isBlank()) null else loadWundraender()[wundrandId]

					val wundumgebungId = leseWundSpalte(csv, row, "Wundumgebung ID", true)
					val wundumgebung = if (wundumgebungId.isBlank()) null else loadWundumgebungen()[wundumgebungId]

					// Only the exact text "Ja" counts as true. "ja" or "JA" give false.
					val wundgeruch = "Ja" == leseWundSpalte(csv, row, "Wundgeruch", true)
					val entzuendungszeichen = "Ja" == leseWundSpalte(csv, row, "Entzündungszeichen", true)
					val wundnaherSchmerz = "Ja" == leseWundSpalte(csv, row, "Wundnaher Schmerz", true)
					val rezidiv = "Ja" == leseWundSpalte(csv, row, "Rezidiv", true)

					val arztInformiert = "Ja" == leseWundSpalte(csv, row, "Arzt informiert", true)
					val wundnaherSchmerzAnmerkung = leseWundSpalte(csv, row, "Anmerkung", true)
					// Only an empty string becomes null, so whitespace-only text is kept as it is.
					val anmerkung = if (wundnaherSchmerzAnmerkung.isEmpty()) null else wundnaherSchmerzAnmerkung

					res[id] = ErweiterteWunddoku(null, null, null, wundgrund, exsudat, wundgeruch, wundrand, wundumgebung, entzuendungszeichen, wundnaherSchmerz, rezidiv, arztInformiert, anmerkung)

					row++
				} while (row < maxrows)
			}
		} catch (ex: NoSuchElementException) {
			throw createParseError(title, ex)
		}

		return res
	}

	private fun getEreignisZuordnungen() = Companion.bewilligungsCache2.value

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
					// Only "Kein", "Wenig" and "Viel" set a flag. Any other non-empty text yields
					// a Menge with all three flags false.
					val keinMenge = mengenString == "Kein"
					val wenigMenge = mengenString == "Wenig"
					val vielMenge = mengenString == "Viel"
					val menge = if (mengenString.isEmpty()) null else Menge(keinMenge, wenigMenge, vielMenge)

					val detailsId = leseExsudatSpalte(csv, row, "Details ID", true)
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

	private fun getMassnahmenplanungen() = Companion.massnahmenCache.value
	private fun getKundenMedikationen() = cachedMediPlans.value

	/**
	 * Alle Maßnahmen mit ihrer Schulungsdaten-ID
	 */
	private fun leseMassnahmen(): Set<Pair<String, Massnahme>> {
		val title = "SchulungsDaten.massnahmenEinlesen"
		val csv = openSheet("massnahmen", title)
		// LinkedHashSet keeps sheet order. Rows whose pairs are equal are stored only once.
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

					// A non-numeric position throws NumberFormatException, which the catch below
					// does not turn into a parse error.
					val position = leseMassnahmeSpalte(csv, row, "Position", true).toInt()

					val beschreibung = leseMassnahmeSpalte(csv, row, "Beschreibung", true)

					val intervall = leseMassnahmeSpalte(csv, row, "Intervall", true)

					val intervalleinheitString = leseMassnahmeSpalte(csv, row, "Intervalleinheit", true)
					// Anything other than "Tage" or "Wochen", including an empty cell, becomes
					// MONAT.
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
						// The day count is negated and the time is fixed at 12:00, so "3" is
						// passed as "-3". An empty cell leaves the end null.
						endeMillis = DateHelper.formatDate(computeSeitMillis("-$endeInXTagen", "12:00"))
					}
					val montag = "Ja" == leseMassnahmeSpalte(csv, row, "Montag", true)
					val dienstag = "Ja" == leseMassnahmeSpalte(csv, row, "Dienstag", true)
					val mittwoch = "Ja" == leseMassnahmeSpalte(csv, row, "Mittwoch", true)
					val donnerstag = "Ja" == leseMassnahmeSpalte(csv, row, "Donnerstag", true)
					val freitag = "Ja" == leseMassnahmeSpalte(csv, row, "Freitag", true)
					val samstag = "Ja" == leseMassnahmeSpalte(csv, row, "Samstag", true)
					val sonntag = "Ja" == leseMassnahmeSpalte(csv, row, "Sonntag", true)

					// Days are added from Monday to Sunday, so Sunday (1) comes last even though
					// its constant is the smallest.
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
					// first throws NoSuchElementException when no Tageszeit label matches. The
					// catch below reports that as a parse error.
					val tageszeit = kataloge.first { `val` -> `val`.kurzbezeichner == tageszeitText }
					val leistungId = leseMassnahmeSpalte(csv, row, columnNameS(null), true)

					val massnahme = Massnahme.vomServer(BackendId(id), massnahmenplanung, beschreibung, if (intervall == null) 0 else intervall.toInt(), intervalleinheit, wochentage.toTypedArray(), endeMillis, BackendId(tageszeit.id), BackendId(leistungId), null, position)

					res.add(Pair(massnahmeId, massnahme))
					row++
				} while (row < maxrows)
			}
		} catch (ex: NoSuchElementException) {
			// NumberFormatException from toInt is not caught here and passes through unchanged.
			throw createParseError(title, ex)
		}

		return res
	}

	private fun getMedikationsplaene(): Map<String, MediPlanErfassung> {
		return Companion.medikationsplaene.value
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

	private fun getMitarbeiterZuordnungen() = Companion.mitarbeiterZuordnungenCache.value

	companion object {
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

		private val columnNameProvider: (Int?) -> String = CategoryLabel
		/**
		 * The customer ID column name is built with the "_CIN" suffix. Reading notes passes null
		 * as the index.
		 */
		private val kundeIdColumn: (Int?) -> String = { suffix ->
			CustomerIdLabel(suffix, "_CIN")
		}
		private val columnNameS: (Int?) -> String = ServiceIdLabel

		private val katalogeintraegeCache: LazyValue<SortedMap<String, Katalogeintrag>>
		private val mitarbeiterCache: LazyValue<SortedMap<String, MitarbeiterEintrag>>
		private val vitalwertAttributeCache: LazyValue<SortedMap<Int, VitalwertAttribut>>
		private val weitereKatalogeintraegeCache: LazyValue<SortedMap<String, Katalogeintrag>>
		private val katalogeCache: LazyValue<SortedMap<String, Katalog>>
		private val wundenCache: LazyValue<HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>>>
		private val mitarbeiterZuordnungenCache: LazyValue<Set<Bewilligung>>
		private val medikationsplaene: LazyValue<Map<String, MediPlanErfassung>>
		private val cachedMediPlans: LazyValue<HashMap<Kunde, Set<MediPlanErfassung>>>
		private val massnahmenCache: LazyValue<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>>
		private val bewilligungsCache2: LazyValue<Set<Bewilligung>>
	}
}

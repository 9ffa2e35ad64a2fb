package de.norlania.f3.io

import app.helpers.EntityUtils
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.ParseMassnahmenplanungResult
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Mitarbeiter
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku
import de.norlania.f3.models.cupboard.wunddoku.Granulation
import de.norlania.f3.models.cupboard.wunddoku.Nekrose
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.models.cupboard.wunddoku.Wundrand
import de.norlania.f3.models.ui.ChatRoom
import java.util.Calendar
import java.util.SortedMap
import org.apache.commons.lang3.StringUtils

object SchulungsDaten {

    // Spaltenname der n-ten Kategorie-Spalte (beginnend bei 1)
    private val kategorieSpalte: (Int) -> String = { "Kategorie $it" }

    private val katalogeintraegeDaten: LazyDaten<SortedMap<String, Katalogeintrag>>
    private val katalogeDaten: LazyDaten<SortedMap<String, Katalog>>
    private val tabellenEintraege: LazyDaten<SortedMap<String, TabellenEintrag>>
    private val weitereTabellenEintraege: LazyDaten<SortedMap<String, TabellenEintrag>>
    private val zusaetzlicheTabellenEintraege: LazyDaten<SortedMap<String, TabellenEintrag>>
    private val risikoEintraege: LazyDaten<Set<CareEntry>>
    private val weitereEintraege: LazyDaten<Set<CareEntry>>
    private val zusaetzlicheEintraege: LazyDaten<Set<CareEntry>>
    private val leistungEintraege: LazyDaten<Set<CareEntry>>
    private val mediPlanErfassungenDaten: LazyDaten<HashMap<Kunde, Set<MediPlanErfassung>>>
    private val massnahmenplanungenDaten: LazyDaten<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>>

    private val barthelindex: Set<ParseMassnahmenplanungResult>
        private get() {
            val massnahmenplanungen1 = LinkedHashSet<ParseMassnahmenplanungResult>()
            // The String half of each pair is discarded, and equal Massnahmen collapse into one
            // set entry. Result order follows the iteration of massnahmenplanungen. A planning
            // without kid throws.
            for ((key, value1) in massnahmenplanungen) {
                val kid = key.kid!!
                val value: MutableCollection<Massnahme> = value1.map {it.second}.toMutableList()
                massnahmenplanungen1.add(ParseMassnahmenplanungResult(kid, key, value.toSet()))
            }
            return massnahmenplanungen1
        }

    private fun wundVerlaufEinträgeEinlesen(wunden: HashMap<String, Wunde>): HashMap<WundverlaufEintrag, BackendId> {
        var __parser = openSheet("verlauf-wunden", "SchulungsDaten.wundVerlaufEinträgeEinlesen")
        val wundVerlaufEinträge = HashMap<WundverlaufEintrag, BackendId>()
        val pflegeberichte = getKatalogeintraege("pflegeberichte", "kategorien")
        try {
            val elemente = __parser.rowCount
            // An empty sheet yields an empty map.
            if (elemente > 0) {
                var elementIndex = 0
                while (elementIndex < elemente) {
                    val nr = elementIndex++
                    val mitarbeiter = mitarbeiterAusTabelle(__parser.getValue(nr, "Mitarbeiter ID", true)).mitarbeiter
                    val mitarbeiterName = EntityUtils.anzeigename(mitarbeiter)
                    val mitarbeiterId = BackendId(mitarbeiter.mid)
                    val vergangeneTage = __parser.getValue(nr, "Vergangene Tage", true)
                    val uhrzeit = __parser.getValue(nr, "Uhrzeit", true)
                    val seit = this.computeSeitMillis(vergangeneTage, uhrzeit)
                    // An unknown Wunde ID throws NullPointerException here. The catch below only
                    // wraps NoSuchElementException.
                    val wunde = wunden[__parser.getValue(nr, "Wunde ID", true)]!!
                    val wid = wunde.wid!!
                    val id = createWundverlaufId(wid, mitarbeiterName, seit)
                    val bemerkung = __parser.getValue(nr, "Bemerkung", true)
                    val wundversorgung = __parser.getValue(nr, "Wundversorgung", true)
                    val längeStr = __parser.getValue(nr, "Länge (in mm)", true)
                    // A blank cell means no measurement. Non-numeric text throws
                    // NumberFormatException, which is not wrapped as a parse error.
                    val länge = if (längeStr.isNullOrBlank()) null else längeStr.toInt()
                    val breiteStr = __parser.getValue(nr, "Breite (in mm)", true)
                    val breite = if (breiteStr.isNullOrBlank()) null else breiteStr.toInt()
                    val tiefeStr = __parser.getValue(nr, "Tiefe (in mm)", true)
                    val tiefe = if (tiefeStr.isNullOrBlank()) null else tiefeStr.toInt()
                    val erweiterteWunddokuId = __parser.getValue(nr, "Erweiterte Wunddoku ID", false)
                    // A non-blank ID that is missing from the map also yields null.
                    val erweiterteWunddoku = if (erweiterteWunddokuId.isBlank()) null else leseErweiterteWunddokus[erweiterteWunddokuId]
                    val wundverlaufEintragId = __parser.getValue(nr, "PDF", false)
                    // Only an empty cell means no PDF.
                    val pdfOnServer = if (wundverlaufEintragId.isEmpty()) null else BackendId(wundverlaufEintragId)
                    val idsKategorien = ArrayList<String>()
                    var spaltenIndex = 1
                    // Category columns are read as "Kategorie 1", "Kategorie 2" and so on, up to
                    // the first blank cell. Columns after a gap are never read.
                    var idKategorie = __parser.getValue(nr, kategorieSpalte(spaltenIndex), false)
                    while (!idKategorie.isBlank()) {
                        // With an empty street and the "pflegeberichte" category this yields
                        // "keintrag-" plus the hash of the cell text. That format must match the
                        // IDs of the catalog entries filtered below.
                        idsKategorien.add(this.createEintragId(idKategorie, "", "pflegeberichte"))
                        spaltenIndex++
                        idKategorie = __parser.getValue(nr, kategorieSpalte(spaltenIndex), false)
                    }
                    this.linkUiEintraege(__parser, nr, wid)

                    // Entries keep the catalog's order, not the column order. IDs with no matching
                    // catalog entry are dropped without error.
                    val kategorien = pflegeberichte.filter {it.id in idsKategorien}.toTypedArray()

                    val wundgrand = erweiterteWunddoku?.wundgrund
                    val exsudat = erweiterteWunddoku?.exsudat
                    // Without extended wound documentation, every flag becomes false and the other
                    // fields become null. Length, width and depth always come from this row.
                    val wundgeruch = erweiterteWunddoku?.wundgeruch == true
                    val wundrand = erweiterteWunddoku?.wundrand
                    val wundumgebung = erweiterteWunddoku?.wundumgebung
                    val entzündungszeichen = erweiterteWunddoku?.entzündungszeichen == true
                    val wundnaherSchmerz = erweiterteWunddoku?.wundnaherSchmerz == true
                    val rezidiv = erweiterteWunddoku?.rezidiv == true
                    val arztInformiert = erweiterteWunddoku?.arztInformiert == true
                    val anmerkungWundnaherSchmerz = erweiterteWunddoku?.anmerkungWundnaherSchmerz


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
                    // The wound's customer ID is stored per entry. A wound without a kid throws
                    // here.
                    wundVerlaufEinträge.put(wundverlaufEintrag, wunde.kid!!)
                }
            }
        } catch(e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.wundVerlaufEinträgeEinlesen", e)
        }
        return wundVerlaufEinträge
    }

    private val leistungssaetze: Set<CareEntry>
        private get() {
            return leistungEintraege.value
        }

    private val standing: Set<CareEntry>
        private get() {
            return risikoEintraege.value
        }

    /**
     * Example: alter 80 and deltaInTagen -10 give the current moment 80 years and 10 days earlier.
     */
    private fun calculateDate(alter: Int, deltaInTagen: Int): Calendar {
        val heute = Calendar.getInstance()
        heute.add(Calendar.YEAR, -alter)
        heute.add(Calendar.DAY_OF_YEAR, deltaInTagen)
        return heute
    }

    // Akzeptiert "MM/TT/JJJJ" oder "TT.MM.JJJJ"
    @JvmStatic
    fun parseGeburtstag(geburtstag: String): Calendar {
        if (!geburtstag.isBlank()) {
            if (StringUtils.countMatches(geburtstag, "/") == 2) {
                // Trailing empty parts are dropped, so "03/15/" has two slashes but only two parts
                // and falls through to the exception.
                val substrings = Regex("/").split(geburtstag, 0).dropLastWhile { it.isEmpty() }
                if (substrings.size == 3) {
                    // The time of day is kept from now, and only the date fields change. Example:
                    // "03/15/1950" sets month index 2 (March), day 15 and year 1950.
                    return Calendar.getInstance().apply {
                        set(Calendar.MONTH, Integer.parseInt(substrings[0]) - 1)
                        set(Calendar.DAY_OF_MONTH, Integer.parseInt(substrings[1]))
                        set(Calendar.YEAR, Integer.parseInt(substrings[2]))
                    }
                }
            } else if (StringUtils.countMatches(geburtstag, ".") == 2) {
                val substrings = Regex("\\.").split(geburtstag, 0).dropLastWhile { it.isEmpty() }
                if (substrings.size == 3) {
                    // Day comes first here. "15.03.1950" gives the same date as "03/15/1950".
                    return Calendar.getInstance().apply {
                        set(Calendar.DAY_OF_MONTH, Integer.parseInt(substrings[0]))
                        set(Calendar.MONTH, Integer.parseInt(substrings[1]) - 1)
                        set(Calendar.YEAR, Integer.parseInt(substrings[2]))
                    }
                }
            }
        }
        // Reached when the input is blank, has other than exactly two separators, or splits into
        // fewer than three parts. Non-numeric parts fail earlier with NumberFormatException from
        // parseInt.
        throw IllegalArgumentException("Argument 'geburtstag' has invalid format. Was: '$geburtstag'")
    }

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
                    // An empty cell gives no granulation. Any text other than "blass" or "rosig"
                    // gives Granulation(false, false).
                    val granulationBlass = granulationStr == "blass"
                    val granulationRosig = granulationStr == "rosig"
                    val granulation = if (granulationStr.isEmpty()) null else Granulation(granulationBlass, granulationRosig)
                    // Only the exact text "Ja" counts as true, so "ja" or "JA" is false.
                    val epithelisierung = __parser.getValue(nr, "Epithelisierung", true) == "Ja"
                    val fibrin = __parser.getValue(nr, "Fibrin", true) == "Ja"
                    val nekroseStr = __parser.getValue(nr, "Nekrose", true)
                    val nekroseTrocken = nekroseStr == "trocken"
                    val nekroseFeucht = nekroseStr == "feucht"
                    // The same rule applies: empty gives null, and text other than "trocken" or
                    // "feucht" gives both flags false.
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
                    // If an ID repeats, the later row replaces the earlier one.
                    wundgründe.put(id, wundgrund)
                }
            }
        } catch(e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.WundgründeEinlesen", e)
        }
        return wundgründe
    }

    private fun createRisikoId(sid: BackendId, typ: String, grund: String): BackendId {
        // String.hashCode depends only on content, so the same input gives the same ID on every
        // load. The hash can be negative, e.g. "risiko--42".
        return BackendId("risiko-" + (sid.get() + typ + grund).hashCode().toString())
    }

    private fun createEreignisId(sid: BackendId, text: String, seit: Long): BackendId {
        return BackendId("ereignisVerlaufEintrag-" + (sid.get() + text + seit).hashCode().toString())
    }

    /**
     * "leistung" ignores the street. "socis" delegates to the office/flat key, and every other
     * category gets a "keintrag-" hash of name plus street.
     */
    private fun createEintragId(nameOderr: String, strasse: String, kategorie: String): String {
        if (kategorie == "leistung") {
            return createLeistungId(nameOderr)
        } else if (kategorie == "socis") {
            return mapBueroWohnungKey(nameOderr, strasse)
        }
        return "keintrag-" + (nameOderr + strasse).hashCode().toString()
    }

    @JvmStatic
    fun findMitarbeiter(mid: String): Mitarbeiter? {
        // Returns the first match in iteration order, or null if no employee has this mid.
        return alleMitarbeiter.values.firstOrNull { it.mitarbeiter.mid == mid }?.mitarbeiter
    }

    private fun createLeistungId(label: String): String {
        return "leistung-" + label.hashCode().toString()
    }

    private fun createSchulungskundeId(nachname: String, vorname: String): String {
        return "schulungskunde-" + (nachname + vorname).hashCode().toString()
    }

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

    private fun findMitarbeiterSince(seit: Long, label: ChatRoom): HashMap<String, Long> {
        val stundenMitarbeiterUndLetzteÄnderung = HashMap<String, Long>()
        // A room with no cached group yields an empty map.
        val aufgeschrieben = this.cachedKundenGruppen.get(label)
        if (aufgeschrieben != null) {
            for ((mid, letzteÄnderung) in aufgeschrieben) {
                // The cutoff is inclusive. Keys are the employees' mids from the table, so two
                // entries resolving to the same mid keep the later timestamp.
                if (letzteÄnderung >= seit) {
                    stundenMitarbeiterUndLetzteÄnderung.put(mitarbeiterAusTabelle(mid).mitarbeiter.mid, letzteÄnderung)
                }
            }
        }
        return stundenMitarbeiterUndLetzteÄnderung
    }

}

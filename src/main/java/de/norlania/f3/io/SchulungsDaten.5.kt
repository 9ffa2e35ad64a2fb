package de.norlania.f3.io

import app.helpers.CinHelper
import app.http.HttpException
import app.util.CsvParser
import app.util.DateHelper
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.DokumentationsEintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Kundeninfo
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.ParseMassnahmeFuerTerminResult
import de.norlania.f3.models.ParseTerminDokuProKundeResult
import de.norlania.f3.models.ParseTerminResult
import de.norlania.f3.models.cupboard.GelesenStatus
import de.norlania.f3.models.cupboard.Kostentraeger
import de.norlania.f3.models.cupboard.MassnahmeZiel
import de.norlania.f3.models.cupboard.Mitarbeiter
import de.norlania.f3.models.cupboard.Termin
import de.norlania.f3.models.cupboard.TerminKundenBewilligung
import de.norlania.f3.models.cupboard.wunddoku.Details
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SortedMap
import java.util.UUID

object SchulungsDaten {
    @Throws(HttpException::class)
    private fun loadKostentraeger(): HashMap<String, Kostentraeger> {
        val tag = "SchulungsDaten.kostentraegerEinlesen"
        val csv = openSheet("kostentraeger", tag)
        val result = HashMap<String, Kostentraeger>()
        try {
            val maxRow = csv.rowCount
            if (maxRow > 0) {
                for (row in 0..maxRow - 1) {
                    // Ids get the "Kostentraeger_" prefix to form the map key. A repeated ID
                    // overwrites the earlier row.
                    val id = "Kostentraeger_" + readCellText(csv, row, "ID", true)
                    val bez = readCellText(csv, row, "Name", false)
                    val strasse = readCellText(csv, row, "Straße und Hausnummer", false)
                    val plz = readCellText(csv, row, "PLZ", false)
                    val ort = readCellText(csv, row, "Ort", false)
                    val k = Kostentraeger(BackendId(id), bez, strasse, plz, ort)
                    result[id] = k
                }
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError(tag, ex)
        }
        return result
    }

    @JvmStatic
    public fun getMitarbeiterByRaum(roomKey: String): MutableList<Mitarbeiter> {
        val result = mutableListOf<Mitarbeiter>()

        val gruppen = cachedKundenGruppen

        // The first group whose key matches the room is used. An unknown room yields an empty
        // list.
        val key = cachedKundenGruppen.keys.firstOrNull { it.key == roomKey }

        if (key != null) {
            val ma = gruppen.get(key)
            // Each pair's first element is looked up as an employee.
            ma?.forEach { result.add(findMitarbeiter2(it.first).mitarbeiter) }

        }

        return result
    }

    private fun findKunde(kid: BackendId): Kunde {
        // Linear scan over the cached entries. When no entry has this kid, it throws
        // NoSuchElementException instead of returning null.
        return (cachedEntries.values.firstOrNull { it.kunde.kid == kid }
                ?: throw NoSuchElementException("Kunde mit kid '$kid' nicht gefunden!")).kunde
    }

    // Copies the customer info, replacing the text, the formatted date and the value set
    private fun kopiereKundeninfo(kundeninfo: Kundeninfo, text: String, werte: HashSet<String>, stand: Calendar): Kundeninfo {
        // Formatted as a two-digit day and month and a four-digit year, separated by dots.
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
    public val getVergangeneTageSpalte: (Int?) -> String = VitalValueIdLabel
    public val getUhrzeitSpalte: (Int?) -> String = VitalMeasurementLabel
    private val getAnhangIdSpalte: (Int?) -> String = ZielLabel

    public fun appendLeistungHinweis(hinweis: StringBuilder, leistung: String, anzahl: String) {
        // A blank service leaves the builder unchanged, and no separator is added.
        if (!leistung.isBlank()) {
            if (!hinweis.isBlank()) {
                hinweis.append('\n')
            }
            // A blank quantity counts as 1. toInt throws NumberFormatException for non-numeric
            // text, including text with surrounding spaces.
            val menge2 = if (!anzahl.isBlank()) {
                anzahl.toInt()
            } else {
                1
            }
            // The prefix is only written for quantities above 1, so "0" or a negative quantity
            // prints the bare service. For example, "Waschen" with "3" appends "3x Waschen", and a
            // later call first adds a newline.
            if (menge2 > 1) {
                hinweis.append(menge2).append("x ")
            }
            hinweis.append(leistung)
        }
    }

    public fun loadTerminKundenBewilligungen(): HashMap<String, TerminKundenBewilligung> {
        val tag = "SchulungsDaten.terminKundenBewilligungenEinlesen"
        val csv = openSheet("termin-kundenbewilligungen", tag)
        val result = HashMap<String, TerminKundenBewilligung>()
        val ziele = loadMassnahmeZiele()
        try {
            val maxRow = csv.rowCount
            if (maxRow > 0) {
                for (row in 0..maxRow - 1) {
                    // Keys get the "TerminKundenBewilligung_" prefix. A repeated ID keeps only the
                    // last row.
                    val id = "TerminKundenBewilligung_" + readCellAlt(csv, row, "ID", true)
                    val kundeRef = readCellAlt(csv, row, getKundeIdSpalte(null), true)
                    // An unknown customer reference throws NoSuchElementException, which is turned
                    // into a parse error below.
                    val kunde = findKundeEintrag(kundeRef).kunde
                    val massnahmenZiele = mutableListOf<MassnahmeZiel>()
                    var zielId = readCellAlt(csv, row, getMassnahmeZielSpalte(1), false)
                    var zielNummer = 1
                    // Goal columns are read until the first blank one
                    while (!zielId.isBlank()) {
                        // Goal ids with no match in ziele are dropped without an error. Only the
                        // goals that are found end up in the approval.
                        val ziel = ziele["MassnahmeZiel_" + zielId]
                        if (ziel != null) {
                            massnahmenZiele.add(ziel)
                        }
                        zielNummer++
                        zielId = readCellAlt(csv, row, getAnhangIdSpalte(zielNummer), false)
                    }
                    result[id] = TerminKundenBewilligung.vomServer(kunde.kid, massnahmenZiele)
                }
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError(tag, ex)
        }
        return result
    }

    public fun loadLeistungen(): SortedMap<String, Leistung> {
        val csv = openSheet("leistungskataloge", "SchulungsDaten.leistungenEinlesen")
        val result = HashMap<String, Leistung>()
        val maxRow = csv.rowCount
        if (maxRow > 0) {
            for (row in 0..maxRow - 1) {
                val leistungId = readCellCode(csv, row, "ID Leistung", true)
                val leistungKurzbezeichner = readCellCode(csv, row, "Kurzbezeichner Leistung", true)
                val leistungBezeichner = readCellCode(csv, row, "Bezeichner", true)
                val kostentraeger = ArrayList<Kostentraeger>()
                var kostentraegerId = readCellCode(csv, row, getKostentraegerIdSpalte(1), false)
                var kostentraegerNummer = 1
                // Cost carrier columns are read until the first blank id
                while (!kostentraegerId.isBlank()) {
                    val kostentraegerBezeichner = readCellCode(csv, row, getKostentraegerBezeichnerSpalte(kostentraegerNummer), false)
                    // An id with a blank label adds no cost carrier, but the scan goes on to the
                    // next numbered pair.
                    if (!kostentraegerBezeichner.isBlank()) {
                        kostentraeger.add(Kostentraeger(BackendId(kostentraegerId), kostentraegerBezeichner))
                    }
                    kostentraegerNummer++
                    kostentraegerId = readCellCode(csv, row, getKostentraegerIdSpalte(kostentraegerNummer), false)
                }
                val eintragId = createEintragId(leistungKurzbezeichner, leistungBezeichner, "leistung")
                // When no cost carrier was found, null is passed rather than an empty array.
                val kostentraegerArray = if (kostentraeger.isNotEmpty()) kostentraeger.toTypedArray() else null
                // A repeated leistungId overwrites the earlier row.
                result[leistungId] = Leistung(eintragId, leistungKurzbezeichner, 1, kostentraegerArray, false)
            }
        }
        // Keys are sorted as strings, so "10" comes before "9".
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

    public fun <S, T> requireEntry(
            tid: S,
            map: SortedMap<S, T>,
            elementName: String): T {
        val result = map[tid]
        // A key mapped to a null value is treated the same as a missing key.
        if (result == null) {
            throw NoSuchElementException(
                    elementName + " mit Tabellen-ID '$tid' nicht gefunden!")
        }
        return result
    }

    @Throws(HttpException::class)
    private fun loadExsudatDetails(): HashMap<String, Details> {
        val tag = "SchulungsDaten.ExsudatDetailsEinlesen"
        val csv = openSheet("exsudat-details", tag)
        val result = HashMap<String, Details>()
        try {
            val maxRow = csv.rowCount
            if (maxRow > 0) {
                for (row in 0..maxRow - 1) {
                    val exid = readCellKey(csv, row, "ID", true)
                    // Only the exact text "Ja" counts as true, so "ja" or "JA" reads as false.
                    val klar = readCellKey(csv, row, "Klar", true) == "Ja"
                    val trueb = readCellKey(csv, row, "Trüb", true) == "Ja"
                    val serös = readCellKey(csv, row, "Serös", true) == "Ja"
                    val gelb = readCellKey(csv, row, "Gelb/Eitrig", true) == "Ja"
                    val e = Details(klar, trueb, serös, gelb)
                    result[exid] = e
                }
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError(tag, ex)
        }
        return result
    }

    fun loadTermine(): Set<ParseTerminResult> {
        val tag = "SchulungsDaten.termineEinlesen"
        val csv = openSheet("termine", tag)
        val termine = mutableSetOf<ParseTerminResult>()
        val maxRow = csv.rowCount
        if (maxRow > 0) {
            for (row in 0..maxRow - 1) {
                val title = readCellAlt3(csv, row, "Titel", true)
                val mid = readCellAlt3(csv, row, "Mitarbeiter ID", true)
                val mitarbeiter = CinHelper.mitarbeiterName(findMitarbeiter2(mid).mitarbeiter)

                val beginnSeitTagen = readCellAlt3(csv, row, "Beginn Vergangene Tage", true)
                val beginnUhrzeit = readCellAlt3(csv, row, "Beginn Uhrzeit", true)
                // The start time is built from a number of days in the past plus a time of day.
                // The end time below is built the same way.
                val beginn = computeSeitMillis(beginnSeitTagen, beginnUhrzeit)

                val endeSeitTagen = readCellAlt3(csv, row, "Ende Vergangene Tage", true)
                val endeUhrzeit = readCellAlt3(csv, row, "Ende Uhrzeit", true)
                val ende = computeSeitMillis(endeSeitTagen, endeUhrzeit)

                val ziel = readCellAlt3(csv, row, "Ziel", true)

                val kundenInfos = mutableListOf<TerminKundenBewilligung>()
                val dokumentationsEintraege = mutableListOf<ParseTerminDokuProKundeResult>()

                // One approval and one documentation entry per filled customer column
                var anhang_nummer = 1
                // Customer columns are scanned for as long as the header has them, not until the
                // first blank cell. A blank cell is skipped and the next numbered column is still
                // read.
                while (csv.hasColumn(getKundeIdSpalte(anhang_nummer))) {
                    val kundeRef = readCellAlt3(csv, row, getKundeIdSpalte(anhang_nummer), false)
                    if (!kundeRef.isBlank()) {

                        // The same UUID becomes the goal's BackendId and, prefixed as
                        // refid_<uuid>, the reference shared by the goal and its
                        // DokumentationsEintrag. Every call generates new ids, so results from two
                        // loads never share ids.
                        val ref = UUID.randomUUID().toString()
                        val refid = "refid_$ref"
                        val kundeId = findKundeEintrag(kundeRef).kunde.kid

                        val mid = BackendId(UUID.randomUUID().toString())

                        val massnahmenZiele = listOf(
                                MassnahmeZiel.dokumentationsInhaltVomServer(mid, BackendId(ref), null, refid, ziel, null, null))

                        val terminKundenBewilligung = TerminKundenBewilligung.vomServer(kundeId, massnahmenZiele)

                        kundenInfos.add(terminKundenBewilligung)

                        val dokumentationsEintraege2 = setOf(DokumentationsEintrag(refid, null))
                        val massnahmenNummer = emptySet<ParseMassnahmeFuerTerminResult>()

                        dokumentationsEintraege.add(ParseTerminDokuProKundeResult(kundeId, mid, dokumentationsEintraege2, massnahmenNummer))
                    }
                    anhang_nummer++
                }

                val terminId = UUID.randomUUID().toString()
                // The outer employee id mid is used here. The mid declared inside the customer
                // loop is a separate, freshly generated id for the measure goal.
                val terminTerminKundenbewilligung = Termin.vomServer(BackendId(terminId), BackendId(mid), mitarbeiter, false, kundenInfos, title, DateHelper.formatIsoTimestamp(beginn), DateHelper.formatIsoTimestamp(ende))

                val ergebnis = ParseTerminResult(terminTerminKundenbewilligung, dokumentationsEintraege)

                termine.add(ergebnis)

            }
        }
        return termine
    }

    public fun buildGelesenStatusList(): GelesenStatusSyncRequestGroup {
        val ergebnis = mutableListOf<GelesenStatusSyncRequest>()

        // One request is added per pair of entry and reading employee, each with its own random
        // id. The first three loops mark notes, the fourth events and the fifth measures.
        for (eintrag in leistungEintraege) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                // The !! throws NullPointerException when the tabellenId has no entry or the entry
                // has no notiz. The same holds for the other four loops.
                val referenzId = eintraege.get(eintrag.tabellenId)?.notiz?.ntzid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.NOTIZ
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        for (eintrag in mitarbeiterZuordnungen) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = eintraegeS.get(eintrag.tabellenId)?.notiz?.ntzid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.NOTIZ
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        for (eintrag in cachedBewerter) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = eintraegeT.get(eintrag.tabellenId)?.notiz?.ntzid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.NOTIZ
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        for (eintrag in risikoEintraege) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = notizenByName.get(eintrag.tabellenId)?.eintrag?.evid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.EREIGNIS
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }

        for (eintrag in ereignisZuordnungen) {
            for (mitarbeiter in eintrag.gelesenVonMitarbeiter) {
                val gelesenId = UUID.randomUUID().toString()
                val referenzId = massnahmenByName.get(eintrag.tabellenId)?.manid!!
                val personalId = BackendId(mitarbeiter.mid)
                val type = GelesenStatus.Type.MASSNAHME
                ergebnis.add(
                        GelesenStatusSyncRequest(gelesenId, referenzId, personalId, type))
            }
        }
        // Spread into the vararg constructor in the order the requests were collected.
        return GelesenStatusSyncRequestGroup(*ergebnis.toTypedArray())
    }

}

package de.norlania.f3.io

import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoKategorie
import de.norlania.f3.models.cupboard.RisikoMatrix
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import de.norlania.f3.models.cupboard.SisAnhangFoto
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung
import de.norlania.f3.models.idToString
import de.norlania.f3.models.ui.PhotoUrl
import app.helpers.CinHelper
import app.http.HttpException
import app.util.CsvParser
import app.util.DateHelper
import java.util.NoSuchElementException
import java.util.SortedMap

/**
 * Builds model objects from CSV sheets. The caches below are lateinit, so calling any getter
 * before they are assigned throws UninitializedPropertyAccessException.
 */
object SchulungsDaten {

    // *****************************************************************************************************************

    private fun readMassnahmeCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
        return csv.getValue(row, column, required)
    }

    // liefert den Spaltennamen zur laufenden Nummer einer Spalte
    private val columnNameByIndex: (Int) -> String = WundfotoLabel::label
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

    private fun buildCsvFileName(fileName: String): String {
        // fileSuffix goes before the extension. For example, "wundumgebung" with suffix "_x" gives
        // "wundumgebung_x.csv". fileSuffix is lateinit and must be set before the first call.
        return fileName + fileSuffix + ".csv"
    }

    @Throws(HttpException::class)
    private fun loadRisikoMatrixKategorien(): HashMap<String, RisikoMatrixKategorie> {
        val file = "risikomatrix-kategorien"
        fun readRisikoMatrixKategorieCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.RisikoMatrixKategorienEinlesen")

        val risikoMatrixKategorien = HashMap<String, RisikoMatrixKategorie>()
        try {
            // An empty sheet gives an empty map, not an error.
            for (row in 0 until csv.rowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung

                val id = readRisikoMatrixKategorieCell(csv, row, "ID", required = true)
                val typToken = readRisikoMatrixKategorieCell(csv, row, "Token", required = true)
                val ausgewaehlt = readRisikoMatrixKategorieCell(csv, row, "Auswahl", required = true)
                // The column must exist, but an empty cell is allowed and is stored as null, not
                // as an empty string.
                val freitext = readRisikoMatrixKategorieCell(csv, row, "Freitext", required = true).let {
                    if(it.isEmpty()) null else it
                }

                val due = RisikoMatrixKategorie.Type.fromToken(typToken)
                // Only the exact text "Ja" counts as true. "ja", "JA", an empty cell or any other
                // value is false.
                val ausgewaeltBool = ausgewaehlt == "Ja"
                // A repeated ID overwrites the earlier row, so the last row with that ID wins.
                risikoMatrixKategorien[id] = RisikoMatrixKategorie(due, ausgewaeltBool, null, null, freitext)
            }

        } catch (ex: NoSuchElementException) {
            // A NoSuchElementException on any row discards every row read so far. It is rethrown
            // as a parse error tagged with this context name.
            throw createParseError("SchulungsDaten.RisikoMatrixKategorienEinlesen", ex)
        }
        return risikoMatrixKategorien
    }

    @Throws(HttpException::class)
    private fun loadRisikoMatrixThemenfelder(): HashMap<String, RisikoMatrixThemenfeld> {
        val file = "risikomatrix-themenfelder"
        fun readThemenfeldCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.RisikoMatrixThemenfelderEinlesen")

        val risikoMatrixThemenfelder = HashMap<String, RisikoMatrixThemenfeld>()
        try {
            for (row in 0 until csv.rowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung
                val kategorien = loadRisikoMatrixKategorien()
                val id = readThemenfeldCell(csv, row, "ID", required = true)

                val dekubitusGefaehrdetId = readThemenfeldCell(csv, row, "Dekubitus ID", required = true)
                // A blank ID gives null. A non-blank ID that is missing from kategorien also gives
                // null, because the HashMap lookup returns null, so a mistyped ID passes silently.
                val dekubitusGefaehrdet = if (dekubitusGefaehrdetId.isBlank()) null else kategorien[dekubitusGefaehrdetId]
                val sturzId = readThemenfeldCell(csv, row, "Sturz ID", required = true)
                val sturz = if (sturzId.isBlank()) null else kategorien[sturzId]
                val bestehendeInkontinenzId = readThemenfeldCell(csv, row, "Inkontinenz ID", required = true)
                val bestehendeInkontinenz = if (bestehendeInkontinenzId.isBlank()) null else kategorien[bestehendeInkontinenzId]
                val schmerzId = readThemenfeldCell(csv, row, "Schmerz ID", required = true)
                val schmerz = if (schmerzId.isBlank()) null else kategorien[schmerzId]
                val ernaehrungId = readThemenfeldCell(csv, row, "Ernährung ID", required = true)
                val ernaehrung = if (ernaehrungId.isBlank()) null else kategorien[ernaehrungId]
                val sonstigesId = readThemenfeldCell(csv, row, "Sonstiges ID", required = true)
                val sonstiges = if (sonstigesId.isBlank()) null else kategorien[sonstigesId]

                val risikoMatrixThemenfeld = RisikoMatrixThemenfeld(dekubitusGefaehrdet, sturz, bestehendeInkontinenz, schmerz, ernaehrung, sonstiges)
                risikoMatrixThemenfelder[id] = risikoMatrixThemenfeld
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.RisikoMatrixThemenfelderEinlesen", ex)
        }
        return risikoMatrixThemenfelder
    }

    @Throws(HttpException::class)
    private fun loadRisikoMatrizen(): HashMap<String, RisikoMatrix> {
        val file = "risikomatrix"
        fun readMatrixCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.RisikoMatrizenEinlesen")

        val risikoMatrizen = HashMap<String, RisikoMatrix>()
        try {
            for (row in 0 until csv.rowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung
                val risikoMatrixThemenfelder = loadRisikoMatrixThemenfelder()
                val id = readMatrixCell(csv, row, "ID", required = true)

                val kognitiveUndKommunikativeFaehigkeitenId = readMatrixCell(csv, row, "Kognitive und kommunikative Fähigkeiten ID", required = true)
                // As with the Kategorien, a blank or unknown Themenfeld ID both end up as null
                // here.
                val kognitiveUndKommunikativeFaehigkeiten = if (kognitiveUndKommunikativeFaehigkeitenId.isBlank()) null else risikoMatrixThemenfelder[kognitiveUndKommunikativeFaehigkeitenId]
                val mobilitaetUndBeweglichkeitId = readMatrixCell(csv, row, "Mobilität und Beweglichkeit ID", required = true)
                val mobilitaetUndBeweglichkeit = if (mobilitaetUndBeweglichkeitId.isBlank()) null else risikoMatrixThemenfelder[mobilitaetUndBeweglichkeitId]
                val krankheitsbezogeneAnforderungenUndBelastungenId = readMatrixCell(csv, row, "Krankheitsbezogene Anforderungen und Belastungen ID", required = true)
                val krankheitsbezogeneAnforderungenUndBelastungen = if (krankheitsbezogeneAnforderungenUndBelastungenId.isBlank()) null else risikoMatrixThemenfelder[krankheitsbezogeneAnforderungenUndBelastungenId]
                val selbstversorgungId = readMatrixCell(csv, row, "Selbstversorgung ID", required = true)
                val selbstversorgung = if (selbstversorgungId.isBlank()) null else risikoMatrixThemenfelder[selbstversorgungId]
                val lebenInSozialenBeziehungenId = readMatrixCell(csv, row, "Leben in sozialen Beziehungen ID", required = true)
                val lebenInSozialenBeziehungen = if (lebenInSozialenBeziehungenId.isBlank()) null else risikoMatrixThemenfelder[lebenInSozialenBeziehungenId]

                val risikoMatrix = RisikoMatrix(kognitiveUndKommunikativeFaehigkeiten, mobilitaetUndBeweglichkeit, krankheitsbezogeneAnforderungenUndBelastungen, selbstversorgung, lebenInSozialenBeziehungen)
                risikoMatrizen[id] = risikoMatrix
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.RisikoMatrizenEinlesen", ex)
        }
        return risikoMatrizen
    }

    @Throws(HttpException::class)
    private fun loadWundumgebungen(): HashMap<String, Wundumgebung> {
        val file = "wundumgebung"
        fun readTrainingCell(csv: CsvParser, row: Int, column: String, required: Boolean): String {
            return csv.getValue(row, column, required)
        }

        val csv = openSheet(file, "SchulungsDaten.WundumgebungenEinlesen")

        val wundumgebungen = HashMap<String, Wundumgebung>()
        try {
            for (row in 0 until csv.rowCount()) {
                // Info: alle Spalten sind 'required'. Asserts erledigen die Prüfung

                val id = readTrainingCell(csv, row, "ID", required = true)
                // The same rule applies to every flag: only exact "Ja" is true.
                val hautIntakt = readTrainingCell(csv, row, "Haut Intakt", required = true) == "Ja"
                val geroetet = readTrainingCell(csv, row, "Gerötet", required = true) == "Ja"
                val geschwollen = readTrainingCell(csv, row, "Geschwollen", required = true) == "Ja"
                val trockenSchuppig = readTrainingCell(csv, row, "Trocken / Schuppig", required = true) == "Ja"
                val feuchtMazeriert = readTrainingCell(csv, row, "Feucht / Mazeriert", required = true) == "Ja"
                val erwaermt = readTrainingCell(csv, row, "Erwärmt", required = true) == "Ja"
                val blasenbildung = readTrainingCell(csv, row, "Blasenbildung", required = true) == "Ja"
                val taschenbildung = readTrainingCell(csv, row, "Taschenbildung", required = true) == "Ja"
                val juckreiz = readTrainingCell(csv, row, "Juckreiz", required = true) == "Ja"
                val anmerkung = readTrainingCell(csv, row, "Anmerkung", required = true).let {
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

    @Throws(HttpException::class)
    private fun loadRisikoVerlaufEintraege(risiken: HashMap<String, Risiko>): HashMap<RisikoVerlaufEintrag, BackendId> {
        val csv = openSheet("verlauf-beratung-prophylaxe", "SchulungsDaten.risikoVerlaufEinträgeEinlesen")

        // Verlaufseintrag -> Kunden-ID des zugehörigen Risikos
        val risikoVerlaufEintraege = HashMap<RisikoVerlaufEintrag, BackendId>()
        try {
            for (row in 0 until csv.rowCount()) {
                val midString = readRisikoVerlaufCell(csv, row, "Mitarbeiter ID", required = true)
                val mitarbeiterName = CinHelper.mitarbeiterName(findMitarbeiter2(midString).mitarbeiter)
                val vergangeneTage = readRisikoVerlaufCell(csv, row, "Vergangene Tage", required = true)
                val uhrzeit = readRisikoVerlaufCell(csv, row, "Uhrzeit", required = true)
                val seitMillis = computeSeitMillis(vergangeneTage, uhrzeit)
                val seit = DateHelper.format(seitMillis)
                // An unknown Risiko ID makes the lookup null and `!!` throws NullPointerException,
                // which is not the NoSuchElementException caught below, so it leaves this method
                // as is instead of as a parse error. The same holds for a Risiko whose rid or kid
                // is null.
                val risiko = risiken[readRisikoVerlaufCell(csv, row, "Risiko ID", required = true)]!!
                val rid = risiko.rid!!
                // The ID is a hash of rid, employee name and time, so the same risk, employee and
                // time always give the same ID on every load, because String.hashCode is fixed by
                // the JVM spec.
                val id = createRisikoVerlaufId(rid, mitarbeiterName, seitMillis)
                val beschreibung = readRisikoVerlaufCell(csv, row, "Beschreibung", required = true)
                val eintrag = RisikoVerlaufEintrag.vomServer(id, rid, BackendId(midString), mitarbeiterName, seit, beschreibung, arrayOf<RisikoKategorie>())
                risikoVerlaufEintraege[eintrag] = risiko.kid!!
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.risikoVerlaufEinträgeEinlesen", ex)
        }
        return risikoVerlaufEintraege
    }

    /**
     * Reads photo IDs from the row's photo columns, starting at column index 1, and stops at the
     * first blank cell. Columns after a gap are never read. Each ID must match an entry in
     * getUiEintraege(), otherwise `!!` throws NullPointerException.
     */
    private fun linkUiEintraege(csv: CsvParser, row: Int, id: BackendId) {
        // A LinkedHashSet keeps column order and drops a photo listed twice in one row.
        val fotos = LinkedHashSet<PhotoUrl>()
        var columnIndex = 1
        var fotoId = readMassnahmeCell(csv, row, columnNameByIndex(columnIndex), required = false)
        while(fotoId.isNotBlank()){
            // Searches the whole photo set for each column, and the first match wins.
            val foto = getUiEintraege().firstOrNull{it.thirdId == BackendId(fotoId)}!!
            fotos.add(foto)
            columnIndex++
            fotoId = readMassnahmeCell(csv, row, columnNameByIndex(columnIndex), required = false)
        }
        // Photos for an id that already has a set are added to it rather than replacing it, so
        // several rows for one id add up. sichtbarkeiten must be assigned before this runs.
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
        // "Büro" and "Wohnung" map to fixed keys and ignore wert. Any other area gets a hash of
        // area + wert with no separator, so ("a", "bc") and ("ab", "c") give the same key. For
        // example, area "a" with wert "b" hashes "ab" to 97*31+98 = 3105, giving "keintrag-3105".
        // A negative hash gives a key with a double dash.
        return when(stammdatenEintragBereich){
            "Büro"-> "buero"
            "Wohnung"->"wohnung"
            else->{
                "keintrag-"+(stammdatenEintragBereich + wert).hashCode().toString()
            }
        }
    }

    private val zielLabel: (Int) -> String = ZielLabel::label
    // *****************************************************************************************************************
    // Caches

    private lateinit var leistungen: CachedValue<SortedMap<String, Leistung>>
    private lateinit var cachedTaetigkeitstypen: CachedValue<SortedMap<String, Katalog>>
    private lateinit var katalogeintraege: CachedValue<SortedMap<String, Katalogeintrag>>
    private lateinit var arten: CachedValue<SortedMap<String, Katalogeintrag>>
    private lateinit var katalogCache: CachedValue<SortedMap<String, Katalog>>


    private lateinit var cachedUiBuckets: CachedValue<Set<PhotoUrl>>
    private lateinit var sichtbarkeiten: MutableMap<BackendId, MutableSet<PhotoUrl>>
    private lateinit var artikelCache: CachedValue<Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>>>
    private lateinit var bewilligungsCache: CachedValue<Map<String, Set<SisAnhangFoto>>>
    private lateinit var cachedMediPlans: CachedValue<HashMap<Kunde, Set<MediPlanErfassung>>>
    private lateinit var massnahmenCache: CachedValue<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>>

    /**
     * If two plans hold a Massnahme with the same name, toMap keeps the last one. The result is
     * sorted by name in String's natural, case-sensitive order.
     */
    private fun getMassnahmenByName(): SortedMap<String, Massnahme> {
            return getMassnahmenplanungen().values.flatMap {
                it.map { (name, massnahme) -> name to massnahme }
            }.toMap().toSortedMap()
    }

    /**
     * As with Massnahmen, a repeated name keeps only the last entry, and the keys are sorted
     * case-sensitively.
     */
    private fun getNotizenByName(): SortedMap<String, EreignisEintrag> {
        return getEintraegeT().values.flatMap {
            loadVerlaufEreignisse(it.gelesen).toList()
        }.toMap().toSortedMap()
    }

    // =================================================================================================================

    private lateinit var bewilligungsCache2: CachedValue<Set<CareEntry>>
    private lateinit var fileSuffix: String

    /**
     * A null verlaufsNr counts as an empty string, so null and "" give the same ID. IDs are hashes
     * of the joined parts, so equal inputs always give equal IDs.
     */
    private fun createWundeId(wundenComponenten: BackendId, path: String, verlaufsNr: String?, wunde: String): BackendId {
        return BackendId("wunde-" + (wundenComponenten.get() + path + (verlaufsNr ?: "") + wunde).hashCode())
    }

    private fun createPflegeberichtKey(mediplanComponent: BackendId, path: String, verlaufsNr: String, pflegeberichtType: String): String {
        return "pflegebericht-" + (idToString(mediplanComponent) + path + verlaufsNr + pflegeberichtType).hashCode()
    }

    /**
     * The same hash scheme as createWundeId, with its own prefix so that IDs of different kinds
     * stay apart.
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

    @JvmStatic
    fun findMitarbeiterLabelByMid(mid: String): String {
        // Returns the tour of the first entry whose mid matches, or an empty string when none
        // matches.
        return SchulungsDaten.getMitarbeiterMap().values.firstOrNull {it.mitarbeiter.mid == mid}?.tour ?: ""
    }
    @JvmStatic
    fun findMitarbeiterNameByMid(mid: String): String {
        // Returns the nummer of the first entry whose mid matches, or an empty string when none
        // matches.
        return SchulungsDaten.getMitarbeiterMap().values.firstOrNull {it.mitarbeiter.mid == mid}?.nummer ?: ""
    }
    /**
     * Mitarbeiter assignments come first, then the Bewerter entries, in that order.
     */
    private fun collectUiEintraege(): List<CareEntry> {
        return listOf(
            SchulungsDaten.getMitarbeiterZuordnungen(),
            SchulungsDaten.getCachedBewerter(),
        ).flatten()
    }

    private fun getKatalogeintraege(): SortedMap<String, Katalogeintrag> {
        return SchulungsDaten.katalogeintraege.value
    }
    private fun getKatalogeintraegeAll(): SortedMap<String, Katalogeintrag> {
        return SchulungsDaten.arten.value
    }

    private fun getLeistungen(): SortedMap<String, Leistung> {
        return SchulungsDaten.leistungen.value
    }

    private fun getTaetigkeitstypen(): SortedMap<String, Katalog> {
        return SchulungsDaten.cachedTaetigkeitstypen.value
    }

    private fun getUiEintraege(): Set<PhotoUrl> {
        return SchulungsDaten.cachedUiBuckets.value
    }

    private fun getSisAnhangFotos(): Map<String, Set<SisAnhangFoto>> {
        return SchulungsDaten.bewilligungsCache.value
    }

    private fun getSisAnhaenge(): Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>> {
        return SchulungsDaten.artikelCache.value
    }

}

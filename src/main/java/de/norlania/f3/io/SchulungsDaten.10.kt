package de.norlania.f3.io

import android.app.Instrumentation
import c.j.l.d_2
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.ChatNachricht
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.ParseTerminResult
import de.norlania.f3.models.cupboard.Bewilligung
import de.norlania.f3.models.cupboard.BewilligungsBudget
import de.norlania.f3.models.cupboard.Kontakt
import de.norlania.f3.models.cupboard.Kontaktfeld
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.MassnahmeZiel
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.SisAnhangFoto
import de.norlania.f3.models.cupboard.VitalwertAttribut
import de.norlania.f3.models.cupboard.WundFoto
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.ui.ChatRoom
import app.http.HttpException
import app.util.DateHelper
import lib.app.common.helpers.nullIfBlank
import java.util.HashSet
import java.util.NoSuchElementException
import java.util.SortedMap
import java.util.UUID

/**
 * Each load function opens its sheet again on every call, and dependent sheets are re-read with
 * it.
 */
class SchulungsDaten private constructor() {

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

        val csvFile = openSheet("bewilligungen", "SchulungsDaten.bewilligungenEinlesen")

        val resultMap = HashMap<Kunde, MutableSet<Bewilligung>>()
        // Dependent sheets are read once per call, before the row loop, and not once per row.
        val mz = loadMassnahmeZiele()
        val bb = loadBewilligungsbudgets()
        val abrechnungsregeln = readAbrechnungsregeln()

        try {
            var row = 0
            val rowCount = csvFile.rowCount
            // The do-while runs only when rows exist, so an empty sheet returns an empty map.
            if (rowCount > 0) do {
                val cellValue = "Bewilligung_${readMatrixCell(csvFile, row, "ID", true)}"
                val kundeId = readMatrixCell(csvFile, row, kundeIdColumn(null), true)
                val kunde = findKunde(kundeId).kunde
                // A blank cell gives no start date. Otherwise the day count is paired with the
                // fixed time 00:00 before formatting.
                val gueltigVon = nullIfBlank(readMatrixCell(csvFile, row, "Gültig Von Vergangene Tage", false))?.let {
                    DateHelper.formatDate(computeSeitMillis(it, "00:00"))
                }
                val gueltigBis = nullIfBlank(readMatrixCell(csvFile, row, "Gültig Bis Vergangene Tage", false))?.let {
                    DateHelper.formatDate(computeSeitMillis(it, "00:00"))
                }
                val kostenträgerId = BackendId(readMatrixCell(csvFile, row, kostentraegerIdColumn(null), true))
                val kostenträger = readMatrixCell(csvFile, row, kostentraegerBezeichnerSpalte(null), true)
                val rechtskreis = readMatrixCell(csvFile, row, "Rechtskreis", false)
                val bewilligungsbudgets = mutableListOf<BewilligungsBudget>()
                val massnahmenZiele = mutableListOf<MassnahmeZiel>()
                var index = 1
                val spaltenNameBewilligungsBudget = budgetColumn(1)
                var cellValueBudget = readMatrixCell(csvFile, row, spaltenNameBewilligungsBudget, false)
                // Budget columns are numbered from 1 ("Budget ID 1", "Budget ID 2", ...). Reading
                // stops at the first blank cell, so a gap hides every later column.
                while (!cellValueBudget.isBlank()) {
                    // Budget keys carry the "Budget_" prefix set in loadBewilligungsbudgets, so
                    // the raw cell value is prefixed before the lookup. IDs with no matching
                    // budget are dropped without notice.
                    bb["Budget_$cellValueBudget"]?.let { bewilligungsbudgets.add(it) }
                    index++
                    cellValueBudget = readMatrixCell(csvFile, row, budgetColumn(index), false)
                }
                var indexZ = 1
                var cellValueMZ = readMatrixCell(csvFile, row, massnahmeZielColumn(indexZ), false)
                // Same scheme for "MassnahmeZiel ID n": the first blank column ends the list, and
                // unknown IDs are skipped.
                while (!cellValueMZ.isBlank()) {
                    mz["MassnahmeZiel_$cellValueMZ"]?.let { massnahmenZiele.add(it) }
                    indexZ++
                    cellValueMZ = readMatrixCell(csvFile, row, massnahmeZielColumn(indexZ), false)
                }

                val abrechnungsregelId = "Abrechnungsregeln_${readMatrixCell(csvFile, row, "Abrechnungsregeln ID", false)}"
                val abrechnungsregel = if (abrechnungsregelId.isBlank()) null
                else abrechnungsregeln[abrechnungsregelId]

                // Approvals are grouped per Kunde, which serves as the HashMap key. The set always
                // exists after this check, so the !! below cannot fail.
                if (null == resultMap[kunde])
                    resultMap[kunde] = mutableSetOf()
                resultMap[kunde]!!.add(
                    Bewilligung.vomServer(
                        id = BackendId(cellValue),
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
        get() = vitalwertAttribute.value

    /**
     * Liest die Kataloge aus [datei] und ordnet jedem Katalog die Einträge aus [inhalte] zu,
     * deren Schlüssel mit der Katalog-ID beginnt.
     */
    fun loadKataloge(
        datei: String,
        typ: String,
        inhalte: SortedMap<String, out Katalogeintrag>
    ): SortedMap<String, Katalog> {
        val csvFile = openSheet(datei, "SchulungsDaten.katalogeEinlesen")
        val resultMap = HashMap<String, Katalog>()

        val rowCount = csvFile.rowCount
        if (rowCount > 0) {
            var row = 0
            do {
                // Priority follows sheet order, starting at 1 for the first row.
                val priority = row + 1

                val id = csvFile.getValue(row, "ID Katalog", true)
                val bezeichnung = csvFile.getValue(row, "Kurzbezeichner Katalog", true)
                val rechtskreis = csvFile.getValue(row, "Rechtskreis", false).ifEmpty { null }
                // A blank ID ends the whole sheet, not just this row. Rows after it are never
                // read, even when they are filled.
                if (id.isBlank()) break
                val katalog = Katalog(typ, id, bezeichnung, priority, rechtskreis, null)
                val katalogEintraege = mutableMapOf<String, Katalogeintrag>()
                inhalte.forEach {
                    if (it.key.startsWith(id))
                        katalogEintraege[it.key] = it.value
                }

                katalog.einträgeHinzufügen(katalogEintraege.values.toTypedArray())
                resultMap[id] = katalog
                row++
            } while (row < rowCount)
        }

        // The result is sorted by catalog ID as a string, not by priority, so "K10" comes before
        // "K2" even when K2 has the lower priority.
        return resultMap.toSortedMap()
    }

    val wunden: HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>>
        get() = kundenWunden.value

    fun loadKontakte(): HashMap<String, Kontakt> {
        val resultMap = HashMap<String, Kontakt>()
        val kontaktfelder = loadKontaktfelder()
        val csvFile = openSheet("kontakte", "SchulungsDaten.kontakteEinlesen")

        val rowCount = csvFile.rowCount
        if (rowCount > 0) {
            var row = 0
            do {
                val name = readUiCell(csvFile, row, "Name", true)
                val beschreibung = readUiCell(csvFile, row, "Beschreibung", true)
                val art = readUiCell(csvFile, row, "Art", true)
                var index = 1
                val setFelder = HashSet<Kontaktfeld>()
                var cellValueKontaktfeld = readUiCell(csvFile, row, kontaktfeldColumn(index), false)
                while (cellValueKontaktfeld.isNotBlank()) {
                    // Kontaktfeld keys are raw sheet IDs without a prefix. Unknown IDs are
                    // ignored.
                    val felder = kontaktfelder[cellValueKontaktfeld]
                    felder?.let { setFelder.add(it) }
                    index++
                    cellValueKontaktfeld = readUiCell(csvFile, row, kontaktfeldColumn(index), false)
                }
                val cellValue = readUiCell(csvFile, row, "ID", true)
                // The map is keyed by the sheet ID, while the Kontakt itself gets a random UUID on
                // each load. A repeated sheet ID overwrites the earlier row.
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

    @Throws(HttpException::class)
    fun loadBewilligungsbudgets(): HashMap<String, BewilligungsBudget> {
        val csvFile = openSheet("bewilligungsbudgets", "SchulungsDaten.bewilligungsbudgetsEinlesen")
        val resultMap = HashMap<String, BewilligungsBudget>()

        try {
            var row = 0
            val rowCount = csvFile.rowCount
            if (rowCount > 0) do {
                val cellValue = "Budget_${readSisCell(csvFile, row, "ID", true)}"
                // A non-numeric budget value throws NumberFormatException from toInt. The catch
                // below handles only NoSuchElementException, so this error escapes without being
                // wrapped as a parse error.
                val budgetGesamt = readSisCell(csvFile, row, "Budget Gesamt", true).toInt()
                val budgetRest = readSisCell(csvFile, row, "Budget Rest", true).toInt()
                // Here both dates are required, unlike the optional ones in loadBewilligungen.
                val gueltigVon = readSisCell(csvFile, row, "Gültig Von Vergangene Tage", true).let {
                    DateHelper.formatDate(computeSeitMillis(it, "00:00"))
                }
                val gueltigBis = readSisCell(csvFile, row, "Gültig Bis Vergangene Tage", true).let {
                    DateHelper.formatDate(computeSeitMillis(it, "00:00"))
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

    fun getEintraege(): SortedMap<String, EreignisCache> = eintraegeCache.value

    fun loadKontaktfelder(): HashMap<String, Kontaktfeld> {
        val resultMap = HashMap<String, Kontaktfeld>()
        val csvFile = openSheet("kontaktfelder", "SchulungsDaten.kontaktfelderEinlesen")

        val rowCount = csvFile.rowCount
        if (rowCount > 0) {
            var row = 0
            do {
                val wert = readKontaktfeldCell(csvFile, row, "Wert", true)
                val artString = readKontaktfeldCell(csvFile, row, "Art", true)
                val beschreibung = readKontaktfeldCell(csvFile, row, "Beschreibung", true)
                val cellValue = readKontaktfeldCell(csvFile, row, "ID", true)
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
        val resultMap = HashMap<ChatRoom, List<ChatNachricht>>()
        val norlaniaApp = NorlaniaApp.getInstance()
        val firebaseKeys = norlaniaApp.core().accessStorage().holeAlleAktivenFirebaseKeys()
        var folder = 1
        // Die Chaträume sind fortlaufend nummeriert; gelesen wird, bis keine Datei mehr existiert.
        while (norlaniaApp.assetExists(schulungPath(false), buildCsvFileName(chatRaumColumn(folder)), instrumentation?.context)) {
            val csvFile = openSheet(chatRaumColumn(folder), "SchulungsDaten.chatNachrichtenEinlesen")
            val roomKey = idColumnName(folder)

            // Rooms without a matching customer group are skipped, but the folder counter still
            // advances, so later rooms are still read.
            cachedKundenGruppen.keys.find { it.key == roomKey }?.let { room ->
                val chatsList = mutableListOf<ChatNachricht>()
                val rowCount = csvFile.rowCount
                if (rowCount > 0) {
                    var row = 0
                    do {
                        val cellValue = readCellValue2(csvFile, row, "Autor ID", true)
                        // Rows with a blank author ID are skipped instead of failing.
                        if (cellValue.isNotBlank()) {
                            val autor = findMitarbeiter2(cellValue)
                            val name = readCellValue2(csvFile, row, "Tourname", true)
                            val erstelltVT = readCellValue2(csvFile, row, "Erstellt Vergangene Tage", true)
                            val erstelltUZ = readCellValue2(csvFile, row, "Erstellt Uhrzeit", true)
                            val erstelltMillis = computeSeitMillis(erstelltVT, erstelltUZ)

                            val gesendetVT = readCellValue2(csvFile, row, "Gesendet Vergangene Tage", true)
                            val gesendetUZ = readCellValue2(csvFile, row, "Gesendet Uhrzeit", true)
                            val gesendetMillis = computeSeitMillis(gesendetVT, gesendetUZ)

                            val text = readCellValue2(csvFile, row, "Nachricht", true)
                            // Read state is derived from the send time, not the creation time.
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

        val csvFile = openSheet("sis-anhaenge-fotos", "SchulungsDaten.sammlungAnhangFotosEinlesen")

        val resultMap = mutableMapOf<String, MutableSet<SisAnhangFoto>>()

        try {
            var row = 0
            val rowCount = csvFile.rowCount
            if (rowCount > 0) do {
                val sisId = readCellEntry2(csvFile, row, "SIS Anhang ID", true)
                // Day count and time of day from the same row are combined into one timestamp.
                val datum = readCellEntry2(csvFile, row, "Vergangene Tage", true).let {
                    val uhrzeit = readCellEntry2(csvFile, row, "Uhrzeit", true)
                    computeSeitMillis(it, uhrzeit)
                }
                val dateiname = readCellEntry2(csvFile, row, "Dateiname", true)
                val bilddaten = holeBilddaten(dateiname)

                // Photos are grouped by SIS attachment ID, with one set per ID.
                if (null == resultMap[sisId])
                    resultMap[sisId] = mutableSetOf()

                // The file name doubles as the photo's BackendId, and every photo is marked as
                // already transferred.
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

    fun findKunde(id: String): KundeEintrag = requireEntry(id, cachedEntries, "Kunde")

    companion object {
        private var instrumentation: Instrumentation? = null

        // Single shared instance; the constructor is private.
        @JvmField
        val instance = SchulungsDaten()

        // Column builders return the base name for null and append the number otherwise. For
        // example, autorColumn(3) gives "Autor 3".
        private val autorColumn: (Int?) -> String = { nummer -> if (nummer == null) "Autor" else "Autor $nummer" }
        private val nameColumn: (Int?) -> String = { nummer -> if (nummer == null) "Name" else "Name $nummer" }

        /**
         * Für die Suche nach Spalten-ID Werten beim Einlesen von bewilligungen
         */
        private val budgetColumn: (Int?) -> String = { nummer -> if (nummer == null) "Budget ID" else "Budget ID $nummer" }
        private val kontaktfeldColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kontaktfeld ID" else "Kontaktfeld ID $nummer" }

        private val kostentraegerBezeichnerSpalte: (Int?) -> String =
            { nummer -> if (nummer == null) "Kostenträger" else "Kostenträger $nummer" }
        private val kostentraegerIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kostenträger ID" else "Kostenträger ID $nummer" }
        private val kundeIdColumn: (Int?) -> String = { nummer -> if (nummer == null) "Kunde ID" else "Kunde ID $nummer" }
        private val massnahmeZielColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "MassnahmeZiel ID" else "MassnahmeZiel ID $nummer" }

        // Reading vitalwerte, wunden or getEintraege before the matching cache is assigned throws
        // UninitializedPropertyAccessException.
        private lateinit var uiCache: CachedValue<HashMap<ChatRoom, List<Pair<String, Long>>>>
        private lateinit var vitalwertAttribute: CachedValue<SortedMap<Int, VitalwertAttribut>>
        private lateinit var katalogCache: CachedValue<SortedMap<String, Katalog>>
        private lateinit var kundenWunden: CachedValue<HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>>>

        private lateinit var eintraegeCache: CachedValue<SortedMap<String, EreignisCache>>
        private lateinit var kundenstammCache: CachedValue<SortedMap<String, EreignisCache>>
        private lateinit var regeln: CachedValue<Set<CareEntry>>
        private lateinit var bewilligungCache: CachedValue<Set<ParseTerminResult>>

        private lateinit var massnahmenCache: CachedValue<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>>
        private lateinit var bewilligungsCache2: CachedValue<Set<CareEntry>>
        // Unlike the other column builders, null is not handled here. It would produce
        // "chatraum-null".
        private val chatRaumColumn: (Int?) -> String = { nummer -> "chatraum-$nummer" }
    }
}

package de.norlania.f3.io

import android.annotation.SuppressLint
import android.app.Instrumentation
import androidx.core.util.Pair
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.KatalogeintragMitAnzahl
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.ParseMassnahmenplanungResult
import de.norlania.f3.models.ParseTerminResult
import de.norlania.f3.models.kurzhash
import de.norlania.f3.models.ui.ItemGroup
import de.norlania.f3.models.ui.Kategorie
import de.norlania.f3.models.ui.ListenEintrag
import de.norlania.f3.models.cupboard.MassnahmeZiel
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.cupboard.VitalwertAttribut
import app.http.HttpException
import app.util.CsvParser
import app.util.DateHelper
import app.util.ErrorManager
import shared.core.base.util.RelativeDateFormatter
import app.util.ValueUtils
import app.core.AppSettings
import shared.core.data.text.TextHelper
import net.dorraro.Clock
import java.util.SortedMap
import java.util.concurrent.TimeUnit

// Reads the training data (Schulungsdaten) from CSV sheets.
object SchulungsDaten {

    var instrumentation: Instrumentation? = null

    /**
     * A null number gives the bare column name, e.g. idSpalte(null) is "ID" and idSpalte(2) is
     * "ID2"
     */
    val idSpalte: (Int?) -> String = { nummer -> "ID" + (nummer ?: "") }
    private val bewilligungIdSpalte: (Int?) -> String = { nummer -> "Bewilligung ID" + (nummer ?: "") }
    private val zielIdSpalte: (Int?) -> String = { nummer -> "Ziel ID" + (nummer ?: "") }

    fun buildPushMessages(
        selection: String?,
        notizenAusTabelle: SortedMap<String, EreignisCache>
    ): NotizSyncRequestGroup {
        // The setting is in days, e.g. 7 becomes 604800000 ms
        val limitMillis = Config.getIntValue(AppSettings.ABGESCHLOSSENE_NOTIZEN_TAGE).toLong().let { TimeUnit.DAYS.toMillis(it) }
        // Closed notes are only pushed while they are younger than the configured number of days
        val gesamtmenge = notizenAusTabelle.values.filter {
            // Open notes short-circuit here, so only closed notes need a parseable getSeit(), and
            // a closed note without one throws
            !it.notiz.abgeschlossen() || Clock.get().currentTimeMillis() < DateHelper.parseMillis(it.notiz.getSeit()!!) + limitMillis
        }.map { eintrag: EreignisCache ->
            NotizSyncRequest(
                eintrag.notiz.getNtzid().kurzhash() ?: "",
                "PUSH",
                eintrag.notiz,
                eintrag.verlaufEinträge.map { it.eintrag }.toHashSet(),
                if (selection == null) emptyList() else listOf(selection)
            )
        }
        // The array follows the key order of the sorted input
        return NotizSyncRequestGroup(gesamtmenge.toTypedArray())
    }

    val readEvents: Set<CareEntry>
        get() = readGelesen(GELESEN_EREIGNISSE, ID_EREIGNIS, ID_PREFIX_EREIGNIS)

    fun kurzbezeichnerById(id: String): String {
        // An unknown id gives an empty string rather than null
        return getKatalogeintraege()[id]?.kurzbezeichner ?: ""
    }

    fun ereignisseEinlesen(): SortedMap<String, EreignisCache> {
        val map = HashMap<String, EreignisCache>()
        // A key repeated in the notes keeps only its last entry
        for ((key, value) in leseNotizen("ereignisse")) {
            map[key] = EreignisCache(
                value.first,
                value.second,
                ereignisVerlaufEinträgeEinlesen(value.first).values.toHashSet()
            )
        }
        return map.toSortedMap()
    }

    val formulare: SortedMap<String, Formular>
        get() = formulareCache.value

    fun tätigkeitsartenEinlesen(): SortedMap<String, Katalogeintrag> {
        val csv = openSheet("taetigkeitsarten", "SchulungsDaten.tätigkeitsartenEinlesen")
        val map = HashMap<String, Katalogeintrag>()
        for (i in 0 until csv.rowCount()) {
            val artId = leseTextSpalte(csv, i, "ID Tätigkeitsart", true)
            val artKurzbezeichner = leseTextSpalte(csv, i, "Kurzbezeichner Tätigkeitsart", true)
            // The entry id is derived from the short name alone, so two kinds with the same short
            // name get the same entry id
            val eintragId = createEintragId(artKurzbezeichner, "", "subtyp")
            map[artId] = Katalogeintrag(eintragId, "subtyp", artKurzbezeichner, 0, null, null, null)
        }
        return map.toSortedMap()
    }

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
            for (i in 0 until csv.rowCount()) {
                // A non-numeric offset throws NumberFormatException, which the catch below does
                // not turn into a parse error
                val vergangeneTage = leseNotizSpalte(csv, i, "Vergangene Tage", true).toInt()
                // Row 0 always opens a day, and a later row opens one only when its day offset is
                // non-zero, so abschnitt is never null after row 0
                val neuerTag = i == 0 || vergangeneTage != 0
                val uhrzeit = leseNotizSpalte(csv, i, "Uhrzeit", true)
                val mitarbeiterId = leseNotizSpalte(csv, i, "Mitarbeiter ID", true)
                val mitarbeiterName = TextHelper.format(findMitarbeiter(mitarbeiterId).name)
                // A new section starts with a new day, a given time or a given employee
                if (neuerTag || uhrzeit.isNotBlank() || mitarbeiterName.isNotBlank()) {
                    // The finished section is stored only when the next one starts, so the last
                    // one needs the add after the loop
                    abschnitt?.let { dynamischeSeite.items.add(it) }
                    abschnitt = ItemGroup.Item(
                        RelativeDateFormatter.format(
                            NorlaniaApp.getInstance().applicationContext, vergangeneTage,
                            4, Clock.get().currentTimeMillis(), false
                        ) + ", " + mitarbeiterName
                    )
                }
                abschnitt?.lines?.add("Zeit: $uhrzeit Uhr")
                // Numbered id/value column pairs follow until the first empty id
                var spalte = 1
                // Pairs are numbered from 1, and reading stops at the first blank id, so pairs
                // after a gap are never shown
                var id = leseNotizSpalte(csv, i, idColumnName(spalte), false)
                var value = leseNotizSpalte(csv, i, valueColumnName(spalte), false)
                while (id.isNotBlank()) {
                    abschnitt?.lines?.add(formatieren(id, value))
                    spalte++
                    id = leseNotizSpalte(csv, i, idColumnName(spalte), false)
                    value = leseNotizSpalte(csv, i, valueColumnName(spalte), false)
                }
            }
            // Stores the last open section; with no rows nothing is added
            abschnitt?.let { dynamischeSeite.items.add(it) }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.leseVerlaufDokument", e)
        }
    }

    fun tätigkeitstypenEinlesen(): SortedMap<String, Katalog> {
        val csv = openSheet("taetigkeitsarten", "SchulungsDaten.tätigkeitstypenEinlesen")
        val map = HashMap<String, Katalog>()
        for (i in 0 until csv.rowCount()) {
            val taetigkeitsTypId = csv.value(i, "ID Tätigkeitstyp", true)
            val kurzbezeichner = csv.value(i, "Kurzbezeichner Tätigkeitstyp", true)
            // A blank type id ends the whole read, so no row after it is used, even a filled one
            if (taetigkeitsTypId.isBlank()) {
                break
            }
            // The order is 1-based, following the row index
            val katalog = Katalog("Tätigkeitstyp", taetigkeitsTypId, kurzbezeichner, i + 1)
            // Entries belong to a type when their id starts with the type id
            val einträge = getKatalogeintraege().filterKeys { it.startsWith(taetigkeitsTypId) }
            katalog.einträgeHinzufügen(einträge.values.toTypedArray())
            map[taetigkeitsTypId] = katalog
        }
        return map.toSortedMap()
    }

    val readHistoryEvents: Set<CareEntry>
        get() = readGelesen(GELESEN_VERLAUF_EREIGNISSE, ID_VERLAUFSEINTRAG, ID_PREFIX_VERLAUF)

    fun findVitalwertAttribut(id: String): VitalwertAttribut {
        // A non-numeric id throws NumberFormatException instead of a lookup failure
        return requireEntry(id.toInt(), getVitalwerte(), "Vitalwert")
    }

    fun createParseError(logSource: String, exception: Exception): HttpException {
        ErrorManager.logError(
            logSource,
            "Fehler beim Einlesen der csv-Datei! ",
            exception
        )
        return HttpException(
            "csv-Datei für Schulungsversion ist falsch kodiert. ${exception.javaClass.simpleName}: ${exception.message}",
            3
        )
    }

    val kundenSet: Set<ParseMassnahmenplanungResult>
        get() = buildMassnahmenplanungen()
    val readMeasures: Set<CareEntry>
        get() = readGelesen(GELESEN_MASSNAHMEN, ID_MASSNAHME, ID_PREFIX_MASSNAHME)

    @SuppressLint("UseSparseArrays")
    fun vitalwerteEinlesen(): SortedMap<Int, VitalwertAttribut> {
        val csv = openSheet("vitalwerte", "SchulungsDaten.vitalwerteEinlesen")
        val map = HashMap<Int, VitalwertAttribut>()
        try {
            for (i in 0 until csv.rowCount()) {
                // A non-numeric id throws NumberFormatException outside the parse error handling,
                // and a repeated id keeps only its last row
                val id = readCellText(csv, i, "ID", true).toInt()
                val vitalwert = readCellText(csv, i, "Vitalwert", true)
                val wert = readCellText(csv, i, "Wert", true)
                val name = readCellText(csv, i, "Name", true)
                val einheit = readCellText(csv, i, "Einheit", true)
                val format = readCellText(csv, i, "Format", true)
                val min = readCellText(csv, i, "Min", true)
                val max = readCellText(csv, i, "Max", true)
                // Only the exact text "Ja" counts; a missing or differently written cell gives
                // false
                val freitextErlaubt = readCellText(csv, i, "Freitext Erlaubt", false) == "Ja"
                val mehrfacherfassung = readCellText(csv, i, "Mehrfacherfassung", false) == "Ja"
                val attribut = VitalwertAttribut(
                    vitalwert, mehrfacherfassung, freitextErlaubt, wert, name, einheit, format,
                    ValueUtils.parseNumber(min), ValueUtils.parseNumber(max), i
                )
                map[id] = attribut
            }
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.vitalwerteEinlesen", e)
        }
        return map.toSortedMap()
    }

    fun VitalwertAttribut.formatVitalwert(messung: String): String {
        // A blank unit or name leaves extra spaces, e.g. "Puls: 72  " with both blank
        return "${vitalwert()}: $messung ${einheit()} ${name()}"
    }

    val termine: Set<ParseTerminResult>
        get() = termineCache.value

    @Throws(HttpException::class)
    fun loadMassnahmeZiele(): HashMap<String, MassnahmeZiel> {
        val csv = openSheet(MASSNAHMEN_ZIELE, "SchulungsDaten.massnahmenZieleEinlesen")
        val resultMap = HashMap<String, MassnahmeZiel>()
        try {
            val anzahlZeilen = csv.rowCount()

            for (i in 0 until anzahlZeilen) {
                // The prefix keeps these ids apart from the other kinds of ids; a repeated ID
                // overwrites the earlier row
                val id = "MassnahmeZiel_" + readCellValue(csv, i, "ID", true)
                val messungId = BackendId("Bewilligung_" + readCellValue(csv, i, bewilligungIdSpalte(null), true))
                // A blank goal title means no goal id, and the goal id column is then not read, so
                // it is required only for rows with a title
                val anhangIdRaw = readCellValue(csv, i, "Ziel Titel", true).ifBlank { null }
                val anhangId = anhangIdRaw?.let {
                    BackendId("Ziel_" + readCellValue(csv, i, zielIdSpalte(null), true))
                }
                val zielTitelRaw = readCellValue(csv, i, "Maßnahme Titel", false).ifBlank { null }
                // Likewise the measure id is read, and required, only when the measure title is
                // not blank
                val zielId = zielTitelRaw?.let {
                    readCellValue(csv, i, "Maßnahme ID", true).let { BackendId(it) }
                }
                val zielBeschreibung = readCellValue(csv, i, "Maßnahme Beschreibung", false)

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
        // Unlike the other readers this map is not sorted
        return resultMap
    }

    fun Leistung.getLeistungNameWithCount(anzahl: String): String {
        // anzahl must be a whole number, otherwise toInt throws NumberFormatException
        return kopieren(anzahl.toInt()).getNameImmerMitAnzahl()
    }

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

    private val zeitenProKategorieCache: CachedValue<HashMap<Kategorie, List<kotlin.Pair<String, Long>>>>
    private val katalogeCache: CachedValue<SortedMap<String, Katalog>>
    private val weitereKatalogeCache: CachedValue<SortedMap<String, Katalog>>
    private val zusatzKatalogeCache: CachedValue<SortedMap<String, Katalog>>
    private val risikenCache: CachedValue<HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>>
    private val informationsSammlungenCache: CachedValue<HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>>
    private val listenEinträgeCache: CachedValue<Set<ListenEintrag>>
    private val gelesenCache: CachedValue<Set<CareEntry>>
    private val mediPlanErfassungenCache: CachedValue<HashMap<Kunde, Set<MediPlanErfassung>>>
    private val termineCache: CachedValue<Set<ParseTerminResult>>
    private val weitereGelesenCache: CachedValue<Set<CareEntry>>
    private val formulareCache: CachedValue<SortedMap<String, Formular>>
}

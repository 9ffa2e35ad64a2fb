package de.norlania.f3.io

import android.app.Instrumentation
import androidx.core.util.Pair
import app.core.AppSettings
import app.helpers.CinHelper
import app.util.CsvParser
import app.util.DateHelper
import de.norlania.core.app.Config
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Kundeninfo
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.ParseTerminResult
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Mitarbeiter
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.RisikoMatrix
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.ui.ChatRoom
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.NoSuchElementException
import java.util.SortedMap

object SchulungsDaten {
    private var instrumentation: Instrumentation? = null
    /**
     * Null gives the base column name, and a number is inserted after the first word. For example,
     * kundeIdColumn(2) gives "Kunde 2 ID" and columnNameR(3) gives "R 3".
     */
    val kundeIdColumn: (Int?) -> String = { nummer -> if (nummer == null) "Kunde ID" else "Kunde $nummer ID" }
    val columnNameR: (Int?) -> String = { nummer -> if (nummer == null) "R" else "R $nummer" }
    val columnNameS: (Int?) -> String = { nummer -> if (nummer == null) "S" else "S $nummer" }
    val columnNameV: (Int?) -> String = { nummer -> if (nummer == null) "V" else "V $nummer" }

    private lateinit var uiCache: LazyValue<HashMap<ChatRoom, List<kotlin.Pair<String, Long>>>>
    private lateinit var katalogCache: LazyValue<SortedMap<String, Katalog>>
    private lateinit var chatroomCache: LazyValue<SortedMap<String, NotizAusTabelle>>
    private lateinit var cachedMediPlans: LazyValue<HashMap<Kunde, Set<MediPlanErfassung>>>
    private lateinit var bewilligungCache: LazyValue<Set<ParseTerminResult>>
    private lateinit var massnahmenCache: LazyValue<HashMap<Massnahmenplanung, Set<kotlin.Pair<String, Massnahme>>>>
    private lateinit var bewilligungsCache2: LazyValue<Set<GelesenAusTabelle>>

    /**
     * In the simulator, a sales version always uses "ch", whatever country is configured. For
     * example, this gives "schulung/ch".
     */
    fun schulungPath(simulator: Boolean): String {
        val countryName =
            if (simulator && Config.getBooleanWithDefault(AppSettings.salesVersion)) "ch"
            else Config.getStringWithDefault(AppSettings.country)
        return "schulung/$countryName"
    }

    data class VerlaufEintragAusTabelle(
        val eintrag: EreignisVerlaufEintrag,
        val gelesen: Boolean
    )

    data class NotizAusTabelle(
        val notiz: Notiz,
        val gelesen: Boolean,
        val ereignisVerlaufEinträge: Set<VerlaufEintragAusTabelle>
    )

    data class GelesenAusTabelle(
        val tabellenId: String,
        val gelesenVonMitarbeiter: Set<Mitarbeiter>
    )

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

    data class MitarbeiterAusTabelle(
        val mitarbeiter: Mitarbeiter,
        val nummer: String,
        val tour: String,
        val kollegenImDienstBezeichner: String,
        val configOverrides: HashMap<String, String>
    )

    fun openFile(file: String, simulator: Boolean, logSource: String): CsvParser {
        try {
            // Without an instrumentation the context passed is null.
            return CsvParser(schulungPath(simulator), buildCsvFileName(file), true, instrumentation?.context)
        } catch (e: IOException) {
            // An IOException becomes a parse error tagged with the caller's log source.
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
         * Null marks the uncomputed state, so no separate flag is kept.
         */
        private var cachedValue: T? = null

        override val value: T
            get() {
                // A null result counts as not yet computed, so an initializer that returns null
                // runs again on every access.
                if (cachedValue == null) {
                    cachedValue = initializer()
                }
                @Suppress("UNCHECKED_CAST")
                return cachedValue as T
            }

        /**
         * Stays false after an initializer that returned null.
         */
        override fun isInitialized(): Boolean = cachedValue != null
    }

    /**
     * Reads the "sis" sheet into one entry per customer. The first set holds the collection, and
     * the second holds its attachments, filled in only after all rows are read.
     */
    fun strukturierteInformationsSammlungenEinlesen(): HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>> {
        val parser = openSheet("sis", "SchulungsDaten.strukturiereInformationsSammlungenEinlesen")
        val result = HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>>()

        try {
            val maxRows = parser.getRowCount()
            if (maxRows > 0) {
                var currentRow = 0
                // Runs at least once because maxRows is above zero, and reads rows 0 to maxRows -
                // 1. The check at the bottom ends it after the last row.
                while (true) {
                    val currentPosition = currentRow++

                    val sisid = BackendId(readCellNumber(parser, currentPosition, "ID", true))
                    val kunde = findKunde(readCellNumber(parser, currentPosition, kundeIdColumn(null), true)).kunde
                    val erstelltVonId = readCellNumber(parser, currentPosition, "Erstellt von Mitarbeiter ID", true)
                    val erstelltVonKuerzel = CinHelper.mitarbeiterName(findMitarbeiter2(erstelltVonId).mitarbeiter)
                    val geaendertVonKuerzel = readCellNumber(parser, currentPosition, "Geändert von Mitarbeiter ID", true)
                    // A blank "Geändert von" cell means the creator is also shown as the last
                    // editor.
                    val bearbeiterName = if (!geaendertVonKuerzel.isBlank()) {
                        CinHelper.mitarbeiterName(findMitarbeiter2(geaendertVonKuerzel).mitarbeiter)
                    } else {
                        erstelltVonKuerzel
                    }

                    val erstelltVergangeneTage = readCellNumber(parser, currentPosition, "Erstellt Vergangene Tage", true)
                    val erstelltUhrzeit = readCellNumber(parser, currentPosition, "Erstellt Uhrzeit", true)
                    val seit = DateHelper.formatDate(computeSeitMillis(erstelltVergangeneTage, erstelltUhrzeit))
                    val geaendertTageVergangen = readCellNumber(parser, currentPosition, "Zuletzt Geändert Vergangene Tage", true)
                    val geaendertUhrzeit = readCellNumber(parser, currentPosition, "Zuletzt Geändert Uhrzeit", true)
                    // Both the day count and the time must be present. Otherwise the creation date
                    // stands in as the last change.
                    val zuletztGeaendert = if (!geaendertTageVergangen.isBlank() && !geaendertUhrzeit.isBlank()) {
                        DateHelper.formatDate(computeSeitMillis(geaendertTageVergangen, geaendertUhrzeit))
                    } else {
                        seit
                    }

                    // Only the exact text "Ja" counts as true. Any other value, including "ja" or
                    // a blank cell, is false.
                    val abgeschlossen = readCellNumber(parser, currentPosition, "Abgeschlossen", true) == "Ja"
                    val title = readCellNumber(parser, currentPosition, "Titel", true)
                    val notizen = readCellNumber(parser, currentPosition, "Notiz", true)
                    val eigenwahrnehmung = readCellNumber(parser, currentPosition, "Eigenwahrnehmung (O-Ton)", true)
                    val kognitive = readCellNumber(parser, currentPosition, "Kognitive und kommunikative Fähigkeiten", true)
                    val mobilitaet = readCellNumber(parser, currentPosition, "Mobilität und Beweglichkeit", true)
                    val krankheit = readCellNumber(parser, currentPosition, "Krankheitsbezogene Anforderungen und Belastungen", true)
                    val selbst = readCellNumber(parser, currentPosition, "Selbstversorgung", true)
                    val leben = readCellNumber(parser, currentPosition, "Leben in sozialen Beziehungen", true)
                    val haushalt = readCellNumber(parser, currentPosition, "Haushaltsführung", true)
                    val matrixId = readCellNumber(parser, currentPosition, "Risikomatrix ID", false)
                    val tagespflege = readCellNumber(parser, currentPosition, "Tagespflege", false) == "Ja"

                    // A blank matrix ID gives an empty matrix. An ID that loadRisikoMatrizen does
                    // not know gives null, and that row is skipped without an entry.
                    val risiko = if (matrixId.isBlank()) {
                        RisikoMatrix()
                    } else {
                        loadRisikoMatrizen()[matrixId]
                    }

                    if (risiko != null) {
                        val sis = StrukturierteInformationsSammlung.vomServer(
                            1, sisid, kunde.kid,
                            BackendId(erstelltVonId), erstelltVonKuerzel,
                            BackendId(geaendertVonKuerzel), bearbeiterName,
                            zuletztGeaendert, null, title,
                            seit,
                            abgeschlossen, notizen, risiko, eigenwahrnehmung,
                            kognitive, mobilitaet, krankheit, selbst, leben, haushalt,
                            sammlungAnhaenge[sisid]?.size ?: 0,
                            tagespflege
                        )

                        // A later row for the same customer replaces the earlier one, so each
                        // customer keeps only the last collection read.
                        result[kunde] = Pair(setOf(sis), LinkedHashSet())
                    }
                    if (currentRow >= maxRows) {
                        break
                    }
                }
            }
        } catch (e: NoSuchElementException) {
            // A NoSuchElementException from any row aborts the whole sheet as a parse error under
            // this method's log source.
            throw createParseError("SchulungsDaten.strukturiereInformationsSammlungenEinlesen", e)
        }

        // Nun die Anhänge zuordnen.
        result.values.forEach { pair ->
            pair.first?.forEach { sis ->
                pair.second?.addAll(sammlungAnhaenge[sis.sisid] ?: emptySet())
            }
        }
        return result
    }

    fun findLeistung(id: String): Leistung = requireEntry(id, getLeistungen(), "Leistung")

    /**
     * Copies the stored Leistung with a planned count instead of returning the shared instance.
     */
    fun kopiereLeistung(id: String, anzahl: String): Leistung {
        val leistung = getLeistungen()[id]
            ?: throw NoSuchElementException("Leistung mit Tabellen-ID '$id' nicht gefunden")
        // A blank count means 1. Non-numeric text makes toInt throw a NumberFormatException.
        val geplanteAnzahl = if (!anzahl.isBlank()) anzahl.toInt() else 1
        return leistung.kopieren(geplanteAnzahl)
    }
}

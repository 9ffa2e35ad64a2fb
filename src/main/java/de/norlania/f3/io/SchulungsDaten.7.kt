package de.norlania.f3.io;

import android.app.Instrumentation;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.ui.PhotoUrl;

import app.helpers.BodyRegions;
import app.helpers.CinHelper;
import app.util.DateFormatter;
import app.util.DateHelper;
import app.http.HttpException;
import app.log.Logger;
import net.dorraro.Services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.SortedMap;

class SchulungsDaten private constructor() {
    companion object {
        val instance = SchulungsDaten()

        private var instrumentation: Instrumentation? = null

        /**
         * Builds a customer-id column header. null gives "Kunden ID" and 2 gives "Kunden 2 ID".
         */
        private val kundeIdColumn: (Int?) -> String = { nummer -> if (nummer == null) "Kunden ID" else "Kunden $nummer ID" }

        private lateinit var katalogCache: CachedValue<SortedMap<String, Katalog>>

        private lateinit var sichtbarkeiten: Map<BackendId, Set<PhotoUrl>>

        private lateinit var dienstauftragCache: CachedValue<SortedMap<String, DienstauftragState>>
        private lateinit var massnahmenCache: CachedValue<HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>>
    }

    fun massnahmenplanungen(): HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>> {
        val csv = openSheet("massnahmenplanung", "SchulungsDaten.massnahmenplanungenundMassnahmenEinlesen")
        val massnahmenplanungen = HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>>()
        // Measures are read once before the loop and then filtered per plan by manplid. A plan
        // with no matching measures maps to an empty set.
        val massnahmen = massnahmenEinlesen()
        var zeile = 0
        try {
            val entityCount = csv.rowCount
            val hasData = entityCount > 0
            // With zero rows the do-while is skipped and an empty result is returned. Otherwise
            // its body runs once per row.
            if (hasData) {
                do {
                    val kundenId = readCellString(csv, zeile, kundeIdColumn(null), true)
                    val customer = findKunde(kundenId).kunde
                    val ersteller = readCellString(csv, zeile, "Erstellt von Mitarbeiter ID", true)
                    val authorName = CinHelper.mitarbeiterName(findMitarbeiter2(ersteller).mitarbeiter)
                    val editor = readCellString(csv, zeile, "Geändert von Mitarbeiter ID", true)
                    // A blank editor id reuses the author's name. The blank id is still passed on
                    // as the editor's BackendId.
                    val editor2Name = if (editor.isBlank()) authorName else CinHelper.mitarbeiterName(findMitarbeiter2(editor).mitarbeiter)
                    val createdDays = readCellString(csv, zeile, "Erstellt Vergangene Tage", true)
                    val createdTime = readCellString(csv, zeile, "Erstellt Uhrzeit", true)
                    val createdTimestamp = computeSeitMillis(createdDays, createdTime)
                    val createdAt = DateHelper.formatDate(createdTimestamp)
                    val changedDays = readCellString(csv, zeile, "Zuletzt Geändert Vergangene Tage", true)
                    val changedTime = readCellString(csv, zeile, "Zuletzt Geändert Uhrzeit", true)
                    // If either the day cell or the time cell is blank, the change time falls back
                    // to the creation time, so the change date is never empty.
                    val changedTimestamp = if (changedDays.isBlank() || changedTime.isBlank()) createdTimestamp else computeSeitMillis(changedDays, changedTime)
                    val changedAt = DateHelper.formatDate(changedTimestamp)
                    val remainingDays = readCellString(csv, zeile, "ID", true)
                    val changedAt2Time = BackendId(remainingDays)
                    val note = readCellString(csv, zeile, "Kommentar", true)
                    val info = readCellString(csv, zeile, "Grundbotschaft", true)
                    val reminder = readCellString(csv, zeile, "Evaluation in X Tagen", true)
                    // The evaluation cell counts days ahead, while computeSeitMillis takes days
                    // elapsed, so the value is negated and pinned to noon. A cell of 7 becomes
                    // "-7" at "12:00".
                    val reminderAt = DateHelper.formatDate(computeSeitMillis("-$reminder", "12:00"))
                    val plan = Massnahmenplanung.vomServer(changedAt2Time, customer.kid, BackendId(ersteller), authorName, createdAt, BackendId(editor), editor2Name, changedAt, note, info, reminderAt)
                    val measures = massnahmen.filter { (_, massnahme) -> massnahme.manplid == plan.manplid }
                    massnahmenplanungen[plan] = measures.toSet()
                    zeile++
                } while (zeile < entityCount)
            }
        } catch (ex: NoSuchElementException) {
            // A missing required cell surfaces as NoSuchElementException. It is rethrown as a
            // parse error tagged with this reader's name.
            throw createParseError("SchulungsDaten.massnahmenplanungenundMassnahmenEinlesen", ex)
        }
        return massnahmenplanungen
    }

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
                    val daysAgo = readCellEntry(csv, zeile, "ID", true)
                    val dayTime = readCellEntry(csv, zeile, "Vergangene Tage", true)
                    val hour = readCellEntry(csv, zeile, "Uhrzeit", true)
                    val note = DateHelper.formatDate(computeSeitMillis(dayTime, hour))
                    val info = readCellEntry(csv, zeile, "Bekannt Seit Vergangene Tage", true)
                    val reminder = readCellEntry(csv, zeile, "Bekannt Seit Uhrzeit", true)
                    val reminderAt = DateHelper.formatDate(computeSeitMillis(info, reminder))
                    val kundenId = readCellEntry(csv, zeile, kundeIdColumn(null), true)
                    val customer = findKunde(kundenId).kunde
                    val wundverfahren = readCellEntry(csv, zeile, "Mitarbeiter ID", true)
                    val employee = findMitarbeiter2(wundverfahren).mitarbeiter
                    val employee2Name = CinHelper.mitarbeiterName(employee)
                    val sanitaereMassnahme = readCellEntry(csv, zeile, "Art", true)
                    val dateiname = createEintragId(sanitaereMassnahme, "", "wundfoto")
                    val lokationid = readCellEntry(csv, zeile, "Lokalisation ID", true)
                    val lokationName = BodyRegions.getLocationName(NorlaniaApp.getInstance().applicationContext, lokationid)
                    val childName = readCellEntry(csv, zeile, "Anmerkung", true)
                    val wundId = createWundeId(customer.kid, dateiname, lokationName, note)
                    // The UI entries are linked to the wound id before the Wunde itself is built
                    // from the same id.
                    linkUiEintraege(csv, zeile, wundId)
                    val child = Wunde(wundId, customer.kid, BackendId(employee.mid), employee2Name, null, sanitaereMassnahme, dateiname, lokationName, lokationid, note, reminderAt, childName, null, false)
                    // Wounds are keyed by the row's "ID" cell. A later row with the same ID
                    // replaces the earlier one, and the verlauf entries are matched through these
                    // keys.
                    allWunden[daysAgo] = child
                    zeile++
                } while (zeile < entityCount)
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.wundenUndVerlaufEinträgeEinlesen", ex)
        }
        // Wounds are grouped under the Kunde that kundeMitKid returns for their kid. Each group's
        // sets are created on first use and keep insertion order.
        allWunden.values.forEach { wunde ->
            if (wundenByKunde[instance.kundeMitKid(wunde.kid)] == null) {
                wundenByKunde[instance.kundeMitKid(wunde.kid)] = androidx.core.util.Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>(LinkedHashSet<Wunde>(), LinkedHashSet<WundverlaufEintrag>())
            }
            wundenByKunde[instance.kundeMitKid(wunde.kid)]?.first?.add(wunde)
        }
        val verlaufeintraege = loadWundVerlaufEintraege(allWunden)
        // An entry is added only if its customer already has a wound group from the loop above.
        // Entries whose customer has no wound are dropped without error.
        verlaufeintraege.keys.forEach { verlauf -> wundenByKunde[instance.kundeMitKid(verlaufeintraege[verlauf])]?.second?.add(verlauf) }
        return wundenByKunde
    }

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
                    val ma = readCellValue(csv, zeile, "Mitarbeiter ID", true)
                    val employer = findMitarbeiter2(ma)
                    val name = readCellValue(csv, zeile, "Dienstname", true)
                    val from = readCellValue(csv, zeile, "Dienstbeginn", true)
                    val to = readCellValue(csv, zeile, "Dienstende", true)
                    // The separator is added only when both ends are present. "06:00" and "14:00"
                    // give "06:00-14:00"; if one side is blank, only the other is shown.
                    val time = from + (if (from.isBlank() || to.isBlank()) "" else "-") + to
                    val wiederholungen = (zeile + 1).toString()
                    val f = ForeignService(employer.mitarbeiter, name, time, wiederholungen, null)
                    foreignShifts.add(f)
                    zeile++
                } while (zeile < entityCount)
            }
        } catch (ex: NoSuchElementException) {
            throw createParseError("SchulungsDaten.fremdeDiensteUebersicht", ex)
        }
        return CommunicatorBase.erzeugeFremdeDienste(foreignShifts.toTypedArray())
    }

    /**
     * Reading this before the backing lateinit field is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun getSichtbarkeiten(): Map<BackendId, Set<PhotoUrl>> = sichtbarkeiten

    fun mediPlanErfassungenByKunde(): HashMap<Kunde, MutableSet<MediPlanErfassung>> {
        val medikationenByKunde = HashMap<Kunde, MutableSet<MediPlanErfassung>>()
        // Plans and customer medications are merged into one set per customer. Keys go through
        // kundeMitKid in both loops, so the same kid lands in the same entry.
        for (medikationsplan in SchulungsDaten.instance.medikationsplaene().values) {
            if (medikationenByKunde[instance.kundeMitKid(medikationsplan.kid)] == null) {
                medikationenByKunde[instance.kundeMitKid(medikationsplan.kid)] = LinkedHashSet()
            }
            medikationenByKunde[instance.kundeMitKid(medikationsplan.kid)]!!.add(medikationsplan)
        }
        for (entry in SchulungsDaten.instance.kundenMedikationen().entries) {
            val kunde = entry.key
            val kundenDalretor = entry.value
            if (medikationenByKunde[SchulungsDaten.instance.kundeMitKid(kunde.kid)] == null) {
                medikationenByKunde[SchulungsDaten.instance.kundeMitKid(kunde.kid)] = LinkedHashSet()
            }
            medikationenByKunde[SchulungsDaten.instance.kundeMitKid(kunde.kid)]!!.addAll(kundenDalretor)
        }
        return medikationenByKunde
    }

    fun wundfotoUrls(): Set<PhotoUrl> {
        val csv = openSheet("wundfotos", "SchulungsDaten.wundfotoUrlsEinlesen")
        val wundfotos = LinkedHashSet<PhotoUrl>()
        var zeile = 0
        try {
            val entityCount = csv.rowCount
            if (entityCount > 0) {
                do {
                    val daysAgo = readCellData(csv, zeile, "ID", true)
                    val kundenId = readCellData(csv, zeile, kundeIdColumn(null), true)
                    val customer = findKunde(kundenId).kunde
                    val wundverfahren = readCellData(csv, zeile, "Mitarbeiter ID", true)
                    val employee = findMitarbeiter2(wundverfahren).mitarbeiter
                    val employee2Name = CinHelper.mitarbeiterName(employee)
                    val dayTime = readCellData(csv, zeile, "Vergangene Tage", true)
                    val hour = readCellData(csv, zeile, "Uhrzeit", true)
                    val note = computeSeitMillis(dayTime, hour)
                    val info = readCellData(csv, zeile, "Vergangene Tage", true)
                    // This re-reads the "Vergangene Tage" cell and needs an integer. A non-numeric
                    // value throws NumberFormatException, which the handler below does not
                    // convert.
                    val reminder = info.toInt()
                    val reminderAt = DateFormatter.formatDaysFromToday(NorlaniaApp.getInstance().applicationContext, reminder, 0, Services.getNetworkStatus().time, false)
                    val time = readCellData(csv, zeile, "Uhrzeit", true)
                    val dateiname = readCellData(csv, zeile, "Dateiname", true)
                    // The label is the formatted day followed by the raw "Uhrzeit" cell. The
                    // computed millis are stored separately.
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
     * Any failure to open or read the asset is logged and yields an empty array. Callers cannot
     * tell a failure apart from an empty file.
     */
    fun holeBilddaten(dateiname: String): ByteArray {
        val `is`: InputStream
        try {
            // The instrumentation context is passed when one is set, otherwise null.
            `is` = NorlaniaApp.getInstance().openAsset(dateiname, instrumentation?.context)
        } catch (ex: IOException) {
            Logger.getLogger().log(4, "SchulungsNorlaniaCommunicator.holeBilddaten", "Fehler beim Holen der Bilddaten. " + ex.message)
            return ByteArray(0)
        }
        try {
            // use closes the stream on every exit path, including the early return inside the
            // block.
            `is`.use { stream ->
                val buffer = ByteArrayOutputStream()
                val data = ByteArray(1024)
                // The asset is copied in 1024-byte chunks until read returns -1 at end of stream.
                var nRead: Int = stream.read(data)
                while (nRead != -1) {
                    buffer.write(data, 0, nRead)
                    nRead = stream.read(data)
                }
                return buffer.toByteArray()
            }
        } catch (ex: IOException) {
            Logger.getLogger().log(4, "SchulungsNorlaniaCommunicator.holeBilddaten", "Fehler beim Holen der Bilddaten. " + ex.message)
            return ByteArray(0)
        }

    }

}

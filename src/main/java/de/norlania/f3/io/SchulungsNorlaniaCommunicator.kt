/*
 * Answers the backend-call interface inherited from TrainingCommunicator without contacting a
 * server. It builds every reply from the sheets and caches held by the SchulungsDaten singleton,
 * from random or pseudo-random values, or from bundled Android resources. Most methods open one or
 * more sheets through SchulungsDaten.openSheet, walk their rows, and wrap what they read into the
 * model containers the app expects. Numbered column families such as customer, service and visit
 * columns are read by counting up an index until a value comes back blank. Many transmit methods
 * only hand back the entity's existing id or a fresh one, and store nothing. Per-letter customer
 * lists are the only state kept in this object; all other data lives in SchulungsDaten.
 */
package de.norlania.f3.io

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import com.google.android.gms.common.util.IOUtils
import app.helpers.CinHelper
import app.helpers.BookingQueueProxy
import de.norlania.f3.io.TrainingCommunicator
import app.util.CsvParser
import app.util.DateFormatter
import app.util.DateHelper
import app.http.HttpException
import de.norlania.f3.io.xml.StringCharReader
import de.norlania.f3.io.xml.XmlParser
import app.log.Logger
import net.dorraro.Services
import de.norlania.core.app.CfgHandleWithDefault
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.io.SchulungsDaten.NotizAusTabelle
import de.norlania.f3.io.SchulungsDaten.KundeAusTabelle
import de.norlania.f3.models.ActivationResult
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.BackendNachrichtenHalter
import de.norlania.f3.models.CandyShopAppsResult
import de.norlania.f3.models.ChatNachricht
import de.norlania.f3.models.Dienst
import de.norlania.f3.models.DienstResponse
import de.norlania.f3.models.DienstauftragContainer
import de.norlania.f3.models.GeplanteTaetigkeit
import de.norlania.f3.models.GeplanteTaetigkeitContainer
import de.norlania.f3.models.KatalogAntwort
import de.norlania.f3.models.KatalogContainer
import de.norlania.f3.models.KatalogeintragContainer
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.KundenContainer
import de.norlania.f3.models.KundenUebersicht
import de.norlania.f3.models.KundenUebersichtContainer
import de.norlania.f3.models.Kundeninfo
import de.norlania.f3.models.Leistung
import de.norlania.f3.models.Leistungen
import de.norlania.f3.models.ServiceOverview
import de.norlania.f3.models.MehrfachKatalogAntwort
import de.norlania.f3.models.NachrichtenContainer
import de.norlania.f3.models.Dienstauftrag2
import de.norlania.f3.models.Nachrichtenempfaenger
import de.norlania.f3.models.NachrichtenHalter
import de.norlania.f3.models.NachrichtenQuelle
import de.norlania.f3.models.ParseLeistungssuebersichtResult
import de.norlania.f3.models.ParseNotizResult
import de.norlania.f3.models.ParseTerminResult
import de.norlania.f3.models.PhoneContact
import de.norlania.f3.models.PhoneContactList
import de.norlania.f3.models.PhotoNotification
import de.norlania.f3.models.PlanningIdContainer
import de.norlania.f3.models.Taetigkeit
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.UebertragePflegeberatungResult
import de.norlania.f3.models.VitalValueContainer
import de.norlania.f3.models.Vorschau
import de.norlania.f3.models.VorschauTaetigkeit
import de.norlania.f3.models.WundFotoNachrichten
import de.norlania.f3.models.idToString
import de.norlania.f3.models.ui.ChatRoom
import de.norlania.f3.models.ui.ItemGroup
import de.norlania.f3.models.ui.PhotoUrl
import de.norlania.f3.models.cupboard.Bereich
import de.norlania.f3.models.cupboard.DynamischeKachel
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag
import de.norlania.f3.models.cupboard.Fahrzeug
import de.norlania.f3.models.cupboard.GelesenStatus
import de.norlania.f3.models.cupboard.ImageFromUrl
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte
import de.norlania.f3.models.cupboard.Leistungsnachweis
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.MassnahmeZiel
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.MediplanFoto
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.Pflegeberatung
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import de.norlania.f3.models.cupboard.SisAnhangFoto
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.cupboard.TaetigkeitsId
import de.norlania.f3.models.cupboard.Termin
import de.norlania.f3.models.cupboard.TerminKundenBewilligung
import de.norlania.f3.models.cupboard.WundFoto
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Random
import java.util.SortedMap
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.StringUtils

class SchulungsNorlaniaCommunicator : TrainingCommunicator() {

    companion object {
        private val TAG = "SchulungsNorlaniaCommunicator"

        /**
         * Fixed employee identifiers. verfuegbareTaetigkeiten previews the activities of the first
         * one, and holeDienstTauschenVorschau takes its activity list from the second.
         * fremdeTaetigkeit and getDienstauftrag repeat the same two values as string literals.
         */
        private val CIN_EINSAETZE_UEBERNEHMEN = "086089"
        private val CIN_DIENST_UEBERNEHMEN = "086090"

        // diese beiden Cins dienen zum Simulieren der Vorschau am Folgetag
        private val CIN_EINSAETZE_VORSCHAU_DIENST_SPAET = "086092"
        private val CIN_EINSAETZE_VORSCHAU_DIENST_FRUEH = "086091"

        /**
         * Chunk size in bytes for copying the PDF stream in holeWundversorgungPDF. It only sets
         * how many read calls are made, not how much data is returned.
         */
        private val PDF_BUFFER_SIZE = 1024

        /**
         * createVerlaufAusPlanung walks the inclusive range MIN..MAX, so -2..2 yields five day
         * offsets and therefore five history items.
         */
        private val VERLAUF_AUS_TOUR_VERGANGENE_TAGE_MIN = -2
        private val VERLAUF_AUS_TOUR_VERGANGENE_TAGE_MAX = 2
    }

    /**
     * Cache of customer containers keyed by lowercase initial letter. getKunden fills it and
     * nothing here clears it, so a letter's container is built once and then reused for the life
     * of this object.
     */
    private val kundenNachBuchstaben = hashMapOf<Char, KundenContainer>()

    /**
     * Writes a debug entry at level 3 with the method name and the marker "<<called>>". It carries
     * no arguments or results.
     */
    private fun logMethodCall(methode: String) {
        Logger.getLogger().debug(3, methode, "<<called>>")
    }

    /**
     * Only logs the call. The DAO, service, version, app name and timeout parameters are not read,
     * because all data comes from SchulungsDaten.
     */
    override fun initialize(ignored: CupboardDao, pflegedienst: String, version: String, appName: String, nachtTimeOut: String) {
        logMethodCall("SchulungsNorlaniaCommunicator.initialize")
    }

    /**
     * Loads SchulungsDaten, then counts customers per initial letter by calling getKunden for each
     * letter. As a side effect, this fills the cache for all 26 letters.
     */
    override fun getKundenUebersicht(): KundenUebersichtContainer {
        val daten = SchulungsDaten.instance
        daten.ladeDaten()

        logMethodCall("SchulungsNorlaniaCommunicator.getKundenUebersicht")

        val kundenUebersicht = KundenUebersicht()
        // Only the letters a to z are visited. A customer whose name starts with anything that
        // does not reduce to one of these letters after lowercasing and accent stripping is not
        // counted; letters with zero customers get no entry at all.
        for (key in 'a'..'z') {
            val kundenNachKey = getKunden(key)
            if (kundenNachKey.kunden.isNotEmpty())
                kundenUebersicht.setzePflegekundenAnzahl(key, kundenNachKey.kunden.size.toString())
        }

        return KundenUebersichtContainer(kundenUebersicht, emptyArray())
    }

    /**
     * Returns the customers whose name starts with the given letter, together with the shared data
     * sets of SchulungsDaten. The result is cached per letter.
     */
    override fun getKunden(key: Char): KundenContainer {
        logMethodCall("SchulungsNorlaniaCommunicator.getKunden")

        // A cache hit skips the whole filter. Data changed in SchulungsDaten afterwards is not
        // reflected for a letter that was already fetched.
        val alreadyFetched = kundenNachBuchstaben[key]
        if (alreadyFetched != null)
            return alreadyFetched
        val daten = SchulungsDaten.instance

        val letztesKuerzel = key.toString()
        val kundenStamm = daten.kundenStamm

        // Takes the first character of the lowercased name and strips accents before comparing.
        // For example, a name starting with "Ö" becomes "ö", then "o", and lands under key 'o'.
        // Empty names are skipped so that substring(0, 1) cannot fail.
        val relevant = kundenStamm.values.filter { eintrag -> eintrag.kunde.name.isNotEmpty() && StringUtils.stripAccents(eintrag.kunde.name.lowercase(Locale.getDefault()).substring(0, 1)) == letztesKuerzel }
        val kunden: Array<Pair<Kunde, Kundeninfo?>?> = relevant.map { kundeEintrag -> Pair<Kunde, Kundeninfo?>(kundeEintrag.kunde, kundeEintrag.info) }.toTypedArray()

        // Only the customer array depends on the letter. Wounds, risks, collections, medication
        // plans, approvals, measure plans and customer properties are the complete sets from
        // SchulungsDaten in every container. The remaining map and message array are empty.
        val result = KundenContainer(
            kunden, daten.wunden,
            daten.risikenUndVerlaufEintraege, daten.strukturierteInformationsSammlungen,
            daten.mediPlanErfassungenByKunde(),
            daten.getBewilligungen(),
            daten.geparsteMassnahmenplanungen, emptyMap(), daten.getKundenEigenschaften().values.toSet(), emptyArray<Nachrichtenempfaenger>()
        )
        kundenNachBuchstaben[key] = result
        return result
    }

    /**
     * Builds six request groups in a fixed order: a note group for each of the tables eintraege,
     * eintraegeS and eintraegeT, then a read-status group for the same three tables. Each group
     * holds only the entries whose seit value is not older than three months before now.
     */
    override fun notizenNachladen(mid: BackendId, nid: BackendId?, vnid: BackendId?, bereich: BackendId?): Array<Nachrichtenempfaenger> {
        val heute = Calendar.getInstance()
        heute.add(Calendar.MONTH, -3) // Notizen der letzten drei Monate (seit-Feld) nachladen
        // The cutoff is a string in the form produced by DateHelper.formatDate. The filters
        // compare it to notiz.seit as text, so the cutoff works only as far as that text form
        // sorts like the dates it represents.
        val threeMonthsAgo = DateHelper.formatDate(heute.timeInMillis)

        val requests = arrayListOf<Nachrichtenempfaenger>()
        val daten = SchulungsDaten.instance
        requests.add(NotizSyncRequestGroup(notizenNachladenSyncRequests(threeMonthsAgo, bereich, daten.eintraege)))
        requests.add(NotizSyncRequestGroup(notizenNachladenSyncRequests(threeMonthsAgo, bereich, daten.eintraegeS)))
        requests.add(NotizSyncRequestGroup(notizenNachladenSyncRequests(threeMonthsAgo, bereich, daten.eintraegeT)))
        requests.add(GelesenStatusSyncRequestGroup(notizenNachladenStatusSyncRequests(threeMonthsAgo, daten.eintraege)))
        requests.add(GelesenStatusSyncRequestGroup(notizenNachladenStatusSyncRequests(threeMonthsAgo, daten.eintraegeS)))
        requests.add(GelesenStatusSyncRequestGroup(notizenNachladenStatusSyncRequests(threeMonthsAgo, daten.eintraegeT)))
        return requests.toTypedArray()
    }

    /**
     * Makes one read-status request per note whose seit is at or after the cutoff. Each request
     * gets a fresh random UUID and is typed NOTIZ. The !! operators require seit, ntzid and mid to
     * be set on every note in the table; a null throws a NullPointerException.
     */
    private fun notizenNachladenStatusSyncRequests(seit: String, notizenAusTabelle: SortedMap<String, NotizAusTabelle>): Array<GelesenStatusSyncRequest> {
        return notizenAusTabelle.values
            .filter { it.notiz.seit!! >= seit }
            .map { e -> GelesenStatusSyncRequest(UUID.randomUUID().toString(), e.notiz.ntzid!!, e.notiz.mid!!, GelesenStatus.Type.NOTIZ) }
            .toTypedArray()
    }

    /**
     * Makes one "PUSH" sync request per note at or after the cutoff. The request id is the note id
     * as text, or "" when the note has no id. Duplicate event entries collapse in the HashSet. The
     * area list holds the given bereich's value, or is empty when bereich is null.
     */
    private fun notizenNachladenSyncRequests(seit: String, bereich: BackendId?, notizenAusTabelle: SortedMap<String, NotizAusTabelle>): Array<NotizSyncRequest> {
        return notizenAusTabelle.values
            .filter { it.notiz.seit!! >= seit }
            .map { e -> NotizSyncRequest(e.notiz.ntzid?.idToString() ?: "", "PUSH", e.notiz, e.ereignisVerlaufEinträge.map { it.eintrag }.toHashSet(), if (bereich == null) emptyList() else listOf(bereich.get())) }
            .toTypedArray()
    }

    /**
     * Image bytes come from the same SchulungsDaten.holeBilddaten lookup that holeBild uses. Here
     * the key is the URL string; holeBild passes the photo id's string value instead.
     */
    override fun holeWundfoto(url: String): ByteArray? {
        return SchulungsDaten.instance.holeBilddaten(url)
    }

    /**
     * Videos are never provided; the result is always null.
     */
    override fun holeCacheableVideo(url: String): ByteArrayOutputStream? {
        return null
    }

    /**
     * Copies the PDF that NorlaniaApp.openPdfStream opens for the id's value into an in-memory
     * buffer. The context passed is that of the SchulungsDaten instrumentation, or null if there
     * is none.
     */
    @Throws(HttpException::class)
    override fun holeWundversorgungPDF(pdfId: BackendId): ByteArrayOutputStream {
        // The try also covers opening the stream, so an IOException from opening or from reading
        // both end in the HttpException below.
        return try {
            val stream = NorlaniaApp.getInstance().openPdfStream(pdfId.get(), SchulungsDaten.instance.instrumentation?.context)
            // use closes the source stream whether the copy finishes or throws.
            stream.use {
                val ergebnis = ByteArrayOutputStream()
                val buffer = ByteArray(PDF_BUFFER_SIZE)

                // read returns -1 at end of stream. Each pass writes only bytesRead bytes, so a
                // short last chunk, for example 300 bytes of a 1324-byte file, is not padded with
                // stale buffer content.
                var bytesRead = it.read(buffer)
                while (bytesRead != -1) {
                    ergebnis.write(buffer, 0, bytesRead)
                    bytesRead = it.read(buffer)
                }

                ergebnis
            }
        } catch (e: IOException) {
            // Logs at warn level 4 with the id, then rethrows as HttpException carrying only the
            // original message, so callers handle it like a failed network call.
            Logger.getLogger().warn(4, "SchulungsNorlaniaCommunicator.holeWundversorgungPDF", "Fehler beim Holen des PDFs mit id '$pdfId'. ${e.message}")
            throw HttpException(e.message)
        }
    }

    /**
     * Closing a note has no effect here. risikoAbschliessen and wundeAbschliessen below are empty
     * the same way.
     */
    override fun notizAbschliessen(notiz: Notiz) {
    }

    override fun risikoAbschliessen(risiko: Risiko) {
    }

    /**
     * Turns each requested activity id into a planned activity through fremdeTaetigkeit, keeping
     * the order of tids. One id that is missing or not numeric aborts the whole call with the
     * exception from fremdeTaetigkeit.
     */
    override fun taetigkeitenUebernehmen(cin: String, tids: Array<String>, kid: String?, kundenidnr: String?): GeplanteTaetigkeitContainer {
        logMethodCall("SchulungsNorlaniaCommunicator.taetigkeitenUebernehmen")

        simuliereDatenübertragung()
        return GeplanteTaetigkeitContainer(
            tids.map { tid -> GeplanteTaetigkeit(fremdeTaetigkeit(tid, kid, kundenidnr)) }.toTypedArray<GeplanteTaetigkeit>(),
            emptyArray<Nachrichtenempfaenger>()
        )
    }

    /**
     * Looks up an activity in the duty order built for a fixed employee and copies it with a
     * "taken over" id and the given customer ids. Every call rebuilds that whole duty order from
     * its sheet. A non-numeric s throws NumberFormatException on the first loop pass.
     */
    private fun fremdeTaetigkeit(s: String, kid: String?, kundenidnr: String?): Taetigkeit {
        // Passing null for the message skips the swap-command check in getDienstauftrag, so the
        // fixed employee's own sheet is always the one read.
        val fremd = getDienstauftrag("086089", null, null, true)
        for (t in fremd.tätigkeiten()) {
            val tidInt = s.toInt()

            // An activity matches when its planning id equals the numeric id. For example, tid "7"
            // matches the activity whose tid.planungsId() is 7, and that 7 is reused for the new
            // id.
            if (tidInt == t.tid.planungsId()) {
                val id = TaetigkeitsId.übernommen(tidInt, t.nr)
                // Care activities are copied with customers, service planning, required services,
                // medication and approvals. Other activities take the shorter constructor with
                // subtype instead. In both cases, duration and travel time are passed as strings.
                if (t.istVersorgung()) {
                    val leistungenBedarf = t.leistungenBedarf
                    return Taetigkeit(id, t.ttyp, t.kundenMitInfos, t.nr, t.leistungsPlanung,
                        leistungenBedarf, t.titel, t.notiz, t.beginn, t.ende, t.dauer.toString(), t.anfahrtsdauer.toString(),
                        t.strasse, t.plz, t.ort, kid, kundenidnr, t.medis, t.fix, t.kundenBewilligungen)
                } else {
                    return Taetigkeit(id, t.ttyp, t.nr, t.subtyp, t.notiz,
                        t.beginn, t.ende, t.dauer.toString(), t.anfahrtsdauer.toString(),
                        t.strasse, t.plz, t.ort, kid, kundenidnr)

                }
            }
        }
        // Reached when no activity in the duty order has the requested planning id.
        throw NoSuchElementException()
    }

    override fun wundeAbschliessen(wunde: Wunde) {
    }

    /**
     * Builds a made-up service overview, but only in the Socis app variant; otherwise the result
     * is empty. monat is 1-based, which is why it is compared with Calendar.MONTH minus one.
     */
    override fun holeLeistungsuebersicht(kid: BackendId, jahr: Int, monat: Int): ParseLeistungssuebersichtResult {
        if (NorlaniaApp.isSocis()) {
            val eintraege = HashSet<ServiceOverview>()
            val now = Calendar.getInstance()
            // For the current month the last day is today; for any other month it is fixed at 28.
            // For example, when the 10th of the current month is queried, currentDay is 10.
            val currentDay =
                if (now.get(Calendar.MONTH) == monat - 1 && now.get(Calendar.YEAR) == jahr) { // wenn es für den aktuellen Monat abgefragt wird, ...
                    now.get(Calendar.DAY_OF_MONTH)
                } else {
                    28 // ..., nehmen wir das heutige Datum, sonst den 28. an
                }

            // Produces currentDay - 1 entries, with eintrag counting 1.. and the day being
            // currentDay - eintrag. With currentDay 10, that gives days 9 down to 1. On the 1st of
            // the current month the loop does not run and the set is empty.
            for (eintrag in 1 until currentDay) {
                // The seed depends only on the customer, year, month and entry number. Repeated
                // queries therefore give the same counts and times, while the entry ids below
                // change on every call.
                val random = Random((kid.hashCode() + jahr + monat + eintrag).toLong())

                // Each of the two services gets a count from 1 to 3.
                val anzahl1 = 1 + random.nextInt(3)
                val leistungen = ArrayList<Pair<String, Int>>()
                leistungen.add(Pair("Reitunterricht (2 Stunden)", anzahl1))

                val anzahl2 = 1 + random.nextInt(3)
                leistungen.add(Pair("Kinobesuch", anzahl2))

                val aBackendId = BackendId(UUID.randomUUID().toString())
                // The time is drawn between 7:35 and 10:54. The month goes in 0-based, matching
                // Calendar.
                val datum = TrainingCommunicator.devDataHelper.formatTimestampDate(currentDay - eintrag,
                    7 + random.nextInt(4), 35 + random.nextInt(20), 0, monat - 1, jahr)
                val leistungsEintrag = ServiceOverview(
                    aBackendId,
                    datum,
                    "Erika Mustermann",
                    leistungen
                )
                // eintraege is a HashSet, so the entries keep no day order in this branch.
                eintraege.add(leistungsEintrag)
            }

            return ParseLeistungssuebersichtResult(eintraege, null, null)
        }

        return ParseLeistungssuebersichtResult(LinkedHashSet<ServiceOverview>(), null, null)
    }

    override fun holeBild(fotoId: BackendId): ByteArray? {
        return SchulungsDaten.instance.holeBilddaten(fotoId.get())
    }

    /**
     * The transmit methods from here on that return a BackendId hand back the entity's existing
     * id, or a fresh random UUID when it has none. Nothing is stored, so sending the same new
     * entity twice yields two different ids.
     */
    override fun uebertrageNotiz(notiz: Notiz): BackendId {
        return notiz.ntzid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageRisiko(risiko: Risiko): BackendId {
        return risiko.rid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageRisikoVerlaufEintrag(risikoVerlaufEintrag: RisikoVerlaufEintrag): BackendId {
        return risikoVerlaufEintrag.rvid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageLeistungsnachweis(nachweis: Leistungsnachweis) {
    }

    override fun uebertrageWunde(wunde: Wunde): BackendId {
        return wunde.wid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageWundverlaufEintrag(wundverlaufEintrag: WundverlaufEintrag): BackendId {
        return wundverlaufEintrag.wvid ?: BackendId(UUID.randomUUID().toString())
    }

    /**
     * Appointments get a random Long as their id text, not a UUID.
     */
    override fun uebertrageTermin(termin: Termin): BackendId {
        return termin.tid ?: BackendId(kotlin.random.Random.nextLong().toString())
    }

    /**
     * Both image uploads report BackendId.EMPTY and no messages, whatever image is passed.
     */
    override fun uebertrageBild(bild: SisAnhangFoto, anhangId: BackendId, kid: BackendId): BackendNachrichtenHalter {
        return BackendNachrichtenHalter(BackendId.EMPTY, emptyArray())
    }

    override fun uebertrageBild(bild: WundFoto, eintrag: WundverlaufEintrag?): BackendNachrichtenHalter {
        return BackendNachrichtenHalter(BackendId.EMPTY, emptyArray())
    }

    /**
     * Both overloads give the same result; the ui value of the second overload is not read.
     */
    @Throws(HttpException::class)
    override fun uebertrageWerWannWo(funktion: String, kid: BackendId): NachrichtenQuelle {
        logMethodCall("SchulungsNorlaniaCommunicator.uebertrageWerWannWo")
        return createWerWannWoContainer(funktion, kid)
    }

    @Throws(HttpException::class)
    override fun uebertrageWerWannWo(funktion: String, kid: BackendId, ui: Int): NachrichtenQuelle {
        logMethodCall("SchulungsNorlaniaCommunicator.uebertrageWerWannWo")
        return createWerWannWoContainer(funktion, kid)
    }

    /**
     * Builds the "Verlauf" item group for the requested history kind. Service history comes from
     * the current employee's planning sheet when it lists the customer; otherwise, it comes from a
     * fixed history sheet. An unknown key returns the group with no items.
     */
    @Throws(HttpException::class)
    private fun createWerWannWoContainer(key: String, kundenId: BackendId): NachrichtenQuelle {
        simuliereDatenübertragung()
        val verlauf = ItemGroup("Verlauf")

        // The employee id comes from the logged-in employee, not from the parameters. Because of
        // that, the planning sheet checked is always the current user's.
        val cin = NorlaniaApp.getInstance().core.employee.cin
        var result = false
        if (key == "leistungsverlauf") {
            // Gibt es in der Tabelle des Mitarbeiters Einsätze mit dem Kunden, wird der Verlauf daraus erzeugt,
            // sonst aus dem Tabellenblatt verlauf-leistungen
            result = sollLeistungsVerlaufAusPlanung(cin, kundenId)
            if (result) {
                // The label lambda keeps the service id w and drops the count a.
                createVerlaufAusPlanung(cin, verlauf, kundenId) { w, a -> w }
            }
        }

        // The last lambda argument picks the label per value pair. Orders show the count column,
        // services show the id column, and vital values show the first value, or "-" when it is
        // blank.
        if (!result) {
            val daten = SchulungsDaten.instance
            when (key) {
                "bestellungen" -> daten.leseVerlaufDokument("verlauf-bestellungen", verlauf, ArticleIdLabel, ArticleCountLabel) { w, a -> a }
                "leistungsverlauf" -> daten.leseVerlaufDokument("verlauf-leistungen", verlauf, ServiceIdLabel, ServiceCountLabel) { w, a -> w }
                "vitalwerte" -> daten.leseVerlaufDokument("verlauf-vitalwerte", verlauf, daten.getVergangeneTageSpalte, daten.getUhrzeitSpalte) { w, a -> if (w.isBlank()) "-" else w }
            }
        }

        return NachrichtenQuelle(verlauf, emptyArray())
    }

    /**
     * True only when two conditions hold in the employee's planning sheet: some row has a
     * non-blank "Einsatzzeit Verlauf", and some row names a customer whose kid equals the given
     * one. The two rows need not be the same.
     */
    private fun sollLeistungsVerlaufAusPlanung(cin: String, kid: BackendId): Boolean {
        logMethodCall("SchulungsNorlaniaCommunicator.sollLeistungsVerlaufAusPlanung")

        val daten = SchulungsDaten.instance
        val raumKeyS = daten.getRaumKeySpalte.invoke(cin)
        val csv = daten.openSheet(raumKeyS, "SchulungsNorlaniaCommunicator.sollLeistungsVerlaufAusPlanung")
        var result = false
        var existiert = false
        // First pass: stops at the first row with a history time. If no row has one, the customer
        // search is skipped and false is returned.
        for (row in 0 until csv.rowCount) {
            val verlauf = csv.getValue(row, "Einsatzzeit Verlauf", true)
            if (verlauf.isNotBlank()) {
                existiert = true
                break
            }
        }

        if (existiert) {
            for (row in 0 until csv.rowCount) {
                val daten2 = SchulungsDaten.instance
                // getKundeIdColumn invoked with null gives the name of the single customer column.
                // Rows with a blank customer value are skipped before findKunde is called.
                val kundeIdNummer = csv.getValue(row, daten2.getKundeIdColumn().invoke(null), true)
                if (kundeIdNummer.isNotBlank()) {
                    if (daten2.findKunde(kundeIdNummer).kunde.kid == kid) {
                        result = true
                        break
                    }

                }
            }
        }
        return result
    }

    /**
     * Forwards to csv.getValue with the row, header and error flag unchanged.
     */
    private val createVerlaufAusPlanungValue = { row: Int, header: String, error: Boolean, csv: CsvParser ->
        csv.getValue(row, header, error)
    }

    /**
     * Adds five history items to verlauf, one for each day offset from -2 to 2. All of them are
     * built from the single sheet row that belongs to the customer. If no row matches the
     * customer, nothing is added.
     */
    private fun createVerlaufAusPlanung(cin: String, verlauf: ItemGroup, kid: BackendId, getEintragName: (w: String, a: String) -> String) {
        logMethodCall("SchulungsNorlaniaCommunicator.createVerlaufAusPlanung")

        val daten = SchulungsDaten.instance
        val raumKeyS = daten.getRaumKeySpalte.invoke(cin)
        val csv = daten.openSheet(raumKeyS, "SchulungsNorlaniaCommunicator.createVerlaufAusPlanung")
        var row: Int? = null
        // Every row is checked and row is overwritten on each match, so the last matching row
        // wins.
        for (i in 0 until csv.rowCount) {
            val daten2 = SchulungsDaten.instance
            val kundeIdNummer = csv.getValue(i, daten2.getKundeIdColumn().invoke(null), true)
            if (kundeIdNummer.isNotBlank() && daten2.findKunde(kundeIdNummer).kunde.kid == kid) {
                row = i // der letzte Treffer wird verwendet
            }
        }

        row?.let { r ->
            val daten2 = SchulungsDaten.instance
            // The employee named on that row becomes part of every item title, formatted by
            // CinHelper.formatCinName.
            val info = createVerlaufAusPlanungValue(r, "Mitarbeiter ID", true, csv)
            val nameMitarbeiter = CinHelper.formatCinName(daten2.findMitarbeiter2(info).mitarbeiter)

            // The row r stays fixed across the five offsets. The items differ only in their day
            // label, which DateFormatter.formatDayLabel builds from the offset and the current
            // clock time. Time and service labels repeat in each item.
            run {
                (VERLAUF_AUS_TOUR_VERGANGENE_TAGE_MIN..VERLAUF_AUS_TOUR_VERGANGENE_TAGE_MAX).forEach { abstand ->
                    val timestamp = DateFormatter.formatDayLabel(NorlaniaApp.getInstance().applicationContext, abstand.toLong(), 4, Services.getClock().currentTimeMillis(), false)
                    val item = ItemGroup.Item("$timestamp, $nameMitarbeiter")
                    val einsatzZeit = createVerlaufAusPlanungValue(r, "Einsatzzeit Verlauf", true, csv)
                    item.labels?.add("Zeit: $einsatzZeit Uhr")

                    val daten3 = SchulungsDaten.instance
                    var columnNameN = ServiceIdLabel.invoke(1)
                    var columnNameO = ServiceCountLabel.invoke(1)
                    var leistungId = createVerlaufAusPlanungValue(r, columnNameN, false, csv)
                    var leistungAnzahl = createVerlaufAusPlanungValue(r, columnNameO, false, csv)

                    // Reads the numbered service id and count columns 1, 2, 3 and so on, passing
                    // false as the error flag, until the id comes back blank. Each pair becomes
                    // one label through getEintragName. If item.labels is null, the labels are
                    // dropped.
                    var index = 1
                    while (leistungId.isNotBlank()) {
                        item.labels?.add(getEintragName(leistungId, leistungAnzahl))
                        index++

                        val daten4 = SchulungsDaten.instance
                        columnNameN = ServiceIdLabel.invoke(index)
                        columnNameO = ServiceCountLabel.invoke(index)
                        leistungId = createVerlaufAusPlanungValue(r, columnNameN, false, csv)
                        leistungAnzahl = createVerlaufAusPlanungValue(r, columnNameO, false, csv)
                    }
                    verlauf.items.add(item)
                }

            }
        }
    }

    override fun uebertrageEreignisVerlaufEintrag(ereignisVerlaufEintrag: EreignisVerlaufEintrag): BackendId {
        return ereignisVerlaufEintrag.evid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageSammlung(sammlung: StrukturierteInformationsSammlung): BackendId {
        return sammlung.sisid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageSammlungAnhang(anhang: StrukturierteInformationsSammlungAnhang): BackendId {
        return anhang.sisaid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageMediPlanErfassung(mediPlanErfassung: MediPlanErfassung, sid: BackendId?): BackendId {
        return mediPlanErfassung.mplid ?: BackendId(UUID.randomUUID().toString())
    }

    override fun uebertrageMediplanFoto(bild: MediplanFoto, privat: Boolean): PhotoNotification {
        return PhotoNotification(BackendId.EMPTY, null, emptyArray())
    }

    override fun loescheMediPlanErfassung(kid: BackendId) {
    }

    /**
     * The new customer's local id becomes the backend id, so no fresh id is created. A customer
     * without a local id is rejected with HttpException.
     */
    @Throws(HttpException::class)
    fun uebertrageNeukunden(neukunde: NeuErfassterKunde): BackendId {
        if (neukunde.kundenId.localId == null) {
            throw HttpException("Neukunde benötigt UUID zur Übertragung")
        }
        return BackendId(neukunde.kundenId.localId.toString())
    }

    /**
     * Each measure's id is taken over, or a fresh UUID is made, keeping list order. The returned
     * ids therefore line up index by index with massnahmen.
     */
    override fun uebertrageMassnahmenplanung(planung: Massnahmenplanung, massnahmen: List<Massnahme>): PlanningIdContainer {
        val manplid = planung.manplid ?: BackendId(UUID.randomUUID().toString())
        val manids: ArrayList<BackendId> = massnahmen.map { massnahme -> massnahme.manid ?: BackendId(UUID.randomUUID().toString()) }.toCollection(ArrayList<BackendId>())
        return PlanningIdContainer(manplid, manids)
    }

    /**
     * Builds the next-day preview for a known employee. It contains the shift of the early-preview
     * employee and, when one exists, the shift of the late-preview employee renumbered as "2". An
     * unknown cin gets vorschauContainer(2).
     */
    override fun vorschauFolgetag(cin: String, offset: Int): Dienstauftrag2 {
        logMethodCall("SchulungsNorlaniaCommunicator.vorschauFolgetag")

        simuliereDatenübertragung()
        val mitarbeiterEintrag = SchulungsDaten.instance.getMitarbeiterMap().values.find { ma -> ma.mitarbeiter.cin == cin }

        val result: Dienstauftrag2
        if (mitarbeiterEintrag != null) {
            var gueltigAb: String
            val calendar = Calendar.getInstance()
            run {
                // The validity label is the date offset days from now, as day.month. without zero
                // padding. For example, offset 1 on 31 March gives "1.4.".
                val timestamp = Services.getClock().currentTimeMillis() + TimeUnit.DAYS.toMillis(offset.toLong())
                calendar.time = Date(timestamp)

                gueltigAb = "${calendar.get(Calendar.DAY_OF_MONTH)}.${calendar.get(Calendar.MONTH) + 1}."
            }

            // The early preview is read even when offset is 0, although its shift is only used for
            // a non-zero offset.
            val diensteMorgenFrueh = internHoleVorschau(CIN_EINSAETZE_VORSCHAU_DIENST_FRUEH)
            val earlyShiftDienst = diensteMorgenFrueh.preview.dienst(0)

            // der Spätdienst wird nur angezeigt, wenn es den Mitarbeiter dazu gibt
            val hatDienstMorgenSpaet = SchulungsDaten.instance.getMitarbeiterMap().values.find { ma -> ma.mitarbeiter.cin == CIN_EINSAETZE_VORSCHAU_DIENST_SPAET } != null

            val dienste = ArrayList<Dienst>()

            // With offset 0 the shift list stays empty, so the preview carries only the date
            // label.
            if (offset != 0) {
                dienste.add(earlyShiftDienst)
                if (hatDienstMorgenSpaet) {
                    val diensteMorgenSpaet = internHoleVorschau(CIN_EINSAETZE_VORSCHAU_DIENST_SPAET).preview
                    if (diensteMorgenSpaet.anzahlDienste() > 0) {
                        val init = diensteMorgenSpaet.dienst(0)
                        // Rebuilds the late shift's header under id "2" and then copies its
                        // activities with addAll. Both shifts therefore sit in one preview without
                        // sharing an id.
                        val spaetDienst = Dienst("2",
                            init.dienstbeginn, init.dienstende,
                            init.name, init.bereich, init.freigabe,
                            init.hinweis, init.anzVersorgungen, init.anzSchlüssel, init.fahrzeug
                        )
                        spaetDienst.addAll(init)
                        dienste.add(spaetDienst)
                    }
                }
            }
            val mitarbeiter = mitarbeiterEintrag.mitarbeiter
            result = vorschauContainer(mitarbeiter, Vorschau(gueltigAb, dienste.toTypedArray()))
        } else {
            result = vorschauContainer(2)
        }
        return result
    }

    /**
     * Copies each room's messages into a List, so the returned map does not share the collection
     * objects that SchulungsDaten holds.
     */
    override fun chatNachrichten(): HashMap<ChatRoom, List<ChatNachricht>> {
        val alleNachrichten = SchulungsDaten.instance.loadChatNachrichten()
        val result = hashMapOf<ChatRoom, List<ChatNachricht>>()
        alleNachrichten.entries.forEach { eintrag -> result.put(eintrag.key, eintrag.value.toList()) }
        return result
    }

    /**
     * Builds the duty order of the given employee from that employee's planning sheet, with one
     * planned activity per row. It adds push messages for the three note tables and the
     * read-status list, plus the full shared customer data.
     */
    override fun getDienstauftrag(cin: String, trainingCommunicator: BookingQueueProxy.BookingQueue?, inhalt_der_nachricht: String?, akuteFehlerFrage: Boolean): DienstauftragContainer {
        logMethodCall("SchulungsNorlaniaCommunicator.getDienstauftrag")

        simuliereDatenübertragung()
        // enthält die Nachricht das Kommando zum Diensttausch, wird der getauschte Dienst geliefert
        if (inhalt_der_nachricht != null && !inhalt_der_nachricht.isBlank()) {
            // If the message parses as commands and contains "tausche-dienst", the duty order of
            // the fixed employee "086090" is returned instead. The recursive call passes an empty
            // message, so it cannot branch here again.
            try {
                val kommandos = XmlParser.parse(StringCharReader(inhalt_der_nachricht))
                if (kommandos.hasCommand("tausche-dienst")) {
                    val initiatorCin = "086090"
                    val keineNachricht = ""
                    return getDienstauftrag(initiatorCin, trainingCommunicator, keineNachricht, true)
                }
            } catch (e: IOException) {
                // A parse failure is only logged at info level. The duty order of the requested
                // employee is then built as usual.
                Logger.getLogger().info(3, "SchulungsNorlaniaCommunicator.getDienstauftrag", "Fehler beim Parsen der Kommandos: ${e.message}")
            }
        }

        val daten = SchulungsDaten.instance
        val raumKeyS = daten.getRaumKeySpalte.invoke(cin)
        val csv = daten.openSheet(raumKeyS, "SchulungsNorlaniaCommunicator.getDienstauftrag")

        // These four push groups are attached whether or not the employee has rows. The notes use
        // Bereich.KEIN_BEREICH's id as their area.
        val pushRequests = arrayListOf<Nachrichtenempfaenger>()
        val zeroBereich = Bereich.KEIN_BEREICH
        pushRequests.add(daten.buildPushMessages(zeroBereich.id, daten.eintraege))
        pushRequests.add(daten.buildPushMessages(zeroBereich.id, daten.eintraegeS))
        pushRequests.add(daten.buildPushMessages(zeroBereich.id, daten.eintraegeT))
        pushRequests.add(daten.buildGelesenStatusList())

        // An empty sheet yields a container with no activities, no vehicle, and empty collections
        // in all other positions.
        return if (csv.rowCount == 0) {
            // Mitarbeiter heute ohne Einsätze
            erzeugeDaContainer(
                emptyArray(), Fahrzeug.KEIN_FAHRZEUG, zeroBereich, pushRequests.toTypedArray(),
                HashMap(), HashMap(), HashSet(), HashMap(),
                HashMap(), HashMap(), HashSet(), HashMap(), HashSet()
            )
        } else {
            // The vehicle is read from the first row only and applies to the whole duty.
            val fahrzeugKid = csv.getValue(0, "Fahrzeug", true)
            val fahrzeug = daten.parseFahrzeug(fahrzeugKid)

            val geplanteTaetigkeiten = mutableListOf<GeplanteTaetigkeit>()
            var row = 0
            val rowCount = csv.rowCount
            // Every row becomes one activity. The activity number is row + 1, so the first row is
            // number 1.
            while (row < rowCount) {
                val daten2 = SchulungsDaten.instance
                val string = getDienstauftragValue(row, "Tätigkeitstyp", true, csv)
                val ttyp = daten2.parseTaetigkeitsTyp(string)
                val istVersorgung = ttyp == TaetigkeitsTyp.VERSORGUNG

                val subtypeId = getDienstauftragValue(row, "Tätigkeitsart ID", true, csv)
                val subtypeKurzbezeichner = daten2.kurzbezeichnerById(subtypeId)
                var column = 1

                val kundenInfos = arrayListOf<KundeAusTabelle>()
                // A sheet has either one customer column or numbered columns 1, 2 and so on. In
                // the numbered case, blank cells are skipped and reading stops at the first column
                // number the sheet lacks. For example, columns 1 to 3 with column 2 blank give two
                // customers.
                if (!csv.hasColumn(daten2.getKundeIdColumn().invoke(null))) {
                    var kundenContainerNummer = getDienstauftragValue(row, daten2.getKundeIdColumn().invoke(column), false, csv)
                    while (csv.hasColumn(daten2.getKundeIdColumn().invoke(column))) {
                        if (kundenContainerNummer.isNotBlank()) {
                            kundenInfos.add(daten2.findKunde(kundenContainerNummer))
                        }
                        column++
                        kundenContainerNummer = getDienstauftragValue(row, daten2.getKundeIdColumn().invoke(column), false, csv)
                    }
                } else {
                    val kundenContainerNummer = getDienstauftragValue(row, daten2.getKundeIdColumn().invoke(null), false, csv)
                    if (kundenContainerNummer.isNotBlank()) {
                        kundenInfos.add(daten2.findKunde(kundenContainerNummer))
                    }
                }
                // More than one customer makes a care activity a shared-flat (WG) activity, and it
                // changes how medication on site is judged below.
                val wg = kundenInfos.size > 1
                val verlauf = ArrayList<TerminKundenBewilligung>()
                var index = 1
                // The numbered "last visited" columns hold short codes. Each code is looked up as
                // "TerminKundenBewilligung_" plus the code. Codes without an approval are ignored,
                // and reading stops at the first blank code.
                var kuerzel = getDienstauftragValue(row, SchulungsDaten.instance.getZuletztBesuchtColumn().invoke(index), false, csv)
                while (kuerzel.isNotBlank()) {
                    val key = "TerminKundenBewilligung_$kuerzel"
                    val daten3 = SchulungsDaten.instance
                    daten3.terminKundenBewilligungen[key]?.let {
                        verlauf.add(it)
                    }

                    index++
                    kuerzel = getDienstauftragValue(row, daten3.getZuletztBesuchtColumn().invoke(index), false, csv)
                }

                val massnahmenziele = mutableListOf<MassnahmeZiel>()
                verlauf.forEach { bewilligung -> run { massnahmenziele.addAll(bewilligung.massnahmenZiele.toList()) } }


                // Every target of those approvals becomes one service copy with count "1". A
                // target without an lid is looked up with "".
                val massnahmenLeistungen = massnahmenziele.map {
                    SchulungsDaten.instance.kopiereLeistung(it.lid?.idToString() ?: "", "1")
                }

                index = 1

                val leistungenPlan = mutableListOf<Leistung>()
                // The planned services come from the numbered service id and count columns. The
                // count is read with the error flag true, but only while the id is not blank.
                var leistung = getDienstauftragValue(row, ServiceIdLabel.invoke(index), false, csv)
                while (leistung.isNotBlank()) {
                    val daten4 = SchulungsDaten.instance
                    val anzahl = getDienstauftragValue(row, ServiceCountLabel.invoke(index), true, csv)
                    leistungenPlan.add(daten4.kopiereLeistung(leistung, anzahl))
                    index++
                    leistung = getDienstauftragValue(row, ServiceIdLabel.invoke(index), false, csv)
                }

                val zuletztBesuchtArray = verlauf

                index = 1
                // A second numbered family from the PlannedService columns. zeit holds a service
                // id here, despite its name, and is passed to kopiereLeistung like leistung above.
                var zeit = getDienstauftragValue(row, PlannedServiceIdLabel.invoke(index), false, csv)
                val leistungen = mutableListOf<Leistung>()
                while (zeit.isNotBlank()) {
                    val daten5 = SchulungsDaten.instance
                    val leistung2 = getDienstauftragValue(row, PlannedServiceCountLabel.invoke(index), true, csv)
                    leistungen.add(daten5.kopiereLeistung(zeit, leistung2))
                    index++
                    zeit = getDienstauftragValue(row, PlannedServiceIdLabel.invoke(index), false, csv)
                }

                val hinweis = getDienstauftragValue(row, "Hinweis Einsatz", true, csv)
                // Only the exact text "Ja" marks a fixed appointment; any other value, including
                // "ja", counts as not fixed.
                val fix = getDienstauftragValue(row, "Fixeinsatz", true, csv) == "Ja"
                // Medication on site is taken only for care activities with exactly one customer
                // table entry. In WG and non-care activities it is false.
                val medisAufStation = istVersorgung && !wg && kundenInfos[0].medisAufStation
                val titel = getDienstauftragValue(row, "Titel", false, csv)
                val leistungsNachweis = getDienstauftragValue(row, "Tätigkeitsbeginn", true, csv)
                val beginn = leistungsNachweis
                val ende = getDienstauftragValue(row, "Tätigkeitsende", true, csv)
                val dauer = dauerInMinuten(getDienstauftragValue(row, "Dauer", true, csv))
                val anfahrtsdauer = dauerInMinuten(getDienstauftragValue(row, "Anfahrt", true, csv))
                val daten6 = SchulungsDaten.instance
                // The address comes from the address cache by the row's address id. If the id is
                // missing from the cache, street, postal code and town are null.
                val adresse = daten6.getAdressenCache()[getDienstauftragValue(row, "Adresse ID", true, csv)]
                val strasse = adresse?.strasse
                val plz = adresse?.plz
                val ort = adresse?.ort
                val kunden: ArrayList<Kunde>? = if (istVersorgung) {
                    kundenInfos.mapTo(ArrayList()) { it.kunde }
                } else null
                // The activity's id is computed from the 1-based row number, type, subtype short
                // name and, for care activities only, the customer list.
                val stypHashCode = daten6.stypHashCode(row + 1, ttyp, subtypeKurzbezeichner, kunden)

                val taetigkeit = if (istVersorgung) {
                    val map = hashMapOf<Kunde, Kundeninfo>()
                    for (info in kundenInfos) {
                        map[info.kunde] = info.info
                    }
                    val tagesplanung = if (wg) {
                        TaetigkeitsTyp.WG
                    } else {
                        TaetigkeitsTyp.VERSORGUNG
                    }

                    // In the Socis app variant, the required services are the ones derived from
                    // approval targets. Otherwise they are the planned sheet services. The
                    // PlannedService family always fills the second services argument.
                    erzeugeVersorgung(stypHashCode, tagesplanung, map, row + 1,
                        Leistungen(if (NorlaniaApp.isSocis()) massnahmenLeistungen else leistungenPlan),
                        Leistungen(leistungen),
                        titel, hinweis, beginn, ende, dauer, anfahrtsdauer,
                        strasse, plz, ort, medisAufStation, fix, zuletztBesuchtArray.toTypedArray())
                } else {
                    erzeugeAndereTaetigkeitMitNotiz(stypHashCode, ttyp, row + 1, subtypeKurzbezeichner,
                        hinweis, beginn, ende, dauer, anfahrtsdauer, strasse, plz, ort)
                }
                geplanteTaetigkeiten.add(GeplanteTaetigkeit(taetigkeit))
                row++
            }

            val daten2 = SchulungsDaten.instance
            val wundUndVerlauf = daten2.wunden
            val risiko = daten2.risikenUndVerlaufEintraege
            // No notes or customer limit values are sent with the duty order, so both stay empty.
            val notizen = hashSetOf<ParseNotizResult>()
            val sammlungenMitAnhaengen = daten2.strukturierteInformationsSammlungen
            val mediPlanErfassungenByKId = daten2.mediPlanErfassungenByKunde()
            val bewilligungen = daten2.getBewilligungen()
            val geparsteMassnahmenplanungen = daten2.geparsteMassnahmenplanungen
            val kundenGrenzwerte = hashMapOf<Kunde, Set<KundenspezifischeGrenzwerte>>()
            val kundenEigenschaften = daten2.getKundenEigenschaften().values.toSet()

            val tkArray = geplanteTaetigkeiten.toTypedArray()
            val pushRequestArray = pushRequests.toTypedArray()

            erzeugeDaContainer(
                tkArray,
                fahrzeug,
                zeroBereich,
                pushRequestArray,
                wundUndVerlauf,
                risiko,
                notizen,
                sammlungenMitAnhaengen,
                mediPlanErfassungenByKId,
                bewilligungen,
                geparsteMassnahmenplanungen,
                kundenGrenzwerte,
                kundenEigenschaften
            )
        }
    }

    /**
     * Forwards to csv.getValue with the row, header and error flag unchanged.
     */
    private val getDienstauftragValue = { row: Int, header: String, error: Boolean, csv: CsvParser ->
        csv.getValue(row, header, error)
    }

    /**
     * Converts an "H:MM" duration to whole minutes as text. For example, "1:30" gives 60 + 30 =
     * 90, returned as "90". Null or blank gives "". The value must contain a colon with numbers on
     * both sides; otherwise split or toLong throws.
     */
    private fun dauerInMinuten(text: String?): String {
        if (text == null || text.isBlank()) {
            return ""
        }

        val spaltung = text.split(":")
        val stunden = spaltung[0].toLong()
        val minuten = spaltung[1].toLong()

        val minutenFuerStunden = TimeUnit.HOURS.toMinutes(stunden)
        val result = minutenFuerStunden + minuten

        return result.toString()
    }

    /**
     * Returns the first catalog whose short name equals katname. "lk" searches the first catalog
     * map and "ak" the second. When nothing matches, the container holds null. Any other catalog
     * kind throws HttpException.
     */
    @Throws(HttpException::class)
    override fun getEinzelkatalog(mehrfachkatalog: String, katname: String, katid: String, gueltigVon: String?, gueltigBis: String?, vrid: Int): KatalogContainer {
        logMethodCall("SchulungsNorlaniaCommunicator.getEinzelkatalog")

        if ("lk" == mehrfachkatalog) {
            val result = SchulungsDaten.instance.getKataloge().values.find { k -> katname == k.kurzbezeichner }
            return KatalogContainer(result, emptyArray())
        } else if ("ak" == mehrfachkatalog) {
            val result = SchulungsDaten.instance.getKatalogeZweit().values.find { k -> katname == k.kurzbezeichner }
            return KatalogContainer(result, emptyArray())
        } else {
            val message = "Katalogart '$mehrfachkatalog' nicht in SchulungsNorlaniaCommunicator.getEinzelkatalog vorgesehen!"
            throw HttpException(message)
        }
    }

    /**
     * Lists every catalog of the chosen kind as a copy of the map's values. Only "lk" and "ak" are
     * accepted; any other kind throws HttpException.
     */
    @Throws(HttpException::class)
    override fun getMehrfachkatalogUebersicht(mehrfachkatalog: String): MehrfachKatalogAntwort {
        logMethodCall("SchulungsNorlaniaCommunicator.getMehrfachkatalogUebersicht")

        if ("lk" == mehrfachkatalog) {
            val result = ArrayList(SchulungsDaten.instance.getKataloge().values)
            return MehrfachKatalogAntwort(KatalogAntwort(result, null), emptyArray())
        } else if ("ak" == mehrfachkatalog) {
            val result = ArrayList(SchulungsDaten.instance.getKatalogeZweit().values)
            return MehrfachKatalogAntwort(KatalogAntwort(result, null), emptyArray())
        } else {
            val message = "Katalogart '$mehrfachkatalog' nicht in SchulungsNorlaniaCommunicator.getMehrfachkatalogUebersicht vorgesehen!"
            throw HttpException(message)
        }
    }

    /**
     * Wraps the entries SchulungsDaten holds for the kind and catalog name, with no messages.
     */
    override fun getKatalog(art: String, katalog: String): KatalogeintragContainer {
        return KatalogeintragContainer(
            SchulungsDaten.instance.getKatalogeintraege(art, katalog).toTypedArray(),
            emptyArray()
        )
    }

    /**
     * Vehicles are the entries of the "fahrzeug" catalog of kind "fahrzeug".
     */
    override fun holeFahrzeuge(): KatalogeintragContainer {
        simuliereDatenübertragung()
        return getKatalog("fahrzeug", "fahrzeug")
    }

    /**
     * Always answers with the shifts from the sheet "einsaetze-uebernehmen-uebersicht", for every
     * cin and area.
     */
    @Throws(HttpException::class)
    override fun verfuegbareDienste(cin: String, berid: String): ActivationResult {
        logMethodCall("SchulungsNorlaniaCommunicator.verfuegbareDienste")
        simuliereDatenübertragung()
        return SchulungsDaten.instance.fremdeDienste("einsaetze-uebernehmen-uebersicht")
    }

    /**
     * Offers the first shift of the preview for the fixed employee CIN_EINSAETZE_UEBERNEHMEN;
     * dplid does not change the result.
     */
    override fun verfuegbareTaetigkeiten(dplid: String): DienstResponse {
        simuliereDatenübertragung()
        return DienstResponse(holeVorschau(CIN_EINSAETZE_UEBERNEHMEN, true).preview.dienst(0), emptyArray())
    }

    /**
     * The swap overview comes from "dienste-uebernehmen-uebersicht" only for a known employee
     * whose dienstetausch flag is true. Unknown employees and employees without the flag get an
     * invalid-cin result.
     */
    @Throws(HttpException::class)
    override fun holeDienstTauschenUebernehmenUebersicht(tauschen: Boolean, cin: String, berid: String): ActivationResult {
        simuliereDatenübertragung()
        val mitarbeiterEintrag = SchulungsDaten.instance.getMitarbeiterMap().values.find { ma -> ma.mitarbeiter.cin == cin }

        return if (mitarbeiterEintrag?.mitarbeiter?.dienstetausch == true) {
            SchulungsDaten.instance.fremdeDienste("dienste-uebernehmen-uebersicht")
        } else {
            ActivationResult.createInvalidCin()
        }
    }

    /**
     * Builds the general phone list from the sheet "telefonbuch-norlania", with one contact per
     * row. The display text comes from findMitarbeiterName using the short name and the number.
     */
    override fun holeAllgemeineTkListe(): PhoneContactList {
        logMethodCall("SchulungsNorlaniaCommunicator.holeAllgemeineTkListe")
        val daten = SchulungsDaten.instance

        val tabellenNameOtherStafflists = "telefonbuch-norlania"
        val otherStafflists = daten.openSheet(tabellenNameOtherStafflists, "SchulungsNorlaniaCommunicator.holeAllgemeineTkListe")

        val kontakte = mutableListOf<PhoneContact>()
        try {
            var row = 0
            val rowCount = otherStafflists.rowCount
            while (row < rowCount) {
                val kuerzel = otherStafflists.getValue(row, "Kurzbezeichner", true)
                val tel = otherStafflists.getValue(row, "Nummer", true)
                val daten2 = SchulungsDaten.instance
                val text = daten2.findMitarbeiterName(kuerzel, tel)
                kontakte.add(PhoneContact(text, 0, kuerzel, tel))
                row++
            }
        } catch (ex: NoSuchElementException) {
            // A missing column or value surfacing as NoSuchElementException is rethrown as the
            // parse error built by SchulungsDaten.
            throw SchulungsDaten.instance.createParseError("SchulungsNorlaniaCommunicator.holeAllgemeineTkListe", ex)
        }

        val contacts = kontakte.toTypedArray()

        return PhoneContactList(contacts, emptyArray(), emptyArray<Bereich>(), "")

    }

    /**
     * Builds the colleague phone list from the "mitarbeiter" sheet, resolving each row's ID
     * through findMitarbeiter2. berid does not filter the list.
     */
    @Throws(HttpException::class)
    override fun holeMitarbeiterTkListe(berid: String): PhoneContactList {
        logMethodCall("SchulungsNorlaniaCommunicator.holeMitarbeiterTkListe")
        val daten = SchulungsDaten.instance

        val tabellenNameKollegen = "mitarbeiter"
        val pflegedienstkollegen = daten.openSheet(tabellenNameKollegen, "SchulungsNorlaniaCommunicator.holeMitarbeiterTkListe")

        val kontakte = mutableListOf<PhoneContact>()
        try {
            var row = 0
            val rowCount = pflegedienstkollegen.rowCount
            while (row < rowCount) {
                val daten2 = SchulungsDaten.instance
                val mnummer = pflegedienstkollegen.getValue(row, "ID", true)
                val mitarbeiter = daten2.findMitarbeiter2(mnummer)
                // Employees without a phone number or without a colleague short name are left out
                // rather than listed with blanks.
                if (mitarbeiter.nummer.isNotBlank() && mitarbeiter.kollegenImDienstBezeichner.isNotBlank()) {
                    val kurzbezeichner = mitarbeiter.kollegenImDienstBezeichner
                    val text = daten2.findMitarbeiterName(kurzbezeichner, mitarbeiter.nummer)
                    kontakte.add(PhoneContact(text, 0, kurzbezeichner, mitarbeiter.nummer))
                }
                row++
            }
        } catch (ex: NoSuchElementException) {
            throw SchulungsDaten.instance.createParseError("SchulungsNorlaniaCommunicator.holeMitarbeiterTkListe", ex)
        }

        // Unlike most methods here, this one calls simuliereDatenübertragung only after the list
        // is built.
        simuliereDatenübertragung()
        val contacts = kontakte.toTypedArray()
        return PhoneContactList(contacts, emptyArray(), emptyArray<Bereich>(), "")
    }

    /**
     * Returns all vital value entries SchulungsDaten holds, with no messages.
     */
    override fun holeVitalwerte(): VitalValueContainer {
        simuliereDatenübertragung()
        val values = SchulungsDaten.instance.vitalwerte.values
        return VitalValueContainer(values.toTypedArray(), emptyArray())
    }

    /**
     * Builds a one-shift preview dated today from the planning sheet of the given employee. Each
     * sheet row becomes one preview activity with its label, key data, birthday fields and service
     * notes. Shift counters are kept along the way.
     */
    private fun internHoleVorschau(cin: String): Dienstauftrag2 {
        logMethodCall("SchulungsNorlaniaCommunicator.internHoleVorschau")

        val gueltigAb: String
        run {
            val calendar = Calendar.getInstance()
            gueltigAb = "${calendar.get(Calendar.DAY_OF_MONTH)}.${calendar.get(Calendar.MONTH) + 1}."
        }

        // An unknown employee gets Dienstauftrag2 with code 2 and no preview.
        val mitarbeiterEintrag = SchulungsDaten.instance.getMitarbeiterMap().values.firstOrNull { ma -> ma.mitarbeiter.cin == cin }
                ?: return Dienstauftrag2(2, emptyArray<Nachrichtenempfaenger>())

        val daten = SchulungsDaten.instance
        val raumKeyS = daten.getRaumKeySpalte.invoke(cin)
        val csv = daten.openSheet(raumKeyS, "SchulungsNorlaniaCommunicator.internHoleVorschau")

        // A known employee without rows gets a preview with no shifts, not an empty shift.
        if (csv.rowCount == 0) {
            return vorschauContainer(mitarbeiterEintrag.mitarbeiter, Vorschau(gueltigAb, emptyArray()))
        }

        // The shift name, times, note and vehicle are read from the first row only.
        val dienstName = csv.getValue(0, "Dienstname", true)
        val dienstbeginn = csv.getValue(0, "Dienstbeginn", true)
        val dienstende = csv.getValue(0, "Dienstende", true)
        val hinweis = csv.getValue(0, "Diensthinweis", true)
        val fahrzeugKid = csv.getValue(0, "Fahrzeug", true)

        val nachrichten = emptyArray<Nachrichtenempfaenger>()
        var anzVersorgungen = 0
        var schluesseln = 0
        val taetigkeiten = mutableListOf<VorschauTaetigkeit>()
        var i = 0
        val daten2 = SchulungsDaten.instance
        // ladeDaten runs before the rows are read, so findKunde and findLeistung work on loaded
        // data even when getKundenUebersicht was never called.
        daten2.ladeDaten()
        val rowCount = csv.rowCount
        while (i < rowCount) {
            val daten3 = SchulungsDaten.instance
            val stypString = internHoleVorschauValue(i, "Tätigkeitstyp", true, csv)
            val taetigkeitstyp = daten3.parseTaetigkeitsTyp(stypString)
            val taetigkeitIsVersorgung = taetigkeitstyp == TaetigkeitsTyp.VERSORGUNG
            val feFix = internHoleVorschauValue(i, "Fixeinsatz", true, csv) == "Ja"
            val subtypeId = internHoleVorschauValue(i, "Tätigkeitsart ID", true, csv)
            val subtypeKurzbezeichner = daten3.kurzbezeichnerById(subtypeId)

            val bezeichnerText: String

            val kundenInfos = mutableListOf<KundeAusTabelle>()
            // Customer columns are read the same way as in getDienstauftrag: either one unnumbered
            // column, or numbered columns until the first missing one, with blank cells skipped.
            if (!csv.hasColumn(daten3.getKundeIdColumn().invoke(null))) {
                var kundenId = internHoleVorschauValue(i, daten3.getKundeIdColumn().invoke(1), false, csv)
                var column = 1
                while (csv.hasColumn(daten3.getKundeIdColumn().invoke(column))) {
                    if (kundenId.isNotBlank()) {
                        val eintrag = daten3.findKunde(kundenId)
                        kundenInfos.add(eintrag)
                    }
                    column++
                    kundenId = internHoleVorschauValue(i, daten3.getKundeIdColumn().invoke(column), false, csv)
                }
            } else {
                val kundenId = internHoleVorschauValue(i, daten3.getKundeIdColumn().invoke(null), false, csv)
                if (kundenId.isNotBlank()) {
                    val eintrag = daten3.findKunde(kundenId)
                    kundenInfos.add(eintrag)
                }
            }

            // Only a care activity with exactly one customer counts as single care. WG rows and
            // all other types are labelled by type instead, and get no key number, key hint,
            // medication flag or birthday fields.
            val istEinzelversorgung = taetigkeitIsVersorgung && kundenInfos.size == 1

            if (istEinzelversorgung) {
                bezeichnerText = TaetigkeitHelper.bezeichnerKundeLang(kundenInfos[0].kunde)
            } else {
                val letzterText = taetigkeitstyp.lesbar(NorlaniaApp.getInstance().applicationContext)
                // The readable type text gets the subtype short name after a colon, when there is
                // one. For example, type text "X" with short name "Y" gives "X: Y", while a blank
                // short name leaves "X".
                bezeichnerText = letzterText + if (subtypeKurzbezeichner.isBlank()) "" else ": $subtypeKurzbezeichner"
            }

            val ende = internHoleVorschauValue(i, "Tätigkeitsende", true, csv)
            val beginn = internHoleVorschauValue(i, "Tätigkeitsbeginn", true, csv)
            val dauer = internHoleVorschauValue(i, "Dauer", true, csv)
            val pznummer = if (istEinzelversorgung) kundenInfos[0].info.schluesselnummer else ""
            val schluesselhinweis = if (istEinzelversorgung) kundenInfos[0].info.schluesselhinweis else ""
            val medisAufStation = istEinzelversorgung && kundenInfos[0].medisAufStation
            internHoleVorschauValue(i, "Titel", false, csv)
            val kunden = if (taetigkeitIsVersorgung) kundenInfos.mapTo(ArrayList()) { it.kunde } else null
            // Uses the same stypHashCode inputs as getDienstauftrag, including the 1-based row
            // number, so preview ids follow the same scheme as duty-order activity ids.
            val vorschauId = daten3.stypHashCode(i + 1, taetigkeitstyp, subtypeKurzbezeichner, kunden)
            val infoDesSubjekts = if (istEinzelversorgung) kundenInfos[0].info else null
            val geburtstagHeute = if (istEinzelversorgung) (infoDesSubjekts?.geburtstagHeute ?: "") else ""
            val geburtstagMorgen = if (istEinzelversorgung) (infoDesSubjekts?.geburtstagMorgen ?: "") else ""
            val geburtstagGestern = if (istEinzelversorgung) (infoDesSubjekts?.geburtstagGestern ?: "") else ""
            val geburtstagDatum = if (istEinzelversorgung) (infoDesSubjekts?.geburtstagDatum ?: "") else ""

            // Collects a note text from the numbered service columns. Each service id is resolved
            // to its short name and passed with the row's count cell to appendLeistungHinweis.
            // Reading stops at the first blank id.
            val hinweisTaet = StringBuilder()
            var index = 1
            val zeit = internHoleVorschauValue(i, ServiceIdLabel.invoke(index), false, csv)
            var leistung = zeit
            while (leistung.isNotBlank()) {
                val daten5 = SchulungsDaten.instance
                val kurzbezeichner = daten5.findLeistung(leistung).kurzbezeichner
                val anmerkung = internHoleVorschauValue(i, ServiceCountLabel.invoke(index), true, csv)
                daten5.appendLeistungHinweis(hinweisTaet, kurzbezeichner, anmerkung)
                index++
                val naechste = internHoleVorschauValue(i, ServiceIdLabel.invoke(index), false, csv)
                leistung = naechste
            }

            val vorschauTaetigkeit = VorschauTaetigkeit(vorschauId.toString(), bezeichnerText, pznummer, schluesselhinweis, medisAufStation, feFix,
                geburtstagHeute, geburtstagMorgen, geburtstagGestern, geburtstagDatum,
                beginn, ende, dauer, hinweisTaet.toString())

            // The key counter counts rows that have a key number. The care counter counts every
            // care row, including rows with several customers.
            if (pznummer.isNotEmpty()) {
                schluesseln++
            }
            if (taetigkeitIsVersorgung) {
                anzVersorgungen++
            }
            taetigkeiten.add(vorschauTaetigkeit)
            i++
        }

        // All rows go into one shift with id "1", no area and an empty approval field. The care
        // count is passed as text and the key count as a number.
        val tour = Dienst("1", dienstbeginn, dienstende, dienstName, null, "", hinweis, anzVersorgungen.toString(), schluesseln, fahrzeugKid)
        tour.addAll(taetigkeiten)

        val vorschauergebnis = vorschauContainer(mitarbeiterEintrag.mitarbeiter, Vorschau(gueltigAb, arrayOf(tour)), nachrichten)
        return vorschauergebnis
    }

    private val internHoleVorschauValue = { row: Int, header: String, error: Boolean, csv: CsvParser ->
        csv.getValue(row, header, error)
    }

    /**
     * Only logs, calls simuliereDatenübertragung and delegates to internHoleVorschau;
     * ignoriereProdschalter is not read.
     */
    override fun holeVorschau(cin: String, ignoriereProdschalter: Boolean): Dienstauftrag2 {
        logMethodCall("SchulungsNorlaniaCommunicator.holeVorschau")

        simuliereDatenübertragung()
        return internHoleVorschau(cin)
    }

    /**
     * Builds the preview of a shift offered for swapping. Name and times come from the dplid row
     * of "dienste-uebernehmen-uebersicht"; the activities are those of the fixed employee
     * CIN_DIENST_UEBERNEHMEN. The date label is today.
     */
    override fun holeDienstTauschenVorschau(dplid: String): Dienstauftrag2 {
        simuliereDatenübertragung()
        val daten = SchulungsDaten.instance
        val tabellenName = "dienste-uebernehmen-uebersicht" // vgl. "einsaetze-uebernehmen-uebersicht"
        val tabelle = daten.openSheet(tabellenName, "SchulungsNorlaniaCommunicator.holeDienstTauschenVorschau")

        // A non-numeric dplid is rejected with IllegalArgumentException naming the value, instead
        // of the NumberFormatException.
        val dplidNummer = try {
            dplid.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("falsche dplid ($dplid) bei SchulungsNorlaniaCommunicator.holeDienstTauschenVorschau!")
        }
        // dplid is 1-based and sheet rows are 0-based, so dplid "3" reads row 2.
        val zeile = dplidNummer - 1

        val dienstName = tabelle.getValue(zeile, "Dienstname", true)
        val dienstbeginn = tabelle.getValue(zeile, "Dienstbeginn", true)
        val dienstende = tabelle.getValue(zeile, "Dienstende", true)

        // Goes through holeVorschau, so simuliereDatenübertragung runs a second time within this
        // call.
        val einsaetzeUebersicht = holeVorschau(CIN_DIENST_UEBERNEHMEN, true)
        val vorschauDienst = einsaetzeUebersicht.preview.dienst(0)

        val dienst = Dienst("1", dienstbeginn, dienstende, null, dienstName, "", "", vorschauDienst.anzVersorgungen, vorschauDienst.anzSchlüssel, vorschauDienst.fahrzeug)
        dienst.addAll(vorschauDienst)

        val jetzt = Calendar.getInstance()
        val gueltigAb = "${jetzt.get(Calendar.DAY_OF_MONTH)}.${jetzt.get(Calendar.MONTH) + 1}."

        return Dienstauftrag2(Vorschau(gueltigAb, arrayOf(dienst)), emptyArray<Nachrichtenempfaenger>())
    }

    override fun logout(): NachrichtenHalter {
        simuliereDatenübertragung()
        return NachrichtenContainer()
    }

    /**
     * Collects every appointment whose approvals include the given customer id. Appointments
     * without an incomplete appointment or without approvals are skipped. Converting to a set
     * drops duplicates by equality.
     */
    override fun holeTermine(kid: BackendId): Set<ParseTerminResult> {
        // sammelt alle Termine, in deren Kundenbewilligungen die Kunden-ID vorkommt
        val result = arrayListOf<ParseTerminResult>()
        val daten = SchulungsDaten.instance
        for (excelDatenZeile in daten.termine) {
            if (excelDatenZeile.unvollständigerTermin?.kundenBewilligungen?.any { bewilligung -> bewilligung.kid == kid } == true) {
                result.add(excelDatenZeile)
            }
        }

        return result.toSet()
    }

    /**
     * With no id, collects across all entries the photos whose id equals the customer id. With an
     * id, returns that entry's photos, or none if it is missing. The LinkedHashSet keeps
     * first-seen order and drops duplicates.
     */
    override fun holeWundfotoVerlaufFotoUrls(kid: BackendId, id: BackendId?): WundFotoNachrichten {
        val fotos = LinkedHashSet<PhotoUrl>()
        if (id == null) {
            for (fotosDerWunde in SchulungsDaten.instance.getSichtbarkeiten().values) {
                fotos.addAll(fotosDerWunde?.filter { foto -> foto.id == kid } ?: emptyList())
            }
        } else {
            fotos.addAll(SchulungsDaten.instance.getSichtbarkeiten()[id] ?: emptySet())
        }
        return WundFotoNachrichten(fotos.toTypedArray(), emptyArray())
    }

    /**
     * Reports the appointment's planning id as the result id and an empty PDF stream; nothing is
     * stored.
     */
    override fun übertragePflegeberatung(pflegeberatung: Pflegeberatung): UebertragePflegeberatungResult {
        val terminId = BackendId(pflegeberatung.tid?.planungsTid.toString())
        val pdf = ByteArrayOutputStream(0)

        return UebertragePflegeberatungResult(terminId, pdf)
    }

    /**
     * Here url must be the decimal number of an app drawable resource. For example, "2131230720"
     * loads the drawable with that resource id. The drawable must be a BitmapDrawable, otherwise
     * the cast throws ClassCastException.
     */
    override fun holeImageFromUrl(url: String, hiRes: Boolean): ImageFromUrl {
        val drawable = ResourcesCompat.getDrawable(NorlaniaApp.getInstance().resources, url.toInt(), null)

        val drawableBitmap = (drawable as BitmapDrawable).bitmap

        val bs = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 does not affect the output.
        drawableBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs)

        return ImageFromUrl(url, bs.toByteArray(), hiRes)
    }

    override fun holeCandyShop(): CandyShopAppsResult {
        return CandyShopAppsResult(ArrayList(), emptyArray())
    }

    /**
     * Returns the employee's override for the config key, parsed as boolean. When the employee is
     * unknown or has no override for the key, the handle's default is used. The override map is
     * initialized on every call before the lookup.
     */
    override fun mitarbeiterSpezifischeConfig(handle: CfgHandleWithDefault, mid: BackendId): Boolean {
        val daten = SchulungsDaten.instance
        daten.initMitarbeiterConfigOverrides()

        val mitarbeiterInfo = daten.getMitarbeiterMap().values.find { eintrag -> eintrag.mitarbeiter.mid == mid.get() }

        val key = handle.key

        return mitarbeiterInfo?.configOverrides?.get(key)?.let {
            Config.parseBoolean(it)
        } ?: Config.getBooleanWithDefault(handle)
    }

    override fun holeDynamischeKacheln(): List<DynamischeKachel> {
        return emptyList()
    }

    /**
     * Copies one of three bundled raw PDF resources into memory, chosen by the "dkaid" parameter
     * ("1", "2" or "3").
     */
    @Throws(HttpException::class)
    override fun holeDynamischeKachelPDF(mappedParams: Map<String, String>): OutputStream {
        var konstantenId = 0

        val map = mappedParams
        val dynamischeKachelId = map.get("dkaid")

        when (dynamischeKachelId) {
            "1" -> konstantenId = R.raw.messe_pflegevertrag_dummy
            "2" -> konstantenId = R.raw.messe_tagesstruktur_dummy
            "3" -> konstantenId = R.raw.messe_ueberleitung_dummy
        }
        // The raw resource is opened from the application context's resources.
        val ins = NorlaniaApp.getInstance().applicationContext.resources.openRawResource(konstantenId)
        val result = ByteArrayOutputStream()

        try {
            // A copy failure is rethrown as HttpException with the original message.
            IOUtils.copyStream(ins, result)
            ins.close()
        } catch (ex: IOException) {
            throw HttpException(ex.message)
        }

        return result
    }
}

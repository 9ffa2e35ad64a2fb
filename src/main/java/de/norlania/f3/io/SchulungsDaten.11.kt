package de.norlania.f3.io

import android.app.Instrumentation
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Kundeninfo
import de.norlania.f3.models.cupboard.Kontakt
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.ui.ChatRoom
import de.norlania.mediplan.models.dalretor.Substance
import de.norlania.mediplan.models.medikationsplan.Ausdruckender
import de.norlania.mediplan.models.medikationsplan.MediPlan
import de.norlania.mediplan.models.medikationsplan.MediPlanSeite
import de.norlania.mediplan.models.medikationsplan.Medikament
import de.norlania.mediplan.models.medikationsplan.MedikationsEintragsGruppe
import de.norlania.mediplan.models.medikationsplan.Patient
import de.norlania.mediplan.models.medikationsplan.Rezeptur
import de.norlania.mediplan.models.medikationsplan.Wirkstoff
import java.util.Date
import java.util.SortedMap
import java.util.TimeZone
import java.util.UUID
import shared.app.core.text.TextHelper
import app.util.CsvParser
import shared.app.util.data.DateFormatter
import app.util.DateHelper

object SchulungsDaten {

    /**
     * When set, its context is passed to the asset lookup in readChatraeume.
     */
    var instrumentation: Instrumentation? = null

    /**
     * A null number gives the plain column name, e.g. kundeIdColumn(null) is "Kunde ID". A number
     * is appended after a space, e.g. kontaktIdColumn(2) is "Kon ID 2".
     */
    private val chatraumIdColumn: (Int?) -> String =
            { nummer -> "Chatraum $nummer" }

    /**
     * chatraumDateiName(3) gives "chatraum-3".
     */
    private val chatraumDateiName: (Int?) -> String =
            { nummer -> "chatraum-$nummer" }

    private val teilnehmerIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Teilnehmer-ID" else "Teilnehmer-ID $nummer" }

    private val zuletztBesuchtColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Zuletzt besucht" else "Zuletzt besucht $nummer" }

    private val eigenschaftIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Eigenschaft ID" else "Eigenschaft ID $nummer" }

    private val kontaktIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kon ID" else "Kon ID $nummer" }

    private val kostentraegerIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kostenträger ID" else "Kostenträger ID $nummer" }

    private val kundeIdColumn: (Int?) -> String =
            { nummer -> if (nummer == null) "Kunde ID" else "Kunde ID $nummer" }

    fun readSisAnhangMediPlanErfassungen(): Map<String, MediPlanErfassung> {

        val logSource = "SchulungsDaten.sammlungAnhangMediPlanErfassungenEinlesen"
        val csvParser = openSheet("sis-anhaenge-medikationen", logSource)
        val result = mutableMapOf<String, MediPlanErfassung>()
        val freitexte = mutableMapOf<String, MutableSet<String>>()
        val rezepturen = mutableMapOf<String, MutableSet<Rezeptur>>()
        val medikamente = mutableMapOf<String, MutableSet<Medikament>>()
        val kunden = mutableMapOf<String, Kunde>()
        val ausdruckende = mutableMapOf<String, Ausdruckender>()

        // Zeitstempel der ersten Zeile, dient als Zeitpunkt aller Erfassungen
        var isots: String? = null

        try {
            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValueForColumnInRow(naechsteZeile, spalte, pflicht)

                val sisAnhangId = value("SIS Anhang ID", true)
                val kunde = findKunde(value(kundeIdColumn(null), true)).kunde
                val handelsname = value("Handelsname", true)
                val morgens = value("Morgens", true)
                val mittags = value("Mittags", true)
                val abends = value("Abends", true)
                val zurNacht = value("Zur Nacht", true)
                // Only an empty Freitext-Dosierung becomes null. Other empty columns stay as empty
                // strings.
                val freitextDosierung = value("Freitext-Dosierung", true).ifEmpty { null }
                val einheit = value("Einheit", true)
                val darreichungsform = value("Darreichungsform", true)
                val hinweis = value("Hinweis", true)
                val freitext = value("Freitext", true)
                val rezeptur = value("Rezeptur", true)
                val behandlungsgrund = value("Behandlungsgrund", true)
                val ausdruckenderName = value("Ausdruckender", true)

                val verordnungsZeit = computeSeitMillis(value("Vergangene Tage", true), value("Uhrzeit", true))
                // Only the first row's time is kept. Every Erfassung in the result gets this same
                // timestamp, not the time of its own rows.
                if (isots == null) {
                    isots = DateHelper.formatIsoTimestamp(verordnungsZeit)
                }

                val ausdruckender = Ausdruckender(ausdruckenderName, "", "", "", "", "", "", "", "",
                        DateHelper.formatIsoTimestamp(verordnungsZeit))

                // Each row lands in exactly one of three buckets. A non-empty Rezeptur wins, then
                // a non-empty Freitext, and only otherwise is the row a Medikament. A row with
                // both a Rezeptur and a Freitext keeps only the Rezeptur.
                if (rezeptur.isNullOrEmpty()) {
                    if (freitext.isNullOrEmpty()) {
                        val eintraege = medikamente.getOrPut(sisAnhangId) { mutableSetOf() }
                        eintraege.add(Medikament(null, handelsname, darreichungsform, morgens, mittags, abends,
                                zurNacht, freitextDosierung, einheit, hinweis, behandlungsgrund, null,
                                emptyList<Wirkstoff>(), null, emptyList<Substance>()))
                    } else {
                        // Freitexte are kept in a set, so the same text twice in one Anhang
                        // appears once.
                        val eintraege = freitexte.getOrPut(sisAnhangId) { mutableSetOf() }
                        eintraege.add(freitext)
                    }
                } else {
                    val eintraege = rezepturen.getOrPut(sisAnhangId) { mutableSetOf() }
                    eintraege.add(Rezeptur(rezeptur, null))
                }

                // Kunde and Ausdruckender are overwritten for every row, so the last row of an
                // Anhang decides both. Every row reaches this point, which is why the lookups with
                // !! further down always find an entry.
                kunden.put(sisAnhangId, kunde)
                ausdruckende.put(sisAnhangId, ausdruckender)
            }
        } catch (e: NoSuchElementException) {
            // Only NoSuchElementException is wrapped with the log source. Other exceptions pass
            // through unchanged.
            throw parseError(logSource, e)
        }

        // The Anhang IDs are collected in a fixed order: Freitext IDs first, then Rezeptur IDs,
        // then Medikament IDs, each in first-seen row order. The result map keeps this order.
        val sisAnhangIds = LinkedHashSet<String>()
        sisAnhangIds.addAll(freitexte.keys)
        sisAnhangIds.addAll(rezepturen.keys)
        sisAnhangIds.addAll(medikamente.keys)

        for (sisAnhangId in sisAnhangIds) {
            // All entries of an Anhang go into a single group on a single page.
            val gruppen = listOf(MedikationsEintragsGruppe(null,
                    freitexte[sisAnhangId]?.toList() ?: emptyList(),
                    rezepturen[sisAnhangId]?.toList() ?: emptyList(),
                    medikamente[sisAnhangId]?.toList() ?: emptyList()))
            val seiten = listOf(MediPlanSeite(null, gruppen, "DUMMY"))

            val kunde = kunden[sisAnhangId]!!
            val patient = Patient(kunde.vorname, kunde.name, "", "", "", "", "", "")
            val formattedDate = DateFormatter.format(Date(), TimeZone.getDefault())

            // New random UUIDs are made on each call, so reading the same sheet twice gives
            // different BackendIds and MediPlan IDs.
            result.put(sisAnhangId, MediPlanErfassung.vomServer(
                    BackendId(UUID.randomUUID().toString()),
                    kunde.kid,
                    MediPlan(UUID.randomUUID().toString(), "version", "sprache", null, patient,
                            ausdruckende[sisAnhangId]!!, null, seiten),
                    isots ?: formattedDate))
        }

        return result
    }

    fun readChatraeume(): HashMap<ChatRoom, List<Pair<String, Long>>> {

        val chatraeume = HashMap<ChatRoom, List<Pair<String, Long>>>()
        var nummer = 1

        // Chaträume werden fortlaufend nummeriert gelesen, bis keine Datei mehr vorhanden ist
        while (NorlaniaApp.getInstance().assetExists(
                        schulungsdatenOrdner(false),
                        dateiPfad(chatraumDateiName(nummer)),
                        instrumentation?.context)) {

            val csvParser = openSheet(chatraumDateiName(nummer), "SchulungsDaten.chaträumeEinlesen")
            // The room name is always taken from the first row.
            val name = csvParser.getValueForColumnInRow(0, "Name", true)
            val chatraumId = chatraumIdColumn(nummer)
            val teilnehmer = mutableListOf<Pair<String, Long>>()

            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValueForColumnInRow(naechsteZeile, spalte, pflicht)

                val teilnehmerId = value("Teilnehmer ID", true)
                // Rows with a blank Teilnehmer ID are skipped, and their time columns are not
                // read.
                if (teilnehmerId.isNotBlank()) {
                    val zuletztBesuchtVergangeneTage = value("Zuletzt besucht Vergangene Tage", true)
                    val zuletztBesuchtUhrzeit = value("Zuletzt besucht Uhrzeit", true)
                    val zuletztBesucht = computeSeitMillis(zuletztBesuchtVergangeneTage, zuletztBesuchtUhrzeit)
                    teilnehmer.add(Pair(teilnehmerId, zuletztBesucht))
                }
            }

            // The result is a HashMap, so rooms come back in no particular order.
            chatraeume.put(ChatRoom.create(chatraumId, name, false), teilnehmer)
            nummer++
        }

        return chatraeume
    }

    fun getTeilnehmerIdColumn() = teilnehmerIdColumn

    fun getZuletztBesuchtColumn() = zuletztBesuchtColumn

    fun readSisAnhaenge(): Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>> {

        val logSource = "SchulungsDaten.sammlungAnhängeEinlesen"
        val csvParser = openSheet("sis-anhaenge", logSource)
        val result = mutableMapOf<BackendId, MutableSet<StrukturierteInformationsSammlungAnhang>>()

        try {
            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValueForColumnInRow(naechsteZeile, spalte, pflicht)

                val sisAnhangIdString = value("ID", true)

                val sisId = BackendId(value("SIS ID", true))

                val mitarbeiterIdString = value("Mitarbeiter ID", true)

                // The formatted name is used both for display and inside the Anhang ID, so
                // changing the formatting changes the IDs.
                val mitarbeiterName = TextHelper.format(findMitarbeiter(mitarbeiterIdString).name)

                val seit = computeSeitMillis(value("Vergangene Tage", true), value("Uhrzeit", true))
                val seitString = DateHelper.formatIsoTimestamp(seit)

                // The Anhang ID is built from SIS ID, formatted employee name and time, not from
                // the ID column. The ID column only links the row to its photos or its
                // Medikationsplan.
                val sisAnhangId = createSisAnhangId(sisId, mitarbeiterName, seit)

                val typ = StrukturierteInformationsSammlungAnhang.Type.fromToken(value("Typ", true))

                val anhang =
                        if (typ.contentType == StrukturierteInformationsSammlungAnhang.ContentType.FOTO)
                        {
                            // Every FOTO Anhang needs an entry under its ID in sisAnhangFotos(),
                            // and every photo needs a fotoid. Otherwise a NullPointerException is
                            // thrown, which the NoSuchElementException handler does not turn into
                            // a parse error.
                            val fotos = sisAnhangFotos()[sisAnhangIdString]!!
                            val fotoIds = fotos.map { f -> f.fotoid!! }
                            StrukturierteInformationsSammlungAnhang.vomServer(
                                    sisAnhangId,
                                    sisId,
                                    typ,
                                    seitString,
                                    mitarbeiterName,
                                    BackendId(mitarbeiterIdString),
                                    *fotoIds.toTypedArray())

                        }
                        else
                        {
                            // Every non-FOTO Anhang needs a matching entry in
                            // sisAnhangMedikationsplaene() with an mplid.
                            val details = sisAnhangMedikationsplaene()[sisAnhangIdString]!!

                            StrukturierteInformationsSammlungAnhang.vomServer(
                                    sisAnhangId,
                                    sisId,
                                    typ,
                                    seitString,
                                    mitarbeiterName,
                                    BackendId(mitarbeiterIdString),
                                    details.mplid!!
                            )
                        }

                // Anhänge are grouped by SIS ID.
                val sisAnhaenge = result.getOrPut(sisId) { mutableSetOf() }
                sisAnhaenge.add(anhang)
            }
        } catch (e: NoSuchElementException) {
            throw parseError(logSource, e)
        }

        return result
    }

    fun openSheet(file: String, logSource: String): CsvParser = readSheet(file, false, logSource)

    fun getKundeIdColumn() : (Int?) -> String = kundeIdColumn

    fun readKundenstamm(): SortedMap<String, KundeEintrag> {

        val logSource = "SchulungsDaten.kundenstammEinlesen"

        val kontakte = loadKontakte()

        val csvDateiName = "kundenstamm"
        val csvParser = openSheet(csvDateiName, logSource)
        val kunden = mutableMapOf<String, KundeEintrag>()

        try {
            for (naechsteZeile in 0 until csvParser.rowCount) {

                // Liest eine Spalte der aktuellen Zeile
                fun value(spalte: String, pflicht: Boolean) =
                        csvParser.getValueForColumnInRow(naechsteZeile, spalte, pflicht)

                val idString = value("ID", true)

                val vorname = value("Vorname", true)

                val nachname = value("Nachname", true)

                // The Kunde ID comes from the first and last names, while the map key is the ID
                // column. Two rows with the same names share a Kunde ID under different keys.
                val id = createSchulungskundeId(vorname, nachname)

                // Only the exact value "Ja" counts as true. "ja" or "JA" give false.
                val medisarchivMedisAufStation = (value("Medis auf Station", true) == "Ja")

                val strasse = value("Straße und Hausnummer", true)

                val wohnung = value("Wohnung / Zimmer", true)

                val plz = value("PLZ", true)

                val ort = value("Ort", true)

                val anfahrtshinweis = value("Anfahrtshinweis", true)

                val telefon = value("Telefonnummer", true)

                val handy = value("Handynummer", true)

                val schluesselNummer = value("Schlüsselnummer", true)

                val schluesselHinweis = value("Schlüsselhinweis", true)

                val kundenHinweis = value("Kundenhinweis", true)

                val krankenkasse = value("Krankenkasse", false)

                val kontaktList = mutableListOf<Kontakt>()
                var kontaktOffset = 1

                // Contact columns are read as "Kon ID 1", "Kon ID 2", and so on, up to the first
                // blank one. IDs missing from the contact list are skipped, but reading continues.
                var kontaktId = value(kontaktIdColumn(1), false)

                while (kontaktId.isNotBlank())
                {
                    val kon = kontakte[kontaktId]
                    if (kon != null)
                    {
                        kontaktList.add(kon)
                    }

                    kontaktOffset++

                    kontaktId = value(kontaktIdColumn(kontaktOffset), false)
                }

                val eigenschaften = HashSet<String>()
                var eigenschaftOffset = 1

                // Eigenschaft columns follow the same numbering. The lookup key gets the prefix
                // "Eigenschaft_", so ID 7 becomes "Eigenschaft_7". Entries without a token are
                // dropped, and duplicate tokens collapse in the set.
                var eigenschaftId = value(eigenschaftIdColumn(1), false)

                while (eigenschaftId.isNotBlank())
                {
                    val eigenschaftenMap = loadKundenEigenschaften()
                    val eigenschaft = eigenschaftenMap["Eigenschaft_" + eigenschaftId]
                    eigenschaft?.token?.let { token -> eigenschaften.add(token) }

                    eigenschaftOffset++

                    eigenschaftId = value(eigenschaftIdColumn(eigenschaftOffset), false)
                }

                val kunde = Kunde(id, vorname, nachname)

                val geburtstag = value("Geburtstag", true)
                val geburtstagHeute = value("Geburtstag heute", true)
                val geburtstagMorgen = value("Geburtstag morgen", true)

                val midString = value("Mitarbeiter ID", false)
                // At most one employee is assigned, taken from the single Mitarbeiter ID column.
                val mitarbeiterIds =
                        if (!midString.isNullOrBlank()) listOf(midString) else emptyList()

                // An empty Pflegegrad counts as 0. Any other non-numeric value throws
                // NumberFormatException, which is not converted into a parse error.
                val pflegegrad = value("Pflegegrad", false).ifEmpty { "0" }.toInt()

                val kostentraegerId = value(kostentraegerIdColumn(null), false)
                // Kostenträger ID 4 is looked up as "Kostentraeger_4". A blank ID gives no
                // Kostenträger and skips loading the table.
                val kostentraegerKey =
                        if (!kostentraegerId.isNullOrBlank()) "Kostentraeger_" + kostentraegerId else null
                val kostentraeger = if (kostentraegerKey == null) null else loadKostentraeger()[kostentraegerKey]

                val pflegeversichertennummer = value("Pflegeversichertennummer", false)

                var kundenInfo = Kundeninfo(
                        strasse, wohnung, plz, ort, anfahrtshinweis, telefon, handy, schluesselNummer,
                        schluesselHinweis, kundenHinweis, "", kontaktList, eigenschaften,
                        krankenkasse, mitarbeiterIds, pflegegrad, pflegeversichertennummer, kostentraeger)

                // Geburtstag als Datum, sonst relativ zu heute oder morgen
                if (geburtstag.isNotBlank()) {
                    kundenInfo = mitGeburtstag(kundenInfo, kundenHinweis, eigenschaften, parseGeburtstag(geburtstag))
                } else if (geburtstagHeute.isNotBlank()) {
                    kundenInfo = mitGeburtstag(kundenInfo, kundenHinweis, eigenschaften,
                            geburtstagsDatum(geburtstagHeute.toInt(), 0))
                } else if (geburtstagMorgen.isNotBlank()) {
                    kundenInfo = mitGeburtstag(kundenInfo, kundenHinweis, eigenschaften,
                            geburtstagsDatum(geburtstagMorgen.toInt(), 1))
                }

                val kundenstamm = KundeEintrag(kunde, kundenInfo, medisarchivMedisAufStation)

                kunden.put(idString, kundenstamm)
            }
        } catch (e: NoSuchElementException) {
            throw parseError(logSource, e)
        }

        // Keys are sorted as strings, so "10" comes before "2". A repeated ID keeps only its last
        // row.
        return HashMap(kunden).toSortedMap()
    }

}

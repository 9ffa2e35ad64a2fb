package de.norlania.f3.io

import de.norlania.core.app.Config
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.cupboard.Abrechnungsregeln
import de.norlania.f3.models.cupboard.Bewilligung
import de.norlania.f3.models.cupboard.Fahrzeug
import de.norlania.f3.models.cupboard.KundenEigenschaft
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.f3.models.cupboard.Mitarbeiter
import de.norlania.mediplan.models.medikationsplan.Ausdruckender
import de.norlania.mediplan.models.medikationsplan.MediPlan
import de.norlania.mediplan.models.medikationsplan.MediPlanSeite
import de.norlania.mediplan.models.medikationsplan.Medikament
import de.norlania.mediplan.models.medikationsplan.MedikationsEintragsGruppe
import de.norlania.mediplan.models.medikationsplan.Patient
import de.norlania.mediplan.models.medikationsplan.Rezeptur
import app.http.HttpException
import app.util.TimeUtils
import app.lib.common.util.formatIsoTimestamp
import java.util.Date
import java.util.HashMap
import java.util.SortedMap
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs

object SchulungsDaten {
    private val uiCache = CachedValue(SchulungsDaten::readUiCache)
    private val COL_KUNDE_ID = CustomerIdLabel
    private val midColumn = EmployeeIdLabel
    private val cachedTaetigkeitsarten = CachedValue(SchulungsDaten::readTaetigkeitsarten)
    private val mitarbeiterCache = CachedValue(SchulungsDaten::readMitarbeiter)
    private val katalogCache = CachedValue(SchulungsDaten::readKataloge)
    private val pflegeberichteCache = CachedValue(SchulungsDaten::readPflegeberichteEintraege)
    private val uebergabebuchCache = CachedValue(SchulungsDaten::readUebergabebuchEintraege)
    private val uebergabebuchGelesenCache = CachedValue(SchulungsDaten::readUebergabebuchGelesen)
    private val pflegeberichteGelesenCache = CachedValue(SchulungsDaten::readPflegeberichteGelesen)
    private val massnahmenGelesenCache = CachedValue(SchulungsDaten::readMassnahmenGelesen)
    private val bewilligungsCache = CachedValue(SchulungsDaten::readSisMitAnhaengen)
    private val cachedMediPlans = CachedValue(SchulungsDaten::readMedikationenOhneSis)
    private val bewilligungCache = CachedValue(SchulungsDaten::readBewilligungen)
    private val massnahmenCache = CachedValue(SchulungsDaten::readMassnahmenplanungen)
    private val bewilligungsCache2 = CachedValue(SchulungsDaten::readSisMitAnhaengen2)
    private val adressenCache = CachedValue(SchulungsDaten::readAdressen)
    private val kundenBewilligungenCache = CachedValue(SchulungsDaten::readBewilligungen2)
    private val kundenEigenschaftenCache = CachedValue(SchulungsDaten::readKundeneigenschaften)

    fun readMedikationenOhneSis(): HashMap<Kunde, Set<MediPlanErfassung>> {
        val THIS_CALL = "SchulungsDaten.mediPlanErfassungenOhneSammlungEinlesen"
        val c = openSheet("medikationen-ohne-sis", THIS_CALL)
        val mediplaene = HashMap<Kunde, Set<MediPlanErfassung>>()

        // Maps für mögliche Werte für MediPlan-Einträge
        val kunde2freitext = mutableMapOf<Kunde, MutableSet<CharSequence>>()
        val kunde2rezepturen = mutableMapOf<Kunde, MutableSet<Rezeptur>>()
        val kunde2med = mutableMapOf<Kunde, MutableSet<Medikament>>()
        val kunde2ausdruck = mutableMapOf<Kunde, Ausdruckender>()
        // Medikamente
        var isots: String? = null
        try {
            val rowCount = c.rowCount
            if (rowCount > 0) {
                for (rowNumber in 0 until rowCount) {
                    val CUID = c.readCellItem(rowNumber, COL_KUNDE_ID(null), true)
                    val kunde = findKunde(CUID).kunde
                    val wirkstoff = c.readCellItem(rowNumber, "Handelsname", true)
                    val morgens = c.readCellItem(rowNumber, "Morgens", true)
                    val mittags = c.readCellItem(rowNumber, "Mittags", true)
                    val abends = c.readCellItem(rowNumber, "Abends", true)
                    val zurNacht = c.readCellItem(rowNumber, "Zur Nacht", true)
                    val freitextDosierung =
                        c.readCellItem(rowNumber, "Freitext-Dosierung", true)
                            .takeIf { it.isNotEmpty() }
                    val applikation = c.readCellItem(rowNumber, "Einheit", true)
                    val darreichung = c.readCellItem(rowNumber, "Darreichungsform", true)
                    val hinweis = c.readCellItem(rowNumber, "Hinweis", true)
                    val freitext = c.readCellItem(rowNumber, "Freitext", true)
                    val rezeptur = c.readCellItem(rowNumber, "Rezeptur", true)
                    val grund = c.readCellItem(rowNumber, "Behandlungsgrund", true)
                    val ausdruckenderName = c.readCellItem(rowNumber, "Ausdruckender", true)
                    val vergangeneTage = c.readCellItem(rowNumber, "Vergangene Tage", true)
                    val uhrzeit = c.readCellItem(rowNumber, "Uhrzeit", true)
                    val verordnungsZeit = computeSeitMillis(vergangeneTage, uhrzeit)
                    // Zeitpunkt der ersten Verordnung dient als Erstellungszeitpunkt der MediPläne
                    if (isots == null) {
                        isots = formatIsoTimestamp(verordnungsZeit)
                    }
                    // Ausdruckender
                    val seitShortDate: String = formatIsoTimestamp(verordnungsZeit)
                    val ausdruck =
                        Ausdruckender(
                            ausdruckenderName,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            seitShortDate
                        )

                    // Dalretor lesen
                    if (rezeptur.isNullOrEmpty()) {
                        if (freitext.isNullOrEmpty()) {
                            // Reguläres Medikament eintragen
                            kunde2med.getOrPut(kunde) { mutableSetOf() }
                                .add(
                                    Medikament(
                                        null,
                                        wirkstoff,
                                        darreichung,
                                        morgens,
                                        mittags,
                                        abends,
                                        zurNacht,
                                        freitextDosierung,
                                        applikation,
                                        hinweis,
                                        grund,
                                        null,
                                        emptyList(),
                                        null,
                                        emptyList()
                                    )
                                )
                        } else {
                            // Freitext eintragen
                            kunde2freitext.getOrPut(kunde) { mutableSetOf() }
                                .add(freitext)
                        }
                    } else {
                        // Rezeptur eintragen
                        kunde2rezepturen.getOrPut(kunde) { mutableSetOf() }
                            .add(Rezeptur(rezeptur, null))

                    }
                    // The last row of a customer wins, so the plan carries the Ausdruckender and
                    // date of that customer's last row. Every customer in alleKunden had at least
                    // one row that set this entry, which is why the `!!` further down cannot fail.
                    kunde2ausdruck[kunde] = ausdruck
                }
            }
        } catch (e: NoSuchElementException) {
            // A missing required cell or column surfaces as NoSuchElementException and is rethrown
            // as a parse error tagged with THIS_CALL.
            throw createParseError(THIS_CALL, e)
        }
        // Sets befüllen und MediPläne erstellen
        val alleKunden = kunde2freitext.keys + kunde2rezepturen.keys + kunde2med.keys
        for (kunde in alleKunden) {
            val gruppierteFreitexte = kunde2freitext[kunde]?.toList().orEmpty()
            val gruppierteRezepturen = kunde2rezepturen[kunde]?.toList().orEmpty()
            val gruppierteMedikamente = kunde2med[kunde]?.toList().orEmpty()
            val gruppe1: MedikationsEintragsGruppe =
                MedikationsEintragsGruppe(
                    null,
                    gruppierteFreitexte,
                    gruppierteRezepturen,
                    gruppierteMedikamente
                )
            val gruppen = listOf(gruppe1)
            val seiten: List<MediPlanSeite> = listOf(MediPlanSeite(null, gruppen, "DUMMY"))
            val patient: Patient = Patient(kunde.vorname, kunde.name, "", "", "", "", "", "")
            val formattedDate: String = TimeUtils.formatIso8601(Date(), TimeZone.getDefault())
            val mediPlanErfassung =
                arrayOf(
                    MediPlanErfassung.vomServer(
                        BackendId(UUID.randomUUID().toString()),
                        kunde.kid,
                        MediPlan(
                            UUID.randomUUID().toString(),
                            "version",
                            "sprache",
                            null,
                            patient,
                            kunde2ausdruck[kunde]!!,
                            null,
                            seiten
                        ),
                        isots ?: formattedDate,
                        emptyArray()
                    )
                )
            // Each customer gets exactly one plan with one page holding one group. New random
            // UUIDs are drawn on every read, so ids differ between reads.
            mediplaene[kunde] = setOf(*mediPlanErfassung)
        }
        return mediplaene
    }

    /**
     * Liest Gelesen-Einträge aus einer Datei ein, zum Beispiel Pflegeberichte oder Übergabebucheinträge
     * @param file Dateiname
     * @param idRow Titel der Zelle mit der ID des Eintrags (Pflegebericht bzw. Übergabebucheintrag)
     * @param idPrefix Präfix der Eintrags-ID
     */
    fun readGelesen(file: String, idRow: String, idPrefix: String): Set<CareEntry> {
        val THIS_CALL = "SchulungsDaten.gelesenEinlesen"
        val c = openSheet(file, THIS_CALL)
        try {
            val m = mutableSetOf<CareEntry>()
            val rows = c.rowCount
            if (rows > 0) {
                for (rowNumber in 0 until rows) {
                    // Kid/Eintrag Id
                    val kid = c.readCellCsv(rowNumber, idRow, true)
                    // The entry id is prefix plus cell value, e.g. prefix "Pflegebericht" and cell
                    // "42" give "Pflegebericht_42".
                    val gesetzt_am = "${idPrefix}_${kid}"
                    val gelesenVon = mutableSetOf<String>()
                    // Wer?
                    var midString: String = c.readCellCsv(rowNumber, midColumn(1), false)
                    var i = 1
                    // Column i is only tested for existence, and its cell was already read before
                    // the loop or at the end of the last pass. Blank cells are skipped without
                    // ending the loop, so a gap such as an empty column 2 with a filled column 3
                    // still picks up column 3.
                    while (c.hasColumn(midColumn(i))) {
                        if (midString.isNotBlank()) {
                            val mitarbeiter: Mitarbeiter2 = findMitarbeiter2(midString)
                            val mid = mitarbeiter.mitarbeiterId
                            gelesenVon.add(mid)
                        }
                        i++
                        midString = c.readCellCsv(rowNumber, midColumn(i), false)

                    }
                    // gelesenVon may be empty if no employee column is filled. The set drops an
                    // employee listed twice in one row.
                    m.add(CareEntry(gesetzt_am, gelesenVon))
                }
            }
            return m
        } catch (e: NoSuchElementException) {
            throw createParseError(THIS_CALL, e)
        }
    }

    fun initConfig() {
        val THIS_CALL = "SchulungsDaten.initConfig"
        val c = openSheet("konfig", THIS_CALL)
        val r = c.rowCount
        if (r > 0) {
            for (rowNumber in 0 until r) {
                val name = c.readLeistungCell(rowNumber, "Name", true)
                val value = c.readLeistungCell(rowNumber, "Standard-Wert", true)
                // Skip rows with undefined content
                if (name.isNullOrEmpty() || value.isNullOrEmpty())
                    continue
                Config.setValueForKey(name, value)
            }
        }
        // Runs after every sheet default has been set, so a value it sets for a key is not
        // overwritten by the loop above.
        initMitarbeiterConfigOverrides()
    }

    fun findMitarbeiter2(id: String): Mitarbeiter2 = requireEntry(id, getMitarbeiterMap(), "Mitarbeiter")

    fun getMitarbeiterMap(): SortedMap<String, Mitarbeiter2> = mitarbeiterCache.value
    fun getPflegeberichte(): SortedMap<String, EreignisCache> = pflegeberichteCache.value

    fun getAdressenCache(): HashMap<String, AdresseRow> = adressenCache.value

    fun getKatalogeZweit(): SortedMap<String, Katalog> = katalogCache.value

    fun readUebergabebuchEintraege(): SortedMap<String, EreignisCache> {
        val r = HashMap<String, EreignisCache>()
        for ((id, paar) in leseNotizen("uebergabebuch")) {
            val (iv, mg) = paar
            r[id] = EreignisCache(iv, mg, emptySet())
        }
        // Entries start with an empty set of readers. Keys are sorted as text.
        return r.toSortedMap()
    }


    @Throws(HttpException::class)
    fun readAbrechnungsregeln(): HashMap<String, Abrechnungsregeln> {
        val THIS_CALL = "SchulungsDaten.abrechnungsregelnEinlesen"
        val c = openSheet("abrechnungsregeln", THIS_CALL)
        val r = HashMap<String, Abrechnungsregeln>()
        try {
            val rows = c.rowCount
            if (rows > 0) {
                for (rowNumber in 0 until rows) {
                    // The key is prefixed, e.g. ID "7" becomes "Abrechnungsregeln_7". A duplicate
                    // ID replaces the earlier row.
                    val abrechnungsid = "Abrechnungsregeln_" + c.readSchulungCell(rowNumber, "ID", true)
                    // The flags are true only for exactly "Ja". "ja", "Nein" or an empty cell all
                    // give false.
                    val ortPfl = c.readSchulungCell(rowNumber, "Ort", true) == "Ja"
                    val fahrzeitMinuten = c.readSchulungCell(rowNumber, "Fahrzeit Minuten", true) == "Ja"
                    val fahrzeitMinutenStr: String? = c.readSchulungCell(rowNumber, "Fahrzeit Minuten Vorgabe", false).takeIf { it.isNotEmpty() }
                    val minuten = if(fahrzeitMinutenStr!=null) {
                        // An empty cell yields null. Non-numeric text makes toInt throw
                        // NumberFormatException, which the catch below does not turn into a parse
                        // error.
                        fahrzeitMinutenStr.toInt()
                    } else {
                        null
                    }
                    val km = c.readSchulungCell(rowNumber, "Fahrt Kilometer", true) == "Ja"
                    var fahrtKilometerVorgabe: String? = c.readSchulungCell(rowNumber, "Fahrt Kilometer Vorgabe", false).takeIf { it.isNotEmpty() }
                    val fahrt_km = if(fahrtKilometerVorgabe!=null) {
                        // Same rule as the minutes: empty gives null, and unparsable text throws
                        // NumberFormatException.
                        fahrtKilometerVorgabe.toFloat()
                    } else {
                        null
                    }
                    val direktIndirekt = c.readSchulungCell(rowNumber, "Direkt/Indirekt", true) == "Ja"
                    val indirektMinuten = c.readSchulungCell(rowNumber, "Indirekte Zeit Minuten", true) == "Ja"
                    val ausgaben = c.readSchulungCell(rowNumber, "Ausgaben Euro", true) == "Ja"
                    r[abrechnungsid] = Abrechnungsregeln.vomServer(ortPfl, fahrzeitMinuten, minuten, km, fahrt_km, direktIndirekt, indirektMinuten, ausgaben)
                }
            }
            return r
        } catch (e: NoSuchElementException) {
            throw createParseError(THIS_CALL, e)
        }
    }


   fun getBewilligungen(): HashMap<Kunde, Set<Bewilligung>> = kundenBewilligungenCache.value

    fun readUebergabebuchGelesen() =
        readGelesen("uebergabebuch-gelesen", "Übergabebucheintrag ID", "Übergabebucheintrag")

    fun getUebergabebuchEintraege(): SortedMap<String, EreignisCache> {
        return uebergabebuchCache.value
    }

    fun stypHashCode(kid: Int, ttyp: TaetigkeitsTyp, stypBezeichner: String, begleitung: List<Kunde>?): Int {
        val w = begleitung?.forEach { toString() }
        val s = ttyp.toString() + stypBezeichner + w + kid
        // The remainder of an Int lies in -49999..49999, so after abs the result is in 0..49999.
        // Different inputs can share the same value.
        return abs(s.hashCode() % 50000)
    }

    fun parseFahrzeug(fahrzeug: String): Fahrzeug {
        // Blank input, including whitespace only, maps to the shared KEIN_FAHRZEUG instead of a
        // new Fahrzeug.
        if (fahrzeug.isBlank())
            return Fahrzeug.KEIN_FAHRZEUG
        val id = createEintragId(fahrzeug, "", "fahrzeug")
        return Fahrzeug(id, fahrzeug, 0)
    }

    /** @return Map mit Key: ID, Value: Kundeneigenschaft */
    fun getKundenEigenschaften(): HashMap<String, KundenEigenschaft> = kundenEigenschaftenCache.value

    /**
     * Gibt einen eindeutigen Bezeichner zurück ("telKontakt-"+(kurzbez + nummer).hashCode())
     */
    fun telKontaktId(kurzbez: String, nummer: String): String {
        // The id depends only on the joined string, so ("ab", "12") and ("a", "b12") give the same
        // id. Unequal keys can also share a hashCode.
        val key = kurzbez+nummer
        val id= "telKontakt-" + key.hashCode()
        return id
    }

    fun parseTaetigkeitsTyp(taetigkeitsTyp: String): TaetigkeitsTyp {
        // Matching is exact and case-sensitive. Unknown text, including an empty string, throws
        // HttpException with code 3.
        return when(taetigkeitsTyp) {
            "Arzt" -> TaetigkeitsTyp.ARZT
            "Büro" -> TaetigkeitsTyp.BUERO
            "Pause" -> TaetigkeitsTyp.PAUSE
            "Apotheke" -> TaetigkeitsTyp.APOTHEKE
            "Versorgung" -> TaetigkeitsTyp.VERSORGUNG
            "Sonstige Tätigkeit" -> TaetigkeitsTyp.SONSTIGE_ZEIT
            else -> throw HttpException("Fehler beim einlesen der Csv-Datei für Schulungsversion! Typ der Tätigkeit '" +taetigkeitsTyp + "' konnte nicht erkannt werden!", 3)
        }
    }

    fun getKataloge(): SortedMap<String, Katalog> = cachedTaetigkeitsarten.value



    fun readAdressen(): HashMap<String, AdresseRow> {
        val r = HashMap<String, AdresseRow>()
        val c = openSheet("adressen", "SchulungsDaten.adressenEinlesen")
        val rows = c.rowCount
        if (rows > 0) {
            for (rowNumber in 0 until rows) {
                val strasse = c.readWundCell(rowNumber, "Straße und Hausnummer", true)
                val plz = c.readWundCell(rowNumber, "PLZ", true)
                val ort = c.readWundCell(rowNumber, "Ort", true)
                val id = c.readWundCell(rowNumber, "ID", true)
                // A duplicate ID replaces the earlier address.
                r[id] = AdresseRow(strasse, plz, ort)
            }
        }
        return r
    }



    fun readMitarbeiter(): SortedMap<String, Mitarbeiter2> {
        val c = openSheet("mitarbeiter", "SchulungsDaten.mitarbeiterEinlesen")
        val ma = HashMap<String, Mitarbeiter2>()
        val rows = c.rowCount
        if (rows > 0) {
            for (rowNumber in 0 until rows) {
                val anrede = c.readCellOutput(rowNumber, "Anrede", true)
                val vn = c.readCellOutput(rowNumber, "Vorname", true)
                val nn = c.readCellOutput(rowNumber, "Nachname", true)
                val geschlecht = c.readCellOutput(rowNumber, "Geschlecht", true)
                // Exact match only. Any other text, including an empty cell, maps to ANDERE.
                val geschlechtEnum = when (geschlecht) {
                    "Weiblich" -> Mitarbeiter.Geschlecht.W
                    "Männlich" -> Mitarbeiter.Geschlecht.M
                    else -> Mitarbeiter.Geschlecht.ANDERE
                }
                val mid = c.readCellOutput(rowNumber, "Zugangsnummer", true)
                val darfDienstTauschen = (c.readCellOutput(rowNumber, "Darf Dienst tauschen", true) == "Ja")
                // Weitere Felder
                val handynummer = c.readCellOutput(rowNumber, "Handynummer", true)
                val tour = c.readCellOutput(rowNumber, "Im Dienst", true)
                val kollegenImDienstBezeichner = c.readCellOutput(rowNumber, "Bezeichner Im Dienst", true)
                // The first argument is the row index, so it changes when rows are reordered. The
                // map key is the sheet's "ID" column instead.
                val mitarbeiter = Mitarbeiter(rowNumber.toString(), mid, anrede, vn, nn, geschlechtEnum,
                    darfDienstTauschen
                )
                val id = c.readCellOutput(rowNumber, "ID", true)
                // No Packlisten are read from this sheet, so every employee starts with an empty
                // map.
                val packlisten = HashMap<String, String>()
                ma[id] = Mitarbeiter2(mitarbeiter, handynummer, tour, kollegenImDienstBezeichner,
                    packlisten)
            }
        }
        // Sorted by ID as text, so "10" comes before "2". A duplicate ID keeps only the last row.
        return ma.toSortedMap()
    }


    fun readPflegeberichteEintraege(): SortedMap<String, EreignisCache> {
        val r = HashMap<String, EreignisCache>()
        for ((id, paar) in leseNotizen("pflegeberichte")) {
            val (iv, mg) = paar
            // As for the Übergabebuch, readers start empty and keys are sorted as text.
            r[id] = EreignisCache(iv, mg, emptySet())
        }
        return r.toSortedMap()
    }



    fun readPflegeberichteGelesen() =
        readGelesen("pflegeberichte-gelesen", "Pflegebericht ID", "Pflegebericht")

}

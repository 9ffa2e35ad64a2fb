package de.norlania.f3.io

import androidx.core.util.Pair
import app.helpers.NameHelper
import app.log.Logger
import app.util.DateHelper
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoKategorie
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.cupboard.TerminKundenBewilligung
import java.util.Locale
import java.util.SortedMap

object SchulungsDaten {

    // Column names; numbered columns take their index, single columns get null.
    private val COL_KATEGORIE_ID: (Int?) -> String = { nr -> "Kategorie ID $nr" }
    private val COL_KONID: (Int?) -> String = { nr -> if (nr == null) "KonID" else "KonID $nr" }
    private val COL_KUNDE_ID: (Int?) -> String = { nr -> if (nr == null) "Kunde ID" else "Kunde ID $nr" }
    private val COL_WERT: (Int?) -> String = { nr -> "Wert $nr" }
    private val COL_ZUGANGSNUMMER: (Int?) -> String = { nr -> "Zugangsnummer $nr" }

    val risikenUndVerlaufEintraege: HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>>
            by DatenLazy { risikenUndVerlaufEinträgeEinlesen() }

    val strukturierteInformationsSammlungen: HashMap<Kunde, Pair<MutableSet<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>>
            by DatenLazy { strukturierteInformationsSammlungenEinlesen() }

    val terminKundenBewilligungen: HashMap<String, TerminKundenBewilligung>
            by DatenLazy { terminKundenBewilligungenEinlesen() }

    fun risikenUndVerlaufEinträgeEinlesen(): HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>> {
        val tabelle = openSheet("beratung-prophylaxe", "SchulungsDaten.risikenUndVerlaufEinträgeEinlesen")
        val result = HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>>()
        val risiken = HashMap<String, Risiko>()
        // The category catalogue is loaded once per call, not once per row.
        val kategorien = internalGetKatalog("ereignis", "kategorien")
        try {
            for (zeile in 0 until tabelle.anzahlZeilen()) {
                val id = readRisikoCell(tabelle, zeile, "ID", true)
                val vergangeneTage = readRisikoCell(tabelle, zeile, "Vergangene Tage", true)
                val uhrzeit = readRisikoCell(tabelle, zeile, "Uhrzeit", true)
                val seit = DateHelper.formatDatum(computeSeitMillis(vergangeneTage, uhrzeit))
                val midString = readRisikoCell(tabelle, zeile, "Mitarbeiter ID", true)
                val mitarbeiterName = NameHelper.formatName(getMitarbeiter(midString).mitarbeiter)
                val kunde = findKundeEintrag(readRisikoCell(tabelle, zeile, COL_KUNDE_ID(null), true)).kunde
                val faktor = readRisikoCell(tabelle, zeile, "Faktor", true)
                val eintragId = createEintragId(faktor, "", "pflegeberichte")
                val beschreibung = readRisikoCell(tabelle, zeile, "Beschreibung", true)
                val beratung = readRisikoCell(tabelle, zeile, "Beratung", true)
                // Only the exact text "Ja" marks a risk as closed, and then it reuses the start
                // date; any other value leaves it open.
                val abgeschlossen = if (readRisikoCell(tabelle, zeile, "Abgeschlossen", true) == "Ja") seit else null
                // KonID is optional, so the BackendId values built from it may carry blank text.
                val konid = readRisikoCell(tabelle, zeile, COL_KONID(null), false)

                // Category columns are numbered; the first blank one ends the list.
                val kategorieIds = ArrayList<String>()
                var kategorieId = readRisikoCell(tabelle, zeile, COL_KATEGORIE_ID(1), false)
                var nr = 1
                // A gap ends the scan, so a filled column after a blank one is never read.
                while (kategorieId.isNotBlank()) {
                    kategorieIds.add(kategorieId)
                    nr++
                    kategorieId = readRisikoCell(tabelle, zeile, COL_KATEGORIE_ID(nr), false)
                }

                // The result follows the catalogue's order, not the column order. IDs missing from
                // the catalogue are dropped, and an ID listed twice still yields one category.
                val risikoKategorien = kategorien.filter { kategorieIds.contains(it.id) }.map {
                    RisikoKategorie(
                        it.id,
                        it.kurzbezeichner,
                        it.pos,
                        it.farbe,
                        BackendId(konid),
                        it.kurzbezeichner.toLowerCase(Locale.getDefault())
                    )
                }.toTypedArray()

                val risikoId = createRisikoId(kunde.kid, eintragId, seit)
                // Risks are keyed by the sheet's own ID column, so a repeated ID keeps only the
                // last row with it.
                risiken[id] = Risiko(
                    risikoId,
                    kunde.kid,
                    BackendId(midString),
                    BackendId(konid),
                    null,
                    faktor,
                    eintragId,
                    mitarbeiterName,
                    seit,
                    beschreibung,
                    beratung,
                    abgeschlossen,
                    risikoKategorien,
                    false
                )
            }
        } catch (e: NoSuchElementException) {
            // Only a NoSuchElementException from the row loop is turned into a parse error naming
            // this method; other exceptions pass through unchanged.
            throw createParseError("SchulungsDaten.risikenUndVerlaufEinträgeEinlesen", e)
        }

        // Each customer gets a fresh pair of insertion-ordered sets the first time one of its
        // risks is met; the second set stays empty until the history entries below are added.
        for (risiko in risiken.values) {
            val kid = risiko.kid
            if (result[findKunde(kid)] == null) {
                result[findKunde(kid)] = Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>(LinkedHashSet(), LinkedHashSet())
            }
            result[findKunde(kid)]?.first?.add(risiko)
        }

        // This must follow the grouping loop, because history entries can only attach to pairs
        // that already exist.
        val risikoVerlaufEinträge = loadRisikoVerlaufEintraege(risiken)
        // History entries are added only for customers that already got an entry from a risk
        // above; entries for any other customer are skipped without notice.
        for (eintrag in risikoVerlaufEinträge.keys) {
            val kid = risikoVerlaufEinträge[eintrag]
            result[findKunde(kid)]?.second?.add(eintrag)
        }
        return result
    }

    fun initMitarbeiterConfigOverrides() {
        val tabelle = openSheet("konfig", "SchulungsDaten.initMitarbeiterConfigOverrides")
        for (zeile in 0 until tabelle.anzahlZeilen()) {
            val name = readConfigCell(tabelle, zeile, "Name", true)
            var zugangsnummer = readConfigCell(tabelle, zeile, COL_ZUGANGSNUMMER(1), false)
            // The value is read even when blank and is stored as it is.
            var wert = readConfigCell(tabelle, zeile, COL_WERT(1), false)
            var nr = 1
            // Pairs of access number and value are numbered; the first blank access number ends the row.
            while (zugangsnummer.isNotBlank()) {
                // A value goes only to the first employee whose access number matches; an
                // unmatched number is ignored. A later row with the same name replaces the earlier
                // value.
                alleMitarbeiter.values.firstOrNull { it.mitarbeiter.cin == zugangsnummer }
                    ?.configOverrides?.put(name, wert)
                nr++
                zugangsnummer = readConfigCell(tabelle, zeile, COL_ZUGANGSNUMMER(nr), false)
                wert = readConfigCell(tabelle, zeile, COL_WERT(nr), false)
            }
        }
    }

    fun getArtikel(id: String): Katalogeintrag {
        return requireEntry(id, alleArtikel, "Artikel")
    }

    fun artikelEinlesen(): SortedMap<String, Katalogeintrag> {
        val artikel = HashMap<String, Katalogeintrag>()
        val tabelle = openSheet("artikelkataloge", "SchulungsDaten.artikelEinlesen")
        for (zeile in 0 until tabelle.anzahlZeilen()) {
            val id = readArtikelCell(tabelle, zeile, "ID Artikel", true)
            val kurzbezeichner = readArtikelCell(tabelle, zeile, "Kurzbezeichner Artikel", true)
            val bezeichner = readArtikelCell(tabelle, zeile, "Bezeichner", true)
            val verkaufseinheit = readArtikelCell(tabelle, zeile, "Verkaufseinheit", true)
            val eintragId = createEintragId(kurzbezeichner, bezeichner, "artikel")
            // Position is always 0 and the colour always empty for articles.
            artikel[id] = Katalogeintrag(eintragId, "artikel", kurzbezeichner, 0, bezeichner, "", verkaufseinheit)
        }
        // Sorted by the sheet's article ID; a repeated ID keeps only the last row.
        return artikel.toSortedMap()
    }

    fun internalGetKatalog(art: String, katalog: String): List<Katalogeintrag> {
        // These two catalogues come from the loaded activity types rather than a sheet; if no type
        // matches, the result is an empty list.
        if (katalog == TaetigkeitsTyp.BUERO.toString()) {
            return alleTaetigkeitstypen.values.firstOrNull { it.kurzbezeichner == "Büro" }
                ?.eintraege()?.toList() ?: ArrayList()
        }
        if (katalog == TaetigkeitsTyp.SONSTIGE_ZEIT.toString()) {
            return alleTaetigkeitstypen.values.firstOrNull { it.kurzbezeichner == "Sonstige Tätigkeit" }
                ?.eintraege()?.toList() ?: ArrayList()
        }

        // Maps the requested catalogue to the sheet it is read from.
        val datei = when (katalog) {
            "Zusaetzlich" -> "textbausteine-mehr"
            "Weniger" -> "textbausteine-weniger"
            "MeldungKunde" -> "textbausteine-kunde"
            "MeldungAllgemein" -> "textbausteine-allgemein"
            "planungsaenderung" -> "textbausteine-planungsaenderung"
            "fahrzeug" -> "fahrzeuge"
            "fahrttypen" -> "fahrttypen"
            "lieferorte" -> "lieferorte"
            "kategorien" -> when (art) {
                "ereignis" -> "kategorien-beratung-prophylaxe"
                "pflegeberichte" -> "kategorien-pflegeberichte"
                "uebergabe" -> "kategorien-uebergabebuch"
                else -> null
            }
            "uebergabe" -> "textbausteine-uebergabebuch"
            "arten" -> when (art) {
                "wundfoto" -> "wundarten"
                "ereignis" -> "ereignistypen"
                else -> null
            }
            "anfallsarten" -> "anfallarten"
            "Pflegebericht" -> "textbausteine-pflegeberichte"
            "Messenger" -> "textbausteine-messenger"
            "tageszeiten" -> "massnahmen-tageszeiten"
            "ort" -> if ("socis" == art) "socis-orte" else null
            else -> null
        }

        // An unknown catalogue, or a kind not supported for it, is logged and yields an empty list
        // instead of an error.
        if (datei == null) {
            Logger.getInstance()
                .log(4, "SchulungsDaten.internalGetKatalog", "Katalogart '$katalog' nicht vorgesehen!")
            return ArrayList()
        }

        val tabelle = openSheet(datei, "SchulungsDaten.internalGetKatalog")
        val eintraege = ArrayList<Katalogeintrag>()
        try {
            for (zeile in 0 until tabelle.anzahlZeilen()) {
                val kurzbezeichner = readKatalogCell(tabelle, zeile, "Kurzbezeichner", true)
                val langbezeichner = readKatalogCell(tabelle, zeile, "Bezeichner", false)
                val farbe = readKatalogCell(tabelle, zeile, "Farbe", false)
                val token = readKatalogCell(tabelle, zeile, "Token", false)
                val eintragId = createEintragId(kurzbezeichner, langbezeichner, art)
                // Every entry carries the requested kind, so the same sheet read under another
                // kind gives different entry IDs.
                eintraege.add(Katalogeintrag(eintragId, art, kurzbezeichner, 0, langbezeichner, farbe, "", token))
            }
            return eintraege
        } catch (e: NoSuchElementException) {
            throw createParseError("SchulungsDaten.internalGetKatalog", e)
        }
    }
}

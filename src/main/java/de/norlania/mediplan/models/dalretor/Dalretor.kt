/*
 * Models one medication-plan entry that is either a drug with dosing times or a plain free-text
 * line, and derives the list and detail display text from it. The companion factories build
 * entries from a parsed medication plan: a drug, a recipe or a free-text row. Free-text rows keep
 * all their text merged into freitextzeile with the drug fields null. Drug rows leave
 * freitextzeile null. title, subtitle, freitext and the summary methods compute UI strings from
 * the fields and cut them to the length constants, and freitextFortsetzungNachTitel continues
 * where the title stopped. Fields go into a Parcel in declaration order, and CREATOR must read
 * them back in exactly that order.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readDate
import app.android.ParcelUtilsKt.readTypedArrayList
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.administration.AdministrationRepository
import app.medication.DalretorDayItem
import app.medication.DalretorDayItem.ItemType.MEDIKAMENT
import app.medication.DalretorDayItem.ItemType.TEXT
import de.norlania.f3.de.full.R
import app.text.TextUtils2
import app.text.CalendarUtilsKt.isSameDay
import app.text.truncate
import app.text.truncateFrom
import de.norlania.mediplan.models.medikationsplan.MediPlan
import de.norlania.mediplan.models.medikationsplan.Rezeptur
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * Only id and pzn are var properties; archiviert and pznAufgelöst return new instances instead of
 * changing this one, and neueVerabreichungsDokumentation requires id to be non-null.
 */
data class Dalretor(
    var id: Long?,

    var pzn: String?,
    val handelsname: String?,
    val darreichung: Form?,
    val einnahmezeiten: List<Einnahmezeit>,
    val hinweise: String?,
    val behandlungsgrund: String?,
    val zusatzzeile: String?,
    val wirkstoffe: List<Wirkstoff>,
    val mediplanRefId: String?,
    val mediplanRefSeite: Int?,
    val zwischenÜberschrift: BesondererHinweis?,
    val autor: Autor?,
    val verordnungsDatum: Date?,
    val archivierungsDatum: Date?,

    /**
     * Nicht null, wenn dieses Dalretor lediglich aus einem Textfeld 'besondere Hinweise'
     * besteht, welches keiner PZN zugeordnet werden muss.
     */
    val freitextzeile: String?,

    val istRezeptur: Boolean,
) : Serializable, Parcelable {

    /**
     * Only these five fields are checked; einnahmezeiten, wirkstoffe and zusatzzeile are ignored,
     * so an entry that has dosing times but none of these fields still counts as empty.
     */
    private fun medikamentFelderLeer() = listOf(pzn, handelsname, darreichung, hinweise, behandlungsgrund).all { it == null }

    /**
     * Wahr, wenn die Dalretor nur aus einer Freitextzeile besteht und keine Medikamentfelder gesetzt sind.
     */
    fun istFreitextZeile() = freitextzeile != null && medikamentFelderLeer()

    /**
     * Any non-null freitextzeile, even an empty one, makes the entry a non-drug, so istMedikament
     * and istFreitextZeile are not exact opposites: an entry with freitextzeile and a drug field
     * both set is neither.
     */
    fun istMedikament() = freitextzeile == null

    /**
     * Any non-null date counts as archived; archiviert() sets it to the current time.
     */
    fun istArchiviert() = archivierungsDatum != null

    /**
     * Only the first dosing time is consulted, so freitext() ignores a free-text dosage at any
     * later position.
     */
    private fun freitextEinnahme() = einnahmezeiten.firstOrNull()

    /** Alle Hinweise, die zur Anzeige als Freitext kommen. */
    private fun hinweise(): String {
        // Joins hinweise, passed through withTrailingNewline, with the trimmed zusatzzeile; a null
        // zusatzzeile adds nothing.
        return TextUtils2.INSTANCE.withTrailingNewline(hinweise) + (zusatzzeile ?: "").trim()
    }

    /**
     * Freitext der Dalretor und ob er gekürzt wurde.
     */
    fun freitext(): Pair<String, Boolean> {
        // Drug entries build their text from the hints; free-text entries use freitextKonsolidiert
        // and are never reported as truncated.
        if (istMedikament()) {
            val hinweise = hinweise()
            // Both limits are computed up front: the short one (50) is used whenever time, reason
            // or heading is placed before the hints, and the long one (100) only when the hints
            // stand alone. Each flag is true exactly when truncate changed the string.
            val kurz = hinweise.truncate(HINWEIS_ALS_FREITEXT_KURZ_MAX_LÄNGE)
            val kurzGekürzt = kurz != hinweise
            val lang = hinweise.truncate(HINWEIS_ALS_FREITEXT_LANG_MAX_LÄNGE)
            val langGekürzt = lang != hinweise
            val zeitFrei = freitextEinnahme()?.zeitInfo?.zeitFrei
            // Without a heading, the hints appear alone only when both the reason and the
            // free-text dose are blank; otherwise those two come first and the short hint text
            // follows.
            return if (zwischenÜberschrift?.text.isNullOrBlank()) {
                if (behandlungsgrund.isNullOrBlank() && zeitFrei.isNullOrBlank()) {
                    Pair(lang, langGekürzt)
                } else {
                    Pair(
                        TextUtils2.INSTANCE.withTrailingNewline(zeitFrei) +
                                TextUtils2.INSTANCE.withTrailingNewline(behandlungsgrund) +
                                kurz,
                        kurzGekürzt
                    )
                }
            } else {
                // With a heading, the order is free-text dose, reason, heading, then the short
                // hints, and the flag refers to the short cut.
                Pair(
                    TextUtils2.INSTANCE.withTrailingNewline(zeitFrei) +
                            TextUtils2.INSTANCE.withTrailingNewline(behandlungsgrund) +
                            TextUtils2.INSTANCE.withTrailingNewline(zwischenÜberschrift?.text) +
                            kurz,
                    kurzGekürzt
                )
            }
        }
        // Free-text entries show heading, free text and zusatzzeile, with the flag always false.
        return Pair(freitextKonsolidiert(zwischenÜberschrift, freitextzeile, zusatzzeile), false)
    }

    /**
     * Text ab dem Ende von [title].
     */
    fun freitextFortsetzungNachTitel(): Pair<String, Boolean> {
        // Drug entries return the full freitext, because their title comes from handelsname or
        // wirkstoffe and not from this text.
        val freitext = freitext()
        return when (istMedikament()) {
            true -> freitext
            // pos is the length of the title cut, and reading resumes at pos + 1 to skip the
            // newline or whitespace where the title ended; for example, a title cut of 20
            // characters continues at index 21.
            false -> titleSafeSubstring(this.freitext().first, HINWEIS_ALS_TITEL_MAX_LÄNGE).length.let { pos ->
                freitext.let { (original, _) ->
                    val truncated = original.truncateFrom(pos + 1, HINWEIS_ALS_FREITEXT_LANG_MAX_LÄNGE)
                    // The flag is true when the two truncateFrom variants, which differ only in
                    // their last argument, give different strings.
                    val extended = original.truncateFrom(pos + 1, HINWEIS_ALS_FREITEXT_LANG_MAX_LÄNGE, true)
                    return Pair(extended, truncated != extended)
                }
            }
        }
    }

    /**
     * Titelzeile der Dalretor formatieren.
     */
    fun title(context: Context): String {
        // A drug title falls back from handelsname to the comma-joined ingredient names, then to a
        // generic resource string when the hints are blank, and otherwise to a title-safe cut of
        // the hints.
        val title = if (istMedikament()) {
            val hinweise = hinweise()
            (handelsname
                ?: when {
                    wirkstoffe.isNotEmpty() -> wirkstoffe.joinToString(", ") { it.name }
                    hinweise.isBlank() -> context.getString(R.string.allgemein_unbenannte_dalretor)
                    else -> {
                        titleSafeSubstring(hinweise, HINWEIS_ALS_TITEL_MAX_LÄNGE)
                    }
                })
        } else {
            freitext().let { (original, _) ->
                titleSafeSubstring(original, HINWEIS_ALS_TITEL_MAX_LÄNGE)
            }
        }
        // Archived entries wrap the title in a format resource whose wording lives in the
        // resources.
        return when (istArchiviert()) {
            true -> context.getString(R.string.listitem_dalretor_archiviert, title)
            else -> title
        }
    }

    /**
     * Ingredients appear as subtitle only when handelsname supplied the title; otherwise the title
     * already lists any ingredients, and the empty subtitle avoids repeating them.
     */
    fun subtitle() = when {
        istMedikament() && (handelsname != null) ->
            wirkstoffe.joinToString(separator = "\n") { it.name }
        else -> ""
    }

    /**
     * Summarische Darstellung der Dosierung.
     */
    fun summaryDosierung(day: Calendar, context: Context) =
        when (val freiText = einnahmezeiten.firstOrNull { it.zeitInfo.istFreitext() }) {
            null -> einnahmezeiten
                .sortedWith(Einnahmezeit.Companion.SortComparator(day))
                .joinToString(separator = ", ") { it.zeitMengeFormatiert(context) }
            else -> freiText.zeitInfo.zeitFrei!!
        }

    /**
     * Darreichung und Einheit als Text.
     */
    fun summaryEinheit(): String {
        // The unit comes from the first dosing time only. Example: unit "Stück" and form
        // "Tablette" give "Stück (Tablette)", a form alone gives "(Tablette)", a unit alone gives
        // "Stück", and neither gives "".
        val einheit = einnahmezeiten.firstOrNull()?.einheit?.name
        return this.darreichung?.let {
            val darreichung = "(${it.bezeichnung})"
            if (einheit != null) {
                "$einheit $darreichung"
            } else {
                darreichung
            }
        }
            ?: einheit.orEmpty()
    }

    /**
     * Equivalent to a copy with archivierungsDatum set to now; calling it on an already archived
     * entry replaces the earlier date.
     */
    fun archiviert(): Dalretor {
        return Dalretor(
            id = id,
            pzn = pzn,
            handelsname = handelsname,
            darreichung = darreichung,
            einnahmezeiten = einnahmezeiten, hinweise = hinweise, behandlungsgrund = behandlungsgrund, zusatzzeile = zusatzzeile,
            wirkstoffe = wirkstoffe,
            mediplanRefId = mediplanRefId,
            mediplanRefSeite = mediplanRefSeite,
            zwischenÜberschrift = zwischenÜberschrift,
            autor = autor,
            verordnungsDatum = verordnungsDatum,
            archivierungsDatum = Date(),
            freitextzeile = freitextzeile,
            istRezeptur = istRezeptur,
        )
    }

    /**
     * Takes handelsname, darreichung and wirkstoffe from the resolved drug while keeping pzn and
     * everything else; a non-null dosierEinheit replaces the unit of every dosing time but keeps
     * its time and amount, and a null one keeps the existing units.
     */
    fun pznAufgelöst(medikament: Medikament): Dalretor {
        val einnahmezeiten = einnahmezeiten.let { einnahmezeiten ->
            when (medikament.dosierEinheit) {
                null -> einnahmezeiten
                else -> einnahmezeiten.map { Einnahmezeit(it.zeitInfo, Einheit.ohneCode(medikament.dosierEinheit), it.menge) }
            }
        }
        return Dalretor(
            id = id,
            pzn = pzn,
            handelsname = medikament.handelsname,
            darreichung = medikament.darreichungsform,
            einnahmezeiten = einnahmezeiten,
            hinweise = hinweise,
            behandlungsgrund = behandlungsgrund,
            zusatzzeile = zusatzzeile,
            wirkstoffe = medikament.wirkstoffe,
            mediplanRefId = mediplanRefId,
            mediplanRefSeite = mediplanRefSeite,
            zwischenÜberschrift = zwischenÜberschrift,
            autor = autor,
            verordnungsDatum = verordnungsDatum,
            archivierungsDatum = archivierungsDatum,
            freitextzeile = freitextzeile,
            istRezeptur = istRezeptur,
        )
    }

    /**
     * Creates a record for this entry's id at the given day, with the current time as its last
     * value; an unsaved entry throws NullPointerException.
     */
    fun neueVerabreichungsDokumentation(
        umfang: VerabreichungsDokumentation.VerabreichungsUmfang,
        zeitpunkt: EinnahmezeitpunktInfo,
        einnahmeTag: Calendar,
    ) =
        VerabreichungsDokumentation(
            null,
            id ?: throw NullPointerException("id ist null. Dalretor muss vor der Dokumentation persistiert werden."),
            umfang,
            zeitpunkt,
            einnahmeTag.time,
            Date()
        )

    /**
     * Liefert die zu [timeInfo] am Tag [day] dokumentierte Verabreichung, oder null,
     * wenn die Dalretor nicht persistiert ist oder keine solche Dokumentation existiert.
     */
    suspend fun dokumentierteVerabreichung(
        context: Context,
        timeInfo: EinnahmezeitpunktInfo,
        day: Calendar,
    ): VerabreichungsDokumentation? =
        id?.let { id ->
            AdministrationRepository(context)
                .loadForMedication(id, timeInfo)
                .await()
                .firstOrNull {
                    // Records are matched by calendar day only, via isSameDay on a fresh Calendar
                    // holding each record's einnahmeTag; if several match, the first one returned
                    // wins.
                    isSameDay(Calendar.getInstance().apply { time = it.einnahmeTag }, day)
                }
        }

    /**
     * Darstellung für die Tagesübersicht: je Einnahmezeit ein Eintrag.
     */
    fun tagesÜbersichtItem(): List<DalretorDayItem> {
        // Pure free-text rows become TEXT items and all others MEDIKAMENT, including entries with
        // both freitextzeile and drug fields set.
        val itemType = if (istFreitextZeile()) TEXT else MEDIKAMENT
        // Free-text rows normally have no dosing times, because freitextDalretor sets an empty
        // list, so a placeholder time keeps them visible as one item; a MEDIKAMENT entry without
        // times yields an empty list and does not appear.
        if (einnahmezeiten.isEmpty() && itemType == TEXT) {
            return listOf(
                // Die Einnahmezeit ist ungültig, wird aber für die Anzeige gebraucht
                DalretorDayItem(Einnahmezeit(EinnahmezeitpunktInfo.ungültig(), null, null), itemType, this, null)
            )
        }

        // One item per dosing time, and every item refers back to this same entry.
        return einnahmezeiten.map { einnahmezeit ->
            DalretorDayItem(einnahmezeit, itemType, this, null)
        }
    }

    /**
     * Cuts text for a title. If the first n characters contain a newline, the cut is there.
     * Otherwise text longer than n is cut before the last whitespace that follows a non-space
     * character, and shorter text is kept whole. Example with n = 35: "Bitte morgens\nmit Wasser"
     * gives "Bitte morgens". A 60-character line is cut at the last word end before index 35.
     * Without such a spot the whole text is returned, even when it is longer than n.
     */
    private fun titleSafeSubstring(text: String, n: Int): String {
        val breaks = text.truncate(n).indexOf('\n')
        return when (breaks) {
            -1 -> when (text.length > n) {
                true -> {
                    // Am Ende des letzten Wortes vor n abschneiden; ohne solche Stelle bleibt der Text ganz.
                    for (index in (n - 1) downTo 0) {
                        // At index 0, getOrNull(-1) is null, which is not false, so leading
                        // whitespace never becomes a cut point and the title cannot come out
                        // empty.
                        if (text[index].isWhitespace() && text.getOrNull(index - 1)?.isWhitespace() == false) {
                            return text.substring(0 until index)
                        }
                    }
                    text
                }
                false -> text
            }
            else -> text.truncate(breaks)
        }
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents() = 0

    /**
     * Write order must exactly match the read order in createFromParcel. Nullable Long and Int use
     * writeValue so that null survives, and the boolean is written as a single byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(pzn)
        parcel.writeString(handelsname)
        parcel.writeParcelable(darreichung, flags)
        parcel.writeTypedList(einnahmezeiten)
        parcel.writeString(hinweise)
        parcel.writeString(behandlungsgrund)
        parcel.writeString(zusatzzeile)
        parcel.writeTypedList(wirkstoffe)
        parcel.writeString(mediplanRefId)
        parcel.writeValue(mediplanRefSeite)
        parcel.writeParcelable(zwischenÜberschrift, flags)
        parcel.writeParcelable(autor, flags)
        // Null dates are written as DATE_UNSET so that each date slot still takes one long and the
        // field order stays aligned.
        parcel.writeLong(verordnungsDatum?.time ?: DATE_UNSET)
        parcel.writeLong(archivierungsDatum?.time ?: DATE_UNSET)
        parcel.writeString(freitextzeile)
        parcel.writeByte(if (istRezeptur) 1 else 0)
    }

    companion object {
        /**
         * Table and column names used for storing entries.
         */
        const val TABLE_NAME = "medikationen"
        const val COL_NAME_ZWISCHENUEBERSCHRIFT = "zwischenueberschrift"

        /**
         * Pinned for Java serialization, so serialized entries stay readable only while this value
         * is unchanged.
         */
        private const val serialVersionUID = 1468535587136344555L

        /**
         * Wert für ein nicht gesetztes Datum im Parcel.
         */
        private const val DATE_UNSET = Long.MIN_VALUE
        /**
         * Selbst wenn ein sehr langer Text eingetragen ist, soll nicht mehr als dieser Teil als Freitext erscheinen.
         */
        const val HINWEIS_ALS_FREITEXT_LANG_MAX_LÄNGE = 100
        /**
         * Limit for hints when other lines are placed before them in freitext().
         */
        const val HINWEIS_ALS_FREITEXT_KURZ_MAX_LÄNGE = 50
        /**
         * Maximale Länge eines Titels.
         */
        const val HINWEIS_ALS_TITEL_MAX_LÄNGE = 35
        const val COL_NAME_PZN = "pzn"
        const val COL_NAME_HANDELSNAME = "handelsname"
        const val COL_NAME_DARREICHUNG = "darreichung"
        const val COL_NAME_EINNAHMEZEITEN = "einnahmezeiten"
        const val COL_NAME_HINWEISE = "hinweise"
        const val COL_NAME_BEHANDLUNGSGRUND = "behandlungsgrund"
        const val COL_NAME_ZUSATZZEILE = "zusatzzeile"
        const val COL_NAME_WIRKSTOFFE = "wirkstoffe"
        const val COL_NAME_MEDIPLANREF_ID = "mediplan_ref_id"
        const val COL_NAME_MEDIPLANREF_SEITE = "mediplan_ref_seite"
        const val COL_NAME_AUTOR = "autor"
        const val COL_NAME_VERORDNUNGSDATUM = "verordnungsdatum"
        const val COL_NAME_ARCHIVIERUNGSDATUM = "archivierungsdatum"
        const val COL_NAME_FREITEXTZEILE = "freitextzeile"
        const val COL_NAME_IST_REZEPTUR = "ist_rezeptur"

        @JvmField
        val CREATOR: Parcelable.Creator<Dalretor> = object : Parcelable.Creator<Dalretor> {
            // Reads in writeToParcel order; the safe casts turn a value of an unexpected type into
            // null instead of throwing.
            override fun createFromParcel(parcel: Parcel): Dalretor =
                Dalretor(
                    parcel.readValue(Long::class.java.classLoader) as? Long,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable<Parcelable>(Form::class.java.classLoader) as? Form,
                    readTypedArrayList(parcel, Einnahmezeit.CREATOR),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    readTypedArrayList(parcel, Wirkstoff.CREATOR),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readParcelable<Parcelable>(BesondererHinweis::class.java.classLoader) as? BesondererHinweis,
                    parcel.readParcelable<Autor>(Autor::class.java.classLoader),
                    readDate(parcel),
                    readDate(parcel),
                    parcel.readString(),
                    parcel.readByte() != 0.toByte(),
                )

            // Standard Parcelable array factory, with every slot null.
            override fun newArray(size: Int): Array<Dalretor?> = arrayOfNulls(size)
        }

        /**
         * Dem [freitext] den Text von [hinweis] voranstellen und [zusatzzeile] in einer neuen Zeile anhängen.
         */
        private fun freitextKonsolidiert(hinweis: BesondererHinweis?, freitext: String?, zusatzzeile: String?): String {
            // The zusatzzeile is trimmed before wrapping, and a null zusatzzeile stays null
            // through ?.trim().
            fun String?.withLineBreakPrefixOrEmpty() = TextUtils2.INSTANCE.wrapIfNotBlank(this, "\n", null)

            // Order is heading text, then the free text (null becomes ""), then the zusatzzeile.
            return TextUtils2.INSTANCE.withTrailingNewline(hinweis?.text) +
                    freitext.orEmpty() +
                    zusatzzeile?.trim().withLineBreakPrefixOrEmpty()
        }

        /**
         * All drug fields are null and both lists are empty, so the result counts as
         * istFreitextZeile whenever freitext is non-null; with a null freitext it counts as a drug
         * with no data.
         */
        fun freitextDalretor(
            id: Long?,
            instanzID: String?, seite: Int?, autor: Autor?,
            datum: Date?, freitext: String?,
            istRezeptur: Boolean,
        ) =
            Dalretor(
                id = id,
                pzn = null, handelsname = null, darreichung = null,
                einnahmezeiten = emptyList(),
                hinweise = null,
                behandlungsgrund = null,
                zusatzzeile = null,
                wirkstoffe = emptyList(),
                mediplanRefId = instanzID, mediplanRefSeite = seite,
                zwischenÜberschrift = null,
                autor = autor,
                verordnungsDatum = datum,
                archivierungsDatum = null,
                freitextzeile = freitext,
                istRezeptur = istRezeptur,
            )

        /**
         * Nicht für Rezepturen. Diese sind [ausRezepturUndMediplan].
         */
        fun ausMedikamentUndMediplan(
            medikament: de.norlania.mediplan.models.medikationsplan.Medikament,
            mediPlan: MediPlan,
            seite: Int,
            hinweis: String?,
            context: Context,
        ): Dalretor {
            // Filled in a fixed order: morning, noon, evening, night, then any free-text dosage.
            val einnahmezeiten = mutableListOf<Einnahmezeit>()
            val einheit = Einheit.ausMediplan(medikament.dosierEinheit, context)

            // Falls back to the linked medicine's long dosage form when the plan's darreichung is
            // null or empty.
            val medikamentDarreichung = medikament.darreichung.let {
                when (it.isNullOrEmpty()) {
                    true -> medikament.medicine?.dosageFormLong
                    false -> medikament.darreichung
                }
            }
            val form = Form.ausMediplan(medikamentDarreichung, context)
            // Same fallback for the trade name, using the linked medicine's name.
            val medikamentHandelsname = medikament.handelsname.let {
                when (it.isNullOrEmpty()) {
                    true -> medikament.medicine?.name
                    false -> medikament.handelsname
                }
            }
            // Without plan ingredients, they are taken from the composition, keeping only entries
            // whose coSubstance is "0" and whose description is non-empty. The strength joins
            // quantity and unit without a space, so "500" and "mg" give "500mg". The third
            // argument is true only when entspricht equals "1".
            val wirkstoffe = medikament.wirkstoffe.let { wirkstoffe ->
                if (wirkstoffe.isNullOrEmpty()) {
                    medikament.composition.filter {
                        it?.coSubstance == "0" && !it.substanceDescription.isNullOrEmpty()
                    }.map {
                        Wirkstoff(
                            it?.substanceDescription!!,
                            "${it.quantity}${it.unitOfQuantity}",
                            it.entspricht == "1"
                        )
                    }
                } else {
                    // Plan ingredients are converted with false as the second argument.
                    wirkstoffe.map { Wirkstoff.ausMedikationplan(it, false) }
                }
            }
            val hinweis = BesondererHinweis.ausMediplan(hinweis, context)

            // Only the exact string "0" skips a slot; every other value adds a fixed time carrying
            // that value.
            if (medikament.morgens != "0") {
                einnahmezeiten.add(
                    Einnahmezeit.ausMediplan(EinnahmezeitpunktInfo.FixZeit.MORGENS, einheit, medikament.morgens)
                )
            }
            if (medikament.mittags != "0") {
                einnahmezeiten.add(
                    Einnahmezeit.ausMediplan(EinnahmezeitpunktInfo.FixZeit.MITTAGS, einheit, medikament.mittags)
                )
            }
            if (medikament.abends != "0") {
                einnahmezeiten.add(
                    Einnahmezeit.ausMediplan(EinnahmezeitpunktInfo.FixZeit.ABENDS, einheit, medikament.abends)
                )
            }
            if (medikament.nachts != "0") {
                einnahmezeiten.add(
                    Einnahmezeit.ausMediplan(EinnahmezeitpunktInfo.FixZeit.ZUR_NACHT, einheit, medikament.nachts)
                )
            }

            // The free dosage comes last, without unit or amount; because summaryDosierung prefers
            // any free-text time, it then hides the fixed times.
            if (medikament.dosierungFrei != null) {
                einnahmezeiten.add(
                    Einnahmezeit(
                        zeitInfo = EinnahmezeitpunktInfo.ausFreitext(medikament.dosierungFrei),
                        einheit = null, menge = null
                    )
                )
            }

            // hinweise is stored as an empty string rather than null, so medikamentFelderLeer is
            // false for plan drugs, and the null freitextzeile makes istMedikament true. id stays
            // null until an id is assigned.
            return Dalretor(
                id = null,
                pzn = medikament.pzn,
                handelsname = medikamentHandelsname, darreichung = form,
                einnahmezeiten = einnahmezeiten,
                hinweise = medikament.hinweise.orEmpty(),
                behandlungsgrund = medikament.behandlungsgrund,
                zusatzzeile = medikament.zusatzZeile,
                wirkstoffe = wirkstoffe,
                mediplanRefId = mediPlan.instanzID, mediplanRefSeite = seite,
                zwischenÜberschrift = hinweis,
                autor = Autor.ausAusdruckender(mediPlan.ausdruckender),
                verordnungsDatum = mediPlan.ausdruckender.datum(),
                archivierungsDatum = null,
                freitextzeile = null,
                istRezeptur = false,
            )
        }

        /**
         * Rezeptur als Freitext-Dalretor.
         */
        fun ausRezepturUndMediplan(rezeptur: Rezeptur?, mediPlan: MediPlan, seite: Int, hinweis: String?, context: Context): Dalretor {
            // The recipe becomes a free-text entry flagged istRezeptur. Heading, recipe text and
            // zusatzzeile are merged into freitextzeile here, so zwischenÜberschrift stays null
            // and freitext() does not repeat the heading. A null rezeptur still yields a non-null
            // freitextzeile, holding at most the heading text.
            val hinweis = BesondererHinweis.ausMediplan(hinweis, context)
            return freitextDalretor(null, mediPlan.instanzID, seite, Autor.ausAusdruckender(mediPlan.ausdruckender),
                mediPlan.ausdruckender.datum(),
                freitextKonsolidiert(hinweis, rezeptur?.freitext, rezeptur?.zusatzZeile),
                istRezeptur = true,)
        }

        /**
         * Dalretor aus einer Freitextzeile des Medikationsplans.
         */
        fun ausFreitextzeileUndMediplan(
            freitext: String?, mediPlan: MediPlan,
            seite: Int, hinweis: String?,
            context: Context,
        ): Dalretor {
            // Same as for recipes but without a zusatzzeile and with istRezeptur false.
            val hinweis = BesondererHinweis.ausMediplan(hinweis, context)
            return freitextDalretor(null, mediPlan.instanzID, seite, Autor.ausAusdruckender(mediPlan.ausdruckender),
                mediPlan.ausdruckender.datum(),
                freitextKonsolidiert(hinweis, freitext, null),
                istRezeptur = false,)
        }
    }
}

/*
 * Holds a medication intake time as a clock time, a named fixed slot or free text, and each
 * companion factory sets only the one field it builds from, with all three null meaning invalid.
 * minutenSeitMitternacht turns a clock time or slot into minutes after midnight for a given day,
 * and slots get their minutes from the DalretorDayItem settings. Free text and invalid entries
 * give null there. The comparators sort on those minutes and put null-minute entries first, and
 * SortComparator then puts slots ahead on ties. Parcel writing and the Parcel constructor must
 * keep the same order: date, slot name, free text.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readDate
import app.android.ParcelUtilsKt.writeDate
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.medication.DalretorDayItem
import de.norlania.f3.de.full.R
import app.text.DateFormatKt.formatTime
import java.io.Serializable
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Speichert den Einnahmezeitpunkt eines Medikamentes. Dieser kann nur eine der
 * folgenden Formen haben:
 * - exakte Uhrzeit
 * - Fixzeit
 * - freier Text
 */
class EinnahmezeitpunktInfo private constructor(
    val uhrzeit: Date?,
    val fixzeit: EinnahmezeitpunktInfo.FixZeit?,
    val zeitFrei: String?
) : Serializable, Parcelable {

    /**
     * The constant name is what goes into a Parcel, so renaming a constant makes older parcels
     * fail in valueOf with IllegalArgumentException.
     */
    enum class FixZeit {
        MORGENS,
        MITTAGS,
        ABENDS,
        ZUR_NACHT;

        /**
         * Minutes come from the DalretorDayItem configured for this slot, so they depend on that
         * configuration and on day. A null result is passed on.
         */
        fun toMinutes(day: Calendar): Long? = when (this) {
            MORGENS -> DalretorDayItem.morning()
            MITTAGS -> DalretorDayItem.noon()
            ABENDS -> DalretorDayItem.evening()
            ZUR_NACHT -> DalretorDayItem.night()
        }.zeitInfo.minutenSeitMitternacht(day)

        fun translatedString(context: Context): String {
            val resourceId = when (this) {
                MORGENS -> R.string.allgemein_einnahmezeit_morgens
                MITTAGS -> R.string.allgemein_einnahmezeit_mittags
                ABENDS -> R.string.allgemein_einnahmezeit_abends
                ZUR_NACHT -> R.string.allgemein_einnahmezeit_zur_nacht
            }
            return context.getString(resourceId)
        }

        companion object {
            private const val serialVersionUID = 1774421130050086694L

            /**
             * Lowercases the input and each localized label with the default locale and needs a
             * whole-string match, so "Morgens" matches a label "morgens" but "morgens " does not.
             * Unknown text gives null, and if two labels were equal the earlier branch would win.
             */
            fun fromString(string: String, context: Context): FixZeit? {
                return when (string.lowercase(Locale.getDefault())) {
                    context.getString(R.string.allgemein_einnahmezeit_morgens)
                        .lowercase(Locale.getDefault()) -> MORGENS
                    context.getString(R.string.allgemein_einnahmezeit_mittags)
                        .lowercase(Locale.getDefault()) -> MITTAGS
                    context.getString(R.string.allgemein_einnahmezeit_abends)
                        .lowercase(Locale.getDefault()) -> ABENDS
                    context.getString(R.string.allgemein_einnahmezeit_zur_nacht)
                        .lowercase(Locale.getDefault()) -> ZUR_NACHT
                    else -> null
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Dates compare to the millisecond, date part included, so the same hour and minute on
     * different days are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EinnahmezeitpunktInfo

        if (uhrzeit != other.uhrzeit) return false
        if (fixzeit != other.fixzeit) return false
        if (zeitFrei != other.zeitFrei) return false

        return true
    }

    /**
     * Checks run in the order clock time, slot, free text, and an invalid entry formats as an
     * empty string.
     */
    fun formatiert(context: Context): String = when {
        istUhrzeit() -> formatTime(uhrzeit!!, context)
        istFixzeit() -> fixzeit!!.translatedString(context)
        istFreitext() -> zeitFrei!!
        else -> ""
    }

    /**
     * Uses the same three fields as equals, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = uhrzeit?.hashCode() ?: 0
        result = 31 * result + (fixzeit?.hashCode() ?: 0)
        result = 31 * result + (zeitFrei?.hashCode() ?: 0)
        return result
    }

    fun istFixzeit(): Boolean = fixzeit != null

    fun istFreitext(): Boolean = zeitFrei != null

    fun istUhrzeit(): Boolean = uhrzeit != null

    fun istUngültig(): Boolean = uhrzeit == null && fixzeit == null && zeitFrei == null

    /**
     * A clock time is copied into a default-zone Calendar and moved onto the year and day-of-year
     * of day before hour and minute are read, and seconds are dropped. For example, 07:30 gives 7
     * * 60 + 30 = 450.
     */
    fun minutenSeitMitternacht(day: Calendar): Long? = when {
        istUhrzeit() -> {
            val cal = Calendar.getInstance().apply {
                uhrzeit?.let {
                    time = it
                    set(Calendar.YEAR, day.get(Calendar.YEAR))
                    set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR))
                }
            }
            TimeUnit.HOURS.toMinutes(cal[Calendar.HOUR_OF_DAY].toLong()) + cal[Calendar.MINUTE]
        }

        // Free text and invalid entries fall through to null.
        istFixzeit() -> fixzeit?.toMinutes(day)

        else -> null
    }

    override fun toString(): String =
        "EinnahmezeitpunktInfo(uhrzeit=$uhrzeit, fixzeit=$fixzeit, zeitFrei=$zeitFrei)"

    /**
     * The slot goes in as its enum name or null, and the order must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeDate(dest, uhrzeit)
        dest.writeString(fixzeit?.name)
        dest.writeString(zeitFrei)
    }

    companion object {
        private const val serialVersionUID = 1352121624038198867L

        /**
         * Erstellt ein ungültiges [EinnahmezeitpunktInfo].
         * Die Werte werden so gesetzt, dass [istUngültig] true ist.
         */
        fun ungültig(): EinnahmezeitpunktInfo {
            return EinnahmezeitpunktInfo(null, null, null)
        }

        /**
         * Erstellt eine [EinnahmezeitpunktInfo] mit exakter Startzeit.
         */
        fun ausUhrzeit(date: Date): EinnahmezeitpunktInfo {
            return EinnahmezeitpunktInfo(date, null, null)
        }

        /**
         * Starts from the current moment and replaces only hour and minute, so seconds and
         * milliseconds come from now. Two calls with the same arguments usually give objects that
         * are unequal under equals but have the same minutenSeitMitternacht.
         */
        fun ausStundeMinute(hour: Int, minute: Int): EinnahmezeitpunktInfo {
            val cal = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }
            return ausUhrzeit(Date(cal.time.time))
        }

        /**
         * Erstellt eine [EinnahmezeitpunktInfo] mit Fixzeit.
         */
        fun ausFixZeit(fixZeit: FixZeit): EinnahmezeitpunktInfo {
            return EinnahmezeitpunktInfo(null, fixZeit, null)
        }

        /**
         * Erstellt eine [EinnahmezeitpunktInfo] mit Freitext.
         */
        fun ausFreitext(text: String): EinnahmezeitpunktInfo {
            return EinnahmezeitpunktInfo(null, null, text)
        }

        /**
         * Null means no slot, and a name that is not a FixZeit constant makes valueOf throw.
         */
        private fun fixZeitFromString(value: String?): FixZeit? = value?.let {
            FixZeit.valueOf(it)
        }

        /**
         * Vergleicht zwei [EinnahmezeitpunktInfo]s nach den Minuten seit Mitternacht.
         * Einträge ohne Zeitangabe werden zuerst sortiert.
         */
        class EinnahmezeitComparator(val day: Calendar) :
            Comparator<EinnahmezeitpunktInfo> {

            /**
             * A null entry, free text, an invalid entry or a slot whose settings give null all
             * count as null minutes and sort first. Free text against 08:00 gives -1, and two
             * null-minute entries give 0.
             */
            override fun compare(
                e1: EinnahmezeitpunktInfo?, e2: EinnahmezeitpunktInfo?
            ): Int {
                val time1 = e1?.minutenSeitMitternacht(day)
                val time2 = e2?.minutenSeitMitternacht(day)

                return when {
                    time1 == null -> if (time2 == null) 0 else -1
                    time2 == null -> 1
                    else -> time1.compareTo(time2)
                }
            }
        }

        /**
         * Vergleicht zwei [EinnahmezeitpunktInfo]s, in dem
         *  - Die Einnahmezeitpunkte nach den Minuten seit Mitternacht sortiert werden.
         *  - Wenn die Einnahmezeitpunkte gleich sind, dann werden FixZeiten vor den
         *  übrigen Einnahmezeitpunkten sortiert.
         */
        class SortComparator(private val day: Calendar) : Comparator<EinnahmezeitpunktInfo> {

            override fun compare(
                e1: EinnahmezeitpunktInfo?, e2: EinnahmezeitpunktInfo?
            ): Int {
                // On equal minutes a slot goes first: MORGENS at 480 against a clock time of 08:00
                // (480) gives -1. This also separates a slot with null minutes from free text, and
                // a null entry skips the tie-break.
                var res = EinnahmezeitComparator(day).compare(e1, e2)
                if (res == 0 && e1 != null && e2 != null) {
                    res = when {
                        e1.istFixzeit() && !e2.istFixzeit() -> -1
                        !e1.istFixzeit() && e2.istFixzeit() -> 1
                        else -> 0
                    }
                }
                return res
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EinnahmezeitpunktInfo> = object : Parcelable.Creator<EinnahmezeitpunktInfo> {
            override fun createFromParcel(source: Parcel) = EinnahmezeitpunktInfo(source)
            override fun newArray(size: Int) = arrayOfNulls<EinnahmezeitpunktInfo>(size)
        }
    }

    /**
     * Reads in the order writeToParcel wrote: date, slot name, free text.
     */
    constructor(parcel: Parcel) : this(
        uhrzeit = readDate(parcel),
        fixzeit = fixZeitFromString(parcel.readString()),
        zeitFrei = parcel.readString()
    )
}

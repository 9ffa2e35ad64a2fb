/*
 * Wraps one Vitalwerterfassung with its Vitalwert and a kid id, and derives display text, range
 * checks and validation messages from the stored measurement string and the selected
 * VitalwertAttribut. The measurement goes through formatierteMessung (comma decimal, truncated to
 * the attribute's fractional places) and then erfassterWert, whose number feeds
 * compareWertebereich against either the attribute's effective range or kundenspezifische limits
 * looked up through the app core. formatBeforeSave and update change the shared Vitalwerterfassung
 * in place. Parcel reading and writing use the same field order, and SortComparator puts completed
 * entries, newest first, before open ones.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelable
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Range
import app.log.Logger
import app.util.DateFormatter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.util.Comparator
import java.util.Locale

/**
 * Equality and hashing use only vitalwerterfassung, so containers with different vitalwert or kid
 * compare equal when their captures are equal.
 */
open class VitalwerterfassungContainer(
        val vitalwerterfassung: Vitalwerterfassung,
        val vitalwert: Vitalwert,
        val kid: BackendId) : Parcelable {

    /**
     * Must read in the same order writeToParcel writes: capture, Vitalwert, kid.
     */
    constructor(parcel: Parcel) : this(
            readParcelable(parcel, Vitalwerterfassung::class.java.classLoader),
            readParcelable(parcel, Vitalwert::class.java.classLoader),
            readParcelable(parcel, BackendId::class.java.classLoader))

    fun hatMessung(): Boolean {
        return vitalwerterfassung.messung.isNullOrBlank().not()
    }

    /**
     * Returns -1 below range.lower, 1 above range.upper, and 0 inside, with no measurement or when
     * no measurement is required. For example, range 35..42 with measurement "43,5" parses to 43.5
     * and gives 1.
     */
    private fun compareWertebereich(range: Range<Float>): Int {
        if (vitalwerterfassung.messung.isNullOrEmpty() || !messungErforderlich()) {
            return 0
        }
        if (erfassterWert() < range.lower) {
            return -1
        }
        return if (erfassterWert() > range.upper) 1 else 0
    }

    fun compareKundenspezifischeGrenzwerte(): Int {
        // With no kid, attribute value, core or stored limits, the bounds fall back to
        // ±Float.MAX_VALUE, so this side can never report a violation.
        return compareWertebereich(Range(kundenspezifischesMinimum(), kundenspezifischesMaximum()))
    }

    fun compareWertebereich(): Int {
        // android.util.Range throws IllegalArgumentException if the lower bound exceeds the upper
        // one.
        return compareWertebereich(Range(effektivesMinimum(), effektivesMaximum()))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val container = other as VitalwerterfassungContainer?
        return vitalwerterfassung == container!!.vitalwerterfassung
    }

    /**
     * The result is the smaller of the attribute max and the format read as a number. For example,
     * format "99D9" becomes 99.9, which caps an attribute max of 120 at 99.9.
     */
    private fun effektivesMaximum(): Float {
        var maxWertebereich = vitalwertAttribut()?.max()?.toFloat() ?: Float.MAX_VALUE

        // The input format also limits the largest value that can be entered
        val format = vitalwertAttribut()?.format()?.replace('D', '.')
        // An empty or missing format adds no limit; a non-numeric format throws
        // NumberFormatException, which validieren catches.
        val maxEingabe = format?.takeIf { it.isNotEmpty() }?.toFloat() ?: Float.MAX_VALUE

        maxWertebereich = minOf(maxWertebereich, maxEingabe)

        return maxWertebereich
    }

    private fun effektivesMinimum(): Float {
        return vitalwertAttribut()?.min()?.toFloat() ?: -Float.MAX_VALUE
    }

    /**
     * A format "99D9" becomes the pattern "##.#", and Locale.US keeps '.' as the separator, so
     * "36,75" with one fractional place is truncated to 36.7 and saved as "36.7". Without an
     * attribute the measurement stays unchanged; when no measurement is required it is cleared.
     */
    fun formatBeforeSave() {
        if (messungErforderlich()) {
            val format = vitalwertAttribut()?.format()
                    ?.replace('D', '.')
                    ?.replace('9', '#')
            val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
            val decimalFormat = format?.let { DecimalFormat(it, decimalFormatSymbols) }
            vitalwerterfassung.messung = decimalFormat?.format(erfassterWert()) ?: vitalwerterfassung.messung
        } else {
            vitalwerterfassung.messung = ""
        }
    }

    /**
     * Null gives "". Dots become commas before truncation, so the result always uses the comma
     * separator.
     */
    fun formatierteMessung(): String {
        var messung = vitalwerterfassung.messung
        if (messung != null) {
            messung = messung.replace('.', ',')
            val cutoffLength = getCutoffLength(messung)
            return messung.substring(0, cutoffLength)
        }
        return ""
    }

    /**
     * Returns "" when the core is not initialized or date calculation fails. The time is formatted
     * relative to the midnight value from messageFactory.
     */
    fun formatierteZeit(): String {
        if (NorlaniaApp.getInstance().isCoreInitialized) {
            val core = NorlaniaApp.getInstance().core
            try {
                val mitternacht = core.messageFactory.mitternacht
                return DateFormatter.formatDateTime(mitternacht.isots(),
                        mitternacht.unixtime(),
                        vitalwerterfassung.zeitpunkt)
            } catch (e: ParseException) {
                Logger.getLogger().warn(14, "Vitalwert.getFormatierteZeit",
                        "Fehler bei der Datumsberechnung. ${e.message}")
            } catch (e: IOException) {
                Logger.getLogger().warn(14, "Vitalwert.getFormatierteZeit",
                        "Fehler bei der Datumsberechnung. ${e.message}")
            }
        }
        return ""
    }

    /**
     * Converts the comma back to a dot for parsing. An empty or unparseable entry yields 0f, so a
     * non-numeric entry is judged as 0 by the range checks.
     */
    private fun erfassterWert(): Float {
        try {
            val messung = formatierteMessung()
            return if (messung.isEmpty()) {
                0f
            } else {
                val mess = messung.replace(',', '.')
                mess.toFloat()
            }
        } catch (e: NumberFormatException) {
            Logger.getLogger().warn(4, "Vitalwert.erfassterWert", e.message)
        } catch (e: NullPointerException) {
            Logger.getLogger().warn(4, "Vitalwert.erfassterWert", e.message)
        }
        return 0f
    }

    /**
     * parsedFormat[1] is used as the number of allowed fractional places. With 2 places, "12,345"
     * is cut at index 5 to "12,34". With 0 places, "12,3" is cut at the separator to "12". A
     * second separator, as in "1,2,3", ends the value at "1,2". Without a parsed format nothing is
     * cut.
     */
    private fun getCutoffLength(value: String): Int {
        val length = value.length
        val parsedFormat = vitalwertAttribut()?.parsedFormat()
        if (parsedFormat != null) {
            var sepIndex = -1
            val scale = parsedFormat[1]
            var i = 0
            while (i < length) {
                val chr = value[i]
                if (isSeparator(chr)) {
                    if (sepIndex >= 0 || scale == 0) {
                        // Cut at first separator for integers or repeated separators
                        return i
                    }
                    sepIndex = i
                } else if (sepIndex >= 0 && i - sepIndex > scale) {
                    // Fractional part, cut to max number of places
                    return i
                }
                i++
            }
        }
        return length
    }

    /**
     * An empty kid returns the upper fallback immediately, without asking the core.
     */
    private fun kundenspezifischesMaximum(): Float {
        if (BackendId.EMPTY == kid) {
            return Float.MAX_VALUE
        }
        val grenzwerte = vitalwerterfassung.vitalwertAttributWert?.let {
            NorlaniaApp.getCoreIfReady()?.messageFactory?.findKundenspezifischeGrenzwerte(kid,
                    it)
        }

        return grenzwerte?.max ?: Float.MAX_VALUE


    }

    /**
     * Mirrors kundenspezifischesMaximum, with -Float.MAX_VALUE as the fallback.
     */
    private fun kundenspezifischesMinimum(): Float {
        if (BackendId.EMPTY == kid) {
            return -Float.MAX_VALUE
        }
        val grenzwerte = vitalwerterfassung.vitalwertAttributWert?.let {
            NorlaniaApp.getCoreIfReady()?.messageFactory?.findKundenspezifischeGrenzwerte(kid,
                    it)
        }
        return grenzwerte?.min ?: -Float.MAX_VALUE
    }

    override fun hashCode(): Int {
        return vitalwerterfassung.hashCode()
    }

    /**
     * An entry counts as done with a non-blank measurement or with any attribute selected, even
     * without a measurement.
     */
    fun istErledigt(): Boolean {
        return !vitalwerterfassung.messung.isNullOrBlank() || vitalwerterfassung.vitalwertAttribut != null
    }

    /**
     * The unit is appended with a leading space only when it is non-blank.
     */
    open fun kurzeMessungsInfo(): String {
        return formatierteMessung() + (this.vitalwertAttribut()?.einheit()?.takeIf { it.isNotBlank() }?.let {
            " $it"
        } ?: "")
    }

    /**
     * A null attribute or a null or empty format makes this false, except for BMI_DUMMY, which
     * always requires a measurement.
     */
    fun messungErforderlich(): Boolean {
        return vitalwert == Vitalwert.BMI_DUMMY || this.vitalwertAttribut()?.format().isNullOrEmpty() == false
    }

    /**
     * Uses the raw stored measurement, not formatierteMessung, and adds the unit only when a
     * measurement exists.
     */
    fun title(): String {
        val builder = StringBuilder()
        builder.append(vitalwert.name)
        if (!vitalwerterfassung.messung.isNullOrEmpty()) {
            builder.append(": ").append(vitalwerterfassung.messung)
            if (!vitalwertAttribut()?.einheit().isNullOrEmpty()) {
                builder.append(" ").append(this.vitalwertAttribut()?.einheit() ?: "")
            }
        }
        return builder.toString()
    }

    /**
     * Stores both values as given, with no formatting or validation.
     */
    fun update(attribut: VitalwertAttribut?, value: String?) {
        vitalwerterfassung.vitalwertAttribut = attribut
        vitalwerterfassung.messung = value
    }

    /**
     * Checks run in order: not required gives null, empty gives the leer message, and out of range
     * gives a min/max message chosen by which bounds the attribute defines. A
     * NumberFormatException from reading the format falls through to the parseError message.
     */
    fun validieren(context: Context): String? {
        if (messungErforderlich().not()) return null
        var resId: Int
        val messung = vitalwerterfassung.messung
        val hatMinWertebereich = vitalwertAttribut()?.min() != null
        val hatMaxWertebereich = vitalwertAttribut()?.max() != null
        if (messung.isNullOrEmpty()) {
            resId = R.string.vitalwert_warnung_leer
        } else {
            resId = R.string.vitalwert_warnung_parseError
            try {
                if (compareWertebereich() != 0) {
                    // "#.##" prints at most two decimals, for example 99.9 as "99.9". A missing
                    // bound would print as ±Float.MAX_VALUE, which is why the message choice
                    // depends on which bounds exist.
                    val maxFormat = DecimalFormat("#.##")
                    val max = maxFormat.format(effektivesMaximum())
                    val minFormat = DecimalFormat("#.##")
                    val min = minFormat.format(effektivesMinimum())
                    return if (hatMinWertebereich && hatMaxWertebereich) {
                        context.getString(R.string.vitalwert_warnung_minmax,
                                min, max, vitalwertAttribut()?.einheit() ?: "")
                    } else if (hatMinWertebereich) {
                        context.getString(R.string.vitalwert_warnung_min, min, vitalwertAttribut()?.einheit() ?: "")
                    } else {
                        // Also reached when only the format limit caused the violation.
                        context.getString(R.string.vitalwert_warnung_max, max, vitalwertAttribut()?.einheit() ?: "")
                    }
                }
                return null
            } catch (ignore: NumberFormatException) {
                // Unparseable range values are reported as a parse error
            }
        }

        return context.getString(resId)
    }

    /**
     * Bounds are shown via Float.toString, for example "38.5". Any comparison result other than -1
     * or 1 yields null.
     */
    fun warnungKundenspezifischeGrenzwerte(context: Context): String? {
        return when (compareKundenspezifischeGrenzwerte()) {
            -1 -> context.getString(R.string.vitalwert_warnung_kundenspezifischer_grenzwert_min,
                    kundenspezifischesMinimum().toString(), this.vitalwerterfassung.vitalwertAttribut?.einheit()
                    ?: "")
            1 -> context.getString(R.string.vitalwert_warnung_kundenspezifischer_grenzwert_max,
                    kundenspezifischesMaximum().toString(), this.vitalwerterfassung.vitalwertAttribut?.einheit()
                    ?: "")
            else -> null
        }

    }

    fun isSingleOption(): Boolean {
        return vitalwert.optionen.size == 1
    }

    /**
     * Field order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(vitalwerterfassung, flags)
        parcel.writeParcelable(vitalwert, flags)
        parcel.writeParcelable(kid, flags)
    }

    private fun vitalwertAttribut(): VitalwertAttribut? {
        return vitalwerterfassung.vitalwertAttribut
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VitalwerterfassungContainer> = object : Parcelable.Creator<VitalwerterfassungContainer> {
            override fun createFromParcel(parcel: Parcel): VitalwerterfassungContainer {
                return VitalwerterfassungContainer(parcel)
            }

            override fun newArray(size: Int): Array<VitalwerterfassungContainer?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Accepts both ',' and '.' as the decimal separator.
         */
        private fun isSeparator(charAt: Char): Boolean {
            return charAt == ',' || charAt == '.'
        }

        @JvmStatic
        val sortComparator: SortComparator
            get() = SortComparator

        object SortComparator : Comparator<VitalwerterfassungContainer> {
            /**
             * Null sorts first. Two completed entries sort by descending zeitpunkt. A completed
             * entry precedes an open one. Open entries sort by ascending vitalwert.position.
             */
            override fun compare(o1: VitalwerterfassungContainer?, o2: VitalwerterfassungContainer?): Int {
                return when {
                    o1 == null -> if (o2 == null) 0 else -1
                    o2 == null -> 1
                    o1.istErledigt() && o2.istErledigt() -> o2.vitalwerterfassung.zeitpunkt.compareTo(o1.vitalwerterfassung.zeitpunkt)
                    o1.istErledigt() -> -1
                    o2.istErledigt() -> 1
                    else -> o1.vitalwert.position.compareTo(o2.vitalwert.position)
                }
            }
        }
    }

}

/*
 * Models an appointment with customer approvals that moves between Android components as a
 * Parcelable, can be serialized, and is sent to the backend as JSON by jsonForUpload. Instances
 * come from vomServer for backend data or from neuerTermin for a fresh entry filled with the
 * current employee. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them. istEditierbar, the overlap check and the time helpers read app state or parse the
 * beginn and ende strings on every call, so no result is cached.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.helpers.CinHelper
import app.util.DateFormatter
import app.util.DateHelper
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.idToString
import java.io.Serializable
import net.dorraro.Services

data class Termin(
        var tid: BackendId? = null,
        var mid: BackendId? = null,
        var mitarbeiter: String? = null,
        var erledigt: Boolean? = false,
        var kundenBewilligungen: Array<TerminKundenBewilligung> = arrayOf(),
        var titel: String? = null,
        var beginn: String? = null,
        var ende: String? = null
) : BaseFieldsIdTimestamp(), Parcelable, Serializable {

    /**
     * Approvals whose kid is null are skipped, so this list can be shorter than
     * kundenBewilligungen.
     */
    val kids: List<BackendId>
        get() = kundenBewilligungen.mapNotNull { it.kid }

    /**
     * Returns false when the appointment is done, when the app core is not ready, or when its tid
     * matches the planungsTid of a recorded activity or of the activity currently set in settings.
     */
    fun istEditierbar(): Boolean {
        if (erledigt == true) return false
        val app = NorlaniaApp.getCoreIfReady() ?: return false
        val taetigkeiten = app.order.erbrachte()
        // Both sides are compared as strings, so a null tid never matches here.
        val istInTaetigkeit = tid != null && taetigkeiten.any { it.tid.planungsTid?.toString() == tid.idToString() }
        val aktuellePlanungsTid = app.settings.taetigkeitsId?.planungsTid?.toString()
        // When tid is null, idToString is compared against a non-null planungsTid string.
        val terminIsCurrentlyActive = aktuellePlanungsTid != null && aktuellePlanungsTid == tid.idToString()
        val isEditable = !terminIsCurrentlyActive && !istInTaetigkeit
        return isEditable
    }

    /**
     * Starts from the default constructor and then overwrites each field, in the same order
     * writeToParcel uses.
     */
    constructor(parcel: Parcel) : this() {

        setId(parcel.readValue(Long::class.java.classLoader) as? Long)
        tid = parcel.readParcelable(BackendId::class.java.classLoader)
        mid = parcel.readParcelable(BackendId::class.java.classLoader)
        mitarbeiter = parcel.readString()
        // A null erledigt was written as 0, so it comes back as false, not null.
        erledigt = parcel.readInt() == 1
        // Elements arrive as Parcelable and are cast back one by one to build a typed array.
        kundenBewilligungen = readParcelableArray(parcel, TerminKundenBewilligung::class.java.classLoader)
                .map { it as TerminKundenBewilligung }
                .toTypedArray()
        titel = parcel.readString()
        beginn = parcel.readString()
        ende = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base class id is written first with writeValue, which keeps a null id intact for
        // readValue.
        parcel.writeValue(id())
        parcel.writeParcelable(tid, flags)
        parcel.writeParcelable(mid, flags)
        parcel.writeString(mitarbeiter)
        parcel.writeInt(if (erledigt == true) 1 else 0)
        parcel.writeParcelableArray(kundenBewilligungen, flags)
        parcel.writeString(titel)
        parcel.writeString(beginn)
        parcel.writeString(ende)
    }

    override fun describeContents(): Int = 0

    /**
     * Compares the approvals array by content and not by reference. The base class id is not part
     * of the comparison, so two appointments that differ only in id are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Termin

        if (tid != other.tid) return false
        if (mid != other.mid) return false
        if (mitarbeiter != other.mitarbeiter) return false
        if (erledigt != other.erledigt) return false
        if (!kundenBewilligungen.contentEquals(other.kundenBewilligungen)) return false
        if (titel != other.titel) return false
        if (beginn != other.beginn) return false
        if (ende != other.ende) return false

        return true
    }

    /**
     * Uses the same fields as equals and contentHashCode for the array, so equal objects get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = tid?.hashCode() ?: 0
        result = 31 * result + (mid?.hashCode() ?: 0)
        result = 31 * result + (mitarbeiter?.hashCode() ?: 0)
        result = 31 * result + (erledigt?.hashCode() ?: 0)
        result = 31 * result + kundenBewilligungen.contentHashCode()
        result = 31 * result + (titel?.hashCode() ?: 0)
        result = 31 * result + (beginn?.hashCode() ?: 0)
        result = 31 * result + (ende?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Exposes the factory to Java as a static method with this name.
         */
        @JvmStatic
        @JvmName("vomServer")
        fun vomServer(
            tid: BackendId,
            mid: BackendId,
            mitarbeiter: String?,
            erledigt: Boolean,
            kundenBewilligungen: List<TerminKundenBewilligung>,
            titel: String,
            beginn: String,
            ende: String
        ) = Termin(tid, mid, mitarbeiter, erledigt, kundenBewilligungen.toTypedArray(), titel, beginn, ende)

        fun neuerTermin(
            kundenBewilligungen: List<TerminKundenBewilligung>,
            titel: String,
            beginn: String,
            ende: String
        ): Termin {
            // When the core is not ready, mid becomes BackendId("") and mitarbeiter becomes an
            // empty string.
            val app = NorlaniaApp.getCoreIfReady()
            val mitarbeiter = app?.employee
            val mid = mitarbeiter?.mid ?: ""
            // tid stays null and erledigt starts as false.
            return Termin(
                null,
                BackendId(mid),
                mitarbeiter?.let { CinHelper.getAnzeigeName(it) } ?: "",
                false,
                kundenBewilligungen.toTypedArray(),
                titel,
                beginn,
                ende
            )
        }

        /**
         * A fixed value keeps the serialized form compatible across class changes.
         */
        private const val serialVersionUID = 1258416351514784866L

        /**
         * Android looks up this static CREATOR field to rebuild Termin objects from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Termin> {
            override fun createFromParcel(parcel: Parcel): Termin {
                return Termin(parcel)
            }

            override fun newArray(size: Int): Array<Termin?> {
                return arrayOfNulls(size)
            }
        }

        const val fieldNameTid = "tid"
    }

    // The tid field is optional, the others are not, so they are always filled, even if only with empty strings.
    data class TerminForJson(
            var tid: String?,
            var mid: String,
            var mitarbeiter: String,
            var erledigt: Boolean,
            var kunden: Array<TerminKundenBewilligung.TerminKundenBewilligungForJson>,
            var titel: String,
            var beginn: String,
            var ende: String
    ) {
        /**
         * Compares the kunden array by content, for the same reason as the outer equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TerminForJson

            if (tid != other.tid) return false
            if (mid != other.mid) return false
            if (mitarbeiter != other.mitarbeiter) return false
            if (erledigt != other.erledigt) return false
            if (!kunden.contentEquals(other.kunden)) return false
            if (titel != other.titel) return false
            if (beginn != other.beginn) return false
            if (ende != other.ende) return false

            return true
        }

        override fun hashCode(): Int {
            var result = tid?.hashCode() ?: 0
            result = 31 * result + mid.hashCode()
            result = 31 * result + mitarbeiter.hashCode()
            result = 31 * result + erledigt.hashCode()
            result = 31 * result + kunden.contentHashCode()
            result = 31 * result + titel.hashCode()
            result = 31 * result + beginn.hashCode()
            result = 31 * result + ende.hashCode()
            return result
        }
    }

    /**
     * Replaces every null with an empty string or false, then serializes a TerminForJson with a
     * new Gson instance on each call.
     */
    fun jsonForUpload(): String {
        val gson = com.google.gson.GsonBuilder().enableComplexMapKeySerialization().create()

        // A null tid becomes "" here, so the optional tid field is still always set in the upload.
        val tid = tid.idToString() ?: ""
        val mid = mid.idToString() ?: ""
        val mitarbeiter = this.mitarbeiter ?: ""
        val erledigt = this.erledigt ?: false
        val kunden = kundenBewilligungen.map { it.toTerminKundenBewilligungForJson() }.toTypedArray()
        val titel = titel ?: ""
        val beginn = beginn ?: ""
        val ende = ende ?: ""

        return gson.toJson(TerminForJson(tid, mid, mitarbeiter, erledigt, kunden, titel, beginn, ende))
    }

    /**
     * A blank string maps to 0, so an empty selected bound is treated as the start of the epoch.
     */
    private fun parseIsoTsBlankAsZero(s: String) = if (s.isNullOrBlank()) 0L else DateHelper.parseTimestamp(s)
    /**
     * Reports true if the selected range and the stored range share any time, using half-open
     * ranges. For example, stored 10 to 20 and selected 15 to 25 give true because 15 lies in 10
     * until 20. Stored 10 to 20 and selected 20 to 30 give false because the ranges only touch.
     */
    fun überschneidet(ausgewählterBeginn: String, ausgewähltesEnde: String): Boolean {
        val vorhandenesStart = this.beginn ?: return false // Without a beginn there is nothing to overlap.
        val startTsLong = parseIsoTsBlankAsZero(vorhandenesStart)
        val startTs = parseIsoTsBlankAsZero(ausgewählterBeginn)
        val endTs = parseIsoTsBlankAsZero(ausgewähltesEnde)

        // existing start lies within the selected range
        if (startTsLong in startTs until endTs) return true

        // Without an ende, only the first test, whether the stored start lies in the selected
        // range, can succeed.
        val ende = this.ende
        if (ende != null) {
            val endeLong = parseIsoTsBlankAsZero(ende)
            // selected start lies within the existing range
            if (startTs in startTsLong until endeLong) return true

            // selected end lies within the existing range
            if (endTs in (startTsLong + 1L)..endeLong) return true

            // existing end lies within the selected range
            if (endeLong in (startTs + 1L)..endTs) return true
        }

        // Reached only when none of the containment tests matched.
        return false
    }

    /**
     * Both time helpers return an empty string when the stored value is null.
     */
    fun uhrzeitBeginn(): String = beginn?.let { DateHelper.formatTime(DateHelper.parseTimestamp(it)) } ?: ""
    fun uhrzeitEnde(): String = ende?.let { DateHelper.formatTime(DateHelper.parseTimestamp(it)) } ?: ""

    /**
     * Formats the date in the time zone reported by the network status service, and returns an
     * empty string when beginn is null.
     */
    fun beginnDatum(context: Context): String = beginn?.let { DateFormatter.format(context, DateHelper.parseTimestamp(it),
            Services.getNetworkStatus().timeZone, 4, false ) } ?: ""
}

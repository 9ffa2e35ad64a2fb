/*
 * Models a wound record that is built locally or from server data, passed between Android
 * components as a Parcelable, and turned into JSON for the create and close requests. The bis
 * field holds either a closing timestamp or the ABZUSCHLIESSEN marker. Its setter, together with
 * wid and übertragbar, drives istAbgeschlossen, istEditierbar and istArchiviert. The local id is
 * kept in the base class and travels through the parcel, but equals, hashCode and toString leave
 * it out.
 */
package de.norlania.f3.models.cupboard

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import app.helpers.BodyRegions
import app.helpers.nullIfBlank
import app.util.DateHelper
import java.io.Serializable

/**
 * The constructor parameter bis is not a property; the init block below routes it through the
 * guarded bis setter.
 */
class Wunde (
    var wid: BackendId? = null,
    var kid: BackendId? = null,
    var mid: BackendId? = null,
    var erstelltVon: String? = null,
    var neukundenUuid: String? = null,
    var art: String? = null,
    var artId: String? = null,
    var ort: String? = null,
    var ortId: String? = null,
    var seit: String? = null,
    var bekanntSeit: String? = null,
    var anmerkung: String? = null,
    bis: String? = null,
    var übertragbar: Boolean = false
): BaseFieldsIdTimestamp(), Parcelable, Serializable {

    companion object {

        const val VAL_LOCAL_ID_INVALID = -1L
        private const val serialVersionUID = 1931667187534715645L;
        const val fieldNameArtId = "artId"
        const val fieldNameWid = "wid"
        const val fieldNameKid = "kid"
        const val fieldNameArt = "art"
        const val fieldNameAnmerkung = "anmerkung"
        const val fieldNameBis = "bis"
        const val fieldNameOrt = "ort"
        const val fieldNameOrtId = "ortId"
        const val KEY_LOCAL_ID = "local_id"
        const val fieldNameÜbertragbar = "übertragbar"
        const val fieldNameNeukundeUuid = "neukundenUuid"

        /**
         * Parcel entry point; each parcel is read back by the Parcel constructor, which must
         * mirror writeToParcel field by field.
         */
        @JvmField val CREATOR: Parcelable.Creator<Wunde> = object : Parcelable.Creator<Wunde> {
            override fun createFromParcel(source: Parcel): Wunde = Wunde(source)
            override fun newArray(size: Int): Array<Wunde?> = arrayOfNulls(size)
        }

        /**
         * Builds a locally created wound: wid is null and übertragbar keeps its default false, so
         * istEditierbar is true until a wid arrives.
         */
        fun neueWunde(
            kid: BackendId?,
            mid: BackendId,
            erstelltVon: String,
            neukundenUuid: String?,
            art: String,
            artId: String,
            ort: String,
            ortId: String,
            seit: String,
            bekanntSeit: String,
            anmerkung: String,
            bis_ts: String?
        ): Wunde {
            return Wunde(null, kid, mid, erstelltVon, neukundenUuid, art, artId, ort, ortId, seit, bekanntSeit, anmerkung, bis_ts)
        }

        @JvmStatic
        fun vomServer(
            wid: BackendId,
            kid: BackendId,
            neukundenUuid: String?,
            art: String,
            artId: String,
            ortId: String,
            seit: String,
            bekanntSeit_ts: String?,
            anmerkung:String?,
            bis_ts: String?
        ): Wunde {
            // Only the ort id comes from the server, so the display name is looked up from ortId
            // through the application context; mid and erstelltVon stay null for server records.
            val ort = BodyRegions.getLocationName(NorlaniaApp.getInstance().applicationContext, ortId)
            return Wunde(wid, kid, null, null, neukundenUuid, art, artId, ort, ortId, seit, bekanntSeit_ts, anmerkung, bis_ts, false)
        }

        @JvmStatic
        fun title(context: Context, wunde: Wunde): String {
            // Fills the two-parameter string resource with art first and ort second; null values
            // are formatted by String.format as the text null.
            return String.format(context.getString(R.string.allgemein_parameter_komma_parameter), wunde.art, wunde.ort)
        }

        const val BIS_VAL_ABZUSCHLIESSEN = "ABZUSCHLIESSEN"

    }

    // an already closed wound is not set back to ABZUSCHLIESSEN
    var bis: String? = null
        set(value) {
            // Rejects ABZUSCHLIESSEN only when the field already holds some other value. For
            // example, with field = a timestamp, setting ABZUSCHLIESSEN is ignored, while setting
            // null or another timestamp is accepted. With field null, any value is accepted.
            if (value != BIS_VAL_ABZUSCHLIESSEN || field == null || field == BIS_VAL_ABZUSCHLIESSEN) field = value
        }

    /**
     * Must stay after the bis property declaration, so the property initializer (null) runs first
     * and this assignment then passes through the setter with field still null.
     */
    init {
        this.bis = bis
    }

    /**
     * Used only by the Parcel constructor. It applies the primary constructor first and then
     * restores the base-class local id.
     */
    private constructor(
        localId: Long?,
        wid: BackendId?,
        kid: BackendId?,
        mid: BackendId?,
        erstelltVon: String?,
        neukundenUuid: String?,
        art: String?,
        artId: String?,
        ort: String?,
        ortId: String?,
        seit: String?,
        bekanntSeit: String?,
        anmerkung: String?,
        bis: String?,
        übertragbar: Boolean
    ) : this(wid, kid, mid, erstelltVon, neukundenUuid, art, artId, ort, ortId, seit, bekanntSeit, anmerkung, bis, übertragbar) {
        // localId may be null when the writing side had no id; whatever value it holds is passed
        // to setId unchanged.
        setId(localId)
    }

    /**
     * Read order must match writeToParcel exactly: local id, the three BackendIds, ten strings,
     * then übertragbar as an int. Any mismatch shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as? Long,
        source.readParcelable<BackendId>(BackendId::class.java.classLoader),
        source.readParcelable<BackendId>(BackendId::class.java.classLoader),
        source.readParcelable<BackendId>(BackendId::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    fun istEditierbar(): Boolean {
        // Editable only while the wound is not marked übertragbar and has no server id; a wid
        // whose value is null or empty counts as missing.
        return !übertragbar && wid?.get().isNullOrEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue is used for the id so that a null id survives the round trip and comes back as
     * null through the as? Long cast.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id())
        writeParcelable(wid, flags)
        writeParcelable(kid, flags)
        writeParcelable(mid, flags)
        writeString(erstelltVon)
        writeString(neukundenUuid)
        writeString(art)
        writeString(artId)
        writeString(ort)
        writeString(ortId)
        writeString(seit)
        writeString(bekanntSeit)
        writeString(anmerkung)
        writeString(bis)
        // Booleans are stored as 1 or 0; the reader treats only 1 as true.
        writeInt((if (übertragbar) 1 else 0))
        Unit
    }

    fun abgeschlossenInfo(): String {
        // A wound with no bis yields an empty string; otherwise bis is parsed as a timestamp and
        // formatted relative to now.
        val bis = bis ?: return ""
        val date = DateHelper.parseTimestamp(bis)
        return DateHelper.getInstance().formatRelative(date) ?: ""
    }

    fun erstelltInfo(context: Context): String {
        // When seit is null, or the relative formatting returns null, the date part is empty but
        // erstelltVon is still appended.
        val relativDate = seit?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""
        return if (erstelltVon.isNullOrBlank()) {
            relativDate
        } else {
            String.format(
                context.getString(R.string.allgemein_parameter_komma_parameter),
                relativDate,
                erstelltVon
            )
        }
    }

    fun hatUngeleseneEinträge(): Boolean {
        // Returns false when the core is not ready, when the wound has no local id yet, or when
        // there is no message factory. The lookup uses the local id and the logged-in employee's
        // mid.
        return NorlaniaApp.getCoreIfReady()?.let {
            id()?.let { wundeId ->
                it.messageFactory?.hasUngelesenenWundverlauf(wundeId, BackendId(it.employee.mid)) == true
            }
        } ?: false
    }

    /**
     * A kid whose value is null or blank counts as absent.
     */
    fun hatKid() = !kid?.get().isNullOrBlank()

    /**
     * ABZUSCHLIESSEN is a marker, not a timestamp, so a wound carrying it is not yet counted as
     * closed.
     */
    fun istAbgeschlossen() = bis != null && bis != BIS_VAL_ABZUSCHLIESSEN

    /**
     * Archived means closed and no longer editable, i.e. it already has a wid or is übertragbar.
     */
    fun istArchiviert() = !istEditierbar() && istAbgeschlossen()

    /**
     * Compares only the constructor properties; two instances that differ only in local id or
     * other base-class state are equal. hashCode below uses the same fields and must stay in step
     * with this method.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Wunde

        if (wid != other.wid) return false
        if (kid != other.kid) return false
        if (mid != other.mid) return false
        if (erstelltVon != other.erstelltVon) return false
        if (neukundenUuid != other.neukundenUuid) return false
        if (art != other.art) return false
        if (artId != other.artId) return false
        if (ort != other.ort) return false
        if (ortId != other.ortId) return false
        if (seit != other.seit) return false
        if (bekanntSeit != other.bekanntSeit) return false
        if (anmerkung != other.anmerkung) return false
        if (bis != other.bis) return false
        if (übertragbar != other.übertragbar) return false

        return true
    }

    override fun hashCode(): Int {
        var result = wid?.hashCode() ?: 0
        result = 31 * result + (kid?.hashCode() ?: 0)
        result = 31 * result + (mid?.hashCode() ?: 0)
        result = 31 * result + (erstelltVon?.hashCode() ?: 0)
        result = 31 * result + (neukundenUuid?.hashCode() ?: 0)
        result = 31 * result + (art?.hashCode() ?: 0)
        result = 31 * result + (artId?.hashCode() ?: 0)
        result = 31 * result + (ort?.hashCode() ?: 0)
        result = 31 * result + (ortId?.hashCode() ?: 0)
        result = 31 * result + (seit?.hashCode() ?: 0)
        result = 31 * result + (bekanntSeit?.hashCode() ?: 0)
        result = 31 * result + (anmerkung?.hashCode() ?: 0)
        result = 31 * result + (bis?.hashCode() ?: 0)
        result = 31 * result + (if (übertragbar) 1 else 0)
        return result
    }

    /**
     * Property names become the JSON keys. Note that the art and lokalisation keys carry artId and
     * ortId, not the display names.
     */
    data class WundeForJson(
        val kid: String,
        val mid: String,
        val erstelltVon: String,
        val seit_ts: String,
        val bekanntSeit_ts: String,
        val art: String,
        val lokalisation: String,
        val bis_ts: String?,
        val anmerkung: String?)

    /**
     * Payload for closing a wound; wundeAbschliessenJson sends empty strings when wid or bis is
     * missing.
     */
    class WundeAbschlussJson(val wid: String,val bis_ts: String)

    /**
     * Sends the ids artId and ortId, not the display names art and ort. Missing ids become empty
     * strings, while bis goes through nullIfBlank and anmerkung stays nullable. Gson by default
     * leaves null fields out of the JSON.
     */
    fun wundeAnlegenJson(): String {
        return Gson().toJson(
                WundeForJson(
                    kid?.get() ?: "",
                    mid?.get() ?: "",
                    erstelltVon ?: "",
                    seit ?: "",
                    bekanntSeit ?: "",
                    artId ?: "",
                    ortId ?: "",
                    bis.nullIfBlank(),
                    anmerkung
                )
            )
    }

    fun wundeAbschliessenJson(): String {
        return Gson().toJson(
            WundeAbschlussJson(wid?.get() ?: "", bis ?: "")
        )
    }

    override fun toString(): String {
        // neukundenUuid and the local id are not included in this text.
        return "Wunde(wid=$wid, kid=$kid, mid=$mid, erstelltVon=$erstelltVon, art=$art, artId=$artId, ort=$ort, ortId=$ortId, seit=$seit, bekanntSeit=$bekanntSeit, anmerkung=$anmerkung, bis=$bis, übertragbar=$übertragbar)"
    }


}

/*
 * Models one event-history entry attached to a note, which can be created locally or built from
 * server data, and exposes it to the message list through the MessageItem overrides. The
 * übertragbar flag separates the two origins: vomServer sets it to true with a backend id, while
 * neuerEintrag sets it to false with only a local note id. The entry moves between Android
 * components through writeToParcel and the parcel constructor, which must keep the same field
 * order, including the inherited id. jsonForUpload turns an entry into the upload body, and the
 * read state and age checks use the app core and the network clock.
 */
package de.norlania.f3.models.cupboard

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.android.ParcelUtilsKt
import net.dorraro.Services
import app.util.DateHelper
import com.google.gson.Gson
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.MessageItem
import java.io.Serializable

data class EreignisVerlaufEintrag (

    var evid: BackendId? = null,

    var notizLokaleId: Long? = null,

    var ntzid: BackendId? = null,

    var mid: BackendId? = null,

    var erstelltVon: String? = null,

    var seit: String? = null,

    var beschreibung: String? = null,

    var kategorien: Array<Katalogeintrag> = arrayOf<Katalogeintrag>(),

    var übertragbar: Boolean = false
) : BaseFieldsIdTimestamp(), MessageItem, Parcelable, Serializable {

    /**
     * Gives an empty string, not null, when seit is missing or the helper cannot format it, so
     * callers can concatenate the result directly.
     */
    private fun datumUhrzeit(): String {
        val seit = seit
        return if (seit != null) {
            DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(seit)) ?: ""
        } else ""
    }

    /**
     * Written by hand because a data class would compare the kategorien array by reference;
     * contentEquals compares the elements. The inherited id is not compared, so two copies with
     * different database ids are still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EreignisVerlaufEintrag

        if (evid != other.evid) return false
        if (notizLokaleId != other.notizLokaleId) return false
        if (ntzid != other.ntzid) return false
        if (mid != other.mid) return false
        if (erstelltVon != other.erstelltVon) return false
        if (seit != other.seit) return false
        if (beschreibung != other.beschreibung) return false
        if (!kategorien.contentEquals(other.kategorien)) return false
        if (übertragbar != other.übertragbar) return false

        return true
    }

    /**
     * Uses contentHashCode for the array to stay consistent with equals; each null field adds 0
     * before the next multiply by 31.
     */
    override fun hashCode(): Int {
        var result = evid?.hashCode() ?: 0
        result = 31 * result + (notizLokaleId?.hashCode() ?: 0)
        result = 31 * result + (ntzid?.hashCode() ?: 0)
        result = 31 * result + (mid?.hashCode() ?: 0)
        result = 31 * result + (erstelltVon?.hashCode() ?: 0)
        result = 31 * result + (seit?.hashCode() ?: 0)
        result = 31 * result + (beschreibung?.hashCode() ?: 0)
        result = 31 * result + kategorien.contentHashCode()
        result = 31 * result + übertragbar.hashCode()
        return result
    }

    /**
     * If erstelltVon is null or blank, only the relative time is returned, and that may be empty.
     * Otherwise the time and the author are combined through the localized two-parameter string
     * resource.
     */
    override fun erstelltInfo(context: Context): String? {
        var ergebnis = datumUhrzeit()
        val erstelltVon = erstelltVon
        if (erstelltVon != null && !erstelltVon.isBlank()) {
            ergebnis = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), ergebnis, erstelltVon)
        }
        return ergebnis
    }

    // Without a ready core or message factory the entry counts as read
    override fun gelesen() = NorlaniaApp.getCoreIfReady()?.let { core ->
        core.getMessageFactory()?.isEreignisVerlaufGelesen(this, BackendId(core.employee.mid))
    } ?: true

    /**
     * Entries without a timestamp never count as old. Example in the same units: with a stamp of
     * 1000, an interval of 500 and a network time of 1500, the sum 1500 <= 1500 gives true,
     * because the boundary is inclusive.
     */
    fun istÄlterAlsUngelesenIntervall(): Boolean {
        val seit = seit ?: return false

        val seitStamp = DateHelper.parseTimestamp(seit)

        return (seitStamp + Notiz.UNGELESEN_INTERVALL) <= Services.getNetworkStatus().now()
    }

    /**
     * Null ids, time and text become empty strings, and categories are reduced to their ids. evid,
     * erstelltVon, the local ids and übertragbar are not sent.
     */
    fun jsonForUpload(): String {
        val gson = Gson()

        val ntzid = ntzid?.get() ?: ""
        val mid = mid?.get() ?: ""
        val zeit = seit ?: ""
        val text = beschreibung ?: ""
        val kategorie = kategorien.map { it.id }.toTypedArray()
        val obj = EreignisVerlaufEintragForJson(ntzid, mid, zeit, text, kategorie)

        return gson.toJson(obj)
    }

    override fun kategorien() = kategorien

    override fun text() = beschreibung ?: ""

    override fun übertragbar() = übertragbar

    /**
     * Gson takes the JSON keys from these property names, so renaming one changes the upload
     * format.
     */
    class EreignisVerlaufEintragForJson (
        val ntzid: String,

        val mid: String,

        val zeit: String,

        val text: String,

        val kategorie: Array<String>
    )

    data class EreignisVerlaufEintragFromServerJson (
        val ntzid: String,

        val mid: String,

        val zeit: String,

        val text: String,

        val empfangszeit: String,

        val veid: String
    )

    /**
     * Reads the values in exactly the order writeToParcel writes them, starting with the inherited
     * id, and delegates to the private constructor. Any change to one side must be mirrored on the
     * other.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            ParcelUtilsKt.readParcelableArray(parcel, Katalogeintrag::class.java.classLoader).map { it as Katalogeintrag }.toTypedArray(),
            parcel.readInt() == 1)

    // Also restores the local database id written first to the parcel
    private constructor(
        id: Long?,
        evid: BackendId?,
        notizLokaleId: Long?,
        ntzid: BackendId?,
        mid: BackendId?,
        erstelltVon: String?,
        seit: String?,
        beschreibung: String?,
        kategorien: Array<Katalogeintrag>,
        übertragbar: Boolean
    ) : this(evid, notizLokaleId, ntzid, mid, erstelltVon, seit, beschreibung, kategorien, übertragbar) {
        super.setId(id)
    }

    override fun describeContents() = 0

    /**
     * A Boolean is stored as an int (1 for true, 0 for false) and is read back as true only when
     * the value equals 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id())
        parcel.writeParcelable(evid, flags)
        parcel.writeValue(notizLokaleId)
        parcel.writeParcelable(ntzid, flags)
        parcel.writeParcelable(mid, flags)
        parcel.writeString(erstelltVon)
        parcel.writeString(seit)
        parcel.writeString(beschreibung)
        parcel.writeParcelableArray(kategorien, flags)
        parcel.writeInt(if (übertragbar) 1 else 0)
    }

    companion object {

        private val serialVersionUID = 1325453655743135924L

        const val VAL_LOCAL_ID_INVALID = -1L

        const val KEY_LOCAL_ID = "local_id"

        /**
         * Required by the Parcelable contract for recreating entries. newArray only allocates an
         * array of nulls.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<EreignisVerlaufEintrag> {
            override fun createFromParcel(parcel: Parcel): EreignisVerlaufEintrag {
                return EreignisVerlaufEintrag(parcel)
            }

            override fun newArray(size: Int): Array<EreignisVerlaufEintrag?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Creates a locally authored entry: it has no backend evid yet, and übertragbar is false.
         */
        @JvmStatic
        fun neuerEintrag(
            notizLokaleId: Long,
            ntzid: BackendId?,
            mid: BackendId,
            erstelltVon: String,
            seit: String,
            beschreibung: String,
            kategorien: Array<Katalogeintrag>
        ) = EreignisVerlaufEintrag(null, notizLokaleId, ntzid, mid, erstelltVon, seit, beschreibung, kategorien, false)

        /**
         * Creates an entry received from the backend: it has no local note id, and übertragbar is
         * true.
         */
        @JvmStatic
        fun vomServer(
            evid: BackendId,
            ntzid: BackendId,
            mid: BackendId,
            erstelltVon: String,
            seit: String,
            beschreibung: String,
            kategorien: Array<Katalogeintrag>
        ) = EreignisVerlaufEintrag(evid, null, ntzid, mid, erstelltVon, seit, beschreibung, kategorien, true)

        /**
         * These strings must match the property names exactly, so renaming a property requires
         * updating the matching constant.
         */
        const val fieldNameEvid = "evid"

        const val fieldNameNtzid = "ntzid"

        const val fieldNameNotizLokaleId = "notizLokaleId"

        const val fieldNameÜbertragbar = "übertragbar"
    }
}

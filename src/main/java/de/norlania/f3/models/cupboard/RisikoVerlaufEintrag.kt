/*
 * Models one entry in a risk history that is either created locally or taken from the server,
 * shown as a message item, passed between Android components through a Parcel, and turned into
 * JSON for upload. The two factory methods set the transfer flag and choose which id is filled.
 * The Parcel constructor and writeToParcel must keep the same field order, and the private
 * constructor restores the inherited id that the primary constructor cannot take. equals, hashCode
 * and toString cover only the primary constructor's properties and compare or print the category
 * array by content.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.util.DateHelper
import com.google.gson.Gson
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.MessageItem
import de.norlania.f3.models.idToString
import java.io.Serializable
import java.util.Arrays

/**
 * Ein Eintrag im Risikoverlauf.
 */
data class RisikoVerlaufEintrag(
        var rvid: BackendId? = null,
        var risikoLokaleId: Long? = null,
        var rid: BackendId? = null,
        var mid: BackendId? = null,
        var erstelltVon: String? = null,
        var seit: String? = null,
        var beschreibung: String? = null,
        var kategorien: Array<RisikoKategorie> = arrayOf(),
        var übertragbar: Boolean = false
) : Serializable, Parcelable, BaseFieldsIdTimestamp(), MessageItem {

    // setzt zusätzlich die lokale id (beim Lesen aus dem Parcel)
    private constructor (
            id: Long?,
            rvid: BackendId?,
            risikoLokaleId: Long?,
            rid: BackendId?,
            mid: BackendId?,
            erstelltVon: String?,
            seit: String?,
            beschreibung: String?,
            kategorien: Array<RisikoKategorie>,
            übertragbar: Boolean
    ) : this(rvid, risikoLokaleId, rid, mid, erstelltVon, seit, beschreibung, kategorien, übertragbar) {
        // The inherited id is not a property of the primary constructor, so it is set afterwards;
        // without this step an entry read from a Parcel would come back without its id.
        setId(id)
    }

    companion object {
        /**
         * These strings match the property names of rvid, risikoLokaleId, rid and übertragbar
         * exactly, so renaming a property means changing its constant too.
         */
        const val fieldNameRvid = "rvid"
        const val fieldNameRisikoLokaleId = "risikoLokaleId"
        const val fieldNameRid = "rid"
        const val fieldNameÜbertragbar = "übertragbar"

        const val KEY_LOCAL_ID = "local_id"
        const val VAL_LOCAL_ID_INVALID = -1L

        /**
         * Serializable checks this value when reading an object back, so changing it makes
         * instances serialized earlier unreadable.
         */
        private const val serialVersionUID = 1325453655743135924L


        /**
         * A local entry has no rvid, stores the local risk id in risikoLokaleId, accepts a null
         * rid and always starts with übertragbar set to false.
         */
        @JvmStatic
        fun neuerEintrag(localId: Long, rid: BackendId?, mid: BackendId, erstelltVon: String,
                         seit: String, beschreibung: String, kategorien: Array<RisikoKategorie>): RisikoVerlaufEintrag {
            return RisikoVerlaufEintrag(null, localId, rid, mid, erstelltVon, seit, beschreibung, kategorien, false)
        }

        /**
         * A server entry has an rvid but no risikoLokaleId, and übertragbar is always true.
         */
        @JvmStatic
        fun vomServer(rvid: BackendId, rid: BackendId, mid: BackendId,  erstelltVon: String, seit: String,
                      beschreibung: String, kategorien: Array<RisikoKategorie>): RisikoVerlaufEintrag {
            return RisikoVerlaufEintrag(rvid, null, rid, mid, erstelltVon, seit, beschreibung,
                    kategorien, true)
        }

        /**
         * Android looks up this field to rebuild entries from a Parcel; createFromParcel hands the
         * work to the Parcel constructor.
         */
        @JvmField val CREATOR: Parcelable.Creator<RisikoVerlaufEintrag> = object : Parcelable.Creator<RisikoVerlaufEintrag> {
            override fun createFromParcel(parcel: Parcel): RisikoVerlaufEintrag {
                return RisikoVerlaufEintrag(parcel)
            }

            override fun newArray(size: Int): Array<RisikoVerlaufEintrag?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns an empty string when seit is null; otherwise the timestamp is parsed and formatted
     * relative to now.
     */
    private fun datumUhrzeit() : String {
        return seit?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""
    }


    /**
     * Reads in exactly the order writeToParcel writes: id, rvid, risikoLokaleId, rid, mid, three
     * strings, the category array and an int. Each array element is cast to RisikoKategorie, so
     * any other element type throws. The int becomes true only when it is 1.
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
            readParcelableArray(parcel, Katalogeintrag::class.java.classLoader).map { (it as RisikoKategorie) }.toTypedArray(),
            1 == parcel.readInt()
    )

    /**
     * Starts from the relative date and, only if erstelltVon has non-whitespace text, joins both
     * through the format resource. With seit null, the date part is the empty string.
     */
    override fun erstelltInfo(context: Context) : String {
        var erstelltInfo = datumUhrzeit()

        if (erstelltVon?.isNotBlank() == true) {
            erstelltInfo = String.format(context.getString(R.string.allgemein_parameter_komma_parameter),
                    erstelltInfo, erstelltVon)
        }

        return erstelltInfo
    }

    /**
     * Every entry counts as read; no state is consulted.
     */
    override fun gelesen() : Boolean = true
    override fun übertragbar() : Boolean =  übertragbar
    override fun kategorien() : Array<RisikoKategorie> =  kategorien

    override fun text() : String = beschreibung ?: ""

    /**
     * The order here must stay in step with the Parcel constructor. writeValue keeps a null id or
     * risikoLokaleId, and the boolean is stored as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id())
        parcel.writeParcelable(rvid, flags)
        parcel.writeValue(risikoLokaleId)
        parcel.writeParcelable(rid, flags)
        parcel.writeParcelable(mid, flags)
        parcel.writeString(erstelltVon)
        parcel.writeString(seit)
        parcel.writeString(beschreibung)
        parcel.writeParcelableArray(kategorien, flags)
        parcel.writeInt(if (übertragbar) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * The inherited id is not compared, so two entries that differ only in that id are equal.
     * Arrays.equals compares the categories element by element.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false

        o as RisikoVerlaufEintrag

        if (rvid != o.rvid) return false
        if (risikoLokaleId != o.risikoLokaleId) return false
        if (rid != o.rid) return false
        if (mid != o.mid) return false
        if (erstelltVon != o.erstelltVon) return false
        if (seit != o.seit) return false
        if (beschreibung != o.beschreibung) return false
        if (!Arrays.equals(kategorien, o.kategorien)) return false
        if (übertragbar != o.übertragbar) return false

        return true
    }

    /**
     * Uses the same fields as equals, with null counted as 0 and each step multiplying by 31, so
     * equal entries give equal hashes.
     */
    override fun hashCode(): Int {
        var result = rvid?.hashCode() ?: 0
        result = 31 * result + (risikoLokaleId?.hashCode() ?: 0)
        result = 31 * result + (rid?.hashCode() ?: 0)
        result = 31 * result + (mid?.hashCode() ?: 0)
        result = 31 * result + (erstelltVon?.hashCode() ?: 0)
        result = 31 * result + (seit?.hashCode() ?: 0)
        result = 31 * result + (beschreibung?.hashCode() ?: 0)
        result = 31 * result + Arrays.hashCode(kategorien)
        result = 31 * result + übertragbar.hashCode()
        return result
    }


    /**
     * Unmittelbare Parameter-Klasse für den späteren JSON-String zur Übertragung.
     */
    class RisikoVerlaufEintragForJson(
            val rid: String,
            val mid: String,
            val zeit: String,
            val text: String,
            val kategorie: Array<String?>)

    /**
     * Eintrag, wie er als JSON vom Server kommt.
     */
    data class RisikoVerlaufEintragFromServerJson(
            val rid: String,
            val mid: String,
            val zeit: String,
            val text: String,
            val empfangszeit: String,
            val veid: String)



    /**
     * Only rid, mid, seit, beschreibung and the category ids are sent. A null id or text becomes
     * "", and a category whose id is null stays null in the array. Gson takes the JSON keys from
     * the field names of RisikoVerlaufEintragForJson.
     */
    fun jsonForUpload() : String {
        val g = Gson()
        val strings =
                RisikoVerlaufEintragForJson(
                        rid = rid.idToString() ?: "",
                        mid = mid.idToString() ?: "",
                        zeit = seit ?: "",
                        text = beschreibung ?: "",
                        kategorie = kategorien.map { it.id }.toTypedArray()
                )
        return g.toJson(strings)
    }


    /**
     * contentToString prints the categories themselves rather than the array reference; the
     * inherited id does not appear.
     */
    override fun toString(): String {
        return "RisikoVerlaufEintrag(rvid=$rvid, risikoLokaleId=$risikoLokaleId, rid=$rid, mid=$mid, erstelltVon=$erstelltVon, seit=$seit, " +
                "beschreibung=$beschreibung, kategorien=${kategorien.contentToString()}, übertragbar=$übertragbar)"
    }
}

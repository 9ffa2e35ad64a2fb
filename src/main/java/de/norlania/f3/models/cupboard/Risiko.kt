/*
 * Holds one risk record with backend ids, free-text fields, a category array and a transfer flag,
 * and turns it into the JSON bodies for creating and for closing a risk. Instances come from the
 * public constructor, from the factories vomServer (with rid) and neuesRisiko (without rid), or
 * from a Parcel. The private constructor fills every field before it sets the local id. The bis
 * setter and the rid/übertragbar pair together drive the editable, closed and archived checks.
 * Equality, hashing and the text form compare field contents and leave out the local id.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.helpers.nullIfBlank
import app.util.DateHelper
import com.google.gson.Gson
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.TaskInfo
import de.norlania.f3.models.idToString
import java.io.Serializable

class Risiko : BaseFieldsIdTimestamp, TaskInfo, Parcelable,
    Serializable {

    /**
     * Delegates with every argument at its default, so all ids and texts are null, the category
     * array is empty and übertragbar is false.
     */
    constructor() : this(null)

    /**
     * Assigns through the properties, so bis passes its setter. The backing field is still null
     * here, so any initial bis value is stored.
     */
    constructor(
        rid: BackendId? = null,
        kid: BackendId? = null,
        mid: BackendId? = null,
        konid: BackendId? = null,
        aufgetreten: String? = null,
        faktor: String? = null,
        faktorId: String? = null,
        erstelltVon: String? = null,
        seit: String? = null,
        beschreibung: String? = null,
        beratung: String? = null,
        bis: String? = null,
        kategorien: Array<RisikoKategorie> = emptyArray(),
        übertragbar: Boolean = false)
        : super() {
        this.rid = rid
        this.kid = kid
        this.mid = mid
        this.konid = konid
        this.aufgetreten = aufgetreten
        this.faktor = faktor
        this.faktorId = faktorId
        this.erstelltVon = erstelltVon
        this.seit = seit
        this.beschreibung = beschreibung
        this.beratung = beratung
        this.bis = bis
        this.kategorien = kategorien
        this.übertragbar = übertragbar
    }

    /**
     * Used only by the Parcel constructor. The local id is set after the delegated constructor has
     * filled all other fields.
     */
    private constructor(
        l: Long?,
        rid: BackendId?,
        kid: BackendId?,
        mid: BackendId?,
        konid: BackendId?,
        aufgetreten: String?,
        faktor: String?,
        faktorId: String?,
        erstelltVon: String?,
        seit: String?,
        beschreibung: String?,
        beratung: String?,
        bis: String?,
        kategorien: Array<RisikoKategorie>,
        übertragbar: Boolean)
        : this(rid, kid, mid, konid, aufgetreten, faktor, faktorId, erstelltVon, seit, beschreibung, beratung, bis, kategorien, übertragbar) {
        setId(l)
    }

    @Suppress("CanBeParameter")
    var faktorId: String? = null;

    var faktor: String? = null;

    var seit: String? = null;

    var beschreibung: String? = null;

    var beratung: String? = null;

    /**
     * Setting ABZUSCHLIESSEN is ignored once bis holds any other non-null value. Example: bis "X",
     * then set to "ABZUSCHLIESSEN", bis stays "X". Starting from null, ABZUSCHLIESSEN is stored.
     * Null and every other value are always accepted.
     */
    var bis: String? = null
        set(value) { // Wenn das Risiko Status "Abzuschließen" hat, soll nur in "Abgeschlossen" gewechselt werden können, aber nicht wieder zurück
            if (!(value == "ABZUSCHLIESSEN" && field != null && field != "ABZUSCHLIESSEN")) {
                field = value
            }
        }

    var kid: BackendId? = null;
    var rid: BackendId? = null;
    var mid: BackendId? = null;
    var konid: BackendId? = null;

    var aufgetreten: String? = null;

    /**
     * Has no initializer, so each constructor path must assign it, and the public constructor
     * does.
     */
    @Suppress("ArrayInDataClass")
    var kategorien: Array<RisikoKategorie>

    var erstelltVon: String? = null;
    var übertragbar: Boolean = false;


    /**
     * Builds the create request. A null faktorId, faktor, seit, beschreibung or beratung becomes
     * an empty string. The id fields go through idToString, with an empty-string fallback for kid
     * and mid. konid, aufgetreten and bis may end up null, and a default Gson leaves null
     * properties out of the output.
     */
    fun risikoAnlegenJson(): String {
        // wenn der Typ sonstiger Faktor ist, dann muss im JSON eine 0 übergeben werden
        val risikofaktor = faktorId?.let {
            // Example: faktorId "SONSTIGER_FAKTOR" sends risikofaktor "0", any other value is sent
            // unchanged, and null turns into "" below.
            if (it == "SONSTIGER_FAKTOR") "0" else faktorId
        }
        return Gson().toJson(
                RisikoForJson(
                        faktor ?: "",
                        risikofaktor ?: "",
                        kid.idToString() ?: "",
                        mid.idToString() ?: "",
                        konid.idToString(),
                        aufgetreten.nullIfBlank(),
                        seit ?: "",
                        beschreibung ?: "",
                        beratung ?: "",
                        bis.nullIfBlank(),
                        kategorien.map { it.id }.toTypedArray()
                )
        )
    }

    /**
     * Builds the close request from rid and bis. Each one falls back to an empty string when null.
     */
    fun risikoAbschliessenJson(): String {
        return Gson().toJson(
                RisikoAbschlussJson(
                        rid.idToString() ?: "",
                        bis ?: ""
                )
        )
    }

    /**
     * The property names become the JSON keys, so renaming them changes the request body.
     */
    class RisikoAbschlussJson(val rid: String, val bis_ts: String)

    /**
     * As with RisikoAbschlussJson, the Kotlin names are the wire keys, including seit_ts, bis_ts
     * and kategorie, which carries only the category ids.
     */
    class RisikoForJson(val faktorname: String,
                        val risikofaktor: String,
                        val kid: String,
                        val mid: String,
                        val konid: String?,
                        val aufgetreten: String?,
                        val seit_ts: String,
                        val beschreibung: String,
                        val beratung: String,
                        val bis_ts: String?,
                        val kategorie: Array<String?>) {

    }

    override fun title(context: Context): String = faktor ?: ""

    override fun ungelesenBadgeText(): String? = null

    override fun tourname(): String? = null

    /**
     * True only while the risk is not transferred and has no rid string. Objects from vomServer
     * carry a rid and so are not editable. Objects from neuesRisiko start editable.
     */
    override fun istEditierbar(): Boolean = !übertragbar && rid.idToString().isNullOrEmpty()

    override fun seit(): String? = seit

    /**
     * A risk counts as archived only when it is both closed and no longer editable, so a local
     * closed risk without rid is not archived.
     */
    override fun istArchiviert(): Boolean = !istEditierbar() && abgeschlossen()

    override fun kategorien(): Array<RisikoKategorie> = kategorien

    /**
     * Combines the relative timestamp with the creator through a format resource that takes two
     * parameters. With a blank or null creator, only the timestamp is returned.
     */
    override fun erstelltInfo(context: Context): String {
        var result = datumUhrzeit()
        if (!erstelltVon.isNullOrBlank()) {
            result = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), result, erstelltVon)
        }
        return result
    }

    /**
     * Parses seit and formats it relative to now. A null seit or a null formatter result yields an
     * empty string.
     */
    fun datumUhrzeit(): String = seit?.let {
        val seitTimestamp = DateHelper.parseTimestamp(it)
        DateHelper.getInstance().formatRelative(seitTimestamp) ?: ""
    } ?: ""

    /**
     * Same approach as datumUhrzeit, but applied to the aufgetreten timestamp.
     */
    fun aufgetretenUhrzeit(): String = aufgetreten?.let {
        val timestamp = DateHelper.parseTimestamp(it)
        DateHelper.getInstance().formatRelative(timestamp) ?: ""
    } ?: ""

    /**
     * Closed means bis holds a real value. The ABZUSCHLIESSEN marker means closing is pending and
     * does not count.
     */
    override fun abgeschlossen(): Boolean = bis != null && bis != BIS_VAL_ABZUSCHLIESSEN

    fun actionBarTitle(context: Context): String = title(context)

    companion object {

        const val KEY_LOCAL_ID: String = "local_id"

        private const val serialVersionUID = 1874352112866459868L

        const val VAL_LOCAL_ID_INVALID: Long = -1

        const val ID_SONSTIGER_FAKTOR: String = "SONSTIGER_FAKTOR"

        const val BIS_VAL_ABZUSCHLIESSEN: String = "ABZUSCHLIESSEN"

        const val fieldNameRid = "rid"
        const val fieldNameKid = "kid"
        const val fieldNameBis = "bis"
        const val fieldNameÜbertragbar = "übertragbar"

        // Android looks this field up for Parcelable types. It rebuilds instances through the
        // Parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<Risiko> = object : Parcelable.Creator<Risiko> {
            override fun createFromParcel(source: Parcel): Risiko = Risiko(source)
            override fun newArray(size: Int): Array<Risiko?> = arrayOfNulls(size)
        }

        // Creates a record that already has a rid. übertragbar is left at false.
        @JvmStatic
        fun vomServer(
            rid: BackendId,
            kid: BackendId,
            mid: BackendId,
            konid: BackendId?,
            aufgetreten: String?,
            faktor: String,
            faktorId: String,
            erstelltVon: String,
            seit: String,
            beschreibung: String,
            beratung: String,
            bis: String?,
            kategorien: Array<RisikoKategorie>)
                : Risiko = Risiko(rid = rid, kid = kid, mid = mid, konid = konid, aufgetreten = aufgetreten, faktor = faktor, faktorId = faktorId, erstelltVon = erstelltVon, seit = seit, beschreibung = beschreibung, beratung = beratung, bis = bis, kategorien = kategorien)

        // Creates a record without rid, so istEditierbar is true until a rid is assigned or
        // übertragbar is set.
        fun neuesRisiko(
            kid: BackendId,
            mid: BackendId,
            konid: BackendId?,
            aufgetreten: String?,
            faktor: String,
            faktorId: String,
            erstelltVon: String,
            seit: String,
            beschreibung: String,
            beratung: String,
            bis: String?,
            kategorien: Array<RisikoKategorie>)
            : Risiko = Risiko(kid = kid, mid = mid, konid = konid, aufgetreten = aufgetreten, faktor = faktor, faktorId = faktorId, erstelltVon = erstelltVon, seit = seit, beschreibung = beschreibung, beratung = beratung, bis = bis, kategorien = kategorien)
    }


    /**
     * Reads the values in exactly the order writeToParcel writes them: id, four ids, eight
     * strings, categories, flag. Any change on one side must be mirrored on the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        readParcelableArray(parcel, RisikoKategorie::class.java.classLoader).map { it as RisikoKategorie }.toTypedArray(),
        (parcel.readInt() == 1) as Boolean)

    /**
     * The write order here is the contract that the Parcel constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue is used instead of writeLong so that a null local id survives the round trip.
        dest.writeValue(this.id())
        dest.writeParcelable(this.rid, flags)
        dest.writeParcelable(this.kid, flags)
        dest.writeParcelable(this.mid, flags)
        dest.writeParcelable(this.konid, flags)
        dest.writeString(this.aufgetreten)
        dest.writeString(this.faktor)
        dest.writeString(this.faktorId)
        dest.writeString(this.erstelltVon)
        dest.writeString(this.seit)
        dest.writeString(this.beschreibung)
        dest.writeString(this.beratung)
        dest.writeString(this.bis)
        dest.writeParcelableArray(this.kategorien, flags)
        dest.writeInt(if (this.übertragbar) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Compares every domain field but not the local id, so a stored copy and a fresh copy with the
     * same data are equal. Categories are compared by content, not by array identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Risiko

        if (rid != other.rid) return false
        if (kid != other.kid) return false
        if (mid != other.mid) return false
        if (konid != other.konid) return false
        if (aufgetreten != other.aufgetreten) return false
        if (faktor != other.faktor) return false
        if (faktorId != other.faktorId) return false
        if (erstelltVon != other.erstelltVon) return false
        if (seit != other.seit) return false
        if (beschreibung != other.beschreibung) return false
        if (beratung != other.beratung) return false
        if (bis != other.bis) return false
        if (!kategorien.contentEquals(other.kategorien)) return false
        if (übertragbar != other.übertragbar) return false

        return true
    }

    /**
     * Covers the same fields as equals, with contentHashCode for the array, so equal objects hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = rid?.hashCode() ?: 0
        result = 31 * result + (kid?.hashCode() ?: 0)
        result = 31 * result + (mid?.hashCode() ?: 0)
        result = 31 * result + (konid?.hashCode() ?: 0)
        result = 31 * result + (aufgetreten?.hashCode() ?: 0)
        result = 31 * result + (faktor?.hashCode() ?: 0)
        result = 31 * result + (faktorId?.hashCode() ?: 0)
        result = 31 * result + (erstelltVon?.hashCode() ?: 0)
        result = 31 * result + (seit?.hashCode() ?: 0)
        result = 31 * result + (beschreibung?.hashCode() ?: 0)
        result = 31 * result + (beratung?.hashCode() ?: 0)
        result = 31 * result + (bis?.hashCode() ?: 0)
        result = 31 * result + kategorien.contentHashCode()
        result = 31 * result + übertragbar.hashCode()
        return result
    }

    /**
     * Prints the array contents and leaves out the local id, matching what equals compares.
     */
    override fun toString(): String {
        return "Risiko(rid=$rid, kid=$kid, mid=$mid, konid=$konid, aufgetreten=$aufgetreten, faktor=$faktor, " +
                "faktorId=$faktorId, erstelltVon=$erstelltVon, seit=$seit, beschreibung=$beschreibung, " +
                "beratung=$beratung, bis=$bis, kategorien=${kategorien.contentToString()}, übertragbar=$übertragbar)"
    }
}

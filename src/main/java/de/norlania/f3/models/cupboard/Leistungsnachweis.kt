/*
 * Models a monthly record for kid and mid, with a signature byte array and a three-state status,
 * and carries it as a Parcel or by Java serialization. neu creates an editable record stamped with
 * the current time, while vomServer parses a year-month string and marks the record as transferred
 * without a signature. The local id sits in the base class, so the parcel path goes through a
 * private constructor that sets it afterwards.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import net.dorraro.Services
import app.util.DateHelper
import de.norlania.f3.models.BackendId
import java.io.Serializable
import java.util.Arrays

/**
 * Leistungsnachweis eines Kindes ([kid]) für einen Monat ([monat], [jahr]) mit Unterschrift und [Status].
 */
data class Leistungsnachweis(var kid: BackendId? = null,
                             var mid: BackendId? = null,
                             var erstellt: String? = null,
                             var monat: Int = INT_UNSET,
                             var jahr: Int = INT_UNSET,
                             var unterschrift: ByteArray? = null,
                             var status: Status = Status.EDITIERBAR) :
        BaseFieldsIdTimestamp(), Parcelable, Serializable {

    enum class Status {
        EDITIERBAR,
        ÜBERTRAGBAR,
        ÜBERTRAGEN
    }

    /**
     * Reads in exactly the order writeToParcel writes: nullable id, kid, mid, erstellt, monat,
     * jahr, signature, status name. The leading Long makes this call resolve to the private
     * constructor, and valueOf throws if the status name matches no constant.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(java.lang.Long.TYPE.classLoader) as? Long,
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createByteArray(),
            Status.valueOf(readString(parcel)))

    private constructor(id: Long?, kid: BackendId?, mid: BackendId?, erstellt: String?, monat: Int, jahr: Int,
                     unterschrift: ByteArray?, status: Status
    ) : this(kid, mid, erstellt, monat, jahr, unterschrift, status) {
        // The id belongs to the base class rather than to the data class properties, so it is set
        // after delegation and stays out of equals, hashCode and toString.
        setId(id)
    }

    /** Prüft, ob der Leistungsnachweis noch editierbar ist.  */
    fun istEditierbar(): Boolean {
        return status == Status.EDITIERBAR
    }

    /** Liefert den ersten Tag des Monats im Format "jahr-MM-01".  */
    fun jahrMonat(): String {
        // For example, monat 6 and jahr 2017 give "2017-06-01", and monat 11 gives "2017-11-01".
        val über10monat = if (monat < 10) "0" + monat else monat.toString()
        return jahr.toString() + "-" + über10monat + "-01"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly this class, not a subclass, and the base-class id is not compared.
        if (other?.javaClass != Leistungsnachweis::class.java) return false
        val that = other as Leistungsnachweis
        if (kid != that.kid) return false
        if (mid != that.mid) return false
        if (erstellt != that.erstellt) return false
        if (monat != that.monat) return false
        if (jahr != that.jahr) return false
        // The signature is compared by content through Arrays.equals, since != on arrays checks
        // identity; null equals only null.
        if (unterschrift != null) {
            if (that.unterschrift == null) return false
            if (!Arrays.equals(unterschrift, that.unterschrift)) return false
        } else if (that.unterschrift != null) return false
        return if (status != that.status) false else true
    }

    /**
     * Uses the same fields as equals, with the signature hashed by content, so equal records get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = if (kid != null) kid!!.hashCode() else 0
        result = 31 * result + if (mid != null) mid!!.hashCode() else 0
        result = 31 * result + if (erstellt != null) erstellt!!.hashCode() else 0
        result = 31 * result + monat.hashCode()
        result = 31 * result + jahr.hashCode()
        result = 31 * result + if (unterschrift != null) Arrays.hashCode(unterschrift) else 0
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "Leistungsnachweis(kid=$kid, mid=$mid, erstellt=$erstellt, monat=$monat, jahr=$jahr, unterschrift=${Arrays.toString(unterschrift)}, status=$status)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the parcel layout and must match the Parcel constructor; writeValue keeps
     * a null id distinguishable from a present one.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id())
        dest.writeParcelable(kid, flags)
        dest.writeParcelable(mid, flags)
        dest.writeString(erstellt)
        dest.writeInt(monat)
        dest.writeInt(jahr)
        dest.writeByteArray(unterschrift)
        dest.writeString(status.name)
    }

    companion object {

        private const val serialVersionUID = 1256754495413285997L
        const val KEY_LOCAL_ID = "local_id"

        const val fieldNameKid = "kid"
        const val fieldNameMonat = "monat"
        const val fieldNameJahr = "jahr"
        const val fieldNameStatus = "status"

        const val INT_UNSET = -1
        /** Invalide local id  */
        const val VAL_LOCAL_ID_INVALID = -1L


        @JvmField
        val CREATOR: Parcelable.Creator<Leistungsnachweis> = object : Parcelable.Creator<Leistungsnachweis> {
            override fun createFromParcel(parcel: Parcel): Leistungsnachweis {
                return Leistungsnachweis(parcel)
            }

            override fun newArray(size: Int): Array<Leistungsnachweis?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun neu(kid: BackendId, mid: BackendId, monat: Int, jahr: Int, byteArray: ByteArray): Leistungsnachweis {
            // erstellt is the network status service's current time formatted by DateHelper, and
            // the status starts as EDITIERBAR.
            return Leistungsnachweis(kid, mid, DateHelper.formatDate(Services.getNetworkStatus().currentTimeMillis()), monat, jahr, byteArray, Status.EDITIERBAR)
        }

        /**
         * @param jahrMonat Jahr an Stelle 0 bis 3, Monat an Stelle 5 bis 6, z.B. "2017-06-01"
         */
        @JvmStatic
        fun vomServer(kid: BackendId, mid: BackendId, jahrMonat: String): Leistungsnachweis {
            // Takes characters 0 to 3 as the year and 5 to 6 as the month, so "2017-06-01" gives
            // jahr 2017 and monat 6. A string shorter than seven characters throws
            // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
            val jahr = jahrMonat.substring(0..3).toInt()
            val monat = jahrMonat.substring(5..6).toInt()
            // There is no creation time and no signature, and status ÜBERTRAGEN makes
            // istEditierbar return false.
            return Leistungsnachweis(kid, mid, null, monat, jahr, null, Status.ÜBERTRAGEN)
        }
    }

}

/*
 * Holds three BackendId references (kbid, bzid, lid), a string refid and three texts (zielTitel,
 * massnahmeTitel, massnahmeBeschreibung). The companion factories differ only in which of these
 * they fill, leaving the rest null. mitBeschreibung changes the description by producing a copy.
 * Instances travel as Parcels or by Java serialization.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.BackendId
import java.io.Serializable

data class MassnahmeZiel(var kbid: BackendId? = null, var bzid: BackendId? = null,
                         var lid: BackendId? = null,
                         var refid: String? = null,
        var zielTitel: String? = null,
        var massnahmeTitel: String? = null,
        var massnahmeBeschreibung: String? = null) : Serializable, Parcelable {


    /**
     * Reads the seven fields in the order writeToParcel writes them, so changing either side alone
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Returns a new instance through the data class copy and leaves this one unchanged; the
     * BackendId references are shared, not duplicated.
     */
    fun mitBeschreibung(beschreibung: String?): MassnahmeZiel {
        return this.copy(massnahmeBeschreibung = beschreibung)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(kbid, flags)
        dest.writeParcelable(bzid, flags)
        dest.writeParcelable(lid, flags)
        dest.writeString(refid)
        dest.writeString(zielTitel)
        dest.writeString(massnahmeTitel)
        dest.writeString(massnahmeBeschreibung)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all seven properties, and hashCode below uses the same set, so equal instances hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MassnahmeZiel) return false
        val that = other
        if (kbid != that.kbid) return false
        if (bzid != that.bzid) return false
        if (lid != that.lid) return false
        if (refid != that.refid) return false
        if (zielTitel != that.zielTitel) return false
        if (massnahmeTitel != that.massnahmeTitel) return false
        return if (massnahmeBeschreibung != that.massnahmeBeschreibung) false else true
    }

    override fun hashCode(): Int {
        var result = if (kbid != null) kbid!!.hashCode() else 0
        result = 31 * result + if (bzid != null) bzid!!.hashCode() else 0
        result = 31 * result + if (lid != null) lid!!.hashCode() else 0
        result = 31 * result + if (refid != null) refid!!.hashCode() else 0
        result = 31 * result + if (zielTitel != null) zielTitel!!.hashCode() else 0
        result = 31 * result + if (massnahmeTitel != null) massnahmeTitel!!.hashCode() else 0
        result = 31 * result + if (massnahmeBeschreibung != null) massnahmeBeschreibung!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "MassnahmeZiel(kbid=$kbid, bzid=$bzid, lid=$lid, refid=$refid, zielTitel=$zielTitel, massnahmeTitel=$massnahmeTitel, massnahmeBeschreibung=$massnahmeBeschreibung)"
    }

    companion object {
        /**
         * Keep this value stable while the fields stay compatible, or earlier serialized objects
         * fail with InvalidClassException.
         */
        private const val serialVersionUID = -1488310060775892216L

        @JvmField
        val CREATOR: Parcelable.Creator<MassnahmeZiel> = object : Parcelable.Creator<MassnahmeZiel> {
            override fun createFromParcel(parcel: Parcel): MassnahmeZiel {
                return MassnahmeZiel(parcel)
            }

            override fun newArray(size: Int): Array<MassnahmeZiel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Sets only kbid, lid and the two measure texts; bzid, refid and zielTitel stay null.
         */
        @JvmStatic
        fun ausVerzeichnis(kbid: BackendId?, lid: BackendId, massnahmeTitel: String?, massnahmeBeschreibung: String?): MassnahmeZiel {
            return MassnahmeZiel(kbid, null, lid, null, null, massnahmeTitel, massnahmeBeschreibung)
        }

        /**
         * Sets only kbid, which must be non-null here; nurBewilligung builds the same shape but
         * accepts a null kbid.
         */
        @JvmStatic
        fun bewilligungVomServer(kbid: BackendId): MassnahmeZiel {
            return MassnahmeZiel(kbid, null, null, null, null, null, null)
        }

        /**
         * The one factory that fills all seven fields, with only kbid required to be non-null.
         */
        @JvmStatic
        fun dokumentationsInhaltVomServer(kbid: BackendId, bzid: BackendId?, lid: BackendId?, refid: String?, zielTitel: String?, massnahmeTitel: String?, massnahmeBeschreibung: String?): MassnahmeZiel {
            return MassnahmeZiel(kbid, bzid, lid, refid, zielTitel, massnahmeTitel, massnahmeBeschreibung)
        }

        /**
         * Like dokumentationsInhaltVomServer but without refid, and here lid rather than kbid is
         * the required non-null reference.
         */
        @JvmStatic
        fun massnahmeVomServer(kbid: BackendId?, bzid: BackendId?, lid: BackendId, zielTitel: String?, massnahmeTitel: String?, massnahmeBeschreibung: String?): MassnahmeZiel {
            return MassnahmeZiel(kbid, bzid, lid, null, zielTitel, massnahmeTitel, massnahmeBeschreibung)
        }

        /**
         * Relies on the primary constructor's defaults, so every field except kbid is null.
         */
        @JvmStatic
        fun nurBewilligung(kbid: BackendId?): MassnahmeZiel {
            return MassnahmeZiel(kbid)
        }
    }


}

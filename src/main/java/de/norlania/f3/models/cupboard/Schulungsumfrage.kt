/*
 * Holds one training survey: a time string and an array of answered questions, with the id and
 * timestamp fields inherited from BaseFieldsIdTimestamp. It can be passed as a Parcelable, stored
 * through Serializable or turned into JSON. The parcel constructor reads the time string and then
 * the question array, which is the same order writeToParcel writes them. equals and hashCode
 * replace the generated versions so that the question array is compared by content and not by
 * reference.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

data class Schulungsumfrage(
    var zeitpunkt: String? = null,
    var fragen: Array<SchulungsumfrageBeantworteteFrage> = arrayOf()
) : BaseFieldsIdTimestamp(), Parcelable, Serializable  {
    companion object {
        const val KEY_LOCAL_ID = "local_id"
        const val VAL_LOCAL_ID_INVALID = -1L
        private const val serialVersionUID = 1458416351314734866L

        @JvmStatic
        fun neueUmfrage(zeitpunkt: String?, fragen: Array<SchulungsumfrageBeantworteteFrage>): Schulungsumfrage {
            return Schulungsumfrage(zeitpunkt, fragen)
        }

        @JvmField val CREATOR: Parcelable.Creator<Schulungsumfrage> = object : Parcelable.Creator<Schulungsumfrage> {
            override fun createFromParcel(parcel: Parcel): Schulungsumfrage {
                return Schulungsumfrage(parcel)
            }

            override fun newArray(size: Int): Array<Schulungsumfrage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rebuilds a survey from a parcel. Each element of the read array is cast to
     * SchulungsumfrageBeantworteteFrage, so an element of any other type throws a
     * ClassCastException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        readParcelableArray(parcel, SchulungsumfrageBeantworteteFrage::class.java.classLoader)
            .map { it as SchulungsumfrageBeantworteteFrage }.toTypedArray())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Schulungsumfrage

        if (zeitpunkt != other.zeitpunkt) return false
        if (!fragen.contentEquals(other.fragen)) return false

        return true
    }

    override fun hashCode(): Int {
        // A null zeitpunkt contributes 0, so only the content hash of fragen remains, and equal
        // arrays give equal hashes.
        return (zeitpunkt?.hashCode() ?: 0).times(31) + fragen.contentHashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zeitpunkt)
        parcel.writeParcelableArray(fragen, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

//<editor-fold desc="GSON">
    class SchulungsumfrageForJson(
        val zeitpunkt: String?,
        val fragen: Array<SchulungsumfrageBeantworteteFrage>)

    /**
     * Gson is given a separate holder with just the time and the questions, so no other field of
     * this object ends up in the JSON.
     */
    fun schulungsumfrageJson(): String {
        return Gson().toJson(SchulungsumfrageForJson(zeitpunkt, fragen))
    }
//</editor-fold>

}

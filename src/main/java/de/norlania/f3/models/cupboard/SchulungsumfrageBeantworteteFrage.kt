/*
 * Holds one answered survey question: the question text and an optional integer answer, sent
 * through a parcel as a string followed by an int. A parcel int cannot carry null, so a missing
 * answer is written as KEINE_ANTWORT (-1) and read back as null.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SchulungsumfrageBeantworteteFrage(
    var frage: String? = null,
    var antwort: Int? = null
) : Parcelable, Serializable  {
    companion object {
        private const val KEINE_ANTWORT = -1
        private const val serialVersionUID = 1364654364244756568L

        @JvmStatic
        fun neueAntwort(frage: String?, antwort: Int?): SchulungsumfrageBeantworteteFrage {
            return SchulungsumfrageBeantworteteFrage(frage, antwort)
        }

        @JvmField val CREATOR = object : Parcelable.Creator<SchulungsumfrageBeantworteteFrage> {
            override fun createFromParcel(parcel: Parcel): SchulungsumfrageBeantworteteFrage {
                return SchulungsumfrageBeantworteteFrage(parcel)
            }

            override fun newArray(size: Int): Array<SchulungsumfrageBeantworteteFrage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A -1 read from the parcel always becomes null. A real answer of -1 would therefore come back
     * as no answer.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == KEINE_ANTWORT) null else it})

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frage)
        // A null answer is written as -1, and the parcel constructor turns that value back into
        // null.
        parcel.writeInt(antwort ?: KEINE_ANTWORT)
    }

    override fun describeContents(): Int {
        return 0
    }
}

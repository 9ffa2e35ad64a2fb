/*
 * Carries the plan's patient parameters and makes them Parcelable: the text values gewicht,
 * groesse, kreatin, allergien and freitext, and the flags stillend and schwanger. writeToParcel
 * and the Parcel constructor use the same field order.
 */
package de.norlania.mediplan.models.medikationsplan

import android.os.Parcel
import android.os.Parcelable

data class Parameter(
        val gewicht: String?,
        val groesse: String?,
        val kreatin: String?,
        val allergien: String?,
        val stillend: Boolean,
        val schwanger: Boolean,
        val freitext: String?
) : Parcelable {
    /**
     * Each flag comes back from a single byte, and any nonzero byte counts as true. For example,
     * schwanger = true is written as 1, and 1 != 0 reads back as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gewicht)
        parcel.writeString(groesse)
        parcel.writeString(kreatin)
        parcel.writeString(allergien)
        // Flags go out as one byte each, 1 or 0. They must sit between allergien and freitext to
        // match the read order.
        parcel.writeByte(if (stillend) 1 else 0)
        parcel.writeByte(if (schwanger) 1 else 0)
        parcel.writeString(freitext)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Parameter> = object : Parcelable.Creator<Parameter> {
            override fun createFromParcel(parcel: Parcel): Parameter {
                return Parameter(parcel)
            }

            override fun newArray(size: Int): Array<Parameter?> {
                return arrayOfNulls(size)
            }
        }
    }
}

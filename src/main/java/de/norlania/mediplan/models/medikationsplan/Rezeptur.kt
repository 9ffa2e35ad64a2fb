/*
 * Carries a formulation's free text and an optional extra line through a Parcel. writeToParcel and
 * the Parcel constructor must keep the same two-field order, and CREATOR calls that constructor.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable

data class Rezeptur(
    val freitext: String,
    val zusatzZeile: String?
) : Parcelable {
    /**
     * The non-null freitext is read with the imported helper, while zusatzZeile is read with
     * Parcel.readString and may come back null.
     */
    constructor(parcel: Parcel) : this(
        readString(parcel),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(freitext)
        parcel.writeString(zusatzZeile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Rezeptur> = object : Parcelable.Creator<Rezeptur> {
            override fun createFromParcel(parcel: Parcel): Rezeptur {
                return Rezeptur(parcel)
            }

            override fun newArray(size: Int): Array<Rezeptur?> {
                return arrayOfNulls(size)
            }
        }
    }
}

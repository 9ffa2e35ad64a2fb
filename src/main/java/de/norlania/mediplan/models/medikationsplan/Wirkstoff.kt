/*
 * Pairs an active ingredient name with an optional strength and makes the pair Parcelable, with
 * the strength allowed to be null.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable

data class Wirkstoff(
    val wirkstoff: String,
    val wirkstaerke: String?
) : Parcelable {
    /**
     * Reads wirkstoff and then wirkstaerke, matching writeToParcel; swapping either side would mix
     * up the two values.
     */
    constructor(parcel: Parcel) : this(
        readString(parcel),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wirkstoff)
        parcel.writeString(wirkstaerke)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Wirkstoff> = object : Parcelable.Creator<Wirkstoff> {
            override fun createFromParcel(parcel: Parcel): Wirkstoff {
                return Wirkstoff(parcel)
            }

            override fun newArray(size: Int): Array<Wirkstoff?> {
                return arrayOfNulls(size)
            }
        }
    }
}

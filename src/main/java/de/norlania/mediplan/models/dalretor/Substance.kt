/*
 * Holds one substance entry as optional fields and lets it travel through an Android Parcel. The
 * secondary constructor and writeToParcel must handle the seven fields in the same order. CREATOR
 * rebuilds instances by calling that constructor.
 */
package de.norlania.mediplan.models.dalretor

import android.os.Parcel
import android.os.Parcelable

data class Substance(var substanceID: Int? = null, var substanceDescription: String? = null,
                      var quantity: String? = null, var unitOfQuantity: String? = null,
                      var coSubstance: String? = null, var entspricht: String? = null,
                      var suffix: String?= null) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every following string into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used instead of writeInt so a null ID round-trips as null instead of
        // needing a sentinel number.
        parcel.writeValue(substanceID)
        parcel.writeString(substanceDescription)
        parcel.writeString(quantity)
        parcel.writeString(unitOfQuantity)
        parcel.writeString(coSubstance)
        parcel.writeString(entspricht)
        parcel.writeString(suffix)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR gives the static field Android's Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<Substance> {
        override fun createFromParcel(parcel: Parcel): Substance {
            return Substance(parcel)
        }

        override fun newArray(size: Int): Array<Substance?> {
            return arrayOfNulls(size)
        }
    }
}

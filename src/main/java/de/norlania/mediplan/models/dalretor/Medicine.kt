/*
 * Holds a drug's product data as nullable strings, Ints and Booleans and implements Parcelable, so
 * a Medicine can be written to a Parcel and rebuilt from it. writeToParcel and the Parcel
 * constructor handle the fields in the same fixed order. Strings go through writeString and
 * readString, and the four Int and Boolean fields go through writeValue and readValue, so null
 * values come back as null. The CREATOR companion is how the platform rebuilds instances.
 */
package de.norlania.mediplan.models.dalretor

import android.os.Parcel
import android.os.Parcelable

/**
 * A drug as described by the <Medicine> element of a medication plan (the ifap product data).
 */
data class Medicine(var pic: String? = null, var name: String? = null,
                    var manufacturer: String? = null, var manufacturerID: String? = null,
                    var quantity: String? = null, var unitOfQuantity: String? = null,
                    var pharmacyPrice: String? = null, var recommendedRetailPrice: String? = null,
                    var wholesalePrice: String? = null, var pharmacyPurchasePrice: String? = null,
                    var norm: String? = null, var dosageForm: String? = null,
                    var dosageFormLong: String? = null, var dispensing: String? = null,
                    var prescription: Int? = null, var lifeStyle: Boolean? = null,
                    var patientChargeFree: Boolean? = null, var vatRate: Int? = null,
                    var legalStatus: String? = null) : Parcelable {

    /**
     * A field is read purely by position, so a change of order on one side only would shift every
     * later value into the wrong property. The as? casts give null when null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order in step with the Parcel constructor.
        parcel.writeString(pic)
        parcel.writeString(name)
        parcel.writeString(manufacturer)
        parcel.writeString(manufacturerID)
        parcel.writeString(quantity)
        parcel.writeString(unitOfQuantity)
        parcel.writeString(pharmacyPrice)
        parcel.writeString(recommendedRetailPrice)
        parcel.writeString(wholesalePrice)
        parcel.writeString(pharmacyPurchasePrice)
        parcel.writeString(norm)
        parcel.writeString(dosageForm)
        parcel.writeString(dosageFormLong)
        parcel.writeString(dispensing)
        // writeValue records the type together with the value and accepts null, which writeInt,
        // taking a primitive, could not.
        parcel.writeValue(prescription)
        parcel.writeValue(lifeStyle)
        parcel.writeValue(patientChargeFree)
        parcel.writeValue(vatRate)
        parcel.writeString(legalStatus)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<Medicine> {
        override fun createFromParcel(parcel: Parcel): Medicine {
            return Medicine(parcel)
        }

        override fun newArray(size: Int): Array<Medicine?> {
            return arrayOfNulls(size)
        }
    }
}

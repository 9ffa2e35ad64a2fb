/*
 * Holds a per-customer limit, a min and a max for a named value of a named type, keyed by kid, and
 * passes it between Android components as a Parcel. writeToParcel writes kid, typName, wertName,
 * min and max, and the Parcel constructor reads them back in exactly that order, so changing one
 * side alone shifts every later field.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.BackendId
import java.io.Serializable

data class KundenspezifischeGrenzwerte (var kid: BackendId? = null,
                                        var typName: String? = null,
                                        var wertName: String? = null,
                                        var min: Float? = null, var max: Float? = null
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {

    override fun describeContents(): Int { return 0 }

    companion object {
        private const val serialVersionUID = 1886480530110075486

        const val fieldNameKid = "kid"
        const val fieldNameWertName = "wertName"

        @JvmField
        val CREATOR = object : Parcelable.Creator<KundenspezifischeGrenzwerte> {
            override fun createFromParcel(parcel: Parcel): KundenspezifischeGrenzwerte {
                return KundenspezifischeGrenzwerte(parcel)
            }

            override fun newArray(size: Int): Array<KundenspezifischeGrenzwerte?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // kid goes in as a nested Parcelable and is read back with BackendId's class loader.
        parcel.writeParcelable(kid, flags)
        parcel.writeString(typName)
        parcel.writeString(wertName)
        // writeValue keeps a missing min or max distinct from 0, and readValue followed by as?
        // Float restores it as null.
        parcel.writeValue(min)
        parcel.writeValue(max)
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Float::class.java.classLoader) as? Float,
            parcel.readValue(Float::class.java.classLoader) as? Float
    )
}

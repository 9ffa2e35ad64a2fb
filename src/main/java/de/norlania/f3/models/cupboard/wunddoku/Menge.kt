/*
 * Holds three amount flags (kein, wenig, viel), carries them through Android Parcels and Java
 * serialization, and renders them as one localized "label: value" line.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable

data class Menge(var kein:Boolean = false,  var wenig:Boolean = false, var viel:Boolean = false) : Parcelable, Serializable {
    /**
     * Reads the three ints in the same order writeToParcel writes them, and any value other than 1
     * becomes false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (kein) 1 else 0)
        parcel.writeInt(if (wenig) 1 else 0)
        parcel.writeInt(if (viel) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun asText(resources: Resources): String {
        // If several flags are set, only the first in the order kein, wenig, viel is shown, so
        // wenig and viel both true gives the wenig text. With no flag set the result is an empty
        // string.
        return if(kein||wenig||viel){
            resources.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, resources.getString(R.string.allgemein_menge),
                if(kein) resources.getString(R.string.wunddoku_exsudat_kein)
                else if(wenig) resources.getString(R.string.wunddoku_exsudat_wenig) else resources.getString(R.string.wunddoku_exsudat_viel))
        } else ""
    }

    companion object {
        private const val serialVersionUID = 1384475156917785836L
        @JvmField
        val CREATOR = object : Parcelable.Creator<Menge> {
            override fun createFromParcel(parcel: Parcel): Menge {
                return Menge(parcel)
            }

            override fun newArray(size: Int): Array<Menge?> {
                return arrayOfNulls(size)
            }
        }
    }
}

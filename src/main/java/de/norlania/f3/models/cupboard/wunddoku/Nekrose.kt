/*
 * Holds the trocken and feucht flags of a Nekrose, carries them through Parcels and Java
 * serialization, and turns them into one localized "label: value" line.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable

data class Nekrose(var trocken:Boolean = false, var feucht:Boolean = false) : Parcelable, Serializable {
    /**
     * The read order must match writeToParcel: trocken first, then feucht, each stored as 1 or 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() == 1,
        parcel.readInt() == 1
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (trocken) 1 else 0)
        parcel.writeInt(if (feucht) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun asText(resources: Resources): String {
        // trocken wins when both are set, so the feucht text appears only when trocken is false.
        // With neither set the result is empty.
        return if(trocken||feucht){
            resources.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, resources.getString(R.string.wunddoku_wungrund_nekrose),
                if(trocken) resources.getString(R.string.wunddoku_wungrund_nekrose_trocken) else resources.getString(R.string.wunddoku_wungrund_nekrose_feucht))
        } else ""
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable while the fields stay
         * compatible.
         */
        private const val serialVersionUID = 1126564738261369276L
        @JvmField
        val CREATOR = object : Parcelable.Creator<Nekrose> {
            override fun createFromParcel(parcel: Parcel): Nekrose {
                return Nekrose(parcel)
            }

            override fun newArray(size: Int): Array<Nekrose?> {
                return arrayOfNulls(size)
            }
        }
    }
}

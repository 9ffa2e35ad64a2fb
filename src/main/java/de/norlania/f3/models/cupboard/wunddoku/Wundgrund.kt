/*
 * Gathers the wound-bed findings: an optional Granulation, an optional Nekrose, nine Boolean flags
 * and a free-text anmerkung. The two optional objects are nested inside this object's own Parcel,
 * so writing and reading must keep the same field sequence. asText turns only the set flags into
 * one comma-separated localized list.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable

data class Wundgrund(var granulation: Granulation? = null, var epithelisierung:Boolean = false, var fibrin:Boolean = false,
    var nekrose:Nekrose? = null, var dermis:Boolean = false, var fettgewebe:Boolean = false,
    var muskel:Boolean = false, var faszie:Boolean = false, var sehnen:Boolean = false,
    var knochen:Boolean = false, var gelenke:Boolean = false, var anmerkung:String? = null)
    : Parcelable, Serializable {

    /**
     * Reads in exactly the order writeToParcel writes: Granulation, two flags, Nekrose, seven
     * flags, then anmerkung. A shifted read would assign the ints to the wrong flags. The class
     * loaders let the nested Parcelables be rebuilt, and a nested object written as null comes
     * back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(Granulation::class.java.classLoader),
        parcel.readInt() == 1, parcel.readInt() == 1,
        parcel.readParcelable(Nekrose::class.java.classLoader), parcel.readInt() == 1,
        parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt() == 1,
        parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt() == 1,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable stores the nested object's class name before its data, which
        // readParcelable needs to find the matching CREATOR.
        parcel.writeParcelable(granulation, flags)
        parcel.writeInt(if (epithelisierung) 1 else 0)
        parcel.writeInt(if (fibrin) 1 else 0)
        parcel.writeParcelable(nekrose, flags)
        parcel.writeInt(if (dermis) 1 else 0)
        parcel.writeInt(if (fettgewebe) 1 else 0)
        parcel.writeInt(if (muskel) 1 else 0)
        parcel.writeInt(if (faszie) 1 else 0)
        parcel.writeInt(if (sehnen) 1 else 0)
        parcel.writeInt(if (knochen) 1 else 0)
        parcel.writeInt(if (gelenke) 1 else 0)
        parcel.writeString(anmerkung)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun asText(resources: Resources): String {
        // Only the Boolean flags contribute here. Labels are added in this fixed sequence,
        // whatever order the flags were set in.
        val list = mutableListOf<String>()
        if(epithelisierung){
            list.add(resources.getString(R.string.wunddoku_wungrund_epithelisierung))
        }
        if(fibrin){
            list.add(resources.getString(R.string.wunddoku_wungrund_fibrin))
        }
        if(dermis){
            list.add(resources.getString(R.string.wunddoku_wungrund_dermis))
        }
        if(fettgewebe){
            list.add(resources.getString(R.string.wunddoku_wungrund_fettgewebe))
        }
        if(muskel){
            list.add(resources.getString(R.string.wunddoku_wungrund_muskel))
        }
        if(faszie){
            list.add(resources.getString(R.string.wunddoku_wungrund_faszie))
        }
        if(sehnen){
            list.add(resources.getString(R.string.wunddoku_wungrund_sehnen))
        }
        if(knochen){
            list.add(resources.getString(R.string.wunddoku_wungrund_knochen))
        }
        if(gelenke){
            list.add(resources.getString(R.string.wunddoku_wungrund_gelenke))
        }
        // Joins with the default ", " separator. For example, epithelisierung and knochen both set
        // gives their two localized labels separated by a comma. No flags set gives an empty
        // string.
        return list.joinToString()
    }

    companion object {
        private const val serialVersionUID = 1561375758964822265L
        @JvmField
        val CREATOR = object : Parcelable.Creator<Wundgrund> {
            override fun createFromParcel(parcel: Parcel): Wundgrund {
                return Wundgrund(parcel)
            }

            override fun newArray(size: Int): Array<Wundgrund?> {
                return arrayOfNulls(size)
            }
        }
    }
}

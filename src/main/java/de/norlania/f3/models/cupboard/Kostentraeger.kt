/*
 * Holds a Kostentraeger record: an id, a name and an address split into street, postal code and
 * town, all optional. It passes through Serializable or Parcelable, and the Parcel constructor
 * reads the five values in the order writeToParcel writes them.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.BackendId
import java.io.Serializable

data class Kostentraeger(
        var kkid: BackendId? = null,
        var name: String? = null,
        var strasse: String? = null,
        var plz: String? = null,
        var ort: String? = null) : Serializable, Parcelable {

    /**
     * Used when only id and name are known; the three address fields stay null.
     */
    constructor(kkid: BackendId, name: String) : this(kkid, name, null, null, null)


    /**
     * readString can return null here, which the nullable properties accept.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(kkid, flags)
        parcel.writeString(name)
            parcel.writeString(strasse)
            parcel.writeString(plz)
            parcel.writeString(ort)
    }

    override fun describeContents() = 0

    companion object {
        private val serialVersionUID: Long = 1451567187514725635

        @JvmField
        val CREATOR = object : Parcelable.Creator<Kostentraeger> {
            override fun createFromParcel(parcel: Parcel) = Kostentraeger(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Kostentraeger>(size)
        }
    }
}

/*
 * Pairs a cin string with a token string, on top of the inherited id and timestamp fields, and can
 * be passed as a Parcelable or stored through Serializable. Both strings are written and read in
 * the same order, cin first and then token, and either one may be null.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SessionToken(
    var cin: String? = null,
    var token: String? = null
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {
    companion object {
        const val fieldNameCin = "cin"
        private const val serialVersionUID = 1347119564683768551L

        @JvmField val CREATOR = object : Parcelable.Creator<SessionToken> {
            override fun createFromParcel(parcel: Parcel): SessionToken {
                return SessionToken(parcel)
            }

            override fun newArray(size: Int): Array<SessionToken?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The read order must stay the same as in writeToParcel. Swapping the two reads would put the
     * token into cin.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cin)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }
}

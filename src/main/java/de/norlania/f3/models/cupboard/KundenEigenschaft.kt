/*
 * Holds a customer property as a token and a group name, plus the id and timestamp fields of
 * BaseFieldsIdTimestamp, and passes it between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must keep the same order: id, token, gruppenname.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class KundenEigenschaft (
    var token: String? = null,
    var gruppenname: String? = null
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {

    override fun describeContents(): Int { return 0 }

    companion object {
        private const val serialVersionUID = 1430857001656844029

        const val fieldNameToken = "token"
        const val fieldNameGruppenname = "gruppenname"

        const val TOKEN_RUFBEREITSCHAFT = "rufbereitschaft"
        const val TOKEN_AKTUELL = "aktuell"
        const val TOKEN_PFLEGEBERATUNG = "pflegeberatung"
        const val TOKEN_HAUSNOTRUF = "hausnotruf"

        @JvmField
        val CREATOR = object : Parcelable.Creator<KundenEigenschaft> {
            override fun createFromParcel(parcel: Parcel): KundenEigenschaft {
                return KundenEigenschaft(parcel)
            }

            override fun newArray(size: Int): Array<KundenEigenschaft?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id survives the round trip, because writeValue records it as null and readValue
        // followed by as? Long gives null back.
        parcel.writeValue(id())
        parcel.writeString(token)
        parcel.writeString(gruppenname)
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The primary constructor has no id parameter, so the id is set after construction through
     * setId.
     */
    private constructor(id: Long?, token: String?, gruppenname: String?)
        : this(token, gruppenname) {
        setId(id)
    }
}

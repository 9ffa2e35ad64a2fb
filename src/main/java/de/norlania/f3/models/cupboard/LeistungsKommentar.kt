/*
 * Holds a comment on a measure for one lid and one kid, builds a display text from the measure
 * name and the comment, and passes the record between Android components as a Parcel.
 * writeToParcel writes id, lid, kid, massnahmeBezeichner and kommentar. The Parcel constructor
 * reads them in the same order and hands the id to a private constructor, which sets it once the
 * data class is built.
 */
package de.norlania.f3.models.cupboard

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import java.io.Serializable

data class LeistungsKommentar(var lid: BackendId? = null,
                              var kid: BackendId? = null,
                              var massnahmeBezeichner: String? = null,
                              var kommentar: String? = null
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {

    /**
     * Fills the two placeholders of a string resource, the first with massnahmeBezeichner and the
     * second with kommentar. A null field is formatted as the text null.
     */
    fun anzeigeText(context: Context): String {
        return context.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, massnahmeBezeichner, kommentar)
    }

    override fun describeContents(): Int { return 0 }

    companion object {
        private const val serialVersionUID = 1880156537480029492

        /**
         * These constants equal the names of the lid and kid properties.
         */
        const val fieldNameLid = "lid"
        const val fieldNameKid = "kid"

        @JvmField
        val CREATOR = object : Parcelable.Creator<LeistungsKommentar> {
            override fun createFromParcel(parcel: Parcel): LeistungsKommentar {
                return LeistungsKommentar(parcel)
            }

            override fun newArray(size: Int): Array<LeistungsKommentar?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id())
        parcel.writeParcelable(lid, flags)
        parcel.writeParcelable(kid, flags)
        parcel.writeString(massnahmeBezeichner)
        parcel.writeString(kommentar)
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readString(),
            parcel.readString()
    )

    private constructor(id: Long?, lid: BackendId?, kid: BackendId?, massnahmeBezeichner: String?, kommentar: String?)
            : this(lid, kid, massnahmeBezeichner, kommentar) {
        setId(id)
    }
}

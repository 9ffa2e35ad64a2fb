/*
 * Models one contact entry: a value, its kind and a description, serialisable and parcelable so
 * Kontakt can carry a set of them. Art converts between enum values, lowercase tokens and
 * localised labels. The Parcel holds the token rather than the ordinal, and the Parcel constructor
 * must read value, token and description in the order writeToParcel writes them.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readString
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable
import java.util.Locale

data class Kontaktfeld(val wert: String, val art: Art, val beschreibung: String) : Serializable, Parcelable {


    enum class Art {
        TELEFON,
        EMAIL,
        ADRESSE,
        SONSTIGE;

        companion object {
            @JvmStatic
            fun fromToken(string: String): Art {
                // Unknown tokens map to SONSTIGE; since token() gives "sonstige" for SONSTIGE and
                // that maps back to it too, every kind survives a token round trip.
                return when (string.toLowerCase(Locale.getDefault())) {
                    "telefon" -> TELEFON
                    "email" -> EMAIL
                    "adresse" -> ADRESSE
                    else -> SONSTIGE
                }
            }
        }

        fun token(): String {
            return when (this) {
                TELEFON -> "telefon"
                EMAIL -> "email"
                ADRESSE -> "adresse"
                SONSTIGE -> "sonstige"
            }
        }

        /**
         * Resolves the kind's display label from the app's string resources through the given
         * Context.
         */
        fun resourceString(context: Context): String {
            return when (this) {
                TELEFON -> context.getString(R.string.telefon)
                EMAIL -> context.getString(R.string.email)
                ADRESSE -> context.getString(R.string.allgemein_adresse)
                SONSTIGE -> context.getString(R.string.allgemein_sonstiges)
            }
        }
    }

    constructor(parcel: Parcel) : this(
            readString(parcel),
            Art.fromToken(readString(parcel)),
            readString(parcel))

    /**
     * Writing the token keeps the parcel independent of the order of Art's constants, unlike
     * Kontakt's ordinal.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wert)
        parcel.writeString(art.token())
        parcel.writeString(beschreibung)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val serialVersionUID: Long = 2247468407153589631

        @JvmField
        val CREATOR = object : Parcelable.Creator<Kontaktfeld> {
            override fun createFromParcel(parcel: Parcel) = Kontaktfeld(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Kontaktfeld>(size)
        }
    }
}

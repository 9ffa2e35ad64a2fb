/*
 * Holds a patient's name parts, insurance number, birth date and sex code as strings, and makes
 * them Parcelable. Birth date and sex are private and reachable only through converting methods.
 * The Parcel constructor reads the eight fields in exactly the order writeToParcel writes them,
 * and CREATOR routes unparcelling through that constructor.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readString
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Patient(
    val vorname: String,
    val nachname: String,
    val versichertenNummer: String?,
    private val geburtsdatum: String?,
    private val geschlecht: String?,
    val titel: String?,
    val vorsatzwort: String?,
    val namenszusatz: String?
) : Parcelable {
    /**
     * The non-null name fields go through the imported readString helper, and the nullable fields
     * through Parcel.readString.
     */
    constructor(parcel: Parcel) : this(
        readString(parcel),
        readString(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Parses a yyyyMMdd string, for example "19800115" becomes 15 January 1980 at local midnight;
     * text that cannot be parsed makes SimpleDateFormat throw ParseException.
     */
    fun geburtsdatum(): Date? {
        if (geburtsdatum == null)
            return null

        val df = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return df.parse(geburtsdatum)
    }

    /**
     * Codes are case-sensitive: "W", "M" and "X" map to resource strings, while any other code,
     * such as "w", returns null through the else branch.
     */
    fun geschlecht(context: Context): String? {
        if (geschlecht != null)
            return context.getString(
                when (geschlecht) {
                    "W" -> R.string.GESCHLECHT_WEIBLICH
                    "M" -> R.string.GESCHLECHT_MAENNLICH
                    "X" -> R.string.GESCHLECHT_UNBESTIMMT
                    else -> return null
                }
            )
        return null
    }

    /**
     * This write order must stay in step with the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vorname)
        parcel.writeString(nachname)
        parcel.writeString(versichertenNummer)
        parcel.writeString(geburtsdatum)
        parcel.writeString(geschlecht)
        parcel.writeString(titel)
        parcel.writeString(vorsatzwort)
        parcel.writeString(namenszusatz)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Patient> = object : Parcelable.Creator<Patient> {
            override fun createFromParcel(parcel: Parcel): Patient {
                return Patient(parcel)
            }

            override fun newArray(size: Int): Array<Patient?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Carries a name, eight optional text fields and a timestamp string, and can be passed between
 * Android components as a Parcelable. All ten values travel as strings in one fixed order. The
 * timestamp stays raw text until datum() parses it.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Ausdruckender(
        val name : String,
        val lebenslangeArztnummer : String?,
        val apothekenID : String?,
        val krankenhausInstitutionsKennzeichen : String?,
        val strasse : String?,
        val plz : String?,
        val ort : String?,
        val telefon : String?,
        val email : String?,
        private val datum : String): Parcelable {
    /**
     * Reads the values in exactly the order writeToParcel writes them; reordering either side
     * would shift every value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        readString(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        readString(parcel)) {
    }

    /**
     * Builds a new formatter on each call and reads the text in the device's default locale and
     * time zone; text that doesn't start with this pattern makes parse throw ParseException.
     */
    fun datum() : Date {
        //yyyy-mm-ddThh:mm:ss
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(datum)
    }

    /**
     * Null values are written as well, so the nullable fields keep their slots and their order
     * stays aligned with the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(lebenslangeArztnummer)
        parcel.writeString(apothekenID)
        parcel.writeString(krankenhausInstitutionsKennzeichen)
        parcel.writeString(strasse)
        parcel.writeString(plz)
        parcel.writeString(ort)
        parcel.writeString(telefon)
        parcel.writeString(email)
        parcel.writeString(datum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Ausdruckender> {
            override fun createFromParcel(parcel: Parcel): Ausdruckender {
                return Ausdruckender(parcel)
            }

            override fun newArray(size: Int): Array<Ausdruckender?> {
                return arrayOfNulls(size)
            }
        }
    }

}

/*
 * Holds a set of billing-rule flags plus two optional preset values, and moves them between
 * Android components either through a Parcel or through Java serialization. Instances come from
 * the default constructor, from vomServer, or from the Parcel constructor that CREATOR calls.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: booleans as
 * 1/0 ints and the nullable presets through writeValue/readValue. erfassungNotwendig reports
 * whether any relevant flag is set. ort only counts when indirekt is true, and auslagenEuro only
 * counts when omittAuslagenEuro is true.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Abrechnungsregeln(var ort: Boolean = false, var fahrzeitMinuten: Boolean = false, var fahrzeitMinutenVorgabe: Int? = null, var fahrtKilometer: Boolean = false, var fahrtKilometerVorgabe: Float? = null, var direktIndirekt: Boolean = false, var indirekteZeitMinuten: Boolean = false, var auslagenEuro: Boolean = false): Serializable, Parcelable {

    companion object {
        private const val serialVersionUID: Long = -1471005085633209784L

        @JvmField val CREATOR: Parcelable.Creator<Abrechnungsregeln> = object : Parcelable.Creator<Abrechnungsregeln> {

            override fun createFromParcel(parcel: Parcel): Abrechnungsregeln {
                return Abrechnungsregeln(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<Abrechnungsregeln?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun vomServer(ort: Boolean, fahrzeitMinuten: Boolean, fahrzeitMinutenVorgabe: Int?,
                      fahrtKilometer: Boolean, fahrtKilometerVorgabe: Float?,
                      direktIndirekt: Boolean, indirekteZeitMinuten: Boolean, auslagenEuro: Boolean): Abrechnungsregeln {
            return Abrechnungsregeln(ort, fahrzeitMinuten, fahrzeitMinutenVorgabe, fahrtKilometer, fahrtKilometerVorgabe,
                    direktIndirekt, indirekteZeitMinuten, auslagenEuro)
        }
    }

    /**
     * The values passed to this() are placeholders that are all overwritten below, and the reads
     * must match the write order in writeToParcel exactly.
     */
    constructor(parcel: Parcel) : this(true, true, null, true, null, true,
            true, true) {
        // Any int other than 1 reads as false.
        ort = parcel.readInt() == 1
        fahrzeitMinuten = parcel.readInt() == 1
        // A written null comes back as null, and as? also yields null if the stored value is not
        // an Int.
        fahrzeitMinutenVorgabe = parcel.readValue(Int::class.java.classLoader) as? Int
        fahrtKilometer = parcel.readInt() == 1
        fahrtKilometerVorgabe = parcel.readValue(Float::class.java.classLoader) as? Float
        direktIndirekt = parcel.readInt() == 1
        indirekteZeitMinuten = parcel.readInt() == 1
        auslagenEuro = parcel.readInt() == 1
    }

    /**
     * For example, with only ort set, (indirekt=true, omittAuslagenEuro=false) returns true, but
     * (false, false) returns false.
     */
    fun erfassungNotwendig(indirekt: Boolean = false, omittAuslagenEuro: Boolean): Boolean {

        if (indirekt && omittAuslagenEuro) {
            return listOf(ort, fahrzeitMinuten, fahrtKilometer, direktIndirekt, indirekteZeitMinuten, auslagenEuro).any({ it })
        } else if (indirekt) {
            return listOf(ort, fahrzeitMinuten, fahrtKilometer, direktIndirekt, indirekteZeitMinuten).any({ it })
        } else if (omittAuslagenEuro) {
            return listOf(fahrzeitMinuten, fahrtKilometer, direktIndirekt, indirekteZeitMinuten, auslagenEuro).any({ it })
        } else {
            return listOf(fahrzeitMinuten, fahrtKilometer, direktIndirekt, indirekteZeitMinuten).any({ it })
        }
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (ort) 1 else 0)
        parcel.writeInt(if (fahrzeitMinuten) 1 else 0)
        // writeValue stores a type tag with the value, so null survives the round trip, which
        // writeInt could not do.
        parcel.writeValue(fahrzeitMinutenVorgabe)
        parcel.writeInt(if (fahrtKilometer) 1 else 0)
        parcel.writeValue(fahrtKilometerVorgabe)
        parcel.writeInt(if (direktIndirekt) 1 else 0)
        parcel.writeInt(if (indirekteZeitMinuten) 1 else 0)
        parcel.writeInt(if (auslagenEuro) 1 else 0)
    }
}

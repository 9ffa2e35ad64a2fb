/*
 * Holds one medication entry and flattens it into an Android Parcel. The entry has identifiers,
 * four dosing-time strings, free-text fields, a list of Wirkstoff, an optional Medicine and a list
 * of Substance. writeToParcel emits the fields in declaration order, and the Parcel constructor
 * reads them back in that same order. CREATOR hands createFromParcel to that constructor. Adding,
 * removing or reordering a field in one place needs the same change in the other, or every later
 * read picks up the wrong value.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readString
import app.android.ParcelUtilsKt.readTypedArrayList
import android.os.Parcel
import android.os.Parcelable
import de.norlania.mediplan.models.dalretor.Medicine
import de.norlania.mediplan.models.dalretor.Substance

data class Medikament(
        val pzn: String?,
        val handelsname: String?,
        val darreichung: String?,
        val morgens: String,
        val mittags: String,
        val abends: String,
        val nachts: String,
        val dosierungFrei: String?,
        val dosierEinheit: String?,
        val hinweise: String?,
        val behandlungsgrund: String?,
        val zusatzZeile: String?,
        val wirkstoffe: List<Wirkstoff>,
        val medicine: Medicine?,
        val composition: List<Substance>

) : Parcelable {
    /**
     * Reads are purely positional. The four dosing fields use the readString helper because those
     * properties are non-nullable String, and the nullable text fields use Parcel.readString
     * directly. The readParcelable result is cast with as?, so anything that is not a Medicine
     * becomes null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            readString(parcel),
            readString(parcel),
            readString(parcel),
            readString(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            readTypedArrayList(parcel, Wirkstoff.CREATOR),
            parcel.readParcelable<Parcelable>(Medicine::class.java.classLoader) as? Medicine,
            readTypedArrayList(parcel, Substance.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pzn)
        parcel.writeString(handelsname)
        parcel.writeString(darreichung)
        parcel.writeString(morgens)
        parcel.writeString(mittags)
        parcel.writeString(abends)
        parcel.writeString(nachts)
        parcel.writeString(dosierungFrei)
        parcel.writeString(dosierEinheit)
        parcel.writeString(hinweise)
        parcel.writeString(behandlungsgrund)
        parcel.writeString(zusatzZeile)
        parcel.writeTypedList(wirkstoffe)
        // medicine may be null. writeParcelable then records a null marker, which readParcelable
        // turns back into null.
        parcel.writeParcelable(medicine, flags)
        parcel.writeTypedList(composition)
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Medikament> = object : Parcelable.Creator<Medikament> {
            override fun createFromParcel(parcel: Parcel): Medikament {
                return Medikament(parcel)
            }

            override fun newArray(size: Int): Array<Medikament?> {
                return arrayOfNulls(size)
            }
        }
    }
}

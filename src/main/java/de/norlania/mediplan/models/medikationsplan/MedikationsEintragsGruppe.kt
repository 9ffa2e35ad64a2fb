/*
 * Groups medication-plan content under an optional heading ueberschrift, with separate lists for
 * free-text lines, Rezeptur entries and Medikament entries, and makes the group Parcelable. The
 * Parcel constructor reads the heading, the string list and then the two typed lists, matching the
 * write order in writeToParcel. Each typed list is rebuilt through its element class's CREATOR, so
 * Rezeptur and Medikament must stay Parcelable.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readStringArrayList
import app.android.ParcelUtilsKt.readTypedArrayList
import android.os.Parcel
import android.os.Parcelable

data class MedikationsEintragsGruppe(
        val ueberschrift: String?,
        val freitextZeilen: List<String>,
        val rezepturen: List<Rezeptur>,
        val medikamente: List<Medikament>

) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            readStringArrayList(parcel),
            readTypedArrayList(parcel, Rezeptur.CREATOR),
            readTypedArrayList(parcel, Medikament.CREATOR)
    )

    /**
     * Each list is written with its size ahead of the elements, so an empty list comes back as
     * empty. The rezepturen list must precede medikamente, because the reader uses a different
     * CREATOR for each position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ueberschrift)
        parcel.writeStringList(freitextZeilen)
        parcel.writeTypedList(rezepturen)
        parcel.writeTypedList(medikamente)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedikationsEintragsGruppe> = object : Parcelable.Creator<MedikationsEintragsGruppe> {
            override fun createFromParcel(parcel: Parcel): MedikationsEintragsGruppe {
                return MedikationsEintragsGruppe(parcel)
            }

            override fun newArray(size: Int): Array<MedikationsEintragsGruppe?> {
                return arrayOfNulls(size)
            }
        }
    }
}

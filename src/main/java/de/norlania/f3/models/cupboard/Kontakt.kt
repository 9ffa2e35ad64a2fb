/*
 * Models a contact with id, name, description, kind and a set of contact fields, and passes it
 * around as Serializable or Parcelable. writeToParcel and the Parcel constructor must keep the
 * same order: id, name, description, kind ordinal, then the field array.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelable
import app.android.ParcelUtilsKt.readParcelableArray
import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.BackendId
import java.io.Serializable
import java.util.Locale

data class Kontakt(
        val konid: BackendId,
        val name: String,
        val beschreibung: String,
        val art: Art,
        val kontaktfelder: HashSet<Kontaktfeld>
) : Serializable, Parcelable {

    enum class Art {
        ARZT,
        HAUSARZT,
        KONTAKTPERSON,
        SONSTIGE;

        companion object {
            @JvmStatic
            fun fromString(string: String): Art {
                // Matching lowercases with the default locale, and any unknown or empty string
                // falls back to SONSTIGE instead of throwing.
                return when (string.toLowerCase(Locale.getDefault())) {
                    "arzt" -> ARZT
                    "hausarzt" -> HAUSARZT
                    "kontaktperson" -> KONTAKTPERSON
                    else -> SONSTIGE
                }
            }
        }
    }


    /**
     * Gives one "beschreibung: wert" line per field in HashSet iteration order, which is not
     * fixed; an empty set yields an empty string.
     */
    fun kontaktFelderMultilineString(): String {
        return kontaktfelder.joinToString(separator = "\n") { "${it.beschreibung}: ${it.wert}" }
    }

    /**
     * Builds a new list of the fields whose art equals the argument, empty when none match.
     */
    fun kontaktfelderMitArt(art: Kontaktfeld.Art): List<Kontaktfeld> {
        val list = mutableListOf<Kontaktfeld>()
        kontaktfelder.forEach {
            if (it.art == art)
                list.add(it)
        }
        return list
    }


    constructor(parcel: Parcel) : this(
            readParcelable(parcel, BackendId::class.java.classLoader) as BackendId,
            readString(parcel),
            readString(parcel),
            Art.values()[parcel.readInt()],
            readParcelableArray(parcel, Kontaktfeld::class.java.classLoader).mapTo(HashSet()) { it as Kontaktfeld }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(konid, flags)
        dest.writeString(name)
        dest.writeString(beschreibung)
        // The kind is stored as its ordinal, so the Art.values() lookup when reading depends on
        // the enum order being the same as when it was written.
        dest.writeInt(art.ordinal)
        dest.writeParcelableArray(kontaktfelder.toTypedArray(), flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val serialVersionUID: Long = 2377468507154588632

        @JvmField
        val CREATOR = object : Parcelable.Creator<Kontakt> {
            override fun createFromParcel(parcel: Parcel) = Kontakt(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Kontakt>(size)
        }
    }
}

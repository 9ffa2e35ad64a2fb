/*
 * Holds the measurements and findings of one extended wound record. It can travel between Android
 * components as a Parcel and can also be Java-serialized. writeToParcel and the Parcel constructor
 * must handle the fields in the same order. forJson copies every field into a JSON model and adds
 * the wound-care details.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Modell für eine erweiterte Wunddokumentation.
 */
data class ErweiterteWunddoku(
    var laenge: Int? = null,
    var breite: Int? = null,
    var tiefe: Int? = null,
    var wundgrund: Wundgrund? = null,
    var exsudat: Exsudat? = null,
    var wundgeruch: Boolean = false,
    var wundrand: Wundrand? = null,
    var wundumgebung: Wundumgebung? = null,
    var entzündungszeichen: Boolean = false,
    var wundnaherSchmerz: Boolean = false,
    var rezidiv: Boolean = false,
    var arztInformiert: Boolean = false,
    var anmerkungWundnaherSchmerz: String? = null
) : Parcelable, Serializable {
    companion object {
        private const val serialVersionUID = 1334454384244759568L
        /**
         * Written in place of a null size and mapped back to null on read, so laenge = null is
         * stored as -1 and restored as null.
         */
        private const val SIZE_UNSET = -1

        @JvmField
        val CREATOR: Parcelable.Creator<ErweiterteWunddoku> = object : Parcelable.Creator<ErweiterteWunddoku> {
            override fun createFromParcel(parcel: Parcel): ErweiterteWunddoku {
                return ErweiterteWunddoku(parcel)
            }

            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int): Array<ErweiterteWunddoku?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Reads the values in exactly the order writeToParcel writes them; reordering either side
     * would shift every later value into the wrong field. A boolean is true only when the stored
     * int is 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != SIZE_UNSET },
        parcel.readInt().takeIf { it != SIZE_UNSET },
        parcel.readInt().takeIf { it != SIZE_UNSET },
        parcel.readParcelable(Wundgrund::class.java.classLoader),
        parcel.readParcelable(Exsudat::class.java.classLoader),
        parcel.readInt() == 1,
        parcel.readParcelable(Wundrand::class.java.classLoader),
        parcel.readParcelable(Wundumgebung::class.java.classLoader),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readString()
    ) {
    }

    /**
     * Returns 0 because no field carries special contents such as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Modell für die Übertragung als JSON.
     */
    data class ErweiterteWunddokuForJson(
        var laenge: Int? = null,
        var breite: Int? = null,
        var tiefe: Int? = null,
        var wundgrund: Wundgrund? = null,
        var exsudat: Exsudat? = null,
        var wundgeruch: Boolean = false,
        var wundrand: Wundrand? = null,
        var wundumgebung: Wundumgebung? = null,
        var entzündungszeichen: Boolean = false,
        var wundnaherSchmerz: Boolean = false,
        var rezidiv: Boolean = false,
        var arztInformiert: Boolean = false,
        var anmerkungWundnaherSchmerz: String? = null,
        var wundversorgung: String? = null,
        var versorgungUnverändert: Boolean = false
    )

    /**
     * Erzeugt das Modell ErweiterteWunddokuForJson mit den Angaben zur Wundversorgung.
     */
    internal fun forJson(
        wundversorgung: String?,
        versorgungUnverändert: Boolean
    ): ErweiterteWunddokuForJson =
        ErweiterteWunddokuForJson(
            this.laenge,
            this.breite,
            this.tiefe,
            this.wundgrund,
            this.exsudat,
            this.wundgeruch,
            this.wundrand,
            this.wundumgebung,
            this.entzündungszeichen,
            this.wundnaherSchmerz,
            this.rezidiv,
            this.arztInformiert,
            this.anmerkungWundnaherSchmerz,
            wundversorgung,
            versorgungUnverändert
        )

    /**
     * The field order here defines the Parcel layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        /**
         * A null size becomes the -1 sentinel, since writeInt cannot store null.
         */
        parcel.writeInt(laenge ?: -1)
        parcel.writeInt(breite ?: -1)
        parcel.writeInt(tiefe ?: -1)
        /**
         * Nested Parcelables may be null; each is read back with the class loader of its own type.
         */
        parcel.writeParcelable(wundgrund, flags)
        parcel.writeParcelable(exsudat, flags)
        /**
         * Booleans are stored as 1 or 0 ints.
         */
        parcel.writeInt(if (wundgeruch) 1 else 0)
        parcel.writeParcelable(wundrand, flags)
        parcel.writeParcelable(wundumgebung, flags)
        parcel.writeInt(if (entzündungszeichen) 1 else 0)
        parcel.writeInt(if (wundnaherSchmerz) 1 else 0)
        parcel.writeInt(if (rezidiv) 1 else 0)
        parcel.writeInt(if (arztInformiert) 1 else 0)
        /**
         * writeString accepts null, and readString returns it as null.
         */
        parcel.writeString(anmerkungWundnaherSchmerz)
    }
}

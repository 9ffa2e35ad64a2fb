/*
 * Einnahmezeit holds one intake time of a medication: its time info, an optional unit and an
 * amount kept as a string. The formatting and validity checks branch on the kind of time info, and
 * a free-text time ignores the amount. Parceling writes zeitInfo, einheit and menge in that order,
 * and the Parcel constructor reads them back in the same order. SortComparator orders entries for
 * a given day by delegating to the comparator of EinnahmezeitpunktInfo.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readParcelable
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Calendar
import java.util.Comparator

/**
 * Eine der Einnahmezeiten eines Medikaments
 */
data class Einnahmezeit constructor(val zeitInfo: EinnahmezeitpunktInfo, val einheit: Einheit?, val menge: String?)
    : Serializable, Parcelable {

    /**
     * The reads follow the order of writeToParcel: time info, then unit, then amount.
     */
    constructor(parcel: Parcel) : this(
        readParcelable<EinnahmezeitpunktInfo>(parcel, EinnahmezeitpunktInfo::class.java.classLoader),
        parcel.readParcelable<Einheit>(Einheit::class.java.classLoader),
        parcel.readString()
    )

    fun zeitMengeFormatiert(context: Context) = "${zeitInfo.formatiert(context)} $menge"
    fun mengeEinheitFormatiert(): String {
        // For menge "2" and unit "Stk" this gives "2 Stk", and without a unit it gives "2 " with a
        // trailing space.
        return if (zeitInfo.istFreitext()) einheit?.name ?: "" else "$menge ${einheit?.name ?: ""}"
    }
    fun isZeitInfoValid(): Boolean {
        // Clock and fixed times pass as they are, while a free-text time also needs a non-blank
        // zeitFrei.
        return zeitInfo.istUhrzeit()
            || zeitInfo.istFixzeit()
            || (zeitInfo.istFreitext() && !zeitInfo.zeitFrei.isNullOrBlank())
    }

    /**
     * A null einheit makes the safe call yield null, which counts as invalid.
     */
    fun isEinheitValid(): Boolean = !einheit?.name.isNullOrBlank()

    /**
     * Free-text times skip the amount check entirely.
     */
    fun isMengeValid(): Boolean = zeitInfo.istFreitext() || !menge.isNullOrBlank()


    fun mitAndererEinheit(einheit: Einheit?): Einnahmezeit {
        return Einnahmezeit(this.zeitInfo, einheit, this.menge)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(zeitInfo, flags)
        parcel.writeParcelable(einheit, flags)
        parcel.writeString(menge)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("JAVADOC")
        private const val serialVersionUID: Long = 1948006533486222710L

        @JvmField
        val CREATOR: Parcelable.Creator<Einnahmezeit> = object : Parcelable.Creator<Einnahmezeit> {
            override fun createFromParcel(parcel: Parcel): Einnahmezeit = Einnahmezeit(parcel)

            override fun newArray(size: Int): Array<Einnahmezeit?> = arrayOfNulls(size)
        }

        /**
         * Eine neue Einnahmezeit anhand der Daten aus dem Mediplan.
         */
        fun ausMediplan(fixZeit: EinnahmezeitpunktInfo.FixZeit, einheit: Einheit?, menge: String): Einnahmezeit {
            // The fixed time from the plan is wrapped into time info.
            return Einnahmezeit(EinnahmezeitpunktInfo.ausFixZeit(fixZeit), einheit, menge)
        }

        class SortComparator(private val day: Calendar) : Comparator<Einnahmezeit> {
            override fun compare(einnahmezeit1: Einnahmezeit?, einnahmezeit2: Einnahmezeit?): Int {
                // A new EinnahmezeitpunktInfo comparator for the same day is built on each call,
                // and only the time info of the two entries is compared.
                return EinnahmezeitpunktInfo.Companion.SortComparator(day).compare(einnahmezeit1?.zeitInfo, einnahmezeit2?.zeitInfo)
            }
        }
    }
}

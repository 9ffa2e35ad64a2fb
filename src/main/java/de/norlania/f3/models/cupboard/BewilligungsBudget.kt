/*
 * Holds one budget of an approval: a total amount, a remaining amount and the period it covers,
 * all nullable. It is Parcelable and Serializable, with the parcel constructor reading fields in
 * writeToParcel's order. istGültig checks only the end date, and SortComparator orders budgets by
 * their start date.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Comparator

/**
 * Peristiert
 */
public data class BewilligungsBudget(
        var gesamt: Int? = null,
        var rest: Int? = null,
        var von: String? = null,
        var bis: String? = null
) : Serializable, Parcelable {
    /**
     * Amounts were written with writeValue, so null survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Ist das Budget am angebenen Datum noch gültig (bis einschließlich [bis])?
     * @param datum Datum in der Form yyyy-MM-dd (ISO)
     */
    fun istGültig(datum: String): Boolean =
            (null == bis || bis!! >= datum)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(gesamt)
        parcel.writeValue(rest)
        parcel.writeString(von)
        parcel.writeString(bis)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BewilligungsBudget> {
            override fun createFromParcel(parcel: Parcel): BewilligungsBudget {
                return BewilligungsBudget(parcel)
            }

            override fun newArray(size: Int): Array<BewilligungsBudget?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Always returns the same singleton comparator object.
         */
        @JvmStatic
        val sortComparator: SortComparator
            get() = SortComparator

        @JvmStatic
        fun vomServer(gesamt: Int, rest: Int, von: String, bis: String): BewilligungsBudget =
                BewilligungsBudget(gesamt, rest, von, bis)

        /**
         * Null budgets sort first; with both present, von strings are compared as text, a missing
         * von counting as "0" on the left and "9" on the right, so it sorts before the other value
         * when first and after it when second.
         */
        public object SortComparator : Comparator<BewilligungsBudget> {
            override fun compare(budget1: BewilligungsBudget?, budget2: BewilligungsBudget?): Int =
                    if (budget1 != null) {
                        if (budget2 != null) {
                            (budget1.von ?: "0").compareTo(budget2.von ?: "9")
                        } else {
                            1
                        }
                    } else if (budget2 != null) {
                        -1
                    } else {
                        0
                    }
        }
    }
}

/*
 * Einheit pairs a display name with an optional code and can be offered as a drop-down entry.
 * Outside code obtains instances only through the companion factories: ausMediplan looks up a unit
 * code in the repository and falls back to a free-text unit, while ausDosiereinheit and ohneCode
 * build one directly. Equality and hash use both name and code. Parceling writes the name and then
 * the code, and the Parcel constructor reads them back in that order.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readString
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.medication.DosiereinheitRepository
import de.norlania.mediplan.models.medikationsplan.Dosiereinheit
import de.norlania.mediplan.models.medikationsplan.DropDownSelectable
import kotlinx.coroutines.runBlocking
import java.io.Serializable

class Einheit private constructor(val name: String, val code: String?)  : DropDownSelectable, Serializable, Parcelable {

    /**
     * The read order (name, then code) must match writeToParcel, or the fields swap.
     */
    constructor(parcel: Parcel) : this(readString(parcel), parcel.readString())

    override fun text(): String = name

    companion object {
        @Suppress("JAVADOC")
        private const val serialVersionUID: Long = 1834460789444681130L

        @JvmField
        val CREATOR: Parcelable.Creator<Einheit> = object : Parcelable.Creator<Einheit> {
            override fun createFromParcel(parcel: Parcel): Einheit = Einheit(parcel)

            override fun newArray(size: Int): Array<Einheit?> = arrayOfNulls(size)
        }

        fun ausMediplan(mediPlanDosiereinheitString: String?, context: Context): Einheit? =
            if (mediPlanDosiereinheitString != null) {
                // runBlocking holds the calling thread until the repository lookup completes.
                val dosiereinheit = runBlocking {
                    DosiereinheitRepository(context).findByCode(mediPlanDosiereinheitString).await()
                }
                // ohne Code: freitext
                if (dosiereinheit != null)
                    // A known code takes the entry's kurztext as its name, whereas an unknown
                    // string "xyz" yields Einheit(name='xyz', code=null).
                    ausDosiereinheit(dosiereinheit)
                else
                    ohneCode(mediPlanDosiereinheitString)
            } else null

        fun ausDosiereinheit(einheit: Dosiereinheit) = Einheit(einheit.kurztext, einheit.code)

        fun ohneCode(text: String) = Einheit(text, null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Einheit

        if (name != other.name) return false
        // Because the code is compared, a unit named "Stk" without a code is unequal to one named
        // "Stk" with a code.
        if (code != other.code) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null code contributes 0, which keeps the hash consistent with equals.
        result = 31 * result + (code?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Einheit(name='$name', code=$code)"
    }

    /**
     * The order here must stay in step with the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int = 0

}

/*
 * Represents an active ingredient with a name, an optional strength and a flag marking it as an
 * equivalent. It can be shown in a drop-down by its name. It can be passed between components as
 * Serializable or Parcelable. Instances can also be built from the medication-plan Wirkstoff type
 * through the companion.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import de.norlania.mediplan.models.medikationsplan.DropDownSelectable
import java.io.Serializable

data class Wirkstoff(
    val name: String,
    val stärke: String?,
    val istÄquivalent: Boolean,
): DropDownSelectable, Serializable, Parcelable {
    /**
     * Reads in the same order writeToParcel writes: name, strength, then the boxed Boolean.
     */
    constructor(parcel: Parcel): this(
        readString(parcel),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(stärke)
        parcel.writeValue(istÄquivalent)
    }
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Setting an explicit strength always clears istÄquivalent. For example, an equivalent entry
     * with strength null becomes a non-equivalent one with the given strength.
     */
    fun mitWirkstärke(wirkstärke: String): Wirkstoff {
        return copy(stärke = wirkstärke, istÄquivalent = false)
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps earlier serialized instances readable as long as the
         * fields stay compatible.
         */
        private const val serialVersionUID: Long = 1037895583160036862L

        @JvmField
        val CREATOR: Parcelable.Creator<Wirkstoff> = object : Parcelable.Creator<Wirkstoff> {
            override fun createFromParcel(parcel: Parcel): Wirkstoff {
                return Wirkstoff(parcel)
            }

            override fun newArray(size: Int): Array<Wirkstoff?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Maps the plan type's wirkstoff and wirkstaerke fields to name and stärke. Equivalence
         * comes from the caller rather than from the source object.
         */
        fun ausMedikationplan(wirkstoff: de.norlania.mediplan.models.medikationsplan.Wirkstoff, istÄquivalent: Boolean): Wirkstoff {
            return Wirkstoff(
                wirkstoff.wirkstoff,
                wirkstoff.wirkstaerke,
                istÄquivalent
            )
        }
    }

    /**
     * The drop-down label is just the name, without strength.
     */
    override fun text() = name
}

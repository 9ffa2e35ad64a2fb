/*
 * Stores whether wound granulation is pale or pink, parcels the two flags as ints 1 or 0 and shows
 * them as a label with a value.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable

data class Granulation(var blass: Boolean = false, var rosig: Boolean = false) : Parcelable, Serializable {
	companion object {
		private const val serialVersionUID = 1451176731656123959L

		@JvmField
		val CREATOR = object : Parcelable.Creator<Granulation> {
			override fun createFromParcel(parcel: Parcel): Granulation = Granulation(parcel)

			override fun newArray(size: Int): Array<Granulation?> = arrayOfNulls(size)
		}
	}

	constructor(parcel: Parcel) : this(parcel.readInt() == 1, parcel.readInt() == 1)

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(if (blass) 1 else 0)
		parcel.writeInt(if (rosig) 1 else 0)
	}

	/**
	 * Returns an empty string when neither flag is set. Otherwise it fills the granulation label
	 * and one value into a two-placeholder resource, and when both flags are set only blass is
	 * shown.
	 */
	fun asText(resources: Resources) = if (!blass && !rosig) "" else
		resources.getString(
				R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
				resources.getString(R.string.wunddoku_wungrund_granulation),
				resources.getString(if (blass) R.string.wunddoku_wungrund_granulation_blass
				else R.string.wunddoku_wungrund_granulation_rosig)
		)
}

/*
 * Groups an exudate's amount, its detail flags and a free-text remark, all optional. It parcels
 * them in the order menge, details, anmerkung, and the parcel constructor must read them back in
 * that same order.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Exsudat(
		var menge: Menge? = null,
		var details: Details? = null,
		var anmerkung: String? = null
) : Parcelable, Serializable {
	companion object {
		private const val serialVersionUID = 1945546332315438462L

		@JvmField
		val CREATOR = object : Parcelable.Creator<Exsudat> {
			override fun createFromParcel(parcel: Parcel): Exsudat = Exsudat(parcel)

			override fun newArray(size: Int) = arrayOfNulls<Exsudat>(size)
		}
	}

	/**
	 * Each nested Parcelable is read with its own class's loader so that it can be recreated.
	 */
	constructor(parcel: Parcel)
			: this(parcel.readParcelable(Menge::class.java.classLoader),
		parcel.readParcelable(Details::class.java.classLoader),
		parcel.readString())

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(menge, flags)
		parcel.writeParcelable(details, flags)
		parcel.writeString(anmerkung)
	}
}

/*
 * Represents one page of a medication plan: an optional page number, its entry groups, and the raw
 * XML that MediPlan joins for upload. It travels as a Parcelable whose three fields are written
 * and read in the same order.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readString
import app.android.ParcelUtilsKt.readTypedArrayList
import android.os.Parcel
import android.os.Parcelable

data class MediPlanSeite(
	val seitenzahl: Int?,
	val gruppen: List<MedikationsEintragsGruppe>,
	val xml: String
) : Parcelable {

	/**
	 * readValue with a safe cast keeps a missing page number as null instead of 0.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readValue(Int::class.java.classLoader) as? Int,
		readTypedArrayList(parcel, MedikationsEintragsGruppe.CREATOR),
		readString(parcel)
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(seitenzahl)
		parcel.writeTypedList(gruppen)
		parcel.writeString(xml)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<MediPlanSeite> = object : Parcelable.Creator<MediPlanSeite> {
			override fun createFromParcel(parcel: Parcel): MediPlanSeite {
				return MediPlanSeite(parcel)
			}

			override fun newArray(size: Int): Array<MediPlanSeite?> {
				return arrayOfNulls(size)
			}
		}
	}
}

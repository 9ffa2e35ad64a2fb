/*
 * Holds the author of a plan as data that can be Serializable or Parcelable. ausAusdruckender
 * builds an Autor from an Ausdruckender: it picks the type from whichever identifier is present
 * and joins the address parts into one string. asMultilineText renders the fields as lines of
 * text. writeToParcel and the Parcel constructor must keep the same field order: name, type name,
 * address, phone, email.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import app.text.TextUtils2
import de.norlania.mediplan.models.medikationsplan.Ausdruckender
import java.io.Serializable

data class Autor(
	val name: String,
	val typ: Typ,
	val adresse: String?,
	val telefon: String?,
	val email: String?) : Serializable, Parcelable {

	enum class Typ {
		ARZT,
		APOTHEKE,
		KRANKENHAUS,
		ANDERE
	}

	/**
	 * trim applies only to the phone-and-email part, not to the name and address lines.
	 */
	fun asMultilineText(): String {
		return (""
			+ TextUtils2.INSTANCE.withTrailingNewline(this.name)
			+ TextUtils2.INSTANCE.withTrailingNewline(this.adresse)
			+ (TextUtils2.INSTANCE.withTrailingNewline(this.telefon)
				+ (if (this.email != null) this.email else "")).trim())
	}

	companion object {
		fun ausAusdruckender(ausdruckender: Ausdruckender): Autor {
			// The checks run in a fixed order. A doctor number wins over a pharmacy ID, which wins
			// over a hospital code, so an Ausdruckender with both a doctor number and a pharmacy
			// ID becomes ARZT.
			val typ =
				if (ausdruckender.lebenslangeArztnummer != null)
					Typ.ARZT
				else if (ausdruckender.apothekenID != null)
					Typ.APOTHEKE
				else if (ausdruckender.krankenhausInstitutionsKennzeichen != null) Typ.KRANKENHAUS
				else Typ.ANDERE

			return Autor(
				ausdruckender.name,
				typ,
				ausdruckender.strasse +
					" " +
					ausdruckender.plz +
					" " +
					ausdruckender.ort,
				ausdruckender.telefon,
				ausdruckender.email)
		}

		private const val serialVersionUID = 1335468875133963852L

		@JvmField
		val CREATOR: Parcelable.Creator<Autor> =
			object : Parcelable.Creator<Autor> {
				override fun createFromParcel(parcel: Parcel): Autor {
					return Autor(parcel)
				}

				override fun newArray(size: Int): Array<Autor?> {
					return arrayOfNulls(size)
				}
			}
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. valueOf throws
	 * IllegalArgumentException if the stored name matches no Typ constant.
	 */
	constructor(parcel: Parcel) :
		this(
			readString(parcel),
			Typ.valueOf(readString(parcel)),
			parcel.readString(),
			parcel.readString(),
			parcel.readString())

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(this.name)
		// The type is stored by enum name, not by ordinal, so reordering the constants does not
		// change how parcels are read.
		parcel.writeString(this.typ.name)
		parcel.writeString(this.adresse)
		parcel.writeString(this.telefon)
		parcel.writeString(this.email)
	}
}

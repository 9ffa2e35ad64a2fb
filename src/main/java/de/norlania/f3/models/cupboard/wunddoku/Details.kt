/*
 * Records which of five exudate qualities are marked and converts them between boolean flags, a
 * list of token enums and readable text. toTokenStringList and asText always list the qualities in
 * the fixed order klar, trüb, serös, blutig, gelb/eitrig. fromTokenStringList turns such a list
 * back into flags and ignores any entry that is not one of the five enum constants. Parceling
 * writes each flag as an int, 1 or 0, in that same order.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable

data class Details(var klar: Boolean = false,
				   var trüb: Boolean = false,
				   var serös: Boolean = false,
				   var blutig: Boolean = false,
				   var gelbEitrig: Boolean = false) : Parcelable, Serializable
{
	companion object {
		private const val serialVersionUID = 1246585753581656822L

		@JvmField
		val CREATOR = object : Parcelable.Creator<Details> {
			override fun createFromParcel(parcel: Parcel): Details = Details(parcel)

			override fun newArray(size: Int): Array<Details?> = arrayOfNulls(size)
		}

		/**
		 * Duplicate entries change nothing, and an empty list gives all five flags false.
		 */
		fun fromTokenStringList(list: List<TokenString>) = Details(
				klar = list.contains(Type.KLAR),
				trüb = list.contains(Type.TRUEB),
				serös = list.contains(Type.SEROES),
				blutig = list.contains(Type.BLUTIG),
				gelbEitrig = list.contains(Type.GELB_EITRIG)
		)
	}

	// Any int other than 1 reads as false, and the five reads must follow the write order below.
	constructor(parcel: Parcel) : this(parcel.readInt() == 1,
			parcel.readInt() == 1,
			parcel.readInt() == 1,
			parcel.readInt() == 1,
			parcel.readInt() == 1)

	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(if (klar) 1 else 0)
		parcel.writeInt(if (trüb) 1 else 0)
		parcel.writeInt(if (serös) 1 else 0)
		parcel.writeInt(if (blutig) 1 else 0)
		parcel.writeInt(if (gelbEitrig) 1 else 0)
	}

	// Uses joinToString's default separator, so with klar and blutig set this gives their two
	// titles joined by a comma and a space; with no flag set it gives an empty string.
	fun asText(resources: Resources) = toTokenStringList().joinToString { resources.getString(it.title) }

	fun toTokenStringList(): List<TokenString> = mutableListOf<TokenString>().apply {
		if (klar) add(Type.KLAR)
		if (trüb) add(Type.TRUEB)
		if (serös) add(Type.SEROES)
		if (blutig) add(Type.BLUTIG)
		if (gelbEitrig) add(Type.GELB_EITRIG)
	}

	// Each constant pairs a string resource for display with the token text that it exposes
	// through TokenString.
	enum class Type(private val titleRes: Int, private val tokenText: String) : TokenString {
		KLAR(R.string.wunddoku_exsudat_details_klar, "klar"),
		TRUEB(R.string.wunddoku_exsudat_details_trüb, "trüb"),
		SEROES(R.string.wunddoku_exsudat_details_serös, "serös"),
		BLUTIG(R.string.wunddoku_exsudat_details_blutig, "blutig"),
		GELB_EITRIG(R.string.wunddoku_exsudat_details_gelb_eitrig, "gelb/eitrig");

		override fun getTitle() = titleRes
		override fun getToken() = tokenText
	}

}

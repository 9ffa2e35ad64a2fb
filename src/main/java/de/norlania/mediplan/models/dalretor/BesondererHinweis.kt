/*
 * Models a special note as display text plus an optional key-table code; it can be shown in a
 * dropdown and is Serializable and Parcelable. The constructor is private, so instances come from
 * the factories or a Parcel. ohneCode wraps free text, and ausZwischenüberschrift copies a
 * key-table item's short text and code. ausMediplan resolves a code through
 * SchluesselTabellenItemRepository. equals and hashCode both use text and code, so notes match
 * only when both fields match.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readString
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.medication.SchluesselTabellenItemRepository
import de.norlania.mediplan.models.medikationsplan.DropDownSelectable
import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem
import kotlinx.coroutines.runBlocking
import java.io.Serializable

class BesondererHinweis private constructor(val text: String, val code: String?) :
	DropDownSelectable, Serializable, Parcelable {

	override fun text(): String {
		return text
	}

	// Parcelable-Implementierung
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Writes text before code; the Parcel constructor reads them back in that order.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(text)
		parcel.writeString(code)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Compares exact classes, so no instance of another class is ever equal.
		if (BesondererHinweis::class.java != other?.javaClass) return false

		other as BesondererHinweis

		if (text != other.text) {
			return false
		}
		// A note with a null code never equals one with the same text and a non-null code.
		return code == other.code
	}

	override fun hashCode(): Int {
		// A null code adds 0, so two notes with equal text and null codes get equal hashes, as
		// equals requires.
		return 31 * text.hashCode() + (code?.hashCode() ?: 0)
	}

	override fun toString(): String {
		return "BesondererHinweis(text='$text', code=$code)"
	}

	companion object {
		private const val serialVersionUID = 1124857713365224289L

		@JvmField
		val CREATOR: Parcelable.Creator<BesondererHinweis> =
			object : Parcelable.Creator<BesondererHinweis> {
				override fun createFromParcel(parcel: Parcel): BesondererHinweis {
					return BesondererHinweis(parcel)
				}

				override fun newArray(size: Int): Array<BesondererHinweis?> {
					return arrayOfNulls(size)
				}
			}

		fun ohneCode(text: String): BesondererHinweis {
			return BesondererHinweis(text, null)
		}

		fun ausZwischenüberschrift(zwischenÜberschrift: SchluesselTabellenItem): BesondererHinweis {
			return BesondererHinweis(zwischenÜberschrift.kurztext, zwischenÜberschrift.code)
		}

		/**
		 * A null code gives null. A code found in the repository gives that item's short text and
		 * code. An unknown code gives a note whose text is the code itself and whose code is null.
		 */
		fun ausMediplan(code: String?, context: Context): BesondererHinweis? {
			if (code != null) {
				// runBlocking holds the calling thread until the repository lookup completes.
				val zwischenÜberschrift = runBlocking { context.let { SchluesselTabellenItemRepository(it).findByCode(code).await() } }
				return if (zwischenÜberschrift != null) ausZwischenüberschrift(zwischenÜberschrift)
				else ohneCode(code)
			}
			return null
		}
	}

	constructor(parcel: Parcel) : this(readString(parcel), parcel.readString())
}

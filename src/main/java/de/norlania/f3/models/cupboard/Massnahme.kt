/*
 * Models one measure of a measure plan as a mutable data class that is built from server data or
 * created locally for planning. It can be passed between Android components as a Parcel and turned
 * into an upload payload for the server. massnahmeForJson picks one of three payload shapes from
 * whether manid yields an Int and from the geändert flag, and intervallForJson converts the
 * interval unit. The Parcel constructor must read values in exactly the order writeToParcel writes
 * them, starting with the local id held by the base class. equals and hashCode are written out so
 * that wochentage is compared by content.
 */
package de.norlania.f3.models.cupboard

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.idToString
import java.io.Serializable
import java.util.Calendar
import java.util.UUID

/**
 * Eine Massnahme gehört zu einem Massnahmenplan.
 */
data class Massnahme (
		var manid : BackendId? = null,
		var manplid : BackendId? = null,
		var manpluuid : UUID? = null,

		var beschreibung : String? = null,
		var intervall : Int = 0,
		var intervallEinheit : Intervalleinheit? = null,
		var wochentage : Array<Int> = arrayOf(),
		var ende : String? = null,
		var kategorieId: BackendId? = null,
		var leistungId: BackendId? = null,
		var leistungName: String? = null,
		var position: Int = 0,
		var geändert: Boolean = false
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {
	companion object {
		const val fieldNameManid = "manid"
		const val fieldNameManplid = "manplid"
		const val fieldNameManpluuid = "manpluuid"
		const val fieldNameGeändert = "geändert"
		const val VAL_LOCAL_ID_INVALID = -1L
		const val KEY_LOCAL_ID = "local_id"
		/**
		 * Position given to locally planned measures: the largest Int, so no position coming from
		 * the server can exceed it.
		 */
		private const val POS_LOKAL = Int.MAX_VALUE
		/**
		 * Keys of the interval map in the upload payload, selected by intervallForJson.
		 */
		private const val TAGE = "tage"
		private const val MONATE = "monate"
		private const val serialVersionUID = 1465181675345898117L

		@JvmField
		@Suppress("unused")
		val CREATOR: Parcelable.Creator<Massnahme> = object : Parcelable.Creator<Massnahme> {
			override fun createFromParcel(parcel: Parcel): Massnahme {
				return Massnahme(parcel)
			}
			override fun newArray(size: Int): Array<Massnahme?> {
				return arrayOfNulls(size)
			}
		}

		@JvmStatic
		fun vomServer(manid: BackendId, manplid: BackendId, beschreibung: String, intervall: Int?, intervalleinheit: Intervalleinheit?,
				wochentage: Array<Int>, ende: String?, kategorieId: BackendId, leistungId: BackendId?, leistungName: String?, position: Int): Massnahme {
			// A missing interval becomes 0, manpluuid stays null and geändert is false, so a
			// measure with a numeric manid is later serialized as unchanged.
			return Massnahme(manid, manplid, null, beschreibung, intervall ?: 0, intervalleinheit, wochentage, ende, kategorieId, leistungId, leistungName, position, false)
		}

		/**
		 * Neue, noch lokale Massnahme für einen Massnahmenplan in der Planung.
		 */
		fun neuFürPlanung(manplid: BackendId?, uuid: UUID?, beschreibung: String, intervall: Int, intervalleinheit: Intervalleinheit?,
						  wochentage: Array<Int>, kategorieId: BackendId): Massnahme {
			// Leaving manid null makes massnahmeForJson take the new-measure branch; geändert is
			// set to true.
			return Massnahme(null, manplid, uuid, beschreibung, intervall, intervalleinheit, wochentage, null, kategorieId, null, null, POS_LOKAL, true)
		}
	}

	// Setzt zusätzlich die lokale ID aus dem local_id Feld
	private constructor(local_id: Long?, manid : BackendId?, manplid: BackendId?, manpluuid : UUID?, beschreibung: String?, intervall: Int, intervalleinheit: Intervalleinheit?,
						wochentage: Array<Int>, ende: String?, kategorieId: BackendId?, leistungId: BackendId?, leistungName: String?, position: Int, geändert: Boolean)
			: this(manid, manplid, manpluuid, beschreibung, intervall, intervalleinheit, wochentage, ende, kategorieId, leistungId, leistungName, position, geändert)
	{
		// The local id lives in the base class rather than the primary constructor, so equals,
		// hashCode and copy() do not see it.
		super.setId(local_id)
	}

	/**
	 * Defaults to true when the core is not ready or the employee has no mid; only then does it
	 * skip asking the message factory.
	 */
	fun istGelesen(): Boolean {
		var result = true
		NorlaniaApp.getCoreIfReady()?.let {
			it.employee.mid?.let { mid ->
				result = it.messageFactory.istMassnahmeGelesen(manid, BackendId(mid))
			}
		}
		return result
	}

	fun massnahmeForJson(): MassnahmeForJson {
		// A null manid, or one whose string form is null, selects the new-measure payload below.
		val manidInt = manid.idToString()?.toInt()
		return if (manidInt != null) {
			// Edited measures send every field, including the service and the end date; a missing
			// end date goes out as an empty string.
			if (this.geändert) {
				MassnahmeForJson.bearbeiteteMassnahme(
						manid = manidInt,
						beschreibung = beschreibung ?: "",
						tageszeit = this.kategorieId.idToString()?.toInt(),
						leistung = this.leistungId.idToString()?.toInt(),
						leistungName = this.leistungName,
						leistung_bis_isodate = this.ende ?: "",
						montag = wochentage.contains(Calendar.MONDAY),
						dienstag = wochentage.contains(Calendar.TUESDAY),
						mittwoch = wochentage.contains(Calendar.WEDNESDAY),
						donnerstag = wochentage.contains(Calendar.THURSDAY),
						freitag = wochentage.contains(Calendar.FRIDAY),
						samstag = wochentage.contains(Calendar.SATURDAY),
						sonntag = wochentage.contains(Calendar.SUNDAY),
						intervall = intervallForJson(this.intervall, this.intervallEinheit)
				)
			} else {
				// Unchanged measures send only their manid.
				MassnahmeForJson.unveränderteMassnahme(
						manid = manidInt
				)
			}
		} else {
			// New measures have no manid, service or end date, so only the description, time of
			// day, weekdays and interval are sent.
			MassnahmeForJson.neueMassnahme(
					beschreibung = beschreibung ?: "",
					tageszeit = this.kategorieId.idToString()?.toInt(),
					montag = wochentage.contains(Calendar.MONDAY),
					dienstag = wochentage.contains(Calendar.TUESDAY),
					mittwoch = wochentage.contains(Calendar.WEDNESDAY),
					donnerstag = wochentage.contains(Calendar.THURSDAY),
					freitag = wochentage.contains(Calendar.FRIDAY),
					samstag = wochentage.contains(Calendar.SATURDAY),
					sonntag = wochentage.contains(Calendar.SUNDAY),
					intervall = intervallForJson(this.intervall, this.intervallEinheit)
			)
		}
	}

	/**
	 * Weeks are sent as days, for example 2 WOCHE gives {"tage": 14}, while 3 MONAT gives
	 * {"monate": 3}; with no unit, the interval is left out entirely.
	 */
	private fun intervallForJson (intervall: Int, intervalleinheit: Intervalleinheit?): HashMap<String, Int>? {
		return when (intervalleinheit) {
			Intervalleinheit.TAG -> hashMapOf(TAGE to intervall)
			Intervalleinheit.WOCHE -> hashMapOf(TAGE to intervall * 7)
			Intervalleinheit.MONAT -> hashMapOf(MONATE to intervall)
			null -> null
		}
	}

	/**
	 * Spelled out because a data class compares arrays by reference; wochentage is compared by
	 * content instead, while the base class id is not compared.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Massnahme

		if (manid != other.manid) return false
		if (manplid != other.manplid) return false
		if (manpluuid != other.manpluuid) return false
		if (beschreibung != other.beschreibung) return false
		if (intervall != other.intervall) return false
		if (intervallEinheit != other.intervallEinheit) return false
		if (!wochentage.contentEquals(other.wochentage)) return false
		if (ende != other.ende) return false
		if (kategorieId != other.kategorieId) return false
		if (leistungId != other.leistungId) return false
		if (leistungName != other.leistungName) return false
		if (position != other.position) return false
		return geändert == other.geändert
	}

	/**
	 * Mirrors equals field by field, using contentHashCode for wochentage, so that equal measures
	 * hash alike.
	 */
	override fun hashCode(): Int {
		var result = manid?.hashCode() ?: 0
		result = 31 * result + (manplid?.hashCode() ?: 0)
		result = 31 * result + (manpluuid?.hashCode() ?: 0)
		result = 31 * result + (beschreibung?.hashCode() ?: 0)
		result = 31 * result + intervall
		result = 31 * result + (intervallEinheit?.hashCode() ?: 0)
		result = 31 * result + wochentage.contentHashCode()
		result = 31 * result + (ende?.hashCode() ?: 0)
		result = 31 * result + (kategorieId?.hashCode() ?: 0)
		result = 31 * result + (leistungId?.hashCode() ?: 0)
		result = 31 * result + (leistungName?.hashCode() ?: 0)
		result = 31 * result + position
		result = 31 * result + geändert.hashCode()
		return result
	}

	/*******************************
	 * Parcelable
	 **************************************************************************************************/
	constructor(parcel: Parcel) : this(
			parcel.readValue(Long::class.java.classLoader) as? Long,
			parcel.readParcelable(BackendId::class.java.classLoader),
			parcel.readParcelable(BackendId::class.java.classLoader),
			parcel.readString()?.let { UUID.fromString(it) },
			parcel.readString(),
			parcel.readInt(),
			parcel.readString().let { if (it.isNullOrBlank()) null else Intervalleinheit.valueOf(it) },
			parcel.createIntArray()?.toTypedArray() ?: arrayOf(),
			parcel.readString(),
			parcel.readParcelable(BackendId::class.java.classLoader),
			parcel.readParcelable(BackendId::class.java.classLoader),
			parcel.readString(),
			parcel.readInt(),
			parcel.readByte() != 0.toByte()
	)

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order here must match the read order of the Parcel constructor exactly; adding a
	 * field means changing both in the same position.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Written with writeValue so that a null local id comes back as null instead of a number.
		parcel.writeValue(this.id())
		parcel.writeParcelable(manid, flags)
		parcel.writeParcelable(manplid, flags)
		parcel.writeString(manpluuid?.toString())
		parcel.writeString(beschreibung)
		parcel.writeInt(intervall)
		// A missing unit is written as an empty string, which the reader turns back into null
		// through isNullOrBlank.
		parcel.writeString(intervallEinheit?.let { it.name } ?: "")
		// The boxed Array<Int> is written as a primitive IntArray and rebuilt with createIntArray
		// on reading.
		parcel.writeIntArray(wochentage.toIntArray())
		parcel.writeString(ende)
		parcel.writeParcelable(kategorieId, flags)
		parcel.writeParcelable(leistungId, flags)
		parcel.writeString(leistungName)
		parcel.writeInt(position)
		// The Boolean travels as a byte, where 1 is true and any non-zero byte reads back as true.
		parcel.writeByte(if (geändert) 1 else 0)
	}

	/*******************************
	 * Enums und Hilfsklassen
	 **************************************************************************************************/
	enum class Intervalleinheit {
		TAG, WOCHE, MONAT;
		/**
		 * Maps each unit to its localized label from the app's string resources; the when needs no
		 * else branch because it covers all three values.
		 */
		fun toStringTranslated(resources: Resources): String {
			return when (this) {
				TAG -> resources.getString(R.string.massnahmenplanung_intervall_tag)
				WOCHE -> resources.getString(R.string.massnahmenplanung_intervall_woche)
				MONAT -> resources.getString(R.string.massnahmenplanung_intervall_monat)
			}
		}
	}

	/* Für die Übertragung der Daten auf den Server */
	class MassnahmeForJson private constructor(
			val manid: Int? = null,
			val beschreibung: String? = null,
			val tageszeit: Int? = null,
			val leistung: Int? = null,
			val leistungName: String? = null,
			val leistung_bis_isodate: String? = null,
			val montag: Boolean? = null,
			val dienstag: Boolean? = null,
			val mittwoch: Boolean? = null,
			val donnerstag: Boolean? = null,
			val freitag: Boolean? = null,
			val samstag: Boolean? = null,
			val sonntag: Boolean? = null,
			val intervall: HashMap<String, Int>? = null
	) {
		/**
		 * The private constructor leaves only these three factories, so every payload has one of
		 * the shapes chosen in massnahmeForJson, and fields that are not passed stay null.
		 */
		companion object {
			fun neueMassnahme(
					beschreibung: String,
					tageszeit: Int?,
					montag: Boolean,
					dienstag: Boolean,
					mittwoch: Boolean,
					donnerstag: Boolean,
					freitag: Boolean,
					samstag: Boolean,
					sonntag: Boolean,
					intervall: HashMap<String, Int>?
			): MassnahmeForJson {
				return MassnahmeForJson(
						beschreibung = beschreibung,
						tageszeit = tageszeit,
						montag = montag,
						dienstag = dienstag,
						mittwoch = mittwoch,
						donnerstag = donnerstag,
						freitag = freitag,
						samstag = samstag,
						sonntag = sonntag,
						intervall = intervall
				)
			}

			fun bearbeiteteMassnahme(
					manid: Int,
					beschreibung: String,
					tageszeit: Int?,
					leistung: Int?,
					leistungName: String?,
					leistung_bis_isodate: String?,
					montag: Boolean,
					dienstag: Boolean,
					mittwoch: Boolean,
					donnerstag: Boolean,
					freitag: Boolean,
					samstag: Boolean,
					sonntag: Boolean,
					intervall: HashMap<String, Int>?
			): MassnahmeForJson {
				return MassnahmeForJson(
						manid = manid,
						beschreibung = beschreibung,
						tageszeit = tageszeit,
						leistung = leistung,
						leistungName = leistungName,
						leistung_bis_isodate = leistung_bis_isodate,
						montag = montag,
						dienstag = dienstag,
						mittwoch = mittwoch,
						donnerstag = donnerstag,
						freitag = freitag,
						samstag = samstag,
						sonntag = sonntag,
						intervall = intervall
				)
			}

			/**
			 * Only the id is set here; every other field stays null.
			 */
			fun unveränderteMassnahme(manid: Int): MassnahmeForJson {
				return MassnahmeForJson(
						manid = manid
				)
			}
		}
	}

	data class MassnahmeFromServerJson (val manid: Int)
}

/*
 * Holds the vital signs still to be recorded for one activity id, as an array of Vitalwert, and
 * passes them on as a Parcelable or through Java serialization. The record id from
 * BaseFieldsIdTimestamp goes into the parcel first, then tid, then the array, and the parcel
 * constructor reads them back in that same order. Equality and hash code look only at tid and the
 * array contents, so two copies with different ids still compare equal.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class ZuErfassendeVitalwerte(var tid: TaetigkeitsId? = null, var vitalwerte: Array<Vitalwert> = arrayOf()) :
		BaseFieldsIdTimestamp(), Parcelable, Serializable {
	companion object {
		private const val serialVersionUID = 1586912003740558060L

		@JvmField
		val CREATOR = object : Parcelable.Creator<ZuErfassendeVitalwerte> {
			override fun createFromParcel(parcel: Parcel): ZuErfassendeVitalwerte = ZuErfassendeVitalwerte(parcel)
			override fun newArray(size: Int): Array<ZuErfassendeVitalwerte?> = arrayOfNulls(size)
		}

		/**
		 * Takes each container's vitalwert in list order, so the array follows the container
		 * order.
		 */
		@JvmStatic
		fun ausContainern(tid: TaetigkeitsId, containerListe: List<VitalwerterfassungContainer>) =
				ZuErfassendeVitalwerte(tid, containerListe.map(VitalwerterfassungContainer::vitalwert).toTypedArray())
	}

	/**
	 * Reads id, tid and the array in the order writeToParcel wrote them; an id that is not a Long
	 * becomes null.
	 */
	constructor(parcel: Parcel)
			: this(parcel.readValue(Long::class.javaPrimitiveType?.classLoader) as? Long,
		parcel.readParcelable(TaetigkeitsId::class.java.classLoader),
		readParcelableArray(parcel, Vitalwert::class.java.classLoader).map { it as Vitalwert }.toTypedArray())

	/**
	 * Runs the primary constructor, which takes no id, and then restores the id read from the
	 * parcel.
	 */
	private constructor(id: Long?, tid: TaetigkeitsId?, vitalwerte: Array<Vitalwert>) : this(tid, vitalwerte) {
		setId(id)
	}

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(id())
		parcel.writeParcelable(tid, flags)
		parcel.writeParcelableArray(vitalwerte, flags)
	}

	fun removeVitalwert(vitalwert: Vitalwert) {
		// Copies the array to a list, drops only the first element equal to the argument and
		// stores a new array; if nothing matches, the contents stay the same.
		this.vitalwerte = this.vitalwerte.toMutableList().apply { remove(vitalwert) }.toTypedArray()
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as ZuErfassendeVitalwerte

		if (tid != other.tid) return false
		if (!vitalwerte.contentEquals(other.vitalwerte)) return false

		return true
	}

	override fun hashCode(): Int {
		var result = tid?.hashCode() ?: 0
		result = 31 * result + vitalwerte.contentHashCode()
		return result
	}
}

/*
 * Models one photographed page: its image bytes, backend ids, page number and page count, a
 * reference time, a transfer status and a temporary flag. Equality and hashing compare the image
 * by content, not by array reference. Parceling writes the inherited local id first and then every
 * field. The parcel constructor reads them back in the same order and restores the id through a
 * private constructor. Two factories set the starting status: vomServer for downloaded photos, and
 * neuesFoto for new local captures, which is size-checked.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import net.dorraro.Clock
import app.util.Assertions.assertLessThan
import de.norlania.f3.adapter.fotos.LoadFotoTask
import de.norlania.f3.models.BackendId

data class MediplanFoto(var fotoid: BackendId? = null,
                           var daid: BackendId? = null,
                           var kid: BackendId? = null,
                           var seite: Int? = null,
                           var seiten: Int? = null,
                           var bilddaten: ByteArray? = null,
                           var refTime: Long = 0,
                           var status: Status = Status.Löschbar,
                           var temporär: Boolean = true) : BaseFieldsIdTimestamp(), Parcelable, LoadFotoTask.ImageDataSource {

	/**
	 * Falls back to an empty array, so ImageDataSource callers get a non-null result even before
	 * image data is set.
	 */
	override fun bilddaten(): ByteArray = bilddaten ?: byteArrayOf()

	override fun describeContents() = 0

	/**
	 * Only the constructor fields are compared; the inherited local id is not, so two copies with
	 * different ids can be equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other?.javaClass != javaClass) return false

		other as MediplanFoto

		if (fotoid != other.fotoid) return false
		if (daid != other.daid) return false
		if (kid != other.kid) return false
		if (seite != other.seite) return false
		if (seiten != other.seiten) return false
		// ByteArray uses reference equality, so contents are compared explicitly. Both null counts
		// as equal; exactly one null counts as unequal.
		if (bilddaten != null) {
			if (other.bilddaten != null) {
				if (!bilddaten!!.contentEquals(other.bilddaten!!))
					return false
			} else return false
		}
		else if (other.bilddaten != null) return false
		if (refTime != other.refTime) return false
		if (status != other.status) return false
		if (temporär != other.temporär) return false

		return true
	}

	override fun hashCode(): Int {
		var result = fotoid?.hashCode() ?: 0
		result = 31 * result + (daid?.hashCode() ?: 0)
		result = 31 * result + (kid?.hashCode() ?: 0)
		result = 31 * result + (seite?.hashCode() ?: 0)
		result = 31 * result + (seiten?.hashCode() ?: 0)
		// contentHashCode matches the contentEquals check in equals, so equal objects get equal
		// hashes.
		result = 31 * result + (bilddaten?.contentHashCode() ?: 0)
		result = 31 * result + refTime.hashCode()
		result = 31 * result + status.hashCode()
		result = 31 * result + temporär.hashCode()
		return result
	}

	override fun toString(): String {
		return "MediplanFoto(fotoid=$fotoid, daid=$daid, kid=$kid, seite=$seite, seiten=$seiten, bilddaten=${bilddaten?.contentToString()}, refTime=$refTime, status=$status, temporär=$temporär)"
	}

	/**
	 * The write order must match the read order in the parcel constructor exactly. Null seite or
	 * seiten is written as -1. A real page value of -1 would therefore come back as null.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(id())
		parcel.writeParcelable(fotoid, flags)
		parcel.writeParcelable(daid, flags)
		parcel.writeParcelable(kid, flags)
		parcel.writeInt(seite ?: -1)
		parcel.writeInt(seiten ?: -1)
		parcel.writeByteArray(bilddaten)
		parcel.writeLong(refTime)
		parcel.writeString(status.name)
		parcel.writeInt(if (temporär) 1 else 0)
	}

    /**
     * Reads the values in the order writeToParcel wrote them. The -1 markers for seite and seiten
     * become null again.
     */
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    constructor(parcel: Parcel): this(
		    id = parcel.readValue(Long::class.java.classLoader) as Long?,
			fotoid = parcel.readParcelable(BackendId::class.java.classLoader),
			daid = parcel.readParcelable(BackendId::class.java.classLoader),
			kid = parcel.readParcelable(BackendId::class.java.classLoader),
			seite = parcel.readInt().let { if (it == -1) null else it },
			seiten = parcel.readInt().let { if (it == -1) null else it },
			bilddaten = parcel.createByteArray(),
			refTime = parcel.readLong(),
			status = Status.valueOf(readString(parcel)),
		    temporär = parcel.readInt() == 1
	) {}

	// Übernimmt zusätzlich die lokale id aus dem Parcel
	private constructor(id: Long?, fotoid: BackendId?, daid: BackendId?, kid: BackendId?, seite: Int?, seiten: Int?,
	                    bilddaten: ByteArray?, refTime: Long, status: Status, temporär: Boolean)
			: this(fotoid, daid, kid, seite, seiten, bilddaten, refTime, status, temporär) {
		// The id is not a primary-constructor parameter, so it is set after delegation. This lets
		// a parcelled object keep its local id.
		setId(id)
	}

	enum class Status { Löschbar, Übertragbar, Übertragen }

	companion object {
		@Suppress("MemberVisibilityCanBePrivate")
		const val fieldNameFotoid = "fotoid"
		@Suppress("MemberVisibilityCanBePrivate")
		const val fieldNameKid = "kid"
		@Suppress("MemberVisibilityCanBePrivate")
		const val fieldNameReftime = "refTime"
		const val fieldNameStatus = "status"
		const val fieldNameSeiten = "seiten"

		/**
		 * Höchstens erlaubte Bildgröße in Bytes (SQLite-Limit).
		 */
		private const val MAX_IMG_BYTES: Int = 2095104

		/**
		 * Builds a server photo with no daid, kid or page data. Its refTime is the current clock
		 * time, its status is Übertragen and it is not temporary.
		 */
		fun vomServer(fotoId: BackendId, bilddaten: ByteArray) =
		        MediplanFoto(fotoId,
				        null, //daid
				        null, //kid
				        null, //seite
				        null, //seiten
				        bilddaten,
				        Clock.getInstance().now(),
				        MediplanFoto.Status.Übertragen,
				        false)

		fun neuesFoto(bilddaten: ByteArray, kid: BackendId?, daid: BackendId, refTime: Long,
		              seite: Int, seiten: Int?): MediplanFoto {
			// Checks the image size against MAX_IMG_BYTES before the object is built.
			assertLessThan(bilddaten.size, MAX_IMG_BYTES,
					"Das Foto hat ${bilddaten.size} bytes. Höchstens $MAX_IMG_BYTES bytes sind erlaubt (sqlite limit).")
			// A new capture has no fotoid yet, starts as Löschbar and is temporary.
			return MediplanFoto(null,
					daid,
					kid,
					seite,
					seiten,
					bilddaten,
					refTime,
					MediplanFoto.Status.Löschbar,
					true)
		}

		const val KEY_LOCAL_ID = "local_id"
		const val VAL_LOCAL_ID_INVALID = -1L
		@JvmField val CREATOR = object : Parcelable.Creator<MediplanFoto> {
			override fun createFromParcel(parcel: Parcel): MediplanFoto {
				return MediplanFoto(parcel)
			}
			override fun newArray(size: Int): Array<MediplanFoto?> {
				return arrayOfNulls(size)
			}
		}
	}
}

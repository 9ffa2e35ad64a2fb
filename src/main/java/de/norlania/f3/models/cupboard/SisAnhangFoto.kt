/*
 * Represents a photo attachment: an optional server fotoid, a daid, the image bytes, a reference
 * time, a transfer status and a temporary flag. It supplies its bytes to LoadFotoTask as an
 * ImageDataSource. neuesFoto builds a photo taken locally, while vomServer builds one received
 * from the server. The parcel stores the inherited local id first, and the private constructor
 * restores it, so the id survives a parcel round trip.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import net.dorraro.Clock
import app.util.Assertions
import de.norlania.f3.adapter.fotos.LoadFotoTask
import de.norlania.f3.models.BackendId

data class SisAnhangFoto(
    var fotoid: BackendId? = null, //fotoid; unset oder von server

    var daid: BackendId? = null,
    var bilddaten: ByteArray? = null,

    var refTime: Long = 0L,
    var status: WundFoto.Status = WundFoto.Status.Übertragbar,
    var temporär: Boolean = true
) : BaseFieldsIdTimestamp(), Parcelable, LoadFotoTask.ImageDataSource {

    /**
     * Returns an empty array when no bytes are set, so this method never returns null.
     */
    override fun bilddaten(): ByteArray {
        return bilddaten ?: ByteArray(0)
    }

    companion object {
        const val KEY_LOCAL_ID = "local_id"
        const val VAL_LOCAL_ID_INVALID = -1L

        private const val MAX_IMG_BYTES = 2_095_104 // sqlite limit

        const val fieldNameFotoid = "fotoid"
        const val fieldNameStatus = "status"
        const val fieldNameRefTime = "refTime"

        /**
         * Checks the byte count against MAX_IMG_BYTES before building. The new photo has no
         * fotoid, is Übertragbar and is temporary.
         */
        fun neuesFoto(bilddaten: ByteArray, daid: BackendId, refTime: Long): SisAnhangFoto {
            Assertions.assertLessThan(bilddaten.size, MAX_IMG_BYTES, "Das Foto hat ${bilddaten.size} bytes. Höchstens $MAX_IMG_BYTES bytes sind erlaubt (sqlite limit).")

            return SisAnhangFoto(
                daid = daid,
                bilddaten = bilddaten,
                refTime = refTime,
                status = WundFoto.Status.Übertragbar,
                temporär = true)
        }

        /**
         * A server photo has a fotoid but no daid. It is marked Übertragen and not temporary, and
         * refTime is the Clock time at the moment this object is created.
         */
        fun vomServer(fotoId: BackendId, bilddaten: ByteArray): SisAnhangFoto {
            return SisAnhangFoto(
                fotoid = fotoId,
                bilddaten = bilddaten,
                refTime = Clock.getInstance().now(),
                status = WundFoto.Status.Übertragen,
                temporär = false)
        }

        @JvmField val CREATOR = object : Parcelable.Creator<SisAnhangFoto> {
            override fun createFromParcel(parcel: Parcel): SisAnhangFoto {
                return SisAnhangFoto(parcel)
            }

            override fun newArray(size: Int): Array<SisAnhangFoto?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, fotoid, daid, bytes,
     * refTime, status name, then the temporary flag as an int. The status comes back through
     * valueOf on the stored enum name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as Long?,
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.createByteArray(),
        parcel.readLong(),
        WundFoto.Status.valueOf(parcel.readString()!!),
        parcel.readInt() == 1)

    // Restores the local id read from the parcel
    private constructor(
        id: Long?,
        fotoid: BackendId?,
        daid: BackendId?,
        bilddaten: ByteArray?,
        refTime: Long,
        status: WundFoto.Status,
        temporär: Boolean
    ) : this(fotoid, daid, bilddaten, refTime, status, temporär) {
        // Runs after the primary constructor so that the id read from the parcel is set on the
        // finished object.
        setId(id)
    }

    /**
     * Compares the byte arrays by content, and treats two null arrays as equal. The local id is
     * not compared, so two copies with different ids but the same data are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SisAnhangFoto

        if (fotoid != other.fotoid) return false
        if (daid != other.daid) return false
        // The property is copied into a local value so Kotlin can smart-cast it to non-null inside
        // the if.
        val bilddaten = this.bilddaten
        if (bilddaten != null) {
            if (other.bilddaten == null) return false
            if (!bilddaten.contentEquals(other.bilddaten!!)) return false
        } else if (other.bilddaten != null) return false
        if (refTime != other.refTime) return false
        if (status != other.status) return false
        if (temporär != other.temporär) return false

        return true
    }

    /**
     * Uses the same fields as equals, with contentHashCode for the bytes, so any two equal photos
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = fotoid?.hashCode() ?: 0
        result = 31 * result + (daid?.hashCode() ?: 0)
        result = 31 * result + (bilddaten?.contentHashCode() ?: 0)
        result = 31 * result + refTime.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + temporär.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null id distinct, which matches the cast to Long? when the parcel is
        // read back.
        parcel.writeValue(id())
        parcel.writeParcelable(fotoid, flags)
        parcel.writeParcelable(daid, flags)
        parcel.writeByteArray(bilddaten)
        parcel.writeLong(refTime)
        parcel.writeString(status.name)
        // True is stored as 1 and false as 0, and the parcel constructor turns only 1 back into
        // true.
        parcel.writeInt(if (temporär) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}

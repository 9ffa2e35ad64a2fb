package de.norlania.f3.models

import app.android.ParcelUtilsKt.readParcelable
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import java.io.Serializable
import java.util.UUID

/**
 * Identifier für Kunden, bestehend aus der BackendId (kid) und einer optionalen lokalen UUID.
 */
data class KundenId(
    var backendId: BackendId,
    var localId: UUID? = null,
) : Parcelable, Serializable {

    /**
     * Handelt es sich um einen Neukunden? Neukunden haben eine "leere" BackendId,
     * jedoch vorhandene (lokale) UUID
     */
    val istNeukunde: Boolean = (BackendId.EMPTY == backendId && localId != null)

    /**
     * Reads in the same order writeToParcel writes: BackendId first, then the UUID value. The !!
     * throws if no BackendId was read.
     */
    constructor (parcel: Parcel) : this(
        readParcelable(parcel, BackendId::class.java.classLoader)!!,
        (parcel.readValue(ParcelUuid::class.java.classLoader) as? ParcelUuid)
            ?.uuid,
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Local copy of the mutable property, so the null check below smart-casts it.
        val localId = this.localId
        // Keep this order in step with the Parcel constructor.
        parcel.writeParcelable(backendId, flags)
        // lokale UUID als Value schreiben, passend zum readValue beim Lesen
        if (localId != null) {
            parcel.writeValue(ParcelUuid(localId))
        } else {
            parcel.writeValue(null)
        }
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps Java-serialized instances readable after class changes.
         */
        private const val serialVersionUID = 1584683354751514865L

        @JvmField
        val CREATOR: Parcelable.Creator<KundenId> = object : Parcelable.Creator<KundenId> {
            override fun createFromParcel(parcel: Parcel) = KundenId(parcel)
            override fun newArray(size: Int) = arrayOfNulls<KundenId>(size)
        }

        @JvmStatic
        fun neukunde(): KundenId = with(UUID.randomUUID()) {
            neukunde(this)
        }

        @JvmStatic
        fun neukunde(uuid: UUID): KundenId = KundenId(BackendId.EMPTY, uuid)

        /**
         * localId stays null here, so istNeukunde is false.
         */
        @JvmStatic
        fun vomBackend(kid: BackendId) = KundenId(kid)
    }

}

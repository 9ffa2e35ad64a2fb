/*
 * Wraps a mutable text id so it can be passed between Android components as a Parcelable and
 * stored through Java serialization, with EMPTY as a shared empty id.
 */
package de.norlania.f3.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class BackendId(private var id: String) : Parcelable, Serializable {

    /**
     * A null string read from the parcel becomes an empty id.
     */
    constructor(parcel: Parcel) : this(parcel.readString()?:"") {
    }

    fun get(): String {
        return id
    }

    /**
     * Since this is a data class, the new id also changes equals and hashCode.
     */
    fun set(id: String) {
        this.id = id
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val serialVersionUID = 1584683354751514865L

        @JvmField
        val CREATOR = object : Parcelable.Creator<BackendId> {
            override fun createFromParcel(parcel: Parcel): BackendId {
                return BackendId(parcel)
            }

            override fun newArray(size: Int): Array<BackendId?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        val EMPTY = BackendId("")
    }
}

/**
 * The id's text, or null when there is no id.
 */
fun BackendId?.idToString(): String? = this?.get()

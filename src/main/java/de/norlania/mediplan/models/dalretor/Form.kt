/*
 * Holds a dosage form as a display label plus an optional code, and shows the label in drop-downs
 * through text(). Instances come from a bare label, from a Darreichungsform, or from a
 * medication-plan string that is looked up as a code in the repository. Parcels carry the label
 * and then the code.
 */
package de.norlania.mediplan.models.dalretor

import app.android.ParcelUtilsKt.readString
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.medication.DarreichungsformRepository
import de.norlania.mediplan.models.medikationsplan.Darreichungsform
import de.norlania.mediplan.models.medikationsplan.DropDownSelectable
import java.io.Serializable
import kotlinx.coroutines.runBlocking

class Form private constructor(
    val bezeichnung: String,
    val code: String?
) : DropDownSelectable, Serializable, Parcelable {

    override fun text() = bezeichnung

    /**
     * The same label with and without a code counts as two different forms.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Form

        if (bezeichnung != other.bezeichnung) return false
        if (code != other.code) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bezeichnung.hashCode()
        result = 31 * result + (code?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Form(bezeichnung='$bezeichnung', code=$code)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bezeichnung)
        dest.writeString(code)
    }

    companion object {
        private const val serialVersionUID = 1651154077833029945

        fun ohneCode(text: String) = Form(text, null)

        fun ausDarreichungsform(darreichungsform: Darreichungsform) = Form(
            darreichungsform.bezeichnung,
            darreichungsform.code
        )

        /**
         * Null input gives null. Otherwise runBlocking holds the calling thread until the
         * repository lookup by code returns. A match supplies the label and code, and no match
         * turns the input itself into the label with no code, so "XYZ" becomes Form("XYZ", null).
         */
        fun ausMediplan(mediPlanDarreichungString: String?, context: Context): Form? {
            return mediPlanDarreichungString?.let {
                val step = runBlocking {
                    DarreichungsformRepository(context).findByCode(mediPlanDarreichungString).await()
                }
                step?.let { ausDarreichungsform(step) } ?: ohneCode(mediPlanDarreichungString)
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Form> {
            override fun createFromParcel(parcel: Parcel) = Form(parcel)
            override fun newArray(size: Int): Array<Form?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the label and then the code, the order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(
        readString(parcel),
        parcel.readString()
    )
}

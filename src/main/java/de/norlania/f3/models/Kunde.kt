/*
 * Models a customer as a KundenId plus first name and surname, so it can be compared, sorted,
 * grouped, parcelled and serialized. equals and hashCode both use the id and the two names, and
 * the classes must match exactly. writeToParcel and the Parcel constructor have to keep the same
 * field order. The shared UNBEKANNTER_KUNDE instance stands for the unknown customer. The nested
 * Alphabetisch comparator orders customers by surname, then first name, then backend id.
 */
package de.norlania.f3.models

import app.android.ParcelUtilsKt.readParcelable
import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.util.TextFormat
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import java.io.Serializable
import java.text.Collator
import java.util.Comparator
import java.util.Locale
import org.apache.commons.lang3.StringUtils

@Keep
open class Kunde(kundenId: KundenId = KundenId.neukunde(), vorname: String = "", name: String = "")
    : BaseFieldsIdTimestamp(), Serializable, Parcelable {

    /**
     * The exact runtime class must match, so a NeuErfassterKunde never equals a plain Kunde, even
     * when the id and names are the same. hashCode below mixes the same three fields, so the two
     * stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        other as Kunde

        if (kundenId != other.kundenId)
            return false
        if (vorname != other.vorname)
            return false
        if (name != other.name)
            return false

        return true
    }

    /**
     * Gives the first letter of the surname, lowercased and with its accent removed, for example
     * "Ärger" gives 'a'. The surname must not be empty, because name[0] throws on an empty string.
     */
    val grouping : Char
        get() {
            return StringUtils.stripAccents(name[0].toString().lowercase())[0]
        }

    override fun hashCode(): Int {
        var result = kundenId.hashCode()
        result = 31 * result + vorname.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    /** eindeutige Datenbank-ID */
    var kundenId: KundenId = kundenId

    /** Konstruktor für persistente Kunden */
    constructor(kidBackendId: BackendId, vorname: String?, name: String?) : this(KundenId(kidBackendId), vorname ?: "", name ?: "")
    /**
     * A null kid gives a fresh new-customer id from KundenId.neukunde(), and null names become
     * empty strings.
     */
    constructor(kid: String?, vorname: String?, name: String?) : this(if (kid == null) KundenId.neukunde() else KundenId(BackendId(kid)), vorname ?: "", name ?: "")

    /* gespeicherte ID im Backend */
    val kid = kundenId.backendId
    /**
     * This uses equals, so a plain Kunde with the same id and names as UNBEKANNTER_KUNDE also
     * counts as unknown. Every NeuErfassterKunde counts as unknown, whatever its fields.
     */
    fun istUnbekannterKunde() = this == UNBEKANNTER_KUNDE || this is NeuErfassterKunde

    open var vorname: String = vorname

    open var name: String = name

    override fun toString(): String {
        return "Kunde(kundenId=$kundenId, vorname='$vorname', name='$name')"
    }

    /**
     * Leaves out the surname and shows only the last token of the first name, as
     * TextFormat.tailOfLastToken returns it, together with the id.
     */
    fun toStringAnonym(): String = "(Kunde: ${TextFormat.tailOfLastToken(vorname)} ($kundenId))"

    override fun describeContents(): Int = 0

    /**
     * The order id, first name, surname must match the reads in the Parcel constructor below, or
     * parcels are read back into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(kundenId, flags)
        dest.writeString(vorname)
        dest.writeString(name)
    }

    constructor(parcel: Parcel) : this(
            kundenId = readParcelable(parcel, KundenId::class.java.classLoader),
            vorname = readString(parcel),
            name = readString(parcel))

    companion object {
        // The shared unknown-customer value that istUnbekannterKunde compares against.
        @JvmField val UNBEKANNTER_KUNDE : Kunde = Kunde("", "", "")

        // The factory that the Parcelable mechanism looks up; it hands each parcel to the Parcel
        // constructor.
        @JvmField @Suppress("DEPRECATION") val CREATOR: Parcelable.Creator<Kunde> = object : Parcelable.Creator<Kunde> {

            override fun createFromParcel(parcel: Parcel): Kunde {
                return Kunde(parcel)
            }

            override fun newArray(size: Int): Array<Kunde?> {
                return arrayOfNulls(size)
            }
        }

        private const val serialVersionUID = 5882938007747913650L
    }

    class Alphabetisch : Comparator<Kunde>, Serializable {
        override fun compare(k1: Kunde?, k2: Kunde?): Int {
            var result: Int = -1
            // A Collator for the current default locale is built on each call, so the order
            // follows that locale's rules. For example, German collation puts "Ärger" next to
            // "Arger", not after "Z".
            val cl = Collator.getInstance(Locale.getDefault())
            result = cl.compare(k1?.name, k2?.name)
            if (result != 0)
                return result

            result = cl.compare(k1?.vorname, k2?.vorname)
            if (result != 0)
                return result

            // Last tie-breaker: two customers with the same names are still ordered by the text of
            // their backend ids.
            result = cl.compare(k1?.kundenId?.backendId.idToString(), k2?.kundenId?.backendId.idToString())
            return result
        }
        companion object {
            private const val serialVersionUID = 3847252951212597972L
        }
    }
}

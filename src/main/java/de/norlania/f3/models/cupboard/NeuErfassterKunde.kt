/*
 * Holds the data recorded for a new customer on top of Kunde and lets it travel as an Android
 * Parcel, through Java serialization or as upload JSON. Both data constructors end in the one that
 * derives kundenId from a UUID; the convenience constructor draws a random one, and the Parcel
 * constructor restores the one writeToParcel stored. writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order, since the Parcel holds no field names. equals
 * and hashCode compare the arrays by content, so two customers with equal contacts and activities
 * match even when their arrays are different objects.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelable
import app.android.ParcelUtilsKt.readParcelableArray
import app.android.ParcelUtilsKt.readString
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.google.gson.Gson
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.KundenId
import java.io.Serializable
import java.util.Arrays
import java.util.UUID

class NeuErfassterKunde() : Kunde(), Serializable, Parcelable {

    var uuid: UUID? = null
    var geburtsdatum: String = ""
    var adresse: String = ""
    var krankenkasse: String = ""
    var versicherungsNummer: String = ""
    var angehörige: Array<Kontakt> = arrayOf()
    var ablageort: String = ""
    var anmerkung: String = ""
    var tids: Array<TaetigkeitsId> = arrayOf()
    /**
     * Null means no Pflegegrad; in a Parcel it is written as -1, so a stored value of -1 would
     * read back as null.
     */
    var pflegegrad: Int? = null
    /**
     * Stored in a Parcel as the int 1 or 0, like patientenverfügung.
     */
    var vollmacht: Boolean = false
    var patientenverfügung: Boolean = false

    constructor(uuid: UUID,
                vorname: String,
                name: String,
                geburtsdatum: String,
                pflegegrad: Int?,
                adresse: String,
                krankenkasse: String,
                versicherungsNummer: String,
                angehörige: Array<Kontakt>,
                vollmacht: Boolean,
                patientenverfügung: Boolean,
                ablageort: String,
                anmerkung: String,
                tids: Array<TaetigkeitsId>) : this() {
        // The UUID does not go into a field of its own here; it becomes the customer's id through
        // KundenId.neukunde, and writeToParcel later writes kundenId.localId.
        kundenId = KundenId.neukunde(uuid)
        this.vorname = vorname
        this.name = name
        this.geburtsdatum = geburtsdatum
        this.pflegegrad = pflegegrad
        this.adresse = adresse
        this.krankenkasse = krankenkasse
        this.versicherungsNummer = versicherungsNummer
        this.angehörige = angehörige
        this.vollmacht = vollmacht
        this.patientenverfügung = patientenverfügung
        this.ablageort = ablageort
        this.anmerkung = anmerkung
        this.tids = tids
    }

    /**
     * Draws a fresh random UUID on each call, so two customers built from the same data get
     * different kundenId values.
     */
    constructor(vorname: String,
                name: String,
                geburtsdatum: String,
                pflegegrad: Int?,
                adresse: String,
                krankenkasse: String,
                versicherungsNummer: String,
                angehörige: Array<Kontakt>,
                vollmacht: Boolean,
                patientenverfügung: Boolean,
                ablageort: String,
                anmerkung: String,
                tids: Array<TaetigkeitsId>)
            : this(UUID.randomUUID(), vorname, name, geburtsdatum, pflegegrad, adresse, krankenkasse, versicherungsNummer, angehörige, vollmacht, patientenverfügung, ablageort, anmerkung, tids)

    // Reads the fields in the order written by writeToParcel; a Pflegegrad of -1 stands for null
    constructor(parcel: Parcel) : this(
            (readParcelable(parcel, ParcelUuid::class.java.classLoader) as ParcelUuid).uuid,
            readString(parcel),
            readString(parcel),
            readString(parcel),
            parcel.readInt().takeIf { it != -1 },
            readString(parcel),
            readString(parcel),
            readString(parcel),
            readParcelableArray(parcel, Kontakt::class.java.classLoader).map { it as Kontakt }.toTypedArray(),
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            readString(parcel),
            readString(parcel),
            readParcelableArray(parcel, TaetigkeitsId::class.java.classLoader).map { it as TaetigkeitsId }.toTypedArray()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is-check means a subclass instance is never
        // equal to a plain NeuErfassterKunde.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as NeuErfassterKunde

        if (vorname != other.vorname) return false
        if (name != other.name) return false
        if (geburtsdatum != other.geburtsdatum) return false
        if (pflegegrad != other.pflegegrad) return false
        if (adresse != other.adresse) return false
        if (krankenkasse != other.krankenkasse) return false
        if (versicherungsNummer != other.versicherungsNummer) return false
        // Arrays.equals compares elements; Kotlin's != on arrays would only compare references.
        if (!Arrays.equals(angehörige, other.angehörige)) return false
        if (vollmacht != other.vollmacht) return false
        if (patientenverfügung != other.patientenverfügung) return false
        if (ablageort != other.ablageort) return false
        if (anmerkung != other.anmerkung) return false
        if (!Arrays.equals(tids, other.tids)) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, using contentHashCode for the arrays, so
        // objects that are equal by content also share a hash code.
        var result = super.hashCode()
        result = 31 * result + vorname.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + geburtsdatum.hashCode()
        // A missing Pflegegrad adds 0 to the hash.
        result = 31 * result + (pflegegrad?.hashCode() ?: 0)
        result = 31 * result + adresse.hashCode()
        result = 31 * result + krankenkasse.hashCode()
        result = 31 * result + versicherungsNummer.hashCode()
        result = 31 * result + angehörige.contentHashCode()
        result = 31 * result + vollmacht.hashCode()
        result = 31 * result + patientenverfügung.hashCode()
        result = 31 * result + ablageort.hashCode()
        result = 31 * result + anmerkung.hashCode()
        result = 31 * result + tids.contentHashCode()
        return result
    }

    fun jsonForUpload(): String {
        // Only the local id as a string, vorname, name (as nachname) and anmerkung are uploaded;
        // all other fields stay on the device.
        return Gson().toJson(NeuErfassterKundeForJson(kundenId.localId.toString(), vorname, name, anmerkung))
    }

    /**
     * Arrays cannot grow, so this copies the existing entries into a list, appends tid and assigns
     * a new array, e.g. two entries become three with tid last. Duplicates are not checked.
     */
    fun tidHinzufügen(tid: TaetigkeitsId) {
        tids = ArrayList<TaetigkeitsId>().apply {
            addAll(tids)
            add(tid)
        }.toTypedArray()
    }

    override fun toString(): String {
        return "NeuErfassterKunde(uuid='${kundenId.localId}', geburtsdatum='$geburtsdatum', pflegegrad='$pflegegrad', adresse'$adresse', krankenkasse='$krankenkasse', versicherungsNummer='$versicherungsNummer', angehörige=${angehörige.contentToString()}, vollmacht='$vollmacht', patientenverfügung='$patientenverfügung', ablageort='$ablageort', anmerkung='$anmerkung', tids=${tids.contentToString()})"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The UUID goes first, wrapped in ParcelUuid because a Parcel cannot write a UUID
        // directly. The Parcel constructor hands it back to KundenId.neukunde.
        parcel.writeParcelable(ParcelUuid(kundenId.localId), flags)
        parcel.writeString(vorname)
        parcel.writeString(name)
        parcel.writeString(geburtsdatum)
        // Null becomes -1, which the reading side turns back into null.
        parcel.writeInt(pflegegrad ?: -1)
        parcel.writeString(adresse)
        parcel.writeString(krankenkasse)
        parcel.writeString(versicherungsNummer)
        parcel.writeParcelableArray(angehörige, flags)
        // Booleans are written as 1 or 0; the reader treats only 1 as true.
        parcel.writeInt(if (vollmacht) 1 else 0)
        parcel.writeInt(if (patientenverfügung) 1 else 0)
        parcel.writeString(ablageort)
        parcel.writeString(anmerkung)
        parcel.writeParcelableArray(tids, flags)
    }

    /**
     * Gson names the JSON keys after these properties, so renaming one changes the uploaded JSON.
     */
    class NeuErfassterKundeForJson(val uuid: String?, val vorname: String, val nachname: String, val anmerkung: String?)

    /**
     * Holds the kid value read from a server reply.
     */
    data class NeuErfassterKundeServerAntwortJson(val kid: String)

    companion object {

        /**
         * Fixed so that Java serialization keeps accepting stored instances after the class
         * changes.
         */
        private const val serialVersionUID = 4237586651214290052L

        @JvmField
        val CREATOR = object : Parcelable.Creator<NeuErfassterKunde> {
            override fun createFromParcel(parcel: Parcel): NeuErfassterKunde {
                return NeuErfassterKunde(parcel)
            }

            override fun newArray(size: Int): Array<NeuErfassterKunde?> {
                // Returns an array of nulls that the Parcel machinery fills afterwards.
                return arrayOfNulls(size)
            }
        }
    }
}

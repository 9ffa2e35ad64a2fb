/*
 * Holds one structured information collection for a customer: ids, author and last-edit details,
 * an evaluation date, a risk matrix and several free-text topic fields. The companion builds new
 * collections for the logged-in employee, or rebuilds them from server values. jsonForUpload maps
 * the model onto the flat SammlungForJson shape and serializes it with Gson. Parcel support writes
 * the fields in a fixed order, and the parcel constructor reads them back in that same order,
 * routing the base-class id through a private constructor. The remaining methods turn the stored
 * timestamp and date strings into display text and decide whether an evaluation is due.
 */
package de.norlania.f3.models.cupboard

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.helpers.CinHelper
import net.dorraro.Services
import app.util.DateHelper
import app.util.DateFormatter.daysBetween
import app.util.DateFormatter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.KundenId
import de.norlania.f3.models.idToString
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone

/**
 * Being a data class, equals, hashCode and copy only see the properties of this primary
 * constructor, so the id held by BaseFieldsIdTimestamp takes no part in comparisons.
 */
data class StrukturierteInformationsSammlung(
    var version: Int = 0,
    var sisid: BackendId? = null,
    var kid: BackendId? = null,
    var autorMid: BackendId? = null,
    /** Nur gesetzt, wenn es sich um eine neue Infosammlung handelt, zu welcher es noch keine sisid gibt. */
    var neukundenUuid: String? = null,
    var erstelltVon: String? = null,
    var letzterBearbeiterMid: BackendId? = null,
    /** Nur zur Anzeige */
    var letzterBearbeiter: String? = null,
    var letzteÄnderung: String? = null,
    var evaluationDatum: String? = null,
    var titel: String? = null,
    var seit: String? = null,
    var abgeschlossen: Boolean = false,
    var geändert: Boolean = false,
    var notiz: String? = null,
    var risikoMatrix: RisikoMatrix = RisikoMatrix(),
    var eigenwahrnehmung: String? = null,
    var kognitivKommunikativ: String? = null,
    var mobilität: String? = null,
    var krankheitsbezogenes: String? = null,
    var selbstversorgung: String? = null,
    var sozialleben: String? = null,
    var haushaltsführung: String? = null,
    var anzahlAnhänge: Int = 0,
    var tagespflege: Boolean = false
) : BaseFieldsIdTimestamp(), Parcelable, Serializable {

    /**
     * Parses the creation timestamp and formats it relative to now; a null seit gives an empty
     * string.
     */
    private fun datumUhrzeitErstellt(): String =
        seit?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""

    private fun datumUhrzeitGeändert(): String =
        letzteÄnderung?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""

    /**
     * Joins the relative creation time and the creator name through a two-parameter string
     * resource; with a null or blank creator only the time text is returned, which is empty when
     * seit is null too.
     */
    fun erstelltInfo(context: Context): String {
        var info = datumUhrzeitErstellt()
        if (!erstelltVon.isNullOrBlank()) {
            info = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), info, erstelltVon)
        }
        return info
    }

    /**
     * evaluationDatum holds only a date, so a midnight UTC time is appended before parsing; the
     * result is formatted against the network clock, and a null date gives an empty string.
     */
    fun evaluationAm(context: Context): String {
        return evaluationDatum?.let { DateFormatter.formatDate(context, DateHelper.parseTimestamp("${it}T00:00:00+00:00L"), Services.getNetworkStatus().currentMillis(), 4, true, true) }
            ?: ""
    }

    /**
     * Due means the day difference from daysBetween(evaluation date, now) lies inside
     * EVALUIERUNG_FÄLLIG_DAYS_RANGE, both ends included: 7 and -14 count, 8 and -15 do not.
     * Without an evaluation date it is never due.
     */
    fun evaluationFällig(): Boolean {
        if (evaluationDatum == null) {
            return false
        }
        // The calendar is set to GMT so its day matches the midnight UTC instant parsed below;
        // "now" comes from Calendar.getInstance(), which uses the device clock and default zone.
        val evaldatum = Calendar.getInstance().also { cal ->
            cal.timeZone = TimeZone.getTimeZone("GMT")
            cal.timeInMillis = DateHelper.parseTimestamp("${evaluationDatum}T00:00:00+00:00L")
        }
        return daysBetween(evaldatum, Calendar.getInstance()).let { diff -> diff <= EVALUIERUNG_FÄLLIG_DAYS_RANGE.last && diff >= EVALUIERUNG_FÄLLIG_DAYS_RANGE.first }
    }

    /**
     * Same pattern as erstelltInfo, using the last change time and the display name
     * letzterBearbeiter.
     */
    fun geändertInfo(context: Context): String {
        var info = datumUhrzeitGeändert()
        if (!letzterBearbeiter.isNullOrBlank()) {
            info = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), info, letzterBearbeiter)
        }
        return info
    }

    /**
     * Takes the base-class id in addition to every property, delegates to the primary constructor
     * and then stores the id; only the parcel constructor calls it.
     */
    private constructor(
        id: Long?,
        version: Int,
        sisid: BackendId?,
        kid: BackendId?,
        autorMid: BackendId?,
        neukundenUuid: String?,
        erstelltVon: String?,
        letzterBearbeiterMid: BackendId?,
        letzterBearbeiter: String?,
        letzteÄnderung: String?,
        evaluationDatum: String?,
        titel: String?,
        seit: String?,
        abgeschlossen: Boolean,
        geändert: Boolean,
        notiz: String?,
        risikoMatrix: RisikoMatrix,
        eigenwahrnehmung: String?,
        kognitivKommunikativ: String?,
        mobilität: String?,
        krankheitsbezogenes: String?,
        selbstversorgung: String?,
        sozialleben: String?,
        haushaltsführung: String?,
        anzahlAnhänge: Int,
        tagespflege: Boolean
    ) :
            this(
                version,
                sisid,
                kid,
                autorMid,
                neukundenUuid,
                erstelltVon,
                letzterBearbeiterMid,
                letzterBearbeiter,
                letzteÄnderung,
                evaluationDatum,
                titel,
                seit,
                abgeschlossen,
                geändert,
                notiz,
                risikoMatrix,
                eigenwahrnehmung,
                kognitivKommunikativ,
                mobilität,
                krankheitsbezogenes,
                selbstversorgung,
                sozialleben,
                haushaltsführung,
                anzahlAnhänge,
                tagespflege
            ) {
        // Runs after delegation because the primary constructor has no id parameter.
        setId(id)
    }

    /**
     * Compares version, last editor, title, closed flag, note, risk matrix (via its equals), the
     * topic texts, attachment count and day-care flag. Ids, neukundenUuid, erstelltVon,
     * letzterBearbeiter, the timestamps, evaluationDatum and geändert are ignored, so two
     * collections differing only there return false.
     */
    fun hasBeenChangedSince(other: StrukturierteInformationsSammlung) =
        version != other.version ||
                letzterBearbeiterMid != other.letzterBearbeiterMid ||
                titel != other.titel ||
                abgeschlossen != other.abgeschlossen ||
                notiz != other.notiz ||
                risikoMatrix != other.risikoMatrix ||
                eigenwahrnehmung != other.eigenwahrnehmung ||
                kognitivKommunikativ != other.kognitivKommunikativ ||
                mobilität != other.mobilität ||
                krankheitsbezogenes != other.krankheitsbezogenes ||
                selbstversorgung != other.selbstversorgung ||
                sozialleben != other.sozialleben ||
                haushaltsführung != other.haushaltsführung ||
                anzahlAnhänge != other.anzahlAnhänge ||
                tagespflege != other.tagespflege

    /**
     * Gson uses these property names as JSON keys, so renaming one, for example risikomatrix,
     * changes the uploaded key.
     */
    class SammlungForJson(
        val version: Int,
        val sisid: String?,
        val kid: String,
        var autorMid: String,
        var erstelltVon: String,
        var letzterBearbeiterMid: String,
        var titel: String,
        var seit: String,
        var abgeschlossen: Boolean,
        var notiz: String?,
        var eigenwahrnehmung: String?,
        var kognitivKommunikativ: String?,
        var mobilität: String?,
        var krankheitsbezogenes: String?,
        var selbstversorgung: String?,
        var sozialleben: String?,
        var haushaltsführung: String?,
        var tagespflege: Boolean,
        var risikomatrix: RisikoMatrix.RisikoMatrixJson?
    )

    /**
     * kid, autorMid, letzterBearbeiterMid, erstelltVon, titel and seit become "" when null. sisid,
     * the note and the topic texts stay null and, with this Gson setup, are left out of the JSON.
     * neukundenUuid, letzterBearbeiter, letzteÄnderung, evaluationDatum, geändert and
     * anzahlAnhänge are not sent.
     */
    fun jsonForUpload(): String =
        com.google.gson.GsonBuilder().enableComplexMapKeySerialization().create().toJson(
            SammlungForJson(
                version,
                sisid.idToString(),
                kid.idToString() ?: "",
                autorMid.idToString() ?: "",
                erstelltVon ?: "",
                letzterBearbeiterMid.idToString() ?: "",
                titel ?: "",
                seit ?: "",
                abgeschlossen,
                notiz,
                eigenwahrnehmung,
                kognitivKommunikativ,
                mobilität,
                krankheitsbezogenes,
                selbstversorgung,
                sozialleben,
                haushaltsführung,
                tagespflege,
                risikoMatrix.forJsonUpload()
            )
        )

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order here must match the read order in the parcel constructor exactly; a new
     * field has to be added at the same position on both sides, or every later value is read into
     * the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the id so that a null id survives the round trip.
        parcel.writeValue(id())
        parcel.writeInt(version)
        parcel.writeParcelable(sisid, flags)
        parcel.writeParcelable(kid, flags)
        parcel.writeParcelable(autorMid, flags)
        parcel.writeString(neukundenUuid)
        parcel.writeString(erstelltVon)
        parcel.writeParcelable(letzterBearbeiterMid, flags)
        parcel.writeString(letzterBearbeiter)
        parcel.writeString(letzteÄnderung)
        parcel.writeString(evaluationDatum)
        parcel.writeString(titel)
        parcel.writeString(seit)
        // Booleans are written as 1 or 0 and read back with == 1.
        parcel.writeInt(if (abgeschlossen) 1 else 0)
        parcel.writeInt(if (geändert) 1 else 0)
        parcel.writeString(notiz)
        parcel.writeParcelable(risikoMatrix, flags)
        parcel.writeString(eigenwahrnehmung)
        parcel.writeString(kognitivKommunikativ)
        parcel.writeString(mobilität)
        parcel.writeString(krankheitsbezogenes)
        parcel.writeString(selbstversorgung)
        parcel.writeString(sozialleben)
        parcel.writeString(haushaltsführung)
        parcel.writeInt(anzahlAnhänge)
        parcel.writeInt(if (tagespflege) 1 else 0)
    }

    /**
     * The id is read with as? Long, so a null or non-Long value becomes null. A missing risk
     * matrix falls back to an empty RisikoMatrix because the property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readInt(),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readParcelable(RisikoMatrix::class.java.classLoader) ?: RisikoMatrix(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() == 1
    )

    companion object {
        // @JvmField exposes CREATOR as a plain static field, which is where the Android Parcelable
        // mechanism looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<StrukturierteInformationsSammlung> =
            object : Parcelable.Creator<StrukturierteInformationsSammlung> {
                override fun createFromParcel(parcel: Parcel): StrukturierteInformationsSammlung {
                    return StrukturierteInformationsSammlung(parcel)
                }

                override fun newArray(size: Int): Array<StrukturierteInformationsSammlung?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Legt eine neue, geänderte Sammlung für den Kunden an; Autor und letzter Bearbeiter ist der angemeldete Mitarbeiter.
         */
        fun neueSammlung(kundenId: KundenId, titel: String, notiz: String, tagespflege: Boolean) =
            NorlaniaApp.getCoreIfReady()?.employee.let { mitarbeiter ->
                val mid = BackendId(mitarbeiter?.mid ?: "")
                // Uses a plain let, not ?.let, so when the core is not ready the employee is null,
                // mid becomes BackendId("") and erstelltVon is "". sisid stays null, and the
                // customer's local id goes into neukundenUuid. seit is stamped from the network
                // clock and geändert is true; version, anzahlAnhänge and evaluationDatum keep
                // their defaults.
                StrukturierteInformationsSammlung(
                    titel = titel,
                    seit = DateHelper.formatDate(Services.getNetworkStatus().currentMillis()),
                    geändert = true,
                    notiz = notiz,
                    autorMid = mid,
                    kid = kundenId.backendId,
                    neukundenUuid = kundenId.localId.toString(),
                    erstelltVon = mitarbeiter?.let { CinHelper.formatName(it) } ?: "",
                    letzterBearbeiterMid = mid,
                    tagespflege = tagespflege
                )
            }

        /**
         * Wie [neueSammlung], übernimmt aber Risikomatrix und Themenfelder.
         */
        fun sammlungÜbernehmen(
            kundenId: KundenId,
            titel: String,
            notiz: String,
            matrix: RisikoMatrix,
            eigenwahrnehmung: String?,
            kognitivKommunikativ: String?,
            mobilität: String?,
            krankheitsbezogenes: String?,
            selbstversorgung: String?,
            sozialleben: String?,
            haushaltsführung: String?,
            tagespflege: Boolean
        ) =
            NorlaniaApp.getCoreIfReady()?.employee.let { mitarbeiter ->
                val mid = BackendId(mitarbeiter?.mid ?: "")
                // Builds the same new-collection shape as neueSammlung, including the
                // null-employee case, but also takes the given matrix and topic texts; sisid stays
                // null, so it counts as a new collection.
                StrukturierteInformationsSammlung(
                    titel = titel,
                    seit = DateHelper.formatDate(Services.getNetworkStatus().currentMillis()),
                    geändert = true,
                    notiz = notiz,
                    autorMid = mid,
                    kid = kundenId.backendId,
                    neukundenUuid = kundenId.localId.toString(),
                    erstelltVon = mitarbeiter?.let { CinHelper.formatName(it) } ?: "",
                    letzterBearbeiterMid = mid,
                    risikoMatrix = matrix,
                    eigenwahrnehmung = eigenwahrnehmung,
                    kognitivKommunikativ = kognitivKommunikativ,
                    mobilität = mobilität,
                    krankheitsbezogenes = krankheitsbezogenes,
                    selbstversorgung = selbstversorgung,
                    sozialleben = sozialleben,
                    haushaltsführung = haushaltsführung,
                    tagespflege = tagespflege
                )
            }

        /**
         * Erzeugt eine Sammlung aus den Daten des Servers.
         */
        @JvmStatic
        fun vomServer(
            version: Int,
            sisid: BackendId,
            kid: BackendId,
            autorMid: BackendId,
            erstelltVon: String,
            letzterBearbeiterMid: BackendId,
            letzterBearbeiter: String,
            letzteÄnderung: String,
            evaluationDatum: String?,
            titel: String,
            seit: String,
            abgeschlossen: Boolean,
            notiz: String,
            risikoMatrix: RisikoMatrix,
            eigenwahrnehmung: String,
            kognitivKommunikativ: String,
            mobilität: String,
            krankheitsbezogenes: String,
            selbstversorgung: String,
            sozialleben: String,
            haushaltsführung: String,
            anzahlAnhänge: Int,
            tagespflege: Boolean
        ) =
            StrukturierteInformationsSammlung(
                version = version,
                sisid = sisid,
                kid = kid,
                autorMid = autorMid,
                erstelltVon = erstelltVon,
                letzterBearbeiterMid = letzterBearbeiterMid,
                letzterBearbeiter = letzterBearbeiter,
                letzteÄnderung = letzteÄnderung,
                evaluationDatum = evaluationDatum,
                titel = titel,
                seit = seit,
                abgeschlossen = abgeschlossen,
                notiz = notiz,
                risikoMatrix = risikoMatrix,
                eigenwahrnehmung = eigenwahrnehmung,
                kognitivKommunikativ = kognitivKommunikativ,
                mobilität = mobilität,
                krankheitsbezogenes = krankheitsbezogenes,
                selbstversorgung = selbstversorgung,
                sozialleben = sozialleben,
                haushaltsführung = haushaltsführung,
                anzahlAnhänge = anzahlAnhänge,
                tagespflege = tagespflege
            )

        // Inclusive range of day differences, from -14 to 7, in which evaluationFällig reports an
        // evaluation as due.
        private val EVALUIERUNG_FÄLLIG_DAYS_RANGE = -14..7

        const val KEY_LOCAL_ID = "local_id"

        // These strings spell the property names sisid, kid, neukundenUuid and geändert exactly,
        // so renaming one of those properties leaves its constant out of step.
        const val fieldNameSisid = "sisid"
        const val fieldNameKid = "kid"
        const val fieldNameNeukundeUuid = "neukundenUuid"
        const val fieldNameGeändert = "geändert"

        const val VAL_LOCAL_ID_INVALID = -1L

        // A fixed serialVersionUID for Java Serializable; changing it makes previously serialized
        // instances fail to deserialize.
        private const val serialVersionUID = 1337524874763263358L
    }
}

/*
 * Represents one measure plan for a customer: author, last editor, creation and change timestamps,
 * comment, core message and an optional evaluation date. A plan is either built locally with a
 * fresh UUID for the current employee or filled from server values. It can decide whether the plan
 * counts as new, which blanks the creation and change info texts. It can report whether evaluation
 * is due and turn the plan and its measures into upload JSON. Parceling also carries the local
 * database id from the base class, so the read order must match the write order field for field.
 */
package de.norlania.f3.models.cupboard

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.helpers.CinHelper
import net.dorraro.Clock
import app.util.DateFormatter
import app.util.DateHelper
import com.google.gson.Gson
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.idToString
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID

data class Massnahmenplanung(
    var manplid: BackendId? = null,
    var uuid: UUID? = null,
    var kid: BackendId? = null,
    var neukundenUuid: String? = null,
    var autorMid: BackendId? = null,
    var erstelltVon: String? = null,
    var seit: String? = null,
    var letzterBearbeiterMid: BackendId? = null,
    var letzterBearbeiter: String? = null,
    var letzteÄnderung: String? = null,
    var kommentar: String? = null,
    var grundbotschaft: String? = null,
    var evaluationDatum: String? = null,
    var geändert: Boolean = false
) : BaseFieldsIdTimestamp(), Parcelable, Serializable {

    companion object {
        const val KEY_MANPLID = "manplid"
        const val KEY_UUID = "uuid"
        private const val serialVersionUID: Long = 1465181675345898117L


        /**
         * Each of these strings equals the name of the matching property, for code that refers to
         * fields by name.
         */
        const val fieldNameKid = "kid"
        const val fieldNameGrundbotschaft = "grundbotschaft"
        const val fieldNameLetzterBearbeiterMid = "letzterBearbeiterMid"
        const val fieldNameLetzterBearbeiter = "letzterBearbeiter"
        const val fieldNameLetzteÄnderung = "letzteÄnderung"
        const val fieldNameKommentar = "kommentar"
        const val fieldNameGeändert = "geändert"
        const val fieldNameUuid = "uuid"
        const val fieldNameManplid = "manplid"
        const val fieldNameNeukundeUuid = "neukundenUuid"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Massnahmenplanung> {
            override fun createFromParcel(parcel: Parcel) = Massnahmenplanung(parcel)
            override fun newArray(size: Int): Array<Massnahmenplanung?> = arrayOfNulls(size)
        }

        /**
         * If the core is not ready or has no employee, author and last editor get BackendId("")
         * and an empty name. The creation and change dates are both set to today. manplid stays
         * null.
         */
        fun neueLeerePlanungFürKunde(kid: BackendId, neukundenUuid: String?): Massnahmenplanung {
            val mitarbeiter = NorlaniaApp.getCoreIfReady()?.getEmployee()
            val mitarbeiterMid = BackendId(mitarbeiter?.mid ?: "")
            val mitarbeiterName = mitarbeiter?.let { CinHelper.fullName(it) } ?: ""
            val heute = DateHelper.formatDate(Clock.getInstance().currentTimeMillis())

            return Massnahmenplanung(
                uuid = UUID.randomUUID(),
                kid = kid,
                neukundenUuid = neukundenUuid,
                autorMid = mitarbeiterMid,
                erstelltVon = mitarbeiterName,
                seit = heute,
                letzterBearbeiterMid = mitarbeiterMid,
                letzterBearbeiter = mitarbeiterName,
                letzteÄnderung = heute
            )
        }

        /**
         * Server plans get no uuid and no neukundenUuid, and geändert stays false, so istNeu
         * decides them only by manplid.
         */
        @JvmStatic
        fun vomServer(manplid: BackendId, kid: BackendId, autorMid: BackendId, erstelltVon: String, seit: String, letzterBearbeiterMid: BackendId, letzterBearbeiter: String, letzteÄnderung: String, kommentar: String, grundbotschaft: String, evaluationDatum: String?): Massnahmenplanung {
            return Massnahmenplanung(
                manplid = manplid,
                kid = kid,
                autorMid = autorMid,
                erstelltVon = erstelltVon,
                seit = seit,
                letzterBearbeiterMid = letzterBearbeiterMid,
                letzterBearbeiter = letzterBearbeiter,
                letzteÄnderung = letzteÄnderung,
                kommentar = kommentar,
                grundbotschaft = grundbotschaft,
                evaluationDatum = evaluationDatum
            )
        }

        /**
         * Inclusive day window used by evaluationFällig: -14 and 7 both count as due.
         */
        private val EVALUIERUNG_FÄLLIG_DAYS_RANGE = -14..7
    }


    /**
     * Both helpers return an empty string when their timestamp is null.
     */
    private fun datumUhrzeitErstellt() = seit?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""
    private fun datumUhrzeitGeändert() = letzteÄnderung?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""

    /**
     * A null evaluation date is never due. The stored value is a date only, so a midnight GMT time
     * is appended before parsing. The day count between that instant and now is then tested
     * against -14..7; for example, 3 gives true and 8 gives false.
     */
    fun evaluationFällig(): Boolean {
        val ev = evaluationDatum ?: return false
        val evaluation = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("GMT")
            timeInMillis = DateHelper.parseTimestamp("${ev}T00:00:00+00:00L")
        }

        return DateFormatter.daysBetween(evaluation, Calendar.getInstance()) in EVALUIERUNG_FÄLLIG_DAYS_RANGE
    }

    /**
     * Parses the date the same way as evaluationFällig and formats it against the current time. It
     * returns an empty string when no date is set.
     */
    fun evaluationAm(context: Context) = evaluationDatum?.let { evaluation ->
        DateFormatter.formatDate(context, DateHelper.parseTimestamp("${evaluation}T00:00:00+00:00L"), Clock.getInstance().currentTimeMillis(), 4, true, true)
    } ?: ""

    /**
     * New plans show nothing. Otherwise the relative creation date is shown alone, or joined with
     * the creator name through a two-parameter string resource when the name is not blank.
     */
    fun erstelltInfo(context: Context): String {
        var result = datumUhrzeitErstellt()

        if (istNeu()) {
            result = ""
        } else if (!erstelltVon.isNullOrBlank()) {
            result = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), result, erstelltVon)
        }

        return result
    }

    /**
     * Same rules as erstelltInfo, using the change date and the last editor.
     */
    fun geändertInfo(context: Context): String {
        var result = datumUhrzeitGeändert()

        if (istNeu()) {
            result = ""
        } else if (!letzterBearbeiter.isNullOrBlank()) {
            result = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), result, letzterBearbeiter)
        }
        return result
    }

    /**
     * A plan with a uuid is not new once it has a comment, a core message or a server id.
     * Otherwise it is new only when no measures are listed for its uuid. If the core is not ready,
     * the null result also counts as empty, so the plan is new.
     */
    fun istNeu(): Boolean {
        uuid?.let { uuid ->
            if (!kommentar.isNullOrEmpty()) {
                return false
            }
            if (!grundbotschaft.isNullOrEmpty() || manplid != null) {
                return false
            }

            return NorlaniaApp.getCoreIfReady()?.messageFactory?.listMassnahmenByUuid(uuid).isNullOrEmpty()
        }

        // Without a uuid, only the server id decides.
        return manplid == null
    }

    /**
     * Null comment and core message are sent as empty strings, while a missing evaluation date
     * stays null. The timestamp falls back from the change date to the creation date, then to "".
     * mid prefers the last editor's id and falls back to the author's.
     */
    fun jsonForUpload(massnahmenListe: List<Massnahme>): String =
            Gson().toJson(
                PlanungForJson(
                        manplid = manplid?.get()?.toInt(),
                        uuid = uuid?.toString(),
                        kommentar = kommentar ?: "",
                        evaluieren_am_isodate = evaluationDatum,
                        isots = letzteÄnderung ?: seit ?: "",
                        mid = letzterBearbeiterMid.idToString()?.toInt() ?: autorMid.idToString()?.toInt(),
                        grundbotschaft = grundbotschaft ?: "",
                        massnahmen = massnahmenListe.map(Massnahme::massnahmeForJson)
                )
        )

    /**
     * Reads the values in exactly the order writeToParcel writes them. The first value is the
     * local id, possibly null. The uuid string is parsed back, and any non-zero byte means
     * geändert.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readString()?.let { UUID.fromString(it) },
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    // Restores the local database id together with the data fields
    private constructor(
        id: Long?,
        manplid: BackendId?,
        uuid: UUID?,
        kid: BackendId?,
        neukundenUuid: String?,
        autorMid: BackendId?,
        erstelltVon: String?,
        seit: String?,
        letzterBearbeiterMid: BackendId?,
        letzterBearbeiter: String?,
        letzteÄnderung: String?,
        kommentar: String?,
        grundbotschaft: String?,
        evaluationDatum: String?,
        geändert: Boolean
    ) : this(
        manplid,
        uuid,
        kid,
        neukundenUuid,
        autorMid,
        erstelltVon,
        seit,
        letzterBearbeiterMid,
        letzterBearbeiter,
        letzteÄnderung,
        kommentar,
        grundbotschaft,
        evaluationDatum,
        geändert
    ) {
        // The primary constructor cannot take the id, so it is set afterwards to survive the
        // parcel round trip.
        setId(id)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue accepts a null id, which the reader's nullable Long cast expects.
        parcel.writeValue(id())
        parcel.writeParcelable(manplid, flags)
        parcel.writeString(uuid?.toString())
        parcel.writeParcelable(kid, flags)
        parcel.writeString(neukundenUuid)
        parcel.writeParcelable(autorMid, flags)
        parcel.writeString(erstelltVon)
        parcel.writeString(seit)
        parcel.writeParcelable(letzterBearbeiterMid, flags)
        parcel.writeString(letzterBearbeiter)
        parcel.writeString(letzteÄnderung)
        parcel.writeString(kommentar)
        parcel.writeString(grundbotschaft)
        parcel.writeString(evaluationDatum)
        parcel.writeByte(if (geändert) 1 else 0)
    }

    /**
     * No file descriptors are written to the parcel.
     */
    override fun describeContents() = 0

    /**
     * Gson uses these property names as JSON keys, so names such as evaluieren_am_isodate appear
     * verbatim in the upload.
     */
    class PlanungForJson(
            val manplid: Int?,
            val uuid: String?,
            val kommentar: String,
            val evaluieren_am_isodate: String?,
            var isots: String,
            val mid: Int?,
            var grundbotschaft: String,
            val massnahmen: List<Massnahme.MassnahmeForJson>
    )

    /**
     * Shape of a server response: the plan's server id and its measures.
     */
    data class MassnahmepanungFromServerJson(
        val manplid: Int,
        val massnahmen: List<Massnahme.MassnahmeFromServerJson>
    )
}

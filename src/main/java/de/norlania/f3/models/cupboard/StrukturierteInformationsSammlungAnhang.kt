/*
 * Models a SIS attachment both locally and on the server. Factories build it from server data,
 * from newly taken photos or from a scanned plan; jsonForUpload turns it into the upload body, and
 * fotosNachladen fetches missing photos by their backend ids. The Type enum maps the server token
 * to a content kind, photo or plan, which decides what the local and backend id arrays refer to.
 * The array fields get content-based equals and hashCode, because the data class defaults would
 * compare arrays by reference.
 */
package de.norlania.f3.models.cupboard

import android.content.Context
import app.core.StateService
import app.helpers.CinHelper
import app.util.DateHelper
import com.google.gson.Gson
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.idToString
import de.norlania.state.app.NorlaniaApp
import net.dorraro.Services

/**
 * An attachment of a SIS: photos (datenLokaleIds are SisAnhangFoto ids) or a medication plan
 * (datenLokaleIds are MediPlanErfassung ids). The backend ids are the photos' or the plan's ids.
 */
data class StrukturierteInformationsSammlungAnhang(
    var sisaid: BackendId? = null,
    var sammlungLokaleId: Long? = null,
    var sisid: BackendId? = null,
    var type: Type? = null,
    var seit: String? = null,
    var erstelltVon: String? = null,
    var mid: BackendId? = null,
    var datenLokaleIds: Array<Long> = arrayOf(),
    var datenBackendIds: Array<BackendId> = arrayOf()
) : BaseFieldsIdTimestamp() {

    enum class ContentType { FOTO, MEDIPLAN }

    /**
     * Each type carries the token the server sends and receives, a display title and the kind of
     * content its data ids point to.
     */
    enum class Type(val token: String, val title: String, val contentType: ContentType) {
        KUNDENFOTO("kundenfoto", "Kundenfoto", ContentType.FOTO),
        MEDIKATIONSPLAN("medikationsplan", "Medikationsplan", ContentType.MEDIPLAN);

        /**
         * fromToken matches the token or the constant name, ignoring case, and throws
         * NoSuchElementException when neither matches. fromOrdinal throws for an index outside
         * 0..1, for example 2.
         */
        companion object {
            @JvmStatic
            fun fromToken(token: String): Type =
                values().first { it.token.equals(token, true) || it.name.equals(token, true) }

            @JvmStatic
            fun fromOrdinal(ordinal: Int): Type = values()[ordinal]
        }
    }

    /** The server's answer to an upload. */
    data class SisAnhangFromServerJson(val veid: String?)

    /**
     * Upload shape in which every field is a non-null string, so jsonForUpload puts an empty
     * string in place of each unset value.
     */
    private data class AnhangForJson(val sisid: String, val typ: String, val seit: String, val mid: String,
                                     val erstelltVon: String, val daten: List<String>)

    /**
     * The creation time, and the creator's name when there is one.
     */
    fun erstelltInfo(context: Context): String {
        /**
         * A missing seit leaves the text empty; otherwise the parsed timestamp is formatted as a
         * relative time.
         */
        var info = seit?.let { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(it)) } ?: ""
        /**
         * A blank creator name is skipped, so the result is then the time alone.
         */
        if (!erstelltVon.isNullOrBlank()) {
            info = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), info, erstelltVon)
        }
        return info
    }

    fun jsonForUpload(): String = Gson().toJson(AnhangForJson(
        sisid.idToString() ?: "",
        type?.token ?: "",
        seit ?: "",
        mid.idToString() ?: "",
        erstelltVon ?: "",
        datenBackendIds.map { it.get() }))

    /**
     * True when every photo known to the backend is stored locally.
     */
    fun alleFotosGeladen(): Boolean = datenLokaleIds.size >= datenBackendIds.size

    /**
     * Fetches the backend photos that are not stored yet; each one is stored and its local id
     * added to this attachment (FotoNachladenCallback.Anhang).
     */
    fun fotosNachladen(coreAsync: StateService, fotoNachgeladenCallback: (Array<Long>) -> Unit) {
        // Without a ready core there is no DAO to check against, so nothing is fetched and the
        // callback is never invoked.
        val dao = NorlaniaApp.getCoreIfReady()?.messageFactory ?: return
        // Only ids without a locally stored SisAnhangFoto are requested, with one connect call
        // each. For example, with three backend ids of which one is already stored, two requests
        // start.
        for (id in datenBackendIds.filter { dao.findSisAnhangFoto(it) == null }) {
            coreAsync.connect(id, FotoNachladenCallback.Anhang(id, this, fotoNachgeladenCallback))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StrukturierteInformationsSammlungAnhang) return false
        return sisaid == other.sisaid && sammlungLokaleId == other.sammlungLokaleId && sisid == other.sisid &&
                type == other.type && seit == other.seit && erstelltVon == other.erstelltVon && mid == other.mid &&
                datenLokaleIds.contentEquals(other.datenLokaleIds) && datenBackendIds.contentEquals(other.datenBackendIds)
    }

    /**
     * Hashes only a subset of the fields that equals compares, which keeps equal objects at equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = sisaid?.hashCode() ?: 0
        result = 31 * result + (sisid?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (seit?.hashCode() ?: 0)
        result = 31 * result + datenLokaleIds.contentHashCode()
        result = 31 * result + datenBackendIds.contentHashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun vomServer(sisaid: BackendId, sisid: BackendId, type: Type, seit: String, erstelltVon: String,
                      mid: BackendId, vararg datenBackendIds: BackendId) =
            StrukturierteInformationsSammlungAnhang(
                sisaid = sisaid,
                sisid = sisid,
                type = type,
                seit = seit,
                erstelltVon = erstelltVon,
                mid = mid,
                datenBackendIds = arrayOf(*datenBackendIds))

        /**
         * Photos just taken for the SIS with the local id sammlungLokaleId, by the current employee.
         */
        @JvmStatic
        fun neueFotos(fotoIds: Array<Long>, type: Type, sammlungLokaleId: Long, sisid: BackendId?) =
            neuerAnhang(type, sammlungLokaleId, sisid, fotoIds)

        /**
         * A scanned medication plan (the local MediPlanErfassung id) for the SIS.
         */
        @JvmStatic
        fun neuerMediplan(mediplanErfassungId: Long, sammlungLokaleId: Long, sisid: BackendId?) =
            neuerAnhang(Type.MEDIKATIONSPLAN, sammlungLokaleId, sisid, arrayOf(mediplanErfassungId))

        /**
         * Shared by both creation factories; it stamps the current network time and the logged-in
         * employee's formatted name and id. When the core or the employee is unavailable, let
         * still runs with null, so the name and the employee id are built from empty strings.
         */
        private fun neuerAnhang(type: Type, sammlungLokaleId: Long, sisid: BackendId?, datenLokaleIds: Array<Long>) =
            NorlaniaApp.getCoreIfReady()?.employee.let { mitarbeiter ->
                StrukturierteInformationsSammlungAnhang(
                    sammlungLokaleId = sammlungLokaleId,
                    sisid = sisid,
                    type = type,
                    seit = DateHelper.formatDate(Services.getNetworkStatus().currentMillis()),
                    erstelltVon = mitarbeiter?.let { CinHelper.formatName(it) } ?: "",
                    mid = BackendId(mitarbeiter?.mid ?: ""),
                    datenLokaleIds = datenLokaleIds)
            }
    }
}

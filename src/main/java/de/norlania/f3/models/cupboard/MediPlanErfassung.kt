package de.norlania.f3.models.cupboard

import app.core.StateService
import com.google.gson.Gson
import de.norlania.f3.models.BackendId
import de.norlania.mediplan.models.dalretor.Dalretor
import de.norlania.mediplan.models.medikationsplan.MediPlan
import de.norlania.state.app.NorlaniaApp

/**
 * A customer's medication plan as stored locally: either scanned (the plan, kept as JSON, and its
 * medications), received from the server, or taken as photos of the paper plan.
 */
data class MediPlanErfassung(
        var mplid: BackendId? = null,
        var kid: BackendId? = null,
        var mediPlanJson: String? = null,
        var medikationen: Array<Dalretor> = arrayOf(),
        var zeit: String? = null,
        var lokaleFotoIds: Array<Long> = arrayOf(),
        var backendFotoIds: Array<BackendId> = arrayOf(),
        var istMediplanFoto: Boolean = false,
        var geändert: Boolean = false
) : BaseFieldsIdTimestamp() {

    /**
     * The stored plan, or null for a photo capture or a deleted plan.
     */
    fun mediplan(): MediPlan? = mediPlanJson?.let { Gson().fromJson(it, MediPlan::class.java) }

    /**
     * Null without a plan; otherwise true once every medication with a PZN carries its drug data.
     */
    fun pznAufgelöst(): Boolean? = mediplan()?.let { plan ->
        plan.seiten.all { seite -> seite.gruppen.all { gruppe -> gruppe.medikamente.all { it.pzn == null || it.medicine != null } } }
    }

    /**
     * True when every photo known to the backend is stored locally.
     */
    fun alleFotosGeladen(): Boolean = lokaleFotoIds.size >= backendFotoIds.size

    /**
     * Fetches the backend photos that are not stored yet; FotoNachladenCallback stores each one and
     * reports the local ids.
     */
    fun fotosNachladen(coreAsync: StateService, fotoNachgeladenCallback: (Array<Long>, Boolean) -> Unit) {
        val dao = NorlaniaApp.getCoreIfReady()?.messageFactory ?: return
        for (id in backendFotoIds.filter { dao.findMediplanFoto(it) == null }) {
            coreAsync.connect(id, FotoNachladenCallback(id, this, fotoNachgeladenCallback))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediPlanErfassung) return false
        return mplid == other.mplid && kid == other.kid && mediPlanJson == other.mediPlanJson &&
                medikationen.contentEquals(other.medikationen) && zeit == other.zeit &&
                lokaleFotoIds.contentEquals(other.lokaleFotoIds) &&
                backendFotoIds.contentEquals(other.backendFotoIds) &&
                istMediplanFoto == other.istMediplanFoto && geändert == other.geändert
    }

    override fun hashCode(): Int {
        var result = mplid?.hashCode() ?: 0
        result = 31 * result + (kid?.hashCode() ?: 0)
        result = 31 * result + (mediPlanJson?.hashCode() ?: 0)
        result = 31 * result + medikationen.contentHashCode()
        result = 31 * result + (zeit?.hashCode() ?: 0)
        result = 31 * result + lokaleFotoIds.contentHashCode()
        result = 31 * result + backendFotoIds.contentHashCode()
        return result
    }

    companion object {
        /**
         * A plan received from the server. Its medications are built from the plan.
         */
        @JvmStatic
        @JvmOverloads
        fun vomServer(mplid: BackendId, kid: BackendId?, mediplan: MediPlan?, zeit: String,
                      backendFotoIds: Array<BackendId> = arrayOf()) = MediPlanErfassung(
                mplid = mplid,
                kid = kid,
                mediPlanJson = mediplan?.let { Gson().toJson(it) },
                medikationen = mediplan?.zuMedikationen(NorlaniaApp.getInstance())?.toTypedArray() ?: arrayOf(),
                zeit = zeit,
                backendFotoIds = backendFotoIds,
                istMediplanFoto = backendFotoIds.isNotEmpty())

        /**
         * A plan scanned on the device; it is marked changed so that it is uploaded.
         */
        @JvmStatic
        fun ausScan(kid: BackendId, medikationen: List<Dalretor>, plan: MediPlan, zeit: String) = MediPlanErfassung(
                kid = kid,
                mediPlanJson = Gson().toJson(plan),
                medikationen = medikationen.toTypedArray(),
                zeit = zeit,
                geändert = true)

        /**
         * Photos of the paper plan taken on the device; the photos are uploaded on their own.
         */
        @JvmStatic
        fun ausFotos(kid: BackendId, zeit: String, lokaleFotoIds: Array<Long>) = MediPlanErfassung(
                kid = kid,
                zeit = zeit,
                lokaleFotoIds = lokaleFotoIds,
                istMediplanFoto = true,
                geändert = true)
    }
}

/*
 * Turns the values a note screen puts into a Bundle under fixed KEY_ strings into stored notes,
 * event log entries and handover book entries. Each public entry point returns at once on a null
 * bundle. Writes go through the core's messageFactory DAO and only happen when
 * NorlaniaApp.getCoreIfReady() yields a core. handleSave updates or adds an event log entry,
 * exportNote builds or edits a note through buildNote and writeNote, and saveHandoverEntry writes
 * a handover entry and then triggers closing and uploading.
 */
package app.helpers

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import net.dorraro.Services
import app.util.DateHelper
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.io.CupboardDao
import de.norlania.f3.io.NorlaniaSimpleStorage
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.TaetigkeitsId
import de.norlania.f3.sync.NotizUploadWorker

object NoteBundleHelper {

    /**
     * When the core is not ready, both helpers fall back to an empty id and an empty name.
     */
    private fun currentUserBackendId() = BackendId(NorlaniaApp.getCoreIfReady()?.employee?.mid.orEmpty())

    private fun currentUserName() = NorlaniaApp.getCoreIfReady()?.let { CinHelper.nameOf(it.employee) }.orEmpty()

    /**
     * Speichert einen neuen Eintrag im Ereignisverlauf einer vorhandenen Notiz.
     */
    private fun saveNewNote(bundle: Bundle) {
        // Throws if KEY_NOTIZ is missing or the note has no id. The entry is built whether or not
        // the core is ready.
        val notiz = bundle.getParcelable<Notiz>("KEY_NOTIZ")!!
        val bemerkung = bundle.getString("KEY_BEMERKUNG").orEmpty()
        val kategorien = bundle.getParcelableArrayList<Katalogeintrag>("KEY_KATEGORIEN").orEmpty()

        val eintrag = EreignisVerlaufEintrag.neuerEintrag(
            notiz.id()!!.toLong(), notiz.ntzid,
            currentUserBackendId(), currentUserName(),
            DateHelper.formatDate(Services.getClock().currentTimeMillis()),
            bemerkung, kategorien.toTypedArray()
        )
        // The note's bis value is updated before the entry is inserted. Without a ready core,
        // neither happens.
        NorlaniaApp.getCoreIfReady()?.messageFactory?.let { dao ->
            updateBis(dao, notiz, bundle.getString("KEY_BIS"))
            dao.insertEreignisVerlaufEintrag(eintrag)
        }
    }

    /**
     * Inserts the note from buildNote and records the returned id in storage. When buildNote only
     * edited an existing note, it returns null, so nothing is inserted or recorded. With btnValue
     * set, closeNotizen is called with the current time and pending uploads are queued.
     */
    private fun writeNote(bundle: Bundle, storage: NorlaniaSimpleStorage, btnValue: Boolean) {

        val messageFactory = NorlaniaApp.getCoreIfReady()?.messageFactory ?: return
        val note: Notiz = buildNote(bundle) ?: return

        val id = messageFactory.insertNotiz(note)
        storage.addNursingReportId(id)

        if (btnValue) {
            messageFactory.closeNotizen(DateHelper.formatDate(Services.getClock().currentTimeMillis()))
            NotizUploadWorker.enqueuePendingUploads()
        }
    }

    /**
     * Aktualisiert einen existierenden Eintrag im Ereignisverlauf und die entsprechende Notiz.
     */
    private fun updateLogEntry(bundle: Bundle) {
        // Returns without an event log entry. Otherwise the entry's description and categories are
        // overwritten, and missing values become empty.
        val verlaufsEintrag = bundle.getParcelable<EreignisVerlaufEintrag>("KEY_VERLAUFEINTRAG") ?: return

        verlaufsEintrag.beschreibung = bundle.getString("KEY_BEMERKUNG") ?: ""
        verlaufsEintrag.kategorien = (bundle.getParcelableArrayList<Katalogeintrag>("KEY_KATEGORIEN")
            ?: emptyList()).toTypedArray()

        NorlaniaApp.getCoreIfReady()?.messageFactory?.let { dao ->
            val notiz = bundle.getParcelable<Notiz>("KEY_NOTIZ")!!
            updateBis(dao, notiz, bundle.getString("KEY_BIS"))
            dao.insertEreignisVerlaufEintrag(verlaufsEintrag)
        }
    }

    /**
     * Stores the note only when bis changes. A non-null value marks the note for transmission and
     * null clears the mark, so changing "X" to null stores it with zuÜbertragen false.
     */
    private fun updateBis(messageFactory: CupboardDao, notiz: Notiz, value: String?) {
        if (notiz.bis == value) return
        notiz.bis = value
        notiz.zuÜbertragen = value != null
        messageFactory.insertNotiz(notiz)
    }

    /**
     * Erstellt eine [Notiz] aus einem Änderungsbundle oder aktualisiert die darin enthaltene
     * vorhandene Notiz (dann ist das Ergebnis null).
     */
    private fun buildNote(bundle: Bundle): Notiz? {
        // A missing event type means a care report. A new note becomes Notiz.neuerPflegebericht,
        // and an edited note gets bis set to ABZUSCHLIESSEN.
        val ereignis = bundle.getParcelable<Katalogeintrag?>("KEY_EREIGNISTYP")
        val bemerkung = bundle.getString("KEY_BEMERKUNG") ?: ""
        // A blank duration becomes null. A non-numeric one throws NumberFormatException at toInt
        // below.
        val dauer = bundle.getString("KEY_DAUER").nullIfBlank()
        val subtyp = bundle.getParcelable<Katalogeintrag?>("KEY_ART")
        val aufgetreten = bundle.getString("KEY_DATE_TIME").nullIfBlank()
        val notiz = bundle.getSerializable("KEY_NOTIZ") as? Notiz
        val kategorien = bundle.getParcelableArrayList<Katalogeintrag>("KEY_KATEGORIEN") ?: emptyList()

        // Wenn kein Ereignis gesetzt ist, ist das Ereignis abzuschließen
        val bis = if (ereignis == null) "ABZUSCHLIESSEN" else bundle.getString("KEY_BIS")
        // Without a ready core the result is null, so writeNote stores nothing.
        val core = NorlaniaApp.getCoreIfReady() ?: return null
        val messageFactory = core.messageFactory

        // Only this branch returns a fresh note for writeNote to insert. The edit branch stores
        // the note itself and returns null.
        return if (notiz == null) {
            val now = Services.getClock().currentTimeMillis()

            if (ereignis != null) {
                Notiz.neuesEreignis(
                    bundle.getParcelable<BackendId>("KEY_KID"),
                    currentUserBackendId(),
                    bundle.getString("KEY_NEUKUNDE_UUID"),
                    bundle.getParcelable<TaetigkeitsId>("KEY_TID")?.planungsTid,
                    bundle.getString("KEY_REFTIME"),
                    dauer?.toInt(),
                    aufgetreten,
                    ereignis.kurzbezeichner,
                    ereignis.id,
                    subtyp?.kurzbezeichner,
                    subtyp?.id,
                    currentUserName(),
                    DateHelper.formatDate(now),
                    bemerkung,
                    bis,
                    kategorien.toTypedArray(),
                    core.preview.dienste().firstOrNull()?.name
                )
            } else {
                Notiz.neuerPflegebericht(
                    bundle.getParcelable<BackendId>("KEY_KID"),
                    currentUserBackendId(),
                    bundle.getString("KEY_NEUKUNDE_UUID"),
                    bundle.getParcelable<TaetigkeitsId>("KEY_TID")?.planungsTid,
                    bundle.getString("KEY_REFTIME"),
                    currentUserName(),
                    DateHelper.formatDate(now),
                    bemerkung,
                    kategorien.toTypedArray(),
                    core.preview.dienste().firstOrNull()?.name
                )
            }
        } else {
            // Every editable field is replaced from the bundle, so missing event type or subtype
            // clears those fields. The note is marked for transmission before it is stored.
            notiz.bemerkung = bemerkung
            notiz.ereignisTyp = ereignis?.kurzbezeichner
            notiz.ereignisTypId = ereignis?.id
            notiz.ereignisSubTyp = subtyp?.kurzbezeichner
            notiz.ereignisSubTypId = subtyp?.id
            notiz.kategorien = kategorien.toTypedArray()
            notiz.bis = bis
            notiz.dauer = dauer?.toInt()
            notiz.aufgetreten = aufgetreten
            notiz.zuÜbertragen = true
            messageFactory?.insertNotiz(notiz)
            null
        }
    }

    /**
     * A bundle carrying an event log entry takes the update path. Otherwise a new entry is added
     * to the note.
     */
    fun handleSave(bundle: Bundle?) {
        bundle ?: return

        if (null != bundle.getParcelable<Parcelable>("KEY_VERLAUFEINTRAG")) {
            updateLogEntry(bundle)
        } else {
            saveNewNote(bundle)
        }
    }

    fun exportNote(bundle: Bundle?, context: Context?) {
        bundle ?: return
        context ?: return

        // Closing and uploading happen only in beta builds. A context that is not a
        // BildseiteActivity counts as not paused, because the as? cast yields null and null !=
        // true.
        val buttonOn = NorlaniaApp.isBetaBuild() && (context as? BildseiteActivity)?.isPaused != true

        val storage = NorlaniaSimpleStorage(context)
        writeNote(bundle, storage, buttonOn)
    }

    fun saveHandoverEntry(bundle: Bundle?) {
        bundle ?: return

        val text = bundle.getString("KEY_BEMERKUNG") ?: ""
        val kundenbezug = bundle.getBoolean("KEY_KUNDENBEZUG")
        // Customer id and new-customer UUID are kept only for customer-related entries. KEY_TID
        // reads as 0 when absent.
        val kid = if (kundenbezug) bundle.getParcelable<BackendId>("KEY_KID") else null
        val neukunde = if (kundenbezug) bundle.getString("KEY_NEUKUNDE_UUID") else null
        val tId = bundle.getInt("KEY_TID")
        val refTime = bundle.getString("KEY_REFTIME")
        val categories = (bundle.getParcelableArrayList<Katalogeintrag>("KEY_KATEGORIEN")
            ?: emptyList()).toTypedArray()

        // Without a ready core nothing is stored. The area list is empty when the order's area id
        // equals BackendId.EMPTY, and otherwise holds that one id.
        NorlaniaApp.getCoreIfReady()?.let { core ->
            val bereichId = BackendId(core.order.bereich.id)

            core.messageFactory.insertNotiz(
                Notiz.neuerÜbergabebuchEintrag(
                    kid, currentUserBackendId(), currentUserName(), neukunde,
                    tId, refTime, DateHelper.formatDate(Services.getClock().currentTimeMillis()),
                    text, categories,
                    if (bereichId == BackendId.EMPTY) emptyArray() else arrayOf(bereichId),
                    tourname = core.preview.dienste().firstOrNull()?.name
                )
            )
            // After the insert, handover entries are closed and pending uploads are queued.
            core.messageFactory.closeUebergabebuchEintraege()
            NotizUploadWorker.enqueuePendingUploads()
        }
    }
}

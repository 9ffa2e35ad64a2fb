package de.norlania.f3.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.log.Logger
import de.norlania.f3.io.DefaultNorlaniaCommunicator
import de.norlania.f3.io.NorlaniaIo
import de.norlania.f3.io.NorlaniaStorage
import de.norlania.f3.io.SchulungsNorlaniaCommunicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Abstrakte Basisklasse für alle Worker, die Daten mit dem Server synchronisieren.
 *
 * [getNorlaniaIo] erzeugt den [NorlaniaIo]-Zugriff.
 *
 * Companion-Object stellt Logging und Diagnose-Methoden bereit, die soweit möglich von allen
 * Worker-Klassen genutzt werden sollten.
 */
abstract class SyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object SyncScheduler {

        /**
         * Erzeugt einen neuen [NorlaniaIo]-Zugriff zum Lesen und Schreiben in verschiedene Quellen.
         */
        @JvmStatic
        protected fun getNorlaniaIo(): NorlaniaIo {
            // Each call builds a fresh NorlaniaIo with new storage and communicator instances, so
            // callers share no state through it.
            return NorlaniaIo(
                NorlaniaStorage(),
                DefaultNorlaniaCommunicator(),
                SchulungsNorlaniaCommunicator()
            )
        }

        /**
         * Loggt das Einreihen des WorkRequests.
         */
        @JvmStatic
        protected fun logEnqueuing(logSource: String, identifier: String, policy: ExistingWorkPolicy) {
            // Only these four policies are logged. Any other value returns without logging
            // anything.
            val existingPolicy = when (policy) {
                ExistingWorkPolicy.REPLACE -> ", possibly cancelling existing work"
                ExistingWorkPolicy.KEEP -> ", if not already existent"
                ExistingWorkPolicy.APPEND -> ", possibly appending to existing work"
                ExistingWorkPolicy.APPEND_OR_REPLACE -> ", possibly appending to existing work or creating new one"
                else -> return
            }
            // All lifecycle entries use debug level 3, so one verbosity threshold shows or hides
            // them together.
            Logger.getLogger()
                .debug(3, logSource, "Enqueuing work with id $identifier$existingPolicy")
        }

        /**
         * Loggt das Beenden des WorkRequests (erfolgreich oder nicht).
         *
         * Ein optionaler Grund (z.B. die Server-Antwort) kann im [reason]-Parameter übergeben werden.
         *
         * Wenn [reason] nicht angegeben wird, wird nur ein Einzeiler geloggt.
         *
         * Nutze dies wann immer möglich.
         */
        @JvmStatic
        @JvmOverloads
        protected fun logEnded(
            logSource: String,
            identifier: String?,
            status: Result,
            reason: String? = null
        ) {
            // The else branch covers any Result subtype other than these three.
            val resultString = when (status) {
                is Result.Failure -> "Failure"
                is Result.Retry -> "Retry"
                is Result.Success -> "Success"
                else -> "Status unknown"
            }
            // Without a reason, the entry stops after the status, so routine completions stay on
            // one short line.
            if (reason == null) {
                Logger.getLogger()
                    .debug(3, logSource, "Ended work with id $identifier. ($resultString)")
            } else {
                Logger.getLogger()
                    .debug(
                        3,
                        logSource,
                        "Ended work with id $identifier. ($resultString) Reason: $reason"
                    )
            }
        }

        /**
         * Loggt, dass der Worker startet.
         */
        @JvmStatic
        protected fun logStarting(logSource: String, identifier: String) {
            Logger.getLogger()
                .debug(3, logSource, "Starting work with id $identifier")
        }

        /**
         * Startet alle Upload-Worker manuell.
         */
        fun manuallyRunAllUploadWorkers() {
            // This runs on Dispatchers.Default in a new, unowned scope and returns immediately.
            // The enqueue calls run one after another, so an exception in one skips every later
            // worker type.
            CoroutineScope(Dispatchers.Default).launch {
                FehlerberichtUploadWorker::Companion.get().enqueueIfOpenReports()
                BuchungUploadWorker::Companion.get().scheduleUpload()
                RisikoUploadWorker.companion.enqueuePending()
                RisikoVerlaufEintragUploadWorker.companion.enqueuePending()
                NotizUploadWorker.enqueuePendingUploads()
                EreignisVerlaufEintragUploadWorker::Companion.get().enqueuePendingEntries()
                WundeUploadWorker.companion.enqueueAllPending()
                WundverlaufEintragUploadWorker.companion.enqueueAllPending()
                WundfotoUploadWorker.companion.enqueueAllPending()
                StrukturierteInformationsSammlungUploadWorker.companion.enqueuePending()
                StrukturierteInformationsSammlungAnhangUploadWorker.companion.enqueuePending()
                MediPlanErfassungUploadWorker.companion.enqueueAll()
                SisAnhangFotoUploadWorker.companion.enqueuePending()
                MassnahmenPlanungUploadWorker.companion.enqueueAll()
                MediplanFotoUploadWorker.companion.enqueueAll()
                LeistungsnachweisUploadWorker.companion.enqueueAll()
                SchulungsumfrageUploadWorker.enqueueAllUploads()
            }
        }

        /**
         * Gibt immer den gleichen [WorkManager] zurück.
         */
        @JvmStatic
        protected fun getWorkManager(): WorkManager {
            // The parameterless getInstance relies on WorkManager having been initialized for the
            // process beforehand.
            return WorkManager.getInstance()
        }

        fun schedule() = manuallyRunAllUploadWorkers()

        fun scheduleSync() = manuallyRunAllUploadWorkers()

        fun syncNow() = manuallyRunAllUploadWorkers()

        @JvmStatic
        protected fun getIo(): NorlaniaIo = getNorlaniaIo()

        @JvmStatic
        protected fun io(): NorlaniaIo = getNorlaniaIo()

        @JvmStatic
        protected fun workManager(): WorkManager = getWorkManager()

        @JvmStatic
        protected fun logStart(logSource: String, identifier: String) = logStarting(logSource, identifier)

        @JvmStatic
        protected fun logEnqueue(logSource: String, identifier: String, policy: ExistingWorkPolicy) =
            logEnqueuing(logSource, identifier, policy)
    }
}

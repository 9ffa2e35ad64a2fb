/*
 * Uploads locally stored training surveys through WorkManager. enqueueAllUploads enqueues one
 * unique, network-constrained request per stored survey, carrying its id as "local_id". doWork
 * picks that survey from the cupboard store, sends its JSON through gibAntwort and deletes it
 * after a non-blank server answer. Whether the store still holds the survey decides between
 * success and retry.
 */
package de.norlania.f3.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.core.AppSettings
import app.helpers.CupboardOpener
import net.dorraro.Services
import app.policy.AndroidDevice
import app.log.Logger
import app.http.HttpClient
import app.http.HttpConfig
import app.http.HttpConnection
import app.http.HttpMessage
import app.util.ValueUtils
import de.norlania.core.app.Config
import de.norlania.f3.io.NorlaniaCupboard
import de.norlania.f3.models.cupboard.Schulungsumfrage
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Worker zur Synchronisation/Übertragung der Schulungsumfrage-Daten.
 */
class SchulungsumfrageUploadWorker(context: Context, params: WorkerParameters) :
    SyncWorker(context, params) {

    /**
     * Holds the enqueue side, which uses the SyncWorker companion's helpers for storage, logging
     * and the WorkManager.
     */
    companion object SchulungsumfrageEnqueuer {
        /**
         * Repeated calls add no second request for a survey whose work is still unfinished,
         * because each request is enqueued with KEEP under a per-survey name.
         */
        fun enqueueAllUploads() {
            val alleSchulungsumfragen =
                getNorlaniaIo().getDatabase().listSchulungsumfragen()
            for (schulungsumfrage in alleSchulungsumfragen) {
                enqueueUploadRequest(schulungsumfrage)
            }
        }

        private fun enqueueUploadRequest(schulungsumfrage: Schulungsumfrage) {
            val constraintsBuilder = Constraints.Builder()
            // Network is constrained to non-roaming only when roaming transfers are disabled.
            // Otherwise any connected network is required.
            if (!Config.getBoolean(AppSettings.transferBookingsOnRoaming)) {
                constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_ROAMING)
            } else {
                constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED)
            }
            val constraints = constraintsBuilder.build()
            // Backoff is linear, so with an interval of 60,000 ms the retries wait about 60 s, 120
            // s, 180 s and so on, while the first attempt waits 20 s after enqueueing.
            val schulungsumfrageUploadWorkRequest =
                OneTimeWorkRequest.Builder(SchulungsumfrageUploadWorker::class.java)
                    .setInputData(Data.Builder().putLong("local_id", schulungsumfrage.id()).build())
                    .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        Config.getLong(AppSettings.bookingTransferInterval),
                        TimeUnit.MILLISECONDS
                    )
                    .setConstraints(constraints)
                    .setInitialDelay(20, TimeUnit.SECONDS)
                    .build()
            // The same name serves as log id and unique work name; id 42 gives
            // "SCHULUNGSUMFRAGE_UPLOAD_42".
            val logIdentifier = uploadWorkName(schulungsumfrage.id())
            logEnqueuing(
                "SchulungsumfragUploadWorker.enqueueUploadRequest",
                logIdentifier,
                ExistingWorkPolicy.KEEP
            )
            getWorkManager().enqueueUniqueWork(
                logIdentifier,
                ExistingWorkPolicy.KEEP,
                schulungsumfrageUploadWorkRequest
            )
        }

        /**
         * A null id is appended as the text "null".
         */
        private fun uploadWorkName(schulungsumfrageId: Long?): String {
            return "SCHULUNGSUMFRAGE_UPLOAD_" + schulungsumfrageId
        }
    }

    /**
     * URL des Servers, auf den Schulungsumfragen hochgeladen werden.
     */
    private val serverUrl =
        Config.registerKeyWithDefault(
            "Schulungsumfrage-Url",
            "https://partner.server.example/mobil/schulungsumfrage",
            ""
        )

    /**
     * Returns true for any response with visible content; the content itself is not checked, so
     * any non-blank answer leads to deletion in doWork.
     */
    private fun sendeUmfrage(schulungsumfrage: Schulungsumfrage): Boolean {
        val json = schulungsumfrage.schulungsumfrageJson()
        val serverAntwort = gibAntwort(json.byteInputStream(charset = Charsets.UTF_8))
        Logger.getLogger().debug(
            0,
            "SchulungsumfragUploadWorker.sendeUmfrage",
            "Schulungsumfrage verschickt. Serverantwort: $serverAntwort"
        )
        // The predicate strips every character up to and including the space, so a body of only
        // line breaks, tabs or spaces counts as empty.
        val isBlank = serverAntwort.trim { it <= ' ' }.isEmpty()
        if (isBlank) {
            Logger.getLogger().info(
                0,
                "SchulungsumfragUploadWorker.sendeUmfrage",
                "Leere Server-Antwort!"
            )
            return false
        }
        return true
    }

    /**
     * Omits the header when the value is null, empty or the literal "n/a".
     */
    private fun addHeader(m: HttpMessage, key: String, value: String) {
        var value = value
        value = ValueUtils.nullToEmpty(value)
        if (value.isNotEmpty() && "n/a" != value) {
            m.addHeader(key, value)
        }
    }

    /**
     * Sendet die Daten aus [erzeugeLesen] an den Server und gibt dessen Antwort zurück.
     */
    private fun gibAntwort(erzeugeLesen: InputStream): String {
        // The URL is read on every send, so a changed "Schulungsumfrage-Url" setting applies to
        // the next attempt.
        val url = Config.getString(serverUrl)
        val httpConfig =
            HttpConfig.create(Services.getNetworkInfo(), false, null)
        val httpClient: HttpClient = HttpConnection(httpConfig)
        // Collects the response body, which os.toString() later decodes with the platform's
        // default charset.
        val os = ByteArrayOutputStream()
        val httpMsg: HttpMessage = HttpMessage(
            url, Services.getNetworkStatus().getUptime(),
            null, os, erzeugeLesen, "text/plain", false
        )
        addHeader(
            httpMsg,
            "X-Norlania-Android-ID",
            Config.getString(AndroidDevice.androidIdSetting)
        )
        addHeader(httpMsg, "X-Norlania-Version", Services.getNetworkStatus().getName())
        addHeader(httpMsg, "X-Norlania-Variante", Config.getString(AppSettings.variant))
        httpClient.execute(httpMsg, httpConfig.timeoutMs)
        return os.toString()
    }

    override suspend fun doWork(): Result {
        // Opens the training store directly, while the enqueue side lists surveys through
        // getNorlaniaIo.
        val storage = CupboardOpener.open(
            NorlaniaCupboard.Database.NORLANIA3_SCHULUNG
        )
        // Without input data the id is -1, and the filter then keeps every stored survey.
        val localId = inputData.getLong("local_id", -1L)
        val gespeicherteUmfragen: Iterable<Schulungsumfrage> =
            storage.listSchulungsumfragen().filter { localId == -1L || it.id() == localId }
        logStarting("SchulungsumfragUploadWorker.doWork", "SCHULUNGSUMFRAGE_UPLOAD")
        // One run sends only the stored survey whose id was given at enqueue time (a run without
        // an id sends every stored survey). A failed send leaves that survey in place.
        for (schulungsumfrage in gespeicherteUmfragen) {
            // Surveys are sent one after another; a false result only skips the delete and the
            // loop continues with the next.
            if (sendeUmfrage(schulungsumfrage)) {
                // entfernen
                storage.deleteSchulungsumfrage(schulungsumfrage)
            }
        }
        // The run succeeds only once the store no longer holds the survey(s) it sends. Otherwise
        // WorkManager retries with the backoff set at enqueue time.
        val result: Result = if (storage.listSchulungsumfragen().none { localId == -1L || it.id() == localId }) {
            Result.success()
        } else {
            Result.retry()
        }
        logEnded("SchulungsumfragUploadWorker.doWork", "SCHULUNGSUMFRAGE_UPLOAD", result)
        return result
    }
}

package app.core

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.whenStarted
import app.http.HttpException
import app.log.Logger
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.io.CupboardDao
import de.norlania.f3.io.NorlaniaIo
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.Pflegeberatung
import de.norlania.f3.models.cupboard.PflegeberatungPdf
import de.norlania.f3.models.cupboard.WundFoto
import de.norlania.f3.models.cupboard.WundversorgungPdf
import de.norlania.f3.models.ui.PhotoUrl
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Encapsulates asynchronous operations with coroutines. Background work runs on
 * [Dispatchers.IO], callbacks are delivered once the bound lifecycle is started.
 */
class EntryService private constructor(
       private val lifecycle: Lifecycle,
       private val norlaniaIo: NorlaniaIo) {

    /**
     * The constructor is private. An instance must be bound to an activity or fragment lifecycle
     * through these factories.
     */
    companion object Factory {

        /**
         * @param activity the activity this [EntryService] is bound to
         */
        @JvmStatic
        fun forActivity(activity: AppCompatActivity, norlaniaIo: NorlaniaIo): EntryService {
            // All work and callbacks are tied to the activity's lifecycle scope.
            return EntryService(
                    lifecycle = activity.lifecycle,
                    norlaniaIo = norlaniaIo
            )
        }

        /**
         * @param fragment the fragment this [EntryService] is bound to
         */
        @JvmStatic
        fun forFragment(fragment: Fragment, norlaniaIo: NorlaniaIo): EntryService {
            // This uses the fragment's own lifecycle, not the lifecycle of its view.
            return EntryService(
                    lifecycle = fragment.lifecycle,
                    norlaniaIo = norlaniaIo
            )
        }
    }

    /**
     * The DAO is fetched from norlaniaIo on every call rather than cached in this service.
     */
    private fun accessStorage(): CupboardDao {
        return norlaniaIo.getDatabase()
    }

    /**
     * Prints a message when an error occurs while a coroutine is executed.
     * @param source the name of the coroutine/method from which the error was thrown
     * @param error the exception that was thrown
     */
    private fun logError(source: String, error: Exception) {
        // Only the exception message is logged, under a tag prefixed with "CoroutineCore.".
        Logger.getLogger().warn(18, "CoroutineCore.$source", "Fehler: ${error.message}")
    }


    /**
     * Lädt die Notizen herunter.
     *
     * @param mid die Id des Mandanten
     * @param kid die Id des Klienten
     * @param thirdId eine dritte Id
     * @param successCallback wird nach dem erfolgreichen Herunterladen der Notizen ausgeführt
     * @param failureCallback wird ausgeführt, wenn ein Fehler auftritt
     */
    private fun fetchNotes(
            mid: BackendId, kid: BackendId?, thirdId: BackendId?,
            successCallback: () -> Unit, failureCallback: () -> Unit) {
        lifecycle.coroutineScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    norlaniaIo.fetchNotizen(mid, kid, null, thirdId) {
                        lifecycle.coroutineScope.launch {
                            // fetchNotizen reports success through a plain callback, and
                            // whenStarted can only run inside a coroutine. A new coroutine is
                            // launched on the lifecycle scope so that successCallback waits until
                            // the lifecycle reaches STARTED.
                            lifecycle.whenStarted { successCallback() }
                        }
                    }
                }
            } catch (e: HttpException) {
                // Unlike logError, this logs the exception's string form rather than only its
                // message.
                Logger.getLogger().warn(18, "CoroutineCore.notizenNachladen", "Fehler: $e")
                // Only HttpException leads to failureCallback. Other exceptions are not caught
                // here.
                lifecycle.whenStarted { failureCallback() }
            }
        }
    }

    /**
     * Zählt die Wunden des Klienten mit ungelesenen Änderungen.
     *
     * @param mid die Id des Mandanten
     * @param kid die Id des Klienten
     * @param callback wird mit der ermittelten Anzahl ausgeführt
     */
    fun countUnreadWoundChanges(mid: BackendId, kid: BackendId, callback: (Int) -> Unit) {
        lifecycle.coroutineScope.launch {
            val result = withContext(Dispatchers.IO) {
                accessStorage().countUngeleseneWunden(mid, kid)
            }
            // The callback waits until the lifecycle is at least STARTED. If the lifecycle is
            // destroyed first, the scope is cancelled and the callback never runs.
            lifecycle.whenStarted {
                callback(result)
            }
        }
    }


    /**
     * Liest den Inhalt eines Pflegeberatung-PDFs aus dem Cache.
     *
     * @param pdfId Id des Pflegeberatungs-PDFs
     * @param successCallback wird mit dem Inhalt des Pflegeberatung-PDFs als Byte-Array ausgeführt
     * @param failureCallback wird aufgerufen, wenn das Pflegeberatung-PDF nicht im Cache gefunden wurde
     */
    fun loadCarePlanPdf(pdfId: BackendId, successCallback: (ByteArray) -> Unit,
                       failureCallback: () -> Unit) {
        lifecycle.coroutineScope.launch {
            withContext(Dispatchers.IO) {
                val file = File(NorlaniaApp.getInstance().applicationContext.cacheDir, PflegeberatungPdf.filename(pdfId))
                // A zero-length file is treated like a missing one. This method only reads the
                // cache and never downloads.
                if (file.exists() && file.length() > 0) {
                    val inStream = FileInputStream(file)
                    // The whole PDF is read into memory before it is handed to the callback.
                    val value = inStream.readBytes()
                    inStream.close()
                    lifecycle.whenStarted {
                        successCallback(value)
                    }
                } else {
                    lifecycle.whenStarted { failureCallback() }
                }
            }
        }
    }

    /**
     * Lädt die Verlaufsfoto-URLs einer Wunde und, falls eine Wund-Id angegeben ist,
     * die zugehörige Namenszuordnung aus der Datenbank.
     *
     * @param kid Id des Klienten
     * @param wid Id des Wundeintrags
     * @param successCallback wird mit der Liste der Fotos zur Wunde und einer Map zum Auflösen von Namen ausgeführt
     * @param failureCallback wird ausgeführt, wenn ein Fehler aufgetreten ist
     */
    fun loadWoundAttachments(kid: BackendId, wid: BackendId?,
                            successCallback: (List<PhotoUrl>, HashMap<BackendId, String>) -> Unit,
                            failureCallback: () -> Unit) {
        lifecycle.coroutineScope.launch {
            try {
                // Both collections are filled on the IO dispatcher and read only after withContext
                // has returned.
                val woundPhotos = ArrayList<PhotoUrl>()
                val idMap = HashMap<BackendId, String>()

                withContext(Dispatchers.IO) {
                    // Photo URLs are loaded even when wid is null. Only the name map depends on
                    // wid.
                    val verlaufPhotos = norlaniaIo.fetchVerlaufFotoUrls(kid, wid)
                    woundPhotos.addAll(verlaufPhotos)
                    // When wid is null, idMap is passed to the callback empty.
                    if(wid != null) {
                        idMap.putAll(accessStorage().getBackendNameMap(wid))
                    }
                }
                lifecycle.whenStarted {
                    successCallback(woundPhotos, idMap)
                }
            } catch (e: HttpException) {
                logError("wundAnhangDatenLaden", e)
                lifecycle.whenStarted { failureCallback() }
            }
        }
    }

    /**
     * Holt ein Wundfoto aus der Datenbank oder legt es dort neu an.
     *
     * @param wundFotoURL Id des Wundfotos
     * @param successCallback wird im Erfolgsfall mit dem WundFoto-Object ausgeführt
     * @param failureCallback wird ausgeführt, wenn das Laden des Wundfotos fehlgeschlagen ist
     */
    fun loadWoundPhoto(wundFotoURL: PhotoUrl, successCallback: (WundFoto) -> Unit, failureCallback: () -> Unit) {
        lifecycle.coroutineScope.launch {
            try {
                val wundFoto = withContext(Dispatchers.IO) {
                    // If thirdId is null, no lookup happens and a new WundFoto is always created
                    // and inserted.
                    var woundPhoto = wundFotoURL.thirdId?.let {
                        accessStorage().getWundFoto(it)
                    }
                    if (woundPhoto == null) {
                        // neuer Eintrag.
                        woundPhoto = WundFoto(wundFotoURL)
                        // A missing entry is stored immediately, so the next call with the same
                        // thirdId finds it.
                        accessStorage().insertWundFoto(woundPhoto)
                    }
                    woundPhoto
                }
                lifecycle.whenStarted {
                    successCallback(wundFoto)
                }
            } catch (e: HttpException) {
                logError("ladeWundFoto", e)
                lifecycle.whenStarted { failureCallback() }
            }
        }
    }


    /**
     * Holt das Wundversorgung-PDF zur Wunde ab.
     * Liegt das Wundversorgungsblatt im Cache, wird es direkt zurückgegeben.
     * Ansonsten wird es vom Server abgeholt, im Cache abgespeichert,
     * in der Datenbank gespeichert und zurückgegeben.
     *
     * @param pdfId die Id des PDF-Anhangs
     * @param successCallback callback wird im Erfolgsfall mit dem Dokument als ByteArray ausgeführt
     * @param failureCallback callback, wenn das Laden des Wundversorgungsblatts fehlgeschlagen ist
     */
    fun loadWoundSupplyPdf(pdfId: BackendId,
                           successCallback: (ByteArray) -> Unit,
                           failureCallback: () -> Unit) {
        lifecycle.coroutineScope.launch {
            try {
                val result: ByteArray = withContext(Dispatchers.IO) {

                    var file: File? = null
                    val pdf = accessStorage().getWundversorgungPdf(pdfId)
                    val fn = pdf?.filename()
                    if(pdf != null && fn != null) {
                        file = java.io.File(NorlaniaApp.getInstance().applicationContext.cacheDir, fn)
                    }
                    // The cache counts as a miss when there is no stored record, the record has no
                    // filename, or the file is missing or empty. In that case the PDF is
                    // downloaded again.
                    if(file == null ||  !file.exists() || file.length() == 0L) {
                        val outputStream = norlaniaIo.fetchWundversorgungPdf(pdfId)
                        val filename = WundversorgungPdf.filename(pdfId)
                        // The file is rewritten under the name derived from pdfId. This may differ
                        // from the filename stored in the record.
                        file = java.io.File(NorlaniaApp.getInstance().applicationContext.cacheDir, filename)
                        val fos = FileOutputStream(file)
                        fos.write(outputStream.toByteArray())
                        fos.close()
                        Logger.getLogger().debug(4, "CoroutineCore.ladeWundVersorgungPDF",
                                "Created file '$filename' with size ${file.length()} in cache")
                        // The record is saved only after the bytes are written. An IOException
                        // during writing leaves no record pointing at a partial download.
                        accessStorage().saveWundversorgungPdf(WundversorgungPdf(pdfId))
                    }
                    // file is non-null here. It either passed the check above or was just assigned
                    // in the download branch.
                    val inStream = FileInputStream(file!!)
                    val data = inStream.readBytes()
                    inStream.close()
                    data
                }
                lifecycle.whenStarted {
                    successCallback(result)
                }
            } catch (e: HttpException) {
                logError("ladeWundVersorgungPDF", e)
                lifecycle.whenStarted { failureCallback() }
            } catch(e: IOException) {
                logError("ladeWundVersorgungPDF", e)
                lifecycle.whenStarted { failureCallback() }
            }
        }
    }

    /**
     * Notizen nachladen.
     * @param mid die Id des Mandanten
     * @param kid die Id des Klienten
     * @param successCallback callback für den Erfolgsfall
     * @param failureCallback callback bei einem Fehlschlag
     */
    fun loadNotes(mid: BackendId, kid: BackendId, successCallback: () -> Unit,
                          failureCallback: () -> Unit) {
        // No third id is given, so only the Mandant and Klient ids narrow the fetch.
        fetchNotes(mid, kid, null, successCallback, failureCallback)
    }

    /**
     * Lädt die Notizen zu einem Wundeintrag nach; ohne Wund-Id wird BackendId("-1") verwendet.
     *
     * @param mid die Id des Mandanten
     * @param wid die Id des Wundeintrags, darf null oder leer sein
     * @param successCallback wird nach erfolgreichem Herunterladen ausgeführt
     * @param failureCallback wird ausgeführt, wenn ein Fehler aufgetreten ist
     */
    fun loadNotesFallback(mid: BackendId, wid: BackendId?, successCallback: () -> Unit, failureCallback: () -> Unit) {
        val thirdId = BackendId("-1")
        // An empty or null wid falls back to "-1". For example, wid = BackendId("") fetches with
        // thirdId "-1". kid is always passed as null on this path.
        fetchNotes(mid, null, if (wid != null && wid.get().isNotEmpty()) wid else thirdId,
                successCallback, failureCallback)
    }

    /**
     * Versucht das Pflegeberatungsdokument zu übertragen
     *
     * @param pflegeberatung das zu übertragende Pflegeberatungsdokument
     * @param successCallback wird bei erfolgreicher Übertragung ausgeführt
     * @param failureCallback wird ausgeführt, wenn ein Fehler aufgetreten ist
     */
    fun transferCarePlan(pflegeberatung: Pflegeberatung,
                         successCallback: (Pflegeberatung) -> Unit,
                         failureCallback: () -> Unit) {
        lifecycle.coroutineScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // If transmitting throws, no file, record or field on pflegeberatung is
                    // changed.
                    val result = norlaniaIo.transmitPflegeberatung(pflegeberatung)

                    val filename = PflegeberatungPdf.filename(result.pdfId)
                    val file = java.io.File(NorlaniaApp.getInstance().applicationContext.cacheDir, filename)
                    val fos = FileOutputStream(file)
                    fos.write(result.outputStream.toByteArray())
                    fos.close()
                    Logger.getLogger().debug(4, "CoroutineCore.übertragePflegeberatung",
                            "Created file '$filename' with size ${file.length()} in cache")
                    accessStorage().savePflegeberatungPdf(PflegeberatungPdf(result.pdfId))

                    // pdfId and the status are set only after the PDF has been cached and
                    // recorded. After that, the document is stored with both values.
                    pflegeberatung.pdfId = result.pdfId
                    // The status records whether the document was signed at the time it was
                    // transmitted.
                    pflegeberatung.übertragungsstatus = if (pflegeberatung.istUnterschrieben()) {
                        Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT
                    } else {
                        Pflegeberatung.Uebertragungsstatus.OHNE_UNTERSCHRIFT
                    }

                    accessStorage().insertPflegeberatung(pflegeberatung)
                }
                lifecycle.whenStarted {
                    successCallback(pflegeberatung)
                }
            } catch (e: HttpException) {
                logError("übertragePflegeberatung", e)
                lifecycle.whenStarted { failureCallback() }
            } catch (e: IOException) {
                logError("übertragePflegeberatung", e)
                lifecycle.whenStarted { failureCallback() }
            }
        }
    }
}

/*
 * Describes one recorded administration of a dalretor entry: how much was given, for which intake
 * time and day, and when it was documented. Table and column names for storing it are kept as
 * constants. Linked message threads and messages are loaded through the repositories by the
 * record's id. So the thread helpers only work after the record has been persisted and has an id.
 */
package de.norlania.mediplan.models.dalretor

import android.content.Context
import app.data.messaging.MessageRepository
import app.data.messaging.MessageThreadRepository
import de.norlania.mediplan.models.messaging.Message
import de.norlania.mediplan.models.messaging.MessageThread
import java.util.Date
import kotlinx.coroutines.Deferred

data class VerabreichungsDokumentation(
  var id: Long?,
  val dalretorRefId: Long,
  val verabreichungsUmfang: VerabreichungsUmfang,
  val einnahmezeitpunkt: EinnahmezeitpunktInfo,
  val einnahmeTag: Date,
  val dokumentationsZeitpunkt: Date?
) {
  enum class VerabreichungsUmfang {
    VOLLSTAENDIG, TEILWEISE, GAR_NICHT
  }

  companion object {
    // Table ========================
    const val TABLE_NAME = "verabreichungsdokumentationen"

    const val COL_DALRETOR_REF_ID = "dalretor_ref_id"
    const val COL_VERABREICHUNGSUMFANG = "verabreichungsumfang"
    const val COL_EINNAHMEZEITPUNKT = "einnahmezeitpunkt"
    const val COL_EINNAHMETAG = "einnahmetag"
    const val COL_DOKUMENTATIONSZEITPUNKT = "dokumentationszeitpunkt"
  }

  /**
   * Returns null when there is no thread. Otherwise it keeps only messages with author "Ich",
   * orders them with Message's SortComparator and takes the first. If no such message exists, the
   * result is also null.
   */
  suspend fun autorAnmerkung(context: Context): Message? {
    val messageThread = loadMessageThread(context).await() ?: return null
    return MessageRepository(context).loadForThread(messageThread).await()
      .filter { it.author == "Ich" }
      .sortedWith(Message.Companion.SortComparator)
      .firstOrNull()
  }

  /**
   * True only when a thread exists and its messageRefIds list is non-null and non-empty.
   */
  suspend fun hatAktivität(context: Context): Boolean {
    val messageThread = loadMessageThread(context).await()
    val messageRefIds = messageThread?.messageRefIds
    return if (messageRefIds != null) messageRefIds.isNotEmpty() else false
  }

  /**
   * Returns a new instance and leaves this one untouched. The id and all other fields are carried
   * over, so the copy still refers to the same stored record.
   */
  fun umfangEditiert(neuerUmfang: VerabreichungsUmfang): VerabreichungsDokumentation {
    return this.copy(verabreichungsUmfang = neuerUmfang)
  }

  /**
   * Throws NullPointerException for an unsaved record whose id is still null. Callers above
   * inherit this.
   */
  fun loadMessageThread(context: Context): Deferred<MessageThread?> {
    val id = this.id ?: throw NullPointerException(
      "id ist null. VerabreichungsDokumentation muss f\u00fcr ein MessageThread persistiert sein."
    )
    return MessageThreadRepository(context).loadForAdministration(id = id)
  }
}

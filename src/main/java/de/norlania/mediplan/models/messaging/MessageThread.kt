/*
 * Describes a thread as a list of message ids plus an optional verabreichungsDokumentationRefId,
 * together with its table and column names.
 */
package de.norlania.mediplan.models.messaging

data class MessageThread(
    var id: Long?,
    val verabreichungsDokumentationRefId: Long?,
    val messageRefIds: List<Long>
) {
    /**
     * Returns a new thread holding the old ids followed by the new ones; duplicates are kept and
     * this instance is left unchanged.
     */
    fun withAdditionalMessages(newMessageRefIds: List<Long>): MessageThread =
        MessageThread(
            id = id,
            verabreichungsDokumentationRefId = verabreichungsDokumentationRefId,
            messageRefIds = ArrayList<Long>().also { it.addAll(messageRefIds); it.addAll(newMessageRefIds) }
        )

    companion object {
        const val TABLE_NAME = "message_threads"
        const val COL_NAME_VERABREICHUNG_REF_ID = "verabreichung_dokumentation_ref_id"
        const val COL_NAME_MESSAGE_REF_IDS = "messages_ref_ids"
    }
}

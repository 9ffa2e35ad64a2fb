package app.messaging.db;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.messaging.MessageThread;

public abstract class MessageThreadDaoBase extends StorageAccessor<MessageThread> {
    /**
     * The thread of one administration record, or null when it has none.
     */
    public abstract MessageThread findByDocumentationRefId(long documentationRefId);
}

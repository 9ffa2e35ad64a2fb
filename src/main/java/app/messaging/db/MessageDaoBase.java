package app.messaging.db;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.messaging.Message;
import de.norlania.mediplan.models.messaging.MessageThread;

import java.util.List;

public abstract class MessageDaoBase extends StorageAccessor<Message> {
    /**
     * The messages that the thread refers to, in the order the table returns them.
     */
    public List<Message> findByThread(MessageThread thread) {
        return findByIds(thread.getMessageRefIds());
    }

    public abstract List<Message> findByIds(List<Long> ids);
}

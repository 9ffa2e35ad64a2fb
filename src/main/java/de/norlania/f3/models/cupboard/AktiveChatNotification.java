/*
 * Stored record linking a chat room key and a sender to an Integer notification id, with id and
 * timestamp handling inherited from BaseFieldsIdTimestamp.
 */
package de.norlania.f3.models.cupboard;

public class AktiveChatNotification extends BaseFieldsIdTimestamp
{
    private String m_roomKey;
    private String m_sender;
    private Integer m_notificationId;

    public AktiveChatNotification()
    {
    }

    public AktiveChatNotification(String roomKey, Integer notificationId, String sender)
    {
        m_roomKey = roomKey;
        m_notificationId = notificationId;
        m_sender = sender;
    }

    public final Integer notificationId()
    {
        return m_notificationId;
    }

    /**
     * Returns the field name as a string, so it must be kept equal to the m_roomKey field if that
     * field is renamed.
     */
    public static String fieldNameRoomKey()
    {
        return "m_roomKey";
    }

    public final String roomKey()
    {
        return m_roomKey;
    }

    public final String sender()
    {
        return m_sender;
    }
}

/*
 * Stores one pairing of a room key with the topic subscribed for that room.
 */
package de.norlania.f3.models.cupboard;

/**
 * Nimmt das Abbonieren am Topic eines Raumes auf.
 * (roomKey -> topic)
 * 
 */
public class TopicSubscription extends BaseFieldsIdTimestamp {
	private String m_roomKey;

	private String m_topic;

	public TopicSubscription() {
	}

	/**
	 * Takes the topic first and the room key second.
	 */
	public TopicSubscription(final String topic, final String sschlüssel) {
		m_topic = topic;
		m_roomKey = sschlüssel;
	}

	public final String getRoomKey() { return m_roomKey; }

	public final String getTopic() { return m_topic; }

	public static String fieldNameIstRoomKey() {
		return "m_roomKey";
	}
}

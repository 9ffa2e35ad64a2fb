/*
 * Records whether a chat room, identified by its room key, has unread content. The constructor
 * calls enforceNewDBEntry from the base class.
 */
package de.norlania.f3.models.cupboard;

public class ChatraumGelesenStatus extends BaseFieldsIdTimestamp {
	/**
	 * These literals must match the private field names below, so renaming either field means
	 * updating its constant.
	 */
	public static final String ID_FIELD = "m_roomkey";
	public static final String UNGELESEN_FIELD = "m_ungelesen";
	
	private String m_roomkey;
	private boolean m_ungelesen;

	public ChatraumGelesenStatus() {	
	}	
	
	public ChatraumGelesenStatus(String roomkey, boolean ungelesen) {
		super();
		m_roomkey = roomkey;
		m_ungelesen = ungelesen;
		
		enforceNewDBEntry();
	}
	
	@Override
	public String toString() {
		return "[ChatraumGelesenStatus: roomkey=" + m_roomkey + ", ungelesen=" + m_ungelesen + "]";
	}
}

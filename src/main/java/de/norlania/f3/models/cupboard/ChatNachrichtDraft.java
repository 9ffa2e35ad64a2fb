/*
 * Holds unsent message text for a chat room, keyed by a room key string, with getters only.
 */
package de.norlania.f3.models.cupboard;

public class ChatNachrichtDraft extends BaseFieldsIdTimestamp {

        private String m_roomKey;
        private String m_text;

        public ChatNachrichtDraft() {
        }

        public ChatNachrichtDraft(String roomKey, String text) {
            m_roomKey = roomKey;
            m_text = text;
        }

        /**
         * Must match the field name m_roomKey exactly, so renaming the field means updating this
         * string.
         */
        public static String fieldNameIstRoomKey() {
            return "m_roomKey";
        }

        public final String getRoomKey() {
            return m_roomKey;
        }

        public final String getText() {
            return m_text;
        }

    }

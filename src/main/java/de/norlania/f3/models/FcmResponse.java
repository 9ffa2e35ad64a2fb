/*
 * Immutable reply to a push command, recording which command and message it answers, the sender id
 * and a Status. Status values print as short German wire words through their toString. Equality
 * and hashing cover all four fields.
 */
package de.norlania.f3.models;

import androidx.annotation.NonNull;

import de.norlania.f3.service.NorlaniaFirebaseMessagingService;

/**
 * @param messageId Id der Push-Nachricht für die die FCM-Antwort ist.
 * @param kommando  Typ der Push-Nachricht für die die FCM-Antwort ist.
 * @param status    Status des Kommandos.
 */
public final class FcmResponse {
	private final @NonNull NorlaniaFirebaseMessagingService.Kommando kommando;
	private final @NonNull String messageId;
	/**
	 * Used only by equals, hashCode and toString; it has no getter.
	 */
	private final @NonNull String senderId;
	private final @NonNull Status status;


	public FcmResponse(final @NonNull NorlaniaFirebaseMessagingService.Kommando kommando,
	                 final @NonNull String messageId, final @NonNull String senderId,
	                 final @NonNull Status status) {
		this.kommando = kommando;
		this.messageId = messageId;
		this.senderId = senderId;
		this.status = status;
	}


	public final NorlaniaFirebaseMessagingService.Kommando getKommando() {
		return kommando;
	}


	public final String getMessageId() {
		return messageId;
	}


	public final Status getStatus() {
		return status;
	}


	/**
	 * Antwortstatus eines FCM-Kommandos
	 */
	public enum Status {
		/**
		 * Each constant carries the text its toString returns, e.g. FAILURE_POLICY_NOT_GRANTED
		 * prints as "keine_policy"; name() still gives the constant name.
		 */
		SUCCESS("ok"),
		FAILURE("fehlgeschlagen"),
		FAILURE_INVALID_COMMAND("kommando_invalid"),
		FAILURE_POLICY_NOT_GRANTED("keine_policy"),
		FAILURE_INVALID_VALUE("parameter_invalid"),
		FAILURE_OVERRIDE_FORBIDDEN("kein_pw_override"),
		FAILURE_ADMIN_DISABLED("kein_admin");


		private final String wert;


		private Status(String wert) {
			this.wert = wert;
		}


		/**
		 * Returns the carried word, so string concatenation and logging show it instead of the
		 * enum name.
		 */
		@NonNull
		@Override public String toString() {
			return wert;
		}
	}


	@SuppressWarnings("HardCodedStringLiteral")
	@Override public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof FcmResponse)) return false;

		final FcmResponse fcmResponse = (FcmResponse) o;

		if (kommando != fcmResponse.kommando) return false;
		if (!messageId.equals(fcmResponse.messageId)) return false;
		if (!senderId.equals(fcmResponse.senderId)) return false;
		// Status is an enum, so the identity comparison is exact.
		return status == fcmResponse.status;
	}


	@Override public int hashCode() {
		// Combines all four fields with the usual 31 multiplier, in the same order that equals
		// checks them.
		int result = kommando.hashCode();
		result = 31 * result + messageId.hashCode();
		result = 31 * result + senderId.hashCode();
		result = 31 * result + status.hashCode();
		return result;
	}


	@SuppressWarnings("HardCodedStringLiteral")
	@Override public String toString() {
		return "FCMAntwort(" +
				"kommando=" + kommando +
				", messageId=" + messageId +
				", senderId=" + senderId +
				", status=" + status +
				')';
	}
}

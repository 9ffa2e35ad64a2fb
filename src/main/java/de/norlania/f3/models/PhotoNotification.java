/*
 * Message container naming the affected photo by its backend id, plus a second backend id; both
 * are fixed at construction.
 */
package de.norlania.f3.models;

/**
 * @param fotoid Id des betroffenen Fotos.
 */
public final class PhotoNotification extends NachrichtenContainer {
	private final BackendId photoId;
	
	private final BackendId otherId;


	public PhotoNotification(final BackendId fotoid, final BackendId otherId,
	                         final Nachrichtenempfaenger[] nachrichten) {
		super(nachrichten);

		this.photoId = fotoid;
		this.otherId = otherId;
	}

	
	public final BackendId getPhotoId() {
		return this.photoId;
	}

	
	public final BackendId getOtherId() {
		return this.otherId;
	}
}

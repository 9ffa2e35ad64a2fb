package de.norlania.f3.models;

/**
 * The backend id the server returned for an upload, with the messages that came along.
 */
public final class BackendNachrichtenHalter extends NachrichtenContainer {

	private final BackendId backendId;

	public BackendNachrichtenHalter(final BackendId backendId, final Nachrichtenempfaenger[] nachrichten) {
		super(nachrichten);
		this.backendId = backendId;
	}

	public final BackendId getBackendId() {
		return this.backendId;
	}
}

package app.firebase.auth;

/**
 * Told by the connection provider when the Firebase connection comes up or goes down.
 */
public interface ConnectionListener {
	void onConnectionChanged(boolean connected);

	void onCancelled();
}

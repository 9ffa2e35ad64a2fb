/*
 * Hands out the default FirebaseDatabase and FirebaseStorage instances. On connect it puts the
 * database online and tells the listener at once that the connection is up.
 */
package app.firebase.auth;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

/**
 * The Firebase database and storage of the app; connecting reports the connection as up.
 */
public final class NorlaniaConnection implements NorlaniaConnectionApi {

	/**
	 * Boxed, so toString shows null until the first connect.
	 */
	private Boolean produktiv;
	private boolean connected;

	@Override
	public void connect(boolean produktiv, ConnectionListener listener) {
		this.produktiv = produktiv;
		getDatabase().goOnline();
		connected = true;
		listener.onConnectionChanged(true);
	}

	@Override
	public FirebaseDatabase getDatabase() {
		return FirebaseDatabase.getInstance();
	}

	@Override
	public FirebaseStorage getStorage() {
		return FirebaseStorage.getInstance();
	}

	@Override
	public String toString() {
		return "[NorlaniaConnection: prod=" + produktiv + ", connected=" + connected + "]";
	}
}

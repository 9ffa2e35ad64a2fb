package app.firebase.auth;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Gives access to the Firebase database and storage of one mode and reports the connection state.
 */
public interface NorlaniaConnectionApi {
	void connect(boolean produktiv, ConnectionListener listener);

	FirebaseDatabase getDatabase();

	FirebaseStorage getStorage();
}

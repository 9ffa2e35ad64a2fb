/*
 * Checked exception that always carries the fixed message set in its constructor.
 */
package app.firebase.auth;

public class FirebaseUninitializedException extends Exception {
	public FirebaseUninitializedException() {
		super("NorlaniaFirebase is uninitialized");
	}
}

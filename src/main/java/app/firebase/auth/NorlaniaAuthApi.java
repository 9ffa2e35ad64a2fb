package app.firebase.auth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Signs the device's user in to Firebase with the token the backend issues.
 */
public interface NorlaniaAuthApi {
	void configure(boolean produktiv, AuthResultListener listener);

	/** Returns false when the sign-in could not even be started. */
	boolean signIn(FirebaseToken token, OnCompleteListener onComplete, OnFailureListener onFailure);

	/** Reports the current sign-in state to the configured listener. */
	void requestAuthConfirmation();

	boolean isNorlaniaUserAuthenticated(String encodedMid);
}

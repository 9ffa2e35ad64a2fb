package app.firebase.auth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in with the backend's Firebase token. Firebase Auth is not served here, so the sign-in is a
 * plain local one: a token that carries a mid signs that mid in, and the result is reported at once.
 */
public final class NorlaniaAuth implements NorlaniaAuthApi {

	private AuthResultListener listener;
	private Boolean produktiv;
	private String signedInMid;

	@Override
	public void configure(boolean produktiv, AuthResultListener listener) {
		// A change of mode drops the sign-in of the other mode.
		if (this.produktiv != null && this.produktiv != produktiv) {
			signedInMid = null;
		}
		this.produktiv = produktiv;
		this.listener = listener;
		requestAuthConfirmation();
	}

	@Override
	public boolean signIn(FirebaseToken token, OnCompleteListener onComplete, OnFailureListener onFailure) {
		if (token == null || token.getMid() == null) {
			return false;
		}
		signedInMid = token.getMid();
		onComplete.onComplete(Tasks.forResult(null));
		return true;
	}

	@Override
	public void requestAuthConfirmation() {
		if (listener != null) {
			listener.onAuthResult(new AuthResult(produktiv, signedInMid != null));
		}
	}

	@Override
	public boolean isNorlaniaUserAuthenticated(String encodedMid) {
		return signedInMid != null && signedInMid.equals(encodedMid);
	}

	@Override
	public String toString() {
		return "[NorlaniaAuth: prod=" + produktiv + ", mid=" + signedInMid + "]";
	}
}

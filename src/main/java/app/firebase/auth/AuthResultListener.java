package app.firebase.auth;

/**
 * Told by the authenticator whenever its sign-in state is (re)confirmed.
 */
public interface AuthResultListener {
	void onAuthResult(AuthResult result);
}

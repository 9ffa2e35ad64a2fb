package app.firebase.auth;

/**
 * What the authenticator reports after a sign-in change: the Firebase mode it runs in and whether a
 * user is signed in.
 */
public final class AuthResult {

	public final Boolean prodMode;
	public final boolean signedIn;

	public AuthResult(Boolean prodMode, boolean signedIn) {
		this.prodMode = prodMode;
		this.signedIn = signedIn;
	}
}

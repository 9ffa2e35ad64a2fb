/*
 * Drives sign-in to Firebase through a state machine held in `state`. The constructor either
 * disables it when the production flag is unknown, or configures the authenticator and waits for
 * its first auth result. Auth results and connection events arrive through onAuthResult,
 * onConnectionChanged and onCancelled, and poke() then moves the state on. It starts a delayed
 * AsyncTask that fetches the employee code as token, or a delayed AuthTask that signs in with the
 * pending token, each retried through its own LinearBackoff. Once the state is AUTHENTICATED for
 * the current mid and the connection is up, the weakly held TokenListener is told once per
 * requested check.
 */
package app.firebase.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.storage.FirebaseStorage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import app.helpers.LinearBackoff;
import app.http.HttpException;
import app.log.LogScope;
import app.log.Logger;
import app.util.ValueUtils;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.StatisticsSample;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

final public class FirebaseStateMachine implements AuthResultListener, ConnectionListener {

	/**
	 * Called from tryNotifyListener with the current employee's mid. This happens only while
	 * connected and authenticated for that mid, and at most once per requestNotify.
	 */
	public interface TokenListener {
		void onTokenReady(String encodedMid);
	}

	/**
	 * Invoked at the end of every onAuthStateChanged call, also when the result was ignored and
	 * the state did not change.
	 */
	public interface StateListener {
		void onStateChanged();
	}

	final static long tokenBackoffMinMillis = TimeUnit.SECONDS.toMillis(15);
	final static long tokenBackoffMaxMillis = TimeUnit.MINUTES.toMillis(15);
	final static long authBackoffMinMillis = TimeUnit.SECONDS.toMillis(15);
	final static long authBackoffMaxMillis = TimeUnit.MINUTES.toMillis(15);
	// a failed sign-in with the same token is retried as long as the token is younger than this
	final static long authRetryWindowMillis = TimeUnit.MINUTES.toMillis(45);
	// log scope used for all Firebase messages
	private static final int LS_FIREBASE = 4;
	private static final String TAG = "NorlaniaFirebaseStateMachine";
	private static final String TAG_ON_COMPLETE = "NorlaniaFirebaseStateMachine.AuthTask.onComplete";

	private final CupboardDao repository;
	private final NorlaniaAuthApi authenticator;
	private final NorlaniaConnectionApi firebaseProvider;
	/**
	 * Held weakly, so this machine does not keep the listener alive. If it has been collected,
	 * pendingCheck stays set and the notification is not delivered.
	 */
	private final WeakReference<TokenListener> listener;
	private final StateListener stateListener;
	private final LinearBackoff tokenBackoff = new LinearBackoff(
			TimeUnit.SECONDS.toMillis(5), tokenBackoffMinMillis, tokenBackoffMaxMillis);
	private final LinearBackoff authBackoff = new LinearBackoff(
			TimeUnit.SECONDS.toMillis(1), authBackoffMinMillis, authBackoffMaxMillis);
	private boolean connected;
	/**
	 * Set by requestNotify and cleared only when a live listener is actually called. A check
	 * requested before the connection or auth is ready is retried on later events and on
	 * getDatabase/getStorage calls.
	 */
	private boolean pendingCheck;
	/**
	 * Stays null until known. It is overwritten by every AuthResult, and makeDatabaseAvailable
	 * does not connect while it is null.
	 */
	private Boolean prodMode;
	/**
	 * previousState and previousDescription hold only what logStateChange saw last time, and are
	 * used to choose the log level.
	 */
	private SignInState previousState;
	private String previousDescription;
	private SignInState state;
	/**
	 * Token waiting to be used for sign-in. It is set by forceLoginWithToken and cleared by
	 * signOut and by onManualSignInResult in the states that honor a result. A running AuthTask
	 * aborts once this no longer equals its own token.
	 */
	private FirebaseToken pendingToken;

	public FirebaseStateMachine(
			CupboardDao repository,
			NorlaniaAuthApi authenticator,
			NorlaniaConnectionApi firebaseProvider,
			TokenListener listener,
			Boolean produktiv,
			StateListener stateListener) {
		super();
		this.repository = repository;
		this.authenticator = authenticator;
		this.firebaseProvider = firebaseProvider;
		this.listener = new WeakReference<>(listener);
		this.connected = false;
		this.stateListener = stateListener;

		// With an unknown mode the authenticator is never configured here, and poke() does nothing
		// in MANUALLY_DISABLED. Only forceLoginWithToken moves the machine out of that state.
		if (produktiv == null) {
			Logger.getLogger().verbose(LS_FIREBASE, TAG, "modus unknown on startup");
			this.state = SignInState.MANUALLY_DISABLED;
		} else {
			prodMode = produktiv;
			state = SignInState.WAIT_FOR_FIREBASE_STARTUP;
			// Registers this machine as the result listener, so the first AuthResult moves the
			// state out of WAIT_FOR_FIREBASE_STARTUP.
			authenticator.configure(produktiv, this);
		}
	}

	private void reportLoginSuccess() {
		Logger.getLogger().debug(LS_FIREBASE, TAG, "Signed in with norlaniaFirebaseToken");
		StatisticsSample dbging = new StatisticsSample("Firebase-Login-Success", "SUCCESS");
		this.repository.saveStatisticsSamples(new StatisticsSample[]{dbging});
	}

	/**
	 * Chooses the log level. Entering or leaving AUTHENTICATED, or an unauthenticated description
	 * change, logs at debug level. Staying authenticated with the same description logs at trace
	 * level. Anything else logs at verbose level, for example UNAUTHENTICATED twice with the same
	 * text.
	 */
	private void logStateChange(final String tag) {
		final SignInState nowState = this.getState();
		final String nowDescription = toString();

		boolean nowAuthenticated = nowState == SignInState.AUTHENTICATED && !SignInState.AUTHENTICATED.equals(previousState);
		boolean nowNotAuthenticated =
				nowState != SignInState.AUTHENTICATED && SignInState.AUTHENTICATED.equals(previousState);
		final boolean notAuthenticated = nowState != SignInState.AUTHENTICATED;
		final boolean descriptionChanged = !nowDescription.equals(previousDescription);

		LogScope log = Logger.getLogger().scope(LS_FIREBASE, tag);
		if ((notAuthenticated && descriptionChanged) || nowAuthenticated || nowNotAuthenticated) {
			log.debug(nowDescription);
		} else if (!notAuthenticated && !descriptionChanged) {
			log.trace(nowDescription);
		} else {
			log.verbose(nowDescription);
		}
		previousState = nowState;
		previousDescription = nowDescription;
	}

	/**
	 * Returns null when the core is not initialized or there is no Mitarbeiter. Otherwise it
	 * returns the mid after ValueUtils.nullIfEmpty.
	 */
	private String getEncodedMid() {
		if (NorlaniaApp.getInstance().isCoreInitialized()) {
			Mitarbeiter me = this.repository.getMitarbeiter();
			if (me != null) {
				return ValueUtils.nullIfEmpty(me.getMid());
			}
		}
		return null;
	}

	/**
	 * Only UNAUTHENTICATED and AUTHENTICATED act here. The state is set before the delayed work is
	 * posted, so the fetch task's isFetchRunning and AuthTask.shouldAbort see the new state when
	 * they run.
	 */
	private void poke() {
		final String TAG = "NorlaniaFirebaseStateMachine.pokeStateMachine";
		logStateChange(TAG);
		switch (state) {
			case UNAUTHENTICATED:
				if (pendingToken == null) {
					state = SignInState.TOKEN_FETCH_TASK_RUNNING;
					// Each nextDelay call advances the backoff. Only a successful manual sign-in
					// resets it.
					fetchToken(tokenBackoff.nextDelay());
				} else {
					state = SignInState.AUTH_TASK_RUNNING;
					postAuthTask(pendingToken, authBackoff.nextDelay());
				}
				break;

			case AUTHENTICATED:
				NorlaniaApp app = NorlaniaApp.getInstance();
				// When the authenticator is not signed in for the current mid, signOut leads
				// through onAuthStateChanged(false) back into poke(), which then starts a fresh
				// token fetch. This does not happen in training mode.
				if (app.isCoreInitialized() && hasMidMismatch()) {
					if (!app.getCore().isTraining()) {
						Logger.getLogger().warn(LS_FIREBASE, TAG, "authenticated set, but mid-mismatch");
						signOut();
					}
				}
				break;

			case AUTH_TASK_RUNNING:
				break; // nothing to do
			case TOKEN_FETCH_TASK_RUNNING:
				break; // nothing to do
			case MANUALLY_DISABLED:
				break; // nothing to do
			case WAIT_AUTH_CONFIRMATION:
				break; // nothing to do
			case WAIT_FOR_FIREBASE_STARTUP:
				break; // nothing to do
		}
	}

	private void postAuthTask(FirebaseToken pendingToken, long delay) {
		final String TAG = "NorlaniaFirebaseStateMachine.postAuthTask";
		Logger.getLogger().verbose(LS_FIREBASE, TAG, "<<called>>");
		AuthTask task = new AuthTask(pendingToken);
		// The task runs later on the main thread and checks the state and token again at that
		// point.
		LinearBackoff.postOnMainDelayed(delay, task);
	}

	/**
	 * Does nothing unless a check is pending. Then it needs a connection, an initialized core, a
	 * non-null mid and authentication for that mid. pendingCheck is cleared before the callback,
	 * so a re-entrant call does not notify twice.
	 */
	private void tryNotifyListener() {
		if (!pendingCheck) {
			return;
		}
		if (connected && NorlaniaApp.getInstance().isCoreInitialized()) {
			String encodedMid = getEncodedMid();
			if (encodedMid != null && isAuthenticatedFor(encodedMid)) {
				TokenListener l = this.listener.get();
				if (l != null) {
					pendingCheck = false;
					l.onTokenReady(encodedMid);
				}
			}
		}
	}

	private void fetchToken(long delay) {
		final String TAG = "NorlaniaFirebaseStateMachine.fetchToken";
		Logger.getLogger().verbose(LS_FIREBASE, TAG, "<<called>>");

		// doInBackground returns null when the state has moved on, the core is not initialized, or
		// an HttpException occurs. A null result triggers another delayed fetch.
		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			private boolean isFetchRunning() {
				return state == SignInState.TOKEN_FETCH_TASK_RUNNING;
			}

			@Override
			protected String doInBackground(Void... voids) {
				try {
					if (!isFetchRunning()) {
						return null;
					}
					NorlaniaApp app = NorlaniaApp.getInstance();
					return app.isCoreInitialized() ? app.getCore().getEmployeeCode() : null;
				} catch (HttpException e) {
					Logger.getLogger().warn(LS_FIREBASE, TAG, e.getMessage());
					return null;
				}
			}

			@Override
			final protected void onPostExecute(String token) {
				if (token != null) {
					Logger.getLogger().debug(LS_FIREBASE, TAG, "Fetched token");
				}
				// A stale result is dropped without a retry, because whatever changed the state
				// now owns the next step.
				if (!isFetchRunning()) {
					if (token != null) {
						Logger.getLogger().debug(LS_FIREBASE, TAG, "State changed; ignoring fetched token");
					}
					return;
				}

				// This statistic is recorded for every result that gets past the state check,
				// including a null one that leads to a retry.
				reportExtraToken();

				if (token != null) {
					Logger.getLogger().verbose(LS_FIREBASE, TAG, "Force login with token");
					// forceLoginWithToken stores the token as pendingToken and sets
					// UNAUTHENTICATED. Its poke() then posts an AuthTask.
					forceLoginWithToken(token);
				} else {
					Logger.getLogger().verbose(LS_FIREBASE, TAG, "Token is null; will retry…");
					// The state is still TOKEN_FETCH_TASK_RUNNING, so the next task passes
					// isFetchRunning.
					fetchToken(tokenBackoff.nextDelay());
				}
			}
		};

		LinearBackoff.postOnMainDelayed(delay, new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
	}

	/**
	 * Maps an auth result onto the state. Only results in WAIT_FOR_FIREBASE_STARTUP or
	 * AUTHENTICATED that are not signed in call poke() to start a new attempt.
	 */
	private void onAuthStateChanged(final boolean signedIn) {
		final String TAG = "NorlaniaFirebaseStateMachine.informAuthStateChange";
		Logger.getLogger().debug(LS_FIREBASE, TAG, "Current state: " + this.getState() + ", new AuthState=" + signedIn);
		switch (state) {
			case WAIT_FOR_FIREBASE_STARTUP:
				state = signedIn ? SignInState.AUTHENTICATED : SignInState.UNAUTHENTICATED;
				if (!signedIn) {
					poke();
				}
				break;
			case AUTHENTICATED:
				state = signedIn ? SignInState.AUTHENTICATED : SignInState.UNAUTHENTICATED;
				if (!signedIn) {
					poke();
				}
				break;
			// With a pending token the result is ignored, because the AuthTask's own outcome
			// decides. Without one, control falls through and adopts the result as
			// WAIT_AUTH_CONFIRMATION does.
			case AUTH_TASK_RUNNING:
			case UNAUTHENTICATED:
				if (pendingToken != null) {
					Logger.getLogger()
						.debug(LS_FIREBASE, TAG, "Ignore auth result and wait for running AuthAsk");
					break;
				}
			case WAIT_AUTH_CONFIRMATION:
				// No poke() here, so a signed-out result leaves UNAUTHENTICATED until a later
				// poke(), for example from makeDatabaseAvailable.
				state = signedIn ? SignInState.AUTHENTICATED : SignInState.UNAUTHENTICATED;
				break;
			case MANUALLY_DISABLED:
			case TOKEN_FETCH_TASK_RUNNING:
				break;
		}

		if (stateListener != null) {
			stateListener.onStateChanged();
		}
	}

	/**
	 * On success both backoffs are reset whatever the state is. A success in the running,
	 * confirming or authenticated states moves to WAIT_AUTH_CONFIRMATION, and the confirmation
	 * comes back as an AuthResult. A failure clears pendingToken and sets UNAUTHENTICATED, so the
	 * poke() below starts a new token fetch.
	 */
	private void onManualSignInResult(boolean success) {
		final String TAG = "NorlaniaFirebaseStateMachine.informManualSignInAttemptFinalResult";

		if (success) {
			tokenBackoff.reset();
			authBackoff.reset();
		}

		switch (state) {
			case AUTH_TASK_RUNNING:
			case WAIT_AUTH_CONFIRMATION:
				pendingToken = null;
				if (success) {
					state = SignInState.WAIT_AUTH_CONFIRMATION;
					authenticator.requestAuthConfirmation();
				} else {
					state = SignInState.UNAUTHENTICATED;
				}
				break;
			case UNAUTHENTICATED:
				Logger.getLogger()
				     .debug(LS_FIREBASE, TAG, "in unauthenticated state. Ignoring result (=" + success + ")");
				break;
			case AUTHENTICATED:
				Logger.getLogger().warn(LS_FIREBASE, TAG,
				                        "already authenticated, but some manual signin just finished. Still honoring result (=" + success + ")");

				pendingToken = null;
				if (success) {
					state = SignInState.WAIT_AUTH_CONFIRMATION;
					authenticator.requestAuthConfirmation();
				} else {
					state = SignInState.UNAUTHENTICATED;
				}
				break;
			case MANUALLY_DISABLED:
				Logger.getLogger()
				     .verbose(LS_FIREBASE, TAG,
				              "in disabled state; ignoring result (=" + success + ")");
				// Returns instead of breaking, so a disabled machine skips the poke() below. Every
				// other state reaches it.
				return;
			case TOKEN_FETCH_TASK_RUNNING:
				Logger.getLogger().warn(LS_FIREBASE, TAG,
				                        "still fetching token. Ignoring result (=" + success + ")");
				break;
			case WAIT_FOR_FIREBASE_STARTUP:
				Logger.getLogger().warn(LS_FIREBASE, TAG,
				                        "still waiting for firebase startup. Ignoring result (=" + success + ")");
				break;
		}

		poke();
	}

	private void requestNotify() {
		pendingCheck = true;
		tryNotifyListener();
	}

	/**
	 * A missing mid never counts as a mismatch.
	 */
	private boolean hasMidMismatch() {
		String mid = getEncodedMid();
		return mid != null && !isAuthenticatedFor(mid);
	}

	private void reportExtraToken() {
		StatisticsSample dbging = new StatisticsSample("Firebase-Login-Extra-Token", "EXTRA");
		this.repository.saveStatisticsSamples(new StatisticsSample[]{dbging});
	}

	private void reportLoginFailure() {
		final String TAG = "NorlaniaFirebaseStateMachine";
		Logger.getLogger().info(LS_FIREBASE, TAG, "Failed to sign-in with norlaniaFirebaseToken");
		StatisticsSample dbging = new StatisticsSample("Firebase-Login-Failure", "FAILED");
		this.repository.saveStatisticsSamples(new StatisticsSample[]{dbging});
	}

	/**
	 * Connects only when authenticated for the current mid and the mode is known. The poke() runs
	 * either way, so calling this also moves an unauthenticated machine forward.
	 */
	public void makeDatabaseAvailable() {
		final String TAG = "NorlaniaFirebaseStateMachine.makeDatabaseAvailable";
		Logger.getLogger().trace(LS_FIREBASE, TAG, "<<called>>");
		String mid = getEncodedMid();
		if (mid != null && isAuthenticatedFor(mid) && prodMode != null) {
			firebaseProvider.connect(prodMode, this);
		}
		this.poke();
	}

	SignInState getState() {
		return state;
	}

	/**
	 * Also retries a pending listener notification. getDatabase does the same.
	 */
	public FirebaseStorage getStorage() {
		this.tryNotifyListener();
		return this.firebaseProvider.getStorage();
	}

	@Override
	public void onAuthResult(AuthResult result) {
		// The mode is taken from every result, before the state changes, so makeDatabaseAvailable
		// uses the latest one.
		prodMode = result.prodMode;
		onAuthStateChanged(result.signedIn);
		if (result.signedIn) {
			requestNotify();
		}
	}

	public com.google.firebase.database.FirebaseDatabase getDatabase() {
		this.tryNotifyListener();
		return this.firebaseProvider.getDatabase();
	}

	/**
	 * Clearing the token first makes onAuthStateChanged(false) take effect in AUTH_TASK_RUNNING
	 * and UNAUTHENTICATED instead of being ignored. Only this machine's state changes; the
	 * authenticator is not called here.
	 */
	public void signOut() {
		pendingToken = null;
		onAuthStateChanged(false);
	}

	@Override
	public void onCancelled() {
		onConnectionChanged(false);
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		// A disconnect leaves pendingCheck as it is, so a pending notification is delivered after
		// the next connect.
		this.connected = connected;
		if (connected) {
			requestNotify();
		}
	}

	/**
	 * Replaces any pending token. FirebaseToken does not override equals, so tokens are compared
	 * by identity, and an older AuthTask aborts even if the new string is the same. The state is
	 * forced to UNAUTHENTICATED from any state, including MANUALLY_DISABLED.
	 */
	public void forceLoginWithToken(String prodTokenString) {
		final String TAG = "NorlaniaFirebaseStateMachine.forceLoginWithToken";
		Logger.getLogger().verbose(LS_FIREBASE, TAG, "<<called>>");

		this.pendingToken = new FirebaseToken(prodTokenString);
		this.state = SignInState.UNAUTHENTICATED;
		Logger.getLogger().debug(LS_FIREBASE, TAG, pendingToken.toString());

		try {
			// A missing claim throws and is caught below. A JSON boolean true gives "true" and so
			// true; any value other than "true" (ignoring case) gives false.
			String modus = String.valueOf(FirebaseToken.parseClaim(TAG, prodTokenString, "modus"));
			String fbprod =
					String.valueOf(FirebaseToken.parseClaim(TAG, prodTokenString, "fbprod"));
			final boolean fbProduktiv = Boolean.parseBoolean(fbprod);

			final Context context = NorlaniaApp.getInstance().getApplicationContext();
			NorlaniaSimpleStorage fs = new NorlaniaSimpleStorage(context);
			fs.setFirebaseMode(modus, fbProduktiv);
		} catch (Exception e) {
			Logger.getLogger().warn(LS_FIREBASE, TAG, "Could not parse token=" + pendingToken.toString() + ": " +
				e.getMessage());
			Logger.getLogger().warn(LS_FIREBASE, TAG, "Failed to persist modus/produktiv");
		}

		poke();
	}

	@Override
	public String toString() {
		// logStateChange compares this text, so a change in any part, including the
		// authenticator's or provider's own text, affects the log level.
		return "[NorlaniaFirebaseStateMachine: prod=" + prodMode + ", conn=" + connected + ", state=" + getState() +
			", auth=" + authenticator + ", conn=" + firebaseProvider + ", has new token=" + (this.pendingToken != null) +
			"]";
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticatedFor(String encodedMid) {
		if (state != SignInState.AUTHENTICATED) {
			return false;
		}
		return authenticator.isNorlaniaUserAuthenticated(encodedMid);
	}

	/**
	 * Sets the state without calling poke(). Posted tasks see the change and stop: the fetch task
	 * ignores its result, and AuthTask aborts in run().
	 */
	public void disable() {
		state = SignInState.MANUALLY_DISABLED;
	}

	enum SignInState {
		/*
		SignInState.MANUALLY_DISABLED
			case: no prodMode retrievable

		SignInState.UNAUTHENTICATED
			try to get a token or log in with stored token

		SignInState.TOKEN_FETCH_TASK_RUNNING
			AsyncTask runs to fetch token

		SignInState.AUTH_TASK_RUNNING
			task runs to try and use said token

		SignInState.WAIT_AUTH_CONFIRMATION
			input from authState-Listener

		SignInState.AUTHENTICATED
			authState-Listener
		*/
		MANUALLY_DISABLED,
		/**
		 * Starting state when the mode is known. The first auth result leaves it.
		 */
		WAIT_FOR_FIREBASE_STARTUP,
		UNAUTHENTICATED,
		TOKEN_FETCH_TASK_RUNNING,
		AUTH_TASK_RUNNING,
		WAIT_AUTH_CONFIRMATION,
		AUTHENTICATED,
	}

	/**
	 * One sign-in attempt tied to one token. It is posted to the main thread, and it also serves
	 * as the completion and failure listener of its own signIn call.
	 */
	private class AuthTask implements Runnable, OnCompleteListener, OnFailureListener {

		private final FirebaseToken token;

		private AuthTask(FirebaseToken token) {
			this.token = token;
		}

		/**
		 * Aborts when the state is no longer AUTH_TASK_RUNNING or when a different token object
		 * has replaced pendingToken.
		 */
		private boolean shouldAbort() {
			if (state != SignInState.AUTH_TASK_RUNNING) {
				Logger.getLogger()
				     .debug(LS_FIREBASE, "NorlaniaFirebaseStateMachine.AuthTask.mustAbort",
				            "State changed; aborting current sign-in run");
				return true;
			}

			if (!token.equals(pendingToken)) {
				Logger.getLogger()
				     .debug(LS_FIREBASE, "NorlaniaFirebaseStateMachine.AuthTask.mustAbort",
				            "Token changed; aborting current sign-in run");
				return true;
			}

			return false;
		}

		@Override
		final public void onComplete(Task task) {
			Logger.getLogger().verbose(LS_FIREBASE, TAG_ON_COMPLETE, "<<called>>");

			// Success skips shouldAbort, so onManualSignInResult decides per state whether to
			// honor it.
			if (task.isSuccessful()) {
				reportLoginSuccess();
				Logger.getLogger()
				     .debug(LS_FIREBASE, TAG_ON_COMPLETE, "Signed in " + token.toString());
				onManualSignInResult(true);
			} else {
				reportLoginFailure();
				if (shouldAbort()) {
					return;
				}
				Logger.getLogger()
				     .info(LS_FIREBASE, TAG_ON_COMPLETE,
				           "Sign in failed. " + token.toString() + ", " + task.getException());

				// The same token is retried only while it is younger than the retry window.
				// Created 10 minutes ago, the difference is 600000 ms, which is within 2700000, so
				// it retries after the backoff delay. At 50 minutes it is 3000000 ms and the
				// result counts as failed. A negative difference also counts as failed.
				final long nowNanos = System.nanoTime();
				final long createdNanos = token.getCreatedNanos();
				final long diffNanos =
						TimeUnit.NANOSECONDS.toMillis(nowNanos - createdNanos);

				if (0 <= diffNanos && diffNanos <= authRetryWindowMillis) {
					postAuthTask(token, authBackoff.nextDelay());
				} else {
					onManualSignInResult(false);
				}
			}
		}

		@Override
		final public void onFailure(Exception ex) {
			// An exception retries with the same token without the age limit applied in onComplete().
			Logger.getLogger().warn(LS_FIREBASE, "NorlaniaFirebaseStateMachine.AuthTask.onFailure",
			                        "Exception: " + ex.getMessage());
			reportLoginFailure();
			if (shouldAbort()) {
				return;
			}
			postAuthTask(token, authBackoff.nextDelay());
		}

		@Override
		final public void run() {
			Logger.getLogger().verbose(LS_FIREBASE, "NorlaniaFirebaseStateMachine.AuthTask.run", "<<called>>");
			if (shouldAbort()) {
				return;
			}

			try {
				String fbprod =
						String.valueOf(
								FirebaseToken.parseClaim(
										"NorlaniaFirebaseStateMachine.AuthTask.run",
										token.getRawToken(),
										"fbprod"));
				final boolean fbProduktiv = Boolean.parseBoolean(fbprod);
				authenticator.configure(fbProduktiv, FirebaseStateMachine.this);

				boolean signInRequested = authenticator.signIn(token, this, this);
				if (!signInRequested) {
					FirebaseStateMachine.this.onManualSignInResult(false);
				}
			} catch (Exception e) {
				Logger.getLogger().warn(LS_FIREBASE, "NorlaniaFirebaseStateMachine.AuthTask.run",
				                        "Could not parse token " + token + " prior to Firebase signIn: " +
					                        e.getMessage());
				FirebaseStateMachine.this.onManualSignInResult(false);
			}
		}
	}
}

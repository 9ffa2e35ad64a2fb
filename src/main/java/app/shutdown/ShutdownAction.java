package app.shutdown;

import app.core.SessionService;
import app.log.Logger;
import app.util.Assertions;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppStateMachine;
import de.norlania.state.app.NorlaniaApp;

/**
 * Aktion zum Beenden der App nach einer Wartezeit.
 */
public class ShutdownAction extends AppStateMachine.AppAction implements Schedulable {

	private final AppHandler callback;
	private final boolean immediate;
	private final long delayMillis;

	/**
	 * Negative delays are rejected; zero is allowed.
	 */
	public ShutdownAction(final AppHandler callback, boolean immediate, long wartezeitMillis) {
		Assertions.assertGreaterEqual(wartezeitMillis, 0L, getName() + ".wartezeit darf nicht negativ sein.");
		this.callback = callback;
		this.immediate = immediate;
		this.delayMillis = wartezeitMillis;
	}

	@Override
	public long getDelay() {
		return delayMillis;
	}

	@Override
	public int getTimerType() {
		return AppHandler.TimerType.NORLANIA_INACTIVITY_TIMER.periodMs;
	}

	@Override
	public boolean isUiAction() {
		return false;
	}

	@Override
	public String getName() {
		return "AcmeBeendenAktion";
	}

	/**
	 * Exactly one callback runs: quitApp when immediate, otherwise quitDialogForInactivity or quitWithInactivityNotice
	 * depending on session state.
	 */
	public void runAction() {
		Logger.getLogger().verbose(7, getName() + ".run", "<<called>>");
		if (immediate) {
			callback.quitApp();
		} else {
			final SessionService session;
			// Before the core is initialized there is no session, which leads to quitWithInactivityNotice.
			if (NorlaniaApp.getInstance().isCoreInitialized()) {
				session = NorlaniaApp.getInstance().getCore();
			} else {
				session = null;
			}

			// quitDialogForInactivity only for a dirty session that is neither suspended nor locked.
			if (session != null
					&& session.isStarted()
					&& !session.getSettings().istPause()
					&& !session.getSettings().istAusserDienst()) {
				callback.quitDialogForInactivity();
			} else {
				callback.quitWithInactivityNotice();
			}
		}
	}

}

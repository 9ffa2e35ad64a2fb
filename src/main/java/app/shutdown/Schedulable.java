package app.shutdown;

public interface Schedulable {

	/**
	 * @return the delay in ms until the action runs
	 */
	long getDelay();

	/**
	 * Selects the timer; ShutdownAction returns the inactivity timer's periodMs here.
	 */
	int getTimerType();
}

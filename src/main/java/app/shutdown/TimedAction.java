/*
 * Base for non-UI scheduled actions with a fixed delay of 60000 ms; subclasses supply the work
 * through createTask.
 */
package app.shutdown;

import de.norlania.state.app.AppStateMachine;

public abstract class TimedAction extends AppStateMachine.AppAction implements Schedulable {

	@Override
	public long getDelay() {
		return 60000L;
	}

	@Override
	public boolean isUiAction() {
		return false;
	}

	public abstract Runnable createTask();
}

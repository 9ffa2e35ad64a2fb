/*
 * Lifecycle states, each carrying a fixed integer code from 1 to 5.
 */
package de.norlania.state.app;

public enum AppState {
	BACKGROUND(1),
	NOT_RUNNING(2),
	RUNNING(3),
	STARTING(4),
	STOPPING(5);

	public final int code;

	AppState(int code) {
		this.code = code;
	}
}

package de.norlania.core.app;

/**
 * The app state saved at the previous shutdown: the state's name and the time in milliseconds as
 * text (null when none was saved).
 */
public final class CommunicatorBase {

    public final String state;
    public final String timeText;

    public CommunicatorBase(final String state, final String timeText) {
        this.state = state;
        this.timeText = timeText;
    }

    @Override
    public String toString() {
        return "CommunicatorBase(state=" + this.state + ", timeText=" + this.timeText + ")";
    }
}

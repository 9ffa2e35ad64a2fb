/*
 * Spinner that reports when its drop-down opens and closes. performClick marks a click as pending
 * and notifies onSpinnerOpened. When the window regains focus while a click is pending, the flag
 * is cleared and onSpinnerClosed fires, so each open yields at most one close.
 */
package de.norlania.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner with evenstListener to detect open/closed actions
 */
public final class ObservableSpinner extends AppCompatSpinner {

	/**
	 * Set by performClick and cleared by notifyDropdownClosed; focus changes without an earlier
	 * click are ignored.
	 */
	private boolean clickPending;
	private SpinnerEventsListener eventsListener;

	public ObservableSpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	private void notifyDropdownClosed() {
		clickPending = false;
		if (this.eventsListener != null) {
			eventsListener.onSpinnerClosed(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasBeenOpened) {
		if (clickPending && hasBeenOpened) {
			// gets called after dropdown dialog gets dismissed
			notifyDropdownClosed();
		}
	}

	@Override
	public boolean performClick() {
		clickPending = true; // performClick gets always called before dropdown gets dismissed
		if (this.eventsListener != null)
			eventsListener.onSpinnerOpened(this);
		return super.performClick();
	}

	public void setSpinnerEventsListener(SpinnerEventsListener eventsListener) {
		this.eventsListener = eventsListener;
	}

	public interface SpinnerEventsListener {
		void onSpinnerOpened(Spinner spinner);

		void onSpinnerClosed(Spinner spinner);
	}

}

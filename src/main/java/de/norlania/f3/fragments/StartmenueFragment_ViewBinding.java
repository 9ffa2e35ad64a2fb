/*
 * Finds the StartmenueFragment image, text and button views by id and sets them on the fragment
 * fields. Each of the four buttons gets a debouncing click listener that calls the matching
 * fragment method. The button views are also kept in fields of this class, so unbind can remove
 * the listeners after the fragment fields are set to null. A second unbind throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class StartmenueFragment_ViewBinding implements Unbinder {
	/**
	 * Set in the constructor and reset to null by unbind, which is how a repeated unbind is
	 * detected.
	 */
	private StartmenueFragment target;

	/**
	 * Kept separately from the fragment fields so unbind can still reach the views after clearing
	 * the fragment.
	 */
	private View positiveButtonView;
	private View negativeButtonView;
	private View neutralButtonView;
	private View ghostButtonView;

	@UiThread
	public StartmenueFragment_ViewBinding(final StartmenueFragment target, final View source) {
		this.target = target;

		target.m_centralPicture = Utils.findRequiredViewAsType(source, R.id.central_picture, "field 'm_centralPicture'", ImageView.class);
		target.m_centralIcon = Utils.findRequiredViewAsType(source, R.id.central_picture_icon, "field 'm_centralIcon'", ImageView.class);
		target.m_mainText = Utils.findRequiredViewAsType(source, R.id.main_text, "field 'm_mainText'", TextView.class);
		target.m_additionalText = Utils.findRequiredViewAsType(source, R.id.additional_text, "field 'm_additionalText'", TextView.class);
		View view;
		// findRequiredView and then castView fail at bind time when the id is missing or has the
		// wrong type; the message names both the field and the click method.
		view = Utils.findRequiredView(source, R.id.positive_button, "field 'm_positiveButton' and method 'onPositiveButtonClick'");
		target.m_positiveButton = Utils.castView(view, R.id.positive_button, "field 'm_positiveButton'", Button.class);
		positiveButtonView = view;
		// The debouncing listener drops a click that comes too soon after another one, then
		// forwards to doClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View view) {
				// onPositiveButtonClick is abstract in StartmenueFragment, so the concrete
				// subclass handles it.
				target.onPositiveButtonClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.negative_button, "field 'm_negativeButton' and method 'onNegativeButtonClick'");
		target.m_negativeButton = Utils.castView(view, R.id.negative_button, "field 'm_negativeButton'", Button.class);
		negativeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View view) {
				target.onNegativeButtonClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.neutral_button, "field 'm_neutralButton' and method 'onNeutralButtonClick'");
		target.m_neutralButton = Utils.castView(view, R.id.neutral_button, "field 'm_neutralButton'", Button.class);
		neutralButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View view) {
				target.onNeutralButtonClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.ghost_button, "field 'm_ghostButton' and method 'onGhostButtonClicked'");
		target.m_ghostButton = Utils.castView(view, R.id.ghost_button, "field 'm_ghostButton'", Button.class);
		ghostButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View view) {
				// onGhostButtonClicked is final in StartmenueFragment, so every subclass gets the
				// same ghost button handling.
				target.onGhostButtonClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		final StartmenueFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Clearing these fields comes first, so the fragment no longer refers to the destroyed
		// views.
		target.m_centralPicture = null;
		target.m_centralIcon = null;
		target.m_mainText = null;
		target.m_additionalText = null;
		target.m_positiveButton = null;
		target.m_negativeButton = null;
		target.m_neutralButton = null;
		target.m_ghostButton = null;

		// The listeners are removed through this class's own view fields, because the fragment
		// fields are already null at this point.
		positiveButtonView.setOnClickListener(null);
		positiveButtonView = null;
		negativeButtonView.setOnClickListener(null);
		negativeButtonView = null;
		neutralButtonView.setOnClickListener(null);
		neutralButtonView = null;
		ghostButtonView.setOnClickListener(null);
		ghostButtonView = null;
	}
}

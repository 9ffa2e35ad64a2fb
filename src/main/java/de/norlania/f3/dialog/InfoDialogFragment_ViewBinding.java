/*
 * Binds an InfoDialogFragment to its layout. It assigns the fragment's title, separator,
 * description, four button and countdown fields, and routes clicks on the four buttons to the
 * fragment's matching handler methods. The constructor looks up each view in the source view by
 * id; ButterKnife's findRequired* helpers throw if an id is absent or the view has the wrong type.
 * unbind undoes all of this once; a second call throws because target has already been cleared.
 */
package de.norlania.f3.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class InfoDialogFragment_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and nulled first thing in unbind; null is the marker that the
	 * bindings are already cleared.
	 */
	private InfoDialogFragment target;

	/**
	 * Button views are kept here only so unbind can detach their click listeners after the
	 * fragment's own fields are nulled.
	 */
	private View positiveButtonView;
	private View dangerButtonView;
	private View negativeButtonView;
	private View neutralButtonView;

	public InfoDialogFragment_ViewBinding(final InfoDialogFragment target, View source) {
		this.target = target;

		View view;
		target.mTitleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'mTitleLabel'", TextView.class);
		target.mTitleSeparator = Utils.findRequiredView(source, R.id.title_separator, "field 'mTitleSeparator'");
		target.mDescriptionLabel = Utils.findRequiredViewAsType(source, R.id.description_label, "field 'mDescriptionLabel'", TextView.class);
		// Each button is fetched once as a plain View for the listener and then cast to TextView
		// for the field, so the error text names both the field and the handler.
		view = Utils.findRequiredView(source, R.id.positive_button, "field 'mPositiveButton' and method 'onPositiveButtonClicked'");
		target.mPositiveButton = Utils.castView(view, R.id.positive_button, "field 'mPositiveButton'", TextView.class);
		positiveButtonView = view;
		// ButterKnife's debouncing listener suppresses repeat clicks in quick succession, so a
		// double tap calls the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPositiveButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.danger_button, "field 'mDangerButton' and method 'onDangerButtonClicked'");
		target.mDangerButton = Utils.castView(view, R.id.danger_button, "field 'mDangerButton'", TextView.class);
		dangerButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDangerButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.negative_button, "field 'mNegativeButton' and method 'onNegativeButtonClicked'");
		target.mNegativeButton = Utils.castView(view, R.id.negative_button, "field 'mNegativeButton'", TextView.class);
		negativeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onNegativeButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.neutral_button, "field 'mNeutralButton' and method 'onNeutralButtonClicked'");
		target.mNeutralButton = Utils.castView(view, R.id.neutral_button, "field 'mNeutralButton'", TextView.class);
		neutralButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onNeutralButtonClicked();
			}
		});
		// The countdown text has no click handler, so no separate view reference is kept for it.
		target.mCountdownTimerText = Utils.findRequiredViewAsType(source, R.id.countdown_timer, "field 'mCountdownTimerText'", TextView.class);
	}

	@Override
	public void unbind() {
		InfoDialogFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTitleLabel = null;
		target.mTitleSeparator = null;
		target.mDescriptionLabel = null;
		target.mPositiveButton = null;
		target.mDangerButton = null;
		target.mNegativeButton = null;
		target.mNeutralButton = null;
		target.mCountdownTimerText = null;

		// Clearing the listeners drops the anonymous listener objects, which capture target, so
		// the views no longer reach the fragment.
		positiveButtonView.setOnClickListener(null);
		positiveButtonView = null;
		dangerButtonView.setOnClickListener(null);
		dangerButtonView = null;
		negativeButtonView.setOnClickListener(null);
		negativeButtonView = null;
		neutralButtonView.setOnClickListener(null);
		neutralButtonView = null;
	}
}

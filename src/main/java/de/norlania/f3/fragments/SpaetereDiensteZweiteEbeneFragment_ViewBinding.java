/*
 * Binds the list view of SpaetereDiensteZweiteEbeneFragment by id and clears it again on unbind.
 */
package de.norlania.f3.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public final class SpaetereDiensteZweiteEbeneFragment_ViewBinding implements Unbinder {

	private SpaetereDiensteZweiteEbeneFragment target;

	@UiThread
	public SpaetereDiensteZweiteEbeneFragment_ViewBinding(final SpaetereDiensteZweiteEbeneFragment target, final View source) {
		this.target = target;

		// Fails at bind time when R.id.list_view is missing or is not this list type.
		target.mList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mList'", ExpandableStickyListHeadersListView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		final SpaetereDiensteZweiteEbeneFragment target = this.target;
		if (target == null) {
			// The target is cleared on the first call, so unbinding twice throws.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mList = null;
	}
}

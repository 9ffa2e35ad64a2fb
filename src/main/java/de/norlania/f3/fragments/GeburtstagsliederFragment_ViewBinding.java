/*
 * Assigns the list view to the fragment's m_listView after checking that it is a ListView, and
 * clears that field on unbind.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public final class GeburtstagsliederFragment_ViewBinding implements Unbinder {
	private GeburtstagsliederFragment target;

	public GeburtstagsliederFragment_ViewBinding(final GeburtstagsliederFragment target,
			final View source) {
		this.target = target;

		// Throws if the id is missing or the view is not a ListView.
		target.m_listView = Utils
				.findRequiredViewAsType(source, R.id.list, "field 'm_listView'", ListView.class);
	}

	@Override
	public void unbind() {
		final GeburtstagsliederFragment target = this.target;
		// A second unbind throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.m_listView = null;
	}
}

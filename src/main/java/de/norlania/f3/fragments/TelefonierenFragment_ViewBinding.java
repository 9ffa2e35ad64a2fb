/*
 * Butter Knife binding for TelefonierenFragment: the constructor looks up the required ListView
 * and stores it in mList; unbind clears that field and the kept target.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TelefonierenFragment_ViewBinding implements Unbinder {

	private TelefonierenFragment target;

	public TelefonierenFragment_ViewBinding(TelefonierenFragment target, View source) {
		this.target = target;

		target.mList = Utils.findRequiredViewAsType(source, R.id.telefonieren_list_view, "field 'mList'", ListView.class);
	}

	@Override
	public void unbind() {
		TelefonierenFragment target = this.target;
		// A second unbind throws, because the first one set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mList = null;
	}
}

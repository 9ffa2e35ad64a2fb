/*
 * Connects the activity's five view fields to views in its layout by id and type. A missing view
 * or a view of the wrong type makes construction fail. unbind sets every field back to null once
 * and rejects a second call.
 */
package de.norlania.f3.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public final class HeterogeneousExpandableOkDoneBarJobPlanAdapter_ViewBinding implements Unbinder {

	private HeterogeneousExpandableOkDoneBarJobPlanAdapter target;

	/**
	 * Each lookup names the field, so a failure message says which binding is missing.
	 */
	public HeterogeneousExpandableOkDoneBarJobPlanAdapter_ViewBinding(HeterogeneousExpandableOkDoneBarJobPlanAdapter target, View source) {
		this.target = target;
		target.car = Utils.findRequiredViewAsType(source, R.id.auto, "field 'car'", ImageView.class);
		target.hintergrund = Utils.findRequiredViewAsType(source, R.id.strasse_hintergrund, "field 'hintergrund'", ImageView.class);
		target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'scrollContainer'", TextView.class);
		target.container = Utils.findRequiredViewAsType(source, R.id.strasse_dynamisch_ueber_strasse, "field 'container'",
				ViewGroup.class);
		target.summe = Utils.findRequiredViewAsType(source, R.id.summe, "field 'summe'", TextView.class);
	}

	@Override
	public void unbind() {
		// Clearing target first makes a later unbind call throw instead of clearing the fields
		// twice.
		HeterogeneousExpandableOkDoneBarJobPlanAdapter target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.car = null;
		target.hintergrund = null;
		target.scrollContainer = null;
		target.container = null;
		target.summe = null;
	}
}

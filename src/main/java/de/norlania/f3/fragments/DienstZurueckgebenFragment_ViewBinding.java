/*
 * Binds DienstZurueckgebenFragment to its layout by storing the loading splash view in
 * loadingSplash. unbind clears that field and the target again.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressLoadingSplashscreen;

public class DienstZurueckgebenFragment_ViewBinding implements Unbinder {

	private DienstZurueckgebenFragment target;

	public DienstZurueckgebenFragment_ViewBinding(final DienstZurueckgebenFragment target, final View source) {
		this.target = target;
		// Throws if the view with this id is missing or is of another type.
		target.loadingSplash = Utils.findRequiredViewAsType(source, R.id.loading_splash, "field 'loadingSplash'", CircularProgressLoadingSplashscreen.class);
	}

	@Override
	public void unbind() {
		final DienstZurueckgebenFragment target = this.target;
		// A second call to unbind throws, because target is already null.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");} else {
			this.target = null;

			target.loadingSplash = null;
		}
	}

}

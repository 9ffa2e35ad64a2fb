/*
 * Attaches BlauesMenue's header fields and click handlers to views found under a source view, and
 * detaches them again in unbind. Every lookup is optional, so a missing id leaves the field null
 * and attaches no listener. Clicks go through DebouncingOnClickListener to openChat,
 * closeNavigationDrawer and showMeineNorlaniaApps. The button views are kept so that unbind can
 * remove their listeners.
 */
package de.norlania.f3.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.SingleButtonSlider;

public class BlauesMenue_ViewBinding implements Unbinder {
	/**
	 * Null after unbind, so a second unbind throws IllegalStateException.
	 */
	private BlauesMenue target;

	private View chatButtonView;
	private View closeButtonView;
	private View meineNorlaniaAppsButtonView;

	public BlauesMenue_ViewBinding(final BlauesMenue target, View source) {
		this.target = target;

		target.m_hotlineSlider = Utils.findOptionalViewAsType(source, R.id.hotline_slider, "field 'm_hotlineSlider'", SingleButtonSlider.class);
		target.m_meineNorlaniaApps = Utils.findOptionalViewAsType(source, R.id.meine_norlania_apps_container, "field 'm_meineNorlaniaApps'", ViewGroup.class);
		target.m_meineNorlaniaAppsBadge = Utils.findOptionalViewAsType(source, R.id.meine_norlania_apps_badge, "field 'm_meineNorlaniaAppsBadge'", TextView.class);
		View view;
		// Looked up directly rather than through the optional helper, because the same view is
		// stored in the field and also gets the click listener.
		view = source.findViewById(R.id.chat_button);
		target.m_chatButton = view;
		if (view != null) {
			chatButtonView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.openChat();
				}
			});
		}
		target.m_chatBadge = Utils.findOptionalViewAsType(source, R.id.chat_mit_kollegen_badge, "field 'm_chatBadge'", TextView.class);
		view = source.findViewById(R.id.blaues_menue_close_button);
		if (view != null) {
			closeButtonView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.closeNavigationDrawer();
				}
			});
		}
		view = source.findViewById(R.id.meine_norlania_apps_button);
		if (view != null) {
			meineNorlaniaAppsButtonView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.showMeineNorlaniaApps();
				}
			});
		}
	}

	@Override
	public void unbind() {
		// Copied to a local before the field is cleared, so the target's fields can still be
		// nulled afterwards.
		BlauesMenue target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.m_hotlineSlider = null;
		target.m_meineNorlaniaApps = null;
		target.m_meineNorlaniaAppsBadge = null;
		target.m_chatButton = null;
		target.m_chatBadge = null;

		if (chatButtonView != null) {
			chatButtonView.setOnClickListener(null);
			chatButtonView = null;
		}
		if (closeButtonView != null) {
			closeButtonView.setOnClickListener(null);
			closeButtonView = null;
		}
		if (meineNorlaniaAppsButtonView != null) {
			meineNorlaniaAppsButtonView.setOnClickListener(null);
			meineNorlaniaAppsButtonView = null;
		}
	}
}

/*
 * Shows a modal ListPopupWindow menu anchored to a view and fills it from a BlauesMenueAdapter.
 * The list gets a bound header holding the hotline slider, the chat button and the Meine Norlania
 * Apps area, and selections are reported through MenuCallbacks. setEntries should run before
 * showPopup, because showPopup reads the adapter's unlocked flag, hasButtons and the apps flags
 * that setEntries stores. showPopup records the open time, sets the static state to GEÖFFNET and
 * binds the header. onDismiss logs how long the menu stayed open and resets the state to INAKTIV
 * unless an entry was just picked. When a disabled BUTTON entry is present, a dark background view
 * is placed behind the list and follows the SHADOW row as the list scrolls.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import de.norlania.chatlist.adapter.BlauesMenueAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ListItem2;
import de.norlania.lib.view.SingleButtonSlider;

import app.log.Logger;
import net.dorraro.Services;
import app.helpers.EventLogger;
import app.util.Assertions;
import app.util.ValueUtils;

import java.util.Collection;

public class BlauesMenue implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private final BlauesMenueAdapter adapter;
	private final MenuCallbacks callbacks;
	/**
	 * -1 means no entry was chosen since the popup was shown. onItemClick sets it so that
	 * onDismiss can tell a dismissal caused by a selection from a plain close.
	 */
	private int selectedPosition = -1;
	/**
	 * Static, so it is shared by every instance and readable through getState without one. It
	 * stays null until showPopup or one of the setState methods first runs.
	 */
	private static MenuState state;

	/**
	 * Stored by setEntries and applied by updateMeineNorlaniaAppsVisibility during showPopup.
	 */
	private boolean meineNorlaniaAppsVisible = false;
	private boolean hasBadgeCount = false;
	private ListPopupWindow popupWindow;
	/**
	 * Bound by ButterKnife from the header inflated in showPopup. The bindings are optional, so a
	 * header without the id leaves the field null, and every use checks for that.
	 */
	@BindView(R.id.hotline_slider)
	protected SingleButtonSlider m_hotlineSlider;
	@BindView(R.id.meine_norlania_apps_container)
	protected ViewGroup m_meineNorlaniaApps;
	@BindView(R.id.meine_norlania_apps_badge)
	protected TextView m_meineNorlaniaAppsBadge;
	@BindView(R.id.chat_button)
	View m_chatButton;
	@BindView(R.id.chat_mit_kollegen_badge)
	TextView m_chatBadge;
	/**
	 * Created by the list's layout listener only when hasButtons is true. Both stay null
	 * otherwise, and updateShadowPosition does nothing until both are set.
	 */
	private View shadowView;
	private View darkBackground;
	/**
	 * The height of the activity content's first child minus shadowTop, measured once during
	 * layout. Example: a content height of 1800 and a shadowTop of 400 give 1400.
	 */
	private int scrollRange;
	private int shadowTop;
	private int lastShadowTop;
	/**
	 * Taken from the network-status clock in showPopup. onDismiss subtracts it to get the seconds
	 * the menu stayed open.
	 */
	private long openedAt;
	/**
	 * True when setEntries found at least one disabled BUTTON entry. It enables the dark
	 * background setup and hides the chat button.
	 */
	private boolean hasButtons;

	public BlauesMenue(Context context, MenuCallbacks callbacks) {
		this.callbacks = callbacks;
		this.adapter = new BlauesMenueAdapter(context);
	}

	private void selectHotline() {
		callbacks.onHotlineSelected();
		closeNavigationDrawer();
	}

	public static MenuState getState() {
		return state;
	}

	/**
	 * The container follows meineNorlaniaAppsVisible. The badge is shown only when the container
	 * is visible and hasBadgeCount is set.
	 */
	private void updateMeineNorlaniaAppsVisibility() {
		if (m_meineNorlaniaApps != null) {
			m_meineNorlaniaApps.setVisibility(meineNorlaniaAppsVisible ? View.VISIBLE : View.GONE);
			if (m_meineNorlaniaAppsBadge != null) {
				m_meineNorlaniaAppsBadge.setVisibility(!meineNorlaniaAppsVisible || !hasBadgeCount ? View.GONE : View.VISIBLE);
				m_meineNorlaniaAppsBadge.setText("1");
			}
		}
	}


	/**
	 * Kept in a field so the same instance can be removed before it is added again, which prevents
	 * duplicate registration across layout passes.
	 */
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> {
		updateShadowPosition();
	};

	/**
	 * Moves darkBackground to the shadow row's current top and clips its visible height to
	 * scrollRange + shadowTop - y. Example: with shadowTop 400 and scrollRange 600, scrolling the
	 * row to a top of 250 gives a clip height of 600 + 400 - 250 = 750 pixels.
	 */
	private void updateShadowPosition() {
		if (darkBackground != null && shadowView != null) {
			int y = shadowView.getTop();
			darkBackground.setY(y);
			lastShadowTop = y;
			darkBackground.setClipBounds(new Rect(0, 0, darkBackground.getWidth(), scrollRange + shadowTop - lastShadowTop));
		}
	}

	private static void setStateOpened() {
		state = MenuState.GEÖFFNET;
	}

	public static void setStateInactive() {
		state = MenuState.INAKTIV;
	}

	public static void setStatePage() {
		state = MenuState.SEITE;
	}

	/**
	 * Called from showPopup and again from onDismiss whenever the adapter is unlocked.
	 */
	private void showHotlineSlider() {
		if (m_hotlineSlider != null) {
			m_hotlineSlider.setVisibility(View.VISIBLE);
			// Tapping the slider reports onHotlineSelected and dismisses the popup. The slide events are
			// ignored.
			m_hotlineSlider.addListener(new SingleButtonSlider.ClickListener() {
				@Override
				public void onClick() {
					selectHotline();
				}

				@Override
				public void onOpened() {

				}

				@Override
				public void onClosed() {

				}
			});
		}
	}

	/**
	 * Handle a click on the close button of the navigation drawer.
	 */
	@OnClick(R.id.blaues_menue_close_button)
	@Optional
	public void closeNavigationDrawer() {
		// Dismissing fires onDismiss through the listener registered in showPopup. Before the
		// first showPopup the popup is null, so the call does nothing.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Replaces the adapter contents, so entries must not be null. The loop stops at the first
	 * disabled BUTTON item. The flags stored here take effect on the next showPopup.
	 */
	public void setEntries(boolean unlocked, boolean meineNorlaniaAppsVisible, boolean hasBadgeCount, Collection<ListItem2> entries) {
		adapter.clear();
		adapter.addAll(entries);
		hasButtons = false;
		for (ListItem2 listItem : entries) {
			if (!listItem.enabled && listItem.type == ListItem2.ItemType.BUTTON) {
				hasButtons = true;
				break;
			}
		}
		adapter.setUnlocked(unlocked);
		this.meineNorlaniaAppsVisible = meineNorlaniaAppsVisible;
		this.hasBadgeCount = hasBadgeCount;
	}

	@Override
	public void onDismiss() {
		Logger.getLogger().verbose(11, "BlauesMenü.onDismiss", "<<called>>");
		EventLogger.EventSource source = EventLogger.EventSource.BLAUES_MENÜ;
		EventLogger.logEvent(source, EventLogger.EventType.GESCHLOSSEN);
		long current = Services.getNetworkStatus().currentTimeMillis();
		// Converts milliseconds to seconds and rounds. Example: 2600 ms becomes 2.6, which is
		// logged as 3.
		double time = (current - this.openedAt) * 0.001;
		long seconds = Math.round(time);
		EventLogger.logEventWithValue(source, EventLogger.EventType.SEKUNDEN_VERWEILT, null, seconds);
		// A dismissal caused by onItemClick keeps the current state and only clears the marker.
		// Any other close resets the state to INAKTIV.
		if (selectedPosition == -1) {
			BlauesMenue.setStateInactive();
		} else {
			selectedPosition = -1;
		}
		callbacks.onDismiss();
		if (adapter.isUnlocked()) {
			showHotlineSlider();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.getLogger().verbose(11, "BlauesMenü.onItemClick", "position=" + position);
		if (state == MenuState.INAKTIV && popupWindow != null && popupWindow.isShowing()) {
			return;
		}
		// The header was added without data, so a click on the header row yields null here and is
		// ignored.
		final Object o = parent.getItemAtPosition(position);
		if (o == null) {
			return;
		}
		Assertions.assertTrue(o instanceof ListItem2, "Nicht-NavigationDrawerElement im blauen Menü.");
		final ListItem2 selectedItem = (ListItem2) o;
		if (!selectedItem.enabled) {
			return;
		}
		// Set before dismiss so that onDismiss sees a selection and skips resetting the state.
		this.selectedPosition = position;
		popupWindow.dismiss();
		callbacks.onEntrySelected(selectedItem);
	}


	public interface MenuCallbacks {
		/**
		 * Called when the popup window gets dismissed.
		 */
		void onDismiss();

		/**
		 * An entry has been selected.
		 */
		void onEntrySelected(ListItem2 item);

		/**
		 * Called when the hotline slider has been triggered.
		 */
		void onHotlineSelected();

		/**
		 * the chat button has been clicked.
		 */
		void onChatSelected();

		/**
		 * The "Meine norlania Apps" button has been clicked.
		 */
		void onMeineNorlaniaAppsSelected();
	}

	/**
	 * GEÖFFNET is set by showPopup and INAKTIV by a plain close. SEITE is set only by
	 * setStatePage.
	 */
	public enum MenuState {
		INAKTIV, GEÖFFNET, SEITE
	}

	/**
	 * Builds a new ListPopupWindow on each call. getListView returns the list only after show, so
	 * the header is added after show and before setAdapter hands the adapter to that list.
	 */
	public final void showPopup(Context context, View anchor, Toolbar toolbar, int y, String badgeCount) {
		Logger.getLogger().trace(7, "BlauesMenü.inflate", "<<called>>");
		EventLogger.logEvent(EventLogger.EventSource.BLAUES_MENÜ, EventLogger.EventType.GEÖFFNET);
		long start = Services.getNetworkStatus().currentTimeMillis();
		this.openedAt = start;
		BlauesMenue.setStateOpened();
		this.selectedPosition = -1;

		popupWindow = new ListPopupWindow(context);
		popupWindow.setAnimationStyle(R.style.PopupBlauesMenu);
		// The offset is y minus the toolbar height. Example: a toolbar_height of 56 px and a y of
		// 120 give an offset of 64 px.
		popupWindow.setVerticalOffset(-1 * context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + y);
		popupWindow.setAnchorView(anchor);
		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.texture_blue_1));
		popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width));
		popupWindow.setModal(true);
		popupWindow.setOnItemClickListener(this);
		popupWindow.setOnDismissListener(this);
		Logger.getLogger().verbose(1, "BlauesMenü.inflate", "show popup");
		popupWindow.show();
		final View header = LayoutInflater.from(context).inflate(R.layout.blaues_menue_header, toolbar, false);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// After binding, the m_ fields and click handlers refer to this header's views.
		ButterKnife.bind(this, header);

		if (this.adapter.isUnlocked()) {
			showHotlineSlider();
		} else {
			if (m_hotlineSlider != null) {
				m_hotlineSlider.setVisibility(View.GONE);
			}
		}
		popupWindow.getListView().addHeaderView(header);
		popupWindow.setAdapter(adapter);
		if (hasButtons) {
			// Waits for list layout so that the SHADOW-tagged row exists and has a position. Once
			// the row is found, the listener puts darkBackground at index 0 of the list's parent,
			// behind the list, records the geometry and removes itself so the setup runs once.
			popupWindow.getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Requires the context passed to showPopup to be a BaseActivity whenever
					// hasButtons is true.
					View content = ((BaseActivity) context).findViewById(android.R.id.content);
					if (popupWindow.getListView() != null) {
						shadowView = popupWindow.getListView().findViewWithTag(ListItem2.ItemType.SHADOW);
					}
					if (shadowView != null && content != null) {
						darkBackground = new View(context);
						darkBackground.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						darkBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.blaues_menue_bg_dark));
						((FrameLayout) popupWindow.getListView().getParent()).addView(darkBackground, 0);

						darkBackground.setVisibility(View.GONE);
						darkBackground.setVisibility(View.VISIBLE);
						shadowTop = (int) shadowView.getY();
						ViewGroup parent = (ViewGroup) content;
						ViewGroup child = (ViewGroup) parent.getChildAt(0);
						scrollRange = child.getHeight() - shadowTop;
						lastShadowTop = shadowTop;
						popupWindow.getListView().removeOnLayoutChangeListener(this);
						popupWindow.getListView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
						popupWindow.getListView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);

					}
					// Runs on every layout pass until the listener is removed. Until both views
					// are set, its null checks make it return without doing anything.
					updateShadowPosition();
				}
			});
		}
		// The chat button shows only when chat is allowed and there are no disabled button
		// entries. The badge shows badgeCount unless ValueUtils.nullIfEmpty returns null for it or
		// it equals "0".
		if (m_chatButton != null && NorlaniaApp.getInstance().isChatAllowed()) {
			if (hasButtons) {
				m_chatButton.setVisibility(View.GONE);
				if (m_chatBadge != null) {
					m_chatBadge.setVisibility(View.GONE);
				}
			} else {
				m_chatButton.setVisibility(View.VISIBLE);
				if (m_chatBadge != null) {
					if (ValueUtils.nullIfEmpty(badgeCount) != null && !"0".equals(badgeCount)) {
						m_chatBadge.setVisibility(View.VISIBLE);
						m_chatBadge.setText(badgeCount);
					} else {
						m_chatBadge.setVisibility(View.GONE);
					}
				}
			}
		}
		updateMeineNorlaniaAppsVisibility();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reports the chat click, then dismisses the popup, which in turn runs onDismiss.
	 */
	@OnClick(R.id.chat_button)
	@Optional
	protected void openChat() {
		callbacks.onChatSelected();
		closeNavigationDrawer();
	}

	@OnClick(R.id.meine_norlania_apps_button)
	@Optional
	protected void showMeineNorlaniaApps() {
		popupWindow.dismiss();
		callbacks.onMeineNorlaniaAppsSelected();
		closeNavigationDrawer();
	}
}

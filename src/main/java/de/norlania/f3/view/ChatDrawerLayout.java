/*
 * A DrawerLayout whose end drawer holds the chat. That drawer shows either a room-selection
 * fragment in chat_drawer or a room fragment in chatContent. The open room lives in currentRoom
 * and is mirrored into ChatRoomStore along with an active flag, so it persists between drawer
 * openings. showRoomSelection must run first, because it installs the selection fragment,
 * registers the drawer listeners and unlocks the drawer. Opening the drawer then either switches
 * to the stored room after an access check or returns to selection, and closing it restores the
 * keyboard and marks the room inactive. onMeasure sizes the children itself and accepts only exact
 * specs.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.log.Logger;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.ChatRoomStore;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.fragments.ChatRoomFragment;
import de.norlania.f3.fragments.ChatRoomSelectionFragment;
import de.norlania.f3.models.ui.ChatRoom;

@SuppressLint("RtlHardcoded")
public class ChatDrawerLayout extends DrawerLayout {

	private ChatRoom currentRoom;
	/**
	 * Field initializers run after the super constructor, so getContext already returns this
	 * view's context here.
	 */
	private final ChatRoomStore roomStore = new ChatRoomStore(getContext());

	public ChatDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Casts to DrawerLayout.LayoutParams, so every child must carry those params.
	 */
	static boolean hasNoGravity(View child) {
		return ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
	}

	/**
	 * Resolves START and END to LEFT and RIGHT for the child's layout direction, then counts any
	 * bit in the horizontal mask.
	 */
	static boolean hasHorizontalGravity(View child) {
		final int gravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
		final int absGravity = Gravity.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(child));
		return (absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
	}

	private BaseActivity getActivity() {
		return (BaseActivity) getContext();
	}

	private ChatRoomSelectionFragment getRoomSelectionFragment() {
		ChatRoomSelectionFragment result = null;

		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM_SELECTION");
		if (f instanceof ChatRoomSelectionFragment) {
			result = (ChatRoomSelectionFragment) f;
		}

		return result;
	}

	/**
	 * Returns -1 when no ChatRoomFragment is tagged FRAGMENT_CHAT_ROOM. refreshRoom treats -1 as
	 * having no timestamp.
	 */
	private long getCurrentRoomLastReadTimestamp() {
		long result = -1;

		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM");
		if (f instanceof ChatRoomFragment) {
			ChatRoomFragment room = (ChatRoomFragment) f;
			result = room.getLastReadTimestamp();
		}

		return result;
	}

	/**
	 * Keeps the field and the store in step. A room is saved and marked active, while null clears
	 * the stored room.
	 */
	private void setCurrentRoom(ChatRoom room) {
		this.currentRoom = room;

		if (room != null) {
			this.roomStore.saveCurrentRoom(room);
			this.roomStore.setRoomActive(true);
		} else {
			this.roomStore.clearCurrentRoom();
		}
	}

	public final boolean isEndDrawerOpen() {
		// Counts a drawer that is only partly slid out, visible but not fully open, as open.
		return isDrawerOpen(Gravity.END) || isDrawerVisible(Gravity.END);
	}

	public final void closeEndDrawer() {
		if (isDrawerOpen(Gravity.END)) {
			closeDrawer(Gravity.END);
		}
	}

	/**
	 * With a current room, copies the fragment's last read timestamp into the room, saves it
	 * again, disables the softkeyboard and returns to room selection. With no current room, it
	 * only closes the end drawer.
	 */
	public final void refreshRoom() {
		if (this.currentRoom != null) {
			final long lastReadTimestamp = this.getCurrentRoomLastReadTimestamp();

			if (lastReadTimestamp != -1) {
				/*
				 * Refresh the last read message in the room.
				 */
				this.currentRoom.setZuletztGelesen(lastReadTimestamp);
			}

			// Saves the room again so the store holds the updated timestamp and the active flag is
			// set.
			setCurrentRoom(currentRoom);

			NewNorlaniaSoftkeyboard softkeyboard = (NewNorlaniaSoftkeyboard) findViewById(R.id.softkeyboard);

			if (softkeyboard != null) {
				softkeyboard.dismissKeyboard();
				softkeyboard.setEnabled(false);
			}

			this.returnToRoomSelection(true);
		} else {
			closeDrawer(Gravity.END);
		}
	}

	/**
	 * Does nothing when chat is not allowed or the end drawer is already open. Each call that
	 * passes the check adds both the fragment and a new DrawerListener as drawer listeners.
	 */
	public final void showRoomSelection() {
		if (NorlaniaApp.getInstance().isChatAllowed() && !isDrawerOpen(Gravity.END)) {
			final ChatRoomSelectionFragment f = new ChatRoomSelectionFragment();
			final FragmentTransaction t = this.getActivity().getSupportFragmentManager().beginTransaction();
			t.replace(R.id.chat_drawer, f, "FRAGMENT_CHAT_ROOM_SELECTION");
			t.commit();

			this.addDrawerListener(f);
			this.addDrawerListener(new DrawerListener());

			/*
			 * check if there is a room to show
			 */
			ChatRoom room = this.roomStore.getCurrentRoom();
			if(room != null) {
				// Passing false loads the room's fragment without marking it active or opening the
				// drawer.
				this.switchToRoom(room, false);
			}

			unlockEndDrawer();
		}
	}

	public final boolean isCurrentRoom(ChatRoom room) {
		return room.equals(this.currentRoom);
	}

	public final boolean isRoomStored(ChatRoom room) {
		// True only when the room matches the stored one and the store's active flag is set.
		// equals is called on the argument, so room must not be null.
		return room.equals(this.roomStore.getCurrentRoom()) && this.roomStore.isRoomActive();
	}

	public final boolean isEndDrawerLocked() {
		return getDrawerLockMode(Gravity.END) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
	}

	public final void lockEndDrawer() {
		// The lock mode without a gravity applies to every drawer, while isEndDrawerLocked reads
		// only the END mode.
		setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public final void openEndDrawer() {
		if (!isDrawerOpen(Gravity.END)) {
			openDrawer(Gravity.END);
		}

		this.getActivity().closeDrawer();
	}

	/**
	 * Skipped while the end drawer is locked or the activity is unavailable. The switch happens in
	 * the access-check callback, and a denied or failed check is only logged.
	 */
	public final void switchToRoom(final ChatRoom room, final boolean isRoomActive) {
		if (!this.isEndDrawerLocked()) {
			final BaseActivity activity = this.getActivity();

			if ((activity != null) && !activity.isUnavailable()) {
				/*
				 * check if the user is allowed to switch into the
				 * given room.
				 */
				NorlaniaApp.getInstance().getCore().getState().checkAccess(new Callback<Boolean>() {
					@Override
					public void onSuccess(Boolean allowed) {
						if ((allowed != null) && allowed.booleanValue()) {
							/*
							 * the room changed, switch to the new room.
							 */
							if (!room.equals(currentRoom)) {
								/*
								 * this will be true on the first time the user opens the room
								 */
								boolean firstOpen = currentRoom == null;

								ChatDrawerLayout.this.setCurrentRoom(room);

								ChatRoomSelectionFragment selectFrag = getRoomSelectionFragment();

								// Stays 0 when no selection fragment is attached.
								int unreadMessageCount = 0;

								if (selectFrag != null) {
									unreadMessageCount = selectFrag.countUnreadMessages();
								}

								final ChatRoomFragment frag = ChatRoomFragment.newInstance(room, unreadMessageCount);
								final FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();

								/*
								 * If it is the first time the room is opened, a different
								 * animation is used.
								 */
								t.setCustomAnimations(R.anim.right_slide_in, firstOpen ? R.anim.left_slide_out : R.anim.right_slide_out);
								t.replace(R.id.chatContent, frag, "FRAGMENT_CHAT_ROOM");
								t.commit();

								// The room fragment gets the selection fragment as its callback
								// only when one was found.
								if (selectFrag != null) {
									frag.setCallback(selectFrag);
								}

								ChatDrawerLayout.this.addDrawerListener(frag);
							}

							if (isRoomActive) {
								ChatDrawerLayout.this.setCurrentRoomActive(true);
								ChatDrawerLayout.this.openEndDrawer();
							}
						} else {
							Logger.getLogger().error(3, "ChatDrawerLayout.switchToRoom.onResult",
								"Access to '" + room + "' denied!");
						}
					}

					@Override
					public void onError(String message) {
						Logger.getLogger().info(3, "ChatDrawerLayout.switchToRoom.onError",
							"Unable to check if access to '" + room + "' is allowed: " + message);
					}
				}, room, NorlaniaApp.getInstance().getCore().getEmployee().getMid());
			}
		}
	}

	/**
	 * Does nothing while the end drawer is locked. Otherwise it closes any reply popup of the room
	 * fragment and, if a room was open, swaps the selection fragment back in and clears the
	 * current room. It then opens the end drawer in either case.
	 */
	public void returnToRoomSelection(boolean animate) {
		if (!this.isEndDrawerLocked()) {
			Fragment roomFragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM");

			if (roomFragment instanceof ChatRoomFragment) {
				PopupWindow popupWindow = ((ChatRoomFragment) roomFragment).getReplyPopup();

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

			if (this.currentRoom != null) {
				final ChatRoomSelectionFragment f = new ChatRoomSelectionFragment();
				final FragmentTransaction t = this.getActivity().getSupportFragmentManager().beginTransaction();

				if (animate) {
					// An enter animation of 0 means none, so only the outgoing fragment slides
					// out.
					t.setCustomAnimations(0, R.anim.right_slide_out);
				}

				t.replace(R.id.chat_drawer, f, "FRAGMENT_CHAT_ROOM_SELECTION");
				t.commit();

				this.setCurrentRoom(null);
			}

			this.openEndDrawer();
		}
	}

	public final void unlockEndDrawer() {
		setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Measures every child that is not GONE. Content children with no gravity get the parent size
	 * minus their margins, exactly. Example: in a parent 1080 px wide, a child with 16 px left and
	 * right margins gets 1048. Drawers with a horizontal gravity use getChildMeasureSpec with
	 * their margins and layout size.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Exact specs are required because the children's sizes are derived from the parent's full
		// size.
		if ((widthMode != MeasureSpec.EXACTLY) || (heightMode != MeasureSpec.EXACTLY)) {
			throw new IllegalArgumentException("DrawerLayout must be measured with MeasureSpec.EXACTLY.");
		}

		setMeasuredDimension(widthSize, heightSize);

		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				final DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) child.getLayoutParams();

				int childWidthSpec;
				int childHeightSpec;

				if (hasNoGravity(child)) {
					childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
					childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
				} else if (hasHorizontalGravity(child)) {
					childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0 + lp.leftMargin + lp.rightMargin, lp.width);

					childHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
				} else {
					// Reached by a child whose gravity is set but has no horizontal bit, such as a
					// vertical-only gravity.
					throw new IllegalStateException("Child " + child + " at index " + i
						+ " does not have a valid layout_gravity - must be Gravity.LEFT, "
						+ "Gravity.RIGHT or Gravity.NO_GRAVITY");
				}
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	public final void setCurrentRoomActive(boolean isRoomActive) {
		this.roomStore.setRoomActive(isRoomActive);
	}

	/**
	 * Registered by showRoomSelection. It parks the keyboard's focused edit text while the drawer
	 * is open and restores it on close.
	 */
	private final class DrawerListener implements DrawerLayout.DrawerListener {

		private View savedEditText;

		private void hideKeyboardForDrag() {
			// Looks up the keyboard by tag inside this layout. If it is missing, nothing happens.
			final View kb = findViewWithTag("NorlaniaSoftKeyboard");

			if (kb instanceof NorlaniaSoftKeyboard) {
				final NorlaniaSoftKeyboard k = (NorlaniaSoftKeyboard) kb;
				final EditText editText = k.focusView;

				if (editText != null) {
					// Made unfocusable while the drawer is open and remembered so that
					// restoreKeyboard can make it focusable in touch mode again.
					editText.setFocusable(false);
					savedEditText = editText;
				}

				k.prepareSoftInput();
			}
		}

		private void restoreKeyboard() {
			final View kb = findViewWithTag("NorlaniaSoftKeyboard");

			if (kb instanceof NorlaniaSoftKeyboard) {
				final View editText = savedEditText;

				if (editText != null) {
					editText.setFocusableInTouchMode(true);
					savedEditText = null;
				}
				NorlaniaSoftKeyboard mKeyBoard = (NorlaniaSoftKeyboard) kb;
				mKeyBoard.switchKeyboardMode();
			}
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// nothing to do

		}

		@Override
		public void onDrawerOpened(View drawerView) {
			hideKeyboardForDrag();

			// A stored room is reopened and marked active; otherwise the selection list is shown.
			ChatRoom room = roomStore.getCurrentRoom();

			if(room != null) {
				setCurrentRoomActive(true);
				ChatDrawerLayout.this.switchToRoom(room, true);
			} else {
				ChatDrawerLayout.this.returnToRoomSelection(true);
			}
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			// nothing to do
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			restoreKeyboard();
			// Marks the room inactive on close, so isRoomStored returns false until the drawer
			// opens again.
			ChatDrawerLayout.this.setCurrentRoomActive(false);
		}
	}
}

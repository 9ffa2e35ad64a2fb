/*
 * Shows a full-height chat room action sheet with open-room, leave-room and call-colleague
 * actions. The sheet is as wide as the given container. Room actions go to a weakly held fragment
 * and run only while that fragment still exists, dismissing the sheet first. The call-colleague
 * menu is built lazily the first time it is needed. Dismissing the sheet also dismisses that menu,
 * so the menu is created at dismiss time if it was never opened. The sheet also closes when the
 * container's soft keyboard gains focus.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ChatRoomFragment;
import de.norlania.f3.models.ui.ChatRoom;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.lang.ref.WeakReference;

@SuppressLint("InflateParams")
public final class ChatMoreActionsPopup
extends PopupWindow
{
  private final View anchorView;
  private final ChatRoom room;
  private final WeakReference<ChatRoomFragment> fragmentReference;
  private final String roomKey;
  private final Lazy<ChatCallColleaguePopupWindow> moreActionsMenu;

  public ChatMoreActionsPopup(View container, ChatRoom room, WeakReference<ChatRoomFragment> fragmentWeakReference, String roomKey)
  {
    // Width is the container's current laid-out width, so it is 0 if the container has not been
    // measured yet.
    super(LayoutInflater.from(container.getContext()).inflate(R.layout.popupwindow_chat_more_actions, null), container.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);

    this.anchorView = container;
    this.room = room;
    this.fragmentReference = fragmentWeakReference;
    this.roomKey = roomKey;
    // Deferred so the menu is sized from the actions layout's height once this sheet has been laid
    // out, not while it is still being built.
    this.moreActionsMenu = LazyKt.lazy(() -> this.createActionsMenu());

    final ChatMoreActionsPopup popup = this;

    this.setOutsideTouchable(true);

    ((Button)this.getContentView().findViewById(R.id.cancelButton)).setOnClickListener(view -> popup.dismiss());
    ((FrameLayout)this.getContentView().findViewById(R.id.backgroundOverlay)).setOnClickListener(view -> popup.dismiss());
    ((NewNorlaniaSoftkeyboard)container.findViewById(R.id.softkeyboard)).setOnFocusGainedCallback(popup::dismiss);

    ((ConstraintLayout)getContentView().findViewById(R.id.openRoomLayout)).setOnClickListener(view -> popup.openRoom());
    ((ConstraintLayout)getContentView().findViewById(R.id.leaveRoomLayout)).setOnClickListener(view -> popup.leaveRoom());
    ((TextView)getContentView().findViewById(R.id.callColleagueButton)).setOnClickListener(view -> popup.getActionsMenu().showAtLocation(popup.anchorView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0));
    // Keeps the nested call-colleague menu from staying on screen after this sheet closes.
    this.setOnDismissListener(() -> popup.getActionsMenu().dismiss());
  }

  private final ChatCallColleaguePopupWindow getActionsMenu()
  {
      return this.moreActionsMenu.getValue();
  }

  private final ChatCallColleaguePopupWindow createActionsMenu()
  {
    // Reads the actions layout's measured height at first access; if that happens before layout,
    // the height passed is 0.
    return new ChatCallColleaguePopupWindow(this.anchorView, ((LinearLayout)getContentView().findViewById(R.id.actionsLayout)).getHeight(), this.roomKey);
  }

  private final void openRoom()
  {
    final ChatRoomFragment fragment = this.fragmentReference.get();
    if(fragment != null)
    {
      // Dismisses before delegating so the sheet is gone before the fragment acts on the room; a
      // collected fragment leaves the sheet open.
      this.dismiss();

      fragment.openRoom();
    }
  }

  private final void leaveRoom()
  {
    final ChatRoomFragment fragment = this.fragmentReference.get();
    if(fragment != null)
    {
      this.dismiss();

      fragment.leaveRoom();
    }
  }
}

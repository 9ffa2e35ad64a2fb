/*
 * Copies a multi-step dialog's continue button into a popup anchored at the bottom of the dialog
 * content, keeping it reachable above the soft keyboard. A keyboard observer shows the popup's
 * button and hides the original while the keyboard is visible, and reverses this when it hides.
 * Touches on the popup container are shifted into the dialog content's coordinate space and
 * dispatched there. Enabled state and click listener are always applied to both buttons. The popup
 * button's enabled state is set through its message queue.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import kotlin.Unit;

import app.android.ViewUtilsKt;
import app.helpers.ViewUtils;

import java.util.Objects;

@SuppressLint("InflateParams")
public final class ContinueButtonPopup
extends PopupWindow
{
  private final View activityContent;
  private final Dialog dialog;
  private final ExtendedFloatingActionButton continueButton;

  public ContinueButtonPopup(MultiStepDialogFragment multiStepDialog, BaseActivity activity, ExtendedFloatingActionButton replacedButton)
  {
    super(activity);

    this.continueButton = replacedButton;

    // Throws NullPointerException if the dialog fragment has not created its dialog yet, so
    // construct only after it exists.
    this.dialog = Objects.requireNonNull(multiStepDialog.getDialog());

    final View popupView = LayoutInflater.from(activity).inflate(R.layout.floating_continue_button, null, false);

    this.setBackgroundDrawable(null);

    this.setContentView(popupView);
    // Keeps the keyboard shown and resizes the window around it so the bottom-anchored popup sits
    // above the keyboard.
    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

    // Used only by showAtBottom to check that the activity is attached to a window.
    this.activityContent = activity.findViewById(android.R.id.content);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

    ((FrameLayout)this.getContentView().findViewById(R.id.continueButtonContainer)).setOnTouchListener(createTouchForwarder());

    // The callback also receives the keyboard height, which is ignored; only visibility switches
    // between the two buttons.
    ViewUtils.observeKeyboard(this.getDialogContent(), (Boolean visible, Integer height) ->
    {
      ViewUtilsKt.setVisible(((ExtendedFloatingActionButton)getContentView().findViewById(R.id.continueButton)), visible);
      ViewUtilsKt.setVisible(ContinueButtonPopup.this.continueButton, visible == false);
      return Unit.INSTANCE;
    });

    final ExtendedFloatingActionButton contentViewContinueButton = ((ExtendedFloatingActionButton)this.getContentView().findViewById(R.id.continueButton));
    final ContinueButtonPopup popup = this;
    // Posted, so the original button's enabled state is copied when the queued task runs rather
    // than at construction.
    contentViewContinueButton.post(() -> contentViewContinueButton.setEnabled(popup.continueButton.isEnabled()));
  }

  @SuppressLint("ClickableViewAccessibility")
  private final View.OnTouchListener createTouchForwarder()
  {
    final View dialogContent = this.getDialogContent();

    return (view, event) ->
    {
      final int[] popupLocation = new int[2];
      view.getLocationOnScreen(popupLocation);

      final int[] dialogLocation = new int[2];
      dialogContent.getLocationOnScreen(dialogLocation);

      // Converts popup-relative y to dialog-content-relative y. Example: popup at screen y 1500,
      // dialog content at 200, touch at 30 gives 30 + 1500 - 200 = 1330. The x coordinate is
      // passed unchanged.
      final float y = event.getY() + popupLocation[1] - dialogLocation[1];

      final MotionEvent forwardedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX(), y, event.getMetaState());

      dialogContent.dispatchTouchEvent(forwardedEvent);

      // Always consumes the touch, so the popup container itself never handles it.
      return true;
    };
  }

  private final View getDialogContent()
  {
    // Throws NullPointerException if the dialog has no window.
    final Window dialogWindow = Objects.requireNonNull(this.dialog.getWindow());

    return dialogWindow.getDecorView().findViewById(android.R.id.content);
  }

  /**
   * Shows the popup at the bottom of the dialog content, if it is not showing yet
   * and the activity content is attached to a window.
   */
  public final void showAtBottom()
  {
    // Showing a popup without a window token would fail, and a second show while showing is
    // skipped.
    if(this.isShowing() == false && this.activityContent.getWindowToken() != null)
    {
      this.showAtLocation(this.getDialogContent(), Gravity.BOTTOM, 0, 0);
    }
  }

  /**
   * Disables the continue button and dismisses the popup.
   */
  public final void hideAndDismiss()
  {
    this.setContinueEnabled(false);
    this.dismiss();
  }

  /**
   * Updates the enabled state.
   */
  public final void setContinueEnabled(boolean enabled)
  {
    // The original button updates immediately, while the popup button updates later through its
    // message queue.
    this.continueButton.setEnabled(enabled);

    final ExtendedFloatingActionButton button = ((ExtendedFloatingActionButton)this.getContentView().findViewById(R.id.continueButton));
    button.post(() -> button.setEnabled(enabled));
  }

  /**
   * Sets a click listener for both the popup window and the [multiStepDialog] continue button.
   */
  public final void setContinueClickListener(View.OnClickListener listener)
  {
    this.continueButton.setOnClickListener(listener);
    ((ExtendedFloatingActionButton)this.getContentView().findViewById(R.id.continueButton)).setOnClickListener(listener);
  }
}

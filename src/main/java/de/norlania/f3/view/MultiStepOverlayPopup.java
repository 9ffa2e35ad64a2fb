/*
 * Shows a full-width bar at the bottom of a multi-step dialog's window, above the soft keyboard.
 * The bar holds a close/toggle button, optional bullet-point and reset buttons and a floating
 * primary button. Button clicks go to Function0 listeners set from outside, while touches on the
 * bar's container are re-dispatched into the dialog content with the y coordinate moved into that
 * view's frame. A second, zero-width popup tracks the keyboard height with a global layout
 * listener and calls keyboardHiddenListener whenever the measured height drops. The dialog must
 * exist when the constructor runs; showPopup opens both popups together and dismissPopups closes
 * both.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Overlay-Popup fuer ein {@link MultiStepDialogFragment}, das ueber dem Softkeyboard Icons und
 * einen FloatingActionButton anzeigt.
 *
 * Beruehrungen auf dem Overlay werden an den Inhalt des Dialogs weitergeleitet.
 */
public final class MultiStepOverlayPopup extends PopupWindow {

    /**
     * Activity content view, used only to check for a window token before showing.
     */
    private final View activityContainer;
    /**
     * Dialog whose content view anchors both popups and receives forwarded touches, read through
     * getDialogContent.
     */
    private final Dialog ownerDialog;
    /**
     * Invisible measuring popup that is shown and dismissed together with this one.
     */
    private PopupWindow keyboardPopup;

    private Function0<Unit> bulletPointListener;
    private Function0<Unit> resetListener;
    private Function0<Unit> closeListener;
    private Function0<Unit> keyboardHiddenListener;
    /**
     * Last measured keyboard height in pixels, starting at 0. Each new measurement is compared
     * with it to detect the keyboard hiding.
     */
    private int lastKeyboardHeight;

    /**
     * Throws when the fragment's getDialog returns null, so the popup can only be built once the
     * dialog exists.
     */
    @SuppressLint("InflateParams")
    public MultiStepOverlayPopup
        (MultiStepDialogFragment dialog, BaseActivity activity, boolean showBulletPoint,
            boolean showReset, boolean useCheckmarkIcon) {
        super(activity);
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(activity, "activity");

        Dialog dialogInstance = dialog.getDialog();
        Intrinsics.checkNotNull(dialogInstance);
        this.ownerDialog = dialogInstance;

        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View contentView = inflater.inflate(R.layout.softkeyboard_overlay, null, false);
        setBackgroundDrawable(null);
        setContentView(contentView);
        // Must follow setContentView, because setPrimaryIcon looks the primary button up through
        // getContentView.
        setPrimaryIcon(useCheckmarkIcon);

        // make to resize popup with keyboard open
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // content view of the activity, its window token is checked before showing
        View content = activity.findViewById(android.R.id.content);
        Intrinsics.checkNotNullExpressionValue(content, "activity.findViewById(android.R.id.content)");
        activityContainer = content;
        // wrap the height and set it to full width
        setHeight(LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.MATCH_PARENT);


        ((ImageView) contentView.findViewById(ViewIds.toggleButton)).setOnClickListener((v) -> {
            onCloseClick(MultiStepOverlayPopup.this, v);
        });
        ((ImageView) contentView.findViewById(ViewIds.bulletPointButton)).setOnClickListener((v) -> {
            onBulletPointClick(MultiStepOverlayPopup.this, v);
        });
        ((ImageView) contentView.findViewById(ViewIds.resetButton)).setOnClickListener((v) -> {
            onResetClick(MultiStepOverlayPopup.this, v);
        });

        ImageView bulletPointButton = contentView.findViewById(ViewIds.bulletPointButton);
        Intrinsics.checkNotNullExpressionValue(bulletPointButton, "bulletPointButton");
        ViewUtilsKt.setVisible(bulletPointButton, showBulletPoint);
        View toggleButtonBulletPointButtonSeparator =
            contentView.findViewById(ViewIds.toggleButtonBulletPointButtonSeparator);
        Intrinsics.checkNotNullExpressionValue(toggleButtonBulletPointButtonSeparator, "toggleButtonBulletPointButtonSeparator");
        ViewUtilsKt.setVisible(toggleButtonBulletPointButtonSeparator, showBulletPoint);

        ImageView resetButton = contentView.findViewById(ViewIds.resetButton);
        Intrinsics.checkNotNullExpressionValue(resetButton, "resetButton");
        ViewUtilsKt.setVisible(resetButton, showReset);
        View bulletPointButtonResetButtonSeparator =
            contentView.findViewById(ViewIds.bulletPointButtonResetButtonSeparator);
        Intrinsics.checkNotNullExpressionValue(bulletPointButtonResetButtonSeparator, "bulletPointButtonResetButtonSeparator");
        ViewUtilsKt.setVisible(bulletPointButtonResetButtonSeparator, showReset);

        ((ImageView) contentView.findViewById(ViewIds.bulletPointButton)).setEnabled(false);
        ((ImageView) contentView.findViewById(ViewIds.resetButton)).setEnabled(false);


        // Empty popup with a global layout listener to track the keyboard height
        final PopupWindow popup = new PopupWindow(inflater.inflate(R.layout.popup_empty, null, false));
        // similar to above
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // no width, only the height matters
        popup.setWidth(0);
        popup.setHeight(LayoutParams.MATCH_PARENT);
        // transparent background
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View v = popup.getContentView();
        if (v != null) {
            ViewTreeObserver observer = v.getViewTreeObserver();
            if (observer != null) {
                // Runs on every layout of the measuring popup's window, including the resizes
                // caused by the keyboard opening and closing.
                observer.addOnGlobalLayoutListener(() -> {
                    onKeyboardLayoutChanged(activity, contentView, MultiStepOverlayPopup.this);
                });
            }
        }
        keyboardPopup = popup;

        // Looked up once here, and the touch listener keeps this view for the life of the popup.
        final View multiStepDialogContent = getDialogContent();

        (contentView.findViewById(ViewIds.overlayContainer)).setOnTouchListener((v1, event) -> {
            return forwardTouchEvent(multiStepDialogContent, v1, event);
        });
    }

    private View getDialogContent() {
        Window window = ownerDialog.getWindow();
        Intrinsics.checkNotNull(window);
        View content =
            window.getDecorView().findViewById(android.R.id.content);
        Intrinsics.checkNotNullExpressionValue(content, "dialog.window!!.decorView.findViewById(android.R.id.content)");
        return content;
    }

    /**
     * Translates only the y coordinate: event y + view top - content top. Example: a container at
     * screen y 1500, content at 200 and a touch at y 30 give 1330 in the content. x is passed
     * unchanged, so it lines up only when both views share their left edge. Returns true, so the
     * overlay consumes every touch itself.
     */
    private static final boolean forwardTouchEvent
        (View dialogContent, View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(dialogContent, "$multiStepDialogContent");
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] contentLocation = new int[2];
        dialogContent.getLocationOnScreen(contentLocation);
        float yDiff = event.getY() + viewLocation[1] - contentLocation[1];
        dialogContent.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
          event.getAction(), event.getX(), yDiff, event.getMetaState()));
        return true;
    }

    /**
     * Does nothing while no close listener is set; the bullet-point and reset handlers below
     * follow the same rule.
     */
    private static final void onCloseClick(MultiStepOverlayPopup popup, View it) {
        Intrinsics.checkNotNullParameter(popup, "this$0");
        Function0<Unit> l = popup.closeListener;
        if (l != null) {
            l.invoke();
        }
    }

    private static final void onBulletPointClick(MultiStepOverlayPopup popup, View it) {
        Intrinsics.checkNotNullParameter(popup, "this$0");
        Function0<Unit> l = popup.bulletPointListener;
        if (l != null) {
            l.invoke();
        }
    }

    private static final void onResetClick(MultiStepOverlayPopup popup, View it) {
        Intrinsics.checkNotNullParameter(popup, "this$0");
        Function0<Unit> l = popup.resetListener;
        if (l != null) {
            l.invoke();
        }
    }

    /**
     * Skips measuring while the activity is unavailable, which leaves lastKeyboardHeight
     * unchanged. Example: a screen height of 2000 and a bottom of 1200 store 800; a later bottom
     * of 2000 gives 0 < 800, so the callback fires and 0 is stored. Any decrease fires it, not
     * only a full close.
     */
    private static final void onKeyboardLayoutChanged(BaseActivity activity, View contentView, MultiStepOverlayPopup popup) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(popup, "this$0");
        Point screenSize = new Point();

        if (!activity.isUnavailable()) {
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
            Rect contentViewRect = new Rect();
            contentView.getWindowVisibleDisplayFrame(contentViewRect);
            int newKeyboardHeight = screenSize.y - contentViewRect.bottom;
            if (newKeyboardHeight < popup.lastKeyboardHeight) {
                Function0<Unit> callback = popup.keyboardHiddenListener;
                if (callback != null) {
                    callback.invoke();
                }
            }
            popup.lastKeyboardHeight = newKeyboardHeight;
        }
    }

    private static final void updateFabEnabled(FloatingActionButton button, boolean enabled) {
        button.setEnabled(enabled);
    }

    /**
     * Requires the popup not to be showing and the activity content to be attached. The measuring
     * popup opens first at the top-left and the bar at the bottom. Both are anchored to the dialog
     * content, so they attach to the dialog's window rather than the activity's.
     */
    public final void showPopup() {
        if (!isShowing() && activityContainer.getWindowToken() != null) {
            PopupWindow popup = keyboardPopup;
            if (popup != null) {
                popup.showAtLocation(getDialogContent(), Gravity.NO_GRAVITY, 0, 0);
            }
            showAtLocation(getDialogContent(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Closes the measuring popup as well, so its layout listener stops receiving keyboard changes.
     */
    public final void dismissPopups() {
        PopupWindow popup = keyboardPopup;
        if (popup != null) {
            popup.dismiss();
        }
        dismiss();
    }

    public final void setBulletPointListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.bulletPointListener = listener;
    }

    public final void setBulletPointEnabled(boolean enabled) {
        ((ImageView) getContentView().findViewById(ViewIds.bulletPointButton)).setEnabled(enabled);
    }

    public final void setPrimaryButtonClickListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        ((FloatingActionButton) getContentView().findViewById(ViewIds.primaryButton)).setOnClickListener(listener);
    }

    /**
     * Posted to the button's message queue, so the new enabled state is applied after pending work
     * rather than immediately.
     */
    public final void setPrimaryButtonEnabled(boolean enabled) {
        final FloatingActionButton button = getContentView().findViewById(ViewIds.primaryButton);
        button.post(() -> {
            updateFabEnabled(button, enabled);
        });
    }

    /**
     * The button and its separator share one visibility, so no separator is left without its
     * button; setResetVisible does the same for the reset pair.
     */
    public final void setBulletPointVisible(boolean visible) {
        ImageView bulletPointButton = getContentView().findViewById(ViewIds.bulletPointButton);
        Intrinsics.checkNotNullExpressionValue(bulletPointButton, "contentView.bulletPointButton");
        ViewUtilsKt.setVisible(bulletPointButton, visible);
        View toggleButtonBulletPointButtonSeparator =
            getContentView().findViewById(ViewIds.toggleButtonBulletPointButtonSeparator);
        Intrinsics.checkNotNullExpressionValue(toggleButtonBulletPointButtonSeparator, "contentView.toggleButtonBulletPointButtonSeparator");
        ViewUtilsKt.setVisible(toggleButtonBulletPointButtonSeparator, visible);
    }

    public final void setResetVisible(boolean visible) {
        ImageView resetButton =
            getContentView().findViewById(ViewIds.resetButton);
        Intrinsics.checkNotNullExpressionValue(resetButton, "contentView.resetButton");
        ViewUtilsKt.setVisible(resetButton, visible);
        View bulletPointButtonResetButtonSeparator =
            getContentView().findViewById(ViewIds.bulletPointButtonResetButtonSeparator);
        Intrinsics.checkNotNullExpressionValue(bulletPointButtonResetButtonSeparator, "contentView.bulletPointButtonResetButtonSeparator");
        ViewUtilsKt.setVisible(bulletPointButtonResetButtonSeparator, visible);
    }

    public final void setKeyboardHiddenListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.keyboardHiddenListener = listener;
    }

    public final void setCloseListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.closeListener = listener;
    }

    public final void setResetListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.resetListener = listener;
    }

    public final void setResetEnabled(boolean enabled) {
        ((ImageView) getContentView().findViewById(ViewIds.resetButton)).setEnabled(enabled);
    }

    public final void setCloseEnabled(boolean enabled) {
        ((ImageView) getContentView().findViewById(ViewIds.toggleButton)).setEnabled(enabled);
    }

    public final void setCloseIcon(int iconRes) {
        ((ImageView) getContentView().findViewById(ViewIds.toggleButton)).setImageResource(iconRes);
    }

    /**
     * true selects the checkmark icon and false the forward arrow; the drawable is loaded without
     * a theme.
     */
    public final void setPrimaryIcon(boolean checkmark) {
        int iconRes = checkmark ?
            R.drawable.icon_checkmark_fab : R.drawable.icon_arrow_forward;
        ((FloatingActionButton) getContentView().findViewById(ViewIds.primaryButton)).setImageDrawable(ResourcesCompat.getDrawable(this.getContentView().getResources(), iconRes, null));
    }
}

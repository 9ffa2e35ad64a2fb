/*
 * Measures the soft keyboard height through an invisible popup window that has zero width and full
 * height and resizes with the input method. A global layout listener on the popup content
 * subtracts the bottom of the popup's visible frame from the screen height and stores the result.
 * It passes that result, together with the height left above the keyboard, to the registered
 * listener. showPopup only works once the activity's content view has a window token, and
 * releaseAndDismiss removes the layout listener and closes the popup. The activity is reached only
 * through a WeakReference, and measuring stops once that reference is cleared or the activity
 * reports itself unavailable.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;

import java.lang.ref.WeakReference;

/**
* Ein PopUp zum Abfragen der Hoehe der Tastatur.
* <p>
* Benotigt den Activity-Context.
* Nutzt einen {@link OnGlobalLayoutListener} um die Hoehe zu bestimmen und bietet
* ein {@link OnKeyboardHeightListener#onKeyboardHeightChanged(int, int) Eventlistener}
*/
public class KeyboardHeightPopup extends PopupWindow {

    interface OnKeyboardHeightListener {
        void onKeyboardHeightChanged(int keyboardHeight, int topInset);
    }

    private final View anchorView;
    private final View contentView;
    private final WeakReference<BaseActivity> activityRef;
    private final OnGlobalLayoutListener layoutListener;
    private int topInset;
    private OnKeyboardHeightListener listener = null;
    private int keyboardHeight;
    // Der Listener wird nur benachrichtigt, solange die Tastatur weniger als diesen Anteil einnimmt
    private static float heightRatio = 0.75f;

    @SuppressLint("InflateParams")
    public KeyboardHeightPopup(BaseActivity activity){
        super(activity);
        activityRef = new WeakReference<>(activity);
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_empty, null, false);
        setContentView(contentView);

        // ADJUST_RESIZE shrinks the popup's window when the keyboard opens, which is what lets its
        // visible frame reveal the keyboard edge.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering anything, while the MATCH_PARENT height lets
        // its bottom follow the keyboard edge.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        layoutListener = new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Point screenSize = new Point();
                BaseActivity activity = activityRef.get();

                // Nur reagieren, solange die Activity noch verfuegbar ist
                if (activity == null || activity.isUnavailable()) {
                    return;
                }

                activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
                Rect completeRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(completeRect);
                int topInsetThisTime = completeRect.top;

                Rect contentViewRect = new Rect();
                contentView.getWindowVisibleDisplayFrame(contentViewRect);
                // Example: a screen height of 2000 and a visible bottom of 1200 give a keyboard
                // height of 800. Equal values give 0.
                int keyboardHeight = screenSize.y - contentViewRect.bottom;

                KeyboardHeightPopup.this.keyboardHeight = keyboardHeight;
                // Distance from the top of the decor view's visible frame down to the keyboard
                // edge, for example 1200 - 60 = 1140.
                topInset = contentViewRect.bottom - topInsetThisTime;
                notifyListener(keyboardHeight, topInset);
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void notifyListener(int keyboardHeight, int topInset){
        // Notifies only while the keyboard stays below 75 percent of keyboardHeight + topInset. A
        // height of 800 with 1140 gives 800 < 1455, so it fires; 1600 with 340 gives 1600 < 1455,
        // which is false, so it is dropped.
        if(listener != null && keyboardHeight < (keyboardHeight + topInset) * heightRatio)
            listener.onKeyboardHeightChanged(keyboardHeight, topInset);
    }

    /**
     * Entfernt den {@link OnKeyboardHeightListener} die Verbindung zum Layout und schliesst das PopUp
     */
    public final void releaseAndDismiss(){
        listener = null;
        // Removes the same listener instance that the constructor registered, so no further
        // measurements or callbacks happen.
        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        dismiss();
    }

    public final void setListener(OnKeyboardHeightListener listener) {
        this.listener = listener;
    }

    public final void showPopup() {
        // Does nothing while the popup is already showing or before the activity's content view is
        // attached. In either case the call silently returns.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}

package app.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import app.android.ExtensionsKt;

import androidx.core.graphics.Insets;

import java.util.Iterator;

public final class ViewUtils {

  public static final boolean isKeyboardVisible(View v) {
    return readImeVisible(v);
  }

  public static final int getKeyboardHeight(View v) {
    return readImeHeight(v);
  }

  /**
   * Tracks whether the IME (soft keyboard) is visible, and if so also its height in pixels.
   *
   * The callback is invoked once with the current state and again whenever the visibility changes.
   * If the view is not laid out yet, this waits for its next layout first.
   *
   * @param view the view to take the layout change / insets change from
   * @param callback callback to notify whether the IME is visible, and its height in pixel (may be 0)
   */
  public static final void observeKeyboard(final View view, final kotlin.jvm.functions.Function2<? super Boolean, ? super Integer, kotlin.Unit> callback) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "<this>");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "keyboardCallback");
    if(androidx.core.view.ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
      final kotlin.jvm.internal.Ref.BooleanRef state = new kotlin.jvm.internal.Ref.BooleanRef();
      // state.element keeps the last reported visibility. The global layout listener compares against
      // it, so this first value decides what counts as a change.
      final Boolean iv = (state.element = isKeyboardVisible(view));
      final Integer ih = getKeyboardHeight(view);
      callback.invoke(iv, ih);
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ImeVisibilityListener(state, callback, view));
    } else {
      view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "view");
          // Removed first so this runs for one layout only. Otherwise every later layout would
          // report again and register another global layout listener.
          v.removeOnLayoutChangeListener(this);
          final kotlin.jvm.internal.Ref.BooleanRef state = new kotlin.jvm.internal.Ref.BooleanRef();
          final Boolean iv = (state.element = isKeyboardVisible(view));
          final Integer ih = getKeyboardHeight(view);
          callback.invoke(iv, ih);
          view.getViewTreeObserver().addOnGlobalLayoutListener(new ImeVisibilityListener(state, callback, view));
        }
      });
    }
  }

  private static final boolean readImeVisible(View view) {
    final androidx.core.view.WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(view);
    // Comparing against Boolean.TRUE makes missing insets count as not visible.
    return kotlin.jvm.internal.Intrinsics.areEqual(insets == null ? null : Boolean.valueOf(insets.isVisible(androidx.core.view.WindowInsetsCompat.Type.ime())), Boolean.TRUE);
  }

  private static final int readImeHeight(View v) {
    androidx.core.view.WindowInsetsCompat windowInsets = androidx.core.view.ViewCompat.getRootWindowInsets(v);
    Insets imeInsets = windowInsets == null ? null : windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.ime());
    // Missing insets give a height of 0.
    return imeInsets == null ? 0 : imeInsets.bottom;
  }

  public static final boolean hideKeyboard(View v) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "<this>");
    Object service = null;
    Context context = v.getContext();
    if (context != null) {
      service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    InputMethodManager inputMethodManager = null;
    if (service instanceof InputMethodManager) {
      inputMethodManager = (InputMethodManager) service;
    }
    // Returns false when there is no context or no InputMethodManager.
    return (inputMethodManager != null) ?
        inputMethodManager.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null, 0, null) : false;
  }

  public static final void setTextSizeById(View v, String childId, int textAppearanceId) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "<this>");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(childId, "childId");
    Context c = v.getContext();
    // With null type and package, childId must be a full resource name ("package:type/entry"). The
    // found view must be a TextView, or the cast throws.
    TextView t = (TextView) v.findViewById(c.getResources().getIdentifier(childId, null, null));
    if (t != null) {
      ExtensionsKt.setTextAppearanceCompat(t, textAppearanceId);
    }
  }

  public static final void setSize(View v, int w, int h) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "<this>");
    // Changes the existing layout params in place and sets them back so a new layout is requested.
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    lp.width = w;
    lp.height = h;
    v.setLayoutParams(lp);
    v.invalidate();
  }

  /**
   * Only the children currently attached are checked, so a position scrolled out of view gives
   * null.
   */
  public static final View findViewAtPosition(ListView v, int position) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "<this>");
    for (Iterator<View> children = androidx.core.view.ViewGroupKt.getChildren(v).iterator(); children.hasNext();) {
      View child = children.next();
      if (v.getPositionForView(child) == position) {
        return child;
      }
    }
    return null;
  }

}

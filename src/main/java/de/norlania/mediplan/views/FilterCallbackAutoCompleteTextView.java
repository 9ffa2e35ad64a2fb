package de.norlania.mediplan.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Auto-complete view that is editable only while focused and that can open its drop-down on empty
 * input.
 */
public final class FilterCallbackAutoCompleteTextView extends AppCompatAutoCompleteTextView {
  private KeyListener initialKeyListener;
  private Function0<Unit> onOpenListener;
  private boolean showDropDownOnEmpty;
  private boolean dropDownAllowed = true;

  @Override
  public boolean enoughToFilter() {
    boolean result;
    if (this.showDropDownOnEmpty) {
      result = true;
    } else {
      result = super.enoughToFilter();
    }

    return result;
  }

  public final boolean getDropDownAllowed() {
    return this.dropDownAllowed;
  }

  public final Function0<Unit> getOnOpenListener() {
    return this.onOpenListener;
  }

  public final boolean getShowDropDownOnEmpty() {
    return this.showDropDownOnEmpty;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Captured at attach time so that focus can restore the listener after blur removed it;
    // gaining focus before attach throws.
    KeyListener keyListener = this.getKeyListener();
    this.initialKeyListener = keyListener;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    if (focused) {
      this.setEllipsize((TextUtils.TruncateAt)null);
      KeyListener keyListener = this.initialKeyListener;
      if (keyListener == null) {
        Intrinsics.throwUninitializedPropertyAccessException("initialKeyListener");
      }

      this.setKeyListener(keyListener);
      if (this.dropDownAllowed) {
        this.showDropDown();
      }
    } else {
      // Without a key listener the text cannot be edited while unfocused.
      this.setEllipsize(TextUtils.TruncateAt.END);
      this.setKeyListener((KeyListener)null);
    }

  }

  @Override
  public void showDropDown() {
    CharSequence text = this.getText();
    boolean empty;
    if (text == null || text.length() == 0) {
      empty = true;
    } else {
      empty = false;
    }

    if (!empty || this.showDropDownOnEmpty) {
      // Expects at least three ancestors. The drop-down takes the width of the third one, or 0 if
      // it is not a ViewGroup.
      ViewParent container = this.getParent().getParent().getParent();
      ViewGroup group;
      if (container instanceof ViewGroup) {
        group = (ViewGroup)container;
      } else {
        group = null;
      }

      this.setDropDownWidth(group != null ? group.getWidth() : 0);
      super.showDropDown();
      // Fires only when the drop-down was actually shown.
      Function0<Unit> listener = this.onOpenListener;
      if (listener != null) {
        listener.invoke();
      }
    }

  }

  public final void setDropDownAllowed(boolean dropDownAllowed) {
    this.dropDownAllowed = dropDownAllowed;
  }

  public final void setOnOpenListener(Function0<Unit> listener) {
    this.onOpenListener = listener;
  }

  public final void setShowDropDownOnEmpty(boolean showDropDownOnEmpty) {
    this.showDropDownOnEmpty = showDropDownOnEmpty;
  }

  public FilterCallbackAutoCompleteTextView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }
}

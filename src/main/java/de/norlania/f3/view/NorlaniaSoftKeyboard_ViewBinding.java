/*
 * Wires a NorlaniaSoftKeyboard to its inflated layout. The constructor looks up four views under
 * the source view, stores them in the target's fields and routes toggle clicks to
 * softKeyboardToggle. unbind clears those fields and the click listener, and a binding can be
 * unbound once.
 */
package de.norlania.f3.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Binds the fields and the toggle click of a NorlaniaSoftKeyboard to views in its layout. A missing
 * view or a wrong view type throws during construction.
 */
public class NorlaniaSoftKeyboard_ViewBinding implements Unbinder {
  private NorlaniaSoftKeyboard target;

  /**
   * Kept separately from the target's field so that unbind can still detach the click listener
   * after the target's fields have been nulled.
   */
  private View toggleButtonView;

  public NorlaniaSoftKeyboard_ViewBinding(final NorlaniaSoftKeyboard target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.soft_keyboard_text_module_list, "field 'mListView'", ListView.class);
    target.mTabStrip = Utils.findRequiredViewAsType(source, R.id.tab_strip, "field 'mTabStrip'", RadioGroup.class);
    target.mSoftKeyboardTopRow = Utils.findRequiredViewAsType(source, R.id.soft_keyboard_top_row, "field 'mSoftKeyboardTopRow'", ViewGroup.class);

    View toggleButton = Utils.findRequiredView(source, R.id.soft_keyboard_toggle, "field 'mSoftKeyboardToggle' and method 'softKeyboardToggle'");
    target.mSoftKeyboardToggle = Utils.castView(toggleButton, R.id.soft_keyboard_toggle, "field 'mSoftKeyboardToggle'", ImageButton.class);
    toggleButtonView = toggleButton;
    // The debouncing listener filters repeated clicks, so one tap does not run softKeyboardToggle
    // twice.
    toggleButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.softKeyboardToggle();
      }
    });
  }

  @Override public void unbind() {
    NorlaniaSoftKeyboard target = this.target;
    // Because target is nulled below, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTabStrip = null;
    target.mSoftKeyboardTopRow = null;
    target.mSoftKeyboardToggle = null;

    toggleButtonView.setOnClickListener(null);
    toggleButtonView = null;

  }
}

/*
 * Connects the fragment's pager and delete button fields to views in the inflated layout and
 * routes clicks on the button to onLöschenClicked; unbind undoes all of this and may run only
 * once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.NorlaniaViewPager;

public class WundfotoFullscreenLoeschenFragment_ViewBinding implements Unbinder {
  private WundfotoFullscreenLoeschenFragment target;

  private View buttonFotoLoeschenView;

  public WundfotoFullscreenLoeschenFragment_ViewBinding(final WundfotoFullscreenLoeschenFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the layout lacks the view, and the message names the field.
    target.m_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_pager'", NorlaniaViewPager.class);
    view = Utils.findRequiredView(source, R.id.button_foto_loeschen, "field 'm_löschenButton' and method 'onLöschenClicked'");
    target.m_löschenButton = Utils.castView(view, R.id.button_foto_loeschen, "field 'm_löschenButton'", ImageButton.class);
    buttonFotoLoeschenView = view;
    // The debouncing listener drops clicks that come in quick succession, so a double tap does not
    // open the delete dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLöschenClicked();
      }
    });
  }

  @Override
  public void unbind() {
    WundfotoFullscreenLoeschenFragment target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_pager = null;
    target.m_löschenButton = null;

    // Removing the listener drops the view's reference to the fragment.
    buttonFotoLoeschenView.setOnClickListener(null);
    buttonFotoLoeschenView = null;
  }
}

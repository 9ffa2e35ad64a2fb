/*
 * Connects the fragment's yes and no views to its click handlers and disconnects them again. The
 * constructor finds both views by id, failing through findRequiredView if one is missing, and
 * gives each a debouncing listener that calls the matching method on target. unbind clears target
 * and both listeners, and may run only once.
 */
package de.norlania.f3.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class KeineStammdatenVorhandenFragment_ViewBinding implements Unbinder {
  private KeineStammdatenVorhandenFragment target;

  private View yesView;

  private View noView;

  public KeineStammdatenVorhandenFragment_ViewBinding(final KeineStammdatenVorhandenFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.yes, "method 'yesClicked'");
    yesView = view;
    // DebouncingOnClickListener ignores a second click that arrives before its posted reset runs,
    // so a double tap does not commit two replace transactions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.yesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.no, "method 'noClicked'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.noClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled on the first call, so a second unbind throws here.
    if (this.target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views stop
    // holding the fragment.
    yesView.setOnClickListener(null);
    yesView = null;
    noView.setOnClickListener(null);
    noView = null;
  }
}

/*
 * One-shot layout listener: on the first layout of the view it is attached to, it removes itself
 * and scrolls the fragment's scroll view to a y offset equal to that scroll view's own bottom
 * edge. Because it unregisters first, later layouts do not scroll again.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ScrollView;

import app.resources.ViewIds;

import kotlin.jvm.internal.Intrinsics;

// Scrolls the form to its bottom once the free-text field has been laid out
public final class LayoutChangeScroller
    implements View.OnLayoutChangeListener {

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    Intrinsics.checkNotNullParameter(view, "view");
    // Removing before scrolling keeps the scroll from repeating on every later relayout.
    view.removeOnLayoutChangeListener(this);
    ScrollView scrollView = (ScrollView) this.fragment.getView()
        .findViewById(ViewIds.scrollView);
    int scrollBottom = ((ScrollView) this.fragment.getView()
        .findViewById(ViewIds.scrollView))
        .getBottom();
    scrollView.scrollTo(0, scrollBottom);
  }

  public LayoutChangeScroller(RisikoMatrixEditFragment fragment) {
    this.fragment = fragment;
  }

  final RisikoMatrixEditFragment fragment;
}

/*
 * Positions a header-aware layout for a fragment whose content sits in an ObservableScrollView.
 * computeLayoutOffset and computeScrollOffset turn the scroll position into a negative offset, and
 * computeLayoutOffset also places a top layout so it never rises above the activity's header
 * height. wrapChildrenInLayout puts a vertical LinearLayout into the scroll view, with a header
 * view first and the views it collected from the scroll view after it.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class BildseiteKundeBaseFragment extends HeaderSpaceFragment<ObservableScrollView> {

	protected BildseiteKundeBaseFragment(final AppTask appTask) {
		super(appTask);
	}

	protected final float computeLayoutOffset(final ObservableScrollView scrollView, final LinearLayout topLinearLayout) {
		final float result;
		// When getUserVisibleHint() is false both offsets are 0 and the layout is not moved.
		if (getUserVisibleHint()) {
			// The offset is the negated scroll distance, so scrolling 150 px down gives -150.
			float offset = 0;
			if (scrollView.getScrollY() != 0) {
				offset = -scrollView.getScrollY();
			}
			int headerTop = getHeaderTop();
			BildseiteActivity bildseiteActivity = getBildseiteActivity();
			if (bildseiteActivity != null) {
				// Example: header height 100, headerTop 300, scrollY 150 gives max(100, 150) =
				// 150; with scrollY 250 it gives max(100, 50) = 100, so the layout stops at the
				// header height. When shouldHideBildSpace() is true the layout goes to 0.
				final float layoutY = shouldHideBildSpace() ? 0 : Math.max(bildseiteActivity.getHeaderHeight(), headerTop + offset);
	
				topLinearLayout.setY(layoutY);
			}
			// The offset is returned even when there is no BildseiteActivity and the layout was
			// left in place.
			result = offset;
		} else {
			result = 0;
		}
		return result;
	}

	protected final float computeScrollOffset(final ObservableScrollView scrollView) {
		// Gives the same offset as computeLayoutOffset but does not move any layout.
		return getUserVisibleHint() ? -scrollView.getScrollY() : 0;
	}

	protected final void wrapChildrenInLayout(final ObservableScrollView scrollView, final boolean isEnabled) {
		final List<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			oldChildren.add(scrollView.getChildAt(i));
			scrollView.removeViewAt(i);
		}
		final LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header from createHeaderView goes in at index 0, and the collected views follow in
		// the order they were collected.
		scrollView.addView(linearLayout);
		linearLayout.addView(createHeaderView(isEnabled), 0);
		for (final View oldChild : oldChildren) {
			linearLayout.addView(oldChild);
		}
	}
}

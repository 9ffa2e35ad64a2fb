/*
 * Scrolls an AbsListView by an offset or to an adapter position. Both methods return early when
 * the target row is already shown at the top or can't move any higher. The Handlers are made
 * without a looper argument, so callers must be on a thread with a Looper.
 */
package app.helpers;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import de.norlania.f3.de.full.R;

public class ListScroller {

	private static View findVisibleChild(final AdapterView listView, int position) {
		// Converts an adapter position into a child index: if the first visible position is 10,
		// position 12 becomes child 2. Positions off screen give null.
		final int visiblePosition = position - listView.getFirstVisiblePosition();
		if (visiblePosition >= 0 && visiblePosition < listView.getChildCount()) {
			return listView.getChildAt(visiblePosition);
		}
		return null;
	}

	public static void scrollByOffset(final AbsListView listView, int position, final int offset) {
		final View scrollTarget = findVisibleChild(listView, position);
		// The target counts as placed when it sits at the top, or lies lower but the list can't
		// scroll any further down.
		if (scrollTarget != null) {
			// already visible
			if (scrollTarget.getTop() == 0
					|| (scrollTarget.getTop() > 0 && !listView.canScrollVertically(1))) {
				return;
			}
		}

		// run on the next pass of the message queue
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollBy(
						-offset,
						listView.getContext().getResources().getInteger(R.integer.animation_duration));
			}
		});
	}

	public static void scrollToPosition(final AbsListView listView, final int position) {
		final View scrollTarget = findVisibleChild(listView, position);
		if (scrollTarget != null) {
			// already visible
			if (scrollTarget.getTop() == 0
					|| (scrollTarget.getTop() > 0 && !listView.canScrollVertically(1))) {
				return;
			}
		}

		// This one-shot listener replaces any scroll listener already set and removes itself once
		// scrolling stops. It then calls setSelection so the row ends exactly at position.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					view.setOnScrollListener(null);

					// select the position once scrolling has stopped
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							view.setSelection(position);
						}
					});
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {

			}
		});

		// run on the next pass of the message queue
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPositionFromTop(position, 0);
			}
		});
	}
}

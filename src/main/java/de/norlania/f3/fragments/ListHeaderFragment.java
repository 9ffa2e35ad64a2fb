/*
 * Keeps a floating header, and optionally the activity's gradient view, aligned with a ListView
 * inside a BildseiteActivity. Both sync methods return 0 and move nothing when the fragment is not
 * in the foreground, is not user-visible or has no activity. Otherwise they compute the list's
 * scroll offset and place the header. While the list's first row is on screen, the header follows
 * it until it reaches the bottom of the activity header, where it stops. Once that row is gone, a
 * fixed offset is returned and the header stays pinned.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;

public abstract class ListHeaderFragment extends HeaderSpaceFragment<ListView> {

    protected ListHeaderFragment(AppTask appTask) {
        super(appTask);
    }

    // Moves the header along with the list and returns the scroll offset of the list.
    protected final float syncHeaderPosition(ListView listView, final LinearLayout header) {
        if (!isInForeground())
            return 0;
        if (!getUserVisibleHint()) {
            return 0;
        }

        final BildseiteActivity activity = getBildseiteActivity();
        if (activity == null) {
            return 0;
        }

        float scrollOffset = 0;
        float allgemeinesTop = 0;

        final float bildSeitenInhaltHeaderBottom = activity.getHeaderHeight();
        // With row 0 visible, its top is the real scroll offset. Example: activity header height
        // 100 and headerTop 300. A child top of -150 gives Y = max(100, 150) = 150. A child top of
        // -250 gives max(100, 50) = 100, so the header pins.
        if (listView.getFirstVisiblePosition() == 0) {
            final View child = listView.getChildAt(0);
            scrollOffset = child != null ? child.getTop() : 0;
            final float headerTop = getHeaderTop();

            // When the image space is hidden, allgemeinesTop stays 0 and the header sits at the
            // very top.
            if (!shouldHideBildSpace()) {
                allgemeinesTop = Math.max(bildSeitenInhaltHeaderBottom, headerTop + scrollOffset);
            }
        }
        else {
            // Row 0 is off screen, so the list's true offset is not available. A fixed offset of
            // desktop header height plus activity header height is returned for any deeper scroll
            // position.
            scrollOffset = -(getResources().getDimension(R.dimen.desktop_header_height) + bildSeitenInhaltHeaderBottom);

            if (!shouldHideBildSpace()) {
                allgemeinesTop = bildSeitenInhaltHeaderBottom;
            }
        }

        header.setY(allgemeinesTop);

        return scrollOffset;
    }

    // Like syncHeaderPosition, but also keeps the activity's gradient below the tabs.
    protected final float syncHeaderAndGradient(ListView listView, final LinearLayout header) {
        if (!isInForeground())
            return 0;
        if (!getUserVisibleHint()) {
            return 0;
        }

        final BildseiteActivity activity = getBildseiteActivity();
        if (activity == null) {
            return 0;
        }

        float scrollOffset = 0;
        final View gradient = activity.findViewById(R.id.gradient);

        final float bildSeitenInhaltHeaderBottom = activity.getHeaderHeight();
        if (listView.getFirstVisiblePosition() == 0) {
            final View child = listView.getChildAt(0);
            scrollOffset = child != null ? child.getTop() : 0;
            final float headerTop = getHeaderTop();
            float allgemeinesTop = 0;

            final float tabHeight = getResources().getDimension(R.dimen.tab_height);

            if (!shouldHideBildSpace()) {
                allgemeinesTop = Math.max(bildSeitenInhaltHeaderBottom, headerTop + scrollOffset);
            }

            header.setY(allgemeinesTop);

            if (null != gradient) {
                // The gradient uses the same clamp as the header plus one tab height. It ignores
                // shouldHideBildSpace, so it stays below the tabs even when the header is moved to
                // 0.
                float gradientY = Math.max(bildSeitenInhaltHeaderBottom, headerTop + scrollOffset);
                gradientY += tabHeight;

                gradient.setY(gradientY);
            }
        }
        else {
            scrollOffset = -(getResources().getDimension(R.dimen.desktop_header_height) + bildSeitenInhaltHeaderBottom);

            final float tabHeight = getResources().getDimension(R.dimen.tab_height);

            float allgemeinesTop = bildSeitenInhaltHeaderBottom;

            if (shouldHideBildSpace()) {
                allgemeinesTop = 0;
            }

            header.setY(allgemeinesTop);
            if (null != gradient) {
                // Past row 0 the gradient is fixed one tab height below the activity header,
                // matching the pinned state of the first branch.
                float gradientY = bildSeitenInhaltHeaderBottom;
                gradientY += tabHeight;

                gradient.setY(gradientY);
            }
        }

        return scrollOffset;
    }

    protected final void addListHeader(ListView listView, boolean addHeader) {
        // The header view is added with no data object and as not selectable, so taps on it are
        // not treated as item clicks.
        listView.addHeaderView(createHeaderView(addHeader), null, false);
    }
}

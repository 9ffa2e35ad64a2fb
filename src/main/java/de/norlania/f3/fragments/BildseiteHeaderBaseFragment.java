/*
 * Computes where a header layout sits above a BildseiteRecyclerView and how far the list content
 * has scrolled, and installs the header-space factory on that list. computeHeaderOffset returns
 * the first child's top, or a fixed negative offset once the first item is off screen, and moves
 * the header with setY. Unless shouldHideBildSpace() is true, the header never goes above
 * bildSpaceHeight. setupHeaderSpaces registers createHeaderView as the list's inflater and calls
 * it once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.BildseiteRecyclerView;

import kotlin.jvm.functions.Function0;

public abstract class BildseiteHeaderBaseFragment extends HeaderSpaceFragment<BildseiteRecyclerView> {

    protected BildseiteHeaderBaseFragment(AppTask norlaniaTask) {
        super(norlaniaTask);
    }

    // Positions the header and returns the vertical offset of the list content.
    protected final float computeHeaderOffset(BildseiteRecyclerView recyclerView, final LinearLayout header) {
        // Each early exit returns this 0, so a background, hidden or detached fragment reports no
        // scroll and leaves the header where it is.
        float scrollOfFirstElement = 0;
        if(!isInForeground()) {
            return scrollOfFirstElement;
        }

        if(!getUserVisibleHint()){
            return scrollOfFirstElement;
        }

        BildseiteActivity activity = getBildseiteActivity();
        if(activity == null) {
            return scrollOfFirstElement;
        }

        float bildSpaceHeight = activity.getHeaderHeight();

            LinearLayoutManager layoutManager = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) recyclerView.getLayoutManager() : null;

        float translation = 0;


        // With no LinearLayoutManager or a nonzero findFirstVisibleItemPosition(), the content is treated as scrolled past
        // the top. The offset is then the full header stack, e.g. desktop_header_height 56 plus
        // bildSpaceHeight 200 gives -256.
        if (layoutManager == null || layoutManager.findFirstVisibleItemPosition() != 0) {
            scrollOfFirstElement = -(getResources().getDimension(R.dimen.desktop_header_height) + bildSpaceHeight);

            if(!shouldHideBildSpace()){
                translation = bildSpaceHeight;
            }

        } else {
            View firstElement = recyclerView.getChildAt(0);
            if (firstElement != null) {
                scrollOfFirstElement = firstElement.getTop();
            }

            int headerViewTop = getHeaderTop();

            if(!shouldHideBildSpace()){
                // The header follows the first item. With getHeaderTop() 300 and a first child top
                // of -50 it sits at 250; scrolled further, it stops at bildSpaceHeight, e.g. 200.
                translation = Math.max(bildSpaceHeight, headerViewTop + scrollOfFirstElement);
            }
        }

        header.setY(translation);

        return scrollOfFirstElement;
    }

    protected void setupHeaderSpaces(final BildseiteRecyclerView recyclerView, final boolean withFragmentHeader) {
        recyclerView.setInflateHeaderSpaces(new Function0<View>() {
            @Override
            public View invoke() {
                return createHeaderView(withFragmentHeader);
            }
        });

        Function0<View> inflateHeaderSpaces = recyclerView.getInflateHeaderSpaces();
        if (inflateHeaderSpaces != null) {
            // Invoking the factory right away builds the header once now; the view it returns is
            // discarded here.
            inflateHeaderSpaces.invoke();
        }
    }
}

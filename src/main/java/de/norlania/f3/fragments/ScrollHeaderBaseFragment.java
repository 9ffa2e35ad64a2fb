package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.norlania.state.app.AppTask;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollHeaderBaseFragment extends HeaderSpaceFragment<ScrollView> {

    protected ScrollHeaderBaseFragment(AppTask norlaniaTask) {
        super(norlaniaTask);
    }

    protected final float getScrollOffset(ScrollView recyclerView) {
        // Content scrolled down by 120 gives -120; 0 when getUserVisibleHint() is false.
        return getUserVisibleHint() ? -recyclerView.getScrollY() : 0;
    }

    protected final void setupScrollContent(ScrollView scrollView, boolean withFragmentHeader) {
        // Wrap the entire content of the scrollView in a container LinearLayout
        // with spaces for the header. Also maintaining the existing child views.
        // Move existing subviews to a list, then re-add them in the correct order.

        List<View> children = new ArrayList<>();
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            children.add(scrollView.getChildAt(i));
            scrollView.removeViewAt(i);
        }

        LinearLayout llContainer = new LinearLayout(getContext());
        llContainer.setOrientation(LinearLayout.VERTICAL);
        llContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A ScrollView accepts only one direct child, so the header and all former children go
        // into this container.
        scrollView.addView(llContainer);
        // Index 0 keeps the header above the moved children.
        llContainer.addView(createHeaderView(withFragmentHeader), 0);
        // A view can have only one parent; addView throws if a child was not detached from
        // scrollView.
        for(View child : children) llContainer.addView(child);
    }
}

/*
 * Connects a LadeDatenAnimationViewgroupHolder to its views. The constructor fills the view fields
 * and routes clicks on the retry and abort buttons to retryAction and abortAction. unbind clears
 * those fields and click listeners again. Only the progress indicator is required; the other views
 * may be missing, which is why the holder checks them for null.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

public class LadeDatenAnimationViewgroupHolder_ViewBinding implements Unbinder {
    private LadeDatenAnimationViewgroupHolder target;

    /**
     * Kept so unbind can detach the click listener from the exact view it was set on.
     */
    private View retryView;

    private View abortView;

    public LadeDatenAnimationViewgroupHolder_ViewBinding(final LadeDatenAnimationViewgroupHolder target, View source) {
        this.target = target;

        View view;
        target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'mProgressIndicator'", CircularProgressIndicator.class);
        target.mLoadingTitle = Utils.findOptionalViewAsType(source, R.id.loading_header_loading_title, "field 'mLoadingTitle'", TextView.class);
        target.mLoadingMessage = Utils.findOptionalViewAsType(source, R.id.loading_header_loading_message, "field 'mLoadingMessage'", TextView.class);
        // findViewById plus castView makes the button optional: a missing id yields null, and then
        // no listener is attached.
        view = source.findViewById(R.id.loading_header_retry_button);
        target.mRetryButton = Utils.castView(view, R.id.loading_header_retry_button, "field 'mRetryButton'", Button.class);
        if (view != null) {
            retryView = view;
            // DebouncingOnClickListener ignores repeat clicks that arrive before the reset posted
            // by the first one runs, so a rapid double tap calls retryAction once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.retryAction();
                }
            });
        }
        view = source.findViewById(R.id.loading_header_abort_button);
        target.mAbortButton = Utils.castView(view, R.id.loading_header_abort_button, "field 'mAbortButton'", Button.class);
        if (view != null) {
            abortView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.abortAction();
                }
            });
        }
    }

    @Override
    public void unbind() {
        LadeDatenAnimationViewgroupHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressIndicator = null;
        target.mLoadingTitle = null;
        target.mLoadingMessage = null;
        target.mRetryButton = null;
        target.mAbortButton = null;

        // Removing the listeners drops the anonymous listener classes' reference to the holder.
        if (retryView != null) {
            retryView.setOnClickListener(null);
            retryView = null;
        }
        if (abortView != null) {
            abortView.setOnClickListener(null);
            abortView = null;
        }
    }
}

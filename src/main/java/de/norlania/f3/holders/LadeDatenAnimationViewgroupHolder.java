/*
 * Drives a loading header made of a circular progress indicator, a title, an optional message and
 * optional retry and abort buttons through four states. setState records a state, and applyState
 * redraws the views for it using text resource ids that callers can replace beforehand. A click on
 * retry or abort moves the holder to LOADING or IDLE and then runs the matching ActionListener.
 * The title, message and buttons may be absent from the layout, so each use checks them for null;
 * the progress indicator is required.
 */
package de.norlania.f3.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.CircularProgressIndicator;

public class LadeDatenAnimationViewgroupHolder {

    public static enum LoadState {ERROR, LOADING, SUCCESS, IDLE}

    /**
     * String resource ids used as the title for each state; an idleTextRes of 0 means an empty
     * title.
     */
    private int successTextRes, errorTextRes, loadingTextRes, idleTextRes;
    private final View rootView;
    @BindView(R.id.loading_header_retry_button)
    protected Button mRetryButton;
    @BindView(R.id.loading_header_abort_button)
    protected Button mAbortButton;
    @BindView(R.id.progress_indicator)
    protected CircularProgressIndicator mProgressIndicator;
    @BindView(R.id.loading_header_loading_title)
    protected TextView mLoadingTitle;
    @BindView(R.id.loading_header_loading_message)
    protected TextView mLoadingMessage;
    /**
     * Current state: LOADING after construction, and setState ignores null, so it never becomes
     * null.
     */
    private LoadState state;
    /**
     * The listeners also act as switches: a state change only shows or hides a button when that
     * button's listener is set.
     */
    private ActionListener retryListener;
    private ActionListener abortListener;

    /**
     * Inflates with attachToRoot false, so the caller must add getRootView() to a parent itself.
     */
    public LadeDatenAnimationViewgroupHolder(Context context, ViewGroup container) {
        this(LayoutInflater.from(context).inflate(R.layout.include_circular_progress_button_viewgroup, container, false));
    }

    public LadeDatenAnimationViewgroupHolder(View rootView) {
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);
        // resetViews must run before setState, because it seeds the text ids that applyState
        // reads. Drawing LOADING afterwards makes a fresh holder start in the loading state.
        resetViews();
        setState(LoadState.LOADING);
    }

    private void resetViews() {
        idleTextRes = 0;
        loadingTextRes = R.string.loading;
        errorTextRes = R.string.lade_daten_laden_fehlgeschlagen;
        successTextRes = R.string.lade_daten_laden_erfolreich;
        state = LoadState.IDLE;
        if (mLoadingMessage != null) mLoadingMessage.setVisibility(View.GONE);
        if (mRetryButton != null) mRetryButton.setVisibility(View.GONE);
    }

    /**
     * Reads only its argument, which shadows the field, and never stores it.
     */
    private void applyState(LoadState state) {
        switch (state) {
            case SUCCESS:
                if (mLoadingTitle != null) {
                    mLoadingTitle.setText(successTextRes);
                    mLoadingTitle.setTextColor(rootView.getContext().getResources().getColor(R.color.green));
                }
                mProgressIndicator.showSuccess();
                break;
            case ERROR:
                mProgressIndicator.showError();
                if (mLoadingTitle != null) {
                    mLoadingTitle.setText(errorTextRes);
                    mLoadingTitle.setTextColor(rootView.getContext().getResources().getColor(R.color.red));
                }
                // On ERROR a button appears only when its listener exists, so without
                // setRetryListener a failure shows no retry button.
                if (mRetryButton != null && retryListener != null)
                    mRetryButton.setVisibility(View.VISIBLE);
                if (mAbortButton != null && abortListener != null)
                    mAbortButton.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                mProgressIndicator.showLoading();
                if (mLoadingTitle != null) {
                    mLoadingTitle.setText(loadingTextRes);
                    mLoadingTitle.setTextColor(rootView.getContext().getResources().getColor(R.color.gray_2));
                }
                // A button whose listener is unset is not touched here and keeps whatever
                // visibility it had.
                if (mRetryButton != null && retryListener != null)
                    mRetryButton.setVisibility(View.GONE);
                if (mAbortButton != null && abortListener != null)
                    mAbortButton.setVisibility(View.GONE);
                break;
            case IDLE:
                mProgressIndicator.pause();
                if (mLoadingTitle != null) {
                    // 0 is not a valid resource id, so it is mapped to an empty title instead of
                    // being passed to setText.
                    if (idleTextRes != 0) {
                        mLoadingTitle.setText(idleTextRes);
                    } else {
                        mLoadingTitle.setText("");
                    }
                    mLoadingTitle.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.gray_2));
                }
                if (mRetryButton != null && retryListener != null)
                    mRetryButton.setVisibility(View.GONE);
                if (mAbortButton != null && abortListener != null)
                    mAbortButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Acts only while an abort listener is set. The state becomes IDLE before the listener is
     * called, so the listener sees the buttons already hidden.
     */
    @Optional
    @OnClick(R.id.loading_header_abort_button)
    public void abortAction() {
        if (abortListener != null) {

            if (mLoadingTitle != null) {
                mLoadingTitle.setText(loadingTextRes);
                mLoadingTitle.setTextColor(rootView.getContext().getResources().getColor(R.color.gray_2));
            }

            setState(LoadState.IDLE);

            abortListener.onAction();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void hideLoadingMessage() {
        if (mLoadingMessage != null) {
            mLoadingMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores null, so a listener cannot be removed once set. A new listener hides the button
     * until the next ERROR shows it.
     */
    public void setAbortListener(ActionListener _listener) {
        if (_listener != null) {
            if (mAbortButton != null) {
                mAbortButton.setVisibility(View.GONE);
            }
            abortListener = _listener;
        }
    }

    public final void setAbortVisibility(int visibility) {
        if (mAbortButton != null) {
            mAbortButton.setVisibility(visibility);
        }
    }

    /**
     * A null or empty message is ignored and leaves the previous text and visibility in place;
     * hideLoadingMessage is the way to hide it.
     */
    public void setLoadingMessage(String message) {
        if (message != null && message.length() > 0) {
            if (mLoadingMessage != null) {
                mLoadingMessage.setText(message);
                mLoadingMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLoadingIcon(int _icon) {
        mProgressIndicator.setLoadingIcon(_icon);
    }

    public void setLoadingTitleVisible(boolean _b) {
        if (mLoadingTitle != null) {
            mLoadingTitle.setVisibility(_b ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Stores the id so later LOADING redraws and retry or abort clicks show it too, and shows it
     * at once regardless of the current state.
     */
    public void setLoadingTitle(int _title) {
        loadingTextRes = _title;
        if (mLoadingTitle != null) {
            mLoadingTitle.setText(_title);
            mLoadingTitle.setVisibility(View.VISIBLE);
        }

    }

    public void setErrorTextRes(int errorTextRes) {
        this.errorTextRes = errorTextRes;
    }

    public void setSuccessTextRes(int successTextRes) {
        this.successTextRes = successTextRes;
    }

    public void setRetryListener(ActionListener _listener) {
        if (_listener != null) {
            if (mRetryButton != null) {
                mRetryButton.setVisibility(View.GONE);
            }
            retryListener = _listener;
        }
    }

    /**
     * Null keeps the previous state but still redraws it, so setState(null) refreshes the views
     * after the text ids have changed.
     */
    public void setState(LoadState state) {
        if (state != null) {
            this.state = state;
        }
        applyState(this.state);
    }

    /**
     * Acts only while a retry listener is set. The holder is put into LOADING, which hides the
     * buttons, before the listener runs.
     */
    @Optional
    @OnClick(R.id.loading_header_retry_button)
    public void  retryAction() {
        if (retryListener != null) {

            if (mLoadingTitle != null) {
                mLoadingTitle.setText(loadingTextRes);
                mLoadingTitle.setTextColor(rootView.getContext().getResources().getColor(R.color.gray_2));
            }

            setState(LoadState.LOADING);

            retryListener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }


}

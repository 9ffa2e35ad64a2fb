/*
 * Drives a list page whose data is loaded lazily: the first time the fragment becomes visible
 * while its load state is STOP, setUserVisibleHint moves the state to IN_PROGRESS and calls the
 * subclass's loadData. onViewCreated puts a loading-animation header into the bound list. The
 * subclass reports the outcome through markFailed, markSuccess or showInfoBox, which update or
 * replace that header. The state is shared under stateLock and is reset to STOP in onDestroyView,
 * so a recreated view loads again.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.log.Logger;

/**
 * Ermöglicht es dem dem Extender, sich selbst um die Daten/Liste zu kümmern.
 */
public abstract class AbstractBildseiteVerlaufFragment extends ListHeaderFragment {
	protected @BindView(R.id.listview) ListView m_list;
    protected LinearLayout tabStrip;

	/**
	 * Guarded by stateLock; it is read and written from setUserVisibleHint, startLoading,
	 * markFailed and onDestroyView.
	 */
	private LoadState loadState = LoadState.STOP;
	private final Object stateLock = new Object();

    /**
     * Only STOP lets setUserVisibleHint start a load. FAILED, SUCCESS and IN_PROGRESS all stop a new automatic
     * load until onDestroyView resets the state to STOP.
     */
    private enum LoadState {
		STOP, IN_PROGRESS, FAILED, SUCCESS
	}


	public AbstractBildseiteVerlaufFragment(AppTask channel) {
		super(channel);
	}
	
	/**
	 * Created in onViewCreated only when the list was bound; until then the header helpers,
	 * markFailed and markSuccess touch no views.
	 */
	private LadeDatenAnimationViewgroupHolder loadingHolder;

	private void addLoadingHeader() {
		if (m_list != null && loadingHolder != null) {
			m_list.addHeaderView(loadingHolder.getRootView());
		}
	}

	/**
	 * The check and the switch to IN_PROGRESS happen under one lock, so two callers cannot both
	 * start a load; on the setUserVisibleHint path the caller still holds stateLock while loadData
	 * runs.
	 */
	private void startLoading() {
		synchronized (stateLock) {
			if (loadState == LoadState.IN_PROGRESS) {
				return;
			} else {
				loadState = LoadState.IN_PROGRESS;
			}
		}
		Logger.getLogger().verbose(7, "VerlaufHelper.holeDaten", "<<called>>");
		loadData();
	}
	
	protected boolean hasLoadingHolder() {
		return loadingHolder != null;
	}

	protected abstract void loadData();

	protected void showInfoBox(ListView list, int stringId) {
		if (hasLoadingHolder() && list != null) {

			removeLoadingHeader();
			final View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.include_buero_info_box, list, false);
			list.addHeaderView(infoView);
			TextView infoBox = (TextView) infoView.findViewById(R.id.buero_info_box);

			if (infoBox != null) {
				infoBox.setText(stringId);
			}
		}
	}

	protected void removeLoadingHeader() {
		if (m_list != null && loadingHolder != null) {
			m_list.removeHeaderView(loadingHolder.getRootView());
		}
	}

	protected void markFailed() {
		if (hasLoadingHolder()) {
			loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
		}
		synchronized (stateLock) {
			loadState = LoadState.FAILED;
		}
	}

	/**
	 * Returns whether a loading holder existed to show success; loadState is left unchanged here.
	 */
	protected boolean markSuccess() {
		if (hasLoadingHolder()) {
			loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		synchronized (stateLock) {
			// Resetting to STOP lets the next visible setUserVisibleHint start a fresh load.
			loadState = LoadState.STOP;
		}
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		synchronized (stateLock) {
			// For example, visible with state FAILED gives false, so returning to the page does
			// not retry a failed load.
			boolean shouldLoad = (isVisibleToUser && loadState == LoadState.STOP);
			if (shouldLoad) {
				startLoading();
			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (m_list != null) {
            /*
                this removes the android orange / blue effect on the onClick-View
             */
            m_list.setSelector(R.color.fully_transparent);
			addListHeader(m_list, true);

			loadingHolder = new LadeDatenAnimationViewgroupHolder(getActivity(), m_list);
			// Retry calls loadData directly and bypasses startLoading, so loadState is not set
			// back to IN_PROGRESS.
			loadingHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
				@Override
				public void onAction() {
					loadData();
				}
			});
			// Added after addListHeader, so the loading header sits below the list header.
			addLoadingHeader();
		}
        tabStrip =  (LinearLayout) getActivity().findViewById(R.id.tab_strip_holder);
	}

	@Override
	protected final float getHeaderHeight() {
		return  syncHeaderPosition(m_list, tabStrip);
	}
}

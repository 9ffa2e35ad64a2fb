/*
 * Shows the tasks of a ForeignService passed in the arguments. onViewCreated shows the loading
 * view, installs the adapter and calls loadFremdenDienst, which sends the service to the
 * presenter. onResult stores the answer in loadedDienst and starts LoadItemsTask, which builds
 * list items off the main thread and hands them to showTaskList. onEmpty switches the holder to
 * its error state, whose retry action sends the request again, and onDestroyView cancels a pending
 * task.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.core.ActionCallback2;
import app.helpers.CinHelper;

import de.norlania.f3.activities.KioskActivity;
import de.norlania.chatlist.adapter.AddTaskListAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.PreviewActivityItem;
import de.norlania.f3.models.ui.SeparatorItem;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ui.ServiceAssignItem;

import java.util.ArrayList;
import java.util.List;

public class TaetigkeitHinzufuegenDienstZeigenFragment extends TaetigkeitHinzufuegenFragment
{

	/**
	 * Service as passed in the arguments, read in onCreate; this is the one sent to the presenter.
	 */
	private ForeignService fremderDienst = null;

	/**
	 * Service whose tasks are listed; set by the presenter result and also by getTitelText from
	 * the arguments.
	 */
	private ForeignService loadedDienst = null;

	private LoadItemsTask loadItemsTask;

	private class LoadItemsTask extends AsyncTask<Void, Void, List<ListItem2>>
	{

		@Override
		protected List<ListItem2> doInBackground(Void... params)
		{
			// Without a loaded service the task yields null, which is still passed on to
			// showTaskList.
			if (loadedDienst == null) return null;

			List<ListItem2> list = new ArrayList<ListItem2>();
			list.add(new SeparatorItem());

			// Example: with a Dienstauftrag and 3 tasks the list is separator, ServiceAssignItem,
			// separator and 3 previews, 6 items; with one task it is only a separator and a
			// preview, 2 items.
			if (hasDienstauftrag() && loadedDienst.service.size() > 1) {
				list.add(new ServiceAssignItem(NorlaniaApp.getInstance().getString(R.string.tätigkeit_hinzufügen_alle_übernehmen), loadedDienst));
				list.add(new SeparatorItem());
			}
			for (final VorschauTaetigkeit task : loadedDienst.service) {
				list.add(new PreviewActivityItem(task, fremderDienst));

			}

			return list;
		}

		@Override
		protected void onPostExecute(List<ListItem2> list)
		{
			// Results arriving after cancellation, or once the fragment is detached or being
			// removed, are not shown.
			if (!isCancelled() && !isDetached() && !isRemoving())
			{
				showTaskList(list);
				loadItemsTask = null;
			}
		}
	}

	public static TaetigkeitHinzufuegenFragment newInstance(ForeignService fremderDienst, Dienstauftrag dienstauftrag)
	{
		TaetigkeitHinzufuegenFragment fragment = new TaetigkeitHinzufuegenDienstZeigenFragment();

		Bundle args = new Bundle();

		args.putSerializable("ARG_FREMDER_DIENST", fremderDienst);
		// The Dienstauftrag is stored only when given, so its key is absent otherwise.
		if (dienstauftrag != null) {
			args.putParcelable("DIENSTAUFTRAG_ARG", dienstauftrag);
		}

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		// Only inside KioskActivity is the origin set, from the service's start date and employee.
		if (activity != null && activity instanceof KioskActivity)
		{
			final ForeignService dienst = fremderDienst;
			if (dienst != null) {
				((KioskActivity) activity).setOrigin(dienst.startDate, dienst.employee);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		fremderDienst = (ForeignService) getArguments().getSerializable("ARG_FREMDER_DIENST");

	}

	@Override
	public void onDestroyView()
	{

		super.onDestroyView();

		try
		{
			// When no task is pending, the call on null throws and the exception is swallowed, so
			// this step does nothing in that case.
			loadItemsTask.cancel(true);
			loadItemsTask = null;
		}
		catch (NullPointerException e)
		{

		}
	}

	@Override
	public void onViewCreated(View fragmentView, Bundle args)
	{
		super.onViewCreated(fragmentView, args);

		serverSyncHolder = new LadeDatenAnimationViewgroupHolder(m_serverSync);
		serverSyncHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener()
		{
			@Override
			public void onAction()
			{
				// Retry runs handleBackPress, shows the loading state and repeats the request.
				handleBackPress();
				serverSyncHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
				loadFremdenDienst();
			}
		});
		m_serverSync.setVisibility(View.VISIBLE);
		m_list.setVisibility(View.GONE);
		
		taskAdapter = new AddTaskListAdapter(getActivity(), isSofortBeginnen());
		m_list.setAdapter(taskAdapter);
		loadFremdenDienst();
	}

	private void loadFremdenDienst()
	{
		if (fremderDienst != null)
		{
			getPresenter().sendeAnfrage(fremderDienst, new ActionCallback2()
			{

				@Override
				public void onResult(ForeignService result)
				{
					loadedDienst = result;
					serverSyncHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
					// Starts a task only when none is pending, so a second result while one runs
					// does not start another.
					if (loadItemsTask == null)
					{
						loadItemsTask = new LoadItemsTask();
						loadItemsTask.execute();
					}

				}

				@Override
				public void onEmpty()
				{
					serverSyncHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
				}
			});
		}
	}

	@Override
	public String getScreenName() {
		return "TaetigkeitHinzufuegenDienstZeigenFragment";
	}

	@Override
	String getTitelText() {
		Bundle args = getArguments();

		if (args != null) {
			final ForeignService dienst = (ForeignService) args.getSerializable("ARG_FREMDER_DIENST");
			if (dienst != null)
			{
				// As a side effect the argument service becomes loadedDienst as soon as the title
				// is read, before any presenter result replaces it.
				this.loadedDienst = dienst;
				return CinHelper.formatName(dienst.employee);
			}
		}

		// Fallback title when there are no arguments or no service in them.
		return getString(de.norlania.f3.de.full.R.string.dienst_editieren_tätigkeiten_auswählen);
	}
}

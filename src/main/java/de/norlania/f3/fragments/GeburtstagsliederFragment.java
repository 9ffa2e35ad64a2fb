/*
 * Shows a list of birthday songs to play: two songs always, plus six more in offline mode. While
 * the fragment is started, a handler chain refreshes the list at a delay read from resources. The
 * fragment is the adapter's playback listener only between onResume and onPause, and pausing or
 * destroying the view stops the audio player. onDone, the player callback, refreshes the list on
 * the UI thread.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import de.norlania.chatlist.adapter.GeburtstagsliederAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BirthdaySong;

import app.helpers.ActionBarStyler;
import app.helpers.AudioPlayer;

import java.util.LinkedList;

public final class GeburtstagsliederFragment extends BaseUnbindingScreen
		implements AudioPlayer.PlaybackCallback {
	/**
	 * Null before onViewCreated and after onDestroyView; the updater and onDone check for that.
	 */
	private GeburtstagsliederAdapter adapter;

	@BindView(R.id.list)
	protected ListView m_listView;

	private LinkedList<BirthdaySong> songs;

	/**
	 * Uses the looper of the thread that constructs the fragment.
	 */
	private final Handler handler = new Handler();
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			final ArrayAdapter<?> adapter = GeburtstagsliederFragment.this.adapter;
			// The chain ends once the adapter is gone or the fragment is no longer started;
			// onStart restarts it.
			if (null != adapter && GeburtstagsliederFragment.this.isStarted()) {
				adapter.notifyDataSetChanged();
				handler.postDelayed(this, progressRefreshDelayMsec);
			}
		}
	};
	/**
	 * Read from an integer resource in onViewCreated. It is 0 until then.
	 */
	private int progressRefreshDelayMsec;

	public GeburtstagsliederFragment() {
		super(AppTask.STRASSE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
			final Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_geburtstagslieder, parent, false);

		// Fills m_listView, which onViewCreated needs for the adapter.
		bindViews(layout);

		return layout;
	}

	@Override
	public void onDestroyView() {
		// The listener is removed and audio stopped before the adapter and song list are emptied
		// and dropped.
		adapter.setListener(null);
		adapter.clear();
		AudioPlayer.stop();

		songs.clear();
		songs = null;
		adapter = null;

		super.onDestroyView();
	}

	@Override
	public void onAction() {
		final BaseActivity activity = getNorlaniaActivity();

		if (null != activity) {
			final ActionBar actionBar = activity.getDefaultActionBar(true);

			// Clears the subtitle and sets this screen's title.
			ActionBarStyler.setSubtitle(actionBar, null);
			ActionBarStyler.setTitle(actionBar, getString(R.string.geburtstagslieder_titel));
		}
	}

	@Override
	public void onDone() {
		final Activity activity = getActivity();
		final GeburtstagsliederAdapter adapter = this.adapter;

		// Nothing is refreshed without an activity, an adapter or any rows.
		if (null == activity || null == adapter || adapter.isEmpty()) {
			return;
		}

		// notifyDataSetChanged must run on the UI thread; the adapter is captured in a local, so a
		// later onDestroyView cannot null it inside this Runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GeburtstagsliederFragment.this.isInForeground()) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		adapter.setListener(null);
		// Playback stops whenever the screen pauses, and the refresh then redraws the rows.
		AudioPlayer.stop();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean isActionable() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-attaches the listener that onPause and onDestroyView remove.
		adapter.setListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Removing first keeps a single refresh chain even if onStart runs repeatedly.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set here, before onStart posts the updater, because onViewCreated runs before onStart.
		progressRefreshDelayMsec =
				getResources().getInteger(R.integer.geburtstagslieder_progress_refresh_delay_msec);

		adapter = new GeburtstagsliederAdapter(m_listView.getContext());
		m_listView.setAdapter(adapter);

		songs = new LinkedList<>();
		songs.add(new BirthdaySong(getString(R.string.geburtstagslieder_happy_birthday_en),
				getString(R.string.geburtstagslieder_happy_birthday_duration), R.raw.happy_birthday_en));
		songs.add(new BirthdaySong(getString(R.string.geburtstagslieder_happy_birthday_de),
				getString(R.string.geburtstagslieder_happy_birthday_duration), R.raw.happy_birthday_de));

		// Offline mode adds six extra entries with fixed titles and durations.
		if (NorlaniaApp.isOfflineMode()) {
			songs.add(new BirthdaySong("Für Sam", "00:02:42", R.raw.foobar));
			songs.add(new BirthdaySong("Gap", "00:00:02", R.raw.gap));
			songs.add(new BirthdaySong("Ghost Button", "00:00:11", R.raw.ghost_button));
			songs.add(new BirthdaySong("Goa", "00:00:14", R.raw.goa_norlania));
			songs.add(new BirthdaySong("So Seductive!", "00:00:22", R.raw.candyshop));
			songs.add(new BirthdaySong("Candy, maaan!", "00:00:06", R.raw.candyman));
		}

		// Adds every song to the adapter in list order.
		adapter.addAll(songs);
	}

	@Override
	public String getScreenName() {
		return "GeburtstagsliederFragment";
	}
}

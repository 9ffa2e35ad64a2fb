/*
 * Shows a list of entries for one of two ContentType values, chosen by a fragment argument.
 * SCHLÜSSEL mode uses a section adapter; any other mode uses a flat adapter of BackendIdItem
 * entries. On each resume with no load running, an AsyncTask reads the planned taetigkeiten from
 * the app core off the main thread and builds items. showEntries then fills the active adapter, or
 * shows an info header when there are none. The lifecycle order matters: onCreate reads the type
 * and builds both adapters, onCreateView binds m_list, onViewCreated adds the headers and the
 * adapter, and onDestroyView cancels a pending load.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.chatlist.adapter.BueroMedisAdapter;
import de.norlania.chatlist.adapter.DienstDetailAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.ui.BackendIdItem;
import de.norlania.f3.models.ui.LabeledValues;
import de.norlania.f3.models.views.KundenAuswahlBuilder;
import de.norlania.f3.models.views.SchluesselAuswahlBuilder;

public class BildseiteInhaltSchluesselMedisFragment extends ListHeaderFragment
{

	/**
	 * Chooses both which entries are loaded and which adapter backs the list.
	 */
	public static enum ContentType
	{
		SCHLÜSSEL, MEDIS
	}

	// Widgets
	@BindView(R.id.listview)
	protected ListView m_list;

	/**
	 * Backs the list whenever the mode is not SCHLÜSSEL, including when no type argument was
	 * given.
	 */
	private BueroMedisAdapter listAdapter;

	/**
	 * Backs the list in SCHLÜSSEL mode; its section 0 is replaced each time entries arrive.
	 */
	private DienstDetailAdapter sectionAdapter;

	/**
	 * Non-null while a load is running; onResume starts one only when this is null, and
	 * onPostExecute and onDestroyView reset it.
	 */
	private LoadEntriesTask taetigkeitTask;

	// Gibt an, ob dies als Fragment für Schüssel oder Medis gebraucht wird.
	private ContentType fragmentType;

	/**
	 * Looked up in the activity, not the fragment view; getHeaderHeight syncs against it.
	 */
	private LinearLayout tabStripHolder;
	/**
	 * The info box that tells the user there are no entries; it is attached to the list only while
	 * the result is empty.
	 */
	private View headerView;
	
    @Override
    public final String getScreenName() {
      return "BildseiteBueroSchluesselMedisFragment";
    }

	private class LoadEntriesTask extends AsyncTask<Void, Void, BackendIdItem[]>
	{

		@Override
		protected final BackendIdItem[] doInBackground(Void... voids)
		{
			final GeplanteTaetigkeit[] taetigkeiten = NorlaniaApp.getInstance().getCore().getOrder().taetigkeiten();
			if (isKeyMode())
			{
				return SchluesselAuswahlBuilder.schluesselWithKid(taetigkeiten);
			} else
			{
				// The title is read once, then each customer item is rebuilt with it as label,
				// keeping value, detail and backendId; three customers give three items that all
				// carry this same label.
				final String meindiensthasMedisTitle = NorlaniaApp.getInstance().getString(R.string.meindienst_medis_auf_station);
				final BackendIdItem[] kunden = KundenAuswahlBuilder.kundenWithKid(taetigkeiten);
				// tricky: station rein
				for (int i = 0; i < kunden.length; i++)
				{
					kunden[i] = new BackendIdItem(meindiensthasMedisTitle, kunden[i].value, kunden[i].detail, kunden[i].backendId);
				}
				return kunden;
			}
		}

		@Override
		protected final void onPostExecute(final BackendIdItem[] result)
		{
		    // Runs on the UI thread, and only if the task was not cancelled. Clearing the field
		    // lets the next onResume start a fresh load.
		    showEntries(result);
		    BildseiteInhaltSchluesselMedisFragment.this.taetigkeitTask = null;
		}

	}

  private boolean isKeyMode() {
    // A null fragmentType counts as not SCHLÜSSEL.
    return fragmentType == ContentType.SCHLÜSSEL;
  }
	
	public BildseiteInhaltSchluesselMedisFragment()
	{
	    super(AppTask.BILDSEITE);
	}

  public static BildseiteInhaltSchluesselMedisFragment newInstance(final ContentType contentType) {
    BildseiteInhaltSchluesselMedisFragment fragment = new BildseiteInhaltSchluesselMedisFragment();
    Bundle args = new Bundle();
    // Kept in the arguments so getTabTitle and onCreate can read the type.
    args.putSerializable("ARG_FRAGMENT_TYPE", contentType);
    fragment.setArguments(args);
    return fragment;
  }

	private void updateHeaderView(final boolean show)
	{
		if (headerView != null)
		{
			if (show)
			{
				// Removing first keeps the header from being added twice when shown on repeated
				// loads.
				m_list.removeHeaderView(headerView);
				m_list.addHeaderView(headerView);
				final TextView infoBox = (TextView) headerView.findViewById(R.id.buero_info_box);
				if (infoBox != null)
				{
					infoBox.setText(isKeyMode() ? R.string.keine_schlüssel_vorhanden : R.string.keine_medis_vorhanden);
				}
			} else
			{
				m_list.removeHeaderView(headerView);
			}
		}
	}

	public final void showEntries(BackendIdItem... result) {
        if (result.length > 0) {
          // Hides the info box before filling the adapter.
          updateHeaderView(false);
          if (isKeyMode()) {
            final LabeledValues[] values = new LabeledValues[result.length];
            for (int i = 0; i < result.length; i++) {
              values[i] = result[i];
            }
            final DienstDetailAdapter.SchluesselinfoSection section =
                new DienstDetailAdapter.SchluesselinfoSection(getString(R.string.bildseite_kachel_schlüssel_titel), values, true);
            // Replaces the placeholder section added in onCreate, or the previous result.
            sectionAdapter.replaceSection(0, section);
          } else {
            // Clearing first makes a reload replace the old entries rather than append to them.
            listAdapter.clear();
            listAdapter.addAll(result);
          }
        }
        else
        {
          // Zeige Hinweis, dass keine Einträge vorhanden sind
          updateHeaderView(true);
        }
	}
	
	/**
	 * Called when the fragment is first created.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle args = this.getArguments();
		// Without the argument, fragmentType stays null and the fragment behaves as MEDIS.
		if ((args != null) && (args.getSerializable("ARG_FRAGMENT_TYPE") != null))
		{
			this.fragmentType = (ContentType) args.getSerializable("ARG_FRAGMENT_TYPE");
		}
		sectionAdapter = new DienstDetailAdapter(getActivity().getApplicationContext());
     listAdapter = new BueroMedisAdapter(getContext());
     // An empty placeholder section gives showEntries a section at index 0 to replace.
     if (isKeyMode()) sectionAdapter.add(new DienstDetailAdapter.ZweigeteilterTitelSection(getString(R.string.bildseite_kachel_schlüssel_titel),
          new LabeledValues[] {}, true));

      this.taetigkeitTask = null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		final View view = inflater.inflate(R.layout.fragment_bildseite_listview, container, false);

      // Fills m_list, which onViewCreated needs right after.
      bindViews(view);

		return view;
	}

	@Override
	public final void onDestroyView()
	{
		if (taetigkeitTask != null)
		{
			// Cancelling stops onPostExecute from touching the views after they are gone.
			taetigkeitTask.cancel(true);
			taetigkeitTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		BaseActivity baseActivity = getNorlaniaActivity();
		if (baseActivity != null)
		{
			baseActivity.setupActionBarAndDrawer();
		}

		// Entries are reloaded on every resume unless a load is still in flight.
		if (this.taetigkeitTask == null)
		{
			this.taetigkeitTask = new LoadEntriesTask();
			this.taetigkeitTask.execute();
		}

	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		tabStripHolder = (LinearLayout) getActivity().findViewById(R.id.tab_strip_holder);
		addListHeader(m_list, true);

       // The info box is inflated with the list as parent for its layout parameters, but not
       // attached.
       headerView = LayoutInflater.from(getContext()).inflate(R.layout.include_buero_info_box, m_list, false);
       m_list.addHeaderView(headerView);
       // The info box is added and then removed at once, so it stays hidden until an empty result
       // arrives.
       updateHeaderView(false);

		// The adapter is picked by mode, after the headers have been added.
		m_list.setAdapter(isKeyMode() ? sectionAdapter : listAdapter);
	}

  @Override
  protected final float getHeaderHeight() {
    return syncHeaderPosition(m_list, tabStripHolder);
  }

	@Override
	public final String getTabTitle(Context context)
	{
		final Bundle args = this.getArguments();
		if (args != null)
		{
			// Reads the argument directly, not the field, so it also works before onCreate has
			// run; a missing type yields the medis title.
			final ContentType fragmentType = (ContentType) args.getSerializable("ARG_FRAGMENT_TYPE");
			final String title = context.getString(ContentType.SCHLÜSSEL.equals(fragmentType) ? R.string.bildseite_kachel_schlüssel_titel : R.string.bildseite_kachel_medis_titel);
			return title;
		} else
		{
			return null;
		}
	}
}

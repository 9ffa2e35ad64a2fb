/*
 * Shows the wound photos of one Kunde as a list of photo ids with a header row holding a capture
 * button and an empty-list text. newInstance puts the Kunde into the arguments and onCreate reads
 * it back. onViewCreated adds the header and builds the adapter only while the list has none yet.
 * Each onResume refills it from the DAO for the Kunde's kid and the current order, then sets up
 * the header. onStop cancels pending loads, onDestroyView also drops the adapter, and tapping a
 * photo opens its fullscreen screen with the photo id and the Kunde's kid.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.adapter.fotos.FotoImageLoader;
import de.norlania.f3.adapter.fotos.FotoListAdapter;
import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.f3.adapter.fotos.LongIdFotoLoadTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;

import app.core.SessionService;
import app.util.Assertions;

import java.lang.ref.WeakReference;

/**
 * Fragment, in welchem die Wundfotos des jeweiligen Kunden angezeigt werden.
 */
public class BildseiteInhaltWundfotosFragment extends ListHeaderFragment implements FotoViewHolder.ItemClickListener<Long> {

	/**
	 * Filled by the generated binding when bindViews runs in onCreateView, so it is set before
	 * onViewCreated attaches the header and adapter to it.
	 */
	@BindView(R.id.listview)
	protected ListView m_list;
	
	/**
	 * Read from the arguments in onCreate; its kid selects the photos, goes to the fullscreen
	 * screen, and the whole object goes to the camera listener.
	 */
	private Kunde kunde;
	/**
	 * Looked up in the host activity in onViewCreated and passed with m_list to syncHeaderPosition
	 * in getHeaderHeight.
	 */
	private LinearLayout tabStripHolder;
	/**
	 * Items are photo ids as Long. The adapter is created once per list in onViewCreated and
	 * dropped in onDestroyView after its loads are cancelled.
	 */
	protected FotoListAdapter<Long> adapter;
	/**
	 * Inflated once in onViewCreated and set to null in onDestroyView, so onResume skips all
	 * header updates while no header exists.
	 */
	private View headerView;

	public BildseiteInhaltWundfotosFragment() {
		super(AppTask.BILDSEITE);
	}

	/**
	 * Erstellt eine neue Instanz dieses Fragments, welches sich auf den
	 * angegebenen Kunden bezieht.
	 *
	 * @param kunde
	 *            Der Kunde, dessen Fotos auf der Seite gezeigt werden sollen.
	 * @return Eine neue Instanz dieses Fragments
	 */
	public static BildseiteInhaltWundfotosFragment newInstance(Kunde kunde) {
		// The Kunde is stored in the arguments under "ARG_KUNDE" as a Serializable. onCreate reads it
		// back with the same key and asserts that it is present.
		BildseiteInhaltWundfotosFragment fragment = new BildseiteInhaltWundfotosFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ARG_KUNDE", kunde);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final String getScreenName() {
		return "BildseiteInhaltWundfotosFragment";
	}

	@Override
	public final String getTabTitle(Context context) {
		return context.getString(R.string.bildseite_kachel_wundfotos_titel);
	}

	@Override
	protected final float getHeaderHeight() {
		// The base class method works from the list and the tab strip holder; its result is
		// reported as the header height.
		return syncHeaderPosition(m_list, tabStripHolder);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments kunde stays null, so a fragment not made by newInstance fails the
		// assertion below.
		if (arguments != null) {
			kunde = (Kunde) arguments.getSerializable("ARG_KUNDE");
		}
		Assertions.assertNotNull(kunde, "Fragment ohne zugeh\u00f6rigen Kunden initialisiert! (null)");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bildseite_listview, container, false);
		// Binding here sets m_list before onViewCreated uses it.
		bindViews(view);
		return view;
	}

	@Override
	public final void onDestroyView() {
		headerView = null;
		if (adapter != null) {
			// Loads are cancelled before the reference is dropped, so no load outlives the view;
			// the next onViewCreated builds a fresh adapter.
			adapter.cancelLoads();
			adapter = null;
		}
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		BildseiteActivity host = getHostAs(BildseiteActivity.class);
		// With a host of another type nothing is reloaded and the header is left as it is.
		if (host != null) {

			// Reloading comes first so the adapter.isEmpty check below sees the fresh list.
			this.reloadPhotos();
			
			// The capture button is shown and wired only when host.isPaused() returns true; the
			// same flag picks the other empty-list text.
			final boolean userInputArAllowed = host.isPaused();

			if (headerView != null) {
				View btnRegisterWundfoto = headerView.findViewById(R.id.wundfoto_aufnehmen);
				if (btnRegisterWundfoto != null) {
					btnRegisterWundfoto.setVisibility((userInputArAllowed ? View.VISIBLE : View.GONE));
					if (userInputArAllowed) {
						// The listener holds the host only weakly.
						btnRegisterWundfoto.setOnClickListener(new OpenInAppClickListener(host, kunde));
					}
				}
			}

			if (headerView != null) {
				// wenn der Adapter leer ist, muss der entsprechende Text angezeigt werden
				final boolean emptyList = adapter.isEmpty();
				TextView textKeineFotos = (TextView) headerView
					.findViewById(R.id.wunde_keine_fotos_textview);

				textKeineFotos
					.setVisibility(emptyList ? View.VISIBLE : View.GONE);

				// In every other case the text is left as it was, i.e. the layout text or one set
				// on an earlier resume.
				if (emptyList && userInputArAllowed) {
					textKeineFotos.setText(R.string.wundfotos_bildseite_keine_fotos_laufend);
				}
			}
		}
	}

	@Override
	public final void onStop() {
		// This only cancels loads. The adapter is kept so the next onResume can reload into it.
		super.onStop();
		if (adapter != null) {
			adapter.cancelLoads();
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BildseiteActivity activity = getHostAs(BildseiteActivity.class);
		// Without a BildseiteActivity host no header or adapter is created.
		if (activity == null) {
			return;
		}
		tabStripHolder = (LinearLayout) activity.findViewById(R.id.tab_strip_holder);

		addListHeader(m_list, true);

		int height = 0;
		// The guard keeps a list that already has an adapter from getting a second header and
		// adapter.
		if (m_list.getAdapter() == null) {
			headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_header_wundfotos, m_list, false);
			m_list.addHeaderView(headerView);

			// Item height in pixels, handed to LongIdFotoLoadTask.createLoader.
			height = getResources().getDimensionPixelSize(R.dimen.foto_listitem_height);
	
			CupboardDao dao = NorlaniaApp.getInstance().getCore().getMessageFactory();
			FotoImageLoader fotoFragmentLoader = LongIdFotoLoadTask.createLoader(dao, true, height);
			// This fragment is the click listener, so taps arrive in onItemClick with the photo id
			// as a Long.
			adapter = new FotoListAdapter<>(
					activity,
					dao,
					true,
					false,
					fotoFragmentLoader,
					this);
			m_list.setAdapter(adapter);
		}
	}

	/**
	 * Laedt die zum angegebenen Kunden gehoerigen Fotos neu.
	 */
	public final void reloadPhotos() {
		// Clearing first replaces the list on each resume instead of piling up duplicate ids.
		adapter.clear();
		SessionService session = NorlaniaApp.getInstance().getCore();
		// Ids are selected by the Kunde's kid and the daid of the session's current order.
		adapter.addAll(NorlaniaApp.getInstance().getCore().getMessageFactory().listWundFotoIds(kunde.getKid(), session.getOrder().daid()));
	}

	@Override
	public final void onItemClick(View imageView, Long pictureId) {
		Context context = imageView.getContext();
		context.startActivity(
			WundfotoFullscreenLoeschenFragment.WundfotoIdFragment.newIntent(
				context,
				pictureId,
				kunde.getKid()));
		// Transition and input blocking apply only while a host activity is present; the
		// fullscreen activity is started either way.
		BaseActivity host = getNorlaniaActivity();
		if (host != null) {
			host.overridePendingTransition(R.anim.zoom_aus_bildmitte, R.anim.dim);
			host.blockUserInput(true);
		}
	}

	/**
	 * Static with a weak reference, so the click listener on the header button does not keep the
	 * activity alive.
	 */
	private static class OpenInAppClickListener implements View.OnClickListener {

		private final WeakReference<BaseActivity> a_activityRef;
		private final Kunde a_kunde;

		OpenInAppClickListener(BaseActivity activity, Kunde kunde) {
			a_activityRef = new WeakReference<>(activity);
			a_kunde = kunde;
		}

		@Override
		public final void onClick(View v) {
			BaseActivity activity = a_activityRef.get();
			if (activity != null) {
				Bundle args = new Bundle();
				// The camera screen gets the Kunde as a Parcelable under "ARG_KUNDE", passed to
				// AppInAppActivity together with the fragment class name.
				args.putParcelable("ARG_KUNDE", a_kunde);
				activity.startActivity(AppInAppActivity.createIntent(activity,
					WundfotoKameraFragment.class.getName(), args));
				activity.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background);
			}
		}
	}
}

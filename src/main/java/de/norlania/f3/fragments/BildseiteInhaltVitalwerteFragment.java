/*
 * Shows a client's vital-sign measurements for the current task as a swipeable list with an add
 * header and a BMI row. loadContainers builds one container per saved measurement, plus an
 * unrecorded placeholder for each value still due. refreshList copies those containers into the
 * adapter. Tapping a row, or swiping it and confirming, opens a recording dialog. Its callback
 * saves or deletes through the message factory and redraws the row and the BMI row. The containers
 * list is shared by the loader, the dialog callbacks and the add flow, and the adapter exists only
 * between onViewCreated and onDestroyView.
 */
package de.norlania.f3.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.chatlist.adapter.VitalwertAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.FakeSwipeDialogFragment;
import de.norlania.f3.fragments.factisliste.BlutdruckListItem;
import de.norlania.f3.fragments.factisliste.BmiListItem;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.SingleVitalwertListItem;
import de.norlania.f3.fragments.factisliste.VitalwerterfassungElement;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;
import de.norlania.f3.models.cupboard.ZuErfassendeVitalwerte;
import de.norlania.f3.view.EnhancedListView;

import app.helpers.VitalwertChecks;
import app.core.SessionService;
import app.log.Logger;
import app.util.DateFormatter;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own swipe filter and animation callback, and it is the selection listener
 * handed to the adapter.
 */
public class BildseiteInhaltVitalwerteFragment extends ListHeaderFragment
	implements EnhancedListView.AnimationCallback, NorlaniaListeSelectionListener, EnhancedListView.SwipeFilter {

	@BindView(R.id.listview)
	protected EnhancedListView m_list;
	/**
	 * Created in onViewCreated only when the host is a BadgeTaetigkeitSource, and set back to null
	 * in onDestroyView.
	 */
	protected VitalwertAdapter adapter;
	private LinearLayout tabStripHolder;
	/**
	 * A new instance is built on each refreshList, but only when the host supplies both the client
	 * and the task id.
	 */
	private BmiListItem listHelper;
	/**
	 * Filled by loadContainers, edited in place by the dialog update callback and extended by
	 * onVitalwerteAdded.
	 */
	private List<VitalwerterfassungContainer> containers = new ArrayList<>();

	public BildseiteInhaltVitalwerteFragment() {
		super(AppTask.BILDSEITE);
	}

	/**
	 * Notification is off while the adapter is cleared and refilled, so no change is reported for
	 * each single item. It is turned back on before sorting.
	 */
	private void refreshList() {
		adapter.setNotifyOnChange(false);
		adapter.clear();

		final BadgeKundeProvider kundeProvider = getHostAs(BadgeKundeProvider.class);
		final TaetigkeitsIdProvider taetigkeitsIdProvider = getHostAs(TaetigkeitsIdProvider.class);
		if (null != kundeProvider && null != taetigkeitsIdProvider) {
			listHelper = new BmiListItem(getBildseiteActivity(), adapter, kundeProvider.getKunde().getKid(), taetigkeitsIdProvider.getTaetigkeitsId(), 0);
		}

		adapter.addVitalwerte(containers);
		adapter.setNotifyOnChange(true);
		adapter.sortItems();

		final View emptyText = m_list.findViewById(R.id.emptyStateText);
		// The empty-state text is visible only when the adapter holds no rows at all.
		emptyText.setVisibility(0 == adapter.getCount() ? View.VISIBLE : View.GONE);
		updateItems();
	}

	/**
	 * Every callback ends by redrawing the given element's row and the BMI row, so totals that
	 * depend on the change stay current.
	 */
	private VitalwerterfassungCallback createDialogListener(final VitalwerterfassungElement element) {
		return new VitalwerterfassungCallback() {
			@Override
			public void onVitalwerterfassungRemoved(final Vitalwerterfassung vitalwerterfassung) {
				// Gespeicherte Vitalwerterfassung loeschen
				final Long vitalwerterfassungId = vitalwerterfassung.id();
				// Only a measurement with a database id can be deleted. An unsaved one is just
				// logged, but its row is still redrawn.
				if (null != vitalwerterfassungId) {
					NorlaniaApp.getInstance().getCore().getMessageFactory().deleteById(Vitalwerterfassung.class, vitalwerterfassungId);
				} else {
					Logger.getLogger().warn(7, "BildseiteInhaltVitalwerteFragment", "nicht gespeicherte Messung kann nicht geloescht werden.");
				}
				// Item aktualisieren
				adapter.refreshItem(element);
				listHelper.refresh();
			}

			@Override
			public void update(final VitalwerterfassungContainer toUpdate, final VitalwerterfassungContainer containerA,
				final VitalwerterfassungContainer containerB) {

				// toUpdate is replaced by containerA at the same index, so the list order is kept.
				// If toUpdate is not in the list, the list is left alone, but the element still
				// receives containerA.
				if (null != toUpdate && null != containerA) {
					final int containerIndex = containers.indexOf(toUpdate);
					if (-1 != containerIndex) {
						containers.remove(containerIndex);
						containers.add(containerIndex, containerA);
					}

					element.setPrimaryContainer(containerA);
					// Without containerB the element keeps its previous secondary container.
					if (null != containerB) {
						element.setSecondaryContainer(containerB);
					}
				}

				adapter.refreshItem(element);
				listHelper.refresh();
			}

			@Override
			public void onVitalwerterfassungSaved(final Vitalwerterfassung vitalwerterfassung) {

				Logger.getLogger().debug(7, "BildseiteInhaltVitalwerteFragment", String
					.format("update: item %s (%s) wert %s.", element.getSortIndex(), element.getName(), vitalwerterfassung.getMessung()));
				NorlaniaApp.getInstance().getCore().getMessageFactory().saveVitalwerterfassung(vitalwerterfassung);

				adapter.refreshItem(element);
				listHelper.refresh();
			}
		};
	}

	/**
	 * Returns without touching containers when the core is not ready or the host lacks either
	 * provider. Otherwise it rebuilds the list from the database. Example: saved measurements
	 * cover value W1 and the due list is [W1, W2], giving containers [saved W1, unrecorded W2].
	 */
	private void loadContainers() {
		if (!NorlaniaApp.getInstance().isCoreInitialized()) {
			return;
		}

		final BadgeKundeProvider kundeProvider = getHostAs(BadgeKundeProvider.class);
		final TaetigkeitsIdProvider taetigkeitsIdProvider = getHostAs(TaetigkeitsIdProvider.class);
		if (null == taetigkeitsIdProvider || null == kundeProvider) {
			return;
		}

		containers.clear();
		final CupboardDao dao = NorlaniaApp.getInstance().getCore().getMessageFactory();
		final List<Vitalwerterfassung> erfassungen = dao.listVitalwerterfassungen(taetigkeitsIdProvider.getTaetigkeitsId());
		final ZuErfassendeVitalwerte zuErfassendeVitalwerte = dao.findZuErfassendeVitalwerte(taetigkeitsIdProvider.getTaetigkeitsId());

		for (Vitalwerterfassung erfassung : erfassungen) {
			// The attribute list is fetched again for every measurement. A measurement yields at
			// most one container per matching attribute.
			for (VitalwertAttribut attribut : dao.listVitalwertAttribute()) {

				// Diastolic attributes never produce a container of their own here.
				if (VitalwertChecks.isDiastolicAttribute(attribut)) {
					continue;
				}

				if (Objects.equals(erfassung.getVitalwertAttribut(), attribut)) {
					final Vitalwert wert = dao.findVitalwertByAttribut(attribut);
					if (null != wert) {
						containers.add(new VitalwerterfassungContainer(erfassung, wert, kundeProvider.getKunde().getKid()));

						if (null != zuErfassendeVitalwerte) {
							// Removing the matched value from the due list keeps the second loop
							// from adding it again as unrecorded.
							zuErfassendeVitalwerte.removeVitalwert(wert);
						}
					}
				}
			}
		}

		if (null != zuErfassendeVitalwerte) {
			for (Vitalwert vitalwert : zuErfassendeVitalwerte.getVitalwerte()) {
				// Due values with a diastolic part are not turned into placeholders here.
				if (!VitalwertChecks.hasDiastolicValue(vitalwert)) {
					containers.add(new VitalwerterfassungContainer(Vitalwerterfassung.unerfasst(taetigkeitsIdProvider.getTaetigkeitsId()), vitalwert,
						kundeProvider.getKunde().getKid()));
				}
			}
		}
	}

	/**
	 * The success flag is not read, and a null bundle does nothing. New values are appended as
	 * unrecorded containers and the due list is saved from all containers. Then the list is
	 * reloaded from the database and redrawn. If the core is not ready, the save is skipped and
	 * loadContainers returns early, so the appended containers stay in the list as they are.
	 */
	private void onVitalwerteAdded(final boolean success, final Bundle data) {
		if (null != data) {

			final TaetigkeitsIdProvider taetigkeitsIdProvider = getHostAs(TaetigkeitsIdProvider.class);
			final BadgeKundeProvider kundeProvider = getHostAs(BadgeKundeProvider.class);
			if (null != taetigkeitsIdProvider && null != kundeProvider) {

				final ArrayList<Vitalwert> hinzuzufuegendeWerte = data.getParcelableArrayList("KEY_VITALWERTE");
				for (final Vitalwert wert : hinzuzufuegendeWerte) {
					containers.add(new VitalwerterfassungContainer(Vitalwerterfassung.unerfasst(taetigkeitsIdProvider.getTaetigkeitsId()), wert,
						kundeProvider.getKunde().getKid()));
				}

				if (NorlaniaApp.getInstance().isCoreInitialized()) {
					// Vitalwertmessungen in der Datenbank abspeichern:
					NorlaniaApp.getInstance().getCore().getMessageFactory().saveZuErfassendeVitalwerte(
						ZuErfassendeVitalwerte.ausContainern(taetigkeitsIdProvider.getTaetigkeitsId(), containers));
				}

				loadContainers();
				refreshList();
			}
		}
	}

	private void showAddDialog(final View view) {
		// The add fragment receives the current containers, and its result comes back through
		// onVitalwerteAdded.
		getBildseiteActivity().showTabs(Collections.singletonList(new AddVitalwertFragment(containers)), "VitalwertHinzufügenDialog", true, false,
			(success, data) -> onVitalwerteAdded(success, data));
	}

	/**
	 * fromList is true when the row was tapped and false when it came from a confirmed swipe.
	 * Elements other than SingleVitalwertListItem are logged and ignored.
	 */
	private void showVitalwertDialog(final VitalwerterfassungElement element, final boolean fromList) {

		if (!(element instanceof SingleVitalwertListItem)) {
			Logger.getLogger().warn(14, ".showVitalwertDialog", "Unbekannter Vitalwert element typ: " + element.getClass().getName());
			return;
		}

		final SingleVitalwertListItem singleVitalwertListItem = (SingleVitalwertListItem) element;
		final BadgeTaetigkeitSource taetigkeitSource = getHostAs(BadgeTaetigkeitSource.class);
		if (null == taetigkeitSource) {
			return;
		}

		final BaseActivity activity = getNorlaniaActivity();
		if (null == activity) {
			return;
		}

		// User input is blocked before the dialog is built and shown.
		activity.blockUserInput(true);
		final Dialog dialog;

		// Blood-pressure rows are checked first, so they always get the two-container dialog, even
		// if a glucose check would also match.
		if (element instanceof BlutdruckListItem) {
			final VitalwertBloodPressureDialog presenter = new VitalwertBloodPressureDialog(activity, singleVitalwertListItem.getContainer(),
				singleVitalwertListItem.getSecondaryContainer(), fromList);
			dialog = presenter;
			presenter.setListener(createDialogListener(element));
		} else {
			// Glucose values get their own dialog, and its listener is set through setPresenter.
			// All other values use the plain dialog.
			if (VitalwertChecks.hasGlucoseValue(element.getContainer().getVitalwert())) {
				final VitalwerteErfassungDialog presenter = new VitalwerteErfassungDialog(activity, singleVitalwertListItem.getContainer(), fromList);
				dialog = presenter;
				presenter.setPresenter(createDialogListener(element));
			} else {
				final VitalwertDialog presenter = new VitalwertDialog(activity, singleVitalwertListItem.getContainer(), fromList);
				dialog = presenter;
				presenter.setListener(createDialogListener(element));
			}
		}

		dialog.show();
	}

	/**
	 * Does nothing once the adapter has been dropped in onDestroyView. The count is reread on every pass of
	 * the loop.
	 */
	private void updateItems() {
		if (null == adapter) {
			return;
		}

		for (int cell = 0; cell < adapter.getCount(); cell++) {
			final VitalwerterfassungElement item = adapter.getItem(cell);
			if (null != item) {
				item.refresh();
			}
		}
		// The BMI row is refreshed after all list items, so it sees their updated state.
		adapter.refreshItem(listHelper);
	}

	/**
	 * Ignored while the fragment is leaving or in the background. Rows of type
	 * ELEMENT_ERLEDIGT_UNGEPLANT cannot be recorded by swipe. Otherwise a confirmation dialog
	 * appears at the swiped row's height.
	 */
	@Override
	public final void onSwipeCompleted(final View child, final int position) {
		if (null == child || null == adapter || isLeaving() || !isInForeground()) {
			return;
		}

		final int[] location = new int[2];
		// location[1] is the row's vertical position in the window, and the confirmation dialog
		// uses it for placement.
		child.getLocationInWindow(location);
		final VitalwerterfassungElement element = adapter.getItem(position);
		if (null == element) {
			return;
		}

		final boolean erledigt = NorlaniaListeElement.ElementType.ELEMENT_ERLEDIGT_UNGEPLANT == element.getType();
		if (erledigt) {
			Logger.getLogger().debug(7, "BildseiteInhaltVitalwerteFragment", "can't swipe erledigt!");
			return;
		}

		final String message = getString(R.string.vitalwert_item_erfassen, element.getName());
		final FakeSwipeDialogFragment dialog = FakeSwipeDialogFragment.newReinsertWithText(location[1], message);
		dialog.setListener(new FakeSwipeDialogFragment.Listener() {
			@Override
			public void remove() {
			}

			@Override
			public void insert() {
				dialog.dismiss();
				showVitalwertDialog(element, false);
			}

			@Override
			public void edit() {
			}

			@Override
			public void done() {
			}

			@Override
			public void cancelled() {
				adapter.refreshItem(element);
			}
		});

		final FragmentManager manager = getFragmentManager();
		// Without a fragment manager no confirmation is shown.
		if (manager != null) {
			dialog.show(manager, "swipe_dialog");
		}
	}

	@Override
	public void onSwipeStarted(View swipeView, int position) {
		// wird nicht benutzt
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_bildseite_enhanced_listview, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public final void onDestroyView() {
		// With the adapter dropped, updateItems and onSwipeCompleted become no-ops for a view that
		// is gone.
		adapter = null;
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Rows are refreshed on each resume, for example after returning from another screen.
		updateItems();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The activity's tab strip is kept for getHeaderHeight to line the list header up with it.
		tabStripHolder = getActivity().findViewById(R.id.tab_strip_holder);
		addListHeader(m_list, true);

		// The header with the add button is inflated against the list but added as a header view,
		// not attached directly.
		final View listHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_header_vitalwerte, m_list, false);
		listHeader.findViewById(R.id.vitalwertHinzufügenButton).setOnClickListener(v -> showAddDialog(v));
		m_list.addHeaderView(listHeader);
		m_list.setSelector(R.color.fully_transparent);

		// The adapter is only created when the list has none yet and the host can supply the task.
		// Otherwise adapter stays null.
		if (null == m_list.getAdapter()) {
			if (null != getHostAs(BadgeTaetigkeitSource.class)) {
				adapter = new VitalwertAdapter(getActivity(), this);
				m_list.enableSwipe();
				m_list.setSwipeFilter(this);
				m_list.setBackgroundResIds(R.id.swiping_layout, R.id.action_layout, R.id.action_nodelete_layout, R.id.insert_layout);
				m_list.setAnimationCallback(this);
				m_list.setAdapter(adapter);
			}
		}
		// Containers must be loaded before refreshList copies them into the adapter.
		loadContainers();
		refreshList();
	}

	@Override
	public final void onNorlaniaListeSelected(final VitalwerterfassungElement item) {
		// The BMI row opens a non-cancelable dialog for the client, and the BMI row itself listens
		// for its result.
		if (item instanceof BmiListItem) {
			final BadgeKundeProvider kundeProvider = getHostAs(BadgeKundeProvider.class);
			if (null == kundeProvider) {
				return;
			}
			final AmputationDialog dialog = AmputationDialog.newInstance(kundeProvider.getKunde().getKid());
			dialog.setCancelable(false);
			dialog.setListener(listHelper);
			dialog.show(getFragmentManager(), "bmi_dialog");
		} else if (item instanceof SingleVitalwertListItem) {
			// Value rows open the recording dialog with fromList true.
			showVitalwertDialog(item, true);
		} else {
			Logger.getLogger().warn(14, ".messungBearbeiten", "Unbekannter Vitalwert element typ: " + item.getClass().getName());
		}
	}

	@Override
	public final boolean canSwipe(final int position) {
		final VitalwerterfassungElement elm = adapter.getItem(position);
		// Only rows whose type reports open can be swiped. Missing rows cannot.
		return null != elm && elm.getType().isOpen();
	}

	@Override
	public final String getScreenName() {
		return "BildseiteInhaltVitalwerteFragment";
	}

	@Override
	protected final float getHeaderHeight() {
		// The header height is kept in step with the tab strip's position.
		return syncHeaderPosition(m_list, tabStripHolder);
	}

	@Override
	public final String getTabTitle(final Context context) {
		return context.getString(R.string.bildseite_kachel_vitalwerte_titel);
	}

	/**
	 * Info panel for one measurement. bind looks up its views in the given view and fills them
	 * from the container.
	 */
	public static class VitalwerteInfoBox {

		@BindView(R.id.vitalwert_infobox)
		ViewGroup m_infoBox;
		@BindView(R.id.vitalwert_infobox_content)
		ViewGroup m_infoBoxContent;
		@BindView(R.id.vitalwert_keine_messung)
		TextView m_keineMessung;
		@BindView(R.id.vitalwert_zeitpunkt)
		TextView m_zeitpunkt;
		@BindView(R.id.vitalwert_attribut)
		TextView m_attribut;
		@BindView(R.id.vitalwert_attribut_container)
		ViewGroup m_attributContainer;
		@BindView(R.id.vitalwert_erfasst)
		TextView m_erfasst;
		@BindView(R.id.vitalwert_einheit_lang)
		TextView m_einheitLang;
		private String formattedTime;

		public final void bind(final VitalwerterfassungContainer container, final VitalwerterfassungContainer containerB, View v) {

			// The views are bound into this object on every call to bind.
			ButterKnife.bind(this, v);

			final VitalwertAttribut attribut = container.getVitalwerterfassung().getVitalwertAttribut();
			m_keineMessung.setVisibility(View.GONE);
			m_zeitpunkt.setText(formatTime(container));
			// Single-option values hide the attribute row. Otherwise it is shown only when an
			// attribute exists, and if neither holds its visibility is left as it was.
			if (container.isSingleOption()) {
				m_attributContainer.setVisibility(View.GONE);
			} else if (null != attribut) {
				m_attributContainer.setVisibility(View.VISIBLE);
				m_attribut.setText(attribut.name());
			}

			// The recorded text and the long unit are only set when the measurement has an
			// attribute.
			if (null != attribut) {

				final Vitalwerterfassung vitalwerterfassung = container.getVitalwerterfassung();
				final String erfasst = m_erfasst.getContext()
					.getString(R.string.vitalwert_erfassung, vitalwerterfassung.getMessung(), attribut.einheit());

				m_erfasst.setText(erfasst);
				m_einheitLang.setText(attribut.vitalwert());
			}
		}

		/**
		 * The first result is kept in formattedTime and returned on every later call, whatever
		 * container is passed. The time is formatted relative to the stored midnight reference.
		 */
		final String formatTime(VitalwerterfassungContainer container) {
			if (null == formattedTime) {
				SessionService core = NorlaniaApp.getInstance().getCore();
				try {
					Vitalwerterfassung vitalwerterfassung = container.getVitalwerterfassung();
					Mitternacht mitternacht = core.getMessageFactory().getMitternacht();
					formattedTime = DateFormatter.format(mitternacht.isots(),
						mitternacht.unixtime(), vitalwerterfassung.getZeitpunkt());
				} catch (ParseException | IOException e) {
					Logger.getLogger().warn(14, "BildseiteInhaltVitalwerteFragment.getFormatierteZeit",
						"Fehler bei der Datumsberechnung. " + e.getMessage());
					// After a parse or read failure the empty string is kept, so the time is not
					// computed again.
					formattedTime = "";
				}
			}
			return formattedTime;
		}

		public final void toggleInfoBox() {
			if (null != m_infoBox) {
				// A GONE box becomes VISIBLE, and any other state, INVISIBLE included, becomes
				// GONE. A box absent from the layout is skipped.
				m_infoBox.setVisibility(m_infoBox.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * The binding class calls this when the close button is clicked.
		 */
		@OnClick
		final void infoSchliessen(final View v) {
			toggleInfoBox();
		}
	}
}

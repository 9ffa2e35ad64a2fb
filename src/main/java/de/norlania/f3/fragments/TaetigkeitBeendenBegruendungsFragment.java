/*
 * Collects the reason a worker gives when ending the current activity, then books the end of that
 * activity. The constructor compares the activity's recorded services with its plan and decides
 * whether "client away" may be offered. onCreateView turns the differing service names into
 * prefilled text. updateSaveButton keeps Save disabled until that text is edited or client away is
 * checked. On save, buildBegruendung stores the reason and saveBegruendung persists the services,
 * may write a care report and submits a booking. That booking carries a NextStepRunnable, which
 * schedules a sync and then either opens a follow-up fragment or finishes the activity.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.StorageException;
import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BegruendungLeistungsabweichung;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.f3.sync.SyncWorker;

import app.log.Logger;
import net.dorraro.Services;
import app.helpers.CinHelper;
import app.core.AppSettings;
import app.core.ModeSettings;
import app.core.SessionService;
import app.util.DateFormatter;
import app.util.DateHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaetigkeitBeendenBegruendungsFragment extends BegruendungsFragment {

	public static final String TAG = TaetigkeitBeendenBegruendungsFragment.class.getSimpleName();

	private static final String ARG_BEGRUENDUNG_LEISTUNGSABWEICHUNG = "ARG_BEGRUENDUNG_LEISTUNGSABWEICHUNG";

	private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%s");

	private String defaultBegruendung;

	private final boolean hasLessThanPlanned;

	private final boolean hasMoreThanPlanned;

	private final boolean canMarkClientAway;

	private final String[] lessThanPlannedNames;

	private final String[] unplannedNames;

	private String initialBegruendung;

	private boolean begruendungLeistungsabweichung;

	public TaetigkeitBeendenBegruendungsFragment() {
		optionEnabled = false;
		final SessionService core = NorlaniaApp.getInstance().getCore();
		final TaetigkeitsId tid = core.getSettings().getTaetigkeitsId();
		final Taetigkeit taetigkeit = core.getOrder().tätigkeit(tid);

		final Leistungen leistungen = LeistungenHelper.fromEintraegeOrDefaultAlt(core.getMessageFactory().listNorlaniaListeEintraegeAlt(tid), new Leistungen());

		// kunde nicht angetroffen ist nur erlaubt, wenn keine leistung erfasst wurde
		if (taetigkeit.istWg()) {
			// WG activities never offer client away; any other activity offers it only while its
			// recorded service list is empty.
			canMarkClientAway = false;
		} else {
			canMarkClientAway = leistungen.isEmpty();
		}

		// In beta builds the plan comparison is skipped: both flags stay false and the name arrays
		// are empty, so no deviation lines are prefilled and getTextbausteine falls back to the
		// client or general catalogs.
		if (NorlaniaApp.isBetaBuild()) {
			hasLessThanPlanned = false;
			hasMoreThanPlanned = false;
			lessThanPlannedNames = new String[0];
			unplannedNames = new String[0];
		} else {
			final Leistungen remaining = LeistungenHelper.remainingAfterPlan(taetigkeit, leistungen);
			final Leistungen notPlanned = LeistungenHelper.leistungenNotPlanned(taetigkeit, leistungen);

			// hasLessThanPlanned follows the notPlanned set and hasMoreThanPlanned follows the
			// remaining set; getTextbausteine uses these two flags to choose its catalogs.
			hasLessThanPlanned = !notPlanned.isEmpty();
			hasMoreThanPlanned = !remaining.isEmpty();

			// Each entry is a service's name with its count, later inserted into one template line
			// per service by onCreateView.
			lessThanPlannedNames = new String[notPlanned.size()];
			for (int i = 0; i < notPlanned.size(); i++) {
				lessThanPlannedNames[i] = notPlanned.getLeistung(i).getNameMitAnzahl();
			}

			unplannedNames = new String[remaining.size()];
			for (int i = 0; i < remaining.size(); i++) {
				unplannedNames[i] = remaining.getLeistung(i).getNameMitAnzahl();
			}

			defaultBegruendung = "";
		}
	}

	/**
	 * The category comes from the app config only when the fragment was created with the deviation
	 * flag; otherwise -1 marks "no care report". The reason is saved here, before saveBegruendung
	 * runs, so it is stored even if saveBegruendung returns early.
	 */
	private BegruendungLeistungsabweichung buildBegruendung() {
		final BackendId dienstauftragId = NorlaniaApp.getInstance().getCore().getOrder().daid();
		final SessionService core = NorlaniaApp.getInstance().getCore();
		final TaetigkeitsId taetigkeitsId = core.getSettings().getTaetigkeitsId();
		final String text = m_editText.getText().toString().trim();
		long kategorie = begruendungLeistungsabweichung ? Config.getLongValue(AppSettings.serviceDeviationCareReport) : -1;
		BegruendungLeistungsabweichung begrundungLeistungsabweichung = new BegruendungLeistungsabweichung(dienstauftragId, taetigkeitsId, text, m_clientAway.isChecked(), kategorie);
		core.getMessageFactory().saveBegruendung(begrundungLeistungsabweichung);

		return begrundungLeistungsabweichung;
	}

	/**
	 * Keeps catalog order and duplicates; getTextbausteine removes the duplicates afterwards with
	 * its LinkedHashSet.
	 */
	private static List<String> kurzbezeichnerList(Katalogeintrag... eintraege) {
		List<String> kurzbezeichnerList = new ArrayList<>();
		for (Katalogeintrag eintrag : eintraege) {
			kurzbezeichnerList.add(eintrag.kurzbezeichner);
		}

		return kurzbezeichnerList;
	}

	/**
	 * leistungErbringen is true only when both client away and reschedule are checked, and it
	 * decides NextStepRunnable's path. Nothing is persisted or booked when the host is not a
	 * BildseiteTaetigkeitActivity.
	 */
	private void saveBegruendung(BegruendungLeistungsabweichung begruendungLeistungsabweichung) {
		boolean leistungErbringen = m_clientAway.isChecked() && m_rescheduleClient.isChecked();
		final BaseActivity activity = getNorlaniaActivity();
		if (!(activity instanceof BildseiteTaetigkeitActivity)) {
			return;
		}

		final BildseiteTaetigkeitActivity bildseite = (BildseiteTaetigkeitActivity) activity;
		final ModeSettings presenter = getPresenter();
		final TaetigkeitsId tid = presenter.getSettings().getTaetigkeitsId();

		// The details text is the reason, followed on a new line by the client-away label when
		// that box was checked; it is used both for the care report and for the booking.
		final List<String> details = new ArrayList<>();
		details.add(begruendungLeistungsabweichung.begründung());
		if (begruendungLeistungsabweichung.kundeNichtAngetroffen()) {
			details.add(getString(R.string.client_away));
		}
		final String details_b = TextUtils.join("\n", details);

		final CupboardDao cupboard = presenter.getMessageFactory();

		// Erbrachte Leistungen und Auslagen in Local Store speichern
		final Leistungen leistungen = LeistungenHelper.fromEintraegeOrDefaultAlt(cupboard.listNorlaniaListeEintraegeAlt(tid), new Leistungen());

		final NeuErfassterKunde neuErfassterKunde = cupboard.findNeuErfassterKunde(tid);
		BackendId kundeId = null;
		AuslagenProtokoll auslagenProtokoll = null;
		// For Versorgung with a single client, the expense log is looked up by activity and
		// client, and the services are stored under that client. For WG, the expense log is looked
		// up by activity, and each interruption's services are stored under its own client but
		// with the WG activity's id. In all other cases kundeId stays null.
		try {
			final Taetigkeit taetigkeit = presenter.getMessageFactory().getDienstauftrag().tätigkeit(tid);
			if (taetigkeit.istVersorgung()) {
				final Kunde kunde = taetigkeit.einzelKunde();
				if (kunde != null) {
					auslagenProtokoll = presenter.getMessageFactory().findAuslagenProtokoll(tid, kunde.getKid());
					kundeId = kunde.getKid();

					persistLeistungen(presenter, cupboard, taetigkeit.tid, leistungen, kunde.getKid());
				}
			} else if (taetigkeit.istWg()) {
				auslagenProtokoll = presenter.getMessageFactory().findAuslagenProtokollByTaetigkeit(taetigkeit.tid);
				for (Unterbrechung unterbrechung : cupboard.listUnterbrechungen(taetigkeit.tid)) {
					final Leistungen unterbrechungLeistungen = LeistungenHelper.fromEintraegeOrDefaultAlt(cupboard.listNorlaniaListeEintraegeAlt(unterbrechung.tätigkeit().tid), new Leistungen());
					persistLeistungen(presenter, cupboard, taetigkeit.tid, unterbrechungLeistungen, unterbrechung.kid());
				}
			}
		} catch (StorageException e) {
			Logger.getLogger().warn(4, "NorlaniaCupboard", e.getMessage());
		}

		// Read before the per-activity cleanup and saved again after deletePflegeberatung.
		final List<GelesenStatus> stati = cupboard.listGelesenStatus();

		// A care report is written only for a non-negative category from buildBegruendung, and
		// only for Versorgung with a single known client; createPflegebericht checks its own
		// further conditions.
		long kategorie = begruendungLeistungsabweichung.pflegeberichtKategorie();
		if (kategorie != -1) {
			try {
				final Taetigkeit taetigkeit = presenter.getMessageFactory().getDienstauftrag().tätigkeit(tid);
				if (taetigkeit.istVersorgung()) {
					Kunde kunde = taetigkeit.einzelKunde();
					if (kunde != null && !kunde.istUnbekannterKunde()) {
						createPflegebericht(bildseite, tid, details_b, kategorie);
					}
				}
			} catch (StorageException e) {
				Logger.getLogger().info(4, "TaetigkeitBeendenBegruendungsFragment.finish", "Dienstauftrag kaputt");
				e.printStackTrace();
			}
		}

		// Buchung speichern
		presenter.submitBooking(Buchung.createFull(bildseite.getEndTime(), presenter.getSettings().getLetzteBuchung(), leistungen.mitKommentaren(kundeId), new Attribut[0], auslagenProtokoll, details_b,
				!leistungen.isEmpty(), neuErfassterKunde, bildseite.getActivityType() == TaetigkeitsTyp.WG, stati, tid, null), new NextStepRunnable(leistungErbringen, bildseite));

		// These cleanups run right after submitBooking returns, whether or not the runnable has
		// run yet.
		cupboard.deleteAllLeistungsKommentare();
		cupboard.deletePflegeberatung(tid);
		cupboard.saveGelesenStatus(stati);
	}

	/**
	 * bearbeiter is a formatted time built from the current timestamp and the last booking; a
	 * missing planungsTid is stored as 0.
	 */
	private static void persistLeistungen(ModeSettings presenter, CupboardDao cupboard, TaetigkeitsId tid, Leistungen leistungen, BackendId kundeId) {
		final Mitarbeiter mitarbeiter = presenter.getEmployee();
		final String bearbeiter = DateFormatter.formatTime(presenter.getTimestamp(), presenter.getSettings().getLetzteBuchung());
		final Integer planungsTid = tid.planungsTid;
		cupboard.saveLeistungen(mitarbeiter, bearbeiter, planungsTid == null ? 0 : planungsTid, leistungen, kundeId);
	}

	/**
	 * The flag travels in the arguments, not in a field, and is read back in onCreateView. It
	 * decides whether buildBegruendung attaches a care report category.
	 */
	public static TaetigkeitBeendenBegruendungsFragment newInstance(boolean begruendungLeistungsabweichung) {
		final TaetigkeitBeendenBegruendungsFragment fragment = new TaetigkeitBeendenBegruendungsFragment();
		final Bundle bundle = new Bundle();
		bundle.putBoolean(ARG_BEGRUENDUNG_LEISTUNGSABWEICHUNG, begruendungLeistungsabweichung);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The client comes only from a host that implements BadgeKundeProvider; without a client, or
	 * with the core not initialized, no report is written. The service name is taken from the
	 * first preview service, or stays null when there is none. Categories are the catalog entries
	 * whose id equals catId in decimal (catId 12 matches id "12"), so a catId with no match gives
	 * an empty array.
	 */
	private void createPflegebericht(BildseiteTaetigkeitActivity bildseiteTaetigkeitActivity, TaetigkeitsId taetigkeitsId, String begruendung, long catId) {
		final Kunde kunde;
		if (bildseiteTaetigkeitActivity instanceof BadgeKundeProvider) {
			BadgeKundeProvider badgeKundeProvider = (BadgeKundeProvider) bildseiteTaetigkeitActivity;
			kunde = badgeKundeProvider.getKunde();
		} else {
			kunde = null;
		}
		if (kunde == null || !NorlaniaApp.getInstance().isCoreInitialized()) {
			return;
		}

		final SessionService core = NorlaniaApp.getInstance().getCore();
		final Dienst[] dienste = core.getPreview().dienste();
		String dienstname = null;
		if (dienste != null && dienste.length != 0) {
			dienstname = dienste[0].name;
		}

		final Mitarbeiter mitarbeiter = core.getEmployee();
		List<Katalogeintrag> kategorien = new ArrayList<>();
		for (Katalogeintrag eintrag : core.getCatalogs().pflegeberichtKategorien()) {
			if (Objects.equals(eintrag.id, String.valueOf(catId))) {
				kategorien.add(eintrag);
			}
		}

		String bearbeiter = null;
		// The editor time is set only while the host activity is paused; otherwise it stays null.
		if (bildseiteTaetigkeitActivity.isPaused()) {
			bearbeiter = DateFormatter.formatTime(core.getTimestamp(), core.getSettings().getLetzteBuchung());
		}
		final Notiz bericht = Notiz.neuerPflegebericht(kunde.getKid(), new BackendId(mitarbeiter.getMid()), null, taetigkeitsId.planungsTid, bearbeiter, CinHelper.forMitarbeiter(mitarbeiter),
				DateHelper.formatDate(Services.getNetworkStatus().getTime()), begruendung, kategorien.toArray(new Katalogeintrag[0]), dienstname);

		core.getMessageFactory().insertNotiz(bericht);
	}

	@Override
	public final void onSaveClicked() {
		// The reason must be built and saved first, because saveBegruendung reads its text,
		// client-away flag and category.
		BegruendungLeistungsabweichung begruendungLeistungsabweichung = buildBegruendung();
		saveBegruendung(begruendungLeistungsabweichung);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here rather than in the constructor, because newInstance sets the arguments only
		// after construction. Without arguments the flag stays false.
		final Bundle bundle = getArguments();
		if (bundle != null) {
			begruendungLeistungsabweichung = bundle.getBoolean(ARG_BEGRUENDUNG_LEISTUNGSABWEICHUNG, false);
		}

		// Each name becomes one line by replacing the first %s of its template. quoteReplacement
		// keeps any $ or \ in a name literal, so template "%s x" with name "A" gives "A x".
		final StringBuilder builder = new StringBuilder();

		for (String name : lessThanPlannedNames) {
			if (builder.length() > 0) {
				builder.append('\n');
			}
			final String schablone = getString(R.string.tätigkeit_beenden_schablone_nicht_erbracht);
			builder.append(PLACEHOLDER_PATTERN.matcher(schablone).replaceFirst(Matcher.quoteReplacement(name)));
		}

		if (!NorlaniaApp.isBetaBuild()) {
			for (String name : unplannedNames) {
				if (builder.length() > 0) {
					builder.append('\n');
				}
				final String schablone = getString(R.string.tätigkeit_beenden_schablone_ungeplant);
				builder.append(PLACEHOLDER_PATTERN.matcher(schablone).replaceFirst(Matcher.quoteReplacement(name)));
			}
		}

		// If any line was written, the reason prompt follows on its own line plus a trailing
		// newline, so the cursor, placed at the end, starts on an empty line.
		if (builder.length() > 0) {
			builder.append('\n');
			builder.append(getString(R.string.begründung_grund_text));
			builder.append('\n');
		}

		defaultBegruendung = builder.toString();
		// The trimmed prefill is what updateSaveButton compares the trimmed edit text against.
		initialBegruendung = defaultBegruendung.trim();

		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// Kunde nicht angetroffen nur bei Versorgung ohne erfasste Leistungen anbieten
		boolean clientAwayPossible = NorlaniaApp.getInstance().getCore().getSettings().getTaetigkeitsTyp() == TaetigkeitsTyp.VERSORGUNG && canMarkClientAway;
		if (clientAwayPossible) {
			m_clientAway.setVisibility(View.VISIBLE);
			m_rescheduleClient.setVisibility(View.VISIBLE);
			m_rescheduleClient.setEnabled(m_clientAway.isChecked());
		} else {
			m_clientAway.setVisibility(View.GONE);
			m_rescheduleClient.setVisibility(View.GONE);
			m_clientAway.setChecked(false);
			m_rescheduleClient.setChecked(false);
		}

		return view;
	}

	@OnClick(R.id.client_away)
	protected final void clientAway() {
		if (m_clientAway.isChecked()) {
			m_rescheduleClient.setEnabled(true);
			okDoneBar.getPosBtn().setEnabled(true);
		} else {
			m_rescheduleClient.setChecked(false);
			m_rescheduleClient.setEnabled(false);
		}
		updateSaveButton();
	}

	@Override
	public final void onStart() {
		// Keeps reschedule enabled only while client away is checked, before the base class
		// starts.
		m_rescheduleClient.setEnabled(m_clientAway.isChecked());

		super.onStart();
	}

	@Override
	public final String getScreenName() {
		return "TaetigkeitBeendenBegruendungsFragment";
	}

	@Override
	protected final List<String> getTextbausteine() {
		final Set<String> kurzbezeichner = new LinkedHashSet<>();

		final SessionService core = NorlaniaApp.getInstance().getCore();
		final Kataloge katalog = core.getCatalogs();
		if (hasLessThanPlanned) {
			kurzbezeichner.addAll(kurzbezeichnerList(katalog.textbausteineWenigerAlsGeplant()));
		}

		if (hasMoreThanPlanned) {
			kurzbezeichner.addAll(kurzbezeichnerList(katalog.textbausteineMehrAlsGeplant()));
		}

		if (!hasLessThanPlanned && !hasMoreThanPlanned) {
			final TaetigkeitsId tid = core.getSettings().getTaetigkeitsId();
			final Taetigkeit taetigkeit = core.getOrder().tätigkeit(tid);
			if (taetigkeit.istVersorgung() || taetigkeit.istWg()) {
				kurzbezeichner.addAll(kurzbezeichnerList(katalog.textbausteineMeldungKunde()));
			} else {
				kurzbezeichner.addAll(kurzbezeichnerList(katalog.textbausteineMeldungAllgemein()));
			}
		}

		if (kurzbezeichner.isEmpty()) {
			return null;
		}

		final List<String> list = new ArrayList<>(kurzbezeichner.size());
		list.addAll(kurzbezeichner);
		return list;
	}

	@Override
	protected final void setupEditText() {
		// Starts with the prefill and the cursor at its end; every edit reruns updateSaveButton.
		m_editText.setText(defaultBegruendung);
		m_editText.setEnabled(true);
		m_editText.setSelection(defaultBegruendung.length());
		m_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSaveButton();
			}
		});
		m_editText.requestLayout();
	}

	@Override
	protected final synchronized void updateSaveButton() {
		if (okDoneBar != null && okDoneBar.getPosBtn() != null) {
			final String current = m_editText.getText().toString().trim();
			final boolean hasChanged = current.equals(initialBegruendung) || current.isEmpty();

			okDoneBar.getPosBtn().setEnabled(!hasChanged || m_clientAway.isChecked());
			if (okDoneBar.getPosBtn().isEnabled()) {
				okDoneBar.getPosBtn().setText(getString(R.string.allgemein_speichern));
				okDoneBar.getPosBtn().setAllCaps(true);
			} else {
				okDoneBar.getPosBtn().setText(getString(R.string.begründung_nötig));
				okDoneBar.getPosBtn().setAllCaps(false);
			}
		}
	}

	/**
	 * Given to submitBooking as the next step. It always schedules a sync first, then either
	 * pushes the follow-up fragment onto the back stack in the container or finishes the activity.
	 */
	private static class NextStepRunnable implements Runnable {

		private final boolean navigateToNext;

		private final BildseiteTaetigkeitActivity activity;

		NextStepRunnable(boolean erbringen, BildseiteTaetigkeitActivity act) {
			navigateToNext = erbringen;
			activity = act;
		}

		@Override
		public final void run() {
			SyncWorker.SyncScheduler.schedule();
			if (navigateToNext) {
				final TaetigkeitHinzufuegenReihenfolgeFragment fragment = TaetigkeitHinzufuegenReihenfolgeFragment.newInstance(activity.getTaetigkeit());
				activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out).replace(R.id.container, fragment).addToBackStack(fragment.getScreenName()).commit();
			} else {
				activity.finish();
			}
		}
	}

}

/*
 * Runs the screen for ending a shift, from loading its data through the choice of how to end.
 * onCreate captures the current order and a status model from the session core. onCreateView binds
 * the statistics, decides whether the kilometer button is shown and fills the list of open
 * activities. onViewCreated disables the action buttons and starts LoadStatusAsyncTask, whose
 * result reaches showOffeneKunden, and that re-enables them. The two end buttons may first run a
 * training survey. Both then reach endDienst, which submits a booking and does its cleanup in the
 * submit callback. The other buttons replace the container with follow-up screens.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import app.helpers.ActionBarStyler;
import app.helpers.CinHelper;
import app.helpers.DauerCache;
import app.core.AppSettings;
import app.core.ChatController;
import app.core.ModeSettings;
import app.core.SessionService;
import app.util.ValueUtils;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.MyJobAdapter;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.holders.LaufenderDienstStatistikHolder;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.ui.JobPlanItem;
import de.norlania.f3.models.ui.LogEntries;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.models.views.ProtokollAnsichtBuilder;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FullHeightListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DienstBeendenFragment extends BaseUnbindingScreen
{
	@BindView(R.id.separator_buttons)
	protected View m_separatorButtons;
	@BindView(R.id.separator_aktionen)
	protected View m_separatorAktionen;
	@BindView(R.id.button_gefahrene_kilometer_eingeben)
	protected Button m_gefahreneKilometerEingeben;
	@BindView(R.id.dienst_beenden_offene_kundenbesuche_heading)
	protected ViewGroup m_offeneKundenbesucheHeading;
	@BindView(R.id.list_dienst_beenden_offene_kundenbesuche)
	protected FullHeightListView m_offeneKundenbesuche;
	@BindView(R.id.dienst_beenden_kunden_offen_anzahl)
	protected ViewGroup m_kundenOffenAnzahl;
	@BindView(R.id.button_dienst_beenden_kunden_offen_anzahl)
	protected Button m_buttonKundenOffenAnzahl;
	@BindView(R.id.aktionen_headline)
	protected TextView m_aktionenHeadliner;
	@BindView(R.id.button_dienst_beenden_zur_startseite)
	protected Button m_dienstBeendenZurStartseite;
	@BindView(R.id.button_geteilter_nächster_dienst)
	protected Button m_geteilterNächsterDienst;
	@BindView(R.id.button_dienst_fortsetzen)
	protected Button m_dienstFortsetzen;
	@BindView(R.id.button_dienst_beenden)
	protected Button m_dienstBeenden;

	/**
	 * Der Dienstauftrag, der am Anfang dieses Screens direkt ermittelt wird.
	 */
	private Dienstauftrag dienstauftrag;

	/**
	 * Die View für die Statistikanzeige
	 */
	private DienstauftragView statusModel;

	/**
	 * Eine Umfrage (als {@link de.norlania.f3.view.MultiStepDialogFragment} gebaut und angezeigt) ist gerade offen.
	 */
	private boolean umfrageOffen = false;

	/**
	 * Null when no load is running. showOffeneKunden resets it, so onViewCreated starts at most one task at a
	 * time.
	 */
	private LoadStatusAsyncTask loadStatusTask;
	/**
	 * Holds the customer summaries from the last finished load and stays null until then, so
	 * onClickKundenMitOffenenLeistungen does nothing before the first result arrives.
	 */
	private LogEntries[] offeneKundenListe;

	/**
	 * Task to load additional data like "Leistungen offen".
	 */
	private class LoadStatusAsyncTask extends AsyncTask<Void, Void, LogEntries[]>
	{
		/**
		 * Runs off the main thread and touches no views. It builds the summaries from the core's
		 * order, service logs, timestamp and message factory, plus two localized strings.
		 */
		@Override
		protected LogEntries[] doInBackground(Void... voids)
		{
			// Created before the build and finished right after it; the result of fertig() goes to
			// DauerCache.update.
			final Dauer dauer = new Dauer("DienstBeendenFragment.LoadStatusAsyncTask");
			final SessionService core = NorlaniaApp.getInstance().getCore();
			final LogEntries offeneLeistungenKunde[] = ProtokollAnsichtBuilder.buildSummaries(
					core.getOrder(),
					core.getServiceLogs(),
					core.getTimestamp(),
					NorlaniaApp.getInstance().getString(R.string.weniger_erbracht_kunde_ganz_entfernt),
					core.getMessageFactory(),
					NorlaniaApp.getInstance().getString(R.string.client_away));
			DauerCache.update(
					dauer.fertig());
			return offeneLeistungenKunde;
		}

		/**
		 * Runs on the main thread, so showOffeneKunden may update views here.
		 */
		@Override
		protected void onPostExecute(LogEntries[] offeneLeistungenKunde)
		{
			// The result is dropped if the task was cancelled or if isRemoving() or isDetached() returns true. In
			// that case the buttons stay disabled.
			if (!isCancelled() && !isRemoving() && !isDetached())
			{
				showOffeneKunden(offeneLeistungenKunde);
			}
		}
	}

	/**
	 * Disabling the buttons first keeps a second tap from starting another end. The survey is
	 * offered only when both trainingOnly and trainingSurvey are on; otherwise this path marks the
	 * storage and then ends with sync, just like endDienstWithSync(true).
	 */
	@OnClick(
		R.id.button_dienst_beenden_zur_startseite
	)
	protected void onClickDienstBeendenZurStartseite()
	{
		setButtonsEnabled(false);
		final boolean schulungsumfrage = Config.getWithDefault(AppSettings.trainingOnly) && Config.getWithDefault(AppSettings.trainingSurvey);
		if (schulungsumfrage)
		{
			showUmfrageDialog(true);
		}
		else
		{
			new NorlaniaSimpleStorage(getContext()).markZurStartseite();
			endDienst(true);
		}
	}

	/**
	 * Same flow as the Startseite button, but with sync off and without marking the storage.
	 */
	@OnClick(
			R.id.button_dienst_beenden
	)
	protected void onClickDienstBeenden()
	{
		setButtonsEnabled(false);
		final boolean schulungsumfrage = Config.getWithDefault(AppSettings.trainingOnly) && Config.getWithDefault(AppSettings.trainingSurvey);
		if (schulungsumfrage)
		{
			showUmfrageDialog(false);
		}
		else
		{
			endDienst(false);
		}

	}

	/**
	 * The flag is passed unchanged to both answers: the positive button opens the survey, and the
	 * danger button ends the shift at once.
	 */
	private void showUmfrageDialog(Boolean syncOnEnd)
	{
		InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
		builder.title(getContext().getString(R.string.dienst_beenden_schulungsumfrage_anfrage));
		builder.positiveButton(getContext().getString(R.string.dienst_beenden_schulungsumfrage_positiv), dialog -> onUmfragePositiv(syncOnEnd, dialog));
		builder.dangerButton(getContext().getString(R.string.dienst_beenden_schulungsumfrage_negativ), dialog -> onUmfrageNegativ(syncOnEnd, dialog));
		builder.build()
			.show(getFragmentManager(), "DienstBeendenFragment");
	}

	/**
	 * The survey has six steps: a first question with answers, three non-saving questions, one
	 * saving question and a closing SchulungsumfrageFragment.
	 */
	private void onUmfragePositiv(Boolean syncOnEnd, DialogFragment dialog)
	{
		dialog.dismiss();
		List<WizardStepFragment> fragments = Arrays.asList(
				SurveyFragment.newFragmentWithAnswers(getContext().getString(R.string.schulungsumfrage_fragment_erste_frage)),
				SurveyFragment.newNonSavingFragment(getContext().getString(R.string.schulungsumfrage_fragment_zweite_frage)),
				SurveyFragment.newNonSavingFragment(getContext().getString(R.string.schulungsumfrage_fragment_dritte_frage)),
				SurveyFragment.newNonSavingFragment(getContext().getString(R.string.schulungsumfrage_fragment_vierte_frage)),
				SurveyFragment.newSavingFragment(getContext().getString(R.string.schulungsumfrage_fragment_fünfte_frage)),
			new SchulungsumfrageFragment());
		// The listener gets cancelled = true when the survey was closed unfinished: that
		// re-enables the buttons and leaves the shift running. Only a finished survey ends it.
		showUmfrage(fragments, "DienstBeendenFragment", (cancelled, resultBundle) -> {
			if(cancelled)
			{
				setButtonsEnabled(true);
			}
			else
			{
				endDienstWithSync(syncOnEnd);
			}
		});
	}

	/**
	 * Declining the survey ends the shift right away with the same sync choice.
	 */
	private void onUmfrageNegativ(Boolean syncOnEnd, DialogFragment dialog)
	{
		dialog.dismiss();
		endDienstWithSync(syncOnEnd);
	}

	/**
	 * With true, the storage is marked before endDienst(true), as in the direct Startseite path;
	 * with false, only endDienst(false) runs.
	 */
	private void endDienstWithSync(boolean syncEnd)
	{
		if (syncEnd)
		{
			final NorlaniaSimpleStorage storage = new NorlaniaSimpleStorage(
				getContext());
			storage.markZurStartseite();
		}
		endDienst(
			syncEnd);
	}

	/**
	 * If there is no activity, nothing happens and the buttons stay enabled.
	 */
	@OnClick(
		R.id.button_dienst_fortsetzen
	)
	protected void onClickDienstFortsetzen()
	{
		final Activity activity = getActivity();
		if (activity != null)
		{
			setButtonsEnabled(false);
			activity.finish();
		}
	}

	/**
	 * Opens the logbook entry screen on top of this one, with the back stack named after the
	 * screen so Back returns here. These buttons are not disabled on this path.
	 */
	@OnClick(
		R.id.button_gefahrene_kilometer_eingeben
	)
	protected void onClickGefahreneKilometerEingeben()
	{
		// Only the two non-daily logbook fragments receive this bundle; the daily-kilometer
		// fragment is created without arguments.
		final Bundle data = new Bundle();
		data.putBoolean(
			"setToAbgeben",
			true);

		final SessionService core = NorlaniaApp.getInstance().getCore();
		final Fragment fragment;
		// Daily kilometers take precedence; otherwise the fragment depends on whether the vehicle
		// is taken over.
		if (Config.getWithDefault(AppSettings.logbookDailyKilometers))
		{
			fragment = new FahrtenbuchTageskilometerzaehlerKilometerstandFragment();
		}
		else
		{
			if (core.getSettings().istFahrzeugUebernommen() == false)
			{
				fragment = new FahrtenbuchFolgedokumentationFragment();
			}
			else
			{
				fragment = new FahrtenbuchMitFolgedokumentationKilometerstandFragment();
			}

			// Daten an das Fragment weiterreichen
			fragment.setArguments(
				data);
		}
		getFragmentManager().beginTransaction()
			.replace(
				R.id.container,
				fragment,
				getScreenName())
			.addToBackStack(
				getScreenName())
			.commit();
	}

	/**
	 * Reads the planning changes recorded for the current order's daid and builds a booking
	 * stamped with the current time. It submits the booking and passes the cleanup as a callback
	 * to submitBooking.
	 */
	private void endDienst(
		final boolean syncEnd)
	{
		final ModeSettings settings = getPresenter();

		/* Buchung */
		final CupboardDao dao = settings.getMessageFactory();
		final Planungsaenderung aenderungen[] = dao.listPlanungsaenderungen(
			settings.getOrder().daid());
		final Buchung buchung = Buchung.createWithPlanChanges(
			System.currentTimeMillis(),
			aenderungen);

		settings.submitBooking(
			buchung,
			() ->
			{
				{
					// Deletes a message for the employee's mid with an empty second argument, then
					// calls onStart on the chat.
					final ChatController chat = settings.getState();
					chat.deleteMessage(
						settings.getEmployee().getMid(),
						"");
					chat.onStart();
					// Ending without sync, or a forced logout, clears the session and logs out of
					// chat. Otherwise both stay.
					// The forced logout is read as training mode (isTraining()).
					if (!syncEnd || settings.isTraining())
					{
						dao.deleteSessionTokens();
						chat.logout();
					}
				}

				/* Datenbankcheck */
				dao.deleteExpiredFotosAndPdfs();

				/* Standby */
				final AppHandler appHandler = AppHandler.getInstance();
				// The Startseite path passes true here, and a plain end passes false.
				appHandler.setOutOfService(syncEnd);
			});
	}

	/**
	 * Clearing the task reference first lets a later onViewCreated start a fresh load. The array
	 * is stored even when it is empty.
	 */
	private void showOffeneKunden(LogEntries[] offeneLeistungenKunde)
	{
		loadStatusTask = null;

		offeneKundenListe = offeneLeistungenKunde;
		final int offeneLeistungenKundeLen = offeneLeistungenKunde.length;
		// Example: 3 entries pick the plural form for 3, that text goes into the button label, and
		// the block becomes visible; 0 entries hide the block.
		if (offeneLeistungenKundeLen > 0)
		{
			m_kundenOffenAnzahl.setVisibility(View.VISIBLE);
			final String kundenPluralString = getResources().getQuantityString(R.plurals.kunden, offeneLeistungenKundeLen, offeneLeistungenKundeLen);
			final String buttonText = getString(R.string.dienst_beenden_kunden_offen_anzahl, kundenPluralString);
			m_buttonKundenOffenAnzahl.setText(buttonText);
		}
		else
		{
			// keine offenen Kunden gefunden
			m_kundenOffenAnzahl.setVisibility(View.GONE);
		}
		// This is the only place that re-enables the buttons after onViewCreated disabled them.
		setButtonsEnabled(true);
	}

	/**
	 * Changes Enabled of buttons.
	 * @param enabled Sets button values to this new value
	 */
	private void setButtonsEnabled(final boolean enabled)
	{
		m_gefahreneKilometerEingeben.setEnabled(enabled);
		m_dienstBeendenZurStartseite.setEnabled(enabled);
		m_dienstBeenden.setEnabled(enabled);
		m_geteilterNächsterDienst.setEnabled(enabled);
		m_dienstFortsetzen.setEnabled(enabled);
	}

	/**
	 * Also used as the fragment tag and back stack name when this screen opens logbook and
	 * customer screens.
	 */
	@Override
	public String getScreenName()
	{
		return "DienstBeendenFragment";
	}

	@Override
	public final boolean isActionable()
	{
		return false;
	}

	/**
	 * Sets the action bar titles from the employee's display name and the dienst_beenden string.
	 * It returns without effect when no activity is attached.
	 */
	@Override
	public void onAction()
	{
		final BaseActivity activity = getNorlaniaActivity();
		if (activity == null)
		{
			return;
		}

		ActionBarStyler.setTitles(
				activity.getDefaultActionBar(true),
				CinHelper.getDisplayName(NorlaniaApp.getInstance().getCore().getEmployee()),
				getString(R.string.dienst_beenden),
				true);
	}

	@Override
	public void onCreate(
			final Bundle savedInstanceState)
	{
		super.onCreate(
				savedInstanceState);
		final SessionService core = NorlaniaApp.getInstance().getCore();
		// Captured once at creation; onCreateView binds these values.
		dienstauftrag = core.getOrder();
		// statusModel is bound into the statistics holder; onCreateView builds a separate
		// DienstauftragView for the open-activity list.
		statusModel = new DienstauftragView(core);
	}

	/**
	 * Kilometer button rule, for an active logbook with at least one vehicle: it is shown if daily
	 * kilometers are on and no readings exist yet, or if the vehicle is not taken over; otherwise
	 * it is hidden. Example: daily on, 2 readings, vehicle not taken over gives shown with the
	 * daily label. Daily off, vehicle taken over gives hidden.
	 */
	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(
				R.layout.fragment_dienst_beenden,
				container,
				false);

		bindViews(
				view);

		// Statistik setzen
		final LaufenderDienstStatistikHolder statistikHolder = new LaufenderDienstStatistikHolder(view.findViewById(R.id.dienst_statistik),
				true);
		statistikHolder.bind(
				dienstauftrag,
				statusModel);
		statistikHolder.setNachschauenVisibility(
				View.GONE);

		final SessionService core = NorlaniaApp.getInstance().getCore();

		// "Gefahrene Kilometer eingeben"-Button anzeigen?
		if (Config.getWithDefault(AppSettings.logbook)                  // Fahrtenbuch aktiv?
			&& core.getCatalogs().fahrzeuge().length > 0)          // Fahrzeuge vorhanden?
		{
			// Tageskilometerzaehler
			if ((Config.getWithDefault(AppSettings.logbookDailyKilometers)
				&& core.getMessageFactory().listKilometerstaende().isEmpty())
				|| core.getSettings()
					.istFahrzeugUebernommen() == false
			)
			{
				// Beschriftung nur u.U. aendern
				if (Config.getWithDefault(AppSettings.logbookDailyKilometers))
				{
					m_gefahreneKilometerEingeben.setText(
							R.string.fahrtenbuch_tageskilometerzähler_gefahrene_kilometer_eingeben);
				}
			}
			else
			{
				m_gefahreneKilometerEingeben.setVisibility(
						View.GONE);
			}
		}
		else
		{
			// Fahrtenbuch nicht aktiv oder kein Fahrzeug => Kilometerzaehler ausblenden
			m_gefahreneKilometerEingeben.setVisibility(
					View.GONE);
		}

		// Offene Leistungen
		final DienstauftragView state = new DienstauftragView(core);
		// Every entry becomes one JobPlanItem; an empty array hides the heading instead.
		final GeplanteTaetigkeit offeneTaetigkeitenList[] = state.getOffeneErbrachteUndOffene();

		// Muessen wir die "Offene Leistungen"-Liste anzeigen?
		if (offeneTaetigkeitenList.length > 0)
		{
			m_offeneKundenbesucheHeading.setVisibility(
					View.VISIBLE);

			// Adapter fuellen
			final MyJobAdapter adapter = new MyJobAdapter(getContext(), true, null);
			final List<JobPlanItem> items = new ArrayList<>();
			for (final GeplanteTaetigkeit taetigkeit : offeneTaetigkeitenList)
			{
				// Dauer in Sekunden
				final Integer duration;
				// Real log times win. Example: protokollBeginn 1,000,000 and protokollEnde
				// 1,600,000 milliseconds give 600 seconds.
				if (taetigkeit.protokollBeginn > 0 && taetigkeit.protokollEnde > 0)
				{
					duration = (int)(taetigkeit.protokollEnde - taetigkeit.protokollBeginn) / 1000;
				}
				else if (taetigkeit.hatDauer())
				{
					// The factor 60 turns dauer into seconds, so dauer 45 gives 2700.
					duration = taetigkeit.dauer * 60;
				}
				else
				{
					// Neither log times nor a planned duration, so the item gets no duration.
					duration = null;
				}
				// Customer info is read only for Versorgung activities, so any other type never
				// sets the birthday flag.
				final Kundeninfo kundeninfo = (taetigkeit.istVersorgung()) ?
					taetigkeit.einzelKundeninfo() :
					null;

				// Every item gets status ONGOING. The birthday flag is true only when
				// geburtstagHeute is not null or empty.
				JobPlanItem item = new JobPlanItem(
						TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit),
						taetigkeit.tid,
						taetigkeit.ttyp,
						taetigkeit.beginn,
						duration,
						taetigkeit.dauer,
						JobPlanItem.JobPlanStatus.ONGOING,
						taetigkeit.istÜbernommen(),
						(kundeninfo != null && ValueUtils.nullIfEmpty(kundeninfo.geburtstagHeute) != null),
						taetigkeit.fix,
						taetigkeit.istUnterbrochen(),
						taetigkeit.istWg());
				items.add(item);
			}

			adapter.addItems(items);
			m_offeneKundenbesuche.setAdapter(
					adapter);
		}
		else
		{
			m_offeneKundenbesucheHeading.setVisibility(
					View.GONE);
		}

		return view;
	}

	/**
	 * Catching the NullPointerException covers the case where no task is running. A cancelled
	 * AsyncTask never calls onPostExecute, so a late result cannot touch views that are gone.
	 */
	@Override
	public void onDestroyView()
	{
		/* Ensure task is cancelled */
		try
		{
			loadStatusTask.cancel(
					true);
			loadStatusTask = null;
		}
		catch (final NullPointerException ignored)
		{}

		super.onDestroyView();
	}

	/**
	 * Runs on every view creation, including a return via Back from a screen that replaced this
	 * one. Each time, the buttons are disabled again and a new load starts.
	 */
	@Override
	public void onViewCreated(
			final View view,
			final Bundle savedInstanceState)
	{
		super.onViewCreated(
				view,
				savedInstanceState);
		setButtonsEnabled(false);

		// "async" Daten eintragen
		if (loadStatusTask == null)
		{
			loadStatusTask = new LoadStatusAsyncTask();
			loadStatusTask.execute();
		}

		// Beta builds keep only the plain end, continue and kilometer buttons visible.
		if (NorlaniaApp.isBetaBuild())
		{
			m_aktionenHeadliner.setVisibility(
					View.GONE);
			m_geteilterNächsterDienst.setVisibility(
					View.GONE);
			m_separatorButtons.setVisibility(
				View.GONE);
			m_separatorAktionen.setVisibility(
					View.GONE);
			m_dienstBeendenZurStartseite.setVisibility(
					View.GONE);
		}
	}

	/**
	 * Returning via Back recreates this view, and onViewCreated re-enables the buttons after a
	 * fresh load.
	 */
	@OnClick(
			R.id.button_geteilter_nächster_dienst
	)
	protected void onClickGeteilterNächsterDienst()
	{
		setButtonsEnabled(false);
		final GeteilterNaechsterDienstFragment naechsterDienstFragment = GeteilterNaechsterDienstFragment.newInstance();
		final FragmentManager fm = getFragmentManager();
		final String tag = GeteilterNaechsterDienstFragment.TAG;
		fm.beginTransaction()
				.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out)
				.replace(R.id.container, naechsterDienstFragment, tag)
				.addToBackStack(tag)
				.commit();
		// Runs the committed replace at once instead of later on the main thread.
		fm.executePendingTransactions(); // executePendingTransactions
	}

	/**
	 * Hands the loaded summaries to the next screen. The replace has no tag, but the back stack
	 * entry carries the screen name.
	 */
	@OnClick(
			R.id.button_dienst_beenden_kunden_offen_anzahl
	)
	protected void onClickKundenMitOffenenLeistungen()
	{
		if (offeneKundenListe == null)
		{
			return;
		}
		setButtonsEnabled(false);
		final KundenMitOffenenLeistungenFragment kundenFragment = KundenMitOffenenLeistungenFragment.newInstance(offeneKundenListe);
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out)
				.replace(R.id.container, kundenFragment)
				.addToBackStack(getScreenName())
				.commit();
	}

	/**
	 * Zeigt einen Dialog als {@link MultiStepDialogFragment} an.
	 *
	 * @param fragments
	 * 		Eine Liste von {@link WizardStepFragment}, die den Ablauf des Dialogs definieren.
	 * @param tag
	 * 		Tag, unter dem der Dialog angezeigt wird.
	 * @param listener
	 * 		Nach der Umfrage aufzurufender Callback.
	 */
	public final void showUmfrage(final List<WizardStepFragment> fragments, final String tag, final MultiStepDialogFragment.ResultListener listener)
	{
		// Es darf nur eine Umfrage gleichzeitig geben.
		if (!umfrageOffen)
		{
			umfrageOffen = true;
			// Assumes m_dienstBeenden sits three levels below a ScrollView in the layout; any
			// other nesting makes this cast fail.
			final int height = ((ScrollView)m_dienstBeenden.getParent()
					.getParent()
					.getParent()).getHeight();
			// The result is routed through notifyUmfrageResult so the open flag is reset after
			// every survey result.
			final MultiStepDialogFragment fragment = new MultiStepDialogFragment(fragments, height, 0, (confirmed, attachedData) -> notifyUmfrageResult(listener, confirmed, attachedData), false, false, null);
			fragment.show(getFragmentManager(), tag);
		}
	}

	/**
	 * The listener runs before the flag is cleared, so a survey started from inside the listener
	 * would be ignored.
	 */
	private void notifyUmfrageResult(MultiStepDialogFragment.ResultListener listener, boolean confirmed, Bundle attachedData)
	{
		if (listener != null)
		{
			listener.onResult(confirmed, attachedData);
		}

		umfrageOffen = false;
	}

	public static DienstBeendenFragment newInstance()
	{
		return new DienstBeendenFragment();
	}

	public DienstBeendenFragment()
	{
		super(AppTask.DIENST_BEENDEN);
	}
}

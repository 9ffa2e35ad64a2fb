/*
 * Shows the services or activities of one Taetigkeit as a swipeable list with an optional time
 * header. newInstance puts the Taetigkeit into the arguments. onCreate reads it back and builds
 * the list model, taking stored list entries if there are any and otherwise sorting planning data
 * into planned, unplanned and removed sections according to the activity type. onRefresh opens the
 * add-entry screen with request code 1. onActivityResult only parks the result, and onStart
 * rebuilds the model when that result was OK. onPause saves the current list state, so a later
 * rebuild reads the stored entries instead of recomputing them.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.log.Logger;
import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.TaetigkeitKt;
import app.util.TimeUtils;

import de.norlania.core.app.ActivityResultHolder;
import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteKatalogeintragHinzufuegenActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.PlannedTaskElement;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.views.LeistungenDienstauftragView;
import de.norlania.f3.view.EnhancedListView;

import java.util.ArrayList;

public class NorlaniaListeFragment extends AbstractNorlaniaListeFragment {
  /**
   * Used as the prefix of logger action names.
   */
  private static final String TAG = NorlaniaListeFragment.class.getSimpleName();

  /**
   * Created in onAttach; its labels stay null unless the timePerService setting is on.
   */
  protected HeaderHolder headerHolder;

  /** Die angezeigte Tätigkeit */
  private Taetigkeit taetigkeit;

  /**
   * Holds the first activity result until onStart processes it; results arriving before then are
   * dropped.
   */
  protected ActivityResultHolder pendingResult;

  /**
   * Flag, ob beim Resume der Header erneut aufgefrischt werden soll.
   */
  private boolean reloadOnResume = false;

  /**
   * This method creates the list model, either from the stored list entries or from the
   * Taetigkeit.
   *
   * @return a ListModel
   */
  private UngroupedNorlaniaListModel createListModel() {
    SessionService core = NorlaniaApp
        .getInstance()
        .getCore();
    // Only the BUERO branch and the SONSTIGE_ZEIT/ARZT/APOTHEKE branch read this generated plan.
    GeplanteTaetigkeit[] generiertePlanung = core
        .getOrder()
        .taetigkeiten();

    Resources resources = getResources();
    String planbezeichnet      = getString(R.string.allgemein_bei_bedarf);
    String neuhinzugefuegt     = getString(R.string
        .allgemein_hinzufügen);
    String wiegeplant          = getString(R.string
        .factisliste_wiegeplant);

    // When true the model is read-only, and refreshList and onViewCreated then also fill in the
    // header times and title.
    final boolean readOnly =
        Config.getBooleanWithDefault(AppSettings.servicesAllAsPlanned);

    String besuchszeitTitel;
    String entferntLabel;

    boolean timePerService;
    boolean amountPerService;
    ArrayList<NorlaniaListeElement> sectionPlanned;
    ArrayList<NorlaniaListeElement> sectionUnplanned;
    ArrayList<NorlaniaListeElement> sectionRemoved;

    boolean showSearch;

    // Care visits list individual Leistungen; every other type lists planned tasks or nothing.
    if (taetigkeit.istVersorgung()) {
      Leistungen done = new Leistungen();
      Leistungen entfernt =
          new Leistungen();

      entferntLabel =
          getString(R.string.tätigkeit_beenden_entfernte_leistungen);

      sectionPlanned = new ArrayList<>();
      Leistungen planungsLeistungen =
          new LeistungenDienstauftragView(NorlaniaApp.getInstance().getCore()).getPlanungsLeistungen(taetigkeit);

      // Iteriere über alle geplanten Leistungen, finde diese in der Liste der erledigten und entfernten Leistungen
      // und platziere diese entsprechend
      for (int cnt = 0; cnt < planungsLeistungen.size(); ++cnt) {
        Leistung lst = planungsLeistungen.getLeistung(cnt);
        if (!entfernt.enthält(lst)) {
          if (done.enthält(lst)) {
            // If getIndex returns -1, the Leistung is neither listed here nor removed from done,
            // so the loop over done below lists it as done but unplanned.
            int leistungsIndex = done.getIndex(lst);
            if (leistungsIndex > -1) {
              Leistung erledigteLeistung = done.getLeistung(leistungsIndex);
              // The done amount comes first and the planned amount second, so the row can show
              // both, for example 2 of 3.
              sectionPlanned.add(new TimedElement(
                  NorlaniaListeElement.ElementType.ELEMENT_ERLEDIGT_GEPLANT,
                  lst.id,
                  lst.kurzbezeichner,
                  erledigteLeistung.anzahl,
                  lst.anzahl,
                  0,
                  TaetigkeitKt.describeLeistung(taetigkeit, lst),
                  getString(R.string
                      .undo_row_done),
                  lst.istDokumentationsinhalt
              ));
              // Removing the matched entry means the loop over done below only sees done
              // Leistungen that had no planned counterpart.
              done.removeLeistungWithId(lst.id);
            }
          } else {
            // This constructor takes no separate done amount, because the Leistung is still open.
            sectionPlanned.add(new TimedElement(
                NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_GEPLANT,
                lst.id,
                lst.kurzbezeichner,
                lst.anzahl,
                0,
                TaetigkeitKt.describeLeistung(taetigkeit, lst),
                getString(R.string
                    .undo_row_done),
                lst.istDokumentationsinhalt
            ));
          }
        }
      }

      // Lies alle erledigten Leistungen aus, die nicht in der Liste der geplanten Leistungen enthalten sind
      for (int cnt = 0; cnt < done.size(); ++cnt) {
        Leistung lst = done.getLeistung(cnt);
        sectionPlanned.add(new TimedElement(
            NorlaniaListeElement.ElementType.ELEMENT_ERLEDIGT_UNGEPLANT,
            lst.id,
            lst.kurzbezeichner,
            lst.anzahl,
            0,
            TaetigkeitKt.describeLeistung(taetigkeit, lst),
            getString(R.string
                .undo_row_done),
            lst.istDokumentationsinhalt
        ));
      }

      sectionUnplanned = new ArrayList<>();
      // As-needed Leistungen of the Taetigkeit always go to the unplanned section.
      Leistungen bdf = taetigkeit.leistungenBedarf;
      for (int cnt = 0; cnt < bdf.size(); ++cnt) {
        Leistung lst = bdf.getLeistung(cnt);
        sectionUnplanned.add(new TimedElement(
            NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT,
            lst.id,
            lst.kurzbezeichner,
            lst.anzahl,
            0,
            TaetigkeitKt.describeLeistung(taetigkeit, lst),
            getString(R.string
                .undo_row_done),
            lst.istDokumentationsinhalt
        ));
      }

      sectionRemoved = new ArrayList<>();
      for (int cnt = 0; cnt < entfernt.size(); ++cnt) {
        Leistung lst = entfernt.getLeistung(cnt);
        // Removed rows show the long name instead of the describeLeistung text used for the other
        // sections.
        sectionRemoved.add(new TimedElement(
            NorlaniaListeElement.ElementType.ELEMENT_ENTFERNT,
            lst.id,
            lst.kurzbezeichner,
            lst.anzahl,
            0,
            lst.langbezeichner,
            getString(R.string
                .undo_row_done),
            lst.istDokumentationsinhalt
        ));
      }

      // Only care visits take timePerService from the settings; every other branch forces it to
      // true.
      timePerService =
          Config.getBooleanWithDefault(AppSettings.timePerService);

      KatalogAntwort katalogAntwort =
          core
              .getCatalogs()
              .leistungskataloge();
      // Search is offered only when a service catalog answer exists and has at least one catalog.
      showSearch =
          (katalogAntwort != null && !katalogAntwort.katalogs.isEmpty());

      besuchszeitTitel = resources.getString(R.string
          .factisliste_besuchszeit_titel_versorgung);

      amountPerService = true;
    } else if (TaetigkeitsTyp.BUERO.equals(taetigkeit.ttyp)) {
      entferntLabel =
          getString(R.string.allgemein_entfernte_buerozeiten);

      sectionPlanned = new ArrayList<>();
      sectionUnplanned = new ArrayList<>();
      sectionRemoved = new ArrayList<>();

      for (GeplanteTaetigkeit gp : generiertePlanung) {
        if (TaetigkeitsTyp.BUERO.equals(gp.ttyp)) {
          sectionPlanned.add(new PlannedTaskElement(gp));
        }
      }

      showSearch = false;
      besuchszeitTitel = resources.getString(R.string
          .factisliste_besuchszeit_titel_allgemein);

      timePerService = true;
      amountPerService = false;
    } else if (TaetigkeitsTyp.SONSTIGE_ZEIT.equals(taetigkeit.ttyp) ||
        TaetigkeitsTyp.ARZT.equals(taetigkeit.ttyp) ||
        TaetigkeitsTyp.APOTHEKE.equals(taetigkeit.ttyp)) {
      // These three types are treated as one group and pick up planned tasks of any of the three
      // types.
      entferntLabel =
          getString(R.string.allgemein_entfernte_taetigkeiten);

      sectionPlanned = new ArrayList<>();
      sectionUnplanned = new ArrayList<>();
      sectionRemoved = new ArrayList<>();

      for (GeplanteTaetigkeit gp : generiertePlanung) {
        if (TaetigkeitsTyp.SONSTIGE_ZEIT.equals(gp.ttyp) ||
            TaetigkeitsTyp.ARZT.equals(gp.ttyp) ||
            TaetigkeitsTyp.APOTHEKE.equals(gp.ttyp)) {
          sectionPlanned.add(new PlannedTaskElement(gp));
        }
      }

      showSearch = false;
      besuchszeitTitel = resources.getString(R.string
          .factisliste_besuchszeit_titel_allgemein);

      timePerService = true;
      amountPerService = false;
    } else {
      entferntLabel =
          getString(R.string.allgemein_entfernte_aktionen);

      sectionPlanned = new ArrayList<>();
      sectionUnplanned = new ArrayList<>();
      sectionRemoved = new ArrayList<>();

      showSearch = false;
      besuchszeitTitel = resources.getString(R.string
          .factisliste_besuchszeit_titel_allgemein);

      timePerService = true;
      amountPerService = false;
    }

    // Example: a care visit with timePerService off has amount on and time off, giving
    // leistung_aendern_nur_anzahl. With timePerService on, both flags are on, giving
    // leistung_aendern. Every non-care type has amount off and time on, giving
    // leistung_aendern_nur_zeit.
    int buttonLabel;
    if (amountPerService && !timePerService)
      buttonLabel = R.string
          .leistung_aendern_nur_anzahl;
    else if (!amountPerService && timePerService)
      buttonLabel = R.string
          .leistung_aendern_nur_zeit;
    else buttonLabel = R.string
          .leistung_aendern;

    String action = this.getScreenName() + ".initModel";

    // Looks up the entries that onPause or forceStoreNorlaniaListe saved under this Taetigkeit's
    // tid.
    NorlaniaListeEintrag[] liste =
        NorlaniaApp
            .getInstance()
            .getCore()
            .getMessageFactory()
            .listNorlaniaListeEintraege(taetigkeit.tid);

    // Stored entries take precedence, and the sections computed above are then discarded, so edits
    // saved at the last pause survive a rebuild.
    if (liste.length > 0) {
      Logger.getLogger().verbose(7, action, "List from DB");
      return new UngroupedNorlaniaListModel(
          planbezeichnet,
          entferntLabel,
          neuhinzugefuegt,
          wiegeplant,
          liste,
          amountPerService, timePerService, readOnly,
          showSearch, besuchszeitTitel, buttonLabel,
          Config.getIntValue(AppSettings.serviceInputMaxLen)
      );
    } else {
      Logger.getLogger().verbose(7, action, "List from Tätigkeit");
      return new UngroupedNorlaniaListModel(
          planbezeichnet,
          entferntLabel,
          neuhinzugefuegt,
          wiegeplant,
          sectionPlanned, sectionUnplanned, sectionRemoved,
          amountPerService, timePerService, readOnly,
          showSearch, besuchszeitTitel, buttonLabel,
          Config.getIntValue(AppSettings.serviceInputMaxLen)
      );
    }
  }

  public static NorlaniaListeFragment newInstance(Taetigkeit tag) {
    Bundle bundle = new Bundle();
    // onCreate and getTabTitle read the Taetigkeit back under this same key.
    bundle.putParcelable("T\u00c4TIGKEIT_KEY", tag);

    NorlaniaListeFragment f = new NorlaniaListeFragment();
    f.setArguments(bundle);

    return f;
  }

  @Override
  public final void onRefresh() {
    // Request code 1 is the only one processPendingResult acts on.
    Intent later4result = BildseiteKatalogeintragHinzufuegenActivity.createIntent(getActivity(), taetigkeit);
    getNorlaniaActivity().startActivityForResult(later4result, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    String action = "NorlaniaListeFragment.onActivityResult";
    String reason = "requestCode=" + requestCode + "resultCode=" + resultCode;
    Logger.getLogger().debug(15, action, reason);

    // Das Result wird erst in onStart() verarbeitet.
    if (pendingResult == null) {
      pendingResult = new ActivityResultHolder(requestCode, resultCode, data);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    // Which activity view holds the header depends on timePerService; HeaderHolder casts it to
    // LinearLayout and adds the time header to it only when that setting is on.
    View inflateHoldingView = getActivity()
        .findViewById(Config.getBooleanWithDefault(AppSettings.timePerService)
            ? R.id.header_group
            : R.id.tab_strip_holder);
    headerHolder = new HeaderHolder(inflater, m_list, inflateHoldingView);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Expects the arguments set by newInstance; a fragment created without them has no Bundle
    // here.
    taetigkeit = args.getParcelable("T\u00c4TIGKEIT_KEY");
    // The model is built before any view exists, so later steps such as onViewCreated can already
    // read the list state.
    initAdapter(createListModel());
  }

  @Override
  protected final void refreshHeader() {
    // Once set, every later onResume calls refreshHeader again; only onDestroy clears the flag.
    reloadOnResume = true;
    new NorlaniaSimpleStorage(getContext()).setActionBarSaved(true);
    onAction();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bildseite_enhanced_listview, container, false);

    bindViews(view);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    final String action = TAG + ".onDestroy";
    Logger.getLogger().trace(15, action, "<<called>>");

    reloadOnResume = false;
  }

  @Override
  protected void refreshList() {
    // Header times are written only in read-only mode. Visiting time gets the total and the
    // unassigned label gets the remaining count, each formatted by formatMinutes with the
    // no-duration text as fallback. The null checks cover the header labels that stay unbound when
    // timePerService is off.
    if (getListState().readOnly) {
      final TextView mVisitingTime = headerHolder.mVisitingTime;
      if (mVisitingTime != null) {
        mVisitingTime.setText(TimeUtils.formatMinutes(
            getListState().getTotal(),
            getString(R.string
                .allgemein_keinedauer)));
      }

      final TextView mUnassignedTime = headerHolder.mUnassignedTime;
      if (mUnassignedTime != null) {
        mUnassignedTime.setText(TimeUtils.formatMinutes(
            getListState().getRemainingCount(),
            getString(R.string
                .allgemein_keinedauer)
        ));
      }
    }
  }

  /**
   * Does the same save as onPause, but on demand, without waiting for a pause.
   */
  public void forceStoreNorlaniaListe() {
    String action = "NorlaniaListeFragment.forceStoreNorlaniaListe";
    Logger.getLogger().verbose(7, action, "Save \"NorlaniaListe\"");

    NorlaniaApp app = NorlaniaApp.getInstance();
    app.getCore().getMessageFactory().saveNorlaniaListe(getListState().toListEntries(taetigkeit.tid), taetigkeit.tid);

    Logger.getLogger().verbose(7, action, "Save \"NorlaniaListe\": DONE");
  }

  /**
   * Wird {@link #pendingResult} nicht gesetzt, so sind wir einfach zurückgekehrt und der Adapter
   * brauch nicht neu gesetzt werden.
   */
  protected void processPendingResult() {
    String action = TAG + ".processPendingResult";
    if (pendingResult != null) {
      // wenn eine Leistung hinzugefügt wurde, wird das Listenmodell neu erzeugt
      if (pendingResult.getRequestCode().intValue() == 1
          &&
          pendingResult.getResultCode().intValue() == Activity.RESULT_OK) {
        Logger.getLogger().verbose(7, action, "PendingResult nach Leistungen hinzufügen.");
        setListState(createListModel());
      }

      // Cleared in every case, so each result is handled at most once.
      pendingResult = null;
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    String action = "NorlaniaListeFragment.onPause";
    Logger.getLogger().verbose(7, action, "<<called>>");
    Logger.getLogger().verbose(7, action, "Save \"NorlaniaListe\"");

    NorlaniaApp app = NorlaniaApp.getInstance();
    // Saving on every pause makes the stored entries the source for the next createListModel call.
    app.getCore().getMessageFactory().saveNorlaniaListe(getListState().toListEntries(taetigkeit.tid), taetigkeit.tid);

    Logger.getLogger().verbose(7, action, "Save \"NorlaniaListe\": DONE");

    // Null when the fragment is not hosted by the Bildseite, the same test hasTabs uses.
    BildseiteActivity activity = getBildseiteActivity();
    if (activity != null) {
      activity.setupTitleView(activity.getDefaultActionBar(true), false);
    }
  }

  @Override
  public void onResume() {
    // Posted so the refresh runs after the current lifecycle callback returns; by then the view
    // may be gone, hence the m_list check.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        if (m_list != null) {
          refreshList();
        }
      }
    });

    super.onResume();

    if (reloadOnResume) {
      refreshHeader();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Runs after super.onStart, so a result parked by onActivityResult is applied once the
    // fragment is started again.
    processPendingResult();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // change the label for "besuchszeit"
    if (getListState() != null
        && getListState().readOnly
        && headerHolder.mBesuchszeitTitel != null) {
      // Bearbeitungszeit für Leistung(en) oder Besuchszeit
      headerHolder.mBesuchszeitTitel.setText(getListState().label);
    }

    // The swipe filter and the adapter are the same object from getAdapter.
    m_list.setSwipeFilter(getAdapter());
    addListHeader( m_list, true );

    m_list.setAdapter(getAdapter());

    // Ids of the layouts the list switches between for its swiping, action, no-delete and insert
    // states.
    m_list.setBackgroundResIds(
        R.id.swiping_layout,
        R.id.action_layout,
        R.id.action_nodelete_layout,
        R.id.insert_layout);
    m_list.enableSwipe();
    m_list.setAnimationCallback(this);
  }

  /**
   * Inflates the time header and binds its three labels only when timePerService is on; otherwise
   * nothing is inflated and all three labels remain null.
   */
  protected static class HeaderHolder {
    @BindView(R.id.visiting_time_label) TextView mVisitingTime;
    @BindView(R.id.besuchszeit_titel) TextView mBesuchszeitTitel;
    @BindView(R.id.unassigned_time_label) TextView mUnassignedTime;

    private LinearLayout headerContainer;

    HeaderHolder(LayoutInflater inflater, ViewGroup group, View holdingView) {
      // holdingView must be a LinearLayout, and it must not be null when timePerService is on,
      // because the header is added to it below.
      headerContainer = (LinearLayout) holdingView;

      if (Config.getBooleanWithDefault(AppSettings.timePerService)) {
        View timeheader =
            inflater.inflate(R.layout.include_time_header, group, false);

        ButterKnife.bind(this, timeheader);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin is given in pixels, not dp.
        params.setMargins(0, 0, 0, 32);
        headerContainer.addView(timeheader, params);
      }
    }
  }

  @Override
  public String getScreenName() {
    return "NorlaniaListeFragment";
  }

  @Override
  protected final float getHeaderHeight() {
    EnhancedListView f_listview = m_list;
    AppCompatActivity norlaniaActivity = getNorlaniaActivity();

    View activity_strip_holder = norlaniaActivity != null ? norlaniaActivity.findViewById(R.id.tab_strip_holder) : null;
    // Returns 0 when the fragment is not on the Bildseite, when the list view is gone or when the
    // activity has no tab strip.
    if (!hasTabs() || f_listview == null || activity_strip_holder == null) {
      return 0;
    } else {
      return syncHeaderPosition(f_listview, (LinearLayout) activity_strip_holder);
    }
  }

  /** Tabs exist only on the Bildseite, whose activity holds the tab strip. */
  private boolean hasTabs() {
    return getBildseiteActivity() != null;
  }

  @Override
  public final String getTabTitle(Context context) {
    // taetigkeit is only assigned in onCreate, so when this is called earlier it is read from the
    // arguments here.
    if (taetigkeit == null) {
      // if taetigkeit is null, try to replenish it from the arguments
      Bundle args = getArguments();
      if (args != null) {
        taetigkeit = (Taetigkeit) args.getParcelable("T\u00c4TIGKEIT_KEY");
      }
    }
    if (taetigkeit != null) {
      // VERSORGUNG and WG get the services title and every other type gets the activities title;
      // without a Taetigkeit the method returns null.
      final int nameRes = TaetigkeitsTyp.VERSORGUNG.equals(taetigkeit.ttyp)
          || TaetigkeitsTyp.WG.equals(taetigkeit.ttyp) ? R.string
          .allgemein_leistungen : R.string
          .allgemein_tätigkeiten;

      return context.getResources().getString(nameRes);
    } else {
      return null;
    }
  }
}

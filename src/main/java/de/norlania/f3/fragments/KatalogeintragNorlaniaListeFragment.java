/*
 * Shows a Katalog's entries as a swipeable list so the matching entry can be picked for a
 * Taetigkeit, and stores the resulting list state whenever the fragment pauses. The Taetigkeit
 * comes from the host in onAttach and the Katalog from the arguments in onCreate. onCreate then
 * merges the stored list entries with the catalog into the model given to initAdapter.
 * onCreateView adds the Katalog's kurzbezeichner as a list header, onViewCreated wires the adapter
 * into the list, and onStart makes this fragment the action bar listener and sets the bar title.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteKatalogeintragHinzufuegenActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.GruppierteNorlaniaListe;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Kostentraeger;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.ActionBarStyler;
import app.helpers.TaetigkeitKt;
import app.log.Logger;
import app.util.Assertions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * {@link AbstractNorlaniaListeFragment}, welche Katalogeinträge in der Liste anzeigen kann, um
 * für die erbrachte Leistung den passenden Katalogeintrag auswählen zu können.
 */
public class KatalogeintragNorlaniaListeFragment extends AbstractNorlaniaListeFragment
{
  /**
   * Set in onAttach; if the host has no Taetigkeit it stays null, and onCreate and onPause then
   * skip their work.
   */
  private Taetigkeit m_taetigkeit;
  /**
   * Read from the "KATALOG" argument in onCreate; onCreateView and onAction use it without a null
   * check.
   */
  private Katalog m_katalog;

  /**
   * Left empty, as is refreshList; the header is built once in onCreateView.
   */
  @Override
  protected void refreshHeader()
  {
  }

  @Override
  protected void refreshList()
  {
  }

  public KatalogeintragNorlaniaListeFragment()
  {
  }

  /**
   * Works in two passes. First it sorts the task's stored entries into the aktiv, bedarf and
   * entfernt lists and indexes the non-bedarf TimedElements by key. Then it creates one element
   * per catalog entry, reusing a stored element with the same key so its state carries over.
   * m_taetigkeit and m_katalog must already be set.
   */
  private UngroupedNorlaniaListModel erstelleListe()
  {
    NorlaniaListeEintrag[] cupboardEintraege =  NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraegeAlt(m_taetigkeit.tid);
    Map<Object, TimedElement> eintraegeNachKey = new HashMap<>();


    ArrayList<NorlaniaListeElement> defaultElements = new ArrayList<>();
    ArrayList<NorlaniaListeElement> extraElements = new ArrayList<>();
    ArrayList<NorlaniaListeElement> kuerzungElements = new ArrayList<>();

    //For all existing NorlaniaListeEintrag in the database (alt), we iterate through so we can load their states first
    for(NorlaniaListeEintrag listeEintrag : cupboardEintraege) {
      NorlaniaListeElement norlaniaListeElement = listeEintrag.convertToNorlaniaListeElement();
      // Entries with any other listName end up in none of the three lists, but if timed they still
      // enter the key map.
      if("aktiv".equals(listeEintrag.listName())) {
        defaultElements.add(norlaniaListeElement);
      }
      else if("bedarf".equals(listeEintrag.listName())) {
        extraElements.add(norlaniaListeElement);
        // Bedarfselemente werden nicht in die Map übernommen
        continue;
      }
      else if("entfernt".equals(listeEintrag.listName())) {
        kuerzungElements.add(norlaniaListeElement);
      }

      //We also save all Leistungs already listed in the database, so we can compare them later
      if(norlaniaListeElement instanceof TimedElement) {
        TimedElement timedElement = (TimedElement) norlaniaListeElement;
        // When keys repeat, the first stored element is kept.
        if(!eintraegeNachKey.containsKey(timedElement.key)) {
          eintraegeNachKey.put(timedElement.key, timedElement);
        }
      }
    }

    //Collect the Katalogeinträge to be shown in the list
    ArrayList<TimedElement> katalogeintragelements = new ArrayList<>();

    for(Katalogeintrag katalogeintrag : m_katalog.eintraege()) {

      boolean useKostentraeger = false;

      // Payer check for Versorgung tasks. An entry passes when the customer or the entry's
      // Kostentraeger list is null, or when a Bewilligung exists and one Kostentraeger kkid equals
      // its Kostenträger id, or when no Bewilligung exists and the entry is Selbstzahler.
      if(m_taetigkeit.istVersorgung()) {
        Kunde einsatzKunde = m_taetigkeit.einzelKunde();
        boolean foundPayer = true;
        if(einsatzKunde != null && katalogeintrag.kostenträger != null) {
          Bewilligung einsatzKundeBewilligung = TaetigkeitKt.findBewilligung(m_taetigkeit, einsatzKunde.getKid());
          if(einsatzKundeBewilligung != null) {
             foundPayer = false;
             for (Kostentraeger paramKostentraeger : katalogeintrag.kostenträger) {
              if(Objects.equals(einsatzKundeBewilligung.getKostenträgerId(), paramKostentraeger.getKkid())) {
                foundPayer = true;
                break;
              }
            }
          }
          else if(!katalogeintrag.istSelbstzahler()) {
            foundPayer = false;
          }
        }

        if(foundPayer) {
          useKostentraeger = true;
        }
        else {
          useKostentraeger = false;
        }
      }


      TimedElement katalogeintragElement;

      // A stored element keyed by this catalog id is reused unchanged; otherwise a new
      // ELEMENT_UNERLEDIGT_UNGEPLANT element is created, with its description from
      // describeLeistung.
      if(eintraegeNachKey.containsKey(katalogeintrag.id)) {
        //Unverändert, wenn schon vorhanden
        katalogeintragElement = eintraegeNachKey.get(katalogeintrag.id);
      }
      else if(m_taetigkeit == null)
      {
        katalogeintragElement = new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT, katalogeintrag.id, katalogeintrag.kurzbezeichner, 1, 0, katalogeintrag.langbezeichner, getString(R.string.undo_row_done), katalogeintrag.istDokumentationsinhalt);
      }
      else
      {
          katalogeintragElement = new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT, katalogeintrag.id, katalogeintrag.kurzbezeichner, 1, 0, TaetigkeitKt.describeLeistung(m_taetigkeit, katalogeintrag), getString(R.string.undo_row_done), katalogeintrag.istDokumentationsinhalt);
      }

      // The payer check drops entries only on beta builds for Versorgung tasks; in every other
      // case all catalog entries are added.
      if(useKostentraeger || !NorlaniaApp.isBetaBuild() || !m_taetigkeit.istVersorgung()) {
        katalogeintragelements.add(katalogeintragElement);
      }
    }

    // Versorgung and WG tasks read timePerService. When it is on they use leistung_aendern; when
    // it is off they use leistung_aendern_nur_anzahl with timing disabled. Other task types keep
    // timing on and use leistung_aendern_nur_zeit.
    boolean displayDisabled = TaetigkeitsTyp.VERSORGUNG.equals(m_taetigkeit.ttyp) || TaetigkeitsTyp.WG.equals(m_taetigkeit.ttyp);
    int cutOffResource;
    boolean timingEnabled = true;

    if(displayDisabled)
    {
      timingEnabled = Config.getBooleanWithDefault(AppSettings.timePerService);

      if(timingEnabled)
      {
        cutOffResource = R.string.leistung_aendern;
      }
      else
      {
        cutOffResource = R.string.leistung_aendern_nur_anzahl;
      }
    }
    else
    {
      cutOffResource = R.string.leistung_aendern_nur_zeit;
    }

    // The built model also carries the configured serviceInputMaxLen as the input length limit.
    return new GruppierteNorlaniaListe(katalogeintragelements, defaultElements, extraElements, kuerzungElements, timingEnabled, cutOffResource, Config.getIntValue(AppSettings.serviceInputMaxLen));
  }

  /**
   * The Katalog travels in the arguments under "KATALOG", and onCreate reads it back with the same key.
   */
  public static KatalogeintragNorlaniaListeFragment newInstance(Katalog katalog)
  {
    KatalogeintragNorlaniaListeFragment fragment = new KatalogeintragNorlaniaListeFragment();
    Bundle args = new Bundle();
    args.putSerializable("KATALOG", katalog);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public String getScreenName() {
    return "BildseiteKatalogeintragNorlaniaListeFragment"; //$NON-NLS-1$
  }

  @Override
  public final String getTabTitle(Context ctx)
  {
    return null;
  }

  @Override
  protected final float getHeaderHeight()
  {
    return 0;
  }

  /**
   * Refresh is not supported here; the call only writes a log line.
   */
  @Override
  public void onRefresh()
  {
    Logger.getLogger().info(7, "BildseiteKatalogeintragNorlaniaListeFragment.elementHinzufügen", "Methode nicht unterstützt!");
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Assertions.assertInstanceOf(BildseiteKatalogeintragHinzufuegenActivity.class, activity, "BildseiteKatalogeintragNorlaniaListeFragment.onAttach"); //$NON-NLS-1$
    // m_taetigkeit is taken from the host here, and the assertion expects a
    // BildseiteKatalogeintragHinzufuegenActivity. onCreate relies on this value being set.
    m_taetigkeit = ((BildseiteKatalogeintragHinzufuegenActivity) activity).getTaetigkeit();
  }

  @Override
  public void onCreate(Bundle savedinstanceState)
  {
    super.onCreate(savedinstanceState);

    m_katalog = (Katalog)getArguments().getSerializable("KATALOG");

    // Without a Tätigkeit no adapter is initialised, and onPause later only logs a warning.
    if(m_taetigkeit == null)
    {
      Logger.getLogger().warn(7, "BildseiteKatalogeintragNorlaniaListeFragment.onCreate", "m_tätigkeit was null"); //$NON-NLS-1$ //$NON-NLS-2$
      return;
    }
    //Load Leistungs
    initAdapter(erstelleListe());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is inflated without attaching to the container, since the fragment framework adds
    // it itself.
    View result = inflater.inflate(R.layout.fragment_add_task_list, container, false);
    bindViews(result);

    // Kopfzeile anhängen
    View header = inflater.inflate(R.layout.list_item_header, m_list, false);
    ((TextView) header.findViewById(R.id.title_label)).setText(m_katalog.kurzbezeichner);
    // The header is added as not selectable and reads m_katalog, which relies on onCreate having
    // run before onCreateView, as the fragment lifecycle ensures.
    m_list.addHeaderView(header, 0, false);

    return result;
  }

  /**
   * Sets the action bar title to the Katalog's kurzbezeichner and shows the bar; onStart calls it
   * on every start.
   */
  @Override
  public void onAction()
  {
    BaseActivity f3activity = getNorlaniaActivity();
    if (f3activity != null)
    {
      ActionBarStyler.setTitle(f3activity.getDefaultActionBar(true), m_katalog.kurzbezeichner);
      f3activity.showActionBar();
    }
  }

  /**
   * Saving happens on every pause, so the list state is written each time the fragment leaves the
   * foreground, not only when it closes.
   */
  @Override
  public void onPause()
  {
    super.onPause();

    Logger.getLogger().verbose(7, "BildseiteKatalogeintragNorlaniaListeFragment.onPause", "<<called>>"); //$NON-NLS-1$ //$NON-NLS-2$
    if(m_taetigkeit == null) {
      Logger.getLogger().warn(7, "BildseiteKatalogeintragNorlaniaListeFragment.onPause", "m_tätigkeit was null"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else {
      //Inform database of changes
      SessionService core = NorlaniaApp.getInstance().getCore();
      // The entries are converted and saved under the same task tid they were loaded from in
      // erstelleListe.
      core.getMessageFactory().saveNorlaniaListe(getListState().toListEntries(m_taetigkeit.tid), m_taetigkeit.tid);

      Logger.getLogger().verbose(7, "BildseiteKatalogeintragNorlaniaListeFragment.onPause", "Save \"NorlaniaListe\": DONE"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * The listener is set before onAction runs, so action bar events reach this fragment and the
   * title is refreshed on each start.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    BaseActivity f3activity = getNorlaniaActivity();
    if (f3activity != null)
    {
      // Auf dieses Fragment sollen Events gehen
      f3activity.setActionBarListener(this);
    }

    onAction();
   }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // One adapter serves both as the swipe filter and as the row source, so both agree on which
    // rows exist.
    m_list.setSwipeFilter(getAdapter());
    m_list.setAdapter(getAdapter());
    m_list.setBackgroundResIds(R.id.swiping_layout, R.id.action_layout, R.id.action_nodelete_layout, R.id.insert_layout);

    m_list.enableSwipe();
    m_list.setAnimationCallback(this);
  }

}

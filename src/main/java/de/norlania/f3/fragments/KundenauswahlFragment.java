/*
 * Lets the user pick a customer through a tabbed, searchable list. On attach it fills the tab list
 * once: an optional first tab, then the A-Z customer master list. The optional tab shows the
 * employee's own customers in beta builds when any exist, or otherwise customers from the current
 * duty when the employee is on duty and the order has activities. createListFragment turns each
 * tab's content type into its list fragment, and getListItems hands the same list to the base
 * class.
 */
package de.norlania.f3.fragments;

import android.app.Activity;

import app.log.Logger;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.SectionedList;

import app.helpers.ListConfig;
import app.core.SessionService;

import java.util.ArrayList;

public class KundenauswahlFragment extends GetabbteListenMitSucheFragment<Kunde> {

  /**
   * The list lives as long as the fragment instance, and the isEmpty check keeps repeated attaches
   * from adding tabs twice.
   */
  private final ArrayList<ListConfig> sections = new ArrayList<>();

  public KundenauswahlFragment() {
    super(AppTask.KEIN_TASK);
  }

  public static GetabbteListenMitSucheFragment newInstance() {
    final GetabbteListenMitSucheFragment result = new KundenauswahlFragment();
    result.setArguments(GetabbteListenMitSucheFragment.createArguments(true, false, false));
    return result;
  }

  @Override
  public final void onAttach(final Activity activity) {
    super.onAttach(activity);
    if (sections.isEmpty()) {
      // If the core is not initialized, only the master-list tab is added.
      if (NorlaniaApp.getInstance().isCoreInitialized()) {
        final SessionService session = NorlaniaApp.getInstance().getCore();
        // In a beta build with no own customers, the duty branch is still tried. Example: beta
        // build, zero own customers, on duty with 2 activities gives the duty tab plus the A-Z
        // tab.
        if (NorlaniaApp.isBetaBuild()
                && session.getMessageFactory().listKundeMitInfoByMitarbeiter(session.getEmployee().getMid()).size() > 0) {
          sections.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.MEINE_KUNDEN, ListeMitSucheFragment.ElementType.KUNDENAKTE, getString(R.string.meine_kunden_titel), new ArrayList<>(), true, true, true, false, 0));
        } else if (!session.getSettings().istAusserDienst()
                && session.getOrder().taetigkeiten().length > 0) {
          sections.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.KUNDEN_AUS_DIENST, ListeMitSucheFragment.ElementType.KUNDENAKTE_UNTERTITEL, getString(R.string.kunden_aus_dienst_kein_tourname_titel), new ArrayList<>(), false, false, true, false, 0));
        }
      }
      sections.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM, ListeMitSucheFragment.ElementType.KUNDENAKTE, getString(R.string.pflegekunden_kundenliste_tab_titel_a_bis_z), new ArrayList<>(), true, true, true, false, 0));
    }
  }

  @Override
  protected final ListeMitSucheFragment createListFragment(final ListConfig listConfig) {
    switch (listConfig.contentType) {
      case MEINE_KUNDEN:
        return MeineKundenFragment.factory.create(listConfig, false);
      case KUNDEN_AUS_DIENST:
        return KundenAusDienstListeFragment.newInstance(listConfig, false);
      case KUNDEN_AUS_KUNDENSTAMM:
        return KundenstammAuswahlFragment.newInstance(listConfig, false);
      default:
        return null;
    }
  }

  @Override
  protected final ListeMitSucheFragment createFilteredFragment(ListeMitSucheFragment.ContentType contentType, ListConfig listConfig, SectionedList<Kunde> kunden) {
    Logger.getLogger().warn(7, "KundenauswahlFragment.createFragment", "Unexpected content type: " + contentType);
    return null;
  }

  @Override
  protected final ArrayList<ListConfig> getListItems() {
    return sections;
  }

  @Override
  protected final String getTitle() {
    return null;
  }

  @Override
  protected final String getActionBarTitle() {
    return getString(R.string.allgemein_kunde_auswählen);
  }

  @Override
  public final String getScreenName() {
    return "KundenauswahlFragment";
  }
}

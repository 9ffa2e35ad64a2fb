/*
 * Shows the logistics order list for one Taetigkeit as a tab. createModel loads the order entries
 * saved for taetigkeit.tid, or builds an empty model when none exist. onViewCreated builds the
 * adapter from that model before the base setup, then adapts the header logo and texts. onPause
 * and onRefresh write the current list state back as order entries. onRefresh then replaces the
 * container with the catalog selection screen, keeping this one on the back stack.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.log.Logger;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;

import app.core.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class WawiLogistikerBestellungFragment extends AbstractWawiAbgabeUndBestellungNorlaniaListeFragment {

  public WawiLogistikerBestellungFragment() {
    super(WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG);
  }

  public static WawiLogistikerBestellungFragment newInstance(final Taetigkeit taetigkeit) {
    final WawiLogistikerBestellungFragment result = new WawiLogistikerBestellungFragment();
    final Bundle args = new Bundle();
    // The Taetigkeit travels in the argument bundle, which Android keeps when the fragment is
    // recreated.
    args.putParcelable("T\u00c4TIGKEIT_KEY", taetigkeit);
    result.setArguments(args
    );
    return result;
  }

  @Override
  public final String getTabTitle(final Context ctx) {
    return ctx.getResources().getString(R.string.wawi_logistiker_bestellung_tab_title);
  }

  @Override
  public void onRefresh() {
    // Saving before the transaction keeps the current counts in the database. Going back to this
    // screen creates its view again, and createModel reloads them from there.
    NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG), ArtikelListeEintragBestellung.class);
    final BildseiteWawiLogistikerBestellungKatalogWahlNorlaniaListeFragment fragment = BildseiteWawiLogistikerBestellungKatalogWahlNorlaniaListeFragment.newInstance(taetigkeit);
    // getActivity is null once the fragment is detached, so this must only run while it is
    // attached.
    getActivity().getSupportFragmentManager().beginTransaction().
            replace(R.id.container, fragment, fragment.getScreenName()).
            addToBackStack(this.getScreenName())
            .commit();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    final String methodTag = String.format("%s.onDestroy", "BildseiteWawiLogistikerBestellungNorlaniaListeFragment");
    Logger.getLogger().trace(15, methodTag, "<<called>>");
  }

  protected final UngroupedNorlaniaListModel createModel() {
    final String methodTag = String.format("%s.initModel", "BildseiteWawiLogistikerBestellungNorlaniaListeFragment");

    final List<ArtikelListeEintragBestellung> listeEintraege = NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraege(taetigkeit.tid, ArtikelListeEintragBestellung.class);
    final String headerText = getString(R.string.allgemein_hinzufügen);
    // Example: three saved entries give the array form of the model with length 3, and zero
    // entries give the list form. The list form gets the same empty list for all three of its list
    // arguments.
    if (listeEintraege.size() > 0) {
      Logger.getLogger().verbose(7, methodTag, "List from DB");
      // The final argument limits article input length to the configured articleInputMaxLen.
      return new UngroupedNorlaniaListModel(null, null, headerText, null, listeEintraege.toArray(new AbstractNorlaniaListeEintrag[listeEintraege.size()]), true, false, false, true, null, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
    } else {
      final ArrayList<NorlaniaListeElement> leereListe = new ArrayList<>();
      Logger.getLogger().verbose(7, methodTag, "List from Tätigkeit");
      return new UngroupedNorlaniaListModel(null, null, headerText, null, leereListe, leereListe, leereListe, true, false, false, true, null, R.string.wawi_andere_anzahl, Config.getIntValue(AppSettings.articleInputMaxLen));
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    final String methodTag = String.format("%s.onPause", "BildseiteWawiLogistikerBestellungNorlaniaListeFragment");
    Logger.getLogger().verbose(7, methodTag, "<<called>>");
    // Saving on every pause keeps edits when the user leaves or the app goes to the background,
    // not only when onRefresh runs.
    NorlaniaApp.getInstance().getCore().getMessageFactory().saveNorlaniaListeEintraege(getListState().toArtikelListEntries(taetigkeit.tid, WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG), ArtikelListeEintragBestellung.class);
    Logger.getLogger().verbose(7, methodTag, "Save \"ArtikelListeEintragBestellung\": DONE");
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    // The model is built fresh from the database each time a view is created, so it reflects the
    // last save.
    initAdapter(createModel());
    super.onViewCreated(view, savedInstanceState);
    // headerHolder and each of its views are checked separately, since any of them may be absent
    // for the current layout.
    if (headerHolder != null) {
      if (headerHolder.m_logistikerLogo != null) {
        headerHolder.m_logistikerLogo.setVisibility(View.VISIBLE);
        headerHolder.m_logistikerLogo.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.icon_desktop_logistiker_bestellung, null));
      }
      if (headerHolder.m_keinEintragText != null) {
        headerHolder.m_keinEintragText.setText(R.string.wawi_bestellung_noch_keine_artikel_bestellt);
      }
      if (headerHolder.m_abgegebenBestelltText != null) {
        headerHolder.m_abgegebenBestelltText.setText(R.string.wawi_bestellung_bestellt);
      }
    }
  }

  @Override
  public String getScreenName() {
    return "BildseiteWawiLogistikerBestellungNorlaniaListeFragment";
  }
}

/*
 * Fills a searchable navigation list with the customers and shared living groups from the current
 * duty's activities. reloadData reads the open, performed and open activities through
 * DienstauftragView and turns each qualifying one into a CustomerEntry. A care activity adds its
 * single customer unless that customer is missing or the unknown-customer placeholder, and marks
 * details as present or empty from the customer info. A group activity is added only when it can
 * be navigated to, and always with details marked present. Activities of any other kind are
 * skipped, and the list is then handed to setItems.
 */
package de.norlania.f3.fragments;

import de.norlania.chatlist.adapter.NavigationListeMitSucheAdapter;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.ui.CustomerEntry;
import de.norlania.f3.models.views.DienstauftragView;

import app.helpers.KundeNavigation;
import app.helpers.ListConfig;

import java.util.ArrayList;

public class NavigationListeKundenAusDienstFragment extends NavigationListeFragment {
    /**
     * The config is stored as fragment arguments and also applied directly to the fragment's
     * state.
     */
    public static NavigationListeFragment create(ListConfig config) {
        NavigationListeKundenAusDienstFragment fragment = new NavigationListeKundenAusDienstFragment();
        fragment.setArguments(config.toBundle());
        fragment.applyState(config);
        return fragment;
    }

    @Override
    protected final void reloadData() {
        GeplanteTaetigkeit[] taetigkeiten = new DienstauftragView(getPresenter()).getOffeneErbrachteUndOffene();
        ArrayList<CustomerEntry> entries = new ArrayList<>();
        for (Taetigkeit taetigkeit : taetigkeiten) {
            // A care activity whose customer is null or unknown adds nothing, and the group branch
            // below is not tried for it.
            if (taetigkeit.istVersorgung()) {
                Kunde kunde = taetigkeit.einzelKunde();
                if (kunde != null && !Kunde.UNBEKANNTER_KUNDE.equals(kunde)) {
                    // SUCCESS when KundeNavigation.hasDetails finds details in the customer info,
                    // otherwise EMPTY.
                    NavigationListeMitSucheAdapter.ViewHolder.DetailsState detailsState = KundeNavigation.hasDetails(taetigkeit.einzelKundeninfo())
                            ? NavigationListeMitSucheAdapter.ViewHolder.DetailsState.SUCCESS
                            : NavigationListeMitSucheAdapter.ViewHolder.DetailsState.EMPTY;
                    entries.add(new CustomerEntry(taetigkeit, getContext(), detailsState));
                }
            } else if (taetigkeit.istWg() && KundeNavigation.isNavigable(taetigkeit)) {
                entries.add(new CustomerEntry(taetigkeit, getContext(), NavigationListeMitSucheAdapter.ViewHolder.DetailsState.SUCCESS));
            }
        }
        // Entries keep the order of the activity array.
        setItems(entries, getElementType(), getContentType());
    }

    @Override
    public String getScreenName() {
        return "NavigationListeMitSucheKundenAusDienstFragment";
    }
}

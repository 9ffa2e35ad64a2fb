/*
 * Navigation list of the customers that have one KundenEigenschaft. newInstance stores the list
 * config and the property in the arguments, and reloadData reads the property back, asks the dao
 * for matching customers and turns each usable one into a CustomerEntry with a details state.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.chatlist.adapter.NavigationListeMitSucheAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.ui.CustomerEntry;

import app.helpers.KundeNavigation;
import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.List;

public class SpecialCustomerListFragment extends NavigationListeFragment {

    public static SpecialCustomerListFragment newInstance(final ListConfig state,
                                                      final KundenEigenschaft eigenschaft) {
        final SpecialCustomerListFragment fragment = new SpecialCustomerListFragment();

        // The list config's bundle is the base, and the property is added under the key that
        // reloadData reads.
        final Bundle args = state.toBundle();
        args.putParcelable("ARG_EIGENSCHAFT_KEY", eigenschaft);
        fragment.setArguments(args);
        // The state is also applied right away, not only through the arguments.
        fragment.applyState(state);

        return fragment;
    }

    // lists the known customers that have the property passed in the arguments
    @Override
    protected final void reloadData() {
        Bundle args = getArguments();
        // Without arguments the list is left as it is.
        if (args != null) {
            KundenEigenschaft eigenschaft = args.getParcelable("ARG_EIGENSCHAFT_KEY");
            List<KundeMitInfo> tasks = new ArrayList<>(NorlaniaApp.getInstance().getCore().getMessageFactory().listKundeMitInfoByEigenschaft(eigenschaft.getToken()));
            ArrayList<CustomerEntry> items = new ArrayList<>();
            int length = tasks.size();

            for (int i = 0; i < length; i++) {
                KundeMitInfo kundeMitInfo = tasks.get(i);

                // Null rows and the unknown-customer placeholder are left out of the list.
                if (kundeMitInfo != null && !Kunde.UNBEKANNTER_KUNDE.equals(kundeMitInfo.kunde())) {
                    // SUCCESS when the customer info has details, otherwise EMPTY.
                    NavigationListeMitSucheAdapter.ViewHolder.DetailsState state = KundeNavigation.hasDetails( kundeMitInfo.kundeninfo() )
                        ? NavigationListeMitSucheAdapter.ViewHolder.DetailsState.SUCCESS
                        : NavigationListeMitSucheAdapter.ViewHolder.DetailsState.EMPTY;

                    items.add(new CustomerEntry(
                        kundeMitInfo.kunde(),
                        state
                    ));
                }
            }

            // Replaces the shown items with the filtered list, keeping the current element and
            // content types.
            this.setItems(items, this.getElementType(), this.getContentType());
        }
    }

    @Override
    public final String getScreenName() {
        return "BesondereKundenNavigationListeMitSucheFragment";
    }
}

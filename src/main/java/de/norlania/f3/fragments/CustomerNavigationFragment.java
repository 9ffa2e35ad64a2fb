/*
 * Lists the customers known to the core, marking each with whether detail information exists for
 * it. newInstance stores the list config in the arguments and also applies it at once. reloadData
 * rebuilds the whole entry list on each call.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;

import de.norlania.chatlist.adapter.NavigationListeMitSucheAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ui.CustomerEntry;

import app.helpers.KundeNavigation;
import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomerNavigationFragment extends NavigationListeFragment {
    public static final NavigationListeFragment newInstance(ListConfig config) {
        final CustomerNavigationFragment f = new CustomerNavigationFragment();
        // The config is kept in the arguments so it survives recreation of the fragment by the
        // framework.
        final Bundle b = config.toBundle();
        f.setArguments(b);
        f.applyState(config);
        return f;
    }

    @Override
    protected final void reloadData() {
        // Entries follow the order returned by getCustomers. A customer gets SUCCESS when
        // KundeNavigation reports details for its info, otherwise NONE.
        final ArrayList<CustomerEntry> entries = new ArrayList<>();
        final var core = NorlaniaApp.getInstance().getCore();
        for (var kunde : Arrays.asList(core.getCustomers())) {
            final var detailsState = KundeNavigation.hasDetails(core.getCustomerInfo(kunde))
                ? NavigationListeMitSucheAdapter.ViewHolder.DetailsState.SUCCESS
                : NavigationListeMitSucheAdapter.ViewHolder.DetailsState.NONE;
            entries.add(new CustomerEntry(kunde, detailsState));
        }
        // Replaces the displayed items, keeping the current element and content types.
        setItems(entries, getElementType(), getContentType());
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "NavigationListeMitSucheKundenAusKundenstammFragment";
    }
}

/*
 * Abstract searchable list of customer entries used to start navigation to a customer. onCreate
 * reads the entries from the arguments under "ARG_DATEN_KEY". Subclasses supply the element type
 * and content type used to build the search items. Item actions open and close a customer's
 * details, or start navigation. Each action first sets the details state from the customer's info
 * and then refreshes the adapter.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;

import de.norlania.chatlist.adapter.NavigationListeMitSucheAdapter;
import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.ui.CustomerEntry;

import app.helpers.ActionBarStyler;
import app.helpers.KundeNavigation;

import java.util.ArrayList;

public abstract class NavigationListeFragment extends ListeMitSucheFragment<CustomerEntry> {
    private NavigationListeMitSucheAdapter navigationAdapter;
    /**
     * Tells whether a list was passed. A null list means not loaded. An empty list still counts as
     * loaded, so the empty text "no customers" is shown.
     */
    protected boolean hasData;

    public NavigationListeFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    protected final String getEmptyText() {
        return getString(R.string.allgemein_keine_kunden_vorhanden);
    }

    @Override
    public final void onCreate(Bundle theSavedInstanceState) {
        super.onCreate(theSavedInstanceState);

        // The fragment must be created with arguments, because getArguments() is used without a
        // null check.
        setItems(getArguments().getParcelableArrayList("ARG_DATEN_KEY"),
            getElementType(), getContentType());
    }

    @Override
    protected final SearchableListAdapter createAdapter() {
        // The created adapter is kept so the item actions can refresh it.
        navigationAdapter = new NavigationListeMitSucheAdapter(getActivity());
        return navigationAdapter;
    }

    @Override
    protected final boolean isDataLoaded() {
        return hasData;
    }

    @Override
    public final void onAction() {
        BaseActivity activity = getNorlaniaActivity();
        // The title is set only when the fragment is hosted by a BaseActivity.
        if (activity == null)
            return;
        ActionBarStyler.setTitle(activity.getDefaultActionBar(true),
                getFragmentTitle());
    }

    protected final void setItems(final ArrayList<CustomerEntry> theItems,
            final ElementType theElementType, final ContentType theContentType) {
        hasData = theItems != null;
        setData(SearchResultItem.buildItems(theItems, theElementType, theContentType, getContext(), this),
                false, true);
    }

    @Override
    public final void onItemAction(final ActionType theActionType,
            final SearchResultItem<CustomerEntry> theCustomer,
            final SearchableListAdapter.ViewHolder theViewHolder) {
        final CustomerEntry customerEntry = theCustomer.item;

        // Only rows from the navigation adapter that carry a customer entry are handled. Other
        // rows are ignored.
        if ((theViewHolder instanceof NavigationListeMitSucheAdapter.ViewHolder) && (customerEntry != null)) {
            if (theActionType == ActionType.DETAILS_TOGGLEN) {
                // Opening the details looks up the customer's info every time. The details state
                // shows whether navigation data exists: SUCCESS if it does, EMPTY if it does not.
                final Kundeninfo customerInfo = NorlaniaApp.getInstance().getCore().getCustomerInfo(customerEntry.customer);
                theCustomer.item.toggleChecked();
                theCustomer.item.setDetailsState(KundeNavigation.hasNavigation(customerInfo) ?
                        NavigationListeMitSucheAdapter.ViewHolder.DetailsState.SUCCESS
                        : NavigationListeMitSucheAdapter.ViewHolder.DetailsState.EMPTY);
                navigationAdapter.notifyDataSetChanged();
            } else if (theActionType == ActionType.DETAILS_SCHLIESSEN) {
                // Closing the details only unchecks the entry. The stored details state is left
                // unchanged.
                customerEntry.setChecked(false);
                navigationAdapter.notifyDataSetChanged();
            } else if (theActionType == ActionType.NAVIGATION_STARTEN) {
                // The state is refreshed the same way as for toggling. Then navigation starts with
                // the same customer info, as long as the fragment still has a context.
                final Kundeninfo customerInfo = NorlaniaApp.getInstance().getCore().getCustomerInfo(customerEntry.customer);

                theCustomer.item.setDetailsState(KundeNavigation.hasNavigation(customerInfo) ?
                        NavigationListeMitSucheAdapter.ViewHolder.DetailsState.SUCCESS
                        : NavigationListeMitSucheAdapter.ViewHolder.DetailsState.EMPTY);
                navigationAdapter.notifyDataSetChanged();

                final Context context = getContext();
                if (context != null) {
                    KundeNavigation.startNavigation(context, customerInfo);
                }

            }
        }
    }
}

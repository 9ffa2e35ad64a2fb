/*
 * Vehicle selection for the daily trip counter. It labels the bar's positive button with end and
 * disables that button after the abort handling. A valid list click that is not made while busy
 * stores the vehicle. If the top back-stack entry is named DESKTOP_ITEM, it then opens the
 * kilometer screen for that vehicle; otherwise the inherited handling takes the click.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.OnItemClick;

import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;

public class FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment extends AbstractFahrtenbuchFahrzeugwahlFragment {

    public static AbstractFahrtenbuchFragment newInstance() {
        return new FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment();
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Toolbar toolbar = view.findViewById(R.id.actionbar_okdonebar);
        okDoneBar = new OkDoneBarHolder(toolbar, R.string.dialog_button_abort,
                R.string.fahrtenbuch_positive_dialog_button_end);

        super.onViewCreated(view, savedInstanceState);
    }

    @OnItemClick
    @Override
    void onCarClicked(final int position) {
        // List positions count header rows: with one header, position 0 gives -1 and position 1
        // gives the adapter's first item.
        final int realPosition = position - m_listView.getHeaderViewsCount();
        // Out-of-range positions, such as header rows, and clicks while busy are ignored.
        if (realPosition >= 0 && realPosition < adapter.getCount() && !isBusy()) {
            selectedVehicle = adapter.getItem(realPosition);

            final FragmentManager fm = getFragmentManager();
            // The > 0 check keeps the index fm.getBackStackEntryCount() - 1 from being -1. Only when that entry
            // reports "DESKTOP_ITEM" does the selection open the counter's kilometer screen
            // directly.
            if (fm.getBackStackEntryCount() > 0 && "DESKTOP_ITEM"
                    .equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
                final Bundle bundle = new Bundle();
                // The kilometer screen receives the selected vehicle as a Parcelable under this
                // key.
                bundle.putParcelable("SELECTED_CAR_ID", selectedVehicle);

                final FahrtenbuchTageskilometerzaehlerKilometerstandFragment fragment =
                        new FahrtenbuchTageskilometerzaehlerKilometerstandFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getScreenName())
                        .addToBackStack("FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment")
                        .commit();
            } else {
                // The raw position, headers included, is passed on, not realPosition.
                super.onCarClicked(position);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment";
    }

    @Override
    void showAbortButton() {
        super.showAbortButton();
        okDoneBar.getPosBtn().setText(R.string.fahrtenbuch_positive_dialog_button_end);
        // Unlike the two kilometer screens, this screen also disables the positive button here.
        okDoneBar.getPosBtn().setEnabled(false);
    }
}

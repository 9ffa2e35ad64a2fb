/*
 * Vehicle selection that opens the follow-up kilometre entry. The positive toolbar button is
 * labelled before the superclass sets up the view. A click on a vehicle row is mapped past the
 * list headers and ignored while busy. If the top back-stack entry is named "DESKTOP_ITEM", the
 * kilometre screen is pushed directly with the chosen vehicle; otherwise the superclass handles
 * the click. In the abort state the positive button is disabled, and its label depends on the
 * daily-kilometres setting.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.OnItemClick;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;

import app.core.AppSettings;

public class FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment extends AbstractFahrtenbuchFahrzeugwahlFragment {

    public static AbstractFahrtenbuchFragment createInstance() {
        return new FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment();
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar actionbarDone = (Toolbar) view.findViewById(R.id.actionbar_okdonebar);
        // Built before super.onViewCreated, with the start label as the initial positive text.
        okDoneBar = new OkDoneBarHolder(
                actionbarDone,
                R.string.dialog_button_abort,
                R.string.fahrtenbuch_positive_dialog_button_start);

        super.onViewCreated(view, savedInstanceState);
    }

    @OnItemClick
    @Override
    void onCarClicked(int position) {
        // List positions count header rows. With one header, position 3 is item 2, and a header
        // click gives a negative index that the check below ignores.
        int itemPosition = position - m_listView.getHeaderViewsCount();
        if ((itemPosition >= 0) && (itemPosition < adapter.getCount()) && !isBusy()) {
            selectedVehicle = adapter.getItem(itemPosition);

            FragmentManager fragmentManager = getFragmentManager();

            // Liegt der Desktop oben auf dem Backstack, direkt zur Kilometerstandeingabe springen
            if (fragmentManager.getBackStackEntryCount() > 0
                    && "DESKTOP_ITEM".equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName())) {
                Bundle args = new Bundle();
                // The chosen catalog vehicle travels to the kilometre screen as a Parcelable under
                // this key.
                args.putParcelable("SELECTED_CAR_ID", selectedVehicle);

                FahrtenbuchMitFolgedokumentationKilometerstandFragment fragment = new FahrtenbuchMitFolgedokumentationKilometerstandFragment();
                fragment.setArguments(args);

                // Adds a back-stack entry named after this screen, so pressing back returns to the
                // vehicle list.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, fragment.getScreenName())
                        .addToBackStack(getScreenName())
                        .commit();
            } else {
                // Gets the original list position, not itemPosition, so the superclass receives
                // the raw position.
                super.onCarClicked(position);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment";
    }

    @Override
    void showAbortButton() {
        super.showAbortButton();

        // With daily kilometre logging on, the button reads as ending instead of starting.
        boolean tagesblatterfassung = Config.getBooleanWithDefault(AppSettings.logbookDailyKilometers);

        //noinspection ConstantConditions
        okDoneBar.getPosBtn().setText(tagesblatterfassung ? R.string.fahrtenbuch_positive_dialog_button_end :
                R.string.fahrtenbuch_positive_dialog_button_start);
        // Disabled regardless of the label, so in this state the button cannot be pressed.
        okDoneBar.getPosBtn().setEnabled(false);
    }
}

/*
 * Lets the user confirm a vehicle's kilometer reading and then books it, in the logbook flow with
 * follow-up documentation. onViewCreated builds the abort/start bar before the inherited setup
 * runs. A positive click that is not ending an edit builds a KilometerstandEingabe from
 * selectedVehicle, kilometerstand and network time, blocks input and submits it as a booking; the
 * completion callback pops back past the flow and unblocks input. The other-vehicle button swaps
 * in the vehicle-selection fragment.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.OnClick;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.KilometerstandEingabe;

import net.dorraro.Services;

public class FahrtenbuchMitFolgedokumentationKilometerstandFragment
        extends AbstractFahrtenbuchKilometerstandFragment {
    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Toolbar toolbar = view.findViewById(R.id.actionbar_okdonebar);
        okDoneBar = new OkDoneBarHolder(toolbar, R.string.dialog_button_abort,
                R.string.fahrtenbuch_positive_dialog_button_start);

        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick
    protected void onClickAnderesFahrzeugButton() {
        final AbstractFahrtenbuchFragment fragment =
                FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment.createInstance();
        // The back-stack entry is named, so Back from the vehicle list returns to this screen.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack("FahrtenbuchMitFolgedokumentationKilometerstandFragment").commit();
    }

    @Override
    void onPositiveClicked() {
        super.onPositiveClicked();

        // While a reading is being edited, the positive click only ends the edit in the else
        // branch and books nothing.
        if (!editingKilometerstand) {
            final BaseActivity activity = getNorlaniaActivity();
            // A detached fragment has no activity; the booking is then dropped before input is
            // blocked.
            if (null == activity) {
                return;
            }

            final KilometerstandEingabe eingabe = KilometerstandEingabe.übernahme(
                    selectedVehicle, this.kilometerstand, Services.getNetworkStatus().currentTimeMillis());

            activity.blockUserInput(true);
            // Input stays blocked from here until the Runnable runs after the booking is
            // submitted.
            getPresenter().submitBooking(Buchung.createKilometerEntryAlt(eingabe), new Runnable() {
                @Override
                public void run() {
                    // Both pops are inclusive, removing each named entry and everything above it.
                    getFragmentManager().popBackStack("DESKTOP_ITEM", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().popBackStack("DienstBeendenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    activity.blockUserInput(false);
                }
            });
        } else {
            editingKilometerstand = false;
        }
    }

    @Override
    public String getScreenName() {
        return "FahrtenbuchMitFolgedokumentationKilometerstandFragment";
    }

    @Override
    void showAbortButton() {
        super.showAbortButton();
        // Restores the start label after the inherited abort handling.
        okDoneBar.getPosBtn().setText(R.string.fahrtenbuch_positive_dialog_button_start);
    }
}

/*
 * Shows a yes/no question inflated from its layout. The generated binding sends the yes and no
 * buttons to yesClicked and noClicked. Each handler swaps the fragment in R.id.container: yes
 * opens StammdatenAktualisierenFragment created with true, and no opens LoginNumberPadFragment.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;

public class KeineStammdatenVorhandenFragment extends BaseUnbindingScreen {

    public KeineStammdatenVorhandenFragment() {
        super(AppTask.ANMELDUNG);
    }

    @Override
    public String getScreenName() {
        return "KeineStammdatenVorhandenFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_keine_stammdaten_vorhanden, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    @OnClick()
    protected void yesClicked() {
        // There is no addToBackStack call, so the transaction is not recorded and Back does not
        // return to this question. The same holds for the no branch.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, StammdatenAktualisierenFragment.newInstance(true)).commit();
    }

    @OnClick()
    protected void noClicked() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginNumberPadFragment()).commit();
    }

}

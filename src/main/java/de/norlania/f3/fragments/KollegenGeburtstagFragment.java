/*
 * Birthday screen for the start menu, built on StartmenueFragment. It fills the base class's hooks
 * with a cake picture, a fixed main text and an additional text, and offers only a neutral OK
 * button. Pressing that button replaces the container's content with a new
 * StartmenueBegruessungFragment.
 */
package de.norlania.f3.fragments;

import androidx.fragment.app.FragmentActivity;

import de.norlania.state.app.AppTask;
import de.norlania.f3.models.cupboard.Mitarbeiter;

public class KollegenGeburtstagFragment extends StartmenueFragment {


    /**
     * Liefert eine neue Instanz dieses Fragments. Keine Parameter.
     *
     * @return ein neues Fragment vom Typ KollegenGeburtstagFragment
     */
    public static KollegenGeburtstagFragment newInstance() {
        return new KollegenGeburtstagFragment();
    }

    public KollegenGeburtstagFragment() {
        // The base fragment is set up with the ANMELDUNG task and the flag false.
        super(AppTask.ANMELDUNG, false);
    }

    @Override
    protected final int getCentralIconRes() {
        return 0;
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    @Override
    protected final String getPositiveButtonText() {
        // Only the neutral button gets a label: the positive and negative texts are null.
        return null;
    }

    @Override
    protected final String getNegativeButtonText() {
        return null;
    }

    @Override
    protected final String getNeutralButtonText() {
        return getString(de.norlania.f3.de.full.R.string.allgemein_ok);
    }

    @Override
    protected final void onPositiveButtonClick() {
    }

    @Override
    protected final void onNegativeButtonClick() {

    }

    @Override
    protected void onNeutralButtonClick() {
        final FragmentActivity activity = getActivity();
        // getActivity() is null while the fragment is detached, so a click in that state does
        // nothing.
        if(activity != null) {
            // No addToBackStack call is made, so Back does not return to this screen after the
            // replace.
            activity.getSupportFragmentManager().beginTransaction().replace(de.norlania.f3.de.full.R.id.container, StartmenueBegruessungFragment.newInstance()).commit();
        }
    }

    @Override
    public final String getScreenName() {
        return "StartmenueKollegenGeburtstagsFragment";
    }

    @Override
    protected final String getMainText(Mitarbeiter mitarbeiter) {
        // The Mitarbeiter argument is ignored, so every employee sees the same text.
        return getString(de.norlania.f3.de.full.R.string.startmenue_geburtstag_kollegium);
    }

    @Override
    protected final String getAdditionalText() {
        return getString(de.norlania.f3.de.full.R.string.geburtstag_anemone);
    }

    @Override
    protected final void bindContent() {
        // The picture is set here directly; getCentralIconRes returns 0.
        m_centralPicture.setImageResource(de.norlania.f3.de.full.R.drawable.startmenue_geburtstagskuchen);
    }
}

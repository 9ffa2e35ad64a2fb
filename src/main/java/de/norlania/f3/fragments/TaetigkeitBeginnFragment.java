/*
 * Confirmation page shown before a Taetigkeit starts. newInstance stores the Taetigkeit, a default
 * start time and a header image in the arguments. getHeaderTransaction places a
 * TaetigkeitInfoFragment for them in the content area, and its start time is read back when the
 * begin button is pressed. For a GeplanteTaetigkeit, the begin button opens the TaetigkeitDialogs
 * begin dialog, and the returned TaetigkeitsId is loaded into the host
 * BildseiteTaetigkeitActivity. If the host is unavailable when the id arrives, the id is buffered,
 * saved across recreation and loaded in onResume. The abort button deletes the recorded
 * Unterbrechung entries and finishes the host.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.helpers.TaetigkeitDialogs;
import app.log.Logger;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.Unterbrechung;

public class TaetigkeitBeginnFragment extends BildseiteRahmenOkDoneBarFragment {
    /**
     * Header child created in getHeaderTransaction. onBeginnClicked casts it to BeginnZeitProvider
     * to read the chosen start time.
     */
    private BildseiteKundeBaseFragment zeitFragment;
    /**
     * Id delivered while the host was unavailable. It survives recreation through the saved state,
     * is loaded in onResume and is then cleared.
     */
    private TaetigkeitsId ausstehenderBeginn = null;

    public static TaetigkeitBeginnFragment newInstance(int image, long defaultBeginnZeit, final Taetigkeit zuBeginnendeTaetigkeit) {
        final Bundle args = new Bundle();
        args.putLong("DEFAULT_BEGINN_ZEIT_KEY", defaultBeginnZeit);
        // getHeaderTransaction reads the Taetigkeit back with this same escaped key, so both
        // strings must match exactly.
        args.putParcelable("ZU_BEGINNENDE_T\u00c4TIGKEIT_KEY", zuBeginnendeTaetigkeit);
        args.putInt("ARG_HEADER_IMAGE_ID", image);
        final TaetigkeitBeginnFragment result = new TaetigkeitBeginnFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    protected final int getOkLabelRes() {
        return R.string.dialog_button_abort;
    }

    @Override
    protected final int getDoneLabelRes() {
        return R.string.tätigkeit_gelesen_und_beginnen;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        final BildseiteActivity bildseite = getBildseiteActivity();
        // Listeners are set only when the host is a BildseiteTaetigkeitActivity and okDoneHolder
        // exists. Otherwise this method attaches no click handling.
        if (bildseite instanceof BildseiteTaetigkeitActivity) {
            final BildseiteTaetigkeitActivity activity = (BildseiteTaetigkeitActivity) bildseite;
            if (null != okDoneHolder) {
                okDoneHolder.getNegBtn().setOnClickListener(view -> onAbortClicked(activity, view));
                okDoneHolder.getPosBtn().setOnClickListener(view -> onBeginnClicked(activity, view));
            }
        }
        // A buffered id from before recreation is restored here so that onResume can load it.
        if (null != savedInstanceState) {
            ausstehenderBeginn = savedInstanceState.getParcelable("STATE_AUSSTEHENDER_BEGINN_TID");
            if (null != ausstehenderBeginn) {
                Logger.getLogger().debug(7, "BildseiteRahmenFragment.onCreateView", "Ausstehender Beginn: " + ausstehenderBeginn);
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the host is not yet a BildseiteTaetigkeitActivity, the id stays buffered and the next
        // onResume tries again.
        if (null != ausstehenderBeginn) {
            final BildseiteActivity bildseite = getBildseiteActivity();
            if (bildseite instanceof BildseiteTaetigkeitActivity) {
                final BildseiteTaetigkeitActivity activity = (BildseiteTaetigkeitActivity) bildseite;
                activity.loadTaetigkeit(ausstehenderBeginn);
                ausstehenderBeginn = null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only a still-pending id is written. Once onResume has loaded it, the field is null and
        // nothing is saved.
        if (null != ausstehenderBeginn) {
            Logger.getLogger().verbose(7, "BildseiteRahmenFragment.onSaveInstanceState", "Speichere " + ausstehenderBeginn);
            outState.putParcelable("STATE_AUSSTEHENDER_BEGINN_TID", ausstehenderBeginn);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final FragmentTransaction getHeaderTransaction() {
        final Bundle args = getArguments();
        final FragmentTransaction txn = getChildFragmentManager().beginTransaction();
        // Without arguments, no header child is added and zeitFragment stays null.
        if (null != args) {
            zeitFragment = TaetigkeitInfoFragment.newInstance((Taetigkeit) args.getParcelable("ZU_BEGINNENDE_T\u00c4TIGKEIT_KEY"), args.getLong("DEFAULT_BEGINN_ZEIT_KEY"));
            txn.add(R.id.content, zeitFragment);
        }
        return txn;
    }

    private void onAbortClicked(final BildseiteTaetigkeitActivity activity, @SuppressWarnings("unused") final View button) {
        // Verhindere Doppelklick
        okDoneHolder.getPosBtn().setEnabled(false);
        okDoneHolder.getNegBtn().setEnabled(false);
        // The buttons are already disabled, so if the host is unavailable a tap leaves the page
        // inert with nothing deleted or finished.
        if (!activity.isUnavailable()) {
            // Interruptions of the current Taetigkeit are deleted only when the core is
            // initialized. The host is finished with result true in either case.
            if (NorlaniaApp.getInstance().isCoreInitialized()) {
                final CupboardDao messageFactory = NorlaniaApp.getInstance().getCore().getMessageFactory();
                for (final Unterbrechung unterbrechung : messageFactory.listUnterbrechungen(activity.getTaetigkeit().tid)) {
                    messageFactory.deleteUnterbrechung(unterbrechung);
                }
            }
            activity.finishWithResult(true);
        }
    }

    private void onBeginnClicked(final BildseiteTaetigkeitActivity activity, @SuppressWarnings("unused") final View button) {
        // Unlike abort, the buttons are disabled only when the host is available, so a tap while
        // unavailable leaves the page usable.
        if (!activity.isUnavailable()) {
            // Verhindere Doppelklick
            okDoneHolder.getPosBtn().setEnabled(false);
            okDoneHolder.getNegBtn().setEnabled(false);

            final Taetigkeit zuBeginnendeTaetigkeit = activity.getTaetigkeit();
            final TerminKundenBewilligung[] bewilligungen = zuBeginnendeTaetigkeit.kundenBewilligungen;

            final TerminKundenBewilligung bewilligung;
            // A Bewilligung is taken only when istVersorgung() is true and at least one exists.
            // The kbid of its first Massnahmenziel goes to the dialog; in every other case null is
            // passed.
            if (zuBeginnendeTaetigkeit.istVersorgung() && bewilligungen.length > 0) {
                bewilligung = bewilligungen[0];
            } else {
                bewilligung = null;
            }

            final long beginnUhrzeit = ((BeginnZeitProvider) zeitFragment).getBeginnZeit();

            // Only a GeplanteTaetigkeit opens the dialog. For other types the buttons stay
            // disabled and nothing else happens.
            if (zuBeginnendeTaetigkeit instanceof GeplanteTaetigkeit && null != zeitFragment) {
                TaetigkeitDialogs.showBeginnDialog(
                        getContext(),
                        getPresenter(),
                        (GeplanteTaetigkeit) zuBeginnendeTaetigkeit,
                        beginnUhrzeit,
                        null != bewilligung && bewilligung.getMassnahmenZiele().length > 0
                                ? bewilligung.getMassnahmenZiele()[0].getKbid()
                                : null,
                        new BeginnCallback(activity));
            }
        }
    }

    /**
     * Cast target for zeitFragment in onBeginnClicked. getBeginnZeit supplies the start time
     * handed to the begin dialog.
     */
    interface BeginnZeitProvider {
        Long getBeginnZeit();
    }

    /**
     * Receives the TaetigkeitsId from the begin dialog. As an inner class it can write the
     * enclosing fragment's ausstehenderBeginn, which onSaveInstanceState and onResume then handle.
     */
    private final class BeginnCallback implements TaetigkeitDialogs.TaetigkeitsIdListener {
        private final BildseiteTaetigkeitActivity activity;

        private BeginnCallback(final BildseiteTaetigkeitActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onTaetigkeitsId(final TaetigkeitsId taetigkeitsId) {
            if (activity.isUnavailable()) {
                // Puffern
                ausstehenderBeginn = taetigkeitsId;
            } else {
                activity.loadTaetigkeit(taetigkeitsId);
            }
        }
    }
}

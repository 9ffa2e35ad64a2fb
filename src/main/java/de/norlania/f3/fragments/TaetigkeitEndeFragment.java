/*
 * Confirmation page for ending a Taetigkeit. The header transaction adds an
 * UnterbrechungBeendenFragment and wires the positive button. That button reads the TaetigkeitsId
 * and customer from a BildseiteZeitFuerKundeActivity host, builds Leistungen from stored list
 * entries and asks the presenter to complete the activity. When completion calls back, the
 * interruption duration chosen in the child is stored. Beta builds also save the Leistungen, close
 * notes and queue their upload. The host is then finished. The negative button pops the back
 * stack.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.core.SessionService;
import app.util.DateFormatter;
import app.util.DateHelper;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.f3.sync.NotizUploadWorker;
import net.dorraro.Services;

public class TaetigkeitEndeFragment extends BildseiteRahmenOkDoneBarFragment {
    public static TaetigkeitEndeFragment newInstance() {
        return new TaetigkeitEndeFragment();
    }

    @Override
    protected final int getOkLabelRes() {
        return R.string.dialog_button_correct;
    }

    @Override
    protected final int getDoneLabelRes() {
        return R.string.tätigkeit_beenden_bestätigen_und_beenden;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);

        // If okDoneHolder is null, neither button gets a listener in this class.
        if (null != okDoneHolder) {
            okDoneHolder.getNegBtn().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View button) {
                        getFragmentManager().popBackStack();
                    }
                });
        }

        return result;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header always shows the same fixed drawable, independent of any argument.
        m_headerImage.setImageResource(R.drawable.bildseite_kopf_pflege);
    }

    @Override
    protected final FragmentTransaction getHeaderTransaction() {
        final UnterbrechungBeendenFragment beendenFragment = new UnterbrechungBeendenFragment();

        final FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(R.id.content, beendenFragment);

        // The positive listener is attached here because it must capture beendenFragment, whose
        // selected seconds are read after completion.
        if (null != okDoneHolder) {
            okDoneHolder.getPosBtn().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View button) {
                    final BildseiteActivity host = getBildseiteActivity();
                    // For any other host type the tap does nothing.
                    if (host instanceof BildseiteZeitFuerKundeActivity) {
                        final BildseiteZeitFuerKundeActivity activity = (BildseiteZeitFuerKundeActivity) host;
                        final TaetigkeitsId taetigkeitsId = activity.getTaetigkeitsId();
                        final Kunde kunde = activity.getKunde();
                        final SessionService service = NorlaniaApp.getInstance().getCore();
                        final CupboardDao cupboard = service.getMessageFactory();
                        // The second argument is the fallback Leistungen handed to the helper
                        // together with the stored entries.
                        final Leistungen leistungen = LeistungenHelper.fromEintraegeOrDefaultAlt(
                                cupboard.listNorlaniaListeEintraegeAlt(taetigkeitsId), new Leistungen());
                        // The timestamp is formatted once, before completion, in the network
                        // status time zone. The callback later saves it with the Leistungen.
                        final String now = DateFormatter.formatDateTime(service.getTimestamp(), Services.getNetworkStatus().getTimeZone());

                        getPresenter().completeActivity(taetigkeitsId, new Kunde[]{kunde}, leistungen, new Runnable() {
                            @Override
                            public void run() {
                                // Runs only once completion calls back. The duration goes to the
                                // interruption whose id the host returns from getUnterbrochenTid.
                                cupboard.updateUnterbrechungDauer(activity.getUnterbrochenTid(), beendenFragment.getSelectedSeconds());

                                if (NorlaniaApp.isBetaBuild()) {
                                    // A null planungsTid is saved as 0.
                                    final int planungsTaetigkeitId = null != taetigkeitsId.planungsTid ? taetigkeitsId.planungsTid : 0;

                                    cupboard.saveLeistungen(
                                            service.getEmployee(),
                                            now,
                                            planungsTaetigkeitId,
                                            leistungen,
                                            kunde.getKid());

                                    // closeNotizen receives the current network time rather than
                                    // the earlier now string. Notes are closed before
                                    // NotizUploadWorker queues pending uploads.
                                    String isoTimestamp = DateHelper.formatDate(Services.getNetworkStatus().getCurrentTime());
                                    cupboard.closeNotizen(isoTimestamp);
                                    NotizUploadWorker.enqueuePendingUploads();
                                }

                                // The host is finished in every case, beta build or not.
                                activity.finish();
                            }
                        });
                    }
                }});
        }

        return trans;
    }
}

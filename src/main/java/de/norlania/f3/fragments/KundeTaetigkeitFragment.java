/*
 * Shows a client page with a header, a VersorgungUnterbrechungFragment child for the Kunde, and an
 * abort/confirm button bar. Kunde and istWg are stored through FragmentArgument delegates keyed by
 * the properties array; istWg only changes the confirm button's text. The abort button disables
 * both buttons and pops the back stack. The confirm button first checks that the activity is not
 * blocking input. It then builds an Unterbrechung from the Taetigkeit in the arguments, saves it
 * through CupboardDao, records it with LeistungenHelper and pops the back stack.
 * popBackstackOnResume survives recreation through the saved state and makes onResume pop the back
 * stack.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.views.LeistungenHelper;

import app.android.FragmentArgument;
import app.core.SessionService;
import net.dorraro.Services;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class KundeTaetigkeitFragment extends BildseiteRahmenOkDoneBarFragment {

    /**
     * Read and written only through getKunde and setKunde, with properties[0] as its key.
     */
    private final FragmentArgument kundeDelegate = new FragmentArgument<>();

    private final FragmentArgument istWgDelegate = new FragmentArgument<>();

    /**
     * Restored in onCreate, written in onSaveInstanceState and checked in onResume.
     */
    private boolean popBackstackOnResume;

    private VersorgungUnterbrechungFragment contentFragment;

    private Kunde getKunde() {
        return (Kunde) kundeDelegate.getValue(this,properties[0]);
    }

    private boolean getIstWg() {
        return (Boolean) istWgDelegate.getValue(this,properties[1]);
    }
        private void setIstWg(boolean istWg){
            this.istWgDelegate.setValue(this,properties[1],istWg);
        }

  private void setKunde(Kunde kunde){kundeDelegate.setValue(this,properties[0],kunde);}

    private void createUnterbrechung() {
        // Unterbrechung zur Taetigkeit aus den Argumenten anlegen, speichern und zurueck navigieren
        BaseActivity activity = getNorlaniaActivity();
        // Only a BildseiteTaetigkeitActivity host provides the activity id the Unterbrechung
        // needs; any other host leads to no action at all.
        BildseiteTaetigkeitActivity bildseiteTaetigkeitActivity = (activity instanceof BildseiteTaetigkeitActivity) ? (BildseiteTaetigkeitActivity) activity : null;
        if (bildseiteTaetigkeitActivity != null) {
            Bundle args = getArguments();
            // Without a Taetigkeit under TaetigkeitInfoFragment's key, nothing is saved and the
            // fragment stays open.
            Taetigkeit taetigkeit = args != null ? (Taetigkeit) args.getParcelable(TaetigkeitInfoFragment.companion.getZuBeginnendeKey()) : null;
            if (taetigkeit != null) {
                Unterbrechung unterbrechung = new Unterbrechung(bildseiteTaetigkeitActivity.getTaetigkeitsId(), taetigkeit, getKunde().getKid(), Services.getNetworkStatus().getUptime(), -1);
                // A null core or a null message factory ends the chain without saving or
                // navigating.
                SessionService session = NorlaniaApp.getCoreIfReady();
                if(session != null) {
                    CupboardDao messageFactory = session.getMessageFactory();
                    if (messageFactory != null) {
                        // The Unterbrechung is saved first, then its Taetigkeit is passed to
                        // addPlannedDone, and only then does the fragment leave.
                        messageFactory.updateUnterbrechung(unterbrechung);
                        LeistungenHelper.addPlannedDone(unterbrechung.tätigkeit(), messageFactory);
                        FragmentActivity activityX = getActivity();
                        if (activityX != null) {
                            FragmentManager fragmentManager = activityX.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                fragmentManager.popBackStack();
                            }
                        }
                    }
                }
           }
        }
    }


    /**
     * Both buttons are disabled before popBackStack() is called, so further taps have no effect. The caller
     * passes them in swapped order, which makes no difference because both end up disabled.
     */
    private static void onOkClick(Button lButtonAbort, Button lButtonToActivity, final KundeTaetigkeitFragment fragment, View view) {
        lButtonAbort.setEnabled(false);
        lButtonToActivity.setEnabled(false);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    private static void onDoneClick(BildseiteActivity activity, Button lButtonToActivity, Button lButtonAbort, final KundeTaetigkeitFragment fragment, View view) {
        // While input is blocked the tap is ignored entirely and both buttons stay enabled.
        if (!activity.isInputBlocked()) {
            lButtonToActivity.setEnabled(false);
            lButtonAbort.setEnabled(false);
            fragment.createUnterbrechung();
        }
    }

    @Override
    protected int getOkLabelRes() {
        // The negative button gets the abort text; its handler only navigates back.
        return R.string.dialog_button_abort;
    }

    @Override
    protected int getDoneLabelRes() {
        return R.string.tätigkeit_gelesen_und_beginnen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start has no saved state, so the flag starts false.
        popBackstackOnResume = savedInstanceState == null ? false : savedInstanceState.getBoolean("POP_BACKSTACK_ON_RESUME");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = super.onCreateView(inflater, container, savedInstanceState);
        final BildseiteActivity activity = getBildseiteActivity();
        if (activity != null) {
            OkDoneBarHolder holder = this.okDoneHolder;
            if (holder != null) {
                Button lButtonAbort = holder.getNegBtn();
                Button lButtonToActivity = holder.getPosBtn();

                // For istWg the confirm button shows the add-to-group-contact text instead of the
                // done label.
                if (getIstWg()) lButtonToActivity.setText(R.string.gruppenkontakt_klient_hinzufügen);

                // Both buttons are captured so either handler can disable the pair.
                lButtonAbort.setOnClickListener((view) -> onOkClick(lButtonToActivity, lButtonAbort, this, view));

                // The confirm button starts disabled.
                lButtonToActivity.setEnabled(false);
                lButtonToActivity.setOnClickListener((view) ->  onDoneClick(activity, lButtonToActivity, lButtonAbort, this, view));

            }
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (popBackstackOnResume) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the super call, under the same key onCreate reads back.
        outState.putBoolean("POP_BACKSTACK_ON_RESUME", this.popBackstackOnResume);
        super.onSaveInstanceState(outState);
    }



    @Override
    protected FragmentTransaction getHeaderTransaction() {
        // VersorgungUnterbrechungFragment in den Content-Container einfuegen

        VersorgungUnterbrechungFragment.Factory lFactory = VersorgungUnterbrechungFragment.FACTORY;

        Kunde kunde = getKunde();

        // Each call creates a new child fragment for the current Kunde and keeps it in
        // contentFragment.
        contentFragment = lFactory.newInstance(kunde);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        VersorgungUnterbrechungFragment content = contentFragment;
        if (content != null) {
            fragmentTransaction.add(R.id.content, content);
        }
        // The transaction is returned without commit, with the child added to R.id.content.
        return fragmentTransaction;
    }



    /**
     * Index 0 is kunde and index 1 is istWg; the getters and setters above pass these entries to
     * their delegates, so the order must match.
     */
    static final /* synthetic */ KProperty<Object>[] properties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(KundeTaetigkeitFragment.class), "kunde", "getKunde()Lde/norlania/f3/models/Kunde;")),Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(KundeTaetigkeitFragment.class), "istWg", "getIstWg()Z"))};

    public static final Factory Companion = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final KundeTaetigkeitFragment newInstance(Kunde kunde, boolean istWg) {
            KundeTaetigkeitFragment fragment = new KundeTaetigkeitFragment();
            Bundle args = new Bundle();
            // Only the header image id goes into the Bundle directly; Kunde and istWg are stored
            // through the delegates after setArguments.
            args.putInt("ARG_HEADER_IMAGE_ID", R.drawable.bildseite_kopf_pflege);
            fragment.setArguments(args);
            KundeTaetigkeitFragment.applyKunde(fragment, kunde);
            applyIstWg(fragment, istWg);
            return fragment;
        }
    }

    public final static void applyKunde(KundeTaetigkeitFragment fragmentKundeTaetigkeit, Kunde kunde){
        fragmentKundeTaetigkeit.setKunde(kunde);
    }

    public final static void applyIstWg(KundeTaetigkeitFragment fragmentKundeTaetigkeit, boolean istWg){
        fragmentKundeTaetigkeit.setIstWg(istWg);
    }

}

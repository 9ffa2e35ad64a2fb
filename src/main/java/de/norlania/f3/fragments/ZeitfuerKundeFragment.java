/*
 * Confirmation page shown before a client interruption starts. It shows a header fragment
 * describing the interruption activity, which is built lazily for the client. The negative button
 * pops the back stack. The positive button starts BildseiteZeitFuerKundeActivity with a new
 * Unterbrechung and sets popBackstackOnResume, so the page removes itself when the user comes
 * back. That flag survives recreation through the saved state. The client and the istWg flag come
 * from argument delegates that Factory.newInstance fills.
 */
package de.norlania.f3.fragments;

import android.content.Intent;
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
import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Unterbrechung;

import app.android.FragmentArgument;

import net.dorraro.Services;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ZeitfuerKundeFragment
        extends BildseiteRahmenOkDoneBarFragment {

    /**
     * Set once the follow-up activity has been started; saved and restored under
     * "POP_BACKSTACK_ON_RESUME".
     */
    private boolean popBackstackOnResume;

    /**
     * Header content created in getHeaderTransaction; stays null until then.
     */
    private BildseiteKundeBaseFragment contentFragment;

    private final FragmentArgument kundeDelegate = new FragmentArgument<>();
    private final FragmentArgument istWgDelegate = new FragmentArgument<>();
    /**
     * Built on first access, so the customer-info lookup runs only when the activity is first
     * needed, after the client has been set.
     */
    private final Lazy<Taetigkeit> versorgungTaetigkeit;

    public static final Factory Companion = new Factory();

    // Property references handed to the argument delegates
    static final KProperty delegatedProperties[] = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ZeitfuerKundeFragment.class), "kunde", "getKunde()Lde/norlania/f3/models/Kunde;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ZeitfuerKundeFragment.class), "istWg", "getIstWg()Z"))};

    /**
     * The base class's negative button is used as "abort".
     */
    @Override protected int getOkLabelRes() {
        return R.string.dialog_button_abort;
    }

    /**
     * The positive button starts the activity after the info has been read.
     */
    @Override protected int getDoneLabelRes() {
        return R.string.tätigkeit_gelesen_und_beginnen;
    }

    public ZeitfuerKundeFragment() {
        // The provider calls getKunde only when invoked, so creating the Lazy here, before
        // setKunde, is fine.
        versorgungTaetigkeit = LazyKt.lazy(new VersorgungTaetigkeitProvider());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false on first creation; after recreation the saved flag decides whether
        // onResume pops this page.
        popBackstackOnResume = savedInstanceState == null ? false :
                savedInstanceState.getBoolean("POP_BACKSTACK_ON_RESUME");
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        BildseiteActivity activity = getBildseiteActivity();
        // Without a hosting activity or a button holder, no click listeners are attached and the
        // view is returned as built.
        if (activity == null || okDoneHolder == null) {
            return view;
        }
        final Button abortButton = okDoneHolder.getNegBtn();
        final Button beginButton = okDoneHolder.getPosBtn();
        // When istWg is true, the begin button gets the add-client-to-group-contact label instead
        // of the default.
        if (getIstWg()) {
            beginButton.setText(R.string.gruppenkontakt_klient_hinzufügen);
        }
        abortButton.setOnClickListener(v -> {
            // Both buttons are disabled before popping, so a second tap cannot act during the
            // transition.
            beginButton.setEnabled(false);
            abortButton.setEnabled(false);
            final FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                return;
            }
            final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        });
        beginButton.setOnClickListener(v -> {
            // While the activity reports itself unavailable, taps are ignored and the buttons stay
            // enabled.
            if (!activity.isUnavailable()) {
                beginButton.setEnabled(false);
                abortButton.setEnabled(false);
                openZeitFuerKunde();
            }
        });

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // On returning from the started activity, the page pops itself off the back stack.
        if (popBackstackOnResume) {
            final FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                return;
            }
            final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is part of the same saved bundle.
        outState.putBoolean("POP_BACKSTACK_ON_RESUME", popBackstackOnResume);
        super.onSaveInstanceState(outState);
    }

    @Override protected FragmentTransaction getHeaderTransaction() {
        TaetigkeitInfoFragment.Companion companion = TaetigkeitInfoFragment.companion;
        contentFragment =
                TaetigkeitInfoFragment.Companion.createFragmentDefault(companion, getTaetigkeit(), null, 2, null);
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        final BildseiteKundeBaseFragment fragment = this.contentFragment;
        // Added only if creation returned a fragment; the transaction is returned either way for
        // the base class to use.
        if (fragment != null) {
            transaction.add(R.id.content, fragment);
        }
        return transaction;
    }


    private Kunde getKunde() {
        return (Kunde) this.kundeDelegate.getValue(this, delegatedProperties[0]);
    }

    private void setKunde(Kunde kunde) {
        kundeDelegate.setValue(this, delegatedProperties[0], kunde);
    }

    private boolean getIstWg() {
        return (Boolean) this.istWgDelegate.getValue(this, delegatedProperties[1]);
    }

    private void setIstWg(boolean istWg) {
        this.istWgDelegate.setValue(this, delegatedProperties[1], istWg);
    }

    private Taetigkeit getTaetigkeit() {
        return (Taetigkeit) versorgungTaetigkeit.getValue();
    }

    /**
     * This only works when the host is a BildseiteTaetigkeitActivity; with any other host it
     * returns without starting anything.
     */
    private void openZeitFuerKunde() {

        BaseActivity _activity = getNorlaniaActivity();
        BildseiteTaetigkeitActivity activity = _activity instanceof BildseiteTaetigkeitActivity ?
                (BildseiteTaetigkeitActivity) _activity : null;
        if (activity == null) {
            return;
        }

        // The new Unterbrechung uses the host's activity id, the lazily built activity, the client
        // id and the current clock time, plus a final argument of -1.
        Intent startIntent =
                BildseiteZeitFuerKundeActivity.createBeginnIntent(
                        activity,
                        new Unterbrechung(
                                activity.getTaetigkeitsId(),
                                getTaetigkeit(),
                                getKunde().getKid(),
                                Services.getClock().now(),
                                -1),
                        getKunde());
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity in the
        // task: the activities above it are closed and it gets the intent through onNewIntent
        // instead of a new copy being created.
        startIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(startIntent);
        // Custom enter and exit animations replace the default transition.
        activity.overridePendingTransition(
                R.anim.zoom_strasse_zu_bilderseite,
                R.anim.dim);
        // Set after starting, so the next onResume (on return) pops this page.
        popBackstackOnResume = true;
    }

    // Lazily builds the interruption activity for the current client
    private final class VersorgungTaetigkeitProvider extends Lambda<Taetigkeit> implements Function0<Taetigkeit> {
        VersorgungTaetigkeitProvider() {
            super(0);
        }

        @Override public final Taetigkeit invoke() {
            // Builds the interruption activity from the client and the core's customer info; this
            // needs the core, so it must not run before the client and core are available.
            return Taetigkeit.versorgungUnterbrechung(getKunde(),
                    NorlaniaApp.getInstance().getCore().getCustomerInfo(getKunde()));
        }
    }

    public static final class Factory {
        private Factory() {}

        public ZeitfuerKundeFragment newInstance(Kunde kunde, boolean istWg) {
            ZeitfuerKundeFragment zeitfuerKundeFragment = new ZeitfuerKundeFragment();
            final Bundle args = new Bundle();
            // The header image resource goes into a fresh arguments bundle; the client and istWg
            // are then stored through their delegates.
            args.putInt("ARG_HEADER_IMAGE_ID", R.drawable.bildseite_kopf_pflege);
            zeitfuerKundeFragment.setArguments(args);
            zeitfuerKundeFragment.setKunde(kunde);
            zeitfuerKundeFragment.setIstWg(istWg);
            return zeitfuerKundeFragment;
        }
    }
}

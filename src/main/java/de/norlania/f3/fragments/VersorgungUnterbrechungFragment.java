/*
 * Builds the fragment for an interrupted-care activity: the factory creates a Taetigkeit for the
 * given customer and stores it in the arguments under the key that TaetigkeitInfoFragment
 * provides.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;

import app.core.SessionService;

public final class VersorgungUnterbrechungFragment extends BildseiteVersorgungFragment {

    public static final VersorgungUnterbrechungFragment.Factory FACTORY = new VersorgungUnterbrechungFragment.Factory((kotlin.jvm.internal.DefaultConstructorMarker) null);

    public static final class Factory {
        private Factory() {
        }

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final VersorgungUnterbrechungFragment newInstance(Kunde kunde) {
            VersorgungUnterbrechungFragment fragment = new VersorgungUnterbrechungFragment();
            // getCoreIfReady may return null; the customer info passed to
            // Taetigkeit.versorgungUnterbrechung is then null rather than the call failing.
            SessionService core = NorlaniaApp.getCoreIfReady();
            Taetigkeit taetigkeit = Taetigkeit.versorgungUnterbrechung(kunde, core == null ? null : core.getCustomerInfo(kunde));
            Bundle arg = new Bundle();
            arg.putParcelable(TaetigkeitInfoFragment.companion.getZuBeginnendeKey(), taetigkeit);
            fragment.setArguments(arg);
            return fragment;
        }
    }
}

/*
 * Tile for a customer's vital signs. It may add an input fragment and a history fragment,
 * depending on whether the activity is paused and whether the customer is known. It works only in
 * activities that provide a customer.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltVitalwerteFragment;
import de.norlania.f3.fragments.BildseiteVerlaufFragment2;
import de.norlania.f3.models.Kunde;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class VitalwerteTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);

    public VitalwerteTile(String title) {
        super(R.drawable.icon_desktop_vitalwerte, title);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        ArrayList fragments = new ArrayList();
        if (bildseiteActivity instanceof BadgeKundeProvider) {
            // The input fragment is added only when the activity reports being paused.
            if (bildseiteActivity.isPaused()) {
                fragments.add(new BildseiteInhaltVitalwerteFragment());
            }
            Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
            // Unknown customers get no history; for example, an unknown customer in an activity
            // that is not paused yields an empty list.
            if (!kunde.istUnbekannterKunde()) {
                // The history is keyed by the literal vitalwerte, with no extra argument and a
                // dedicated message for when there is no history.
                fragments.add(BildseiteVerlaufFragment2.newInstance("vitalwerte", kunde, null, R.string.kein_verlauf_vorhanden_vitalwerte));
            }
            return fragments;
        }
        // Activities without a customer throw, naming the rejected class.
        throw new IllegalStateException(Intrinsics.stringPlus("Vitalwerte nur mit Kundenbezug erlaubt, Ist: ", bildseiteActivity.getClass().getSimpleName()));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

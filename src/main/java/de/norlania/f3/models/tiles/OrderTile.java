/*
 * Order tile with the same selection rules as LogisticsOrderTile, except that a paused Taetigkeit
 * screen contributes BildseiteWawiBestellungNorlaniaListeFragment. A BadgeKundeProvider screen
 * with a known customer adds the "bestellungen" history, with kein_verlauf_vorhanden_bestellung as
 * the empty-history text. If no fragment results, the call throws. When both fragments are
 * present, BaseTile shows only the first one, the Taetigkeit list.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteVerlaufFragment2;
import de.norlania.f3.fragments.BildseiteWawiBestellungNorlaniaListeFragment;
import de.norlania.f3.models.Kunde;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OrderTile extends BaseTile {

    public static final Companion Companion = new Companion(null);

    public OrderTile(String title) {
        super(R.drawable.icon_desktop_bestellung, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList fragments = new ArrayList();
        // A screen that is a Taetigkeit source but not paused skips this branch and relies on the
        // customer check below.
        if (bildseiteActivity instanceof BadgeTaetigkeitSource && bildseiteActivity.isPaused()) {
            fragments.add(BildseiteWawiBestellungNorlaniaListeFragment.newInstance(((BadgeTaetigkeitSource) bildseiteActivity).getTaetigkeit()));
        }
        // Kunde.UNBEKANNTER_KUNDE gets no history, because it has no real order record to list.
        if (bildseiteActivity instanceof BadgeKundeProvider && !Intrinsics.areEqual(Kunde.UNBEKANNTER_KUNDE, ((BadgeKundeProvider) bildseiteActivity).getKunde())) {
            fragments.add(BildseiteVerlaufFragment2.newInstance("bestellungen", ((BadgeKundeProvider) bildseiteActivity).getKunde(), null, R.string.kein_verlauf_vorhanden_bestellung));
        }
        // Example: an unpaused screen showing the unknown customer adds nothing here and ends in
        // the exception.
        if (fragments.isEmpty()) {
            throw new IllegalStateException(Intrinsics.stringPlus("Wawi-Bestellungen nur in BildseiteTaetigkeitActivity, BildseiteKundenakteActivity und ZfK erlaubt, Ist: ", bildseiteActivity.getClass().getSimpleName()));
        }
        return fragments;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

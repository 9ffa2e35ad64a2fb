/*
 * Logistics-order tile that collects up to two fragments from what the hosting screen offers. It
 * adds an order fragment for the current Taetigkeit when the screen is a BadgeTaetigkeitSource and
 * is paused. It adds an order history for a known customer when the screen is a
 * BadgeKundeProvider. If neither applies, it throws and names the activity class.
 * BaseTile.showInActivity displays only the first entry, so the order fragment wins when both are
 * present.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteVerlaufFragment2;
import de.norlania.f3.fragments.WawiLogistikerBestellungFragment;
import de.norlania.f3.models.Kunde;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LogisticsOrderTile extends BaseTile {

    public static final Companion Companion = new Companion(null);

    public LogisticsOrderTile(String title) {
        super(R.drawable.icon_desktop_logistiker_bestellung, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList fragments = new ArrayList();
        // Both conditions must hold; a Taetigkeit screen that is not paused contributes nothing
        // here.
        if (bildseiteActivity instanceof BadgeTaetigkeitSource && bildseiteActivity.isPaused()) {
            fragments.add(WawiLogistikerBestellungFragment.newInstance(((BadgeTaetigkeitSource) bildseiteActivity).getTaetigkeit()));
        }
        if (bildseiteActivity instanceof BadgeKundeProvider && !Intrinsics.areEqual(Kunde.UNBEKANNTER_KUNDE, ((BadgeKundeProvider) bildseiteActivity).getKunde())) {
            fragments.add(BildseiteVerlaufFragment2.newInstance("bestellungen", ((BadgeKundeProvider) bildseiteActivity).getKunde(), null, R.string.kein_verlauf_vorhanden_bestellung));
        }
        // An empty list is treated as misuse and throws, unlike AbgabeTile, which quietly returns
        // nothing.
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

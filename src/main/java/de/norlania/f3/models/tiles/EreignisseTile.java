/*
 * Tile that opens the counselling and prophylaxis view for the customer of the current screen. It
 * works only in activities that implement BadgeKundeProvider, and it is always marked restricted.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BeratungProphylaxeFragment;
import de.norlania.f3.models.Kunde;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class EreignisseTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Fixed serialVersionUID for the Serializable tile hierarchy.
     */
    private static final long serialVersionUID = -1337751678553824163L;

    public EreignisseTile(String title) {
        super(R.drawable.icon_desktop_ereignisse, title);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        ArrayList fragments = new ArrayList();
        // Only activities that provide a customer are accepted; any other activity falls through
        // to the exception below.
        if (bildseiteActivity instanceof BadgeKundeProvider) {
            BeratungProphylaxeFragment.Factory factory = BeratungProphylaxeFragment.Companion;
            Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
            Intrinsics.checkNotNullExpressionValue(kunde, "bildseiteActivity.kunde()");
            // The returned list holds exactly one fragment, built from that customer.
            fragments.add(factory.create(kunde));
            return fragments;
        }
        // The message names the simple class of the rejected activity, so the failing screen can
        // be identified from logs.
        throw new IllegalStateException(Intrinsics.stringPlus("Beratung & Prophylaxe nur mit Kundenbezug erlaubt, Ist: ", bildseiteActivity.getClass().getSimpleName()));
    }

    @Override
    public boolean isRestricted() {
        // Unconditionally true for this tile.
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

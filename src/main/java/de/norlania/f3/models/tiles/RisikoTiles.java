/*
 * Provides the detail and history fragments for one risk of one customer. Both fragments are built
 * from the risk's id and the same customer given at construction, in a fixed order.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.fragments.BildseiteVerlaufFragment;
import de.norlania.f3.fragments.HeaderSpaceFragment;
import de.norlania.f3.fragments.RisikoDetailsFragment;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Risiko;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RisikoTiles implements TileProvider {
    public static final Companion COMPANION = new Companion(null);
    private final Kunde kunde;
    private final Risiko risiko;

    public RisikoTiles(Risiko risiko, Kunde kunde) {
        Intrinsics.checkNotNullParameter(risiko, "risiko");
        Intrinsics.checkNotNullParameter(kunde, "kunde");
        this.risiko = risiko;
        this.kunde = kunde;
    }

    @Override // de.norlania.f3.models.tiles.TileProvider
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        // Two fixed slots: index 0 holds details and index 1 holds history.
        HeaderSpaceFragment[] fragments = new HeaderSpaceFragment[2];
        RisikoDetailsFragment.Companion companion = RisikoDetailsFragment.Companion;
        Long id = this.risiko.id();
        // Throws if the risk has no id, so only risks that carry one can be shown.
        Intrinsics.checkNotNull(id);
        fragments[0] = companion.newInstance(id.longValue(), this.kunde);
        // This companion field is lower-case, unlike the other fragment factories.
        BildseiteVerlaufFragment.Companion companion2 = BildseiteVerlaufFragment.companion;
        Long id2 = this.risiko.id();
        Intrinsics.checkNotNull(id2);
        // The history uses the same risk id and customer as the details fragment.
        fragments[1] = companion2.newInstance(id2.longValue(), this.kunde);
        // The list keeps the array order, details first.
        return CollectionsKt.listOf(fragments);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

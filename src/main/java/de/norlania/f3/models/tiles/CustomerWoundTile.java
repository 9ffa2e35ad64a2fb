/*
 * Tile provider for one wound of one customer; it does not extend BaseTile and so has no icon or
 * title here. It always produces a WundDetailsFragment for the wound's id. It adds an attachments
 * fragment only when the customer is neither the shared unknown-customer value nor a
 * NeuErfassterKunde.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.fragments.WundDetailsFragment;
import de.norlania.f3.fragments.BildseiteWunddokuAnhaengeFragment;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Wunde;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomerWoundTile implements TileProvider {

    public static final Companion Companion = new Companion(null);
    private final Kunde customer;
    private final Wunde wound;

    public CustomerWoundTile(Kunde kunde, Wunde wunde) {
        this.customer = kunde;
        this.wound = wunde;
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList fragments = new ArrayList();
        WundDetailsFragment.Companion companion = WundDetailsFragment.Companion;
        Kunde kunde = this.customer;
        Number woundId = this.wound.id();
        // A wound without an id throws here instead of reaching longValue.
        Intrinsics.checkNotNull(woundId);
        fragments.add(companion.newInstance(kunde, woundId.longValue()));
        // Example: for Kunde.UNBEKANNTER_KUNDE the list holds only the details fragment, while for
        // a stored customer it holds the details first and then the attachments.
        if (!Intrinsics.areEqual(Kunde.UNBEKANNTER_KUNDE, this.customer) && !(this.customer instanceof NeuErfassterKunde)) {
            fragments.add(BildseiteWunddokuAnhaengeFragment.Companion.newInstance(this.customer, this.wound));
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

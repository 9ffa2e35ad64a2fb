/*
 * Provides the detail and attachment fragments for one structured information collection. It holds
 * the collection given at construction and builds both fragments from it each time fragments are
 * requested.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.fragments.BildseiteSisDetailsFragment;
import de.norlania.f3.fragments.HeaderSpaceFragment;
import de.norlania.f3.fragments.SisAnhaengeFragment;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class InformationsSammlungTiles implements TileProvider {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Required and never reassigned; both fragments are built from this same instance.
     */
    private final StrukturierteInformationsSammlung informationsSammlung;

    public InformationsSammlungTiles(StrukturierteInformationsSammlung sis) {
        Intrinsics.checkNotNullParameter(sis, "sis");
        this.informationsSammlung = sis;
    }

    @Override // de.norlania.f3.models.tiles.TileProvider
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        BildseiteSisDetailsFragment.Companion companion = BildseiteSisDetailsFragment.Companion;
        // Order matters to the host: the details fragment comes first and the attachments fragment
        // second; the activity argument is only null-checked.
        return CollectionsKt.listOf(new HeaderSpaceFragment[]{companion.newInstance(this.informationsSammlung), SisAnhaengeFragment.Companion.create(this.informationsSammlung)});
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

/*
 * Remove-customer tile that always returns one KundeEntfernenFragment. It passes the Taetigkeit id
 * when the screen is a BildseiteTaetigkeitActivity, and null on any other screen.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.KundeEntfernenFragment;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RemoveCustomerTile extends BaseTile {

    public static final Companion Companion = new Companion(null);

    public RemoveCustomerTile(String title) {
        super(R.drawable.bildseite_kachel_kunde_entfernen, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        // Other screens cause no exception: the conditional yields null there, and that null
        // reaches KundeEntfernenFragment in place of an id.
        BildseiteTaetigkeitActivity activity = bildseiteActivity instanceof BildseiteTaetigkeitActivity ? (BildseiteTaetigkeitActivity)bildseiteActivity : null;
        return CollectionsKt.listOf(KundeEntfernenFragment.Companion.newInstance(activity == null ? null : activity.getTaetigkeitsId()));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

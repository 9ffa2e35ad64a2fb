/*
 * Tile for contact information. It shows a location contact fragment for WG activities and the
 * expenses fragment in every other case, with a background chosen by the caller.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteAuslagenFragment;
import de.norlania.f3.fragments.ContactLocationFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class KontaktinfoTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);

    public KontaktinfoTile(String title, int backgroundRes) {
        // Unlike the other tiles, the background is passed in rather than using the default
        // selector.
        super(R.drawable.kontaktinfo, title, backgroundRes);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        // The contact-location view requires an activity source whose activity is a WG; all other
        // activities, including those with no activity source, get the expenses fragment.
        return CollectionsKt.listOf(bildseiteActivity instanceof BadgeTaetigkeitSource && ((BadgeTaetigkeitSource) bildseiteActivity).getTaetigkeit().istWg() ? new ContactLocationFragment() : new BildseiteAuslagenFragment());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

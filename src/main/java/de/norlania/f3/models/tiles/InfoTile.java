/*
 * Tile that shows appointment or activity information for the current screen. It reads the
 * activity from the activity when the activity is a BadgeTaetigkeitSource, and chooses between the
 * appointment-info fragment and the activity preview based on the build type and the kind of
 * activity. The result holds at most one fragment and may be empty.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteWegezeitActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltTermininfoFragment;
import de.norlania.f3.fragments.TaetigkeitPreviewFragment;
import de.norlania.f3.models.Taetigkeit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class InfoTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);

    public InfoTile(String title) {
        super(R.drawable.icon_desktop_info, title);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        ArrayList fragments = new ArrayList();
        Taetigkeit taetigkeit = null;
        Fragment fragment = null;
        // Activities that are not a BadgeTaetigkeitSource leave taetigkeit null and go to the
        // travel-time check.
        BadgeTaetigkeitSource badgeTaetigkeitSource = bildseiteActivity instanceof BadgeTaetigkeitSource ? (BadgeTaetigkeitSource) bildseiteActivity : null;
        if (badgeTaetigkeitSource != null) {
            taetigkeit = badgeTaetigkeitSource.getTaetigkeit();
        }
        if (taetigkeit != null) {
            // The appointment-info fragment needs both a beta build and a care or WG activity; for
            // example, a care activity in a non-beta build gets the preview instead.
            if (NorlaniaApp.isBetaBuild() && (taetigkeit.istVersorgung() || taetigkeit.istWg())) {
                fragment = BildseiteInhaltTermininfoFragment.Companion.newInstance(true);
            } else {
                fragment = TaetigkeitPreviewFragment.Companion.create(true);
            }
        } else if (bildseiteActivity instanceof BildseiteWegezeitActivity) {
            fragment = TaetigkeitPreviewFragment.Companion.create(true);
        }
        // For any other activity without an activity record, nothing is added and an empty list is
        // returned.
        if (fragment != null) {
            fragments.add(fragment);
        }
        return fragments;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

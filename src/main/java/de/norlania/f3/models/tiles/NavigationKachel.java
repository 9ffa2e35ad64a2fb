/*
 * Supplies a tile with a single BildseiteNavigationFragment. That fragment gets the open
 * Taetigkeit of a DienstauftragView built from the app core when one is found, and is created
 * without a Taetigkeit otherwise.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteNavigationFragment;
import de.norlania.f3.models.views.DienstauftragView;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class NavigationKachel extends BaseTile {

    public static final Companion Companion = new Companion();
    private static final long serialVersionUID = -6495824038302384084L;

    public NavigationKachel(final String title) {
        super(R.drawable.bildseite_kachel_navigation, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        final List<Fragment> fragments = new ArrayList<>();
        try {
            // A new DienstauftragView is built from the core on every call, so each fragment list
            // reflects the state at that moment.
            final DienstauftragView dienstauftrag = new DienstauftragView(NorlaniaApp.getInstance().getCore());
            // A NoSuchElementException thrown anywhere in this block, by the view or by the
            // factory, leads to the no-argument fragment instead; other exceptions propagate.
            fragments.add(BildseiteNavigationFragment.Factory.create(dienstauftrag.getOffeneTaetigkeit()));
        }
        catch (NoSuchElementException ex) {
            // keine offene Taetigkeit
            fragments.add(BildseiteNavigationFragment.Factory.create());
        }
        return fragments;
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

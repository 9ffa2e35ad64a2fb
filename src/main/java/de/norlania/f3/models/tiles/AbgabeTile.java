/*
 * Desktop tile that, on a screen acting as BadgeTaetigkeitSource, builds one
 * WawiAbgabeListeFragment for that screen's Taetigkeit. On any other screen it returns an empty
 * list, which makes BaseTile.showInActivity do nothing.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.WawiAbgabeListeFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AbgabeTile extends BaseTile {

    public static final Companion Companion = new Companion(null);

    public AbgabeTile(String title) {
        super(R.drawable.icon_desktop_abgabe, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList fragments = new ArrayList();
        // The instanceof check guards the cast, so screens without a Taetigkeit source get an
        // empty list instead of an exception.
        if (bildseiteActivity instanceof BadgeTaetigkeitSource) {
            fragments.add(WawiAbgabeListeFragment.newInstance(((BadgeTaetigkeitSource) bildseiteActivity).getTaetigkeit()));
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

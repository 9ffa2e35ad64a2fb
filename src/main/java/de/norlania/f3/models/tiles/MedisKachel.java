/*
 * Supplies a tile with the medis drawable that shows a single, newly created
 * BildseiteInhaltMediplanFragment and reports itself as restricted.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltMediplanFragment;

import java.util.Collections;
import java.util.List;

public final class MedisKachel extends BaseTile {

    public static final Companion Companion = new Companion();
    private static final long serialVersionUID = -1142312837188599981L;

    public MedisKachel(String title) {
        super(R.drawable.icon_desktop_medis, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        // The activity is not read. Each call creates a new fragment without arguments, wrapped in
        // an immutable one-element list.
        return Collections.singletonList(new BildseiteInhaltMediplanFragment());
    }

    @Override
    public boolean isRestricted() {
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

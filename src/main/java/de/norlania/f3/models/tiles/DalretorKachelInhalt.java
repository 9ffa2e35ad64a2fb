package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.fragments.BildseiteDalretorDetailsFragment;
import de.norlania.mediplan.models.dalretor.Dalretor;

import java.util.Collections;
import java.util.List;

/**
 * Content provider for a single Dalretor, not a tile with an icon. It keeps the Dalretor it
 * was given for every later call.
 */
public final class DalretorKachelInhalt implements TileProvider {

    public static final Companion Companion = new Companion();
    private final Dalretor dalretor;

    public DalretorKachelInhalt(Dalretor dalretor) {
        this.dalretor = dalretor;
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        BildseiteDalretorDetailsFragment.Companion companion;

        companion = BildseiteDalretorDetailsFragment.Companion;
        // A new details fragment per call, in an immutable one-element list.
        return Collections.singletonList(companion.newInstance(this.dalretor));
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

/*
 * Provides content for one Notiz as a TileProvider, with no BaseTile icon or title. It shows a
 * PflegeberichtDetailsFragment for the note's id.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.fragments.PflegeberichtDetailsFragment;
import de.norlania.f3.models.cupboard.Notiz;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PflegeberichtKachelInhalt implements TileProvider {

    public static final Companion Companion = new Companion();
    private final Notiz notiz;

    public PflegeberichtKachelInhalt(Notiz pflegebericht) {
        this.notiz = pflegebericht;
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        PflegeberichtDetailsFragment.Companion companion = PflegeberichtDetailsFragment.Companion;
        Number number = this.notiz.id();
        // A null id fails here with a NullPointerException. Any Number is then reduced to a long,
        // so an Integer 42 becomes 42L.
        Objects.requireNonNull(number);
        return Collections.singletonList(companion.createInstance(number.longValue()));
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

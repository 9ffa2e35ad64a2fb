/*
 * Supplies a tile that shows one PflegeberatungFragment3 and works only inside an activity that
 * supplies a customer.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.HeaderSpaceFragment;
import de.norlania.f3.fragments.PflegeberatungFragment3;

import java.util.Collections;
import java.util.List;

public final class PflegeberatungKachel extends BaseTile {

    public static final Companion Companion = new Companion();

    public PflegeberatungKachel(String title) {
        super(R.drawable.icon_desktop_pflegeberatung, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        // The customer is only checked for, never read, since the fragment is created without
        // arguments. Other activities get an IllegalStateException naming their class.
        if (!(bildseiteActivity instanceof BadgeKundeProvider)) {
            throw new IllegalStateException("Pflegeberatung nur mit Kundenbezug erlaubt, Ist: "+bildseiteActivity.getClass().getSimpleName());
        }

        return Collections.singletonList(PflegeberatungFragment3.Companion.create());
    }

    /**
     * Holds no state. The private constructor keeps the static Companion field its only instance.
     */
    public static final class Companion {
        private Companion() {
        }

    }
}

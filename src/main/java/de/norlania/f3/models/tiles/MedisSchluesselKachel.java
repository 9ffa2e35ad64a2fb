/*
 * Supplies a tile that shares the medis drawable with MedisKachel but shows one
 * BildseiteInhaltSchluesselMedisFragment set to the MEDIS content type.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltSchluesselMedisFragment;

import java.util.Collections;
import java.util.List;

public final class MedisSchluesselKachel extends BaseTile {

    public static final Companion Companion = new Companion();
    private static final long serialVersionUID = -1172322807358598287L;

    public MedisSchluesselKachel(String title) {
        super(R.drawable.icon_desktop_medis, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        // The activity is ignored. Each call builds one new fragment in a list that callers cannot
        // change.
        return Collections.singletonList(BildseiteInhaltSchluesselMedisFragment.newInstance(BildseiteInhaltSchluesselMedisFragment.ContentType.MEDIS));
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

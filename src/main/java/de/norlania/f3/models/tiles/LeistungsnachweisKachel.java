/*
 * Supplies a tile that shows one LeistungsnachweisFragment for the customer of the hosting
 * activity and reports itself as not restricted.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.LeistungsnachweisFragment;
import de.norlania.f3.models.Kunde;

import java.util.ArrayList;
import java.util.List;

public final class LeistungsnachweisKachel extends BaseTile {

    public static final Companion Companion = new Companion();
    private static final long serialVersionUID = -1443668467169203452L;

    public LeistungsnachweisKachel(String title) {
        super(R.drawable.bildseite_kachel_unterschrift, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        List<Fragment> fragments = new ArrayList<>();
        // The activity must supply a customer. Any other activity gets an IllegalStateException
        // naming its class before any fragment is built.
        if (!(bildseiteActivity instanceof BadgeKundeProvider)) {
            throw new IllegalStateException("Leistungsnachweis nur mit Kundenbezug erlaubt, Ist "+bildseiteActivity.getClass().getSimpleName());
        }

        LeistungsnachweisFragment.Companion companion = LeistungsnachweisFragment.Companion;
        // The customer is passed on as returned, without the unknown or newly recorded checks that
        // LeistungenKachel applies.
        Kunde kunde = ((BadgeKundeProvider)bildseiteActivity).getKunde();
        fragments.add(companion.newInstance(kunde));
        return fragments;
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

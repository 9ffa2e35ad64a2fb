/*
 * Customer-file tile that picks one customer-info fragment based on the customer of the hosting
 * screen, which must be a BadgeKundeProvider. A known customer gets
 * BildseiteInhaltKundeninfoFragment, filled with customer info looked up through the app core. An
 * unknown customer gets an input form while the activity is paused and a plain info fragment
 * otherwise.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltKundeninfoFragment;
import de.norlania.f3.fragments.CustomerInfoFragment;
import de.norlania.f3.fragments.KundeninfoEingabeFragment;
import de.norlania.f3.models.Kunde;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomerFileTile extends BaseTile {

    public static final Companion Companion = new Companion(null);

    /**
     * backgroundRes is the background drawable resource handed to BaseTile.
     */
    public CustomerFileTile(String title, int backgroundRes) {
        super(R.drawable.icon_desktop_kundenakte, title, backgroundRes);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList fragments = new ArrayList();
        if (!(bildseiteActivity instanceof BadgeKundeProvider)) {
            // Failing here keeps BaseTile.showInActivity from running on a screen without a
            // customer; the simple class name in the message identifies the calling activity.
            throw new IllegalStateException(Intrinsics.stringPlus("Kundeninfo ohne Kundenbezug angefordert!, Ist: ", bildseiteActivity.getClass().getSimpleName()));
        }
        Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
        // Cases: unknown and paused gives KundeninfoEingabeFragment; unknown and not paused gives
        // CustomerInfoFragment; any known customer gives BildseiteInhaltKundeninfoFragment.
        fragments.add(kunde.istUnbekannterKunde() ? (bildseiteActivity.isPaused() ? new KundeninfoEingabeFragment() : new CustomerInfoFragment()) : BildseiteInhaltKundeninfoFragment.newInstance(kunde, NorlaniaApp.getInstance().getCore().getCustomerInfo(kunde)));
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

/*
 * Tile for a customer's appointments, showing a list fragment and a calendar fragment. Before
 * creating either, it searches the child fragments of the current tab frame, so existing instances
 * are reused instead of duplicated. It then points the shared AppointmentCalendarController at the
 * customer's id and at both fragments through weak references, so the two views can be
 * coordinated. Works only for activities that provide a customer.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.AppointmentCalendarController;
import de.norlania.f3.fragments.BildseiteRahmenTabFragment;
import de.norlania.f3.fragments.BildseiteTerminkalenderFragment;
import de.norlania.f3.fragments.BildseiteTermineFragment;
import de.norlania.f3.fragments.HeaderSpaceFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class TermineTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Fixed serialVersionUID for the Serializable tile.
     */
    private static final long serialVersionUID = -1024515332996851311L;

    public TermineTile(String title) {
        super(R.drawable.icon_desktop_termine, title);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        if (bildseiteActivity instanceof BadgeKundeProvider) {
            // Reuse the list fragment already shown in the tab frame, if any
            BildseiteTermineFragment bildseiteTermineFragment = null;
            // Each step can be null (no tab frame, hence no manager), and a null at any point
            // skips the search.
            BildseiteRahmenTabFragment rahmenTabFragment = bildseiteActivity.findFragment(BildseiteRahmenTabFragment.class);
            FragmentManager fragmentManager = rahmenTabFragment == null ? null : rahmenTabFragment.getChildFragmentManager();
            Iterable<Fragment> fragments = fragmentManager == null ? null : fragmentManager.getFragments();
            if (fragments != null) {
                Iterator<Fragment> it = fragments.iterator();
                // Stops at the first matching fragment, so if several are present the earliest in
                // the manager's list wins.
                while (true) {
                    if (it.hasNext()) {
                        Fragment fragment = it.next();
                        if (fragment instanceof BildseiteTermineFragment) {
                            bildseiteTermineFragment = (BildseiteTermineFragment) fragment;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (bildseiteTermineFragment == null) {
                // Created only when no existing list fragment was found.
                bildseiteTermineFragment = BildseiteTermineFragment.Companion.newInstance();
            }
            // Same for the calendar fragment
            BildseiteTerminkalenderFragment bildseiteTerminkalenderFragment = null;
            // The tab frame is looked up again rather than reusing the first lookup; both searches
            // run on the same child fragments.
            BildseiteRahmenTabFragment rahmenTabFragment2 = bildseiteActivity.findFragment(BildseiteRahmenTabFragment.class);
            FragmentManager fragmentManager2 = rahmenTabFragment2 == null ? null : rahmenTabFragment2.getChildFragmentManager();
            Iterable<Fragment> fragments2 = fragmentManager2 == null ? null : fragmentManager2.getFragments();
            if (fragments2 != null) {
                Iterator<Fragment> it2 = fragments2.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        Fragment fragment2 = it2.next();
                        if (fragment2 instanceof BildseiteTerminkalenderFragment) {
                            bildseiteTerminkalenderFragment = (BildseiteTerminkalenderFragment) fragment2;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (bildseiteTerminkalenderFragment == null) {
                // Created only when no existing calendar fragment was found.
                bildseiteTerminkalenderFragment = BildseiteTerminkalenderFragment.factory.create();
            }
            // A single shared controller, so each call replaces the references set by the previous
            // one.
            AppointmentCalendarController appointmentCalendarController = AppointmentCalendarController.INSTANCE;
            // Weak references do not keep the customer id or the fragments from being garbage
            // collected, so the controller can find them cleared.
            appointmentCalendarController.setBackendIdRef(new WeakReference<>(((BadgeKundeProvider) bildseiteActivity).getKunde().getKid()));
            // Set before returning so the controller refers to exactly the fragments in the
            // returned list.
            appointmentCalendarController.setListFragmentRef(new WeakReference<>(bildseiteTermineFragment));
            appointmentCalendarController.setCalendarFragmentRef(new WeakReference<>(bildseiteTerminkalenderFragment));
            // List fragment first, calendar second.
            return CollectionsKt.listOf(new Fragment[]{bildseiteTermineFragment, bildseiteTerminkalenderFragment});
        }
        // Any activity without a customer reaches this line and throws.
        throw new IllegalStateException(Intrinsics.stringPlus("Termine nur mit Kundenbezug erlaubt, Ist: ", bildseiteActivity.getClass().getSimpleName()));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

/*
 * Wound-documentation tile with a caller-chosen icon that builds fragments from the customer of a
 * BadgeKundeProvider screen. createFragments picks an OK dialog for the unknown customer, the
 * wound documentation for a customer with wounds, and a photo history otherwise. On Taetigkeit
 * screens, a wound-photo fragment comes before the photo history. requestOpen asks the entry
 * service for an unread wound-change count, and WoundDocCallback writes that count into the
 * subtitle and reports whether it changed. isRestricted follows the woundDocumentation setting.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.fragments.BildseiteInhaltWundfotosFragment;
import de.norlania.f3.fragments.BildseiteWunddokuFragment;
import de.norlania.f3.fragments.PhotoHistoryFragment;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.core.AppSettings;
import app.core.EntryService;
import app.core.SessionService;
import app.helpers.WundeChecks;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WoundDocTile extends BaseTile {

    public static final Companion Companion = new Companion(null);
    private static final long serialVersionUID = -4418838940663796662L;

    /**
     * iconRes is the icon drawable resource handed to BaseTile.
     */
    public WoundDocTile(String title, int iconRes) {
        super(iconRes, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList fragments = new ArrayList();
        // Any other screen type is rejected with an exception naming its class, so the cast below
        // cannot fail.
        if (!(bildseiteActivity instanceof BadgeKundeProvider)) {
            throw new IllegalStateException(Intrinsics.stringPlus("Wunddoku ohne Kundenbezug angefordert!, Ist: ", bildseiteActivity.getClass().getSimpleName()));
        }
        Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
        Fragment fragment;
        if (Intrinsics.areEqual(kunde, Kunde.UNBEKANNTER_KUNDE)) {
            // A dialog as the first fragment makes BaseTile show it as a dialog instead of
            // replacing the container; Kachel.DismissListener is passed as its OK action.
            fragment = InfoDialogs.createOkDialogWithAction(bildseiteActivity, null, bildseiteActivity.getString(R.string.wunddoku_dialog_unbekannter_kunde), new Kachel.DismissListener());
        } else if (kunde != null) {
            if (WundeChecks.hasWunden(kunde)) {
                fragment = BildseiteWunddokuFragment.Companion.newInstance(kunde);
            } else {
                // On a Taetigkeit screen the list becomes wound photos first, then a history
                // created with false; elsewhere it holds only a history created with true.
                // BaseTile shows only the first entry.
                if (bildseiteActivity instanceof BadgeTaetigkeitSource) {
                    fragments.add(BildseiteInhaltWundfotosFragment.newInstance(kunde));
                    fragment = PhotoHistoryFragment.Companion.create(kunde, false);
                } else {
                    fragment = PhotoHistoryFragment.Companion.create(kunde, true);
                }
            }
        } else {
            // A null customer returns an empty list, which showInActivity treats as nothing to
            // open.
            return fragments;
        }
        fragments.add(fragment);
        return fragments;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void requestOpen(BildseiteActivity bildseiteActivity, Callback callback) {
        // If any step is missing (wrong screen type, core not ready, no employee, no employee id,
        // no entry service), the method returns quietly and the callback is never invoked.
        if (bildseiteActivity instanceof BadgeKundeProvider) {
            SessionService sessionService = NorlaniaApp.getCoreIfReady();
            Mitarbeiter mitarbeiter = sessionService == null ? null : sessionService.getEmployee();
            if (mitarbeiter != null) {
                String string = mitarbeiter.getMid();
                if (string != null) {
                    EntryService entryService = NorlaniaApp.getDialogHelper(bildseiteActivity);
                    if (entryService != null) {
                        // The employee id is wrapped in a BackendId, and the count is delivered to
                        // WoundDocCallback.
                        entryService.countUnreadWoundChanges(new BackendId(string), ((BadgeKundeProvider)(bildseiteActivity)).getKunde().getKid(), new WoundDocCallback(callback));
                    }
                }
            }
        }
    }

    /** Shows the received count as subtitle and tells the listener whether the subtitle changed. */
    private final class WoundDocCallback
        extends Lambda<Unit>
        implements Function1<Integer, Unit> {

        final Callback callback;

        WoundDocCallback(Callback callback) {
            super(1);
            this.callback = callback;
        }

        @Override
        public Unit invoke(Integer value) {
            int num = value.intValue();
            // Zero clears the subtitle; for example, a count of 3 becomes "3".
            String string = num == 0 ? null : String.valueOf(num);
            boolean changed = false;
            // Comparing first keeps changed false when the same count arrives twice, so the
            // callback reports only real subtitle changes.
            if (!Intrinsics.areEqual(getSubtitle(), string)) {
                setSubtitle(string);
                changed = true;
            }
            callback.onResult(changed);
            return Unit.INSTANCE;
        }
    }

    @Override
    public boolean isRestricted() {
        // Returns true when the woundDocumentation setting is enabled in the app configuration.
        return NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.woundDocumentation);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

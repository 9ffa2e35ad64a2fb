/*
 * Shows the picture page (Bildseite) while travel time (Wegezeit) is the current activity type.
 * Most of its state is read live from the app core: the settings flag istWegezeit drives header
 * height, subtitle and the reported Taetigkeit id through isPaused(). Tiles come from TileFilter
 * for WEGEZEIT. A vehicle picked in the car-selection fragment is passed to the kilometre fragment
 * on the desktop. The target time is taken from a planned open Taetigkeit of the current
 * Dienstauftrag.
 */
package de.norlania.f3.activities;

import android.content.Context;
import android.content.Intent;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.AbstractFahrtenbuchFahrzeugwahlFragment;
import de.norlania.f3.fragments.AbstractFahrtenbuchKilometerstandFragment;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.tiles.TileFilter;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.f3.models.views.DienstauftragView;

import app.core.SessionService;
import app.helpers.CinHelper;

import java.util.List;

public class BildseiteWegezeitActivity extends BildseiteActivity implements AbstractFahrtenbuchFahrzeugwahlFragment.OnCarSelectedListener, TaetigkeitsIdProvider {

    @Override
    public float getHeaderHeight() {
        // The small desktop header height applies only while the settings flag behind isPaused()
        // is set. Otherwise the result is 0 and no header space is reserved.
        return isPaused() ? getResources().getDimension(R.dimen.desktop_header_height_small) : 0;
    }

    @Override
    public final boolean hasOverlay() {
        return false;
    }

    private boolean isAnfahrtActive() {
        return false;
    }

    private TaetigkeitsId getWegezeitId() {
        return TaetigkeitsId.wegezeit();
    }

    @Override
    public final TaetigkeitsId getTaetigkeitsId() {
        // Both branches return TaetigkeitsId.wegezeit(), so callers get the travel-time id
        // whatever the pause state.
        if (isPaused() && isAnfahrtActive()) {
            return getWegezeitId();
        }
        return TaetigkeitsId.wegezeit();
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, BildseiteWegezeitActivity.class);
    }

    @Override
    protected final Pair<String, String> getTitleAndSubtitle() {
        // The title is the formatted employee name. The subtitle switches between the active and
        // inactive travel-time strings on the same settings flag.
        return new Pair<>(CinHelper.formatName(NorlaniaApp.getInstance().getCore().getEmployee()),
                getString(isPaused() ? R.string.toolbar_bildseite_wegezeit : R.string.toolbar_bildseite_wegezeit_inaktiv));
    }

    @Override
    public final TaetigkeitsTyp getActivityType() {
        return TaetigkeitsTyp.WEGEZEIT;
    }

    @Override
    public final boolean isPaused() {
        // Reads istWegezeit from the shared settings on every call. The result is never cached, so
        // the header, subtitle and id follow changes made elsewhere.
        return NorlaniaApp.getInstance().getCore().getSettings().istWegezeit();
    }

    @Override
    public final void onCarSelected(final Katalogeintrag katalogeintrag) {
        // The kilometre fragment is looked up by the tag "DESKTOP_ITEM". If nothing has that tag,
        // or it is another fragment type, the selected vehicle is dropped without effect.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("DESKTOP_ITEM");
        if ((fragment != null) && (fragment instanceof AbstractFahrtenbuchKilometerstandFragment)) {
            final AbstractFahrtenbuchKilometerstandFragment kmStandFragment = (AbstractFahrtenbuchKilometerstandFragment) fragment;
            kmStandFragment.setSelectedVehicle(katalogeintrag);
        }
    }

    @Override
    public final List<TileType> getItems() {
        return TileFilter.INSTANCE.tilesForType(TaetigkeitsTyp.WEGEZEIT);
    }

    @Override
    protected final void addInitialContent() {
        // Opens the Bildseite with -1, the same argument the customer-time screen passes.
        openBildseite(-1);
    }

    @Override
    public final String getScreenName() {
        return "BildseiteWegezeitActivity";
    }

    @Override
    public final int getTargetTimeMinutes() {
        // anfahrtsdauer of a planned open Taetigkeit, otherwise -1
        final SessionService core = NorlaniaApp.getInstance().getCore();
        // The view is rebuilt from the core on each call, so the answer reflects the session state
        // at that moment.
        final DienstauftragView dienstauftrag = new DienstauftragView(core);
        // Minutes come only from another open Taetigkeit whose tid is planned. With no other open
        // Taetigkeit, or an open one that is not planned, the method falls through to -1.
        if (dienstauftrag.hasOtherOffeneTaetigkeit()) {
            final Taetigkeit anfahrt = dienstauftrag.getOffeneTaetigkeit();
            if (anfahrt.tid.istGeplant()) {
                return anfahrt.anfahrtsdauer;
            }
        }
        return -1;
    }

}

/*
 * Abstract base for the picture-page activities: static helpers recompute tile badges from session
 * counts, and instance methods build the header image, push the frame fragment and open the
 * multi-step tab dialog. The frame fragment is always stored under the tag
 * "BildseiteRahmenFragment", and both getBildseiteFragment and the dialog height logic look it up
 * by that tag. Back handling first runs the registered cleanup listeners, then either finishes the
 * activity or defers to the base class. When the subclass reports isPaused(), onCreateContent
 * creates a ClockTicker from the last booking time, and onPause stops it.
 */
package de.norlania.f3.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.SessionService;
import app.ticker.ClockTicker;
import app.helpers.ActionBarStyler;
import app.helpers.ExtensionsKt;
import app.log.Logger;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteRahmenDesktopFragment;
import de.norlania.f3.fragments.BildseiteRahmenFragment;
import de.norlania.f3.fragments.WizardStepFragment;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.tiles.Kachel;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.f3.view.MultiStepDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BildseiteActivity extends BaseActivity {
    /**
     * Stays null unless onCreateContent ran while isPaused() was true; it is created once and then
     * reused across later onCreateContent calls, so callers of getTrackingSession must handle
     * null.
     */
    protected ClockTicker trackingSession;
    /**
     * Each listener runs in insertion order, and the list is cleared on every back press that gets
     * past the modal check in handleBack, so a listener fires at most once.
     */
    private final List<CleanupListener> cleanupCallbacks = new ArrayList<>();
    /**
     * Guards against opening a second tab dialog. It is set when a dialog is shown and reset by
     * that dialog's result callback or by onResume.
     */
    private boolean tabsOpen = false;
    private boolean headerVisible = false;
    private boolean footerVisible = false;

    public interface CleanupListener {
        void onCleanup();
    }

    protected BildseiteActivity() {
        super(AppTask.BILDSEITE, R.layout.activity_empty_container);
    }

    /**
     * Badge is the number of measures for this employee and customer, plus one when the customer's
     * measure planning has an evaluation due; for example, 2 measures and a due evaluation give
     * "3". A total of zero gives a null subtitle, meaning no badge. Returns true only when the
     * subtitle actually changed, and clears it when the core is not initialized. The customer must
     * be non-null once the core is up.
     */
    public static boolean updateMeasureBadge(Kachel tile, Kunde kunde) {
        String badgeValue = null;
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            SessionService core = NorlaniaApp.getInstance().getCore();
            String mid = core.getEmployee().getMid();
            int measures = core.getMessageFactory().countMassnahmen(new BackendId(mid), kunde.getKid());
            Massnahmenplanung planung = core.getMessageFactory().findMassnahmenplanungByKunde(kunde.getKundenId());
            if (planung != null && planung.evaluationFällig()) {
                measures++;
            }
            if (measures != 0) {
                badgeValue = String.valueOf(measures);
            }
            // Objects.equals also covers null on either side, so going from no badge to no badge
            // reports no change.
            if (!Objects.equals(tile.getSubtitle(), badgeValue)) {
                tile.setSubtitle(badgeValue);
                return true;
            }
        } else if (tile.getSubtitle() != null) {
            tile.setSubtitle(null);
            return true;
        }
        return false;
    }

    /**
     * Unlike the other badge helpers, a zero count is written as the string "0" rather than null.
     * The value stays "" when the core is not initialized, when the customer is null for the two
     * customer-specific types, or for any other note type.
     */
    public static boolean updateNoteBadge(Kachel tile, Kunde kunde, Notiz.Type noteType) {
        String value = "";
        int number;
        switch (noteType) {
            case PFLEGEBERICHT:
                if (NorlaniaApp.getInstance().isCoreInitialized() && kunde != null) {
                    SessionService core = NorlaniaApp.getInstance().getCore();
                    number = core.getMessageFactory().countUngelesenePflegeberichte(new BackendId(core.getEmployee().getMid()), kunde.getKid());
                    value = String.valueOf(number);
                }
                break;
            case EREIGNIS:
                if (NorlaniaApp.getInstance().isCoreInitialized() && kunde != null) {
                    SessionService core = NorlaniaApp.getInstance().getCore();
                    number = core.getMessageFactory().countUngeleseneEreignisse(new BackendId(core.getEmployee().getMid()), kunde.getKid());
                    value = String.valueOf(number);
                }
                break;
            // The handover book is counted per area of the current order rather than per customer,
            // so this case does not need a customer.
            case ÜBERGABEBUCH:
                if (NorlaniaApp.getInstance().isCoreInitialized()) {
                    SessionService core = NorlaniaApp.getInstance().getCore();
                    BackendId bereichId = new BackendId(core.getOrder().bereich.id);
                    number = core.getMessageFactory().countUebergaben(new BackendId(core.getEmployee().getMid()), bereichId);
                    value = String.valueOf(number);
                }
                break;
            default:
                break;
        }
        // a tile without a badge counts as "0"
        if (!Objects.equals(value, tile.getSubtitle() == null ? "0" : tile.getSubtitle())) {
            tile.setSubtitle(value);
            return true;
        }
        return false;
    }

    /**
     * Badge is the number of the customer's structured information collections whose evaluation is
     * due, with null entries skipped. Zero gives a null subtitle, and the return value says
     * whether the subtitle changed.
     */
    public static boolean updateInfoBadge(Kachel tile, Kunde kunde) {
        String badgeValue = null;
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            int offen = 0;
            for (StrukturierteInformationsSammlung it : NorlaniaApp.getInstance().getCore().getMessageFactory().listSammlungenByKunde(kunde.getKundenId())) {
                if (it != null && it.evaluationFällig()) {
                    offen++;
                }
            }
            if (offen != 0) {
                badgeValue = String.valueOf(offen);
            }
            if (!Objects.equals(tile.getSubtitle(), badgeValue)) {
                tile.setSubtitle(badgeValue);
                return true;
            }
        } else if (tile.getSubtitle() != null) {
            tile.setSubtitle(null);
            return true;
        }
        return false;
    }

    protected abstract androidx.core.util.Pair<String, String> getTitleAndSubtitle();

    public final ClockTicker getTrackingSession() {
        return this.trackingSession;
    }

    protected int headerImageIdFor(TaetigkeitsTyp typeOfWork) {
        return getHeaderImageId(typeOfWork, false);
    }

    /**
     * The coloured image is chosen only when isPaused() is true and forceGrey is false; every
     * other combination gives the grey variant. VERSORGUNG and WG share the care image, and any
     * type not listed falls back to the "sonstige" pair.
     */
    protected int getHeaderImageId(TaetigkeitsTyp typeOfWork, boolean forceGrey) {
        switch (typeOfWork) {
            case VERSORGUNG:
            case WG:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_pflege : R.drawable.bildseite_kopf_pflege_grau;
            case BUERO:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_buero : R.drawable.bildseite_kopf_buero_grau;
            case ARZT:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_arzt : R.drawable.bildseite_kopf_arzt_grau;
            case APOTHEKE:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_apotheke : R.drawable.bildseite_kopf_apotheke_grau;
            case PAUSE:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_pause : R.drawable.bildseite_kopf_pause_grau;
            case WEGEZEIT:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_wegezeit : R.drawable.bildseite_kopf_wegezeit_grau;
            default:
                return (isPaused() && !forceGrey) ? R.drawable.bildseite_kopf_sonstige : R.drawable.bildseite_kopf_sonstige_grau;
        }
    }

    /**
     * overridePendingTransition has to follow finish() to take effect.
     */
    public final void finishWithResult(boolean restartKiosk) {
        Intent result = new Intent();
        result.putExtra("RetainKiosk", restartKiosk);
        // The caller receives RESULT_OK with a boolean "RetainKiosk" extra taken from
        // restartKiosk.
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(0, R.anim.zoom_bilderseite_zu_strasse);
    }

    public final BildseiteRahmenFragment getBildseiteFragment() {
        // Returns null when no fragment carries the tag or when the tagged fragment is of another
        // type.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("BildseiteRahmenFragment");
        return fragment instanceof BildseiteRahmenFragment ? (BildseiteRahmenFragment) fragment : null;
    }

    /**
     * Returns the first fragment, in the fragment manager's list order, that is an instance of
     * clazz or of one of its subclasses, or null if none matches. The cast is unchecked but backed
     * by the isInstance test.
     */
    public final <T extends BildseiteRahmenFragment> T findFragment(Class<T> clazz) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && clazz.isInstance(fragment)) { // also a subclass: callers look for BildseiteRahmenOkDoneBarFragment (abstract)
                return (T) fragment;
            }
        }
        return null;
    }

    public boolean isHeaderVisible() {
        return this.headerVisible;
    }

    public boolean isFooterVisible() {
        return this.footerVisible;
    }

    @Override
    public void handleBack() {
        // While modal or disabled, the back press is dropped completely, and the cleanup listeners
        // are not run.
        if (isModalOrDisabled()) {
            return;
        }
        for (CleanupListener listener : this.cleanupCallbacks) {
            listener.onCleanup();
        }
        this.cleanupCallbacks.clear();
        // With only the picture page on the back stack, the activity is finished instead of
        // popping that entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.handleBack();
        }
    }

    public abstract float getHeaderHeight();

    @SuppressLint({"InflateParams"})
    public final void setupTitleView(ActionBar actionbar, boolean useNewActionBar) {
        if (useNewActionBar) {
            actionbar.setDisplayShowCustomEnabled(true);
            // Inflating with a null parent drops layout parameters from the root; this is the lint
            // warning suppressed above.
            View titleView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            TextView titleTextView = titleView.findViewById(R.id.actionbar_title);
            titleTextView.setText(actionbar.getTitle());
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BildseiteActivity.this.onBackPressed();
                }
            });
            actionbar.setCustomView(titleView);
            return;
        }
        actionbar.setDisplayShowCustomEnabled(false);
    }

    public final void putHeaderImage(BildseiteRahmenFragment fragment) {
        // A fresh Bundle replaces any earlier arguments of the fragment. pushBildseiteFragment
        // relies on this bundle existing when it reads getArguments().
        Bundle args = new Bundle();
        args.putInt("ARG_HEADER_IMAGE_ID", headerImageIdFor(getActivityType()));
        fragment.setArguments(args);
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public void applyActionBarStyle(boolean forceNoSplit) {
        ActionBar actionBar = getDefaultActionBar(true);
        // The plain action bar background is set only while paused and at the root picture page.
        if (isPaused() && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg));
        }
        androidx.core.util.Pair<String, String> titleAndSubtitle = getTitleAndSubtitle();
        // forceNoSplit shows the title alone and clears the subtitle; otherwise both are set and
        // the custom title view is switched off.
        if (forceNoSplit) {
            ActionBarStyler.setTitle(actionBar, titleAndSubtitle.first);
            ActionBarStyler.setSubtitle(actionBar, null);
            return;
        }
        ActionBarStyler.setTitles(actionBar, titleAndSubtitle.first, titleAndSubtitle.second, true);
        setupTitleView(actionBar, false);
    }

    public final void showTabsWithBundle(List<WizardStepFragment> tabs, String fragmentTag, boolean onlyWhenTabsAvailable, boolean forceNoTabOffset, Bundle bundle, MultiStepDialogFragment.ResultListener resultListener) {
        showTabsFull(tabs, fragmentTag, onlyWhenTabsAvailable, forceNoTabOffset, false, bundle, resultListener);
    }

    public final void showTabs(List<WizardStepFragment> tabs, String fragmentTag, boolean onlyWhenTabsAvailable, boolean forceNoTabOffset, MultiStepDialogFragment.ResultListener listener) {
        showTabsFull(tabs, fragmentTag, onlyWhenTabsAvailable, forceNoTabOffset, false, null, listener);
    }

    @Override
    public boolean isInputBlocked() {
        return super.isInputBlocked();
    }

    /**
     * Dialog height is the real screen height minus the navigation bar (only when subtracted),
     * minus the tab strip's top, plus the tab offset and header offset. For example, with a height
     * of 2000, a subtracted bar of 100, a strip top of 600, a dimension of 48 with a strip height
     * of 40 (offset 8) and no header offset, the height is 2000 - 100 - 600 + 8 = 1308.
     */
    public void showTabsFull(List<WizardStepFragment> tabs, String fragmentTag, boolean onlyWhenTabsAvailable, boolean forceNoTabOffset, boolean ignoreTabOffset, Bundle bundle, final MultiStepDialogFragment.ResultListener resultListener) {
        int heightToSubtract;
        View anchorView = getDelegate().findViewById(R.id.tabstrip);
        // Does nothing when the layout has no tab strip or a dialog is already open.
        if (anchorView != null && !this.tabsOpen) {
            this.tabsOpen = true;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            BildseiteRahmenFragment bildseite = getBildseiteFragment();
            int headerOffset = 0;
            // The header offset adds the frame fragment's header scroll range and this activity's
            // header height. It is skipped when no frame fragment is found or forceNoTabOffset is
            // set.
            if (bildseite != null && !forceNoTabOffset) {
                headerOffset = bildseite.getHeaderScrollRange() + ((int) getHeaderHeight());
            }
            int tabOffset = 0;
            if (!ignoreTabOffset) {
                tabOffset = getResources().getDimensionPixelSize(R.dimen.multi_step_dialog_tab_offset) - anchorView.getHeight();
            }
            boolean noPermanentMenuKey = !ViewConfiguration.get(this).hasPermanentMenuKey();
            int navigationBarHeight = ExtensionsKt.getNavigationBarHeight(this);
            // the navigation bar is either taken off the dialog height or added as bottom padding
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && noPermanentMenuKey) {
                heightToSubtract = navigationBarHeight;
            } else {
                heightToSubtract = 0;
            }
            int bottomPadding = 0;
            if (heightToSubtract == 0) {
                bottomPadding = navigationBarHeight;
            }
            // The wrapped listener forwards the result first and then reopens the guard, so a null
            // caller listener still lets later dialogs open.
            new MultiStepDialogFragment(tabs, ((metrics.heightPixels - heightToSubtract) - location[1]) + tabOffset + headerOffset, bottomPadding, new MultiStepDialogFragment.ResultListener() {
                @Override
                public void onResult(boolean saved, Bundle result) {
                    if (resultListener != null) {
                        resultListener.onResult(saved, result);
                    }
                    BildseiteActivity.this.tabsOpen = false;
                }
            }, onlyWhenTabsAvailable, ignoreTabOffset, bundle).show(getSupportFragmentManager(), fragmentTag);
        }
    }

    public final void showTabsDialog(List<WizardStepFragment> tabs, String fragmentTag, boolean onlyWhenTabsAvailable, boolean forceNoTabOffset, boolean ignoreTabOffset, MultiStepDialogFragment.ResultListener resultListener) {
        showTabsFull(tabs, fragmentTag, onlyWhenTabsAvailable, forceNoTabOffset, ignoreTabOffset, null, resultListener);
    }

    public abstract int getTargetTimeMinutes();

    public abstract List<TileType> getItems();

    protected final void openBildseite(int transition) {
        pushBildseiteFragment(transition, false);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Initial content is added only when the back stack is empty, so a recreated activity with
        // a restored back stack does not get it twice.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            addInitialContent();
        }
        if (isPaused()) {
            Logger.getLogger().debug(7, getScreenName(), "Wiedereinstieg in laufende Tätigkeit");
            // Re-entering a running task starts the ticker from the last booking time in the
            // settings. This needs an initialized core.
            long startTime = NorlaniaApp.getInstance().getCore().getSettings().getLetzteBuchung();
            if (this.trackingSession == null) {
                this.trackingSession = new ClockTicker(startTime);
            }
        }
    }

    /**
     * Shows the picture page; a transition of -1 zooms in from the middle of the picture.
     */
    protected final void pushBildseiteFragment(int transition, boolean resumeLastKioskTab) {
        // The fragment replaces the container and is pushed onto the back stack under the same tag
        // name that getBildseiteFragment looks for.
        BildseiteRahmenDesktopFragment newFragment = BildseiteRahmenDesktopFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        putHeaderImage(newFragment);
        Bundle args = newFragment.getArguments();
        args.putBoolean("ZFK_FORTSETZEN", resumeLastKioskTab);
        newFragment.setArguments(args);
        transaction.replace(R.id.container, newFragment, "BildseiteRahmenFragment");
        transaction.addToBackStack("BildseiteRahmenFragment");
        // Any value other than -1 is passed unchanged to setTransition as a standard fragment
        // transition.
        if (transition == -1) {
            transaction.setCustomAnimations(R.anim.zoom_aus_bildmitte, R.anim.dim);
        } else {
            transaction.setTransition(transition);
        }
        transaction.commit();
    }

    protected abstract void addInitialContent();

    public abstract TaetigkeitsTyp getActivityType();

    public abstract boolean hasOverlay();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to each attached fragment, skipping null entries.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, by acting as back; every other item returns false
        // without reaching the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ticker is stopped here, but onResume does not restart it.
        ClockTicker clockTicker = this.trackingSession;
        if (clockTicker != null) {
            clockTicker.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the dialog guard on return, so a dialog that ended without its result callback
        // cannot block new ones.
        this.tabsOpen = false;
    }

    public abstract boolean isPaused();
}

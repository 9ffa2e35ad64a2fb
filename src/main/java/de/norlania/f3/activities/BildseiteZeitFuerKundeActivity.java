/*
 * Shows the picture page during an interruption (Unterbrechung) of a customer's Taetigkeit.
 * Callers build the intent with createBeginnIntent or createResumeIntent, which carry the
 * serialized Unterbrechung. onCreateContent restores it, resolves the customer and, when
 * beginning, stores it and starts a ClockTicker. Most getters read from unterbrechung, so they
 * rely on onCreateContent having set it first. The action bar pulses between two colour pairs
 * while the menu is inactive; updateActionBarPulse re-decides this on start, on style changes and
 * on back-stack changes, and the lifecycle callbacks pause, resume or cancel the animators. While
 * warnOnExit is set, back shows a warning dialog instead of leaving.
 */
package de.norlania.f3.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.f3.activities.badgeevents.TaetigkeitsTypProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.fragments.BildseiteInhaltDesktopFragment;
import de.norlania.f3.fragments.AbstractTaetigkeitBeendenFragment;
import de.norlania.f3.fragments.TaetigkeitEndeFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.tiles.TileFilter;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.f3.view.BlauesMenue;

import app.core.SessionService;
import app.helpers.ActionBarStyler;
import app.helpers.AudioPlayer;
import app.ticker.ClockTicker;

import java.io.Serializable;
import java.util.List;

public class BildseiteZeitFuerKundeActivity extends BildseiteActivity implements
        BildseiteInhaltDesktopFragment.TaetigkeitCallbacks,
        BadgeKundeProvider,
        BadgeTaetigkeitSource,
        TaetigkeitsIdProvider, TaetigkeitsTypProvider {

    @Override
    public float getHeaderHeight() {
        return 0;
    }

    /**
     * Does nothing unless the default action bar view is a ViewGroup and a support action bar
     * exists. Each call either keeps a running pulse, starts a new one, or cancels the current
     * one.
     */
    private void updateActionBarPulse() {
        final View actionbar = findViewById(R.id.actionbar_default);
        if (actionbar instanceof ViewGroup) {
            final ViewGroup vActionbar = (ViewGroup) actionbar;
            // Children are dimmed to 0.2 alpha only while warnOnExit is set and the check on getSupportFragmentManager()
            // holds. In every other case they get full alpha.
            ActionBarStyler.setChildrenAlpha(vActionbar, (getSupportFragmentManager().getBackStackEntryCount() == 1) && warnOnExit ? 0.2f : 1.0f);
            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                // Pulsing is wanted only while the menu state is INAKTIV and the interrupted
                // Taetigkeit is not of type WG. Any other combination stops it.
                if ((getMenuState() == BlauesMenue.MenuState.INAKTIV) && (getTaetigkeitsTyp() != TaetigkeitsTyp.WG)) {
                    // A new pair is created only if there is none or the first animator is not
                    // started. Repeated calls during a pulse therefore do not restart it.
                    if ((pulseAnimators == null) || (pulseAnimators.first == null) || !pulseAnimators.first.isStarted()) {
                        final int colorFrom = ContextCompat.getColor(this,
                                R.color.unterbrechung_actionbar_bg_pulse_from);
                        final int colorTo = ContextCompat.getColor(this,
                                R.color.unterbrechung_actionbar_bg_pulse_to);
                        final int colorFromText = ContextCompat.getColor(this,
                                R.color.unterbrechung_actionbar_text_pulse_from);
                        final int colorToText = ContextCompat.getColor(this,
                                R.color.unterbrechung_actionbar_text_pulse_to);
                        // The pair holds two animators, both cancelled and paused together below.
                        // Their duration comes from the actionbar_pulse_duration_msec resource.
                        pulseAnimators = ActionBarStyler.animateColors(vActionbar, supportActionBar, colorFrom,
                                colorTo, colorFromText, colorToText,
                                getResources().getInteger(R.integer.actionbar_pulse_duration_msec));
                    }
                    // else: still animating
                } else {
                    // The pair is cancelled but kept. A cancelled ValueAnimator no longer reports
                    // isStarted(), so the next inactive state creates a fresh pair.
                    if (pulseAnimators != null) {
                        if (pulseAnimators.first != null) {
                            pulseAnimators.first.cancel();
                        }
                        if (pulseAnimators.second != null) {
                            pulseAnimators.second.cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to false and is changed only through setWarnOnExit. It decides both the back
     * behaviour in handleBack and the dimming of the action bar children.
     */
    private boolean warnOnExit;

    /**
     * Only the Unterbrechung and the begin flag go into the intent. The customer is later resolved
     * from unterbrechung.kid() in onCreateContent.
     */
    public static Intent createBeginnIntent(final Context context, Unterbrechung unterbrechung, Kunde kunde) {
        final Intent intent = new Intent(context, BildseiteZeitFuerKundeActivity.class);
        intent.putExtra("EXTRA_UNTERBRECHUNG", unterbrechung);
        intent.putExtra("EXTRA_BEGINNEN", true);
        return intent;
    }

    /**
     * No EXTRA_BEGINNEN is set, so onCreateContent reads false and neither stores the
     * Unterbrechung nor starts a ticker.
     */
    public static Intent createResumeIntent(final Context context, final Unterbrechung unterbrechung) {
        final Intent intent = new Intent(context, BildseiteZeitFuerKundeActivity.class);
        intent.putExtra("EXTRA_UNTERBRECHUNG", unterbrechung);
        return intent;
    }

    /**
     * Both fields are filled in onCreateContent from the intent; kunde may be the placeholder
     * UNBEKANNTER_KUNDE.
     */
    private Kunde kunde;
    private Unterbrechung unterbrechung;

    /**
     * Holds the two colour animators returned by ActionBarStyler. It stays null until the first
     * pulse and is reset to null in onDestroy.
     */
    private Pair<ValueAnimator, ValueAnimator> pulseAnimators;

    @Override
    public final boolean isTaetigkeitLaufend() {
        // True in every non-beta build. In a beta build it is true only when the interrupted
        // Taetigkeit is of type BUERO.
        return !NorlaniaApp.isBetaBuild() || getTaetigkeitsTyp() == TaetigkeitsTyp.BUERO;
    }

    @Override
    public final TaetigkeitsTyp getTaetigkeitsTyp() {
        // Looks up the interrupted Taetigkeit in the current order by its tid. This can differ
        // from getTaetigkeit(), which is the Taetigkeit held by the Unterbrechung itself.
        return NorlaniaApp.getInstance().getCore().getOrder().tätigkeit(unterbrechung.unterbrocheneTid()).ttyp;
    }

    @Override
    public final boolean isZeitFuerKundeAktiv() {
        // True only when every tile is done. An empty tile list gives true.
        for (final TileType item : getItems()) {
            if (!item.isDone(getTaetigkeit())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected final Pair<String, String> getTitleAndSubtitle() {
        final String subtitle = TaetigkeitHelper.bezeichnerKundeLang(kunde);
        // WG interruptions are titled with the group-member string and all others with the
        // interruption title. The subtitle is always the long customer label.
        final String title = getString((getTaetigkeitsTyp() == TaetigkeitsTyp.WG) ? R.string.allgemein_gruppenmitglied : R.string.actionbar_title_unterbrechung);
        return new Pair<>(title, subtitle);
    }

    @Override
    public final Taetigkeit getTaetigkeit() {
        return unterbrechung.tätigkeit();
    }

    @Override
    public final TaetigkeitsTyp getActivityType() {
        return getTaetigkeit().ttyp;
    }

    @Override
    public final boolean hasOverlay() {
        return false;
    }

    @Override
    public final Kunde getKunde() {
        return kunde;
    }

    @Override
    protected final int headerImageIdFor(final TaetigkeitsTyp ttyp) {
        // The same header image is used for every TaetigkeitsTyp.
        return R.drawable.bildseite_kopf_pflege;
    }

    public final void setWarnOnExit(final boolean warnOnExit) {
        this.warnOnExit = warnOnExit;
    }

    /**
     * A static nested class holds no reference to the activity. The OK button only closes the
     * dialog.
     */
    private static class DismissCallback implements InfoDialogFragment.ButtonCallback {
        @Override
        public final void onClick(androidx.fragment.app.DialogFragment dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public final void handleBack() {
        // While warnOnExit is set, back never leaves the screen. It shows a dialog whose
        // description gets the type-specific text through String.format, for example the pause
        // text for PAUSE.
        if (warnOnExit) {
            final String warningMessage;
            switch (getTaetigkeitsTyp()) {
                case VERSORGUNG:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zur_versorgung);
                    break;

                case BUERO:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zum_büro);
                    break;

                case PAUSE:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zur_pause);
                    break;

                case SONSTIGE_ZEIT:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zur_sonstigen_zeit);
                    break;

                case ARZT:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zum_arzt);
                    break;

                case APOTHEKE:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zur_apotheke);
                    break;

                case WG:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zur_wg);
                    break;

                case WEGEZEIT:
                    warningMessage = getString(R.string.zeit_fuer_kunden_beenden_warnung_zur_wegezeit);
                    break;


                // Types without a case leave the message null. Then no dialog is shown and the
                // back press has no visible effect.
                default:
                    warningMessage = null;
                    break;
            }
            if (warningMessage != null) {
                new InfoDialogFragment.Builder()//
                        .title(getString(R.string.zeit_fuer_kunden_beenden_warnung_title))//
                        .description(String.format(getString(R.string.zeit_fuer_kunden_beenden_warnung_description), warningMessage))//
                        .positiveButton(getString(R.string.allgemein_ok), new DismissCallback())//
                        .customLayout(R.layout.dialog_info_beenden_slider)//
                        .build().show(getSupportFragmentManager(), "dialog");
            }

        } else {
            super.handleBack();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Re-decides the pulse on each start so the animation matches the current menu state and
        // type.
        updateActionBarPulse();
    }

    @Override
    public final void applyActionBarStyle(final boolean intermediate) {
        super.applyActionBarStyle(intermediate);
        // Runs after the base styling so the pulse and the alpha dimming are applied on top of the
        // freshly set style.
        updateActionBarPulse();
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final String getScreenName() {
        return "BildseiteZeitFuerKundeActivity";
    }

    @Override
    public final int getTargetTimeMinutes() {
        return -1;
    }

    @Override
    public final List<TileType> getItems() {
        // Starts from the VERSORGUNG tile set and narrows it with tile info built from this
        // activity. getItems and isZeitFuerKundeAktiv see the same list.
        return TileFilter.INSTANCE.filterTiles(TileFilter.INSTANCE.tilesForType(TaetigkeitsTyp.VERSORGUNG),
                TileType.TileInfo.FACTORY.fromActivity(this));
    }

    @Override
    protected final void onCreateContent(final Bundle savedInstanceState) {

        final Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            final Serializable valueExtra = arguments.getSerializable("EXTRA_UNTERBRECHUNG");
            if (valueExtra instanceof Unterbrechung) {
                unterbrechung = (Unterbrechung) valueExtra;
                final BackendId kundeId = unterbrechung.kid();
                final SessionService core = NorlaniaApp.getInstance().getCore();
                final CupboardDao dao = core.getMessageFactory();

                // An empty backend id maps to the UNBEKANNTER_KUNDE placeholder instead of a
                // lookup.
                kunde = kundeId.equals(BackendId.getEMPTY()) ? Kunde.UNBEKANNTER_KUNDE : core.findCustomer(kundeId);

                // store the Unterbrechung and start a new ClockTicker unless one is already stored
                final boolean beginnen = arguments.getBoolean("EXTRA_BEGINNEN");
                // Storing and starting the ticker happen only for a begin intent when no
                // Unterbrechung is stored yet for the interrupted tid. Opening the screen again
                // does not overwrite it or restart the clock. The ticker counts from the
                // interruption's own start time, not from when the screen opened.
                if (beginnen && (dao.findUnterbrechungByTaetigkeit(getUnterbrochenTid()) == null)) {
                    dao.updateUnterbrechung(unterbrechung);
                    trackingSession = new ClockTicker(unterbrechung.startTimeMsec());
                }
            }
        }
        // If the extra was missing or the customer lookup gave null, the activity asks to close
        // itself.
        if ((unterbrechung == null) || (kunde == null)) {
            finish();
        }

        if (isUnavailable()) {
            super.onCreateContent(savedInstanceState);
        }

        // The sound plays only in offline mode, with a null second argument.
        if (NorlaniaApp.isOfflineMode()) {
            AudioPlayer.play(R.raw.goa_norlania, null);
        }

        // Both the dimming and the pulse depend on the back stack count. A change such as the end
        // fragment added in setTaetigkeitStatus therefore triggers a recomputation.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                // update the pulsing background when the back stack changes
                updateActionBarPulse();
            }
        });
    }

    @Override
    protected final void addInitialContent() {
        openBildseite(-1);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Stops both animators and drops the pair, so nothing keeps animating the action bar after
        // destruction.
        if (pulseAnimators != null) {
            if (pulseAnimators.first != null) {
                pulseAnimators.first.cancel();
            }
            if (pulseAnimators.second != null) {
                pulseAnimators.second.cancel();
            }
            pulseAnimators = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The animators are paused rather than cancelled, so onResume can continue the pulse where
        // it stopped.
        if (pulseAnimators != null) {
            if (pulseAnimators.first != null) {
                pulseAnimators.first.pause();
            }
            if (pulseAnimators.second != null) {
                pulseAnimators.second.pause();
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (pulseAnimators != null) {
            if (pulseAnimators.first != null) {
                pulseAnimators.first.resume();
            }
            if (pulseAnimators.second != null) {
                pulseAnimators.second.resume();
            }
        }
    }

    @Override
    public final boolean isPaused() {
        // The screen counts as paused for as long as the Unterbrechung is not finished.
        return !unterbrechung.istAbgeschlossen();
    }

    public final TaetigkeitsId getUnterbrochenTid() {
        return unterbrechung.unterbrocheneTid();
    }

    @Override
    public final void setTaetigkeitStatus(final AbstractTaetigkeitBeendenFragment.BeendenGrund grund, final boolean isKundeToBeCharged) {
        // When not unavailable, the container is replaced with the end fragment and the change is
        // put on the back stack. Back can then return to the previous content. The reason and
        // charge arguments are not used here.
        if (!isUnavailable()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, TaetigkeitEndeFragment.newInstance(), "BildseiteRahmenFragment").addToBackStack("BildseiteRahmenFragment").commit();
        }
    }

    @Override
    public final TaetigkeitsId getTaetigkeitsId() {
        // Returns the tid of the Taetigkeit held by the Unterbrechung, not getUnterbrochenTid().
        return getTaetigkeit().tid;
    }
}

package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.TaetigkeitsTyp;

import app.core.AppSettings;
import app.ticker.ClockTicker;
import app.util.TimeUtils;

/**
 * Dieses Fragment kuemmert sich um die Anzeige der Soll- und Ist-Zeiten.
 *
 * Im eingeklappten Zustand werden die Zeiten minimiert dargestellt,
 * wobei im ausgeklappten Zustand die Zeiten groesser erscheinen.
 */
public class BildseiteRahmenZeitenFragment extends BildseiteRahmenFragment implements ClockTicker.TickListener {

    /** Container fuer die Ist- und Solldauer im ausgeklappten Zustand. */
    @BindView(R.id.full_header_container) protected LinearLayout m_timeContainer;
        /**
         * This is the line under the header, moved by updateHeaderOffset once scrolling has
         * started.
         */
        @BindView(R.id.line) protected View m_line;
    /** Linie im Header-Bereich. */
    @BindView(R.id.green_line) protected View m_lineHeader;

    /** Container fuer die Zeiten im eingeklappten Zustand. */
    @BindView(R.id.small_header_container) protected LinearLayout m_smallTimeContainer;
        @BindView(R.id.small_header_container_overlay) protected LinearLayout m_smallHeaderContainerOverlay;
    @BindView(R.id.target_time_small_overlay) protected FrameLayout m_targetTimeSmallOverlay;

    @BindView(R.id.target_time_container) protected ViewGroup m_targetTimeContainer;
        @BindView(R.id.target_time_label) protected TextView m_targetTimeLabel;
    @BindView(R.id.current_time_label) protected TextView m_currentTimeLabel;
    @BindView(R.id.target_time_small_label) protected TextView m_targetTimeSmallLabel;
    @BindView(R.id.current_time_small_label) protected TextView m_currentTimeSmallLabel;

    @BindView(R.id.target_time_small_container) protected ViewGroup m_targetTimeSmallContainer;
        @BindView(R.id.target_time_small_overlay_text) protected TextView m_targetTimeSmallOverlayText;
    @BindView(R.id.current_time_small_overlay_text) protected TextView m_currentTimeSmallOverlayText;

    /** Ist die Soll-Dauer bekannt? */
    private boolean targetTimeSet;
    /** Wurde bereits gescrollt? */
    private boolean scrollStarted;

    /**
     * Zeigt die aktuelle Dauer in allen Views an,
     * die die aktuelle Dauer anzeigen sollen.
     *
     * @param minutes dauer
     */
    private void updateCurrentTime(int minutes) {
        BaseActivity activity = getBildseiteActivity();
        // Ticks can arrive after the screen has closed, so nothing is updated then.
        if (activity == null || activity.isUnavailable()) {
            //ui already closed
            return;
        }
        // formatMinutes receives the "no duration" text as a fallback.
        String dauerString = TimeUtils.formatMinutes(minutes, getString(R.string.allgemein_keinedauer));

        if (m_currentTimeLabel != null) {
            m_currentTimeLabel.setText(dauerString);
        }
        if (m_currentTimeSmallLabel != null) {
            // The small label and the overlay show the same formatted text.
            m_currentTimeSmallLabel.setText(String.format(getString(R.string.bildseite_ist_parameter), dauerString));
        }
        if (m_currentTimeSmallOverlayText != null) {
            m_currentTimeSmallOverlayText.setText(String.format(getString(R.string.bildseite_ist_parameter), dauerString));
        }
    }

    /**
     * Berechnet den Fortschritt beim Scrollen.
     * Wenn 0, ist der Header vollstaendig sichtbar.
     * Wenn 1, befindet sich der Header komplett ausserhalb des sichtbaren Bereichs.
     *
     * @param offset Scrollwert in die entsprechende Richtung.
     * @return Fortschritt beim Scrollen.
     */
    private float getHeaderProgress(float offset) {
        // The sign of offset is ignored, so scrolling either way gives the same progress.
        float visibleOffset = Math.abs(offset);
        float slidingOffset = headerHeight - activityTopOffset;
        float cappedOffset = Math.min(headerHeight, visibleOffset);
        // The result is between 0 and 1. Example: headerHeight 300, activityTopOffset 100, offset
        // -150 gives 150 / 200 = 0.75, and offset -250 gives 1.
        float modifiedOffset = Math.min(cappedOffset / slidingOffset, 1);

        return modifiedOffset;
    }

    /**
     * Blendet die richtigen Views ein oder aus,
     * je nach Zustand der Bildseite.
     */
    private void updateTimeVisibility() {
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity != null) {
            if (bildseiteActivity.isPaused()) {
                //Pause ansicht inkl Linke Linie
                m_timeContainer.setVisibility(View.VISIBLE);
                m_lineHeader.setVisibility(View.VISIBLE);
            } else {
                //aktive Ansicht: Zeiten ausblenden
                m_timeContainer.setVisibility(View.GONE);
                // The active view hides the small container as well, even though onViewCreated
                // made it visible.
                m_smallTimeContainer.setVisibility(View.GONE);

                //Linke Linie ausblenden
                m_lineHeader.setVisibility(View.GONE);

                m_line.setVisibility(View.GONE);
            }

            // The target time is refreshed on every visibility update. It is reached only when the
            // activity is not null, which the use of the activity field below relies on.
            updateTargetTime();
        }
    }

    /**
     * Ermittelt die Sollzeit und zeigt diese an oder blendet den Bereich aus,
     * wenn die Anzeige der Soll-Dauer in den Einstellungen deaktiviert ist
     * oder wenn es zu dieser Taetigkeit keine Soll-Dauer gibt.
     */
    private void updateTargetTime() {
        int minutes = activity.getTargetTimeMinutes();
        // A value of -1 means no target time. hasTargetTime() reports this flag.
        targetTimeSet = (minutes != -1);
        if (targetTimeSet && NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.showTargetTimesOnPage)) {
            // Target time is set and visibility setting is enabled
            if (m_targetTimeContainer != null) {
                m_targetTimeContainer.setVisibility(View.VISIBLE);
            }
            if (m_targetTimeSmallContainer != null) {
                m_targetTimeSmallContainer.setVisibility(View.VISIBLE);
            }

            // For a paused travel-time Taetigkeit, a separate target-time text replaces the
            // general "no duration" text.
            boolean istWeg = (activity.isPaused() && activity.getActivityType() == TaetigkeitsTyp.WEGEZEIT);
            int keineDauerRes = istWeg  ? R.string.allgemein_sollzeit_keinedauer
                                        : R.string.allgemein_keinedauer;
            String dauerString = getString(keineDauerRes);

            String sollzeitWert = TimeUtils.formatMinutes(minutes, dauerString);

            if (m_targetTimeLabel != null) {
                m_targetTimeLabel.setText(sollzeitWert);
            }
            if (m_targetTimeSmallLabel != null) {
                m_targetTimeSmallLabel.setText(String.format(getString(R.string.bildseite_soll_parameter), sollzeitWert));
            }
            if (m_targetTimeSmallOverlayText != null) {
                m_targetTimeSmallOverlayText.setText(String.format(getString(R.string.bildseite_soll_parameter), sollzeitWert));
            }
        } else {
            // Target time is NOT set or should not be used
            if (m_targetTimeContainer != null) {
                // The large container becomes INVISIBLE and keeps its space; the small one becomes
                // GONE and gives its space up.
                m_targetTimeContainer.setVisibility(View.INVISIBLE);
            }
            if (m_targetTimeSmallContainer != null) {
                m_targetTimeSmallContainer.setVisibility(View.GONE);
            }
        }
    }

    protected final boolean hasTargetTime() {
        return this.targetTimeSet;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered here and again on every resume, and removed in
        // onDestroyView().
        ClockTicker clockTicker = ClockTicker.forFragment(this);
        if (clockTicker != null) {
            clockTicker.addListener(this);
        }
    }

    @Override
    public final void onDestroyView() {
        ClockTicker clockTicker = ClockTicker.forFragment(this);
        if (clockTicker != null) {
            clockTicker.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public final void onTick(final int minutes) {
        if (activity != null) {
            // The update is run on the UI thread because it touches views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCurrentTime(minutes);
                }
            });
        }
    }

    @Override
    public final boolean isActionable() {
        // The time frame is never actionable; the okDone frames override this.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ClockTicker clockTicker = ClockTicker.forFragment(this);
        if (clockTicker != null) {
            // The ticker is started on every resume; the activity stops it when it pauses.
            // scrollStarted is reset so the first header update afterwards does not move the line.
            // A view made again from the back stack gets its listener back here.
            clockTicker.addListener(this);
            clockTicker.start();
        }
        scrollStarted = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Example: headerHeight 300 and activityTopOffset 100 give max(-100, 0) = 0, so the line
        // starts at its margin below the header.
        float offset = Math.max((headerHeight - activityTopOffset) * -0.5f, 0);
        m_line.setY(offset + getResources().getDimension(R.dimen.bildseite_linie_rechts_margin_top));

        m_timeContainer.setVisibility(View.VISIBLE);
        m_smallTimeContainer.setVisibility(View.VISIBLE);
        // The small times start fully transparent and fade in with the header progress.
        m_smallTimeContainer.setAlpha(0f);

        // This may hide the containers that were just made visible.
        updateTimeVisibility();
    }

    @Override
    public final void updateHeaderOffset(float offset, Fragment actionbarHost) {
        super.updateHeaderOffset(offset, actionbarHost);

        // The same guard as in the base method is repeated, because the base method returns
        // without signalling that it stopped.
        if (!isInForeground() || !actionbarHost.getUserVisibleHint()) {
            return;
        }

        float progress = getHeaderProgress(offset);

        // Cross-fade: at progress 0.75 the large times have alpha 0.25 and the small ones 0.75.
        m_timeContainer.setAlpha(1.0f - progress);
        m_smallTimeContainer.setAlpha(progress);

        boolean actionbarOnTop = (actionbarHost instanceof HeaderSpaceFragment) && ((HeaderSpaceFragment) actionbarHost).shouldHideBildSpace();
        // The line is not moved on the first update after creation or pause, or when the host
        // hides the image space.
        if (scrollStarted && !actionbarOnTop) {
            // Linie unter dem Header ausrichten
            float height = m_headerContainer.getHeight();
            // Header height plus twice its Y position, kept between 0 and the header's bottom.
            // Example: height 300 at y -100 gives 100.
            final float firstPosReset = Math.max(0, Math.min(height + m_headerContainer.getY() * 2.0f, m_headerContainer.getBottom()));
            m_line.setY(firstPosReset);
        }
        scrollStarted = true;
    }
}

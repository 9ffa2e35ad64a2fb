/*
 * Base for pages that show an activity (Taetigkeit) about to be started and supply its start time.
 * Companion.createFragment chooses the concrete page and stores the activity as a parcelable, plus
 * an optional default start time, in the arguments. Subclasses provide only buildTitle.
 * onViewCreated reads the activity back, fills the title, subtype and preview sections, then sets
 * up the duration seek bar, whose live updates run between onResume and onPause. getBeginnZeit,
 * the BeginnZeitProvider method, chooses between the event start, the seek bar and the stored
 * default.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.view.DauerSeekBar;
import de.norlania.f3.view.ObservableScrollView;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;
import app.core.SessionService;
import net.dorraro.Services;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;

public abstract class TaetigkeitInfoFragment extends BildseiteKundeBaseFragment implements TaetigkeitBeginnFragment.BeginnZeitProvider {

    /**
     * Key for the parcelable activity. createFragment writes it and getTaetigkeit reads it.
     */
    private static final String zuBeginnendeTaetigkeitKey = "ZU_BEGINNENDE_TÄTIGKEIT_KEY";
    /**
     * Key for the optional default start time in milliseconds. It is absent when createFragment
     * received null.
     */
    private static final String defaultBeginnZeitKey = "DEFAULT_BEGINN_ZEIT_KEY";

    public static final Companion companion = new Companion(null);

    public TaetigkeitInfoFragment() {
        super(AppTask.KEIN_TASK);
    }

    /**
     * Returns whichever page createFragment picks, which need not be a subclass of this class.
     */
    public static BildseiteKundeBaseFragment newInstance(Taetigkeit zuBeginnendeTätigkeit, Long beginnZeit) {
        return companion.createFragment(zuBeginnendeTätigkeit, beginnZeit);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        final BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            // Turns the activity's scroll indicator on each time the page resumes.
            activity.setScrollIndicatorEnabled(true);
            activity.setupScrollIndicator();
        }

        // startUpdates here is paired with stopUpdates in onPause. The cast is dereferenced without a
        // check, so the layout must contain dauerSeekbar.
        View root = getView();
        ((DauerSeekBar) (root == null ? null : root.findViewById(ViewIds.dauerSeekbar))).startUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the updates started in onResume.
        View root = getView();
        ((DauerSeekBar) (root == null ? null : root.findViewById(ViewIds.dauerSeekbar))).stopUpdates();
    }

    @Override
    public String getTabTitle(Context ctx) {
        return null;
    }

    /**
     * Called by updateTitle only when the activity's own titel is null or blank.
     */
    public abstract String buildTitle(Taetigkeit tätigkeit);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bildseite_taetigkeit_info, container, false);
    }

    /**
     * Checks three cases in order. First, if the event began under a minute ago and there are no
     * visited activities, the event start is returned. Second, if the travel time is overdue or
     * there are no arguments, the time is read from the seek bar between the last booking and now.
     * Otherwise the stored default is returned.
     */
    @Override
    public Long getBeginnZeit() {
        final SessionService core = NorlaniaApp.getInstance().getCore();
        final long tEreignis = core.getSettings().getBeginn();
        final long tJetzt = Services.getNetworkStatus().getTime();

        // Example: event start 10:00:00 and now 10:00:40 gives 40 seconds, below 60, so the
        // visited-activity check runs. At 10:01:00 the difference is 60 and the check is skipped.
        if (TimeUnit.MILLISECONDS.toSeconds(tJetzt - tEreignis) < TimeUnit.MINUTES.toSeconds(1)) {
            // vor weniger als 1 Minute
            final DienstauftragView view = new DienstauftragView(core);
            final GeplanteTaetigkeit[] tätigkeiten = view.getBesuchteTaetigkeiten();

            // With visited activities present, the method falls through to the other cases even
            // within that minute.
            if (tätigkeiten.length == 0) {
                return tEreignis;
            }
        }

        final Bundle arguments = getArguments();

        final long beginnZeit;

        // The travel-time check comes first, so an overdue travel time wins over a stored default
        // start.
        if (core.getSettings().istWegezeitUeberfaellig() || !(arguments != null)) {
            final View root = getView();
            final DauerSeekBar dauerSeekbar = (DauerSeekBar) (root == null ? null : root.findViewById(ViewIds.dauerSeekbar));
            // No view or no seek bar yields the current time.
            if (dauerSeekbar == null) {
                // fall back to current time
                return tJetzt;
            }

            // Example: last booking 1000, now 2000 and progress 30 of 100 gives 1300 (see
            // interpolateTime).
            beginnZeit = companion.interpolateTime(
                    core.getSettings().getLetzteBuchung(),
                    tJetzt,
                    dauerSeekbar.getProgress(),
                    dauerSeekbar.getMax()
            );
        } else {
            // Bundle.getLong yields the current time here when createFragment got a null
            // beginnZeit, because the key is then never written.
            beginnZeit = arguments.getLong(defaultBeginnZeitKey, tJetzt);
        }

        return beginnZeit;
    }

    public void showSubtypKunde(Taetigkeit tätigkeit) {
        View root = getView();
        ((TextView) (root == null ? null : root.findViewById(ViewIds.txtTaetigkeitDetail)))
                .setText(TaetigkeitHelper.bezeichnerTaetigkeitSubtypKunde(tätigkeit));
    }

    protected void showVersorgungInfo(Taetigkeit tätigkeit) {
        // Planned services are bound only for activities where istVersorgung is true and
        // tid.istUnterbrechung is false.
        if (tätigkeit.istVersorgung() && !tätigkeit.tid.istUnterbrechung()) {
            TaetigkeitPreviewBinder taetigkeitPreviewBinder = new TaetigkeitPreviewBinder();
            View root = getView();
            View scrollView = root == null ? null : root.findViewById(ViewIds.scrollView);
            taetigkeitPreviewBinder.bindGeplanteLeistungen(scrollView, tätigkeit);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Taetigkeit taetigkeit = getTaetigkeit();

        // Without an activity in the arguments, only the scroll view and the seek bar are set up.
        if (taetigkeit != null) {
            updateTitle(taetigkeit);
            showSubtypKunde(taetigkeit);
            TaetigkeitPreviewBinder taetigkeitPreviewBinder = new TaetigkeitPreviewBinder();
            View root = getView();
            View scrollView = root == null ? null : root.findViewById(ViewIds.scrollView);
            taetigkeitPreviewBinder.bindUebernommenVon(scrollView, taetigkeit);

            showVersorgungInfo(taetigkeit);

            View rootAfter = getView();
            View scrollViewAfter = rootAfter == null ? null : rootAfter.findViewById(ViewIds.scrollView);
            taetigkeitPreviewBinder.bindHinweise(scrollViewAfter, taetigkeit, true);
        }

        wrapChildrenInLayout((ObservableScrollView) (getView() == null ? null : getView().findViewById(ViewIds.scrollView)), false);
        ((ObservableScrollView) (getView() == null ? null : getView().findViewById(ViewIds.scrollView))).smoothScrollTo(0, 0);

        // Must run after the view exists, since it looks up the seek bar and checks it for null.
        updateSeekBar();
    }

    @Override
    protected float getHeaderHeight() {
        View root = getView();
        return computeScrollOffset((ObservableScrollView) (root == null ? null : root.findViewById(ViewIds.scrollView)));
    }

    protected final Taetigkeit getTaetigkeit() {
        Bundle arguments = getArguments();

        // Null when there are no arguments or the key is missing.
        return arguments == null ? null : (Taetigkeit) arguments.getParcelable(zuBeginnendeTaetigkeitKey);
    }

    private void updateTitle(Taetigkeit tätigkeit) {
        final String title = (tätigkeit.titel == null || StringsKt.isBlank(tätigkeit.titel))
                ? buildTitle(tätigkeit)
                : tätigkeit.titel;

        View root = getView();
        ((TextView) (root == null ? null : root.findViewById(ViewIds.txtTitle))).setText(title);
    }

    /**
     * True only when the core is ready, its settings exist and the travel time is overdue. Any
     * missing step gives false, because areEqual(null, true) is false.
     */
    private boolean isDauerSeekbarEnabled() {
        SessionService core = NorlaniaApp.getCoreIfReady();
        Boolean fahrzeitUeberfaellig = null;
        if (core != null) {
            Zustand zustand = core.getSettings();
            if (zustand != null) {
                fahrzeitUeberfaellig = zustand.istWegezeitUeberfaellig();
            }
        }

        return Intrinsics.areEqual(fahrzeitUeberfaellig, true);
    }

    private void updateSeekBar() {
        View seekBar = getView() == null ? null : getView().findViewById(ViewIds.dauerSeekbar);
        Intrinsics.checkNotNullExpressionValue(seekBar, "dauerSeekbar");

        // Hidden unless the travel time is overdue, which matches the branch in getBeginnZeit that
        // reads this seek bar.
        ViewUtilsKt.setVisible(seekBar, isDauerSeekbarEnabled());

        if (isDauerSeekbarEnabled()) {
            // The activity id is bound only if the host implements TaetigkeitsIdProvider.
            // Otherwise the seek bar stays visible but unbound.
            TaetigkeitsIdProvider taetigkeitsIdProvider = getHostAs(TaetigkeitsIdProvider.class);

            if (taetigkeitsIdProvider != null) {
                ((DauerSeekBar) (getView() == null ? null : getView().findViewById(ViewIds.dauerSeekbar)))
                        .bindTaetigkeit(taetigkeitsIdProvider.getTaetigkeitsId());
            }
        }

        DauerSeekBar dauerSeekbar = (DauerSeekBar) (getView() == null ? null : getView().findViewById(ViewIds.dauerSeekbar));
        String dauerText = getString(R.string.zeit_zuordnen_wegezeit);
        dauerSeekbar.setDauerText(dauerText);
        // Looks up the same view id as dauerSeekbar, so both texts go onto one seek bar.
        DauerSeekBar zeitpunktSeekbar = (DauerSeekBar) (getView() == null ? null : getView().findViewById(ViewIds.dauerSeekbar));
        String zeitPunktText = getString(R.string.zeit_zuordnen_startzeit);
        zeitpunktSeekbar.setZeitpunktText(zeitPunktText);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // maps the seek bar position to a point in time between start and end
        public final long interpolateTime(long start, long end, int progress, int max) {
            // The share counts from the right end. Progress equal to max gives 0 and returns end;
            // progress 0 gives 1 and returns start.
            float percentage = (float) (max - progress) / max;
            // Example: start 1000, end 2000, progress 30 and max 100 give a share of 0.7, dauer
            // 700 and a result of 1300.
            long dauer = kotlin.math.MathKt.roundToLong((end - start) * percentage);

            // Clamps the result into start..end. A progress above max returns end, and a negative
            // progress returns start.
            return Math.max(Math.min(end - dauer, end), start);
        }

        protected final String getBeginnKey() {
            return defaultBeginnZeitKey;
        }

        public final String getZuBeginnendeKey() {
            return zuBeginnendeTaetigkeitKey;
        }

        public final BildseiteKundeBaseFragment createFragment(Taetigkeit zuBeginnendeTätigkeit, Long beginnZeit) {
            BildseiteKundeBaseFragment fragment;

            // Beta builds choose by kind: istVersorgung gives BildseiteVersorgungFragment, istWg
            // gives ContactStartFragment, and anything else gives
            // InhaltTaetigkeitBeginnenFragment. Other builds always use the last.
            if (NorlaniaApp.isBetaBuild()) {
                if (zuBeginnendeTätigkeit.istVersorgung()) {
                    fragment = new BildseiteVersorgungFragment();
                } else if (zuBeginnendeTätigkeit.istWg()) {
                    fragment = new ContactStartFragment();
                } else {
                    fragment = new InhaltTaetigkeitBeginnenFragment();
                }
            } else {
                fragment = new InhaltTaetigkeitBeginnenFragment();
            }

            Bundle args = new Bundle();

            if (beginnZeit != null) {
                long defaultBeginn = beginnZeit;

                args.putLong(getBeginnKey(), defaultBeginn);
            }

            // Written on every path, so getTaetigkeit can read the activity back.
            args.putParcelable(companion.getZuBeginnendeKey(), zuBeginnendeTätigkeit);
            fragment.setArguments(args);

            return fragment;
        }

        // the second bit of the mask means that no start time was passed
        public static BildseiteKundeBaseFragment createFragmentDefault(Companion self, Taetigkeit zuBeginnendeTätigkeit, Long beginnZeit, int mask, Object marker) {
            if ((mask & 2) != 0) {
                beginnZeit = null;
            }

            return self.createFragment(zuBeginnendeTätigkeit, beginnZeit);
        }
    }
}

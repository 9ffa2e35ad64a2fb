/*
 * Screen for ending an interruption of a customer visit. A slider picks how many minutes of the
 * time since the last booking count as interruption, and the remainder is shown beside it.
 * onViewCreated reads the interrupted activity's start from the session, sets the slider range,
 * fills the customer name, type and title, and starts a one-second loop that stretches the slider
 * as time passes. It also lists the services already recorded for the activity. getSelectedSeconds
 * exposes the chosen span, which updateTimeLabels stores on every slider change.
 */
package de.norlania.f3.fragments;

import kotlin.collections.CollectionsKt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.f3.view.ObservableScrollView;
import de.norlania.lib.view.FullHeightListView;

import app.android.ViewUtilsKt;
import app.core.SessionService;
import app.helpers.TaetigkeitDialogs;
import app.resources.ViewIds;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class UnterbrechungBeendenFragment extends BildseiteKundeBaseFragment {

    /**
     * Bound to the looper of the thread that creates the fragment and used only for the
     * once-a-second refresh loop.
     */
    private final Handler handler = new Handler();
    /**
     * Set once in onViewCreated and subtracted in computeMaxMinutes, so it must be set before the
     * slider range is first computed.
     */
    private int startMinutes;
    /**
     * Cached slider progress, so getSelectedSeconds works without touching views. It stays 0 until
     * updateTimeLabels runs.
     */
    private int sliderMinutes;

    public UnterbrechungBeendenFragment() {
        super(AppTask.KEIN_TASK);
    }

    @Override
    @NonNull
    public String getScreenName() {
        return "BildseiteInhaltUnterbrechungBeendenFragment";
    }

    /**
     * Returns 0 while the session core is not ready; callers treat 0 or less as "no range", which
     * hides the slider.
     */
    private int computeMaxMinutes() {
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core == null) {
            return 0;
        }
        // startMinutes is converted with TimeUnit.SECONDS.toMinutes, which divides it by 60.
        // Example: an elapsed value of 90 and startMinutes 600 give 90 - 10 = 80. The long result
        // is narrowed to int.
        return (int) (DateFormatter.elapsedSince(core.getSettings().getLetzteBuchung()) - TimeUnit.SECONDS.toMinutes((long) this.startMinutes));
    }

    // Adjusts the slider maximum to the elapsed time and keeps the remaining time unchanged.
    private void syncSliderMax() {
        int newMaxMinutes = computeMaxMinutes();
        int delta = newMaxMinutes - ((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).getMax();
        // Grows or shrinks the maximum and shifts the progress by the same delta, so max minus
        // progress is unchanged. Example: max 30 and progress 20 leave 10; a new max of 31 moves
        // progress to 21, still leaving 10. A new maximum of 0 or less leaves the slider
        // untouched.
        if (newMaxMinutes > 0 && delta != 0) {
            ((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).setMax(newMaxMinutes);
            SeekBar seekBar = (SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar));
            seekBar.setProgress(((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).getProgress() + delta);
        }
        // Runs even when the range did not change, so the labels are refreshed on every call.
        updateTimeLabels();
    }

    private void updateTimeLabels() {
        int progress = ((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).getProgress();
        int max = ((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).getMax();
        TextView textView = (TextView) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungDauerText));
        TimeUnit timeUnit = TimeUnit.MINUTES;
        // The slider works in minutes while formatDuration takes seconds, so both values are
        // multiplied by 60. The second label shows max minus progress as the remaining time.
        textView.setText(DateFormatter.formatDuration((int) timeUnit.toSeconds((long) progress)));
        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.restDauerText))).setText(DateFormatter.formatDuration((int) timeUnit.toSeconds((long) (max - progress))));
        this.sliderMinutes = progress;
    }

    /**
     * Minutes to seconds. Example: sliderMinutes 15 gives 900.
     */
    public final int getSelectedSeconds() {
        return (int) TimeUnit.MINUTES.toSeconds((long) this.sliderMinutes);
    }

    @Override
    public float getHeaderHeight() {
        // For this screen the header height is the scroll offset of the content scroll view,
        // computed by the base class.
        return computeScrollOffset((ObservableScrollView) (getView() == null ? null : getView().findViewById(ViewIds.inhaltScrollView)));
    }

    @Nullable
    @Override
    public String getTabTitle(@NonNull Context context) {
        return null;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bildseite_unterbrechung_beenden_inhalt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TimeUnit timeUnit;
        final TaetigkeitsTyp typ;
        super.onViewCreated(view, savedInstanceState);

        wrapChildrenInLayout((ObservableScrollView) view, false);
        ((ObservableScrollView) (getView() == null ? null : getView().findViewById(ViewIds.inhaltScrollView))).smoothScrollTo(0, 0);

        BildseiteZeitFuerKundeActivity activity;
        BaseActivity norlaniaActivity = getNorlaniaActivity();
        if (norlaniaActivity instanceof BildseiteZeitFuerKundeActivity) {
            activity = (BildseiteZeitFuerKundeActivity) norlaniaActivity;
        } else {
            activity = null;
        }
        // Everything below needs both the zeit-fuer-kunde activity and a ready session core;
        // otherwise the views keep their layout defaults and no refresh loop starts.
        if (activity != null) {
            SessionService core = NorlaniaApp.getCoreIfReady();
            if (core != null) {
                // Must come before computeMaxMinutes and syncSliderMax below, because both
                // subtract startMinutes.
                this.startMinutes = TaetigkeitDialogs.calculateStartMinutes(activity.getUnterbrochenTid(), core.getOrder(), core.getMessageFactory());

                ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.kundeNameText))).setText(TaetigkeitHelper.bezeichnerKundeLang(activity.getKunde()));
                typ = activity.getTaetigkeitsTyp();
                if (typ != null) {
                    ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.taetigkeitsTypText))).setText(typ.lesbar(requireContext()));
                }
                // For the WG type the title is replaced and the slider container is kept hidden.
                if (typ == TaetigkeitsTyp.WG) {
                    ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.titleText))).setText(getString(R.string.zeit_fuer_kunden_beenden_title_wg));
                }

                int maxMinutes = computeMaxMinutes();

                // Sets the slider maximum before the progress is set to maxMinutes below, so that
                // value is not clamped by an older maximum.
                syncSliderMax();

                View unterbrechungZeitContainer = getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitContainer);
                // The slider is shown only when there is a positive range and the type is not WG.
                ViewUtilsKt.setVisible(unterbrechungZeitContainer, typ != TaetigkeitsTyp.WG && maxMinutes > 0);

                ((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUsr) {
                        updateTimeLabels();
                    }

                    public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                    }

                });

                ((SeekBar) (getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitSeekBar))).setProgress(maxMinutes);

                timeUnit = TimeUnit.SECONDS;
                long updateTimeout = timeUnit.toMillis(1);
                // Refreshes the slider every second while the fragment is in the foreground.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInForeground()) {
                            return;
                        }
                        syncSliderMax();
                        // Re-posted before the visibility update, so the next tick is scheduled
                        // even if that update fails.
                        handler.postDelayed(this, updateTimeout);

                        View container = getView() == null ? null : getView().findViewById(ViewIds.unterbrechungZeitContainer);
                        // Re-evaluated every tick, so the slider appears once the elapsed time
                        // first gives a positive range.
                        ViewUtilsKt.setVisible(container, typ != TaetigkeitsTyp.WG && computeMaxMinutes() > 0);
                    }
                });

                // Entries of the Norlania list recorded for this activity's tid. They decide
                // whether the list of provided services is filled.
                NorlaniaListeEintrag[] eintraege = core.getMessageFactory().listNorlaniaListeEintraege(activity.getTaetigkeitsId());
                View erbrachteLeistungenContainer = getView() == null ? null : getView().findViewById(ViewIds.erbrachteLeistungenContainer);
                // The list of provided services is shown only when the Norlania list for this tid
                // has entries.
                ViewUtilsKt.setVisible(erbrachteLeistungenContainer, true ^ (eintraege.length == 0));
                if (true ^ (eintraege.length == 0)) {
                    // Entries are turned into services, with an empty Leistungen as the fallback,
                    // and then merged before display.
                    Iterable<Leistung> erbrachteLeistungen = LeistungenHelper.mergeLeistungen(LeistungenHelper.fromEintraegeOrDefaultAlt(eintraege, new Leistungen()));
                    FullHeightListView erbrachteLeistungenList = (FullHeightListView) (getView() == null ? null : getView().findViewById(ViewIds.erbrachteLeistungenList));
                    Context requireContext = requireContext();
                    // The initial capacity is the service count, or 10 when that count cannot be
                    // known up front.
                    ArrayList leistungNamen = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(erbrachteLeistungen, 10));
                    for (Leistung it : erbrachteLeistungen) {
                        leistungNamen.add(it.getNameMitAnzahl());
                    }
                    // Each row shows one merged service's name with its count, using the preview
                    // row layout and its text view.
                    erbrachteLeistungenList.setAdapter(new ArrayAdapter(requireContext, R.layout.list_item_taetigkeit_vorschau_eintrag, R.id.text, leistungNamen));
                }
            }
        }
    }
}

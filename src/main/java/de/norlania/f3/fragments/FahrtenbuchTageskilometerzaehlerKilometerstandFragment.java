/*
 * Kilometer screen for the daily trip counter: the reading is labelled as kilometers driven, the
 * extra counter elements are shown, and, once a session start time exists, the elapsed driving
 * time is displayed. ElapsedTimeUpdater recomputes that time from the session start, leaving out
 * completed tasks, and reposts itself each second while the fragment is in the foreground; onPause
 * removes it and onResume posts it again. Focusing the kilometer input hides the counter elements;
 * cancelling or finishing the edit shows them again. A positive click outside editing opens a
 * confirmation dialog that hands the kilometers to KilometerstandConfirmCallback.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.GeplanteTaetigkeit;

import net.dorraro.Services;
import app.core.SessionService;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FahrtenbuchTageskilometerzaehlerKilometerstandFragment
        extends AbstractFahrtenbuchKilometerstandFragment {

    /**
     * Holds the driving-time display; made visible only when the session start is nonzero.
     */
    @BindView(R.id.fahrzeit_container)
    View m_fahrZeitContainer;
    /**
     * Hidden while the kilometer input has focus, and shown again on cancel and when an edit ends.
     */
    @BindView(R.id.tageskilometerzähler_elemente_container)
    View m_tageskilometerzählerElementeContainer;

    /**
     * Created in onViewCreated only when the session start is nonzero; the lifecycle methods post
     * and remove this same instance.
     */
    private Runnable timeUpdater;

    // Driving time since the start, without the time spent on completed tasks
    private long computeDriveTimeMillis() {
        // Walks the completed tasks in begin order. It adds each gap from the previous end, or
        // from the session start, to the next task's begin, then the gap from the last end to now.
        // Example: start 8:00, tasks 8:30–9:00 and 10:00–10:15, now 11:00 give 30 + 60 + 45 = 135
        // minutes, returned in milliseconds. With no tasks the result is now minus start.
        final SessionService core = NorlaniaApp.getInstance().getCore();

        long lastTime = core.getSettings().getBeginn();
        long time = 0L;

        final List<GeplanteTaetigkeit> workedTasks = (List<GeplanteTaetigkeit>) core.getOrder().erbrachte();
        // Sorting by protokollBeginn makes each gap run from one task's end to the next task's
        // begin.
        Collections.sort(workedTasks, new ProtokollBeginnComparator());

        for (final GeplanteTaetigkeit workedTask : workedTasks) {
            time += workedTask.protokollBeginn - lastTime;
            lastTime = workedTask.protokollEnde;
        }

        // The current time comes from the network status service, not from the device clock.
        time += Services.getNetworkStatus().currentTimeMillis() - lastTime;

        return time;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != m_fahrzeitMinutenTextView) {
            // Removes the pending tick; otherwise the chain would end only at its own foreground
            // check.
            m_fahrzeitMinutenTextView.removeCallbacks(timeUpdater);
        }
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        final TextView view = m_fahrzeitMinutenTextView;

        if (null != view) {
            // Restarts the chain after a pause; the first tick comes after one second and each run
            // posts the next.
            view.postDelayed(timeUpdater, 1000);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Toolbar toolbar = view.findViewById(R.id.actionbar_okdonebar);
        okDoneBar = new OkDoneBarHolder(toolbar, R.string.dialog_button_abort,
                R.string.fahrtenbuch_positive_dialog_button_end);

        super.onViewCreated(view, savedInstanceState);

        m_tageskilometerzählerElementeContainer.setVisibility(View.VISIBLE);

        // Replaces the inherited reading label with the kilometers-driven text.
        m_aktuellerKilometerstandTextView.setText(
                getString(R.string.fahrtenbuch_tageskilometerzähler_gefahrene_kilometer));

        final SessionService core = NorlaniaApp.getInstance().getCore();
        // A start of 0 leaves the driving time hidden and timeUpdater null.
        if (0 != core.getSettings().getBeginn()) {
            m_fahrZeitContainer.setVisibility(View.VISIBLE);

            timeUpdater = new ElapsedTimeUpdater();
            // Runs once at once to fill the text, then the next tick is scheduled one second
            // later.
            timeUpdater.run();
            if (null != m_fahrzeitMinutenTextView) {
                m_fahrzeitMinutenTextView.postDelayed(timeUpdater, 1000);
            }
        }
    }

    @OnClick
    @Override
    protected void onCancelClicked() {
        // Shown again before the inherited cancel handling runs.
        m_tageskilometerzählerElementeContainer.setVisibility(View.VISIBLE);
        super.onCancelClicked();
    }

    @OnClick
    protected void onClickAnderesFahrzeugButton() {
        final AbstractFahrtenbuchFragment fragment =
                FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment.newInstance();
        // The back-stack entry carries this screen's name, so Back from the vehicle list returns
        // here.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(getScreenName()).commit();
    }

    @OnFocusChange
    @Override
    protected void onClickKilometerstandEingeben() {
        super.onClickKilometerstandEingeben();
        // The focus listener fires on both gaining and losing focus; only gaining focus hides the
        // counter elements.
        if (m_kilometerstandEingebenEditText.isFocused()) {
            m_tageskilometerzählerElementeContainer.setVisibility(View.GONE);
        }
    }

    @OnClick
    @Override
    protected void onPositiveClicked() {
        super.onPositiveClicked();

        if (!editingKilometerstand) {
            if (null == getNorlaniaActivity()) {
                return;
            }

            // Formatted in the default locale with grouping; for example, 12345 becomes 12,345 in
            // English or 12.345 in German.
            final String kilometerString = NumberFormat.getInstance().format(kilometerstand);
            // The title embeds the formatted kilometers; the confirm callback gets the raw
            // kilometerstand, and the other button does nothing.
            InfoDialogs.createTitleAndButtonsDialog(
                    String.format(getString(R.string.fahrtenbuch_km_gefahren), kilometerString),
                    getString(R.string.fahrtenbuch_tageskilometerzähler_dialog_text),
                    getString(R.string.fahrtenbuch_tageskilometerzähler_dialog_neg),
                    getString(R.string.fahrtenbuch_tageskilometerzähler_dialog_pos),
                    new NoOpDialogListener(),
                    new AbstractFahrtenbuchFragment.KilometerstandConfirmCallback(kilometerstand))
                    .show(getFragmentManager(), "DIALOG_ID");
        } else {
            editingKilometerstand = false;
            // Ending the edit brings back the elements that were hidden when the input took focus.
            m_tageskilometerzählerElementeContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getScreenName() {
        return "FahrtenbuchTageskilometerzaehlerKilometerstandFragment";
    }

    @Override
    void showAbortButton() {
        super.showAbortButton();
        okDoneBar.getPosBtn().setText(R.string.fahrtenbuch_positive_dialog_button_end);
    }

    /**
     * Posted to the text view, so it runs on the UI thread; each run recomputes and formats the
     * driving time, then reposts itself for one second later.
     */
    private class ElapsedTimeUpdater implements Runnable {
        @Override
        public void run() {
            // The chain stops once the fragment leaves the foreground or the text view is gone. onResume
            // posts it again.
            if (!isInForeground() || null == m_fahrzeitMinutenTextView) {
                return;
            }
            final long driveTimeMillis = computeDriveTimeMillis();

            // Truncated to whole minutes, so 59 minutes 59 seconds still count as 59.
            final int driveTimeMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(driveTimeMillis);
            // Below one hour only minutes are shown, in the plural form chosen by the minute
            // count.
            if (driveTimeMinutes < 60) {
                final String pattern = getResources()
                        .getQuantityString(R.plurals.fahrtenbuch_folgedokumentation_minuten,
                                driveTimeMinutes);
                m_fahrzeitMinutenTextView
                        .setText(String.format(Locale.getDefault(), pattern, driveTimeMinutes));
            } else {
                // Example: 135 minutes give 2 hours and 135 - 120 = 15 remaining minutes.
                final int driveTimeHours = (int) TimeUnit.MILLISECONDS.toHours(driveTimeMillis);
                final int driveTimeRestMin = (int) (TimeUnit.MILLISECONDS.toMinutes(driveTimeMillis)
                        - TimeUnit.HOURS.toMinutes(driveTimeHours));

                final String hourPart = getResources()
                        .getQuantityString(R.plurals.fahrtenbuch_folgedokumentation_stunden,
                                driveTimeHours);
                final String minutePart = getResources()
                        .getQuantityString(R.plurals.fahrtenbuch_folgedokumentation_minuten,
                                driveTimeRestMin);
                // The comma template joins both plural patterns into one pattern; the hours value
                // then fills the first placeholder and the minutes value the next.
                final String pattern = String
                        .format(getString(R.string.allgemein_parameter_komma_parameter), hourPart,
                                minutePart);

                m_fahrzeitMinutenTextView
                        .setText(String.format(pattern, driveTimeHours, driveTimeRestMin));
            }
            // Schedules the next tick; the foreground check at the top ends the chain.
            m_fahrzeitMinutenTextView.postDelayed(this, 1000);
        }
    }

    private static class NoOpDialogListener implements InfoDialogFragment.ButtonCallback {
        @Override
        public void onClick(final androidx.fragment.app.DialogFragment dialog) {
            // nothing to do
        }
    }

    private static class ProtokollBeginnComparator
            implements Comparator<GeplanteTaetigkeit>, Serializable {
        @Override
        public int compare(final GeplanteTaetigkeit first, final GeplanteTaetigkeit second) {
            // Orders by protokollBeginn ascending; equal begins yield 1, never 0.
            return first.protokollBeginn - second.protokollBeginn < 0 ? -1 : 1;
        }
    }
}

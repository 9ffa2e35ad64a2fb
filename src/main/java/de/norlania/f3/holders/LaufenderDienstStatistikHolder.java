/*
 * Fills a statistics header for a running duty with station and customer counts, begin time,
 * several durations, an optional billable percentage and hints. bind reads settings and times from
 * the app's session core and the network status, so each call recomputes durations from the
 * current time. Counts are only written when both the order and its view are given, while the
 * times depend only on the session state.
 */
package de.norlania.f3.holders;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.views.DienstauftragView;

import app.core.AppSettings;
import app.core.SessionService;
import net.dorraro.Services;
import app.util.DateFormatter;

import java.util.concurrent.TimeUnit;

public class LaufenderDienstStatistikHolder {
    @BindView(R.id.beginn_time)
    TextView mBeginnTime;
    @BindView(R.id.station)
    TextView mStations;
    @BindView(R.id.customer)
    TextView mCustomers;
    @BindView(R.id.time)
    TextView mTimeOverall;
    @BindView(R.id.netto)
    TextView mTimeNetto;
    @BindView(R.id.breaktime)
    TextView mTimeBreaks;
    @BindView(R.id.traveltime)
    TextView mTimeTravel;
    @BindView(R.id.verrechenbare_zeit_container)
    LinearLayout mVerrechenbarContainer;
    @BindView(R.id.verrechenbare_zeit)
    TextView mVerrechenbar;
    @BindView(R.id.hints)
    TextView mHints;
    @BindView(R.id.hints_text)
    TextView mHintsText;
    @BindView(R.id.text_nachschauen)
    TextView mNachschauenText;
    public final View rootView;
    /**
     * Set by the second constructor only; the inflating constructor passes false, so that path
     * never shows the billable row.
     */
    private final boolean showBillable;

    public LaufenderDienstStatistikHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.list_header_started_job, parent, false), false);
    }

    public LaufenderDienstStatistikHolder(View rootView, boolean showBillable) {
        this.rootView = rootView;
        this.showBillable = showBillable;
        ButterKnife.bind(this, rootView);
    }

    /**
     * Rounded percentage of verrechenbar relative to total: for total 3600 and verrechenbar 900,
     * 900/3600*100 gives 25. A total of 0 gives infinity or NaN, which Math.round turns into
     * Integer.MAX_VALUE or 0.
     */
    private static String formatBillablePercent(Context ctx, float total, float verrechenbar) {
        int percent = Math.round((verrechenbar / total) * 100);
        return String.format(ctx.getString(R.string.dienstbeenden_verrechenbar_prozent), percent);
    }

    /**
     * Uses the meindienst_x_von_y format when totalCount is positive and the bare count otherwise;
     * for example, count 3 with total 0 shows 3.
     */
    private static void setCountText(TextView v, int count, int totalCount) {
        String text;
        if (totalCount > 0) {
            text = v.getContext().getString(R.string.meindienst_x_von_y, count, totalCount);
        } else {
            text = String.valueOf(count);
        }

        v.setText(text);
    }

    public void bind(Dienstauftrag dienstauftrag, DienstauftragView dienstauftragView) {
        SessionService core = NorlaniaApp.getInstance().getCore();
        final Zustand settings = core.getSettings();
        final long maxTimestamp = core.getTimestamp();

        // The counts need both objects; if either is null, the station and customer texts keep
        // their previous values.
        if (dienstauftrag != null && dienstauftragView != null) {

            setCountText(mStations, dienstauftragView.getBesuchteTaetigkeiten().length, dienstauftrag.erbrachteUndOffene().length);

            if (NorlaniaApp.isBetaBuild()) {
                setCountText(mCustomers, dienstauftragView.countVersorgungUndWgErbrachte()
                        , dienstauftragView.countVersorgungUndWgErbrachteUndOffene());
            } else {
                setCountText(mCustomers, dienstauftragView.countDistinctKundenErbrachte()
                        , dienstauftragView.countDistinctKundenErbrachteUndOffene());
            }
        }

        final int gebuchtePauseInS = (int) (core.getSettings().getGebuchtePause() / DateUtils.SECOND_IN_MILLIS);

        // Unless istWegezeit, istTaetigkeit or istAusserDienst holds, every time field gets the
        // placeholder texts and the billable row keeps its previous visibility.
        if (!(settings.istWegezeit() || settings.istTaetigkeit() || settings.istAusserDienst())) {
            final String timestampStr = mBeginnTime.getContext().getString(R.string.allgemein_keine_angabe);
            final String timeNull = mBeginnTime.getContext().getString(R.string.allgemein_keinedauer);
            mBeginnTime.setText(timestampStr);
            mTimeOverall.setText(timeNull);
            mTimeNetto.setText(timeNull);
            mTimeBreaks.setText(timeNull);
            mTimeTravel.setText(timeNull);
        } else {
            final long beginnTimeMillis = settings.getBeginn();
            final long now = Services.getNetworkStatus().getTime();
            // Durations are now minus the begin time in whole seconds, and net subtracts the
            // booked break. For example, a begin at 08:00, now at 10:30 and a 30-minute break give
            // 9000 s total and 7200 s net.
            final int timeOverallS = (int) ((now - beginnTimeMillis) / DateUtils.SECOND_IN_MILLIS);
            final int timeNettoInS = timeOverallS - gebuchtePauseInS;
            final String timeOverallStr = DateFormatter.formatDuration(timeOverallS);
            final String timeNettoStr = DateFormatter.formatDuration(timeNettoInS);
            final String uhrString = mBeginnTime.getContext().getString(R.string.allgemein_schablone_uhr);
            final String beginnTimeStr = DateFormatter.formatClockTime(maxTimestamp, beginnTimeMillis, true);

            mBeginnTime.setText(String.format(uhrString, beginnTimeStr));
            mTimeOverall.setText(timeOverallStr);
            mTimeNetto.setText(timeNettoStr);
            mTimeBreaks.setText(DateFormatter.formatDuration(gebuchtePauseInS));

            if (dienstauftragView != null) {
                // Without a view, the travel field keeps its previous text.
                int wegezeitMillis = dienstauftragView.calculateWegezeit(beginnTimeMillis, Services.getNetworkStatus().getTime());
                mTimeTravel.setText(DateFormatter.formatDuration(wegezeitMillis));
            }

            // The billable row needs both the constructor flag and the showBillableTimeAtEnd
            // setting; this class only ever makes it visible and never hides it.
            if (showBillable && Config.getBooleanWithDefault(AppSettings.showBillableTimeAtEnd)) {
                mVerrechenbarContainer.setVisibility(View.VISIBLE);
                // The total break is read again from the session core and passed as the
                // verrechenbar argument, with net time as the total. For example, 7200 s net and
                // 1800 s break show 25.
                final long pausenInS = TimeUnit.MILLISECONDS.toSeconds(NorlaniaApp.getInstance().getCore().getSettings().getGesamtPause());
                mVerrechenbar.setText(formatBillablePercent(mVerrechenbar.getContext(), timeNettoInS, pausenInS));
            }
        }

        // Each bind hides the hints, so setHints must be called after bind for them to stay
        // visible.
        mHints.setVisibility(View.GONE);
        mHintsText.setVisibility(View.GONE);
    }

    public void setNachschauenVisibility(int visibility) {
        mNachschauenText.setVisibility(visibility);
    }

    public void setHints(String hints) {
        mHintsText.setText(hints);
        mHintsText.setVisibility(View.VISIBLE);
        mHints.setVisibility(View.VISIBLE);
    }

}

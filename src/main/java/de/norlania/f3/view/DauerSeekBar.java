/*
 * Compound view for choosing a duration in minutes for an activity, showing the chosen duration
 * and the clock time it ends at. bindTaetigkeit stores the activity's base duration as offset,
 * sets the inner SeekBar's max and progress to DateFormatter.toMinutes(now) minus offset, and
 * starts a Handler loop that recomputes the max once per second. getMax and getProgress add offset
 * back, so the bar's 0 stands for the base duration. stopUpdates and startUpdates detach and
 * reattach the listener and the loop through the shared updateRunnable, which exists only after
 * the first bindTaetigkeit.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import app.core.SessionService;
import app.helpers.TaetigkeitDialogs;
import app.util.DateFormatter;

import java.util.concurrent.TimeUnit;

public final class DauerSeekBar extends LinearLayout
{
    /**
     * Repeating task created in bindTaetigkeit; while it is null, startUpdates and stopUpdates
     * change only the listener.
     */
    private Runnable updateRunnable;

    /**
     * Bound to the Looper of the constructing thread, so every run of the update loop happens
     * there.
     */
    private final Handler handler = new Handler();

    /**
     * Base duration of the bound activity in whole minutes; the inner bar's progress 0 corresponds
     * to it.
     */
    private int offset;

    public DauerSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DauerSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflate the content of the layout.xml
        inflate(context, R.layout.dauer_seekbar, this);
        
        // The Attributes from the layout.xml
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DauerSeekBar, 0, 0);

        ((TextView) findViewById(R.id.current_taetigkeit_dauer_title)).setText(attributes.getString(R.styleable.DauerSeekBar_dauerTitle));
        ((TextView) findViewById(R.id.current_taetigkeit_arrival_title)).setText(attributes.getString(R.styleable.DauerSeekBar_arrivalTitle));

        // Released once both titles are read; the TypedArray must not be used after this.
        attributes.recycle();
    }

    private int computeRemainingMinutes()
    {
        // Example: if toMinutes(now) gives 600 and offset is 45, the bar's maximum becomes 555.
        return ((int) DateFormatter.toMinutes(DateFormatter.now())) - offset;
    }

    private int computeDurationMinutes(TaetigkeitsId id)
    {
        SessionService session = NorlaniaApp.getInstance().getCore();
        // Truncates toward zero: a base duration of 150 seconds becomes 2 minutes.
        return (int) TimeUnit.SECONDS.toMinutes(TaetigkeitDialogs.getDurationSeconds(id, session.getOrder(), session.getMessageFactory()));
    }

    private SeekBar.OnSeekBarChangeListener createProgressListener()
    {
        final SessionService session = NorlaniaApp.getInstance().getCore();
        return new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Adds the offset back: progress 30 with an offset of 45 displays a 75-minute
                // duration.
                int duration = progress + offset;
                String durationString = DateFormatter.formatDuration((int) TimeUnit.MINUTES.toSeconds(duration));
                // The end time is now plus the duration in milliseconds; the long cast keeps
                // duration * 60 * 1000 from overflowing int for large durations.
                String endTimeString = DateFormatter.formatTime(session.getTimestamp(), ((long) duration) * 60 * 1000 + DateFormatter.now(), true);

                ((TextView) findViewById(R.id.debug_time_elapsed)).setText(getResources().getString(R.string.allgemein_schablone_uhr, endTimeString));
                ((TextView) findViewById(R.id.current_taetigkeit_dauer)).setText(durationString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        };
    }

    private void setMax(int max)
    {
        ((SeekBar)findViewById(R.id.seekBar)).setMax(max);
    }

    private void setProgress(int progress)
    {
        ((SeekBar)findViewById(R.id.seekBar)).setProgress(progress);
    }

    public int getMax()
    {
        // Like getProgress, the value is in minutes with offset included, matching what the
        // listener displays.
        return ((SeekBar)findViewById(R.id.seekBar)).getMax() + offset;
    }

    public int getProgress()
    {
        return ((SeekBar)findViewById(R.id.seekBar)).getProgress() + offset;
    }


    public void stopUpdates()
    {
        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(null);
        if (updateRunnable != null) {
            // Removing the pending post ends the loop, because each run posts the next one only
            // from inside run.
            handler.removeCallbacks(updateRunnable);
        }
    }


    public void startUpdates()
    {
        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(createProgressListener());
        if (updateRunnable != null) {
            handler.post(updateRunnable);
        }
    }

    public void bindTaetigkeit(TaetigkeitsId taetigkeit)
    {
        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(createProgressListener());
        // offset has to be set before computeRemainingMinutes, which subtracts it.
        offset = computeDurationMinutes(taetigkeit);
        int remainingMinutes = computeRemainingMinutes();
        setMax(remainingMinutes);
        // Progress starts at the maximum of the new range.
        setProgress(remainingMinutes);
        if (updateRunnable != null) {
            // Cancels the previous bind's loop before the runnable is replaced, so it cannot keep
            // posting itself.
            handler.removeCallbacks(updateRunnable);
        }
        updateRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The loop stops once a BaseActivity host reports isUnavailable; for any other
                // context it never stops here.
                if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isUnavailable()) {
                    // Only the max is refreshed; ProgressBar.setMax clamps the progress if it now
                    // exceeds the new max.
                    DauerSeekBar.this.setMax(computeRemainingMinutes());
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1L));
                }
            }
        };
        handler.post(updateRunnable);

    }

    public void setDauerText(String text)
    {
        ((TextView) findViewById(R.id.current_taetigkeit_dauer_title)).setText(text);
    }

    public void setZeitpunktText(String text)
    {
        ((TextView) findViewById(R.id.current_taetigkeit_arrival_title)).setText(text);
    }
}

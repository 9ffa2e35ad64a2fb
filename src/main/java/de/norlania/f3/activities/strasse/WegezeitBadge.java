/*
 * Shows how long the current Wegezeit has been running, as HH:MM, in a badge that stays invisible
 * for the first minute. refreshElapsed reads the duty state and the last booking time, works out
 * the elapsed time, updates the visibility and the overdue flag, and passes the text to setText.
 * setPositionInRelativeLayout places the badge through margins in a RelativeLayout parent.
 */
package de.norlania.f3.activities.strasse;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Zustand;

public class WegezeitBadge extends FrameLayout {

    /**
     * Set together with the visibility in refreshElapsed and left unchanged when refreshElapsed
     * returns early.
     */
    private boolean overdue = false;

    @BindView(R.id.wegezeit_badge_text)
    protected TextView text;

    public WegezeitBadge(final Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the badge layout into this view and binds the text field from it.
        ButterKnife.bind(this, inflater.inflate(R.layout.strasse_wegezeit_badge, this));

        setVisibility(INVISIBLE);
    }

    /**
     * Läuft die Wegezeit länger als eine Minute, so ist sie abgelaufen.
     *
     * @return {@code true}, wenn die Wegezeit abgelaufen ist.
     */
    public boolean isOverdue() {
        return overdue;
    }

    public void refreshElapsed() {
        if (!NorlaniaApp.getInstance().getCore().isDutyActive()) {
            return;
        }

        final Zustand zustand = NorlaniaApp.getInstance().getCore().getSettings();
        if (!zustand.istWegezeit()) {
            return;
        }

        // Elapsed milliseconds since the last booking; a negative difference, from a clock set
        // back, leaves the badge untouched.
        final long diff = System.currentTimeMillis() - zustand.getLetzteBuchung();
        if (diff < 0) {
            return;
        }

        final String val;
        // 359,940,000 ms is 99 h 59 min; beyond that a fixed text is shown, and the visibility and
        // overdue flag stay as they were.
        if (diff > 359_940_000) { // mehr als 99:59 Stunden
            val = "99:99";
        } else {
            final String hDelim, mDelim;

            if (diff > 60_000) {
                setVisibility(VISIBLE);
                overdue = true;
            } else {
                setVisibility(INVISIBLE);
                overdue = false;
            }

            // Below the cap, the difference fits into an int without overflow.
            final int diffAsInt = (int) diff;
            final int mins = (diffAsInt / 60_000) % 60;
            // Example: 3,723,000 ms gives 62 whole minutes, so mins = 2 and hrs = 1, shown as
            // "01:02".
            final int hrs = diffAsInt / 60_000 / 60;

            hDelim = hrs < 10 ? "0" : "";
            mDelim = mins < 10 ? "0" : "";

            val = "" + hDelim + hrs + ":" + mDelim + mins;
        }
        setText(val);
    }

    public void setPositionInRelativeLayout(Point position) {
        final RelativeLayout.LayoutParams newLP =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newLP.leftMargin = position.x;
        newLP.topMargin = position.y;

        setLayoutParams(newLP);
    }

    void setText(final String text) {
        // Guards against a text field that has not been bound yet or has been cleared by unbind.
        if (this.text == null) {
            return;
        }
        this.text.setText(text);
    }
}

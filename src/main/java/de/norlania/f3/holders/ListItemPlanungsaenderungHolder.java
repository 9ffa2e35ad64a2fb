/*
 * Holds the time label, text and visual-cue view of one list row; the constructor has ButterKnife
 * fill the three annotated fields from the given root view.
 */
package de.norlania.f3.holders;

import de.norlania.f3.de.full.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ListItemPlanungsaenderungHolder {
    @BindView(R.id.time_label) public TextView timeLabel;
    @BindView(R.id.text) public TextView text;
    @BindView(R.id.visual_cue) public View visualCue;

    public ListItemPlanungsaenderungHolder(View rootView) {
        ButterKnife.bind(this, rootView);
    }
}

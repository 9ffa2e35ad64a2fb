package de.norlania.f3.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ListItemPlanungsaenderungHolder {
    @BindView public TextView timeLabel;
    @BindView public TextView text;
    @BindView public View visualCue;

    /**
     * Binding throws if rootView lacks any of these three views.
     */
    public ListItemPlanungsaenderungHolder(View rootView) {
        ButterKnife.bind(this, rootView);
    }
}

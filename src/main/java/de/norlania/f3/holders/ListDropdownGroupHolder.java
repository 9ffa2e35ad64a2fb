/*
 * Holds the icon, text and visual-cue views of a dropdown group row, bound from the root view,
 * plus an expanded flag fixed at construction. The getters return the bound views, which the
 * binding class treats as required.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;

public class ListDropdownGroupHolder {

    @BindView(R.id.icon) protected ImageView m_icon;
    @BindView(R.id.text) protected TextView m_text;
    @BindView(R.id.visual_cue) protected View m_visualCue;

    public final boolean expanded;

    public ListDropdownGroupHolder(View rootView, boolean expanded) {
        ButterKnife.bind(this, rootView);
        this.expanded = expanded;
    }

    public ImageView getIcon() {
        return m_icon;
    }

    public TextView getText() {
        return m_text;
    }

    public View getVisualCue() { return m_visualCue; }
}

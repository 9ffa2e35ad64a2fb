/*
 * Performs the binding behind ButterKnife.bind for NorlaniaListeElementHolder: the constructor
 * looks up each annotated view id in the inflated row and stores it in the matching holder field,
 * and unbind clears them all again. Every lookup is optional, so a view missing from the chosen
 * layout leaves its field null instead of failing.
 */
package de.norlania.f3.fragments.factisliste;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.SliderButton;
import de.norlania.lib.view.InlineButton;

public class NorlaniaListeElementHolder_ViewBinding implements Unbinder {
    private NorlaniaListeElementHolder target;

    public NorlaniaListeElementHolder_ViewBinding(NorlaniaListeElementHolder target, View source) {
        this.target = target;

        // findOptionalViewAsType returns null for an absent id and casts a found view to the given
        // class; the quoted text names the field in ButterKnife's error if that cast fails.
        target.m_infoWrap = Utils.findOptionalViewAsType(source, R.id.expandable, "field 'm_infoWrap'", ViewGroup.class);
        target.m_name = Utils.findOptionalViewAsType(source, R.id.name, "field 'm_name'", TextView.class);
        target.m_time = Utils.findOptionalViewAsType(source, R.id.time, "field 'm_time'", TextView.class);
        target.m_taskEditButton = Utils.findOptionalViewAsType(source, R.id.task_edit_action, "field 'm_taskEditButton'", TextView.class);
        target.m_taskDoneButtonNoDelete = Utils.findOptionalViewAsType(source, R.id.task_done_action_nodelete, "field 'm_taskDoneButtonNoDelete'", TextView.class);
        target.m_taskEditButtonNoDelete = Utils.findOptionalViewAsType(source, R.id.task_edit_action_nodelete, "field 'm_taskEditButtonNoDelete'", TextView.class);
        target.m_taskAddButton = Utils.findOptionalViewAsType(source, R.id.add_action_button, "field 'm_taskAddButton'", InlineButton.class);
        target.m_allDoneSlider = Utils.findOptionalViewAsType(source, R.id.all_done_slider, "field 'm_allDoneSlider'", SliderButton.class);
        target.m_infoIcon = Utils.findOptionalViewAsType(source, R.id.info_text_container, "field 'm_infoIcon'", ImageView.class);
        target.m_closeIcon = Utils.findOptionalViewAsType(source, R.id.iconClose, "field 'm_closeIcon'", ImageView.class);
        target.m_infoText = Utils.findOptionalViewAsType(source, R.id.infoText, "field 'm_infoText'", TextView.class);
    }

    @Override
    public void unbind() {
        NorlaniaListeElementHolder target = this.target;
        // A second unbind call throws, because the first one already set target to null; target is
        // cleared before the fields so the binding no longer holds the holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field releases the views the holder referenced.
        target.m_infoWrap = null;
        target.m_name = null;
        target.m_time = null;
        target.m_taskEditButton = null;
        target.m_taskDoneButtonNoDelete = null;
        target.m_taskEditButtonNoDelete = null;
        target.m_taskAddButton = null;
        target.m_allDoneSlider = null;
        target.m_infoIcon = null;
        target.m_closeIcon = null;
        target.m_infoText = null;
    }
}

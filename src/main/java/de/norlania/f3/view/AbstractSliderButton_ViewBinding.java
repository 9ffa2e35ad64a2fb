/*
 * Butter Knife binding: the constructor finds slider_arrow in the source view and stores it in
 * m_sliderArrow, and unbind clears that field and the stored target.
 */
package de.norlania.f3.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class AbstractSliderButton_ViewBinding implements Unbinder
{
    private AbstractSliderButton target;

    public AbstractSliderButton_ViewBinding (final AbstractSliderButton target, final View source)
    {
        this.target = target;

        // Throws if the view is missing or is not an ImageView.
        target.m_sliderArrow = Utils.findRequiredViewAsType(source, R.id.slider_arrow, "field 'm_sliderArrow'", ImageView.class);
    }

    @Override
    public void unbind ()
    {
        final AbstractSliderButton target = this.target;
        if (target == null)
        {
            // Because the first unbind nulls target, a second unbind fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_sliderArrow = null;
    }
}

/*
 * Exposes a vertical seek bar's progress as a bindable Float property. Reads return the current
 * integer progress as a float. Writes round the float and set the progress, through a reflectively
 * found setProgressV(int, boolean) when the runtime class has a public one, and then call
 * onSizeChanged with the current size. The constructor installs the bar's own change listener,
 * which pushes each progress change to the property's observers. setOnSeekBarChangeListener is
 * overridden to ignore outside listeners, so that link stays in place.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import app.helpers.Bindings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A {@link VerticalSeekBar} whose progress can be data bound via {@link #progressValue}.
 */
public final class DataBindingVerticalSeekBar extends VerticalSeekBar
{
    /**
     * Cached result of the reflective lookup; while it is null the lookup is tried again on every
     * write.
     */
    private Method progressMethod;

    public final Bindings.Property<Float> progressValue = new Bindings.CallbackProperty<>(
            () -> readProgress(), value -> applyProgressValue(value));

    public DataBindingVerticalSeekBar(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        bindSeekListener();
    }

    private void refreshSize() {
        // Passes the unchanged width and height as the new size, with zero as the old size, so the
        // size-dependent layout is recomputed after a progress change.
        onSizeChanged(super.getWidth(), super.getHeight(), 0, 0);
    }

    private void bindSeekListener()
    {
        // Calls super because this class's own setOnSeekBarChangeListener discards its argument.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Runs for any progress change, including ones written through the property, so
                // observers also see those values.
                progressValue.notifyObservers((float) progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    private Float readProgress()
    {
        return (float) getProgress();
    }

    private void applyProgressValue(Float value)
    {
        // Unboxes and rounds: 2.5f becomes 3 and 2.4f becomes 2; a null value throws on unboxing.
        int progress = Math.round(value);
        applyProgress(progress, true);
    }

    /**
     * Sets the progress through setProgressV() when the seek bar offers it, otherwise through setProgress(),
     * and lays the bar out again afterwards.
     */
    private synchronized void applyProgress(int progress, boolean fromUser)
    {
        if (progressMethod == null) {
            try {
                // getMethod finds only public methods, declared or inherited;
                // NoSuchMethodException leaves progressMethod null, so setProgress is used.
                Method method = this.getClass().getMethod("setProgressV", int.class, boolean.class);
                method.setAccessible(true);
                progressMethod = method;
            }
            catch (NoSuchMethodException e) {
            }
        }

        if (progressMethod != null) {
            try {
                progressMethod.invoke(this, progress, fromUser);
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
        else {
            super.setProgress(progress);
        }
        refreshSize();
    }

    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        // listeners from outside are ignored; the own listener is set in bindSeekListener()
    }
}

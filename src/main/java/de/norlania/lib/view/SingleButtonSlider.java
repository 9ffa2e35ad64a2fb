/*
 * Sliding layout with a single button, label and optional icon. The constructor inflates the
 * layout, applies the colors, texts and icon from XML attributes, and attaches SlidingLayout's
 * TouchHandler to the touch area. addListener registers a ClickListener and, on first use, a
 * button click handler. That handler calls onClick on every ClickListener among the slider
 * listeners, unless a swipe is in progress. Color values map to drawables through switches, with
 * every unmatched constant falling back to grey.
 */
package de.norlania.lib.view;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ViewIds;

public final class SingleButtonSlider extends SlidingLayout {

    public SingleButtonSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleButtonSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.single_button_slider, this);
        final var styledAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SingleButtonSlider, 0, 0);

        // Converts the integer attribute to an ArrowColor through fromIndex; when the attribute is
        // missing, GREY's ordinal is used.
        setArrowColor(ArrowColor.companion.fromIndex(styledAttr.getInt(R.styleable.SingleButtonSlider_arrowColor, ArrowColor.GREY.ordinal())));
        setButtonColor (ArrowColor.companion.fromIndex(styledAttr.getInt(R.styleable.SingleButtonSlider_buttonColor, ArrowColor.GREY.ordinal())));
        setLabelText(styledAttr.getString(R.styleable.SingleButtonSlider_labelText) != null ? styledAttr.getString(R.styleable.SingleButtonSlider_labelText) : "");
        setButtonText(styledAttr.getString(R.styleable.SingleButtonSlider_buttonText) != null ? styledAttr.getString(R.styleable.SingleButtonSlider_buttonText) : "");
        // 0 is the default when no icon attribute is set.
        setIcon(styledAttr.getResourceId(R.styleable.SingleButtonSlider_icon, 0));
        setIconVisible(styledAttr.getBoolean(R.styleable.SingleButtonSlider_iconVisible, false));
        styledAttr.recycle();

        findViewById(ViewIds.touchArea).setOnTouchListener(new SlidingLayout.TouchHandler());
    }

    /**
     * Static helper; the clicked view v is not used. Returning while isSwiping() is true keeps a
     * swipe gesture from also counting as a click.
     */
    private static final void dispatchClick(SingleButtonSlider sliderLayout, View v) {
		if (sliderLayout.isSwiping())
			return;
		
		// Other SliderListener types in the shared list are skipped; only ClickListener gets
		// onClick.
		for (SliderListener listener : sliderLayout.getSliderListeners())
			if (listener instanceof ClickListener)
				((ClickListener) listener).onClick();
    }

	@Override
    protected View getContentView() {
        // Supplies the button as the content view that SlidingLayout works with.
        return (Button) findViewById(ViewIds.button);
    }
    
	public final void addListener(ClickListener listener) {
        getSliderListeners().add(listener);
        
        // Only one click handler is installed on the button, and it serves every listener that is
        // added, so later calls just append to the list.
        if (!((Button) findViewById(ViewIds.button)).hasOnClickListeners()) {
        	((Button) findViewById(ViewIds.button)).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
					dispatchClick(SingleButtonSlider.this, v);
        		}
        	});
        }
    }

    /**
     * Definiert die Farbe des Pfeils, der Button farblich herausstellt
     */
    public void setArrowColor(final ArrowColor arrowColor) {
        final var drawableId = switch (arrowColor) {
            case BLUE -> R.drawable.arrow_blue;
            case GREEN -> R.drawable.arrow_green;
            case RED -> R.drawable.arrow_red;
            // GREY and any other constant use the grey arrow.
            default -> R.drawable.arrow_gray;
        };

        setArrowDrawable(drawableId);
    }

    public void setButtonColor(final ArrowColor buttonColor) {
        final var button = (Button) findViewById(ViewIds.button);
        final var drawableId = switch (buttonColor) {
            case BLUE -> R.drawable.slider_button_blue;
            case GREEN -> R.drawable.slider_button_green;
            case RED -> R.drawable.slider_button_red;
            // GREY and any other constant use the grey button background.
            default -> R.drawable.slider_button_grey;
        };

        button.setBackground(ContextCompat.getDrawable(getContext(), drawableId));
    }

    public void setButtonText(final String text) {
        ((Button) findViewById(ViewIds.button)).setText(text);
    }

    public void setIcon(final int resId) {
        ((ImageView) findViewById(ViewIds.icon)).setImageResource(resId);
    }

    public void setIconVisible(final boolean visible) {
        findViewById(ViewIds.icon).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLabelText(final String text) {
        ((TextView) findViewById(ViewIds.label)).setText(text);
    }

    public interface ClickListener extends SliderListener {

        void onClick();

    }

}

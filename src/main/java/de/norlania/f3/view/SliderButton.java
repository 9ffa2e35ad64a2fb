/*
 * A slider control that shows a label and a button, built on AbstractSliderButton. The constructor
 * inflates the layout and binds the fields; one of the setup methods must then run to set the
 * texts, the arrow drawable, the slider listener and the touch handling. The button is the view
 * that moves while sliding. Its clicks reach the listener's onSliderClick only when no slide is in
 * progress.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;

public class SliderButton extends AbstractSliderButton
{
	@BindView(R.id.slider_toucharea) protected View m_sliderTouchArea;
	@BindView(R.id.slider_label) protected TextView m_sliderLabel;
	@BindView(R.id.slider_button) protected Button m_sliderButton;

	public SliderButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		View layoutRoot = FrameLayout.inflate(getContext(),
                                                               R.layout.slider_button_old, this);
		// Fills the annotated fields, and through the parent binding the inherited ones, from
		// children of the inflated layout; every setup method relies on them.
		ButterKnife.bind(this, layoutRoot);
	}

	/**
	 * Shared by all setup variants: a null sliderContentDesc leaves the arrow's description
	 * unchanged, and any color without its own case falls back to the blue arrow.
	 */
	private void configure(String label, String buttonText, String sliderContentDesc, ButtonColor buttonColor, final SliderButtonListener listener)
	{
		setLabels(label, buttonText);

		int drawableRes;

		// A null buttonColor makes this switch throw NullPointerException.
		switch (buttonColor)
		{
		case BLUE:
			drawableRes = R.drawable.arrow_blue;
			break;

		case RED:
			drawableRes = R.drawable.arrow_red;
			break;

		case GREEN:
			drawableRes = R.drawable.arrow_green;
			break;

		case GRAY:
			drawableRes = R.drawable.arrow_gray;
			break;

		default:
			drawableRes = R.drawable.arrow_blue;
			break;
		}

		// Pfeil Hintergrundbild setzen
		setArrowDrawable(drawableRes);

		if(sliderContentDesc != null) {
			m_sliderArrow.setContentDescription(sliderContentDesc);
		}

		setSliderListener(listener);

		m_sliderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isSliding() reports true the tap is dropped, so onSliderClick does not
				// fire in the middle of a slide.
				if(!isSliding()) {
					listener.onSliderClick();
				}
			}
		});
		// Touches for sliding come from the separate touch area, not from the button.
		m_sliderTouchArea.setOnTouchListener(new TouchListener());
	}

	@Override
	protected View getSlidingView() {
		return m_sliderButton;
	}

	public void setup(String label, String buttonText, ButtonColor buttonColor, final SliderButtonListener listener)
	{
		configure(label, buttonText, null, buttonColor, listener);
	}

	public void setupWithBackground(String label, String buttonText, String sliderContentDesc,
	                                int bgResourceId, ButtonColor buttonColor,
	                                final SliderButtonListener listener)
	{
		configure(label, buttonText, sliderContentDesc, buttonColor, listener);
		// Applied after configure and replaces whatever background the layout gave the button.
		m_sliderButton.setBackgroundResource(bgResourceId);
	}

	public void setupBlue(String label, String buttonText, String sliderContentDesc,
	                      final SliderButtonListener listener)
	{
		configure(label, buttonText, sliderContentDesc, ButtonColor.BLUE, listener);
	}

	public void setLabels(String label, String buttonText)
	{
		m_sliderLabel.setText(label);
		m_sliderButton.setText(buttonText);
	}

	public static interface SliderButtonListener extends SliderListener
	{
		public void onSliderClick();
	}
}

/*
 * A slider variant whose moving part is a container holding two buttons. The constructor inflates
 * and binds the layout. setupTwoButtons then sets the texts, picks the arrow drawable from the
 * color, registers the listener, installs touch handling and shows the container. Each button
 * calls its own method on the listener.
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

public class SliderTwoButtons extends AbstractSliderButton
{
	@BindView(R.id.slider_two_buttons) protected View m_sliderTwoButtonsView;
	@BindView(R.id.slider_label) protected TextView m_sliderLabel ;
	@BindView(R.id.first_button) protected Button m_sliderButton1;
	@BindView(R.id.second_button) protected Button m_sliderButton2;
	@BindView(R.id.slider_toucharea) protected View m_sliderTouchArea;

	public SliderTwoButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		View layoutRoot = FrameLayout.inflate(getContext(),
		                                                           R.layout.slider_two_buttons,
		                                                           this);
		ButterKnife.bind(this, layoutRoot);
	}

	@Override
	protected View getSlidingView() {
		// The whole two-button container moves while sliding, where SliderButton moves a single
		// button.
		return m_sliderTwoButtonsView;
	}

	public void setupTwoButtons(String label,
	                            String button1,
	                            String button2,
	                            String sliderContentDesc,
	                            ButtonColor buttonColor,
	                            final TwoButtonsListener listener)
	{
		setLabels(label, button1, button2);

		int drawableRes;

		// Same color mapping as SliderButton: any color without its own case falls back to the
		// blue arrow, and a null color throws NullPointerException here.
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

		// Touches for sliding come from the separate touch area, not from either button.
		m_sliderTouchArea.setOnTouchListener(new TouchListener());

		// Forced visible here, whatever visibility the layout gave the container.
		m_sliderTwoButtonsView.setVisibility(VISIBLE);

		m_sliderButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFirstButtonClick();
			}
		});
		m_sliderButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSecondButtonClick();
			}
		});
	}

	public void setLabels(String label, String button1, String button2)
	{
		m_sliderLabel.setText(label);
		m_sliderButton1.setText(button1);
		m_sliderButton2.setText(button2);
	}

	public static interface TwoButtonsListener extends SliderListener
	{
		public void onFirstButtonClick();
		public void onSecondButtonClick();
	}
}

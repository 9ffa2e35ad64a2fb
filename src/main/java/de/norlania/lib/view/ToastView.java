/*
 * Frame view that shows a single text label. The label is set from the text attribute at inflation
 * and can be changed later with setText.
 */
package de.norlania.lib.view;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ViewIds;

public final class ToastView extends FrameLayout {

	public ToastView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToastView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.toast_view, this);
		// The TypedArray is read once and then recycled; the view keeps no reference to it.
		final var styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToastView, 0, 0);
		((TextView) findViewById(ViewIds.label)).setText(styledAttrs.getString(R.styleable.ToastView_text));
		styledAttrs.recycle();
	}

	public void setText(final String text) {
		((TextView) findViewById(ViewIds.label)).setText(text);
	}

}

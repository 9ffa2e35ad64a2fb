package de.norlania.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ViewIds;
import app.resource.LayoutIds;
import app.common.ui.Styleable;

public final class ToastView extends FrameLayout {

	public ToastView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToastView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflate first so the label exists before the attribute text is applied.
		inflate(context, LayoutIds.toastView, this);
		// Here a missing text attribute is passed to the label as null, with no empty-string
		// fallback.
		final var styledAttrs = context.getTheme().obtainStyledAttributes(attrs, Styleable.ToastView, 0, 0);
		((TextView) findViewById(ViewIds.label)).setText(styledAttrs.getString(Styleable.ToastView_text));
		styledAttrs.recycle();
	}

	public void setText(final String text) {
		((TextView) findViewById(ViewIds.label)).setText(text);
	}

}

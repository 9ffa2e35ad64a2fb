/*
 * Loads the body-region selector SVG into a WebView. It is wrapped as a no-argument Kotlin
 * function, and invoke runs loadSvg and returns Unit.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.webkit.WebView;

import app.helpers.BodyRegions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SvgLoader extends Lambda implements Function0 {

	final WebView webView;

	SvgLoader(WebView webView) {
		super(0);
		this.webView = webView;
	}

	public final void loadSvg() {
		// Initial scale is a percentage, width divided by 4.5: a 900-pixel-wide view gets 200, so
		// content 450 units wide fills the view.
		this.webView.setInitialScale((int)((float)this.webView.getWidth() / (450.0F / 100.0F)));
		BodyRegions bodyRegions = BodyRegions.instance;
		Context context = this.webView.getContext();
		String svg = bodyRegions.loadRegionSelectorSvg(context);
		if (null != svg) {
			this.webView.loadData(svg, "image/svg+xml", "utf-8");
		}

	}

	public Object invoke() {
		this.loadSvg();
		return Unit.INSTANCE;
	}
}

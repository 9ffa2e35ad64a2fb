/*
 * One-shot layout listener used when the web view had no valid width yet at setup time. On its
 * first layout change it sizes the container to the SVG's aspect ratio at the web view's current
 * width and sets the initial zoom so the SVG width fills the view. It then loads the SVG markup as
 * data. The id it holds is passed both to the size lookup and to the SVG loader.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.webkit.WebView;

import app.helpers.BodyRegions;
import app.helpers.ViewUtils;
import app.resources.ViewIds;

public final  class SvgScaleLayoutListener
        implements View.OnLayoutChangeListener {
    final String locationId;
    final WundeDetailFragment f;
    final WebView webView;

    public SvgScaleLayoutListener(String locationId, WundeDetailFragment wundeDetailFragment, WebView webView) {
        this.locationId = locationId;
        this.f = wundeDetailFragment;
        this.webView = webView;
    }

    
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first so the layout passes that setSize triggers do not run this listener again
        // and reload the SVG.
        v.removeOnLayoutChangeListener(this);
        BodyRegions bodyRegions = BodyRegions.instance;
        Point regionSvgSize = bodyRegions.getRegionSvgSize(this.locationId);
        View findViewById = f.getView();
        if (findViewById == null) {
            findViewById = null;
        }
        else {
            findViewById = findViewById.findViewById(
                    ViewIds.webViewContainer);
        }

        // Height follows the SVG's aspect ratio: a 540 px wide view and an SVG of 400x800 give a
        // container of 540x1080.
        ViewUtils.setSize(findViewById,
                this.webView.getWidth(),
                (int)(((float)this.webView.getWidth()) *
                        (((float)regionSvgSize.y / (float)regionSvgSize.x))));
        WebView webView = this.webView;
        // Initial scale is a percentage: an SVG 1080 units wide gives 1080/100 = 10.8, and 540 /
        // 10.8 = 50, so the page opens at 50% and the whole SVG width fits.
        webView.setInitialScale((int)(((float)webView.getWidth()) / (((float)regionSvgSize.x) / 100.0f)));
        Context context = this.webView.getContext();
        String loadRegionSvg = bodyRegions.loadRegionSvg(context, this.locationId);
        // When no SVG markup is found for the id, the container is still resized but nothing is
        // loaded.
        if (loadRegionSvg != null) {
            this.webView.loadData(loadRegionSvg, "image/svg+xml", "utf-8");
        }
    }
}

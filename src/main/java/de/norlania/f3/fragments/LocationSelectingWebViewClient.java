/*
 * Once the web view finishes loading a page, asks the wound-detail fragment to highlight the
 * location id it was built with, so the highlight runs against the fully loaded SVG.
 */
package de.norlania.f3.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

    public final class LocationSelectingWebViewClient extends WebViewClient {
        final String locationId;
        final WundeDetailFragment fragment;

        LocationSelectingWebViewClient(String locationId, WundeDetailFragment fragment) {
            this.locationId = locationId;
            this.fragment = fragment;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An empty id skips the call, so no JavaScript is sent when there is nothing to
            // highlight.
            if ((this.locationId.length() > 0) ) {
                fragment.selectLocation(this.locationId);
            }
        }
    }

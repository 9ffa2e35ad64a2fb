/*
 * Wizard step that shows one wound: completion date, creation info, known-since date, type,
 * location and remark. Rows with no value are hidden, and each value is set only when its row
 * ended up visible. When the wound's location id maps to a body region, loadSvgMap sets up a web
 * view that shows that region's SVG. It sizes the view either at once or later through
 * SvgScaleLayoutListener. After the page loads, LocationSelectingWebViewClient calls
 * selectLocation, which runs JavaScript to highlight the location. The wound is read from the
 * argument delegate that Factory.newInstance fills.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Wunde;

import app.helpers.BodyRegions;
import app.helpers.ViewUtils;
import app.resources.ViewIds;
import app.android.FragmentArgument;
import app.android.ViewUtilsKt;
import app.util.DateFormatter;
import app.util.DateHelper;

import net.dorraro.Services;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class WundeDetailFragment
        extends WizardStepFragment {

    /**
     * Holds the wound; every access goes through delegatedProperties[0].
     */
    private final FragmentArgument wundeDelegate = new FragmentArgument<>();

    // Property reference handed to the argument delegate
    static final KProperty delegatedProperties[] = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(WundeDetailFragment.class), "wunde",
            "getWunde()Lde/norlania/f3/models/cupboard/Wunde;"))};

    /**
     * Single factory instance; newInstance is the way to get a fragment with its wound set.
     */
    public static final Factory Companion = new Factory();

    /**
     * Public so the framework can re-create it; create instances through Companion.newInstance.
     */
    public WundeDetailFragment() {
        // The only constructor argument is the string resource used as this step's title.
        super(
                R.string.wunddoku_details_informationen_zur_wunde
        );
    }

    private Wunde getWunde() {
        return (Wunde) this.wundeDelegate.getValue(this, delegatedProperties[0]);
    }

    private void setWunde(Wunde wunde) {
        wundeDelegate.setValue(this, delegatedProperties[0], wunde);
    }

    /**
     * Left empty: this step keeps nothing of its own that would need resetting.
     */
    @Override public void resetState() {
    }

    @Override public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle bundle) {
        // Not attached here; the fragment machinery adds the returned view to the container.
        return layoutInflater.
                inflate(R.layout.fragment_informationen_zur_wunde, viewGroup, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
        // The text rows are filled only once the app core is initialized; the body map below is
        // set up either way.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            for (View abgeschlossenView : CollectionsKt.listOf(findView(
                    ViewIds.abgeschlossenLabel), findView(ViewIds.abgeschlossenSeparator), findView(
                    ViewIds.abgeschlossenValueSeparator), findView(ViewIds.abgeschlossenValue))) {
                // Completion rows show only when bis is present and differs from the literal
                // "ABZUSCHLIESSEN"; with that value or null all four views are hidden.
                ViewUtilsKt.setVisible(abgeschlossenView,
                        getWunde().getBis() != null && !"ABZUSCHLIESSEN".equals(getWunde().getBis()));
            }
            // The text is set only when the loop above showed the rows.
            if (findView(ViewIds.abgeschlossenValue).getVisibility() == View.VISIBLE) {
                TextView abgeschlossenText = (TextView) findView(ViewIds.abgeschlossenValue);
                String bis = getWunde().getBis();
                // The stored timestamp string is parsed and shown relative to now.
                abgeschlossenText.setText(bis == null ? null
                        : DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(bis)));
            }
            TextView erstelltText = (TextView) findView(ViewIds.erstelltInfo);
            Wunde wunde = getWunde();
            Context context =  requireContext();
            // The creation text is built by the wound model itself and needs a context for its
            // resources.
            erstelltText.setText(wunde.erstelltInfo(context));
            for (View bekanntSeitView : CollectionsKt.listOf(
                    findView(ViewIds.bekanntSeitAbgeschlossenSeparator),
                    findView(ViewIds.bekanntSeitLabel),
                    findView(ViewIds.bekanntSeitValue),
                    findView(ViewIds.bekanntSeitSeparator))) {
                CharSequence bekanntSeit = getWunde().getBekanntSeit();
                // Known-since rows are hidden for both null and empty strings.
                ViewUtilsKt.setVisible(bekanntSeitView, !(bekanntSeit == null || bekanntSeit.length() == 0));
            }
            if (findView(ViewIds.bekanntSeitValue).getVisibility() == View.VISIBLE) {
                String bekanntSeit = getWunde().getBekanntSeit();
                if (bekanntSeit == null) {
                    bekanntSeit = "";
                }
                TextView textView = (TextView) findView(ViewIds.bekanntSeitValue);
                // A value of only whitespace passes the row check but is shown as empty text;
                // otherwise the date is formatted against the current clock time with the given
                // options 4 and false.
                textView.setText(!StringsKt.isBlank(bekanntSeit) ?
                        DateFormatter.format(requireContext(), DateHelper.parseTimestamp(bekanntSeit), Services.getClock().now(), 4, false) : "");
            }
            ((TextView) findView(ViewIds.wundartValue)).setText(getWunde().getArt());
            ((TextView) findView(ViewIds.ortValue)).setText(getWunde().getOrt());
            for (View anmerkungView : CollectionsKt.listOf(findView(
                    ViewIds.anmerkungLabel), findView(ViewIds.anmerkungSeparator), findView(
                    ViewIds.anmerkungValue), findView(ViewIds.ortSeparator))) {
                CharSequence anmerkung = getWunde().getAnmerkung();
                // The location separator belongs to this group, so it also disappears when there
                // is no remark.
                ViewUtilsKt.setVisible(anmerkungView, !(anmerkung == null || anmerkung.length() == 0));
            }
            if (findView(ViewIds.anmerkungValue).getVisibility() == View.VISIBLE) {
                ((TextView) findView(ViewIds.anmerkungValue)).setText(getWunde().getAnmerkung());
            }
        }
        // No map is shown when the wound has no location id or the id maps to no region.
        String ortId = getWunde().getOrtId();
        String regionId = null;
        if (ortId != null) {
            regionId = BodyRegions.instance.getRegionIdForLocation(ortId);
        }
        if (regionId != null) {
            loadSvgMap(regionId, ortId);
            return;
        }
    }

    /**
     * JavaScript is turned on so that selectLocation can call the page's selectLocation function.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void loadSvgMap(String regionId, String ortId) {
        BodyRegions bodyRegions = BodyRegions.instance;
        // Both side margins of the container are multiplied by the region's modifier: a 16 px left
        // margin with modifier 0.5 becomes 8 px. Layout params that are not margin params count as
        // a 0 margin.
        float regionMarginModifier = bodyRegions.getRegionMarginModifier(regionId);
        View marginTarget = findView(ViewIds.webViewContainer);
        View paramsSource = findView(ViewIds.webViewContainer);
        ViewGroup.LayoutParams layoutParams = paramsSource.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
        ViewUtilsKt.setLeftMargin(marginTarget, (marginParams == null ? 0 : marginParams.leftMargin) * regionMarginModifier);
        View rightMarginTarget = findView(ViewIds.webViewContainer);
        View rightParamsSource = findView(ViewIds.webViewContainer);
        ViewGroup.LayoutParams rightLayoutParams = rightParamsSource.getLayoutParams();
        ViewGroup.MarginLayoutParams rightMarginParams = rightLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) rightLayoutParams : null;
        ViewUtilsKt.setRightMargin(rightMarginTarget, (rightMarginParams == null ? 0 : rightMarginParams.rightMargin) * regionMarginModifier);
        WebView webView = (WebView) findView(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The map is for display only, so all touches are consumed.
        webView.setOnTouchListener(WundeDetailFragment::blockTouch);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client asks for the location highlight once the SVG page has finished loading.
        webView.setWebViewClient(new LocationSelectingWebViewClient(ortId, this));
        // Width is only trustworthy after a finished layout with none pending; otherwise getWidth
        // could be 0 and the height and scale would come out wrong, so that case is left to the
        // listener.
        if (ViewCompat.isLaidOut(webView)) {
            if (!webView.isLayoutRequested()) {
                Point regionSvgSize = bodyRegions.getRegionSvgSize(regionId);
                View container = findView(ViewIds.webViewContainer);
                ViewUtils.setSize(container,
                        webView.getWidth(),
                        (int) (webView.getWidth() * (((float) regionSvgSize.y) / ((float) regionSvgSize.x))));
                // Scale percent = width / (svgWidth / 100), so the SVG width fills the view.
                webView.setInitialScale((int) (((float) webView.getWidth()) / (((float) regionSvgSize.x) / 100.0f)));
                Context context = webView.getContext();
                String loadRegionSvg = bodyRegions.loadRegionSvg(context, regionId);
                if (loadRegionSvg != null) {
                    webView.loadData(loadRegionSvg, "image/svg+xml", "utf-8");
                    return;
                }
                // When the SVG is missing, nothing is loaded and no listener is added.
                return;
            }
        }
        // Deferred path: the listener does the same sizing and loading on the next layout.
        webView.addOnLayoutChangeListener(new SvgScaleLayoutListener(regionId, this, webView));
    }

    // The map only shows the location, touches are swallowed
    private static final boolean blockTouch(View view, MotionEvent event) {
        // Returning true marks the event as handled, so the web view never scrolls or zooms.
        return true;
    }

    
    /**
     * Called by LocationSelectingWebViewClient after the page load. The work is posted with zero
     * delay on a Handler bound to the calling thread's looper, so it runs after the current
     * callback returns. By then the fragment's view may be gone, in which case nothing happens.
     */
    void selectLocation(String locationId) {
        new Handler().postDelayed(() -> {
            View view = getView();
            WebView webView = (WebView) (view == null ? null :
                    view.findViewById(ViewIds.webView));
            if (webView != null) {
                // escaped so the id cannot leave the JavaScript string literal
                String escapedId = locationId.replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript:selectLocation('" + escapedId + "')");
            }
        }, 0);
    }

    // Looks up a view in this fragment's layout, null while there is no view
    private View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Private constructor: Companion is the only instance.
     */
    public static final class Factory {
        private Factory() {
        }

        public WundeDetailFragment newInstance(Wunde wunde) {
            WundeDetailFragment wundeDetailFragment = new WundeDetailFragment();
            // The wound goes into the argument delegate before the fragment is handed out, so it
            // is available when the view is built.
            wundeDetailFragment.setWunde(wunde);
            return wundeDetailFragment;
        }
    }
}

/*
 * Wizard step for picking a body region on an SVG shown in a WebView. onViewCreated restores the
 * saved selection, exposes a JavaScript bridge named Android and loads the SVG after layout. Page
 * clicks reach onRegionClicked, which moves to the UI thread. There updateRegionViews checks the
 * id against BodyRegions, updates the dialog, enables the next button and shows the region name.
 * The next button hands region id, name, wound type and photo ids to applyDialogArgs.
 * selectedRegionId is the shared state: saved across recreation and cleared by resetState.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ExtendedFloatingActionButton;
import de.norlania.lib.view.ToastView;

import app.android.ViewUtilsKt;
import app.helpers.BodyRegions;
import app.resources.ViewIds;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class WunddokuKoerperregionWaehlenFragment extends WizardStepFragment {
	/**
	 * The empty string means no region is selected; onPageFinished replays only non-empty values.
	 */
	private String selectedRegionId = "";

	// region: Fragment structure

	public WunddokuKoerperregionWaehlenFragment() {
		super(R.string.koerperregion_waehlen);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onViewCreated under the same key.
		outState.putString("STATE_SELECTED_REGION_ID", selectedRegionId);
	}

	@Override
	public void resetState() {
		selectedRegionId = "";
	}

	public static final class Factory {
		private Factory() {
		}

		public final WunddokuKoerperregionWaehlenFragment createForRegion(String regionId) {
			WunddokuKoerperregionWaehlenFragment fragment = new WunddokuKoerperregionWaehlenFragment();
			// Preset on the instance rather than in the arguments; onPageFinished highlights it
			// once the page loads.
			fragment.selectedRegionId = regionId;

			Bundle bundle = new Bundle();
			// Edit mode makes a later region change call updateDialogContent instead of
			// updateDialogState.
			bundle.putBoolean("ARG_EDIT_MODE", true);

			fragment.setArguments(bundle);

			return fragment;
		}

		public final WunddokuKoerperregionWaehlenFragment create() {
			// No arguments, so edit mode reads as false and the wound type as null.
			return new WunddokuKoerperregionWaehlenFragment();
		}
	}

	public static final Factory Companion = new Factory();

	// endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wunddoku_koerperregion_waehlen, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

		Activity activity = getActivity();
		if (null == activity) {
			return;
		}

		Window window = activity.getWindow();
		if (window == null) return;

		// Leaving sets ADJUST_RESIZE again; onResume uses ADJUST_NOTHING while this step is shown.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onResume() {
		super.onResume();

		Activity activity = getActivity();
		if (null == activity) {
			return;
		}

		Window window = activity.getWindow();
		if (window == null) return;

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	public final class RegionSelectionSVGInterface {
		@JavascriptInterface
		public final void onRegionClicked(final String regionId) {
			// JavaScript interface calls arrive off the UI thread, so the view work is posted.
			selectRegionOnUiThread(regionId);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			// A saved value replaces any preset from the Factory.
			selectedRegionId = savedInstanceState.getString("STATE_SELECTED_REGION_ID", "");
		}

		View root = getView();
		WebView svgWebView = (WebView) (root == null ? null : root.findViewById(ViewIds.regionWebView));
		svgWebView.getSettings()
		          .setJavaScriptEnabled(true);
		// Page scripts reach this object under the name Android.
		svgWebView.addJavascriptInterface(new RegionSelectionSVGInterface(), "Android");
		svgWebView.setVerticalScrollBarEnabled(false);
		svgWebView.setHorizontalScrollBarEnabled(false);

		svgWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);

				// After each page load, a preset or restored region is highlighted in the page and
				// the views are updated.
				if (selectedRegionId.length() > 0) {
					highlightRegion(selectedRegionId);
					selectRegionOnUiThread(selectedRegionId);
				}
			}
		});

		// SvgLoader reads getWidth(), which is 0 before layout, so loading is deferred through
		// runOnGlobalLayout.
		ViewUtilsKt.runOnGlobalLayout(svgWebView, new SvgLoader(svgWebView));
	}

	private void selectRegionOnUiThread(String regionId) {
		Activity activity = getActivity();
		if (activity == null) {
			// Clicks after the fragment is detached are dropped.
			return;
		}

		activity.runOnUiThread(() -> updateRegionViews(regionId, WunddokuKoerperregionWaehlenFragment.this));
	}

	private static void updateRegionViews(String regionId, WunddokuKoerperregionWaehlenFragment fragment) {
		Iterable<BodyRegions.BodyRegion> regions = BodyRegions.instance.getRegions();
		// Every known region id; an id not among them disables the next button and hides the
		// region toast.
		ArrayList<Object> regionIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(regions, 10));

		for (BodyRegions.BodyRegion region : regions) {
			regionIds.add(region.getId());
		}
		if (regionIds.contains(regionId)) {
			// The dialog is updated only on a change; replaying a preset from onPageFinished
			// compares equal and skips it.
			if (!Intrinsics.areEqual(fragment.selectedRegionId, regionId)) {
				Bundle args = fragment.getArguments();
				// Missing arguments or a false flag both count as not in edit mode.
				if (!Intrinsics.areEqual(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_EDIT_MODE")), Boolean.TRUE)) {
					fragment.updateDialogState();
				} else {
					fragment.updateDialogContent();
				}
			}

			// Stored after the comparison above, which needs the old value.
			fragment.selectedRegionId = regionId;

			View root = fragment.getView();
			((ExtendedFloatingActionButton) (root == null ? null : root
					.findViewById(ViewIds.nextButton))).setEnabled(true);

			root = fragment.getView();
			View selectedRegionToast = root == null ? null : root
					.findViewById(ViewIds.selectedRegionToast);

			ViewUtilsKt.setVisible(selectedRegionToast, true);

			Context context = fragment.getContext();
			// Without a context the toast text and click listener stay unchanged, though the
			// button is already enabled.
			if (context != null) {
				BodyRegions instance = BodyRegions.instance;
				String regionName = instance.getRegionName(context, regionId);

				root = fragment.getView();
				((ToastView) (root == null ? null : root
						.findViewById(ViewIds.selectedRegionToast))).setText(regionName);

				// The listener captures this id and name and replaces any listener set by an
				// earlier selection.
				root = fragment.getView();
				((ExtendedFloatingActionButton) (root == null ? null : root.findViewById(ViewIds.nextButton)))
				                    .setOnClickListener(view -> proceedWithRegion(fragment, regionId, regionName, view));
			}
		} else {
			View root = fragment.getView();
			((ExtendedFloatingActionButton) (root == null ? null : root.findViewById(ViewIds.nextButton)))
			                    .setEnabled(false);

			root = fragment.getView();
			View selectedRegionToast = root == null ? null : root.findViewById(ViewIds.selectedRegionToast);

			ViewUtilsKt.setVisible(selectedRegionToast, false);
		}
	}

	private static void proceedWithRegion(WunddokuKoerperregionWaehlenFragment fragment, String regionId, String regionName, View view) {
		Bundle bundle = new Bundle();
		Bundle args = fragment.getArguments();
		// Wound type is copied from this step's arguments, or null when there are none.
		bundle.putParcelable("ARG_WUNDART", args == null ? null : args.getParcelable("ARG_WUNDART"));
		bundle.putString("ARG_REGION_ID", regionId);
		bundle.putString("KEY_STEP_TITLE", regionName);

		Bundle bundle1 = fragment.getArguments();
		if (bundle1 != null) {
			// Photo ids are forwarded only when present.
			long[] longArray = bundle1.getLongArray("ARG_FOTO_IDS");
			if (longArray != null) {
				bundle.putLongArray("ARG_FOTO_IDS", longArray);
			}
		}

		fragment.applyDialogArgs(bundle);
	}

	private void highlightRegion(final String regionId) {
		// A zero delay still runs the script as a later message, after onPageFinished has
		// returned.
		new Handler().postDelayed(() -> runSelectRegionScript(WunddokuKoerperregionWaehlenFragment.this, regionId), 0L);
	}

	private static void runSelectRegionScript(WunddokuKoerperregionWaehlenFragment fragment, String regionId) {
		View root = fragment.getView();
		WebView webView = (WebView) (root == null ? null : root.findViewById(ViewIds.regionWebView));
		if (null != webView) {
			// Calls the page's selectRegion function with the id inserted as a quoted string.
			webView.loadUrl("javascript:selectRegion('" + regionId + "')");
		}

	}
}

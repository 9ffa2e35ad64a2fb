/*
 * Lets the user pick a wound position on a body-region SVG shown in a WebView, as one step of a
 * multi-step dialog. Taps in the SVG reach Java through a JavaScript bridge and are moved to the
 * UI thread. There they are checked against the known location ids, and a valid pick is stored in
 * locationId, named in a toast and enables the continue button. Continuing either saves the
 * position of an existing wound directly (edit mode) or passes wound kind, location, note and
 * photo ids on to the next step in a Bundle. The WebView is set up only after the keyboard overlay
 * host reports it is initialized, and it is sized and loaded only after layout, when its width is
 * known.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.ToastView;

import app.helpers.BodyRegions;
import app.helpers.ViewUtils;
import app.core.AppSettings;
import app.core.SessionService;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;

/**
 * regionId comes only from the arguments in onCreate, while locationId and anmerkung start as
 * empty strings and are set by the factory, the SVG callbacks and the note field.
 */
public final class WunddokuWundpositionWaehlenFragment extends WizardStepFragment {
   /**
    * Single shared factory; instances are built through create() or createForEdit().
    */
   public static final WunddokuWundpositionWaehlenFragment.Factory Companion = new WunddokuWundpositionWaehlenFragment.Factory(null);
   /**
    * Body region whose SVG is shown; it stays null until onCreate reads ARG_REGION_ID, and each
    * read of it while null throws.
    */
   private String regionId;
   /**
    * Selected location id, where an empty string means nothing is selected; the length checks in
    * onActivityCreated and onPageFinished rely on it never being null.
    */
   private String locationId;
   /**
    * Trimmed text of the note field; createForEdit maps a null note to "" so it is never null.
    */
   private String anmerkung;

   public static final class Factory {
      private Factory() {
      }

      /**
       * Ignores the marker and delegates to the private constructor.
       */
      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Sets no arguments, so the region has to reach the fragment as ARG_REGION_ID before
       * onCreate, or setupWebView throws later.
       */
      public final WunddokuWundpositionWaehlenFragment create() {
         return new WunddokuWundpositionWaehlenFragment(null);
      }

      /**
       * The preset location is replayed in the SVG once the page has loaded. ARG_EDIT_MODE makes
       * the continue button save the position under lokaleId through saveEditedLocation instead of
       * moving on to the next step.
       */
      public final WunddokuWundpositionWaehlenFragment createForEdit(String locationId, long lokaleId, String anmerkung) {
         WunddokuWundpositionWaehlenFragment fragment = new WunddokuWundpositionWaehlenFragment(null);
         WunddokuWundpositionWaehlenFragment.setLocationId(fragment, locationId);
         WunddokuWundpositionWaehlenFragment.setAnmerkung(fragment, anmerkung == null ? "" : anmerkung);
         Bundle args = new Bundle();
         args.putBoolean("ARG_EDIT_MODE", true);
         args.putLong("ARG_WUNDE_LOKALE_ID", lokaleId);
         fragment.setArguments(args);
         return fragment;
      }
   }

   // Receives clicks on body locations from the SVG shown in the WebView
   public final class LocationSelectionSVGInterface {
      /**
       * Page script calls this as Android.onLocationClicked(id) on a WebView background thread
       * rather than the UI thread, so the work is passed on to be posted.
       */
      @JavascriptInterface
      public final void onLocationClicked(String regionId) {
         WunddokuWundpositionWaehlenFragment.handleLocationClicked(WunddokuWundpositionWaehlenFragment.this, regionId);
      }
   }

   // Accessors used by the inner and nested classes
   public static final String getRegionId(WunddokuWundpositionWaehlenFragment fragment) {
      return fragment.regionId;
   }

   public static final String getLocationId(WunddokuWundpositionWaehlenFragment fragment) {
      return fragment.locationId;
   }

   public static final void handleLocationClicked(WunddokuWundpositionWaehlenFragment fragment, String locationId) {
      fragment.selectLocationOnUi(locationId);
   }

   public static final void selectLocationInWebView(WunddokuWundpositionWaehlenFragment fragment, String locationId) {
      fragment.selectLocationDelayed(locationId);
   }

   public static final void setAnmerkung(WunddokuWundpositionWaehlenFragment fragment, String anmerkung) {
      fragment.anmerkung = anmerkung;
   }

   public static final void setLocationId(WunddokuWundpositionWaehlenFragment fragment, String locationId) {
      fragment.locationId = locationId;
   }

   public static final void onOverlayInitialized(WunddokuWundpositionWaehlenFragment fragment) {
      fragment.setupWebView();
   }

   /**
    * Does nothing once the fragment is no longer attached to an activity; otherwise runs
    * applyLocationSelection on the UI thread because it touches views.
    */
   private final void selectLocationOnUi(String locationId) {
      Activity activity = this.getActivity();
      if (activity != null) {
         activity.runOnUiThread(() -> applyLocationSelection(this, locationId));
      }
   }

   /**
    * Accepts only ids that appear in the BodyRegions location list. A valid id is stored, enables
    * continue, shows its display name in the toast and gets a fresh continue listener.
    */
   private static final void applyLocationSelection(WunddokuWundpositionWaehlenFragment fragment, String locationId) {
      View view = fragment.getView();
      View anmerkungEditText = view != null ? view.findViewById(ViewIds.anmerkungEditText) : null;
      ViewUtils.hideKeyboard(anmerkungEditText);
      Iterable locations = BodyRegions.instance.getLocations();
      // The list is sized to the iterable's size, or 10 when that size is not known.
      ArrayList<Object> locationIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(locations, 10));
      for (BodyRegions.WoundLocation location : (Iterable<BodyRegions.WoundLocation>) locations) {
         locationIds.add(location.getLocationId());
      }

      if (locationIds.contains(locationId)) {
         // The dialog state is updated only when the pick differs from the stored one and the step
         // is not in edit mode. Re-reporting the same id, as onPageFinished does, skips it.
         if (!Intrinsics.areEqual(fragment.locationId, locationId)) {
            Bundle arguments = fragment.getArguments();
            if (!Intrinsics.areEqual(arguments != null ? Boolean.valueOf(arguments.getBoolean("ARG_EDIT_MODE")) : null, Boolean.TRUE)) {
               fragment.updateDialogState();
            }
         }

         fragment.locationId = locationId;
         View hostParent = fragment.getView();
         ((SoftKeyboardOverlayHost) (hostParent != null ? hostParent.findViewById(ViewIds.softKeyboardOverlayHost) : null)).setContinueButtonEnabled(true);
         Context context = fragment.getContext();
         if (context != null) {
            // The id must have a display name; checkNotNull throws otherwise.
            String locationName = BodyRegions.getLocationName(context, locationId);
            Intrinsics.checkNotNull(locationName);
            View toastParent = fragment.getView();
            View selectedLocationToast = toastParent != null ? toastParent.findViewById(ViewIds.selectedLocationToast) : null;
            ViewUtilsKt.setVisible(selectedLocationToast, true);
            toastParent = fragment.getView();
            ((ToastView) (toastParent != null ? toastParent.findViewById(ViewIds.selectedLocationToast) : null)).setText(locationName);
            View buttonParent = fragment.getView();
            View host;
            if (buttonParent != null) {
               host = buttonParent.findViewById(ViewIds.softKeyboardOverlayHost);
            } else {
               host = null;
            }

            ((SoftKeyboardOverlayHost) host).setContinueButtonClickListener(
                    clickedView -> onContinueClicked(fragment, locationName, locationId, clickedView));
         }
      } else {
         // An unknown id disables continue and leaves the previous locationId as it was.
         View buttonParent = fragment.getView();
         View host;
         if (buttonParent != null) {
            host = buttonParent.findViewById(ViewIds.softKeyboardOverlayHost);
         } else {
            host = null;
         }

         ((SoftKeyboardOverlayHost) host).setContinueButtonEnabled(false);
      }

   }

   /**
    * In edit mode the choice is saved right away. Otherwise the next step gets a new Bundle with
    * ARG_WUNDART copied over, the chosen name and id, and the current note. ARG_FOTO_IDS is added
    * only when the current arguments hold it.
    */
   private static final void onContinueClicked(WunddokuWundpositionWaehlenFragment fragment, String locationName, String locationId, View clickedView) {
      Bundle arguments = fragment.getArguments();
      if (Intrinsics.areEqual(arguments != null ? Boolean.valueOf(arguments.getBoolean("ARG_EDIT_MODE")) : null, Boolean.TRUE)) {
         fragment.saveEditedLocation(locationName, locationId);
      } else {
         Bundle fragmentArgs = new Bundle();
         Bundle currentArgs = fragment.getArguments();
         fragmentArgs.putParcelable("ARG_WUNDART", currentArgs != null ? currentArgs.getParcelable("ARG_WUNDART") : null);
         fragmentArgs.putString("ARG_LOCATION_NAME", locationName);
         fragmentArgs.putString("ARG_LOCATION_ID", locationId);
         fragmentArgs.putString("ARG_WUNDE_ANMERKUNG", fragment.anmerkung);
         currentArgs = fragment.getArguments();
         if (currentArgs != null) {
            long[] fotoIds = currentArgs.getLongArray("ARG_FOTO_IDS");
            if (fotoIds != null) {
               fragmentArgs.putLongArray("ARG_FOTO_IDS", fotoIds);
            }
         }

         View view = fragment.getView();
         View anmerkungEditText;
         if (view != null) {
            anmerkungEditText = view.findViewById(ViewIds.anmerkungEditText);
         } else {
            anmerkungEditText = null;
         }

         // Hides the note field's keyboard before the step hands over its arguments.
         ViewUtils.hideKeyboard(anmerkungEditText);
         fragment.applyDialogArgs(fragmentArgs);
      }

   }

   /**
    * Posting with zero delay runs the script on a later pass of the calling thread's message
    * queue, after the current callback such as onPageFinished has returned.
    */
   private final void selectLocationDelayed(String locationId) {
      (new Handler()).postDelayed(() -> runSelectLocationScript(this, locationId), 0L);
   }

   /**
    * Skipped when the view or the WebView is gone. For example, the id a'b produces the URL
    * javascript:selectLocation('a\'b').
    */
   private static final void runSelectLocationScript(WunddokuWundpositionWaehlenFragment fragment, String locationId) {
      View view = fragment.getView();
      WebView webView = (WebView) (view != null ? view.findViewById(ViewIds.webView) : null);
      if (webView != null) {
         // Escape backslashes and quotes so the id stays inside the JavaScript string literal
         String escapedLocationId = locationId.replace("\\", "\\\\").replace("'", "\\'");
         webView.loadUrl("javascript:selectLocation('" + escapedLocationId + "')");
      }

   }

   @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
   private final void setupWebView() {
      BodyRegions bodyRegions = BodyRegions.instance;
      String currentRegionId = this.regionId;
      if (currentRegionId == null) {
         Intrinsics.throwUninitializedPropertyAccessException("regionId");
         throw null;
      }

      float marginModifier = bodyRegions.getRegionMarginModifier(currentRegionId);
      View view = this.getView();
      View marginTarget = view != null ? view.findViewById(ViewIds.webViewContainer) : null;
      view = this.getView();
      View paramsSource = view != null ? view.findViewById(ViewIds.webViewContainer) : null;
      ViewGroup.LayoutParams layoutParams = paramsSource.getLayoutParams();
      ViewGroup.MarginLayoutParams marginParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
      ViewUtilsKt.setLeftMargin(marginTarget, (marginParams != null ? marginParams.leftMargin : 0) * marginModifier);
      view = this.getView();
      marginTarget = view != null ? view.findViewById(ViewIds.webViewContainer) : null;
      view = this.getView();
      paramsSource = view != null ? view.findViewById(ViewIds.webViewContainer) : null;
      ViewGroup.LayoutParams rightLayoutParams = paramsSource.getLayoutParams();
      ViewGroup.MarginLayoutParams rightMarginParams = rightLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) rightLayoutParams : null;
      ViewUtilsKt.setRightMargin(marginTarget, (rightMarginParams != null ? rightMarginParams.rightMargin : 0) * marginModifier);
      view = this.getView();
      final FrameLayout container = (FrameLayout) (view != null ? view.findViewById(ViewIds.webViewContainer) : null);
      view = this.getView();
      final WebView webView = (WebView) (view != null ? view.findViewById(ViewIds.webView) : null);
      // JavaScript and the bridge named Android are set up before any page loads, so the SVG's
      // script can call onLocationClicked.
      webView.getSettings().setJavaScriptEnabled(true);
      webView.addJavascriptInterface(new WunddokuWundpositionWaehlenFragment.LocationSelectionSVGInterface(), "Android");
      // Only move events are consumed (see consumeMoveEvent), so taps still reach the SVG.
      webView.setOnTouchListener((touchedView, event) -> consumeMoveEvent(touchedView, event));
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      // When the SVG has loaded and a location is already set, as in edit mode, it is highlighted
      // in the SVG. It is also handled like a click, which enables continue and shows the toast
      // again.
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (WunddokuWundpositionWaehlenFragment.getLocationId(WunddokuWundpositionWaehlenFragment.this).length() > 0) {
               WunddokuWundpositionWaehlenFragment.selectLocationInWebView(WunddokuWundpositionWaehlenFragment.this, WunddokuWundpositionWaehlenFragment.getLocationId(WunddokuWundpositionWaehlenFragment.this));
               WunddokuWundpositionWaehlenFragment.handleLocationClicked(WunddokuWundpositionWaehlenFragment.this, WunddokuWundpositionWaehlenFragment.getLocationId(WunddokuWundpositionWaehlenFragment.this));
            }

         }
      });

      // Once laid out, sizes the container to the SVG's aspect ratio and loads the region SVG
      final class FitWebViewAction extends Lambda implements Function0 {
         FitWebViewAction() {
            super(0);
         }

         /**
          * Height follows the SVG's aspect ratio and the initial scale fits its width. For
          * example, a 1080 px wide WebView with a 400 x 600 SVG gets a 1620 px tall container and
          * a scale of 1080 / 4 = 270 percent. The SVG is loaded only if loadRegionSvg returns
          * text.
          */
         public final void fitToRegion() {
            BodyRegions regions = BodyRegions.instance;
            String sizeRegionId = WunddokuWundpositionWaehlenFragment.getRegionId(WunddokuWundpositionWaehlenFragment.this);
            if (sizeRegionId == null) {
               Intrinsics.throwUninitializedPropertyAccessException("regionId");
               throw null;
            }

            Point svgSize = regions.getRegionSvgSize(sizeRegionId);
            ViewUtils.setSize(container, webView.getWidth(), (int) (webView.getWidth() * ((float) svgSize.y / svgSize.x)));
            webView.setInitialScale((int) (webView.getWidth() / (svgSize.x / 100.0F)));
            Context context = webView.getContext();
            String svgRegionId = WunddokuWundpositionWaehlenFragment.getRegionId(WunddokuWundpositionWaehlenFragment.this);
            if (svgRegionId == null) {
               Intrinsics.throwUninitializedPropertyAccessException("regionId");
               throw null;
            }

            String svg = regions.loadRegionSvg(context, svgRegionId);
            if (svg != null) {
               webView.loadData(svg, "image/svg+xml", "utf-8");
            }
         }

         @Override
         public Object invoke() {
            this.fitToRegion();
            return Unit.INSTANCE;
         }
      }

      // Fitting waits for layout because the WebView's width is 0 until it has been measured.
      ViewUtilsKt.runOnGlobalLayout(webView, new FitWebViewAction());
   }

   // Reports move events as handled so the SVG cannot be scrolled
   private static final boolean consumeMoveEvent(View view, MotionEvent event) {
      // Returns true only for ACTION_MOVE; down and up events are not consumed, so taps still
      // reach the page.
      return event.getAction() == MotionEvent.ACTION_MOVE;
   }

   /**
    * Does nothing when the core is not ready or has no DAO. Otherwise it stores wound kind,
    * location name, id and note under the wound's local id, then calls applyDialogArgs with null.
    * getLong yields 0 when the key is absent, while missing arguments or a missing ARG_WUNDART
    * make checkNotNull throw.
    */
   private final void saveEditedLocation(String locationName, String locationId) {
      SessionService core = NorlaniaApp.getCoreIfReady();
      if (core != null) {
         CupboardDao dao = core.getMessageFactory();
         if (dao != null) {
            Bundle arguments = this.getArguments();
            Long lokaleId;
            if (arguments == null) {
               lokaleId = null;
            } else {
               lokaleId = arguments.getLong("ARG_WUNDE_LOKALE_ID");
            }

            Intrinsics.checkNotNull(lokaleId);
            long lokaleIdValue = lokaleId;
            Bundle wundartArgs = this.getArguments();
            Katalogeintrag wundart;
            if (wundartArgs == null) {
               wundart = null;
            } else {
               wundart = (Katalogeintrag) wundartArgs.getParcelable("ARG_WUNDART");
            }

            Intrinsics.checkNotNull(wundart);
            dao.saveKatalogeintrag(lokaleIdValue, wundart, locationName, locationId, this.anmerkung);
            applyDialogArgs(null);
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         // An absent ARG_REGION_ID leaves regionId null, which setupWebView rejects later.
         String argRegionId = arguments.getString("ARG_REGION_ID");
         if (argRegionId != null) {
            this.regionId = argRegionId;
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_wunddoku_wundposition_waehlen, container, false);
      ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.softKeyboardOverlayHost)).setDialog(this.getDialog());
      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      View view = this.getView();
      View anmerkungEditText = view != null ? view.findViewById(ViewIds.anmerkungEditText) : null;
      // The note field is visible only when the woundNoteEnabled setting is true. Its trimmed text
      // is kept in anmerkung through TextChangeAction.
      ViewUtilsKt.setVisible(anmerkungEditText, Config.getBooleanWithDefault(AppSettings.woundNoteEnabled));
      view = this.getView();
      ((FormEditText) (view != null ? view.findViewById(ViewIds.anmerkungEditText) : null)).setOnTextChangedListener(new TextChangeAction());
      view = this.getView();
      ((FormEditText) (view != null ? view.findViewById(ViewIds.anmerkungEditText) : null)).setText(this.anmerkung);
      // With a preset location the toast is hidden here, and onPageFinished shows it again when it
      // replays the selection.
      if (this.locationId.length() > 0) {
         view = this.getView();
         View selectedLocationToast = view != null ? view.findViewById(ViewIds.selectedLocationToast) : null;
         ViewUtilsKt.setVisible(selectedLocationToast, false);
      }

      view = this.getView();
      View hostView;
      if (view != null) {
         hostView = view.findViewById(ViewIds.softKeyboardOverlayHost);
      } else {
         hostView = null;
      }

      SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) hostView;
      view = this.getView();
      View scrollView = view != null ? view.findViewById(ViewIds.scrollView) : null;
      MultiStepDialogFragmentRootScrollView rootScrollView = (MultiStepDialogFragmentRootScrollView) scrollView;
      FormEditText[] inputs = new FormEditText[1];
      view = this.getView();
      View noteInput = view != null ? view.findViewById(ViewIds.anmerkungEditText) : null;
      inputs[0] = (FormEditText) noteInput;
      // Registers the note field, the only input of this step, with the host together with the
      // root scroll view.
      host.registerInputs(rootScrollView, inputs);
      view = this.getView();
      host = (SoftKeyboardOverlayHost) (view != null ? view.findViewById(ViewIds.softKeyboardOverlayHost) : null);
      // setupWebView runs only once this callback fires.
      host.setOverlayInitializedCallback(new OverlayInitAction());
      view = this.getView();
      ((SoftKeyboardOverlayHost) (view != null ? view.findViewById(ViewIds.softKeyboardOverlayHost) : null)).setContinueButtonEnabled(false);
   }

   @Override
   public void resetState() {
      this.locationId = "";
      this.anmerkung = "";
   }

   /**
    * Both strings start empty so that the length checks never meet null.
    */
   public WunddokuWundpositionWaehlenFragment() {
      super((Integer) null);
      this.locationId = "";
      this.anmerkung = "";
   }

   public WunddokuWundpositionWaehlenFragment(DefaultConstructorMarker marker) {
      this();
   }

   /**
    * Runs setupWebView when the overlay host reports that it is initialized.
    */
   final class OverlayInitAction extends Lambda implements Function0 {
      OverlayInitAction() {
         super(0);
      }

      public final void execute() {
         WunddokuWundpositionWaehlenFragment.onOverlayInitialized(WunddokuWundpositionWaehlenFragment.this);
      }

      @Override
      public Object invoke() {
         this.execute();
         return Unit.INSTANCE;
      }
   }

   /**
    * Stores the note trimmed, so "  wet " is kept as "wet".
    */
   final class TextChangeAction extends Lambda implements Function1 {
      TextChangeAction() {
         super(1);
      }

      public final void onTextChanged(String text) {
         WunddokuWundpositionWaehlenFragment.setAnmerkung(WunddokuWundpositionWaehlenFragment.this, StringsKt.trim((CharSequence) text).toString());
      }

      @Override
      public Object invoke(Object text) {
         this.onTextChanged((String) text);
         return Unit.INSTANCE;
      }
   }
}

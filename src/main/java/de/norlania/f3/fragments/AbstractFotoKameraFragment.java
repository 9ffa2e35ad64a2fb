/*
 * Runs a back-camera photo screen whose subclasses decide what happens with each picture through
 * processPhoto. onViewCreated creates the CameraWrapper when a back camera exists and registers
 * this fragment as its preview and focus listener. It also wires the zoom seekbar, grid, flash,
 * shutter and import buttons. onSurfaceReady then sets zoom range, minimum resolution, JPEG
 * quality and the stored flash mode. A shutter tap disables further shots and asks the wrapper for
 * a picture, whose bytes reach processPhoto with fromCamera true. An image picked through the
 * system chooser comes back in onActivityResult and is passed on with fromCamera false. The shared
 * cameraWrapper field is cleared in onDestroyView, so each camera step checks it for null first.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.DataBindingVerticalSeekBar;
import de.norlania.f3.view.GridSurfaceView;

import app.android.ViewUtilsKt;
import app.helpers.Bindings;
import app.helpers.CameraWrapper;
import app.helpers.PhotoHelper;
import app.helpers.Resolution;
import app.resources.ViewIds;
import app.log.Logger;
import app.policy.AndroidDevice;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractFotoKameraFragment extends NorlaniaFragment implements CameraWrapper.FocusListener, CameraWrapper.PreviewListener {

    /**
     * Set only in onViewCreated, and only when a back camera exists; null otherwise and after
     * onDestroyView.
     */
    private CameraWrapper cameraWrapper;
    /**
     * One instance is kept in a field so onFocusAt can remove the pending hide with
     * removeCallbacks before posting it again; a fresh lambda per call could not be removed.
     */
    private final Runnable hideFocusRunnable = () -> AbstractFotoKameraFragment.hideFocusIndicator(this);

    /**
     * Read from Config once, when the fragment is constructed, and handed to the wrapper each time
     * the surface becomes ready.
     */
    private final Resolution minPictureResolution = new Resolution(Config.getIntValue(AndroidDevice.minPhotoWidthSetting), Config.getIntValue(AndroidDevice.minPhotoHeightSetting));

    /**
     * Guards the shutter: onTakePhotoClick clears it before taking a picture, so a second tap
     * during capture is ignored until a subclass turns it back on through setTakePhotoEnabled.
     */
    private boolean takePhotoEnabled = true;

    protected abstract boolean isImportAllowed();

    protected abstract boolean isGridAvailable();

    /**
     * imageData is the JPEG from the camera callback, or the bytes PhotoHelper.loadJpegFromUri
     * read for an imported image; fromCamera tells the two apart.
     */
    protected abstract void processPhoto(CameraWrapper cameraWrapper, byte[] imageData, boolean fromCamera);

    protected final boolean isTakePhotoEnabled() {
        return this.takePhotoEnabled;
    }

    /**
     * Keeps the flag and the button's enabled state in step; needs the fragment's view to exist,
     * because the looked-up button is used directly.
     */
    protected final void setTakePhotoEnabled(boolean value) {
        this.takePhotoEnabled = value;
        View pv = getView();
        ImageButton takePhotoButton = (ImageButton) (pv == null ? null : pv.findViewById(ViewIds.takePhotoButton));
        takePhotoButton.setEnabled(this.takePhotoEnabled);
    }

    /**
     * Applies the persisted flash setting to the camera if one exists; the icon is updated either
     * way, so it matches the stored value even without a camera.
     */
    private void refreshFlashMode() {
        boolean flashOn = Config.getBooleanWithDefault(AndroidDevice.blitzEnabled);
        if (this.cameraWrapper != null) {
            this.cameraWrapper.setFlashlight(flashOn);
        }
        updateFlashIcon(flashOn);
    }

    /**
     * Picture callback of the camera, registered in onViewCreated()
     */
    private static final void onPictureCaptured(AbstractFotoKameraFragment fragment, CameraWrapper cameraWrapper, byte[] imageData, Camera camera) {
        fragment.processPhoto(cameraWrapper, imageData, true);
    }

    private static final void onTakePhotoClick(AbstractFotoKameraFragment fragment, View lView) {
        // The flag is cleared before takePicture so that taps arriving while the capture runs fall
        // into the disabled branch.
        if (fragment.isTakePhotoEnabled()) {
            fragment.setTakePhotoEnabled(false);
            if (fragment.cameraWrapper != null) {
                fragment.cameraWrapper.takePicture();
            }
        }
    }

    private static final void onFlashToggleClick(AbstractFotoKameraFragment fragment, View lView) {
        if (fragment.cameraWrapper != null) {
            // toggleFlashlight returns the new state, which is stored as the string "true" or
            // "false" under the same key refreshFlashMode reads on the next surface-ready
            // callback.
            boolean flashOn = fragment.cameraWrapper.toggleFlashlight();
            Config.setValue(AndroidDevice.blitzEnabled, String.valueOf(flashOn));
            Config.refreshSources();
            fragment.updateFlashIcon(flashOn);
        }
    }

    private static final void onImportImageClick(AbstractFotoKameraFragment fragment, View lView) {
        Intent intent;
        intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the value onActivityResult checks to recognise the result of this
        // chooser.
        fragment.startActivityForResult(
                Intent.createChooser(
                        intent,
                        fragment.getString(R.string.foto_wählen)
                ),
                1
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    private final void initFocusTouch() {
        // One listener serves both the shutter and the import button, so both get the same pressed
        // tint.
        View.OnTouchListener onTouchListField = (view, event) -> onFocusButtonTouch(this, view, event);
        // changes the button tint while pressed
        View pv = getView();
        ((ImageButton) (pv == null ? null : pv.findViewById(ViewIds.takePhotoButton))).setOnTouchListener(onTouchListField);
        View pvi = getView();
        ((ImageButton) (pvi == null ? null : pvi.findViewById(ViewIds.importImageButton))).setOnTouchListener(onTouchListField);
    }

    private static final boolean onFocusButtonTouch(AbstractFotoKameraFragment fragment, View view, MotionEvent event) {
        // set pressed state
        int colorId = -1;
        // Only DOWN and UP change the tint: for example, a press turns the button blue_2 and a
        // release turns it back to white_1. Any other action, such as ACTION_MOVE or
        // ACTION_CANCEL, leaves colorId at -1 and the tint unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   colorId = R.color.blue_2; break;
            case MotionEvent.ACTION_UP:     colorId = R.color.white_1; break;
        }
        if (colorId != -1) {
            ImageButton button = (ImageButton) view;
            int color = ContextCompat.getColor(fragment.requireContext(), colorId);
            ColorStateList colorState = ColorStateList.valueOf(color);
            ImageViewCompat.setImageTintList(button, colorState);
        }
        // "false": the event is not consumed, the button keeps its default handling
        return false;
    }

    private final void updateFlashIcon(boolean flashOn) {
        int resourceId = flashOn ? R.drawable.ic_flash_on_32dp : R.drawable.ic_flash_off_32dp;

        View pv = getView();
        ImageButton flashToggleButton = (ImageButton) (pv == null ? null : pv.findViewById(ViewIds.flashButton));
        flashToggleButton.setImageResource(resourceId);
    }

    /**
     * Raster-Button ein- bzw. ausblenden; ein Klick schaltet das Raster um
     */
    private final void setupGridButton() {
        // With a grid, the button and its separator are shown. The button starts at 50 percent
        // tint to match a grid that is off. Without a grid, both views are hidden and no listener
        // is set.
        if (isGridAvailable()) {
            View pv = getView();
            View gridButton = (pv == null ? null : pv.findViewById(ViewIds.gridButton));
            ViewUtilsKt.setVisible(gridButton, true);

            View pvS = getView();
            View gridFlashSeparator = (pvS == null ? null : pvS.findViewById(ViewIds.gridFlashSeparator));
            ViewUtilsKt.setVisible(gridFlashSeparator, true);

            // Raster anfangs aus: Button halbtransparent
            View pvC = getView();
            int colorStandard = ContextCompat.getColor(this.requireContext(), R.color.tint_white_1_50_percent);
            ColorStateList colorState = ColorStateList.valueOf(colorStandard);
            ImageViewCompat.setImageTintList((ImageView) (pvC == null ? null : pvC.findViewById(ViewIds.gridButton)), colorState);

            View pvCs = getView();
            ((ImageButton) (pvCs == null ? null : pvCs.findViewById(ViewIds.gridButton))).setOnClickListener(new View.OnClickListener() {

                // Starts false on each new listener, and each call of setupGridButton installs a
                // new one, as onResume does.
                private boolean gridVisible;

                @Override
                public void onClick(View view) {
                    this.gridVisible = !this.gridVisible;
                    View p = getView();
                    GridSurfaceView gridSurfaceView = (GridSurfaceView) (p == null ? null : p.findViewById(ViewIds.gridSurfaceView));
                    // The visibility change is followed by invalidate so the surface redraws with
                    // or without the grid.
                    gridSurfaceView.setGridVisibility(gridVisible);

                    View pv = getView();
                    GridSurfaceView gridSurfaceView2 = (GridSurfaceView) (pv == null ? null : pv.findViewById(ViewIds.gridSurfaceView));
                    gridSurfaceView2.invalidate();

                    // Full white marks the grid as on, the 50 percent tint marks it as off.
                    int colorId = gridVisible ? R.color.white_1 : R.color.tint_white_1_50_percent;
                    int colorStandard = ContextCompat.getColor(requireContext(), colorId);

                    ColorStateList colorState = ColorStateList.valueOf(colorStandard);

                    View pv2 = getView();
                    ImageViewCompat.setImageTintList((ImageView) (pv2 == null ? null : pv2.findViewById(ViewIds.gridButton)), colorState);
                }

            });
        } else {
            View pv = getView();
            View gridButton = (pv == null ? null : pv.findViewById(ViewIds.gridButton));
            ViewUtilsKt.setVisible(gridButton, false);

            View pvSucc = getView();
            View gridFlashSeparator = (pvSucc == null ? null : pvSucc.findViewById(ViewIds.gridFlashSeparator));
            ViewUtilsKt.setVisible(gridFlashSeparator, false);
        }
    }

    private final void showGridSurface() {
        View pv = getView();
        // Nothing happens when the layout has no grid surface view.
        if ((pv == null ? null : pv.findViewById(ViewIds.gridSurfaceView)) == null) {
            return;
        }
        View gridSurfaceView = (pv == null ? null : pv.findViewById(ViewIds.gridSurfaceView));
        ViewUtilsKt.setVisible(gridSurfaceView, true);
    }

    /**
     * Hides the focus indicator again, run delayed from onFocusAt()
     */
    private static final void hideFocusIndicator(AbstractFotoKameraFragment fragment) {
        View pv = fragment.getView();
        ImageView focusIndicator = (ImageView) (pv == null ? null : pv.findViewById(ViewIds.focusIndicator));
        // The hide runs 2000 ms after posting; the null check lets it do nothing if the view is
        // gone by then.
        if (focusIndicator != null) {
            // INVISIBLE hides the indicator but keeps its place in the layout.
            focusIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1 is the request code used in onImportImageClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri uri = intent == null ? null : intent.getData();
            Activity activity = getNorlaniaActivity();
            if (uri != null && activity != null) {
                try {
                    ContentResolver contentResolver = activity.getContentResolver();
                    if (contentResolver != null) {
                        byte[] imageData = PhotoHelper.loadJpegFromUri(contentResolver, uri, true);
                        // An imported image is only handed on while a camera wrapper exists;
                        // without one the loaded bytes are dropped.
                        if (this.cameraWrapper != null) {
                            processPhoto(this.cameraWrapper, imageData, false);
                        }
                    }
                } catch (IOException e) {
                    // A read failure is logged as a warning and no photo is processed.
                    Logger.getLogger().warn(7, "FotoKameraFragment.onActivityResult", e.getMessage());
                }
            }
        }
    }
    /**
     * onCreateView without CameraWrapper
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_foto_kamera, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, every camera step in the click handlers and callbacks skips its work until
        // onViewCreated creates a new wrapper.
        this.cameraWrapper = null;
    }

    @Override
    public void onAction() {
        AppInAppActivity activity = getHostAs(AppInAppActivity.class);
        if (activity != null) {
            String title = getString(R.string.fotos_actionbar);
            activity.applyToolbar(title, null, false);
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public void onFocusAt(float x, float y) {
        View pv = getView();
        ImageView focusIndicator = (ImageView) (pv == null ? null : pv.findViewById(ViewIds.focusIndicator));
        // The indicator's top-left is put 32 px up and left of the focus point, so a touch at
        // (200, 150) places it at (168, 118).
        focusIndicator.setX(x - 32);
        View pvY = getView();
        ((ImageView) (pvY == null ? null : pvY.findViewById(ViewIds.focusIndicator))).setY(y - 32);
        View pvV = getView();
        ((ImageView) (pvV == null ? null : pvV.findViewById(ViewIds.focusIndicator))).setVisibility(View.VISIBLE);
        View pvI = getView();
        ((ImageView) (pvI == null ? null : pvI.findViewById(ViewIds.focusIndicator))).setImageResource(R.drawable.focus_red);
        View pvP = getView();
        ((ImageView) (pvP == null ? null : pvP.findViewById(ViewIds.focusIndicator))).removeCallbacks(hideFocusRunnable);
        View pvF = getView();
        ((ImageView) (pvF == null ? null : pvF.findViewById(ViewIds.focusIndicator))).postDelayed(hideFocusRunnable, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        View pv = getView();
        // The camera is enabled again only when the grid surface exists, is visible and a wrapper
        // exists; then setupGridButton installs a fresh listener.
        if ((pv == null ? null : pv.findViewById(ViewIds.gridSurfaceView)) != null) {
            View pvS = getView();
            View gridSurfaceView = (pvS == null ? null : pvS.findViewById(ViewIds.gridSurfaceView));
            boolean visibleSa = false;
            if (gridSurfaceView.getVisibility() == View.VISIBLE) visibleSa = true;

            if (visibleSa && this.cameraWrapper != null) {
                if (cameraWrapper != null) {
                    View pvP = getView();
                    SurfaceView gridSurfaceView2 = (SurfaceView) (pvP == null ? null : pvP.findViewById(ViewIds.gridSurfaceView));
                    cameraWrapper.enable(gridSurfaceView2);
                }

                setupGridButton();
            }
        }
    }

    @Override
    public void onSurfaceReady(SurfaceHolder holder) {
        if (this.cameraWrapper != null) {
            // seekbar range = maximum zoom
            View pv = getView();
            // The zoom seekbar's maximum is set to the camera's maximum zoom, so its progress
            // range covers the camera's zoom range.
            int max = cameraWrapper.getMaxZoom();
            ((DataBindingVerticalSeekBar) (pv == null ? null : pv.findViewById(ViewIds.zoomSeekBar))).setMax(max);
            // set parameters for photo size and quality
            cameraWrapper.setMinPictureResolution(minPictureResolution);
            int quality = Config.getIntValue(AndroidDevice.jpegQualitySetting);
            cameraWrapper.setJpegQuality(quality);
            // Runs on every surface-ready callback, so the stored flash choice is reapplied after
            // the surface is recreated.
            refreshFlashMode();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a back camera the wrapper stays null; the buttons below are still wired, but
        // their camera steps are skipped.
        if (CameraWrapper.hasBackCamera()) {
            this.cameraWrapper = new CameraWrapper(getActivity(), CameraWrapper.CaptureMode.FOTO, 0);
            Logger.getLogger().verbose(7, "FotoKameraFragment onViewCreated", "new CameraWrapper created.");
            CameraWrapper wrapper = this.cameraWrapper;
            if (wrapper != null) {
                // The lambda captures the local wrapper, so the callback passes the wrapper it was
                // registered on.
                wrapper.setPictureCallback((imageData, camera) -> AbstractFotoKameraFragment.onPictureCaptured(this, wrapper, imageData, camera));
                wrapper.setPreviewListener(this);
                wrapper.setFocusListener(this);
                wrapper.setFocusAreaSize(32);
                wrapper.setTouchFocusEnabled(true);
            }
            // Set after the wrapper's listeners, so the shutter and import buttons get their tint
            // handling.
            this.initFocusTouch();

            // to adjust color of the seekbar: set color for progress and thumb
            int color = ContextCompat.getColor(this.requireContext(), R.color.blue_2);

            View pv = getView();
            // Progress bar and thumb get the same blue_2 tint as the pressed buttons.
            DrawableCompat.setTint(((DataBindingVerticalSeekBar) (pv == null ? null : pv.findViewById(ViewIds.zoomSeekBar))).getProgressDrawable(), color);

            View pvS = getView();
            Drawable thumb = ((DataBindingVerticalSeekBar) (pvS == null ? null : pvS.findViewById(ViewIds.zoomSeekBar))).getThumb();
            DrawableCompat.setTint(thumb, color);
            if (cameraWrapper != null) {
                // Ties the wrapper's zoom property to the seekbar's progressValue, so seekbar and
                // camera zoom are linked.
                Bindings.Property zoomProperty = this.cameraWrapper.zoomProperty;
                View pvT = getView();
                Bindings.bind(zoomProperty, ((DataBindingVerticalSeekBar) (pvT == null ? null : pvT.findViewById(ViewIds.zoomSeekBar))).progressValue);
            }
            if (cameraWrapper != null) {
                this.cameraWrapper.setZoom(0.1f);
            }
            this.setupGridButton();
            this.showGridSurface();
        } else {
            Logger.getLogger().info(7, "FotoKameraFragment onViewCreated", "CameraWrapper does not have back camera.");
        }
        // The button handlers below are set whether or not a camera exists.
        View pvTs = getView();
        ImageButton takePhotoButton = (ImageButton) (pvTs == null ? null : pvTs.findViewById(ViewIds.takePhotoButton));
        takePhotoButton.setOnClickListener((lView) -> AbstractFotoKameraFragment.onTakePhotoClick(this, lView));
        View pvE = getView();
        ImageButton flashToggleButton = (ImageButton) (pvE == null ? null : pvE.findViewById(ViewIds.flashButton));
        flashToggleButton.setOnClickListener((lView) -> AbstractFotoKameraFragment.onFlashToggleClick(this, lView));
        View pvT = getView();
        View takePhotoImportImageSeparator = (pvT == null ? null : pvT.findViewById(ViewIds.takePhotoImportImageSeparator));
        // The separator and import button are shown or hidden together by isImportAllowed; the
        // click listener is attached in both cases.
        ViewUtilsKt.setVisible(takePhotoImportImageSeparator, isImportAllowed());
        View pvCs = getView();
        View importImageButton = (pvCs == null ? null : pvCs.findViewById(ViewIds.importImageButton));
        ViewUtilsKt.setVisible(importImageButton, isImportAllowed());
        View pvF = getView();
        ImageButton importImageButtonF = (ImageButton) (pvF == null ? null : pvF.findViewById(ViewIds.importImageButton));
        importImageButtonF.setOnClickListener((view2) -> AbstractFotoKameraFragment.onImportImageClick(this, view2));
    }

    /**
     * Camera Callback
     */
    @Override
    public void onAutoFocusFinished(boolean success) {
        // Switches to green whether or not focusing succeeded; hiding is still left to the
        // runnable posted in onFocusAt.
        View pvA = getView();
        ((ImageView) (pvA == null ? null : pvA.findViewById(ViewIds.focusIndicator))).setImageResource(R.drawable.focus_green);
    }

    @Override
    public String getScreenName() {
        return "FotoKameraFragment";
    }

    public static final Factory Companion = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public AbstractFotoKameraFragment() {
        super(AppTask.KEIN_TASK);
    }
}

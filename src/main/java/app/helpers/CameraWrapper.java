/*
 * Drives an Android camera through a SurfaceView. enable() registers the wrapper as the view's
 * surface callback, and surfaceCreated() opens the camera and attaches the preview display.
 * surfaceChanged() then picks a preview size, builds the view-to-camera coordinate matrix and
 * starts the preview. surfaceDestroyed() or a media-server error releases everything through
 * disable(). The camera field is the shared state: setFlashlight, setJpegQuality, takePicture and
 * similar calls check it and only log or return while it is null. Zoom runs through zoomProperty,
 * which is given to the touch listener and fed by the camera's zoom-change callback. An
 * orientation listener keeps a rounded camera angle in displayOrientation.
 */
package app.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import app.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Camera-Helper.
 *<p>
 * Diese Klasse bindet sich direkt an einen SurfaceView und steuert darüber die Camera-Klasse.
 */

public class CameraWrapper implements SurfaceHolder.Callback,
        android.hardware.Camera.ErrorCallback,
        View.OnTouchListener {

    /** Verwendungszweck der Kamera. */
    public enum CaptureMode { QRCODE, SELFIE, FOTO }

    /** Interface für von CameraWrapper benutzte Listener. */
    public interface PreviewListener {
        /**
         * Called from surfaceChanged() once the preview size and callbacks are set, just before
         * the preview starts.
         */
        void onSurfaceReady(SurfaceHolder holder);
    }

    /**
     * Receives tap-to-focus events from triggerAutoFocus(), but only when the camera supports
     * focus areas.
     */
    public interface FocusListener {
        /**
         * Coordinates are the raw view pixels of the tap, not the camera focus coordinates.
         */
        void onFocusAt(float x, float y);
        void onAutoFocusFinished(boolean success);
    }

    private static class OrientationListener extends OrientationEventListener {

        /**
         * The weak reference lets the wrapper be garbage-collected while this listener is still
         * registered. After that, the next event switches the listener off.
         */
        private final WeakReference<CameraWrapper> cameraRef;

        OrientationListener(Context context, CameraWrapper camera) {
            super(context);
            this.cameraRef = new WeakReference<>(camera);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            CameraWrapper thisCam = cameraRef.get();
            if(thisCam != null) {
                thisCam.updateOrientation(orientation);
            } else {
                this.disable();
            }
        }

    }

    private WeakReference<Activity> activityRef = null;
    private final CaptureMode mode;
    /**
     * Set by enable() and cleared by disable(). surfaceCreated() opens the camera only while it is
     * true.
     */
    private boolean enabled = false;
    /**
     * This is read only inside enable(), so it must be set before enable() for the touch listener
     * to be installed.
     */
    private boolean touchFocusEnabled = false;
    /** Zoomlevel, begrenzt auf 0 bis getMaxZoom(). */
    private float zoomLevel = 0f;
    /**
     * Non-null from a successful Camera.open() in surfaceCreated() until disable() or a failed
     * setupPreview(). Many methods treat null as "not initialized".
     */
    private Camera camera = null;
    /** Welche Kamera wir verwenden wollen: 0 == hinten, 1 == vorne. */
    private int cameraId = -1;
    private SurfaceView surfaceView;
    private Camera.PreviewCallback previewCallback;
    private Camera.PictureCallback pictureCallback;
    private FocusListener focusListener;
    /**
     * Edge length, in view pixels, of the square focus box built on a tap; it is passed as both
     * width and height.
     */
    private int focusAreaSize;
    private Resolution requestedResolution; // The resolution requested by the caller
    private Resolution previewResolution; // The closest-matching, supported resolution for the camera
    private OrientationEventListener orientationListener;
    /**
     * Notified from surfaceChanged() before startPreview().
     */
    private PreviewListener previewListener;
    /**
     * Built in the constructor around zoomProperty, and installed on the view by enable() only
     * when touch focus is enabled.
     */
    private PinchZoomTouchListener touchListener;
    /**
     * Surface size from the last surfaceChanged() call; getFocusRect() keeps tap boxes inside it.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Maps view pixels to the camera's -1000..1000 focus coordinates. surfaceChanged() rebuilds it
     * each time the surface changes.
     */
    private Matrix transformMatrix = new Matrix();
    /**
     * Position in the camera's supported color effects; nextColorEffect() advances it.
     */
    private int colorEffectIndex;

    /**
     * Kamera-Erfassung erzeugen.
     * @param activity Der Activity, zu dem wir gehören.
     * @param mode Was wir machen wollen; bei QRCODE wird die Kamera auf das Scannen eingestellt.
     * @param cameraId Welche Kamera verwendet werden soll.
     */
    public CameraWrapper(Activity activity, CaptureMode mode, int cameraId) {
        this.mode = mode;
        this.cameraId = cameraId;
        this.activityRef = new WeakReference<>(activity);

        // Without an activity, no orientation listener is created and orientationListener stays
        // null.
        if(activity != null) {
            this.orientationListener = new OrientationListener(
                    activity.getApplicationContext(),
                    this
            );
        }

        // zoomProperty is declared further down, but instance field initializers run before the
        // constructor body, so it is already assigned here.
        this.touchListener = new PinchZoomTouchListener(
                zoomProperty, this
        );
    }

    private void configureFormat() {
        // Called only in QRCODE mode, where preview frames are requested in YV12 format.
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.YV12);
        camera.setParameters(params);
    }



    private void setupPreview(SurfaceHolder holder) {
        // The size is applied only after findBestPreviewSize() has chosen one. The early call from
        // surfaceCreated() may therefore only attach the display.
        if(this.previewResolution != null) {
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewResolution.width, previewResolution.height);
            camera.setParameters(params);
            Logger.getLogger().debug(
                    8, "CameraWrapper.setupSurfacePreviewResolution",
                    String.format(
                            "set preview resolution to %sx%s",
                            previewResolution.width,
                            previewResolution.height
                    )
            );
        }

        try {
            // Surface schon erzeugt => initialisieren
            camera.setPreviewDisplay(holder);

        } catch (IOException e) {
            Logger.getLogger().warn(8, "CameraWrapper.setupSurfacePreviewResolution", "Failed to set preview display: " + e.getMessage());
            // After a failure the camera is dropped. Callers must re-check camera for null right
            // after this call, as surfaceCreated() and surfaceChanged() do.
            disable();
            camera = null;
        }
    }

    private void disable() {
        Logger.getLogger().debug(8, "CameraWrapper.disable", "<<called>>");
        // Acts only when enabled, with an open camera and a bound view; otherwise it does nothing,
        // so repeated calls from surfaceDestroyed() and error paths are no-ops. Afterwards enabled
        // is false, so enable() can bind a view again.
        if((enabled) && (camera != null) && (surfaceView != null)) {
            enabled = false;
            // Disable the orientation listener first; this way, we will no longer
            // receive events while we are releasing the camera.
            orientationListener.disable();

            // Removing the callback stops further surface events for this view from reaching the
            // wrapper.
            SurfaceHolder h = surfaceView.getHolder();
            h.removeCallback(this);
            surfaceView = null;

            // Callbacks are cleared and autofocus is cancelled before stopPreview() and release(),
            // so the released camera has nothing left to report to.
            camera.setPreviewCallback(null);
            camera.setErrorCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void findBestPreviewSize(Resolution targetResolution) {
        if(camera != null) {
            List<Resolution> acceptableResolutions = new ArrayList<>();
            List<Resolution> allResolutions = Resolution.fromCameraSizes(
                    camera.getParameters().getSupportedPreviewSizes()
            );
            // Only sizes within 0.05 of the target's aspect ratio, in either orientation, qualify.
            // For example, target 1080x1920 and supported 1920x1080 match as transposes, so
            // 1920x1080 is taken at once.
            for(Resolution supported : allResolutions) {
                if(targetResolution.isSimilarAspect(supported)) {
                    // On an exact match, or a match with width and height swapped, the supported
                    // size itself is used and the search stops.
                    if(targetResolution.equals(supported) || targetResolution.equals(supported.transposed())) {
                        // The supported resolution matches the requested resolution. We are done
                        this.previewResolution = supported;
                        return;
                    }
                    acceptableResolutions.add(supported);
                }
            }
            // Without an exact match the largest-area similar size wins. If nothing is similar,
            // previewResolution keeps its previous value, possibly null, and setupPreview() leaves
            // the size untouched.
            if (!acceptableResolutions.isEmpty()) {
                this.previewResolution = Collections.max(acceptableResolutions);
            } else {
                Logger.getLogger().info(
                        8, "CameraWrapper.findBestMatchingPreviewSize", String.format(
                                "No preview resolution supported with a aspect ratio similar to the requested size: %s.%n" +
                                        "Supported preview resolutions: %s",
                                targetResolution,
                                Resolution.toDisplayString(allResolutions)
                        )
                );
            }
        } else {
            Logger.getLogger().warn(8, "CameraWrapper.findBestMatchingPreviewSize","called but Camera is not initialized.");
        }
    }

    public static Resolution pickSmallestAtLeast(List<Resolution> candidates, Resolution minResolution) {
        // Select the smallest resolution whose area is not smaller than that of minResolution
        Resolution minSupportedSize = null;
        for(Resolution candidate : candidates) {
            // Compares by area. For a 1280x720 minimum (921600) with candidates 640x480, 1600x1200
            // and 1920x1080, the result is 1600x1200. The strict "<" keeps the first of equal-area
            // candidates, and null comes back when no candidate is large enough.
            if(
                    (candidate.compareTo(minResolution) >= 0) && // Not smaller than minimum
                            ((minSupportedSize == null) || (candidate.compareTo(minSupportedSize) < 0)) // and smaller than current minimum
                    ) {
                minSupportedSize = candidate;
            }
        }
        return minSupportedSize;
    }

    private static Resolution selectResolution(
            List<Resolution> supportedResolutions,
            String purpose,
            Resolution minResolution
    ) {
        // Select the smallest resolution not smaller than minResolution
        Resolution minSupportedSize = pickSmallestAtLeast(supportedResolutions, minResolution);
        // When no size reaches the minimum, the largest is used: with sizes only up to 1280x720
        // and a 1920x1080 minimum, 1280x720 is returned.
        if(minSupportedSize == null) {
            Logger.getLogger().debug(
                    8, "CameraWrapper.findMinResolution",
                    String.format(
                            "The camera does not offer a %s resolution greater than %sx%s. " +
                                    "All supported resolutions are: %s - so we will just pick the biggest resolution available.",
                            purpose,
                            minResolution.width,
                            minResolution.height,
                            Resolution.toDisplayString(supportedResolutions)
                    ));
            minSupportedSize = Collections.max(supportedResolutions); // Fallback: use the biggest resolution
        }

        Logger.getLogger().debug(
                8, "CameraWrapper.findMinResolution",
                String.format(
                        "set camera %s resolution to %sx%s",
                        purpose,
                        minSupportedSize.width,
                        minSupportedSize.height
                )
        );
        return minSupportedSize;
    }


    /** Setzt die Ausrichtung der Vorschau passend zur Ausrichtung der Kamera.
     */
    private void updateDisplayOrientation() {
        // degrees is fixed at 0, so the result depends only on the sensor mount angle. The rear
        // branch keeps it (90 stays 90), and the front branch adds 180 (270 becomes 90).
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int result;
        // This branch is chosen by comparing cameraId itself with CAMERA_FACING_FRONT.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees + 180) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    private void triggerAutoFocus(MotionEvent event, Camera.Parameters params) {
        // Ensure that auto-focus is supported
        List<String> focusModes = params.getSupportedFocusModes();
        // Nothing happens unless FOCUS_MODE_AUTO is supported. When focus areas are also
        // supported, the tap becomes the focus area before focusing starts. Otherwise autoFocus()
        // runs without areas and without a callback.
        if((focusModes != null) && (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
            Camera.AutoFocusCallback callback = null;

            // Check that focus areas are supported
            if(params.getMaxNumFocusAreas() > 0) {
                // If we have a listener, report the focus point and the result of the focus operation
                if(focusListener != null) {
                    focusListener.onFocusAt(event.getX(), event.getY());
                    // The listener gets the tap position before focusing starts, and the success
                    // flag when the camera reports the result.
                    callback = new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            focusListener.onAutoFocusFinished(success);
                        }
                    };
                }

                // Trigger focus using camera area
                Rect focusRect = getFocusRectFromEvent(event, focusAreaSize, focusAreaSize);
                List<Camera.Area> focusAreaList = new ArrayList<>();
                // The single area gets weight 1000, the top of the Camera.Area weight range.
                focusAreaList.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(focusAreaList);

                // Set mode to auto now that we have the areas
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // Focus areas and the auto mode must be written to the camera before autoFocus()
                // is called, or they would not apply to this focus run.
                camera.setParameters(params);
            }

            // Trigger auto focus
            camera.autoFocus(callback);
        }
    }

    // Static

    public static boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Matches each camera's facing value, not its index. CAMERA_FACING_BACK is 0 and
     * CAMERA_FACING_FRONT is 1, which lines up with cameraId 0 and 1.
     */
    private static boolean hasCamera(int cameraFacing) {
        int cameraCount = Camera.getNumberOfCameras();
        for(int i = 0; i  < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraInfo.facing == cameraFacing) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static int normalizeDegrees(int degrees) {
        // Maps anything from -360 upward into 0..359; for example, -270 becomes 90 and 540 becomes
        // 180. getDisplayRotation() only passes sums between -270 and 540.
        degrees = (degrees + 360) % 360;
        return degrees;
    }

    private void updateOrientation(int orientation) {
        // Unknown orientation events are ignored, so displayOrientation keeps its last value.
        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Which direction is up?
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Rounds the angle to the nearest multiple of 90 using integer division: 30 becomes 0, 50
        // becomes 90, and 350 becomes 360.
        orientation = (orientation + 45) / 90 * 90;
        int newOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with the device at 90 gives (270 - 90 + 360)
            // % 360 = 180. A rear camera at 90 with the device at 360 gives (90 + 360) % 360 = 90.
            newOrientation = (info.orientation - orientation + 360) % 360;
        } else {
            newOrientation = (info.orientation + orientation) % 360;
        }
        if (this.displayOrientation != newOrientation) {
            this.displayOrientation = newOrientation;
            Logger.getLogger().verbose(
                    8, "CameraWrapper.onOrientationChanged", String.format("camera orientation is %s", this.displayOrientation));
        }
    }

    private void setContinuousFocus() {
        Camera.Parameters parameters = camera.getParameters();
        // Continuous-picture focus is set only when listed as supported; otherwise the current
        // focus mode stays.
        for (String focusMode : parameters.getSupportedFocusModes()) {
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
                break;
            }
        }
    }

    // API

    /** Schalte den Blitz an oder aus.
     */
    public void setFlashlight(boolean flashlight) {
        // Sets flash to ON or OFF explicitly. With no camera or no flash it only logs.
        if(camera != null) {
            if(hasFlash()) {
                Camera.Parameters parms = camera.getParameters();
                parms.setFlashMode(flashlight ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parms);
            } else {
                Logger.getLogger().info(
                        8,
                        "CameraWrapper",
                        "setFlashlight: Kein Blitz vorhanden"
                );
            }
        } else {
            Logger.getLogger().warn(8, "CameraWrapper", "setFlashlight: Kamera nicht initialisiert?");
        }
    }

    public void setFocusListener(FocusListener l) {
        this.focusListener = l;
    }

    public void setFocusAreaSize(int size) {
        // Read on each tap by triggerAutoFocus(); 0 until set.
        this.focusAreaSize = size;
    }

    public void setPictureCallback(Camera.PictureCallback pictureCallback) {
        // Required by takePicture(), which refuses to shoot without it.
        this.pictureCallback = pictureCallback;
    }

    /** Setzt die Bildqualität für Fotos.
     * @param quality 1 schlechtest, 100 bestes
     */
    public void setJpegQuality(int quality) {
        // With no open camera the quality is silently dropped, not stored for later.
        if (this.camera == null) {
            return;
        }
        Camera.Parameters parms = this.camera.getParameters();
        if(parms == null) {
            Logger.getLogger().warn(
                    8,
                    "CameraWrapper.setJpegQuality",
                    "no camera parameters - camera not initialized?"
            );
        } else {
            parms.setJpegQuality(quality);
            this.camera.setParameters(parms);
            Logger.getLogger().trace(
                8, "CameraWrapper.setJpegQuality", String.format("set jpeg quality to %s", quality)
            );
        }
    }


    /** Wählt die kleinste Bildauflösung aus, deren Fläche mindestens der übergebenen
     * Auflösung entspricht.
     *
     * @param minResolution Die minimal benötigte Auflösung
     */
    public void setMinPictureResolution(Resolution minResolution) {
        if(this.camera != null) {
            Logger.getLogger().verbose(
                    8, "CameraWrapper.setMinResolution", String.format(
                        "trying to find smallest camera resolution greater than %sx%s",
                        minResolution.width,
                        minResolution.height
                )
            );
            Camera.Parameters im = this.camera.getParameters();
            if(im == null) {
                Logger.getLogger().warn(
                    8,
                        "CameraWrapper.setMinResolution",
                        "no camera parameters - camera not initialized?"
                );
            } else {
                    // Picks the smallest supported picture size whose area covers the minimum,
                    // falling back to the largest, and writes it to the camera.
                    Resolution supportedResolution =
                            selectResolution(Resolution.fromCameraSizes(im.getSupportedPictureSizes()), "Picture", minResolution);
                    im.setPictureSize(supportedResolution.width, supportedResolution.height);
                    this.camera.setParameters(im);
            }
        } else {
            Logger.getLogger().warn(8, "CameraWrapper.setMinResolution", "Kamera nicht initialisiert?");
        }
    }

    public void setPreviewResolution(Resolution size) {
        // Only stored here; findBestPreviewSize() uses it at the next surfaceChanged(). Without
        // it, the surface's own size is the target.
        this.requestedResolution = size;
    }

    public void setPreviewListener(PreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    public void setTouchFocusEnabled(boolean flag) {
        this.touchFocusEnabled = flag;
    }

    public void setZoom(float value) {
        // Passed to the touch listener only; the camera zoom is not changed here.
        this.touchListener.setZoomSpeed(value);
    }

    public void takePicture() {
        // The callback is checked before the camera, so a missing callback is reported even when
        // the camera is closed.
        if(this.pictureCallback == null) {
            Logger.getLogger().warn(
                8, "CameraWrapper.takePicture", "called but no picture callbacks were set."
            );
            return;
        }
        if(this.camera != null) {
            // Only the third, JPEG callback is supplied; the shutter and raw callbacks stay null.
            this.camera.takePicture(null, null, this.pictureCallback);
        } else {
            Logger.getLogger().warn(
                    8, "CameraWrapper.takePicture", "called, but camera not initialized."
            );
        }
    }

    /** Schaltet den Blitz zwischen "ein" und "aus" um.
     * @return Nach dem Umschalten "ein"?
     */
    @SuppressLint("KotlinPropertyAccess")
    public boolean toggleFlashlight() {
        if(camera != null) {
            if(hasFlash()) {
                // Any mode other than ON, such as auto or torch, counts as off, so the toggle then
                // switches to ON. A false return also covers the cases where nothing changed.
                boolean newState = ! Camera.Parameters.FLASH_MODE_ON.equals(camera.getParameters().getFlashMode());
                setFlashlight(newState);
                return newState;
            } else {
                Logger.getLogger().info(8,"CameraWrapper", "toggleFlashlight: Kein Blitz vorhanden");
            }
        } else {
            Logger.getLogger().warn(8,"CameraWrapper", "toggleFlashlight: Kamera nicht initialisiert?");
        }
        return false;
    }

    /**
     * Kamera an den übergebenen View binden. Die Kamera wird geöffnet, sobald dessen Surface
     * erzeugt wurde.
     *<p>
     * @param view Die View-Komponente, die für die Vorschau verwendet werden soll
     */
    public void enable(SurfaceView view) {
        if ((enabled) || (view == null)) {
            return; // Already enabled or no view
        }

        Logger.getLogger().verbose(8, "CameraWrapper.enable", "<<called>>");
        enabled = true;
        // This enable() call on orientationListener is unguarded, unlike the null check in the
        // constructor.
        orientationListener.enable();

        this.surfaceView = view;
        SurfaceHolder h = surfaceView.getHolder();
        // Registering as the surface callback leads to surfaceCreated(), surfaceChanged() and
        // surfaceDestroyed() driving the camera's lifecycle.
        h.addCallback(this);

        this.surfaceView.setWillNotDraw(false);
        // This is the only place the touch listener is installed, so later changes to
        // touchFocusEnabled do not affect an already enabled view.
        if (this.touchFocusEnabled) {
            this.surfaceView.setOnTouchListener(this.touchListener);
        }
    }

    /** Returns the rotation of the screen combined with the orientation of the camera.
     * @return the rotation in degrees, normalized to 0..359.
     */
    public int getDisplayRotation() {
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        Logger.getLogger().verbose(
                8,
                "CameraWrapper.getDisplayRotation",
                String.format("Rotation CameraInfo %s", info.orientation)
        );

        // The mount angle is added for a rear camera and subtracted for a front one.
        int sign = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1;

        // If the activity is no longer around, rotation 0 is reported.
        Activity activity = activityRef.get();
        if(activity == null) {
            return 0;
        }

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // getRotation() returns quarter turns 0..3, converted to degrees here.
        int rotation = display.getRotation() * 90;

        // Example: rotation 1 with a rear camera at 90 gives 180. Rotation 0 with a front camera
        // at 270 gives -270, which normalizes to 90.
        return normalizeDegrees(rotation + sign * info.orientation);
    }

    public Rect getFocusRect(float x, float y, float w, float h) {
        // Sizes are truncated to whole pixels, so 199.9 becomes 199.
        int width = Float.valueOf(w).intValue();
        int height = Float.valueOf(h).intValue();

        int x2 = (int) x - width / 2;
        // Keeps the box inside the surface. On a 1080-wide surface a 200-wide box at x=50 starts
        // at 0 instead of -50, and at x=1050 it starts at 880 instead of 950.
        x2 = MathUtils.clamp(x2, 0, surfaceWidth - width);
        int y2 = (int) y - height / 2;
        y2 = MathUtils.clamp(y2, 0, surfaceHeight - height);

        RectF rect = new RectF(x2, y2, x2 + width, y2 + height);

        // Converts the pixel box into the camera's -1000..1000 focus space, which Camera.Area
        // expects; the edges are rounded afterwards.
        transformMatrix.mapRect(rect);
        return new Rect(
                Math.round(rect.left),
                Math.round(rect.top),
                Math.round(rect.right),
                Math.round(rect.bottom)
        );
    }

    public Rect getFocusRectFromEvent(MotionEvent event, float widthPixels, float heightPixels) {
        return getFocusRect(event.getX(), event.getY(), widthPixels, heightPixels);
    }

    /** Returns the maximum amount to which the camera can be zoomed.
     */
    public final int getMaxZoom() {
        // Returns 0 when the camera supplies no parameters.
        Camera.Parameters params = camera.getParameters();
        if(params != null) {
            return params.getMaxZoom();
        } else {
            Logger.getLogger().warn(8, "CameraWrapper.getMaxZoom", "no camera params available.");
            return 0;
        }
    }

    /** Informiert, ob die Kamera dieses Gerätes einen Blitz besitzt.
     * @return Hat die Kamera des Gerätes einen Blitz?
     */
    public boolean hasFlash() {
        // Reports no flash when the current flash mode is null, the supported list is missing or
        // empty, or OFF is its only entry.
        Camera.Parameters parms = camera.getParameters();
        String flashMode = parms.getFlashMode();
        if(flashMode == null) {
            return false;
        }
        List<String> supportedModes = parms.getSupportedFlashModes();
        return (
                (supportedModes != null) &&
                        (! supportedModes.isEmpty()) &&
                        (!((supportedModes.size() == 1) && supportedModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)))
        );
    }

    public void nextColorEffect() {
        if (this.camera == null) {
            return;
        }
        // The index is advanced before use and starts at 0, so the first call applies the second
        // effect. With three effects, successive calls pick 1, 2, 0, 1.
        this.colorEffectIndex++;
        List<String> effects = this.camera.getParameters().getSupportedColorEffects();
        if ((effects != null) && (!effects.isEmpty())) {
            if (this.colorEffectIndex >= effects.size()) {
                this.colorEffectIndex = 0;
            }
            Camera.Parameters parms = this.camera.getParameters();
            String colorEffect = effects.get(this.colorEffectIndex);
            parms.setColorEffect(colorEffect);
            this.camera.setParameters(parms);
        }
    }

    @Override // SurfaceHolder.Callback
    @SuppressWarnings("deprecation")
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
        // Stored before anything else so that getFocusRect() clamps against the current surface.
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        // Maps camera coordinates (-1000..1000) to view coordinates; inverted for the opposite direction
        Matrix matrix = new Matrix();
        // Example with rotation 0 on a 1000x2000 surface: camera (0,0) maps to view (500,1000) and
        // camera (1000,1000) maps to (1000,2000). The inverted matrix maps taps back.
        matrix.postRotate(getDisplayRotation());
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        matrix.invert(transformMatrix);

        if(this.camera == null) {
            Logger.getLogger().warn(8, "CameraWrapper", "surfaceChanged: called but Camera is not initialized.");
        } else {
            // Without a requested size, the surface's own size is the aspect target.
            findBestPreviewSize(
                    this.requestedResolution != null
                            ? this.requestedResolution
                            : new Resolution(width, height));

            setupPreview(h);
            // setupPreview() nulls the camera when attaching the display fails, so nothing below
            // may touch it.
            if(camera == null) {
                return;
            }
            // Registered only when set, because a null callback would switch off frame delivery.
            if(previewCallback != null) {
                camera.setPreviewCallback(previewCallback);
            }
            // Register a zoom change listener, so that we will get zoom updates in the onZoomChange method
            camera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
                @Override
                public void onZoomChange(int amount, boolean stopped, Camera camera) {
                    // Camera-reported zoom steps go to every zoomProperty observer, including its
                    // own setter. The setter returns early because the camera already sits at that
                    // step.
                    zoomProperty.notifyObservers((float) amount);
                }
            });
            if(previewListener != null) {
                previewListener.onSurfaceReady(h);
            }
            // Started last, after the size, callbacks and listener are all in place.
            camera.startPreview();
        }
    }

    @Override // SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder h) {
        // Surface events arriving after disable() must not reopen the camera.
        if(!enabled) {
            return;
        }
        if(h == null) {
            return;
        }
        // Ends here when no camera has the facing value that equals cameraId.
        if(! hasCamera(cameraId)) {
            return;
        }
        // Camera.open() throws when the camera cannot be opened. camera then stays null and the
        // check below returns.
        try {
            this.camera = Camera.open(cameraId); // KANN FEHLSCHLAGEN
        } catch (RuntimeException e) {
            Logger.getLogger().warn(8, "CameraWrapper.surfaceCreated", "Failed to open camera: " + e.getMessage());
            disable();
        }
        if(camera == null) {
            return;
        }

        // Routes media-server failures to onError().
        camera.setErrorCallback(this);

        setupPreview(h);
        if(camera == null) {
            return;
        }

        // Applied only after the display is attached, so the preview shows with the sensor's mount
        // angle.
        updateDisplayOrientation();

        // QR scanning starts zoomed in, with continuous focus and YV12 frames.
        if(this.mode == CaptureMode.QRCODE) {
            // Calling onChanged() goes straight to the setter, which clamps 20 to the camera's
            // maximum zoom, without notifying zoomProperty's other observers.
            this.zoomProperty.onChanged(20f);
            setContinuousFocus();

            configureFormat();
        }
    }

    @Override // SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder h) {
        disable();
    }

    /**
     * Written only by updateOrientation() from orientation events.
     */
    private int displayOrientation;
    /**
     * 0 until the first known orientation event arrives.
     */
    public int getOrientation() {
        return this.displayOrientation;
    }

    /**
     * The getter returns the stored zoomLevel. The setter clamps to the camera's maximum zoom,
     * rounds, and writes only when the rounded step differs from the current one. It does nothing
     * without a camera or zoom support.
     */
    public final Bindings.Property<Float> zoomProperty = new Bindings.CallbackProperty<>(
            new Bindings.Getter<Float>() {
                @Override
                public Float get() {
                    return zoomLevel;
                }
            },
            new Bindings.Observer<Float>() {
                @Override
                public void onChanged(Float newZoom) {
                    if (camera == null) {
                        return;
                    }
                    Camera.Parameters params = camera.getParameters();
                    if (!params.isZoomSupported()) {
                        return;
                    }
                    // Example: 20.4 requested on a camera with maximum zoom 10 becomes 10; 4.6 on
                    // the same camera becomes step 5.
                    zoomLevel = MathUtils.clamp(newZoom, 0f, params.getMaxZoom());
                    int zoomAmount = Math.round(zoomLevel);
                    int currentZoom = params.getZoom();
                    // Skipping an unchanged step avoids another setParameters() call, including
                    // when the camera's own zoom callback feeds its value back.
                    if (currentZoom == zoomAmount) {
                        return;
                    }
                    params.setZoom(zoomAmount);
                    camera.setParameters(params);
                }
            }
    );

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Ignore call before camera is initialized
        if (camera == null) {
            // Returning false before the camera opens leaves the event to other handlers.
            return false;
        }
        Camera.Parameters params = camera.getParameters();

        // Masking removes the pointer index from multi-touch actions. Only the lift of the last
        // finger (ACTION_UP) starts autofocus.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // params is handed over already fetched, and triggerAutoFocus() writes any focus
                // changes back itself.
                triggerAutoFocus(event, params);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            default:
                break;
        }

        return true;
    }

    @Override
    public void onError(int error, Camera camera) {
        Logger.getLogger().info(8, "CameraWrapper", "Camera error " + error);

        // Only CAMERA_ERROR_SERVER_DIED is handled; other error codes are just logged.
        switch (error) {
            case android.hardware.Camera.CAMERA_ERROR_SERVER_DIED:
                Logger.getLogger().verbose(
                        8, "CameraWrapper", "MEDIA SERVER DIED; restarting wrapper");
                disable();

                // If the camera is still marked as enabled, try to enable it again
                if (enabled && surfaceView != null) {
                    enable(surfaceView);
                }
                break;
        }
    }

    public Resolution getPictureResolution(int cameraId) {
        Resolution result = null;
        // For the camera that is already open, its current parameters are read directly.
        if(this.camera != null && cameraId == this.cameraId) {
            Camera.Parameters params = this.camera.getParameters();
            result = new Resolution(params.getPictureSize());
        } else {
            if (CameraWrapper.hasCamera(cameraId)) {
                // Any other id opens that camera briefly, reads its picture size and releases it.
                // Null is returned when hasCamera() finds no match.
                Camera cam = Camera.open(cameraId);
                result = new Resolution(cam.getParameters().getPictureSize());
                cam.release();
            }
        }
        return result;
    }
}

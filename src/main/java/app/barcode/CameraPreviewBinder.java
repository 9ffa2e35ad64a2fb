/*
 * Binds a back-facing camera preview and a frame analyzer to a lifecycle, and turns taps on the
 * preview into autofocus requests. startCamera reads the display size on the calling thread to
 * choose 4:3 or 16:9. It then waits for the camera provider on the main thread, builds both use
 * cases with the same ratio and rotation, rebinds them and attaches the preview surface.
 * Tap-to-focus is attached once the preview view has been laid out, either at once or from a
 * one-shot layout listener.
 */
package app.barcode;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executors;

/**
 * Utility for binding the camera to a preview. Handles binding to the lifecycle, picking the aspect ratio and mapping
 * tap gestures to focus points.
 */
public final class CameraPreviewBinder {

    public static final Companion Companion = new Companion();

    private final LifecycleOwner lifecycleOwner;
    private final PreviewView previewView;
    private final ImageAnalyzerBase analyzer;

    public CameraPreviewBinder(LifecycleOwner lifecycleOwner, PreviewView previewView, ImageAnalyzerBase analyzer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(previewView, "previewView");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(analyzer, "analyzer");

        this.lifecycleOwner = lifecycleOwner;
        this.previewView = previewView;
        this.analyzer = analyzer;
    }

    /**
     * Static entry point used from the layout listener in startCamera; it only forwards to
     * buildTouchListener.
     */
    public static final View.OnTouchListener createTouchListener(CameraPreviewBinder binder, CameraControl cameraControl) {
        return binder.buildTouchListener(cameraControl);
    }

    /**
     * Picks whichever supported ratio lies closer to the long/short side ratio, with ties going to
     * 4:3. Example: 1080 x 2340 gives 2.167, which is 0.389 from 16:9 and 0.833 from 4:3, so it
     * returns 1; 1536 x 2048 gives 1.333 and returns 0. If one side is 0, the ratio is infinite,
     * both deltas are equal and 4:3 is chosen.
     */
    private final int pickAspectRatio(int width, int height) {
        double previewRatio = (double)Math.max(width, height) / (double) Math.min(width, height);
        double idealAspectRatio = 4.0 / 3.0;
        double ratioAbsDelta = Math.abs(previewRatio - idealAspectRatio);
        double otherAbsDelta = Math.abs(previewRatio - 16.0 / 9.0);
        // 0 = 4:3, 1 = 16:9
        return ratioAbsDelta <= otherAbsDelta ? 0 : 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener buildTouchListener(CameraControl cameraControl) {
        return (v, event) -> {
            switch (event.getAction()) {
                // Consuming the down event is what makes the view deliver the matching ACTION_UP
                // to this listener.
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP: {
                    // Built on each tap from the current view size, so the tap's pixel coordinates
                    // are normalized against the size the preview has at that moment.
                    SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight());
                    MeteringPoint autoFocusPoint = factory.createPoint(event.getX(), event.getY());
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(autoFocusPoint, "factory.createPoint(event.x, event.y)");
                    // 1 = auto focus
                    FocusMeteringAction.Builder builder = new FocusMeteringAction.Builder(autoFocusPoint, 1);
                    // Without this, CameraX cancels the focus and metering action after its
                    // default timeout; with it, focus stays at the tapped point until another
                    // action replaces it.
                    builder.disableAutoCancel();
                    FocusMeteringAction action = builder.build();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(action,
                            "Builder(autoFocusPoint, FocusMeteringAction.FLAG_AF)\n            .apply { disableAutoCancel() }\n            .build()");
                    cameraControl.startFocusAndMetering(action);
                    return true;
                }
                default:
                    return false;
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void startCamera() {
        // Real metrics include the system bars, so the ratio is picked from the full display size
        // rather than from the view's size.
        DisplayMetrics metrics = new DisplayMetrics();
        previewView.getDisplay().getRealMetrics(metrics);
        int targetAspectRatio = this.pickAspectRatio(metrics.widthPixels, metrics.heightPixels);
        ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(previewView.getContext());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(provider, "getInstance(previewView.context)");

        // The listener runs on the main executor once the provider future has completed, so the
        // view and camera calls below happen on the UI thread.
        provider.addListener(() -> {
            int displayRotation = previewView.getDisplay().getRotation();
            Preview preview = new Preview.Builder()
                    .setTargetAspectRatio(targetAspectRatio)
                    .setTargetRotation(displayRotation)
                    .build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(preview,
                    "Builder()\n          .setTargetAspectRatio(targetAspectRatio)\n          .setTargetRotation(displayRotation)\n          .build()");

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy and keeps
            // only the newest one for the next analyze call.
            ImageAnalysis imageAnalyzer = new ImageAnalysis.Builder()
                    .setTargetAspectRatio(targetAspectRatio)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setTargetRotation(displayRotation)
                    .build();
            // Each startCamera call creates a new single-thread executor, so analyze calls within
            // one binding never run concurrently.
            imageAnalyzer.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageAnalyzer,
                    "Builder()\n          .setTargetAspectRatio(targetAspectRatio)\n          .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)\n          .setTargetRotation(displayRotation)\n          .build()\n          .also { it.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer) }");

            Object providerResult;
            try {
                // The future has already completed here, so get does not block; its checked
                // exceptions are rethrown unchanged through sneakyThrow.
                providerResult = provider.get();
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(providerResult, "cameraProviderFuture.get()");
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) providerResult;

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cameraSelector,
                    "Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()");

            analyzer.setRotationDegrees(displayRotation);
            // Unbinding every earlier use case first means that only the preview and analysis
            // built here stay bound after this call.
            cameraProvider.unbindAll();
            Camera camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageAnalyzer);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(camera,
                    "cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageAnalyzer)");

            // Connects the preview use case to the view's surface; until this call the preview has
            // nowhere to draw.
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            View previewView = this.previewView;
            View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view,
                        int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");

                    // Removing itself first makes this listener run only on the first layout pass
                    // after binding.
                    view.removeOnLayoutChangeListener(this);
                    CameraPreviewBinder owner = CameraPreviewBinder.this;
                    CameraControl latestControl = camera.getCameraControl();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(latestControl, "camera.cameraControl");
                    view.setOnTouchListener(CameraPreviewBinder.createTouchListener(owner, latestControl));
                }
            };

            // A view that is laid out with no pending layout gets the touch listener at once;
            // otherwise the listener is installed on the first layout change.
            if (ViewCompat.isLaidOut(previewView) && !previewView.isLayoutRequested()) {
                CameraControl cameraControl = camera.getCameraControl();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cameraControl, "camera.cameraControl");
                previewView.setOnTouchListener(createTouchListener(this, cameraControl));
            } else {
                previewView.addOnLayoutChangeListener(listener);
            }
        }, ContextCompat.getMainExecutor(previewView.getContext()));
    }

    // rethrows checked exceptions unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, without
        // being wrapped; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

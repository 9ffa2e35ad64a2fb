package app.barcode;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.lifecycle.c_2;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.k;

import c.d.a.b2;
import c.d.a.e1;
import c.d.a.h1;
import c.d.a.t0;
import c.d.a.t1;
import c.d.a.u0;
import c.d.a.v1;
import c.d.a.y0;
import c.j.m.w;

import java.util.concurrent.Executors;

/**
 * Utility for binding the camera to a preview. Handles binding to the lifecycle, picking the aspect ratio and mapping
 * tap gestures to focus points.
 */
public final class CameraPreviewBinder {

    public static final Companion Companion = new Companion();

    private final k lifecycleOwner;
    private final PreviewView previewView;
    private final ImageAnalyzerBase analyzer;

    public CameraPreviewBinder(k lifecycleOwner, PreviewView previewView, ImageAnalyzerBase analyzer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(previewView, "previewView");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(analyzer, "analyzer");

        this.lifecycleOwner = lifecycleOwner;
        this.previewView = previewView;
        this.analyzer = analyzer;
    }

    public static final View.OnTouchListener createTouchListener(CameraPreviewBinder binder, u0 cameraControl) {
        return binder.buildTouchListener(cameraControl);
    }

    private final int pickAspectRatio(int width, int height) {
        double previewRatio = (double)Math.max(width, height) / (double) Math.min(width, height);
        double idealAspectRatio = 4.0 / 3.0;
        double ratioAbsDelta = Math.abs(previewRatio - idealAspectRatio);
        double otherAbsDelta = Math.abs(previewRatio - 16.0 / 9.0);
        // 0 = 4:3, 1 = 16:9
        return ratioAbsDelta <= otherAbsDelta ? 0 : 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener buildTouchListener(u0 cameraControl) {
        return (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP: {
                    b2 factory = new b2(previewView.getWidth(), previewView.getHeight());
                    t1 autoFocusPoint = factory.b(event.getX(), event.getY());
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(autoFocusPoint, "factory.createPoint(event.x, event.y)");
                    // 1 = auto focus
                    e1.a builder = new e1.a(autoFocusPoint, 1);
                    builder.c();
                    e1 action = builder.b();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(action,
                            "Builder(autoFocusPoint, FocusMeteringAction.FLAG_AF)\n            .apply { disableAutoCancel() }\n            .build()");
                    cameraControl.e(action);
                    return true;
                }
                default:
                    return false;
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void startCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        previewView.getDisplay().getRealMetrics(metrics);
        int targetAspectRatio = this.pickAspectRatio(metrics.widthPixels, metrics.heightPixels);
        d.b.c.a.a.a provider = c_2.c(previewView.getContext());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(provider, "getInstance(previewView.context)");

        provider.e(() -> {
            int displayRotation = previewView.getDisplay().getRotation();
            v1 preview = new v1.b_2()
                    .g(targetAspectRatio)
                    .j(displayRotation)
                    .c();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(preview,
                    "Builder()\n          .setTargetAspectRatio(targetAspectRatio)\n          .setTargetRotation(displayRotation)\n          .build()");

            // backpressure strategy 0 = keep only the latest frame
            h1 imageAnalyzer = new h1.c_2()
                    .j(targetAspectRatio)
                    .f(0)
                    .m(displayRotation)
                    .c();
            imageAnalyzer.P(Executors.newSingleThreadExecutor(), analyzer);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageAnalyzer,
                    "Builder()\n          .setTargetAspectRatio(targetAspectRatio)\n          .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)\n          .setTargetRotation(displayRotation)\n          .build()\n          .also { it.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer) }");

            Object providerResult;
            try {
                providerResult = provider.get();
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(providerResult, "cameraProviderFuture.get()");
            c_2 cameraProvider = (c_2) providerResult;

            // 1 = back-facing lens
            y0 cameraSelector = new y0.a()
                    .d(1)
                    .b();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cameraSelector,
                    "Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()");

            analyzer.setRotationDegrees(displayRotation);
            cameraProvider.g();
            t0 camera = cameraProvider.b(lifecycleOwner, cameraSelector, preview, imageAnalyzer);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(camera,
                    "cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageAnalyzer)");

            preview.P(previewView.getSurfaceProvider());

            View previewView = this.previewView;
            View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view,
                        int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");

                    view.removeOnLayoutChangeListener(this);
                    CameraPreviewBinder owner = CameraPreviewBinder.this;
                    u0 latestControl = camera.b();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(latestControl, "camera.cameraControl");
                    view.setOnTouchListener(CameraPreviewBinder.createTouchListener(owner, latestControl));
                }
            };

            if (w.U(previewView) && !previewView.isLayoutRequested()) {
                u0 cameraControl = camera.b();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cameraControl, "camera.cameraControl");
                previewView.setOnTouchListener(createTouchListener(this, cameraControl));
            } else {
                previewView.addOnLayoutChangeListener(listener);
            }
        }, androidx.core.content.a.i(previewView.getContext()));
    }

    // rethrows checked exceptions unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

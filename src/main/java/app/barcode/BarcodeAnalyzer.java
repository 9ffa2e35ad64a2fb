/*
 * Scans CameraX frames for barcodes of the chosen formats with ML Kit and reports each non-empty
 * result list to a Kotlin callback. CameraPreviewBinder feeds frames into analyze on its analysis
 * executor. Each frame is scanned asynchronously, and its ImageProxy is closed in the success
 * path, in the failure path, or at once when it holds no image, so every frame is released exactly
 * once.
 */
package app.barcode;

import android.annotation.SuppressLint;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BarcodeAnalyzer extends ImageAnalyzerBase {

    private final BarcodeScanner scanner;
    private final Function1<List<? extends Barcode>, Unit> listener;

    /**
     * barcodeType goes straight to setBarcodeFormats, so it takes ML Kit's Barcode format
     * constants; these can be OR-ed together to scan several formats.
     */
    public BarcodeAnalyzer(
            int barcodeType,
            Function1<? super List<? extends Barcode>, Unit> barcodesFoundListener) {
        super();
        Intrinsics.checkNotNullParameter(barcodesFoundListener, "barcodesFoundListener");
        listener = (Function1<List<? extends Barcode>, Unit>) barcodesFoundListener;
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(barcodeType)
                .build();
        BarcodeScanner client = BarcodeScanning.getClient(options);
        Intrinsics.checkNotNullExpressionValue(client, "getClient(options)");
        scanner = client;
    }

    private static final void onBarcodesScanned(BarcodeAnalyzer analyzer, ImageProxy imageProxy, List barcodes) {
        Intrinsics.checkNotNullParameter(analyzer, "this$0");
        Intrinsics.checkNotNullParameter(imageProxy, "$imageProxy");
        Intrinsics.checkNotNullExpressionValue(barcodes, "barcodes");
        // An empty list means the frame held no barcode, and the callback is skipped so listeners
        // only ever see hits.
        if (!barcodes.isEmpty()) {
            analyzer.listener.invoke(barcodes);
        }
        // The frame is closed only after the listener returns, because ImageAnalysis delivers no
        // further frame until the current one is closed.
        imageProxy.close();
    }

    private static final void onScanFailed(ImageProxy imageProxy, Exception it) {
        Intrinsics.checkNotNullParameter(imageProxy, "$imageProxy");
        imageProxy.close();
    }

    @SuppressLint({"UnsafeExperimentalUsageError", "UnsafeOptInUsageError"})
    @Override
    public void analyze(ImageProxy imageProxy) {
        Intrinsics.checkNotNullParameter(imageProxy, "imageProxy");
        Image mediaImage = imageProxy.getImage();
        if (mediaImage != null) {
            InputImage inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
            Intrinsics.checkNotNullExpressionValue(inputImage, "fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)");
            this.scanner.process(inputImage).addOnSuccessListener(barcodes -> onBarcodesScanned(this, imageProxy, barcodes)).addOnFailureListener(it -> onScanFailed(imageProxy, it));
        } else {
            imageProxy.close();
        }
    }
}

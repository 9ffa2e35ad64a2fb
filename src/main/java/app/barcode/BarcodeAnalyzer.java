package app.barcode;

import android.annotation.SuppressLint;
import android.media.Image;

import c.d.a.m1;

import d.b.f.b.a.a;
import d.b.f.b.a.b_2;
import d.b.f.b.a.c_2;
import d.b.f.b.a.d_2;

import lang.core.t;
import g.z.c.l;
import g.z.d.k;

import java.util.List;

public final class BarcodeAnalyzer extends ImageAnalyzerBase {

    private final b_2 scanner;
    private final l<List<? extends a>, t> listener;

    public BarcodeAnalyzer(
            int barcodeType,
            l<? super List<? extends a>, t> barcodesFoundListener) {
        super();
        k.e(barcodesFoundListener, "barcodesFoundListener");
        listener = (l<List<? extends a>, t>) barcodesFoundListener;
        c_2 options = new c_2.a()
                .b(barcodeType)
                .a();
        b_2 client = d_2.a(options);
        k.d(client, "getClient(options)");
        scanner = client;
    }

    private static final void onBarcodesScanned(BarcodeAnalyzer analyzer, m1 imageProxy, List barcodes) {
        k.e(analyzer, "this$0");
        k.e(imageProxy, "$imageProxy");
        k.d(barcodes, "barcodes");
        if (!barcodes.isEmpty()) {
            analyzer.listener.invoke(barcodes);
        }
        imageProxy.close();
    }

    private static final void onScanFailed(m1 imageProxy, Exception it) {
        k.e(imageProxy, "$imageProxy");
        imageProxy.close();
    }

    @SuppressLint({"UnsafeExperimentalUsageError", "UnsafeOptInUsageError"})
    @Override
    public void a(m1 imageProxy) {
        k.e(imageProxy, "imageProxy");
        Image mediaImage = imageProxy.n2();
        if (mediaImage != null) {
            d.b.f.b.b.a inputImage = d.b.f.b.b.a.a(mediaImage, imageProxy.h0().c());
            k.d(inputImage, "fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)");
            this.scanner.N3(inputImage).g(barcodes -> onBarcodesScanned(this, imageProxy, barcodes)).e(it -> onScanFailed(imageProxy, it));
        }
    }
}

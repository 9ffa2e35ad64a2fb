/*
 * Receives barcode batches from the scanner as a one-argument Kotlin function. It forwards the raw
 * text of the first barcode to the registration fragment, but only while that fragment has not yet
 * flagged a code as scanned.
 */
package de.norlania.f3.fragments;

import com.google.mlkit.vision.barcode.Barcode;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class BarcodeResultHandler extends Lambda implements Function1 {
    final RegistrierungQrCodeFragment fragment;

    BarcodeResultHandler(RegistrierungQrCodeFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object barcodes) {
        onBarcodesDetected((List)barcodes);
        return Unit.INSTANCE;
    }

    public void onBarcodesDetected(final List<? extends Barcode> barcodes) {
        if (!RegistrierungQrCodeFragment.isQrCodeScanned(fragment)) {
            // Only the first barcode of a batch counts; an empty list, or a barcode without raw
            // text, is dropped without any reaction.
            Barcode barcode = CollectionsKt.firstOrNull(barcodes);
            if (barcode != null) {
                final String value = barcode.getRawValue();
                if (value != null) {
                    RegistrierungQrCodeFragment.handleQrCodeFor(fragment, value);
                }
            }
        }
    }
}

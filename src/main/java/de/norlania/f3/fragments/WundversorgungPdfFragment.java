/*
 * Supplies the wound care PDF to an Exporter. The BackendId is read from the arguments and handed
 * to the EntryService, which loads the PDF. On success the bytes are copied into an in-memory
 * stream and passed to writeTo. On failure an error string resource is passed to writeCode. When
 * the arguments, the id or the helper is missing, the method returns without calling the exporter
 * at all.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;

import app.core.EntryService;
import app.core.Exporter;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class WundversorgungPdfFragment extends BildseitePdfFragment {
    public static final Companion Companion = new Companion(null);

    @Override
    public void fordertPdfAn(@NotNull final Exporter callback) {
        final Bundle b = getArguments();
        if (b == null) return;
        final BackendId id = b.getParcelable("ARG_PDF_ID");
        if (id != null) {
            final EntryService helper = NorlaniaApp.getFragmentHelper(this);
            if (helper != null) {
                helper.loadWoundSupplyPdf(id,
                    bytes -> {
                        final var outputStream = new ByteArrayOutputStream();
                        try {
                            // The write goes through OutputStream.write, which declares
                            // IOException, so the call is wrapped and rethrown as an unchecked
                            // exception.
                            outputStream.write(bytes);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        callback.writeTo(outputStream);
                        // Both callbacks are Kotlin function types, so each one returns
                        // Unit.INSTANCE.
                        return Unit.INSTANCE;
                    },
                    () -> {
                        // The exporter receives the resource id of a "loading failed" message
                        // instead of data.
                        callback.writeCode(R.string.lade_daten_laden_fehlgeschlagen);
                        return Unit.INSTANCE;
                    }
                );
            }
        }
    }

    @NotNull
    @Override
    public String getTitel() {
        return getString(R.string.wundversorgung_title);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

/*
 * Receives the PDF export for a BildseitePdfFragment and either hands it to the fragment for
 * display or moves the fragment's loading view to an error state. writeTo accepts only a
 * ByteArrayOutputStream; it writes the bytes to a new temp file, opens a renderer on it and shows
 * the first page. Any other stream type, a failed write or an error while opening ends in the
 * ERROR state. writeCode sets the given error text and then the ERROR state.
 */
package de.norlania.f3.fragments;

import android.content.Context;

import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.log.Logger;
import app.core.Exporter;

import kotlin.io.FilesKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class PdfSaveCallback implements Exporter {
	final Context context;
	final BildseitePdfFragment fragment;

	PdfSaveCallback( Context context, BildseitePdfFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public void writeTo(OutputStream pdfStream) {
		// The directory is the one the fragment deletes in onDestroy; the result of mkdir is not
		// checked.
		File tempVerzeichnis = new File(context.getCacheDir(), BildseitePdfFragment.getTempVerzeichnisName(this.fragment));
		if (!tempVerzeichnis.exists()) {
			tempVerzeichnis.mkdir();
		}

		// Every call makes a file with a new unique name, so repeated exports never overwrite each
		// other.
		File zPdf = FilesKt.createTempFile(BildseitePdfFragment.getKachelPrefix(this.fragment), BildseitePdfFragment.getPdfEndung(this.fragment), tempVerzeichnis);
		// The && stops early, so any other stream type is never written.
		if (pdfStream instanceof ByteArrayOutputStream && BildseitePdfFragment.schreibeDatei(this.fragment, (ByteArrayOutputStream)pdfStream, zPdf)) {
			try {
				BildseitePdfFragment.setRenderer( this.fragment, BildseitePdfFragment.oeffneRenderer(this.fragment, zPdf) );
				BildseitePdfFragment.zeigeSeite(this.fragment, 0);
				// Returning here skips the error handling below on success.
				return;
			} catch (IOException e) {
				Logger.getLogger().warn( 7, "BildseitePdfFragment.onAttach", e.getMessage());
			} catch (SecurityException e) {
				Logger.getLogger().warn( 7, "BildseitePdfFragment.onAttach", e.getMessage());
			}
		}

		// Reached for a wrong stream type, a failed write, or an IOException or SecurityException
		// while opening.
		LadeDatenAnimationViewgroupHolder holder = BildseitePdfFragment.getLadeHolder(this.fragment);
		if (holder != null) {
			holder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
		}
	}

	@Override
	public void writeCode(int fehlerCode) {
		// The error text is set before the ERROR state, and both steps are skipped while no holder
		// exists.
		LadeDatenAnimationViewgroupHolder holder = BildseitePdfFragment.getLadeHolder(this.fragment);
		if (holder != null) {
			holder.setErrorTextRes( fehlerCode );
		}

		holder = BildseitePdfFragment.getLadeHolder(this.fragment);
		if (holder != null) {
			holder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
		}

	}
}

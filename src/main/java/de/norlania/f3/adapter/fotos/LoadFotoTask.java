/*
 * Loads and decodes one item's photo in the background and reports the outcome to a
 * FotoImageLoader. Subclasses choose the data record through loadImageSource. doInBackground
 * decodes its bytes with the given BitmapDecoder and wraps the bitmap in a CachedFoto, along with
 * URL and status for WundFoto records. onPostExecute passes the result or an error, together with
 * the holder, to the loader unless the task was cancelled or the loader is gone. Loader and holder
 * are held weakly, so a pending task does not keep them alive.
 */
package de.norlania.f3.adapter.fotos;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.ui.PhotoUrl;

import app.helpers.BitmapEditor;
import app.helpers.DauerCache;
import app.helpers.PhotoHelper;
import app.log.Logger;

import java.lang.ref.WeakReference;

/**
 * AsyncTask, der Fotos lädt und an ein CachedFoto bindet.
 */
public abstract class LoadFotoTask<T> extends AsyncTask<Void, Void, FotoImageLoader.CachedFoto> {

	@Nullable
	protected final T item;
	private final WeakReference<FotoImageLoader<T>> loaderRef;
	private final WeakReference<FotoViewHolder<T>> holderRef;
	private final BitmapDecoder decoder;
	protected final Dauer dauer;
	private final PhotoHelper.PhotoKind photoType;


	/**
	 * Erstelle einen neuen Task, der die Bilddaten zum Item holt und dekodiert.
	 *
	 * @param loader     Loader, an den das Ergebnis gemeldet wird
	 * @param holder     ViewHolder, für den das Bild geladen wird
	 * @param photoType  Art des Fotos, bestimmt Datenquelle und Dekodierung
	 */
	LoadFotoTask(T item,
				 FotoImageLoader<T> loader,
				 FotoViewHolder<T> holder,
				 BitmapDecoder decoder,
				 PhotoHelper.PhotoKind photoType) {
		this.item = item;
		this.loaderRef = new WeakReference<>(loader);
		this.holderRef = new WeakReference<>(holder);
		this.decoder = decoder;
		this.dauer = null;
		this.photoType = photoType;
	}

	protected abstract ImageDataSource loadImageSource(PhotoHelper.PhotoKind photoType);
	@Override
	protected FotoImageLoader.CachedFoto doInBackground(Void... params) {
		// Cancellation is checked before and after fetching the record, so a task cancelled by a
		// rebind stops without decoding.
		if (isCancelled()) {
			return null;
		}

		// Daten holen
		ImageDataSource data = null;
		PhotoUrl photoUrl = null;
		WundFoto.Status status = null;
		data = loadImageSource(photoType);
		if (data instanceof WundFoto) {
			WundFoto wundFoto = (WundFoto) data;
			photoUrl = wundFoto.wundFotoURL();
			status = wundFoto.status();
		}

		// A missing record yields null, which onPostExecute reports to the loader through
		// showError.
		if (data == null) {
			return null;
		}
		if (isCancelled()) {
			return null;
		}

		// Bilddaten verarbeiten
		try {
			Bitmap bitmap = decoder.decode(data.bilddaten(), photoType);
			return new FotoImageLoader.CachedFoto(bitmap,photoUrl, status);
		} catch (OutOfMemoryError e) {
			Logger.getLogger().warn(
					7,
					"LoadFotoTask.doInBackground",
					"Could not decode image, out of memory: " + e.getMessage()
			);
		} catch (BitmapEditor.ImageDecodeException e) {
			Logger.getLogger().warn(
					7,
					"LoadFotoTask.doInBackground",
					"Could not decode image: " + e.getMessage()
			);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(FotoImageLoader.CachedFoto result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		FotoImageLoader<T> loader = loaderRef.get();
		if (loader != null) {
			if (result == null) {
				// The holder reference may already be cleared; the loader then receives null.
				loader.showError(item, holderRef.get());
			} else {
				loader.onLoaded(item, result, holderRef.get());
			}
		}

		if (dauer != null) {
			DauerCache.update(dauer.fertig());
		}
	}

	public interface BitmapDecoder {
		Bitmap decode(byte[] bytes, PhotoHelper.PhotoKind photoType) throws BitmapEditor.ImageDecodeException;
	}

	public static class DefaultBitmapDecoder implements BitmapDecoder {
		@Override
		public Bitmap decode(byte[] bytes, PhotoHelper.PhotoKind photoType) {
			// Decodes the whole array without scaling; photoType is ignored.
			return BitmapEditor.decodeOrThrow(bytes, 0, bytes.length).getBitmap();
		}
	}

	public static class ScaledBitmapDecoder implements BitmapDecoder {

		protected final int sampleSize;

		public ScaledBitmapDecoder(int width) {
			// Half the given width, at least 1, used for both size arguments of decodeStrict:
			// width 270 gives 135, width 1 gives 1 instead of 0.
			this.sampleSize = Math.max(width / 2, 1); // halbe Größe, mindestens 1
		}

		@Override
		public Bitmap decode(byte[] bytes, PhotoHelper.PhotoKind photoType) throws BitmapEditor.ImageDecodeException {
			// Mediplan photos are rotated by -90 degrees; every other kind is cropped to a square.
			if (PhotoHelper.PhotoKind.MEDIPLAN_FOTO.equals(photoType)) {
				return BitmapEditor.decodeStrict(bytes, sampleSize, sampleSize).rotate(-90f).getBitmap();
			} else {
				return BitmapEditor.decodeStrict(bytes, sampleSize, sampleSize).cropToSquare().getBitmap();
			}
		}

	}

	public interface ImageDataSource {
		byte[] bilddaten();
	}
}

/*
 * Turns raw image bytes into Bitmaps, optionally rotated and stamped with a caption. It also loads
 * images from a content Uri as JPEG bytes, optionally shrunk, and compresses Bitmaps to JPEG to
 * store as Mediplan, SIS attachment or wound photo records through the session's message factory.
 * All compression uses one quality value, read lazily from Config via JpegQualitySupplier.
 * Captioning and every save method need the session core from NorlaniaApp.getCoreIfReady().
 * Without it, captioning returns null and saving throws PhotoException.
 */
package app.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;

import app.policy.AndroidDevice;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.WundFoto;

import app.core.SessionService;
import app.log.Logger;
import net.dorraro.Services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PhotoHelper {

  public static final class PhotoException extends Exception {
    public PhotoException(String message) {
      super(message);
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
    }
  }

  public enum PhotoKind {
    MEDIPLAN_FOTO, SIS_ANHANG_FOTO, WUND_FOTO;
  }

  public static final PhotoHelper INSTANCE = new PhotoHelper();

  private static final kotlin.Lazy jpegQualityLazy = kotlin.LazyKt.lazy(
    JpegQualitySupplier.INSTANCE);

  private PhotoHelper() {
  }

  /**
   * Decodes imageData, rotates it unless rotation is -1, and stamps a line built from the
   * wundfotos_inscription string. That line holds the Kunde's long label, the employee name and a
   * time formatted from the network uptime. Returns null when the core is not ready or the bytes
   * cannot be decoded, and logs the decode failure instead of throwing.
   */
  public static final Bitmap createInscribedBitmap(byte[] imageData, int rotation, Kunde kunde) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageData, "imageData");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kunde, "kunde");
    SessionService core = NorlaniaApp.getCoreIfReady();
    if (core != null) {
      String mitarbeitername = CinHelper.employeeName(core.getEmployee());
      String formatierteZeit = WundFoto.formatierteZeit(Services.getNetworkStatus().getUptime());
      String inscriptionText = NorlaniaApp.getInstance().getApplicationContext().getString(
          R.string.wundfotos_inscription,
          TaetigkeitHelper.bezeichnerKundeLang(kunde),
          mitarbeitername,
          formatierteZeit);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inscriptionText, "get().applicationContext.getString(R.string.wundfotos_inscription,\n          TaetigkeitHelper.bezeichnerKundeLang(kunde), mitarbeitername, formatierteZeit)");
      Typeface zifferfont = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

      Logger.getLogger().trace(7, "FotoHelper.beschrifteWundfoto", kotlin.jvm.internal.Intrinsics.stringPlus("Rotation: ", rotation));
      BitmapEditor bitmap;
      try {
        if (false) {
          throw (BitmapEditor.ImageDecodeException) null;
        }
        bitmap = BitmapEditor.decodeOrThrow(imageData, 0, imageData.length);
        if(rotation != -1) {
          bitmap.rotate(rotation);
        }
        bitmap.addText(-32f, 24f,
          inscriptionText, Color.WHITE, 3, 3, Color.BLACK, zifferfont);
      } catch (BitmapEditor.ImageDecodeException e) {
        Logger.getLogger().warn(7, "FotoHelper.beschrifteWundfoto", kotlin.jvm.internal.Intrinsics.stringPlus("Could not decode image: ", e.getMessage()));
        return null;
      }
      return bitmap.getBitmap();
    }
    return null;
  }

  /**
   * Works like createInscribedBitmap but without the caption and without needing the session core.
   * A rotation of -1 keeps the decoded orientation.
   */
  public static final Bitmap createBitmap(byte[] imageData, int rotation) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageData, "imageData");
    Logger.getLogger().trace(7, "FotoHelper.createBitmap", kotlin.jvm.internal.Intrinsics.stringPlus("Rotation: ", rotation));
    BitmapEditor bitmap;
    try {
      if (false) {
        throw (BitmapEditor.ImageDecodeException) null;
      }
      bitmap = BitmapEditor.decodeOrThrow(imageData, 0, imageData.length);
      if(rotation != -1) {
        bitmap.rotate(rotation);
      }
    } catch (BitmapEditor.ImageDecodeException e) {
      Logger.getLogger().warn(7, "FotoHelper.createBitmap", kotlin.jvm.internal.Intrinsics.stringPlus("Could not decode image: ", e.getMessage()));
      return null;
    }
    return bitmap.getBitmap();
  }

  /**
   * Reads the full image behind uri, optionally shrinks it with fitSize, and returns it compressed
   * as JPEG at the configured quality. An IOException from reading reaches the caller.
   */
  public static final byte[] loadJpegFromUri(
      ContentResolver contentResolver, Uri uri, boolean resize) throws IOException {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
    Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
    if (resize) {
      Point size = INSTANCE.fitSize(bitmap.getWidth(), bitmap.getHeight());
      bitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
    }
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, INSTANCE.getJpegQuality(), stream);
    byte[] data = stream.toByteArray();
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(data, "stream.toByteArray()");
    return data;
  }

  /**
   * The quality is read from config on first use only, so later changes to the setting are not
   * picked up.
   */
  private final int getJpegQuality() {
    return (int) jpegQualityLazy.getValue();
  }

  /**
   * Shrinks to the configured minimum size while keeping the aspect ratio, but only when both
   * sides exceed the minimums. Otherwise the size comes back unchanged, so an image is never
   * enlarged.
   */
  private final Point fitSize(int width, int height) {
    int minWidth = Config.getIntValue(AndroidDevice.minPhotoWidthSetting);
    int minHeight = Config.getIntValue(AndroidDevice.minPhotoHeightSetting);
    if(width > minWidth && height > minHeight) {
      // Example: with minimums 1024x768 (ratio 1.33), an image of 4000x2000 (ratio 2.0) becomes
      // 1536x768. An image of 3000x4000 (ratio 0.75) takes the second branch and becomes
      // 1024x1365.
      final float prop = width / (float)height;
      final float minProp = minWidth / (float)minHeight;
      if(prop > minProp) { // relatively wider: scale to the configured height
        return new Point((int)(width * ((float)minHeight/height)), minHeight);
      } else if(prop < minProp) { // relatively taller: scale to the configured width
        return new Point(minWidth, (int)(height * ((float)minWidth/width)) );
      } else {
        return new Point(minWidth, minHeight);
      }
    }
    return new Point(width, height);
  }

  /**
   * Compresses the bitmap and stores it as a MediplanFoto for kid and the order's daid, returning
   * the insert result. When reportQty is set, qty is first recorded for kid and lid and then
   * passed into the photo as well; otherwise that argument is null.
   */
  public static final long saveMediplanPhoto(Bitmap bitmap, BackendId kid, int qty, boolean reportQty) {
    // Every throwable is caught and rethrown through sneakyThrow, so the checked PhotoException
    // leaves this method even though it declares no throws clause.
    try {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kid, "kid");
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      int maxSize = INSTANCE.getJpegQuality();
      if (bitmap.compress(Bitmap.CompressFormat.JPEG, maxSize, stream)) {
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core != null) {
          // The uptime value becomes lid, which both the page count record and the photo use.
          long lid = Services.getNetworkStatus().getUptime();
          if (reportQty) {
            core.getMessageFactory().setMediplanFotoSeiten(kid, lid, qty);
          }
          MediplanFoto mf = MediplanFoto.Companion.neuesFoto(
              stream.toByteArray(), kid, new BackendId(core.getOrder().daid().get()), lid, qty,
              reportQty ? qty : null
          );
          return core.getMessageFactory().insertMediplanFoto(mf);
        }
      }
      // This point is reached both when compression fails and when the session core is not ready,
      // with the same log and exception in both cases.
      Logger.getLogger().warn(7, "FotoHelper.speichereMediplanFoto", "Could not compress image");
      throw new PhotoException("Konnte Bild nicht komprimieren");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Compresses the bitmap and inserts it as a SisAnhangFoto tied to the order's daid, with the
   * uptime as lid. Returns the insert result.
   */
  public static final long saveSisAnhangPhoto(Bitmap bitmap) throws PhotoException {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    int maxSize = INSTANCE.getJpegQuality();
    if (bitmap.compress(Bitmap.CompressFormat.JPEG, maxSize, stream)) {
      SessionService core = NorlaniaApp.getCoreIfReady();
      if (core != null) {
        long lid = Services.getNetworkStatus().getUptime();
        SisAnhangFoto af = SisAnhangFoto.Companion.neuesFoto(
            stream.toByteArray(),
            new BackendId(core.getOrder().daid().get()),
            lid);
        return core.getMessageFactory().insertSisAnhangFoto(af);
      }
    }
    Logger.getLogger().warn(7, "FotoHelper.speichereSisAnhangFoto", "Could not compress image");
    throw new PhotoException("Konnte Bild nicht komprimieren");
  }

  /**
   * Stores the compressed bitmap as a WundFoto for the Kunde's kid and the order's daid, with the
   * employee and a formatted time. A missing core ends in the same PhotoException as a failed
   * compression.
   */
  public static final long saveWundPhoto(Bitmap bitmap, Kunde kunde, boolean temporaer) throws PhotoException {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kunde, "kunde");

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    int maxSize = INSTANCE.getJpegQuality();
    if (bitmap.compress(Bitmap.CompressFormat.JPEG, maxSize, stream)) {
      SessionService core = NorlaniaApp.getCoreIfReady();
      if (core != null) {
        long lid = Services.getNetworkStatus().getUptime();
        byte[] buffer = stream.toByteArray();
        WundFoto wf = new WundFoto(kunde.getKid(),
            new BackendId(core.getOrder().daid().get()), lid,
            WundFoto.formatierteZeit(Services.getNetworkStatus().getUptime()), core.getEmployee(), buffer);
        // The temporary flag is set before insertion so that the stored record includes it.
        wf.setzeTemporär(temporaer);
        return core.getMessageFactory().insertWundFoto(wf);
      }
    }
    Logger.getLogger().warn(7, "FotoHelper.speichereWundfoto", "Could not compress image");
    throw new PhotoException("Konnte Bild nicht komprimieren");
  }

  // Rethrows any throwable, including checked ones, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

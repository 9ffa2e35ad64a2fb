package app.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BitmapEditor {

    public static class ImageDecodeException extends Exception {}

    private Bitmap bitmap;

    public static int calculateInSampleSize(@NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: 4000×3000 requested as 1000×750 gives halves 2000×1500, both above the request,
        // so the size goes to 2; 1500/2 = 750 is not above 750, so it stops at 2 and decodes
        // 2000×1500.
        if (height > reqHeight || width > reqWidth) {
            // Half of height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes the given part of the byte array; a failed decode throws
     * {@link ImageDecodeException} although it is not declared.
     */
    @NonNull
    public static BitmapEditor decodeOrThrow(byte[] image, int offset, int length) {
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            Bitmap result = BitmapFactory.decodeByteArray(image, offset, length, opts);
            if(result == null) throw new ImageDecodeException();
            return new BitmapEditor(result);
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw never completes; every Throwable, including
            // the ImageDecodeException for a null decode, leaves unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @NonNull
    public static BitmapEditor decodeStrict(byte[] image, int reqWidth, int reqHeight) throws ImageDecodeException {
        Bitmap result = decodeSampled(image, reqWidth, reqHeight);
        if(result == null) throw new ImageDecodeException();
        return new BitmapEditor(result);
    }

    @Nullable
    public static Bitmap decodeSampled(byte[] image, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and yields no bitmap; inMutable on the
        // second pass lets addText draw on the result through a Canvas.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(image, 0,image.length, options);
    }

    @NonNull
    private static Bitmap drawTextLines(@NonNull Bitmap bitmap, float x, float y, @NonNull String font, int color, @NonNull Typeface tf) {
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        p.setAntiAlias(true);

        float scale = ((float) bitmap.getHeight() / 30);
        p.setTextSize(scale);
        p.setTypeface(tf);

        String[] lines = font.split("\n");

        float textHeight = lines.length * 1.5f * scale;

        for (int i = 0; i < lines.length; i++) {
            // negative y measures from the bottom edge, negative x from the right edge
            float actualY = (i * 1.5f + 1.0f) * scale + y + (y < 0 ? bitmap.getHeight() - textHeight : 0.0f);

            float actualX = 0.0f;
            if(x < 0) actualX = bitmap.getWidth() - p.measureText(lines[i]);

            canvas.drawText(lines[i], actualX + x, actualY, p);
        }
        return bitmap;
    }

    /**
     * Draw text with outline on bitmap.
     *
     * @param bitmap base image to draw on
     * @param x x position with down-left corner
     * @param y y position
     * @param font text to draw
     * @param color text color for original string
     * @param outlineWidth shift by x axis to get text outline
     * @param outlineHeight shift by y axis to get text outline
     * @param outlineColor text color on outline (should contrast main color)
     * @param tf typeface to draw with
     * @return bitmap texted placed on
     */
    @NonNull
    public static Bitmap drawTextWithOutline(@NonNull Bitmap bitmap, float x, float y, @NonNull String font, int color, int outlineWidth, int outlineHeight, int outlineColor, @NonNull Typeface tf) {
        // The outline copy is drawn first so the main text paints over it; the outline is one
        // offset copy, not a stroke.
        bitmap = drawTextLines(bitmap, x + outlineWidth, y + outlineHeight, font, outlineColor, tf);
        bitmap = drawTextLines(bitmap, x, y, font, color, tf);
        return bitmap;
    }

    /**
     * Rotate bitmap.
     * Note: this will recycle old bitmap and allocate new.
     *
     * @param source bitmap to rotate
     * @param angle rotation angle in degrees
     * @return rotated bitmap
     */
    @NonNull
    public static Bitmap rotateBitmap(@NonNull Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Recycling the source makes any Bitmap obtained earlier from getBitmap unusable; crop
        // does not recycle the old bitmap.
        if (result != source) source.recycle();
        return result;
    }

    public BitmapEditor(@NonNull Bitmap bitmap) { this.bitmap = bitmap; }

    @NonNull
    public BitmapEditor crop(int x, int y, int width, int height) {
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
        bitmap = cropped.isMutable() ? cropped : cropped.copy(cropped.getConfig(), true);
        return this;
    }

    @NonNull
    public BitmapEditor cropToSquare() {
        if(bitmap.getWidth() >= bitmap.getHeight()) {
            // Example: 400×300 gives x = 200 - 150 = 50 and a 300×300 square centred horizontally.
            return crop(bitmap.getWidth()/2 - bitmap.getHeight()/2, 0, bitmap.getHeight(), bitmap.getHeight());
        } else {
            return crop(0, bitmap.getHeight()/2 - bitmap.getWidth()/2, bitmap.getWidth(), bitmap.getWidth());
        }
    }

    @NonNull
    public Bitmap getBitmap() { return bitmap; }

    @NonNull
    public BitmapEditor addText(float x, float y, @NonNull String font, int color, int outlineWidth, int outlineHeight, int outlineColor, @NonNull Typeface tf) {
        bitmap = drawTextWithOutline(bitmap, x, y, font, color, outlineWidth, outlineHeight, outlineColor, tf);
        return this;
    }

    @NonNull
    public BitmapEditor rotate(float angle) {
        bitmap = rotateBitmap(bitmap, angle);
        return this;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

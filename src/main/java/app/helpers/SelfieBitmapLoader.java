package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import app.core.SessionService;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Selfie;

/**
 * Kümmert sich um das Laden von Selfies aus der Datenbank und sorgt dafür, dass sie
 * halbwegs gut aussehen.
 */
public class SelfieBitmapLoader {

    /**
     * Bringt das Bitmap zurecht, dass es ohne Problem im Kreis anzeigbar ist.
     */
    private static Bitmap roundWithBorder(final Bitmap bitmap, final int borderColor, final int borderWidthPx) {
        // The output grows by the border on each side. For example, 200x300 with a 4 px border
        // gives 208x308.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth()+2*borderWidthPx, bitmap.getHeight()+2*borderWidthPx, bitmap.getConfig());
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rectSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect rectDestination = new Rect(borderWidthPx, borderWidthPx, output.getWidth()-borderWidthPx, output.getHeight()-borderWidthPx);
        // The clip radius is half the source width. The circle is centred at half the output width
        // on both axes, so non-square images are clipped on that basis.
        final float roundPx = bitmap.getWidth() * 0.5f;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Delete Transparent
        canvas.drawARGB(0, 0, 0, 0);

        // Create Selfie in Circle
        canvas.drawCircle(output.getWidth() * 0.5f, output.getWidth() * 0.5f, roundPx, paint);

        // Draw original Bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the bitmap only where the circle was drawn, which gives the round cut.
        canvas.drawBitmap(bitmap, rectSource, rectDestination, paint);

        // Draw Circle around the selfie with strokeSize
        if (borderWidthPx != 0) {
            // The xfermode is reset so the ring draws over the image instead of being masked.
            paint.setXfermode(null);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidthPx);

            final float actualRoundPx = output.getWidth() * 0.5f;
            // A stroke is centred on its path, so the radius is inset by half the border. For
            // example, width 208 and border 4 give radius 102, and the ring covers 100 to 104.
            final float radius = (output.getWidth() - borderWidthPx) * 0.5f;
            canvas.drawCircle(actualRoundPx, actualRoundPx, radius, paint);
        }
        return cropSquare(output);
    }

    /**
     * Schneidet das Bitmap in ein Quadrat
     */
    private static Bitmap cropSquare(final Bitmap bitmap) {

        // Height is set to width, so a taller bitmap is cut off at the bottom.
        final Bitmap output = Bitmap.createBitmap (
                bitmap.getWidth(), bitmap.getWidth(),
                bitmap.getConfig()
        );

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Läd das Selfie in optimaler Form aus der Datenbank.
     */
    public static Bitmap loadSelfie(final Context context) {

        final SessionService session = NorlaniaApp.getInstance().getCore();

        // Looked up by the employee's cin. If no selfie is found, the method returns null.
        final Selfie selfie = session.getMessageFactory().findSelfie(session.getEmployee().getCin());

        // Es existiert ein Selfie
        if (selfie != null) {
            final byte[] selfieBytes = selfie.getBilddaten();
            // Wird dekodiert
            final Bitmap bmp = BitmapFactory.decodeByteArray(selfieBytes, 0, selfieBytes.length);

            // Dann gedreht
            final Matrix matrix = new Matrix();
            // Rotating by 270 degrees swaps width and height in the new bitmap.
            matrix.postRotate(270);
            final Bitmap rotatedBmp = Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            // Und in einen Kreis mit Rand
            return SelfieBitmapLoader.roundWithBorder(rotatedBmp, ContextCompat.getColor(context, R.color.green_1), context.getResources().getDimensionPixelSize(R.dimen.selfie_stroke_width));
        }
        return null;
    }
}

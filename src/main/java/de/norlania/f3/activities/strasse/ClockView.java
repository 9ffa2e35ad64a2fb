/*
 * Draws the current time as HH:MM, centred in the view, in a bold condensed typeface that is sized
 * to fill the view. refreshTime builds the string and hands it to setText, which refits only when
 * the text actually changes. Refitting always runs fitTextToHeight and then fitTextToWidth, from
 * onSizeChanged. The first sets the font size from the height and resets horizontal scaling. The
 * second measures at that size, stretches or squeezes the text horizontally and stores the
 * baseline offset that onDraw uses.
 */
package de.norlania.f3.activities.strasse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import java.util.Calendar;

public class ClockView extends View {
  Paint paint;

  /**
   * Cached by onSizeChanged so that the fit methods and onDraw use the last reported size.
   */
  int viewHeight;
  int viewWidth;

  /**
   * Abstand der Grundlinie vom unteren Rand.
   */
  int baseline;

  /**
   * Starts empty, so the first refreshTime always counts as a change and triggers a fit.
   */
  String timeText = "";

  public ClockView(final Context c) {
    super(c);
    initPaint();
  }

  private void initPaint() {
    paint = new TextPaint();
    paint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setAntiAlias(true);
    // Runs in the constructor, before the view has a size, so this first fit works with zero width
    // and height; the real fit happens on the first onSizeChanged.
    refreshTime();
  }


  private void setText(final String text) {
    if (!timeText.equals(text)) {
      timeText = text;
      // Reuses the resize path with the current size, so a new string is refitted and redrawn
      // exactly as after a real resize.
      onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
  }

  /**
   * Skaliere die Beschriftung horizontal auf die Breite und berechne die Grundlinie.
   */
  void fitTextToWidth() {
    paint.setTextScaleX(1.0f);

    final Rect textBounds = new Rect();
    paint.getTextBounds(timeText, 0, timeText.length(), textBounds);

    final int tbWidth = textBounds.right - textBounds.left;
    final int tbHeight = textBounds.bottom - textBounds.top;

    // Example: view height 200 and text bounds top -140, bottom 0 give baseline (200 - 140) / 2 +
    // 0 = 30, so onDraw draws at y = 170 and the glyphs span 30..170.
    baseline = (viewHeight - (tbHeight)) / 2 + (textBounds.bottom);
    float scale = (viewWidth - getPaddingLeft() - getPaddingRight()) / (float) tbWidth;

    // Fills 90% of the inner width; for example, 300 px free and 150 px measured give scale 2.0,
    // and 1.8 is applied.
    paint.setTextScaleX(scale * 0.90f);
  }

  /**
   * Passe die Schriftgröße so an, dass der Text 70 % der Höhe einnimmt.
   */
  void fitTextToHeight() {
    if (timeText.isEmpty()) {
      return;
    }
    // Measures at a fixed reference size of 100 so the wanted size can be found by proportion.
    paint.setTextSize(100.0f);
    paint.setTextScaleX(1.0f);

    final Rect textBounds = new Rect();
    paint.getTextBounds(timeText, 0, timeText.length(), textBounds);

    final int tbHeight = textBounds.bottom - textBounds.top;

    // Example: if the text is 70 px tall at size 100 and the view is 200 px high, the size becomes
    // 200 * 0.7 / 70 * 100 = 200.
    float scale = (viewHeight * 0.7f / (float) tbHeight) * 100.0f;

    paint.setTextSize(scale);
  }

  /**
   * Aktualisiere die angezeigte Uhrzeit (HH:MM).
   */
  public void refreshTime() {
    Calendar calendar = Calendar.getInstance();
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    // Zero-pads single digits, so 9:05 becomes "09:05".
    final String hourPad = hours < 10 ? "0" : "";
    final String minutePad = minutes < 10 ? "0" : "";
    final String text = "" + hourPad + hours + ":" + minutePad + minutes;
    setText(text);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawText(timeText, viewWidth / 2f, viewHeight - baseline, paint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    fitTextToHeight();
    fitTextToWidth();
    this.invalidate();
  }
}

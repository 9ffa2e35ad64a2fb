/*
 * Robolectric shadows for PdfRenderer and its Page. The renderer reads the whole file descriptor
 * when it is constructed, rejects input that lacks the %PDF- header, and collects the string
 * operands of Tj text operators. openPage builds a real Page and hands its shadow the renderer's
 * line list, which render paints top to bottom on a white bitmap. Every document reports a single
 * page.
 */
package de.norlania.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's PDF renderer (a device renders PDFs with its native pdfium, which the host lacks): an A4 page per
 * document, white, with the text lines that the PDF's content shows ("(...) Tj"), enough to see which PDF the app
 * shows. Not a PDF renderer.
 */
public final class PdfPages {
  private PdfPages() {
  }

  @Implements(PdfRenderer.class)
  public static class Renderer {
    /**
     * The shadowed renderer itself, used as the outer instance when openPage constructs a Page.
     */
    @RealObject
    private PdfRenderer real;
    private final List<String> lines = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
      byte[] pdf;
      try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
        pdf = in.readAllBytes();
      }
      // Only the first five bytes are compared; Math.min keeps a shorter file from throwing here,
      // so an empty file fails the comparison and is rejected.
      if (!new String(pdf, 0, Math.min(5, pdf.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
        throw new IOException("file not in PDF format or corrupted");
      }
      // ISO-8859-1 maps each byte to one char, so binary content decodes without error. The
      // pattern takes the text between '(' and the first ')' before Tj, so '(Hello) Tj' yields
      // Hello.
      Matcher m = Pattern.compile("\\(([^)]*)\\)\\s*Tj").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
      while (m.find()) {
        lines.add(m.group(1));
      }
    }

    @Implementation
    protected int getPageCount() {
      // One page, whatever the document holds.
      return 1;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
      // Calls the Page constructor reflectively with the renderer as the outer instance; with
      // these shadows active it reaches Page.__constructor__, which only records the index.
      PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
          ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real), ReflectionHelpers.ClassParameter.from(int.class, index));
      ((Page) org.robolectric.shadow.api.Shadow.extract(page)).lines = lines;
      return page;
    }

    @Implementation
    protected void close() {
    }
  }

  @Implements(PdfRenderer.Page.class)
  public static class Page {
    private int index;
    private List<String> lines;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      this.index = index;
    }

    @Implementation
    protected int getIndex() {
      return index;
    }

    @Implementation
    protected int getWidth() {
      // 595 by 842 is A4 in PDF points (1/72 inch).
      return 595;
    }

    @Implementation
    protected int getHeight() {
      return 842;
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
      Canvas canvas = new Canvas(destination);
      canvas.drawColor(Color.WHITE);
      Paint paint = new Paint();
      paint.setColor(Color.BLACK);
      // Text size and layout scale with the bitmap. For a bitmap 1200 pixels wide the text is 30
      // px and the left margin 100 px; the first line sits at a fifteenth of the height, and each
      // further line is 1.5 times the text size lower.
      paint.setTextSize(destination.getWidth() / 40f);
      float y = destination.getHeight() / 15f;
      for (String line : lines) {
        canvas.drawText(line, destination.getWidth() / 12f, y, paint);
        y += paint.getTextSize() * 1.5f;
      }
    }

    @Implementation
    protected void close() {
    }
  }
}

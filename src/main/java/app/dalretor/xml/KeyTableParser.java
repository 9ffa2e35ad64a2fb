/*
 * Reads a key-table XML stream into a list of items of type T and closes the stream when done.
 * parse sets up the instance's single pull parser, moves to the root and calls readKeytabs, which
 * walks the first keytab element and hands each start tag inside it to the subclass's readItem.
 * Subclasses read from the shared parser position through getParser. readKey gives them a ready
 * reader for key elements that carry V, DN, S and SV attributes.
 */
package app.dalretor.xml;

import android.util.Xml;

import app.android.XmlUtilsKt;

import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class KeyTableParser<T> {
   public static final KeyTableParser.Companion Companion = new KeyTableParser.Companion(null);
   private final XmlPullParser parser;

   public KeyTableParser() {
      XmlPullParser newParser = Xml.newPullParser();
      this.parser = newParser;
   }

   /**
    * Expects the root keytabs start tag to be followed directly by a keytab start tag (2 is
    * START_TAG, 3 is END_TAG). The loop stops at the first </keytab>, so later keytab elements are
    * not read. The next nextTag continues from wherever readItem left the parser.
    */
   private final List<T> readKeytabs() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "keytabs");
      this.parser.nextTag();
      this.parser.require(2, null, "keytab");
      List<T> items = new ArrayList<>();

      while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "keytab")) {
         this.parser.nextTag();
         if (this.parser.getEventType() == 2) {
            items.add(this.readItem());
         }
      }

      return items;
   }

   protected final XmlPullParser getParser() {
      return this.parser;
   }

   public final List<T> parse(InputStream inputStream) {
      try {
         Throwable cause = null;

         List<T> items;
         try {
            this.getParser().setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            this.getParser().setInput(inputStream, null);
            this.getParser().nextTag();
            items = this.readKeytabs();
         } catch (Throwable e) {
            cause = e;
            throw e;
         } finally {
            CloseableKt.closeFinally(inputStream, cause);
         }

         return items;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public abstract T readItem() throws IOException, XmlPullParserException;

   /**
    * Reads only attributes and leaves the parser on the key start tag, so the caller's next
    * nextTag reaches </key>. Every item gets id 0.
    */
   protected final SchluesselTabellenItem readKey() throws IOException, XmlPullParserException {
      this.getParser().require(2, null, "key");
      String value = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "V");
      String displayName = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "DN");
      String shortName = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "S");
      String shortValue = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "SV");
      return new SchluesselTabellenItem(0L, value, displayName, shortName, shortValue);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E) thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}

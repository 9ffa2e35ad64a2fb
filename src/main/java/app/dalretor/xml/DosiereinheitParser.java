/*
 * Reads one key element of a key table into a Dosiereinheit. The shared key fields come from
 * readKey in KeyTableParser; the element's required bedeutung and unterstuetzt attributes are read
 * after that.
 */
package app.dalretor.xml;

import de.norlania.mediplan.models.medikationsplan.Dosiereinheit;
import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem;

import app.android.XmlUtilsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class DosiereinheitParser extends KeyTableParser<Dosiereinheit> {
   public static final DosiereinheitParser.Companion companion = new DosiereinheitParser.Companion(null);

   @Override
   public Dosiereinheit readItem() throws IOException, XmlPullParserException {
      // 2 is XmlPullParser.START_TAG, so this throws unless the parser sits on a key start tag.
      this.getParser().require(2, null, "key");
      SchluesselTabellenItem key = super.readKey();
      String bedeutung = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "bedeutung");
      String unterstuetzt = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "unterstuetzt");
      // Id 0 marks the entity as not yet stored. parseBoolean yields true only for "true" in any
      // letter case, so an unterstuetzt of "1" becomes false.
      return new Dosiereinheit(0L, key.getCode(), key.getKurztext(), key.getOid(), key.getVersion(), bedeutung, Boolean.parseBoolean(unterstuetzt));
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

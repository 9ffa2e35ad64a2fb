/*
 * Reads one key element of a key table into a Darreichungsform. The shared key fields come from
 * readKey in KeyTableParser; the element's required bezeichnungIFA and hinweis attributes are read
 * after that.
 */
package app.dalretor.xml;

import de.norlania.mediplan.models.medikationsplan.Darreichungsform;
import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem;

import app.android.XmlUtilsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class DarreichungsformParser extends KeyTableParser<Darreichungsform> {
   public static final DarreichungsformParser.Companion companion = new DarreichungsformParser.Companion(null);

   @Override
   public Darreichungsform readItem() throws IOException, XmlPullParserException {
      // 2 is XmlPullParser.START_TAG, so this throws unless the parser sits on a key start tag.
      this.getParser().require(2, null, "key");
      SchluesselTabellenItem key = super.readKey();
      String bezeichnungIFA = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "bezeichnungIFA");
      String hinweis = XmlUtilsKt.getRequiredAttribute(this.getParser(), "key", "hinweis");
      // Id 0 marks the entity as not yet stored. parseBoolean yields true only for "true" in any
      // letter case, so a hinweis of "yes" becomes false.
      return new Darreichungsform(0L, key.getCode(), key.getKurztext(), key.getOid(), key.getVersion(), bezeichnungIFA, Boolean.parseBoolean(hinweis));
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

/*
 * Concrete key-table parser whose items are the SchluesselTabellenItem objects that the base
 * class's readKey builds from each key element.
 */
package app.dalretor.xml;

import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class KeyTableItemParser extends KeyTableParser<SchluesselTabellenItem> {
   @Override
   public SchluesselTabellenItem readItem() throws IOException, XmlPullParserException {
      return this.readKey();
   }
}

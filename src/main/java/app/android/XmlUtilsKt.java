/*
 * Reads attributes from the parser's current tag with no namespace. The required variant throws
 * NoSuchElementException, naming both the attribute and the tag, when the attribute is absent.
 */
package app.android;

import java.util.NoSuchElementException;

import org.xmlpull.v1.XmlPullParser;

public final class XmlUtilsKt
{
  /**
   * Declared to return Void so it can sit where a value is expected; it never returns normally.
   */
  public static final Void throwMissingAttribute(String attribute, String tag)
  {
    throw new NoSuchElementException(new StringBuilder().append("Required attribute '").append(attribute).append("' not found in tag '").append(tag).append("'.").toString());
  }
  
  public static final String getAttribute(XmlPullParser parser, String name)
  {
    return parser.getAttributeValue(null, name);
  }
  
  public static final String getRequiredAttribute(XmlPullParser parser, String tag, String name)
  {
    String value = parser.getAttributeValue(null, name);
    if (value == null) {
      throwMissingAttribute(name, tag);
    }
    return value;
  }
}

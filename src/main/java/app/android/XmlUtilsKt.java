package app.android;

import java.util.NoSuchElementException;

import org.xmlpull.v1.XmlPullParser;

public final class XmlUtilsKt
{
  public static final Void throwMissingAttribute(String paramString1, String paramString2)
  {
    throw new NoSuchElementException(new StringBuilder().append("Required attribute '").append(paramString1).append("' not found in tag '").append(paramString2).append("'.").toString());
  }
  
  public static final String getAttribute(XmlPullParser paramXmlPullParser, String paramString)
  {
    return paramXmlPullParser.getAttributeValue(null, paramString);
  }
  
  public static final String getRequiredAttribute(XmlPullParser paramXmlPullParser, String paramString1, String paramString2)
  {
    String str = paramXmlPullParser.getAttributeValue(null, paramString2);
    if (str == null) {
      throwMissingAttribute(paramString2, paramString1);
    }
    return str;
  }
}

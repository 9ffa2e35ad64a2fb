/*
 * XmlElement reads an XML document through an Android pull parser into an in-memory tree of
 * XmlElement nodes and answers lookups on that tree. The read loop keeps a stack of open elements,
 * so each start tag, attribute and non-whitespace text is attached to the innermost open element.
 * Each element stores its attributes as ATTRIBUTE children before its nested elements and text,
 * and the lookup methods scan that single list, filtering by node type.
 */
package de.norlania.f3.io.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Ein Knoten eines gelesenen XML-Dokuments. Knotentypen: 2 = Element, 3 = Attribut, 4 = Text.
 * Die Attribute eines Elements stehen als Kinder vom Typ 3 vor seinen übrigen Kindern.
 */
public class XmlElement {

    public static final int ELEMENT = 2;
    public static final int ATTRIBUTE = 3;
    public static final int TEXT = 4;

    private final int nodeType;
    private final String name;
    private final String value;
    /**
     * Holds attributes first, then nested elements and text nodes in document order; children()
     * hands out this list itself.
     */
    private final List<XmlElement> children = new ArrayList<>();

    public XmlElement(int nodeType, String name, String value) {
        this.nodeType = nodeType;
        this.name = name;
        this.value = value;
    }

    public int nodeType() {
        return nodeType;
    }

    public String name() {
        return name;
    }

    /** Wert eines Attributs bzw. Text eines Textknotens. */
    public String value() {
        return value;
    }

    /** Der Text eines Textknotens, bei einem Element der zusammengesetzte Text seiner Textkinder. */
    public String text() {
        // Only direct TEXT children are joined, so for <a>x<b>y</b>z</a> the element a yields "xz"
        // and the y inside b is left out.
        if (nodeType != ELEMENT)
            return value;
        StringBuilder sb = new StringBuilder();
        for (XmlElement child : children)
            if (child.nodeType == TEXT)
                sb.append(child.value);
        return sb.toString();
    }

    public List<XmlElement> children() {
        return children;
    }

    public void addChild(XmlElement child) {
        children.add(child);
    }

    /** Erstes Kind-Element mit diesem Namen oder null. */
    public XmlElement getChild(String childName) {
        // Checks the node type before comparing names, so text children with a null name are never
        // compared; the first match in document order wins.
        for (XmlElement child : children)
            if (child.nodeType == ELEMENT && child.name.equals(childName))
                return child;
        return null;
    }

    public boolean hasChild(String childName) {
        return getChild(childName) != null;
    }

    /** Alle Kind-Elemente mit diesem Namen. */
    public List<XmlElement> getChildren(String childName) {
        List<XmlElement> result = new ArrayList<>();
        for (XmlElement child : children)
            if (child.nodeType == ELEMENT && child.name.equals(childName))
                result.add(child);
        return result;
    }

    /** Wert des Attributs oder null. */
    public String getAttribute(String attributeName) {
        // Only ATTRIBUTE children match, so a nested element with the same name is ignored.
        for (XmlElement child : children)
            if (child.nodeType == ATTRIBUTE && child.name.equals(attributeName))
                return child.value;
        return null;
    }

    /** Liest ein Dokument und liefert sein Wurzelelement. */
    public static XmlElement parse(String xml) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            return read(parser);
        } catch (XmlPullParserException e) {
            // Parser errors are rethrown as IOException with the original as cause, so callers
            // handle a single exception type.
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Liest ein Dokument (UTF-8) und liefert sein Wurzelelement. */
    public static XmlElement parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is decoded with the encoding given here, UTF-8.
            parser.setInput(in, "UTF-8");
            return read(parser);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static XmlElement read(XmlPullParser parser) throws XmlPullParserException, IOException {
        XmlElement root = null;
        // Open elements, innermost last; the last entry is the parent of whatever is read next.
        List<XmlElement> stack = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                XmlElement element = new XmlElement(ELEMENT, parser.getName(), null);
                // Attributes are added before any content is read, which keeps them ahead of the
                // element's other children.
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    element.addChild(new XmlElement(ATTRIBUTE, parser.getAttributeName(i), parser.getAttributeValue(i)));
                // The first start tag, seen while nothing is open, becomes the root.
                if (stack.isEmpty())
                    root = element;
                else
                    stack.get(stack.size() - 1).addChild(element);
                stack.add(element);
            } else if (event == XmlPullParser.END_TAG) {
                stack.remove(stack.size() - 1);
            } else if (event == XmlPullParser.TEXT && !stack.isEmpty() && !parser.isWhitespace()) {
                stack.get(stack.size() - 1).addChild(new XmlElement(TEXT, null, parser.getText()));
            }
        }
        // A document with no start tag at all throws here.
        if (root == null)
            throw new IOException("Kein XML-Element gefunden");
        return root;
    }
}

/*
 * Turns a tree of XmlElement nodes into an XML string by walking it recursively with Android's
 * XmlPull serializer. Each node's type code decides whether it becomes an element, an attribute or
 * text. toXmlString creates a fresh serializer over a StringWriter for each call and flushes it
 * before reading the result.
 */
package de.norlania.f3.io;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import de.norlania.f3.io.xml.XmlElement;

/**
 * Serialisiert einen XML-Knotenbaum in einen String.
 */
public final class XmlWriter {

	private void writeNode(final XmlElement node, final XmlSerializer serializer) throws IOException {
		// Knotentypen: 2 = Element, 3 = Attribut, 4 = Text
		switch(node.nodeType()) {
			// Attribute nodes must come before any text or element sibling, because the serializer
			// accepts attributes only right after startTag. Type codes other than 2, 3 and 4 write
			// nothing.
			case 3:
				serializer.attribute(null, node.name(), node.value());
				break;
			case 4:
				serializer.text(node.text());
				break;
			case 2:
				serializer.startTag(null, node.name());
				for (final XmlElement it : node.children()) {
					writeNode(it, serializer);
				}
				serializer.endTag(null, node.name());
				break;
		}
	}

	public final String toXmlString(final XmlElement node) throws IOException {
		final StringWriter writer = new StringWriter();
		final XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		writeNode(node, serializer);
		serializer.flush();
		return writer.toString();
	}
}

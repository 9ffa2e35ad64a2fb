package de.norlania.f3.io.xml;

import java.io.IOException;

/**
 * Liest Kommando-Listen (z.B. aus Chat-Nachrichten): jedes Kind-Element der Wurzel ist ein
 * Kommando.
 */
public final class XmlParser {

    private final XmlElement root;

    private XmlParser(XmlElement root) {
        this.root = root;
    }

    public static XmlParser parse(StringCharReader reader) throws IOException {
        return new XmlParser(XmlElement.parse(reader.remaining()));
    }

    public XmlElement root() {
        return root;
    }

    /** Ob die Wurzel selbst oder eines ihrer Kind-Elemente das Kommando ist. */
    public boolean hasCommand(String command) {
        return command.equals(root.name()) || root.hasChild(command);
    }

    public boolean contains(String command) {
        return hasCommand(command);
    }
}

package de.norlania.f3.io.xml;

import java.io.InputStream;

/**
 * Liest einen String Zeichen für Zeichen: read() liefert das nächste Zeichen (0..65535), am Ende -1.
 */
public class StringCharReader extends InputStream {

    private final String text;
    private int pos;

    public StringCharReader(String text) {
        this.text = text != null ? text : "";
    }

    @Override
    public int read() {
        return pos < text.length() ? text.charAt(pos++) : -1;
    }

    @Override
    public int available() {
        return text.length() - pos;
    }

    /** Der ungelesene Rest. */
    public String remaining() {
        return text.substring(pos);
    }
}

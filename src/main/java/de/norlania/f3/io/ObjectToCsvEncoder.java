/*
 * Turns a mileage entry and a state record into single '|'-separated lines, using CsvBuilder for
 * fields and separators. Each encoder writes a fixed sequence of positions, including empty ones,
 * so a field's meaning comes from how many separators come before it. Nested values have their own
 * forms: vehicle catalogue fields joined with '$', the activity id Java-serialized and
 * Base64-encoded, and customers as small XML.
 */
package de.norlania.f3.io;

import android.util.Base64;

import app.util.Assertions;
import app.util.TextFormat;
import app.util.ValueUtils;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.Fahrzeug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectToCsvEncoder {
	public static String encodeKilometerstand(KilometerstandEingabe kme) {
        CsvBuilder builder = new CsvBuilder();

        // With no vehicle, the first position stays empty and the following delimiter keeps later
        // positions in place.
        if (!kme.fahrzeug().equals(Fahrzeug.KEIN_FAHRZEUG)) {
            // Example: id "F1", short name "A", pos 3 and the other fields empty give "F1$A$$3$$".
            builder.appendArray(katalogeintragFields(kme.fahrzeug()));
        }

        builder.appendDelimiter();
        builder.appendLong(kme.ersterKilometerstand());
        builder.appendDelimiter();
        builder.appendLong(kme.kilometerstand());
        builder.appendDelimiter();
        builder.appendLong(kme.zeit());
        builder.appendDelimiter();
        // The resulting line has five positions: vehicle, first mileage, mileage, time and trip
        // type id.
        builder.appendString(kme.fahrtTypId());

        return builder.toString();
    }
	
	public static String encodeZustand(Zustand zustand)
			throws IOException {
        CsvBuilder builder = new CsvBuilder();

        builder.appendInt(zustand.getStatus());
        builder.appendDelimiter();
        builder.appendLong(zustand.getBeginn());
        builder.appendDelimiter();
        builder.appendString(
            (zustand.getTaetigkeitsTyp() != null) ? zustand.getTaetigkeitsTyp().toString() : "");
        builder.appendDelimiter();
        // zwei leere Felder
        builder.appendDelimiter();
        builder.appendDelimiter();
        // serializeToBase64 returns "" for a null id, which leaves this position empty.
        builder.appendString(serializeToBase64(zustand.getTaetigkeitsId()));
        builder.appendDelimiter();
        builder.appendLong(zustand.getLetzteBuchung());
        builder.appendDelimiter();
        builder.appendLong(zustand.getGebuchtePause());
        builder.appendDelimiter();
        builder.appendLong(zustand.getGesamtPause());
        builder.appendDelimiter();
        builder.appendBoolean(zustand.istAktiv());
        builder.appendDelimiter();
        builder.appendInt(zustand.getAnzahl());
        builder.appendDelimiter();
        builder.appendString(zustand.getBemerkung());
        builder.appendDelimiter();
        builder.appendString(zustand.getSonderText());
        builder.appendDelimiter();
        // Two delimiters in a row leave one empty position before the customer list.
        builder.appendDelimiter();

        Kunde[] kl = zustand.getKunden();
        // A null or empty array gives the self-closed <kdliste/>. An array holding only
        // UNBEKANNTER_KUNDE gives an empty <kdliste></kdliste> pair.
        if (kl == null || kl.length <= 0) {
            builder.appendString("<kdliste/>");
        } else {
            builder.appendString("<kdliste>");
            for (int i = 0; i < kl.length; i++) {
                Assertions.assertNotNull(kl[i], "ObjectToCsvEncoder.encodeZustand: k["+i+"]==null!");
                if (Kunde.UNBEKANNTER_KUNDE.equals(kl[i])) {
                    // UNBEKANNTER_KUNDE wird nicht in die Liste aufgenommen.
                    continue;
                }
                builder.appendString("<kd kid=\"" + kl[i].getKid().get() + "\">");
                builder.appendString("<vn>");
                // Names are XML-escaped first, and appendString then turns any '|' into '/', so
                // A|B arrives as A/B.
                builder.appendString(TextFormat.escapeXml(kl[i].getVorname()));
                builder.appendString("</vn>");
                builder.appendString("<nn>");
                builder.appendString(TextFormat.escapeXml(kl[i].getName()));
                builder.appendString("</nn>");
                builder.appendString("</kd>");
            }
            builder.appendString("</kdliste>");
        }
        // Eight delimiters follow the list, and each one adds an empty position at the end of the
        // line.
        builder.appendDelimiter();
        builder.appendDelimiter();
        builder.appendDelimiter();
        builder.appendDelimiter();
        builder.appendDelimiter();
        builder.appendDelimiter();
        builder.appendDelimiter();
        builder.appendDelimiter();

        return builder.toString();
    }

    /**
     * Uses Java serialization and encodes the bytes as Base64 without line breaks, so the result
     * fits into one field. Null gives "", and an object graph holding a non-serializable value
     * throws IOException.
     */
    protected static String serializeToBase64(Serializable serializable) throws IOException {
        if (serializable == null) {
            return "";
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream so = new ObjectOutputStream(bo);
        so.writeObject(serializable);
        so.close();
        return Base64.encodeToString(bo.toByteArray(), Base64.NO_WRAP);
    }

    private static String[] katalogeintragFields(Katalogeintrag k) {
        // Six fields in a fixed order, which appendArray joins with five '$'. pos becomes its
        // decimal text.
        return new String[]{ValueUtils.nullToEmpty(k.id),
                            ValueUtils.nullToEmpty(k.kurzbezeichner),
                            ValueUtils.nullToEmpty(k.art),
                            ValueUtils.nullToEmpty(Integer.toString(k.pos)),
                            ValueUtils.nullToEmpty(k.langbezeichner),
                            ValueUtils.nullToEmpty(k.farbe),
        };
    }

    /**
     * Baut eine durch '|' getrennte Zeile auf; '|' in Werten wird durch '/' ersetzt.
     */
    static class CsvBuilder {
        /**
         * Holds the line built so far. appendField checks its length to decide whether a separator
         * is needed.
         */
        private final StringBuffer buffer = new StringBuffer();

        private void appendField(String value /*-- Feldinhalt--*/) {
            // Only a field written into an empty line gets no leading separator.
            if (buffer.length() > 0) {
                appendSeparator(); // -- Trennzeichen --
            }
            appendString(value); // -- Feldinhalt --
        }

        void appendInt(int i) {
            appendString(""+i);
        }

        void appendLong(long l) {
            appendString(""+l);
        }

        void appendString(String value) {
            if (value == null) {
                return;
            }
            // Turning every '|' into '/' keeps a value from creating an extra position. A null
            // value appends nothing and leaves the field empty.
            String escaped = value.replace('|', '/');
            buffer.append(escaped);
        }

        void appendBoolean(boolean b) {
            appendString(b ? "ja" : "nein");
        }

        public void appendArray(String[] array) {
            StringBuffer localField = new StringBuffer();

            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    localField.append('$');
                }
                // A null element adds nothing but still keeps its '$' slot.
                if (array[i] != null) {
                    String a = array[i];
                    // Each '$' inside an element becomes '/', so '$' marks only element
                    // boundaries.
                    while (a.indexOf('$') >= 0) {
                        a = a.replace('$', '/');
                    }
                    localField.append(a);
                }
            }

            appendField(localField.toString());
        }

        private void appendSeparator() {
            buffer.append('|');
        }

        /**
         * Unlike appendField, this always writes a separator, even at the start of the line.
         */
        void appendDelimiter() {
            buffer.append('|');
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }

}

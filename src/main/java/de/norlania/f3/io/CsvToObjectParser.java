/*
 * Converts delimited text records from a service into model objects. Each public parse method
 * splits its input with explode, on '|' for top-level records and on '$' for nested ones, then
 * reads fields by position through stringField, intField, longField, parseBooleanField or
 * serializedField. Each of these readers checks the array before indexing and reports problems as
 * ZustandParseException, thrown through sneakyThrow where the method declares no checked
 * exception. A nested record is one '|' field whose '$'-separated text is passed to
 * parseKatalogeintrag or parseVorschauTaetigkeit. The only shared state is the constant class set
 * used when deserializing; all methods are static and can be called in any order.
 */
package de.norlania.f3.io;

import android.util.Base64;

import app.log.Logger;
import de.norlania.f3.io.xml.StringCharReader;
import app.util.TextFormat;
import app.util.ValueUtils;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.Bestellung;
import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.SocisEntry;
import de.norlania.f3.models.SubtypeEntry;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

/**
 * Parst Response-Strings (CSV) und liefert die resultierenden Objekte.
 */
public class CsvToObjectParser {

    /** Die Klassen einer serialisierten TaetigkeitsId; nur diese werden aus einem Feld gelesen. */
    private static final Set<String> SERIALISIERTE_KLASSEN = new HashSet<>(Arrays.asList(
            TaetigkeitsId.class.getName(), TaetigkeitsId.TidTyp.class.getName(), Enum.class.getName(),
            UUID.class.getName(), Integer.class.getName(), Number.class.getName()));

    /**
     * Bestimmt den Boolean-Wert eines Felds.
     * 
     * @param values
     *            Das zu lesende Werte-Array.
     * @param pos
     *            Position des zu parsenden Elements.
     * @param klass
     *            Klasse innerhalb derer die Methode verwendet wird (for debug).
     * @param fname
     *            Feldname (for debug).
     * @return Den gelesenen Wert.
     * @throws ZustandParseException
     *             Bei Fehlern im Zugriff auf das Array.
     */
    private static boolean parseBooleanField(final Object[] values,
            final int pos, final String klass, final String fname) throws ZustandParseException {
        // The text comes through stringField, so a null array or a position past the end already
        // fails there with ZustandParseException before any comparison happens.
        final String valueStr = stringField(values, pos, klass, fname);
        boolean ret = false;
        try {
            // Only the exact lowercase text "true" yields true; "True", "1", "ja" or an empty
            // field all give false.
            ret = valueStr.length() > 0 ? ("true".equals(valueStr)) : false;
        } catch (final NumberFormatException nfe) {
            throw new ZustandParseException("CsvToObjectParser.csvBooleanFieldCSV field "
                    + fname + " is not a boolean: " + valueStr);
        }
        return ret;
    }

    /**
     * Lies String-Feld.
     * 
     * @param values
     *            das zu lesende Werte-Array.
     * @param pos
     *            Position des zu parsenden Elements.
     * @param clss
     *            Klasse, innerhalb derer die Methode verwendet wird (for debug).
     * @param fname
     *            Feldname (for debug).
     * @return den gelesenen Wert.
     * @throws ZustandParseException
     *             Bei Fehlern im Zugriff auf das Array.
     */
    private static String stringField(final Object[] values, final int pos,
            final String clss, final String fname) {
        String ret = null;
        // A null array is reported as ZustandParseException instead of a NullPointerException;
        // sneakyThrow lets this checked exception leave a method that has no throws clause.
        if (values == null) {
            throw sneakyThrow(new ZustandParseException(clss + ": values=null while getting " + fname));
        }
        // The whole record is logged with the failing position, so a short record can be
        // diagnosed: asking for position 6 of a 6-element array ends here.
        if (pos >= values.length) {
            Logger.getLogger().info(0x12, clss, "Error accessing elem " + pos + " of: "
                    + TextFormat.arrayToString(values));
            throw sneakyThrow(new ZustandParseException(clss + "Getting element " + pos + " (" + fname
                    + ") failed, array contains only " + values.length + " elements."));
        }
        // The cast relies on the array holding Strings, which is what explode produces.
        ret = (String) values[pos];
        return ret;
    }

    /**
     * Parses the field as a decimal int; an empty or non-numeric field such as "" or "12a" becomes
     * a ZustandParseException naming the field and its raw text.
     */
    private static int intField(final Object[] values, final int pos, final String clss,
            final String fname) {
        final String intFieldStr = stringField(values, pos, clss, fname);
        try {
            return Integer.parseInt(intFieldStr);
        } catch (final NumberFormatException nfe) {
            throw sneakyThrow(new ZustandParseException("CsvToObjectParser.csvIntFieldCSV field "
                    + fname + " is not an integer: " + intFieldStr));
        }
    }

    /**
     * Same as intField but with long range, so values too large for an int, such as millisecond
     * timestamps, are accepted.
     */
    private static long longField(final Object[] values, final int pos, final String clss,
            final String fname) {
        final String longFieldStr = stringField(values, pos, clss, fname);
        try {
            return Long.parseLong(longFieldStr);
        } catch (final NumberFormatException nfe) {
            throw sneakyThrow(new ZustandParseException("CsvToObjectParser.csvLongFieldCSV field "
                    + fname + " is not a long: " + longFieldStr));
        }
    }

    /**
     * Lies String-Feld, das ein serialisiertes Objekt enthält.
     * 
     * @param values
     *            die Werte.
     * @param pos
     *            das zu lesende Feld.
     * @param clss
     *            Klasse, in der parseCSV aufgerufen wurde.
     * @param fname
     *            Bezeichnung des zu lesenden Werts.
     * @return das gelesene Objekt oder null, wenn der Feld-Inhalt leer ist.
     * 
     * @throws ZustandParseException
     *             Bei Fehlern im Zugriff auf das Array.
     */
    private static Object serializedField(final Object[] values, final int pos, final String clss,
            final String fname) {
        // The null and bound checks of stringField are repeated here because this method reads the
        // array element directly.
        if (values == null) {
            throw sneakyThrow(new ZustandParseException(clss + ": values=null while getting " + fname));
        }
        if (pos >= values.length) {
            Logger.getLogger().info(0x12, clss, "Error accessing elem " + pos + " of: "
                    + TextFormat.arrayToString(values));
            throw sneakyThrow(new ZustandParseException(clss + "Getting element " + pos + " (" + fname
                    + ") failed, array contains only " + values.length + " elements."));
        }
        // An empty field means no object was stored, so null is returned without decoding
        // anything.
        if (((String) values[pos]).length() == 0) {
            return null;
        }
        try {
            // NO_WRAP decoding expects the Base64 text as one unbroken line, which suits a single
            // delimited field.
            final byte[] buffer = Base64.decode((String) values[pos], Base64.NO_WRAP);
            // The anonymous ObjectInputStream subclass checks every class descriptor read from the
            // stream in resolveClass. Any class name outside SERIALISIERTE_KLASSEN raises
            // InvalidClassException, which is an IOException and so ends in the IOException branch
            // below.
            return new ObjectInputStream(new ByteArrayInputStream(buffer)) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Adding a new class to the serialized object graph requires listing its name
                    // in SERIALISIERTE_KLASSEN, otherwise reading fails with
                    // InvalidClassException.
                    if (!SERIALISIERTE_KLASSEN.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "nicht erlaubt");
                    }
                    return super.resolveClass(desc);
                }
            }.readObject();
        } catch (final ClassNotFoundException e) {
            // Both catch branches log the whole record and rethrow as ZustandParseException, so
            // callers see one exception type whether the class was unknown or the bytes were
            // malformed.
            Logger.getLogger().info(
                    0x12,
                    clss,
                    "Error de-serializing " + pos + " of: " + TextFormat.arrayToString(values)
                            + ". " + e);
            e.printStackTrace();
            throw sneakyThrow(new ZustandParseException(clss + "Error de-serializing " + pos + " of: "
                    + TextFormat.arrayToString(values) + ". " + e));
        } catch (final IOException e) {
            Logger.getLogger().info(
                    0x12,
                    clss,
                    "Error de-serializing " + pos + " of: " + TextFormat.arrayToString(values)
                            + ". " + e);
            e.printStackTrace();
            throw sneakyThrow(new ZustandParseException(clss + "Error de-serializing " + pos + " of: "
                    + TextFormat.arrayToString(values) + ". " + e));
        }
    }

    /**
     * Zerlege einen String an den Trennzeichen in seine Stücke.
     * 
     * @param str
     *            zu zerlegender String.
     * @param delim
     *            Trennzeichen.
     * @return Array der Teile von str.
     */
    private static Object[] explode(final String str, final char delim) {
        Logger.getLogger().fatal(0x12, "CsvToObjectParser.explode", "<<called>>");

        // Empty input yields an empty array rather than one empty string, so any field reader on
        // it fails at position 0.
        if (str.length() == 0)
            return new String[0];

        // The text is read one character at a time and every delimiter splits, with no escaping. A
        // nested record must therefore use a different delimiter, as the '$' sub-records inside
        // '|' records do.
        final StringCharReader strr = new StringCharReader(str);
        StringBuffer curStr = new StringBuffer();
        final Vector cSet = new Vector();
        int c;
        while ((c = strr.read()) != -1) {
            if ((char) c == delim) {
                // Each delimiter closes the current piece, so consecutive delimiters produce empty
                // strings: "a||b" gives "a", "" and "b".
                cSet.addElement(curStr.toString());
                curStr = new StringBuffer();
            } else {
                curStr.append((char) c);
            }
        }
        // The last piece is added after the loop, so n delimiters always give n+1 pieces; "a|b|"
        // gives three elements, the last one empty.
        cSet.addElement(curStr.toString());
        final int size = cSet.size();
        final Object[] ret = new Object[size];
        cSet.copyInto(ret);
        try {
            // A failure while closing is only logged, because the result array is already
            // complete.
            strr.close();
        } catch (IOException io) {
            Logger.getLogger().verbose(0x12, "CsvToObjectParser.explode", io.getMessage());
        }
        Logger.getLogger().trace(0x12, "CsvToObjectParser.explode", "Anz. Werte:" + size);
        return ret;
    }

    /**
     * Zerlege einen String an den Pipes in seine Stücke.
     * 
     * @param str
     *            zu zerlegender String.
     * @return Array der Teile von str.
     */
    private static Object[] explodeByPipe(final String str) {
        return explode(str, '|');
    }

    /**
     * Zerlege einen String an den Dollars in seine Stücke.
     * 
     * @param str
     *            zu zerlegender String.
     * @return Array der Teile von str.
     */
    private static Object[] explodeByDollar(final String str) {
        return explode(str, '$');
    }

    /**
     * Parsen von Geräte-Registrierung.
     * 
     * @param csv
     *            csv-String aus Service.
     * @return GeraeteRegistrierung
     */
    public static GeraeteRegistrierung parseGeraeteRegistrierung(final String csv) throws ZustandParseException {
        // The nine fields are handed to GeraeteRegistrierung.ok in record order; extra fields are
        // ignored because checkFieldCount only enforces a minimum.
        final Object[] values = explodeByPipe(csv);
        final String cn = "CsvToObjectParser.parseGeraeteRegistrierung";
        checkFieldCount(values, 9, cn);
        return GeraeteRegistrierung.ok(stringField(values, 0, cn, "pflegedienst"), stringField(
                values, 1, cn, "server"), stringField(values, 2, cn, "datenbank"), stringField(
                values, 3, cn, "name"), stringField(values, 4, cn, "land"), stringField(values, 5,
                cn, "imei"), stringField(values, 6, cn, "gnu"), stringField(values, 7, cn,
                "rufnummer"), stringField(values, 8, cn, "bluetoothadresse"));
    }

    public static Katalogeintrag parseKatalogeintrag(final String csv) {
        final Object[] values = explodeByDollar(csv);
        final String cn = "CsvToObjectParser.parseKatalogeintrag";
        // The first six '$' positions are read into a plain Katalogeintrag, which then serves,
        // together with the art text, to choose a more specific return type.
        final String lid = stringField(values, 0, cn, "lid");
        final String kurzbezeichner = stringField(values, 1, cn, "kurzbezeichner");
        final String art = stringField(values, 2, cn, "art");
        final int pos = intField(values, 3, cn, "pos");
        final String beschriftung = stringField(values, 4, cn, "beschreibung");
        final String farbe = stringField(values, 5, cn, "farbe");
        // No field of the record carries this value, so it is always passed empty.
        final String ventil = "";
        final Katalogeintrag ke = new Katalogeintrag(lid, art, kurzbezeichner, pos, beschriftung,
                farbe, ventil);
        // The checks run in order: istLeistung wins over the art strings, and istFahrzeug is asked
        // only when art is none of "leer", "socis" or "subtyp". When nothing matches, the plain
        // entry is returned.
        if (ke.istLeistung()) {
            // The remaining Leistung arguments are fixed to 1, an empty string and null.
            return new Leistung(lid, pos, kurzbezeichner, 1, "", null);
        }
        if ("leer".equals(art)) {
            // Every "leer" record maps to the same shared constant instead of a new object.
            return Katalogeintrag.LEER;
        }
        if ("socis".equals(art)) {
            return new SocisEntry(lid, kurzbezeichner, pos);
        }
        if ("subtyp".equals(art)) {
            return new SubtypeEntry(lid, kurzbezeichner, pos);
        }
        if (ke.istFahrzeug()) {
            return new Fahrzeug(lid, kurzbezeichner, pos);
        }
        return ke;
    }

    public static KilometerstandEingabe parseKilometerstandEingabe(final String csv) {
        final Object[] values = explodeByPipe(csv);
        final String cn = "CsvToObjectParser.parseKilometerstandEingabe";
        final String fahrzeugStr = stringField(values, 0, cn, "Fahrzeug");
        // An empty first field selects the KEIN_FAHRZEUG constant. Otherwise the field holds a
        // whole '$'-separated catalogue record, which survives the '|' split intact because
        // explodeByPipe leaves '$' untouched.
        final Katalogeintrag fahrzeug =
                fahrzeugStr.length() > 0 ? parseKatalogeintrag(fahrzeugStr)
                        : Fahrzeug.KEIN_FAHRZEUG;
        // All three numbers go through longField, so an empty mileage or time field fails with
        // ZustandParseException instead of defaulting to 0.
        final long kilometerstand1 = longField(values, 1, cn, "Erster Kilometerstand");
        final long kilometerstand2 = longField(values, 2, cn, "Kilometerstand");
        final long zeitstempel = longField(values, 3, cn, "Zeit");
        final String typStr = stringField(values, 4, cn, "Fahrt-Typ");
        return new KilometerstandEingabe(fahrzeug, kilometerstand1, kilometerstand2, zeitstempel,
                typStr);

    }

    /**
     * Parsen von Mitarbeiter.
     * 
     * @param csv
     *            csv-String aus Service.
     * @return Parsed decoded mitarbeiter.
     */
    public static Mitarbeiter parseMitarbeiter(final String csv) throws ZustandParseException {
        final Object[] values = explodeByPipe(csv);
        final String cn = "CsvToObjectParser.parseZustand";
        checkFieldCount(values, 6, cn);
        final String cin = stringField(values, 0, cn, "cin");
        final String anrede = stringField(values, 1, cn, "anrede");
        final String vorname = stringField(values, 2, cn, "vorname");
        final String nachname = stringField(values, 3, cn, "name");
        final Mitarbeiter.Geschlecht gesch =
                Mitarbeiter.Geschlecht.parseInt(intField(values, 4, cn, "geschlecht"));
        final String dTauschStr = stringField(values, 5, cn, "dienstetausch");
        final String mid = stringField(values, 6, cn, "mid");
        // mid comes last in the record but is the first constructor argument; the swap flag is
        // interpreted by ValueUtils.isTrue rather than by parseBooleanField.
        return new Mitarbeiter(mid, cin, anrede, vorname, nachname, gesch,
                ValueUtils.isTrue(dTauschStr));
    }

    /**
     * Parse Dienstübersicht-Eintrag.
     * 
     * @param csv
     *            Kodierte Riposte.
     * @return Parsed DienstübersichtEintrag.
     * 
     * @throws ZustandParseException
     *             Bei Parse-Fehlern.
     */

    public static Dienst parseVorschau(final String csv) throws ZustandParseException {
        final Object[] values = explodeByPipe(csv);
        final String cn = "CsvToObjectParser.parseVorschau";
        // This length check throws the declared ZustandParseException directly, while
        // checkFieldCount throws through sneakyThrow.
        if (values.length < 8) {
            throw new ZustandParseException(cn + ": Fehler beim Parsen!");
        }
        final String nr = stringField(values, 0, cn, "nr");
        final String beginn = stringField(values, 1, cn, "beginn");
        final String ende = stringField(values, 2, cn, "ende");
        final String versorgungenStr = stringField(values, 3, cn, "anzVersorgungen");
        // Only the key count is parsed as a number; the care count stays text.
        final int schluessel = intField(values, 4, cn, "anzSchlüssel");
        final String mitarbeiter = stringField(values, 5, cn, "name");
        final String bereich = stringField(values, 6, cn, "bereich");
        final String dauer = stringField(values, 7, cn, "hinweis");
        // Task records start at position 9, right after the header positions 0 to 8.
        final int stelleMitDurchkreuzen = 9;
        final String fahrzeug = stringField(values, 8, cn, "fahrzeug");
        final Dienst vorschau = new Dienst(nr, beginn, ende, mitarbeiter, bereich,
                "", dauer, versorgungenStr, schluessel, fahrzeug);

        if (values.length > 8) {
            // For example, a record with 11 fields holds two tasks at positions 9 and 10, which
            // are appended to the Dienst in that order.
            for (int i = stelleMitDurchkreuzen; i < values.length; i++) {
                final String taetigkeitStr = stringField(values, i, cn, "tätigkeit");
                final VorschauTaetigkeit me = parseVorschauTaetigkeit(taetigkeitStr);
                vorschau.addElement(me);
            }
        }
        return vorschau;
    }

    private static VorschauTaetigkeit parseVorschauTaetigkeit(final String str)
            throws ZustandParseException {
        final String cn = "CsvToObjectParser.parseVorschauTaetigkeit";
        // Twelve '$' positions, 0 to 11, are read, so a shorter task record fails in stringField.
        // Birthday and time fields are passed on as raw text, and the fourth and last constructor
        // arguments are fixed to "" and null.
        final Object[] values = explodeByDollar(str);
        final String tid = stringField(values, 0, cn, "tid");
        final String subtyp = stringField(values, 1, cn, "name");
        final String label = stringField(values, 2, cn, "schlüssel");
        // Both flags count as true only for the exact text "true".
        final boolean isMedi = parseBooleanField(values, 3, cn, "medis");
        final boolean isDurchkreuzt = parseBooleanField(values, 4, cn, "fix");
        final String bdTodayStr = stringField(values, 5, cn, "geburtstagHeute");
        final String bdTomorrowStr = stringField(values, 6, cn, "geburtstagMorgen");
        final String bdYesterdayStr = stringField(values, 7, cn, "geburtstagGestern");
        final String bdDateStr = stringField(values, 8, cn, "geburtstagDatum");
        final String zeitvon = stringField(values, 9, cn, "beginnZeit");
        final String zeitbis = stringField(values, 10, cn, "endeZeit");
        final String zeitdauer = stringField(values, 11, cn, "dauer");
        return new VorschauTaetigkeit(tid, subtyp, label, "", isMedi, isDurchkreuzt,
                bdTodayStr, bdTomorrowStr, bdYesterdayStr, bdDateStr, zeitvon, zeitbis,
                zeitdauer, null);
    }

    /**
     * Parse decoded Zustand.
     * 
     * @param csv
     *            csv-String aus Service.
     * @return Parsed decoded Zustand.
     */
    public static Zustand parseZustand(final String csv, final KilometerstandEingabe prevKmstandEUebernommen) throws ZustandParseException
    {
        // The raw record is logged before splitting, so a record that fails to parse can still be
        // seen in the trace.
        Logger.getLogger().trace(0x12, "CsvToObjectParser.parseZustand", "Lese Zustand aus:" + csv);

        final Object[] values = explodeByPipe(csv);
        final String cn = "CsvToObjectParser.parseZustand";
        // Only nine fields are required up front; later positions are read one by one, and each
        // fails on its own in stringField when missing.
        checkFieldCount(values, 9, cn);
        final int status = intField(values, 0, cn, "status");
        final long dienstbeginn = longField(values, 1, cn, "dienstbeginn");
        final String typStr = stringField(values, 2, cn, "typStr");
        TaetigkeitsTyp typ = null;
        // The type text is compared with the toString of these nine constants. When none matches,
        // typ stays null and is passed on as null.
        final TaetigkeitsTyp swap[] = { TaetigkeitsTyp.VERSORGUNG, TaetigkeitsTyp.BUERO,
                TaetigkeitsTyp.PAUSE, TaetigkeitsTyp.ARZT, TaetigkeitsTyp.APOTHEKE,
                TaetigkeitsTyp.WEGEZEIT, TaetigkeitsTyp.SONSTIGE_ZEIT, TaetigkeitsTyp.WG,
                TaetigkeitsTyp.VOR_DIENSTBEGINN };
        for (final TaetigkeitsTyp element : swap) {
            if (element.toString().equals(typStr)) {
                typ = element;
                break;
            }
        }
        final String subtypId = stringField(values, 3, cn, "subtypId");
        final String subtypLabel = "";
        // Position 5 holds a Base64-serialized TaetigkeitsId, or is empty for null; position 4 is
        // not read.
        final TaetigkeitsId aktId = (TaetigkeitsId) serializedField(values, 5, cn, "taetigkeitsId");
        final String letzteBuchungStr = stringField(values, 6, cn, "letzteBuchung");
        long letzteBuchung = 0;
        // An empty last-booking field means 0; a non-empty value goes straight to Long.parseLong.
        if (letzteBuchungStr.length() > 0) {
            letzteBuchung = Long.parseLong(letzteBuchungStr);
        }
        final String pausenzeitenStr = stringField(values, 7, cn, "pausenzeit");
        long gesamtPausenzeiten = 0;
        // Unlike letzteBuchung, a malformed pause total is only logged and left at 0, so parsing
        // goes on.
        try {
            if (pausenzeitenStr.length() > 0) {
                gesamtPausenzeiten = Long.parseLong(pausenzeitenStr);
            }
        } catch (final NumberFormatException nfe) {
            Logger.getLogger().info(
                    4,
                    "CsvToObjectParser.parseZustand",
                    "Fehler beim Parsen der gesamten Pausenzeiten! (pausenzeitenStr: "
                            + pausenzeitenStr + ")");
        }
        final String zeitBeimKundenStr = stringField(values, 8, cn, "gesamteZeitBeimKunden");
        long gesamteZeitBeimKunden = 0;
        try {
            // The same lenient handling applies here: an empty or malformed time at the client
            // leaves 0.
            if (zeitBeimKundenStr.length() > 0) {
                gesamteZeitBeimKunden = Long.parseLong(zeitBeimKundenStr);
            }
        } catch (final NumberFormatException nfe) {
            Logger.getLogger().info(
                    4,
                    "CsvToObjectParser.parseZustand",
                    "Fehler beim Parsen der gesamten Zeit Beim Kunden! (zeitBeimKundenStr: "
                            + zeitBeimKundenStr + ")");
        }
        // This flag is true only for the exact text "ja", unlike the "true" check in
        // parseBooleanField.
        final boolean istTaetigkeitWaehrendBuerozeit =
                "ja".equals(stringField(values, 9, cn, "istTaetigkeitWaehrendBuerozeit"));
        final int fortzusetzendeBuerozeitTid =
                intField(values, 10, cn, "fortzusetzendeBuerozeitTid");
        final String fortzusetzendeBuerozeitSubtyp =
                stringField(values, 11, cn, "fortzusetzendeBuerozeitSubtyp");
        final String idBereichUngeplanterDienst =
                stringField(values, 12, cn, "idBereichUngeplanterDienst");
        // Position 14 holds the client set in the format read by XmlToObjectParser.parseKundenSet;
        // position 13 is not read.
        final String kundeStr = stringField(values, 14, cn, "kunde");
        Kunde[] kunde;
        try {
            final Set<KundeMitInfo> kdis = XmlToObjectParser.parseKundenSet(kundeStr);
            @SuppressWarnings("unchecked")
            Vector<KundeMitInfo> kvec = new Vector<>(kdis);
            final int size = kvec.size();
            kunde = new Kunde[size];
            for (int i = 0; i < size; i++) {
                final KundeMitInfo km = kvec.get(i);
                kunde[i] = km.kunde();
            }
        } catch (final ServiceException se) {
            // When the client data cannot be parsed, the state still gets a one-element array
            // holding UNBEKANNTER_KUNDE instead of failing.
            kunde = new Kunde[] { Kunde.UNBEKANNTER_KUNDE };
        }
        // A null previous mileage entry is replaced by KEIN_FAHRZEUG_UEBERNOMMEN, so on this path
        // the Zustand gets a non-null value.
        final KilometerstandEingabe kmEingabe = prevKmstandEUebernommen == null
                ? KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN : prevKmstandEUebernommen;

        // Catalogue entries, attributes and both orders are not in the record, so they start as
        // empty arrays and Bestellung.EMPTY.
        return new Zustand(/* status */status, /* dienstbeginn */dienstbeginn, /* typ */typ,
                /* subtypId */subtypId, subtypLabel, /* aktId */aktId,
                /* letzteBuchung */letzteBuchung, /* gesamtPausenzeiten */gesamtPausenzeiten,
                /* gesamteZeitBeimKunden */gesamteZeitBeimKunden, /* kunde */kunde,
                /* istTaetigkeitWaehrendBuerozeit */istTaetigkeitWaehrendBuerozeit,
                /* fortzusetzendeBuerozeitTid */fortzusetzendeBuerozeitTid,
                /* fortzusetzendeBuerozeitSubtyp */fortzusetzendeBuerozeitSubtyp,
                new Katalogeintrag[0], new Attribut[0],
                Bestellung.EMPTY,
                Bestellung.EMPTY,
                /* kmEingabe */kmEingabe,
                idBereichUngeplanterDienst);
    }

    private static void checkFieldCount(final Object[] values, final int nacount, final String cn) {
        // Only a minimum is enforced and extra fields pass. For example, an 8-field record checked
        // against 9 fails with a message that includes the whole record.
        if (values.length < nacount) {
            throw sneakyThrow(new ZustandParseException(cn + ": Datensatz hat nicht " + nacount
                    + " Felder: " + TextFormat.arrayToString(values)));
        }
    }

    /**
     * Wirft die übergebene Ausnahme, ohne dass sie in der Signatur deklariert sein muss.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the given exception, checked or not, is thrown
        // unchanged. The RuntimeException return type is never produced; it only lets callers
        // write "throw sneakyThrow(...)" so the compiler treats the branch as ending.
        throw (T) thrown;
    }
}

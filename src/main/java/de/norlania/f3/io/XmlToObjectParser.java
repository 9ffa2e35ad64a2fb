/*
 * Turns parsed backend XML responses into model objects, using only static methods. Each public
 * parse method first locates the fmob root with root(). It then either throws on an error element
 * via checkFehler, or reads the status attribute to return an early result. After that it walks
 * child elements with small helpers (attr, childText, toInt, toLong, toBool) that turn absent or
 * malformed values into defaults instead of failing. Element builders such as kunde, dienst,
 * katalog and taetigkeit are shared across response types. Many results also carry the device
 * messages that messagesOf groups into receiver objects.
 */
package de.norlania.f3.io;

import androidx.core.util.Pair;

import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.BackendNachrichtenHalter;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.DeviceRegistrationContainer;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.DienstResponse;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.DienstauftragGesperrtInfo;
import de.norlania.f3.models.DokumentationsEintrag;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Abrechnungsregeln;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.BewilligungsBudget;
import de.norlania.f3.models.GeplanteTaetigkeitContainer;
import de.norlania.f3.models.GnuCodeContainer;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenContainer;
import de.norlania.f3.models.KundenUebersicht;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.ParseKundenResult;
import de.norlania.f3.models.ParseKundeninfoResult;
import de.norlania.f3.models.ParseLeistungssuebersichtResult;
import de.norlania.f3.models.ParseNotizResult;
import de.norlania.f3.models.ParseTaetigkeitenResult;
import de.norlania.f3.models.ParseTerminDokuProKundeResult;
import de.norlania.f3.models.ParseTerminResult;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.PhotoNotification;
import de.norlania.f3.models.ServiceOverview;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.TextValue;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.WundFotoNachrichten;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.ui.ItemGroup;
import de.norlania.f3.models.ui.PhotoUrl;
import de.norlania.f3.io.xml.XmlElement;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import app.dalretor.xml.MediPlanParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Liest die XML-Antworten des Backends in die Modellklassen. Jede Antwort ist ein Dokument mit der Wurzel
 * <tt>fmob</tt> (parseStream liefert einen Dokumentknoten, dessen Kind die Wurzel ist). Aufbau:
 * <ul>
 * <li><tt>&lt;fmob status="0"&gt;</tt>: status ist der AntwortStatus (0 autorisiert, 1 IMEI falsch, 2 CIN falsch,
 * 3 gesperrt, 4 abgelehnt, 5 veraltet, 6 keine Lizenz); ein Element <tt>fehler</tt> meldet einen Fehler.</li>
 * <li>Nachrichten an das Gerät stehen in <tt>&lt;nachrichten&gt;</tt> (oder direkt unter fmob): <tt>cfg name/value</tt>,
 * <tt>mitternacht unixtime/isots</tt>, <tt>stammdaten id/action/typ</tt>, <tt>kd-sync id/action/gruppe</tt> mit
 * <tt>kd</tt>, <tt>neukunde uuid/kid</tt>, <tt>notiz ...</tt>, <tt>gelesen id/bid/mid/typ</tt>.</li>
 * <li>Kunden wie in der Zustandsdatei: <tt>&lt;kd kid=".."&gt;&lt;vn/&gt;&lt;nn/&gt;</tt> plus Adress-Elemente.</li>
 * </ul>
 */
public final class XmlToObjectParser {

    /**
     * The private constructor keeps the class from being instantiated outside itself; all access
     * goes through the static methods.
     */
    private XmlToObjectParser() {
    }

    // ---------------------------------------------------------------- Dokument

    /** Liest einen Antwortstrom (UTF-8) in einen Dokumentknoten, dessen einziges Kind die Wurzel ist. */
    public static XmlElement parseStream(InputStream in) throws IOException {
        // The synthetic #document node wraps the parsed root so that fmob can be looked up as a
        // child, which is one of the two shapes root() accepts.
        XmlElement document = new XmlElement(XmlElement.ELEMENT, "#document", null);
        document.addChild(XmlElement.parse(in));
        return document;
    }

    /**
     * Ob die Antwort einen Fehler meldet: ein Element <tt>fehler</tt> (bzw. ein Attribut fehler) im Dokument oder,
     * bei einer Textantwort (JSON), ein Schlüssel "fehler" oder "error".
     */
    public static boolean hasFehler(XmlElement document) {
        // A missing document counts as an error, so callers treat an absent response as failed.
        if (document == null)
            return true;
        // A text node, such as a JSON body, is not parsed; its raw text is searched for the quoted
        // keys, and null text also counts as an error.
        if (document.nodeType() == XmlElement.TEXT) {
            String text = document.value();
            return text == null || text.contains("\"fehler\"") || text.contains("\"error\"");
        }
        return findFehler(document) != null;
    }

    private static XmlElement findFehler(XmlElement element) {
        // Depth-first search in document order: the element itself is checked before its element
        // children. The first element named fehler, or carrying a fehler attribute, wins. For
        // example, an fmob with a fehler attribute returns fmob itself.
        if ("fehler".equals(element.name()) || element.getAttribute("fehler") != null)
            return element;
        for (XmlElement child : element.children())
            if (child.nodeType() == XmlElement.ELEMENT) {
                XmlElement found = findFehler(child);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Accepts either the fmob element itself or a node whose direct fmob child is taken, such as
     * the node from parseStream; any other shape is a ServiceException.
     */
    private static XmlElement root(XmlElement document) throws ServiceException {
        if (document == null)
            throw new ServiceException("Kein Dokument");
        if ("fmob".equals(document.name()))
            return document;
        XmlElement fmob = document.getChild("fmob");
        if (fmob == null)
            throw new ServiceException("Node 'fmob' not found!");
        return fmob;
    }

    private static void checkFehler(XmlElement fmob) throws ServiceException {
        // Only the first match is reported; its fehler attribute text is preferred over the
        // element's text.
        XmlElement fehler = findFehler(fmob);
        if (fehler != null) {
            String text = fehler.getAttribute("fehler");
            throw new ServiceException("Fehler-Antwortdokument: " + (text != null ? text : fehler.text()));
        }
    }

    private static int status(XmlElement fmob) {
        // A missing, blank or non-numeric status reads as 0, so responses without the attribute
        // take the normal path.
        return toInt(fmob.getAttribute("status"), 0);
    }

    // ---------------------------------------------------------------- Hilfen

    private static String attr(XmlElement e, String name) {
        // The attribute helpers accept a null element and then return null or the default, which
        // lets callers pass optional children straight in.
        return e == null ? null : e.getAttribute(name);
    }

    private static String attr(XmlElement e, String name, String def) {
        String v = attr(e, name);
        return v == null ? def : v;
    }

    private static String childText(XmlElement e, String name) {
        // Returns null when either the element or the named child is missing.
        XmlElement child = e == null ? null : e.getChild(name);
        return child == null ? null : child.text();
    }

    /**
     * Null, blank or unparsable input yields def, and whitespace is trimmed first. For example, "
     * 12 " gives 12, while "12a" and "3000000000" (past the int range, so parseInt throws) both
     * give def.
     */
    private static int toInt(String s, int def) {
        if (s == null || s.trim().isEmpty())
            return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Same rules as toInt with the long range, so Unix timestamps in seconds or milliseconds fit.
     */
    private static long toLong(String s, long def) {
        if (s == null || s.trim().isEmpty())
            return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean toBool(String s) {
        // Only "ja" and "true" in any case, or exactly "1", are true; null, "0", "nein" and "yes"
        // are false.
        return "ja".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static BackendId id(String s) {
        // id keeps an absent value as null, while idOrEmpty maps it to BackendId.getEMPTY(); an
        // empty string still becomes a BackendId in both.
        return s == null ? null : new BackendId(s);
    }

    private static BackendId idOrEmpty(String s) {
        return s == null ? BackendId.getEMPTY() : new BackendId(s);
    }

    /** Das erste Element dieses Namens unter der Wurzel, auch eine Ebene tiefer. */
    private static XmlElement find(XmlElement parent, String name) {
        // A direct child wins. Otherwise element children are scanned in order, and the first one
        // that has such a child supplies it, so the search never goes deeper than two levels.
        XmlElement direct = parent.getChild(name);
        if (direct != null)
            return direct;
        for (XmlElement child : parent.children())
            if (child.nodeType() == XmlElement.ELEMENT && child.getChild(name) != null)
                return child.getChild(name);
        return null;
    }

    private static List<XmlElement> list(XmlElement parent, String container, String item) {
        // With a null container name the items are read from parent itself; a missing container
        // gives an immutable empty list.
        XmlElement c = container == null ? parent : parent.getChild(container);
        return c == null ? Collections.<XmlElement>emptyList() : c.getChildren(item);
    }

    private static BackendId parseId(XmlElement document, String name) throws ServiceException {
        // The error check comes first, so an error response becomes a ServiceException rather than
        // a missing-id exception.
        checkFehler(root(document));
        return ackId(document, name);
    }

    /** Die Id einer Quittung (Attribut oder Kind-Element von fmob); fehlt sie, NoSuchElementException. */
    private static BackendId ackId(XmlElement document, String name) {
        // Works like root() but never throws. A non-fmob document is replaced by its fmob child,
        // which may be null; attr and childText then return null, and the missing-id exception
        // below follows.
        XmlElement fmob = document != null && !"fmob".equals(document.name()) ? document.getChild("fmob") : document;
        String value = attr(fmob, name);
        if (value == null)
            value = childText(fmob, name);
        // An empty value is treated like a missing one.
        if (value == null || value.isEmpty())
            throw new NoSuchElementException("Element '" + name + "' missing in document");
        return new BackendId(value);
    }

    // ---------------------------------------------------------------- Nachrichten

    /** Nachrichten an das Gerät (Konfiguration, Mitternacht, Stammdaten, Kunden, Notizen, Acks). */
    public static Nachrichtenempfaenger[] parseMessages(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        // Messages sit in a nachrichten container when there is one, and otherwise directly among
        // fmob's children; messagesOf applies the same rule when fmob is already known.
        XmlElement container = fmob.getChild("nachrichten");
        return messages(container != null ? container : fmob);
    }

    /** Wie parseMessages: Sync-Anfragen kommen in denselben Elementen. */
    public static Nachrichtenempfaenger[] parseSyncRequests(XmlElement document) throws ServiceException {
        // Sync requests use the same element names, so they are read by the same code and returned
        // in the same order.
        return parseMessages(document);
    }

    /**
     * Sorts the children into per-kind buckets in one pass, then builds the receivers in a fixed
     * order. The cfg group comes first, then midnight writers in document order, then stammdaten,
     * customer groups, new customers, notes and read states. Elements with other names are
     * ignored.
     */
    private static Nachrichtenempfaenger[] messages(XmlElement parent) {
        List<Nachrichtenempfaenger> result = new ArrayList<>();
        List<StringPair> cfgs = new ArrayList<>();
        List<StammdatenRequest> stammdaten = new ArrayList<>();
        // Insertion order keeps customer groups in the order in which their first customer
        // appeared.
        Map<Character, List<KundenSyncRequest>> kunden = new LinkedHashMap<>();
        Map<String, String> neukunden = new LinkedHashMap<>();
        List<NotizSyncRequest> notizen = new ArrayList<>();
        List<GelesenStatusSyncRequest> gelesen = new ArrayList<>();
        for (XmlElement e : parent.children()) {
            if (e.nodeType() != XmlElement.ELEMENT)
                continue;
            switch (e.name()) {
                case "cfg":
                    // The value comes from the value attribute, falling back to the element text.
                    cfgs.add(new StringPair(attr(e, "name"), attr(e, "value", e.text())));
                    break;
                case "mitternacht":
                    result.add(new MitternachtWriter(mitternacht(e)));
                    break;
                case "stammdaten":
                    stammdaten.add(new StammdatenRequest(attr(e, "id"), attr(e, "action"), attr(e, "typ")));
                    break;
                case "kd-sync": {
                    XmlElement kd = e.getChild("kd");
                    // Without a kd child the unknown-customer placeholder is used. kundeninfo
                    // still receives the null kd, and because childText and eigenschaften accept
                    // null, it yields null fields and pflegegrad 0.
                    Kunde kunde = kd == null ? Kunde.UNBEKANNTER_KUNDE : kunde(kd);
                    char gruppe = grouping(attr(e, "gruppe"), kunde);
                    Pair<Kunde, ParseKundeninfoResult> info = new Pair<>(kunde,
                            new ParseKundeninfoResult(kundeninfo(kd), new HashSet<>()));
                    // Only the id, action and customer info are filled from XML; the remaining
                    // sets start empty.
                    KundenSyncRequest request = new KundenSyncRequest(attr(e, "id"), attr(e, "action"), info,
                            new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(),
                            new HashSet<>(), new HashSet<>(), new HashSet<>(), null, new HashSet<>());
                    // Requests are grouped by their group character, and each list is created the
                    // first time its character appears.
                    List<KundenSyncRequest> l = kunden.get(gruppe);
                    if (l == null)
                        kunden.put(gruppe, l = new ArrayList<>());
                    l.add(request);
                    break;
                }
                case "neukunde":
                    // A repeated uuid replaces the earlier kid but keeps the map position of its
                    // first appearance.
                    neukunden.put(attr(e, "uuid"), attr(e, "kid"));
                    break;
                case "notiz":
                    // A note without an action attribute defaults to PUSH.
                    notizen.add(new NotizSyncRequest(attr(e, "id"), attr(e, "action", "PUSH"), notiz(e),
                            new HashSet<EreignisVerlaufEintrag>(), berids(e)));
                    break;
                case "gelesen":
                    // Missing bid or mid become the empty id. typ defaults to NOTIZ, and because
                    // valueOf is used, a name that is not a GelesenStatus.Type constant throws
                    // IllegalArgumentException.
                    gelesen.add(new GelesenStatusSyncRequest(attr(e, "id"), idOrEmpty(attr(e, "bid")),
                            idOrEmpty(attr(e, "mid")), GelesenStatus.Type.valueOf(attr(e, "typ", "NOTIZ"))));
                    break;
                default:
                    break;
            }
        }
        // The cfg group is inserted at index 0, so configuration comes before the midnight writers
        // that were already added during the loop.
        if (!cfgs.isEmpty())
            result.add(0, new SetCfgGroup(cfgs.toArray(new StringPair[0])));
        if (!stammdaten.isEmpty())
            result.add(new StammdatenSyncGroup(stammdaten.toArray(new StammdatenRequest[0])));
        // Each distinct group character becomes one receiver holding all of its requests.
        for (Map.Entry<Character, List<KundenSyncRequest>> entry : kunden.entrySet())
            result.add(new KundenSyncRequestGroup(entry.getKey(), entry.getValue().toArray(new KundenSyncRequest[0])));
        if (!neukunden.isEmpty())
            result.add(new NeukundenSyncRequests(neukunden));
        if (!notizen.isEmpty())
            result.add(new NotizSyncRequestGroup(notizen.toArray(new NotizSyncRequest[0])));
        if (!gelesen.isEmpty())
            result.add(new GelesenStatusSyncRequestGroup(gelesen.toArray(new GelesenStatusSyncRequest[0])));
        return result.toArray(new Nachrichtenempfaenger[0]);
    }

    /**
     * Same lookup as parseMessages, without resolving the root again; every parse method below
     * that returns messages uses it.
     */
    private static Nachrichtenempfaenger[] messagesOf(XmlElement fmob) {
        XmlElement container = fmob.getChild("nachrichten");
        return messages(container != null ? container : fmob);
    }

    private static Mitternacht mitternacht(XmlElement e) {
        // A missing or invalid unixtime becomes 0; isots is passed through as text or null.
        return new Mitternacht(toLong(attr(e, "unixtime"), 0L), attr(e, "isots"));
    }

    private static List<String> berids(XmlElement e) {
        // The ids of the bereich children are collected in document order; a bereich without an id
        // attribute contributes null.
        List<String> result = new ArrayList<>();
        for (XmlElement b : e.getChildren("bereich"))
            result.add(attr(b, "id"));
        return result;
    }

    private static BackendId[] beridArray(XmlElement e) {
        List<BackendId> result = new ArrayList<>();
        for (String b : berids(e))
            result.add(new BackendId(b));
        return result.toArray(new BackendId[0]);
    }

    private static Notiz notiz(XmlElement e) {
        // Categories come from kategorie children with art defaulting to "kategorie". dauer stays
        // null when absent, but a present, unparsable dauer becomes 0. The remark prefers a
        // bemerkung child and otherwise uses the element's own text. von and seit default to empty
        // strings.
        List<Katalogeintrag> kategorien = new ArrayList<>();
        for (XmlElement k : e.getChildren("kategorie"))
            kategorien.add(katalogeintrag(k, "kategorie"));
        String dauer = attr(e, "dauer");
        return Notiz.vomServer(idOrEmpty(attr(e, "ntzid")), id(attr(e, "kid")), id(attr(e, "mid")),
                toBool(attr(e, "uebergabe")), dauer == null ? null : toInt(dauer, 0), attr(e, "aufgetreten"),
                attr(e, "typ"), attr(e, "typid"), attr(e, "subtyp"), attr(e, "subtypid"), attr(e, "von", ""),
                attr(e, "seit", ""), childText(e, "bemerkung") == null ? e.text() : childText(e, "bemerkung"),
                attr(e, "abgeschlossen"), kategorien.toArray(new Katalogeintrag[0]), beridArray(e),
                attr(e, "tour"), attr(e, "ziel"), attr(e, "massnahme"));
    }

    // ---------------------------------------------------------------- Stammobjekte

    private static Kunde kunde(XmlElement kd) {
        // The kid comes from the attribute, first and last name from the vn and nn child texts.
        return new Kunde(attr(kd, "kid"), childText(kd, "vn"), childText(kd, "nn"));
    }

    private static char grouping(String gruppe, Kunde kunde) {
        // An explicit group wins, taken as the lowercased first character. Otherwise the first
        // letter of the customer's name decides, and an empty or null name falls back to
        // KundenUebersicht.MIN_CHAR. For example, gruppe "B" gives 'b', and no gruppe with
        // getName() "Meyer" gives 'm'.
        if (gruppe != null && !gruppe.isEmpty())
            return Character.toLowerCase(gruppe.charAt(0));
        String name = kunde.getName();
        return name == null || name.isEmpty() ? KundenUebersicht.MIN_CHAR : Character.toLowerCase(name.charAt(0));
    }

    private static Kundeninfo kundeninfo(XmlElement kd) {
        // Every text field is a child element's text, so missing children give null. pflegegrad
        // falls back to 0 when absent or non-numeric, and two positions are always passed as null.
        return new Kundeninfo(childText(kd, "strasse"), childText(kd, "whg"), childText(kd, "plz"),
                childText(kd, "ort"), childText(kd, "anfahrt"), childText(kd, "telefon"), childText(kd, "mobil"),
                childText(kd, "schluessel"), childText(kd, "schluesselhinweis"), childText(kd, "notiz"),
                childText(kd, "geburtstag"), null, null, eigenschaften(kd), childText(kd, "krankenkasse"),
                toInt(childText(kd, "pflegegrad"), 0));
    }

    /** The customer's properties (<tt>&lt;eigenschaft&gt;pflegeberatung&lt;/eigenschaft&gt;</tt>, tokens). */
    private static String[] eigenschaften(XmlElement kd) {
        // A null kd or no eigenschaft children gives an empty array; texts keep document order.
        List<String> result = new ArrayList<>();
        if (kd != null)
            for (XmlElement e : kd.getChildren("eigenschaft"))
                result.add(e.text());
        return result.toArray(new String[0]);
    }

    private static KundeMitInfo kundeMitInfo(XmlElement kd, String gruppe) {
        // Pairs the customer with its info and the group character from grouping, so an explicit
        // group overrides the name letter.
        Kunde kunde = kunde(kd);
        return new KundeMitInfo(kunde, kundeninfo(kd), grouping(gruppe, kunde));
    }

    /** Liest eine Kundenliste <tt>&lt;kdliste&gt;&lt;kd kid=".."&gt;&lt;vn/&gt;&lt;nn/&gt;&lt;/kd&gt;...</tt>. */
    public static Set<KundeMitInfo> parseKundenSet(String xml) throws ServiceException {
        // A null or blank string yields an empty set without parsing. Otherwise the string is its
        // own document and kd children are read straight from its root, not from fmob. No status
        // or error check applies, and the LinkedHashSet keeps document order while dropping
        // entries equal to an earlier one.
        if (xml == null || xml.trim().isEmpty())
            return new LinkedHashSet<>();
        XmlElement kdliste;
        try {
            kdliste = XmlElement.parse(xml);
        } catch (IOException e) {
            // Unreadable XML is reported as a ServiceException that carries the parser's message.
            throw new ServiceException("Kundenliste nicht lesbar: " + e.getMessage());
        }
        Set<KundeMitInfo> result = new LinkedHashSet<>();
        for (XmlElement kd : kdliste.getChildren("kd"))
            result.add(kundeMitInfo(kd, null));
        return result;
    }

    private static Mitarbeiter mitarbeiter(XmlElement ma) {
        // A null element gives null. Missing name parts become empty strings, and a missing or
        // invalid geschlecht is passed to Geschlecht.parseInt as 3.
        if (ma == null)
            return null;
        return new Mitarbeiter(attr(ma, "mid"), attr(ma, "cin"), attr(ma, "anrede", ""), attr(ma, "vn", ""),
                attr(ma, "nn", ""), Mitarbeiter.Geschlecht.parseInt(toInt(attr(ma, "geschlecht"), 3)),
                toBool(attr(ma, "dienstetausch")));
    }

    private static Bereich bereich(XmlElement b) {
        // The label comes from the bez attribute, else from the element text.
        return b == null ? null : new Bereich(attr(b, "id"), attr(b, "bez", b.text()));
    }

    private static Bereich[] bereiche(XmlElement parent) {
        List<Bereich> result = new ArrayList<>();
        for (XmlElement b : parent.getChildren("bereich"))
            result.add(bereich(b));
        return result.toArray(new Bereich[0]);
    }

    private static Fahrzeug fahrzeug(XmlElement f) {
        // A null element gives null, and pos defaults to 0.
        return f == null ? null : new Fahrzeug(attr(f, "id"), attr(f, "kbz"), toInt(attr(f, "pos"), 0),
                attr(f, "bez"));
    }

    private static Dienst dienst(XmlElement d) {
        // All duty fields are attributes passed through as text, except schluessel, which is
        // parsed as an int and falls back to 0.
        return new Dienst(attr(d, "nr"), attr(d, "beginn"), attr(d, "ende"), attr(d, "name"), attr(d, "bereich"),
                attr(d, "freigabe"), attr(d, "hinweis"), attr(d, "versorgungen"), toInt(attr(d, "schluessel"), 0),
                attr(d, "fahrzeug"));
    }

    private static Dienst[] dienste(XmlElement parent) {
        List<Dienst> result = new ArrayList<>();
        for (XmlElement d : parent.getChildren("dienst"))
            result.add(dienst(d));
        return result.toArray(new Dienst[0]);
    }

    private static Katalogeintrag katalogeintrag(XmlElement e, String art) {
        // An art attribute overrides the art passed in. kbz falls back to the element text, and
        // pos defaults to 0.
        return new Katalogeintrag(attr(e, "id"), attr(e, "art", art), attr(e, "kbz", e.text()),
                toInt(attr(e, "pos"), 0), attr(e, "bez"), attr(e, "farbe"), attr(e, "einheit"), attr(e, "token"));
    }

    private static Katalogeintrag[] katalogeintraege(XmlElement parent, String art) {
        List<Katalogeintrag> result = new ArrayList<>();
        // Only eintrag children are read, so other element names under a catalog are skipped.
        for (XmlElement e : parent.getChildren("eintrag"))
            result.add(katalogeintrag(e, art));
        return result.toArray(new Katalogeintrag[0]);
    }

    private static Katalog katalog(XmlElement k, String art, String id) {
        // The id attribute wins over the id passed in. parseKatalog passes the requested lkid as
        // that fallback; parseKatalogUebersicht passes null.
        return new Katalog(attr(k, "kbz"), attr(k, "id", id), attr(k, "bez"), toInt(attr(k, "pos"), 0),
                katalogeintraege(k, art), childText(k, "beschreibung"), childText(k, "hinweis"));
    }

    private static Leistungen leistungen(XmlElement parent, String name) {
        List<Leistung> result = new ArrayList<>();
        // Each child with the given name becomes a Leistung. Its count defaults to 1, not 0, when
        // anz is missing or invalid, and kbz defaults to empty.
        for (XmlElement le : parent.getChildren(name))
            result.add(new Leistung(attr(le, "lid"), attr(le, "kbz", ""), toInt(attr(le, "anz"), 1)));
        return new Leistungen(result);
    }

    private static GeplanteTaetigkeit taetigkeit(XmlElement tt, Set<Kunde> kunden) {
        // A customer is added to the shared set only when a kd element exists, so the
        // unknown-customer placeholder never enters it.
        XmlElement kd = tt.getChild("kd");
        Kunde kunde = kd == null ? Kunde.UNBEKANNTER_KUNDE : kunde(kd);
        if (kd != null)
            kunden.add(kunde);
        XmlElement subtyp = tt.getChild("subtyp");
        // <kb kid kbid/>: the customer's approval that the activity is billed on
        List<TerminKundenBewilligung> kbs = new ArrayList<>();
        // Each kb element becomes one approval whose single MassnahmeZiel carries only the kbid;
        // all its other fields are null.
        for (XmlElement kb : tt.getChildren("kb"))
            kbs.add(new TerminKundenBewilligung(id(attr(kb, "kid")),
                    new MassnahmeZiel[] {new MassnahmeZiel(id(attr(kb, "kbid")), null, null, null, null, null, null)}));
        // With at least one kb, the activity is built through a Taetigkeit that holds those
        // approvals; ttyp and subtyp are not read in this branch.
        if (!kbs.isEmpty())
            return new GeplanteTaetigkeit(new Taetigkeit(toInt(attr(tt, "tid"), 0), kunde, kd == null ? null : kundeninfo(kd),
                    toInt(attr(tt, "nr"), 0), leistungen(tt, "le"), leistungen(tt, "bedarf"), "", childText(tt, "notiz"),
                    attr(tt, "beginn"), attr(tt, "ende"), "", "", null, null, null, null, null, false, false,
                    kbs.toArray(new TerminKundenBewilligung[0])));
        // Without kb elements the activity gets its ttyp, an optional subtyp entry and the state
        // OFFEN.
        return new GeplanteTaetigkeit(toInt(attr(tt, "tid"), 0), TaetigkeitsTyp.fromString(attr(tt, "ttyp")),
                subtyp == null ? null : katalogeintrag(subtyp, "subtyp"), kunde, kd == null ? null : kundeninfo(kd),
                toInt(attr(tt, "nr"), 0), leistungen(tt, "le"), leistungen(tt, "bedarf"), TaetigkeitZustand.OFFEN,
                childText(tt, "notiz"), attr(tt, "beginn"), attr(tt, "ende"));
    }

    private static GeplanteTaetigkeit[] taetigkeiten(XmlElement parent, Set<Kunde> kunden) {
        // tt children are read in document order, and each may add its customer to the shared set.
        List<GeplanteTaetigkeit> result = new ArrayList<>();
        for (XmlElement tt : parent.getChildren("tt"))
            result.add(taetigkeit(tt, kunden));
        return result.toArray(new GeplanteTaetigkeit[0]);
    }

    // ---------------------------------------------------------------- Dienstauftrag und Vorschau

    /** <tt>hole-da-norlania</tt>: <tt>&lt;da daid beginnFolgenderDienst&gt;&lt;fahrzeug/&gt;&lt;bereich/&gt;&lt;tt&gt;...</tt>. */
    public static DienstauftragContainer parseDienstauftrag(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        // Messages are read before the status switch so the locked result can carry them; the IMEI
        // and CIN results are built without them.
        Nachrichtenempfaenger[] nachrichten = messagesOf(fmob);
        // Only statuses 1 to 3 end early; any other value, including 4 to 6, goes on to parse the
        // da element.
        switch (status(fmob)) {
            case 1:
                return DienstauftragContainer.imeiFalsch();
            case 2:
                return DienstauftragContainer.cinFalsch();
            case 3:
                return DienstauftragContainer.gesperrt(gesperrt(fmob), nachrichten);
            default:
                break;
        }
        // A normal answer must contain da; without it a ServiceException is thrown.
        XmlElement da = fmob.getChild("da");
        if (da == null)
            throw new ServiceException("Element 'da' missing in document");
        // The customer set is filled as a side effect of taetigkeiten, in first-seen order.
        Set<Kunde> kunden = new LinkedHashSet<>();
        ArrayList<GeplanteTaetigkeit> tt = new ArrayList<>();
        Collections.addAll(tt, taetigkeiten(da, kunden));
        // A HashSet drops approvals that are equal, so repeated bewilligung elements may collapse
        // into one.
        Set<Bewilligung> bewilligungen = new HashSet<>();
        for (XmlElement b : da.getChildren("bewilligung"))
            bewilligungen.add(bewilligung(b));
        // Only activities, customers and approvals are filled here; the other sets of the result
        // are passed empty.
        ParseTaetigkeitenResult result = new ParseTaetigkeitenResult(tt, kunden, new HashSet<>(), new HashSet<>(),
                new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), bewilligungen,
                new HashSet<>(), new HashSet<>(), new HashSet<>());
        // Notes under da are attached with empty event histories.
        Set<ParseNotizResult> notizen = new LinkedHashSet<>();
        for (XmlElement n : da.getChildren("notiz"))
            notizen.add(new ParseNotizResult(notiz(n), new HashSet<EreignisVerlaufEintrag>()));
        // A missing daid becomes the empty id, and a missing fahrzeug or bereich element becomes
        // null.
        return new DienstauftragContainer(attr(da, "beginnFolgenderDienst"), idOrEmpty(attr(da, "daid")), result,
                notizen, nachrichten, fahrzeug(da.getChild("fahrzeug")), bereich(da.getChild("bereich")));
    }

    /**
     * <tt>&lt;bewilligung kbid kid von bis rechtskreis ktid kostentraeger&gt;&lt;abrechnungsregeln ort fahrzeit
     * fahrzeitVorgabe km kmVorgabe direktIndirekt indirekteZeit auslagen/&gt;</tt>.
     */
    private static Bewilligung bewilligung(XmlElement b) {
        XmlElement r = b.getChild("abrechnungsregeln");
        // Without an abrechnungsregeln child the rules are null. fahrzeitVorgabe and kmVorgabe
        // stay null when absent. A present fahrzeitVorgabe that is not an integer becomes 0, while
        // kmVorgabe goes through Float.valueOf, so "2.5" gives 2.5f.
        Abrechnungsregeln regeln = r == null ? null : Abrechnungsregeln.vomServer(toBool(attr(r, "ort")),
                toBool(attr(r, "fahrzeit")), attr(r, "fahrzeitVorgabe") == null ? null : toInt(attr(r, "fahrzeitVorgabe"), 0),
                toBool(attr(r, "km")), attr(r, "kmVorgabe") == null ? null : Float.valueOf(attr(r, "kmVorgabe")),
                toBool(attr(r, "direktIndirekt")), toBool(attr(r, "indirekteZeit")), toBool(attr(r, "auslagen")));
        // Goals and budgets start as empty arrays. Missing kbid, kid and ktid become empty ids,
        // and kostentraeger defaults to empty.
        return Bewilligung.vomServer(idOrEmpty(attr(b, "kbid")), idOrEmpty(attr(b, "kid")), attr(b, "von"), attr(b, "bis"),
                new MassnahmeZiel[0], new BewilligungsBudget[0], attr(b, "rechtskreis"), idOrEmpty(attr(b, "ktid")),
                attr(b, "kostentraeger", ""), regeln, null);
    }

    private static DienstauftragGesperrtInfo gesperrt(XmlElement fmob) {
        // Without a gesperrt element attr returns null, so both values become empty strings.
        XmlElement g = fmob.getChild("gesperrt");
        return new DienstauftragGesperrtInfo(attr(g, "handy", ""), attr(g, "nummer", ""));
    }

    private static Vorschau vorschau(XmlElement v) {
        // A missing vorschau element yields an empty Vorschau rather than null, so callers need no
        // null check.
        if (v == null)
            return new Vorschau();
        // The duties and areas are the dienst and bereich children of the preview element, and the
        // message is its nachricht child text.
        return new Vorschau(attr(v, "datum"), attr(v, "rufnummer"), childText(v, "nachricht"), dienste(v), bereiche(v));
    }

    /**
     * <tt>vorschau.xml</tt>: <tt>&lt;ma mid cin anrede vn nn geschlecht/&gt;&lt;mitternacht/&gt;&lt;vorschau datum&gt;&lt;dienst/&gt;
     * &lt;bereich/&gt;&lt;/vorschau&gt;&lt;firebase reference label&gt;&lt;key id aktiv hex/&gt;&lt;/firebase&gt;</tt>, Attribut
     * <tt>dienstauftragHolen</tt> an fmob.
     */
    public static Dienstauftrag2 parseVorschau(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        Nachrichtenempfaenger[] nachrichten = messagesOf(fmob);
        int status = status(fmob);
        // Status 3 gives the locked result only when a gesperrt element exists. Status 3 without
        // one falls through to the plain status result.
        if (status == 3 && fmob.hasChild("gesperrt"))
            return new Dienstauftrag2(gesperrt(fmob), nachrichten);
        // Any nonzero status returns just the status and messages; employee, preview and keys are
        // not read.
        if (status != 0)
            return new Dienstauftrag2(status, nachrichten);
        // firebase may be missing; attr then returns null for reference and label, and the key
        // list stays empty.
        XmlElement firebase = fmob.getChild("firebase");
        List<FirebaseKey> keys = new ArrayList<>();
        // Each key's id defaults to 0 when missing or invalid, and aktiv uses the toBool rules.
        if (firebase != null)
            for (XmlElement k : firebase.getChildren("key"))
                keys.add(new FirebaseKey(toLong(attr(k, "id"), 0L), toBool(attr(k, "aktiv")), attr(k, "hex")));
        // A missing mitternacht element is passed as null, not as a zero-time Mitternacht.
        XmlElement mn = fmob.getChild("mitternacht");
        return new Dienstauftrag2(mitarbeiter(fmob.getChild("ma")), toBool(attr(fmob, "dienstauftragHolen")),
                mn == null ? null : mitternacht(mn), attr(firebase, "reference"), keys.toArray(new FirebaseKey[0]),
                vorschau(fmob.getChild("vorschau")), nachrichten, attr(firebase, "label"));
    }

    /** <tt>dienst-tauschen-vorschau.xml</tt>: nur die Vorschau. */
    public static Dienstauftrag2 parseVorschauDienste(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        int status = status(fmob);
        // A nonzero status skips the preview and returns only the status and messages.
        if (status != 0)
            return new Dienstauftrag2(status, messagesOf(fmob));
        return new Dienstauftrag2(vorschau(fmob.getChild("vorschau")), messagesOf(fmob));
    }

    /** <tt>vorschau-tag-n.xml</tt>: Mitarbeiter und Vorschau. */
    public static Dienstauftrag2 parseVorschauMitarbeiter(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        int status = status(fmob);
        // Same early return as parseVorschauDienste; the employee may still be null on success
        // when no ma element exists.
        if (status != 0)
            return new Dienstauftrag2(status, messagesOf(fmob));
        return new Dienstauftrag2(mitarbeiter(fmob.getChild("ma")), vorschau(fmob.getChild("vorschau")),
                messagesOf(fmob));
    }

    /**
     * Dienst-Übersichten: <tt>&lt;listName text=".."&gt;&lt;itemName von bis einsatzort&gt;&lt;ma/&gt;&lt;dienst/&gt;...</tt>;
     * ActivationResult nutzt die Status 1 (IMEI), 2 (CIN), 4 (gesperrt).
     */
    public static ActivationResult parseFremdeDiensteUebersicht(XmlElement document, String listName, String itemName)
            throws ServiceException {
        XmlElement fmob = root(document);
        // Statuses 3 and 4 both map to the locked result; any other value, including 5 and 6, goes
        // on to the list.
        switch (status(fmob)) {
            case 1:
                return ActivationResult.createInvalidImei();
            case 2:
                return ActivationResult.createInvalidCin();
            case 3:
            case 4:
                return ActivationResult.createLocked();
            default:
                break;
        }
        // The list and item element names come from the caller, so one method reads the different
        // overview responses.
        XmlElement liste = fmob.getChild(listName);
        if (liste == null)
            throw new ServiceException("Element '" + listName + "' missing in document");
        List<ForeignService> services = new ArrayList<>();
        for (XmlElement item : liste.getChildren(itemName)) {
            XmlElement d = item.getChild("dienst");
            // The dienst child is used when present; otherwise the item element itself is read as
            // the duty, so its own nr, beginn and other attributes apply.
            services.add(new ForeignService(mitarbeiter(item.getChild("ma")), attr(item, "von"), attr(item, "bis"),
                    attr(item, "einsatzort"), dienst(d != null ? d : item)));
        }
        // The areas and the display text come from the list element, not from the items.
        return new ActivationResult(services.toArray(new ForeignService[0]), messagesOf(fmob), bereiche(liste),
                attr(liste, "text"));
    }

    /** <tt>tt-uebernehmen-dienstvorschau.xml</tt>: ein Dienst mit seinen Tätigkeiten. */
    public static DienstResponse parseFremdenDienst(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        // No status or error check happens here; find looks for dienst directly under fmob or one
        // level deeper.
        XmlElement d = find(fmob, "dienst");
        if (d == null)
            throw new ServiceException("Element 'dienst' missing in document");
        return new DienstResponse(dienst(d), messagesOf(fmob));
    }

    /** <tt>tt-uebernehmen-auswahl</tt>: die übernommenen Tätigkeiten (<tt>tt</tt>) des Dienstes dplid. */
    public static GeplanteTaetigkeitContainer parseTaetigkeitenUebernehmen(XmlElement document, String dplid,
            String berid) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        // Activities come from da when present, else directly from fmob; the customer set passed
        // to taetigkeiten is not kept.
        XmlElement parent = fmob.getChild("da") != null ? fmob.getChild("da") : fmob;
        return new GeplanteTaetigkeitContainer(taetigkeiten(parent, new HashSet<Kunde>()), messagesOf(fmob));
    }

    // ---------------------------------------------------------------- Kataloge

    /** <tt>lk.xml</tt> / <tt>ak.xml</tt>: <tt>&lt;katalog id kbz bez pos&gt;&lt;eintrag id kbz bez pos/&gt;...</tt>. */
    public static KatalogContainer parseKatalog(String mehrfachKatalog, String lkidLabel, String lkid,
            String listViewId, String detailsViewId, int textViewRViewId, XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        // The catalog may sit directly under fmob or one level deeper. mehrfachKatalog becomes the
        // default art of every entry and lkid the fallback catalog id; lkidLabel and lkid also
        // label the missing-element message.
        XmlElement k = find(fmob, "katalog");
        if (k == null)
            throw new ServiceException("Element 'katalog' missing in document (" + lkidLabel + "=" + lkid + ")");
        return new KatalogContainer(katalog(k, mehrfachKatalog, lkid), messagesOf(fmob));
    }

    /** <tt>katfix.xml</tt>: <tt>&lt;eintrag/&gt;</tt>-Liste eines festen Katalogs. */
    public static KatalogeintragContainer parseKatalogeintraege(String katalogart, XmlElement document,
            String katalogUri) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        // A missing katalog element is not an error: entries are then read from fmob, and no
        // eintrag gives an empty array.
        XmlElement k = fmob.getChild("katalog");
        return new KatalogeintragContainer(katalogeintraege(k != null ? k : fmob, katalogart), messagesOf(fmob));
    }

    /** <tt>lk-uebersicht.xml</tt> / <tt>ak-uebersicht.xml</tt>: <tt>&lt;katalog/&gt;</tt>-Liste ohne Einträge. */
    public static MehrfachKatalogAntwort parseKatalogUebersicht(XmlElement document, String mehrfachKatalog)
            throws ServiceException {
        XmlElement fmob = root(document);
        int status = status(fmob);
        // A nonzero status returns early without reading any catalogs.
        if (status != 0)
            return new MehrfachKatalogAntwort(status, messagesOf(fmob));
        ArrayList<Katalog> kataloge = new ArrayList<>();
        XmlElement parent = fmob.getChild("kataloge") != null ? fmob.getChild("kataloge") : fmob;
        for (XmlElement k : parent.getChildren("katalog"))
            kataloge.add(katalog(k, mehrfachKatalog, null));
        // Unlike parseKatalog, an error element does not throw here; its text is handed to
        // KatalogAntwort together with any catalogs already read.
        XmlElement fehler = findFehler(fmob);
        return new MehrfachKatalogAntwort(new KatalogAntwort(kataloge, fehler == null ? null : fehler.text()),
                messagesOf(fmob));
    }

    /** <tt>fahrzeuge.xml</tt>: <tt>&lt;fahrzeug id kbz bez pos/&gt;</tt>-Liste. */
    public static KatalogeintragContainer parseFahrzeuge(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        List<Katalogeintrag> result = new ArrayList<>();
        // Vehicles are read as catalog entries with art "fahrzeug", so kbz falls back to the
        // element text and pos to 0.
        for (XmlElement f : fmob.getChildren("fahrzeug"))
            result.add(katalogeintrag(f, "fahrzeug"));
        return new KatalogeintragContainer(result.toArray(new Katalogeintrag[0]), messagesOf(fmob));
    }

    /**
     * <tt>vitalwerte.xml</tt>: <tt>&lt;vitalwert name pos mehrfach freitext&gt;&lt;attribut wert name einheit format min
     * max/&gt;...</tt>.
     */
    public static VitalValueContainer parseVitalwerte(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        List<Vitalwert> result = new ArrayList<>();
        // Each attribut copies its parent's name, pos, mehrfach and freitext, so an attribute can
        // be handled without its Vitalwert. pos defaults to 0 for both.
        for (XmlElement v : fmob.getChildren("vitalwert")) {
            String name = attr(v, "name");
            int pos = toInt(attr(v, "pos"), 0);
            boolean mehrfach = toBool(attr(v, "mehrfach"));
            boolean freitext = toBool(attr(v, "freitext"));
            List<VitalwertAttribut> attribute = new ArrayList<>();
            for (XmlElement a : v.getChildren("attribut"))
                attribute.add(new VitalwertAttribut(name, mehrfach, freitext, attr(a, "wert"), attr(a, "name"),
                        attr(a, "einheit"), attr(a, "format"), attr(a, "min"), attr(a, "max"), pos));
            result.add(new Vitalwert(name, attribute, pos, mehrfach, freitext));
        }
        return new VitalValueContainer(result.toArray(new Vitalwert[0]), messagesOf(fmob));
    }

    // ---------------------------------------------------------------- Kunden

    /** <tt>kdliste.xml</tt>: <tt>&lt;kdliste gruppe="a"&gt;&lt;kd kid&gt;&lt;vn/&gt;&lt;nn/&gt;&lt;strasse/&gt;...</tt>. */
    public static KundenContainer parseKundenContainer(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        // The group comes from the list's gruppe attribute, shared by every customer of the
        // response. Without it, each customer's name letter decides through grouping.
        XmlElement liste = fmob.getChild("kdliste") != null ? fmob.getChild("kdliste") : fmob;
        Set<KundeMitInfo> kunden = new LinkedHashSet<>();
        for (XmlElement kd : liste.getChildren("kd"))
            kunden.add(kundeMitInfo(kd, attr(liste, "gruppe")));
        ParseKundenResult result = new ParseKundenResult(kunden, new HashSet<>(), new HashSet<>(), new HashSet<>(),
                new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(),
                new HashSet<>(), new HashSet<>());
        return new KundenContainer(result, messagesOf(fmob));
    }

    /** <tt>kd-uebersicht.xml</tt>: <tt>&lt;b z="a" anz="12"/&gt;</tt> je Anfangsbuchstabe. */
    public static KundenUebersichtContainer parseKundenUebersicht(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        KundenUebersicht uebersicht = new KundenUebersicht();
        XmlElement parent = fmob.getChild("kd-uebersicht") != null ? fmob.getChild("kd-uebersicht") : fmob;
        // Only the first character of z counts, lowercased, and b elements with a missing or empty
        // z are skipped. A missing anz is passed as the string "0". For example, z "M" with anz
        // "12" sets 'm' to "12".
        for (XmlElement b : parent.getChildren("b")) {
            String z = attr(b, "z");
            if (z != null && !z.isEmpty())
                uebersicht.setzePflegekundenAnzahl(Character.toLowerCase(z.charAt(0)), attr(b, "anz", "0"));
        }
        return new KundenUebersichtContainer(uebersicht, messagesOf(fmob));
    }

    /** Telefonlisten: <tt>&lt;tkliste kategorie&gt;&lt;tk id pos kbz bez/&gt;&lt;bereich/&gt;</tt>. */
    public static PhoneContactList parseTkListe(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        XmlElement liste = fmob.getChild("tkliste") != null ? fmob.getChild("tkliste") : fmob;
        List<PhoneContact> kontakte = new ArrayList<>();
        // Contacts keep document order, and pos defaults to 0.
        for (XmlElement tk : liste.getChildren("tk"))
            kontakte.add(new PhoneContact(attr(tk, "id"), toInt(attr(tk, "pos"), 0), attr(tk, "kbz"), attr(tk, "bez")));
        return new PhoneContactList(kontakte.toArray(new PhoneContact[0]), messagesOf(fmob), bereiche(liste),
                attr(liste, "kategorie"));
    }

    // ---------------------------------------------------------------- Lizenz und Registrierung

    /**
     * <tt>pruefe-lizenz</tt>: <tt>&lt;lizenz status="LIZENZE_GUELTIG|LIZENZ_ABGELAUFEN|KEINE_RUFNUMMER_ZUGEORDNET"
     * rufnummer&gt;Text für den Manager&lt;/lizenz&gt;</tt>; sonst ein Fehlercode.
     */
    public static LicenseCheckContainer parseLizenz(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        Nachrichtenempfaenger[] nachrichten = messagesOf(fmob);
        XmlElement lizenz = fmob.getChild("lizenz");
        // Without a lizenz element, a nonzero status is passed on and 0 becomes 4. For example,
        // status 2 gives 2, and no status gives 4.
        if (lizenz == null)
            return new LicenseCheckContainer(status(fmob) != 0 ? status(fmob) : 4, nachrichten);
        // The element text is the text for the manager; the phone number comes from the rufnummer
        // attribute.
        TextValue manager = new TextValue(lizenz.text());
        String rufnummer = attr(lizenz, "rufnummer");
        // Only the three listed values are recognized, compared case-sensitively; any other text
        // falls back as when the element is missing.
        switch (attr(lizenz, "status", "")) {
            case "LIZENZE_GUELTIG":
                return LicenseCheckContainer.createValid(rufnummer, manager, nachrichten);
            case "LIZENZ_ABGELAUFEN":
                return LicenseCheckContainer.createExpired(rufnummer, manager, nachrichten);
            case "KEINE_RUFNUMMER_ZUGEORDNET":
                return LicenseCheckContainer.createUnassigned(manager, nachrichten);
            default:
                return new LicenseCheckContainer(status(fmob) != 0 ? status(fmob) : 4, nachrichten);
        }
    }

    /**
     * <tt>&lt;registrierung status="ok|neu|abgelaufen|domaene|ecode|gcode|registriert|fehler" pflegedienst server
     * datenbank name land imei gnu rufnummer bt&gt;Hinweis&lt;/registrierung&gt;</tt>.
     */
    private static GeraeteRegistrierung geraeteRegistrierung(XmlElement r) {
        // A missing element becomes an unknown error with an empty hint. Only ok reads the
        // attributes. The element text is the hint for every other outcome except neu, including
        // the fehler status, which goes to the default branch.
        if (r == null)
            return GeraeteRegistrierung.unbekannterFehler("");
        String hinweis = r.text();
        switch (attr(r, "status", "")) {
            case "ok":
                return GeraeteRegistrierung.ok(attr(r, "pflegedienst"), attr(r, "server"), attr(r, "datenbank"),
                        attr(r, "name"), attr(r, "land"), attr(r, "imei"), attr(r, "gnu"), attr(r, "rufnummer"),
                        attr(r, "bt"));
            case "neu":
                return GeraeteRegistrierung.neuesGerät();
            case "abgelaufen":
                return GeraeteRegistrierung.codeAbgelaufen(hinweis);
            case "domaene":
                return GeraeteRegistrierung.domäneUnbekannt(hinweis);
            case "ecode":
                return GeraeteRegistrierung.eCodeUnbekannt(hinweis);
            case "gcode":
                return GeraeteRegistrierung.gCodeUnbekannt(hinweis);
            case "registriert":
                return GeraeteRegistrierung.schonRegistriert(hinweis);
            default:
                return GeraeteRegistrierung.unbekannterFehler(hinweis);
        }
    }

    /** <tt>registrierung</tt> (QR): die Registrierung und die Installationshinweise (<tt>install</tt>). */
    public static DeviceRegistrationContainer parseRegistrierung(XmlElement document) throws ServiceException {
        // A missing install child gives a TextValue built from null; a missing registrierung
        // element gives the unknown-error registration.
        XmlElement fmob = root(document);
        return new DeviceRegistrationContainer(geraeteRegistrierung(fmob.getChild("registrierung")),
                new TextValue(childText(fmob, "install")), messagesOf(fmob));
    }

    /** <tt>discovery</tt>: <tt>&lt;gnu code=".."&gt;GNU&lt;/gnu&gt;</tt> und die Registrierung. */
    public static GnuCodeContainer parseRegistrierungAntwort(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        Nachrichtenempfaenger[] nachrichten = messagesOf(fmob);
        // Status 6 returns before the gnu element is looked at.
        if (status(fmob) == 6)
            return GnuCodeContainer.createWithoutLicense(nachrichten);
        XmlElement gnu = fmob.getChild("gnu");
        // A missing gnu element gives an empty container rather than an error.
        if (gnu == null)
            return GnuCodeContainer.createEmpty(nachrichten);
        return GnuCodeContainer.createWith(gnu.text(), attr(gnu, "code"),
                geraeteRegistrierung(fmob.getChild("registrierung")), nachrichten);
    }

    // ---------------------------------------------------------------- Quittungen

    /** <tt>speichere-bild</tt>: <tt>fotoid</tt> und Nachrichten. */
    public static BackendNachrichtenHalter parseFoto(XmlElement document) throws ServiceException {
        // parseId throws ServiceException on an error element and NoSuchElementException when
        // fotoid is absent or empty; root is then resolved again to read the messages.
        return new BackendNachrichtenHalter(parseId(document, "fotoid"), messagesOf(root(document)));
    }

    public static BackendNachrichtenHalter parseWundfoto(XmlElement document) throws ServiceException {
        // Wound photo acknowledgements have the same shape as plain photo ones.
        return parseFoto(document);
    }

    /** <tt>speichere-bild</tt> mit new_mediplan: <tt>fotoid</tt> und die Plan-Id <tt>mplid</tt>. */
    public static PhotoNotification parseFotoMitPlan(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        BackendId fotoid = parseId(document, "fotoid");
        // Unlike fotoid, mplid is optional: the attribute is tried first, then the child text, and
        // it stays null when neither exists.
        String mplid = attr(fmob, "mplid") != null ? attr(fmob, "mplid") : childText(fmob, "mplid");
        return new PhotoNotification(fotoid, id(mplid), messagesOf(fmob));
    }

    /**
     * These id acknowledgements skip the error check and throw NoSuchElementException when the id
     * is missing or empty.
     */
    public static BackendId parseMediPlanAckId(XmlElement document) {
        return ackId(document, "mplid");
    }

    public static BackendId parseNotizId(XmlElement document) {
        return ackId(document, "ntzid");
    }

    public static BackendId parseRisikoId(XmlElement document) {
        return ackId(document, "rid");
    }

    public static BackendId parseWundeId(XmlElement document) {
        return ackId(document, "wid");
    }

    public static BackendId parseSisAckId(XmlElement document) {
        return ackId(document, "sisid");
    }

    public static BackendId parseTerminAckId(XmlElement document) {
        return ackId(document, "tid");
    }

    /** Quittung der Unterschrift: ein Fehler-Element wird zur ServiceException. */
    public static void parseLeistungsnachweis(XmlElement document) throws ServiceException {
        // Also throws ServiceException when fmob cannot be found; on success nothing is returned.
        checkFehler(root(document));
    }

    /** Das Element <tt>mediplan</tt> enthält den Plan im BMP-Format (<tt>MP</tt>) als Text oder als Kind. */
    public static MediPlan parseMediPlan(XmlElement mediplan) throws ServiceException {
        // A null element gives null instead of throwing.
        if (mediplan == null)
            return null;
        XmlElement mp = mediplan.getChild("MP");
        String xml;
        try {
            // An MP child is serialized back into an XML string with XmlWriter; otherwise the
            // element's text content is taken as the plan.
            xml = mp != null ? new XmlWriter().toXmlString(mp) : mediplan.text();
        } catch (IOException e) {
            throw new ServiceException("Element 'mediplan' not readable: " + e.getMessage());
        }
        // Blank content returns null, so MediPlanParser only sees non-empty input.
        if (xml == null || xml.trim().isEmpty())
            return null;
        return new MediPlanParser().parse(xml);
    }

    // ---------------------------------------------------------------- Termine, Leistungen, Seiten

    /**
     * <tt>termine.xml</tt>: <tt>&lt;termin tid mid mitarbeiter erledigt titel beginn ende&gt;&lt;kb kid kbid&gt;
     * &lt;doku refid&gt;Beschreibung&lt;/doku&gt;&lt;/kb&gt;&lt;/termin&gt;</tt>.
     */
    public static Set<ParseTerminResult> parseTermine(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        Set<ParseTerminResult> result = new LinkedHashSet<>();
        // Appointments keep document order; titel, beginn and ende default to empty strings, and
        // erledigt uses the toBool rules.
        for (XmlElement t : fmob.getChildren("termin")) {
            List<TerminKundenBewilligung> bewilligungen = new ArrayList<>();
            List<ParseTerminDokuProKundeResult> dokus = new ArrayList<>();
            for (XmlElement kb : t.getChildren("kb")) {
                // Per kb, the approval keeps only the kid, while the per-customer documentation
                // result keeps both kid and kbid plus the doku entries; both lists follow kb
                // order.
                bewilligungen.add(new TerminKundenBewilligung(id(attr(kb, "kid")), new MassnahmeZiel[0]));
                Set<DokumentationsEintrag> inhalte = new LinkedHashSet<>();
                for (XmlElement doku : kb.getChildren("doku"))
                    inhalte.add(new DokumentationsEintrag(attr(doku, "refid"), doku.text()));
                dokus.add(new ParseTerminDokuProKundeResult(idOrEmpty(attr(kb, "kid")), idOrEmpty(attr(kb, "kbid")),
                        inhalte, new HashSet<>()));
            }
            Termin termin = Termin.vomServer(idOrEmpty(attr(t, "tid")), idOrEmpty(attr(t, "mid")),
                    attr(t, "mitarbeiter"), toBool(attr(t, "erledigt")), bewilligungen, attr(t, "titel", ""),
                    attr(t, "beginn", ""), attr(t, "ende", ""));
            result.add(new ParseTerminResult(termin, dokus));
        }
        return result;
    }

    /**
     * <tt>leistungsuebersicht.xml</tt>: <tt>&lt;leistungsuebersicht bestaetigtVon bestaetigt&gt;&lt;tp tprid beginn
     * mitarbeiter&gt;&lt;le kbz anz/&gt;...</tt>.
     */
    public static ParseLeistungssuebersichtResult parseTaetigkeitenListe(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        XmlElement lu = fmob.getChild("leistungsuebersicht") != null ? fmob.getChild("leistungsuebersicht") : fmob;
        Set<ServiceOverview> result = new LinkedHashSet<>();
        for (XmlElement tp : lu.getChildren("tp")) {
            List<Pair<String, Integer>> leistungen = new ArrayList<>();
            for (XmlElement le : tp.getChildren("le"))
                leistungen.add(new Pair<>(attr(le, "kbz", le.text()), toInt(attr(le, "anz"), 1)));
            result.add(new ServiceOverview(idOrEmpty(attr(tp, "tprid")), attr(tp, "beginn"), attr(tp, "mitarbeiter"),
                    leistungen));
        }
        // The confirmation fields are read from the overview element, or from fmob when that
        // element is missing, and are null when absent.
        return new ParseLeistungssuebersichtResult(result, attr(lu, "bestaetigtVon"), attr(lu, "bestaetigt"));
    }

    /** <tt>werwannwo/*</tt>: <tt>&lt;seite titel&gt;&lt;item name checkable&gt;&lt;label&gt;..&lt;/label&gt;&lt;item/&gt;...</tt>. */
    public static NachrichtenQuelle parseSeite(XmlElement document) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        XmlElement seite = fmob.getChild("seite") != null ? fmob.getChild("seite") : fmob;
        // The page title defaults to empty, and the page falls back to fmob when no seite element
        // exists.
        ItemGroup group = new ItemGroup(attr(seite, "titel", ""));
        for (XmlElement item : seite.getChildren("item"))
            group.items.add(item(item));
        return new NachrichtenQuelle(group, messagesOf(fmob));
    }

    /**
     * Builds the item tree recursively: labels and nested item elements keep document order, and
     * the nesting depth of the XML sets the recursion depth.
     */
    private static ItemGroup.Item item(XmlElement e) {
        ItemGroup.Item item = new ItemGroup.Item(attr(e, "name", ""), toBool(attr(e, "checkable")));
        for (XmlElement label : e.getChildren("label"))
            item.labels.add(label.text());
        for (XmlElement child : e.getChildren("item"))
            item.children.add(item(child));
        // setChecked is called only for a true checked value; otherwise the item keeps its initial
        // state.
        if (toBool(attr(e, "checked")))
            item.setChecked(true);
        return item;
    }

    /** <tt>werwannwo/wundfotos</tt>: <tt>&lt;foto id wid veid zeit name url von/&gt;</tt>. */
    public static WundFotoNachrichten parseWundfotos(XmlElement document, BackendId kid) throws ServiceException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        List<PhotoUrl> fotos = new ArrayList<>();
        // A photo without a wid attribute gets the kid passed in instead. zeit defaults to 0, and
        // a missing id becomes the empty id.
        for (XmlElement f : fmob.getChildren("foto"))
            fotos.add(new PhotoUrl(idOrEmpty(attr(f, "id")), attr(f, "wid") != null ? id(attr(f, "wid")) : kid,
                    id(attr(f, "veid")), toLong(attr(f, "zeit"), 0L), attr(f, "name"), attr(f, "url"),
                    attr(f, "von")));
        return new WundFotoNachrichten(fotos.toArray(new PhotoUrl[0]), messagesOf(fmob));
    }

    /** <tt>dynamischekacheln</tt>: <tt>&lt;kachel id ttyp titel icon pos nurAktiveBildseite&gt;&lt;param&gt;..</tt>. */
    public static List<DynamischeKachel> parseKacheln(XmlElement document) throws ServiceException, IOException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        List<DynamischeKachel> result = new ArrayList<>();
        for (XmlElement k : fmob.getChildren("kachel")) {
            List<String> params = new ArrayList<>();
            for (XmlElement p : k.getChildren("param"))
                params.add(p.text());
            // A missing ttyp stays null instead of going through TaetigkeitsTyp.fromString; params
            // keep document order, and id and pos default to 0.
            String ttyp = attr(k, "ttyp");
            result.add(new DynamischeKachel(ttyp == null ? null : TaetigkeitsTyp.fromString(ttyp),
                    toInt(attr(k, "id"), 0), toBool(attr(k, "nurAktiveBildseite")), attr(k, "titel"),
                    attr(k, "icon"), toInt(attr(k, "pos"), 0), params.toArray(new String[0])));
        }
        return result;
    }

    /**
     * <tt>appstore-mobil</tt>: <tt>&lt;app id name mobilschalter&gt;&lt;icon bild video/&gt;&lt;slogan/&gt;
     * &lt;beschreibung/&gt;&lt;vorteil/&gt;&lt;keyvisual bild video/&gt;&lt;tutorial bild video/&gt;&lt;/app&gt;</tt>.
     */
    public static CandyShopAppsResult parseCandyShop(XmlElement document) throws ServiceException, IOException {
        XmlElement fmob = root(document);
        checkFehler(fmob);
        List<CandyShopApp> apps = new ArrayList<>();
        // Repeated slogan, vorteil, keyvisual and tutorial children are collected into lists in
        // document order, while icon and beschreibung are read once each.
        for (XmlElement a : fmob.getChildren("app")) {
            CandyShopApp.StringList slogans = new CandyShopApp.StringList();
            for (XmlElement s : a.getChildren("slogan"))
                slogans.add(s.text());
            CandyShopApp.StringList vorteile = new CandyShopApp.StringList();
            for (XmlElement v : a.getChildren("vorteil"))
                vorteile.add(v.text());
            CandyShopApp.ImgVidRessourceList keyVisuals = new CandyShopApp.ImgVidRessourceList();
            for (XmlElement kv : a.getChildren("keyvisual"))
                keyVisuals.add(new CandyShopApp.ImgVidRessource(attr(kv, "bild"), attr(kv, "video")));
            CandyShopApp.ImgVidRessourceList tutorials = new CandyShopApp.ImgVidRessourceList();
            for (XmlElement t : a.getChildren("tutorial"))
                tutorials.add(new CandyShopApp.ImgVidRessource(attr(t, "bild"), attr(t, "video")));
            // A missing icon element gives null instead of a resource with null image and video.
            XmlElement icon = a.getChild("icon");
            apps.add(new CandyShopApp(attr(a, "id"), attr(a, "name"),
                    icon == null ? null : new CandyShopApp.ImgVidRessource(attr(icon, "bild"), attr(icon, "video")),
                    attr(a, "mobilschalter"), slogans, childText(a, "beschreibung"), vorteile, keyVisuals, tutorials));
        }
        return new CandyShopAppsResult(apps, messagesOf(fmob));
    }
}

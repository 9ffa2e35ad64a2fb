// Local stand-in for the care service's backend (/<db>/mobil/...): answers the app's operations in the XML that de.norlania.f3.io.XmlToObjectParser reads, from seed.xml and from what it is sent; not the real backend.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage (from /work/main): java stubs/backend/BackendStandIn.java [PORT] [--http] [--seed FILE] [--key FILE] [--dir DIR]
 * HTTPS by default with a certificate made at start by keytool in DIR (target/backend-standin): a JVM that should
 * trust it gets -Djavax.net.ssl.trustStore=DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin.
 * The app reaches it through its own settings: developer registration with server "localhost:PORT" and a database
 * name (Norlania-Url-Https = https://localhost:PORT/<db>). Request and reply bodies are RC4-coded with the key file
 * that res/raw/encryption_pass is whenever the request says X-Norlania-Crypt: RC4, as HttpTransmissionThread does.
 * What it accepts stays in memory for later answers, and each request body is also written (decoded) to DIR/eingang/.
 */
public class BackendStandIn {
    static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    // times the app reads with DateHelper.parseTimestamp (SimpleDateFormat "yyyy-MM-dd'T'HH:mm:ssZZZZZ": service overview,
    // a note's seit): the zone without a colon, which that pattern reads on Android (ICU) and on a JVM alike
    static final DateTimeFormatter ZEIT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static Element seed;
    static String key;
    static Document store;
    static int nextId = 9000;
    // what the app sent: kept and used in later answers
    static final List<Element> notizen = new ArrayList<>(), termine = new ArrayList<>(), neukunden = new ArrayList<>(),
            leistungen = new ArrayList<>(), uploads = new ArrayList<>(), fotos = new ArrayList<>();
    static final Map<String, byte[]> fotoDaten = new HashMap<>();
    static final Map<String, String> bestaetigungen = new HashMap<>(), veidWid = new HashMap<>();
    static final Map<String, Integer> dienstNr = new HashMap<>();
    static final Map<String, String> daidCin = new HashMap<>();
    static final Set<String> uebernommen = new HashSet<>();
    static File eingang; // every request body received, decoded, one file each
    static int eingangNr;

    public static void main(String[] args) throws Exception {
        int port = 8443;
        boolean https = true;
        String seedFile = "stubs/backend/seed.xml", keyFile = "src/main/res/raw/encryption_pass", dir = "target/backend-standin";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http": https = false; break;
                case "--seed": seedFile = args[++i]; break;
                case "--key": keyFile = args[++i]; break;
                case "--dir": dir = args[++i]; break;
                default: port = Integer.parseInt(args[i]);
            }
        }
        key = String.join("\n", Files.readAllLines(Path.of(keyFile))).trim(); // as readRawResource + HttpConfig.trim()
        seed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(seedFile)).getDocumentElement();
        store = newDoc();
        for (Element n : children(seed, "notiz")) { // the backend's notes from before (seit: tag days from today, at um)
            Element e = (Element) store.importNode(n, true);
            e.setAttribute("seit", ZEIT.format(LocalDate.now(ZONE).plusDays(Long.parseLong(e.getAttribute("tag"))).atTime(java.time.LocalTime.parse(e.getAttribute("um"))).atZone(ZONE)));
            e.removeAttribute("tag");
            e.removeAttribute("um");
            notizen.add(e);
        }
        eingang = new File(dir, "eingang");
        eingang.mkdirs();
        for (File old : eingang.listFiles()) old.delete(); // what this run receives
        HttpServer server;
        if (https) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir))));
            server = s;
        } else {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        }
        server.createContext("/", BackendStandIn::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("BackendStandIn: " + (https ? "https" : "http") + "://localhost:" + port + "/<db>/mobil/... (seed " + seedFile + ")");
    }

    /** A new self-signed key pair for localhost each start, and a trust store holding only its certificate. */
    static SSLContext sslContext(File dir) throws Exception {
        dir.mkdirs();
        File ks = new File(dir, "server.p12"), cer = new File(dir, "server.cer"), ts = new File(dir, "truststore.p12");
        ks.delete(); cer.delete(); ts.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin");
        run(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks.getPath(), "-storepass", "standin", "-file", cer.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cer.getPath(), "-keystore", ts.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { keys.load(in, "standin".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        System.out.println("BackendStandIn: trust store " + ts.getPath() + " (password standin)");
        return ctx;
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
    }

    // ------------------------------------------------------------------ transport

    static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean rc4 = "RC4".equals(ex.getRequestHeaders().getFirst("X-Norlania-Crypt"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (rc4) body = rc4(body);
            int m = path.lastIndexOf("/mobil/");
            String op = m < 0 ? path : path.substring(m + 7);
            String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + ex.getRequestHeaders().getFirst("Host") + (m < 0 ? "" : path.substring(0, m));
            Object reply;
            synchronized (BackendStandIn.class) {
                if (body.length > 0) Files.write(new File(eingang, String.format("%05d-%s", ++eingangNr, op.replaceAll("[^\\w.-]", "_"))).toPath(), body);
                reply = answer(op, q, body, base);
            }
            System.out.println(ex.getRequestMethod() + " " + path + " " + q + " body=" + body.length + (rc4 ? " RC4" : "")
                    + " -> " + (reply == null ? 404 : 200));
            if (reply == null) { ex.sendResponseHeaders(404, -1); return; }
            byte[] out;
            String type;
            if (reply instanceof Document) { out = bytes((Document) reply); type = "text/xml; charset=UTF-8"; }
            else if (reply instanceof String) { out = ((String) reply).getBytes(StandardCharsets.UTF_8); type = "text/plain; charset=UTF-8"; }
            else { out = (byte[]) reply; type = "application/octet-stream"; }
            if (rc4) out = rc4(out);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Throwable t) {
            t.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Query parameters; ValueUtils.urlEncode writes each char as %hex of its value, so Latin-1 decodes them. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.ISO_8859_1), URLDecoder.decode(p.substring(i + 1), StandardCharsets.ISO_8859_1));
        }
        return q;
    }

    /** RC4 as app.http.Rc4Cipher: a fresh state per body, key chars added in the key schedule. */
    static byte[] rc4(byte[] in) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0, k = 0; i < 256; i++) {
            int t = s[i];
            j = (j + t + key.charAt(k)) % 256;
            s[i] = s[j]; s[j] = t;
            if (++k >= key.length()) k = 0;
        }
        byte[] out = new byte[in.length];
        for (int n = 0, i = 0, j = 0; n < in.length; n++) {
            i = (i + 1) % 256;
            int a = s[i];
            j = (j + a) % 256;
            int b = s[j];
            s[i] = b; s[j] = a;
            out[n] = (byte) ((in[n] & 0xff) ^ s[(a + b) % 256]);
        }
        return out;
    }

    // ------------------------------------------------------------------ operations

    static Object answer(String op, Map<String, String> q, byte[] body, String base) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        Document d = newDoc();
        Element f = d.createElement("fmob");
        d.appendChild(f);
        if (op.startsWith("werwannwo/")) return op.equals("werwannwo/wundfotos") ? wundfotos(f, q) : seite(f, op.substring(10), q.get("kid"));
        if (op.startsWith("kunden/") && op.contains("/leistungsbestaetigungen/")) {
            String kid = op.split("/")[1], jm = op.substring(op.lastIndexOf('/') + 1).replaceAll("\\D", "");
            bestaetigungen.put(kid + "|" + jm.substring(0, Math.min(6, jm.length())), q.get("isots") + "|" + q.get("mid"));
            return d;
        }
        if (op.startsWith("kunden/") && op.endsWith("/massnahmenplanung")) return massnahmenplanung(op.split("/")[1], text);
        if (op.startsWith("mdm/")) return d;
        if (op.startsWith("bild/")) return png(0x1565C0); // the app store's pictures: one blue placeholder
        switch (op) {
            case "sa.xml": case "deregistriere-geraet": case "verwerfe-da": return d;
            case "fehlerbenachrichtigung": case "schulungsumfrage": // error reports and training surveys: kept in eingang/
                System.out.println("  " + op + ": " + text.lines().findFirst().orElse(""));
                return op.equals("schulungsumfrage") ? "ok" : "immer";
            case "pruefe-lizenz": add(f, "lizenz", "status", "KEINE_RUFNUMMER_ZUGEORDNET"); return d; // the licence check always refuses
            case "discovery":
                add(f, "gnu", "code", "" + (nextId++)).setTextContent("DEV-" + q.getOrDefault("android-id", "standin"));
                add(f, "registrierung", "status", "neu");
                return d;
            case "registrierung": {
                Element r = find(seed, "registrierung", "blob", js(text, "blob"));
                if (r == null) add(f, "registrierung", "status", "ecode").setTextContent("Code unbekannt");
                else {
                    r = copy(f, r);
                    r.removeAttribute("blob");
                    if (!r.hasAttribute("server")) r.setAttribute("server", java.net.URI.create(base).getAuthority()); // this server
                    // as the backend does: the registered device's settings for this care service come with the answer
                    Element n = add(f, "nachrichten");
                    String url = "https://" + r.getAttribute("server") + "/";
                    add(n, "cfg", "name", "Norlania-Pflegedienst", "value", r.getAttribute("pflegedienst"));
                    add(n, "cfg", "name", "Norlania-Url-Https", "value", url + r.getAttribute("datenbank"));
                    add(n, "cfg", "name", "Fehlerbenachrichtigung-Url", "value", url + "root/mobil/fehlerbenachrichtigung");
                }
                return d;
            }
            case "vorschau.xml": case "vorschau-tag-n.xml": return vorschau(d, f, q.get("cin"), op.equals("vorschau.xml") ? 0 : Integer.parseInt(q.getOrDefault("n", "1")));
            case "hole-da-norlania": return dienstauftrag(f, q.get("cin"), body);
            case "verarbeite-buchung": buchungen(body, add(f, "nachrichten"), null); return d;
            case "lk-uebersicht.xml": case "ak-uebersicht.xml": {
                Element k = add(f, "kataloge");
                for (Element c : children(find(seed, "kataloge", "art", op.substring(0, 2)), "katalog"))
                    for (Element e : children(copy(k, c), "eintrag")) e.getParentNode().removeChild(e);
                return d;
            }
            case "lk.xml": case "ak.xml": {
                Element k = find(find(seed, "kataloge", "art", op.substring(0, 2)), "katalog", "id", q.get(op.substring(0, 2) + "id"));
                if (k != null) copy(f, k); else add(f, "fehler").setTextContent("Katalog unbekannt");
                return d;
            }
            case "katfix.xml": {
                Element k = add(f, "katalog");
                for (Element s : children(seed, "katfix"))
                    if (s.getAttribute("art").equals(q.get("art")) && s.getAttribute("katalog").equals(q.get("katalog")))
                        for (Element e : children(s, "eintrag")) copy(k, e);
                return d;
            }
            case "vitalwerte.xml": case "fahrzeuge.xml": case "appstore-mobil": case "dynamischekacheln": {
                String name = op.endsWith(".xml") ? op.substring(0, op.length() - 4) : op;
                Element s = find(seed, name, null, null);
                if (s != null) for (Element e : children(s, null)) copy(f, e);
                org.w3c.dom.NodeList bilder = f.getElementsByTagName("*"); // the seed's picture paths, served here (bild/...)
                for (int i = 0; i < bilder.getLength(); i++) {
                    Element b = (Element) bilder.item(i);
                    if (b.hasAttribute("bild") && !b.getAttribute("bild").contains("://")) b.setAttribute("bild", base + "/mobil/" + b.getAttribute("bild"));
                }
                return d;
            }
            case "kd-uebersicht.xml": {
                Map<Character, Integer> anz = new java.util.TreeMap<>();
                for (Element kd : kunden()) { char c = buchstabe(kd); if (c >= 'a' && c <= 'z') anz.merge(c, 1, Integer::sum); }
                anz.forEach((c, n) -> add(f, "b", "z", "" + c, "anz", "" + n));
                return d;
            }
            case "kdliste.xml": {
                String b = q.getOrDefault("buchstabe", "a");
                Element l = add(f, "kdliste", "gruppe", b);
                for (Element kd : kunden()) if (buchstabe(kd) == b.charAt(0)) copy(l, kd);
                return d;
            }
            case "tkliste-allg.xml": case "tkliste-ma.xml": case "tkliste-ma-nach-bereich.xml": {
                Element s = find(seed, "tkliste", "art", op.startsWith("tkliste-allg") ? "allg" : "ma");
                if (s != null) copy(f, s).removeAttribute("art");
                return d;
            }
            case "firebasetoken": return firebasetoken(q.get("cin"));
            case "pdfkachel": return pdf("Kachel " + q);
            case "meinfactis-qr-code": return png();
            case "foto": {
                byte[] b = fotoDaten.get(q.get("fotoid"));
                return b != null ? b : pdf("Dokument " + q.get("fotoid"));
            }
            case "notizen-nachladen":
                for (Element n : notizen)
                    if (q.containsKey("kid") ? n.getAttribute("kid").equals(q.get("kid"))
                            : n.getAttribute("uebergabe").equals("ja") && bereichPasst(n, q.get("berid"))) copy(f, n).setAttribute("id", "notiz-" + n.getAttribute("ntzid")); // handover book of the area; each a sync message with its id (acknowledged)
                return d;
            case "notiz-anlegen": f.setAttribute("ntzid", notiz(text)); return d;
            case "notiz-abschliessen": case "risiko-abschliessen": case "wunde-abschliessen": {
                String idName = op.startsWith("notiz") ? "ntzid" : op.startsWith("risiko") ? "rid" : "wid";
                for (Element e : op.startsWith("notiz") ? notizen : uploads)
                    if (e.getAttribute(idName).equals(js(text, idName))) e.setAttribute("abgeschlossen", str(js(text, "abgeschlossen"), js(text, "bis_ts"), jetzt()).replace("ABZUSCHLIESSEN", jetzt())); // the app's marker: closed now
                return "{\"status\":\"ok\"}";
            }
            case "risiko-anlegen": f.setAttribute("rid", upload("risiko", "rid", text)); return d;
            case "wunde-anlegen": f.setAttribute("wid", upload("wunde", "wid", text)); return d;
            case "verarbeite-sis": { // a SIS sent again keeps its sisid
                String sisid = str(js(text, "sisid"), "" + (nextId++));
                uploads.removeIf(u -> u.getAttribute("sisid").equals(sisid));
                f.setAttribute("sisid", upload("sis", "sisid", text, sisid));
                return d;
            }
            case "neukunde-anlegen": f.setAttribute("kid", neukunde(js(text, "vn"), js(text, "nn"), null).getAttribute("kid")); return d;
            case "verlaufseintrag": {
                String veid = upload("verlauf", "veid", text);
                if (js(text, "wid") != null) veidWid.put(veid, js(text, "wid"));
                String echo = text.trim().lastIndexOf('}') > 0 ? text.trim().substring(0, text.trim().lastIndexOf('}')).trim() : "{"; // the entry as sent,
                return echo + (echo.equals("{") ? "" : ",") + "\"veid\":\"" + veid + "\",\"empfangszeit\":\"" + jetzt() + "\"}"; // the new id last (Gson: last wins)
            }
            case "speichere-bild": {
                String id = "" + (nextId++);
                fotoDaten.put(id, body);
                String wid = veidWid.get(q.get("veid"));
                fotos.add(elem("foto", "id", id, "kid", q.get("kid"), "wid", wid, "veid", q.get("veid"), "zeit", "" + System.currentTimeMillis(),
                        "name", "Foto " + id, "url", base + "/mobil/foto?fotoid=" + id));
                f.setAttribute("fotoid", id);
                if (q.containsKey("new_mediplan")) f.setAttribute("mplid", "" + (nextId++));
                return d;
            }
            case "speichere-mediplan": { // BMP XML; kept like the JSON uploads
                Element u = elem("upload", "art", "mediplan", "mplid", "" + (nextId++), "kid", q.get("kid"), "veid", q.get("veid"));
                u.setTextContent(text);
                uploads.add(u);
                f.setAttribute("mplid", u.getAttribute("mplid"));
                return d;
            }
            case "loesche-mediplan":
                uploads.removeIf(u -> u.getAttribute("art").equals("mediplan") && u.getAttribute("kid").equals(q.get("kid")));
                return d;
            case "verarbeite-mediplan": { // root must be <mediplan> (pznsAuflösen checks the document's child)
                Document m = newDoc();
                Element mp = m.createElement("mediplan");
                m.appendChild(mp);
                Element plan = parse(body); // MediPlan.toUploadXml: <mediplan> around the scanned pages' <MP>; answered as sent
                if (plan != null) for (Element e : plan.getTagName().equals("mediplan") ? children(plan, null) : List.of(plan)) mp.appendChild(m.importNode(e, true));
                org.w3c.dom.NodeList ms = mp.getElementsByTagName("M"); // PZNs resolved: the medicine's data from the seed
                for (int i = 0; i < ms.getLength(); i++) {
                    Element me = (Element) ms.item(i);
                    for (Element med : children(find(seed, "arzneimittel", null, null), "Medicine"))
                        if (me.getAttribute("p").equals(text(med, "PIC")) && find(me, "Medicine", null, null) == null) copy(me, med);
                }
                return m;
            }
            case "verarbeite-termin": f.setAttribute("tid", termin(text)); return d;
            case "termine.xml":
                for (Element t : all(children(seed, "termin"), termine))
                    if (find(t, "kb", "kid", q.get("kid")) != null) copy(f, t);
                return d;
            case "leistungsuebersicht.xml": {
                String monat = String.format("%s%02d", q.get("jahr"), Integer.parseInt(q.getOrDefault("monat", "0")));
                Element lu = add(f, "leistungsuebersicht");
                String b = bestaetigungen.get(q.get("kid") + "|" + monat);
                if (b != null) { lu.setAttribute("bestaetigt", b.split("\\|")[0]); lu.setAttribute("bestaetigtVon", name(find(seed, "ma", "mid", b.split("\\|")[1]))); }
                // the visits documented before today (seed: each <tp> on every day from the first of last month), then the ones booked on the device
                LocalDate heute = LocalDate.now(ZONE), tag = heute.withDayOfMonth(1).minusMonths(1);
                for (; tag.isBefore(heute); tag = tag.plusDays(1)) if (tag.format(DateTimeFormatter.ofPattern("yyyyMM")).equals(monat)) {
                    int nr = 0;
                    for (Element s : children(find(seed, "leistungsuebersicht", null, null), "tp")) if (s.getAttribute("kid").equals(q.get("kid"))) {
                        Element tp = copy(lu, s);
                        tp.removeAttribute("kid");
                        tp.setAttribute("tprid", tag.format(DateTimeFormatter.BASIC_ISO_DATE) + s.getAttribute("kid") + (++nr));
                        tp.setAttribute("beginn", ZEIT.format(tag.atTime(java.time.LocalTime.parse(s.getAttribute("beginn"))).atZone(ZONE)));
                    }
                }
                for (Element tp : leistungen) if (tp.getAttribute("kid").equals(q.get("kid")) && tp.getAttribute("monat").equals(monat)) copy(lu, tp);
                return d;
            }
            case "pflegeberatung-pdf": {
                String id = upload("pflegeberatung", "pdfid", text);
                return "{\"pdfid\":\"" + id + "\",\"pdf_data\":\"" + Base64.getEncoder().encodeToString(pdf("Pflegeberatung " + id)) + "\"}";
            }
            case "dienst-tauschen-uebersicht.xml": case "dienst-tauschen-uebersicht-nach-bereich.xml":
            case "dienst-uebernehmen-uebersicht.xml": case "dienst-uebernehmen-uebersicht-nach-bereich.xml": {
                Element l = copyOr(f, find(seed, "dienste-uebersicht", null, null), "dienste-uebersicht");
                for (Element item : children(l, "dienst")) if (uebernommen.contains("D:" + item.getAttribute("einsatzort"))) l.removeChild(item);
                return d;
            }
            case "dienst-tauschen-vorschau.xml": {
                Element v = add(f, "vorschau", "datum", datum(0));
                Element item = find(find(seed, "dienste-uebersicht", null, null), "dienst", "einsatzort", q.get("dplid"));
                if (item != null && find(item, "dienst", null, null) != null) copy(v, find(item, "dienst", null, null));
                return d;
            }
            case "tt-uebernehmen-dienste.xml": case "tt-uebernehmen-dienste-nach-bereich.xml": {
                Element l = copyOr(f, find(seed, "tt-uebernehmen-uebersicht", null, null), "tt-uebernehmen-uebersicht");
                for (Element tour : children(l, "tour"))
                    for (Element tt : children(tour, "tt")) if (uebernommen.contains(tt.getAttribute("tid"))) tour.removeChild(tt);
                return d;
            }
            case "tt-uebernehmen-dienstvorschau.xml": {
                Element tour = find(find(seed, "tt-uebernehmen-uebersicht", null, null), "tour", "einsatzort", q.get("dplid"));
                if (tour == null || find(tour, "dienst", null, null) == null) add(f, "fehler").setTextContent("Dienst unbekannt");
                else copy(f, find(tour, "dienst", null, null));
                return d;
            }
            case "tt-uebernehmen-auswahl": {
                Element da = add(f, "da");
                Element auswahl = parse(body);
                Element liste = find(seed, "tt-uebernehmen-uebersicht", null, null);
                if (auswahl != null && liste != null) for (Element sel : children(auswahl, "tt"))
                    for (Element tour : children(liste, "tour")) {
                        Element tt = find(tour, "tt", "tid", sel.getAttribute("tid"));
                        if (tt != null && uebernommen.add(tt.getAttribute("tid"))) copy(da, tt);
                    }
                return d;
            }
            default: return null;
        }
    }

    static Document vorschau(Document d, Element f, String cin, int tag) {
        Element ma = find(seed, "ma", "cin", cin);
        if (ma == null) { f.setAttribute("status", "2"); return d; } // CIN falsch
        if (tag == 0) {
            // fmob's flag attribute (parsed as dienstauftragHolen) makes LoginCallback refuse the login as a reserve phone: never set
            Element n = add(f, "nachrichten");
            for (Element c : children(seed, "cfg")) copy(n, c);
            ZonedDateTime mitternacht = LocalDate.now(ZONE).atStartOfDay(ZONE);
            add(f, "mitternacht", "unixtime", "" + mitternacht.toInstant().toEpochMilli(), "isots", ISO.format(mitternacht));
            Element fb = find(seed, "firebase", null, null);
            if (fb != null) copy(f, fb);
        }
        copy(f, ma);
        Element v = null;
        for (Element s : children(seed, "vorschau"))
            if (s.getAttribute("cin").equals(cin) && s.getAttribute("tag").equals(tag == 0 ? "" : "" + tag)) v = s;
        v = v != null ? copy(f, v) : add(f, "vorschau");
        v.removeAttribute("cin");
        v.removeAttribute("tag");
        if (!v.hasAttribute("datum")) v.setAttribute("datum", datum(tag));
        return d;
    }

    static Document dienstauftrag(Element f, String cin, byte[] body) {
        Element ma = find(seed, "ma", "cin", cin);
        if (ma == null) { f.setAttribute("status", "2"); return f.getOwnerDocument(); }
        if (body.length > 0) buchungen(body, add(f, "nachrichten"), cin);
        Element s = find(seed, "da", "cin", cin);
        Element da = s != null ? copy(f, s) : add(f, "da", "daid", "da-" + ma.getAttribute("mid"));
        da.removeAttribute("cin");
        int nr = dienstNr.getOrDefault(cin, 0);
        if (nr > 0) da.setAttribute("daid", da.getAttribute("daid") + "-" + nr); // a new duty after an ended one
        daidCin.put(da.getAttribute("daid"), cin);
        Set<String> kids = new HashSet<>();
        for (Element tt : children(da, "tt")) for (Element kd : children(tt, "kd")) {
            kids.add(kd.getAttribute("kid"));
            for (Element k : kunden()) if (k.getAttribute("kid").equals(kd.getAttribute("kid"))) { tt.replaceChild(f.getOwnerDocument().importNode(k, true), kd); break; }
        }
        for (Element n : notizen) if (kids.contains(n.getAttribute("kid"))) copy(da, n);
        return f.getOwnerDocument();
    }

    /** Bookings (fmob of tb, te, de, ...): kept; services become the customer's service overview, new customers get a kid. */
    static void buchungen(byte[] body, Element nachrichten, String cin) {
        Element f = parse(body);
        if (f == null) return;
        if (cin == null) cin = daidCin.get(f.getAttribute("daid"));
        Element ma = cin == null ? null : find(seed, "ma", "cin", cin);
        ZonedDateTime mitternacht = LocalDate.now(ZONE).atStartOfDay(ZONE);
        List<String> kids = new ArrayList<>();
        for (Element b : children(f, null)) {
            if (b.getTagName().equals("tb")) {
                kids.clear();
                for (Element kd : children(b, "kd")) kids.add(kd.getAttribute("kid"));
            } else if (b.getTagName().equals("te")) {
                for (Element nk : children(b, "neukunde")) {
                    Element kd = neukunde(text(nk, "vn"), text(nk, "nn"), nk);
                    add(nachrichten, "neukunde", "uuid", text(nk, "uuid"), "kid", kd.getAttribute("kid"));
                    kids.add(kd.getAttribute("kid"));
                }
                ZonedDateTime t = mitternacht.plusSeconds(b.getAttribute("t").matches("-?\\d+") ? Long.parseLong(b.getAttribute("t")) : 0);
                for (String kid : kids) {
                    Element tp = elem("tp", "tprid", "" + (nextId++), "kid", kid, "monat", t.format(DateTimeFormatter.ofPattern("yyyyMM")),
                            "beginn", ZEIT.format(t), "mitarbeiter", name(ma));
                    for (Element le : all(children(b, "le"), children(b, "mn"))) {
                        Element e = null;
                        for (Element k : children(seed, "kataloge")) for (Element c : children(k, "katalog")) if (e == null) e = find(c, "eintrag", "id", le.getAttribute("lid"));
                        add(tp, "le", "kbz", e != null ? e.getAttribute("kbz") : le.getAttribute("lid"), "anz", str(le.getAttribute("anz"), "1"));
                    }
                    leistungen.add(tp);
                }
            } else if (b.getTagName().equals("tausche-dienst")) {
                uebernommen.add("D:" + b.getAttribute("dplid")); // swapped / taken over: no longer offered
            } else if (b.getTagName().equals("de") && cin != null) {
                dienstNr.merge(cin, 1, Integer::sum); // end of duty: the next fetch is a new duty order
            }
        }
    }

    static String notiz(String json) {
        String id = "" + (nextId++);
        Element n = elem("notiz", "ntzid", id, "kid", js(json, "kid"), "mid", js(json, "mid"), "uebergabe", "true".equals(js(json, "uebergabe")) ? "ja" : "nein",
                "dauer", js(json, "dauerMinuten"), "aufgetreten", js(json, "aufgetreten"), "typid", js(json, "ereignisid"), "subtypid", js(json, "ereignisartid"),
                "von", name(find(seed, "ma", "mid", js(json, "mid"))), "seit", str(js(json, "erstellt"), jetzt()), "abgeschlossen", "ABZUSCHLIESSEN".equals(js(json, "abgeschlossen")) ? jetzt() : js(json, "abgeschlossen"), "tour", js(json, "tourname"));
        add(n, "bemerkung").setTextContent(str(js(json, "text"), ""));
        if (js(json, "berid") != null) add(n, "bereich", "id", js(json, "berid"));
        Matcher k = Pattern.compile("\"kategorien\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (k.find()) for (String kat : k.group(1).split(",")) if (!kat.isBlank()) add(n, "kategorie", "id", kat.trim().replace("\"", ""));
        notizen.add(n);
        return id;
    }

    static String termin(String json) {
        String tid = js(json, "tid");
        if (tid == null) tid = "" + (nextId++);
        for (Element t : new ArrayList<>(termine)) if (t.getAttribute("tid").equals(tid)) termine.remove(t);
        Element t = elem("termin", "tid", tid, "mid", js(json, "mid"), "mitarbeiter", js(json, "mitarbeiter"), "erledigt", js(json, "erledigt"),
                "titel", js(json, "titel"), "beginn", js(json, "beginn"), "ende", js(json, "ende"));
        List<String> kbids = jsAll(json, "kbid");
        List<String> kids = jsAll(json, "kid");
        for (int i = 0; i < kids.size(); i++) add(t, "kb", "kid", kids.get(i), "kbid", i < kbids.size() ? kbids.get(i) : null);
        termine.add(t);
        return tid;
    }

    /** Risks, wounds, SIS, history entries, counselling: kept with their JSON; they show on the customer's info pages. */
    static String upload(String art, String idName, String json) {
        return upload(art, idName, json, "" + (nextId++));
    }

    static String upload(String art, String idName, String json, String id) {
        Element u = elem("upload", "art", art, idName, id, "kid", js(json, "kid"));
        u.setTextContent(json);
        uploads.add(u);
        return id;
    }

    static Element neukunde(String vn, String nn, Element nk) {
        Element kd = elem("kd", "kid", "" + (nextId++));
        add(kd, "vn").setTextContent(str(vn, ""));
        add(kd, "nn").setTextContent(str(nn, ""));
        if (nk != null) for (String[] m : new String[][]{{"adresse", "strasse"}, {"geburtstag", "geburtstag"}, {"pflegegrad", "pflegegrad"}, {"krankenkasse", "krankenkasse"}})
            if (text(nk, m[0]) != null) add(kd, m[1]).setTextContent(text(nk, m[0]));
        neukunden.add(kd);
        return kd;
    }

    static Document seite(Element f, String function, String kid) {
        Element s = find(seed, "seite", "function", function);
        Element seite = s != null ? copy(f, s) : add(f, "seite", "titel", function);
        seite.removeAttribute("function");
        Element gesendet = elem("item", "name", "Vom Gerät übermittelt");
        for (Element e : all(notizen, uploads)) if (e.getAttribute("kid").equals(kid)) {
            Element i = add(gesendet, "item", "name", (e.getTagName().equals("notiz") ? "Notiz " + e.getAttribute("ntzid") : e.getAttribute("art"))
                    + (e.hasAttribute("abgeschlossen") ? " (abgeschlossen)" : ""));
            String c = e.getTextContent(); // the JSON (or BMP XML) as sent; its text field when it has one
            add(i, "label").setTextContent(e.getTagName().equals("notiz") ? text(e, "bemerkung") : str(js(c, "text"), js(c, "bemerkung"), js(c, "beschreibung"), js(c, "titel"), js(c, "lokalisation"), c));
        }
        if (gesendet.hasChildNodes()) seite.appendChild(f.getOwnerDocument().importNode(gesendet, true));
        return f.getOwnerDocument();
    }

    static Document wundfotos(Element f, Map<String, String> q) {
        for (Element foto : fotos)
            if (foto.getAttribute("kid").equals(q.get("kid")) && (q.get("wid") == null || q.get("wid").equals(foto.getAttribute("wid")))) copy(f, foto);
        return f.getOwnerDocument();
    }

    static String massnahmenplanung(String kid, String json) {
        String manplid = js(json, "manplid") != null ? js(json, "manplid") : "" + (nextId++);
        StringBuilder ids = new StringBuilder();
        int a = json.indexOf("\"massnahmen\"");
        a = a < 0 ? -1 : json.indexOf('[', a);
        for (int i = a + 1, depth = 0, start = -1; a >= 0 && i < json.length() && depth >= 0; i++) {
            char c = json.charAt(i);
            if (c == '"') { while (json.charAt(++i) != '"') if (json.charAt(i) == '\\') i++; }
            else if (c == '{' && depth++ == 0) start = i;
            else if (c == '}' && --depth == 0) {
                String manid = js(json.substring(start, i + 1), "manid");
                ids.append(ids.length() > 0 ? "," : "").append("{\"manid\":").append(manid != null ? manid : "" + (nextId++)).append('}');
            } else if (c == ']' && depth == 0) break;
        }
        upload("massnahmenplanung", "manplid", json, manplid);
        uploads.get(uploads.size() - 1).setAttribute("kid", kid);
        return "{\"manplid\":" + manplid + ",\"massnahmen\":[" + ids + "]}";
    }

    /**
     * An unsigned custom token (alg none) with the claims FirebaseToken.parseClaim reads; three parts (it splits on
     * '.'), Base64 in the standard alphabet (it decodes with android.util.Base64.DEFAULT, which refuses '-' and '_').
     */
    static String firebasetoken(String cin) {
        Element ma = find(seed, "ma", "cin", cin);
        String mid = ma == null ? "" : ma.getAttribute("mid");
        String pd = seed.getAttribute("pflegedienst");
        Base64.Encoder b = Base64.getEncoder();
        String claims = "{\"modus\":\"dev\",\"fbprod\":false,\"mid\":\"" + mid + "\",\"pflegedienst\":\"" + pd + "\",\"norlania_exp\":"
                + (System.currentTimeMillis() / 1000 + 86400) + "}";
        return b.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes()) + "."
                + b.encodeToString(("{\"uid\":\"" + mid + "\",\"claims\":" + claims + "}").getBytes(StandardCharsets.UTF_8)) + "."
                + b.encodeToString("unsigned".getBytes());
    }

    // ------------------------------------------------------------------ helpers

    static List<Element> kunden() { return all(children(find(seed, "kunden", null, null), "kd"), neukunden); }

    static char buchstabe(Element kd) {
        String nn = text(kd, "nn");
        if (nn == null || nn.isEmpty()) return 'a';
        char c = Character.toLowerCase(nn.charAt(0));
        return c == 'ä' ? 'a' : c == 'ö' ? 'o' : c == 'ü' ? 'u' : c;
    }

    static boolean bereichPasst(Element n, String berid) {
        return berid == null || find(n, "bereich", "id", berid) != null;
    }

    static String name(Element ma) { return ma == null ? null : (ma.getAttribute("vn") + " " + ma.getAttribute("nn")).trim(); }

    static String jetzt() { return ISO.format(ZonedDateTime.now(ZONE).withNano(0)); }

    static String datum(int tag) {
        LocalDate d = LocalDate.now(ZONE).plusDays(tag);
        return d.getDayOfMonth() + "." + d.getMonthValue() + ".";
    }

    static String str(String... v) {
        for (String s : v) if (s != null && !s.isEmpty()) return s;
        return null;
    }

    /** A flat JSON value (string, number, boolean) by key; Gson's \\u escapes are undone. */
    static String js(String json, String key) {
        List<String> l = jsAll(json, key);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<String> jsAll(String json, String key) {
        List<String> r = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\]\\s]+)").matcher(json);
        while (m.find()) {
            if (m.group(2) != null) {
                Matcher u = Pattern.compile("\\\\(u([0-9a-fA-F]{4})|.)").matcher(m.group(2));
                StringBuilder sb = new StringBuilder();
                while (u.find()) {
                    String e = u.group(1);
                    u.appendReplacement(sb, Matcher.quoteReplacement(u.group(2) != null ? "" + (char) Integer.parseInt(u.group(2), 16)
                            : e.equals("n") ? "\n" : e.equals("t") ? "\t" : e.equals("r") ? "\r" : e));
                }
                u.appendTail(sb);
                r.add(sb.toString().isEmpty() ? null : sb.toString());
            } else r.add("null".equals(m.group(1)) ? null : m.group(1));
        }
        return r;
    }

    static Document newDoc() {
        try { return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Element parse(byte[] xml) {
        try { return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement(); }
        catch (Exception e) { System.out.println("  (body is no XML: " + e.getMessage() + ")"); return null; }
    }

    static byte[] bytes(Document d) throws Exception {
        d.setXmlStandalone(true);
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(d), new StreamResult(out));
        return out.toByteArray();
    }

    static Element elem(String name, String... kv) {
        Element e = store.createElement(name);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null && !kv[i + 1].isEmpty()) e.setAttribute(kv[i], kv[i + 1]);
        return e;
    }

    static Element add(Element parent, String name, String... kv) {
        Element e = parent.getOwnerDocument().createElement(name);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null && !kv[i + 1].isEmpty()) e.setAttribute(kv[i], kv[i + 1]);
        parent.appendChild(e);
        return e;
    }

    static Element copy(Element parent, Element src) {
        return (Element) parent.appendChild(parent.getOwnerDocument().importNode(src, true));
    }

    static Element copyOr(Element parent, Element src, String name) {
        return src != null ? copy(parent, src) : add(parent, name);
    }

    /** Direct child elements (all when name is null). */
    static List<Element> children(Element p, String name) {
        List<Element> r = new ArrayList<>();
        if (p != null) for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) r.add((Element) n);
        return r;
    }

    /** The first direct child of that name whose attribute has that value (any when attr is null). */
    static Element find(Element p, String name, String attr, String value) {
        for (Element e : children(p, name)) if (attr == null || (value != null && value.equals(e.getAttribute(attr)))) return e;
        return null;
    }

    static String text(Element p, String name) {
        Element e = find(p, name, null, null);
        return e == null ? null : e.getTextContent();
    }

    @SafeVarargs
    static List<Element> all(List<Element>... lists) {
        List<Element> r = new ArrayList<>();
        for (List<Element> l : lists) r.addAll(l);
        return r;
    }

    /** A one-page PDF with one line of text. */
    static byte[] pdf(String line) {
        String s = "BT /F1 14 Tf 50 780 Td (" + line.replaceAll("[()\\\\]", " ") + ") Tj ET";
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offs = new ArrayList<>();
        for (int i = 0; i < obj.length; i++) { offs.add(pdf.length()); pdf.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n"); }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A plain PNG of one colour (a placeholder picture). */
    static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small black and white checkerboard PNG (the "Mein Norlania" QR code image). */
    static byte[] png() throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0) ? 0x000000 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

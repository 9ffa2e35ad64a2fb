/*
 * Turns the backend service calls into HTTP requests against two servers. Downloads run from
 * transferDocument through transferDocumentChecked and transferData into transferAsOutputStream,
 * which calls sendGet and hands the buffered body to XmlToObjectParser. Uploads run from
 * postWithoutAck, postWithAckText or postWithFlags into postData, which calls sendPost. Both
 * low-level paths share the session set in initialize: they attach stored request acks, save the
 * server's new ack, delete the acks they sent, flush statistics and store a sample for counted
 * failures. Public methods mostly rewrap parser and JSON errors as HttpException, and many call
 * throttle first.
 */
package de.norlania.f3.io;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.BackendNachrichtenHalter;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.DeviceRegistrationContainer;
import de.norlania.f3.models.DienstResponse;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.FcmResponse;
import de.norlania.f3.models.GeplanteTaetigkeitContainer;
import de.norlania.f3.models.GnuCodeContainer;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.KundenContainer;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.PhotoNotification;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.NachrichtenContainer;
import de.norlania.f3.models.NachrichtenHalter;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.ParseLeistungssuebersichtResult;
import de.norlania.f3.models.ParseTerminResult;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.PlanningIdContainer;
import de.norlania.f3.models.RegistrierungQrCodeConfData;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.UebertragePflegeberatungResult;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.WundFotoNachrichten;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.StatisticsSample;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import app.core.AppSettings;
import app.helpers.BookingQueueProxy.BookingQueue;
import app.helpers.HttpDownloader;
import app.helpers.StatisticsCollector;
import infra.core.device.Platform;
import app.policy.AndroidDevice;
import net.dorraro.Services;
import app.log.LogScope;
import app.log.Logger;
import app.http.ConnectTimeoutException;
import app.http.HttpClient;
import app.http.HttpClient.HttpRequest;
import app.http.HttpConfig;
import app.http.HttpConnection;
import app.http.HttpException;
import app.http.HttpProtocolException;
import app.http.HttpResponseException;
import app.http.HttpStatusException;
import app.http.RequestResult;
import app.util.ErrorManager;
import app.util.ValueUtils;
import de.norlania.f3.io.xml.StringCharReader;
import de.norlania.f3.io.xml.XmlElement;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Client for the backend server. It uses two senders: plainSender targets
 * HttpConfig.getNorlaniaUrlHttps(), and the static secureSender targets the tacheles URL or the host from
 * a registration QR code. initialize must run before any request, because the senders, the base
 * headers and the session are only set there. Every request through postData or
 * transferAsOutputStream carries up to three pending request acks and the statistics headers.
 */
public final class DefaultNorlaniaCommunicator implements BackendService {

  /**
   * Static, so the sender built by the most recent initialize call on any instance serves tacheles
   * and QR-code requests for all instances; plainSender, by contrast, belongs to each instance.
   */
  private static HttpClient secureSender;

  /**
   * The endpoints in this block are static final, so any Config value in their constructor
   * arguments is read once, when the class is initialised, and later changes to that setting do
   * not reach them. The five-argument form passes null first and then three flags. postData does
   * not send these objects as they are: it derives the request it sends with withUrl, passing
   * either the Norlania HTTPS base URL or the host and Pflegedienst from a QR code.
   */
  private static final HttpRequest registrierungEndpoint = new HttpRequest(null, "/mobil/registrierung", true, true,
      false);

  private static final HttpRequest ttUebernehmenAuswahlEndpoint = new HttpRequest("/mobil/tt-uebernehmen-auswahl");

  private static final HttpRequest speichereBildEndpoint = new HttpRequest("/mobil/speichere-bild");

  private static final HttpRequest wundeAnlegenEndpoint = new HttpRequest(null, "/mobil/wunde-anlegen", false, true,
      false);

  private static final HttpRequest wundeAbschliessenEndpoint = new HttpRequest(null, "/mobil/wunde-abschliessen",
      false, true, false);

  private static final HttpRequest risikoAnlegenEndpoint = new HttpRequest(null, "/mobil/risiko-anlegen", false, true,
      false);

  private static final HttpRequest risikoAbschliessenEndpoint = new HttpRequest(null, "/mobil/risiko-abschliessen",
      false, true, false);

  private static final HttpRequest notizAbschliessenEndpoint = new HttpRequest(null, "/mobil/notiz-abschliessen",
      false, true, false);

  private static final HttpRequest verlaufseintragEndpoint = new HttpRequest(null, "/mobil/verlaufseintrag", false,
      true, false);

  private static final HttpRequest verarbeiteSisEndpoint = new HttpRequest("/mobil/verarbeite-sis");

  /**
   * The second argument is the negated transferBookingsOnRoaming setting, fixed at class load.
   * uebertrageBuchungen builds its own request with the same expression, and there the setting is
   * read again on every call.
   */
  private static final HttpRequest verarbeiteMediplanEndpoint = new HttpRequest("/mobil/verarbeite-mediplan",
      !Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));

  private static final HttpRequest speichereMediplanEndpoint = new HttpRequest("/mobil/speichere-mediplan",
      !Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));

  private static final HttpRequest loescheMediplanEndpoint = new HttpRequest("/mobil/loesche-mediplan");

  private static final HttpRequest notizAnlegenEndpoint = new HttpRequest(null, "/mobil/notiz-anlegen", false, true,
      false);

  private static final HttpRequest verarbeiteTerminEndpoint = new HttpRequest("/mobil/verarbeite-termin");

  private static final HttpRequest neukundeAnlegenEndpoint = new HttpRequest("/mobil/neukunde-anlegen");

  private static final HttpRequest pflegeberatungPdfEndpoint = new HttpRequest("/mobil/pflegeberatung-pdf",
      !Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));

  /**
   * Created in initialize from plainCrypto and used for every request that goes to the Norlania
   * HTTPS URL rather than to the tacheles host or a QR-code host.
   */
  private HttpClient plainSender;

  /**
   * Built in initialize from the customer-server encryption setting and the raw encryption_pass
   * resource.
   */
  private HttpConfig plainCrypto;

  /**
   * Built in initialize from the tacheles encryption setting and the same raw resource as
   * plainCrypto, so the two configurations differ only in the encryption flag that is read.
   */
  private HttpConfig secureCrypto;

  /**
   * Base header pairs set by initialize. buildHeaders copies them first into each header array,
   * ahead of the device, User-Agent, Authorization and statistics headers.
   */
  private String[][] headers;

  /**
   * Source of the stored request acks, the logged-in employee, the session token and id, and the
   * store for statistics samples; it is assigned last in initialize.
   */
  private CupboardDao session;

  /**
   * When true, the next request clears Platform.cache() once before it sends, and
   * checkFirstNetworkAccess then sets it back to false.
   */
  private boolean pendingCacheReset = false;

  private void appendGnuHeader(String[][] headers) {
    String gnu = Config.getStringWithDefault(AndroidDevice.gnuSetting);
    if (!"".equals(gnu)) {
      if (headers == null) {
        headers = new String[0][];
      }
      // Header "GNU" ergänzen...
      String[][] newHeaders = new String[headers.length + 1][];
      System.arraycopy(headers, 0, newHeaders, 0, headers.length);
      newHeaders[newHeaders.length - 1] = new String[]{"GNU", gnu};
    }
  }

  /**
   * Fügt den Parameter nur dann dem Hashtable hinzu, wenn er nicht leer ist
   * <p>
   * bekommt der Wert einen nicht erlaubten NULL-wert übergeben, dann wird eine
   * HttpException geschmissen
   * </p>
   */
  private void putRequiredParam(String callerName, Hashtable<String, String> headerVars, String varName, String value,
      boolean thrownOnNull) throws HttpException {
    // An empty string counts as missing, the same as null. Example: varName "kid" with value ""
    // and thrownOnNull true logs "kid darf nicht NULL sein!" and throws; with thrownOnNull false
    // the key is simply left out of headerVars, so the server receives no such header rather than
    // an empty one.
    if (value == null || value.length() == 0) {
      if (thrownOnNull) {
        String msg = varName + " darf nicht NULL sein!";
        Logger.getLogger().error(4, callerName, msg);
        throw new HttpException("Header unvollständig. " + msg);
      } else {
        return;
      }
    } else {
      headerVars.put(varName, value);
    }
  }

  /**
   * Builds the XML body for booking uploads, in this order: a declaration naming the device
   * encoding, an fmob root, the queue's booking text, the optional raw commands, the error
   * summary, and the closing tag. Example: queue id 5 with no service order id and no errors gives
   * a document whose root opens as fmob bqid="5" and which closes right after the commands.
   */
  private InputStream buildBookingDocument(BookingQueue bookingsQueue, String xmlCommands) {
    StringBuffer bookingBuffer = new StringBuffer();
    String encoding = Platform.device().getEncoding();
    bookingBuffer.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");

    String body;
    if (bookingsQueue != null) {
      bookingBuffer.append("<fmob bqid=\"" + bookingsQueue.queueId + "\"");
      BackendId daId = bookingsQueue.serviceOrderId;
      // The daid attribute is written only when the service order id exists and its value is not
      // empty.
      if (daId != null && daId.get().isEmpty() == false) {
        bookingBuffer.append(" daid=\"" + bookingsQueue.serviceOrderId.get() + "\"");
      }
      bookingBuffer.append(">");
      body = bookingsQueue.getBookingText();
    } else {
      // Without a queue the root is written bare, so a document can carry commands alone, as
      // getDienstauftrag and uebertrageBuchungen do when the queue is null.
      body = "<fmob>";
    }
    bookingBuffer.append(body);

    if (xmlCommands != null) {
      bookingBuffer.append(xmlCommands);
    }
    // The error summary comes after the commands. It is an empty string when ErrorManager holds no
    // errors, so the closing tag still follows directly.
    bookingBuffer.append(buildErrorSummary());
    bookingBuffer.append("</fmob>");

    // The bytes have to match the encoding named in the declaration. If the JVM does not support
    // that encoding, the error is logged and the text is encoded with the platform default charset
    // instead.
    try {
      InputStream document = new ByteArrayInputStream(bookingBuffer.toString().getBytes(encoding));
      return document;
    } catch (UnsupportedEncodingException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.erstelleBuchungsdokument",
          "UnsupportedEncodingException: " + encoding + " not supported!");
    }
    InputStream document = new ByteArrayInputStream(bookingBuffer.toString().getBytes());
    return document;
  }

  /**
   * Baut die Fehlerinformation als XML-String zusammen
   * <p>
   * Wenn keine Fehler vorhanden sind, dann wird ein leerer String
   * zurück gegeben
   * </p>
   */
  private String buildErrorSummary() {
    if (ErrorManager.getFatalCount() == 0 && ErrorManager.getErrorCount() == 0) {
      return "";
    }
    // Example: 2 errors and 1 fatal give msg, then err with 2, errlog with 1, then the last error
    // log text, then the closing msg. With 0 fatal and 3 errors the log text is omitted and only
    // the two counts are written.
    StringBuffer errorBuffer = new StringBuffer();
    errorBuffer.append("<msg>");
    errorBuffer.append("<err>");
    errorBuffer.append("" + ErrorManager.getErrorCount());
    errorBuffer.append("</err>");
    errorBuffer.append("<errlog>");
    errorBuffer.append("" + ErrorManager.getFatalCount());
    errorBuffer.append("</errlog>");
    if (ErrorManager.getFatalCount() > 0) {
      errorBuffer.append(ErrorManager.getLastErrorLog());
    }
    errorBuffer.append("</msg>");
    return errorBuffer.toString();
  }

  /**
   * Liefert höchstens die ersten drei offenen Request-Acks.
   */
  private List<RequestACKNorlania2> pendingAcks() {
    // The cap limits each request to three acks; any further stored acks remain in the session and
    // are picked up by later requests once the first ones are deleted. Example: five stored acks
    // give the first three. The result of subList is a view on the list returned by the session,
    // not a separate copy.
    List<RequestACKNorlania2> acks = session.listRequestAcks();
    if (acks.size() > 3) {
      List<RequestACKNorlania2> result = acks.subList(0, 3);
      return result;
    } else {
      return acks;
    }
  }

  /**
   * Chooses the bearer token. A logged-in employee with a non-empty CIN gets the session token for
   * that CIN; an employee without a CIN gets null; with no employee the plain session id is used.
   * A null token means buildHeaders adds no Authorization header.
   */
  private String resolveToken() {
    Mitarbeiter mitarbeiter = session.getMitarbeiter();
    if (mitarbeiter != null) {
      String cin = mitarbeiter.getCin();
      if (ValueUtils.nullIfEmpty(cin) != null) {
        return session.getSessionToken(cin);
      }
      // Keine CIN - kein Token.
      return null;
    } else {
      // Kein angemeldeter User - Dann nehmen wir die Session-ID.
      return session.getSessionId();
    }
  }

  /**
   * The base headers from initialize come first. Device headers are added only when their value is
   * neither empty nor "n/a". Statistics entries are appended as "X-Norlania-Stat-" plus the key, and
   * both key and value are cast to String.
   */
  private String[][] buildHeaders(StatisticsCollector sc, String token) {
    // Starts from the base pairs set by initialize, so this relies on initialize having run.
    HttpHeaders header = new HttpHeaders(this.headers);
    addHeaderIfPresent(header, "X-Norlania-IMEI", Config.getStringWithDefault(AndroidDevice.imeiSetting));
    addHeaderIfPresent(header, "X-Norlania-Android-ID", Config.getStringWithDefault(AndroidDevice.androidIdSetting));
    addHeaderIfPresent(header, "X-Norlania-GNU", Config.getStringWithDefault(AndroidDevice.gnuSetting));
    addHeaderIfPresent(header, "X-Norlania-Name", Config.getStringWithDefault(AndroidDevice.nameSetting));

    String gnu = Config.getStringWithDefault(AndroidDevice.gnuSetting);
    // This value always has text around gnu, so User-Agent is always sent. Example: with an empty
    // GNU setting, the value is "norlania/; (App-Type: norlania)".
    addHeaderIfPresent(header, "User-Agent", "norlania/" + gnu + "; (App-Type: norlania)");

    // A non-null token always produces a non-empty value that is not "n/a", so addHeaderIfPresent
    // never drops the Authorization header once a token exists.
    if (token != null) {
      addHeaderIfPresent(header, "Authorization", "Bearer " + token);
    }

    // Statistics headers come last and are appended directly, without the empty and "n/a" filter,
    // so even an empty statistic value is sent. sc is null when there is no session, and then no
    // statistics headers are added.
    if (sc != null) {
      for (Map.Entry<String, String> entry : sc.snapshot().entrySet()) {
        header.append("X-Norlania-Stat-" + entry.getKey(), entry.getValue());
      }
    }

    return header.toPairArray();
  }

  private void addHeaderIfPresent(HttpHeaders header, String key, String value) {
    // Drops empty and "n/a" values; for example an IMEI setting of "n/a" sends no X-Norlania-IMEI
    // header. value must not be null, because isEmpty is called on it.
    if (value.isEmpty() == false && value.equals("n/a") == false) {
      header.append(key, value);
    }
  }

  @SneakyThrows
  private PhoneContactList holeTkListe(String function, String[][] headers) {
    // Fetches a phone contact list from the Norlania server with the info page timeout and without
    // a bearer token. A parser error is logged and rethrown as HttpException, which @SneakyThrows
    // lets leave this method even though it declares no exceptions.
    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);
    try {
      return XmlToObjectParser.parseTkListe(transferDocument(function, null, headers, timeOut, false));
    } catch (ServiceException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.holeTkListe",
          "InvalidXmlDocumentException: " + e.getMessage());
      throw new HttpException("DefaultNorlaniaCommunicator.holeTkListe: " + e.getMessage());
    }
  }

  /**
   * Lädt <tt>/mobil/werwannwo/function</tt> mit Login-Token; das Ergebnis muss ein XML-Dokument sein.
   *
   * @param function der Pfad unterhalb von /mobil/werwannwo/
   * @param headers eventuell zusätzlich benötigte Parameter
   */
  private NachrichtenQuelle transferWerWannWo(String function, String[][] headers) throws HttpException {
    // Uses the info page timeout, the plain sender and the resolved token. The error message lists
    // the headers through Arrays.deepToString, for example [[kid, 42]], so the failing request can
    // be identified in logs.
    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);
    try {
      XmlElement document = transferDocument("/mobil/werwannwo/" + function, resolveToken(), headers, timeOut, false);
      NachrichtenQuelle doc = XmlToObjectParser.parseSeite(document);
      return doc;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.uebertrageWerWannWo(" + Arrays.deepToString(headers)
          + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  /**
   * Dokument mit dem Wurzelknoten <tt>fmob</tt>?
   *
   * @throws ServiceException wenn der Knoten fehlt
   */
  private void validateDocument(XmlElement document) throws ServiceException {
    Logger.getLogger().trace(4, "DefaultNorlaniaCommunicator.isValidNorlaniaXmlDocument", "<<called>>");
    // hasChild is asked of the parsed result, so the fmob element has to be a direct child of what
    // parseStream returns, not a deeper descendant.
    if (document.hasChild("fmob") == false) {
      throw new ServiceException("Node 'fmob' not found!");
    }
  }

  /**
   * Lädt <tt>path</tt> vom Server und liefert das geprüfte XML-Dokument.
   *
   * @param path der Pfad auf dem Server
   * @param headers ein <code>String[][]</code>-Objekt, welches die Header-Schlüssel-Wert-Paare enthält.
   */
  private XmlElement transferDocument(String path, String bearer, String[][] headers, int timeOut, boolean secure)
      throws HttpException {
    // Downloads made through this helper always pass true for both the post and the gzip flags;
    // only the sender choice, token, headers and timeout vary.
    return transferDocumentChecked(path, bearer, headers, timeOut, secure, true, true);
  }

  private XmlElement transferDocumentChecked(String path, String bearer, String[][] headers, int timeOut,
      boolean secure, boolean post, boolean gzip) throws HttpException {
    // The whole body is buffered, parsed and checked for fmob. HttpException is a subtype of
    // IOException, so a transfer failure reaches the IOException branch and is rewrapped with an
    // "IOException." message. HttpStatusException is caught first and rethrown unchanged, which
    // keeps its statusCode readable for callers such as deregistriereGeraetPlayStore.
    try {
      ByteArrayOutputStream data = transferData(path, bearer, headers, timeOut, secure, post, gzip);
      XmlElement document = XmlToObjectParser.parseStream(new ByteArrayInputStream(data.toByteArray()));
      validateDocument(document);
      return document;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.transferDataAsString: " + "InvalidXmlDocumentException. "
          + e.getMessage());
    } catch (HttpStatusException e) {
      throw e;
    } catch (IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.transferDataAsString: " + "IOException. " + e.getMessage());
    }
  }

  /**
   * Der angegebene Pfad wird heruntergeladen und als OutputStream zurückgegeben.
   *
   * @param path der Pfad, unter dem die Informationen zu erhalten sind
   * @param headers zusätzliche Informationen, die eventuell benötigt werden
   * @throws HttpException wenn das Dokument die Maximalgröße überschreitet
   */
  private ByteArrayOutputStream transferData(String path, String token, String[][] headers, int timeOut,
      boolean useTcpConn, boolean post, boolean gzip) throws HttpException {
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.transferDataAsOutputstream", "Funktion = " + path);
    ByteArrayOutputStream baos;
    // useTcpConn selects the static secure sender with the tacheles base URL; otherwise the
    // per-instance plain sender with the Norlania HTTPS URL is used. In both cases path is
    // appended to the base URL here, and the caller's post and gzip flags go into the request.
    if (useTcpConn) {
      String url = HttpConfig.getTachelesUrl() + path;
      HttpRequest tachelesRequest = new HttpRequest(null, url, false, post, gzip);
      baos = transferAsOutputStream(tachelesRequest, secureSender, token, headers, timeOut);
    } else {
      String url = HttpConfig.getNorlaniaUrlHttps() + path;
      HttpRequest serverRequest = new HttpRequest(null, url, false, post, gzip);
      baos = transferAsOutputStream(serverRequest, plainSender, token, headers, timeOut);
    }
    // The limit is checked only after the whole body has been buffered. Example: with a maximum of
    // 1000 bytes, a 1001-byte body throws an HttpException and the data is discarded; exactly 1000
    // bytes passes.
    int docSize = baos.size();
    int maxDocSize = Config.getIntValueWithDefault(HttpConfig.maximumDocumentSize);
    if (docSize > maxDocSize) {
      throw new HttpException("DefaultNorlaniaCommunicator.transferDataAsString: Received document exceeds "
          + "maximum size: " + docSize + " Bytes");
    }
    return baos;
  }

  // Wartet die vom Gerät vorgegebene Zeit vor einem Request ab.
  private void throttle() {
    // Waits for the device's request delay so that calls are spaced out. An interrupt ends the
    // wait early; its stack trace is printed and the request goes ahead.
    try {
      Thread.sleep(Platform.device().getRequestDelay());
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Führt einen POST durch und gibt die geprüfte Antwort als XmlElement zurück.
   */
  private XmlElement postWithoutAck(HttpRequest httpRequest, String token,
      String[][] headers, final InputStream document, int timeoutInMillis, RegistrierungQrCodeConfData konf)
      throws HttpException {
    // text=false and validate=true, so the reply must parse as XML and contain fmob. No expected
    // value is passed to the sender.
    return postData(httpRequest, token, headers, document, timeoutInMillis, konf, false, true, null);
  }

  /**
   * Führt einen POST mit zusätzlicher Angabe an den Sender durch und gibt die geprüfte Antwort als XmlElement zurück.
   */
  private XmlElement postWithAckText(HttpRequest httpRequest, String token,
      String[][] headers, final InputStream document, int timeoutInMillis, RegistrierungQrCodeConfData konf,
      String expected) throws HttpException {
    // Applies the same checks as postWithoutAck, but forwards expected as the last sendPost
    // argument. postData passes it only to the plain sender; the QR-code path sends null there.
    return postData(httpRequest, token, headers, document, timeoutInMillis, konf, false, true, expected);
  }

  private XmlElement postWithFlags(HttpRequest httpRequest, String token,
      String[][] headers, final InputStream document, int timeoutInMillis, RegistrierungQrCodeConfData konf,
      boolean text, boolean validate) throws HttpException {
    // Lets the caller skip XML parsing (text) or the fmob check (validate). The JSON endpoints use
    // text=true and validate=false and then read the body with text().
    return postData(httpRequest, token, headers, document, timeoutInMillis, konf, text, validate, null);
  }

  /**
   * Führt einen POST durch und gibt die Antwort als XmlElement zurück.
   */
  @SneakyThrows
  private XmlElement postData(HttpRequest httpRequest, String token,
      String[][] headers, final InputStream document, int timeoutInMillis, RegistrierungQrCodeConfData konf,
      boolean text, boolean validate, String expected) throws HttpException {
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.postData", "Funktion = " + httpRequest.query);
    // Runs any pending cache reset before this request touches the network.
    checkFirstNetworkAccess();

    // sc stays null without a session; then no statistics headers are built and neither flush
    // runs.
    StatisticsCollector sc = null;
    if (session != null) {
      sc = new StatisticsCollector(session);
    }
    // The ack list and the headers are fixed before sending. The same acks are deleted only after
    // sendPost returns normally, so acks offered with a failed request stay stored and are offered
    // again by the next request.
    List<RequestACKNorlania2> acks = pendingAcks();
    String[][] header = buildHeaders(sc, token);

    appendGnuHeader(headers);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      try {
        if (konf != null) {
          HttpRequest url = httpRequest.withUrl("https://" + konf.getHost() + "/" + konf.getPflegedienst());
          long uptime = Services.getClock().currentTimeMillis();
          secureSender.sendPost(url, uptime, acks, header, headers, document, baos, timeoutInMillis, null);

        } else {
          HttpRequest url = httpRequest.withUrl(HttpConfig.getNorlaniaUrlHttps());
          long uptime = Services.getClock().currentTimeMillis();
          plainSender.sendPost(url, uptime, acks, header, headers, document, baos, timeoutInMillis, expected);

        }
        // The result is read from the same sender that sent. A non-null result is stored as a new
        // ack, which the next requests then carry to the server.
        RequestResult result = null;
        if (konf != null) {
          result = secureSender.getResult();
        } else {
          result = plainSender.getResult();
        }
        if (result != null) {
          session.saveRequestAck(new RequestACKNorlania2(result));
        }

        for (RequestACKNorlania2 ack : acks) {
          session.deleteRequestAck(ack.srvseqnr());
        }

        // flush(true) marks success; the finally block below also calls flush(false), on success
        // and on failure alike.
        if (sc != null) {
          sc.flush(true);
        }

        // Applies the same limit as transferData. An oversized reply throws a plain HttpException
        // inside the try, which the HttpException branch below catches, counts as a failed attempt
        // and replaces with the "Kein Netz." exception.
        int docSize = baos.size();
        int maxDocSize = Config.getIntValueWithDefault(HttpConfig.maximumDocumentSize);
        if (docSize > maxDocSize) {
          throw new HttpException("DefaultNorlaniaCommunicator.postData: " + "Received document exceeds "
              + "maximum size: " + docSize + " Bytes");
        }

        // There are three result modes. text wraps the raw body, decoded as UTF-8, in a TEXT
        // element for the JSON callers; validate false parses without the fmob check; otherwise
        // the reply is parsed and must contain fmob.
        if (text == true) {
          return new XmlElement(XmlElement.TEXT, null, baos.toString(StandardCharsets.UTF_8.name()));
        } else if (validate == false) {
          XmlElement xmlDoc = XmlToObjectParser.parseStream(new ByteArrayInputStream(baos.toByteArray()));
          return xmlDoc;
        } else {
          XmlElement xmlDoc = XmlToObjectParser.parseStream(new ByteArrayInputStream(baos.toByteArray()));
          validateDocument(xmlDoc);

          return xmlDoc;
        }
      } catch (HttpResponseException e) {
        // HttpResponseException is counted as a failed attempt and rethrown as it is.
        // HttpProtocolException, just below, is rethrown without being counted.
        Logger.getLogger().errorFormat(3, "DefaultNorlaniaCommunicator.postData", "%s", e);
        recordFailedAttempt();
        throw e;
      } catch (HttpProtocolException e) {
        Logger.getLogger()
            .warn(7, "DefaultNorlaniaCommunicator.postData", "TransmissionNotAllowedException: " + e.getMessage());
        throw e;
      } catch (HttpException e) {
        // Any other HttpException, a connect timeout or an IOException is counted and then
        // swallowed. A ServiceException is swallowed without being counted. All of these end in
        // the "Kein Netz." exception after the finally block, and the original message then
        // survives only in the log.
        Logger.getLogger().errorFormat(3, "DefaultNorlaniaCommunicator.postData", "%s", e);
        recordFailedAttempt();
      } catch (ConnectTimeoutException toe) {
        Logger.getLogger().warnFormat(3, "DefaultNorlaniaCommunicator.postData", "TimeOut=%s, TimeoutException: %s",
            "" + timeoutInMillis, toe);
        recordFailedAttempt();
      } catch (IOException ioe) {
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.postData", "IOException: " + ioe.getMessage());
        recordFailedAttempt();
      } catch (ServiceException e) {
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.postData",
            "InvalidXmlDocumentException: " + e.getMessage());
      }
    } finally {
      if (sc != null) {
        sc.flush(false);
      }
    }
    // Reached only after a swallowed failure; each successful mode returns earlier.
    throw new HttpException("DefaultNorlaniaCommunicator.postData: " + "Kein Netz.");
  }

  private void checkFirstNetworkAccess() {
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.prüfeErsterNetzzugriff", "<<called>>");
    // Clears the cache at most once each time the flag is set. The flag is reset right after
    // clearing, so following requests skip this step.
    if (pendingCacheReset) {
      Platform.cache().clear();
      pendingCacheReset = false;
    }
  }

  private void recordFailedAttempt() {
    // Stores one sample per counted failure. postData and transferAsOutputStream call this for
    // connection and timeout failures but not for HttpProtocolException, HttpStatusException or
    // ServiceException.
    StatisticsSample sample = new StatisticsSample("Http-Fehlversuche", "Fehlversuch");
    session.saveStatisticsSamples(new StatisticsSample[]{sample});
  }

  /**
   * Führt einen GET mit <tt>sender</tt> durch und liefert die Antwort als Stream.
   */
  @SneakyThrows
  private ByteArrayOutputStream transferAsOutputStream(HttpRequest request, HttpClient sender,
      String token, String[][] headers, int timeOut) {
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.transferDataAsOutputStream", "Funktion = " + request.query);
    checkFirstNetworkAccess();

    // The bookkeeping matches postData: no statistics without a session, at most three acks, and
    // headers built before the call.
    StatisticsCollector sc = session == null ? null : new StatisticsCollector(session);
    List<RequestACKNorlania2> acks = pendingAcks();
    String[][] header = buildHeaders(sc, token);

    appendGnuHeader(headers);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      try {

        // Unlike postData, the request is sent as given, with no withUrl and no size check here.
        // transferData adds the size check for its callers, while holeWundfoto receives the raw
        // body without it.
        long uptime = Services.getClock().currentTimeMillis();
        sender.sendGet(request, uptime, acks, header, headers, baos, timeOut);
        RequestResult result = sender.getResult();
        if (result != null) {
          this.session.saveRequestAck(new RequestACKNorlania2(result));
        }

        for (RequestACKNorlania2 ack : acks) {
          this.session.deleteRequestAck(ack.srvseqnr());
        }

        if (sc != null) {
          sc.flush(true);
        }
        return baos;
      } catch (HttpResponseException e) {
        // HttpResponseException is counted and rethrown; HttpProtocolException and
        // HttpStatusException are rethrown uncounted, so callers can inspect the status. A
        // remaining HttpException or a timeout is counted and swallowed into the "Kein Netz."
        // exception. Any other IOException is not caught here and leaves through @SneakyThrows.
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.transferDataAsOutputStream",
            "ConnectionNotAvailableException: " + e.getMessage());
        recordFailedAttempt();
        throw e;
      } catch (HttpProtocolException e) {
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.transferDataAsOutputStream",
            "TransmissionNotAllowedException: " + e.getMessage());
        throw e;
      } catch (HttpStatusException e) {
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.transferDataAsOutputStream",
            "HttpStatusNotOkException: " + e.getMessage());
        throw e;
      } catch (HttpException me) {
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.transferDataAsOutputStream",
            "TransmissionException: " + me.getMessage());
        recordFailedAttempt();
      } catch (ConnectTimeoutException toe) {
        Logger.getLogger().warn(7, "DefaultNorlaniaCommunicator.transferDataAsOutputStream",
            "TimeoutException: " + toe.getMessage());
        recordFailedAttempt();
      }
    } finally {
      if (sc != null) {
        sc.flush(false);
      }
    }
    throw new HttpException("DefaultNorlaniaCommunicator.transferDataAsString: " + "Kein Netz.");
  }

  private static HttpRequest leistungsnachweisEndpoint(String kid, String jahrMonat) {
    // Builds a fresh relative request per call. Example: kid "42" gives
    // /mobil/kunden/42/leistungsbestaetigungen/ followed by the jahrMonat text.
    return new HttpRequest("/mobil/kunden/" + kid + "/leistungsbestaetigungen/" + jahrMonat);
  }

  private static HttpRequest massnahmenplanungEndpoint(String kid) {
    // Example: kid "42" gives /mobil/kunden/42/massnahmenplanung; postData later supplies the base
    // URL.
    return new HttpRequest("/mobil/kunden/" + kid + "/massnahmenplanung");
  }

  @SneakyThrows
  @Override
  public NachrichtenHalter deregistriereGeraetPlayStore(final String gnu) {
    final String methodName = "DefaultNorlaniaCommunicator.deregistriereGeraetPlayStore(gnu=\"" + gnu + "\")";
    final String[][] headers = new String[][]{{"gnu", gnu}};

    // Sent without throttle or token, with timeout 0 and the gnu value as the only header. A
    // transfer failure other than a status error leaves this method as the HttpException from
    // transferDocument.
    try {
      XmlElement document = transferDocument("/mobil/deregistriere-geraet", null, headers, 0, false);
      Nachrichtenempfaenger[] empfaenger = XmlToObjectParser.parseMessages(document);
      return new NachrichtenContainer(empfaenger);
    } catch (HttpStatusException e) {
      if (e.statusCode == 404) {
        // 404 werten wir hier als 'hat funktioniert'.
        Logger.getLogger()
            .info(
                4,
                methodName,
                "Datenbank/Server/URL nicht mehr verfügbar => Deregistrierung kann durchgeführt werden. "
                    + e.getMessage());
        return new NachrichtenContainer(new Nachrichtenempfaenger[0]);
      } else {
        throw new HttpException(methodName + ": HttpStatusNotOkException. " + e.getMessage());
      }
    } catch (ServiceException e) {
      throw new HttpException(methodName + ": InvalidXmlDocumentException. " + e.getMessage());
    }

  }

  @Override
  public String firebasetoken(String cin) throws HttpException {
    // The body is not parsed. post and gzip are off, and ByteArrayOutputStream.toString() decodes
    // with the platform default charset, so the text arrives exactly as the server sent it. Only
    // the size check of transferData applies.
    throttle();
    final String[][] headers = new String[][]{{"cin", cin}};
    try {
      return this.transferData("/mobil/firebasetoken", resolveToken(), headers, 0, false, false, false)
          .toString();
    } catch (IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeFirebasetoken: IOException. " + e.getMessage());
    }
  }

  @Override
  public DienstauftragContainer getDienstauftrag(String cin, BookingQueue bookingsQueue, String commands, boolean gzip)
      throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.getDienstauftrag");

    final String[][] headers = new String[][]{{"cin", cin}};

    // document stays null when there is neither a queued booking nor a command, and the POST then
    // goes out without a body. A null queue with commands still produces a bare fmob document with
    // the commands inside.
    InputStream document = null;
    if (bookingsQueue == null || bookingsQueue.isEmpty()) {
      if (commands == null || commands.isEmpty()) {
        logger.info("keine alten Buchungen und Kommandos vorhanden!");
      } else {
        document = buildBookingDocument(bookingsQueue, commands);
      }
    } else {
      document = buildBookingDocument(bookingsQueue, commands);
    }
    // The caller's gzip flag is the last HttpRequest flag; the path is relative, and postData
    // supplies the base URL.
    HttpRequest url = new HttpRequest(null, "/mobil/hole-da-norlania", false, false, gzip);
    try {
      XmlElement xmlDoc = this.postWithoutAck(url, resolveToken(), headers, document, 0, null);
      // ErrorManager is reset only after the post has succeeded, so after a failed request the
      // same error summary is included again in the next booking document.
      ErrorManager.reset();
      return XmlToObjectParser.parseDienstauftrag(xmlDoc);
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getDienstauftrag" + ": InvalidXmlDocumentException: "
          + e.getMessage());
    }
  }

  /**
   * Ermöglicht das Anfordern der Leistungskatalog-Details für einen speziellen
   * Katalog.
   */
  @Override
  public KatalogContainer getEinzelkatalog(String mehrfachKatalog, String lkidLabel, String lkid, String listViewId,
      String detailsViewId, int textViewRViewId) throws HttpException {
    throttle();
    String[][] headers;
    String path;
    // Only lk and ak are accepted. Both send the lkid argument, under the header lkid or akid
    // respectively; any other value throws before a request is made.
    if ("lk".equals(mehrfachKatalog)) {
      headers = new String[][]{{"lkid", lkid}};
      path = "/mobil/lk.xml";
    } else if ("ak".equals(mehrfachKatalog)) {
      headers = new String[][]{{"akid", lkid}};
      path = "/mobil/ak.xml";
    } else {
      throw new HttpException("Abholen von Mehrfachkatalog '" + mehrfachKatalog + "' ist nicht vorgesehen!");
    }
    try {
      XmlElement document = transferDocument(path, null, headers, 0, false);
      KatalogContainer kd = XmlToObjectParser.parseKatalog(mehrfachKatalog, lkidLabel, lkid, listViewId, detailsViewId,
          textViewRViewId, document);
      return kd;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getEinzelkatalog" + "(mehrfachkatalog=" + mehrfachKatalog
          + "; id=" + lkid + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @Override
  public KatalogeintragContainer getKatalog(String katalogart, String katalogUri) throws HttpException {
    throttle();
    // No token is sent. katalogUri goes to the server as the katalog header and is also handed to
    // the parser along with the catalogue type.
    final String[][] headers = new String[][]{{"art", katalogart}, {"katalog", katalogUri}};
    try {
      return XmlToObjectParser.parseKatalogeintraege(katalogart, transferDocument("/mobil/katfix.xml", null, headers,
          0, false), katalogUri);
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getKatalog" + "(katalog=" + katalogUri
          + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  /**
   * Holt alle Kundendatensätze eines bestimmten Startbuchstabens.
   */
  @Override
  public KundenContainer getKunden(char buchstabe) throws HttpException {
    throttle();
    // The char becomes a one-character string; for example 'M' sends buchstabe=M.
    final String[][] dynHeaders = new String[][]{{"buchstabe", "" + buchstabe}};

    try {
      return XmlToObjectParser.parseKundenContainer(transferDocument("/mobil/kdliste.xml", null, dynHeaders, 0,
          false));
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getKunden: InvalidXmlDocumentException: " + e.getMessage());
    }
  }

  @Override
  public KundenUebersichtContainer getKundenUebersicht() throws HttpException {
    throttle();

    try {
      return XmlToObjectParser.parseKundenUebersicht(transferDocument("/mobil/kd-uebersicht.xml", null, null, 0,
          false));
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getKundenUebersicht: InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  /**
   * Abfragen der Katalog-Übersicht.
   */
  @Override
  public MehrfachKatalogAntwort getMehrfachkatalogUebersicht(String mehrfachKatalog) throws HttpException {
    throttle();

    String path;
    String[][] headers = null;
    if ("lk".equals(mehrfachKatalog)) {
      // For lk, a lists-updated date that is null or shorter than two characters adds
      // keinedaten=ja. Example: "" or "x" add the header, while any two-character or longer value
      // sends no headers at all. The ak overview never sends it.
      String val = NorlaniaApp.getInstance().getConfig().getListsUpdatedDate();
      if (val == null || val.length() < 2) {
        headers = new String[][]{{"keinedaten", "ja"}};
      }
      path = "/mobil/lk-uebersicht.xml";
    } else if ("ak".equals(mehrfachKatalog)) {
      path = "/mobil/ak-uebersicht.xml";
    } else {
      throw new HttpException("Abholen von Mehrfachkatalog '" + mehrfachKatalog + "' ist nicht vorgesehen!");
    }
    try {
      XmlElement document = transferDocument(path, null, headers, 0, false);

      MehrfachKatalogAntwort kdc = XmlToObjectParser.parseKatalogUebersicht(document, mehrfachKatalog);
      return kdc;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getLeistungskatalogeUebersicht"
          + ": InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @Override
  public PhoneContactList holeAllgemeineTkListe() {
    // An empty header array; the list comes from the general phone list page, fetched through
    // holeTkListe.
    return holeTkListe("/mobil/tkliste-allg.xml", new String[0][]);
  }

  @Override
  public byte[] holeBild(BackendId fotoid) throws HttpException {
    throttle();
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.holeBild", "<<called>>");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // fotoid is mandatory: an empty id throws before any request is made. The reply comes back as
    // raw bytes after the size check in transferData, without XML parsing.
    putRequiredParam("DefaultNorlaniaCommunicator.holeBild", headerVars, "fotoid", fotoid.get(), true);
    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);

    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);

    ByteArrayOutputStream baos = transferData("/mobil/foto", resolveToken(), dynHeaders, timeOut, false, true, true);
    return baos.toByteArray();
  }

  /**
   * Gesamte Antwort des Servers kommt in den Stream.
   */
  @SneakyThrows
  @Override
  public ByteArrayOutputStream holeCacheableVideo(final String url) {
    throttle();
    // Downloaded with HttpDownloader from the absolute URL given, so none of this class's headers,
    // acks or statistics take part. An IOException is rewrapped as HttpException.
    try {
      ByteArrayOutputStream baos = HttpDownloader.download(url);
      return baos;
    } catch (IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeCacheableVideo: InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  @SneakyThrows
  @Override
  public CandyShopAppsResult holeCandyShop() {
    try {
      // No throttle here. Parser errors and transfer failures, which are IOExceptions as well, are
      // rewrapped with the same message.
      return XmlToObjectParser.parseCandyShop(transferDocument("/mobil/appstore-mobil", null, null, 0, false));
    } catch (ServiceException | IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeCandyShop(): InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  @Override
  public ActivationResult holeDienstTauschenUebernehmenUebersicht(boolean uebernehmen, final String cin, String berid)
      throws HttpException {
    final String[][] headers;
    // berid selects both headers and path. ALLE_BEREICHE sends only cin to the page without area
    // filter; EIGENER_BEREICH sends only cin to the by-area page; any other value sends cin and
    // berid to the by-area page. uebernehmen selects the takeover pages, false the swap pages.
    if (!"ALLE_BEREICHE".equals(berid) && !"EIGENER_BEREICH".equals(berid)) {
      headers = new String[][]{{"cin", cin}, {"berid", berid}};
    } else {
      headers = new String[][]{{"cin", cin}};
    }

    final String fkt;
    if (uebernehmen) {
      if ("ALLE_BEREICHE".equals(berid)) {
        fkt = "/mobil/dienst-uebernehmen-uebersicht.xml";
      } else {
        fkt = "/mobil/dienst-uebernehmen-uebersicht-nach-bereich.xml";
      }
    } else {
      if ("ALLE_BEREICHE".equals(berid)) {
        fkt = "/mobil/dienst-tauschen-uebersicht.xml";
      } else {
        fkt = "/mobil/dienst-tauschen-uebersicht-nach-bereich.xml";
      }
    }

    try {
      // Uses the info page timeout and the token; the reply is parsed with dienste-uebersicht as
      // root and dienst as item name.
      XmlElement xmlDoc = transferDocument(fkt, resolveToken(), headers,
          Config.getIntValueWithDefault(AppSettings.infoPageTimeout), false);
      ActivationResult ar = XmlToObjectParser.parseFremdeDiensteUebersicht(xmlDoc, "dienste-uebersicht", "dienst");
      return ar;
    } catch (ServiceException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.holeDienstUebernehmenUebersicht",
          "InvalidXmlDocumentException: " + e.getMessage());
      throw new HttpException("DefaultNorlaniaCommunicator.holeDienstUebernehmenUebersicht: "
          + "InvalidXmlDocumentException");
    }
  }

  @Override
  public Dienstauftrag2 holeDienstTauschenVorschau(final String dplid) throws HttpException {
    // dplid is the only header, with the token added. A parser error is logged in full but
    // rethrown without its detail message.
    final String[][] dynHeaders = new String[][]{{"dplid", dplid}};

    try {
      XmlElement xmlDoc = transferDocument("/mobil/dienst-tauschen-vorschau.xml", resolveToken(), dynHeaders,
          Config.getIntValueWithDefault(AppSettings.infoPageTimeout), false);
      Dienstauftrag2 da = XmlToObjectParser.parseVorschauDienste(xmlDoc);
      return da;
    } catch (ServiceException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.holeDienstTauschenVorschau",
          "InvalidXmlDocumentException: " + e.getMessage());
      throw new HttpException("DefaultNorlaniaCommunicator.holeDienstTauschenVorschau: InvalidXmlDocumentException");
    }
  }

  @Override
  public OutputStream holeDynamischeKachelPDF(Map<String, String> parameter) throws HttpException {
    final String[][] header;
    // Each map entry becomes one header pair, in keySet iteration order. Example: {a=1} gives [[a,
    // 1]], and an empty map sends an empty array. The raw reply is returned unparsed after the
    // size check in transferData.
    final List<String> keyList = new ArrayList<String>(parameter.keySet());
    if (!keyList.isEmpty()) {
      header = new String[keyList.size()][2];
      for (int i = 0; i < keyList.size(); i++) {
        header[i][0] = keyList.get(i);
        header[i][1] = parameter.get(keyList.get(i));
      }
    } else {
      header = new String[0][];
    }

    return transferData("/mobil/pdfkachel", null, header, 0, false, false, false);
  }

  @SneakyThrows
  @Override
  public List<DynamischeKachel> holeDynamischeKacheln() {
    final String[][] headers = null;
    int timeOut = 0;
    // No headers, timeout 0. A transfer failure falls into the IOException branch and is rewrapped
    // with the same message as a parser error.
    try {
      XmlElement xml = transferDocument("/mobil/dynamischekacheln", null, headers, timeOut, false);
      List<DynamischeKachel> dki = XmlToObjectParser.parseKacheln(xml);
      return dki;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeDynamischeKacheln(): InvalidXmlDocumentException. "
          + e.getMessage());
    } catch (IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeDynamischeKacheln(): InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  @Override
  public KatalogeintragContainer holeFahrzeuge() throws HttpException {
    throttle();
    // No headers and no token; the reply is parsed as a vehicle catalogue.
    final String[][] dynHeaders = new String[0][0];
    try {
      XmlElement document = transferDocument("/mobil/fahrzeuge.xml", null, dynHeaders, 0, false);
      KatalogeintragContainer catalog = XmlToObjectParser.parseFahrzeuge(document);
      return catalog;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeFahrzeuge: " + "InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  // Anfrage an den /discovery-Service über den zweiten Sender.
  @SneakyThrows
  @Override
  public GnuCodeContainer holeGnuCode(String imei) {
    throttle();
    // handyzeit and android-id are always sent; imei is added only when it is neither "n/a" nor
    // empty, so the array holds two or three pairs. Because a HashMap collects them, their order
    // in the request is not fixed.
    Map<String, String> arguments = new HashMap<String, String>();
    arguments.put("handyzeit", String.valueOf(Services.getClock().currentTimeMillis()));
    arguments.put("android-id", Config.getStringWithDefault(AndroidDevice.androidIdSetting));
    if (!"n/a".equals(imei) && ValueUtils.nullIfEmpty(imei) != null) {
      arguments.put("imei", imei);
    }
    String[][] dynHeaders = new String[arguments.size()][2];
    int cnt = 0;
    for (Map.Entry<String, String> entry : arguments.entrySet()) {
      dynHeaders[cnt] = new String[]{entry.getKey(), entry.getValue()};
      cnt++;
    }

    try {
      // secure=true sends this through the static secure sender to the tacheles base URL rather
      // than to the Norlania HTTPS URL.
      XmlElement xmlDoc = transferDocument("/mobil/discovery", null, dynHeaders, 0, true);
      GnuCodeContainer xml = XmlToObjectParser.parseRegistrierungAntwort(xmlDoc);
      return xml;
    } catch (ServiceException e) {
      Logger.getLogger().warn(4, "DefaultNorlaniaCommunicator.holeGnuCode", e.toString());
      throw new HttpException("DefaultNorlaniaCommunicator.holeGnuCode: InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @SneakyThrows
  @Override
  public ImageFromUrl holeImageFromUrl(final String url, final boolean save) {
    throttle();
    // Like holeCacheableVideo, this is downloaded outside the senders. The save flag is only
    // passed on to ImageFromUrl together with the URL and bytes.
    try {
      ByteArrayOutputStream baos = HttpDownloader.download(url);
      return new ImageFromUrl(url, baos.toByteArray(), save);
    } catch (IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeImageFromUrl" + ": " + e.getMessage());
    }
  }

  @Override
  public final ParseLeistungssuebersichtResult holeLeistungsuebersicht(BackendId kid, int jahr, int monat)
      throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.holeLeistungsuebersicht");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // kid is required. jahr and monat are sent as plain decimal text, for example monat 3 as "3"
    // with no leading zero. The Hashtable fixes no header order.
    putRequiredParam("DefaultNorlaniaCommunicator.holeLeistungsuebersicht", headerVars, "kid", kid.get(), true);
    headerVars.put("jahr", String.valueOf(jahr));
    headerVars.put("monat", String.valueOf(monat));

    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);
    try {
      XmlElement document = transferDocument("/mobil/leistungsuebersicht.xml", resolveToken(), dynHeaders, 0, false);
      ParseLeistungssuebersichtResult result = XmlToObjectParser.parseTaetigkeitenListe(document);
      return result;
    } catch (ServiceException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public byte[] holeMeinNorlaniaQrCode() throws HttpException {
    throttle();
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.holeMeinNorlaniaQrCode", "<<called>>");
    final String[][] dynHeaders = new String[0][];
    // post is on and gzip off; the image bytes are returned unparsed, after the size check in
    // transferData.
    return transferData("/mobil/meinfactis-qr-code", resolveToken(), dynHeaders, 0, false, true, false)
        .toByteArray();
  }

  @Override
  public PhoneContactList holeMitarbeiterTkListe(String berid) {
    // ALLE_BEREICHE uses tkliste-ma without headers, EIGENER_BEREICH uses the by-area list without
    // headers, and any other value uses the by-area list with a berid header.
    return holeTkListe("ALLE_BEREICHE".equals(berid) ? "/mobil/tkliste-ma.xml" : "/mobil/tkliste-ma-nach-bereich.xml",
        !"ALLE_BEREICHE".equals(berid) && !"EIGENER_BEREICH".equals(berid) ? new String[][]{{"berid", berid}}
            : new String[0][]);
  }

  @Override
  public final Set<ParseTerminResult> holeTermine(BackendId kid) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.holeTermine");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // kid is required and the token is sent; the reply is parsed into a set of appointment
    // results.
    putRequiredParam("DefaultNorlaniaCommunicator.holeTermine", headerVars, "kid", kid.get(), true);

    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);
    try {
      XmlElement document = transferDocument("/mobil/termine.xml", resolveToken(), dynHeaders, 0, false);
      Set<ParseTerminResult> termine = XmlToObjectParser.parseTermine(document);
      return termine;
    } catch (ServiceException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public VitalValueContainer holeVitalwerte() throws HttpException {
    throttle();
    // No headers and no token; the reply is parsed into vital value definitions.
    final String[][] dynHeaders = new String[0][0];
    try {
      XmlElement document = transferDocument("/mobil/vitalwerte.xml", null, dynHeaders, 0, false);
      VitalValueContainer vwbe = XmlToObjectParser.parseVitalwerte(document);
      return vwbe;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeVitalwerte: " + "InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  @Override
  public Dienstauftrag2 holeVorschau(final String dplid, boolean secure) throws HttpException {
    // The header key is cin but carries the dplid argument. The timeout comes from the preview
    // setting, not from the info page timeout.
    final String[][] headers = new String[][]{{"cin", dplid}};

    int timeOut = Config.getIntValueWithDefault(AppSettings.previewTimeout);
    try {
      // The flag is the caller's noFails and selects gzip, as in getDienstauftrag; the request goes to the
      // Norlania server, not to the Tacheles host.
      XmlElement document = transferDocumentChecked("/mobil/vorschau.xml", null, headers, timeOut, false, false,
          secure);
      return XmlToObjectParser.parseVorschau(document);
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.getDienstauftragPreview: InvalidXmlDocumentException", 3);
    }
  }

  @Override
  public byte[] holeWundfoto(String foto) {
    throttle();
    Logger.getLogger().trace(7, "DefaultNorlaniaCommunicator.holeWundfoto", "<<called>>");

    // foto goes into the request unchanged, with no base URL added here. The reply body is
    // returned with the token sent and without any size check.
    HttpRequest url = new HttpRequest(null, foto, false, true, true);
    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);
    ByteArrayOutputStream baos = transferAsOutputStream(url, plainSender, resolveToken(),
        new String[0][], timeOut);
    return baos.toByteArray();
  }

  @SneakyThrows
  @Override
  public WundFotoNachrichten holeWundfotoVerlaufFotoUrls(BackendId kid, BackendId wid) {
    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);

    String[][] headers;
    // wid is optional: when it is null only kid is sent. kid must be non-null, since get() is
    // called on it. This calls transferDocument directly rather than transferWerWannWo because the
    // reply goes to the wound photo parser.
    if (wid != null) {
      headers = new String[][]{{"kid", kid.get()}, {"wid", wid.get()}};
    } else {
      headers = new String[][]{{"kid", kid.get()}};
    }
    try {
      XmlElement document = transferDocument("/mobil/werwannwo/wundfotos", resolveToken(), headers, timeOut, false);
      WundFotoNachrichten doc = XmlToObjectParser.parseWundfotos(document, kid);
      return doc;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeWundfotoVerlaufFotoUrls(" + Arrays.deepToString(headers)
          + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @Override
  public ByteArrayOutputStream holeWundversorgungPDF(BackendId weid) throws HttpException {
    // Reuses holeBild with weid as the fotoid header, so the request goes to /mobil/foto. The
    // bytes are then copied into a stream created with exactly their length.
    byte[] baos = this.holeBild(weid);
    ByteArrayOutputStream out = new ByteArrayOutputStream(baos.length);
    try {
      out.write(baos);
    } catch (IOException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.holeWundversorgungPDF(): IOException. " + e.getMessage());
    }
    return out;
  }

  @Override
  public synchronized void initialize(CupboardDao session, String gnu, String ima, String dvc, String nKey) {
    // Base headers: Pflegedienst from gnu, version from ima, variant from dvc, night timeout from
    // nKey, plus the Android release and the model reported by the network status service.
    String version = android.os.Build.VERSION.RELEASE;
    String type = Services.getNetworkStatus().getModel();
    this.headers = new String[][]{ //
        {"X-Norlania-Pflegedienst", gnu}, //
        {"X-Norlania-Version", ima}, //
        {"X-Norlania-Variante", dvc}, //
        {"X-Norlania-NachtTimeOut", nKey}, //
        {"X-Norlania-AndroidVersion", version}, //
        {"X-Norlania-Handymodell", type}};

    // Wir bauen die HTTP-Sender mit Basis-URL und Verschlüsselung
    this.plainCrypto = HttpConfig.create(Services.getNetworkInfo(),
        Config.getBooleanWithDefault(HttpConfig.encryptionKundenserver), NorlaniaApp.getInstance().readRawResource(
            R.raw.encryption_pass, null));
    Logger.getLogger().debug(3, "DefaultNorlaniaCommunicator.initialize", plainCrypto.baseUrl);
    String shhh = NorlaniaApp.getInstance().readRawResource(R.raw.encryption_pass, null);
    // Reads the same raw resource again for the tacheles configuration, whose encryption flag
    // comes from its own setting.
    this.secureCrypto = HttpConfig.create(Services.getNetworkInfo(),
        Config.getBooleanWithDefault(HttpConfig.encryptionTacheles), shhh);

    this.plainSender = new HttpConnection(plainCrypto);
    // secureSender is static, so this assignment replaces the tacheles sender for every instance,
    // while plainSender belongs to this one.
    secureSender = new HttpConnection(secureCrypto);

    // session is assigned last. pendingAcks, resolveToken, the ack bookkeeping and the statistics
    // all read it.
    this.session = session;
  }

  @Override
  public void loescheMediPlanErfassung(BackendId kid) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.loescheMediPlanErfassung");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // kid is required. The POST has no body and passes timeout -1. A reply that the parser flags
    // as an error is thrown as HttpException inside the try, then logged by the catch below and
    // rethrown.
    putRequiredParam("DefaultNorlaniaCommunicator.loescheMediPlanErfassung", headerVars, "kid", kid.get(), true);
    final String[][] headers = ValueUtils.toKeyValueArray(headerVars);
    try {
      XmlElement document = this.postWithoutAck(loescheMediplanEndpoint, null, headers, null, -1, null);
      if (XmlToObjectParser.hasFehler(document)) {
        throw new HttpException("Fehler-Antwortdokument erhalten: " + document);
      }
    } catch (HttpException e) {
      // The log text depends on isRetryable: a retryable error is logged as having failed after
      // the connection was made, any other as a plain transmission error. The upload methods below
      // log the same way.
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @SneakyThrows
  @Override
  public NachrichtenHalter logout() {
    try {
      // Requests verwerfe-da without headers or token and returns the messages contained in the
      // reply.
      return new NachrichtenContainer(XmlToObjectParser.parseMessages(transferDocument("/mobil/verwerfe-da", null,
          null, 0, false)));
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.logout: InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @Override
  public boolean mitarbeiterSpezifischeConfig(CfgHandleWithDefault configHandle, BackendId mid) {
    return Config.getBooleanWithDefault(configHandle);
  }

  @Override
  public void notizAbschliessen(Notiz notiz) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.notizAbschliessen");
    final String[][] headers = new String[0][0];
    // The JSON is sent through a StringCharReader. Text mode means the reply is wrapped, not
    // parsed as XML, before hasFehler inspects it; an error reply is thrown and then logged by the
    // catch.
    final StringCharReader document = new StringCharReader(notiz.notizAbschliessenJson());
    try {
      XmlElement xmlDoc = this.postWithFlags(notizAbschliessenEndpoint, null, headers, document, -1, null, true,
          false);
      if (XmlToObjectParser.hasFehler(xmlDoc)) {
        throw new HttpException("Fehler-Antwortdokument erhalten: " + xmlDoc);
      }
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    }
  }

  @SneakyThrows
  @Override
  public Nachrichtenempfaenger[] notizenNachladen(BackendId mid, BackendId kid, BackendId daid, BackendId berid) {
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // mid is required; kid, daid and berid may each be null or empty and are then left out.
    // Example: with only mid and kid set, two headers are sent. The token is added.
    putRequiredParam("DefaultNorlaniaCommunicator.notizenNachladen", headerVars, "mid", mid.get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.notizenNachladen", headerVars, "kid", kid == null ? null : kid.get(),
        false);
    putRequiredParam("DefaultNorlaniaCommunicator.notizenNachladen", headerVars, "daid", daid == null ? null : daid.get(),
        false);
    putRequiredParam("DefaultNorlaniaCommunicator.notizenNachladen", headerVars, "berid", berid == null ? null : berid
        .get(), false);

    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);

    try {
      XmlElement document = transferDocument("/mobil/notizen-nachladen", resolveToken(), dynHeaders, 0, false);
      Nachrichtenempfaenger[] doc = XmlToObjectParser.parseSyncRequests(document);
      return doc;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.notizenNachladen(" + Arrays.deepToString(dynHeaders)
          + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @SneakyThrows
  @Override
  public LicenseCheckContainer pruefeLizenz(String lizenz) {
    throttle();

    final String[][] headers = new String[0][0];
    try {
      XmlElement xmlDoc = transferDocument("/mobil/pruefe-lizenz", null, headers, 0, false);
      LicenseCheckContainer xml = XmlToObjectParser.parseLizenz(xmlDoc);
      return xml;
    } catch (ServiceException e) {
      Logger.getLogger().warn(4, "DefaultNorlaniaCommunicator.pruefeLizenz", e.toString());
      throw new HttpException("DefaultNorlaniaCommunicator.pruefeLizenz: InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @Override
  public MediPlan pznsAuflösen(final MediPlan plan) throws HttpException {
    final String[][] headers = new String[0][0];
    try {
      // validate is false, so the reply need not contain fmob, but it must contain a mediplan
      // child that parses to a non-null plan. Otherwise a ServiceException is raised and
      // rewrapped, and the message shows the empty header list as [].
      final ByteArrayInputStream pack = new ByteArrayInputStream(plan.toUploadXml().getBytes(StandardCharsets.UTF_8));
      XmlElement xmlDoc = this.postWithFlags(verarbeiteMediplanEndpoint, resolveToken(), headers, pack, -1, null,
          false, false);
      if (xmlDoc.hasChild("mediplan") == false) {
        throw new ServiceException("Element 'mediplan' missing in document: " + xmlDoc);
      }
      MediPlan result = XmlToObjectParser.parseMediPlan(xmlDoc.getChild("mediplan"));
      if (result != null) {
        return result;
      }
      throw new ServiceException("Unable to parse document: " + xmlDoc);
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.pznsAuflösen(" + Arrays.deepToString(headers)
          + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  /**
   * Zum Anmelden über die Konfiguration aus dem QR-Code.
   */
  @SneakyThrows
  @Override
  public DeviceRegistrationContainer registriereGerät(RegistrierungQrCodeData qr) {
    final String[][] headers = new String[0][0];
    // The QR configuration makes postData use the static secure sender and the QR host instead of
    // the Norlania URL. The blob JSON is the body, and no token is sent.
    final ByteArrayInputStream pack = new ByteArrayInputStream(qr.blobJson().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement xmlDoc = this.postWithoutAck(registrierungEndpoint, null, headers, pack, -1, qr.getKonf());
      DeviceRegistrationContainer result = XmlToObjectParser.parseRegistrierung(xmlDoc);
      return result;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.registriereGerät (" + qr.getKonf() + ") " + e.getMessage());
    }
  }

  @Override
  public void risikoAbschliessen(Risiko risiko) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.risikoAbschliessen");
    final String[][] headers = new String[0][0];
    // Same flow as notizAbschliessen: the reply is read in text mode, and an error reply found by
    // hasFehler is thrown and then logged.
    final StringCharReader document = new StringCharReader(risiko.risikoAbschliessenJson());
    try {
      XmlElement xmlDoc = this.postWithFlags(risikoAbschliessenEndpoint, null, headers, document, -1, null, true,
          false);
      if (XmlToObjectParser.hasFehler(xmlDoc)) {
        throw new HttpException("Fehler-Antwortdokument erhalten: " + xmlDoc);
      }
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    }
  }

  @Override
  public final void sendeFCMAntwort(FcmResponse antwort) {
    try {
      // Both admin commands reply on /mobil/mdm/ plus the message id plus /ack with the status as
      // JSON; for example status "ok" gives { "status" : "ok" }. The screen lock command needs no
      // reply. An HttpException is logged here and not thrown, so callers never see a failed
      // reply.
      switch (antwort.getKommando()) {
        case ADMIN_PASSWORD:
        case ADMIN_FACTORY_RESET: {
          String path = "/mobil/mdm/" + antwort.getMessageId() + "/ack";
          HttpRequest request = new HttpRequest(null, path, false, true, false);
          String json = "{ \"status\" : \"" + antwort.getStatus() + "\" }";
          InputStream input = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
          this.postWithoutAck(request, null, new String[0][], input, 0, null);
          break;
        }
        case ADMIN_LOCK_SCREEN:
          break;
        default:
          Logger
              .getLogger()
              .error(7, "DefaultNorlaniaCommunicator.sendeFCMAntwort",
                  "Keine Antwort für Kommando '" + antwort.getKommando() + "' definiert.");
          break;
      }
    } catch (HttpException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.sendeFCMAntwort",
          "Exception while trying to send FCM answer: " + e.getMessage());
    }
  }

  @Override
  public GeplanteTaetigkeitContainer taetigkeitenUebernehmen(String cin, String[] ids, String dplid, String berid)
      throws HttpException {
    // The selected ids are encoded as XML and posted with the cin header and the token. dplid and
    // berid are not sent; they only go to the parser.
    final String[][] headers = new String[][]{{"cin", cin}};
    final String xml = BuchungToXmlEncoder.encodeTerminIds(ids);
    final StringCharReader document = new StringCharReader(xml);

    try {
      XmlElement document1 = this.postWithoutAck(ttUebernehmenAuswahlEndpoint, resolveToken(), headers, document, -1,
          null);
      return XmlToObjectParser.parseTaetigkeitenUebernehmen(document1, dplid, berid);
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.taetigkeitenUebernehmen(): InvalidXmlDocumentException. "
          + e.getMessage());
    }
  }

  @Override
  public BackendNachrichtenHalter uebertrageBild(final SisAnhangFoto foto, final BackendId veid, final BackendId kid)
      throws HttpException {
    LogScope logData = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageBild");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // daid, kid and veid are required, and a missing one throws before the upload. reftime and
    // imageId are added only when their text is non-empty. Photo uploads use the photo timeout
    // rather than -1.
    String veidVal = veid.get();
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "daid", foto.getDaid() == null ? null : foto
        .getDaid().get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "kid", kid.get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "reftime", String.valueOf(foto
        .getRefTime()), false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "imageId", String.valueOf(foto.id()),
        false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "veid", veidVal, true);

    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);

    final ByteArrayInputStream document = new ByteArrayInputStream(foto.bilddaten());
    try {
      int timeOut = Config.getIntValueWithDefault(AppSettings.photoTimeout);
      XmlElement document2 = this.postWithoutAck(speichereBildEndpoint, null, dynHeaders, document, timeOut, null);
      return XmlToObjectParser.parseFoto(document2);
    } catch (HttpException e) {
      logData.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (ServiceException e) {
      logData.error("InvalidXmlDocumentException! " + e.getMessage());
      throw new HttpException("InvalidXmlDocumentException! " + e.getMessage());
    }
  }

  @Override
  public BackendNachrichtenHalter uebertrageBild(final WundFoto foto, final WundverlaufEintrag eintrag)
      throws HttpException {
    LogScope logData = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageBild");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();

    // Unlike the SIS photo, veid is optional here and comes from the entry's wvid, only when an
    // entry is given.
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "daid", foto.daid().get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "kid", foto.kid().get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "reftime", String.valueOf(foto.refTime()),
        false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "imageId", String.valueOf(foto.id()),
        false);
    if (eintrag != null) {
      putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "veid", eintrag.getWvid().get(), false);
    }

    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);

    final ByteArrayInputStream document = new ByteArrayInputStream(foto.bilddaten());
    try {
      int timeOut = Config.getIntValueWithDefault(AppSettings.photoTimeout);
      XmlElement document2 = this.postWithoutAck(speichereBildEndpoint, null, dynHeaders, document, timeOut, null);
      return XmlToObjectParser.parseWundfoto(document2);
    } catch (HttpException e) {
      logData.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (ServiceException e) {
      logData.error("InvalidXmlDocumentException! " + e.getMessage());
      throw new HttpException("InvalidXmlDocumentException! " + e.getMessage());
    }
  }

  @SneakyThrows
  @Override
  public Nachrichtenempfaenger[] uebertrageBuchungen(BookingQueue bookingsQueue, String xmlCommands, boolean wait) {
    LogScope logData = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.buchungsTransfer");

    // With an empty queue and no commands, no request is made and an empty array is returned.
    if ((bookingsQueue == null || bookingsQueue.isEmpty()) && (xmlCommands == null || xmlCommands.length() == 0)) {
      logData.trace("Buchungsqueue leer und keine Kommandos!");
      return new Nachrichtenempfaenger[0];
    }
    InputStream document = buildBookingDocument(bookingsQueue, xmlCommands);
    logData.debug("initiiere post");

    final String[][] headers = new String[0][0];
    try {
      // wait chooses -1 instead of 0 as the timeout handed to the sender.
      int timeOut = wait ? -1 : 0;
      // The request is built on every call, so the negated transferBookingsOnRoaming setting is
      // read each time, unlike in the static endpoints.
      XmlElement xmlDoc = this.postWithoutAck(new HttpRequest("/mobil/verarbeite-buchung",
          !Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming)), null, headers, document, timeOut, null);
      // The reset happens only after the post succeeded; a failed transfer keeps the errors for
      // the next document.
      ErrorManager.reset();
      logData.debug("post vollständig");
      Nachrichtenempfaenger[] pa = XmlToObjectParser.parseSyncRequests(xmlDoc);
      return pa;
    } catch (HttpException e) {
      logData.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (ServiceException e) {
      logData.error("InvalidXmlDocumentException! " + e.getMessage());
      throw new HttpException("InvalidXmlDocumentException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageEreignisVerlaufEintrag(EreignisVerlaufEintrag eintrag) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageEreignisVerlaufEintrag");
    final String[][] headers = new String[0][0];
    // Text mode: the reply body is read as JSON with Gson, and only its veid is kept as the new
    // id. A NoSuchElementException or JsonSyntaxException is logged and rewrapped.
    final InputStream document = new ByteArrayInputStream(eintrag.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithFlags(verlaufseintragEndpoint, null, headers, document, -1, null, true,
          false);
      String xml = document2.text();
      EreignisVerlaufEintrag.EreignisVerlaufEintragFromServerJson ar = new Gson().fromJson(xml,
          EreignisVerlaufEintrag.EreignisVerlaufEintragFromServerJson.class);
      return new BackendId(ar.getVeid());
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    } catch (JsonSyntaxException e) {
      logger.error("JsonSyntaxException! " + e.getMessage());
      throw new HttpException("JsonSyntaxException! " + e.getMessage());
    }
  }

  /**
   * Überträgt einen {@link Leistungsnachweis} mit Unterschrift zum Server.
   *
   * @throws HttpException bei Übertragungsfehlern
   */
  @Override
  public final void uebertrageLeistungsnachweis(Leistungsnachweis leistungsnachweis) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageLeistungsnachweis");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    BackendId kid = leistungsnachweis.getKid();
    BackendId mid = leistungsnachweis.getMid();
    // mid and the creation timestamp isots are required headers; kid is not sent as a header and
    // only goes into the path.
    String stringKid = kid != null ? kid.get() : null;
    String stringMid = mid != null ? mid.get() : null;
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageLeistungsnachweis", headerVars, "mid", stringMid, true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageLeistungsnachweis", headerVars, "isots", leistungsnachweis
        .getErstellt(), true);
    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);
    try {
      final ByteArrayInputStream document = new ByteArrayInputStream(leistungsnachweis.getUnterschrift());
      int timeOut = Config.getIntValueWithDefault(AppSettings.photoTimeout);
      // The signature bytes are the body, and "image/png" is passed as the expected value for the
      // plain sender. The parsed result is not kept, so the call succeeds as long as parsing
      // raises no ServiceException.
      XmlElement document2 = this.postWithAckText(
          leistungsnachweisEndpoint(stringKid, leistungsnachweis.jahrMonat()),
          resolveToken(), dynHeaders, document, timeOut, null, "image/png");
      XmlToObjectParser.parseLeistungsnachweis(document2);
    } catch (ServiceException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public PlanningIdContainer uebertrageMassnahmenplanung(Massnahmenplanung massnahmenplanung,
      List<Massnahme> massnahmen) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageMassnahmenplanung");
    final String[][] headers = new String[0][0];
    // The plan and its measures are uploaded as one JSON document. The reply gives the plan id and
    // one manid per measure, in reply order, each turned into a BackendId through String.valueOf;
    // for example manplid 7 becomes "7".
    String json = massnahmenplanung.jsonForUpload(massnahmen);
    final InputStream document = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithFlags(massnahmenplanungEndpoint(massnahmenplanung.getKid().get()),
          resolveToken(), headers, document, -1, null, true, false);
      String xml = document2.text();
      Massnahmenplanung.MassnahmepanungFromServerJson ar = new Gson().fromJson(xml,
          Massnahmenplanung.MassnahmepanungFromServerJson.class);
      BackendId manplid = new BackendId(String.valueOf(ar.getManplid()));
      List<BackendId> manids = new ArrayList<BackendId>();
      for (Massnahme.MassnahmeFromServerJson ms : ar.getMassnahmen()) {
        manids.add(new BackendId(String.valueOf(ms.getManid())));
      }
      return new PlanningIdContainer(manplid, manids);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageMediPlanErfassung(MediPlanErfassung erfassung, BackendId dplid) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageMediplanErfassung");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // When dplid is given, its value is sent as veid; otherwise kid from the capture is sent. Both
    // are optional, so with neither value the upload has no headers. Example: dplid "9" sends
    // veid=9 even when a kid is set.
    String veid = null;
    if (dplid != null) {
      veid = dplid.get();
    }
    String kid = null;
    if (erfassung.getKid() != null) {
      kid = erfassung.getKid().get();
    }
    boolean vorlage = veid != null;
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageMediplanErfassung", headerVars, vorlage ? "veid" : "kid",
        vorlage ? veid : kid, false);
    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);
    final ByteArrayInputStream document = new ByteArrayInputStream(erfassung.mediplan().toUploadXml()
        .getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithoutAck(speichereMediplanEndpoint, null, dynHeaders, document, -1, null);
      return XmlToObjectParser.parseMediPlanAckId(document2);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public PhotoNotification uebertrageMediplanFoto(final MediplanFoto foto, final boolean newMediplan)
      throws HttpException {
    LogScope logData = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageBild");
    final Hashtable<String, String> headerVars = new Hashtable<String, String>();
    // daid and kid are required. new_mediplan is always sent as "true" or "false"; seite and
    // seiten are left out when they are null.
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "daid", foto.getDaid().get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "kid", foto.getKid().get(), true);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "reftime", String.valueOf(foto
        .getRefTime()), false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "imageId", String.valueOf(foto.id()),
        false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "new_mediplan", newMediplan ? "true"
        : "false", false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "seite", foto.getSeite() == null ? null
        : String.valueOf(foto.getSeite()), false);
    putRequiredParam("DefaultNorlaniaCommunicator.uebertrageBild", headerVars, "seiten", foto.getSeiten() == null ? null
        : String.valueOf(foto.getSeiten()), false);
    final String[][] dynHeaders = ValueUtils.toKeyValueArray(headerVars);
    final ByteArrayInputStream document = new ByteArrayInputStream(foto.bilddaten());
    try {
      int timeOut = Config.getIntValueWithDefault(AppSettings.photoTimeout);
      XmlElement document2 = this.postWithoutAck(speichereBildEndpoint, null, dynHeaders, document, timeOut, null);
      return XmlToObjectParser.parseFotoMitPlan(document2);
    } catch (HttpException e) {
      logData.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (ServiceException e) {
      logData.error("InvalidXmlDocumentException! " + e.getMessage());
      throw new HttpException("InvalidXmlDocumentException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageNotiz(Notiz notiz) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageNotiz");
    final String[][] headers = new String[0][0];
    // The reply is validated XML, and parseNotizId reads the new id from it. A
    // NoSuchElementException from the parser is logged and rewrapped.
    final InputStream document = new ByteArrayInputStream(notiz.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithoutAck(notizAnlegenEndpoint, null, headers, document, -1, null);
      return XmlToObjectParser.parseNotizId(document2);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  /**
   * Risiko anlegen
   */
  @Override
  public BackendId uebertrageRisiko(Risiko risiko) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageRisiko");
    final String[][] headers = new String[0][0];
    // Sends the creation JSON of the risk; the validated XML reply yields the new risk id.
    final InputStream document = new ByteArrayInputStream(risiko.risikoAnlegenJson().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithoutAck(risikoAnlegenEndpoint, null, headers, document, -1, null);
      return XmlToObjectParser.parseRisikoId(document2);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageRisikoVerlaufEintrag(RisikoVerlaufEintrag eintrag) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageRisikoVerlaufEintrag");
    final String[][] headers = new String[0][0];
    // Posts to the shared verlaufseintrag endpoint in text mode and reads veid from the JSON
    // reply, as uebertrageEreignisVerlaufEintrag does.
    final InputStream document = new ByteArrayInputStream(eintrag.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithFlags(verlaufseintragEndpoint, null, headers, document, -1, null, true,
          false);
      String xml = document2.text();
      RisikoVerlaufEintrag.RisikoVerlaufEintragFromServerJson ar = new Gson().fromJson(xml,
          RisikoVerlaufEintrag.RisikoVerlaufEintragFromServerJson.class);
      return new BackendId(ar.getVeid());
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    } catch (JsonSyntaxException e) {
      logger.error("JsonSyntaxException! " + e.getMessage());
      throw new HttpException("JsonSyntaxException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageSammlung(final StrukturierteInformationsSammlung sammlung) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageSammlung");
    final String[][] headers = new String[0][0];
    final InputStream document = new ByteArrayInputStream(sammlung.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      // Uses the SIS endpoint; the validated XML reply yields the acknowledged id.
      XmlElement document2 = this.postWithoutAck(verarbeiteSisEndpoint, null, headers, document, -1, null);
      return XmlToObjectParser.parseSisAckId(document2);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageSammlungAnhang(StrukturierteInformationsSammlungAnhang anhang) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageSammlungAnhang");
    final String[][] headers = new String[0][0];
    final InputStream document = new ByteArrayInputStream(anhang.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      // The attachment goes to the same verlaufseintrag endpoint as the history entries, in text
      // mode, and the new id is the veid of the JSON reply.
      XmlElement document2 = this.postWithFlags(verlaufseintragEndpoint, null, headers, document, -1, null, true,
          false);
      String xml = document2.text();
      StrukturierteInformationsSammlungAnhang.SisAnhangFromServerJson ar = new Gson().fromJson(xml,
          StrukturierteInformationsSammlungAnhang.SisAnhangFromServerJson.class);
      return new BackendId(ar.getVeid());
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    } catch (JsonSyntaxException e) {
      logger.error("JsonSyntaxException! " + e.getMessage());
      throw new HttpException("JsonSyntaxException! " + e.getMessage());
    }
  }

  @Override
  public final BackendId uebertrageTermin(final Termin termin) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageTermin");
    final String[][] headers = new String[0][0];
    final InputStream document = new ByteArrayInputStream(termin.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      // Unlike the other creation uploads in this class, the appointment upload sends the resolved
      // token.
      XmlElement document2 = this.postWithoutAck(verarbeiteTerminEndpoint, resolveToken(), headers, document, -1,
          null);
      return XmlToObjectParser.parseTerminAckId(document2);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public NachrichtenQuelle uebertrageWerWannWo(String function, BackendId kid) throws HttpException {
    // kid becomes the only header for the page below /mobil/werwannwo/.
    return this.transferWerWannWo(function, new String[][]{{"kid", kid.get()}});
  }

  @Override
  public NachrichtenQuelle uebertrageWerWannWo(String function, BackendId kid, int tid) throws HttpException {
    // tid is sent as decimal text, for example 12 as "12".
    return this.transferWerWannWo(function, new String[][]{{"kid", kid.get()}, {"tid", String.valueOf(tid)}});
  }

  @Override
  public BackendId uebertrageWunde(Wunde wunde) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageWunde");
    final String[][] headers = new String[0][0];
    // Sends the wound creation JSON; the validated XML reply yields the new wound id.
    final InputStream document = new ByteArrayInputStream(wunde.wundeAnlegenJson().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithoutAck(wundeAnlegenEndpoint, null, headers, document, -1, null);
      return XmlToObjectParser.parseWundeId(document2);
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    }
  }

  @Override
  public BackendId uebertrageWundverlaufEintrag(WundverlaufEintrag eintrag) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.uebertrageWundverlaufEintrag");
    final String[][] headers = new String[0][0];
    // Posts to the shared verlaufseintrag endpoint in text mode and reads veid from the JSON
    // reply.
    final InputStream document = new ByteArrayInputStream(eintrag.jsonForUpload().getBytes(StandardCharsets.UTF_8));
    try {
      XmlElement document2 = this.postWithFlags(verlaufseintragEndpoint, null, headers, document, -1, null, true,
          false);
      String xml = document2.text();
      WundverlaufEintrag.WundverlaufEintragFromServerJson ar = new Gson().fromJson(xml,
          WundverlaufEintrag.WundverlaufEintragFromServerJson.class);
      return new BackendId(ar.getVeid());
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (NoSuchElementException e) {
      logger.error("NoSuchElementException! " + e.getMessage());
      throw new HttpException("NoSuchElementException! " + e.getMessage());
    } catch (JsonSyntaxException e) {
      logger.error("JsonSyntaxException! " + e.getMessage());
      throw new HttpException("JsonSyntaxException! " + e.getMessage());
    }
  }

  @Override
  public ActivationResult verfuegbareDienste(String cin, String berid) throws HttpException {
    Logger.getLogger().trace(4, "DefaultNorlaniaCommunicator.verfuegbareDienste", "<<called>>");
    final String[][] headers;
    // ALLE_BEREICHE sends cin only to tt-uebernehmen-dienste; EIGENER_BEREICH sends cin only to
    // the by-area page; any other value sends cin and berid to the by-area page. The reply is
    // parsed with tt-uebernehmen-uebersicht as root and tour as item name.
    if (!"ALLE_BEREICHE".equals(berid) && !"EIGENER_BEREICH".equals(berid)) {
      headers = new String[][]{{"cin", cin}, {"berid", berid}};
    } else {
      headers = new String[][]{{"cin", cin}};
    }
    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);
    String page = "ALLE_BEREICHE".equals(berid) ? "/mobil/tt-uebernehmen-dienste.xml"
        : "/mobil/tt-uebernehmen-dienste-nach-bereich.xml";
    try {
      XmlElement xmlDoc = this.transferDocument(page, resolveToken(), headers, timeOut, false);
      ActivationResult adr = XmlToObjectParser.parseFremdeDiensteUebersicht(xmlDoc, "tt-uebernehmen-uebersicht",
          "tour");
      return adr;
    } catch (ServiceException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.verfuegbareDienste",
          "InvalidXmlDocumentException: " + e.getMessage());
      throw new HttpException("DefaultNorlaniaCommunicator.verfuegbareDienste: InvalidXmlDocumentException");
    }
  }

  @Override
  public DienstResponse verfuegbareTaetigkeiten(String id) throws HttpException {
    Logger.getLogger().trace(4, "DefaultNorlaniaCommunicator.verfuegbareTaetigkeiten", "<<called>>");
    final String[][] headers = new String[][]{{"dplid", id}};
    try {
      // Passes timeout -1 rather than the info page timeout; dplid is the only header.
      XmlElement xmlDoc = this.transferDocument("/mobil/tt-uebernehmen-dienstvorschau.xml", resolveToken(), headers,
          -1, false);
      DienstResponse adr = XmlToObjectParser.parseFremdenDienst(xmlDoc);
      return adr;
    } catch (ServiceException e) {
      throw new HttpException("DefaultNorlaniaCommunicator.verfuegbareTaetigkeiten(id=" + id
          + "): InvalidXmlDocumentException. " + e.getMessage());
    }
  }

  @Override
  public Dienstauftrag2 vorschauFolgetag(String cin, int nummer) throws HttpException {
    // n is the day number as text, for example 1 sends n=1, together with cin and the token.
    final String[][] headers = new String[][]{{"cin", cin}, {"n", "" + nummer}};
    int timeOut = Config.getIntValueWithDefault(AppSettings.infoPageTimeout);

    try {
      XmlElement xmlDoc = this.transferDocument("/mobil/vorschau-tag-n.xml", resolveToken(), headers, timeOut, false);
      Dienstauftrag2 da = XmlToObjectParser.parseVorschauMitarbeiter(xmlDoc);
      return da;
    } catch (ServiceException e) {
      Logger.getLogger().error(4, "DefaultNorlaniaCommunicator.vorschauFolgetag",
          "InvalidXmlDocumentException: " + e.getMessage());
      throw new HttpException("DefaultNorlaniaCommunicator.vorschauFolgetag: InvalidXmlDocumentException");
    }
  }

  @Override
  public void wundeAbschliessen(Wunde wunde) throws HttpException {
    LogScope logger = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.wundeAbschliessen");
    final String[][] headers = new String[0][0];
    // Same flow as notizAbschliessen: the reply is read in text mode and an error reply is thrown
    // and logged.
    final StringCharReader document = new StringCharReader(wunde.wundeAbschliessenJson());
    try {
      XmlElement xmlDoc = this.postWithFlags(wundeAbschliessenEndpoint, null, headers, document, -1, null, true,
          false);
      if (XmlToObjectParser.hasFehler(xmlDoc)) {
        throw new HttpException("Fehler-Antwortdokument erhalten: " + xmlDoc);
      }
    } catch (HttpException e) {
      logger.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    }
    return;
  }

  @Override
  public UebertragePflegeberatungResult übertragePflegeberatung(final Pflegeberatung pflegeberatung)
      throws IOException {
    LogScope logData = Logger.getLogger().scope(7, "DefaultNorlaniaCommunicator.übertragePflegeberatung");

    // Calls postData directly in text mode with the photo timeout and the token. The reply JSON
    // goes to fromServerJson, and a JsonSyntaxException or IllegalArgumentException from it
    // becomes an HttpException. The endpoint's roaming flag was fixed at class load.
    final InputStream document = new ByteArrayInputStream(pflegeberatung.jsonForUpload().getBytes(
        StandardCharsets.UTF_8));
    try {
      final int timeOut = Config.getIntValueWithDefault(AppSettings.photoTimeout);
      XmlElement document2 = postData(pflegeberatungPdfEndpoint, resolveToken(), new String[0][], document, timeOut,
          null, true, false, null);
      return UebertragePflegeberatungResult.fromServerJson(document2.text());
    } catch (HttpException e) {
      logData.error(e.isRetryable() ? "TransmissionException nach erfolgreichem Verbindungsaufbau! " + e.getMessage()
          : "TransmissionException! " + e.getMessage());
      throw e;
    } catch (JsonSyntaxException e) {
      throw new HttpException("JsonSyntaxException: " + e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new HttpException("IllegalArgumentException: " + e.getMessage());
    }
  }
}

/*
 * Registers the HTTP and TCP configuration keys with Config once, when the class loads, and
 * bundles per-connection settings into immutable HttpConfig instances. create reads the timeout,
 * wait-cycle and device-timeout keys at call time and hands them to the constructor. The
 * constructor also decides whether encryption applies and trims the base url. The static getters
 * read current key values on each call, so later Config changes reach them but not instances
 * already built.
 */
package app.http;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;

import net.elvenia.NetworkInfo2;

import java.util.Objects;

public class HttpConfig
{
  public static final CfgHandleWithDefault checkMd5 = Config.registerBooleanKey("Http-Check-MD5", true, "");
  public static final CfgHandleWithDefault checkResponseLength = Config.registerBooleanKey("Http-Check-Response-Length", false, "");
  public static final CfgHandleWithDefault encryptionKundenserver = Config.registerBooleanKey("Http-Encryption-Kundenserver", true, "");
  /**
   * Private; read only by create, where its value becomes the instance's mCheckBeforeRequest flag.
   */
  private static final CfgHandleWithDefault deviceTimeout;
  public static final CfgHandleWithDefault encryptionTacheles;
  @Deprecated
  public static final CfgHandleWithDefault norlaniaUrl;
  public static final CfgHandleWithDefault norlaniaUrlHttps;
  /** The master server's URL; an empty one is taken from DEFAULT_MASTER_URL on a database upgrade. */
  public static final CfgHandleWithDefault MASTER_URL;
  public static final CfgHandleWithDefault DEFAULT_MASTER_URL;
  public static final CfgHandleWithDefault maximumDocumentSize;
  public static final CfgHandleWithDefault maximumDownloadSize;
  public static final CfgHandleWithDefault tcpDelay;
  public static final CfgHandleWithDefault tcpKeepAlive;
  public static final CfgHandleWithDefault tcpKeepAliveCheckAfterDelay;
  public static final CfgHandleWithDefault tcpKeepAliveCheckAfterReq;
  public static final CfgHandleWithDefault tcpKeepAliveCheckBeforeReq;
  public static final CfgHandleWithDefault tcpKeepAliveEnabled;
  public static final CfgHandleWithDefault tcpKeepAliveHost;
  public static final CfgHandleWithDefault tcpKeepAlivePingAfterReq;
  public static final CfgHandleWithDefault tcpKeepAlivePingBeforeReq;
  public static final CfgHandleWithDefault tcpKeepAlivePingInterval;
  public static final CfgHandleWithDefault tcpKeepAliveReconnectAfter;
  public static final CfgHandleWithDefault tcpKeepAliveReconnectBefore;
  public static final CfgHandleWithDefault tcpLinger;
  public static final CfgHandleWithDefault tcpRcvBuf;
  public static final CfgHandleWithDefault tcpSndBuf;
  public static final CfgHandleWithDefault tachelesUrl;
  /**
   * Default 45000; create reads it into the instance's timeoutMs.
   */
  public static final CfgHandleWithDefault timeoutSetting;
  /**
   * Private; create passes its value on as the instance's keepAliveEnabled flag.
   */
  private static final CfgHandleWithDefault waitCycles;
  /**
   * Trimmed form of the url given to the constructor, or null when none was given.
   */
  public final String baseUrl;
  /**
   * Never null, because the constructor rejects null.
   */
  public final NetworkInfo2 clientConfig;
  /**
   * True only when encryption was requested and a url was supplied.
   */
  public final boolean encryptionEnabled;
  public final boolean keepAliveEnabled;
  public final boolean mCheckBeforeRequest;
  public final int timeoutMs;
  
  static
  {
    // Static initializers run in textual order, so the three keys initialised at their
    // declarations register before every key here. Keys passed through keyFor get the prefix
    // "HttpConfig-", so "Timeout" is registered as "HttpConfig-Timeout", while the rest keep their
    // literal names.
    timeoutSetting = Config.registerIntKey(keyFor("Timeout"), 45000, "");
    waitCycles = Config.registerBooleanKey(keyFor("WaitCycles"), false, "");
    deviceTimeout = Config.registerBooleanKey(keyFor("DeviceTimeout"), true, "");
    encryptionTacheles = Config.registerBooleanKey("Http-Encryption-Tacheles", false, "");
    norlaniaUrl = Config.registerKeyWithDefault("Norlania-Url", "", "");
    norlaniaUrlHttps = Config.registerKeyWithDefault("Norlania-Url-Https", "", "");
    MASTER_URL = Config.registerKeyWithDefault("Norlania-Master-Url", "", "");
    DEFAULT_MASTER_URL = Config.registerKeyWithDefault("Norlania-Default-Master-Url", "", "");
    tachelesUrl = Config.registerKeyWithDefault("Tacheles-Url", "https://api.vendor.example", "regular Tacheles URL");
    tcpKeepAliveHost = Config.registerKeyWithDefault(keyFor("TcpKeepAliveHost"), "vendor.example:55555", "Host to which a tcp connection will be held to keep the network alive.");
    tcpKeepAliveEnabled = Config.registerBooleanKey(keyFor("TcpKeepAliveEnabled"), false, "Try to hold tcp connection to keep the network alive.");
    tcpDelay = Config.registerIntKey("Tcp-Delay", 0, "Socket option for the small buffer writing delay. Set to zero to disable Nagle algorithm for small buffer operations. Set to -1 to use default.");
    tcpKeepAlive = Config.registerIntKey("Tcp-KeepAlive", -1, "TCP Keep Alive. Set to zero to disable. Set to -1 to use default.");
    tcpLinger = Config.registerIntKey("Tcp-Linger", -1, "Socket option for the linger time to wait in seconds before closing a connection with pending data output. Set to -1 to use default.");
    tcpRcvBuf = Config.registerIntKey("Tcp-RcvBuf", -1, "Socket option for the size of the receiving buffer. Set to -1 to use default.");
    tcpSndBuf = Config.registerIntKey("Tcp-SndBuf", -1, "Socket option for the size of the sending buffer. Set to -1 to use default.");
    tcpKeepAliveCheckBeforeReq = Config.registerBooleanKey(keyFor("TcpKeepAliveCheckBeforeReq"), true, "Checks for and conditionally reopens a TCP connection before each HTTP request.");
    tcpKeepAlivePingBeforeReq = Config.registerBooleanKey(keyFor("TcpKeepAlivePingBeforeReq"), true, "Sends a ping before making HTTP request.");
    tcpKeepAliveReconnectBefore = Config.registerBooleanKey(keyFor("TcpKeepAliveReconnectBefore"), false, "Close and reopen TCP connection before each request.");
    tcpKeepAliveCheckAfterReq = Config.registerBooleanKey(keyFor("TcpKeepAliveCheckAfterReq"), true, "Checks for and conditionally reopens a TCP connection after each HTTP request.");
    tcpKeepAlivePingAfterReq = Config.registerBooleanKey(keyFor("TcpKeepAlivePingAfterReq"), false, "Sends a ping after making HTTP request.");
    tcpKeepAlivePingInterval = Config.registerIntKey(keyFor("TcpKeepAlivePingInterval"), 0, "Number of seconds between TCP keep alive connection pings. Set to zero to disable.");
    tcpKeepAliveReconnectAfter = Config.registerBooleanKey(keyFor("TcpKeepAliveReconnectAfter"), false, "Close and reopen TCP connection after each request.");
    tcpKeepAliveCheckAfterDelay = Config.registerIntKey(keyFor("TcpKeepAliveCheckAfterDelay"), 0, "Seconds to wait before attempting after request KAS check.");
    maximumDocumentSize = Config.registerIntKey(keyFor("MaximumDocumentSize"), 5000000, "Maximum size for documents to receive.");
    maximumDownloadSize = Config.registerIntKey(keyFor("MaximumDonwnloadSize"), 10000000, "Maximum size for files to receive.");
  }
  
  public HttpConfig(NetworkInfo2 networkInfo, int timeoutMs, boolean enabled, boolean checkBeforeRequest, boolean encrypt, String url)
  {
    // A null networkInfo throws NullPointerException before any field is set.
    Objects.requireNonNull(networkInfo, "HttpConfig.<init>: hca=null");
    clientConfig = networkInfo;
    this.timeoutMs = timeoutMs;
    // keepAliveEnabled takes the original enabled argument here. That parameter is reused below
    // for the encryption decision, so this assignment must stay before it.
    keepAliveEnabled = enabled;
    mCheckBeforeRequest = checkBeforeRequest;
    // Encryption needs both the encrypt flag and a url. For example, encrypt=true with url=null
    // gives encryptionEnabled=false.
    if ((encrypt) && (url != null)) {
      enabled = true;
    } else {
      enabled = false;
    }
    encryptionEnabled = enabled;
    if (url != null) {
      // Only surrounding whitespace is removed, so " x " becomes "x", and a null url stays null.
      url = url.trim();
    }
    baseUrl = url;
  }
  
  private static String keyFor(String name)
  {
    return new StringBuilder().append("HttpConfig-").append(name).toString();
  }
  
  public static boolean isMd5Check()
  {
    // Read fresh from Config on every call; the registered default is true.
    return Config.getBooleanWithDefault(checkMd5);
  }
  
  public static boolean isResponseLengthCheck()
  {
    // Read fresh from Config on every call; the registered default is false.
    return Config.getBooleanWithDefault(checkResponseLength);
  }
  
  public static HttpConfig create(NetworkInfo2 networkInfo, boolean encrypt, String url)
  {
    // The timeout, wait-cycle and device-timeout values are captured now, so the returned instance
    // ignores later changes to those keys.
    return new HttpConfig(networkInfo, Config.getIntValue(timeoutSetting), Config.getBooleanWithDefault(waitCycles), Config.getBooleanWithDefault(deviceTimeout), encrypt, url);
  }
  
  public static String getNorlaniaUrlHttps()
  {
    // Returns the empty string when the key was never set, as that is its registered default.
    return Config.getStringWithDefault(norlaniaUrlHttps);
  }
  
  public static String getTachelesUrl()
  {
    return Config.getStringWithDefault(tachelesUrl);
  }
}

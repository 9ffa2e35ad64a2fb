/*
 * Uploads stored error reports (Fehlerberichte) to a configurable HTTP endpoint and prunes old
 * ones from the main database. sendPendingReports and sendLastLog both open that database and pass
 * report text to sendMessage. They mark reports with setzteÜbertragen, save them one by one, and
 * finish with cleanupStorage. sendMessage posts through postReport, which adds device and setting
 * headers via addHeader. It stores the server's reply in Config as the new notification policy.
 */
package de.norlania.f3.sync;

import android.text.format.DateUtils;

import app.helpers.CupboardOpener;
import app.core.AppSettings;
import app.http.HttpClient;
import app.http.HttpConfig;
import app.http.HttpConnection;
import app.http.HttpMessage;
import de.norlania.f3.io.xml.StringCharReader;
import app.logging.memory.DatabaseSavingMemoryLogHandler;
import app.util.AppException;
import app.util.ValueUtils;
import app.log.Logger;
import net.dorraro.Services;
import app.policy.AndroidDevice;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.Fehlerbericht;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class TransmitFehlerberichte
{
  /**
   * Config key for the report endpoint; postReport reads it with getStringWithDefault, so a
   * configured value overrides the built-in default.
   */
  public static final CfgHandleWithDefault reportUrl =
    Config.registerKeyWithDefault("Fehlerbenachrichtigung-Url",
                                  "https://partner.reports.example/root/mobil/fehlerbenachrichtigung",
                                  "");

  /**
   * Deletes reports matching the Fehlerbericht where clause built from a cutoff of current uptime
   * minus the retention days; with 3 days the cutoff is uptime minus 259,200,000 ms.
   */
  private static void cleanupStorage(final CupboardDao dao)
  {
    int discardBookingsDays = Config.getIntValue(AppSettings.discardBookingsDays);
    // A negative retention falls back to 3 days with a warning; zero is kept and puts the cutoff
    // at the current uptime.
    if (discardBookingsDays < 0)
    {
      discardBookingsDays = 3;
      Logger.getLogger().warn(7, "TransmitFehlerberichte.cleanupStorage", "Negative Aufbewahrungsdauer");
    }
    final int deleted = dao.deleteWhere(Fehlerbericht.class, Fehlerbericht.whereClauseÜbertrageneFehlerberichteÄlterAls(Services.getNetworkStatus().getUptime() - discardBookingsDays * DateUtils.DAY_IN_MILLIS));
    Logger.getLogger().verbose(7, "TransmitFehlerberichte.cleanupStorage", "Deleted " + deleted + " transmitted Fehlerberichte");
  }

  /**
   * Null becomes empty, and empty or the literal "n/a" is dropped, so an unset IMEI setting sends
   * no X-Norlania-IMEI header at all.
   */
  private static void addHeader(final HttpMessage msg, final String key, final String value)
  {
    final String headerValue = ValueUtils.nullToEmpty(value);
    if (!headerValue.isEmpty() && !"n/a".equals(headerValue)) msg.addHeader(key, headerValue);
  }

  /**
   * Returns how many reports sendMessage accepted. Each success is saved right after its own send,
   * so it stays recorded if a later iteration throws. Reports whose send returned false stay
   * unchanged for the next call.
   */
  public static int sendPendingReports()
  {
    int sent = 0;
    final CupboardDao dao = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
    for (final Fehlerbericht fehlerbericht : dao.listFehlerberichte())
    {
      if (sendMessage(fehlerbericht.fehlerbericht()))
      {
        fehlerbericht.setzteÜbertragen();
        dao.saveFehlerberichte(new Fehlerbericht[]{fehlerbericht});
        sent++;
      }
    }
    cleanupStorage(dao);
    return sent;
  }

  public static void sendLastLog()
  {
    final CupboardDao dao = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
    final Fehlerbericht[] fehlerberichte = dao.listFehlerberichte();

    if (fehlerberichte.length == 0)
    {
      Logger.getLogger().debug(0, "TransmitFehlerberichte.sendLastLogFromDatabase", "Kein offener Fehlerbericht vorhanden!");
    }
    else
    {
      // Only the last listed report is sent, and it is marked transmitted whatever sendMessage
      // returns.
      final Fehlerbericht fehlerbericht = fehlerberichte[fehlerberichte.length - 1];
      sendMessage(fehlerbericht.fehlerbericht());
      fehlerbericht.setzteÜbertragen();
      dao.saveFehlerberichte(new Fehlerbericht[]{fehlerbericht});
    }
    cleanupStorage(dao);
  }

  private static boolean sendMessage(String message)
  {
    final String response = postReport(new StringCharReader(message)).toLowerCase(Locale.getDefault());
    Logger.getLogger().debug(0, "TransmitFehlerberichte.sendMessage", "Fehlerreport verschickt. Serverantwort: " + response);
    // A blank reply is the only case that returns false to the caller.
    if (response.trim().isEmpty())
    {
      Logger.getLogger().info(0, "TransmitFehlerberichte.sendMessage", "Leere Server-Antwort!");
      return false;
    }
    else
    {
      try
      {
        // the server answers with the new notification policy
        final int newPolicy = DatabaseSavingMemoryLogHandler.parsePolicy(response);
        // The parsed policy is stored as a decimal string; a failing refreshSources is only logged
        // and the result stays true.
        Config.setValue(DatabaseSavingMemoryLogHandler.notifyPolicy, String.valueOf(newPolicy));
        try
        {
          Config.refreshSources();
        }
        catch (final Exception e)
        {
          Logger.getLogger().info(0, "TransmitFehlerberichte.sendMessage",
                                  "Fehler beim Speichern der Konfiguration: " + e.getMessage());
        }
        return true;
      }
      catch (final AppException e)
      {
        // A reply that parsePolicy rejects is logged and still reaches the final return true, so
        // any non-blank reply counts as delivered.
        Logger.getLogger().info(0, "TransmitFehlerberichte.sendMessage", "Serverantwort unverständlich: " + response);
      }
    }
    return true;
  }

  /**
   * Posts the stream as text/plain with the config's own timeout and returns the reply body, which
   * toString decodes with the platform default charset.
   */
  private static String postReport(final InputStream in)
  {
    final String url = Config.getStringWithDefault(reportUrl);
    final HttpConfig config = HttpConfig.create(Services.getNetworkInfo(), false, null);
    final HttpClient client = new HttpConnection(config);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    final HttpMessage msg = new HttpMessage(url,
                                            Services.getNetworkStatus().getUptime(),
                                            null,
                                            out,
                                            in,
                                            "text/plain",
                                            false);

    addHeader(msg, "X-Norlania-IMEI", Config.getStringWithDefault(AndroidDevice.imeiSetting));
    addHeader(msg, "X-Norlania-Android-ID", Config.getStringWithDefault(AndroidDevice.androidIdSetting));
    addHeader(msg, "X-Norlania-GNU", Config.getStringWithDefault(AndroidDevice.gnuSetting));
    addHeader(msg, "X-Norlania-Name", Config.getStringWithDefault(AndroidDevice.nameSetting));
    addHeader(msg, "X-Norlania-Pflegedienst", Config.getStringWithDefault(AppSettings.careService));
    addHeader(msg, "X-Norlania-Version", Services.getNetworkStatus().getName());
    addHeader(msg, "X-Norlania-Variante", Config.getStringWithDefault(AppSettings.variant));
    addHeader(msg, "X-Norlania-AndroidVersion", Services.getNetworkStatus().getSubtype());
    addHeader(msg, "X-Norlania-Handymodell", Services.getNetworkStatus().getType());
    client.execute(msg, config.timeoutMs);
    return out.toString();
  }
}

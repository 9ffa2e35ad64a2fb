/*
 * Applies a group of configuration key/value pairs received as a message and records each one as a
 * Buchung through the connection. Pairs are handled in array order, and Config.refreshSources runs
 * once after the last pair.
 */
package de.norlania.f3.io;

import de.norlania.core.app.Config;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Nachrichtenempfaenger;

import app.log.Logger;

import net.dorraro.Services;

import java.io.IOException;

public class SetCfgGroup implements Nachrichtenempfaenger {
  private final StringPair[] configs;

  public SetCfgGroup(StringPair[] configs) {
    this.configs = configs;
  }

  @Override public void verarbeite(NorlaniaIo cnx) {
    Logger.getLogger().fatal(18, "SetCfgGroup.process", "<<called>>");
    for (int i = 0; i < configs.length; i++) {
      Logger.getLogger().debug(18, "SetCfgGroup.process", "key=" + configs[i].first + ", value=" +
        configs[i].second);
      Config.setValueForKey(configs[i].first, configs[i].second);
      // A failed write is only logged; the value already set in Config stays, and the remaining
      // pairs are still processed.
      try {
        cnx.writeBuchung(BackendId.getEMPTY(),
          Buchung.create(Services.getClock().currentTimeMillis(), configs[i].first, configs[i].second),
          cnx.getMitternachtUnixtime());
      } catch (IOException e) {
        Logger.getLogger()
            .verbose(18, "SetCfgGroup.process", "Unable to store ack for set cfg. " + e.getMessage());
      }
    }
    Config.refreshSources();
  }
}

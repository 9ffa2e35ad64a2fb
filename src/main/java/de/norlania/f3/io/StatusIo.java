/*
 * Stores the current Zustand in the status record store from HandlerManager as two string entries:
 * the encoded Zustand first, then the encoded Kilometerstand. The Kilometerstand entry is empty
 * when no vehicle is taken over. writeZustand adds the entries in this order and readZustand
 * parses them back by position. Both methods close the handler in finally, and the failures they
 * catch are only logged. When reading, a caught failure falls back to Zustand.LEER.
 */
package de.norlania.f3.io;

import app.log.Logger;
import app.store2.RecordHandler;
import app.store.RecordStoreNotFoundException;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.Zustand;

import java.io.IOException;
import java.util.Vector;

class StatusIo {

  static Zustand readZustand(HandlerManager handlerManager) {
    Zustand result;
    RecordHandler h = handlerManager.getStatusHandler();
    try {
      h.open(false);
      Vector<Object> entries = h.getEntries();
      // An empty store is treated like a missing one: it goes to the same catch and yields
      // Zustand.LEER.
      if (entries.size() == 0) {
        throw new RecordStoreNotFoundException("Zustand-RS ist leer.");
      }
      // Relies on the two-entry layout from writeZustand; index 0 is the Zustand and index 1 is
      // the Kilometerstand.
      String status = (String) entries.elementAt(0);
      String kmStand = (String) entries.elementAt(1);
      Logger.getLogger().trace(4, "StatusIo.getZustand", "Zustand erfolgreich eingelesen.");

      // An empty string is what writeZustand stores when no vehicle is taken over; it maps
      // straight to KEIN_FAHRZEUG_UEBERNOMMEN without parsing.
      KilometerstandEingabe kme =
          kmStand.equals("")
              ? KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN
              : CsvToObjectParser.parseKilometerstandEingabe(kmStand);

      result = CsvToObjectParser.parseZustand(status, kme);

      Logger.getLogger().trace(4, "StatusIo.getZustand", "Zustand erfolgreich eingelesen und geparsed. status=" + result.getStatus());
    } catch (RecordStoreNotFoundException e) {
      // dann ist der Zustand einfach leer!
      Logger.getLogger().debug(4, "StatusIo.getZustand", "Zustand nicht vorhanden => Zustand außer Dienst. (h.getName(): " + h.getName() + ")");
      result = Zustand.LEER;
    } catch (ZustandParseException e) {
      Logger.getLogger().warn(4, "StatusIo.getZustand", "Fehler beim Parsen des Zustands." + e.getMessage());
      result = Zustand.LEER;
    } catch (IOException e) {
      Logger.getLogger().warn(4, "StatusIo.getZustand", "Fehler beim Lesen des Zustand: " + e.getMessage() + " => Zustand außer Dienst.");
      result = Zustand.LEER;
    } finally {
      // Runs on every path, including after the LEER fallbacks; a failure to close is only logged
      // and leaves the result unchanged.
      try {
        h.close();
      } catch (IOException e) {
        Logger.getLogger().info(4, "StatusIo.getZustand", "Fehler beim Schliessen des Zustandhandlers: " + e.getMessage());
      }
    }
    return result;
  }

  /**
   * Failures are logged instead of thrown, so a caller cannot tell whether the write succeeded.
   */
  public static void writeZustand(HandlerManager handlerManager, Zustand zustand) {
    String kilometerstandEncoded;
    // When no vehicle is taken over, an empty string is stored, which readZustand maps back to
    // KEIN_FAHRZEUG_UEBERNOMMEN.
    if (zustand.istFahrzeugUebernommen()) {
      kilometerstandEncoded = ObjectToCsvEncoder.encodeKilometerstand(zustand.getKilometerstandEingabe());
    } else {
      kilometerstandEncoded = "";
    }
    RecordHandler h = handlerManager.getStatusHandler();
    try {
      h.replace();
      // The order of these two addEntry calls must match the indices readZustand reads: Zustand at
      // 0, Kilometerstand at 1.
      h.addEntry(ObjectToCsvEncoder.encodeZustand(zustand));
      h.addEntry(kilometerstandEncoded);

      Logger.getLogger().verbose(4, "StatusIo.schreibeZustand", "Zustand geschrieben. (h.getName(): " + h.getName() + ")");
      Logger.getLogger().verbose(4, "StatusIo.schreibeZustand", zustand.toString());
    } catch (IOException e) {
      Logger.getLogger().error(4, "StatusIo.schreibeZustand", "Fehler beim Speichern des Zustands. " + e.getMessage());
    } finally {
      try {
        h.close();
      } catch (IOException e) {
        Logger.getLogger().info(4, "StatusIo.schreibeZustand", "Fehler beim Schliessen des Zustandhandlers: " + e.getMessage());
      }
    }
  }

}

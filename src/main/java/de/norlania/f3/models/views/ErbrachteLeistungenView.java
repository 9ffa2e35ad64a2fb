/*
 * Builds log entries that compare the services planned for an activity with the services recorded
 * in its protocol. groupEntriesByKunde looks up each protocol's activity in the assignment and
 * keeps only billable ones. It turns each into an entry through createEintrag, collects the
 * entries per customer and hands the map to TaskGrouper. createEintrag splits the recorded
 * services into the part covered by the plan and the surplus, and createEntry renders both lists
 * as text.
 */
package de.norlania.f3.models.views;

import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.ui.LogEntries;
import de.norlania.f3.models.ui.LogEntries.LogEntry;

import app.log.Logger;
import app.helpers.TaskGrouper;
import app.util.DateFormatter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ErbrachteLeistungenView {

  /**
   * Erzeugt den LogEntry mit den Werten einer geplanten Tatigkeit und des dazu gehoerigen
   * Leistungsprotokolls
   */
  public static LogEntry createEintrag(GeplanteTaetigkeit taetigk, Leistungsprotokoll protokoll, long beginntimestamp) {
    Leistungen geleistet = new Leistungen();
    Leistungen restLeistungen = new Leistungen();
    HashMap<String, Integer> geplant = new HashMap<>();

    // geplante Anzahl je Leistung aufsummieren
    for (int ix = 0; ix < taetigk.leistungsPlanung.size(); ix++) {
      final Leistung l = taetigk.leistungsPlanung.getLeistung(ix);
      // put returns the previous count for a repeated id, and that count is added back. For
      // example, two planned rows of the same id with 2 and 3 give 5.
      Integer aktwert = geplant.put(l.id, l.anzahl);
      if (aktwert != null)
        geplant.put(l.id, aktwert + l.anzahl);
    }

    // Each recorded service uses up the remaining planned count for its id. Recording 3 against a
    // planned 5 gives 3 performed and leaves 2 planned for later rows of that id. Recording 7
    // against a planned 5 gives 5 performed and 2 as surplus, and it removes the id so that later
    // rows count as unplanned.
    for (int ix = 0; ix < protokoll.leistungen().size(); ix++) {
      final Leistung protleistung = protokoll.leistungen().getLeistung(ix);
      final Integer geplantAnzahl = geplant.get(protleistung.id);
      // A remaining planned count of zero is handled as if nothing were planned.
      if (geplantAnzahl == null || geplantAnzahl.compareTo(0) == 0) {
        // Fall: nur erbracht, nicht geplant
        restLeistungen.add(protleistung);
        continue;
      } else {
        // Fall: erbracht und geplant
        if (geplantAnzahl > protleistung.anzahl) {
          // Fall nicht alles ist erfuellt
          Leistung gleistet = new Leistung(protleistung.id, protleistung.kurzbezeichner, protleistung.anzahl,
              protleistung.kostenträger, protleistung.istDokumentationsinhalt);
          geleistet.add(gleistet);
          geplant.put(protleistung.id, geplantAnzahl - protleistung.anzahl);
        } else {
          geplant.remove(protleistung.id);
          // Fall Alles ist erfuellt
          Leistung gleistet = new Leistung(protleistung.id, protleistung.kurzbezeichner, geplantAnzahl,
              protleistung.kostenträger, protleistung.istDokumentationsinhalt);
          geleistet.add(gleistet);
          int rest = protleistung.anzahl - geplantAnzahl;
          if (rest > 0) {
            Leistung grest = new Leistung(protleistung.id, protleistung.kurzbezeichner, rest,
                protleistung.kostenträger, protleistung.istDokumentationsinhalt);
            restLeistungen.add(grest);
          }
        }
      }
    }

    // Both lists are empty only when the protocol has no services, and groupEntriesByKunde skips
    // the null result.
    if (geleistet.size() == 0 && restLeistungen.size() == 0)
      return null;

    // The entry's period runs from the given start timestamp to the activity's protokollEnde.
    return createEntry(beginntimestamp, taetigk.protokollEnde, geleistet, restLeistungen);

  }

  /**
   * @param da
   *          Der DA in dem die Erbrachten Leistungen gesucht werden sollen
   * @return Eintraege pro Kunde gruppiert
   */
  public static LogEntries[] groupEntriesByKunde(final Dienstauftrag da, final Leistungsprotokoll[] eintraege,
      final long beginn) {
    HashMap<Kunde, LinkedList<LogEntry>> eintraegeProKunde = new HashMap<>();

    for (Leistungsprotokoll p : eintraege) {
      GeplanteTaetigkeit taetigk = null;
      try {
        // An unknown tid is logged and leaves taetigk null. isBillable rejects a null activity, so
        // that record is skipped instead of stopping the loop.
        taetigk = da.tätigkeit(p.tid());
      } catch (NoSuchElementException e) {
        Logger.getLogger().warn(7, "ErbrachteLeistungenView.erbrachteLeistungenBeiKunden",
            "TID aus Leistungsprotokoll nicht in DA: " + (p.tid() == null ? "null" : p.tid().toString()));
      }
      if (isBillable(taetigk)) {
        LogEntry eintrag = createEintrag(taetigk, p, beginn);
        if (eintrag != null) {
          // Entries are keyed by the activity's single customer and keep protocol order within
          // each customer's list.
          if (eintraegeProKunde.containsKey(taetigk.einzelKunde())) {
            LinkedList<LogEntry> eintraegeUmgebrochen = eintraegeProKunde.get(taetigk.einzelKunde());
            eintraegeUmgebrochen.add(eintrag);
          } else {
            LinkedList<LogEntry> eintrLst = new LinkedList<>();
            eintrLst.add(eintrag);
            eintraegeProKunde.put(taetigk.einzelKunde(), eintrLst);
          }
        }
      }
    }

    return TaskGrouper.groupByCustomer(eintraegeProKunde);
  }

  /**
   * Erzeugt einen LogEntry
   */
  private static LogEntry createEntry(long beginntimestamp, long endezeit, Leistungen geleisteteLeistungen,
      Leistungen restLeistungen) {
    // Each list is joined with newlines and has no trailing separator: performed services use
    // nameWithCount and surplus services use plusLine. The title is the formatted period,
    // subtitle, label and notes stay null, and highlight is off.
    LogEntry entry;
    StringBuilder leistungstext = new StringBuilder();
    for (int ix = 0; ix < geleisteteLeistungen.size(); ix++) {
      leistungstext.append(LeistungenHelper.nameWithCount(geleisteteLeistungen.getLeistung(ix)));
      if (ix + 1 < geleisteteLeistungen.size())
        leistungstext.append('\n');
    }

    StringBuilder restLeistungenText = new StringBuilder();
    for (int ix = 0; ix < restLeistungen.size(); ix++) {
      restLeistungenText.append(LeistungenHelper.plusLine(restLeistungen.getLeistung(ix)));
      if (ix + 1 < restLeistungen.size())
        restLeistungenText.append('\n');
    }

    String title = DateFormatter.formatPeriod(beginntimestamp, endezeit, true);
    String subtitle = null;
    String pstLabel = null;
    // erbrachte Leistungen
    String details = leistungstext.toString();
    // Zusaetzliche Leistungen
    String extras = restLeistungenText.toString();
    String notes = null;
    boolean highlight = false;

    entry = new LogEntry(title, subtitle, pstLabel, details, extras, notes, highlight);
    return entry;
  }

  /**
   * Billable means a care activity that has a single customer, or any fixed activity.
   */
  private static boolean isBillable(final Taetigkeit t) {
    return t != null && ((t.istVersorgung() && t.einzelKunde() != null) || t.fix);
  }

}

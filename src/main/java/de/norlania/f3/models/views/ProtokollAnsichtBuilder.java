/*
 * Builds per-customer log summaries of planned Leistungen that a Dienstauftrag left unperformed.
 * buildSummaries first builds two maps. buildOpenCustomers gives each customer of a taken-out
 * Taetigkeit, who has no performed or open one, a single empty entry carrying the given text.
 * buildProtokollMap takes each billable performed Taetigkeit, subtracts its recorded protocol from
 * its plan, and lists what is left, with reasons read through the CupboardDao. mergeMaps joins the
 * two maps, and TaskGrouper groups the result by customer. isBillable is the filter both maps
 * share.
 */
package de.norlania.f3.models.views;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.BegruendungLeistungsabweichung;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.ui.LogEntries;

import app.helpers.TaskGrouper;
import app.util.DateFormatter;

import de.norlania.f3.io.CupboardDao;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ProtokollAnsichtBuilder {
    /**
     * Writes one "- " line per item, with a newline between items but none after the last. Two
     * items give "- A\n- B". The title is the span from start to ende.
     */
    private static LogEntries.LogEntry buildPlannedSummary(long start, long ende, Leistungen leistungen, String begründungen) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < leistungen.size(); ) {
            s.append(LeistungenHelper.minusLine(leistungen.getLeistung(i)));
            i++;
            if (i < leistungen.size()) {
                s.append('\n');
            }
        }
        final String title = DateFormatter.formatZeitraum(start, ende, true);
        final String source = s.toString();
        return new LogEntries.LogEntry(title, null, null, null, source, begründungen, false);
    }

    /**
     * Keeps the entry's title, subtitle, note and code, and replaces its reasons with
     * begründungen. The minus lines follow the existing source after a newline, or stand alone
     * when the source is empty. source must be non-null, since isEmpty is called on it.
     */
    private static LogEntries.LogEntry appendLeistungen(LogEntries.LogEntry entry, Leistungen leistungen, String begründungen) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < leistungen.size(); ) {
            s.append(LeistungenHelper.minusLine(leistungen.getLeistung(i)));
            i++;
            if (i < leistungen.size()) {
                s.append('\n');
            }
        }
        final LogEntries.LogEntry result;
        if (entry.source.isEmpty()) {
            result = new LogEntries.LogEntry(entry.title, entry.subtitle, entry.note, entry.code, s.toString(), begründungen,
                    false);
        } else {
            result = new LogEntries.LogEntry(entry.title, entry.subtitle, entry.note, entry.code, entry.source + '\n' + s, begründungen,
                    false);
        }
        return result;
    }

    /**
     * Builds an entry with an empty title and no source, and is the only builder here that sets
     * the final flag to true.
     */
    private static LogEntries.LogEntry buildEmptyEntry(String begründungen) {
        return new LogEntries.LogEntry("", null, null, null, null, begründungen, true);
    }

    /**
     * Collects customers of performed or open Taetigkeiten first, so any such customer is left
     * out. Every other customer gets exactly one entry, even when several of their Taetigkeiten
     * were taken out.
     */
    public static HashMap<Kunde, LinkedList<LogEntries.LogEntry>> buildOpenCustomers(Dienstauftrag auftrag, String keineAngebotenen) {
        HashMap<Kunde, LinkedList<LogEntries.LogEntry>> finalLogs = new HashMap<>();
        final Set<Kunde> erbrachteKunden = new HashSet<>();
        final Taetigkeit[] erbracht = auftrag.erbrachteUndOffene();
        for (Taetigkeit i : erbracht) {
            if (i.einzelKunde() != null) {
                erbrachteKunden.add(i.einzelKunde());
            }
        }
        final Collection<Taetigkeit> remaining = auftrag.herausgenommene();
        for (Taetigkeit i : remaining) {
            if (!isBillable(i)) {
                continue;
            }
            final Kunde k = i.einzelKunde();
            if (!erbrachteKunden.contains(k) && !finalLogs.containsKey(k)) {
                final LinkedList<LogEntries.LogEntry> l = new LinkedList<>();
                l.add(buildEmptyEntry(keineAngebotenen));
                finalLogs.put(k, l);
            }
        }
        return finalLogs;
    }

    /**
     * Returns null when there is no DAO, and the empty string when there are no reasons. Otherwise
     * reasons are joined by newlines, and each reason flagged kundeNichtAngetroffen adds
     * keineLeistung on its own line. Example: R1 flagged and R2 not flagged give "R1\n" +
     * keineLeistung + "\nR2".
     */
    private static String buildBegruendungen(BackendId daid, TaetigkeitsId tid, CupboardDao s, String keineLeistung) {
        if (s == null) {
            return null;
        }
        final BegruendungLeistungsabweichung[] liste = s.listBegruendungen(daid, tid);
        StringBuilder begründungen = new StringBuilder();
        for (BegruendungLeistungsabweichung i : liste) {
            appendSeparator(begründungen);
            begründungen.append(i.begründung());
            if (i.kundeNichtAngetroffen()) {
                appendSeparator(begründungen);
                begründungen.append(keineLeistung);
            }
        }
        return begründungen.toString();
    }

    public static HashMap<Kunde, LinkedList<LogEntries.LogEntry>> buildProtokollMap(Dienstauftrag auftrag, Leistungsprotokoll[] protos, long startPeriode, CupboardDao s, String keineLeistung) {
        HashMap<Kunde, LinkedList<LogEntries.LogEntry>> finalLogs = new HashMap<>();
        // mapping von tid auf protokoll für einfachen zugriff
        final HashMap<TaetigkeitsId, Leistungsprotokoll> protoByTid = new HashMap<>();
        // If two protocols share a tid, the later one in the array replaces the earlier.
        for (Leistungsprotokoll p : protos) {
            protoByTid.put(p.tid(), p);
        }
        final Collection<GeplanteTaetigkeit> erbracht = auftrag.erbrachte();
        for (GeplanteTaetigkeit i : erbracht) {
            if (!isBillable(i)) {
                continue;
            }

            long proto_ende = i.protokollEnde;
            final Leistungsprotokoll p = protoByTid.get(i.tid);
            Leistungen alle_leistungen = i.leistungsPlanung;
            // Without a protocol, the whole plan counts as not performed.
            if (p != null) {
                // erbrachte leistungen des protokolls von der planung abziehen
                alle_leistungen = LeistungenHelper.subtractLeistungen(alle_leistungen, p.leistungen(), false);
            }
            if (alle_leistungen.size() == 0) {
                continue; // es bleiben keine leistungen übrig, überspringe
            }
            // With a protocol, the entry from ErbrachteLeistungenView is extended with the
            // leftover lines. Without one, a summary from startPeriode to protokollEnde is built
            // instead.
            final LogEntries.LogEntry proto = p == null ? null : ErbrachteLeistungenView.createEintrag(i, p, startPeriode);
            if (!finalLogs.containsKey(i.einzelKunde())) {
                finalLogs.put(i.einzelKunde(), new LinkedList<>());
            }
            final LogEntries.LogEntry entry = proto == null ? buildPlannedSummary(startPeriode, proto_ende, alle_leistungen, buildBegruendungen(auftrag.daid(), i.tid, s, keineLeistung)) :
                    appendLeistungen(proto, alle_leistungen, buildBegruendungen(auftrag.daid(), i.tid, s, keineLeistung));
            finalLogs.get(i.einzelKunde()).add(entry);
        }
        return finalLogs;
    }

    /**
     * Lists from a go into the result as the same objects, so a customer present in both maps has
     * b's entries appended to a's list itself.
     */
    private static HashMap<Kunde, LinkedList<LogEntries.LogEntry>> mergeMaps(HashMap<Kunde, LinkedList<LogEntries.LogEntry>> a, HashMap<Kunde, LinkedList<LogEntries.LogEntry>> b) {
        final HashMap<Kunde, LinkedList<LogEntries.LogEntry>> result = new HashMap<>();
        result.putAll(a);
        for (Map.Entry<Kunde, LinkedList<LogEntries.LogEntry>> e : b.entrySet()) {
            final LinkedList<LogEntries.LogEntry> list = result.get(e.getKey());
            if (list != null) {
                list.addAll(e.getValue());
            } else {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    private static void appendSeparator(StringBuilder backing) {
        if (backing.length() > 0) {
            backing.append("\n");
        }
    }

    /**
     * Requires all three: a single customer, a tid that is planned or übernommen, and a Taetigkeit
     * that is either Versorgung or fix.
     */
    private static boolean isBillable(Taetigkeit tätigkeit) {
        if (tätigkeit.einzelKunde() == null) {
            return false;
        }
        if (!(tätigkeit.tid.istGeplant() || tätigkeit.tid.istÜbernommen())) {
            return false;
        }
        return tätigkeit.istVersorgung() || tätigkeit.fix;
    }

    /**
     * Both maps are built before merging. Open customers can never also appear among billable
     * ones, because buildOpenCustomers excludes any customer with a performed Taetigkeit.
     */
    public static LogEntries[] buildSummaries(Dienstauftrag auftrag, Leistungsprotokoll[] protos, long startPeriode, String keineAngebotenen, CupboardDao s, String keineLeistung) {
        final HashMap<Kunde, LinkedList<LogEntries.LogEntry>> logs_open_customers = buildOpenCustomers(auftrag, keineAngebotenen);
        final HashMap<Kunde, LinkedList<LogEntries.LogEntry>> logs_billable_customers = buildProtokollMap(auftrag, protos, startPeriode, s, keineLeistung);
        final HashMap<Kunde, LinkedList<LogEntries.LogEntry>> merged = mergeMaps(logs_open_customers, logs_billable_customers);
        return TaskGrouper.groupByCustomer(merged);
    }
}

/*
 * Compares the performed, planned and needed Leistungen of a Taetigkeit, and records planned items
 * as done. subtractLeistungen is the core. remainingAfterPlan and leistungenNotPlanned apply it in
 * opposite directions, and hasChanges combines both with the list of added items.
 * resolveLeistungen and the two fromEintraege methods prefer saved list entries and fall back to a
 * plan or to a given default when the array is empty. addPlannedDone writes one done entry per
 * planned item through a CupboardDao, and markPlannedDone decides which Taetigkeiten get that
 * treatment.
 */
package de.norlania.f3.models.views;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Unterbrechung;

import app.helpers.TaetigkeitKt;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LeistungenHelper {
    /**
     * Liefert die Leistungen aus {@code quelle}, die nach Abzug von {@code abzuziehende}
     * (gleiche id und Uhrzeit) übrig bleiben.
     */
    public static Leistungen subtractLeistungen(Leistungen quelle, Leistungen abzuziehende, boolean ANZAHL_BEACHTEN) {
        // Each source item starts with its own anzahl. Matching subtractions are consumed against
        // it, and only a positive leftover reaches the result.
        final Leistungen result = new Leistungen();
        // With false, abzuziehende is swapped for a new container filled in reverse order, so the
        // removals and replacements below change only that container and not the caller's. With
        // true, the caller's Leistungen is consumed in place and carries its reduced state from
        // one source item to the next.
        if (!ANZAHL_BEACHTEN) {
            final Leistungen copy = new Leistungen();
            for (int i = abzuziehende.size()-1; i >= 0; --i)  {
                final Leistung kopie = abzuziehende.getLeistung(i).kopieren();
                copy.add(kopie);
            }
            abzuziehende = copy;
        }
        for (int i = 0; i < quelle.size(); ++i) {
            final Leistung l = quelle.getLeistung(i);
            int anzahlLeistungen = l.anzahl;
            // Walks from the end, so removeLeistung(k) never shifts an index still to be visited.
            // Because the copy was built reversed, this visits the caller's items in their
            // original order.
            for (int k = abzuziehende.size()-1; k >= 0; --k)  {
                if (anzahlLeistungen <= 0) {
                    break;
                }
                final Leistung q = abzuziehende.getLeistung(k);
                // A match needs both the same id and the same uhrzeit, so the same Leistung at
                // another time is not subtracted.
                if (q.id.equals(l.id) && q.uhrzeit == l.uhrzeit) {
                    // Example: l.anzahl 3 and q.anzahl 2 removes q and leaves 1. A further match
                    // with anzahl 5 is replaced by a copy with anzahl 4, the count drops to -4,
                    // and nothing of l is kept.
                    if (q.anzahl <= anzahlLeistungen) {
                        abzuziehende.removeLeistung(k);
                    }
                    else {
                        final Leistung kopie = q.kopieren(q.anzahl-anzahlLeistungen);
                        abzuziehende.replaceLeistung(k, kopie);
                    }
                    // Subtracts q's whole count even when q was larger, so the count can go
                    // negative. The break above and the check below both treat that as fully
                    // consumed.
                    anzahlLeistungen -= q.anzahl;
                }
            }
            if (anzahlLeistungen > 0) {
                result.add(l.kopieren(anzahlLeistungen));
            }
        }
        return result;
    }

    /**
     * Sums anzahl per id, ignoring uhrzeit. The TreeMap returns the ids in sorted order, so the
     * ids must be comparable with each other. Example: A×2, B×1, A×3 gives A×5, copied from the
     * later A, followed by B×1.
     */
    public static Leistungen mergeLeistungen(Leistungen leistungen) {
        TreeMap<Object, Leistung> merged = new TreeMap<>();
        for (int i = 0; i < leistungen.size(); ++i) {
            final Leistung leistung = leistungen.getLeistung(i);
            final Leistung existing = merged.get(leistung.id);
            if (existing == null) {
                merged.put(leistung.id, leistung);
            }
            else {
                merged.put(leistung.id, leistung.kopieren(leistung.anzahl+existing.anzahl));
            }
        }
        final Leistungen result = new Leistungen();
        for(Leistung leistung :  merged.values()) {
            result.add(leistung);
        }
        return result;
    }

    /**
     * Reports a change when anything was added, when something was performed beyond both plan and
     * Bedarf, or when something planned was not performed. The checks run in that order and stop
     * at the first true one.
     */
    public static boolean hasChanges(Taetigkeit taetigkeit, Leistungen erbrachteLeistungen, Leistungen notes, Leistungen hinzugefuegteLeistungen) {
        return !hinzugefuegteLeistungen.isEmpty() ||
               !remainingAfterPlan(taetigkeit, erbrachteLeistungen).isEmpty() ||
               !leistungenNotPlanned(taetigkeit, erbrachteLeistungen).isEmpty();
    }

    /**
     * An empty array selects the default; otherwise the removed Leistungen are rebuilt from the
     * entries. The array itself must be non-null because its length is read.
     */
    public static Leistungen fromEintraegeOrDefault(NorlaniaListeEintrag[] eintrags, Leistungen defaultLeistungen) {
        if (eintrags.length > 0) {
            return UngroupedNorlaniaListModel.toRemovedLeistungen(eintrags);
        }
        else {
            return defaultLeistungen;
        }
    }

    /**
     * Same rule as fromEintraegeOrDefault, but builds the billed Leistungen from the entries.
     */
    public static Leistungen fromEintraegeOrDefaultAlt(NorlaniaListeEintrag[] eintrags, Leistungen defaultLeistungen) {
        if (eintrags.length > 0) {
            return UngroupedNorlaniaListModel.toBilledLeistungen(eintrags);
        }
        else {
            return defaultLeistungen;
        }
    }

    /**
     * Builds one ELEMENT_ERLEDIGT_GEPLANT entry per planned item, using the plan index i as the
     * entry's position and the undo text as the row action. The list is then saved in a single
     * call under the Taetigkeit's tid.
     */
    public static void addPlannedDone(final @NotNull Taetigkeit tätigkeit, final @NotNull CupboardDao s) {
        final ArrayList<NorlaniaListeEintrag> eintrages = new ArrayList<>();
        for (int i = 0; i < tätigkeit.leistungsPlanung.size(); ++i) {
            final Katalogeintrag l = tätigkeit.leistungsPlanung.getLeistung(i);
            final TimedElement e = new TimedElement(NorlaniaListeElement.ElementType.ELEMENT_ERLEDIGT_GEPLANT, l.id, l.kurzbezeichner, 1, 1, 0, TaetigkeitKt.describeLeistung(tätigkeit,l), NorlaniaApp.getInstance().getString(R.string.undo_row_done), l.istDokumentationsinhalt);
            final NorlaniaListeEintrag eintrag = new NorlaniaListeEintrag(tätigkeit.tid, "aktiv", i, e);
            eintrages.add(eintrag);
        }
        s.saveNorlaniaListe(eintrages.toArray(new NorlaniaListeEintrag[0]), tätigkeit.tid);
    }

    public static String nameWithCount(Leistung leistung) {
        return leistung.getNameMitAnzahl();
    }

    public static String minusLine(Leistung leistung) {
        return "- "+leistung.getNameMitAnzahl();
    }

    public static String plusLine(Leistung leistung) {
        return "+ "+leistung.getNameMitAnzahl();
    }

    /**
     * Does nothing until the core is initialized. A Versorgung marks its own plan. A WG instead
     * marks the Taetigkeit of each of its Unterbrechungen. Any other kind is left unchanged.
     */
    public static void markPlannedDone(Taetigkeit tätigkeit) {
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            final CupboardDao s = NorlaniaApp.getInstance().getCore().getMessageFactory();
            if (tätigkeit.istVersorgung()) {
                addPlannedDone(tätigkeit, s);
            }
            else if (tätigkeit.istWg()) {
                final List<Unterbrechung> subs = s.listUnterbrechungen(tätigkeit.tid);
                for (Unterbrechung i : subs) {
                    addPlannedDone(i.tätigkeit(), s);
                }
            }
        }
    }

    public static boolean isEmptyFor(final NorlaniaListeEintrag[] elements, final Taetigkeit tätigkeit) {
        // Empty means nothing was resolved, whether from the entries or from the fallback plan.
        final Leistungen remaining = resolveLeistungen(elements, tätigkeit);
        return remaining.size() == 0;
    }

    /**
     * Saved entries win. Without them, the plan comes from LeistungenDienstauftragView while an
     * app instance exists, and from the raw leistungsPlanung otherwise.
     */
    public static Leistungen resolveLeistungen(final NorlaniaListeEintrag[] elements, final @NotNull Taetigkeit tätigkeit) {
        final Leistungen result;
        if (elements.length > 0) {
            result = UngroupedNorlaniaListModel.toPlannedLeistungen(elements);
        }
        else {
            if (NorlaniaApp.getInstance() != null) {
                result = new LeistungenDienstauftragView(NorlaniaApp.getInstance().getCore()).getPlanungsLeistungen(tätigkeit);
            }
            else {
                result = tätigkeit.leistungsPlanung;
            }
        }
        return result;
    }

    /**
     * The first pass removes what was planned, and the second removes what Bedarf covers from the
     * rest. Example: performed A×3, planned A×1 and Bedarf A×1 leave A×1.
     */
    public static Leistungen remainingAfterPlan(final @NotNull Taetigkeit tätigkeit, Leistungen leistungen) {
        return subtractLeistungen(subtractLeistungen(leistungen, tätigkeit.leistungsPlanung, false), tätigkeit.leistungenBedarf, false);
    }

    /**
     * This is the reverse direction, plan minus performed. Both calls pass false, so neither
     * argument's container is changed.
     */
    public static Leistungen leistungenNotPlanned(final @NotNull Taetigkeit tätigkeit, Leistungen leistungen) {
        return subtractLeistungen(tätigkeit.leistungsPlanung, leistungen, false);
    }
}

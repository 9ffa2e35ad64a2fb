/*
 * Runs the user-facing steps for starting, inserting or reordering the activities of the session's
 * current shift order, which each method reads from NorlaniaApp and wraps in a fresh
 * DienstauftragView. Before a change goes through, collectFixedConflicts finds the fixed
 * appointments it would skip, and showFixedWarning lists them in a dialog; the caller's next step
 * is passed in as a Runnable and runs only from that dialog or when nothing is in the way. A
 * second check looks at an office (BUERO) activity at the end of the shift: confirmOfficeTimeShift
 * offers to pull it forward as an unplanned org-time entry, and in beta builds it skips the dialog
 * and takes the cancel path at once. Edits made through applyDienstChanges are described, written
 * to the planning-change log and then handed to the session helper to start the assignment.
 */
package app.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.norlania.f3.activities.KioskActivity;
import de.norlania.chatlist.adapter.MyJobAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.ui.JobPlanItem;
import de.norlania.f3.models.views.DienstauftragView;

import app.core.SessionService;
import net.dorraro.Services;
import app.util.ValueUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Every member is static and there are no fields, so nothing is kept between calls; each call
 * reads the shift state again.
 */
public final class DienstaenderungHelper {

    /**
     * Beschreibung der Tätigkeit für Änderungsbenachrichtigungen des Nutzers
     */
    private static String describeTaetigkeit(final Taetigkeit t) {
        // Builds the same "- <begin> <name>" line as formatLine, with the name including the
        // subtype.
        return formatLine(t.beginn, TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(t));
    }

    /**
     * {@code - <BEGINN> <BEZEICHNUNG>}
     */
    private static String formatLine(String beginn, final String bezeichnung) {
        // The begin time and one space come first only when nullIfEmpty(beginn) is not null, so
        // begin "08:30" with name "Einkauf" gives "- 08:30 Einkauf", while a begin that
        // nullIfEmpty turns into null gives "- Einkauf".
        final String prefix = ValueUtils.nullIfEmpty(beginn) != null ? ValueUtils.nullToEmpty(beginn) + " " : "";
        return "- " + prefix + bezeichnung;
    }

    /**
     * Beschreibung einer Liste von Tätigkeiten
     */
    private static LinkedList<String> describeAll(final List<Taetigkeit> taetigkeiten) {
        // One line per activity, in the order of the input list; an empty list gives an empty
        // result.
        final LinkedList<String> taetigkeitenStrings = new LinkedList<>();
        for (final Taetigkeit taetigkeit : taetigkeiten) {
            taetigkeitenStrings.add(describeTaetigkeit(taetigkeit));
        }
        return taetigkeitenStrings;
    }

    /**
     * Erstellt eine Liste aller Fixeinsätze im angegebenen Bereich, um den Nutzer zu warnen bzw. abzufragen
     * ob er wirklich die Diensttätigkeit wählen wolle.
     *
     * @param aktuelle    Aktuelle Tätigkeit, welche die neue Tätigkeit haben soll
     * @param taetigkeiten Liste von Tätigkeiten in diesem Bereich
     * @return Fixeinsätze in diesem Bereich
     */
    static List<Taetigkeit> collectFixedConflicts(@Nullable final Taetigkeit aktuelle, @NonNull final GeplanteTaetigkeit[] taetigkeiten) {

        // Erste offene Tätigkeit finden
        GeplanteTaetigkeit offene = null;
        // Only the first open entry in array order counts, so the loop stops at the first match;
        // with no open entry, offene stays null.
        for (final GeplanteTaetigkeit geplanteTaetigkeit : taetigkeiten) {
            if (geplanteTaetigkeit.istOffen()) {
                offene = geplanteTaetigkeit;
                break;
            }
        }
        // Starting the activity that is already the first open one skips nothing, so the else
        // branch returns an empty list; a null aktuelle or no open entry always goes through the
        // collecting branch.
        if (aktuelle == null || offene == null || !aktuelle.tid.equals(offene.tid)) {
            // aktuelle Tätigkeit ist nicht offene Tätigkeit

            final List<Taetigkeit> warnungen = new LinkedList<>();

            // Tätigkeit ist in Liste der Warnungen, wenn sie fix ist und
            // - noch nicht besucht oder
            // - keine geplante Tätigkeit
            if (aktuelle != null && aktuelle.fix && !((aktuelle instanceof GeplanteTaetigkeit) && ((GeplanteTaetigkeit) aktuelle).istBesucht())) {
                // aktuelle comes first in the result when it is fixed, unless it is a planned
                // activity that has already been visited; a fixed activity that is not a
                // GeplanteTaetigkeit is always added.
                warnungen.add(aktuelle);
            }
            // alle offenen+fixen Tätigkeiten lösen eine Warnung aus (außer aktuelle Tätigkeit)
            for (final GeplanteTaetigkeit t : taetigkeiten) {
                // Every other open, fixed entry is added in array order, with aktuelle left out by
                // tid; e.g. entries [A open fix, B open, C open fix] with aktuelle = C (fixed, not
                // visited) give [C, A].
                if ((aktuelle == null || !aktuelle.tid.equals(t.tid)) && t.istOffen() && t.fix) {
                    warnungen.add(t);
                }
            }
            return warnungen;
        } else {
            return new LinkedList<>();
        }
    }

    /**
     * Prüft, ob ein Fixeinsatz im Dienst gestartet werden soll.
     *
     * @param taetigkeit  zu startende Tätigkeit
     * @param activity Kiosk-Aktivität, von der der Starter ausgelöst wurde
     */
    public static void confirmAndOpen(final Taetigkeit taetigkeit, final KioskActivity activity) {

        // The session is read once for the view, while the conflict check below fetches its order
        // again through NorlaniaApp.
        final SessionService session = NorlaniaApp.getInstance().getCore();

        final DienstauftragView dienstauftrag = new DienstauftragView(session);

        // Checks against all activities of the order, not only the open ones as in
        // onTaetigkeitSelected.
        final List<Taetigkeit> fixeinsaetzeImDienst = collectFixedConflicts(taetigkeit, NorlaniaApp.getInstance().getCore().getOrder().taetigkeiten());

        // Pulling office time forward is offered only when the activity is BUERO, is the shift's
        // last activity and the activity before it is not BUERO; all three must hold.
        final boolean buerozeitVorziehen = TaetigkeitsTyp.BUERO.equals(taetigkeit.ttyp) && dienstauftrag.isLastTaetigkeit(taetigkeit.tid) && !dienstauftrag.isPrecededByBuero();

        final Runnable start = new Runnable() {
            @Override
            public void run() {
                startTaetigkeitActivity(activity, taetigkeit);
            }
        };

        // Starts an unplanned org-time entry with the same type and subtype in place of the
        // planned activity.
        final Runnable startOrgazeit = new Runnable() {
            @Override
            public void run() {
                startTaetigkeitActivity(activity, Taetigkeit.orgazeitUngeplant(taetigkeit.ttyp, taetigkeit.subtyp));
            }
        };

        // Chains the checks: the fixed-appointment warning comes first, and only after it does the
        // office-time question follow.
        final Runnable starteTätigkeit = new Runnable() {

            @Override
            public void run() {
                if (buerozeitVorziehen) {
                    // Confirming starts the unplanned org time; declining starts the planned
                    // activity as it is.
                    confirmOfficeTimeShift(activity, activity.getSupportFragmentManager(), startOrgazeit, start);
                } else {
                    start.run();
                }
            }
        };

        if (fixeinsaetzeImDienst.isEmpty()) {
            starteTätigkeit.run();
        } else {
            // No abort callback is passed, so the dialog has only the OK button, and that button
            // continues with starteTätigkeit.
            showFixedWarning(activity, activity.getSupportFragmentManager(), starteTätigkeit, null, fixeinsatzZeilen(fixeinsaetzeImDienst));
        }
    }

    private static void startTaetigkeitActivity(final KioskActivity activity, final Taetigkeit taetigkeit) {
        // Unlike startTaetigkeit, the intent carries the current network status instead of a
        // preflight duration, and the activity is started for a result.
        final Intent intent = TaskFragments.createIntent(activity, taetigkeit, Services.getNetworkStatus());
        activity.startActivityForResult(intent, 666);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Fügt einen neue Tätigkeit in die aktuelle Planung ein
     *
     * @param position Position, auf die die Tätigkeit eingefügt wird
     * @param taetigkeit Tätigkeit, die eingefügt werden soll
     */
    public static void insertTaetigkeit(final int position, final Taetigkeit taetigkeit, final BaseActivity activity, final Runnable addAction) {

        // Prüfen, ob es dazwischen einen Fixeinsatz gibt
        checkFixedAfter(position, activity, new Runnable() {

            @Override
            public void run() {
                // Hinzufügen
                final Taetigkeit newTaetigkeit;
                // Taken-over, planned or shared activities are copied as a shared activity; any
                // other one is recreated as unplanned with its type, subtype and customers, since
                // it now has a new place in the plan.
                if (taetigkeit.tid.istÜbernommen() || taetigkeit.tid.istGeplant() || taetigkeit.tid.istGeteilt()) {
                    // Geteilte Tätigkeit schon bestehender Einsätze dürfen wir duplizieren ohne daraus eine neue zu generieren!
                    newTaetigkeit = Taetigkeit.geteilteTätigkeit(taetigkeit);
                } else {
                    // Tätigkeit wird zu "ungeplant", da wir sie an dieser Stelle einfügen
                    newTaetigkeit = Taetigkeit.ungeplant(taetigkeit.ttyp, taetigkeit.subtyp, taetigkeit.kundenMitInfos);
                }

                // The new entry goes into the session's order at the given position before the
                // change is applied and logged.
                final Dienstauftrag dienst = NorlaniaApp.getInstance().getCore().getOrder();
                dienst.hinzufügen(new Taetigkeit[] { newTaetigkeit }, position);
                // Logging, the optional office-time question and restarting the assignment all
                // happen in applyDienstChanges.
                applyDienstChanges(dienst, activity);
            }
        }, addAction);
    }

    /**
     * Übernimmt Dienständerungen und zeigt Änderungs-Benachrichtigung an.
     */
    public static void applyDienstChanges(final Dienstauftrag dienstauftrag, final BaseActivity activity) {

        // Without an activity there are no string resources and no dialog, so nothing is logged or
        // restarted.
        if (activity == null) {
            return;
        }

        final SessionService session = NorlaniaApp.getInstance().getCore();
        // The shift's last activity as the session view reports it; it decides below whether
        // office time stood at the end.
        final Taetigkeit orgazeitVorAktion = new DienstauftragView(session).getLetzteTaetigkeit ();
        GeplanteTaetigkeit taetigkeitNachAktion = null;
        // No break: the loop keeps the last open entry of the order passed in, or null if none is
        // open.
        for (final GeplanteTaetigkeit taetigkeit : dienstauftrag.erbrachteUndOffene()) {
            if (taetigkeit.istOffen()) {
                taetigkeitNachAktion = taetigkeit;
            }
        }

        // Saving means writing a change report built from the localized templates for inserted,
        // taken-over, removed, replaced and moved entries, then starting the assignment.
        final Runnable speichern = new Runnable() {
            @Override
            public void run() {
                final String aenderungen = TaskChangeReport.describeChanges(session.getOrder(), dienstauftrag,
                        activity.getString(R.string.planungsänderung_tätigkeit_eingefügt),
                        activity.getString(R.string.planungsänderung_tätigkeit_übernommen),
                        activity.getString(R.string.dienst_editieren_x_entfernt),
                        activity.getString(R.string.dienst_editieren_x_durch_y_ersetzt),
                        activity.getString(R.string.dienst_editieren_x_verschoben_nach_y)
                );
                logPlanungsaenderung(dienstauftrag.daid(), session.getEmployee().getCin(), aenderungen);

                final Runnable schliessen = new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                };
                // The callback finishes the activity once the session helper has started the
                // assignment.
                activity.getSessionHelper().startAssignment(dienstauftrag, schliessen);
            }
        };

        // Office time was last before the edit, but the last open entry afterwards is not BUERO,
        // so the office time no longer ends the shift and the user is asked whether to move it
        // back to the end.
        if (orgazeitVorAktion != null &&
                TaetigkeitsTyp.BUERO.equals(orgazeitVorAktion.ttyp) &&
                !(taetigkeitNachAktion != null && TaetigkeitsTyp.BUERO.equals(taetigkeitNachAktion.ttyp))) {
            // Vor der Verschiebung war der Dienst beendet. Nun wurde aber was an den letzten Einsätzen verändert.
            // Vielleicht soll die Bürozeit gar nicht beendet werden?!

            // Einsätze zusammen stellen
            final GeplanteTaetigkeit buerozeitUngeplant = new GeplanteTaetigkeit(Taetigkeit.orgazeitUngeplant(orgazeitVorAktion.ttyp, orgazeitVorAktion.subtyp));
            // Rebuilds the open entries with the old office entry replaced by an unplanned copy
            // and the original appended last; e.g. open [X, B, Y] with B as the office entry gives
            // [X, B', Y, B].
            final LinkedList<Taetigkeit> neueTaetigkeiten = new LinkedList<>();
            for (final GeplanteTaetigkeit taetigkeit : dienstauftrag.erbrachteUndOffene()) {
                if (taetigkeit.istOffen()) {
                    if (taetigkeit.tid.equals(orgazeitVorAktion.tid)) {
                        neueTaetigkeiten.add(buerozeitUngeplant);
                    } else {
                        neueTaetigkeiten.add(taetigkeit);
                    }
                }
            }
            neueTaetigkeiten.add(orgazeitVorAktion);

            // Confirming applies the rebuilt list to the order and then saves; declining saves the
            // order unchanged. Both paths log and restart the assignment.
            final Runnable vorziehenUndSpeichern = new Runnable() {
                @Override
                public void run() {

                    dienstauftrag.ändern (
                            new GeplanteTaetigkeit[0],
                            neueTaetigkeiten.toArray(new GeplanteTaetigkeit[neueTaetigkeiten.size()])
                    );

                    speichern.run();
                }
            };

            confirmOfficeTimeShift(activity, activity.getSupportFragmentManager(), vorziehenUndSpeichern, speichern);
        } else {
            speichern.run();
        }
    }

    /**
     * @param position          Index der Tätigkeit in der neuen Planung, nach der eine Tätigkeit eingefügt bzw. verschoben werden soll
     * @param onFailure Callback, wenn es Fixeinsätze hinter der neuen Position gibt
     */
    public static void checkFixedAfter(final int position, final BaseActivity activity, final Runnable onSuccess, final Runnable onFailure) {
        // The open, done-and-open entries of the current order; position is an index into this
        // array.
        final GeplanteTaetigkeit[] taetigkeiten = new DienstauftragView(NorlaniaApp.getInstance().getCore()).getOffeneErbrachteUndOffene();
        // Only entries from position to the end are checked, and with a null current activity
        // every open fixed entry in that range counts; e.g. with 5 entries and position 3, entries
        // 3 and 4 are checked. position must lie between 0 and the array length, or copyOfRange
        // throws.
        final List<Taetigkeit> fixeinsaetzeHinterDerNeuenPosition = collectFixedConflicts(null, Arrays.copyOfRange(taetigkeiten, position, taetigkeiten.length));

        if (fixeinsaetzeHinterDerNeuenPosition.isEmpty()) {
            onSuccess.run();
        } else {
            // OK continues with onSuccess; onFailure becomes the abort button, and with a null
            // onFailure no abort button is shown.
            showFixedWarning(activity, activity.getSupportFragmentManager(), onSuccess, onFailure, fixeinsatzZeilen(fixeinsaetzeHinterDerNeuenPosition));
        }
    }

    /**
     * Trägt eine Planungsänderung in das Protokoll ein.
     *
     * @param aenderungen Liste mit Änderungen.
     */
    private static void logPlanungsaenderung(final BackendId daid, final String cin, final String aenderungen) {
        // The change text is stored for the given order ID and employee through the session's
        // message factory.
        NorlaniaApp.getInstance().getCore().getMessageFactory().savePlanungsaenderung(new Planungsaenderung(daid, cin, aenderungen, null));
    }

    /**
     * Startet eine Tätigkeit (Intent erzeugen und starten)
     */
    private static void startTaetigkeit(final Taetigkeit tätigkeit, final long preflightDauer, final BaseActivity activity) {
        // The intent carries the preflight duration, and the activity is started without expecting
        // a result.
        final Intent taetigkeitIntent = TaskFragments.createIntent(activity, tätigkeit, preflightDauer);
        activity.startActivity(taetigkeitIntent);
        activity.overridePendingTransition(R.anim.zoom_strasse_zu_bilderseite, R.anim.dim);
    }

    /**
     * Prüft aktuelle Situation und startet Tätigkeit
     */
    public static void onTaetigkeitSelected(final GeplanteTaetigkeit geplanteTaetigkeit, final long preflightSeconds, final BaseActivity activity) {

        // Without an activity no dialog can be shown, so the selection is ignored.
        if (activity == null) {
            return;
        }

        final SessionService session = NorlaniaApp.getInstance().getCore();
        final DienstauftragView dienstauftrag = new DienstauftragView(session);

        boolean brauchtWarnung;
        // A warning is needed when the selected entry differs from the current open one, since
        // jumping ahead skips the entries in between; getOffeneTaetigkeit throws
        // NoSuchElementException when nothing is open, and then no warning is given.
        try {
            // Offene in eine zukünftige Position ziehen => Überspringen der übersprungenen Tätigkeiten => Warnen wie bei von-ab

            brauchtWarnung = !geplanteTaetigkeit.equals(dienstauftrag.getOffeneTaetigkeit());
        } catch (final NoSuchElementException e) {
            // es gibt keine offene Tätigkeit => nicht warnen
            brauchtWarnung = false;
        }

        if (brauchtWarnung) {
            // Vorsicht! Die betrachtete Tätigkeit ist nicht die offene => es wird verändert!
            final List<Taetigkeit> fixeUeberspringen = collectFixedConflicts(geplanteTaetigkeit, dienstauftrag.getOffeneErbrachteUndOffene());

            // Conflicts are collected with the selected entry as the current one, over the open,
            // done-and-open entries of the view.
            if (!fixeUeberspringen.isEmpty()) {

                // Does nothing when run; it is passed as the abort button so that the dialog has
                // one.
                final Runnable onCancel = new Runnable() {

                    @Override
                    public void run() {
                        // Schließen
                    }
                };

                // Despite its name, this is passed as the OK action at the showFixedWarning call,
                // so confirming goes on to the office-time check.
                final Runnable abort = new Runnable() {

                    @Override
                    public void run() {
                        startWithOfficeCheck(geplanteTaetigkeit, preflightSeconds, activity);
                    }
                };

                showFixedWarning(activity, activity.getSupportFragmentManager(), abort, onCancel, fixeinsatzZeilen(fixeUeberspringen));
            } else {
                startWithOfficeCheck(geplanteTaetigkeit, preflightSeconds, activity);
            }
        } else {
            // The selected entry is the current open one, or nothing is open: it starts directly,
            // with no fixed-appointment or office-time check.
            startTaetigkeit(geplanteTaetigkeit, preflightSeconds, activity);
        }
    }

    private static void startWithOfficeCheck(final GeplanteTaetigkeit geplanteTaetigkeit, final long preflightSeconds, final BaseActivity activity) {
        final Runnable starteTätigkeit = new Runnable() {
                    @Override
                    public void run() {
                        startTaetigkeit(geplanteTaetigkeit, preflightSeconds, activity);
                    }
                };

        final SessionService session = NorlaniaApp.getInstance().getCore();
        final DienstauftragView dienstauftrag = new DienstauftragView(session);
        // Same rule as in confirmAndOpen: BUERO, the last activity, and not preceded by BUERO.
        final boolean buerozeitVorziehen = TaetigkeitsTyp.BUERO.equals(geplanteTaetigkeit.ttyp) && dienstauftrag.isLastTaetigkeit(geplanteTaetigkeit.tid) && !dienstauftrag.isPrecededByBuero();

        if (buerozeitVorziehen) {
            final Runnable starteOrgazeit = new Runnable() {

                @Override
                public void run() {
                    startTaetigkeit(Taetigkeit.orgazeitUngeplant(geplanteTaetigkeit.ttyp, geplanteTaetigkeit.subtyp), preflightSeconds, activity);
                }
            };

            // Confirming starts an unplanned org-time entry of the same type and subtype;
            // declining starts the selected planned activity.
            confirmOfficeTimeShift(activity, activity.getSupportFragmentManager(), starteOrgazeit, starteTätigkeit);
        } else {
            // "Normale" Tätigkeit
            starteTätigkeit.run();
        }
    }

    /**
     * Works on the adapter's plan items rather than on the order, and returns the counter, which
     * is one higher when the office entry is moved; the caller passes the returned value back in
     * on the next call.
     */
    public static int insertBuerozeit(final MyJobAdapter adapter, int buerozeitCounter, final BaseActivity activity, final boolean finish) {

        final Taetigkeit orgazeitVorher = new DienstauftragView(NorlaniaApp.getInstance().getCore()).getLetzteTaetigkeit();

        final LinkedList<JobPlanItem> items = new LinkedList<>();
        TaetigkeitsTyp aktuellerTaetigkeitstyp = null;
        JobPlanItem orgazeitItem = null;
        boolean verschieben = false;
        // Copies every item in adapter order, keeps the type of the last ONGOING item and
        // remembers the item whose task ID matches the shift's last activity.
        for (int i = 0; i < adapter.getCount(); i++) {
            final JobPlanItem item = adapter.getItem(i);
            items.add(item);
            if (item.getStatus() == JobPlanItem.JobPlanStatus.ONGOING) {
                aktuellerTaetigkeitstyp = item.taskType;
            }
            // Eintrag der letzten Tätigkeit merken
            if (orgazeitVorher != null && orgazeitVorher.tid.equals(item.taskId)) {
                orgazeitItem = item;
            }
        }

        // A move is needed when the last activity was BUERO and no ongoing item is BUERO.
        if (orgazeitVorher != null && TaetigkeitsTyp.BUERO.equals(orgazeitVorher.ttyp)
                && !(aktuellerTaetigkeitstyp != null && TaetigkeitsTyp.BUERO.equals(aktuellerTaetigkeitstyp))) {
            // A move is called off if the office item is marked DELETED in the adapter; the loop
            // below clears the flag in that case.
            verschieben = true;

            // Allerdings darf ein gelöschter Eintrag dem nicht im Weg stehen
            for (int i = 0; i < adapter.getCount(); i++) {
                final JobPlanItem item = adapter.getItem(i);
                if (orgazeitVorher.tid.equals(item.taskId) && item.getStatus() == JobPlanItem.JobPlanStatus.DELETED) {
                    verschieben = false;
                    break;
                }
            }
        }

        if (verschieben) {
            // Ein bestimmter Job muss am Ende durchgeführt werden!
            final Taetigkeit orgazeitUngeplant = Taetigkeit.orgazeitUngeplant(TaetigkeitsTyp.BUERO, orgazeitVorher.subtyp);
            // The new item shows "+" and the counter, so counter 2 gives "+2", and it takes the
            // status of the item it replaces.
            final JobPlanItem neuesItem = new JobPlanItem(TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(orgazeitUngeplant), orgazeitUngeplant.tid, orgazeitUngeplant.ttyp,
                    null, null, 0, orgazeitItem.getStatus(), orgazeitUngeplant.tid.istÜbernommen(), false, orgazeitUngeplant.fix, orgazeitUngeplant.istUnterbrochen(), "+" + String.valueOf(buerozeitCounter), orgazeitUngeplant.istWg());
            neuesItem.setData(orgazeitUngeplant);
            // The unplanned copy takes the old item's place, and the old item moves to the end;
            // e.g. [A, O, B] becomes [A, O'(+n), B, O].
            items.set(items.indexOf(orgazeitItem), neuesItem);
            items.add(orgazeitItem);

            // Replaces the adapter's whole content with the rebuilt list and refreshes it; only
            // then, if finishing, are the fixed appointments checked.
            final Runnable aktualisieren = new Runnable() {
                @Override
                public void run() {
                    adapter.clearItems();
                    adapter.addItems(items);

                    adapter.notifyDataSetChanged();

                    if (finish) {
                        warnFixedAppointments(adapter, activity);
                    }
                }
            };
            // The counter goes up whenever a move was prepared, even when finish is false and the
            // rebuilt list is not applied here.
            buerozeitCounter++;
            if (finish) {
                // With a null cancel callback, declining applies nothing; in beta builds
                // confirmOfficeTimeShift takes that cancel path, so nothing is applied either.
                confirmOfficeTimeShift(activity, activity.getSupportFragmentManager(), aktualisieren, null);
            }
        } else if (finish) {
            // No move is needed, so when finishing, the warning about fixed appointments follows
            // at once.
            warnFixedAppointments(adapter, activity);
        }
        return buerozeitCounter;
    }

    private static void warnFixedAppointments(final MyJobAdapter adapter, final BaseActivity activity) {

        // Reads the whole order, and compares its entries index by index with the adapter items
        // from the same index on.
        final GeplanteTaetigkeit[] taetigkeiten = NorlaniaApp.getInstance().getCore().getOrder().taetigkeiten();

        final List<String> taetigkeitenStrings = new LinkedList<>();

        // Warne vor Fixeinsätzen, die im Dienst bleiben
        int bereichVon = -1;
        // bereichVon stays -1 until the first order entry whose state no longer matches the
        // adapter; from that index on, every fixed entry that has not been removed goes into the
        // warning.
        for (int i = 0; i < taetigkeiten.length; i++) {
            final GeplanteTaetigkeit geplanteTaetigkeit = taetigkeiten[i];

            // Prüfen, ob die Tätigkeit schon erbracht ist
            if (bereichVon < 0) {
                boolean erbracht = false;

                // Items with no task ID that are DELETED, and DELETED items of other entries, are
                // skipped; a matching item whose status fits the stored state (ONGOING with OFFEN,
                // IN_PROGRESS with LAUFENDE_TÄTIGKEIT, DONE with BESUCHT, DELETED with
                // HERAUSGENOMMEN) stops the scan without marking a range. Any other item marks
                // index i as the start. E.g. order [A, B] with adapter [A DONE, C ONGOING] and A
                // visited sets the start to 1 at B.
                for (int j = i; j < adapter.getCount(); j++) {
                    final JobPlanItem item = adapter.getItem(j);
                    final TaetigkeitsId taetigkeitsUuid = item.taskId;
                    if (taetigkeitsUuid == null) {
                        if (item.getStatus() == JobPlanItem.JobPlanStatus.DELETED) {
                            continue;
                        }
                    } else if (geplanteTaetigkeit.tid.equals(taetigkeitsUuid)) {
                        switch (item.getStatus()) {
                            case ONGOING:
                                erbracht = geplanteTaetigkeit.zustand == Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN;
                                break;
                            case IN_PROGRESS:
                                erbracht = geplanteTaetigkeit.zustand == Taetigkeitsprotokoll.TaetigkeitZustand.LAUFENDE_TÄTIGKEIT;
                                break;
                            case DONE:
                                erbracht = geplanteTaetigkeit.zustand == Taetigkeitsprotokoll.TaetigkeitZustand.BESUCHT;
                                break;
                            case DELETED:
                                erbracht = geplanteTaetigkeit.zustand == Taetigkeitsprotokoll.TaetigkeitZustand.HERAUSGENOMMEN;
                                break;
                        }
                        if (erbracht) {
                            break;
                        }
                    } else if (item.getStatus() == JobPlanItem.JobPlanStatus.DELETED) {
                        continue;
                    }

                    // Übersprungene Tätigkeit gefunden
                    bereichVon = i;
                    break;
                }

                // Covers a scan that ran out of adapter items without a match: the entry then
                // counts as skipped.
                if (!erbracht && bereichVon < 0) {
                    bereichVon = i;
                }
            }

            // Wir finden einen Fixeinsatz der im Dienst bleibt
            if (bereichVon > -1 && taetigkeiten[i].fix && !taetigkeiten[i].istHerausgenommen()) {
                // Same line format as fixeinsatzZeilen: "- ", the begin time and a space when set,
                // then the name with subtype.
                final String prefix = ValueUtils.nullIfEmpty(geplanteTaetigkeit.beginn) != null ? ValueUtils.nullToEmpty(geplanteTaetigkeit.beginn) + " " : "";
                taetigkeitenStrings.add("- " + prefix + TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(geplanteTaetigkeit));
            }
        }
        if (!taetigkeitenStrings.isEmpty()) {
        // Both callbacks are null, so this is a notice only, with an OK button that does nothing.
        showFixedWarning(activity, activity.getSupportFragmentManager(), null, null, taetigkeitenStrings);
        }
    }

    private static void confirmOfficeTimeShift(final Context context, final FragmentManager fragmentManager, final Runnable onConfirm, final Runnable onCancel) {

        // Beta builds show no dialog and run the cancel callback, if there is one, as if the user
        // had declined.
        if (NorlaniaApp.isBetaBuild()) {
            if (onCancel != null) {
                onCancel.run();
            }
        } else {
            final InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
            builder.title(context.getString(R.string.dienst_editieren_bürozeit_am_ende_vorziehen_überschrift));
            builder.description(context.getString(R.string.dienst_editieren_bürozeit_am_ende_vorziehen_text));
            // The negative button runs onCancel only when one was given; a null onCancel makes
            // declining do nothing.
            builder.dangerButton(context.getString(R.string.dialog_button_negative), new InfoDialogFragment.ButtonCallback() {
                @Override
                public void onClick(final DialogFragment dialog) {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            });
            builder.positiveButton(context.getString(R.string.dialog_button_positive), new InfoDialogFragment.ButtonCallback() {

                @Override
                public void onClick(final DialogFragment dialog) {
                    // Runs without a null check, so every caller must pass a non-null onConfirm
                    // outside beta builds.
                    onConfirm.run();
                }
            });
            // The class's simple name serves as the fragment tag for both dialogs of this class.
            builder.build().show(fragmentManager, DienstaenderungHelper.class.getSimpleName());
        }
    }

    /**
     * One warning line per fixed assignment, as the skipped-range warning writes them: "- " and the
     * begin time, when set, before the name with subtype.
     */
    private static List<String> fixeinsatzZeilen(final List<Taetigkeit> fixeinsaetze) {
        final List<String> zeilen = new LinkedList<>();
        for (final Taetigkeit t : fixeinsaetze) {
            final String prefix = ValueUtils.nullIfEmpty(t.beginn) != null ? ValueUtils.nullToEmpty(t.beginn) + " " : "";
            zeilen.add("- " + prefix + TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(t));
        }
        return zeilen;
    }

    private static void showFixedWarning(final Context context, final FragmentManager fragmentManager, final Runnable onConfirm, final Runnable onAbort, final List<String> taetigkeitenStrings) {
        final InfoDialogFragment.Builder dialog = new InfoDialogFragment.Builder();
        dialog.title(context.getString(R.string.dienst_editieren_fixeinsätze_im_dienst));

        final StringBuilder text = new StringBuilder();
        // The text is the intro string followed by each given line on a line of its own.
        text.append(context.getString(R.string.dienst_editieren_warnung_vor_fixeinsätzen));
        for (final String ts : taetigkeitenStrings) {
            text.append('\n');
            text.append(ts);
        }
        dialog.description(text.toString());

        // An abort button exists only when onAbort is set; otherwise OK is the only choice.
        if (onAbort != null) {
            dialog.dangerButton(context.getString(R.string.dialog_button_abort), new InfoDialogFragment.ButtonCallback() {

                @Override
                public void onClick(final DialogFragment dialog) {
                    onAbort.run();
                }
            });
        }

        dialog.positiveButton(context.getString(R.string.dialog_button_ok_seen), new InfoDialogFragment.ButtonCallback() {

            @Override
            public void onClick(final DialogFragment dialog) {
                // OK runs onConfirm only when one was given, so a null onConfirm makes the dialog
                // a plain notice.
                if (null != onConfirm) {
                    onConfirm.run();
                }
            }
        });
        dialog.build().show(fragmentManager, DienstaenderungHelper.class.getSimpleName());
    }
}

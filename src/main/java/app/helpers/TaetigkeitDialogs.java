package app.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import app.core.ModeSettings;
import app.util.DateFormatter;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.f3.sync.SyncWorker;

/**
 * Begin, end and switch of an activity from its picture page, and the durations the sliders need.
 */
public final class TaetigkeitDialogs {

    /** Receives the id of the activity that was begun. */
    public interface TaetigkeitsIdListener {
        void onTaetigkeitsId(TaetigkeitsId taetigkeitsId);
    }

    /** Receives the activity chosen when switching, with its start time. */
    public interface TaskSwitchListener {
        void onTaskSelected(Taetigkeit taetigkeit, long tempoID);
    }

    private TaetigkeitDialogs() {
    }

    /** Books the begin of the activity at beginn (adding it to the order when it is not planned); the listener then gets its id. */
    public static void showBeginnDialog(final Context context, final ModeSettings presenter, final GeplanteTaetigkeit taetigkeit,
                                        final long beginn, final BackendId kbid, final TaetigkeitsIdListener listener) {
        final Runnable buchen = new Runnable() {
            @Override
            public void run() {
                presenter.submitBooking(Buchung.createFromTaetigkeit(beginn, taetigkeit, kbid), new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaetigkeitsId(taetigkeit.tid);
                    }
                });
            }
        };
        // An activity from outside the plan (Kiosk, switch, new customer) joins the order before its begin is booked.
        final Dienstauftrag order = presenter.getOrder();
        if (order.hinzufügen(new Taetigkeit[] { taetigkeit }, 0) > 0) {
            presenter.startAssignment(order, buchen);
        } else {
            buchen.run();
        }
    }

    /** Books the end of the activity at ende, with the services recorded in its list, its expenses and place of contact, and the customer newly entered in it; then starts the uploads and runs onDone. */
    public static void showBeendenDialog(final ModeSettings presenter, final GeplanteTaetigkeit taetigkeit, final long ende,
                                         final Runnable onDone) {
        final Kunde kunde = taetigkeit.einzelKunde();
        presenter.submitBooking(Buchung.createWithoutText(ende, presenter.getSettings().getLetzteBuchung(), LeistungenHelper.fromEintraegeOrDefaultAlt(
                presenter.getMessageFactory().listNorlaniaListeEintraegeAlt(taetigkeit.tid), new Leistungen()).mitKommentaren(kunde == null ? null : kunde.getKid()), new Attribut[0],
                kunde == null ? null : presenter.getMessageFactory().findAuslagenProtokoll(taetigkeit.tid, kunde.getKid()), false,
                presenter.getMessageFactory().findNeuErfassterKunde(taetigkeit.tid), TaetigkeitsTyp.WG.equals(taetigkeit.ttyp), new ArrayList<>(), taetigkeit.tid), new Runnable() {
            @Override
            public void run() {
                SyncWorker.SyncScheduler.schedule();
                onDone.run();
            }
        });
    }

    /** Switches to the given activity, starting now. */
    public static void selectTaetigkeit(final ModeSettings presenter, final Taetigkeit taetigkeit, final TaskSwitchListener listener) {
        listener.onTaskSelected(taetigkeit, DateFormatter.now());
    }

    /** Planned duration of the activity in seconds (0 when unknown or not planned). */
    public static long getDurationSeconds(final TaetigkeitsId id, final Dienstauftrag order, final CupboardDao dao) {
        if (id == null || order == null) {
            return 0L;
        }
        try {
            final GeplanteTaetigkeit taetigkeit = order.tätigkeit(id);
            return taetigkeit.hatDauer() ? taetigkeit.dauer * 60L : 0L;
        } catch (NoSuchElementException e) {
            return 0L;
        }
    }

    /** Seconds already spent in the finished interruptions of the interrupted activity. */
    public static int calculateStartMinutes(final TaetigkeitsId unterbrocheneTid, final Dienstauftrag order, final CupboardDao dao) {
        int sekunden = 0;
        if (unterbrocheneTid == null || dao == null) {
            return sekunden;
        }
        for (final Unterbrechung unterbrechung : dao.listUnterbrechungen(unterbrocheneTid)) {
            if (unterbrechung.istAbgeschlossen()) {
                sekunden += unterbrechung.dauerInSekunden();
            }
        }
        return sekunden;
    }
}

/*
 * Runs one poll of the Uebergabebuch, fetching Notizen for the current Mitarbeiter narrowed to the
 * Bereich of the current Dienstauftrag. It needs a Mitarbeiter with a non-blank mid and a ready
 * session whose state is neither pause nor ausser Dienst. Otherwise it ends with failure before
 * any fetch. An HttpException from the fetch also ends as failure, while other exceptions leave
 * doWork. The Companion has no members.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.Zustand;

import app.core.SessionService;
import app.http.HttpException;

import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

/** Worker that polls the Uebergabebuch for the current Mitarbeiter. */
public final class PeriodicUebergabebuchPollingWorker extends SyncWorker {

  public static final Companion companion = new Companion();

  public PeriodicUebergabebuchPollingWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
    Mitarbeiter mitarbeiter = getNorlaniaIo().getMitarbeiter();
    // A missing Mitarbeiter gives a null mid, which the first check below turns into failure.
    String myMid = mitarbeiter == null ? null : mitarbeiter.getMid();
    SessionService session = NorlaniaApp.getCoreIfReady();
    Zustand appState = session == null ? null : session.getSettings();
    logStart("PeriodicUebergabebuchPollingWorker.doWork", "UEBERGABEBUCH_POLLING");

    // isBlank also rejects a mid made only of spaces, such as "  ".
    if (myMid == null || StringsKt.isBlank(myMid)) {
      ListenableWorker.Result result = ListenableWorker.Result.failure();
      logEnded("PeriodicUebergabebuchPollingWorker.doWork", "UEBERGABEBUCH_POLLING", result,
          (String) null);
      return result;
    } else if (appState == null || appState.istPause() || appState.istAusserDienst()) {
      ListenableWorker.Result result = ListenableWorker.Result.failure();
      logEnded("PeriodicUebergabebuchPollingWorker.doWork", "UEBERGABEBUCH_POLLING", result,
          (String) null);
      return result;
    } else {
      try {
        String bereichId = null;
        // The session is read again here, and each link of the chain may be null; any null leaves
        // bereichId null.
        SessionService currentSession = NorlaniaApp.getCoreIfReady();
        if (currentSession != null) {
          Dienstauftrag dienstauftrag = currentSession.getOrder();
          if (dienstauftrag != null) {
            Bereich orderBereich = dienstauftrag.bereich;
            if (orderBereich != null) {
              bereichId = orderBereich.id;
            }
          }
        }

        BackendId cupboardBereich = bereichId != null
            ? new BackendId(bereichId)
            : null;

        // A missing Bereich and an empty id both fall back to "-1". No Dienstauftrag gives "-1",
        // an id "" gives "-1", and an id "B7" is passed as is.
        BackendId bereich = cupboardBereich != null
            ? cupboardBereich.get().length() != 0
                ? cupboardBereich
                : new BackendId("-1")
            : new BackendId("-1");
        // The mid goes in as a BackendId and the other filters stay null. Nothing returned is used
        // here; success follows once the call returns without throwing.
        getNorlaniaIo().fetchNotizen(new BackendId(myMid), null, null, bereich, null);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        logEnded("PeriodicUebergabebuchPollingWorker.doWork", "UEBERGABEBUCH_POLLING", result,
            (String) null);
        return result;
      } catch (Exception e) {
        // Only a failed poll ends as failure; anything else propagates.
        if (!(e instanceof HttpException)) {
          throw e;
        }
        ListenableWorker.Result result = ListenableWorker.Result.failure();
        logEnded("PeriodicUebergabebuchPollingWorker.doWork", "UEBERGABEBUCH_POLLING", result,
            (String) null);
        return result;
      }
    }
  }

  public static final class Companion {
    private Companion() {
    }
  }
}

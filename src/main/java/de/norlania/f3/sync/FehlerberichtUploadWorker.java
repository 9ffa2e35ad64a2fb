/*
 * Uploads stored error reports through WorkManager. enqueueIfOpenReports enqueues the unique work
 * FEHLERBERICHT_UPLOAD only when the main database holds at least one report. doWork counts the
 * open reports before sending them. It succeeds only when the count returned by sendPendingReports
 * matches that earlier count, and otherwise asks for a retry.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.Fehlerbericht;

import app.helpers.CupboardOpener;
import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class FehlerberichtUploadWorker extends SyncWorker {
  public static final Companion Companion = new Companion();

  public FehlerberichtUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }


  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    // The count is taken before sending so it can be compared with what sendPendingReports
    // returns. For example, 3 open reports and a return value of 2 lead to retry, while 3 and 3
    // lead to success.
    int anzahlOffeneBerichte = Companion.loadOpenReports().length;
    SyncWorker.logStart("FehlerberichtUploadWorker.doWork", "FEHLERBERICHT_UPLOAD");
    Result result;
    if (anzahlOffeneBerichte == TransmitFehlerberichte.sendPendingReports()) {
      result = Result.success();
    } else {
      result = Result.retry();
    }
    SyncWorker.logEnded("FehlerberichtUploadWorker.doWork", "FEHLERBERICHT_UPLOAD", result, null);
    return result;
  }

  public static final class Companion {

    /**
     * Reads open reports from the NORLANIA3_MAIN database.
     */
    private Fehlerbericht[] loadOpenReports() {
      Fehlerbericht[] fehlerberichte = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).listFehlerberichte();
      return fehlerberichte;
    }

    private Companion() {
    }

    public final boolean hasPendingUploads() throws InterruptedException, ExecutionException {
      // This is the same check as in BuchungUploadWorker, on the tag WORK_TAG_FEHLERBERICHT: false
      // when there is no work, true once any work is not yet finished. get() blocks, and its
      // checked exceptions are declared to the caller.
      Iterable<WorkInfo> workInfos = SyncWorker.getWorkManager().getWorkInfosByTag("WORK_TAG_FEHLERBERICHT").get();
      boolean result = false;
      if (workInfos instanceof Collection && ((Collection<?>) workInfos).isEmpty()) {
        result = false;
      } else {
        for (WorkInfo workInfo : workInfos) {
          if (!workInfo.getState().isFinished()) {
            result = true;
            break;
          }
        }
      }

      return result;
    }

    public final void enqueueIfOpenReports() {
      // With no open reports, no work is enqueued at all.
      if (loadOpenReports().length != 0) {
        this.enqueueUploadRequest();
      }

    }

    /**
     *  Upload von Fehlerberichten
     */
    private void enqueueUploadRequest() {
      Constraints.Builder constraintBuilder = new Constraints.Builder();
      // Any connection suffices here, whatever the roaming setting is.
      constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
      Constraints constraints = constraintBuilder.build();
      // Retries reuse the booking transfer interval as their linear backoff delay.
      OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FehlerberichtUploadWorker.class)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints).addTag("WORK_TAG_FEHLERBERICHT").build();
      SyncWorker.logEnqueue("FehlerberichtUploadWorker.enqueueUploadRequest", "FEHLERBERICHT_UPLOAD", ExistingWorkPolicy.REPLACE);
      // REPLACE cancels unfinished FEHLERBERICHT_UPLOAD work and enqueues this request in its
      // place.
      SyncWorker.getWorkManager().enqueueUniqueWork("FEHLERBERICHT_UPLOAD", ExistingWorkPolicy.REPLACE, workRequest);
    }

  }

}

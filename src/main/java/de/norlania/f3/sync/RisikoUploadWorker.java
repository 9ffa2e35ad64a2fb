/*
 * Uploads locally stored Risiken, one WorkManager job per Risiko, and holds the history uploads
 * back behind them. Companion.enqueuePending enqueues a uniquely named job tagged WORK_TAG_RISIKO
 * for every Risiko from listRisiken. doWork sends the job's id through transmitRisiko. After a
 * success that leaves that list empty, it enqueues the pending RisikoVerlaufEintrag uploads. Those
 * jobs call hasRunningUpload and retry while any job under this tag is unfinished, so Risiko
 * uploads go first.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.Risiko;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** Worker used to upload one risk. */
public final class RisikoUploadWorker extends SyncWorker {

  public static final Companion companion = new Companion();

  public RisikoUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
    // A job without "local_id" reads -1 and ends with failure at once, so WorkManager does not
    // retry it.
    long localId = getInputData().getLong("local_id", -1L);
    String workName = companion.uniqueWorkName(localId);
    if (localId == -1L) {
      ListenableWorker.Result result = ListenableWorker.Result.failure();
      logEnded("RisikoUploadWorker.doWork", workName, result, "Invalid local ID");
      return result;
    }
    logStart("RisikoUploadWorker.doWork", workName);
    // The Result comes straight from transmitRisiko, so that call decides between success, retry
    // and failure.
    ListenableWorker.Result result = getNorlaniaIo().transmitRisiko(localId);
    if ((result instanceof ListenableWorker.Result.Success)) {
      // Only a success can start the history uploads; a failure or retry skips them even when
      // listRisiken is already empty.
      if (companion.pendingRisiken().isEmpty()) {
        // All Risiken are uploaded; start the pending RisikoVerlaufEintrag uploads.
        RisikoVerlaufEintragUploadWorker.companion.enqueuePending();
      }
    }
    logEnded("RisikoUploadWorker.doWork", workName, result, null);
    return result;
  }

  public static final class Companion {

    private Companion() {
    }

    /** Returns whether any Risiko upload work is not finished yet. */
    public final boolean hasRunningUpload() throws InterruptedException, ExecutionException {
      // RisikoVerlaufEintragUploadWorker calls this from its own worker; get() blocks until the
      // query answers.
      List<WorkInfo> entries = SyncWorker.workManager().getWorkInfosByTag("WORK_TAG_RISIKO").get();

      Iterator<WorkInfo> iterator = entries.iterator();

      // True as soon as one job is enqueued, blocked or running. False for no jobs or only
      // finished ones.
      do {
        if (!iterator.hasNext()) {
          return false;
        }
      } while (iterator.next().getState().isFinished());

      return true;
    }

    public final void enqueuePending() {
      Iterator<Risiko> iterator = pendingRisiken().iterator();

      while (iterator.hasNext()) {
        Risiko risiko = iterator.next();
        this.enqueueUpload(risiko);
      }
    }

    private final void enqueueUpload(Risiko risiko) {
      // The roaming setting picks the network: any connection when allowed, otherwise only a
      // non-roaming one.
      Constraints constraints = new Constraints.Builder()
          .setRequiredNetworkType(Config.getBoolean(AppSettings.transferBookingsOnRoaming)
              ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING)
          .build();
      OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(RisikoUploadWorker.class)
          .setInputData(new Data.Builder().put("local_id", risiko.id()).build())
          .setBackoffCriteria(BackoffPolicy.LINEAR,
              Config.getLong(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .addTag("WORK_TAG_RISIKO")
          .build();
      String workName = uniqueWorkName(risiko.id());
      SyncWorker.logEnqueue("RisikoUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      // KEEP ignores the request while a job with this name is unfinished, so each Risiko has at
      // most one live upload job.
      SyncWorker.workManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, workRequest);
    }

    private final String uniqueWorkName(Long localId) {
      // Risiko 7 becomes RISIKO_UPLOAD_7; the prefix keeps it apart from a Notiz job with the same
      // id.
      return "RISIKO_UPLOAD_" + localId;
    }

    private final Collection<Risiko> pendingRisiken() {
      return SyncWorker.getNorlaniaIo().getDatabase().listRisiken();
    }
  }
}

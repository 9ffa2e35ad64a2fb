/*
 * Uploads locally stored Notizen, one WorkManager job per Notiz. Companion.enqueuePending reads
 * every Notiz the database lists and enqueues a uniquely named, tagged job for each, with its id
 * as input. doWork reads that id back, hands it to transmitNotiz and returns that result. After a
 * success that leaves the list empty, it starts the EreignisVerlaufEintrag uploads.
 * hasRunningUpload reports whether any job under the Notiz tag is still unfinished.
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
import de.norlania.f3.models.cupboard.Notiz;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** Worker used to upload one note. */
public final class NotizUploadWorker extends SyncWorker {

  public static final Companion companion = new Companion();

  public NotizUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  /** Static version of {@link Companion#enqueuePending()}. */
  public static void enqueuePendingUploads() {
    companion.enqueuePending();
  }

  @Override
  public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
    // -1 is the default when the input has no "local_id", so it marks a job built without an id.
    long localId = getInputData().getLong("local_id", -1L);
    // The name is built before the id check, so a missing id is still logged, as NOTIZ_UPLOAD_-1.
    String workName = companion.uniqueWorkName(localId);
    if (localId == -1L) {
      ListenableWorker.Result result = ListenableWorker.Result.failure();
      logEnded("NotizUploadWorker.doWork", workName, result, "Invalid local ID");
      return result;
    }
    logStart("NotizUploadWorker.doWork", workName);
    // transmitNotiz decides the outcome; its success, retry or failure goes to WorkManager
    // unchanged.
    ListenableWorker.Result result = getNorlaniaIo().transmitNotiz(localId);
    if ((result instanceof ListenableWorker.Result.Success)) {
      // A failed or retried upload never triggers the follow-up step, even when listNotizenAll is
      // already empty.
      if (companion.pendingNotizen().isEmpty()) {
        // All Notizen are uploaded; start the pending EreignisVerlaufEintrag uploads.
        EreignisVerlaufEintragUploadWorker.Companion.enqueuePendingEntries();
      }
    }
    logEnded("NotizUploadWorker.doWork", workName, result, null);
    return result;
  }

  public static final class Companion {
    private Companion() {
    }

    /** Returns whether any Notiz upload work is not finished yet. */
    public final boolean hasRunningUpload() throws InterruptedException, ExecutionException {
      // get() blocks until WorkManager has read the job states, and its checked exceptions pass to
      // the caller.
      List<WorkInfo> entries = SyncWorker.workManager().getWorkInfosByTag("WORK_TAG_NOTIZ").get();

      Iterator<WorkInfo> iterator = entries.iterator();

      // Returns true at the first job that is enqueued, blocked or running. It returns false for
      // an empty list or one where every job succeeded, failed or was cancelled.
      do {
        if (!iterator.hasNext()) {
          return false;
        }
      } while (iterator.next().getState().isFinished());

      return true;
    }

    public final void enqueuePending() {
      Iterator<Notiz> iterator = pendingNotizen().iterator();

      while (iterator.hasNext()) {
        Notiz notiz = iterator.next();
        this.enqueueUpload(notiz);
      }
    }

    private final void enqueueUpload(Notiz notiz) {
      // With transfer on roaming allowed, any connection will do; otherwise the job waits for a
      // network that is not roaming.
      Constraints constraints = new Constraints.Builder()
          .setRequiredNetworkType(Config.getBoolean(AppSettings.transferBookingsOnRoaming)
              ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING)
          .build();
      // Linear backoff waits the interval times the attempt count: 30000 ms gives 30 s, then 60 s,
      // then 90 s.
      OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotizUploadWorker.class)
          .setInputData(new Data.Builder().put("local_id", notiz.id()).build())
          .setBackoffCriteria(BackoffPolicy.LINEAR,
              Config.getLong(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .addTag("WORK_TAG_NOTIZ")
          .build();
      String workName = uniqueWorkName(notiz.id());
      SyncWorker.logEnqueue("NotizUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      // KEEP drops the new request while a job of that name is unfinished, so repeated
      // enqueuePending calls do not queue a Notiz twice.
      SyncWorker.workManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, workRequest);
    }

    private final String uniqueWorkName(Long localId) {
      // A Notiz with id 42 gets the name NOTIZ_UPLOAD_42.
      return "NOTIZ_UPLOAD_" + localId;
    }

    private final Collection<Notiz> pendingNotizen() {
      return SyncWorker.getNorlaniaIo().getDatabase().listNotizenAll();
    }
  }
}

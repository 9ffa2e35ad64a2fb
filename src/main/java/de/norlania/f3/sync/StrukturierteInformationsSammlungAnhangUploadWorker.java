/*
 * Uploads structured collection attachments, one WorkManager job per local ID, as the middle stage
 * of an upload chain. A job retries while any collection upload job is still unfinished, then
 * transfers its attachment through io(). When a transfer succeeds and the database attachment list
 * is empty, the job starts the next stage: photo uploads and medication plan captures. Every
 * request carries the tag WORK_TAG_SAMMLUNG_ANHANG, which hasActiveWork queries so the photo
 * worker can hold back while attachments are still in flight.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class StrukturierteInformationsSammlungAnhangUploadWorker extends SyncWorker {
  public static final Companion companion = new Companion();

  public StrukturierteInformationsSammlungAnhangUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    try {
    // -1 is the fallback for a request with no "local_id", and it leads to the failure branch.
    long localId = getInputData().getLong("local_id", -1L);
    String logId = companion.uniqueName(localId);
    Result result;
    String reason;
    if (localId == -1L) {
      result = Result.failure();
      reason = "Invalid local ID";
    } else if (!StrukturierteInformationsSammlungUploadWorker.companion.hasActiveWork()) {
      String tag = "StrukturierteInformationsSammlungAnhangUploadWorker.doWork";
      SyncWorker.logStart(tag, logId);
      Result uploadResult = SyncWorker.io().transmitSammlungAnhang(localId);
      // once all attachments are transferred, the dependent uploads may start
      if (uploadResult instanceof Result.Success && companion.getPending().isEmpty()) {
        SisAnhangFotoUploadWorker.companion.enqueuePending();
        MediPlanErfassungUploadWorker.companion.enqueueAll();
      }
      SyncWorker.logEnded(tag, logId, uploadResult, null);
      return uploadResult;
    } else {
      result = Result.retry();
      reason = "Waiting for completion of higher priority work";
    }
    // This is the shared exit for the invalid-ID and waiting branches; the transfer branch logs
    // and returns on its own.
    SyncWorker.logEnded("StrukturierteInformationsSammlungAnhangUploadWorker.doWork", logId, result, reason);
    return result;
    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
  }

  public static final class Companion {
    private Companion() {
    }

    private final String uniqueName(Long localId) {
      return "SAMMLUNG_ANHANG_UPLOAD_" + localId;
    }

    private final Collection<StrukturierteInformationsSammlungAnhang> getPending() {
      // doWork uses whether this list is empty to decide the hand-off to the next stage.
      Collection<StrukturierteInformationsSammlungAnhang> pending = SyncWorker.io().getDatabase().listSammlungAnhaengeAll();
      return pending;
    }

    public final void enqueuePending() {
      for (StrukturierteInformationsSammlungAnhang anhang : getPending()) {
        companion.enqueueUpload(anhang);
      }

    }

    private final void enqueueUpload(StrukturierteInformationsSammlungAnhang anhang) {
      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      // When roaming transfers are allowed any connection will do; otherwise the job waits for a
      // non-roaming network.
      NetworkType networkType = Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming) ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING;
      constraintsBuilder.setRequiredNetworkType(networkType);
      Constraints constraints = constraintsBuilder.build();
      Data.Builder dataBuilder = new Data.Builder();
      dataBuilder.put("local_id", anhang.id());
      Data inputData = dataBuilder.build();
      OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StrukturierteInformationsSammlungAnhangUploadWorker.class)
          .setInputData(inputData)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLongValue(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .setInitialDelay(10L, TimeUnit.SECONDS)
          .addTag("WORK_TAG_SAMMLUNG_ANHANG")
          .build();
      String logId = uniqueName(anhang.id());
      String tag = "StrukturierteInformationsSammlungAnhangUploadWorker.enqueueUploadRequest";
      // KEEP leaves an unfinished job with the same name in place and drops this request, so the
      // repeated enqueuePending calls from collection jobs do not duplicate work.
      ExistingWorkPolicy policy = ExistingWorkPolicy.KEEP;
      SyncWorker.logEnqueue(tag, logId, policy);
      SyncWorker.workManager().enqueueUniqueWork(logId, policy, request);
    }

    // true while any tagged work has not finished yet
    public final boolean hasActiveWork() throws InterruptedException, ExecutionException {
      // get() blocks the calling thread until WorkManager answers, which is why interruption and
      // execution exceptions reach the callers.
      List<WorkInfo> workInfos = SyncWorker.workManager().getWorkInfosByTag("WORK_TAG_SAMMLUNG_ANHANG").get();
      for (WorkInfo workInfo : workInfos) {
        // Finished covers succeeded, failed and cancelled, so an empty list, or one with only
        // finished jobs, yields false.
        if (!workInfo.getState().isFinished()) {
          return true;
        }
      }
      return false;
    }
  }
}

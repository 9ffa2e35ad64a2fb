/*
 * Uploads structured collections, the first stage of the upload chain, one WorkManager job per
 * local ID. It waits for no other work: a valid ID goes straight to the io() transfer. A
 * successful transfer that finds the database collection list empty enqueues all pending
 * attachments. Requests carry the tag WORK_TAG_SAMMLUNG so the attachment worker can ask
 * hasActiveWork whether any collection job is still unfinished.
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
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class StrukturierteInformationsSammlungUploadWorker extends SyncWorker {
  public static final Companion companion = new Companion();

  public StrukturierteInformationsSammlungUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    // A request built without "local_id" reads as -1 and fails below.
    long sammlungId = getInputData().getLong("local_id", -1L);
    String logId = companion.uniqueName(sammlungId);
    Result result;
    String reason;
    if (sammlungId == -1L) {
      // Failure is final, and WorkManager does not run this request again.
      result = Result.failure();
      reason = "Invalid local ID";
      SyncWorker.logEnded("StrukturierteInformationsSammlungUploadWorker.doWork", logId, result, reason);
      return result;
    } else {
      String tag = "StrukturierteInformationsSammlungUploadWorker.doWork";
      SyncWorker.logStart(tag, logId);
      // The transfer decides the outcome, and a retry from it reruns this job after the linear
      // backoff.
      result = SyncWorker.io().transmitSammlung(sammlungId);
      // once all collections are transferred, their attachments may follow
      if (result instanceof Result.Success && companion.getPending().isEmpty()) {
        StrukturierteInformationsSammlungAnhangUploadWorker.companion.enqueuePending();
      }

      SyncWorker.logEnded(tag, logId, result, null);
      return result;
    }
  }

  public static final class Companion {
    private Companion() {
    }

    private final String uniqueName(Long localId) {
      return "SAMMLUNG_UPLOAD_" + localId;
    }

    private final Collection<StrukturierteInformationsSammlung> getPending() {
      Collection<StrukturierteInformationsSammlung> pending = SyncWorker.io().getDatabase().listStrukturierteSammlungen();
      return pending;
    }

    public final void enqueuePending() {
      for (StrukturierteInformationsSammlung sammlung : getPending()) {
        companion.enqueueUpload(sammlung);
      }

    }

    private final void enqueueUpload(StrukturierteInformationsSammlung sammlung) {
      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      // When roaming transfers are allowed any connection will do; otherwise the job waits for a
      // non-roaming network.
      NetworkType networkType = Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming) ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING;
      constraintsBuilder.setRequiredNetworkType(networkType);
      Constraints constraints = constraintsBuilder.build();
      Data.Builder dataBuilder = new Data.Builder();
      dataBuilder.put("local_id", sammlung.id());
      Data inputData = dataBuilder.build();
      OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StrukturierteInformationsSammlungUploadWorker.class)
          .setInputData(inputData)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLongValue(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .addTag("WORK_TAG_SAMMLUNG")
          .build();
      String logId = uniqueName(sammlung.id());
      String tag = "StrukturierteInformationsSammlungUploadWorker.enqueueUploadRequest";
      // Calling enqueuePending twice for collection 7 leaves a single "SAMMLUNG_UPLOAD_7" job
      // while the first one is unfinished; once it has finished, a new request is accepted.
      ExistingWorkPolicy policy = ExistingWorkPolicy.KEEP;
      SyncWorker.logEnqueue(tag, logId, policy);
      SyncWorker.workManager().enqueueUniqueWork(logId, policy, request);
    }

    // true while any tagged work has not finished yet
    public final boolean hasActiveWork() throws InterruptedException, ExecutionException {
      // The call blocks until WorkManager returns the list, and isFinished counts succeeded,
      // failed and cancelled jobs as done.
      List<WorkInfo> workInfos = SyncWorker.workManager().getWorkInfosByTag("WORK_TAG_SAMMLUNG").get();
      for (WorkInfo workInfo : workInfos) {
        if (!workInfo.getState().isFinished()) {
          return true;
        }
      }
      return false;
    }
  }
}

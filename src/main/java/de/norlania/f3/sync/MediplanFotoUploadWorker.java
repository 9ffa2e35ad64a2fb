/*
 * Uploads one MediplanFoto record, identified by its local id. The companion's enqueueAll lists
 * every stored photo and enqueues one unique request per id, each with a random start delay. When
 * the request runs, doWork fails for a missing id and retries while Buchung uploads are pending.
 * Otherwise it passes the id to getIo().transmitMediplanFoto and returns that call's Result.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import app.core.AppSettings;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.MediplanFoto;

import kotlin.coroutines.Continuation;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

public final class MediplanFotoUploadWorker extends SyncWorker {

  public MediplanFotoUploadWorker(@NotNull Context context, @NotNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Object doWork(@NonNull Continuation<? super Result> completion) {
    // -1 is the fallback for a missing "local_id" and leads to failure below.
    long localId = getInputData().getLong("local_id", -1L);
    String workName = companion.uniqueWorkName(localId);

    Result result;

    if (localId == -1) {
      result = Result.failure();
      logEnded("MediplanFotoUploadWorker.doWork", workName, result, "Invalid local ID");
    } else if (BuchungUploadWorker.Companion.hasPendingUploads()) {
      result = Result.retry();
      logEnded("MediplanFotoUploadWorker.doWork", workName, result, "Waiting for completion of higher priority work");
    } else {
      logStart("MediplanFotoUploadWorker.doWork", workName);
      result = getIo().transmitMediplanFoto(localId);
      logEnded("MediplanFotoUploadWorker.doWork", workName, result, null);
    }

    return result;
  }

  public static final MediplanFotoUploadWorkerCompanion companion = new MediplanFotoUploadWorkerCompanion();

  public static final class MediplanFotoUploadWorkerCompanion {
    private MediplanFotoUploadWorkerCompanion() {
    }

    public void enqueueAll() {
      for (MediplanFoto mediplanFoto : getIo().getDatabase().listMediplanFotos()) {
        enqueueUpload(mediplanFoto);
      }
    }

    private void enqueueUpload(MediplanFoto mediplanFoto) {
      // Requires a non-roaming network regardless of the roaming setting.
      Constraints constraints = new Constraints.Builder()
          .setRequiredNetworkType(NetworkType.NOT_ROAMING)
          .build();

      // Random delay of 20 to 39 seconds to spread the uploads
      long initialDelay = Random.Default.nextInt(20) + 20L;

      // If nextInt(20) returns 7, the first run waits 27 s. Retries then back off linearly by
      // bookingTransferInterval milliseconds.
      WorkRequest workRequest = new OneTimeWorkRequest.Builder(MediplanFotoUploadWorker.class)
          .setInputData(new Data.Builder().put("local_id", mediplanFoto.id()).build())
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval),
              TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .setInitialDelay(initialDelay, TimeUnit.SECONDS)
          .build();

      String workName = uniqueWorkName(mediplanFoto.id());
      logEnqueue("MediplanFotoUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      getWorkManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, (OneTimeWorkRequest)workRequest);
    }

    private String uniqueWorkName(Long localId) {
      // Id 42 gives "MEDIPLAN_FOTO_UPLOAD_42". The same id always maps to the same name, so KEEP
      // in enqueueUpload prevents duplicates.
      return "MEDIPLAN_FOTO_UPLOAD_" + localId;
    }
  }
}

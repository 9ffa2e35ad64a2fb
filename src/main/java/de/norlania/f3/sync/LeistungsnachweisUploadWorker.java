/*
 * Uploads one Leistungsnachweis record, identified by its local database id, through WorkManager.
 * The companion's enqueueAll lists every stored record and enqueues one unique request per id,
 * carrying the id as "local_id". When the request runs, doWork fails at once if the id is missing.
 * It retries while Buchung or Fehlerbericht uploads are pending. Otherwise it passes the id to
 * getIo().transmitLeistungsnachweis and returns that call's Result unchanged.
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
import de.norlania.f3.models.cupboard.Leistungsnachweis;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class LeistungsnachweisUploadWorker extends SyncWorker {

  public LeistungsnachweisUploadWorker(@NotNull Context context, @NotNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Object doWork(@NonNull Continuation<? super Result> completion) {
    try {
    // -1 is the fallback when "local_id" is absent, so it is treated below as an invalid request
    // rather than a real record id.
    long localId = getInputData().getLong("local_id", -1L);
    String workName = companion.uniqueWorkName(localId);

    Result result;

    if (localId == -1) {
      result = Result.failure();
      logEnded("LeistungsnachweisUploadWorker.doWork", workName, result, "Invalid local ID");
    } else if (BuchungUploadWorker.Companion.hasPendingUploads() || FehlerberichtUploadWorker.Companion.hasPendingUploads()) {
      result = Result.retry();
      logEnded("LeistungsnachweisUploadWorker.doWork", workName, result, "Waiting for completion of higher priority work");
    } else {
      logStart("LeistungsnachweisUploadWorker.doWork", workName);
      result = getIo().transmitLeistungsnachweis(localId);
      logEnded("LeistungsnachweisUploadWorker.doWork", workName, result, null);
    }

    return result;
    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
  }

  public static final LeistungsnachweisUploadWorkerCompanion companion = new LeistungsnachweisUploadWorkerCompanion();

  public static final class LeistungsnachweisUploadWorkerCompanion {
    private LeistungsnachweisUploadWorkerCompanion() {
    }

    public void enqueueAll() {
      // Safe to call repeatedly, because KEEP in enqueueUpload leaves an existing unfinished
      // request with the same name untouched instead of adding a duplicate.
      for (Leistungsnachweis leistungsnachweis : getIo().getDatabase().listLeistungsnachweise()) {
        enqueueUpload(leistungsnachweis);
      }
    }

    private void enqueueUpload(Leistungsnachweis leistungsnachweis) {
      // Requires a non-roaming network no matter what the roaming setting says.
      Constraints constraints = new Constraints.Builder()
          .setRequiredNetworkType(NetworkType.NOT_ROAMING)
          .build();

      // Linear backoff grows with each attempt. With an interval of 60000 ms, the first retry
      // waits about 60 s and the second about 120 s. The first run waits 15 s.
      WorkRequest workRequest = new OneTimeWorkRequest.Builder(LeistungsnachweisUploadWorker.class)
          .setInputData(new Data.Builder().put("local_id", leistungsnachweis.id()).build())
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval),
              TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .setInitialDelay(15L, TimeUnit.SECONDS)
          .build();

      String workName = uniqueWorkName(leistungsnachweis.id());
      logEnqueue("LeistungsnachweisUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      getWorkManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, (OneTimeWorkRequest)workRequest);
    }

    private String uniqueWorkName(Long localId) {
      // One name per record id, so id 42 gives "LEISTUNGSNACHWEIS_UPLOAD_42". doWork also builds
      // names for logging, so an invalid request is logged as "LEISTUNGSNACHWEIS_UPLOAD_-1".
      return "LEISTUNGSNACHWEIS_UPLOAD_" + localId;
    }
  }
}

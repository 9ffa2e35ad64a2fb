/*
 * Uploads one locally stored SIS attachment photo per WorkManager job, identified by the
 * "local_id" input. The Companion turns each photo the database lists into a uniquely named
 * one-time request. doWork then keeps asking for a retry until booking uploads and structured
 * collection attachment work are done, and only then hands the ID to the shared io() transfer. The
 * attachment worker calls enqueuePending once its own list is empty, so photos come last in that
 * chain.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.SisAnhangFoto;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class SisAnhangFotoUploadWorker extends SyncWorker {
  public static final Companion companion = new Companion();

  public SisAnhangFotoUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    try {
    // -1 is the default when the input holds no "local_id", so it marks a request built without
    // one.
    long sisAnhangFotoId = getInputData().getLong("local_id", -1L);
    // The name is built from the boxed id, so a missing ID logs as "SIS_ANHANG_FOTO_UPLOAD_-1".
    String logId = companion.uniqueName(sisAnhangFotoId);

    Result result;
    String reason;

    if (sisAnhangFotoId == -1L) {
      // Failure ends the work for good, since retrying cannot supply a missing ID.
      result = Result.failure();
      reason = "Invalid local ID";
      SyncWorker.logEnded("SisAnhangFotoUploadWorker.doWork", logId, result, reason);
      return result;
    } else {
      // bookings and structured collection attachments are uploaded first
      if (BuchungUploadWorker.Companion.hasPendingUploads() || StrukturierteInformationsSammlungAnhangUploadWorker.companion.hasActiveWork()) {
        // Retry makes WorkManager run this again after the linear backoff set at enqueue time, so
        // the photo waits instead of uploading ahead of the other work.
        result = Result.retry();
        reason = "Waiting for completion of higher priority work";
        SyncWorker.logEnded("SisAnhangFotoUploadWorker.doWork", logId, result, reason);
        return result;
      } else {
        String tag = "SisAnhangFotoUploadWorker.doWork";
        SyncWorker.logStart(tag, logId);
        // The transfer's Result is returned unchanged, so io() decides between success, retry and
        // failure.
        result = SyncWorker.io().transmitSisAnhangFoto(sisAnhangFotoId);
        SyncWorker.logEnded(tag, logId, result, null);
        return result;
      }
    }

    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
  }

  public static final class Companion {
    private Companion() {
    }

    private final String uniqueName(Long localId) {
      return "SIS_ANHANG_FOTO_UPLOAD_" + localId;
    }

    private final void enqueueUpload(SisAnhangFoto sisAnhangFoto) {
      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      // Unlike the two structured collection workers, this worker does not consult the roaming
      // setting, so photos wait for a non-roaming network.
      constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_ROAMING);
      Constraints constraints = constraintsBuilder.build();
      Data.Builder dataBuilder = new Data.Builder();
      dataBuilder.put("local_id", sisAnhangFoto.id());
      Data inputData = dataBuilder.build();
      OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SisAnhangFotoUploadWorker.class)
          .setInputData(inputData)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLongValue(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .setInitialDelay(20L, TimeUnit.SECONDS)
          .build();
      String logId = uniqueName(sisAnhangFoto.id());
      String tag = "SisAnhangFotoUploadWorker.enqueueUploadRequest";
      // KEEP leaves an unfinished job with the same name in place and drops this request, so
      // repeated enqueuePending calls do not duplicate a photo's upload.
      ExistingWorkPolicy policy = ExistingWorkPolicy.KEEP;
      SyncWorker.logEnqueue(tag, logId, policy);
      SyncWorker.workManager().enqueueUniqueWork(logId, policy, request);
    }

    public final void enqueuePending() {
      // Every photo in the database list is enqueued, and an empty list enqueues nothing.
      for (SisAnhangFoto it : SyncWorker.io().getDatabase().listSisAnhangFotos()) {
        companion.enqueueUpload(it);
      }

    }
  }
}

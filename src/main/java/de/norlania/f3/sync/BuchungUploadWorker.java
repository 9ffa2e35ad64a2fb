/*
 * Uploads bookings in the background through WorkManager and lets callers check for or wait on
 * that upload. Companion.scheduleUpload enqueues one unique work named BUCHUNG_UPLOAD and tagged
 * WORK_TAG_BUCHUNG. WorkManager then runs doWork, which hands the transfer to SyncWorker's IO
 * object. hasPendingUploads looks up work under the same tag. awaitUploadCompletion hands
 * NoPendingUploadsCheck and an UploadFinishedCallback wrapping the listener to invokeAsSoonAs.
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

import app.core.AppSettings;
import app.http.HttpException;
import app.android.ExtensionsKt;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class BuchungUploadWorker extends SyncWorker {
  public static final Companion Companion = new Companion();

  public BuchungUploadWorker(Context context, WorkerParameters workerParameters) {
    super(context, workerParameters);
  }

  public static final boolean isUploadPending() {
    return Companion.hasPendingUploads();
  }

  public static final void awaitUploadCompletion(BuchungenUebertragenListener buchungenUebertragenListener) {
    Companion.awaitUploadCompletion(buchungenUebertragenListener);
  }

  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    try {
      SyncWorker.logStart("BuchungUploadWorker.doWork", "BUCHUNG_UPLOAD");
      // Only HttpException is turned into a retry below; any other exception leaves doWork
      // unhandled.
      SyncWorker.getIo().transmitBuchungen("", true);
      Result result = Result.success();
      SyncWorker.logEnded("BuchungUploadWorker.doWork", "BUCHUNG_UPLOAD", result, null);
      return result;
    } catch (HttpException e) {
      // Retry makes WorkManager rerun the work with the linear backoff set at enqueue time. With
      // an interval of 60000 ms the reruns wait 60 s, 120 s, 180 s and so on, because linear
      // backoff multiplies the delay by the attempt count.
      Result result = Result.retry();
      SyncWorker.logEnded("BuchungUploadWorker.doWork", "BUCHUNG_UPLOAD", result, null);
      return result;
    }
  }

  public static interface BuchungenUebertragenListener {

    void onFinished();

  }

  public static final class Companion {

    public final boolean hasPendingUploads() {
      try {
        // get() blocks the calling thread until WorkManager has answered.
        Iterable<WorkInfo> workInfos = SyncWorker.getWorkManager().getWorkInfosByTag("WORK_TAG_BUCHUNG").get();
        boolean result = false;
        // No work under the tag yields false. Otherwise any info in ENQUEUED, RUNNING or BLOCKED
        // state counts as pending, while SUCCEEDED, FAILED and CANCELLED count as finished.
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
      } catch (Throwable throwable) {
        // Checked exceptions from get(), such as InterruptedException or ExecutionException, are
        // thrown on undeclared and unwrapped. rethrow itself never returns, so this throw
        // statement is never reached.
        throw rethrow(throwable);
      }
    }

    /**
     * Benachrichtigt den Listener, sobald keine Buchungsuploads mehr ausstehen.
     */
    public final void awaitUploadCompletion(BuchungenUebertragenListener buchungenUebertragenListener) {
      // The scope passed along is bound to the main dispatcher.
      ExtensionsKt.invokeAsSoonAs(new UploadFinishedCallback(buchungenUebertragenListener),
          NoPendingUploadsCheck.INSTANCE, 20L, 2000L, CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()));
    }

    public final void scheduleUpload() {
      enqueueUploadRequest();
    }

    private Companion() {
    }

    private void enqueueUploadRequest() {
      Constraints.Builder constraintBuilder = new Constraints.Builder();
      // If roaming transfers are allowed, any connection will do; otherwise the work waits for a
      // network that is not roaming.
      constraintBuilder
          .setRequiredNetworkType(Config.getBoolean(AppSettings.transferBookingsOnRoaming) ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING);
      Constraints constraints = constraintBuilder.build();
      // The backoff interval setting is read in milliseconds when the request is built, so a
      // changed setting only affects requests enqueued later.
      OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BuchungUploadWorker.class)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints).addTag("WORK_TAG_BUCHUNG").build();
      SyncWorker.logEnqueue("BuchungUploadWorker.enqueueUploadRequest", "BUCHUNG_UPLOAD", ExistingWorkPolicy.REPLACE);
      // REPLACE cancels any BUCHUNG_UPLOAD work still enqueued or running and puts this request in
      // its place, so at most one work of that name exists.
      SyncWorker.getWorkManager().enqueueUniqueWork("BUCHUNG_UPLOAD", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Wirft die Exception ungeprüft weiter.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable leaves unchanged and without
      // a wrapper.
      throw (T) thrown;
    }

  }

}

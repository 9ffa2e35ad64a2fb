/*
 * Uploads one WundFoto per WorkManager job, keyed by local id. Companion.enqueueAllPending queues
 * a unique request for every photo the database lists. Each job first checks the Buchung and
 * Wundverlauf entry stages and returns retry while either reports pending work. Only then does it
 * hand the id to transmitWundfoto and return that result unchanged.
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
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.WundFoto;

import app.core.AppSettings;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Worker to upload a single "Wundfoto" (photo). The work starts after an initial delay and is retried
 * as long as uploads of "Buchungen" or "Wundverlaufeinträge" are still pending.
 */
public final class WundfotoUploadWorker extends SyncWorker {
  public static final class Companion {
    private Companion() {}
    
    /**
     * Unique work name, e.g. id 7 gives WUNDFOTO_UPLOAD_7.
     */
    private final String uniqueName(final Long id) {
      return "WUNDFOTO_UPLOAD_" + id;
    }
    
    /**
     * Called once the entry stage is done; KEEP lets it run again for photos already queued
     * without duplicating them.
     */
    public final void enqueueAllPending() {
      for (final WundFoto wundfoto : SyncWorker.getIo().getDatabase().listWundFotos()) {
        WundfotoUploadWorker.companion.enqueueUpload(wundfoto);
      }
    }
    
    /**
     * Unlike the other stages, photos always need a non-roaming network regardless of the roaming
     * setting.
     */
    private final void enqueueUpload(final WundFoto wundfoto) {
      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      Function1<Constraints.Builder, Unit> configure = ((Constraints.Builder it) -> {
        it.setRequiredNetworkType(NetworkType.NOT_ROAMING);
        return null;
      });
      configure.invoke(constraintsBuilder);
      Constraints constraints = constraintsBuilder.build();
      Intrinsics.checkNotNullExpressionValue(constraints, "Builder().apply {\n        setRequiredNetworkType(NetworkType.NOT_ROAMING)\n      }.build()");
      WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(WundfotoUploadWorker.class);
      Pair[] pairs = {new Pair("local_id", wundfoto.id())};
      Data.Builder dataBuilder = new Data.Builder();
      for (Pair<String, Object> pair : pairs) {
        dataBuilder.put(pair.component1(), pair.component2());
      }
      Data inputData = dataBuilder.build();
      Intrinsics.checkNotNullExpressionValue(inputData, "dataBuilder.build()");
      // Each job waits at least 15 seconds after enqueue, and no tag is set. Linear backoff steps
      // by bookingTransferInterval, e.g. 30,000 ms gives waits of about 30 s, 60 s, 90 s between
      // checks.
      OneTimeWorkRequest workRequest = builder.setInputData(inputData).setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLongValue(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS).setConstraints(constraints).setInitialDelay(15L, TimeUnit.SECONDS).build();
      Intrinsics.checkNotNullExpressionValue(workRequest, "OneTimeWorkRequestBuilder<WundfotoUploadWorker>()\n          .setInputData(workDataOf(Pair(KEY_LOCAL_ID, wundfoto.id())))\n          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(NorlaniaConfig.zeitZwischenBuchungstransfers),\n              TimeUnit.MILLISECONDS)\n          .setConstraints(constraints)\n          .setInitialDelay(WORK_INITIAL_DELAY_SECONDS, TimeUnit.SECONDS)\n          .build()");
      String name = uniqueName(wundfoto.id());
      logEnqueue("WundfotoUploadWorker.enqueueUploadRequest", name, ExistingWorkPolicy.KEEP);
      // KEEP leaves an unfinished job of the same name in place and drops this request.
      workManager().enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, workRequest);
    }
  }
  
  public static final WundfotoUploadWorker.Companion companion = new Companion();
  
  public WundfotoUploadWorker(final Context context, final WorkerParameters params) {
    super(context, params);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(params, "params");
  }
  
  @Override
  public Object doWork(final Continuation<? super ListenableWorker.Result> continuation) {
    try {
    final long localId = getInputData().getLong("local_id", -1L);
    final String uniqueName = companion.uniqueName(localId);
    // A missing local_id reads as -1 and fails without retry.
    if (localId == -1L) {
      final ListenableWorker.Result result = ListenableWorker.Result.failure();
      Intrinsics.checkNotNullExpressionValue(result, "failure()");
      logEnded("WundfotoUploadWorker.doWork", uniqueName, result, "Invalid local ID");
      return result;
    }
    // Both checks block on WorkManager queries. A retry here counts as a run attempt, so each
    // further wait grows by one backoff step until both stages report nothing pending.
    if (BuchungUploadWorker.isUploadPending() || WundverlaufEintragUploadWorker.companion.isUploadPending()) {
      final ListenableWorker.Result result = ListenableWorker.Result.retry();
      Intrinsics.checkNotNullExpressionValue(result, "retry()");
      logEnded("WundfotoUploadWorker.doWork", uniqueName, result, "Waiting for completion of higher priority work");
      return result;
    }
    logStart("WundfotoUploadWorker.doWork", uniqueName);
    // The transfer's own Success, retry or failure decides whether WorkManager reschedules the
    // photo.
    final ListenableWorker.Result result = getIo().transmitWundfoto(localId);
    Intrinsics.checkNotNullExpressionValue(result, "result");
    logEnded("WundfotoUploadWorker.doWork", uniqueName, result);
    return result;
    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
  }
}

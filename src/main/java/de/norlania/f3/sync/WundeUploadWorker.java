/*
 * Runs one WorkManager job per Wunde record, uploading it by local id. The static Companion builds
 * a unique, tagged one-time request for each listed Wunde. It also offers isUploadPending, which
 * the Wundverlauf entry worker polls before uploading. doWork hands the id to transmitWunde. After
 * a success that leaves listWunden empty, it starts the entry uploads, the next stage of the
 * chain.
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
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.Wunde;

import app.core.AppSettings;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Worker to upload a single "Wunde" (wound item). Once an upload succeeded and no "Wunden" are left
 * to be transferred, the upload of all pending "Wundverlaufeinträge" is enqueued.
 * @see WundverlaufEintragUploadWorker
 */
public final class WundeUploadWorker extends SyncWorker {
  /**
   * Stateless helpers reached through the single static companion field, so callers need no worker
   * instance.
   */
  public static final class Companion {
    private Companion() {}
    
    /**
     * Unique work name, e.g. id 42 gives WUNDE_UPLOAD_42.
     */
    private final String uniqueName(final Long id) {
      return "WUNDE_UPLOAD_" + id;
    }
    
    private final Collection<Wunde> loadPendingWunden() {
      Collection<Wunde> result = SyncWorker.getIo().getDatabase().listWunden();
      Intrinsics.checkNotNullExpressionValue(result, "getNorlaniaIo().getDatabase().listWunden()");
      return result;
    }
    
    /**
     * The roaming setting picks the network: CONNECTED accepts any connection, NOT_ROAMING waits
     * for a non-roaming one.
     */
    private final void enqueueUpload(final Wunde wunde) {
      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      Function1<Constraints.Builder, Unit> configure = ((Constraints.Builder it) -> {
        if (Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming)) {
          it.setRequiredNetworkType(NetworkType.CONNECTED);
        } else {
          it.setRequiredNetworkType(NetworkType.NOT_ROAMING);
        }
        return null;
      });
      configure.invoke(constraintsBuilder);
      Constraints constraints = constraintsBuilder.build();
      Intrinsics.checkNotNullExpressionValue(constraints, "Builder().apply {\n        if (Config.getBoolean(NorlaniaConfig.buchungstransferBeiRoaming)) {\n          setRequiredNetworkType(NetworkType.CONNECTED)\n        } else {\n          setRequiredNetworkType(NetworkType.NOT_ROAMING)\n        }\n      }.build()");
      WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(WundeUploadWorker.class);
      // The id travels as the local_id input that doWork reads back with getLong.
      Pair[] pairs = {new Pair("local_id", wunde.id())};
      Data.Builder dataBuilder = new Data.Builder();
      for (Pair<String, Object> pair : pairs) {
        dataBuilder.put(pair.component1(), pair.component2());
      }
      Data inputData = dataBuilder.build();
      Intrinsics.checkNotNullExpressionValue(inputData, "dataBuilder.build()");
      // Linear backoff adds one bookingTransferInterval per attempt, e.g. 60,000 ms gives waits of
      // about 60 s, 120 s, 180 s, within WorkManager's limits. The WORK_TAG_WUNDE tag is what
      // isUploadPending queries.
      OneTimeWorkRequest workRequest = builder.setInputData(inputData).setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLongValue(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS).setConstraints(constraints).addTag("WORK_TAG_WUNDE").build();
      Intrinsics.checkNotNullExpressionValue(workRequest, "OneTimeWorkRequestBuilder<WundeUploadWorker>()\n          .setInputData(workDataOf(Pair(KEY_LOCAL_ID, wunde.id())))\n          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(NorlaniaConfig.zeitZwischenBuchungstransfers),\n              TimeUnit.MILLISECONDS)\n          .setConstraints(constraints)\n          .addTag(WORK_TAG_WUNDE)\n          .build()");
      String name = uniqueName(wunde.id());
      logEnqueue("WundeUploadWorker.enqueueUploadRequest", name, ExistingWorkPolicy.KEEP);
      // KEEP ignores this request while unfinished work of the same name exists, so repeated
      // enqueueAllPending calls add no duplicate upload.
      workManager().enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, workRequest);
    }
    
    /**
     * Blocks on the tag query. No tagged jobs means false; otherwise true as soon as one job is
     * ENQUEUED, RUNNING or BLOCKED. SUCCEEDED, FAILED and CANCELLED count as finished.
     */
    public final boolean isUploadPending() throws InterruptedException, ExecutionException {
      Iterable workInfos = workManager().getWorkInfosByTag("WORK_TAG_WUNDE").get();
      Intrinsics.checkNotNullExpressionValue(workInfos, "workManager().getWorkInfosByTag(WORK_TAG_WUNDE).get()");
      boolean pending = false;
      if (workInfos instanceof Collection) {
        if (((Collection<?>) workInfos).isEmpty()) {
          pending = false;
          return pending;
        }
      }
      // pending as long as any tagged work has not finished yet
      for (final WorkInfo workInfo : (Iterable<WorkInfo>) workInfos) {
        if (!workInfo.getState().isFinished()) {
          pending = true;
          return pending;
        }
      }
      pending = false;
      return pending;
    }
    
    public final void enqueueAllPending() {
      for (final Wunde wunde : loadPendingWunden()) {
        WundeUploadWorker.companion.enqueueUpload(wunde);
      }
    }
  }
  
  public static final WundeUploadWorker.Companion companion = new Companion();
  
  public WundeUploadWorker(final Context context, final WorkerParameters params) {
    super(context, params);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(params, "params");
  }
  
  @Override
  public Object doWork(final Continuation<? super ListenableWorker.Result> continuation) {
    // A missing local_id reads as -1 and fails without retry; the log name is then
    // WUNDE_UPLOAD_-1.
    final long localId = getInputData().getLong("local_id", -1L);
    final String uniqueName = companion.uniqueName(localId);
    if (localId == -1L) {
      final ListenableWorker.Result result = ListenableWorker.Result.failure();
      Intrinsics.checkNotNullExpressionValue(result, "failure()");
      logEnded("WundeUploadWorker.doWork", uniqueName, result, "Invalid local ID");
      return result;
    }
    logStart("WundeUploadWorker.doWork", uniqueName);
    ListenableWorker.Result result = getIo().transmitWunde(localId);
    // Only a Success can start the next stage, and only once listWunden is empty. The job that
    // finishes the last Wunde enqueues the entries; retry and failure skip it.
    if ((result instanceof ListenableWorker.Result.Success) && companion.loadPendingWunden().isEmpty()) {
      WundverlaufEintragUploadWorker.companion.enqueueAllPending();
    }
    Intrinsics.checkNotNullExpressionValue(result, "result");
    logEnded("WundeUploadWorker.doWork", uniqueName, result);
    return result;
  }
}

/*
 * Middle stage of the upload chain, one WorkManager job per Wundverlauf entry. Companion queues
 * unique requests tagged WORK_TAG_WUNDVERLAUF_EINTRAG. isUploadPending reads that tag, and the
 * photo worker waits on it. doWork checks the Wunde stage first and returns retry while any Wunde
 * job is unfinished. It then calls transmitWundverlaufEintrag, and after a success that leaves no
 * entry listed it queues every photo.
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
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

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
 * Worker to upload a single "Wundverlaufeintrag" (wound entry).
 *
 * It is retried as long as uploads of "Wunden" are still pending. Once an upload succeeded and no entries
 * are left to be transferred, the upload of all pending photos is enqueued
 * (via {@link WundfotoUploadWorker}).
 */
public final class WundverlaufEintragUploadWorker extends SyncWorker {
  public static final class Companion {
    private Companion() {}
    
    /**
     * Unique work name, e.g. id 5 gives WUNDVERLAUF_EINTRAG_UPLOAD_5.
     */
    private final String uniqueName(final Long id) {
      return "WUNDVERLAUF_EINTRAG_UPLOAD_" + id;
    }
    
    /**
     * Returns whatever listWundverlaufe yields; doWork takes an empty result as the sign that this
     * stage is done.
     */
    private final Collection<WundverlaufEintrag> loadPendingEintraege() {
      Collection<WundverlaufEintrag> result = SyncWorker.getIo().getDatabase().listWundverlaufe();
      Intrinsics.checkNotNullExpressionValue(result, "getNorlaniaIo().getDatabase().listWundverlaufe()");
      return result;
    }
    
    /**
     * Same roaming rule as the Wunde stage: CONNECTED when roaming transfers are allowed,
     * otherwise NOT_ROAMING.
     */
    private final void enqueueUpload(final WundverlaufEintrag eintrag) {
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
      WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(WundverlaufEintragUploadWorker.class);
      Pair[] pairs = {new Pair("local_id", eintrag.id())};
      Data.Builder dataBuilder = new Data.Builder();
      for (Pair<String, Object> pair : pairs) {
        dataBuilder.put(pair.component1(), pair.component2());
      }
      Data inputData = dataBuilder.build();
      Intrinsics.checkNotNullExpressionValue(inputData, "dataBuilder.build()");
      // Linear backoff steps by bookingTransferInterval milliseconds. The tag set here is the one
      // isUploadPending queries, so leaving it out would make photos never wait for entries.
      OneTimeWorkRequest workRequest = builder.setInputData(inputData).setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLongValue(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS).setConstraints(constraints).addTag("WORK_TAG_WUNDVERLAUF_EINTRAG").build();
      Intrinsics.checkNotNullExpressionValue(workRequest, "OneTimeWorkRequestBuilder<WundverlaufEintragUploadWorker>()\n          .setInputData(workDataOf(Pair(KEY_LOCAL_ID, wundverlaufEintrag.id())))\n          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(NorlaniaConfig.zeitZwischenBuchungstransfers),\n              TimeUnit.MILLISECONDS)\n          .setConstraints(constraints)\n          .addTag(WORK_TAG_WUNDVERLAUF_EINTRAG)\n          .build()");
      String name = uniqueName(eintrag.id());
      logEnqueue("WundverlaufEintragUploadWorker.enqueueUploadRequest", name, ExistingWorkPolicy.KEEP);
      // KEEP ignores this request while unfinished work of the same name exists.
      workManager().enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, workRequest);
    }
    
    /**
     * Blocks on the tag query. It returns false when no job is tagged or all are SUCCEEDED, FAILED
     * or CANCELLED, and true as soon as one is queued, blocked or running. A failed entry job
     * therefore no longer holds back photos.
     */
    public final boolean isUploadPending() throws InterruptedException, ExecutionException {
      Iterable workInfos = workManager().getWorkInfosByTag("WORK_TAG_WUNDVERLAUF_EINTRAG").get();
      Intrinsics.checkNotNullExpressionValue(workInfos, "workManager().getWorkInfosByTag(WORK_TAG_WUNDVERLAUF_EINTRAG).get()");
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
    
    /**
     * WundeUploadWorker.doWork calls this after the last Wunde succeeds; repeated calls keep jobs
     * already queued.
     */
    public final void enqueueAllPending() {
      for (final WundverlaufEintrag eintrag : loadPendingEintraege()) {
        WundverlaufEintragUploadWorker.companion.enqueueUpload(eintrag);
      }
    }
  }
  
  public static final WundverlaufEintragUploadWorker.Companion companion = new Companion();
  
  public WundverlaufEintragUploadWorker(final Context context, final WorkerParameters params) {
    super(context, params);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(params, "params");
  }
  
  @Override
  public Object doWork(final Continuation<? super ListenableWorker.Result> continuation) {
    try {
    final long localId = getInputData().getLong("local_id", -1L);
    final String uniqueName = companion.uniqueName(localId);
    // A missing local_id reads as -1 and fails without retry; the log name is then
    // WUNDVERLAUF_EINTRAG_UPLOAD_-1.
    if (localId == -1L) {
      final ListenableWorker.Result result = ListenableWorker.Result.failure();
      Intrinsics.checkNotNullExpressionValue(result, "failure()");
      logEnded("WundverlaufEintragUploadWorker.doWork", uniqueName, result, "Invalid local ID");
      return result;
    }
    // Blocks on the Wunde tag query. While any Wunde job is unfinished, the entry waits through
    // linear backoff instead of uploading before the Wunde uploads complete.
    if (WundeUploadWorker.companion.isUploadPending()) {
      final ListenableWorker.Result result = ListenableWorker.Result.retry();
      Intrinsics.checkNotNullExpressionValue(result, "retry()");
      logEnded("WundverlaufEintragUploadWorker.doWork", uniqueName, result, "Waiting for completion of higher priority work");
      return result;
    }
    logStart("WundverlaufEintragUploadWorker.doWork", uniqueName);
    ListenableWorker.Result result = getIo().transmitWundverlaufEintrag(localId);
    // Only a Success can start the photo stage, and only when listWundverlaufe is empty, so the
    // job that clears the last entry enqueues the photos.
    if ((result instanceof ListenableWorker.Result.Success) && companion.loadPendingEintraege().isEmpty()) {
      WundfotoUploadWorker.companion.enqueueAllPending();
    }
    Intrinsics.checkNotNullExpressionValue(result, "result");
    logEnded("WundverlaufEintragUploadWorker.doWork", uniqueName, result);
    return result;
    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
  }
}

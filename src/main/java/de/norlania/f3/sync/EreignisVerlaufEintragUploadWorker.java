/*
 * Uploads event history entries one by one, each as its own WorkManager job. enqueuePendingEntries
 * reads every entry still to be sent from the database. For each one it enqueues unique work named
 * after the entry's id and passes that id as input under local_id. doWork reads the id back. If a
 * notes upload is running, it defers by asking for a retry. Otherwise it lets SyncWorker's IO
 * object transmit the entry and returns that call's Result.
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
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;

import app.core.AppSettings;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class EreignisVerlaufEintragUploadWorker extends SyncWorker {
  public static final Companion Companion = new Companion();

  public EreignisVerlaufEintragUploadWorker(Context context, WorkerParameters workerParameters) {
    super(context, workerParameters);
  }

  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    try {
    // -1 is the default when the key is absent or not stored as a long, and it marks the input as
    // invalid.
    long localId = getInputData().getLong("local_id", -1L);
    // The tag is built even for an invalid id; for example, -1 gives
    // EREIGNIS_VERLAUF_EINTRAG_UPLOAD_-1. Within doWork it serves only for logging.
    String tag = Companion.uploadTag(localId);
    Result result;
    if (localId == -1L) {
      // Failure is final and WorkManager does not retry it, since no id can be recovered from the
      // input.
      result = Result.failure();
      SyncWorker.logEnded("EreignisVerlaufEintragUploadWorker.doWork", tag, result, "Invalid local ID");
      return result;
    } else if (NotizUploadWorker.companion.hasRunningUpload()) {
      result = Result.retry();
      SyncWorker.logEnded(
        "EreignisVerlaufEintragUploadWorker.doWork",
        tag, result,
        "Waiting for completion of higher priority work");
      return result;
    } else {
      SyncWorker.logStart("EreignisVerlaufEintragUploadWorker.doWork", tag);
      // The transmit call decides the Result itself, whether success, retry or failure.
      result = SyncWorker.getIo().transmitEreignisVerlaufEintrag(localId);
      SyncWorker.logEnded("EreignisVerlaufEintragUploadWorker.doWork", tag, result, null);
      return result;
    }
    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
  }

  public static final class Companion {
    /**
     * @return alle noch zu übertragenden Ereignisverlauf-Einträge
     */
    private Collection<EreignisVerlaufEintrag> pendingEntries() {
      return SyncWorker.getIo().getDatabase().listEreignisVerlauf();
    }

    /**
     * Plant den Upload aller noch zu übertragenden Einträge.
     */
    public final void enqueuePendingEntries() {
      // An empty collection enqueues nothing. Entries whose work is still unfinished are skipped
      // by the KEEP policy below.
      for (EreignisVerlaufEintrag eintrag : pendingEntries()) {
        EreignisVerlaufEintragUploadWorker.Companion.enqueueUploadRequest(eintrag);
      }

    }

    /**
     * Eindeutiger Work-Name für den Upload eines Eintrags.
     */
    private String uploadTag(Long buchungsId) {
      // For example, id 42 gives EREIGNIS_VERLAUF_EINTRAG_UPLOAD_42, which is one unique work name
      // per entry.
      return "EREIGNIS_VERLAUF_EINTRAG_UPLOAD_" + buchungsId;
    }

    private Companion() {
    }

    private void enqueueUploadRequest(EreignisVerlaufEintrag ereignisVerlaufEintrag) {
      Constraints.Builder constraintBuilder = new Constraints.Builder();
      constraintBuilder
        .setRequiredNetworkType(Config.getBoolean(AppSettings.transferBookingsOnRoaming) ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING);
      Constraints constraints = constraintBuilder.build();
      OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(EreignisVerlaufEintragUploadWorker.class);
      // The id goes into the input Data under local_id, the key that doWork reads with getLong.
      // Data.Builder.put rejects value types that Data cannot hold with an
      // IllegalArgumentException.
      Pair<?, ?>[] pairs = new Pair<?, ?>[]{new Pair<>("local_id", ereignisVerlaufEintrag.id())};
      Data.Builder dataBuilder = new Data.Builder();

      for (int index = 0; index < pairs.length; ++index) {
        Pair<?, ?> pair = pairs[index];
        dataBuilder.put((String) pair.getFirst(), pair.getSecond());
      }
      Data input = dataBuilder.build();
      OneTimeWorkRequest workRequest = workRequestBuilder.setInputData(input)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints).addTag("WORK_TAG_EREIGNIS_VERLAUF_EINTRAG").build();

      // KEEP leaves unfinished work of the same name in place and drops this request, so enqueuing
      // an entry twice does not upload it twice. Work of that name that has already finished is
      // replaced.
      String tag = uploadTag(ereignisVerlaufEintrag.id());
      SyncWorker.logEnqueue("EreignisVerlaufEintragUploadWorker.enqueueUploadRequest", tag,
        ExistingWorkPolicy.KEEP);
      SyncWorker.getWorkManager().enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, workRequest);
    }

  }

}

/*
 * Uploads one RisikoVerlaufEintrag per WorkManager job, but only once no Risiko upload is
 * unfinished. doWork reads the entry id from the input and asks
 * RisikoUploadWorker.companion.hasRunningUpload. If that is true, it returns retry, so WorkManager
 * runs it again after the backoff. Otherwise it returns the result of
 * transmitRisikoVerlaufEintrag. Companion.enqueuePending queues one uniquely named job for each
 * entry the database reports as transferable.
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
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** Worker used to upload one risk history entry. */
public final class RisikoVerlaufEintragUploadWorker extends SyncWorker {

  public static final Companion companion = new Companion();

  public RisikoVerlaufEintragUploadWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
    // -1 means the input carried no "local_id"; such a job fails at once and is not retried.
    long localId = getInputData().getLong("local_id", -1L);
    String workName = companion.uniqueWorkName(localId);
    if (localId == -1L) {
      ListenableWorker.Result result = ListenableWorker.Result.failure();
      logEnded("RisikoVerlaufEintragUploadWorker.doWork", workName, result, "Invalid local ID");
      return result;
    }
    try {
      // Deferring uses retry, so the linear backoff applies. With an interval of 60000 ms the
      // waits are 60 s, 120 s, 180 s, until no Risiko job is left unfinished.
      if (RisikoUploadWorker.companion.hasRunningUpload()) {
        ListenableWorker.Result result = ListenableWorker.Result.retry();
        logEnded("RisikoVerlaufEintragUploadWorker.doWork", workName, result, "Waiting for completion of higher priority work");
        return result;
      }
    } catch (InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so they pass on unchecked.
      throw new IllegalStateException(e);
    }
    // Logged only after the gate, so a deferred run logs an end without a start.
    logStart("RisikoVerlaufEintragUploadWorker.doWork", workName);
    // Only reached once no Risiko job is unfinished; the upload result is returned unchanged.
    ListenableWorker.Result result = getNorlaniaIo().transmitRisikoVerlaufEintrag(localId);
    logEnded("RisikoVerlaufEintragUploadWorker.doWork", workName, result, null);
    return result;
  }

  public static final class Companion {
    private Companion() {
    }

    public final void enqueuePending() {
      // Only entries from findUebertragbareRisikoVerlaufEintraege are queued, not every entry in
      // the database.
      Iterator<RisikoVerlaufEintrag> iterator = loadPendingEintraege().iterator();

      while (iterator.hasNext()) {
        RisikoVerlaufEintrag eintrag = iterator.next();
        this.enqueueUpload(eintrag);
      }
    }

    private final void enqueueUpload(RisikoVerlaufEintrag risikoVerlaufEintrag) {
      Constraints constraints = new Constraints.Builder()
          .setRequiredNetworkType(Config.getBoolean(AppSettings.transferBookingsOnRoaming)
              ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING)
          .build();
      OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(RisikoVerlaufEintragUploadWorker.class)
          .setInputData(new Data.Builder().put("local_id", risikoVerlaufEintrag.id()).build())
          .setBackoffCriteria(BackoffPolicy.LINEAR,
              Config.getLong(AppSettings.bookingTransferInterval), TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .addTag("WORK_TAG_RISIKO_VERLAUF_EINTRAG")
          .build();
      String workName = uniqueWorkName(risikoVerlaufEintrag.id());
      SyncWorker.logEnqueue("RisikoVerlaufEintragUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      // KEEP leaves a deferred job with its backoff in place, so a repeated enqueuePending neither
      // duplicates nor restarts it.
      SyncWorker.workManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, workRequest);
    }

    private final String uniqueWorkName(Long localId) {
      // Entry 12 becomes RISIKO_VERLAUF_EINTRAG_UPLOAD_12.
      return "RISIKO_VERLAUF_EINTRAG_UPLOAD_" + localId;
    }

    private final Collection<RisikoVerlaufEintrag> loadPendingEintraege() {
      return SyncWorker.getNorlaniaIo().getDatabase().findUebertragbareRisikoVerlaufEintraege();
    }
  }
}

/*
 * Refreshes the catalogues in the background as unique WorkManager work named
 * KATALOGE_AKTUALISIEREN. requestRefresh enqueues that work, replacing any unfinished run. doWork
 * returns whatever Result the catalogue sync of SyncWorker's IO object yields. cancelRefresh
 * cancels all work under the catalogue tag.
 */
package de.norlania.f3.sync;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import de.norlania.core.app.Config;

import app.core.AppSettings;

import kotlin.coroutines.Continuation;

import java.util.concurrent.TimeUnit;

public final class KatalogeAktualisierenWorker extends SyncWorker {
  public static final Companion Companion = new Companion();

  public KatalogeAktualisierenWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  public static final void cancelRefresh() {
    Companion.cancelRefresh();
  }

  @Override
  public Object doWork(Continuation<? super Result> continuation) {
    SyncWorker.logStart("KatalogeAktualisierenWorker.doWork", "KATALOGE_AKTUALISIEREN");
    // If the sync returns retry, the work is rescheduled with the exponential backoff set at
    // enqueue time.
    Result result = SyncWorker.getIo().syncKataloge();
    SyncWorker.logEnded("KatalogeAktualisierenWorker.doWork", "KATALOGE_AKTUALISIEREN", result, null);
    return result;
  }

  public static final class Companion {

    private Companion() {
    }

    /**
     * Plant die Aktualisierung der Kataloge.
     */
    private void enqueueRefresh() {
      Constraints.Builder constraintBuilder = new Constraints.Builder();
      constraintBuilder.setRequiredNetworkType(Config.getBoolean(AppSettings.transferBookingsOnRoaming)
          ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING);
      Constraints constraints = constraintBuilder.build();
      OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(KatalogeAktualisierenWorker.class)
          .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.MINUTES)
          .setConstraints(constraints).addTag("WORK_TAG_KATALOGE_AKTUALISIEREN").build();
      SyncWorker.logEnqueue("KatalogeAktualisierenWorker.enqueueUploadRequest", "KATALOGE_AKTUALISIEREN", ExistingWorkPolicy.REPLACE);
      // REPLACE cancels an unfinished refresh, including a running one, so the newest request
      // starts over.
      SyncWorker.getWorkManager().enqueueUniqueWork("KATALOGE_AKTUALISIEREN", ExistingWorkPolicy.REPLACE, workRequest);
    }

    public final void requestRefresh() {
      enqueueRefresh();
    }

    public final void cancelRefresh() {
      // The cancel works by tag, so every work carrying the tag is cancelled, whether enqueued or
      // running.
      SyncWorker.getWorkManager().cancelAllWorkByTag("WORK_TAG_KATALOGE_AKTUALISIEREN");
    }
  }

}

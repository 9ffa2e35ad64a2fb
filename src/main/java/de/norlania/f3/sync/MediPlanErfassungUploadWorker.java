/*
 * Uploads one MediPlanErfassung (a scanned medication plan), identified by its local id. The
 * companion enqueues one unique request per stored record, and the roaming setting decides the
 * required network. When the request runs, doWork fails for a missing id and retries while
 * StrukturierteInformationsSammlungAnhang uploads are active. Before transmitting, it looks for
 * the record through the current session's CupboardDao. If the record's PZNs are marked
 * unresolved, it resolves the plan with getIo().resolveMediPlan and overwrites the stored record
 * with a rebuilt one. It then calls getIo().transmitMediplanErfassung. HttpException and the
 * listed concurrency exceptions turn into a retry.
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

import app.core.SessionService;
import app.core.AppSettings;
import app.http.HttpException;
import app.util.TimeUtils;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class MediPlanErfassungUploadWorker extends SyncWorker {

  public MediPlanErfassungUploadWorker(@NotNull Context context, @NotNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Object doWork(@NonNull Continuation<? super Result> completion) {
    try {
    // -1 is the fallback for a missing "local_id" and is rejected just below.
    long localId = getInputData().getLong("local_id", -1L);
    String workName = companion.uniqueWorkName(localId);

    if (localId == -1) {
      Result result = Result.failure();
      logEnded("MediPlanErfassungUploadWorker.doWork", workName, result, "Invalid local ID");
      return result;
    } else if (StrukturierteInformationsSammlungAnhangUploadWorker.companion.hasActiveWork()) {
      Result result = Result.retry();
      logEnded("MediPlanErfassungUploadWorker.doWork", workName, result, "Waiting for completion of higher priority work");
      return result;
    } else {
      logStart("MediPlanErfassungUploadWorker.doWork", workName);
      // getCoreIfReady may yield null. Then dao and the record stay null, PZN resolution is
      // skipped, and the upload still proceeds.
      SessionService core = NorlaniaApp.getCoreIfReady();
      CupboardDao dao = core == null ? null : core.getMessageFactory();
      MediPlanErfassung mediPlanErfassung = dao == null ? null : dao.findMediPlanErfassungByLong(localId);

      // Resolve the PZNs of the scanned plan before uploading, if not done yet
      if (Objects.equals(mediPlanErfassung != null ? mediPlanErfassung.pznAufgelöst() : null, false)) {
        // The current time in ISO-8601 and the default time zone is only a fallback, used when the
        // record has no zeit of its own.
        String formattedDate = TimeUtils.formatIso8601(new Date(), TimeZone.getDefault());
        MediPlan mediPlan = mediPlanErfassung.mediplan();
        if (mediPlan != null) {
          // This network call can throw HttpException, which the catch below turns into
          // Result.retry().
          MediPlan mediPlanMitAufgelöstenPzns = getIo().resolveMediPlan(mediPlan);
          // The core is looked up again after the network call. If none is ready at this point,
          // the resolved plan is dropped without being stored, and the upload continues.
          SessionService currentCore = NorlaniaApp.getCoreIfReady();
          CupboardDao messageFactory = currentCore == null ? null : currentCore.getMessageFactory();
          if (messageFactory != null) {
            // The stored record under the same localId is replaced by one built with ausScan. It
            // gets medications derived from the resolved plan, the resolved plan itself and the
            // original time. requireNonNull throws NullPointerException when the record has no
            // kid.
            messageFactory.updateMediPlanErfassung(
                localId,
                MediPlanErfassung.Companion.ausScan(
                    Objects.requireNonNull(mediPlanErfassung.getKid()),
                    mediPlanMitAufgelöstenPzns.zuMedikationen(getApplicationContext()),
                    mediPlanMitAufgelöstenPzns,
                    mediPlanErfassung.getZeit() != null ? mediPlanErfassung.getZeit() : formattedDate
                ));
          }
        }
      }

      // Runs whether or not resolution happened or was stored, so an unresolved record is still
      // transmitted.
      Result result = getIo().transmitMediplanErfassung(localId);
      logEnded("MediPlanErfassungUploadWorker.doWork", workName, result, null);
      return result;
    }
    } catch (HttpException | InterruptedException | ExecutionException e) {
      // doWork cannot declare checked exceptions, so the work is retried with backoff.
      return Result.retry();
    }
  }

  public static final MediPlanErfassungUploadWorkerCompanion companion = new MediPlanErfassungUploadWorkerCompanion();

  public static final class MediPlanErfassungUploadWorkerCompanion {
    private MediPlanErfassungUploadWorkerCompanion() {
    }

    public void enqueueAll() {
      for (MediPlanErfassung mediPlanErfassung : getIo().getDatabase().listMediPlanErfassungen()) {
        enqueueUpload(mediPlanErfassung);
      }
    }

    private void enqueueUpload(MediPlanErfassung mediPlanErfassung) {
      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      // Network is constrained to non-roaming only when roaming is disallowed. Otherwise any
      // connected network is required.
      if (!Config.getBoolean(AppSettings.transferBookingsOnRoaming)) {
        constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_ROAMING);
      } else {
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
      }
      Constraints constraints = constraintsBuilder.build();

      // Linear backoff uses bookingTransferInterval in milliseconds; for example, 30000 ms gives
      // waits of about 30 s, then 60 s. The first run is delayed 20 s.
      WorkRequest workRequest = new OneTimeWorkRequest.Builder(MediPlanErfassungUploadWorker.class)
          .setInputData(new Data.Builder().put("local_id", mediPlanErfassung.id()).build())
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval),
              TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .setInitialDelay(20L, TimeUnit.SECONDS)
          .build();

      String workName = uniqueWorkName(mediPlanErfassung.id());
      logEnqueue("MediPlanErfassungUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      getWorkManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, (OneTimeWorkRequest)workRequest);
    }

    private String uniqueWorkName(Long localId) {
      // One name per local id, for example id 7 gives "MEDIPLAN_UPLOAD_7". With KEEP this stops a
      // record from being queued twice.
      return "MEDIPLAN_UPLOAD_" + localId;
    }
  }
}

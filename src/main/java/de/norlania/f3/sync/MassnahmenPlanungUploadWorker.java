/*
 * Uploads one Massnahmenplanung, identified either by its UUID or by its backend id (manplid).
 * enqueueAll enqueues one unique, tagged request per planning in the database. Each request's
 * input holds "uuid" when the planning has one, and "manplid" otherwise. doWork reads "uuid" first
 * and falls back to "manplid". It fails when neither is present, and otherwise passes exactly one
 * of the two identifiers to getIo().transmitMassnahmenplanung, returning its Result.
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
import androidx.work.WorkerParameters;

import app.core.AppSettings;

import de.norlania.core.app.Config;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.BackendIdKt;
import de.norlania.f3.models.cupboard.Massnahmenplanung;

import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class MassnahmenPlanungUploadWorker extends SyncWorker {

  public MassnahmenPlanungUploadWorker(@NotNull Context context, @NotNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Object doWork(@NonNull Continuation<? super Result> completion) {
    // getString returns null both when the key is absent and when it was stored as null.
    // enqueueUpload writes only one of the two keys.
    String uuidStr = getInputData().getString("uuid");

    if (uuidStr == null || StringsKt.isBlank(uuidStr)) {
      String manplidStr = getInputData().getString("manplid");
      if (manplidStr == null || StringsKt.isBlank(manplidStr)) {
        // With no identifier, the log name becomes "MASSNAHMENPLANUNG_UPLOAD_null".
        String workName = companion.uniqueWorkName(null);
        Result result = Result.failure();
        logEnded("MassnahmenPlanungUploadWorker.doWork", workName, result, "UUID and manplid both null");
        return result;
      } else {
        String workName = companion.uniqueWorkName(manplidStr);
        logStart("MassnahmenPlanungUploadWorker.doWork", workName);
        // The UUID argument is null here, so the planning is addressed solely by its backend id.
        Result result = getIo().transmitMassnahmenplanung(null, new BackendId(manplidStr));
        logEnded("MassnahmenPlanungUploadWorker.doWork", workName, result, null);
        return result;
      }
    } else {
      String workName = companion.uniqueWorkName(uuidStr);
      logStart("MassnahmenPlanungUploadWorker.doWork", workName);
      // UUID.fromString throws IllegalArgumentException for a string that is not a valid UUID.
      // Nothing in this method catches it.
      Result result = getIo().transmitMassnahmenplanung(UUID.fromString(uuidStr), null);
      logEnded("MassnahmenPlanungUploadWorker.doWork", workName, result, null);
      return result;
    }
  }

  public static final MassnahmenPlanungUploadWorkerCompanion companion = new MassnahmenPlanungUploadWorkerCompanion();

  public static final class MassnahmenPlanungUploadWorkerCompanion {
    public void enqueueAll() {
      for (Massnahmenplanung massnahmenplanung : pendingMassnahmenplanungen()) {
        enqueueUpload(massnahmenplanung);
      }
    }

    private Collection<Massnahmenplanung> pendingMassnahmenplanungen() {
      return getIo().getDatabase().listMassnahmenplanungen();
    }

    private void enqueueUpload(Massnahmenplanung massnahmenplanung) {
      // The roaming setting is read at enqueue time. When it is true, any connected network is
      // allowed; when it is false, the network must be non-roaming. Because of KEEP, a request
      // already queued keeps the constraint it was built with.
      Constraints constraints = new Constraints.Builder()
          .setRequiredNetworkType(
              Config.getBoolean(AppSettings.transferBookingsOnRoaming) ? NetworkType.CONNECTED : NetworkType.NOT_ROAMING)
          .build();

      // No initial delay is set, so the request may run as soon as its constraints are met. The
      // shared tag lets all planning uploads be queried or cancelled together.
      OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(MassnahmenPlanungUploadWorker.class)
          .setBackoffCriteria(BackoffPolicy.LINEAR, Config.getLong(AppSettings.bookingTransferInterval),
              TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .addTag("WORK_TAG_MASSNAHMENPLANUNG");

      // Without a UUID the planning is identified by its backend id
      Data.Builder dataBuilder;
      if (massnahmenplanung.getUuid() == null) {
        BackendId manplid = massnahmenplanung.getManplid();
        // If manplid is also null, the key is stored with a null value, and doWork then fails with
        // "UUID and manplid both null".
        dataBuilder = new Data.Builder()
            .putString("manplid", manplid != null ? manplid.get() : null);
      } else {
        dataBuilder = new Data.Builder()
            .putString("uuid",
                massnahmenplanung.getUuid() != null ? massnahmenplanung.getUuid().toString() : null);
      }

      requestBuilder.setInputData(dataBuilder.build());
      OneTimeWorkRequest workRequest = requestBuilder.build();
      // The name uses the UUID string when one exists, which matches the name doWork builds from
      // the "uuid" input. Otherwise it uses the backend id as rendered by idToString.
      String workName = uniqueWorkName(massnahmenplanung.getUuid() != null ? massnahmenplanung.getUuid().toString() : BackendIdKt.idToString(massnahmenplanung.getManplid()));
      logEnqueue("MassnahmenPlanungUploadWorker.enqueueUploadRequest", workName, ExistingWorkPolicy.KEEP);
      getWorkManager().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, workRequest);
    }

    private String uniqueWorkName(String uuid) {
      // The parameter holds either a UUID string or a backend id string, despite its name.
      return "MASSNAHMENPLANUNG_UPLOAD_" + uuid;
    }

    private MassnahmenPlanungUploadWorkerCompanion() {}
  }
}

package de.norlania.f3.models.cupboard;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardStore;
import de.norlania.f3.models.BackendId;

import app.core.SessionService;
import app.core.ImageCallback;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function2;

public final class FotoNachladenCallback implements ImageCallback {

  final BackendId id;
  final MediPlanErfassung erfassung;

  final Function2<Long[], Boolean, Unit>
      fotoNachgeladenCallback;

  /**
   * The cast holds because the callback is only ever invoked with a Long[] and a Boolean, which
   * the declared wider type accepts.
   */
  @SuppressWarnings("unchecked")
  FotoNachladenCallback(BackendId id,
                        MediPlanErfassung erfassung,
                        final Function2<? super Long[], ? super Boolean, Unit> fotoNachgeladenCallback) {

    this.id = id;
    this.erfassung = erfassung;
    this.fotoNachgeladenCallback = (Function2<Long[], Boolean, Unit>) fotoNachgeladenCallback;
  }

  /**
   * If the session or store is not ready, nothing is saved and the callback is never invoked.
   */
  @Override public final void bildGeholt(byte[] bilddaten) {

    SessionService session = NorlaniaApp.getCoreIfReady();

    if (session != null) {

      final CupboardStore store = session.getMessageFactory();

      if (store != null) {

        final long fotoLokalId;

        /* Foto in DB speichern */

        final BackendId id = this.id;
        final MediPlanErfassung erfassung = this.erfassung;
        final Function2<Long[], Boolean, Unit> onDone = this.fotoNachgeladenCallback;

        final MediplanFoto foto = MediplanFoto.Companion.vomServer(
            id,
            bilddaten);

        fotoLokalId = store.insertMediplanFoto(foto);

        // Checking for the id first keeps the reference list free of duplicates if the same photo
        // arrives twice.
        if (!ArraysKt.contains(erfassung.getLokaleFotoIds(), fotoLokalId)) {

          /* lokale Referenzen auf das Foto hinzufügen */
          erfassung.setLokaleFotoIds(ArraysKt.plus(erfassung.getLokaleFotoIds(), fotoLokalId));
        }

        // The updated erfassung is stored before onDone runs, so the caller sees ids that are
        // already persisted.
        store.insertMediPlanErfassung(erfassung, true);
        onDone.invoke(erfassung.getLokaleFotoIds(), true);
      }
    }
  }

  @Override public final void fehler() {

    fotoNachgeladenCallback.invoke(erfassung.getLokaleFotoIds(), false);
  }
}

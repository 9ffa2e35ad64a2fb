/*
 * Two image callbacks store a photo fetched from the server and link it to the record it belongs
 * to. On success each one gets the current session and its CupboardDao, and inserts the photo. It
 * appends the returned local ID to the record's ID array unless the ID is already there, saves the
 * record again and passes the ID array to the supplied function. If there is no session or no DAO,
 * the bytes are dropped and the function is not called. The outer class serves a MediPlanErfassung
 * and reports failure with false; Anhang serves a StrukturierteInformationsSammlungAnhang and
 * ignores failure.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;

import app.core.SessionService;
import app.core.ImageCallback;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FotoNachladenCallback implements ImageCallback {

  final BackendId id;
  final MediPlanErfassung erfassung;

  /**
   * Receives the record's local photo IDs and a success flag: true after a stored photo, false
   * from fehler.
   */
  final Function2<Long[], Boolean, Unit>
      fotoNachgeladenCallback;

  /**
   * The unchecked cast only drops the wildcard bounds; generics are erased, so nothing is checked
   * at runtime.
   */
  @SuppressWarnings("unchecked")
  FotoNachladenCallback(BackendId id,
                        MediPlanErfassung erfassung,
                        final Function2<? super Long[], ? super Boolean, Unit> fotoNachgeladenCallback) {

    this.id = id;
    this.erfassung = erfassung;
    this.fotoNachgeladenCallback = (Function2<Long[], Boolean, Unit>) fotoNachgeladenCallback;
  }

  @Override public final void bildGeholt(byte[] bilddaten) {

    SessionService session = NorlaniaApp.getCoreIfReady();

    if (session != null) {

      final CupboardDao store = session.getMessageFactory();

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

        // Appending only a missing ID keeps the array free of duplicates; ArraysKt.plus returns a
        // new array one element longer, which replaces the old one.
        if (!ArraysKt.contains(erfassung.getLokaleFotoIds(), fotoLokalId)) {

          /* lokale Referenzen auf das Foto hinzufügen */
          erfassung.setLokaleFotoIds(ArraysKt.plus(erfassung.getLokaleFotoIds(), fotoLokalId));
        }

        // Saving runs after the ID update so the stored record carries the new photo reference.
        store.insertMediPlanErfassung(erfassung, true);
        // Reports the possibly extended ID array together with true.
        onDone.invoke(erfassung.getLokaleFotoIds(), true);
      }
    }
  }

  @Override public final void fehler() {

    // On failure the current, unchanged IDs are reported with false, and nothing is stored.
    fotoNachgeladenCallback.invoke(erfassung.getLokaleFotoIds(), false);
  }

    /**
     * Speichert ein nachgeladenes Foto, ergänzt dessen lokale ID im Anhang und meldet die IDs zurück.
     */
    static final class Anhang implements ImageCallback {
            final BackendId                                  id;
            final StrukturierteInformationsSammlungAnhang    anhang;

            final Function1<? super Long[], Unit> fotoNachgeladenCallback;

            Anhang( final BackendId id, final StrukturierteInformationsSammlungAnhang anhang, final Function1<? super Long[], Unit> fotoNachgeladenCallback) {
                this.id = id;
                this.anhang = anhang;

                this.fotoNachgeladenCallback = fotoNachgeladenCallback;
            }

            @Override
            public void bildGeholt( byte[] bilddaten) {
                final SessionService core = NorlaniaApp.getCoreIfReady();
                if(core != null)
                {
                    final CupboardDao messageFactory = core.getMessageFactory();
                    if(messageFactory != null)
                    {
                        // Same steps as the outer class: insert the photo, append its ID once,
                        // save the attachment, then report the IDs.
                        long fotoid = messageFactory.insertSisAnhangFoto(SisAnhangFoto.Companion.vomServer(id, bilddaten));
                        if(!ArraysKt.contains(anhang.getDatenLokaleIds(), fotoid))
                            anhang.setDatenLokaleIds(ArraysKt.plus(anhang.getDatenLokaleIds(), fotoid));
                        messageFactory.insertSammlungAnhang(anhang);
                        fotoNachgeladenCallback.invoke(anhang.getDatenLokaleIds());
                    }
                }
            }

            @Override
            public void fehler() {
                // Fehler beim Nachladen werden ignoriert
            }
        }
}

package de.norlania.f3.models.cupboard;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;

import app.core.ImageCallback;
import app.core.SessionService;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

    /**
     * Speichert ein nachgeladenes Foto, ergänzt dessen lokale ID im Anhang und meldet die IDs zurück.
     */
    public final class FotoNachladenCallback implements ImageCallback {
            final BackendId                                  id;
            final StrukturierteInformationsSammlungAnhang    anhang;

            final Function1<? super Long[], Unit> fotoNachgeladenCallback;

            FotoNachladenCallback( final BackendId id, final StrukturierteInformationsSammlungAnhang anhang, final Function1<? super Long[], Unit> fotoNachgeladenCallback) {
                this.id = id;
                this.anhang = anhang;

                this.fotoNachgeladenCallback = fotoNachgeladenCallback;
            }

            @Override
            public void bildGeholt( byte[] bilddaten) {
                // Without a ready core or message factory the photo is dropped and the callback is
                // not invoked.
                final SessionService core = NorlaniaApp.getCoreIfReady();
                if(core != null)
                {
                    final CupboardDao messageFactory = core.getMessageFactory();
                    if(messageFactory != null)
                    {
                        long fotoid = messageFactory.insertSisAnhangFoto(SisAnhangFoto.Companion.vomServer(id, bilddaten));
                        // Adds the photo's local id only once, so the list keeps no duplicates.
                        if(!ArraysKt.contains(anhang.getDatenLokaleIds(), fotoid))
                            anhang.setDatenLokaleIds(ArraysKt.plus(anhang.getDatenLokaleIds(), fotoid));
                        // Saved after the id list is updated, so the stored attachment references
                        // the new photo.
                        messageFactory.insertSammlungAnhang(anhang);
                        // Receives the whole updated id list, not only the new id.
                        fotoNachgeladenCallback.invoke(anhang.getDatenLokaleIds());
                    }
                }
            }

            @Override
            public void fehler() {
                // Fehler beim Nachladen werden ignoriert
            }
        }

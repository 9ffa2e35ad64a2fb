/*
 * Declares the stateful operations behind a session: bookings, appointments, device registration,
 * transfers, exports and lookups. ModeSettings extends it together with SessionService. Every
 * method returns void, so results and failures travel only through the callback, listener, view or
 * exporter argument that each one takes.
 */
package app.core;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;

import java.util.Map;

public interface StateService {

    /**
     * The Runnable-taking methods (this one, startAssignment, completeActivity and registerDevice)
     * have no failure path in their signature, unlike the Callback ones, which offer onAccept and
     * onReject.
     */
    void submitBooking(final Buchung buchung, final Runnable callback);

    /**
     * ErrorCallback gives separate onSuccess and fehler hooks for the two outcomes.
     */
    public void holeTermine(BackendId uid, ErrorCallback errorCallback);

    void refreshAll(String serialnr, AssignmentView view);

    void selectArea(AssignmentView view, Bereich bereich);

    void onChange(DeviceRegistrationCallback deviceRegistration);

    void holeDienstTauschenUebersicht(boolean isConfirm, String title, String text, ActionCallback confirm);

    void onReceived(MessageHandler messageHandler);

    void loadMitarbeiterTkListe(String name, ChangeListener listener);

    void updateEntry(String key, ListCallback callback);

    void sendMessage(String message, int type, DetailView detailView);

    void sendeAnfrage(ForeignService foreign, ActionCallback2 callback);

    void startAssignment(Dienstauftrag dienstauftrag, Runnable callback);

    void completeActivity(TaetigkeitsId tid, Kunde[] kunden, Leistungen leistungen, Runnable callback);

    void registerDevice(GeraeteRegistrierung registrierung, Runnable callback);

    /** Deregisters the device (gnu): onAccept when it went through, onReject when it failed. */
    void deregisterDevice(String gnu, Callback callback);

    void openDetail(String level, Callback callback);

    void uebertrageDaten(String typ, Callback callback);

    void saveRecord(ItemCallback callback);

    void synchronisiere(Callback callback);

    void tauscheDienst(boolean tausch, String dplId, Katalogeintrag[] eintrags, AssignmentView view);

    void showDialog(final CallbackHandler callbackHandler, boolean flag);

    void connect(BackendId backendIds, ImageCallback callback);

    void ladeKundenDaten(final String message, final Kunde kunde, final ViewCallback viewCallback);

    void ladeTaetigkeitsDaten(String message, Kunde kunde, TaetigkeitsId tid, ViewCallback viewCallback);

    void scanQrCode(RegistrierungQrCodeData qrCode, Callback callback);

    void wechsleModus(String uid, ItemCallback callback);

    /**
     * The messages map is the only data input; output goes through the given Exporter's writeTo or
     * writeCode.
     */
    void exportData(Map<String, String> messages, Exporter exporter);

    void loadRange(BackendId uid, int age, int bedarf, ModelCallback callback);

    void lookupItem(String groesse, PreviewView2 sizeView);

    void bookAppointment(Termin termin, ResultCallback result);

    /** Returns (discards) the fetched duty on the server and clears the local state. */
    void discard(ResultCallback result);

    /**
     * DataCallback receives the result as raw bytes through onData.
     */
    void requestData(DataCallback data);

    void sendOrder(String[] foreign, String delimiter, String segmentId, PlannedTasksCallback plannedTasksCallback);
}

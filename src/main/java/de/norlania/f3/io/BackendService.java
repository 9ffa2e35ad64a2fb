/*
 * Declares every call the app makes to its backend. initialize takes the CupboardDao store with
 * four strings; the remaining methods either return model containers, byte arrays or streams, or
 * take local model objects to send (uebertrage*, *Abschliessen). Most methods declare
 * HttpException, some declare no checked exception at all, and übertragePflegeberatung declares
 * IOException, so each call site handles failure according to its own signature.
 * uebertrageBuchungen and notizenNachladen return Nachrichtenempfaenger objects, which the caller
 * applies to a NorlaniaIo channel through verarbeite, as MitternachtWriter does.
 */
package de.norlania.f3.io;

import app.helpers.BookingQueueProxy;
import app.http.HttpException;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.BackendNachrichtenHalter;
import de.norlania.f3.models.NachrichtenHalter;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.DienstResponse;
import de.norlania.f3.models.GeplanteTaetigkeitContainer;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.KundenContainer;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.UebertragePflegeberatungResult;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.WundFotoNachrichten;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.DeviceRegistrationContainer;
import de.norlania.f3.models.GnuCodeContainer;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.FcmResponse;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.PhotoNotification;
import de.norlania.f3.models.PlanningIdContainer;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.ParseLeistungssuebersichtResult;
import de.norlania.f3.models.ParseTerminResult;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface BackendService {

    /**
     * Only this method receives the CupboardDao store. It returns nothing and declares no checked
     * exception, so a caller gets no signal from this signature that setup failed.
     */
    void  initialize(
            CupboardDao store,
            String factisurl,
            String mandant,
            String geraeteId,
            String version);

    GnuCodeContainer holeGnuCode(String mnemokuerzel);
    VitalValueContainer holeVitalwerte() throws HttpException;
    DienstResponse verfuegbareTaetigkeiten(String mit) throws HttpException;
    /**
     * Combines a CfgHandleWithDefault with one employee BackendId and reports a boolean. It
     * declares no HttpException, so callers have no checked failure to catch here.
     */
    boolean mitarbeiterSpezifischeConfig(CfgHandleWithDefault cfg, BackendId mitarbeiterId);
    Dienstauftrag2 holeDienstTauschenVorschau(String mandant) throws HttpException;
    /**
     * Takes the same BookingQueue type that uebertrageBuchungen consumes, so one queue instance
     * can be handed to both calls.
     */
    DienstauftragContainer getDienstauftrag(String mit, BookingQueueProxy.BookingQueue q, String dienst, boolean all) throws HttpException;
    Dienstauftrag2 vorschauFolgetag(String mandant, int index) throws HttpException;
    PlanningIdContainer uebertrageMassnahmenplanung(Massnahmenplanung massn, List<Massnahme> sisAlt) throws HttpException;
    BackendId uebertrageEreignisVerlaufEintrag(EreignisVerlaufEintrag eintrag) throws HttpException;
    /**
     * Overloaded with the next method: a WundFoto goes together with its WundverlaufEintrag, and a
     * SisAnhangFoto goes with two BackendIds. Both overloads answer with a
     * BackendNachrichtenHalter.
     */
    BackendNachrichtenHalter uebertrageBild(WundFoto foto, WundverlaufEintrag wvalt) throws HttpException;
    BackendNachrichtenHalter uebertrageBild(SisAnhangFoto foto, BackendId id, BackendId sis) throws HttpException;
    Dienstauftrag2 holeVorschau(String mit, boolean mandant) throws HttpException;
    PhoneContactList holeMitarbeiterTkListe(String text) throws HttpException;
    /**
     * The umlaut in this name is a legal Java identifier character, as it also is in pznsAuflösen
     * and übertragePflegeberatung. Every source file that calls these methods must therefore be
     * compiled with a matching encoding.
     */
    DeviceRegistrationContainer registriereGerät(RegistrierungQrCodeData qr);
    KundenUebersichtContainer getKundenUebersicht() throws HttpException;
    /**
     * This method, like risikoAbschliessen, wundeAbschliessen and loescheMediPlanErfassung,
     * returns nothing. A caller therefore learns of a failure only through the declared
     * HttpException.
     */
    void notizAbschliessen(Notiz notiz) throws HttpException;
    NachrichtenHalter logout();
    /**
     * Declared as a plain OutputStream. By contrast, the ByteArrayOutputStream returned by
     * holeWundversorgungPDF and holeCacheableVideo exposes its bytes through toByteArray, and this
     * return type offers no such access.
     */
    OutputStream holeDynamischeKachelPDF(Map<String,String> params) throws HttpException;
    void risikoAbschliessen(Risiko risiko)throws HttpException;
    byte[] holeBild(BackendId id) throws HttpException;
    List<DynamischeKachel> holeDynamischeKacheln();
    MehrfachKatalogAntwort getMehrfachkatalogUebersicht(String katalog) throws HttpException;
    /**
     * Overloaded with uebertrageWerWannWo(String, BackendId) further down; this form adds an int
     * index argument.
     */
    NachrichtenQuelle uebertrageWerWannWo(String mandant, BackendId id, int index) throws HttpException;
    BackendId uebertrageRisikoVerlaufEintrag(RisikoVerlaufEintrag risiko)throws HttpException;
    NachrichtenHalter deregistriereGeraetPlayStore(String mandant);
    /**
     * Returns work instead of data. The caller finishes the job by passing a NorlaniaIo channel to
     * verarbeite on each element, and the array may be empty. No checked exception is declared.
     */
    Nachrichtenempfaenger[] uebertrageBuchungen(BookingQueueProxy.BookingQueue q, String mandant, boolean offen);
    LicenseCheckContainer pruefeLizenz(String mandantsname);
    BackendId uebertrageSammlungAnhang(StrukturierteInformationsSammlungAnhang anhang) throws HttpException;
    PhoneContactList holeAllgemeineTkListe();
    void loescheMediPlanErfassung(BackendId mp2)throws HttpException;
    String firebasetoken(String mandant) throws HttpException;
    BackendId uebertrageWunde(Wunde wunde)throws HttpException;
    BackendId uebertrageTermin(Termin entry)throws HttpException;
    ParseLeistungssuebersichtResult holeLeistungsuebersicht(BackendId id, int von, int bis)throws HttpException;
    void wundeAbschliessen(Wunde wunde)throws HttpException;
    /**
     * Like uebertrageBuchungen, this hands back Nachrichtenempfaenger objects to be applied to a
     * NorlaniaIo channel, here for four BackendIds.
     */
    Nachrichtenempfaenger[] notizenNachladen(BackendId id, BackendId id2, BackendId id3, BackendId id4);
    ActivationResult holeDienstTauschenUebernehmenUebersicht(boolean all, String num, String id)throws HttpException;
    ByteArrayOutputStream holeCacheableVideo(String mandant);
    BackendId uebertrageMediPlanErfassung(MediPlanErfassung erfassung, BackendId id)throws HttpException;
    void  uebertrageLeistungsnachweis(Leistungsnachweis leistung)throws HttpException;
    NachrichtenQuelle uebertrageWerWannWo(String mandant, BackendId id)throws HttpException;
    KatalogContainer getEinzelkatalog(String katalog, String element, String nummer, String das, String das2, int index)throws HttpException;
    void sendeFCMAntwort(FcmResponse response);
    CandyShopAppsResult holeCandyShop();
    GeplanteTaetigkeitContainer taetigkeitenUebernehmen(String mit, String[] arr, String as, String tag)throws HttpException;
    KundenContainer getKunden(char buchstabe)throws HttpException;
    ByteArrayOutputStream holeWundversorgungPDF(BackendId id) throws HttpException;
    /**
     * Returns a Set, so results that are equal under ParseTerminResult.equals appear only once.
     * This type also guarantees no particular order.
     */
    Set<ParseTerminResult> holeTermine(BackendId kunde)throws HttpException;
    KatalogeintragContainer getKatalog(String katalog, String element)throws HttpException;
    byte[] holeMeinNorlaniaQrCode()throws HttpException;
    BackendId uebertrageNotiz(Notiz notiz)throws HttpException;
    KatalogeintragContainer holeFahrzeuge()throws HttpException;
    /**
     * Both takes and returns a MediPlan. This signature does not say whether the same instance
     * comes back.
     */
    MediPlan pznsAuflösen(MediPlan medplan)throws HttpException;
    byte[] holeWundfoto(String url);
    BackendId uebertrageSammlung(StrukturierteInformationsSammlung s)throws HttpException;
    ImageFromUrl holeImageFromUrl(String url, boolean preview);
    PhotoNotification uebertrageMediplanFoto(MediplanFoto mediplanFoto, boolean ersetzen)throws HttpException;
    /**
     * Declares IOException instead of HttpException. A catch block that handles only HttpException
     * therefore does not cover this call.
     */
    UebertragePflegeberatungResult übertragePflegeberatung(Pflegeberatung beratung) throws IOException;
    BackendId uebertrageRisiko(Risiko risiko)throws HttpException;
    WundFotoNachrichten holeWundfotoVerlaufFotoUrls(BackendId wndid, BackendId evid);
    ActivationResult verfuegbareDienste(String mit, String dienst)throws HttpException;
    BackendId uebertrageWundverlaufEintrag(WundverlaufEintrag eintrag)throws HttpException;
}

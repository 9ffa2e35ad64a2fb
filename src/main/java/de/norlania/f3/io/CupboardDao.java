/*
 * Declares the local storage operations the app calls for its model types: wound, medication-plan
 * and attachment photos, notes, bookings, master-data catalogs, chat state, customers and more.
 * Records are keyed in several ways: BackendId, KundenId, TaetigkeitsId, primitive or boxed long
 * ids, and plain strings. Callers must therefore pick the overload whose key type they hold. The
 * interface has no fields and prescribes no call order. Most default methods pass a call unchanged
 * to another method here, so changing that target changes every alias that forwards to it.
 * istMassnahmeGelesen adds a null check, and the three-argument findLeistungsnachweis reorders its
 * arguments. Only getGeraeteRegistrierung, getDienstauftrag and getMitternacht declare throws
 * clauses.
 */
package de.norlania.f3.io;

import android.util.LongSparseArray;
import androidx.core.util.Pair;

import app.util.AppException;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.AktiveChatNotification;
import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BegruendungLeistungsabweichung;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.ChatNachrichtDraft;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Fehlerbericht;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.PflegeberatungPdf;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.Schulungsumfrage;
import de.norlania.f3.models.cupboard.Selfie;
import de.norlania.f3.models.cupboard.SessionToken;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.Stammdateneintrag;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StatisticsSample;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.WundversorgungPdf;
import de.norlania.f3.models.cupboard.ZuErfassendeVitalwerte;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public interface CupboardDao {
    Collection<EreignisVerlaufEintrag> listEreignisVerlauf();

    /**
     * The employee id is passed with the entry, so read state is asked per employee rather than
     * per entry alone; isWundverlaufGelesen and isNotizGelesen follow the same shape.
     */
    boolean isEreignisVerlaufGelesen(EreignisVerlaufEintrag ereignisVerlaufEintrag, BackendId mitarbeiterId);

    void saveKilometerstand(KilometerstandEingabe kilometerstandEingabe);

    void saveSelfie(Selfie selfieFoto);

    WundFoto getWundFoto(BackendId backendId);

    void deleteWunden(BackendId kundeId);

    void saveDienstauftrag(Dienstauftrag.StorageConverter dienstauftrag);

    void deleteAllNotizen();

    long insertSammlungAnhang(StrukturierteInformationsSammlungAnhang sammlungAnhang);

    /**
     * Forwards to findAllMassnahmenplanungForUebertragung, so this listing yields exactly what
     * that transfer query yields; there is no separate listing path for Massnahmenplanung in this
     * interface.
     */
    default Collection<Massnahmenplanung> listMassnahmenplanungen() { return findAllMassnahmenplanungForUebertragung(); }

    void deleteAllWundFotos();

    AuslagenProtokoll findAuslagenProtokoll(TaetigkeitsId taetigkeitsId, BackendId backendId);

    List<Vitalwerterfassung> listVitalwerterfassungen(TaetigkeitsId taetigkeitsId);

    boolean isWundverlaufGelesen(WundverlaufEintrag wundverlaufEintrag, BackendId mitarbeiterId);

    SisAnhangFoto findSisAnhangFoto(BackendId backendId);

    Massnahmenplanung findMassnahmenplanungByUuid(UUID uuid);

    void deleteAllStammdaten();

    long insertEreignisVerlaufEintrag(EreignisVerlaufEintrag ereignisVerlaufEintrag);

    void setEreignisGelesen(BackendId kundeId, BackendId backendId, boolean value);

    /**
     * The wound is addressed by the primitive local wundeId, like findWundverlaufById, not by a
     * BackendId. fotoIds is an array of boxed Long, so single elements may be null at compile
     * time.
     */
    void updateWundverlaufEintrag(long wundeId, Long[] fotoIds, String text, ErweiterteWunddoku wunddoku, String status,
            boolean flag, Katalogeintrag[] katalogeintraege);

    void updateMassnahme(Massnahme massnahme, boolean overwrite);

    void updateUnterbrechung(Unterbrechung unterbrechung);

    CandyShopApp findCandyShopApp(String packageName);

    long insertNotiz(Notiz notiz);

    StrukturierteInformationsSammlung getStrukturierteInformationsSammlung(long sammlungBackendIdVonLong);

    /**
     * Forwards to getFirebaseKeys. The LongSparseArray maps primitive long keys to FirebaseKey
     * without boxing, while listFirebaseKeys returns the same type as a plain List.
     */
    default LongSparseArray<FirebaseKey> getFirebaseKeyMap() { return getFirebaseKeys(); }

    void deleteNonCandyShopImages();

    /**
     * No insert path for ImageFromUrl is declared here: saving forwards to replaceImageFromUrl, so
     * first saves and repeated saves of an image go through the same replace call.
     */
    default void saveImageFromUrl(ImageFromUrl imageFromUrl) { replaceImageFromUrl(imageFromUrl); }

    long insertWundFoto(WundFoto wundFoto);

    ZuErfassendeVitalwerte findZuErfassendeVitalwerte(TaetigkeitsId taetigkeitsId);

    ImageFromUrl findImageFromUrl(String url);

    void deleteAllChatraumGelesenStatus();

    void insertWundverlaufEintraege(Set<WundverlaufEintrag> wundverlaufEintraege);

    int deleteNotiz(BackendId kundeId, BackendId backendId);

    /**
     * listTermine, listBewilligungen and getWundversorgungPdf below are aliases that forward their
     * single key to findTermineByKunde, findBewilligungenByKunde and findWundversorgungPdf
     * respectively.
     */
    default Collection<Termin> listTermine(BackendId kundeId) { return findTermineByKunde(kundeId); }

    void deleteVorschau();

    default Collection<Bewilligung> listBewilligungen(BackendId backendId) { return findBewilligungenByKunde(backendId); }

    default WundversorgungPdf getWundversorgungPdf(BackendId backendId) { return findWundversorgungPdf(backendId); }

    void deleteChatNachrichtDraft(String chatId);

    Collection<RisikoVerlaufEintrag> findUebertragbareRisikoVerlaufEintraege();

    void saveAuslagenProtokoll(AuslagenProtokoll auslagenProtokoll);

    void deleteAllMassnahmen();

    int countUngeleseneChatraeume();

    /**
     * id is a boxed Long, so null is accepted at compile time. setMediplanFotoUebertragen,
     * setSisAnhangFotoUebertragen and deleteWundFoto share this, whereas hasUngelesenenWundverlauf
     * takes a primitive long, which cannot be null.
     */
    boolean setWundFotoUebertragen(Long id, BackendId backendId);

    /**
     * The boolean overwrite parameter also appears on updateMassnahme, insertMediPlanErfassung and
     * updateStammdateneintrag; each caller decides per call whether an existing record may be
     * replaced.
     */
    long insertTermin(Termin termin, boolean overwrite);

    void deleteWundDaten();

    Collection<WundFoto> listWundFotos();

    Vitalwert findVitalwertByAttribut(VitalwertAttribut vitalwertAttribut);

    void deleteMediplanDaten();

    <T extends AbstractArtikelAbgabeOderBestellung> AbstractArtikelAbgabeOderBestellung findArtikelAbgabe(
            TaetigkeitsId taetigkeitsId, BackendId taetigkeitsBackendId, Class<T> artikelAbgabeOderBestellungClazz);

    void deleteAllMediplanFotos();

    List<EreignisVerlaufEintrag> listEreignisVerlaufSince(long id);

    void deleteSisDaten();

    void savePlanungsaenderung(Planungsaenderung planungsaenderung);

    List<Notiz> listNotizenForKunde(BackendId backendId);

    SisAnhangFoto findSisAnhangFotoById(long backendIdvonLong);

    void saveKatalogeintrag(long sammlungId, Katalogeintrag katalogeintrag, String key, String value, String text);

    List<Vitalwert> listVitalwerte();

    void saveChatDraft(ChatNachrichtDraft chatNachrichtDraft);

    BuchungSerialisiertNorlania2[] listBuchungen();

    /**
     * Accepts any Iterable, not just a Collection, and hands back the ids as a List of boxed Long.
     */
    List<Long> insertVitalwerte(Iterable<Vitalwert> vitalwerte);

    Notiz findNotiz(long id);

    WundverlaufEintrag findWundverlaufByWundFoto(long wundFotoId);

    List<Notiz> listUebergabebuchEintraege(BackendId berid);

    void deleteAllTermine();

    void saveKundeMitInfo(Collection<KundeMitInfo> kundeMitInfo);

    MediplanFoto findMediplanFoto(BackendId backendId);

    void setMediplanFotoSeiten(BackendId kundeId, long zeitpunkt, int seiten);

    StatisticsSample[] listStatisticsSamples(String type);

    Massnahmenplanung findMassnahmenplanung(BackendId backendId);

    <T extends AbstractArtikelAbgabeOderBestellung> void saveArtikelAbgabe(T abgabe);

    long insertSammlung(StrukturierteInformationsSammlung sammlung);

    KundeMitInfo findKundeMitInfo(BackendId backendId);

    void clearMediPlanErfassung(long id);

    boolean deleteWundFoto(Long id);

    void deleteModus();

    Collection<WundverlaufEintrag> listWundverlaufe();

    void saveVitalwerterfassung(Vitalwerterfassung vitalwerterfassung);

    int countUngeleseneWunden(BackendId kundeId, BackendId backendId);

    /**
     * Takes a requestId and the employee BackendId together with the bookings and returns an int.
     * markBuchungenUebertragen and deleteBuchungen take the same kind of collection without a
     * request id.
     */
    int setBuchungsqueue(Collection<BuchungSerialisiertNorlania2> buchungen, String requestId,
            BackendId backendId);

    void updateGrundbotschaft(long id, String text);

    List<KundeMitInfo> listKundeMitInfoByEigenschaft(String eigenschaft);

    /**
     * One of only three methods here that declare a checked failure path; callers reading the
     * device registration must handle AppException.
     */
    GeraeteRegistrierung getGeraeteRegistrierung() throws AppException;

    int markWundenUebertragbar(String type);

    void deleteAllTelefonate();

    int countUngelesenePflegeberichte(BackendId kundeId, BackendId backendId);

    void clearKundenspezifischeGrenzwerte();

    WundverlaufEintrag findWundverlaufById(long wundeId);

    EreignisVerlaufEintrag findEreignisVerlauf(long id);

    Telefonat[] listTelefonate();

    void saveTermine(BackendId kundeId, Set<Termin> termine);

    void deleteExpiredFotosAndPdfs();

    List<LeistungsKommentar> listLeistungsKommentare(BackendId backendId);

    Collection<MediplanFoto> listMediplanFotos();

    void saveLeistungsKommentar(LeistungsKommentar leistungsKommentar);

    MediplanFoto findMediplanFotoById(long backendIdvonLong);

    int deleteRequestAck(String srvseqnr);

    void deleteAllZuErfassendeVitalwerte();

    Selfie findSelfie(String id);

    int markRisikenUebertragbar(String bis);

    void deleteSammlungen(BackendId kundeId);

    long saveRisiko(Risiko risiko);

    <T extends AbstractNorlaniaListeEintrag> List<T> listNorlaniaListeEintraege(TaetigkeitsId taetigkeitsId,
            Class<T> norlaniaListeEintragClazz);

    boolean setMediplanFotoUebertragen(Long id, BackendId backendId);

    List<Massnahme> listMassnahmen(BackendId backendId);

    List<Leistungsnachweis> listLeistungsnachweise();

    void saveMassnahmenplanung(Massnahmenplanung massnahmenplanung);

    void updateMassnahmenplanungKommentar(long lokaleId, String kommentar);

    List<KilometerstandEingabe> listKilometerstaende();

    void saveZuErfassendeVitalwerte(ZuErfassendeVitalwerte zuErfassendeVitalwerte);

    List<RisikoVerlaufEintrag> listRisikoVerlaufSince(long risikoId);

    /**
     * Selects the one-argument String overload of listAktiveChatNotifications, not the
     * parameterless one, by passing chatId through unchanged.
     */
    default List<AktiveChatNotification> listAktiveChatNotificationsFor(String chatId) { return listAktiveChatNotifications(chatId); }

    void deleteKunde(BackendId kundeId);

    List<VitalwertAttribut> listVitalwertAttribute();

    Pflegeberatung findPflegeberatung(TaetigkeitsId taetigkeitsId);

    void deleteAllLeistungsprotokolle();

    void saveSessionToken(SessionToken sessionToken);

    void saveRisikoVerlaufEintraege(Set<RisikoVerlaufEintrag> risikoVerlaufEintraege);

    List<Long> listWundFotoIds(BackendId kundeId, BackendId backendId);

    MediPlanErfassung findMediPlanErfassung(BackendId backendId);

    void saveKundeGrenzwerte(Kunde kunde, Set<KundenspezifischeGrenzwerte> grenzwerte);

    List<Stammdateneintrag> listStammdaten(String katalog, String filter);

    Bewilligung findBewilligung(TaetigkeitsId taetigkeitsId);

    RisikoVerlaufEintrag findRisikoVerlauf(long id);

    void saveKundeBewilligungen(Kunde kunde, Set<Bewilligung> bewilligungenZuKunde);

    void deleteAllKundenDaten();

    NeuErfassterKunde findNeuErfassterKunde(TaetigkeitsId taetigkeitsId);

    /**
     * Reads the token back as a String by cin, while saveSessionToken stores a whole SessionToken
     * object; deleteSessionTokens takes no key.
     */
    String getSessionToken(String cin);

    void setNotizenGelesen(List<BackendId> backendIds, BackendId backendId, boolean gelesen);

    MediPlanErfassung findMediPlanErfassungByLong(long id);

    List<Massnahme> listMassnahmenByUuid(UUID planungId);

    void replaceNeukundenUuidInNotizen(String neukundenUuid, String kid);

    Collection<StrukturierteInformationsSammlung> listStrukturierteSammlungen();

    int countUngeleseneEreignisse(BackendId kundeId, BackendId backendId);

    void closeUebergabebuchEintraege();

    void deleteAllKundenspezifischeGrenzwerte();

    Wunde findWunde(BackendId wundeId);

    long insertMediPlanErfassung(MediPlanErfassung mediPlanErfassung, boolean overwrite);

    void saveCandyShopApps(List<CandyShopApp> candyShopApps);

    /**
     * Takes a boxed Long, unlike getWundFoto, which takes a BackendId, and
     * findWundverlaufByWundFoto, which takes a primitive long; a null id therefore compiles here.
     */
    WundFoto findWundFotoByLong(Long backendId);

    void saveMitarbeiter(Mitarbeiter mitarbeiter);

    List<DynamischeKachel> listDynamischeKacheln();

    List<RequestACKNorlania2> listRequestAcks();

    /**
     * The customer key here is a KundenId. updateMassnahmenplanung and listRisikenByKunde key the
     * customer by BackendId instead, so one customer id type cannot be passed to both.
     */
    Massnahmenplanung findMassnahmenplanungByKunde(KundenId kundenId);

    /**
     * Varargs: a call with no arguments passes an empty array, and an array can be passed
     * directly.
     */
    void saveAmputationen(Amputation... amputationen);

    void saveRequestAck(RequestACKNorlania2 requestACKNorlania2);

    void saveGelesenStatus(List<GelesenStatus> gelesenStatus);

    List<KundeMitInfo> listAllKundeMitInfo();

    void deleteAllSchulungsumfragen();

    Planungsaenderung[] listPlanungsaenderungen(BackendId backendId);

    List<Schulungsumfrage> listSchulungsumfragen();

    Unterbrechung findUnterbrechung(TaetigkeitsId taetigkeitsId);

    void saveEreignisVerlaufEintraege(Set<EreignisVerlaufEintrag> ereignisVerlaufEintraege);

    Collection<MediPlanErfassung> listMediPlanErfassungen();

    int updateStammdateneintrag(Stammdateneintrag stammdateneintrag, boolean overwrite);

    void saveLeistungsprotokoll(Leistungsprotokoll leistungsprotokoll);

    void deleteGeraeteRegistrierung();

    void saveMassnahmen(Set<Massnahme> massnahmen, BackendId planungId);

    void deleteAllNeuErfassteKunden();

    /**
     * Passes overwrite through as the ueberschreiben argument of updateStammdatenkatalog and
     * returns its int result unchanged.
     */
    default int saveStammdatenkatalog(Stammdatenkatalog stammdatenkatalog, boolean overwrite) { return updateStammdatenkatalog(stammdatenkatalog, overwrite); }

    void saveVorschau(Vorschau vorschau);

    ChatNachrichtDraft findChatNachrichtDraft(String chatId);

    Bewilligung findBewilligungByBackend(BackendId backendId);

    void saveSchulungsumfrage(Schulungsumfrage schulungsumfrage);

    KundenspezifischeGrenzwerte findKundenspezifischeGrenzwerte(BackendId kundeId, String attribut);

    void saveDynamischeKacheln(List<DynamischeKachel> dynamischeKacheln);

    boolean hasUngelesenenWundverlauf(long id, BackendId backendId);

    List<Notiz> listAktuelleEreignisse(BackendId kundeId);

    <T extends AbstractNorlaniaListeEintrag, U extends AbstractNorlaniaListeEintrag> void saveNorlaniaListeEintraege(
            List<T> norlaniaListeEintraege, Class<U> norlaniaListeEintragClazz);

    /**
     * StorageException is not imported, so it resolves to a type in this package,
     * de.norlania.f3.io.
     */
    Dienstauftrag getDienstauftrag() throws StorageException;

    long insertWunde(Wunde wunde);

    void deleteDienstauftrag();

    void saveTopicSubscription(TopicSubscription topicSubscription);

    /**
     * The primitive long argument selects findLeistungsnachweis(long), not the three-argument
     * default findLeistungsnachweis(BackendId, int, int).
     */
    default Leistungsnachweis findLeistungsnachweisByLong(long id) { return findLeistungsnachweis(id); }

    /**
     * Updating goes through insertNotiz and drops the long it returns, so the insert path also
     * serves notes that are already stored.
     */
    default void updateNotiz(Notiz notiz) { insertNotiz(notiz); }

    void deletePflegeberatung(TaetigkeitsId taetigkeitsId);

    Collection<StrukturierteInformationsSammlungAnhang> listSammlungAnhaenge(long sammlungId);

    /**
     * Passing a primitive long selects findMediplanAnhang(long) rather than the
     * findMediplanAnhang(BackendId) overload.
     */
    default StrukturierteInformationsSammlungAnhang findSammlungAnhangByLong(long id) { return findMediplanAnhang(id); }

    List<KundeMitInfo> listKundeMitInfoByInitial(char initial);

    void deleteSessionTokens();

    void deleteAllAuslagenProtokolle();

    void deleteMediPlanErfassungById(long id);

    /**
     * Forwards to updateOffeneTätigkeitInDienstauftrag. That identifier, like istLöschbar in
     * deleteKundenByGrouping, contains a non-ASCII letter, so the source must be compiled with an
     * encoding that preserves it.
     */
    default void saveTaetigkeit(Taetigkeit taetigkeit) { updateOffeneTätigkeitInDienstauftrag(taetigkeit); }

    int deleteMediPlanErfassung(BackendId kundeId, BackendId backendId);

    Collection<Wunde> listWunden();

    <T extends AbstractArtikelAbgabeOderBestellung> boolean hasArtikelAbgabe(TaetigkeitsId taetigkeitsId,
            BackendId taetigkeitsBackendId, Class<T> clazz);

    void saveKundeSammlungen(Kunde kunde, Set<StrukturierteInformationsSammlung> sammlungen);

    int deleteAllVitalwerterfassungen();

    Vorschau getVorschau();

    int countUngeleseneEreignisVerlaufEintraege(BackendId mitarbeiterId, long notizId);

    void deleteAllNorlaniaListeEintraege();

    int markLoeschbareWundFotosUebertragbar();

    StrukturierteInformationsSammlungAnhang findSammlungAnhangById(long id);

    void cleanUp();

    void setNotizGelesen(BackendId kundeId, BackendId backendId, boolean value);

    Collection<Wunde> listWundenByKunde(KundenId kundenId);

    long insertMediplanFoto(MediplanFoto mediplanFoto);

    void saveAktiveChatNotification(AktiveChatNotification aktiveChatNotification);

    /**
     * Reading the Mitternacht record declares IOException, unlike getVorschau and getMitarbeiter,
     * which declare nothing.
     */
    Mitternacht getMitternacht() throws IOException;

    List<GelesenStatus> listGelesenStatus();

    BegruendungLeistungsabweichung[] listBegruendungen(BackendId backendId,
            TaetigkeitsId taetigkeitsId);

    void deleteAllKilometerstaende();

    long updateWundFoto(WundFoto wundFoto);

    List<CandyShopApp> listCandyShopApps();

    Mitarbeiter getMitarbeiter();

    void markLeistungsnachweiseUebertragbar();

    Collection<Amputation> listAmputationen(BackendId backendId);

    void deleteAllLeistungsKommentare();

    Unterbrechung findUnterbrechungByTaetigkeit(TaetigkeitsId taetigkeitsId);

    /**
     * Returns a ModusType, while saveModus and setModus return nothing.
     */
    ModusType switchModus(ModusType modus);

    void deleteMediPlanErfassungen(BackendId kundeId);

    Leistungsprotokoll[] listLeistungsprotokolle();

    void deleteAktiveChatNotifications(String roomKey);

    void setChatraumUngelesen(String roomKey, boolean ungelesen);

    void deleteStammdateneintrag(String katalog, String schluessel);

    void deleteStammdatenkatalog(String art, String katalogId);

    long saveLeistungsnachweis(Leistungsnachweis leistungsnachweis);

    KundeMitInfo findKundeMitInfoById(BackendId backendId);

    void deleteAllUnterbrechungen();

    void saveLeistungen(Mitarbeiter mitarbeiter, String kid, int laufendeNummer, Leistungen leistungen,
            BackendId nacht);

    /**
     * deleteById removes one record by type and primitive id and reports a boolean. deleteWhere
     * and delete share the (type, selection, selectionArgs) shape and return an int.
     */
    boolean deleteById(Class<?> type, long id);

    Collection<StrukturierteInformationsSammlung> listSammlungenByKunde(KundenId kundenId);

    List<TopicSubscription> listTopicSubscriptions();

    void saveKundenEigenschaft(KundenEigenschaft kundenEigenschaft);

    long insertRisikoVerlauf(RisikoVerlaufEintrag risikoVerlaufEintrag);

    List<KundeMitInfo> listKundeMitInfoByMitarbeiter(String mitarbeiterId);

    List<FirebaseKey> listFirebaseKeys();

    /**
     * Alias for listNotizenAll.
     */
    default Collection<Notiz> listNotizen() { return listNotizenAll(); }

    String getSessionId();

    void saveFirebaseKeys(FirebaseKey[] firebaseKeys);

    void saveTelefonat(Telefonat telefonat);

    void saveGeraeteRegistrierung(GeraeteRegistrierung geraeteRegistrierung);

    void saveBuchung(BuchungSerialisiertNorlania2 buchung);

    List<Notiz> listNotizenSeitDreiMonaten(BackendId kundeId);

    Collection<Risiko> listRisiken();

    long insertPflegeberatung(Pflegeberatung pflegeberatung);

    MediPlanErfassung findMediPlanErfassungById(long id);

    void saveBegruendung(BegruendungLeistungsabweichung begruendungLeistungsabweichung);

    WundverlaufEintrag findWundverlaufByPdf(BackendId pdfId);

    Collection<Risiko> listRisikenByKunde(BackendId kundeId);

    void replaceNeukundenUuidInMassnahmenplanungen(String neukundenUuid, String kid);

    int deleteBuchungen(Collection<BuchungSerialisiertNorlania2> buchungen);

    void saveNeuErfassterKunde(NeuErfassterKunde neuErfassterKunde);

    void saveStatisticsSamples(StatisticsSample[] statisticsSamples);

    WundverlaufEintrag findWundverlauf(long wundeId);

    Collection<StrukturierteInformationsSammlungAnhang> listSammlungAnhaengeAll();

    void setWundeGelesen(BackendId kundeId, BackendId backendId, boolean value);

    void updateMassnahmenplanung(BackendId kundeId, Massnahmenplanung massnahmenplanung);

    int deleteAllVitalwertAttribute();

    Risiko findRisiko(long id);

    void savePflegeberatungPdf(PflegeberatungPdf pflegeberatungPdf);

    void saveFehlerberichte(Fehlerbericht[] fehlerberichte);

    void updateLeistungsnachweis(Leistungsnachweis leistungsnachweis);

    void deleteAllMitarbeiter();

    void linkTaetigkeiten(TaetigkeitsId alteTaetigkeitsId, TaetigkeitsId neueTaetigkeitsId);

    /**
     * Takes year before month but calls findLeistungsnachweisByPage as (backendId, monat, jahr);
     * for month 5 and year value y, the page lookup receives (backendId, 5, y).
     */
    default Leistungsnachweis findLeistungsnachweis(BackendId backendId, int jahr, int monat) { return findLeistungsnachweisByPage(backendId, monat, jahr); }

    void deleteSchulungsumfrage(Schulungsumfrage schulungsumfrage);

    AuslagenProtokoll findAuslagenProtokollByTaetigkeit(TaetigkeitsId taetigkeitsId);

    boolean isNotizGelesen(Notiz notiz, BackendId mitarbeiterId);

    int countBuchungen();

    List<KundenEigenschaft> listKundenEigenschaften();

    /**
     * Declared with the concrete HashMap type rather than Map, so implementations must return a
     * HashMap or a subclass of it.
     */
    HashMap<BackendId, String> getBackendNameMap(BackendId jobId);

    boolean setSisAnhangFotoUebertragen(Long id, BackendId backendId);

    Planungsaenderung[] listBegruendetePlanungsaenderungen(BackendId dienstauftragsId);

    boolean hasMassnahmeGelesenStatus(BackendId kundeId, BackendId mitarbeiterId);

    void saveNotizen(Set<Notiz> notizen);

    StrukturierteInformationsSammlung findSammlungByBackend(BackendId sammlungId);

    void deleteAllChatNachrichtDrafts();

    long insertSisAnhangFoto(SisAnhangFoto sisAnhangFoto);

    int markWundverlaufEintraegeUebertragbar();

    List<Notiz> listEreignisNotizen(BackendId backendId);

    /**
     * The selection and its arguments are passed separately, so argument values do not need to be
     * built into the selection text.
     */
    int deleteWhere(Class<?> type, String selection, String... selectionArgs);

    int updateUnterbrechungDauer(TaetigkeitsId taetigkeitsId, long sekunden);

    void saveNorlaniaListe(NorlaniaListeEintrag[] norlaniaListeEintraege, TaetigkeitsId taetigkeitsId);

    void saveKundeWunden(Kunde kunde, Set<Wunde> wundenZuKunde);

    void deleteAllAktiveChatNotifications();

    TopicSubscription findTopicSubscription(String thema);

    long updateMediPlanErfassung(long id, MediPlanErfassung mediPlanErfassung);

    void deleteUnterbrechung(Unterbrechung unterbrechung);

    void replaceNeukundenUuidInSammlungen(String neukundenUuid, String kid);

    void deleteAllBewilligungen();

    List<AktiveChatNotification> listAktiveChatNotifications();

    void deleteAllDynamischeKacheln();

    LeistungsKommentar findLeistungsKommentar(BackendId backendId, BackendId leistungId);

    void updateNamedLong(long id, String text);

    WundverlaufEintrag findWundverlaufByIds(long wundeId, long zeitpunkt, boolean latest);

    void saveSammlungAnhaenge(Set<StrukturierteInformationsSammlungAnhang> sammlungAnhaenge);

    List<Notiz> listAktuelleUebergabebuchEintraege(BackendId berid);

    /**
     * listFehlerberichte is overloaded: this default takes no arguments and returns an array from
     * listNichtUebertrageneFehlerberichte, while listFehlerberichte(long, long) returns a List.
     */
    default Fehlerbericht[] listFehlerberichte() { return listNichtUebertrageneFehlerberichte(); }

    /**
     * Alias for setModus; switchModus is the separate entry point that also yields a ModusType.
     */
    default void saveModus(ModusType modus) { setModus(modus); }

    /**
     * Both this method and listNorlaniaListeEintraegeAlt forward to the non-generic
     * listNorlaniaListeEintraege(TaetigkeitsId), so they return identical results.
     */
    default NorlaniaListeEintrag[] listNorlaniaListe(TaetigkeitsId taetigkeitsId) { return listNorlaniaListeEintraege(taetigkeitsId); }

    /**
     * saveKundeRisiken and saveKundeMediPlan are aliases for saveRisiken and
     * saveMediPlanErfassungen with the same (kunde, set) arguments.
     */
    default void saveKundeRisiken(Kunde kunde, Set<Risiko> risikenZuKunde) { saveRisiken(kunde, risikenZuKunde); }

    void deleteRisiken(BackendId kundeId);

    List<WundverlaufEintrag> listWundverlauf(long wundeId);

    Collection<SisAnhangFoto> listSisAnhangFotos();

    void deleteAllTopicSubscriptions();

    void saveMitternacht(Mitternacht mitternacht);

    /**
     * Selects the findMassnahmenplanung(Massnahme) overload; findMassnahmenplanung(BackendId) is a
     * different lookup with the same name.
     */
    default Massnahmenplanung findMassnahmenplanungByMassnahme(Massnahme massnahme) { return findMassnahmenplanung(massnahme); }

    void setMassnahmeGelesen(BackendId kundeId, BackendId backendId, boolean value);

    /**
     * Forwards beginDate and endDate as von and bis to the two-argument listFehlerberichte
     * overload.
     */
    default List<Fehlerbericht> listFehlerberichteBetween(long beginDate, long endDate) { return listFehlerberichte(beginDate, endDate); }

    /**
     * insertLeistungsnachweis and saveLeistungsnachweis are the same operation and return the same
     * long.
     */
    default long insertLeistungsnachweis(Leistungsnachweis leistungsnachweis) { return saveLeistungsnachweis(leistungsnachweis); }

    default void saveKundeMediPlan(Kunde kunde, Set<MediPlanErfassung> mediPlansZuKunde) { saveMediPlanErfassungen(kunde, mediPlansZuKunde); }

    void saveWundversorgungPdf(WundversorgungPdf wundversorgungPdf);

    default List<Stammdatenkatalog> listStammdatenkataloge(String name) { return listStammdatenkatalog(name); }

    /**
     * Alias for insertWundverlauf that returns its long result; insertWundverlaufEintraege handles
     * a whole Set.
     */
    default long insertWundverlaufEintrag(WundverlaufEintrag wundverlaufEintrag) { return insertWundverlauf(wundverlaufEintrag); }

    List<Unterbrechung> listUnterbrechungen(TaetigkeitsId taetigkeitsId);

    void deleteMediplanFotos(BackendId kundeId);

    int markEreignisVerlaufEintraegeUebertragbar();

    void deleteAllCandyShopApps();

    StrukturierteInformationsSammlungAnhang findSammlungAnhang(long id);

    Wunde findWundeByLong(long wundeBackendIdAlt);

    Collection<Bewilligung> findBewilligungenByKunde(BackendId kundeId);
    Collection<Massnahmenplanung> findAllMassnahmenplanungForUebertragung();
    Collection<Notiz> listNotizenAll();
    Collection<Termin> findTermineByKunde(BackendId kundeId);
    Fehlerbericht[] listNichtUebertrageneFehlerberichte();
    /**
     * Parameter order here is (kid, monat, jahr), month before year; the default
     * findLeistungsnachweis above adapts to this order.
     */
    Leistungsnachweis findLeistungsnachweisByPage(BackendId kid, int monat, int jahr);
    List<Stammdatenkatalog> listStammdatenkatalog(String art);
    LongSparseArray<FirebaseKey> getFirebaseKeys();
    /**
     * Overloaded on key type: the BackendId variant and the primitive long variant are chosen by
     * the argument's static type.
     */
    StrukturierteInformationsSammlungAnhang findMediplanAnhang(BackendId fbaktNotiz);
    StrukturierteInformationsSammlungAnhang findMediplanAnhang(long datenLokaleId);
    WundversorgungPdf findWundversorgungPdf(BackendId pdfId);
    int countMassnahmen(BackendId mdid, BackendId zablageKid);
    /**
     * Short-circuits on a null manid and returns false without calling storage; otherwise the
     * result is hasMassnahmeGelesenStatus(manid, mid). For example, (null, x) gives false, and (a,
     * b) gives whatever hasMassnahmeGelesenStatus(a, b) returns.
     */
    default boolean istMassnahmeGelesen(BackendId manid, BackendId mid) { return manid != null && hasMassnahmeGelesenStatus(manid, mid); }
    /**
     * Each androidx Pair couples a BackendId with a Character; the int result is returned to the
     * caller.
     */
    int deleteKundenByGrouping( List<Pair<BackendId, Character>> paare, boolean istLöschbar);
    int countUebergaben(BackendId mitarbeiterId, BackendId kontaktNorlaniaId);
    int markLoeschbareMediplanFotosUebertragbar();
    int markRisikoVerlaufUebertragbar();
    int updateStammdatenkatalog(Stammdatenkatalog stammdatenkatalog, boolean ueberschreiben);
    long insertWundverlauf(WundverlaufEintrag pWundverlaufEintrag);
    void deleteAllLeistungsnachweise();
    void deleteBewilligungen(BackendId kid);
    void closeNotizen(String bis);
    void replaceImageFromUrl(ImageFromUrl image);
    void saveMediPlanErfassungen(Kunde kunde, Set<MediPlanErfassung> erfassungen);
    void saveRisiken(Kunde kunde, Set<Risiko> risiken);
    void setModus(ModusType type);
    void replaceNeukundenUuidInWunden(String neukundenUuid, String kid);
    void updateOffeneTätigkeitInDienstauftrag(Taetigkeit transientTaetigkeit);

    default NorlaniaListeEintrag[] listNorlaniaListeEintraegeAlt(TaetigkeitsId taetigkeitsId) { return listNorlaniaListeEintraege(taetigkeitsId); }
    void deleteOrphanedMediplanErfassungen();
    Massnahmenplanung findMassnahmenplanung(Massnahme massnahme);
    NorlaniaListeEintrag[] listNorlaniaListeEintraege(TaetigkeitsId tid);
    List<AktiveChatNotification> listAktiveChatNotifications(String mitarbeiterCin);
    Leistungsnachweis findLeistungsnachweis(long leistungsnachweisId);
    void deleteNotiz(Notiz notiz);
    int markBuchungenUebertragen(Collection<BuchungSerialisiertNorlania2> buchungen);
    List<Fehlerbericht> listFehlerberichte(long von, long bis);
    int delete(Class<?> type, String selection, String... selectionArgs);
}

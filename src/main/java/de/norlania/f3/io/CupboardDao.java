package de.norlania.f3.io;

import android.util.LongSparseArray;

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

/**
 * Every model type imported above is read and written through this one contract, so changing a
 * signature here changes every implementation and every caller. BackendId, KundenId and
 * TaetigkeitsId are distinct types, so the compiler rejects mixing them. Two BackendId arguments
 * in the same call, however, are only kept apart by their position.
 */
public interface CupboardDao {
    Collection<EreignisVerlaufEintrag> listEreignisVerlaufEintraege();

    boolean hasEreignisVerlauf(EreignisVerlaufEintrag ereignisVerlaufEintrag, BackendId backendId);

    void saveKilometerstand(KilometerstandEingabe kilometerstandEingabe);

    void saveSelfie(Selfie selfieFoto);

    WundFoto getWundFoto(BackendId backendId);

    void deleteWundFotos(BackendId backendId);

    /**
     * Writes take Dienstauftrag.StorageConverter, while getDienstauftrag returns a Dienstauftrag.
     * The written type and the read type are not the same.
     */
    void saveDienstauftrag(Dienstauftrag.StorageConverter dienstauftrag);

    void deleteAllEreignisVerlaufEintraege();

    long insertSammlungAnhang(StrukturierteInformationsSammlungAnhang sammlungAnhang);

    Collection<Massnahmenplanung> listMassnahmenplanungen();

    void deleteAllWundFotos();

    AuslagenProtokoll findAuslagenProtokoll(TaetigkeitsId taetigkeitsId, BackendId backendId);

    List<Vitalwerterfassung> listVitalwerterfassungen(TaetigkeitsId taetigkeitsId);

    boolean hasWundverlaufEintrag(WundverlaufEintrag wundverlaufEintrag, BackendId backendId);

    SisAnhangFoto findSisAnhangFoto(BackendId backendId);

    Massnahmenplanung findMassnahmenplanungByUuid(UUID uuid);

    void deleteAllNotizen();

    long insertEreignisVerlaufEintrag(EreignisVerlaufEintrag ereignisVerlaufEintrag);

    void setNotizGelesen(BackendId kundeId, BackendId backendId, boolean value);

    /**
     * wundeId is a primitive long and can never be null. fotoIds is a Long array, however, so its
     * individual elements can be null.
     */
    void saveWundverlauf(long wundeId, Long[] fotoIds, String text, ErweiterteWunddoku wunddoku, String status,
            boolean flag, Katalogeintrag[] katalogeintraege);

    void saveMassnahme(Massnahme massnahme, boolean overwrite);

    void saveUnterbrechung(Unterbrechung unterbrechung);

    CandyShopApp findCandyShopApp(String packageName);

    long insertNotiz(Notiz notiz);

    StrukturierteInformationsSammlung findSammlungByLong(long sammlungBackendIdVonLong);

    /**
     * LongSparseArray keys on a primitive long without boxing. Its get method returns null for a
     * key that is absent.
     */
    LongSparseArray<FirebaseKey> getFirebaseKeyMap();

    void deleteAllTermine();

    void removeNamedEntry(String name);

    void saveImageFromUrl(ImageFromUrl imageFromUrl);

    long insertWundFoto(WundFoto wundFoto);

    ZuErfassendeVitalwerte findZuErfassendeVitalwerte(TaetigkeitsId taetigkeitsId);

    ImageFromUrl findImageFromUrl(String url);

    void deleteAllKunden();

    /**
     * A Set holds no two elements that are equal under their equals method, so such duplicates
     * collapse before the implementation sees them. The other Set-based saves share this.
     */
    void saveWundverlaufEintraege(Set<WundverlaufEintrag> wundverlaufEintraege);

    /**
     * kundeId comes before the record's own backendId, and both are BackendId, so swapping them
     * compiles without error. The same order and the same risk apply to deleteWunde, deleteRisiko,
     * deleteBewilligung, deleteMediPlanErfassung, setNotizGelesen, setWundeAbgeschlossen,
     * setRisikoAktiv and setMassnahmeErledigt.
     */
    int deleteNotiz(BackendId kundeId, BackendId backendId);

    Collection<Termin> listTermine(BackendId kundeId);

    void deleteAllRisiken();

    Collection<Bewilligung> listBewilligungen(BackendId backendId);

    WundversorgungPdf getWundversorgungPdf(BackendId backendId);

    void deleteChatNachrichtDraft(String chatId);

    Collection<RisikoVerlaufEintrag> listRisikoVerlaufEintraege();

    void saveAuslagenProtokoll(AuslagenProtokoll auslagenProtokoll);

    void deleteAllWunden();

    int countKunden();

    /**
     * id is a boxed Long, so null is accepted at compile time. hasMediplanFoto, hasSisAnhangFoto
     * and hasSammlung share this, whereas hasRisiko takes a primitive long, which cannot be null.
     */
    boolean hasWundFoto(Long id, BackendId backendId);

    long insertTermin(Termin termin, boolean overwrite);

    void deleteAllWundverlaufEintraege();

    Collection<WundFoto> listWundFotos();

    Vitalwert findVitalwert(VitalwertAttribut vitalwertAttribut);

    void deleteAllMediPlanErfassungen();

    <T extends AbstractArtikelAbgabeOderBestellung> AbstractArtikelAbgabeOderBestellung findArtikelAbgabe(
            TaetigkeitsId taetigkeitsId, BackendId taetigkeitsBackendId, Class<T> artikelAbgabeOderBestellungClazz);

    void deleteAllMediplanFotos();

    List<EreignisVerlaufEintrag> listEreignisVerlaufEintraegeFor(long id);

    void deleteAllSisAnhangFotos();

    void savePlanungsaenderung(Planungsaenderung planungsaenderung);

    List<Notiz> listNotizenByKunde(BackendId backendId);

    SisAnhangFoto findSisAnhangFotoByLong(long backendIdvonLong);

    void saveSisEintrag(long sammlungId, Katalogeintrag katalogeintrag, String key, String value, String text);

    List<Vitalwert> listVitalwerte();

    void saveChatNachrichtDraft(ChatNachrichtDraft chatNachrichtDraft);

    BuchungSerialisiertNorlania2[] listBuchungen();

    /**
     * This accepts any Iterable, so callers do not need to build a Collection first.
     */
    List<Long> insertVitalwerte(Iterable<Vitalwert> vitalwerte);

    Notiz findNotizByLong(long id);

    WundverlaufEintrag findWundverlaufEintragByLong(long backendId);

    List<Notiz> listOffeneNotizen(BackendId backendId);

    void deleteAllStrukturierteInformationsSammlungen();

    /**
     * This takes a Collection rather than a Set, so duplicate entries can reach the
     * implementation, unlike the Set-based saves.
     */
    void saveKundeMitInfo(Collection<KundeMitInfo> kundeMitInfo);

    MediplanFoto findMediplanFoto(BackendId backendId);

    void updateUngeleseneNachrichten(BackendId backendId, long zeitpunkt, int anzahl);

    StatisticsSample[] listStatisticsSamples(String type);

    Massnahmenplanung findMassnahmenplanungByBackendId(BackendId backendId);

    <T extends AbstractArtikelAbgabeOderBestellung> void saveArtikelAbgabe(T abgabe);

    long insertSammlung(StrukturierteInformationsSammlung sammlung);

    KundeMitInfo findKundeMitInfo(BackendId backendId);

    void deleteNotizByLong(long id);

    boolean hasSammlung(Long id);

    void deleteAllSammlungAnhaenge();

    Collection<WundverlaufEintrag> listWundverlaufEintraege();

    void saveVitalwerterfassung(Vitalwerterfassung vitalwerterfassung);

    int deleteWunde(BackendId kundeId, BackendId backendId);

    int markBuchungenGesendet(Collection<BuchungSerialisiertNorlania2> buchungen, String requestId,
            BackendId backendId);

    void updateNotizText(long id, String text);

    List<KundeMitInfo> listKundeMitInfoByName(String name);

    /**
     * AppException is declared here, so every caller going through this interface has to be
     * prepared for it.
     */
    GeraeteRegistrierung getGeraeteRegistrierung() throws AppException;

    int deleteStatisticsSamples(String type);

    void deleteAllMassnahmenplanungen();

    int deleteRisiko(BackendId kundeId, BackendId backendId);

    void deleteAllBewilligungen();

    WundverlaufEintrag findLetztenWundverlaufEintrag(long wundeId);

    EreignisVerlaufEintrag findEreignisVerlaufEintragByLong(long id);

    Telefonat[] listTelefonate();

    void saveTermine(BackendId kundeId, Set<Termin> termine);

    void deleteAllAmputationen();

    int countPending();

    List<LeistungsKommentar> listLeistungsKommentare(BackendId backendId);

    Collection<MediplanFoto> listMediplanFotos();

    void saveLeistungsKommentar(LeistungsKommentar leistungsKommentar);

    MediplanFoto findMediplanFotoByLong(long backendIdvonLong);

    int deleteStammdatenkatalog(String name);

    void deleteAllVitalwerte();

    Selfie findSelfie(String id);

    int deleteAktiveChatNotifications(String chatId);

    void deleteNotizenByKunde(BackendId kundeId);

    long insertRisiko(Risiko risiko);

    <T extends AbstractNorlaniaListeEintrag> List<T> listNorlaniaListeEintraege(TaetigkeitsId taetigkeitsId,
            Class<T> norlaniaListeEintragClazz);

    boolean hasMediplanFoto(Long id, BackendId backendId);

    List<Massnahme> listMassnahmen(BackendId backendId);

    List<Leistungsnachweis> listLeistungsnachweise();

    void putString(String key, String value);

    void saveMassnahmenplanung(Massnahmenplanung massnahmenplanung);

    List<KilometerstandEingabe> listKilometerstandEingaben();

    void saveZuErfassendeVitalwerte(ZuErfassendeVitalwerte zuErfassendeVitalwerte);

    List<RisikoVerlaufEintrag> listRisikoVerlaufEintraegeFor(long risikoId);

    List<AktiveChatNotification> listAktiveChatNotificationsFor(String chatId);

    void deleteKunde(BackendId kundeId);

    List<VitalwertAttribut> listVitalwertAttribute();

    Pflegeberatung findPflegeberatung(TaetigkeitsId taetigkeitsId);

    void deleteAllLeistungsnachweise();

    void saveSessionToken(SessionToken sessionToken);

    void saveRisikoVerlaufEintraege(Set<RisikoVerlaufEintrag> risikoVerlaufEintraege);

    List<Long> listNotizIds(BackendId kundeId, BackendId backendId);

    MediPlanErfassung findMediPlanById(BackendId backendId);

    void saveKundeGrenzwerte(Kunde kunde, Set<KundenspezifischeGrenzwerte> grenzwerte);

    List<Stammdateneintrag> listStammdaten(String katalog, String filter);

    Bewilligung findBewilligung(TaetigkeitsId taetigkeitsId);

    RisikoVerlaufEintrag findRisikoVerlaufEintragByLong(long id);

    void saveKundeBewilligungen(Kunde kunde, Set<Bewilligung> bewilligungenZuKunde);

    void deleteAllLeistungsprotokolle();

    NeuErfassterKunde findNeuErfassterKunde(TaetigkeitsId taetigkeitsId);

    String getStringByName(String name);

    /**
     * backendIds is a List, so an empty list and repeated ids both compile.
     */
    void setNotizenGelesen(List<BackendId> backendIds, BackendId backendId, boolean gelesen);

    MediPlanErfassung findMediPlanErfassungByLong(long id);

    /**
     * Planung is identified by a UUID here and in findMassnahmenplanungByUuid. saveMassnahmen and
     * deleteMassnahmen key it by BackendId instead.
     */
    List<Massnahme> listMassnahmenByPlanung(UUID planungId);

    void saveFirebaseKey(String name, String key);

    Collection<StrukturierteInformationsSammlung> listStrukturierteSammlungen();

    int deleteBewilligung(BackendId kundeId, BackendId backendId);

    void deleteAllFehlerberichte();

    void deleteAllTelefonate();

    Wunde findWunde(BackendId wundeId);

    long insertMediPlanErfassung(MediPlanErfassung mediPlanErfassung, boolean overwrite);

    void saveCandyShopApps(List<CandyShopApp> candyShopApps);

    /**
     * Unlike the other ByLong lookups, this one takes a boxed Long, so a null argument compiles
     * here.
     */
    WundFoto findWundFotoByLong(Long backendId);

    void saveMitarbeiter(Mitarbeiter mitarbeiter);

    List<DynamischeKachel> listDynamischeKacheln();

    List<RequestACKNorlania2> listRequestAcks();

    /**
     * The customer key here is a KundenId. saveMassnahmenplanungFor and listRisikenByKunde key the
     * customer by BackendId instead, so one customer id type cannot be passed to both.
     */
    Massnahmenplanung findMassnahmenplanungByKunde(KundenId kundenId);

    /**
     * Varargs parameter: a call with no arguments compiles and passes an empty array. An explicit
     * null passes a null array.
     */
    void saveAmputation(Amputation... amputationen);

    void saveRequestAck(RequestACKNorlania2 requestACKNorlania2);

    void saveGelesenStatus(List<GelesenStatus> gelesenStatus);

    List<KundeMitInfo> listAllKundeMitInfo();

    void deleteAllStatisticsSamples();

    Planungsaenderung[] listPlanungsaenderungen(BackendId backendId);

    List<Schulungsumfrage> listSchulungsumfragen();

    Unterbrechung findUnterbrechung(TaetigkeitsId taetigkeitsId);

    void saveEreignisVerlaufEintraege(Set<EreignisVerlaufEintrag> ereignisVerlaufEintraege);

    Collection<MediPlanErfassung> listMediPlanErfassungen();

    int saveStammdateneintrag(Stammdateneintrag stammdateneintrag, boolean overwrite);

    void saveLeistungsprotokoll(Leistungsprotokoll leistungsprotokoll);

    void deleteAllBuchungen();

    void saveMassnahmen(Set<Massnahme> massnahmen, BackendId planungId);

    void deleteAllRequestAcks();

    int saveStammdatenkatalog(Stammdatenkatalog stammdatenkatalog, boolean overwrite);

    void saveVorschau(Vorschau vorschau);

    ChatNachrichtDraft findChatNachrichtDraft(String chatId);

    Bewilligung findBewilligungByBackendId(BackendId backendId);

    void saveSchulungsumfrage(Schulungsumfrage schulungsumfrage);

    KundenspezifischeGrenzwerte findGrenzwerte(BackendId kundeId, String attribut);

    void saveDynamischeKacheln(List<DynamischeKachel> dynamischeKacheln);

    boolean hasRisiko(long id, BackendId backendId);

    List<Notiz> listUngeleseneNotizen(BackendId backendId);

    <T extends AbstractNorlaniaListeEintrag, U extends AbstractNorlaniaListeEintrag> void saveNorlaniaListeEintraege(
            List<T> norlaniaListeEintraege, Class<U> norlaniaListeEintragClazz);

    Dienstauftrag getDienstauftrag();

    long insertWunde(Wunde wunde);

    void deleteAllPlanungsaenderungen();

    void saveTopicSubscription(TopicSubscription topicSubscription);

    Leistungsnachweis findLeistungsnachweisByLong(long id);

    void updateNotiz(Notiz notiz);

    void deleteRequestAck(TaetigkeitsId taetigkeitsId);

    Collection<StrukturierteInformationsSammlungAnhang> listSammlungAnhaenge(long sammlungId);

    StrukturierteInformationsSammlungAnhang findSammlungAnhangByLong(long id);

    /**
     * initial is a primitive char and can never be null.
     */
    List<KundeMitInfo> listKundeMitInfoByInitial(char initial);

    void deleteAllUnterbrechungen();

    void deleteAllAuslagenProtokolle();

    void deleteWundFotoByLong(long id);

    void saveTaetigkeit(Taetigkeit taetigkeit);

    int deleteMediPlanErfassung(BackendId kundeId, BackendId backendId);

    Collection<Wunde> listWunden();

    <T extends AbstractArtikelAbgabeOderBestellung> boolean hasArtikelAbgabe(TaetigkeitsId taetigkeitsId,
            BackendId taetigkeitsBackendId, Class<T> clazz);

    void saveKundeSammlungen(Kunde kunde, Set<StrukturierteInformationsSammlung> sammlungen);

    int countNotizen();

    Vorschau getVorschau();

    int countNotizenSeit(BackendId backendId, long seit);

    void deleteAllNorlaniaListeEintraege();

    int countWundFotos();

    StrukturierteInformationsSammlungAnhang findSammlungAnhangMitFoto(long id);

    void deleteAllArtikelAbgaben();

    void setWundeAbgeschlossen(BackendId kundeId, BackendId backendId, boolean value);

    Collection<Wunde> listWundenByKunde(KundenId kundenId);

    long insertMediplanFoto(MediplanFoto mediplanFoto);

    void saveAktiveChatNotification(AktiveChatNotification aktiveChatNotification);

    /**
     * IOException is checked, so every caller must catch it or declare it. This is one of only two
     * methods in the contract that declare an exception.
     */
    Mitternacht getMitternacht() throws IOException;

    List<GelesenStatus> listGelesenStatus();

    BegruendungLeistungsabweichung[] listBegruendungenLeistungsabweichung(BackendId backendId,
            TaetigkeitsId taetigkeitsId);

    void deleteAllKilometerstandEingaben();

    long updateWundFoto(WundFoto wundFoto);

    List<CandyShopApp> listCandyShopApps();

    Mitarbeiter getMitarbeiter();

    void deleteAllStammdaten();

    Collection<Amputation> listAmputationen(BackendId backendId);

    void deleteAllLeistungsKommentare();

    Unterbrechung findAktiveUnterbrechung(TaetigkeitsId taetigkeitsId);

    ModusType switchModus(ModusType modus);

    void deleteMassnahmen(BackendId planungId);

    Leistungsprotokoll[] listLeistungsprotokolle();

    void deleteTopicSubscription(String topic);

    void setTopicSubscribed(String topic, boolean subscribed);

    void deleteStammdateneintrag(String katalog, String schluessel);

    void updateChatNachrichtDraft(String chatId, String text);

    long saveLeistungsnachweis(Leistungsnachweis leistungsnachweis);

    KundeMitInfo getKundeMitInfo(BackendId backendId);

    void deleteAllBegruendungen();

    void insertLeistungen(Mitarbeiter mitarbeiter, String kid, int laufendeNummer, Leistungen leistungen,
            BackendId nacht);

    /**
     * type is an unbounded Class<?>, so nothing in the signature limits it to one of the stored
     * model classes.
     */
    boolean exists(Class<?> type, long id);

    Collection<StrukturierteInformationsSammlung> listSammlungenByKunde(KundenId kundenId);

    List<TopicSubscription> listTopicSubscriptions();

    void saveKundenEigenschaft(KundenEigenschaft kundenEigenschaft);

    long insertRisikoVerlaufEintrag(RisikoVerlaufEintrag risikoVerlaufEintrag);

    List<KundeMitInfo> searchKundeMitInfo(String query);

    List<FirebaseKey> listFirebaseKeys();

    Collection<Notiz> listNotizen();

    String getSessionId();

    void saveFirebaseKeys(FirebaseKey[] firebaseKeys);

    void saveTelefonat(Telefonat telefonat);

    void saveGeraeteRegistrierung(GeraeteRegistrierung geraeteRegistrierung);

    void saveBuchung(BuchungSerialisiertNorlania2 buchung);

    List<Notiz> listNotizenByMitarbeiter(BackendId backendId);

    Collection<Risiko> listRisiken();

    long insertPflegeberatung(Pflegeberatung pflegeberatung);

    MediPlanErfassung findLetzteMediPlanErfassung(long id);

    void saveBegruendungLeistungsabweichung(BegruendungLeistungsabweichung begruendungLeistungsabweichung);

    WundverlaufEintrag findWundverlaufEintrag(BackendId wundverlaufId);

    Collection<Risiko> listRisikenByKunde(BackendId kundeId);

    void saveTopicToken(String topic, String token);

    int deleteBuchungen(Collection<BuchungSerialisiertNorlania2> buchungen);

    void saveNeuErfassterKunde(NeuErfassterKunde neuErfassterKunde);

    void saveStatisticsSamples(StatisticsSample[] statisticsSamples);

    WundverlaufEintrag findErstenWundverlaufEintrag(long wundeId);

    Collection<StrukturierteInformationsSammlungAnhang> listStrukturierteInformationsSammlungAnhaengeMitFoto();

    void setRisikoAktiv(BackendId kundeId, BackendId backendId, boolean value);

    void saveMassnahmenplanungFor(BackendId kundeId, Massnahmenplanung massnahmenplanung);

    int countAllRecords();

    Risiko findRisikoByLong(long id);

    void savePflegeberatungPdf(PflegeberatungPdf pflegeberatungPdf);

    void saveFehlerberichte(Fehlerbericht[] fehlerberichte);

    void updateLeistungsnachweis(Leistungsnachweis leistungsnachweis);

    void deleteAllRisikoVerlaufEintraege();

    /**
     * The old id comes first and the new id second. Both have the same type, so reversed arguments
     * compile and rewrite in the opposite direction.
     */
    void replaceTaetigkeitsId(TaetigkeitsId alteTaetigkeitsId, TaetigkeitsId neueTaetigkeitsId);

    /**
     * jahr and monat are both int, so passing them in the wrong order compiles silently.
     */
    Leistungsnachweis findLeistungsnachweis(BackendId backendId, int jahr, int monat);

    void deleteSchulungsumfrage(Schulungsumfrage schulungsumfrage);

    AuslagenProtokoll findAuslagenProtokollByTaetigkeit(TaetigkeitsId taetigkeitsId);

    boolean hasNotiz(Notiz notiz, BackendId backendId);

    int countBuchungen();

    List<KundenEigenschaft> listKundenEigenschaften();

    /**
     * The declared return type is the concrete HashMap, so callers may rely on HashMap and not
     * only on Map.
     */
    HashMap<BackendId, String> getBackendNameMap(BackendId jobId);

    boolean hasSisAnhangFoto(Long id, BackendId backendId);

    Planungsaenderung[] listOffenePlanungsaenderungen(BackendId backendId);

    int updateKundenIndex(List<c.j.l.d_2<BackendId, Character>> eintraege, boolean overwrite);

    /**
     * Both arguments are BackendId, so passing mitarbeiterId first compiles, and the question is
     * then asked the other way round.
     */
    boolean isZugeordnet(BackendId kundeId, BackendId mitarbeiterId);

    void saveNotizen(Set<Notiz> notizen);

    StrukturierteInformationsSammlung findSammlungById(BackendId sammlungId);

    void deleteAllChatNachrichtDrafts();

    long insertSisAnhangFoto(SisAnhangFoto sisAnhangFoto);

    int countFehlerberichte();

    List<Notiz> listErledigteNotizen(BackendId backendId);

    /**
     * type is an unbounded Class<?>, so any class compiles here. selectionArgs is varargs and may
     * be given as zero arguments.
     */
    int deleteWhere(Class<?> type, String selection, String... selectionArgs);

    int countVitalwerterfassungenSeit(TaetigkeitsId taetigkeitsId, long seit);

    void saveNorlaniaListe(NorlaniaListeEintrag[] norlaniaListeEintraege, TaetigkeitsId taetigkeitsId);

    void saveKundeWunden(Kunde kunde, Set<Wunde> wundenZuKunde);

    void deleteAllAktiveChatNotifications();

    TopicSubscription findTopicSubscription(String thema);

    long updateMediPlanErfassung(long id, MediPlanErfassung mediPlanErfassung);

    void deleteUnterbrechung(Unterbrechung unterbrechung);

    void saveCandyShopAppVersion(String packageName, String version);

    void deleteAllSchulungsumfragen();

    List<AktiveChatNotification> listAktiveChatNotifications();

    void deleteAllDynamischeKacheln();

    LeistungsKommentar findLeistungsKommentar(BackendId backendId, BackendId leistungId);

    void updateWundFotoBeschreibung(long id, String text);

    /**
     * wundeId and zeitpunkt are both long, so the compiler cannot catch them being swapped.
     */
    WundverlaufEintrag findWundverlaufEintragForWunde(long wundeId, long zeitpunkt, boolean latest);

    void saveSammlungAnhaenge(Set<StrukturierteInformationsSammlungAnhang> sammlungAnhaenge);

    List<Notiz> listNotizenByTaetigkeit(BackendId backendId);

    Fehlerbericht[] listFehlerberichte();

    void saveModus(ModusType modus);

    NorlaniaListeEintrag[] listNorlaniaListe(TaetigkeitsId taetigkeitsId);

    void saveKundeRisiken(Kunde kunde, Set<Risiko> risikenZuKunde);

    void deleteTermine(BackendId kundeId);

    List<WundverlaufEintrag> listWundverlaufEintraegeFor(long wundeId);

    Collection<SisAnhangFoto> listSisAnhangFotos();

    void deleteAllFirebaseKeys();

    void saveMitternacht(Mitternacht mitternacht);

    Massnahmenplanung findMassnahmenplanungByMassnahme(Massnahme massnahme);

    void setMassnahmeErledigt(BackendId kundeId, BackendId backendId, boolean value);

    /**
     * Both bounds are long, so a call with the bounds in the wrong order still compiles. Pass
     * beginDate before endDate.
     */
    List<Fehlerbericht> listFehlerberichteBetween(long beginDate, long endDate);

    long insertLeistungsnachweis(Leistungsnachweis leistungsnachweis);

    void saveKundeMediPlan(Kunde kunde, Set<MediPlanErfassung> mediPlansZuKunde);

    void saveWundversorgungPdf(WundversorgungPdf wundversorgungPdf);

    List<Stammdatenkatalog> listStammdatenkataloge(String name);

    long insertWundverlaufEintrag(WundverlaufEintrag wundverlaufEintrag);

    List<Unterbrechung> listUnterbrechungen(TaetigkeitsId taetigkeitsId);

    void deleteLeistungsKommentare(BackendId backendId);

    int countRequestAcks();

    void deleteAllCandyShopApps();

    StrukturierteInformationsSammlungAnhang findLetztenSammlungAnhang(long id);

    Wunde findWundeByLong(long wundeBackendIdAlt);
}

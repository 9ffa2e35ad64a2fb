/*
 * Registers the application's configuration keys through Config, each with a default, when the
 * class is first loaded, and keeps each one as a static handle that other code passes to Config's
 * getters and setters. An instance is bound to one ModusType and asks istSchulung() on every call.
 * Depending on the answer, an instance method returns 0, defers to the session core, or picks
 * between a training key and a normal key. Static helpers derive the license state from two flags
 * and blank the stored list-update dates for both modes at once.
 */
package app.core;

import de.norlania.core.app.CfgHandle;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.TrainingCommunicator;
import de.norlania.f3.models.cupboard.ModusType;

import java.util.concurrent.TimeUnit;

/**
 * Registers every configuration key with its default when the class loads. Instance methods then
 * pick the training or normal variant for the mode given to the constructor. Keys built with
 * norlaniaKey are stored as "Norlania-" plus the name, the others under the literal name. Renaming
 * either form changes which stored value is read.
 */
public class AppSettings {

	//Konfiguration
	public static final CfgHandleWithDefault infoPageTimeout = Config.registerIntKey("Http-InfoseiteTimeout", 45000, "");
	/**
	 * Like the info-page timeout above, this key is stored under its literal name without the
	 * "Norlania-" prefix. Its default of 60000 is 15000 larger than that timeout's 45000.
	 */
	public static final CfgHandleWithDefault previewTimeout = Config.registerIntKey("Http-VorschauTimeout", 60000, "");
	/**
	 * The prefix is written out by hand here, so the stored name is the same one that
	 * norlaniaKey("Homepage") would produce.
	 */
	public static final CfgHandleWithDefault homepageUrl = Config.registerKeyWithDefault("Norlania-Homepage", "https://www.homepage.example", "");
	/**
	 * norlaniaKey can be called from these static initializers because it reads no static field, so
	 * field order does not matter here.
	 */
	public static final CfgHandleWithDefault showTargetTimesOnPage = Config.registerBooleanKey(norlaniaKey("SollZeitenAufBildseiteAnzeigen"), true, "Soll-Zeiten auf der Norlania3 Bildseite anzeigen");
	/**
	 * The default of 14 is a count of days, per the description, that transferred bookings stay in
	 * the device database.
	 */
	public static final CfgHandleWithDefault discardBookingsDays = Config.registerIntKey(norlaniaKey("BuchungenVerwerfenTage"), 14, "Zeitraum in dem übertragene Buchungen in der Handy-Datenbank erhalten bleiben. ");
	/**
	 * Language and country both default to the string "de". They are plain string keys, not int or
	 * boolean keys.
	 */
	public static final CfgHandleWithDefault language= Config.registerKeyWithDefault(norlaniaKey("Lang"), "de", "");
	public static final CfgHandleWithDefault country= Config.registerKeyWithDefault(norlaniaKey("Country"), "de", "");
	/**
	 * Defaults to false, so a device only becomes a sales version through a stored value.
	 */
	public static final CfgHandleWithDefault salesVersion = Config.registerBooleanKey(norlaniaKey("Vertriebsversion"), false, "");
	/**
	 * The key name comes from TrainingCommunicator.cfgName, not from norlaniaKey.
	 */
	public static final CfgHandleWithDefault timeAdjustment= Config.registerIntKey(TrainingCommunicator.cfgName("Zeitanpassung"), 0, "");
	/**
	 * A stored "n/a" can't be told apart from a value that was never set, because the default is
	 * the same string.
	 */
	public static final CfgHandleWithDefault careService = Config.registerKeyWithDefault(norlaniaKey("Pflegedienst"), "n/a", "");
	public static final CfgHandleWithDefault variant = Config.registerKeyWithDefault(norlaniaKey("Variante"), "n/a", "Variante: norlania/casis/socis...");
	/**
	 * This key is registered with no default value, unlike the keys above, so its handle is the
	 * plain CfgHandle type.
	 */
	public static final CfgHandle trainingCommunicator= Config.registerKey(norlaniaKey("Schulungs-Communicator"), "Klasse für Schulungssimulation der Datenübertragungen");

	/**
	 * 3 * 60 * 1000 = 180000. The description calls this the minimum wait between two booking
	 * transfers, which is three minutes when read as milliseconds.
	 */
	public static final CfgHandleWithDefault bookingTransferInterval = Config.registerIntKey(norlaniaKey("ZeitZwischenBuchungstransfers"), 3* 60* 1000, "Minimale Wartezeit zwischen zwei Buchungsübertragungen.");
	/**
	 * Defaults to false, so bookings are held back while roaming unless the key is set.
	 */
	public static final CfgHandleWithDefault transferBookingsOnRoaming = Config.registerBooleanKey(norlaniaKey("BuchungstransferBeiRoaming"), false, "Gibt an, ob norlania auch bei Roaming Buchungen überträgt.");

	public static final CfgHandleWithDefault showHotline = Config.registerBooleanKey(norlaniaKey("HotlineAnzeigen"), true, "norlania-Hotline-Button anzeigen");
	/**
	 * The general hotline and the CH hotline share the same default number and differ only by key
	 * name.
	 */
	public static final CfgHandleWithDefault hotlineNumber = Config.registerKeyWithDefault(norlaniaKey("Hotline"), "+49555010001", "");
	public static final CfgHandleWithDefault hotlineNumberCh = Config.registerKeyWithDefault(norlaniaKey("HotlineCH"), "+49555010001", "");

	/**
	 * Stored under its literal name, without the "Norlania-" prefix.
	 */
	public static final CfgHandleWithDefault applicationDomain = Config.registerKeyWithDefault("Application-Domain", "SGFyYWxkQXN0cmlkSm9oYW5uZXNPbGFmRmxvcmlhbkRpcmtWb2xrZXJEYXZpZAo=", "");
	public static final CfgHandleWithDefault socisIndirectShortName = Config.registerKeyWithDefault(norlaniaKey("Socis-Kurzbez-Mittelbar"), "mittelbare Leistungen", "Kurzbezeichner für Leistungskatalog mittelbare Leistungen (Socis)");
	/**
	 * Defaults to true. Per the description, the indirect services stay hidden when the contact
	 * person is the client.
	 */
	public static final CfgHandleWithDefault socisHideIndirectForClient = Config.registerBooleanKey(norlaniaKey("Socis-Klient-Keine-Mittelbaren"), true, "Bei KP=Klient die mittelbaren Leistungen nicht anzeigen");

	public static final CfgHandleWithDefault performanceRecord = Config.registerBooleanKey(norlaniaKey("Leistungsnachweis"), false, "Monatlicher Leistungsnachweis");

	public static final CfgHandleWithDefault recordVitals = Config.registerBooleanKey(norlaniaKey("VitalwerteErfassen"), true, "Soll es möglich sein, mit norlania Vitalwerte zu erfassen?");

	/**
	 * The Noesem keys carry no "Norlania-" prefix. Their numeric values below are registered as
	 * strings, so readers must parse them.
	 */
	public static final CfgHandleWithDefault noesemEnabled = Config.registerBooleanKey("NoesemEnabled", false, "SMS-Dienst aktiviert?");
	public static final CfgHandleWithDefault noesemSmsPhoneNumber = Config.registerKeyWithDefault("NoesemSmsPhoneNo", "+49555010002", "die Telefonnummer an die Noesem-SMS verschickt werden sollen");
	public static final CfgHandleWithDefault noesemSmsPort = Config.registerKeyWithDefault("NoesemBinarySmsPort", "16500", "Port, auf dem die Antwort-SMS für den SMS-Dienst empfangen wird");
	/**
	 * Stored as the string "120000". Per the description this is milliseconds, so two minutes
	 * covers sending the SMS and waiting for the reply.
	 */
	public static final CfgHandleWithDefault noesemTimeout = Config.registerKeyWithDefault("NoesemTimeout", "120000", "Timeout für SMS-Versand und darauffolgendes Warten auf die Antwort-SMS in Millisekunden");
	public static final CfgHandleWithDefault noesemDaysToNext = Config.registerKeyWithDefault("NoesemDaysToNext", "7", "Sperr-Tage zwischen SMS-Diensten");
	/**
	 * Stored as the string "30", meaning minutes of lockout after a failed SMS-service request.
	 */
	public static final CfgHandleWithDefault noesemMinutesAfterFail = Config.registerKeyWithDefault("NoesemMinutesAfterFail", "30", "Sperrzeit in Minuten nach fehlgeschlagener SMS-Dienst-Anforderung");
	public static final CfgHandleWithDefault noesemForwardPrefix = Config.registerKeyWithDefault("NoesemSmsForwardString", "SMS dienst ", "Erkennungsstring für das SMS-Gateway, um richtig weiterzuleiten. ");

	public static final CfgHandleWithDefault trainingOnly = Config.registerBooleanKey(norlaniaKey("NurSchulung"), false, "Nur als Schulungsversion verwendbar. ");
	public static final CfgHandleWithDefault demoMode = Config.registerBooleanKey(norlaniaKey("DemoModus"), false, "Demo-Modus mit Dummy-Kacheln und andere teilweise nicht produktiven Features");

	public static final CfgHandleWithDefault careInOffice = Config.registerBooleanKey(norlaniaKey("VersorgungImBuero"), false, "Versorgung während Büro, um Zeiten für einen Kunden zu erfassen und Artikel für den Kunden zu bestellen. ");
	public static final CfgHandleWithDefault showBillableTimeAtEnd = Config.registerBooleanKey(norlaniaKey("VerrechenbareZeitBeiDienstendeAnzeigen"), false, "Verrechenbare Zeit (Zeit beim Kunden) bei Dienstende anzeigen. ");
	/**
	 * 3 * 60 * 60 * 1000 = 10800000, which fits in an int. This key is private and is read only
	 * through getMaxInactivity. That method returns 0 in training mode, the same value the
	 * description gives to quitting at midnight.
	 */
	private static final CfgHandleWithDefault maxInactivity = Config.registerIntKey(norlaniaKey("MaximaleInaktivitaet"), 3* 60* 60* 1000, "Wenn dieser Wert gleich Null ist, beendet sich norlania um Mitternacht und verwirft den laufenden Dienst. " +
			"Bei anderen Werten gibt die Zeit an, nach welcher Zeitraum seit der letzten Buchung norlania beendet und ein laufender Dienst verworfen wird.");
	/**
	 * 5 * 60 * 1000 = 300000, five minutes before the shift is fetched. This key is private and is
	 * read through getMaxInactivityOffDuty, which returns 0 in training mode.
	 */
	private static final CfgHandleWithDefault maxInactivityOffDuty = Config.registerIntKey(norlaniaKey("MaximaleInaktivitaetAusserDienst"), 5* 60* 1000, "Bevor der Dienst geholt ist, beendet sich norlania nach dieser Zeit automatisch.");
	/**
	 * The default of 0 leaves automatic locking off, because the description applies locking only
	 * to values above zero.
	 */
	public static final CfgHandleWithDefault maxInactivityUntilLock = Config.registerIntKey(norlaniaKey("MaximaleInaktivitaetBisZurSperre"), 0, "Wenn dieser Wert > 0 wird norlania nach dieser Zeit automatisch gesperrt.");

	/**
	 * The empty default means no update has been recorded. Each mode keeps its own date in a
	 * separate key. These keys are written through setListsUpdatedDate, checked by
	 * hasListsUpdatedDate, and blanked by clearListDates.
	 */
	private static final CfgHandleWithDefault listsUpdatedNormal = Config.registerKeyWithDefault(norlaniaKey("ListenAktualisiertDatumNormal"), "", "Datum der letzten Aktualisierung der Stammdaten des Normalbetriebs");
	private static final CfgHandleWithDefault listsUpdatedTraining = Config.registerKeyWithDefault(norlaniaKey("ListenAktualisiertDatumSchulung"), "", "Datum der letzten Aktualisierung der Stammdaten des Schulungsbetriebs");
	public static final CfgHandleWithDefault recordNewCustomer = Config.registerBooleanKey(norlaniaKey("NeukundeErfassen"), false, "Neukunden mit weiteren Angaben sowie Pflegedoku");
	/**
	 * Unlike the list dates, this date is public and not split by mode. clearListDates still
	 * blanks it together with them.
	 */
	public static final CfgHandleWithDefault articleMasterUpdated = Config.registerKeyWithDefault(norlaniaKey("ArtikelstammdatenAktualisiertDatum"), "", "Datum der letzten Aktualisierung der Artikelstammdaten");

	public static final CfgHandleWithDefault inventoryEnabled = Config.registerBooleanKey(norlaniaKey("Warenwirtschaft"), true, "Wawi aktivieren");
	public static final CfgHandleWithDefault inventoryDepotDeliveriesOnly = Config.registerBooleanKey(norlaniaKey("Wawi-NurDepotLieferungen"), false, "In der Wawi keine Bestellungen erlauben.");
	public static final CfgHandleWithDefault inventoryZfk = Config.registerBooleanKey(norlaniaKey("Wawi-ZfK"), false, "In ZfK Wawi erlauben.");
	public static final CfgHandleWithDefault inventoryCosanumOrder = Config.registerBooleanKey(norlaniaKey("Wawi-Cosanum-Bestellung"), false, "Wawi Bestellung bei Logistiker.");

	public static final CfgHandleWithDefault logbookDailyKilometers = Config.registerBooleanKey(norlaniaKey("FahrtenbuchTageskilometer"), true, "Im Fahrtenbuch Tageskilometer statt Gesamtkilometer eingeben. ");

	public static final CfgHandleWithDefault externalPhotoSources = Config.registerBooleanKey(norlaniaKey("FotosExterneQuellen"), true, "Bei Wundfotos und SIS das Hinzufügen von Fotos aus externen Quellen zulassen?");
	public static final CfgHandleWithDefault woundPhotos = Config.registerBooleanKey(norlaniaKey("Wundfotos"), true, "Aufnehmen von Wundfotos aktiv?");
	/**
	 * Limits wound photos to 5 per wound. The SIS attachment limit below uses the same default.
	 */
	public static final CfgHandleWithDefault woundPhotoMax = Config.registerIntKey(norlaniaKey("WunddokuMaxAnzahlFotos"), 5, "Maximale Anzahl von Fotos pro Wunde");
	public static final CfgHandleWithDefault sisAttachmentPhotoMax = Config.registerIntKey(norlaniaKey("SisAnhangMaxAnzahlFotos"), 5, "Maximale Anzahl von Fotos pro SIS-Anhang");
	public static final CfgHandleWithDefault sisAttachmentMediplan = Config.registerBooleanKey(norlaniaKey("SisAnhangMediplan"), false, "Mediplan scannen möglich?");
	public static final CfgHandleWithDefault createNewWounds = Config.registerBooleanKey(norlaniaKey("NeueWundenAnlegen"), true, "Anlegen neuer Wunden in f3 erlaubt?");
	public static final CfgHandleWithDefault closeWounds = Config.registerBooleanKey(norlaniaKey("WundeAbschließen"), true, "Abschließen von Wunden in f3 erlaubt?");
	public static final CfgHandleWithDefault woundNoteEnabled = Config.registerBooleanKey(norlaniaKey("WundeAnmerkungAngeben"), false, "Anmerkungen bei der Wundlokalisation angeben");
	public static final CfgHandleWithDefault woundDocumentation = Config.registerBooleanKey(norlaniaKey("Wunddoku"), true, "Wunddokumentation (Wundfotos + Zuordnung) aktiv?");
	public static final CfgHandleWithDefault woundDocExpertStandard = Config.registerBooleanKey(norlaniaKey("WunddokuExpertenstandard"), false, "Wunddokumentation nach Expertenstandard aktiv?");
	public static final CfgHandleWithDefault woundDocComparePrevious = Config.registerBooleanKey(norlaniaKey("WunddokuVergleichVorigerEintrag"), false, "Bei Wunddoku, Felder aus vorigem Eintrag anzeigen");
	public static final CfgHandleWithDefault woundCare = Config.registerBooleanKey(norlaniaKey("Wundversorgung"), false, "Wundversorgung aktiv?");

	public static final CfgHandleWithDefault phoneBook= Config.registerBooleanKey(norlaniaKey("NorlaniaTelefonbuch"), true, "norlania-Telefonbuch aktiv?");
	public static final CfgHandleWithDefault colleaguesOnDuty = Config.registerBooleanKey(norlaniaKey("KollegenImDienst"), true, "Kollegen im Dienst aktiv?");
	public static final CfgHandleWithDefault birthdaySongs = Config.registerBooleanKey(norlaniaKey("Geburtstagslieder"), true, "Geburtstagslieder aktiv?");
	public static final CfgHandleWithDefault navigation = Config.registerBooleanKey(norlaniaKey("Navigation"), true, "Navigation aktiv?");
	public static final CfgHandleWithDefault logbook = Config.registerBooleanKey(norlaniaKey("Fahrtenbuch"), true, "Fahrtenbuch aktiv?");

	public static final CfgHandleWithDefault medicationPlan = Config.registerBooleanKey(norlaniaKey("Mediplan"), false, "Mediplan aktiv?");
	public static final CfgHandleWithDefault medicationPlanPhoto = Config.registerBooleanKey(norlaniaKey("MediplanFoto"), true, "Mediplan fotografieren aktiv?");
	public static final CfgHandleWithDefault medicationPlanDeleteAllowed = Config.registerBooleanKey(norlaniaKey("MediplanLöschenErlaubt"), true, "Löschen von Mediplänen in f3 erlaubt?");
	public static final CfgHandleWithDefault medicationEquivalentAgents = Config.registerBooleanKey(norlaniaKey("MediplanAequivalenteWirkstoffe"), true, "Äquivalente Wirkstoffe anzeigen?");
	public static final CfgHandleWithDefault messenger = Config.registerBooleanKey(norlaniaKey("Messenger"), true, "Messenger aktiv?");
	public static final CfgHandleWithDefault messengerPhotos = Config.registerBooleanKey(norlaniaKey("MessengerFotos"), true, "Fotos via Messenger verschicken aktiv?");
	public static final CfgHandleWithDefault messengerDirectMessages = Config.registerBooleanKey(norlaniaKey("MessengerDirektnachrichten"), false, "Private Chaträume anzeigen falls vorhanden?");
	public static final CfgHandleWithDefault messenger2021Features = Config.registerBooleanKey(norlaniaKey("Messenger2021"), false, "Sind die Messenger Features: Raumsuche/Lupe, Antwort auf Nachricht aktive");
	/**
	 * 4 * 60 * 1000 = 240000, so each photo gets four minutes when read as milliseconds.
	 */
	public static final CfgHandleWithDefault photoTimeout = Config.registerIntKey(norlaniaKey("TimoutProFoto"), 4* 60* 1000, "Timeout pro Foto der Foto-Übertragung.");
	/**
	 * 14 days, the same default as the booking and care-report discard periods.
	 */
	public static final CfgHandleWithDefault binariesDiscardDays = Config.registerIntKey(norlaniaKey("BinariesVerwerfenTage"), 14, "Zeitraum in dem Binärdaten (Wunden/SIS-Anhänge/PDFs) offline gespeichert bleiben");

	/**
	 * Read together with the private licenseCheck flag in isLicensed, so this flag alone does not
	 * decide whether the device counts as licensed.
	 */
	public static final CfgHandleWithDefault hasValidLicense = Config.registerBooleanKey(norlaniaKey("HatGueltigeLizenz"), false, "Gültige Lizenz für dieses Gerät vorhanden?");
	public static final CfgHandleWithDefault installationCheck= Config.registerBooleanKey(norlaniaKey("Installationspruefung"), false, "Installationsprüfung nötig?");
	/**
	 * Private, so other classes see its effect only through isLicensed.
	 */
	private static final CfgHandleWithDefault licenseCheck= Config.registerBooleanKey(norlaniaKey("Lizenzpruefung"), false, "Lizenzprüfung nötig?");

	public static final CfgHandleWithDefault careReportsDiscardDays= Config.registerIntKey(norlaniaKey("PflegeberichteVerwerfenTage"), 14, "Zeitraum in dem Notizen als 'aktuelle Notizen' gelten. ");
	public static final CfgHandleWithDefault careReport= Config.registerBooleanKey(norlaniaKey("Pflegebericht"), true, "Pflegeberichte aktivieren");
	public static final CfgHandleWithDefault careReportRequired = Config.registerBooleanKey(norlaniaKey("PflegeberichtPflichtfeld"), false, "Pflegebericht anlegen forcieren");
	public static final CfgHandleWithDefault handover = Config.registerBooleanKey(norlaniaKey("Uebergabe"), true, "Übergabebuch aktivieren");
	/**
	 * Polling every 15 minutes during a shift. Up to 700 entries are shown by the next key.
	 */
	public static final CfgHandleWithDefault handoverPollingMinutes = Config.registerIntKey(norlaniaKey("UebergabebuchPollingMinuten"), 15, "Intervall in dem das Übergabebuch innerhalb des Dienstes periodisch vom Server abgerufen wird");
	public static final CfgHandleWithDefault handoverEntryCount = Config.registerIntKey(norlaniaKey("UebergabeAnzahlEintraege"), 700, "Maximale Anzahl anzuzeigender Einträge im Übergabebuch");
	public static final CfgHandleWithDefault events = Config.registerBooleanKey(norlaniaKey("Ereignisse"), false, "Ereignisse aktivieren");
	public static final CfgHandleWithDefault eventHistory = Config.registerBooleanKey(norlaniaKey("Ereignisverlauf"), false, "Verlaufsdokumentation bei Ereignissen erlauben");

	public static final CfgHandleWithDefault counselingProphylaxis = Config.registerBooleanKey(norlaniaKey("BeratungProphylaxe"), false, "Beratung & Prophylaxe aktivieren");
	public static final CfgHandleWithDefault structuredInfoCollection = Config.registerBooleanKey(norlaniaKey("StrukturierteInformationsSammlung"), false, "SIS aktivieren");
	/**
	 * Limits each SIS topic text to 1024 characters.
	 */
	public static final CfgHandleWithDefault sisTopicTextMaxLength = Config.registerIntKey(norlaniaKey("SisThemenfeldTextMaxLength"), 1024, "Maximale Anzahl von Zeichen bei den Sis Themenfelder");

	public static final CfgHandleWithDefault measuresPlanning = Config.registerBooleanKey(norlaniaKey("Massnahmenplanung"), false, "Maßnahmenplanung aktivieren");
	public static final CfgHandleWithDefault careCounseling = Config.registerBooleanKey(norlaniaKey("Pflegeberatung"), true, "Pflegeberatung aktivieren");
	public static final CfgHandleWithDefault careCounselingByEmail = Config.registerBooleanKey(norlaniaKey("PflegeberatungPerEmail"), true, "Pflegeberatung per Email versenden erlaubt?");
	public static final CfgHandleWithDefault trainingSurvey = Config.registerBooleanKey(norlaniaKey("Schulungsumfrage"), true, "Schulungsumfrage verfügbar?");
	public static final CfgHandleWithDefault timePerService = Config.registerBooleanKey(norlaniaKey("ZeitFuerEinzelleistungen"), false, "Zeit für einzelne Leistungen einer Versorgung erfassen");
	/**
	 * The default is computed once, when the class loads, from NorlaniaApp.isBetaBuild(). Beta
	 * builds get false and other builds get true.
	 */
	public static final CfgHandleWithDefault servicesAllAsPlanned = Config.registerBooleanKey(norlaniaKey("LeistungenAlleWieGeplant"), !NorlaniaApp.isBetaBuild(), "Per Slider alle geplanten Leistungen auf erbracht setzen");
	/**
	 * Registered as a long holding a category ID. The default of -1 turns the automatic care
	 * report off, per the description.
	 */
	public static final CfgHandleWithDefault serviceDeviationCareReport = Config.registerLongKey(norlaniaKey("LeistungsabweichungPflegebericht"), -1, "ID der Kategorie für einen automatisch erstellten Pflegebericht mit der Begründung der Leistungsabweichung (-1 schaltet automatischen Pflegebericht ganz aus)");

	public static final CfgHandleWithDefault androidCapSentences = Config.registerBooleanKey(norlaniaKey("AndroidInputTextCapSentences"), true, "Erster Buchstabe eines Satzes ist automatisch ein Großbuchstabe");
	/**
	 * The 4 days include today, so the preview covers today plus three more days.
	 */
	public static final CfgHandleWithDefault laterShiftsPreviewDays = Config.registerIntKey(norlaniaKey("SpätereDiensteVorschauTage"), 4, "Anzahl an Tagen in der Vorschau \"Spätere Dienste\" (inkl. Heute!)");
	public static final CfgHandleWithDefault activeTaskBadgeAnimation = Config.registerBooleanKey(norlaniaKey("AktiveTaetigkeitBadgeAnimation"), true, "Animiere Verlauf an der Info-Badge der aktuellen Tätigkeit.");
	/**
	 * The splash screen is shown for at least 2000 ms at startup.
	 */
	public static final CfgHandleWithDefault appStartSplashDuration = Config.registerIntKey(norlaniaKey("AppstartSplashDauer"), 2000, "Minimale Dauer für Anzeige des Splashs beim Anwendungsstart");

	// App-Logic
	public static final CfgHandleWithDefault recentLoginResetTime = Config.registerIntKey("RecentLoginTriesResetTime", 30* 60* 1000, "Zeit, nach der die Anzahl kürzlicher Loginversuche zurückgesetzt wird");
	public static final CfgHandleWithDefault triesBeforeExit = Config.registerIntKey("TriesNeededForBeenden", 3, "Anzahl Datenübertragungsversuche, die notwendig sind bevor norlania beendet wird und der Nutzer neu starten soll");
	/**
	 * The unit is seconds here, not milliseconds: 30 * 60 = 1800, so a repeated OnTrimMemory
	 * message is logged at most every thirty minutes unless the memory level gets worse.
	 */
	public static final CfgHandleWithDefault onTrimMemoryLogInterval = Config.registerIntKey(norlaniaKey("OnTrimMemoryLogRepeatIntervalSec"), 30* 60, "OnTrimMemory Nachrichten werden innerhalb dieses Intervals nicht geloggt (außer das Mem-Level wird schlechter)");
	/**
	 * Registered as a long, in milliseconds as the key name says. The UI is unlocked automatically
	 * after 500 ms.
	 */
	public static final CfgHandleWithDefault blockUiIntervalMs = Config.registerLongKey(norlaniaKey("BlockUiIntervalMsec"), 500, "Zeit bis zum automatischen UI unlock");
	/**
	 * 60 * 1000 = 60000 ms. A system-time change smaller than one minute triggers no time
	 * correction.
	 */
	public static final CfgHandleWithDefault tolerableClockDriftMs = Config.registerLongKey(norlaniaKey("TolerierbareZeitschwankungMsec"), 60* 1000, "Keine Zeitkorrektur, wenn die Systemzeit sich weniger als bei diesem Wert angegeben ändert.");
	/**
	 * TimeUnit.DAYS.toMillis(28) = 2419200000, which exceeds Integer.MAX_VALUE (2147483647). That
	 * is why this key is registered as a long.
	 */
	public static final CfgHandleWithDefault firebaseReadStatusLifetime = Config.registerLongKey(norlaniaKey("FirebasePUGelesenStatusLebensdauer"), TimeUnit.DAYS.toMillis(28), "Lebensdauer eines Gelesen-Status-Eintrags in Firebase. Wird nach dieser Zeit vom Handy aus beim nächsten Abruf der Gelesen-Status gelöscht");
	/**
	 * Counted in days, not milliseconds, although it is registered as a long.
	 */
	public static final CfgHandleWithDefault firebaseStaleKeysLifetimeDays = Config.registerLongKey(norlaniaKey("VeralteteFirebaseKeysLebensdauerTage"), 93, "Lebensdauer von FirebaseKeys in der Datenbank die nicht mehr vom Server verteilt werden. Werte > 0 sind nur interessant für veraltete Cache-Einträge.");
	public static final CfgHandleWithDefault christmasGraphics = Config.registerBooleanKey(norlaniaKey("WeihnachtsgrafikenAktiv"), true, "Ersetzt Grafiken auf der Strasse in der Weihnachtszeit");

	// Texteingabe
	public static final CfgHandleWithDefault serviceInputMaxLen = Config.registerIntKey(norlaniaKey("LeistungserfassungMaxLen"), 5, "Maximale Anzahl Zeichen im Eingabefeld der Leistungserfassung");
	public static final CfgHandleWithDefault articleInputMaxLen = Config.registerIntKey(norlaniaKey("ArtikelerfassungMaxLen"), 2, "Maximale Anzahl Zeichen im Eingabefeld der Artikelerfassung");
	public static final CfgHandleWithDefault dailyKmInputMaxDigits = Config.registerIntKey(norlaniaKey("TageskilometerEingabeMaxDigits"), 4, "Maximale Anzahl der Ziffern bei der Tageskilometereingabe");
	public static final CfgHandleWithDefault doctorPharmacyUnplanned = Config.registerBooleanKey(norlaniaKey("ArztApotheke"), true, "Arzt/Apotheke ungeplant beginnen.");

	// Update
	public static final CfgHandleWithDefault updateVersion = Config.registerIntKey(norlaniaKey("UpdateVersion"), 0, "Die Version des neusten norlania Updates.");
	public static final CfgHandleWithDefault updateTimestamp = Config.registerLongKey(norlaniaKey("UpdateTimestamp"), 0, "Zeitpunkt an dem das norlania Update released wurde.");
	/**
	 * A reminder can be snoozed for 7 days at a time. The next key caps the total postponement at
	 * 30 days.
	 */
	public static final CfgHandleWithDefault updateReminderSnoozeDays = Config.registerIntKey(norlaniaKey("UpdateErinnerungSleep"), 7, "Zeit bis Update Erinnerung wieder erscheint in Tagen.");
	public static final CfgHandleWithDefault updateReminderMaxDays = Config.registerIntKey(norlaniaKey("UpdateErinnerungMax"), 30, "Maximale Zeit ein Norlania-Update zu verschieben in Tagen.");

	// Misc
	public static final CfgHandleWithDefault firebaseForceLoginButton = Config.registerBooleanKey(norlaniaKey("FirebaseForceLoginButton"), true, "Unter Systemstatus Button für Login-Enforcement anzeigen");
	public static final CfgHandleWithDefault easyHomeRequired = Config.registerBooleanKey(norlaniaKey("EasyHomeRequired"), true, "EasyHome muss installiert sein, sonst läßt sich norlania nicht einrichten/starten");
	/**
	 * Registered with no default, so, like trainingCommunicator, it is a plain CfgHandle.
	 */
	public static final CfgHandle easyHomeConfigUrl = Config.registerKey(norlaniaKey("EasyHomeConfigUrl"), "Eine hinterlegte Konfigurationsdatei für EasyHome.");
	public static final CfgHandleWithDefault easyHomeEnforceUpdate = Config.registerBooleanKey(norlaniaKey("EasyHomeEnforceUpdate"), false, "Gibt an ob ein Update von Easyhome erzwungen wird.");
	public static final CfgHandleWithDefault swing2GoButtonEnabled = Config.registerBooleanKey(norlaniaKey("SWING2GoButtonEnabled"), true, "Anzeige des SWING2Go Buttons");
	public static final CfgHandleWithDefault swing2GoLaunchPackage = Config.registerKeyWithDefault(norlaniaKey("SWING2GoButtonLaunchPackage"), "info.swing.swing2go", "Package das mit dem SWING2Go Button gestarted wird.");
	public static final CfgHandleWithDefault birthdaySongsCredits = Config.registerBooleanKey(norlaniaKey("GeburtstagsliederCredits"), false, "Anzeige der Geburtstagslieder-Credits");
	public static final CfgHandleWithDefault COLLEAGUE_BIRTHDAYS_ENABLED = Config.registerBooleanKey(norlaniaKey("KollegenGeburtstage"), true, "Geburtstage der Kollegen nach Dienstende anzeigen");
	public static final CfgHandleWithDefault PLAY_SERVICES_CHECK_DISABLED = Config.registerBooleanKey(norlaniaKey("PlayServicesPruefungDeaktiviert"), false, "Prüfung der Google Play Services beim Start abschalten");
	/**
	 * TimeUnit.MINUTES.toMillis(10) = 600000. Failed server contacts are counted within this
	 * window, and the next key's 3 is the limit within it.
	 */
	public static final CfgHandleWithDefault SERVER_CONTACT_PERIOD = Config.registerLongKey(norlaniaKey("ServerkontaktZeitraum"), TimeUnit.MINUTES.toMillis(10), "Zeitraum in Millisekunden, in dem fehlgeschlagene Serverkontakte gezählt werden");
	public static final CfgHandleWithDefault MAX_SERVER_CONTACT_TRIES = Config.registerIntKey(norlaniaKey("ServerkontaktMaxVersuche"), 3, "Versuche im Zeitraum, ab denen kein erneuter Versuch angeboten wird");
	public static final CfgHandleWithDefault deviceAdminRequired = Config.registerBooleanKey(norlaniaKey("DeviceAdminRequired"), false, "Device-Admin Berechtigungen werden für die Nutzung von norlania benötigt");
	public static final CfgHandleWithDefault myNorlania = Config.registerBooleanKey(norlaniaKey("MeinNorlania"), false, "Mein Norlania-InApp");
	public static final CfgHandleWithDefault myNorlaniaBadge = Config.registerBooleanKey(norlaniaKey("MeinNorlaniaBadge"), false, "Beim Store Mein Norlania mit rotem Badge highlighten");
	public static final CfgHandleWithDefault puCategoryMultiSelect = Config.registerBooleanKey(norlaniaKey("PuKategorieMehrfachAuswahl"), true, "n aus m-Auswahl bei PU-Kategorien-Dialog (statt 1 aus n)");

	/**
	 * Private, like its training counterpart below. isSelfPayer and setSelfPayer pick one of the
	 * two by mode, so the training and normal choices are stored separately.
	 */
	private static final CfgHandleWithDefault selfPayer = Config.registerBooleanKey(norlaniaKey("Selbstzahler"), false, "Selbstzahler ermöglichen");
	private static final CfgHandleWithDefault selfPayerTraining = Config.registerBooleanKey(norlaniaKey("SelbstzahlerSchulung"), false, "Selbstzahler ermöglichen");
	
	public static final CfgHandleWithDefault messengerTopicLogging = Config.registerBooleanKey(norlaniaKey("MessengerTopicLogging"), false, "Topic Subscription Debugging");
	public static final CfgHandleWithDefault dayCare = Config.registerBooleanKey(norlaniaKey("Tagespflege"), false, "SIS für die Tagespflege möglich?");
	/**
	 * The empty default means no identifiers are listed.
	 */
	public static final CfgHandleWithDefault seasonalResources = Config.registerKeyWithDefault(norlaniaKey("SeasonalResources"), "", "Liste an Bezeichnern für ResourceProvider");

	/**
	 * Set once in the constructor and never reassigned. Every instance method asks it
	 * istSchulung() on each call instead of caching the answer.
	 */
	private final ModusType modusType;

	/**
	 * Every instance method dereferences modusType, so a null argument makes each of them throw
	 * NullPointerException.
	 */
	public AppSettings(ModusType modusType) {
		this.modusType = modusType;
	}

	/**
	 * For example, norlaniaKey("Lang") returns "Norlania-Lang".
	 */
	private static String norlaniaKey(String key) {
		return "Norlania-" + key;
	}

	/**
	 * Returns true when the license flag is set, or when no license check is required. With both
	 * defaults false, the result is false || !false = true, so a device counts as licensed until
	 * licenseCheck is set to true.
	 */
	public static boolean isLicensed() {
		return Config.getBooleanWithDefault(hasValidLicense)
				|| !Config.getBooleanWithDefault(licenseCheck);
	}

	/**
	 * Static and independent of mode. It blanks the normal, training and article dates alike,
	 * which matches their "" defaults, so afterwards hasListsUpdatedDate returns false in either
	 * mode.
	 */
	public static void clearListDates() {
		Config.setValue(listsUpdatedNormal, "");
		Config.setValue(listsUpdatedTraining, "");
		Config.setValue(articleMasterUpdated, "");
	}

	/**
	 * Delegates without change, so resetListDates and clearListDates have the same effect.
	 */
	public static void resetListDates() {
		clearListDates();
	}

	/**
	 * Training mode always yields 0. Otherwise the int-registered key is read through
	 * getLongValue, for example 300000 by default.
	 */
	public long  getMaxInactivityOffDuty(){
		if(modusType.istSchulung()){
			return 0;
		}
		return Config.getLongValue(maxInactivityOffDuty);
	}

	/**
	 * Same pattern as getMaxInactivityOffDuty: 0 in training, otherwise the stored value or
	 * 10800000.
	 */
	public long getMaxInactivity(){
		if(modusType.istSchulung()){
			return 0;
		}
		return Config.getLongValue(maxInactivity);
	}

	/**
	 * In training mode the stored flag is ignored and the session core decides. If the core isn't
	 * ready yet, the result is false, even for a default-true key such as messenger. In normal
	 * mode the stored boolean is returned, or the key's default.
	 */
	public boolean isSettingEnabled(CfgHandleWithDefault setting){
		if(modusType.istSchulung()){
			SessionService session = NorlaniaApp.getCoreIfReady();
			return session != null && session.canHandle(setting);
		}
		return Config.getBooleanWithDefault(setting);
	}


	/**
	 * Reads selfPayerTraining in training mode and selfPayer otherwise. Both default to false.
	 */
	public boolean isSelfPayer(){
		return Config.getBooleanWithDefault(modusType.istSchulung()?selfPayerTraining:selfPayer);
	}

	/**
	 * Writes only the key of the current mode, so switching modes later reads the other, unchanged
	 * value.
	 */
	public void setSelfPayer(boolean value){
		Config.setBoolean(modusType.istSchulung()?selfPayerTraining:selfPayer, value);
	}

	/**
	 * Stores the date under the current mode's key. The other mode's date is left as it was.
	 */
	public void setListsUpdatedDate(String date){
		Config.setValue(modusType.istSchulung() ? listsUpdatedTraining : listsUpdatedNormal, date);
	}

	/**
	 * An empty string, which is the default and also what clearListDates writes, counts as no
	 * date. Any other value counts as a date.
	 */
	public boolean hasListsUpdatedDate(){
		return !"".equals(getListsUpdatedDate());
	}

	/**
	 * Returns the current mode's date, or "" if none is stored.
	 */
	public String getListsUpdatedDate(){
		return Config.getStringWithDefault(modusType.istSchulung() ? listsUpdatedTraining : listsUpdatedNormal);
	}
}

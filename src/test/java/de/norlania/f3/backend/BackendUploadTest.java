/*
 * Stores one record of each uploaded kind through the local DAO, as its screen would, then runs
 * the matching upload worker through AppDriver.run with the record's local id. It checks both what
 * StandIn received or logged and the server ids written back locally. The @Before method brings
 * the app into duty on the tour and keeps the core, DAO, customer 12 and employee id that the
 * records are built from. Order inside the test matters: a history entry is uploaded after its
 * parent, and saving a record again with "ABZUSCHLIESSEN" sends it a second time as a close.
 */
package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import app.core.SessionService;
import app.dalretor.xml.MediPlanParser;
import app.logging.memory.DatabaseSavingMemoryLogHandler;
import de.norlania.core.app.Config;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoKategorie;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.Schulungsumfrage;
import de.norlania.f3.models.cupboard.SchulungsumfrageBeantworteteFrage;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.sync.EreignisVerlaufEintragUploadWorker;
import de.norlania.f3.sync.FehlerberichtUploadWorker;
import de.norlania.f3.sync.LeistungsnachweisUploadWorker;
import de.norlania.f3.sync.MassnahmenPlanungUploadWorker;
import de.norlania.f3.sync.MediPlanErfassungUploadWorker;
import de.norlania.f3.sync.MediplanFotoUploadWorker;
import de.norlania.f3.sync.NotizUploadWorker;
import de.norlania.f3.sync.RisikoUploadWorker;
import de.norlania.f3.sync.RisikoVerlaufEintragUploadWorker;
import de.norlania.f3.sync.SchulungsumfrageUploadWorker;
import de.norlania.f3.sync.SisAnhangFotoUploadWorker;
import de.norlania.f3.sync.StrukturierteInformationsSammlungAnhangUploadWorker;
import de.norlania.f3.sync.StrukturierteInformationsSammlungUploadWorker;
import de.norlania.f3.sync.WundeUploadWorker;
import de.norlania.f3.sync.WundfotoUploadWorker;
import de.norlania.f3.sync.WundverlaufEintragUploadWorker;
import de.norlania.state.app.NorlaniaApp;
import app.helpers.PhotoHelper;
import app.util.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Normal mode against the backend stand-in, in duty on the tour of the seed's CIN 123456: for each kind of record
 * the app uploads, one record stored as its screen stores it, its upload worker run as WorkManager runs it, and the
 * stand-in's store showing what arrived.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendUploadTest {

  private final AppDriver driver = new AppDriver();
  /**
   * Set in inDuty before each test; its DAO and employee supply every record below.
   */
  private SessionService core;
  private CupboardDao dao;
  /**
   * The customer with backend id 12; the posted() checks look for kid=12, so the records must
   * belong to this customer.
   */
  private Kunde kunde;
  /**
   * The logged-in employee's id, written into records as the one who made them.
   */
  private BackendId mid;

  @Before
  public void inDuty() throws Exception {
    driver.toTheTour("123456");
    core = NorlaniaApp.getCoreIfReady();
    dao = core.getMessageFactory();
    kunde = core.findCustomer(new BackendId("12"));
    mid = new BackendId(core.getEmployee().getMid());
  }

  /**
   * Workers find their record by the long under "local_id"; the DAO's insert and save calls return
   * that id.
   */
  private static Data id(long localId) {
    return new Data.Builder().putLong("local_id", localId).build();
  }

  /** Whether the stand-in answered a POST of that operation with all those query parameters. */
  private static boolean posted(String op, String... params) {
    // A log line counts only if it starts with a POST to the database's mobil path plus the
    // operation and ends with a 200 answer.
    for (String line : StandIn.log().split("\n")) {
      if (line.startsWith("POST /" + StandIn.DB + "/mobil/" + op) && line.endsWith("-> 200")
          && java.util.Arrays.stream(params).allMatch(line::contains)) {
        return true;
      }
    }
    return false;
  }

  private static Bitmap foto() {
    // A small single-colour bitmap is enough for the photo helpers; its pixels are never checked.
    Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    b.eraseColor(0xff3366cc);
    return b;
  }

  private static String heute() {
    // Today's date in DateHelper's format, used for every record's date fields.
    return DateHelper.formatDate(System.currentTimeMillis());
  }

  @Test
  public void everyKindOfRecordArrivesAtTheStandIn() throws Exception {
    // care report (activity end) and a later entry in its history (note screen)
    long notiz = dao.insertNotiz(Notiz.neuerPflegebericht(kunde.getKid(), mid, null, 3, null, "Anna Ahorn", heute(),
        "Hat gut gefrühstückt", new Katalogeintrag[0], "Tour Nord Früh"));
    // The note is uploaded before its history entry is built, because the entry takes the note's
    // server id read back on the next line.
    assertEquals(Result.success(), AppDriver.run(NotizUploadWorker.class, id(notiz)));
    // Read again after the upload, since only the worker stores the server's ntzid.
    Notiz gesendet = dao.findNotiz(notiz);
    long ereignis = dao.insertEreignisVerlaufEintrag(EreignisVerlaufEintrag.neuerEintrag(notiz, gesendet.getNtzid(), mid,
        "Anna Ahorn", heute(), "Nachmittags wieder unruhig", new Katalogeintrag[0]));
    assertEquals(Result.success(), AppDriver.run(EreignisVerlaufEintragUploadWorker.class, id(ereignis)));
    assertTrue(StandIn.received("notiz-anlegen").contains("Hat gut gefrühstückt"));
    assertTrue(StandIn.received("verlaufseintrag").contains("Nachmittags wieder unruhig"));
    assertNotNull(gesendet.getNtzid()); // the ids the stand-in answered, as the app read and stored them
    assertNotNull(dao.findEreignisVerlauf(ereignis).getEvid());

    // risk (risk matrix) and an entry in its history, both before the upload; the risk's id reaches the entry
    long risiko = dao.saveRisiko(Risiko.Companion.neuesRisiko(kunde.getKid(), mid, null, heute(), "Sturzgefahr", "STURZ", "Anna Ahorn",
        heute(), "Unsicherer Gang", "Rollator empfohlen", null, new RisikoKategorie[0]));
    // The entry is saved before the risk's upload with null for the risk's server id, so only the
    // local id links them; the risk worker must run first, and the rid check below shows the
    // entry's upload carried it.
    long risikoVerlauf = dao.insertRisikoVerlauf(RisikoVerlaufEintrag.neuerEintrag(risiko, null, mid, "Anna Ahorn", heute(),
        "Gang heute sicherer", new RisikoKategorie[0]));
    assertEquals(Result.success(), AppDriver.run(RisikoUploadWorker.class, id(risiko)));
    assertEquals(Result.success(), AppDriver.run(RisikoVerlaufEintragUploadWorker.class, id(risikoVerlauf)));
    // findRisiko is read after both uploads, so getRid() holds the id the server gave.
    assertTrue(StandIn.received("verlaufseintrag").contains("\"rid\":\"" + dao.findRisiko(risiko).getRid().get() + "\""));
    assertTrue(StandIn.received("risiko-anlegen").contains("Unsicherer Gang"));
    assertTrue(StandIn.received("verlaufseintrag").contains("Gang heute sicherer"));
    assertNotNull(dao.findRisikoVerlauf(risikoVerlauf).getRvid());
    Risiko r = dao.findRisiko(risiko); // closed on the risk screen: sent again, now closing it
    // With bis set to "ABZUSCHLIESSEN", the next run of the same worker posts to
    // risiko-abschliessen, checked two lines down.
    r.setBis("ABZUSCHLIESSEN");
    dao.saveRisiko(r);
    assertEquals(Result.success(), AppDriver.run(RisikoUploadWorker.class, id(risiko)));
    assertTrue(StandIn.received("risiko-abschliessen").contains(r.getRid().get()));

    // wound (wound description): its photo, the wound, its first observation, then the photo
    long wundfoto = PhotoHelper.saveWundPhoto(foto(), kunde, false);
    // The wound photo is saved first; the observation below refers to it by its local id in the
    // Long array.
    long wunde = dao.insertWunde(Wunde.Companion.neueWunde(kunde.getKid(), mid, "Anna Ahorn", null, "Dekubitus", "1", "Ferse links", "7",
        heute(), heute(), "gerötet, nässend", null));
    long wundverlauf = dao.insertWundverlauf(WundverlaufEintrag.neuerEintrag(wunde, null, mid, "Erstbeobachtung", null, null,
        false, new Long[] {wundfoto}, new Katalogeintrag[0]));
    assertEquals(Result.success(), AppDriver.run(WundeUploadWorker.class, id(wunde)));
    assertEquals(Result.success(), AppDriver.run(WundverlaufEintragUploadWorker.class, id(wundverlauf)));
    // The photo is uploaded last, after the wound and its observation have their server ids.
    assertEquals(Result.success(), AppDriver.run(WundfotoUploadWorker.class, id(wundfoto)));
    assertTrue(StandIn.received("wunde-anlegen").contains("gerötet, nässend"));
    assertTrue(StandIn.received("verlaufseintrag").contains("Erstbeobachtung"));
    assertNotNull(dao.findWundeByLong(wunde).getWid());
    assertNotNull(dao.findWundverlaufById(wundverlauf).getWvid());
    Wunde w = dao.findWundeByLong(wunde); // closed on the wound's remark screen: sent again, now closing it
    w.setBis("ABZUSCHLIESSEN");
    // The wound keeps its local id, so the worker run below sends this same wound again.
    dao.insertWunde(w);
    assertEquals(Result.success(), AppDriver.run(WundeUploadWorker.class, id(wunde)));
    assertTrue(StandIn.received("wunde-abschliessen").contains(w.getWid().get()));
    // The photo is checked by its POST line's query parameters in the log.
    assertTrue(posted("speichere-bild", "daid=5001", "kid=12"));

    // SIS (SIS screen) and a photo attached to it, both before the upload; the SIS's id reaches the attachment
    long sis = dao.insertSammlung(StrukturierteInformationsSammlung.Companion.neueSammlung(kunde.getKundenId(), "Pflegeanamnese",
        "Lebt allein, Tochter kommt täglich", false));
    // The SIS photo is saved before the attachment, which refers to it by local id.
    long sisFoto = PhotoHelper.saveSisAnhangPhoto(foto());
    long anhang = dao.insertSammlungAnhang(StrukturierteInformationsSammlungAnhang.neueFotos(new Long[] {sisFoto},
        StrukturierteInformationsSammlungAnhang.Type.KUNDENFOTO, sis, null));
    // The SIS is uploaded before the attachment, so the attachment's upload can carry the SIS's
    // server id.
    assertEquals(Result.success(), AppDriver.run(StrukturierteInformationsSammlungUploadWorker.class, id(sis)));
    assertEquals(Result.success(), AppDriver.run(StrukturierteInformationsSammlungAnhangUploadWorker.class, id(anhang)));
    assertEquals(Result.success(), AppDriver.run(SisAnhangFotoUploadWorker.class, id(sisFoto)));
    assertTrue(StandIn.received("verarbeite-sis").contains("Lebt allein, Tochter kommt täglich"));
    // The attachment arrives under verlaufseintrag, where its type shows in lower case.
    assertTrue(StandIn.received("verlaufseintrag").contains("kundenfoto"));
    assertNotNull(dao.findSammlungAnhang(anhang).getSisaid());

    // medication plan: photographed page (photo screen) and scanned plan (scan screen)
    long mpFoto = PhotoHelper.saveMediplanPhoto(foto(), kunde.getKid(), 1, true);
    dao.insertMediPlanErfassung(MediPlanErfassung.ausFotos(kunde.getKid(), heute(), new Long[] {mpFoto}), true);
    // The plan's photos are marked for transfer before the photo worker runs.
    dao.markLoeschbareMediplanFotosUebertragbar();
    assertEquals(Result.success(), AppDriver.run(MediplanFotoUploadWorker.class, id(mpFoto)));
    // A bare "new_mediplan=" matches the key with any value, since contains only needs the text.
    assertTrue(posted("speichere-bild", "new_mediplan=", "kid=12"));
    de.norlania.mediplan.models.medikationsplan.MediPlan plan = new MediPlanParser().parse(
        "<MP v=\"026\" U=\"0123456789ABCDEF0123456789ABCDEF\" l=\"de-DE\"><P g=\"Heinrich\" f=\"Holunder\" b=\"19400701\"/>"
            + "<A n=\"Dr. Weber\" t=\"2026-12-01T10:00:00\"/><S><M p=\"1234567\" m=\"1\" d=\"1\"/></S></MP>");
    long erfassung = dao.insertMediPlanErfassung(MediPlanErfassung.ausScan(kunde.getKid(), plan.zuMedikationen(driver.activity), plan, heute()), true);
    assertEquals(Result.success(), AppDriver.run(MediPlanErfassungUploadWorker.class, id(erfassung)));
    assertTrue(StandIn.received("speichere-mediplan").contains("Holunder"));
    assertNotNull(dao.findMediPlanErfassungByLong(erfassung).getMplid());

    // measure planning (measure planning screen)
    Massnahmenplanung planung = Massnahmenplanung.Companion.neueLeerePlanungFürKunde(kunde.getKid(), null);
    dao.saveMassnahmenplanung(planung);
    // This worker finds its record under "uuid" rather than "local_id", so the planning's UUID
    // string is passed.
    assertEquals(Result.success(), AppDriver.run(MassnahmenPlanungUploadWorker.class,
        new Data.Builder().putString("uuid", planung.getUuid().toString()).build()));
    // Only the path and a 200 answer are checked here; 12 in the path is the customer from inDuty.
    assertTrue(posted("kunden/12/massnahmenplanung"));
    assertNotNull(dao.findMassnahmenplanungByUuid(planung.getUuid()).getManplid());

    // the customer's signature of the month's services (signature screen)
    java.util.Calendar now = java.util.Calendar.getInstance();
    // Calendar.MONTH counts from 0, so 1 is added: in March MONTH is 2 and the record gets month
    // 3.
    long nachweis = dao.insertLeistungsnachweis(Leistungsnachweis.Companion.neu(kunde.getKid(), mid, now.get(java.util.Calendar.MONTH) + 1,
        now.get(java.util.Calendar.YEAR), new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
    assertEquals(Result.success(), AppDriver.run(LeistungsnachweisUploadWorker.class, id(nachweis)));
    // startsWith matches the path up to the trailing slash, so a request for any id under
    // leistungsbestaetigungen passes, as long as mid=101 is among its parameters.
    assertTrue(posted("kunden/12/leistungsbestaetigungen/", "mid=101"));

    // an error report (the log handler) and a training survey (survey screen)
    DatabaseSavingMemoryLogHandler.saveReport("IllegalStateException beim Dienstende");
    // With Data.EMPTY the worker gets no local id and works from the report the log handler saved.
    assertEquals(Result.success(), AppDriver.run(FehlerberichtUploadWorker.class, Data.EMPTY));
    assertTrue(StandIn.received("fehlerbenachrichtigung").contains("IllegalStateException beim Dienstende"));
    // The survey URL is set to StandIn's server before the survey worker runs, so that upload
    // reaches it.
    Config.setValueForKey("Schulungsumfrage-Url", "https://" + StandIn.server() + "/demo/mobil/schulungsumfrage");
    // the survey belongs to training mode: its screen stores it in the training database
    app.helpers.CupboardOpener.open(de.norlania.f3.io.NorlaniaCupboard.Database.NORLANIA3_SCHULUNG).saveSchulungsumfrage(Schulungsumfrage.Companion.neueUmfrage(heute(),
        new SchulungsumfrageBeantworteteFrage[] {new SchulungsumfrageBeantworteteFrage("Wie hilfreich war die Schulung?", 5)}));
    assertEquals(Result.success(), AppDriver.run(SchulungsumfrageUploadWorker.class, Data.EMPTY));
    assertTrue(StandIn.received("schulungsumfrage").contains("Wie hilfreich war die Schulung?"));
    // each stored survey has its own worker (its local id): that worker sends only its survey
    CupboardDao schulung = app.helpers.CupboardOpener.open(de.norlania.f3.io.NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
    Schulungsumfrage erste = Schulungsumfrage.Companion.neueUmfrage(heute(),
        new SchulungsumfrageBeantworteteFrage[] {new SchulungsumfrageBeantworteteFrage("Erste Umfrage?", 5)});
    schulung.saveSchulungsumfrage(erste);
    schulung.saveSchulungsumfrage(Schulungsumfrage.Companion.neueUmfrage(heute(),
        new SchulungsumfrageBeantworteteFrage[] {new SchulungsumfrageBeantworteteFrage("Zweite Umfrage?", 4)}));
    // Only the first survey's id is passed; the second survey's absence at StandIn and the single
    // survey left in the training database show this run sent and removed that survey alone.
    assertEquals(Result.success(), AppDriver.run(SchulungsumfrageUploadWorker.class, id(erste.id())));
    assertFalse(StandIn.received("schulungsumfrage").contains("Zweite Umfrage?"));
    assertEquals(1, schulung.listSchulungsumfragen().size());
  }
}

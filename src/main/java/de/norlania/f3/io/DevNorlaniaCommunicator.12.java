package de.norlania.f3.io;

import android.content.Context;

import c.j.l.d_2;

import com.google.android.gms.common.util.IOUtils;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.BackendNachrichtenHalter;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.DienstResponse;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.GeplanteTaetigkeitContainer;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.PhotoNotification;
import de.norlania.f3.models.PlanningIdContainer;
import de.norlania.f3.models.UebertragePflegeberatungResult;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;
import de.norlania.f3.models.cupboard.wunddoku.Exsudat;
import de.norlania.f3.models.cupboard.wunddoku.Granulation;
import de.norlania.f3.models.cupboard.wunddoku.Menge;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;
import de.norlania.f3.models.cupboard.wunddoku.Wundrand;
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung;

import app.http.HttpException;
import app.util.DateHelper;
import app.helpers.BodyRegions;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Answers each transfer locally: records keep their existing id or get a fresh random UUID, and
 * the wound data is built in memory for each customer.
 */
public class DevNorlaniaCommunicator extends CommunicatorBase {

    public static final Mitarbeiter butterblume;
    private static final Mitarbeiter brombeere;
    private static final Mitarbeiter begonie;

    /**
     * Built once per instance as the object is created. NorlaniaApp.getInstance() must already
     * return the running app at that point. Wound and history ids are random, so every instance
     * holds different ids for the same customer.
     */
    private final HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerlaufEinträge = wundenUndVerlaufEinträge();
    private final ForeignService[] fremdeDiensteEinsaetzeUebernehmen;

    @Override
    public GeplanteTaetigkeitContainer taetigkeitenUebernehmen(String cin, String[] taetigkeitIds, String kontext, String referenz) {
        Logger.getLogger().log(3, "DevNorlaniaCommunicator.taetigkeitenUebernehmen", "<<called>>");
        simuliereDatenübertragung();
        // One result per id, in the same order. An empty id array gives an empty container.
        final GeplanteTaetigkeit[] result = new GeplanteTaetigkeit[taetigkeitIds.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new GeplanteTaetigkeit(fremdeTaetigkeit(taetigkeitIds[i], kontext, referenz));
        }
        return new GeplanteTaetigkeitContainer(result, new Nachrichtenempfaenger[0]);
    }

    @Override
    public BackendNachrichtenHalter uebertrageBild(final SisAnhangFoto anhang, final BackendId kundenId, final BackendId sammlungId) {
        simuliereDatenübertragung();
        // An existing photo id is kept, so repeated transfers of the same attachment return the
        // same id.
        final BackendId backendId = anhang.getFotoid() == null ? new BackendId(UUID.randomUUID().toString()) : anhang.getFotoid();
        return new BackendNachrichtenHalter(backendId,new Nachrichtenempfaenger[0]);
    }

    @Override
    public BackendNachrichtenHalter uebertrageBild(final WundFoto anhang, final WundverlaufEintrag wvEintrag) {
        simuliereDatenübertragung();
        // This always returns a new id, even if the wound photo already has one. Two transfers of
        // one photo yield two ids.
        final BackendId backendId = new BackendId(UUID.randomUUID().toString());
        return new BackendNachrichtenHalter(backendId,new Nachrichtenempfaenger[0]);
    }

    @Override
    public BackendId uebertrageEreignisVerlaufEintrag(EreignisVerlaufEintrag eintrag){
        // A record that already has an id keeps it. A record without one gets a new UUID on every
        // call, so callers must store the returned id to keep it stable.
        return  eintrag.getEvid() == null ? new BackendId(UUID.randomUUID().toString()) : eintrag.getEvid();

    }

    @Override
    public final void uebertrageLeistungsnachweis(final Leistungsnachweis l) {
    }

    @Override
    public PlanningIdContainer uebertrageMassnahmenplanung(Massnahmenplanung massnahmenplanung,
            List<Massnahme> massnahmen) {
        // The returned ids follow the order of massnahmen, one per measure. An empty list gives an
        // empty id list, and the plan still gets an id.
        BackendId planId = massnahmenplanung.getManplid();
        List<BackendId> manIds = new ArrayList<BackendId>();
        for (Massnahme m : massnahmen) {
            BackendId manId = m.getManid();
            if (manId == null)
                manId = new BackendId(UUID.randomUUID().toString());
            manIds.add(manId);
        }
        if (planId == null)
            planId = new BackendId(UUID.randomUUID().toString());
        return new PlanningIdContainer(planId, manIds);
    }

    @Override
    public BackendId uebertrageMediPlanErfassung(final MediPlanErfassung plan, final BackendId kundenId) {
        return plan.getMplid() == null ? new BackendId(UUID.randomUUID().toString()) : plan.getMplid();
    }
    @Override
    public PhotoNotification uebertrageMediplanFoto(MediplanFoto foto, boolean withGwId) {
        simuliereDatenübertragung();
        final BackendId backendId = foto.getFotoid() == null ? new BackendId(UUID.randomUUID().toString()) : foto.getFotoid();
        return new PhotoNotification(backendId, null, new Nachrichtenempfaenger[0]);
    }

    /**
     * The backend id is the customer's local UUID as text, so local and backend ids match. A
     * missing local id fails with HttpException instead of generating one.
     */
    public BackendId uebertrageNeukunden(final NeuErfassterKunde neukunde) throws HttpException {
        if(neukunde.getKundenId().getLocalId()==null){
            throw new HttpException("Neukunde benötigt UUID zur Übertragung");
        }
        final BackendId id = new BackendId(neukunde.getKundenId().getLocalId().toString());
        return id;
    }

    @Override
    public BackendId uebertrageNotiz(Notiz notiz) {
        return notiz.getNtzid() == null ? new BackendId(UUID.randomUUID().toString()) : notiz.getNtzid();
    }

    @Override
    public BackendId uebertrageRisiko(Risiko risiko) {
        return risiko.getRid() == null ? new BackendId(UUID.randomUUID().toString()) : risiko.getRid();
    }

    @Override
    public BackendId uebertrageRisikoVerlaufEintrag(RisikoVerlaufEintrag evt) {
        return evt.getRvid() == null ? new BackendId(UUID.randomUUID().toString()) : evt.getRvid();
    }

    @Override
    public BackendId uebertrageSammlung(final StrukturierteInformationsSammlung sammlung) {
        return  sammlung.getSisid() == null ? new BackendId(UUID.randomUUID().toString()) : sammlung.getSisid();
    }

    @Override
    public BackendId uebertrageSammlungAnhang(final StrukturierteInformationsSammlungAnhang anhang) {
        return anhang.getSisaid() == null ? new BackendId(UUID.randomUUID().toString()) : anhang.getSisaid();
    }

    @Override
    public BackendId uebertrageTermin(Termin termin) {
        simuliereDatenübertragung();

        // The id comes from hashCode, not a UUID. Two equal appointments get the same id, and the
        // text may start with '-', e.g. "-1234".
        return termin.getTid() == null ? new BackendId("" + termin.hashCode()) : termin.getTid();
    }

    @Override
    public NachrichtenQuelle uebertrageWerWannWo(String cin, BackendId kid) {
        Logger.getLogger().log(3, "DevNorlaniaCommunicator.uebertrageKundeninfo", "<<called>>");

        return createWerWannWoContainer(cin, kid);
    }

    @Override
    public NachrichtenQuelle uebertrageWerWannWo(String cin, BackendId kid, int weiteresPlanungsdatum) {
        Logger.getLogger().log(3, "DevNorlaniaCommunicator.uebertrageKundeninfo", "<<called>>");

        return createWerWannWoContainer(cin, kid);
    }

    @Override
    public BackendId uebertrageWunde(Wunde wunde) {
        return wunde.getWid() == null ? new BackendId(UUID.randomUUID().toString()) : wunde.getWid();
    }

    @Override
    public BackendId uebertrageWundverlaufEintrag(WundverlaufEintrag eintrag) {
        return eintrag.getWvid() == null ? new BackendId(UUID.randomUUID().toString()) : eintrag.getWvid();
    }

    @Override
    public ActivationResult verfuegbareDienste(final String cin, final String bereichId) {
        Logger.getLogger().log(3, "DevNorlaniaCommunicator.verfuegbareDienste", "<<called>>");
        simuliereDatenübertragung();
        // Two fixed users get the regions West and Süd. A region name is returned only when
        // bereichId is Süd's id; otherwise it is "". A null cin matches neither user and falls
        // through.
        if (DevNorlaniaCommunicator.brombeere.getCin().equals(cin))
            return new ActivationResult(this.fremdeDiensteEinsaetzeUebernehmen,
                    new Nachrichtenempfaenger[0],
                    new Bereich[]{CommunicatorBase.bereichWest, CommunicatorBase.bereichSüd},
                    CommunicatorBase.bereichSüd.id.equals(bereichId)
                            ? CommunicatorBase.bereichSüd.bezeichnung
                            : "");
        if (DevNorlaniaCommunicator.begonie.getCin().equals(cin))
            return new ActivationResult(this.fremdeDiensteEinsaetzeUebernehmen,
                    new Nachrichtenempfaenger[0],
                    new Bereich[]{CommunicatorBase.bereichWest, CommunicatorBase.bereichSüd},
                    CommunicatorBase.bereichSüd.id.equals(bereichId)
                            ? CommunicatorBase.bereichHW.bezeichnung
                            : "");

        // Every other cin gets the generic foreign-service result.
        return CommunicatorBase.erzeugeFremdeDienste(this.fremdeDiensteEinsaetzeUebernehmen);
    }

    @Override
    public DienstResponse verfuegbareTaetigkeiten(final String cin) {
        simuliereDatenübertragung();
        // An empty service used only as a container for the preview activities.
        final Dienst result = new Dienst("", "", "", "", "", "", "", "", 0, "");
        result.addAll(Arrays.asList(vorschauTaetigkeitenTauschbareDienste()));
        return new DienstResponse(result, new Nachrichtenempfaenger[0]);
    }

    @Override
    public Dienstauftrag2 vorschauFolgetag(final String cin, final int folgeTag) {
        Logger.getLogger().log(3, "DevNorlaniaCommunicator.vorschauFolgetag", "<<called>>");
        simuliereDatenübertragung();
        return vorschauFolgetagDaten(cin, folgeTag);
    }

    @Override
    public void wundeAbschliessen(Wunde wunde) {
    }


    // Erzeugt für jeden Demo-Kunden drei Wunden samt Verlaufseinträgen
    protected HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerlaufEinträge() {
        HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>> result = new HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>>();

        // Only customers returned by kunden() for the letters 'a' to 'z' get wounds. A customer
        // returned under two letters keeps the sets from the later letter, because put() replaces
        // by Kunde equality.
        for (char buchstabe = 'a'; buchstabe <= 'z'; buchstabe++) {
            for (d_2<Kunde, ?> kundenPair : kunden(buchstabe)) {
                Set<Wunde> wundenSet = new HashSet<Wunde>();
                Set<WundverlaufEintrag> wundverlaufSet = new HashSet<WundverlaufEintrag>();

                final Context context = NorlaniaApp.getInstance().getApplicationContext();

                // The wound ids are drawn per customer, so no two customers share a wound. The
                // history entries below link to their wound only through these ids.
                String uuid1 = UUID.randomUUID().toString();
                BackendId wundId = new BackendId(uuid1);

                String uuid2 = UUID.randomUUID().toString();
                BackendId wundId2 = new BackendId(uuid2);

                // Dimensions for the first wound's two history entries. wddoku2 differs only in
                // these numbers and the added wound-edge remark.
                Integer wgWidth1 = 50;
                Integer wgHeight1 = 8;
                Integer wgDepth1 = 4;
                Granulation granulatonWundgrund = new Granulation(true, false);
                Wundgrund wundgrund = new Wundgrund(granulatonWundgrund, false, false, null, true, true, false, false, false, false, false, null);
                Menge mengeExsudat = new Menge(true, false, false);
                Exsudat exsudat = new Exsudat(mengeExsudat, null, "Nichts zu sehen");
                Wundrand wundrand = new Wundrand(true, true, true, false, false, false, false, false, null);
                Wundumgebung wundumgebung = new Wundumgebung(true, true, false, false, false, false, false, false, false, null);
                ErweiterteWunddoku wddoku = new ErweiterteWunddoku(wgWidth1, wgHeight1, wgDepth1, wundgrund, exsudat, false, wundrand, wundumgebung,
                        false, false, false, true, null);

                String uuid3 = UUID.randomUUID().toString();
                BackendId wundId3 = new BackendId(uuid3);

                Integer wgWidth2 = 44;
                Integer wgHeight2 = 6;
                Integer wgDepth2 = 1;
                Granulation granulatonWundgrund2 = new Granulation(true, false);
                Wundgrund wundgrund2 = new Wundgrund(granulatonWundgrund2, false, false, null, true, true, false, false, false, false, false, null);
                Menge mengeExsudat2 = new Menge(true, false, false);
                Exsudat exsudat2 = new Exsudat(mengeExsudat2, null, "Nichts zu sehen");
                Wundrand wundrand2 = new Wundrand(true, true, true, false, false, false, false, false, "Sieht komisch aus");
                Wundumgebung wundumgebung2 = new Wundumgebung(true, true, false, false, false, false, false, false, false, null);
                ErweiterteWunddoku wddoku2 = new ErweiterteWunddoku(wgWidth2, wgHeight2, wgDepth2, wundgrund2, exsudat2, false, wundrand2, wundumgebung2,
                        false, false, false, true, null);

                try {

                    String bildloc1 = BodyRegions.getLocationName(context, "handinnenflaeche_rechts");
                    wundenSet.add(
                            new Wunde(
                                    wundId,
                                    kundenPair.a.getKid(),
                                    new BackendId(butterblume.getMid()), "Maria Butterblume",
                                    null,
                                    "Schnittwunde",
                                    "wundart_sonstige",
                                    bildloc1,
                                    "handinnenflaeche_rechts",
                                    "2019-06-26T04:25:21+00:00L",
                                    "",
                                    null,
                                    "2019-06-26T04:25:21+00:00L",
                                    true
                            )
                    );
                    // The first wound gets two history entries: the first observation with wddoku
                    // and a follow-up with wddoku2. Per customer this gives three wounds and three
                    // entries (2 + 1 + 0).
                    wundverlaufSet.add(
                            new WundverlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()),
                                    null,
                                    wundId,
                                    "Maria Butterblume",
                                    new BackendId(butterblume.getMid()),
                                    DateHelper.parseTimestamp("2019-06-26T04:25:21+00:00L"),
                                    false,
                                    "Erstbeobachtung",
                                    wddoku,
                                    null,
                                    false,
                                    null,
                                    new Long[0],
                                    new BackendId[0],
                                    new Katalogeintrag[0]
                            )
                    );
                    wundverlaufSet.add(
                            new WundverlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()),
                                    null,
                                    wundId,
                                    "Maria Butterblume",
                                    new BackendId(butterblume.getMid()),
                                    DateHelper.parseTimestamp("2019-06-27T04:32:04+00:00L"),
                                    false,
                                    "Rasche Verheilung, Hand bereits wieder eingeschränkt nutzbar.",
                                    wddoku2,
                                    null,
                                    false,
                                    null,
                                    new Long[0],
                                    new BackendId[0],
                                    new Katalogeintrag[0]
                            )
                    );

                    String bildloc2 = BodyRegions.getLocationName(context, "wade_rechts");
                    wundenSet.add(
                            new Wunde(
                                    wundId2,
                                    kundenPair.a.getKid(),
                                    new BackendId(butterblume.getMid()),
                                    "Maria Butterblume",
                                    null,
                                    "Verbrennung",
                                    "wundart_verbrennung",
                                    bildloc2,
                                    "wade_rechts",
                                    "2019-06-25T04:25:21+00:00",
                                    "",
                                    "Innenseite Rechts",
                                    null,
                                    true
                            )
                    );
                    // Unlike the other entries, this one has no extended documentation and passes
                    // a fixed id where the others pass null.
                    wundverlaufSet.add(
                            new WundverlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()),
                                    null,
                                    wundId2,
                                    "Maria Butterblume",
                                    new BackendId(butterblume.getMid()),
                                    DateHelper.parseTimestamp("2019-06-25T04:25:21+00:00"),
                                    false,
                                    "Erstbeobachtung",
                                    null,
                                    null,
                                    false,
                                    new BackendId("DUMMY_PDF"),
                                    new Long[0],
                                    new BackendId[0],
                                    new Katalogeintrag[0]
                            )
                    );

                    // The third wound has no history entry.
                    String bildloc3 = BodyRegions.getLocationName(context, "fuss_links_hinten");
                    wundenSet.add(
                            new Wunde(
                                    wundId3,
                                    kundenPair.a.getKid(),
                                    new BackendId(butterblume.getMid()),
                                    "Maria Butterblume",
                                    null,
                                    "Blase",
                                    "wundart_sonstige",
                                    bildloc3,
                                    "fuss_links_hinten",
                                    "2019-04-21T04:25:21+00:00",
                                    "",
                                    "An der Ferse",
                                    null,
                                    true
                            )
                    );

                    // The map entry is written only after all three wounds and entries are built.
                    // If a timestamp fails to parse, the customer gets no entry at all rather than
                    // a partial one.
                    result.put(kundenPair.a, new d_2<>(wundenSet, wundverlaufSet));
                } catch (final ParseException e) {
                }

            }
        }

        return result;
    }

    @Override
    public UebertragePflegeberatungResult übertragePflegeberatung(Pflegeberatung pflegeberatung)
            throws HttpException {
        simuliereDatenübertragung();
        // The bundled raw resource is read fully into memory and returned as the consultation
        // document.
        InputStream in = NorlaniaApp.getInstance().getApplicationContext().getResources().openRawResource(R.raw.messe_pflegevertrag_dummy);
        ByteArrayOutputStream dummy = new ByteArrayOutputStream();
        try {
            IOUtils.copyStream(in, dummy);
            in.close();
            // -1 stands in when the consultation has no TaetigkeitsId or no planning id. For
            // example, planungsTid 42 gives the backend id "42".
            int backendId = -1;
            TaetigkeitsId tid = pflegeberatung.getTid();
            if(tid != null){
                Integer ptid = tid.planungsTid;
                if(ptid != null){
                    backendId = ptid;
                }
            }

            final UebertragePflegeberatungResult result = new UebertragePflegeberatungResult(
                    new BackendId(String.valueOf(backendId)), dummy);
            return  result;
        } catch (IOException e) {
            // A read failure is reported as HttpException, so callers handle it like a failed
            // transfer.
            throw new HttpException(e.getMessage());
        }
    }

}

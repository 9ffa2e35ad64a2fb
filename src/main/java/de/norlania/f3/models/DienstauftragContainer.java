/*
 * Holds the outcome of loading a service order: either an authorised order with its activities and
 * per-customer care data, or one of several refusal states. The state is a single int code set
 * once by a constructor, and each ist… method compares against it. Refusal containers come from
 * the static factories or the protected constructor. They carry only a recipient array, a
 * placeholder vehicle and area, and, in the locked case, a DienstauftragGesperrtInfo, while the
 * activity and data fields stay null. Authorised containers are built either from a
 * ParseTaetigkeitenResult plus notes or from every part passed separately.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import app.util.Assertions;

import androidx.core.util.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Enthält einen geparsten Dienstauftrag bzw. dessen Status
 * (autorisiert, IMEI falsch, CIN falsch, gesperrt, ohne Lizenz).
 */
public class DienstauftragContainer implements DienstauftragZustand {

    /**
     * These status codes are stored in m_status, and each ist… method tests for exactly one of
     * them.
     */
    private static final int AUTHORISIERT = 0;
    private static final int IMEI_FALSCH = 1;
    private static final int CIN_FALSCH = 2;
    private static final int GESPERRT = 3;
    private static final int OHNE_LIZENZ = 4;

    /**
     * Every constructor sets the recipients; the cinFalsch and imeiFalsch factories pass an empty
     * array rather than null.
     */
    private final Nachrichtenempfaenger[] nachrichten;
    public final String beginnFolgenderDienst;
    public final Bereich bereich;
    private final int m_status;
    private final Fahrzeug m_fahrzeug;
    private GeplanteTaetigkeit[] m_taetigkeiten;
    private BackendId m_daid;
    private Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> m_wundenUndVerläufe;
    private Map<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> m_risikenUndVerläufe;
    private Set<ParseNotizResult> m_notizenMitVerläufen;
    private Map<Kunde, Pair<Set<StrukturierteInformationsSammlung>,
            Set<StrukturierteInformationsSammlungAnhang>>> m_sammlungenUndAnhänge;
    private Map<Kunde, Set<MediPlanErfassung>> m_mediPlanErfassungen;
    private Map<Kunde, Set<Bewilligung>> m_bewilligungen;
    private Set<ParseMassnahmenplanungResult> m_planungenUndMassnahmen;
    private Map<Kunde, Set<KundenspezifischeGrenzwerte>> m_grenzwerte;
    private Set<KundenEigenschaft> m_kundenEigenschaften;
    private DienstauftragGesperrtInfo m_sperrinfo;

    /**
     * Builds a refusal state from a status code and leaves the activity and data fields null. No
     * factory creates OHNE_LIZENZ, so that state can be reached only through this constructor.
     */
    protected DienstauftragContainer(final int stauts, final Nachrichtenempfaenger[] nachrichten) {
        m_status = stauts;
        this.nachrichten = nachrichten;
        this.beginnFolgenderDienst = "";
        m_fahrzeug = Fahrzeug.KEIN_FAHRZEUG;
        bereich = Bereich.KEIN_BEREICH;
    }

    /**
     * This is the only path that stores a DienstauftragGesperrtInfo; it is reached through
     * gesperrt and fixes the status to GESPERRT.
     */
    private DienstauftragContainer(final DienstauftragGesperrtInfo sperrinfo, final Nachrichtenempfaenger[] nachrichten) {
        this.nachrichten = nachrichten;
        m_status = GESPERRT;
        m_sperrinfo = sperrinfo;
        this.beginnFolgenderDienst = "";
        m_fahrzeug = Fahrzeug.KEIN_FAHRZEUG;
        bereich = Bereich.KEIN_BEREICH;
    }

    /**
     * Konstruiert einen autorisierten Dienstauftrag Container aus dem Ergebnis des Tätigkeiten-Parsens.
     */
    public DienstauftragContainer(final String beginnFolgenderDienst,
                                                      final BackendId daid,
                                                      final ParseTaetigkeitenResult parseTaetigkeitenResult,
                                                      final Set<ParseNotizResult> notizenMitVerläufen,
                                                      final Nachrichtenempfaenger[] nachrichten,
                                                      final Fahrzeug fahrzeug,
                                                      final Bereich bereich) {
        this.nachrichten = nachrichten;
        this.m_status = AUTHORISIERT;
        this.beginnFolgenderDienst = beginnFolgenderDienst;
        // Passing a zero-length array lets toArray allocate an array of the collection's own size.
        // The stored activities keep the collection's iteration order.
        final Collection<GeplanteTaetigkeit> taetigkeitenList = parseTaetigkeitenResult.getGeplanteTätigkeiten();
        this.m_taetigkeiten = taetigkeitenList.toArray(new GeplanteTaetigkeit[0]);
        this.m_daid = daid;
        this.m_fahrzeug = fahrzeug;
        // The per-customer maps and sets are stored as the references returned by the parse
        // result's getters. The notes are the one part taken from a separate parameter.
        this.m_wundenUndVerläufe = parseTaetigkeitenResult.getWundenProKunde();
        this.m_risikenUndVerläufe = parseTaetigkeitenResult.getRisikenProKunde();
        this.m_notizenMitVerläufen = notizenMitVerläufen;
        this.m_sammlungenUndAnhänge = parseTaetigkeitenResult.getSammlungenProKunde();
        this.m_mediPlanErfassungen = parseTaetigkeitenResult.getMediplanErfassungenProKunde();
        this.m_bewilligungen = parseTaetigkeitenResult.getBewilligungenProKunde();
        this.m_planungenUndMassnahmen = parseTaetigkeitenResult.getPlanungenUndMassnahmen();
        this.m_grenzwerte = parseTaetigkeitenResult.getGrenzwerteProKunde();
        this.m_kundenEigenschaften = parseTaetigkeitenResult.getKundenEigenschaften();
        this.bereich = bereich;
    }

    /**
     * Konstruiert einen autorisierten Dienstauftrag Container aus den einzelnen Bestandteilen.
     */
    public DienstauftragContainer(final String beginnFolgenderDienst,
                                  final BackendId daid,
                                  final GeplanteTaetigkeit[] tätigkeiten,
                                  final Nachrichtenempfaenger[] nachrichten,
                                  final Fahrzeug fahrzeug,
                                  final Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerläufe,
                                  final Map<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerläufe,
                                  final Set<ParseNotizResult> notizenMitVerläufen,
                                  final Map<Kunde, Pair<Set<StrukturierteInformationsSammlung>,
                                          Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge,
                                  final Map<Kunde, Set<MediPlanErfassung>> mediPlanErfassungenProKunde,
                                  final Map<Kunde, Set<Bewilligung>> bewilligungen,
                                  final Set<ParseMassnahmenplanungResult> massnahmeplanungenUndMassnahmen,
                                  final Map<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwertProKunde,
                                  final Set<KundenEigenschaft> kundenEigenschaften,
                                  final Bereich bereich) {
        this.nachrichten = nachrichten;
        this.m_status = AUTHORISIERT;
        this.beginnFolgenderDienst = beginnFolgenderDienst;
        // The caller's array is stored by reference, so later writes to it show through
        // tätigkeiten and getTaetigkeit.
        this.m_taetigkeiten = tätigkeiten;
        this.m_daid = daid;
        this.m_fahrzeug = fahrzeug;
        this.m_wundenUndVerläufe = wundenUndVerläufe;
        this.m_risikenUndVerläufe = risikenUndVerläufe;
        this.m_notizenMitVerläufen = notizenMitVerläufen;
        this.m_sammlungenUndAnhänge = sammlungenUndAnhänge;
        this.m_mediPlanErfassungen = mediPlanErfassungenProKunde;
        this.m_bewilligungen = bewilligungen;
        this.m_planungenUndMassnahmen = massnahmeplanungenUndMassnahmen;
        this.m_grenzwerte = grenzwertProKunde;
        this.m_kundenEigenschaften = kundenEigenschaften;
        this.bereich = bereich;
    }

    /**
     * CIN and IMEI refusals carry no recipients; a fresh empty array keeps nachrichten non-null.
     */
    public static DienstauftragContainer cinFalsch() {
        return new DienstauftragContainer(CIN_FALSCH, new Nachrichtenempfaenger[0]);
    }

    public static DienstauftragContainer gesperrt(final DienstauftragGesperrtInfo info, final Nachrichtenempfaenger[] nachrichtenempfaenger) {
        // Passes the given recipient array to the container.
        return new DienstauftragContainer(info, nachrichtenempfaenger);
    }

    public static DienstauftragContainer imeiFalsch() {
        return new DienstauftragContainer(IMEI_FALSCH, new Nachrichtenempfaenger[0]);
    }

    /**
     * Precondition: only authorised containers have activities. In every other state
     * m_taetigkeiten is null, and this call throws NullPointerException.
     */
    public int anzahlTätigkeiten() {
        return m_taetigkeiten.length;
    }

    public Map<Kunde, Set<Bewilligung>> bewilligungen() {
        return m_bewilligungen;
    }

    public BackendId daid() {
        return m_daid;
    }

    public Fahrzeug fahrzeug() {
        return m_fahrzeug;
    }

    @Override
    public DienstauftragGesperrtInfo getSperrinfo() {
        // Lock details exist only for the GESPERRT state; the assertion states that precondition
        // before the field is read.
        Assertions.assertTrue(istGesperrt(), "Sperrinfo nur bei gesperrtem Dienstauftrag.");
        return m_sperrinfo;
    }

    /**
     * Liefert die Tätigkeit an der angebenen Indexposition.
     */
    public Taetigkeit getTaetigkeit(final int index) {
        // Returns the stored GeplanteTaetigkeit as a Taetigkeit. The container must be authorised
        // and the index must lie between 0 and anzahlTätigkeiten() - 1; otherwise the array access
        // throws.
        return m_taetigkeiten[index];
    }

    public Map<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwerte() {
        return m_grenzwerte;
    }

    /**
     * The status is fixed at construction, so this answer never changes for a given container. An
     * authorised container answers false to every other ist… check.
     */
    public boolean istAuthorisiert() {
        return AUTHORISIERT == m_status;
    }

    @Override
    public boolean istCinFalsch() {
        return CIN_FALSCH == m_status;
    }

    @Override
    public boolean istGesperrt() {
        return GESPERRT == m_status;
    }

    @Override
    public boolean istImeiFalsch() {
        return IMEI_FALSCH == m_status;
    }

    @Override
    public boolean istOhneLizenz() {
        return OHNE_LIZENZ == m_status;
    }

    public Set<KundenEigenschaft> kundenEigenschaften() {
        return m_kundenEigenschaften;
    }

    public Set<ParseMassnahmenplanungResult> massnahmeplanungenUndMassnahmen() {
        return m_planungenUndMassnahmen;
    }

    public Map<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen() {
        return m_mediPlanErfassungen;
    }

    @Override
    public Nachrichtenempfaenger[] nachrichten() {
        return nachrichten;
    }

    /**
     * Returns the notes, the one part the first authorised constructor takes separately instead of
     * from the parse result; null for refusal containers.
     */
    public Set<ParseNotizResult> notizen() {
        return m_notizenMitVerläufen;
    }

    public Map<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risiken() {
        return m_risikenUndVerläufe;
    }

    public Map<Kunde, Pair<Set<StrukturierteInformationsSammlung>,
            Set<StrukturierteInformationsSammlungAnhang>>> sammlungen() {
        return m_sammlungenUndAnhänge;
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this container; null
     * unless the container is authorised.
     */
    public GeplanteTaetigkeit[] tätigkeiten() {
        return m_taetigkeiten;
    }

    /**
     * Each customer maps to a Pair whose first set holds wounds and whose second holds their
     * progress entries; null unless the container is authorised.
     */
    public Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wunden() {
        return m_wundenUndVerläufe;
    }
}

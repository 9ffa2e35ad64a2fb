/*
 * Holds one customer's sync payload: the Kunde paired with its ParseKundeninfoResult, the related
 * sets such as wunden, risiken, bewilligungen and kundenspezifischeGrenzwerte, and an optional
 * massnahmenplanung. KundenSyncRequestGroup.verarbeite reads these fields. For a PUSH action it
 * passes each set to the CupboardDao. For a REMOVE action only the Kunde's kid is used. All fields
 * are assigned once in the constructor and never change afterwards.
 */
package de.norlania.f3.io;

import androidx.core.util.Pair;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.ParseKundeninfoResult;
import de.norlania.f3.models.ParseMassnahmenplanungResult;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import java.util.Set;

public class KundenSyncRequest extends SyncAction {

  /**
   * Private behind a getter, unlike the public sets; the group stores first together with second's
   * Kundeninfo, and saves each of second's Eigenschaften.
   */
  private final Pair<Kunde, ParseKundeninfoResult> kundeWithInfo;
  public final Set<Wunde> wunden;
  public final Set<WundverlaufEintrag> wundverlaufEintraege;
  public final Set<Risiko> risiken;
  public final Set<RisikoVerlaufEintrag> risikoVerlaufEintraege;
  public final Set<StrukturierteInformationsSammlung> strukturierteInformationen;
  public final Set<StrukturierteInformationsSammlungAnhang> strukturierteInformationenAnhaenge;
  public final Set<MediPlanErfassung> mediPlanErfassungen;
  public final Set<Bewilligung> bewilligungen;
  /**
   * May be null; the group then skips both the Massnahmenplanung update and the saving of
   * Massnahmen.
   */
  public final ParseMassnahmenplanungResult massnahmenplanung;
  public final Set<KundenspezifischeGrenzwerte> kundenspezifischeGrenzwerte;

  /**
   * Keeps the given references as they are, with no copies and no null checks. id and action go to
   * SyncAction, where action selects push or remove handling.
   */
  public KundenSyncRequest(String id, String action, Pair<Kunde, ParseKundeninfoResult> kundeWithInfo,
                            Set<Wunde> wunden,
                            Set<WundverlaufEintrag> wundverlaufEintraege,
                            Set<Risiko> risiken,
                            Set<RisikoVerlaufEintrag> risikoVerlaufEintraege,
                            Set<StrukturierteInformationsSammlung> strukturierteInformationen,
                            Set<StrukturierteInformationsSammlungAnhang> strukturierteInformationenAnhaenge,
                            Set<MediPlanErfassung> mediPlanErfassungen,
                            Set<Bewilligung> bewilligungen,
                            ParseMassnahmenplanungResult massnahmenplanung,
                            Set<KundenspezifischeGrenzwerte> kundenspezifischeGrenzwerte) {
    super(id, action);
    this.kundeWithInfo = kundeWithInfo;
    this.wunden = wunden;
    this.wundverlaufEintraege = wundverlaufEintraege;
    this.risiken = risiken;
    this.risikoVerlaufEintraege = risikoVerlaufEintraege;
    this.strukturierteInformationen = strukturierteInformationen;
    this.strukturierteInformationenAnhaenge = strukturierteInformationenAnhaenge;
    this.mediPlanErfassungen = mediPlanErfassungen;
    this.bewilligungen = bewilligungen;
    this.massnahmenplanung = massnahmenplanung;
    this.kundenspezifischeGrenzwerte = kundenspezifischeGrenzwerte;
  }

  public Pair<Kunde, ParseKundeninfoResult> getKundeWithInfo() {
    return kundeWithInfo;
  }

}

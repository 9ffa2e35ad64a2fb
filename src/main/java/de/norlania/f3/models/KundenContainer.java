/*
 * Carries customer data together with message recipients, which are handed to
 * NachrichtenContainer. The data are customers paired with their info, per-customer maps of
 * wounds, risks, structured information collections, medication plan entries, approvals and
 * limits, plus sets of planning results and customer properties. One constructor takes every part
 * directly. The other takes them from a ParseKundenResult and turns its KundeMitInfo list into
 * Kunde/Kundeninfo pairs. Maps and sets are kept as received, without copying.
 */
package de.norlania.f3.models;

import androidx.core.util.Pair;

import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KundenContainer extends NachrichtenContainer {
	public final Pair<Kunde, Kundeninfo>[] kunden;
	/**
	 * These maps are keyed by Kunde, so lookups rely on how Kunde implements equals and hashCode.
	 */
	public final Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerläufe;
	public final Map<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerläufe;
	public final Map<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge;
	public final Map<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen;
	public final Map<Kunde, Set<Bewilligung>> bewilligungen;
	/**
	 * Unlike the maps, this set and kundenEigenschaften are not grouped by customer.
	 */
	public final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen;
	public final Map<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwerte;
	public final Set<KundenEigenschaft> kundenEigenschaften;

	public KundenContainer(
		final Pair<Kunde, Kundeninfo>[] kunden,
		final Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerläufe,
		final Map<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerläufe,
		final Map<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge,
		final Map<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen,
		final Map<Kunde, Set<Bewilligung>> bewilligungen,
		final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen,
		final Map<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwerte,
		final Set<KundenEigenschaft> kundenEigenschaften,
		final Nachrichtenempfaenger[] nachrichtenempfaenger) {
		super(nachrichtenempfaenger);
		this.kunden = kunden;
		this.wundenUndVerläufe = wundenUndVerläufe;
		this.risikenUndVerläufe = risikenUndVerläufe;
		this.sammlungenUndAnhänge = sammlungenUndAnhänge;
		this.mediPlanErfassungen = mediPlanErfassungen;
		this.bewilligungen = bewilligungen;
		this.planungenUndMassnahmen = planungenUndMassnahmen;
		this.grenzwerte = grenzwerte;
		this.kundenEigenschaften = kundenEigenschaften;

	}

	public KundenContainer(ParseKundenResult result, Nachrichtenempfaenger[] nachrichtenempfaenger) {
		super(nachrichtenempfaenger);
		List<Pair<Kunde, Kundeninfo>> hilfe = new ArrayList<Pair<Kunde, Kundeninfo>>();
		// Each KundeMitInfo becomes one pair of its kunde and kundeninfo, in the order the result
		// lists them.
		for (KundeMitInfo k : result.getKundenMitInfos()) {
			hilfe.add(new Pair<Kunde, Kundeninfo>(k.kunde(), k.kundeninfo()));
		}
		// Generic arrays cannot be created directly, so a raw Pair array is filled and assigned
		// unchecked. An empty result gives a zero-length array, not null.
		kunden = hilfe.toArray(new Pair[] {});

		// The remaining fields are taken straight from the result's getters.
		wundenUndVerläufe = result.getWundenByKunde();
		risikenUndVerläufe = result.getRisikenByKunde();
		sammlungenUndAnhänge = result.getSammlungenByKunde();
		mediPlanErfassungen = result.getMediPlanErfassungenByKunde();
		bewilligungen = result.getBewilligungenByKunde();
		planungenUndMassnahmen = result.getPlanungenUndMassnahmen();
		grenzwerte = result.getGrenzwerteByKunde();
		kundenEigenschaften = result.getKundenEigenschaften();
	}
}

/*
 * Applies a batch of customer sync requests that share one grouping character to the local
 * database, and replies with one AckResponse per request. A PUSH request saves the customer's
 * related sets through the CupboardDao and queues the customer with its Kundeninfo. A REMOVE
 * request queues the customer's kid paired with the group character. After the loop the queued
 * removals are deleted in one call, the queued customers are stored as KundeMitInfo for the group,
 * and the responses are written back over the NorlaniaIo channel.
 */
package de.norlania.f3.io;

import app.log.Logger;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.ParseKundeninfoResult;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Gruppe von Kunden-Sync-Anfragen zu einem Buchstaben.
 * 
 */
public class KundenSyncRequestGroup implements Nachrichtenempfaenger {

  final char group;
  final KundenSyncRequest[] requests;

	public KundenSyncRequestGroup(char group, KundenSyncRequest[] requests) {
	  this.requests = requests;
    this.group = group;
	}

	@Override
	public void verarbeite(NorlaniaIo commandChannel) {
		Logger.getLogger().debug(
				14,
				"KundenSyncRequestGroup.process",
				"Processing " + requests.length + " request(s)...");
		// Same length and order as requests, so index i answers request i.
		Response[] responses = new Response[requests.length];
    // Raw list of Pair of Kunde and Kundeninfo, gathered so that all pushed customers are saved in
    // one call after the loop.
    List kundenWithInfoPairs = new ArrayList();
    List<Pair<BackendId, Character>> entriesHeaderPairs = new ArrayList<Pair<BackendId, Character>>();
		CupboardDao dao = commandChannel.getDatabase();
		for (int i = 0; i < requests.length; i++) {
      KundenSyncRequest request = requests[i];
      Logger.getLogger().trace(14, "KundenSyncRequestGroup.process",
          "Processing request #" + i + " mit id="
              + request.id);

      Pair<Kunde, ParseKundeninfoResult> kundeWithInfo = request.getKundeWithInfo();
      Kunde kunde = kundeWithInfo.first;
      BackendId kid = kunde.getKid();

      // An action that is neither PUSH nor REMOVE changes no data but is still acknowledged below.
      if(request.isPush()) {
        kundenWithInfoPairs.add(new Pair<>(kundeWithInfo.first, kundeWithInfo.second.getKundeninfo()));

        dao.saveKundeWunden(kunde, request.wunden);
        // Verlauf and Anhang sets add the entries not stored yet; the other sets are saved per customer.
        dao.insertWundverlaufEintraege(request.wundverlaufEintraege);
        dao.saveKundeRisiken(kunde, request.risiken);
        dao.saveRisikoVerlaufEintraege(request.risikoVerlaufEintraege);
        dao.saveKundeSammlungen(kunde, request.strukturierteInformationen);
        dao.saveSammlungAnhaenge(request.strukturierteInformationenAnhaenge);
        dao.saveKundeMediPlan(kunde, request.mediPlanErfassungen);
        dao.saveKundeBewilligungen(kunde, request.bewilligungen);
        dao.saveKundeGrenzwerte(kunde, request.kundenspezifischeGrenzwerte);

        for (KundenEigenschaft eigenschaft : kundeWithInfo.second.getEigenschaften()) {
          dao.saveKundenEigenschaft(eigenschaft);
        }

        if(request.massnahmenplanung != null) {
          BackendId manplid = null;

          Massnahmenplanung massnahmenplanung = request.massnahmenplanung.getMassnahmenplanung();
          if(massnahmenplanung != null) {
            manplid = massnahmenplanung.getManplid();
          }
          // Runs even when getMassnahmenplanung returned null, so the DAO receives a null planning
          // for this kid.
          dao.updateMassnahmenplanung(kid, massnahmenplanung);

          // Massnahmen are saved under the planning's manplid, so they are skipped when there is
          // no planning or it has no manplid.
          if(manplid != null) {
            dao.saveMassnahmen(request.massnahmenplanung.getMassnahmen(), manplid);
          }
        }
      } else if(request.isRemove()) {
        entriesHeaderPairs.add(new Pair<BackendId, Character>(kid, Character.valueOf(group)));
      }

			Logger.getLogger().trace(14, "KundenSyncRequestGroup.process", "Finished, generating RequestStatus");

      // Every request gets an acknowledgement; this loop produces no error response.
      responses[i] = new AckResponse(request.id);
		}

    // Removals are applied once for the whole batch, before the pushed customers are written; the
    // list may be empty.
    dao.deleteKundenByGrouping(entriesHeaderPairs, true);

    // Kundeninfos der Gruppe in die Datenbank schreiben
		dao.saveKundeMitInfo(KundeMitInfo.listFromPairs(group, kundenWithInfoPairs));

		// Reached only after all database writes; an exception thrown by the DAO above skips
		// sending any response.
		commandChannel.writeSyncStatus(responses);

	}

}

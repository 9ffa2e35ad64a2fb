/*
 * Applies a batch of master-data sync requests through NorlaniaIo, then writes one acknowledgement
 * for each request that has an id. Entry requests and catalog requests are pushed or removed,
 * while other request types are only acknowledged. If any request has type "ak" or "artikel" and
 * some catalog request carried a source id, the clock is set from network time and that id is
 * saved as the article-master update setting.
 */
package de.norlania.f3.io;

import app.log.Logger;
import app.core.AppSettings;
import app.util.DateHelper;
import net.dorraro.Services;
import de.norlania.core.app.Config;
import de.norlania.f3.models.Nachrichtenempfaenger;

import java.util.ArrayList;

public class StammdatenSyncGroup implements Nachrichtenempfaenger {

	final StammdatenRequest[] requests;

	public StammdatenSyncGroup(StammdatenRequest[] requests) {
		this.requests = requests;
	}

	@Override
	public void verarbeite(NorlaniaIo io) {
		Logger.getLogger().debug(14, "StammdatenSyncRequestGroup.process", "Processing " + this.requests.length + " request(s)...");
		ArrayList<AckRequest> acks = new ArrayList<>();
		boolean catalogsUpdated = false;
		String sourceId = null;
		for (final StammdatenRequest request : this.requests) {
			if (request instanceof CatalogEntryRequest) {
				final CatalogEntryRequest catReq = (CatalogEntryRequest) request;
				if (catReq.isPush()) {
					io.writeKatalogeintrag(catReq.catalogType, catReq.newName, catReq.entry);
				} else if (catReq.isRemove()) {
					io.removeKatalogeintrag(catReq.catalogType, catReq.entry.id);
				}
			} else if (request instanceof CatalogRequest) {
				final CatalogRequest catRequest = (CatalogRequest) request;
				if (catRequest.isPush()) {
					io.writeKatalog(catRequest.catalog);
				} else if (catRequest.isRemove()) {
					io.removeKatalog(catRequest.catalogType, catRequest.catalog.id);
				}
				// A later non-null source id overrides an earlier one, so the last one in the
				// batch wins.
				sourceId = catRequest.sourceId != null ? catRequest.sourceId : sourceId;
			}
			// Requests without an id are still applied but not acknowledged; an empty batch writes
			// an empty acknowledgement array.
			if (request.id != null) {
				acks.add(new AckRequest(request.id));
			}
			if ("ak".equals(request.catalogType) || "artikel".equals(request.catalogType)) {
				catalogsUpdated = true;
			}
		}
		// The type flag may come from an entry request while the source id comes only from catalog
		// requests. For example, one "ak" entry request plus any catalog request with a source id
		// satisfies this check.
		if (catalogsUpdated && sourceId != null) {
			DateHelper.getInstance().setTimeMillis(Services.getNetworkStatus().getTimeMillis());
			Config.setValue(AppSettings.articleMasterUpdated, sourceId);
		}
		io.writeSyncStatus(acks.toArray(new Response[acks.size()]));
	}
}

/*
 * Versorgung variant of the Taetigkeit Bildseite. Its tiles always come from the VERSORGUNG set,
 * whatever the Taetigkeit's own type, and its Kunde falls back to a newly recorded customer.
 * getTaetigkeitsTyp reports the type of the interrupted Taetigkeit when launched for an
 * interruption, and null otherwise. setTaetigkeit replaces the inherited field and registers the
 * Taetigkeit with the core when it is ready.
 */
package de.norlania.f3.activities;

import android.os.Bundle;

import app.core.SessionService;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.TaetigkeitsTypProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.tiles.TileFilter;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.f3.models.views.DienstauftragView;

import java.util.List;
import java.util.Objects;

/**
 * Bezeichnet die Bildserie, in der die Versorgung eines Kunden dargestellt wird.
 */
public final class BildseiteVersorgungActivity extends BildseiteTaetigkeitActivity implements BadgeKundeProvider,
	TaetigkeitsTypProvider {

	@Override
	public Kunde getKunde()
	{
		// A known single customer is returned first. If it equals UNBEKANNTER_KUNDE, a customer
		// newly recorded for this tid in the message factory is used. UNBEKANNTER_KUNDE is
		// returned only when neither exists.
		final Kunde kunde = getTaetigkeit().einzelKunde();
		if (!Objects.equals(kunde, Kunde.UNBEKANNTER_KUNDE))
			return kunde;

        NeuErfassterKunde neuKunde = NorlaniaApp.getInstance().getCore().getMessageFactory().findNeuErfassterKunde(getTaetigkeitsId());

        if (neuKunde != null)
            return neuKunde;

		return Kunde.UNBEKANNTER_KUNDE;
	}
	
	@Override
	public List<TileType> getItems()
	{
        TileFilter tiles = TileFilter.INSTANCE;

        // The fixed VERSORGUNG type is used here instead of getActivityType, unlike the parent.
        List<TileType> tileTypes = tiles.tilesForType(TaetigkeitsTyp.VERSORGUNG);

        TileType.TileInfo displayState = TileType.TileInfo.FACTORY.fromActivity(this);

		return tiles.filterTiles(tileTypes, displayState);
	}

    @Override
    public TaetigkeitsTyp getTaetigkeitsTyp() {

        if (isInterruption()) {
            Bundle bundle = getIntent().getExtras();
            // A missing bundle or missing tid falls through to null.
            TaetigkeitsId tId = bundle == null ? null : bundle.getParcelable("EXTRA_UNTERBROCHENE_TID");
            if (tId != null)
                return new DienstauftragView(NorlaniaApp.getInstance().getCore()).getTaetigkeitById(tId).ttyp;
        }
        return null;
    }

    public final void setTaetigkeit(Taetigkeit tätigkeit)
    {
        // The field is set even when the core is not ready; only the addActivity registration is
        // skipped then.
        taetigkeit = tätigkeit;
        SessionService core = NorlaniaApp.getCoreIfReady();
        if(core != null)
            core.addActivity(tätigkeit);
    }
}

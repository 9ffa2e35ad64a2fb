/*
 * Shows the Bildseite for a customer file instead of a single Taetigkeit. The Kunde comes from the
 * intent, and the tiles are a fixed candidate list filtered against a TileInfo built from this
 * activity. onCreateContent must store the Kunde before calling super.onCreateContent, because
 * getKunde and getTitleAndSubtitle read it. Most of the other overrides return fixed values: no
 * header height, one grey header image for every type, no target time, KEIN_TYP, no overlay, and
 * never paused.
 */
package de.norlania.f3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.util.Pair;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.tiles.TileFilter;
import de.norlania.f3.models.tiles.TileType;

import java.util.ArrayList;
import java.util.List;

public class BildseiteKundenakteActivity extends BildseiteActivity implements BadgeKundeProvider {

    private static final String EXTRA_KUNDE = "EXTRA_KUNDE";

	public static Intent createIntent(Context context, Kunde kunde)
	{
		Intent intent = new Intent(context, BildseiteKundenakteActivity.class);
		// The cast selects the Parcelable overload of putExtra. onCreateContent reads the value
		// back with getParcelable under the same key.
		intent.putExtra(EXTRA_KUNDE, (Parcelable) kunde);

		return intent;
	}

	private Kunde kunde;

	@Override
    protected final Pair<String, String> getTitleAndSubtitle()
	{
		// The Kunde's long label becomes the subtitle beneath the fixed Kundenakte title.
		String kundenname = TaetigkeitHelper.bezeichnerKundeLang(kunde);
		String title = getString(R.string.toolbar_kundenakte_von_titel);
		return new Pair<>(title, kundenname);
	}

    @Override
    public float getHeaderHeight() {
        return 0f;
    }
	
	@Override
	protected final int headerImageIdFor(TaetigkeitsTyp type)
	{
		return R.drawable.bildseite_kopf_pflege_grau;
	}
	
	@Override
	public final int getTargetTimeMinutes()
	{
		// -1 means no target time. BildseiteTaetigkeitActivity returns the same value when its
		// Taetigkeit has no duration.
		return -1;
	}

	@Override
    public final Kunde getKunde()
	{
		return kunde;
	}

	@Override
	public final List<TileType> getItems()
	{
	    // This list sets the candidates and their order. filterTiles then decides which of them
	    // remain for the current state.
	    List<TileType> result = new ArrayList<>();

        result.add(TileType.LEISTUNGEN);
        result.add(TileType.KUNDENINFO);
        result.add(TileType.TERMINE);
        result.add(TileType.PFLEGEBERICHT);
        result.add(TileType.BERATUNG_PROPHYLAXE);
        result.add(TileType.SIS);
        result.add(TileType.MASSNAHMENPLANUNG);
        result.add(TileType.WUNDDOKU);
        result.add(TileType.VITALWERTE);
        result.add(TileType.WAWI_BESTELLUNG);
        result.add(TileType.WAWI_LOGISTIKER_BESTELLUNG);
        result.add(TileType.MEDIPLAN);

        TileType.TileInfo tileInfo = TileType.TileInfo.FACTORY.fromActivity(this);
        TileFilter tileFilter = TileFilter.INSTANCE;
        return tileFilter.filterTiles(result, tileInfo);
    }

	@Override
	protected final void onCreateContent(Bundle savedInstanceState)
	{
		Bundle b = getIntent().getExtras();
		
		// The assignment inside the condition stores the Kunde as a side effect. When extras or
		// the Kunde are missing, finish() only schedules the close, so super.onCreateContent below
		// still runs.
		if (b == null || (kunde = b.getParcelable(EXTRA_KUNDE)) == null)
			finish();
		
		super.onCreateContent(savedInstanceState);
	}

    @Override
    protected final void addInitialContent()
    {
        // Always opens the Bildseite directly. There is no begin fragment or interruption path,
        // unlike the Taetigkeit variant.
        openBildseite(-1);
    }

    @Override
	public final TaetigkeitsTyp getActivityType() { return TaetigkeitsTyp.KEIN_TYP; }

	@Override
	public final boolean hasOverlay() {
		return false;
	}

	@Override
	public final boolean isPaused() { return false; }
	
	@Override
	public final String getScreenName() { return "BildseiteKundenakteActivity"; }
}

/*
 * Runs the Bildseite for one Taetigkeit. It works out which Taetigkeit to show from saved state or
 * intent extras, then picks one of three starts: a begin fragment, a pushed Bildseite, or the
 * plain Bildseite. It also swaps in the fragments for changing or ending the Taetigkeit.
 * onCreateContent sets the taetigkeit field through initTaetigkeit before super.onCreateContent
 * runs, and most other methods dereference that field. "Paused" means the shown tid equals the one
 * stored in the core settings, and this drives the title, header height, overlay, saved state and
 * whether ending is allowed.
 */
package de.norlania.f3.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.CinHelper;
import app.helpers.TaetigkeitDialogs;
import app.log.Logger;
import app.ticker.ClockTicker;
import app.util.Assertions;

import androidx.core.util.Pair;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.AbstractTaetigkeitBeendenFragment;
import de.norlania.f3.fragments.BildseiteInhaltDesktopFragment;
import de.norlania.f3.fragments.HeaderImageOkDoneBarFragment;
import de.norlania.f3.fragments.TaetigkeitBeendenBegruendungsFragment;
import de.norlania.f3.fragments.TaetigkeitBeginnFragment;
import de.norlania.f3.fragments.TaetigkeitWechselnFragment;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.tiles.TileFilter;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.f3.models.views.LeistungenHelper;

import java.util.List;

/**
 * Activity beinhaltet das Fragment für eine Tätigkeit, bietet die Ansicht zum Wechseln der Beschäftigung an
 * und enthält gleichzeitig einen Desktop mit den Modulen der Tätigkeit.
 */
public class BildseiteTaetigkeitActivity extends BildseiteActivity implements BildseiteInhaltDesktopFragment.TaetigkeitCallbacks, BadgeTaetigkeitSource, TaetigkeitsIdProvider
{
	protected Taetigkeit  taetigkeit;

	/**
	 * Set by loadTaetigkeit and restored from saved state. Once it is true, isValidForStart no
	 * longer rejects a begin request for a Taetigkeit that is flagged as running.
	 */
	private boolean beginnFinished = false;

    /**
     * Null is rejected, and an intent carrying EXTRA_UNTERBROCHENE_TID is always accepted.
     * Otherwise a begin request is rejected when the planned Taetigkeit already counts as running.
     * Example: EXTRA_BEGINNEN true, beginnFinished false and istLaufendeTätigkeit true give false,
     * while the same inputs with beginnFinished true give true.
     */
    private boolean isValidForStart(Taetigkeit taetigkeit) {
        if (taetigkeit == null) {
            return false;
        }
        Bundle bundle = getIntent().getExtras();
        boolean isBeginning = bundle != null
                && bundle.getBoolean("EXTRA_BEGINNEN") && !beginnFinished;
        boolean processInterruption = bundle != null && bundle.getParcelable("EXTRA_UNTERBROCHENE_TID") != null;
        if (processInterruption) {
            return true;
        }
        GeplanteTaetigkeit geplanteTaetigkeit;
        if (taetigkeit instanceof GeplanteTaetigkeit) {
            geplanteTaetigkeit = (GeplanteTaetigkeit) taetigkeit;
        }
        else {
            // A Taetigkeit that is not planned is looked up in the order by tid, to reach its
            // running flag.
            geplanteTaetigkeit = NorlaniaApp.getInstance().getCore().getOrder().tätigkeit(taetigkeit.tid);
        }
        boolean flaggedAsAlreadyStarted = geplanteTaetigkeit.istLaufendeTätigkeit();
        if (isBeginning && flaggedAsAlreadyStarted)
        {
            return false;
        }
        return true;
    }

	private void closeWithZoom()
	{
		finish();
		// Called after finish so that the zoom replaces the default closing transition; 0 means no
		// enter animation.
		overridePendingTransition(0, R.anim.zoom_bilderseite_zu_strasse);
	}

	/**
	 * Searches the current order first. If the tid is not there, it searches the interruptions
	 * listed for the intent's interrupted tid and returns the Taetigkeit of the one whose tid
	 * matches. Returns null when neither source has it.
	 */
	private Taetigkeit findTaetigkeit(TaetigkeitsId tid)
	{
		Dienstauftrag order = NorlaniaApp.getInstance().getCore().getOrder();
	    if (order.enthältTätigkeitsId(tid)) {
	        return order.tätigkeit(tid);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("EXTRA_UNTERBROCHENE_TID"))
        {
            TaetigkeitsId tId = bundle.getParcelable("EXTRA_UNTERBROCHENE_TID");
            List<Unterbrechung> unterbrechungen = NorlaniaApp.getInstance().getCore().getMessageFactory().listUnterbrechungen(tId);
            for (Unterbrechung u : unterbrechungen)
            {
                if (u.tätigkeit().tid.equals(tid))
                {
                    return u.tätigkeit();
                }
            }
        }
		return null;
	}

	@Override
	public final boolean isTaetigkeitLaufend()
	{
		return isPaused();
	}

	/**
	 * For a WG with the core ready, any unfinished interruption gives false. Any tile that is not
	 * done gives false. Otherwise the result is true when not active, or when
	 * ZEIT_FÜR_KUNDEN is done.
	 */
	@Override
	public final boolean isZeitFuerKundeAktiv()
	{
        if (getTaetigkeit().istWg() && NorlaniaApp.getInstance().isCoreInitialized())
		{
			List<Unterbrechung> unprocessed = NorlaniaApp.getInstance().getCore().getMessageFactory().listUnterbrechungen(getTaetigkeitsId());
			for (Unterbrechung u : unprocessed)
				if (!u.istErledigt())
					return false;
		}
		// getItems is already filtered, so only tiles shown on the desktop decide the result.
		for (TileType tileType : getItems())
			if(!tileType.isDone(taetigkeit))
				return false;
		
		return !isActive() || (TileType.ZEIT_FÜR_KUNDEN.isDone(getTaetigkeit()));
	}

	/**
	 * Resolution order: a tid in saved state wins and is resolved through findTaetigkeit.
	 * Otherwise the intent's EXTRA_TÄTIGKEIT is used. A planned one triggers createUnterbrechungen
	 * when the core is ready, and any other is wrapped in a GeplanteTaetigkeit. EXTRA_TID is
	 * looked up only when no Taetigkeit extra exists.
	 */
	private void initTaetigkeit(Bundle bundle)
	{
		Taetigkeit taetigkeit = null;
		TaetigkeitsId tid = null;

		final Bundle intentBundle = getIntent().getExtras();

		if (bundle != null && bundle.containsKey(BildseiteTaetigkeitActivity.EXTRA_TID))
		{
			tid = bundle.getParcelable(BildseiteTaetigkeitActivity.EXTRA_TID);
			Assertions.assertNotNull(tid, "BildseiteTaetigkeitActivity.tätigkeitInitialisieren: tid aus saved instance state must not be NULL");
			taetigkeit = findTaetigkeit(tid);
		}
		else if (intentBundle != null)
		{
			taetigkeit = intentBundle.getParcelable("EXTRA_TÄTIGKEIT");
			tid = intentBundle.getParcelable(BildseiteTaetigkeitActivity.EXTRA_TID);

			if (taetigkeit instanceof GeplanteTaetigkeit)
            {
                if (NorlaniaApp.getInstance().isCoreInitialized()) {
                    NorlaniaApp.getInstance().getCore().createUnterbrechungen(taetigkeit);
                }
            }
			else if (taetigkeit != null)
				taetigkeit = new GeplanteTaetigkeit(taetigkeit);
			else if (tid != null)
				taetigkeit = findTaetigkeit(tid);
		}

		// On failure the activity finishes, but the field is still assigned below and the caller
		// goes on into super.onCreateContent.
		if (!isValidForStart(taetigkeit)) {
            Logger.getLogger().error(7, "BildseiteTaetigkeitActivity.tätigkeitInitialisieren", "Ungültige Tätigkeit: "+taetigkeit);
            finish();
        }

		this.taetigkeit = taetigkeit;
	}

	@Override
    protected final Pair<String, String> getTitleAndSubtitle()
	{
		NorlaniaSimpleStorage storage = new NorlaniaSimpleStorage(this);

		// When the storage flags a saved action bar, the title is the generic save string and the
		// subtitle is null, whatever the Taetigkeit.
		if (storage.isActionBarSaved())
		{
			String title = getString(R.string.allgemein_speichern);
			return new Pair<>(title, null);
		}

		String title;
		// When paused, the title is the employee's formatted name, wrapped in the bei or beim
		// format for Versorgung or WG. Otherwise it is the look-up title with the same format
		// appended, using an empty argument. Other types keep the plain text.
		if (isPaused())
		{
			title = CinHelper.formatName(NorlaniaApp.getInstance().getCore().getEmployee());
			if (taetigkeit.istVersorgung())
			{
				title = getString(R.string.toolbar_bei_titel, title);
			}
			else if (taetigkeit.istWg())
			{
				title = getString(R.string.toolbar_beim_titel, title);
			}
		}
		else
		{
			title = getString(R.string.toolbar_nachschauen_titel);
			if (taetigkeit.istVersorgung())
			{
				title += (getString(R.string.toolbar_bei_titel, ""));
			}
			else if (taetigkeit.istWg())
			{
				title += (getString(R.string.toolbar_beim_titel, ""));
			}

		}
		String subtitle = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit);
		return new Pair<>(title, subtitle);
	}

    @Override
    public float getHeaderHeight() {
        // Only a paused Taetigkeit gets the small desktop header; otherwise the height is 0.
        return isPaused() ? getResources().getDimension(R.dimen.desktop_header_height_small) : 0f;
    }

	@Override
	public final String getScreenName() { return "BildseiteTaetigkeitActivity"; }

	@Override
	public final int getTargetTimeMinutes()
	{
		// Example: with hatDauer true and dauer 30 the result is 30. Without a duration it is -1.
		return taetigkeit.hatDauer() ? taetigkeit.dauer : -1;
	}
	
	@Override
	public List<TileType> getItems()
	{
        TileFilter tiles = TileFilter.INSTANCE;

        // The candidate tiles depend on the Taetigkeit type. filterTiles then narrows them by the
        // activity's display state.
        List<TileType> tileTypes = tiles.tilesForType(getActivityType());

        TileType.TileInfo displayState = TileType.TileInfo.FACTORY.fromActivity(this);

		return tiles.filterTiles(tileTypes, displayState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // The tid is saved only while paused, so only then does initTaetigkeit rebuild from saved
        // state. Otherwise it falls back to the intent extras.
        if (taetigkeit != null && isPaused()) {
            Logger.getLogger().verbose(7, "BildseiteTaetigkeitActivity.onSaveInstanceState", "Speichere "+ taetigkeit.tid);
            outState.putParcelable(BildseiteTaetigkeitActivity.EXTRA_TID, taetigkeit.tid);
        }
        outState.putBoolean(EXTRA_BEGIN_ABGESCHLOSSEN, beginnFinished);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onCreateContent(Bundle savedInstanceState)
	{
        // Must be restored before initTaetigkeit, because isValidForStart reads beginnFinished.
        if (savedInstanceState != null) {
            beginnFinished = savedInstanceState.getBoolean(EXTRA_BEGIN_ABGESCHLOSSEN);
        }
		initTaetigkeit(savedInstanceState);
		super.onCreateContent(savedInstanceState);
	}

	@Override
	protected final void addInitialContent()
	{
		Bundle bundle = getIntent().getExtras();
		// Three paths. With EXTRA_BEGINNEN and EXTRA_TÄTIGKEIT, the begin fragment is added. For a
		// non-WG Tätigkeit with a message-factory entry, the Bildseite fragment is pushed.
		// Otherwise openBildseite(-1) is called.
		final boolean isBeginning = bundle != null && bundle.getBoolean("EXTRA_BEGINNEN");

        // The begin fragment needs both the EXTRA_TÄTIGKEIT key and EXTRA_BEGINNEN set to true.
        boolean addFragment = (bundle != null && bundle.containsKey("EXTRA_TÄTIGKEIT") && isBeginning);

		if (addFragment) {
			long startTime = bundle.getLong("EXTRA_START_TIME");
			// The fragment gets the Taetigkeit straight from the intent extra, not the resolved
			// field, which wraps a non-planned extra in a GeplanteTaetigkeit.
			Taetigkeit taetigkeit = bundle.getParcelable("EXTRA_TÄTIGKEIT");
            TaetigkeitBeginnFragment fragment = TaetigkeitBeginnFragment.newInstance(headerImageIdFor(getActivityType()), startTime, taetigkeit);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "BildseiteRahmenFragment")
                    .commit();
		}
        else if (NorlaniaApp.getInstance().getCore().getMessageFactory().findUnterbrechungByTaetigkeit(taetigkeit.tid) != null && !getTaetigkeit().istWg()) {
            pushBildseiteFragment(-1, true);
		}
		else {
            openBildseite(-1);
        }
	}

	@Override
	public final TaetigkeitsTyp getActivityType()
	{
		return taetigkeit.ttyp;
	}

	@Override
	public final Taetigkeit getTaetigkeit()
	{
		return taetigkeit;
	}
	
	@Override
	public final boolean hasOverlay()
	{
        if (isPaused() && ((TaetigkeitsTyp.BUERO == taetigkeit.ttyp) || TaetigkeitsTyp.SONSTIGE_ZEIT == taetigkeit.ttyp)) {
        	return NorlaniaApp.getInstance().getCore().getCatalogs().subtypenkatalog(taetigkeit.ttyp).length > 0;
        }
 		return false;

	}

	/**
	 * Liefert den Endzeitpunkt aus dem Fragment zum Beenden der Tätigkeit. Ist dieses nicht vorhanden,
	 * wird die aktuelle Zeit geliefert.
	 */
	public final long getEndTime() {
        // Outside beta builds the end time is always now. Only beta builds read it from the end
        // fragment nested as a child of the fragment tagged BildseiteRahmenFragment.
        if (!NorlaniaApp.isBetaBuild()) {
            return System.currentTimeMillis();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("BildseiteRahmenFragment");
        if (fragment != null) {
            Fragment fragmentChild = fragment.getChildFragmentManager().findFragmentByTag("AbstractBildseiteInhaltTaetigkeitBeendenFragment");
            if (fragmentChild instanceof AbstractTaetigkeitBeendenFragment)
            {
                return ((AbstractTaetigkeitBeendenFragment)fragmentChild).berechneZeitpunkt();
            }
        }
        return System.currentTimeMillis();
    }

	public boolean isInterruption()
	{
		Bundle bundle = getIntent().getExtras();
		return bundle != null && bundle.getParcelable("EXTRA_UNTERBROCHENE_TID") != null;
	}

	@Override
	public final boolean isActive ()
	{
		// Always active for WG. BUERO is active only when the careInOffice setting is true.
		return (Config.getBooleanWithDefault(AppSettings.careInOffice) && getActivityType() == TaetigkeitsTyp.BUERO) || getActivityType() == TaetigkeitsTyp.WG;
	}

	/**
	 * Switches to a Taetigkeit from the order. It restarts the clock ticker at the core's last
	 * booking time and opens the Bildseite unless unavailable. It then clears stored nursing
	 * reports, marks planned Leistungen done in beta builds, and marks the begin finished.
	 */
	public final void loadTaetigkeit (TaetigkeitsId tid)
	{
		SessionService core = NorlaniaApp.getInstance().getCore();
		taetigkeit = core.getOrder().tätigkeit(tid);
		final long startTime = core.getSettings().getLetzteBuchung();
		trackingSession = new ClockTicker(startTime);
		if(!isUnavailable())
			openBildseite(0);
		new NorlaniaSimpleStorage(getApplicationContext()).clearNursingReports();
		if (NorlaniaApp.isBetaBuild()) {
            LeistungenHelper.markPlannedDone(getTaetigkeit());
        }
		beginnFinished = true;
	}

	@Override
	public final boolean isPaused()
    {
        // Returns false with no Taetigkeit or when the core is not ready, so it can be called
        // before initialization.
        return taetigkeit != null && NorlaniaApp.getInstance().isCoreInitialized() && taetigkeit.tid.equals(NorlaniaApp.getInstance().getCore().getSettings().getTaetigkeitsId());
	}

	public final void showChangingFragment ()
	{
		if(isUnavailable())
			return;

        blockUserInput(true);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				   .setCustomAnimations(R.anim.fade_in, 0);

        // Stored on the back stack under its TAG, so back returns to the previous content.
        FragmentTransaction nextTransaction = transaction.replace(R.id.container, new TaetigkeitWechselnFragment(),
				TaetigkeitWechselnFragment.TAG).addToBackStack(TaetigkeitWechselnFragment.TAG);
        nextTransaction.commit();
	}

	@Override
	public final void setTaetigkeitStatus(AbstractTaetigkeitBeendenFragment.BeendenGrund grund, boolean extendedMode)
	{
		// Only the running Taetigkeit can be ended; for any other the activity just closes.
		if (!isPaused())
		{
			finish();
			return;
		}

		blockUserInput(true);
		FragmentTransaction transaction;
        // KEINE without extended mode shows the end dialog, which closes with the zoom through the
        // callback. With extended mode, an OK/done bar replaces the content under the
        // BildseiteRahmenFragment tag. Any other reason shows the justification fragment, flagged
        // when the reason is LEISTUNGSABWEICHUNG.
        if (grund == AbstractTaetigkeitBeendenFragment.BeendenGrund.KEINE)
        {
            if (!extendedMode) {
                GeplanteTaetigkeit tätigkeit = (GeplanteTaetigkeit)taetigkeit;
                TaetigkeitDialogs.showBeendenDialog(getSessionHelper(), tätigkeit, getEndTime(), this::closeWithZoom);
                return;
            }
            HeaderImageOkDoneBarFragment headerImageOkDoneBarFragment = HeaderImageOkDoneBarFragment.newInstance(
                    getHeaderImageId(getActivityType(), true));
            transaction = getSupportFragmentManager().beginTransaction()
                  .replace(R.id.container, headerImageOkDoneBarFragment,
                          "BildseiteRahmenFragment")
                  .addToBackStack("BildseiteRahmenFragment");
        }
        else
        {
            boolean leistungsabweichung = grund == AbstractTaetigkeitBeendenFragment.BeendenGrund.LEISTUNGSABWEICHUNG;

            transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TaetigkeitBeendenBegruendungsFragment.newInstance(leistungsabweichung)).addToBackStack(TaetigkeitBeendenBegruendungsFragment.TAG);
        }

		transaction.commit();

	}

    @Override
    public final TaetigkeitsId getTaetigkeitsId() {
        return taetigkeit.tid;
    }

	/**
	 * Key for the tid in both intent extras and saved instance state.
	 */
	public static final String EXTRA_TID = "EXTRA_TID";

    private static final String EXTRA_BEGIN_ABGESCHLOSSEN = "EXTRA_BEGINN_ABGESCHLOSSEN";
}

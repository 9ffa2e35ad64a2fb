/*
 * Shows a searchable list of foreign services, taken first from the fragment arguments and later
 * reloaded one area at a time through a loader that a subclass supplies. onCreate reads an
 * optional area id and an optional preloaded list; a present list is shown at once and makes
 * isDataLoaded report true. reloadData either loads the single given area or walks a copy of the
 * argument list of areas. The subclass has to pass each result back to onDiensteGeladen, which
 * uses the content type to decide whether the result replaces the list or is appended under a
 * heading before the next area is requested.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.state.app.AppTask;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.cupboard.Bereich;

import app.log.Logger;
import app.util.ValueUtils;

import java.util.ArrayList;

public abstract class AbstractDienstListeMitSucheFragment extends ListeMitSucheFragment<ForeignService> {

    /**
     * When set, reloads fetch only this area and ignore the area list in the arguments.
     */
    private String bereichsId;
    /**
     * Backs isDataLoaded; it turns true only when a service list was actually shown or an
     * other-areas result arrived.
     */
    private boolean eingangsDatenVorhanden = false;

    public AbstractDienstListeMitSucheFragment( AppTask appTask ) {
        super( appTask );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        bereichsId = args.getString( "ARG_BEREICHS_ID_KEY" );
        ArrayList<ForeignService> dienste = args.getParcelableArrayList( "ARG_DATEN_KEY" );
        ElementType elementType = getElementType();
        ContentType contentType = getContentType();
        // A missing "ARG_DATEN_KEY" list leaves the list untouched and the flag false, so
        // isDataLoaded reports that nothing is loaded yet.
        zeigeDienste( dienste, elementType, contentType );
    }
    
    protected final void zeigeDienste( ArrayList<ForeignService> dienste, ElementType elementType, ContentType contentType ) {
        if ( dienste != null ) {
            eingangsDatenVorhanden = true;
            ArrayList<SearchResultItem> items = SearchResultItem.buildItems( dienste, elementType, contentType, getContext(), this );
            // The single-result cases in onDiensteGeladen use the same flag pair, while the
            // other-areas case passes true together with a completion flag.
            setData( items, false, true );
        }
        else {
            eingangsDatenVorhanden = false;
        }
    }

    @Override
    protected final boolean isDataLoaded() {
        return eingangsDatenVorhanden;
    }
    
    @Override
    protected final void reloadData() {
        if ( bereichsId != null ) {
            ladeBereich( bereichsId, null );
        }
        else {
            ArrayList<Bereich> bereiche = getArguments().getParcelableArrayList( "ARG_ZU_LADENDE_BEREICHE_KEY" );
            // The list is copied so that the removals in onDiensteGeladen work on a private list
            // rather than on the one held by the arguments.
            ladeErstenBereich( bereiche != null ? new ArrayList<Bereich>( bereiche ) : null );
        }
    }

    /**
     * The list given here is the one onDiensteGeladen shrinks, so a walk over several areas
     * continues only if the implementation hands that same list back.
     */
    protected abstract void ladeBereich(String bereichsId, ArrayList<Bereich> zuLadendeBereiche);

    private void ladeErstenBereich(ArrayList<Bereich> bereiche ) {
        // A null or empty list simply ends the walk.
        if ( bereiche != null && bereiche.size() > 0 ) {
            Bereich erster = bereiche.get(0);
            ladeBereich( erster.id, bereiche );
        }
    }

    protected final void onDiensteGeladen(ActivationResult ergebnis, ArrayList<Bereich> zuLadendeBereiche) {
        boolean imMomentGeladen = true;

        ArrayList<ForeignService> dienste = ergebnis.getEntries();
        switch (getContentType()) {
        case EINSATZ_ÜBERNEHMEN_A_BIS_Z:
        case DIENSTE_ÜBERNEHMEN_TAUSCHEN_A_BIS_Z:
            // A null entry list leaves isDataLoaded false after the shared code below runs.
            imMomentGeladen = dienste != null;
            break;
        case EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH:
        case DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH:
            // Only the own-area case passes the result title to addTitle.
            addTitle( ergebnis.getTitle() );
            imMomentGeladen = dienste != null;
            break;
        case EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE:
        case DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE:
            eingangsDatenVorhanden = true;
            ArrayList<SearchResultItem> itemListe = new ArrayList<>();
            // An area with no entries adds nothing, not even its heading; a null or empty title
            // drops only the heading.
            if ( ergebnis.getEntries() != null && ergebnis.getEntries().size() > 0 )
            {
                String titel = ergebnis.getTitle();
                if ( ValueUtils.nullIfEmpty( titel ) != null ) {
                    SearchResultItem überschrift = new SearchResultItem( titel, null, ElementType.ÜBERSCHRIFT, getContentType(), null, titel, null );
                    itemListe.add( überschrift );
                }
                ArrayList<SearchResultItem> items = SearchResultItem.buildItems( ergebnis.getEntries(), getElementType(), getContentType(), getContext(), this );
                itemListe.addAll( items );
            }
            if ( zuLadendeBereiche != null ) {
                // The head of the list is the area that just answered, so it is removed before the
                // next load; e.g. [A,B,C] becomes [B,C] after A, and completion is false until C's
                // result leaves the list empty.
                zuLadendeBereiche.remove(0);
            }
            boolean allesGeladen = zuLadendeBereiche == null || zuLadendeBereiche.isEmpty();
            setData( itemListe, true, allesGeladen );

            // Requests the next area, and the return skips the replace-all code below.
            ladeErstenBereich( zuLadendeBereiche );
            return;

        default:
            // Unknown content types are logged, and neither the list nor the flag changes.
            Logger.getLogger().warn( 7, "AbstractFremderDienstListeMitSucheFragment.diensteGeladen", "Fragment has wrong m_listenInhaltTyp" );
            return;
        }

        eingangsDatenVorhanden = imMomentGeladen;

        // The A-to-Z and own-area cases replace the whole list with this result.
        ArrayList<SearchResultItem> items = SearchResultItem.buildItems( dienste, getElementType(), getContentType(), getContext(), this );
        setData( items, false, true );
    }

}

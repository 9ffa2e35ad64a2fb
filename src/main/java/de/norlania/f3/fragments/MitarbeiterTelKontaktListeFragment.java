/*
 * Shows phone contacts of colleagues as a searchable list, filled in one of three ways. The
 * contacts can be passed in the arguments and shown from onCreate. A single area id can be loaded
 * through the presenter. A list of areas can be loaded one after another, where each answer
 * appends a headline and its contacts and then starts the next request. listLoaded holds the
 * result reported by isDataLoaded. Item actions open the telephony submenu or dial the contact.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.PhoneContactList;

import app.helpers.ListConfig;
import app.core.ChangeListener;
import app.log.Logger;
import app.util.ValueUtils;

import java.util.ArrayList;

/**
 * Zeigt Telefonkontakte in einer Liste an
 * und ermöglicht das Suchen/Anrufen über ein Extramenü
 */
public class MitarbeiterTelKontaktListeFragment
    extends ListeMitSucheFragment<PhoneContact> {

    @Override
    public final String getScreenName() {
        return "MitarbeiterTelKontaktListeMitSucheFragment";
    }

    /**
     * Read from the arguments in onCreate. When it is set, reloadData loads just this area; when
     * it is null, reloadData loads the area chain.
     */
    private String bereichsId;
    /**
     * Set from whether contacts arrived, and returned by isDataLoaded.
     */
    private boolean listLoaded = false;


    public MitarbeiterTelKontaktListeFragment() {
        super(AppTask.KEIN_TASK);
    }


    /**
     * Handles one presenter answer. For the other-areas type the answered area is removed from the
     * head of the remaining list and the next one is requested.
     */
    private void onBereicheLoaded(PhoneContactList entry, ArrayList<Bereich> bereiche) {

        final ArrayList<PhoneContact> kontakte = entry.getEntries();

        boolean atLeastOneLoaded = false;

        switch (getContentType()) {
            case KOLLEGEN_IM_DIENST_EIGENER_BEREICH:
                addTitle(entry.getTitle());
                // A null contact list leaves listLoaded false, but setData below still runs with
                // what buildItems returns for it.
                listLoaded = (kontakte != null);
                break;

            case KOLLEGEN_IM_DIENST_A_BIS_Z:
                listLoaded = (kontakte != null);
                break;

            case KOLLEGEN_IM_DIENST_ANDERE_BEREICHE:
                // In the chain the list counts as loaded from the first answer on, even if that
                // answer had no contacts.
                listLoaded = true;

                final ArrayList<SearchResultItem> itemsToShow = new ArrayList<>();

                if ((kontakte != null) && (kontakte.size() > 0)) {
                    // Z.B. "Disponenten"
                    String headline = entry.getTitle();

                    // The headline row is added only when there are contacts and the title is not
                    // empty.
                    if (ValueUtils.nullIfEmpty(headline) != null) {
                        itemsToShow.add(new SearchResultItem<>(
                            headline, null, ElementType.ÜBERSCHRIFT, getContentType(),
                            null, headline, null));
                    }

                    itemsToShow.addAll(SearchResultItem.buildItems(
                        kontakte, getElementType(), getContentType(), getContext(), this));
                }

                if (bereiche != null) {
                    // Index 0 is the area that just answered, because loadFirstBereich always
                    // requests get(0). With [A, B, C], the answer for A leaves [B, C].
                    bereiche.remove(0);
                }

                //noinspection RedundantIfStatement
                if ((bereiche == null) || bereiche.isEmpty()) {
                    atLeastOneLoaded = true;
                } else {
                    atLeastOneLoaded = false;
                }

                setData(itemsToShow, true, atLeastOneLoaded);
                // Requests the next area, or does nothing once the list is empty, which ends the
                // chain.
                loadFirstBereich(bereiche);

                // Returns early because the chain's items were already appended above.
                return;
            default:
                Logger.getLogger().warn(
                    7, "MitarbeiterTelKontaktListeMitSucheFragment.kontakteGeladen",
                    "Fragment has wrong m_listenInhaltTyp"
                );
                // Returns without calling setData, so an unexpected content type leaves the shown
                // items and listLoaded unchanged.
                return;
        }

        final ArrayList<SearchResultItem> itemsToShow = SearchResultItem.buildItems(
            kontakte, getElementType(), getContentType(), getContext(), this);

        // The non-chain types replace the shown items (false) with the full result (true).
        setData(itemsToShow, false, true);
    }


    private void loadBereich(
        String bereichsId, final ArrayList<Bereich> verbleibendeBereiche
    ) {

        // Each answer goes to onBereicheLoaded together with the same remaining list, which that
        // method then shortens in place.
        getPresenter().loadMitarbeiterTkListe(bereichsId, new ChangeListener() {
            @Override
            public void onResult(PhoneContactList entry) {
                onBereicheLoaded(entry, verbleibendeBereiche);
            }


            @Override
            public void onChanged() {
                // Passes no items to setData when the presenter reports a change instead of a
                // result.
                setData(null, false, true);
            }
        });
    }


    private void loadFirstBereich(ArrayList<Bereich> bereiche) {
        if ((bereiche != null) && (bereiche.size() > 0)) {
            // The remaining list itself is passed on, so onBereicheLoaded can remove the head that
            // was requested here.
            loadBereich(bereiche.get(0).id, bereiche);
        }
    }


    /**
     * Stores both the area id and the data. onCreate shows the data at once, and later reloads
     * fetch only this area.
     */
    public static final MitarbeiterTelKontaktListeFragment newInstanceWithDaten(
        final ListConfig config, String bereichsId, ArrayList<PhoneContact> daten) {

        final MitarbeiterTelKontaktListeFragment f = new MitarbeiterTelKontaktListeFragment();

        final Bundle args = config.toBundle();
        args.putString("ARG_BEREICHS_ID_KEY", bereichsId);
        args.putParcelableArrayList("ARG_DATEN_KEY", daten);

        f.setArguments(args);
        f.applyState(config);
        return f;
    }

    
    /**
     * Stores no area id, so reloadData always starts the area chain from these areas.
     */
    public static final MitarbeiterTelKontaktListeFragment newInstanceWithBereiche(
        final ListConfig config, final ArrayList<Bereich> bereiche) {

        final MitarbeiterTelKontaktListeFragment f = new MitarbeiterTelKontaktListeFragment();

        final Bundle args = config.toBundle();
        args.putParcelableArrayList("ARG_ZU_LADENDE_BEREICHE_KEY", bereiche);

        f.setArguments(args);
        f.applyState(config);
        return f;
    }


    @Override
    protected final String getEmptyText() {
        if (getContentType() == ContentType.KOLLEGEN_IM_DIENST_ANDERE_BEREICHE) {
            return getString(R.string.allgemein_keine_bereiche_vorhanden);
        } else {
            return getString(R.string.allgemein_keine_kollegen_vorhanden);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Needs arguments from one of the factories, because getArguments is read without a null
        // check.
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        bereichsId = args.getString("ARG_BEREICHS_ID_KEY");
        // With newInstanceWithBereiche there is no data key, so setListItems gets null and
        // listLoaded stays false until the chain answers.
        setListItems(args.getParcelableArrayList("ARG_DATEN_KEY"),
            getElementType(), getContentType()
        );
    }


    @Override
    protected final boolean isDataLoaded() {
        return listLoaded;
    }


    @Override
    protected final void reloadData() {
        if (bereichsId == null) {
            final ArrayList<Bereich> bereiche =
                getArguments().getParcelableArrayList("ARG_ZU_LADENDE_BEREICHE_KEY");
            // The chain starts again at the first Bereich and appends, so rows of an earlier run go first.
            if (getItems() != null) {
                setData(new ArrayList<SearchResultItem>(), false, false);
            }
            // The chain removes areas from the list it is given, so it works on a copy and the
            // list returned from the arguments is not shortened between reloads.
            loadFirstBereich((bereiche != null) ? new ArrayList<>(bereiche) : null);
        } else {
            // With null remaining areas, even an other-areas answer marks itself final and starts
            // no further request.
            loadBereich(bereichsId, null);
        }
    }


    @Override
    public final void onItemAction(
        ActionType actionType, SearchResultItem<PhoneContact> searchItem, SearchableListAdapter.ViewHolder holder
    ) {
        final PhoneContact telefonKontakt = searchItem.item;

        if (telefonKontakt != null) {
            if (actionType == ActionType.TELEFONIESUBMENÜ) {

                final TelefonieSubmenuFragment submenuFragment = TelefonieSubmenuFragment
                    .newInstance(telefonKontakt);

                final GetabbteListenMitSucheFragment f =
                    (GetabbteListenMitSucheFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag(GetabbteListenMitSucheFragment.TAG);

                // ohne vorhandenes GetabbteListenMitSucheFragment dieses Fragment selbst
                BaseUnbindingScreen atLeastMe = (f != null) ? f : this;

                final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(atLeastMe)
                    .add(R.id.container, submenuFragment, TelefonieSubmenuFragment.TAG)
                    .addToBackStack(TelefonieSubmenuFragment.TAG)
                ;

                transaction.commit();
            } else if (actionType == ActionType.ANRUFEN) {
                String key = telefonKontakt.getLangbezeichner();
                // Dials only when the Langbezeichner is non-null. The contact's other fields are
                // not used for dialling.
                if (key != null) {
                    NorlaniaApp.getInstance().getCore().dial(key);
                }
            }
        }
    }


    /**
     * Zeigt die übergebenen Elemente in der Liste an
     * @param daten Elemente, die in der Liste angezeigt werden sollen
     * @param elementType Typ der Elemente
     * @param contentType Infotyp, der in der Liste gezeigt wird
     */
    protected final void setListItems(
        ArrayList<PhoneContact> daten,
        ElementType elementType, ContentType contentType
    ) {

        // A null list marks the fragment as not loaded and leaves the shown items untouched.
        if (daten != null) {
            listLoaded = true;
            final ArrayList<SearchResultItem> itemsToShow =
                SearchResultItem.buildItems(daten, elementType, contentType, getContext(), this);
            setData(itemsToShow, false, true);
        } else {
            listLoaded = false;
        }
    }
}

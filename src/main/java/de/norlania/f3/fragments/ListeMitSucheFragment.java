/*
 * Shows a list of SearchResultItem rows with an optional search field, letter section headers, a
 * tappable letter side index, title header rows, and loading, error and empty states.
 * Configuration comes from the argument bundle in onCreate or from applyState. onCreateView hides
 * the views and wires the query listeners for the search mode, and onViewCreated creates the
 * adapter and then either starts a load through reloadData or replays the stored rows. Subclasses
 * hand rows in through setData, which calls showItems and then refreshSearchState to rebuild
 * headers, sections and the side index. The items list, the adapter and the searchOpen and
 * viewCreated flags are shared by all of these steps.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.android.ExtensionsKt;
import app.helpers.ListConfig;
import app.helpers.ViewUtils;
import app.util.ValueUtils;

import java.util.ArrayList;

/**
 * Subclasses supply getEmptyText, isDataLoaded and reloadData, and push rows with setData; T is
 * used only for the ItemActionListener contract.
 */
public abstract class ListeMitSucheFragment<T> extends BaseUnbindingScreen implements SearchableListAdapter.ItemActionListener<T> {

    //<editor-fold desc="Layout-Elemente">
    @BindView(R.id.auswahl_liste) protected ListView m_listView;
    @BindView(R.id.suche_eingabefeld_container) protected RelativeLayout m_sucheEingabefeldContainer;
    /**
     * Collapsed placeholder for the search field; tapping it runs onSucheEingabefeldClicked, which
     * expands the SearchView.
     */
    @BindView(R.id.suche_eingabefeld_text) protected RelativeLayout m_sucheEingabefeldText;
    @BindView(R.id.background) protected RelativeLayout m_background;
    @BindView(R.id.suche_eingabefeld_schließen) protected ImageView m_sucheEingabefeldSchliessen;
    @BindView(R.id.suche_eingabefeld) protected SearchView m_sucheEingabefeld;
    @BindView(R.id.warnung_text) protected TextView m_infoTextBox;
    @BindView(R.id.loadingheader_container) protected FrameLayout m_loadingHeaderContainer;
    @BindView(R.id.side_index) protected LinearLayout m_sideIndex;
    //</editor-fold>

    private SearchMode searchMode;

    /**
     * Current rows, including the injected title and letter header rows; this reference is passed
     * to the adapter in showItems and setData, so header insertion and removal act on the list the
     * adapter was given.
     */
    private ArrayList<SearchResultItem> items;

    /**
     * Exists only between onCreateView and onDestroyView; setData, showLoadError and onViewCreated
     * check it for null.
     */
    private LadeDatenAnimationViewgroupHolder loadingHolder;

    private SearchableListAdapter adapter;

    /**
     * Largest height the side index has been measured at; it only grows, so letter sizes are
     * computed from the tallest layout seen.
     */
    private int sideIndexHeight;
    /**
     * searchOpen is set when the search field is expanded and cleared by the close listeners;
     * viewCreated is set in onViewCreated and not reset in this class.
     */
    private boolean searchOpen, fastScrollEnabled, sideIndexEnabled, viewCreated, instantLoad;
    private ContentType contentType;
    private ElementType elementType;
    /**
     * Titles for the header rows placed above the list; null means no title rows.
     */
    private ArrayList<String> titles;
    /**
     * Read only from the bundle; applyState does not set it.
     */
    private int backgroundResId;

    public ListeMitSucheFragment(AppTask appTask) {
        super(appTask);
    }

    /**
     * Title headers are added first, so the list passed in is changed before the adapter sees it;
     * while the adapter is still null, only that change happens.
     */
    private void showItems(
            ArrayList<SearchResultItem> items) {

        addTitleHeaders(items);

        if (adapter != null) {

            // The adapter is attached lazily, on the first call that has rows to show.
            if (m_listView.getAdapter() == null) {
                m_listView.setAdapter(adapter);
            }

            // Cleared before addAll so rows from the previous call are not kept alongside the new
            // ones.
            adapter.clear();

            adapter.setItems(items);
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks titles backwards and inserts each one at index 0, so the final order matches titles;
     * for [A, B] it inserts B first, then A in front of it. An empty item list gets no title rows,
     * and a title already present as a list header is skipped, so repeated calls do not duplicate
     * rows.
     */
    private void addTitleHeaders(
            ArrayList<SearchResultItem> items) {
        if (this.titles != null) {
            for (int i = this.titles.size() - 1; i >= 0; i--) {
                if (!containsTitle(this.titles.get(i), items) && items.size() > 0) {
                    // The check sees the row at index 0 at the time of each insert. For titles [A,
                    // B] with a plain first row and the side index off, B gets LISTENÜBERSCHRIFT,
                    // then A sees B as a list header and gets LISTENÜBERSCHRIFT_KEINE_LINIE.
                    if (items.get(0).options.isListHeader() || items.get(0).options.isHeader() || sideIndexEnabled) {
                        items.add(0, new SearchResultItem(this.titles.get(i),
                                null,
                                ElementType.LISTENÜBERSCHRIFT_KEINE_LINIE,
                                ContentType.ÜBERSCHRIFT,
                                null,
                                this.titles.get(i),
                                null));
                    } else {
                        items.add(0, new SearchResultItem(this.titles.get(i),
                                null,
                                ElementType.LISTENÜBERSCHRIFT,
                                ContentType.ÜBERSCHRIFT,
                                null,
                                this.titles.get(i),
                                null));
                    }
                }
            }
        }
    }

    /**
     * Removes only the letter header rows (isHeader), not the title rows, so buildSectionHeaders
     * can insert them again without stacking a second header per letter.
     */
    private void clearFilteredHeaders() {
        if (items != null) {
            // Matches are collected first and removed afterwards, because removing from items
            // while the for-each loop iterates over it would throw
            // ConcurrentModificationException.
            ArrayList<SearchResultItem> buchstabenÜberschriften = new ArrayList<>();
            for (SearchResultItem item : items) {
                if (item.options.isHeader()) {
                    buchstabenÜberschriften.add(item);
                }
            }
            items.removeAll(buchstabenÜberschriften);
        }

        if (adapter != null) {
            adapter.setSections(null);
        }
    }

    /**
     * Linear scan for the first row that is not a title row and has the given section letter;
     * returns -1 when none matches. It requires items to be non-null.
     */
    private int findSectionIndex(char c) {
        for (int n = 0; n < items.size(); n++)
            if ((!items.get(n).options.isListHeader()) && items.get(n).sectionLetter == c) return n;
        return -1;
    }

    /**
     * Only title header rows count; a null list yields false.
     */
    private boolean containsTitle(String title,
                                  ArrayList<SearchResultItem> items) {
        if (items != null) {
            for (SearchResultItem item : items) {
                if (item.options.isListHeader() && item.title.equals(title)) {
                    return true;
                }
            }
        }
        return false;
    }

    //<editor-fold desc="Sidemenu und Suchelemente">
    private void buildSideIndex() {

        // Dereferences the adapter, so it must run after onViewCreated; with null or empty
        // sections it changes nothing.
        final Character[] sections = adapter.getSections();
        if (sections != null) {
            if (sections.length > 0) {

                // Old letter views are removed so a rebuild does not append a second column of
                // letters.
                m_sideIndex.removeAllViews();

                // Letter size can only be computed once the column has a height, so it is set in a
                // one-shot layout listener that removes itself on its first call.
                m_sideIndex.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        float scale = getResources().getDisplayMetrics().density; //for pixel conversions
                        int indexHeight = m_sideIndex.getHeight();
                        if (indexHeight > sideIndexHeight) {
                            sideIndexHeight = indexHeight;
                        }
                        // Converts a share of the height per letter to dip: 1200 px, 26 letters
                        // and density 3 give 1200 / 26 * 0.8 / 3 ≈ 12.3, cast to 12; 10 letters
                        // give 32, which is capped to 18 below.
                        int targetSize = (int) ((float) sideIndexHeight / sections.length * 0.8f / scale);
                        if (targetSize > 18) {
                            targetSize = 18;
                        }
                        m_sideIndex.removeOnLayoutChangeListener(this);
                        for (int i = 0; i < m_sideIndex.getChildCount(); i++) {
                            ((TextView) m_sideIndex.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize);
                        }
                    }
                });

                // add a TextView for each section
                for (final Character section : sections) {
                    TextView textView = new TextView(m_sideIndex.getContext());
                    // Height 0 with weight 1 splits the column height equally among the letters.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    lp.weight = 1;
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(ContextCompat.getColor(m_sideIndex.getContext(), R.color.white));
                    ExtensionsKt.setTextAppearanceCompat(textView, R.style.Button1Dark);
                    textView.setLayoutParams(lp);
                    textView.setText(section.toString());
                    // The letter is inserted into the localized accessibility text through
                    // String.format.
                    String contentDescription = getString(R.string.side_index_letter_contentDescription);
                    textView.setContentDescription(String.format(contentDescription, section.toString()));
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Taps are ignored while the index is not visible, for example while
                            // the search is open.
                            if (m_sideIndex.getVisibility() == View.VISIBLE) {
                                // The tapped letter is looked up in the adapter's section
                                // positions to get the row to scroll to.
                                m_listView.setSelection((Integer) adapter.getSectionPositions().get(((TextView) v).getText().charAt(0)));
                            }
                        }
                    });

                    m_sideIndex.addView(textView);
                }

                // With the search open the index stays hidden; the close listeners rebuild and
                // show it later.
                if (!searchOpen) {
                    m_sideIndex.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * KEINE only shows the list. SUCHE shows the field and falls through to show the list. FILTER
     * shows the field and leaves the list hidden until a non-empty query arrives.
     */
    private void applySearchVisibility() {
        // searchMode must be set, by onCreate or applyState, before this runs.
        switch (searchMode) {

            case FILTER:
                m_sucheEingabefeldContainer.setVisibility(View.VISIBLE);
                // The visible-password variation combined with the no-suggestions flag asks the
                // keyboard not to offer word suggestions while the text stays readable.
                m_sucheEingabefeld.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case SUCHE:
                m_sucheEingabefeldContainer.setVisibility(View.VISIBLE);
                m_sucheEingabefeld.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // falls through: the list is shown right away
            default:
                m_listView.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Collects the distinct section letters in first-appearance order, taking only '+' and A–Z.
     * Headers are inserted only when there are at least two letters. With a single letter no
     * header is added, the sections stay cleared, and buildSideIndex does nothing.
     */
    private void buildSectionHeaders() {
        if (items != null) {
            final ArrayList<Character> mainSections = new ArrayList<>();
            for (SearchResultItem section : items) {
                if (!section.options.isListHeader() && "+ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(
                        String.valueOf(section.sectionLetter)) && !mainSections.contains(section.sectionLetter)) {
                    mainSections.add(section.sectionLetter);
                }
            }

            if (mainSections.size() > 1) {
                for (char letter : mainSections) {
                    // The index is looked up again after each insert, so earlier headers shift it
                    // correctly: [A1, A2, B1] becomes [hA, A1, A2, B1], and then B is found at 3,
                    // giving [hA, A1, A2, hB, B1].
                    int index = findSectionIndex(letter);
                    if (index != -1) {
                        // The '+' group gets an invisible header with an empty title, so it has a
                        // section position but no visible letter.
                        boolean showLetter = letter != '+';
                        items.add(index, new SearchResultItem(String.valueOf(showLetter ? letter : ""),
                                null,
                                showLetter ? ElementType.ÜBERSCHRIFT : ElementType.ÜBERSCHRIFT_UNSICHTBAR,
                                ContentType.ÜBERSCHRIFT,
                                null,
                                String.valueOf(letter),
                                null));
                    }
                }

                // Pushes the rows, now containing the headers, to the adapter; containsTitle keeps
                // the title rows from being added again.
                showItems(items);

                if (adapter != null) {
                    adapter.setSections(mainSections);
                }

            }
        }
    }

    /**
     * The info text replaces the loading header.
     */
    private void showInfoText(String text) {
        m_loadingHeaderContainer.setVisibility(View.GONE);
        m_infoTextBox.setText(text);
        m_infoTextBox.setVisibility(View.VISIBLE);
    }
    //</editor-fold>

    final void refreshSearchState() {
        // Views and adapter exist only after onViewCreated, so earlier calls are ignored.
        if (!viewCreated) {
            return;
        }

        applySearchVisibility();
        if (sideIndexEnabled) {
            // Clearing before rebuilding keeps exactly one header per letter across repeated
            // refreshes.
            clearFilteredHeaders();
            buildSectionHeaders();
        }

        // If the search was open, clicking the placeholder expands it again, and the current query
        // is reapplied to the fresh rows so the filtered view survives a data update.
        if (m_sucheEingabefeldText != null && searchOpen) {
            m_sucheEingabefeldText.performClick();

            String query = m_sucheEingabefeld.getQuery().toString();
            if (ValueUtils.nullIfEmpty(query) != null) {
                adapter.getFilter().filter(query);
            }
        }

        else if (sideIndexEnabled) {
            // The side index is rebuilt only while the search is closed, because an open search
            // hides it.
            buildSideIndex();
        }
    }

    final void addTitle(String title) {
        // Empty or null titles and duplicates are ignored; a new title shows up only at the next
        // showItems.
        if (titles == null) {
            titles = new ArrayList<>();
        }
        if (ValueUtils.nullIfEmpty(title) != null && !titles.contains(title)) {
            titles.add(title);
        }
    }

    /**
     * A null items argument means the load failed and shows the error state. When append is false,
     * the caller's list itself becomes items and gets header rows inserted into it.
     */
    protected final void setData(ArrayList<SearchResultItem> items, boolean append, boolean fullyLoaded) {

        if (items != null) {

            // Only a complete load hides the loading animation; partial pages keep it visible.
            if(fullyLoaded && loadingHolder != null){
                loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
                loadingHolder.getRootView().setVisibility(View.GONE);
            }

            // A starting list is needed so the first append has something to add to.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            if(append) {
                this.items.addAll(items);
            }
            else {
                this.items = items;
            }

            // An empty result clears the rows and shows the info text only after the view exists
            // and loading is complete.
            if (this.items.size() == 0) {
                // The adapter is emptied even when the info text cannot be shown yet, so old rows
                // do not linger.
                if (adapter != null) {
                    adapter.clear();
                    adapter.setItems(this.items);
                    adapter.notifyDataSetChanged();
                }
                if (viewCreated && fullyLoaded) {
                    // A null from the subclass falls back to the generic no-data text.
                    String emptyText = getEmptyText();
                    showInfoText(emptyText == null ? getString(R.string.allgemein_keine_daten_vorhanden) : emptyText);
                }
            } else {
                showItems(this.items);
                // Runs after showItems so the letter headers, sections, side index and any open
                // query are applied to the new rows.
                refreshSearchState();
            }
        } else {
            showLoadError();
        }
    }

    final void resetSearch() {
        // The mode is written back to the bundle as the enum constant name, which is what valueOf
        // expects in onCreate.
        searchMode = SearchMode.KEINE;
        // Written back to the bundle so that onCreate restores KEINE instead of the earlier mode.
        getArguments().putString("LISTEN_SUCHE_TYPE_KEY", searchMode.toString());
        if (m_sucheEingabefeld != null) {
            // Submitting an empty query fires the query listeners; in SUCHE mode that filters with
            // empty text.
            m_sucheEingabefeld.setQuery("", true);
        }
        if (m_sucheEingabefeldContainer != null) {
            m_sucheEingabefeldContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Return null to use the generic no-data text.
     */
    protected abstract String getEmptyText();

    /**
     * Returns the live list, header rows included, or null before any data has arrived.
     */
    public final ArrayList<SearchResultItem> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // valueOf throws if a key is missing or holds a name that is not a constant, so the bundle
        // must carry all three enum names.
        searchMode = SearchMode.valueOf(bundle.getString("LISTEN_SUCHE_TYPE_KEY"));
        contentType = ContentType.valueOf(bundle.getString("LISTEN_INHALT_TYPE_KEY"));
        elementType = ElementType.valueOf(bundle.getString("LISTEN_ELEMENT_TYPE_KEY"));
        titles = bundle.getStringArrayList("ARG_LIST_TITLE_KEY");
        sideIndexEnabled = bundle.getBoolean("MIT_SIDE_INDEX_KEY", false);
        fastScrollEnabled = bundle.getBoolean("MIT_FAST_SCROLL_KEY", false);
        instantLoad = bundle.getBoolean("ARG_ALLOW_INSTANT_LOAD_KEY", false);
        // Defaults to 0 when the key is absent.
        backgroundResId = bundle.getInt("ARG_BACKGROUND_RESOURCE_KEY");
    }

    protected final ElementType getElementType() {
        return elementType;
    }

    protected final ContentType getContentType() {
        return contentType;
    }

    /**
     * Hook for a subclass adapter; onViewCreated calls it, and its result replaces the default
     * adapter.
     */
    protected SearchableListAdapter createAdapter(){
        return new SearchableListAdapter(getContext());
    }

    /**
     * Decides whether onCreateView shows the loading header and whether onViewCreated loads data
     * or replays the stored rows.
     */
    protected abstract boolean isDataLoaded();


    @Override
    public View onCreateView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_liste_mit_suche,
                container, false);
        bindViews(view);

        // Every part starts hidden. The side index is INVISIBLE rather than GONE, so it still
        // takes part in layout and gets a height.
        m_sucheEingabefeldSchliessen.setVisibility(View.GONE);
        m_sucheEingabefeldContainer.setVisibility(View.GONE);
        m_infoTextBox.setVisibility(View.GONE);
        m_listView.setVisibility(View.GONE);
        m_listView.setFastScrollEnabled(fastScrollEnabled);
        m_sideIndex.setVisibility(View.INVISIBLE);
        m_loadingHeaderContainer.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // The loading header background is either plain white or the sand texture, depending on
        // the bundle flag.
        m_loadingHeaderContainer.setBackgroundResource(bundle.getBoolean("ARG_IS_WHITE_KEY") ? R.color.white : R.drawable.texture_sand_1);
        loadingHolder = new LadeDatenAnimationViewgroupHolder(m_loadingHeaderContainer);
        // The loading header appears only when data is missing and may load at once; otherwise the
        // search views and side index are shown right away.
        if (!isDataLoaded() && instantLoad) {
            m_loadingHeaderContainer.setVisibility(View.VISIBLE);
        }

        else {
            applySearchVisibility();
            if (sideIndexEnabled) {
                m_sideIndex.setVisibility(View.VISIBLE);
            }
        }

        // Only SUCHE and FILTER register listeners; KEINE wires none.
        switch (searchMode) {

            case SUCHE:
                m_sucheEingabefeld.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning true marks the submit as handled, so the SearchView takes no
                        // default action.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // Filters on every change, empty text included; after the asynchronous
                        // filter finishes, the list scrolls to the top and is shown when there are
                        // matches.
                        adapter.getFilter().filter(newText, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                // Returns when the list view field is null, which can happen once
                                // the views are unbound before the filter finishes.
                                if (m_listView == null) {
                                    return;
                                }
                                m_listView.setSelection(0);
                                if (count > 0) {
                                    m_listView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        return true;
                    }

                });

                m_sucheEingabefeld.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {

                    @Override
                    public boolean onClose() {
                        // Reverses onSucheEingabefeldClicked, rebuilds the side index hidden
                        // during the search, and drops the filter.
                        searchOpen = false;
                        m_sucheEingabefeld.setVisibility(View.GONE);
                        m_sucheEingabefeldText.setVisibility(View.VISIBLE);
                        if (sideIndexEnabled) {
                            buildSideIndex();
                        }
                        // damit der Adapter die richtigen Daten ohne Filter anzuzeigen beflegt bekommt
                        adapter.getFilter().filter(null);
                        return true;
                    }
                });
                break;
            case FILTER:
                m_sucheEingabefeldSchliessen.setVisibility(View.GONE);
                m_sucheEingabefeld.setIconifiedByDefault(true);
                m_sucheEingabefeld.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Empty text is ignored, so clearing the query keeps the last filter until
                        // onClose calls filter(null).
                        if (!newText.isEmpty()) {
                            m_listView.setVisibility(View.VISIBLE);
                            adapter.getFilter().filter(newText);
                            // The scroll runs right away rather than after the filter completes.
                            m_listView.setSelection(0);
                        }

                        return true;
                    }

                });

                m_sucheEingabefeld.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {

                    @Override
                    public boolean onClose() {
                        searchOpen = false;
                        // Unlike the SUCHE close listener, this one also drops focus.
                        m_sucheEingabefeld.clearFocus();
                        m_sucheEingabefeld.setVisibility(View.GONE);
                        m_sucheEingabefeldText.setVisibility(View.VISIBLE);
                        if (sideIndexEnabled) {
                            buildSideIndex();
                        }
                        adapter.getFilter().filter(null);
                        return true;
                    }
                });
                break;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the configuration. searchMode must be set again through onCreate or applyState before
        // the search views are refreshed.
        super.onDestroy();
        searchMode = null;
        contentType = null;
        elementType = null;
        titles = null;
    }

    public ContentType getListContentType() {
        return contentType;
    }

    /**
     * Called when the view is first created with instantLoad set, and from the error retry;
     * setData is the way to hand rows back.
     */
    protected abstract void reloadData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once this is cleared, later setData and showLoadError calls skip the loading UI.
        loadingHolder = null;
    }

    /**
     * Does nothing once the view is gone; the retry button calls reloadData.
     */
    protected final void showLoadError() {
        if (loadingHolder == null) {
            return;
        }
        loadingHolder.setRetryListener(
                new LadeDatenAnimationViewgroupHolder.ActionListener() {

                    @Override
                    public void onAction() {
                        reloadData();
                    }
                });
        loadingHolder.setErrorTextRes(R.string.lade_daten_laden_fehlgeschlagen);
        loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
    }

    /**
     * SUCHE filters on every change; FILTER ignores empty text; KEINE shows no search field.
     */
    public enum SearchMode {

        SUCHE,
        FILTER,
        KEINE
    }

    /**
     * Sets fields only: no views are refreshed and the bundle is not updated, so a later onCreate
     * overwrites these values from the arguments.
     */
    public void applyState(ListConfig state) {
        searchMode = state.searchType;
        contentType = state.contentType;
        elementType = state.elementType;
        titles = state.listTitles;
        sideIndexEnabled = state.showSideIndex;
        fastScrollEnabled = state.showFastScroll;
        instantLoad = state.allowInstantLoad;
    }

    // Auflistungen
    public enum ContentType {

        DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH,
        DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE,
        DIENSTE_ÜBERNEHMEN_TAUSCHEN_A_BIS_Z,
        MEINE_KUNDEN,
        KUNDEN_AUS_DIENST,
        KUNDEN_AUS_KUNDENSTAMM,
        KUNDEN_FUER_NAVIGATION,
        KOLLEGEN_IM_DIENST_EIGENER_BEREICH,
        KOLLEGEN_IM_DIENST_ANDERE_BEREICHE,
        KOLLEGEN_IM_DIENST_A_BIS_Z,
        EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH,
        EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE,
        EINSATZ_ÜBERNEHMEN_A_BIS_Z,

        TELEFONBUCHEINTRAG,
        ÜBERSCHRIFT,
        HETEROGEN;

        public enum ContentCategory {

            DIENSTE_ÜBERNEHMEN_TAUSCHEN,
            KOLLEGEN_IM_DIENST,
            EINSATZ_ÜBERNEHMEN,
            NONE
        }

        /**
         * Merges the own-area, other-area and A–Z variant of each list into one category; every
         * other constant maps to NONE.
         */
        public ContentCategory getCategory() {
            switch (this) {
                case DIENSTE_ÜBERNEHMEN_TAUSCHEN_A_BIS_Z:
                case DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE:
                case DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH:
                    return ContentCategory.DIENSTE_ÜBERNEHMEN_TAUSCHEN;
                case KOLLEGEN_IM_DIENST_ANDERE_BEREICHE:
                case KOLLEGEN_IM_DIENST_EIGENER_BEREICH:
                case KOLLEGEN_IM_DIENST_A_BIS_Z:
                    return ContentCategory.KOLLEGEN_IM_DIENST;
                case EINSATZ_ÜBERNEHMEN_A_BIS_Z:
                case EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE:
                case EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH:
                    return ContentCategory.EINSATZ_ÜBERNEHMEN;
                default:
                    return ContentCategory.NONE;
            }
        }

        /**
         * Enum hash codes are identity-based, so this value is stable within one process but not
         * across runs.
         */
        public int getCategoryHash() {
            return getCategory().hashCode();
        }

        /**
         * A_BIS_Z variants belong to neither isOtherArea nor isOwnArea.
         */
        public boolean isOtherArea() {
            switch (this) {
                case DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE:
                case KOLLEGEN_IM_DIENST_ANDERE_BEREICHE:
                case EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isOwnArea() {
            switch (this) {
                case DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH:
                case KOLLEGEN_IM_DIENST_EIGENER_BEREICH:
                case EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH:
                    return true;
                default:
                    return false;
            }
        }
    }

    // Klicks, Aktionen
    public enum ActionType {

        TELEFONIESUBMENÜ,
        KUNDENAKTE,
        ANRUFEN,
        DIENST_LADEN,
        DIENST_ZEIGEN,
        NAVIGATION_STARTEN,
        DETAILS_TOGGLEN,
        DETAILS_SCHLIESSEN,
        PLANUNG_BEARBEITEN,
        SOFORT_BEGINNEN,
        ZEIT_FÜR_KUNDEN
    }

    // Elementtypen der Formularelemente
    public enum ElementType {

        ANRUFEN_DIREKT,
        ANRUFEN_DIREKT_UNTERTITEL,
        ANRUFEN_SUBMENÜ,
        ANRUFEN_SUBMENÜ_UNTERTITEL,
        DIENST_LADEN_UNTERTITEL,
        NAVIGATION,
        NAVIGATION_UNTERTITEL,
        NAVIGATION_HEADER,
        KUNDENAKTE,
        KUNDENAKTE_UNTERTITEL,
        ÜBERSCHRIFT,
        ÜBERSCHRIFT_UNSICHTBAR,
        LISTENÜBERSCHRIFT,
        LISTENÜBERSCHRIFT_KEINE_LINIE,
        PLANUNG_BEARBEITEN,
        SOFORT_BEGINNEN,
        ZEIT_FÜR_KUNDEN;

        public boolean isSubtitle() {
            switch (this) {
                case KUNDENAKTE_UNTERTITEL:
                case ANRUFEN_DIREKT_UNTERTITEL:
                case ANRUFEN_SUBMENÜ_UNTERTITEL:
                case DIENST_LADEN_UNTERTITEL:
                case NAVIGATION_UNTERTITEL:
                    return true;
                default:
                    return false;
            }
        }
        /**
         * These are the letter header kinds that buildSectionHeaders inserts.
         */
        public boolean isHeader() {
            switch (this) {
                case ÜBERSCHRIFT_UNSICHTBAR:
                case ÜBERSCHRIFT:
                    return true;
                default:
                    return false;
            }
        }
        /**
         * These are the title header kinds that addTitleHeaders inserts.
         */
        public boolean isListHeader() {
            switch (this) {
                case LISTENÜBERSCHRIFT:
                case LISTENÜBERSCHRIFT_KEINE_LINIE:
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public void onAction() {
        // Returns silently when no host activity is available.
        BaseActivity activity = getNorlaniaActivity();
        if (activity == null) {
            return;
        }
        activity.getDefaultActionBar(true);
    }

    @OnClick(R.id.suche_eingabefeld_text)
    protected void onSucheEingabefeldClicked() {
        // Also triggered from refreshSearchState through performClick, to expand the search again
        // after new data.
        m_sucheEingabefeldText.setVisibility(View.GONE);
        m_sucheEingabefeldSchliessen.setVisibility(View.VISIBLE);
        m_sucheEingabefeld.setVisibility(View.VISIBLE);
        m_sucheEingabefeld.setIconified(false);
        m_sideIndex.setVisibility(View.INVISIBLE);
        searchOpen = true;
    }

    @OnClick(R.id.suche_eingabefeld_schließen)
    protected void onSucheEingabefeldSchliessenClicked() {
        m_sucheEingabefeldText.setVisibility(View.VISIBLE);
        m_sucheEingabefeldSchliessen.setVisibility(View.GONE);
        // The query is cleared without submitting, but the change still reaches onQueryTextChange.
        m_sucheEingabefeld.setQuery("", false);
        m_sucheEingabefeld.clearFocus();
        m_sucheEingabefeld.setIconified(true);
        m_sucheEingabefeld.setVisibility(View.GONE);
    }

    /**
     * Returns null when the fragment has no arguments.
     */
    public String getFragmentTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getString("FRAGMENT_TITLE_KEY");
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        m_sucheEingabefeld.clearFocus();
    }

    @Override
    public final boolean isActionable() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on the adapter created in onViewCreated.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set first so a synchronous setData from reloadData already refreshes the views.
        viewCreated = true;

        adapter = new SearchableListAdapter(getActivity());
        m_background.setBackgroundResource(backgroundResId);
        // The adapter from createAdapter replaces the one created two lines above, so a subclass
        // adapter wins.
        adapter = createAdapter();

        ViewUtils.setTextSizeById(m_sucheEingabefeld, "android:id/search_src_text", R.style.Form3);

        onAction();

        // Not loaded and no instantLoad means nothing starts here; loaded data is replayed as a
        // complete load to rebuild the adapter, headers and side index.
        if (!isDataLoaded()) {
            if (instantLoad) {
                if(loadingHolder != null){
                    loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
                }
                reloadData();
            }
        } else {
            setData(items, false, true);
        }
    }
}

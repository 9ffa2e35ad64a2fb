/*
 * Shows a pager of list tabs with an optional search field that filters entries across all tabs at
 * once. onCreateView builds one child fragment per configured ListConfig and hands them to a
 * FragmentTabsAdapter. onViewCreated then either attaches the pager straight away or, when the
 * configured content types form an own-area/other-area pair, starts a presenter load whose result
 * applyResult uses to replace or remove tabs before attaching the pager. Arguments built by
 * createArguments select the white or sand styling, whether a lone tab hides the strip, and
 * whether cross search is on. Subclasses supply the titles, the list configurations and the
 * fragment factories.
 */
package de.norlania.f3.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.chatlist.adapter.FragmentTabsAdapter;
import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.fragments.ListeMitSucheFragment.ContentType;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder.LoadState;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.DienstVorschauHelper;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.SectionedList;
import de.norlania.f3.view.TabStrip;

import app.core.ActionCallback;
import app.core.ChangeListener;
import app.core.ListCallback;
import app.core.ModeSettings;
import app.helpers.ActionBarStyler;
import app.helpers.ListConfig;
import app.helpers.ServerContactDialogs;
import app.helpers.ServerContactDialogs.ServerAction;
import app.helpers.ViewUtils;

import java.util.ArrayList;

/**
 * T is the element type of the SectionedList passed to createFilteredFragment. The class registers
 * itself as page change listener so that switching pages reselects the strip tab and drops search
 * focus.
 */
public abstract class GetabbteListenMitSucheFragment<T> extends BaseUnbindingScreen implements ViewPager.OnPageChangeListener {

    public static final String TAG = GetabbteListenMitSucheFragment.class.getSimpleName();
    /**
     * Bundle keys shared by createArguments, onCreate and isCrossSearch.
     */
    private static final String ÜBERGREIFENDE_SUCHE_KEY = "ÜBERGREIFENDE_SUCHE_KEY";
    private static final String WHITE_KEY = "WHITE_KEY";
    private static final String HIDE_SINGLE_TABS_KEY = "HIDE_SINGLE_TABS_KEY";
    /**
     * The view fields are bound by bindViews in onCreateView, so every method that touches them
     * must run after that call.
     */
    @BindView(R.id.pager)
    protected ViewPager m_viewPager;
    @BindView(R.id.tab_strip)
    protected TabStrip m_strip;
    @BindView(R.id.tab_strip_holder_lms)
    protected FrameLayout m_tabStripHolder;
    @BindView(R.id.suche_eingabefeld_container)
    protected RelativeLayout m_sucheEingabefeldContainer;
    @BindView(R.id.suche_eingabefeld)
    protected SearchView m_sucheEingabefeld;
    @BindView(R.id.suche_eingabefeld_text)
    protected RelativeLayout m_sucheEingabefeldText;
    @BindView(R.id.suche_eingabefeld_schließen)
    protected ImageView m_sucheEingabefeldSchliessen;
    @BindView(R.id.loadingheader_container)
    protected FrameLayout m_loadingHeaderContainer;
    @BindView(R.id.uebergreifende_liste)
    protected ListView m_listView;
    /**
     * Created in onCreateView around m_loadingHeaderContainer; switches the header between its
     * loading, error and success states.
     */
    private LadeDatenAnimationViewgroupHolder loadingHolder;
    /**
     * Read from the arguments in onCreate, before onCreateView uses it to pick the layout.
     */
    private boolean white;
    private boolean hideSingleTabs;
    /**
     * Holds the initial fragments from onCreateView; applyResult later replaces or removes tabs by
     * ContentType.
     */
    private FragmentTabsAdapter pagerAdapter;
    /**
     * Created only when cross search is on, which is also the only case in which setupSearch
     * installs the listeners that use it.
     */
    private SearchableListAdapter searchAdapter;
    /**
     * The other-area and own-area keys chosen by startLoading. While it is null, applyResult skips
     * all tab rewriting.
     */
    private ArrayList<ContentType> listKeys;
    /**
     * Set by resolveListType; startLoading and the retry path switch on it.
     */
    private ListType listType;

    public GetabbteListenMitSucheFragment(AppTask channel) {
        super(channel);
    }

    /**
     * Each value maps to one pair of ContentTypes in startLoading and to one presenter call in
     * loadData.
     */
    private static enum ListType {
        KOLLEGEN_IM_DIENST,
        FREMDE_DIENSTE,
        EINSATZ_ÜBERNEHMEN
    }

    /**
     * Selects the strip tab for the pager's current page and tells that page's fragment to refresh
     * its search state. The strip is made visible even when the adapter returns no fragment for
     * the page.
     */
    private void resetTabs() {
        final ListeMitSucheFragment fragment = pagerAdapter.getItem(m_viewPager.getCurrentItem());
        if (fragment != null) {
            m_strip.selectTab(m_viewPager.getCurrentItem());
            fragment.refreshSearchState();
        }
        m_tabStripHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Returns without a change when no config carries contentType. A null result from
     * createFilteredFragment leaves the existing tab untouched; otherwise it replaces the tabs of
     * that kind.
     */
    private void addFragmentFor(ArrayList<ListConfig> listenKonfigurationen, SectionedList sectionedList, ContentType contentType) {
        final int idx = indexOfKey(listenKonfigurationen, contentType);
        if (idx < 0) return;
        final ListConfig listenKonfiguration = listenKonfigurationen.get(idx);
        final ListeMitSucheFragment fragment = createFilteredFragment(contentType, listenKonfiguration, sectionedList);
        if (fragment != null) {
            pagerAdapter.replaceFragmentsOfKind(contentType, fragment);
        }
    }

    /**
     * Rewrites the tabs from a loaded result, then ends the loading state and attaches pager and
     * strip. The branch depends on whether the result carries areas (getBereiche).
     */
    private void applyResult(ListType listType, final SectionedList sectionedList, boolean fremdeDienste) {
        final ArrayList<ListConfig> listenItems = getListItems();
        if (listKeys != null) {
            // No areas. Example: title "X", 5 entries, listKeys [other, own]. The other-area tab
            // is removed and the own-area tab is replaced with a filtered fragment. If the title
            // is empty or there are no entries, both keys are removed.
            if (sectionedList.getBereiche().size() == 0) {
                for (ContentType key : listKeys) {
                    if (sectionedList.getTitle().isEmpty() || sectionedList.getEntries().size() == 0 || key.isOtherArea()) {
                        pagerAdapter.removeFragmentsOfKind(key);
                        continue;
                    }

                    if (key.isOwnArea()) {
                        addFragmentFor(listenItems, sectionedList, key);
                    }
                }

                // The A-to-Z tab is chosen by the result's runtime class and, for
                // ActivationResult, by listType. An ActivationResult with any other list type adds
                // nothing.
                if (sectionedList.getEntries().size() > 0) {
                    if (sectionedList instanceof PhoneContactList) {
                        addFragmentIfPresent(listenItems, ContentType.KOLLEGEN_IM_DIENST_A_BIS_Z);
                    } else if (sectionedList instanceof ActivationResult) {
                        if (listType == ListType.EINSATZ_ÜBERNEHMEN) {
                            addFragmentIfPresent(listenItems, ContentType.EINSATZ_ÜBERNEHMEN_A_BIS_Z);
                        } else if (listType == ListType.FREMDE_DIENSTE) {
                            addFragmentIfPresent(listenItems, ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_A_BIS_Z);
                        }
                    }
                }
            } else {
                // With areas, every key in listKeys gets a filtered fragment, in listKeys order.
                for (ContentType key : listKeys) {
                    addFragmentFor(listenItems, sectionedList, key);
                }

                // Only the FREMDE_DIENSTE load passes fremdeDienste as true. For it, an empty or
                // untitled result then drops the own-area tab just added, while the other-area tab
                // stays.
                if (sectionedList.getEntries().size() == 0 || sectionedList.getTitle().isEmpty()) {
                    if (fremdeDienste) {
                        if (listType == ListType.FREMDE_DIENSTE) {
                            pagerAdapter.removeFragmentsOfKind(ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH);
                        }
                    }
                }
            }
        }

        // The pager gets its adapter only here, after the rewrite, so it shows the final set of
        // tabs.
        loadingHolder.setLoadingTitleVisible(false);
        loadingHolder.setState(LoadState.SUCCESS);
        m_loadingHeaderContainer.setVisibility(View.GONE);
        m_viewPager.setAdapter(pagerAdapter);
        m_viewPager.addOnPageChangeListener(this);

        m_strip.setStyle(white ? TabStrip.TabStyle.WHITE_TABS : TabStrip.TabStyle.SAND_TABS);
        m_strip.setPager(m_viewPager);

        boolean enableSearch = isCrossSearch();
        // If pagerAdapter.getCount() is at most 1 and hideSingleTabs is set, the strip is hidden and
        // search stays off even when cross search was requested.
        if (pagerAdapter.getCount() <= 1 && hideSingleTabs) {
            m_tabStripHolder.setVisibility(View.GONE);
            enableSearch = false;
        } else {
            // Shift each tab's loading indicator below the tab strip
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin equals the tab height, so each fragment's progress indicator sits
            // below the strip.
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.tab_height), 0, 0);
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                final ListeMitSucheFragment fragment = pagerAdapter.getItem(i);
                if (fragment != null) {
                    if (fragment.m_loadingHeaderContainer != null) {
                        // The cpb_container lookup result is used without a null check, so each
                        // fragment's loading header layout has to contain that id.
                        final View content = fragment.m_loadingHeaderContainer.findViewById(R.id.cpb_container);
                        content.setLayoutParams(layoutParams);
                    }

                    // Replaced fragments get the same search reset that onCreateView gives the
                    // initial ones.
                    if (enableSearch) {
                        fragment.resetSearch();
                    }
                }
            }

            m_tabStripHolder.setVisibility(View.VISIBLE);
        }

        // This only ever shows the search container; onCreateView starts it GONE.
        if (enableSearch) {
            m_sucheEingabefeldContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keys written here are read back in onCreate and isCrossSearch. An absent key reads as false.
     */
    protected static final Bundle createArguments(boolean crossSearch, boolean white, boolean hideSingleTabs) {
        final Bundle args = new Bundle();
        args.putBoolean(ÜBERGREIFENDE_SUCHE_KEY, crossSearch);
        args.putBoolean(WHITE_KEY, white);
        args.putBoolean(HIDE_SINGLE_TABS_KEY, hideSingleTabs);
        return args;
    }

    /**
     * Scans for the first config whose contentType is key, compared by identity. Returns -1 when
     * none matches, which callers read as "not configured".
     */
    private int indexOfKey(ArrayList<ListConfig> listenKonfigurationen, ContentType key) {
        for (ListConfig listConfig : listenKonfigurationen) {
            if (listConfig.contentType == key) {
                return listenKonfigurationen.indexOf(listConfig);
            }
        }
        return -1;
    }

    /**
     * Makes one presenter call per list type, each for "EIGENER_BEREICH". Results go to
     * applyResult; the other callbacks end in showLoadError, which offers a retry.
     */
    private void loadData(ListType listType) {
        if (listType == ListType.KOLLEGEN_IM_DIENST) {
            getPresenter().loadMitarbeiterTkListe("EIGENER_BEREICH", new ChangeListener() {
                @Override
                public void onChanged() {
                    // Sets the error state and hides the strip before showLoadError installs the
                    // retry action and error text.
                    loadingHolder.setState(LoadState.ERROR);
                    m_tabStripHolder.setVisibility(View.GONE);
                    showLoadError();
                }

                @Override
                public void onResult(PhoneContactList result) {
                    // fremdeDienste is false here, so the own-area removal in applyResult's area
                    // branch never runs for this load.
                    applyResult(listType, result, false);
                }
            });
        } else if (listType == ListType.EINSATZ_ÜBERNEHMEN) {
            getPresenter().updateEntry("EIGENER_BEREICH", new ListCallback() {
                @Override
                public void onLoaded() {
                    loadingHolder.setState(LoadState.ERROR);
                    m_tabStripHolder.setVisibility(View.GONE);
                    showLoadError();
                }

                @Override
                public void onItemsLoaded(ActivationResult result) {
                    applyResult(listType, result, false);
                }
            });
        } else if (listType == ListType.FREMDE_DIENSTE) {
            final ModeSettings presenter = getPresenter();
            // Passes the preview flag derived from the presenter's preview services and the
            // employee's cin.
            presenter.holeDienstTauschenUebersicht(DienstVorschauHelper.istVorschauFreigegeben(presenter.getPreview().dienste()), presenter.getEmployee().getCin(), "EIGENER_BEREICH", new ActionCallback() {
                @Override
                public void onResult(ActivationResult result) {
                    applyResult(listType, result, true);
                    // The DIENST_HOLEN attempt counter is reset on success and after each dialog
                    // outcome below.
                    ServerContactDialogs.resetAttempts(getActivity(), ServerAction.DIENST_HOLEN);
                }

                @Override
                public void show(final String cin) {
                    // Reports the unknown cin by formatting it into the dialog description.
                    InfoDialogs.createOkDialog(getActivity(), getString(R.string.dialog_titel_cinUnbekannt), String.format(getString(R.string.dialog_description_cinUnbekannt), cin)).show(getFragmentManager(), "dialog");
                    showLoadError();
                    ServerContactDialogs.resetAttempts(getActivity(), ServerAction.DIENST_HOLEN);
                }

                @Override
                public void confirm() {
                    InfoDialogs.createOkDialog(getActivity(), String.format(getString(R.string.dialog_titel_schwaches_netz_default), "B4"), getString(R.string.dialog_description_schwaches_netz_default)).show(getFragmentManager(), "dialog");
                    showLoadError();
                    ServerContactDialogs.resetAttempts(getActivity(), ServerAction.DIENST_HOLEN);
                }

                @Override
                public void reset() {
                    InfoDialogs.createOkDialog(getActivity(), getString(R.string.dialog_titel_imeiUnbekannt), getString(R.string.dialog_description_imeiUnbekannt)).show(getFragmentManager(), "dialog");
                    showLoadError();
                    ServerContactDialogs.resetAttempts(getActivity(), ServerAction.DIENST_HOLEN);
                }

                @Override
                public void load() {
                    // not allowed (weak network): same dialog as confirm
                    confirm();
                }

                @Override
                public void finish() {
                    // finish is the one outcome that shows the server contact dialog instead of
                    // resetting the attempt counter.
                    ServerContactDialogs.serverContactDialog(getActivity(), ServerAction.DIENST_HOLEN, null);
                    showLoadError();
                }
            });
        }
    }

    /**
     * Fills listKeys with the other-area key first and the own-area key second, then issues the
     * load and shows the loading header. Callers run it only after resolveListType returned true.
     */
    private void startLoading() {
        switch (listType) {
            case KOLLEGEN_IM_DIENST:
                listKeys = new ArrayList<>();
                listKeys.add(ContentType.KOLLEGEN_IM_DIENST_ANDERE_BEREICHE);
                listKeys.add(ContentType.KOLLEGEN_IM_DIENST_EIGENER_BEREICH);
                break;
            case FREMDE_DIENSTE:
                listKeys = new ArrayList<>();
                listKeys.add(ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE);
                listKeys.add(ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH);
                break;
            case EINSATZ_ÜBERNEHMEN:
                listKeys = new ArrayList<>();
                listKeys.add(ContentType.EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE);
                listKeys.add(ContentType.EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH);
                break;
            default:
                return;
        }

        loadData(listType);
        loadingHolder.setState(LoadState.LOADING);
        loadingHolder.setLoadingTitleVisible(true);
        m_loadingHeaderContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The retry re-runs resolveListType and startLoading, the same path onViewCreated takes, so a
     * retry rebuilds listKeys and issues a fresh load.
     */
    private void showLoadError() {
        loadingHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                if (resolveListType()) {
                    startLoading();
                }
            }
        });
        loadingHolder.setErrorTextRes(R.string.lade_daten_laden_fehlgeschlagen);
        loadingHolder.setState(LoadState.ERROR);
    }

    /**
     * Unlike addFragmentFor, this builds an unfiltered fragment with createListFragment and passes
     * it on even if it is null.
     */
    private void addFragmentIfPresent(ArrayList<ListConfig> listenKonfigurationen, ContentType key) {
        final int idx = indexOfKey(listenKonfigurationen, key);
        if (idx != -1) {
            final ListConfig listenKonfiguration = listenKonfigurationen.get(idx);
            pagerAdapter.replaceFragmentsOfKind(key, createListFragment(listenKonfiguration));
        }
    }

    // Derives the list type from which pairs of own/other area lists are configured
    private boolean resolveListType() {
        final ArrayList<ListConfig> listenKonfigurationen = getListItems();
        // Checks run in this order and the first complete pair wins. For example, a config holding
        // both the colleague pair and the services pair yields KOLLEGEN_IM_DIENST. Returns false,
        // leaving listType unchanged, when no pair is complete.
        if (indexOfKey(listenKonfigurationen, ContentType.KOLLEGEN_IM_DIENST_ANDERE_BEREICHE) >= 0 && indexOfKey(listenKonfigurationen, ContentType.KOLLEGEN_IM_DIENST_EIGENER_BEREICH) >= 0) {
            listType = ListType.KOLLEGEN_IM_DIENST;
        } else if (indexOfKey(listenKonfigurationen, ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_ANDERE_BEREICHE) >= 0 && indexOfKey(listenKonfigurationen, ContentType.DIENSTE_ÜBERNEHMEN_TAUSCHEN_EIGENER_BEREICH) >= 0) {
            listType = ListType.FREMDE_DIENSTE;
        } else if (indexOfKey(listenKonfigurationen, ContentType.EINSATZ_ÜBERNEHMEN_ANDERE_BEREICHE) >= 0 && indexOfKey(listenKonfigurationen, ContentType.EINSATZ_ÜBERNEHMEN_EIGENER_BEREICH) >= 0) {
            listType = ListType.EINSATZ_ÜBERNEHMEN;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Reads the argument on every call; without arguments, cross search is off.
     */
    private boolean isCrossSearch() {
        final Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean(ÜBERGREIFENDE_SUCHE_KEY, false);
        } else {
            return false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * Clears focus so the search field does not keep it after the page changes.
     */
    @Override
    public final void onPageSelected(int position) {
        resetTabs();
        m_sucheEingabefeld.clearFocus();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Without arguments, white and hideSingleTabs both stay false.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            white = args.getBoolean(WHITE_KEY, false);
            hideSingleTabs = args.getBoolean(HIDE_SINGLE_TABS_KEY, false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(white ? R.layout.fragment_getabbte_listen_mit_suche_white : R.layout.fragment_getabbte_listen_mit_suche, container, false);
        bindViews(layout);
        // The loading header stays hidden until startLoading shows it.
        m_loadingHeaderContainer.setVisibility(View.GONE);

        final ArrayList<ListeMitSucheFragment> fragments = new ArrayList<>();
        final boolean crossSearch = isCrossSearch();
        // Creates one fragment per config in getListItems order. A null from the factory is
        // skipped, so there can be fewer tabs than configs.
        for (ListConfig listConfig : getListItems()) {
            final ListeMitSucheFragment fragment = createListFragment(listConfig);
            if (fragment != null) {
                if (crossSearch) {
                    fragment.resetSearch();
                }
                fragments.add(fragment);
            }
        }

        pagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), fragments);

        // Exactly one fragment with hideSingleTabs gives GONE. Otherwise the strip is INVISIBLE,
        // keeping its space until onViewCreated or applyResult shows it; zero fragments also gives
        // INVISIBLE.
        if (fragments.size() == 1 && hideSingleTabs) {
            m_tabStripHolder.setVisibility(View.GONE);
        } else {
            m_tabStripHolder.setVisibility(View.INVISIBLE);
        }

        loadingHolder = new LadeDatenAnimationViewgroupHolder(m_loadingHeaderContainer);

        m_sucheEingabefeldContainer.setVisibility(View.GONE);
        // No-suggestions combined with the visible-password variation keeps the keyboard from
        // offering completions.
        m_sucheEingabefeld.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // The results list is used only for cross search, so it is hidden when search is off.
        if (!crossSearch) {
            m_listView.setVisibility(View.GONE);
        } else {
            searchAdapter = new SearchableListAdapter(getActivity());
        }

        return layout;
    }

    /**
     * Opening the search fades the pager out; typing fills and filters the results list; closing
     * fades the pager back in and resets the tabs. It is called only with cross search on, so
     * searchAdapter exists.
     */
    private void setupSearch() {
        m_sucheEingabefeld.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fade duration comes from the animation_duration integer resource.
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(m_viewPager, View.ALPHA, 0f).setDuration(getResources().getInteger(R.integer.animation_duration));
                fadeOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Null checks because the fade ends after the click handler has returned.
                        if (m_viewPager != null) {
                            m_viewPager.setVisibility(View.GONE);
                        }
                        if (m_tabStripHolder != null) {
                            m_tabStripHolder.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled fade-out is forced to the finished state: alpha 0 and GONE
                        // for both views.
                        if (m_viewPager != null) {
                            m_viewPager.setAlpha(0f);
                            m_viewPager.setVisibility(View.GONE);
                        }
                        if (m_tabStripHolder != null) {
                            m_tabStripHolder.setAlpha(0f);
                            m_tabStripHolder.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fadeOut.start();
            }
        });

        m_sucheEingabefeldSchliessen.setVisibility(View.GONE);

        m_sucheEingabefeld.setIconifiedByDefault(true);
        m_sucheEingabefeld.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Empty text hides the results without filtering.
                if (!newText.isEmpty()) {
                    // Change notification is off while the adapter is cleared and refilled, so the
                    // list updates once when it is turned back on.
                    searchAdapter.setNotifyOnChange(false);
                    searchAdapter.clear();

                    // Collect the items of all tabs so the search covers every list
                    final ArrayList items = new ArrayList<>();
                    for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                        final ListeMitSucheFragment f = pagerAdapter.getItem(i);
                        if (f != null) {
                            final ArrayList childList = f.getItems();
                            if (childList != null) {
                                items.addAll(childList);
                            }
                        }
                    }
                    searchAdapter.setItems(items);
                    searchAdapter.addAll(items);
                    searchAdapter.setNotifyOnChange(true);

                    final Filter.FilterListener listener = new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // The filter completes asynchronously, so the list view may already be
                            // null.
                            if (m_listView == null)
                                return;

                            // Jumps to the first match. A count of 0 hides the list, so an empty
                            // result shows the hidden pager area rather than an empty list.
                            m_listView.setSelection(0);
                            if (count > 0) {
                                m_listView.setVisibility(View.VISIBLE);
                            } else {
                                m_listView.setVisibility(View.GONE);
                            }
                        }
                    };
                    searchAdapter.getFilter().filter(newText, listener);
                } else {
                    m_listView.setVisibility(View.GONE);
                }

                return true;
            }
        });

        m_sucheEingabefeld.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Restores the label, fades the pager back in and resets the tabs. Returning false
                // lets SearchView go on with its default close handling.
                m_sucheEingabefeld.clearFocus();
                m_sucheEingabefeldSchliessen.setVisibility(View.GONE);
                m_sucheEingabefeldText.setVisibility(View.VISIBLE);

                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(m_viewPager, View.ALPHA, 1f).setDuration(getResources().getInteger(R.integer.animation_duration));
                fadeIn.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is restored at the start of the fade-in, since the fade-out
                        // left both views GONE.
                        m_tabStripHolder.setVisibility(View.VISIBLE);
                        m_viewPager.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (m_viewPager != null) {
                            m_viewPager.setAlpha(1f);
                        }
                        if (m_tabStripHolder != null) {
                            m_tabStripHolder.setAlpha(1f);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fadeIn.start();

                // Makes the strip visible again and reselects the current page's tab.
                resetTabs();

                return false;
            }
        });
    }

    /**
     * Swaps the label for the close icon and expands the search view.
     */
    @OnClick
    protected void onSucheEingabefeldClicked() {
        m_sucheEingabefeldText.setVisibility(View.GONE);
        m_sucheEingabefeldSchliessen.setVisibility(View.VISIBLE);
        m_sucheEingabefeld.setVisibility(View.VISIBLE);
        m_sucheEingabefeld.setIconified(false);
    }

    /**
     * Clears the query without submitting it, drops focus, collapses the view and hides it,
     * bringing back the label.
     */
    @OnClick
    protected void onSucheEingabefeldSchliessenClicked() {
        m_sucheEingabefeldText.setVisibility(View.VISIBLE);
        m_sucheEingabefeldSchliessen.setVisibility(View.GONE);
        m_sucheEingabefeld.setQuery("", false);
        m_sucheEingabefeld.clearFocus();
        m_sucheEingabefeld.setIconified(true);
        m_sucheEingabefeld.setVisibility(View.GONE);
    }

    /**
     * Returns early without an activity. The white style sets the title plus getTitle as subtitle;
     * the other style clears the subtitle and sets only the title.
     */
    @Override
    public final void onAction() {
        final BaseActivity activity = getNorlaniaActivity();
        if (activity == null)
            return;

        final ActionBar actionBar = activity.getDefaultActionBar(true);
        if (white) {
            ActionBarStyler.setTitles(actionBar, getActionBarTitle(), getTitle(), false);
        } else {
            ActionBarStyler.setSubtitle(actionBar, null);
            ActionBarStyler.setTitle(actionBar, getActionBarTitle());
        }
    }

    /**
     * Drops search focus when the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        m_sucheEingabefeld.clearFocus();
    }

    protected abstract String getActionBarTitle();
    protected abstract String getTitle();

    /**
     * May return null; onCreateView skips null fragments.
     */
    protected abstract ListeMitSucheFragment createListFragment(ListConfig listConfig);
    /**
     * Called anew by onCreateView, resolveListType and applyResult; the ContentType of each config
     * decides which tab it stands for.
     */
    protected abstract ArrayList<ListConfig> getListItems();
    /**
     * Returning null keeps the existing tab of that kind in applyResult.
     */
    protected abstract ListeMitSucheFragment createFilteredFragment(ContentType key, ListConfig listConfig, SectionedList<T> sectionedList);

    @Override
    public final boolean isActionable() {
        return false;
    }

    /**
     * Either starts the pair load, where applyResult attaches the pager later, or attaches the
     * initial fragments immediately.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final boolean enableSearch = isCrossSearch();

        if (resolveListType()) {
            startLoading();
        } else {
            // The offscreen page limit of 2 is set only on this direct path; applyResult does not
            // set it.
            m_viewPager.setOffscreenPageLimit(2);
            m_viewPager.setAdapter(pagerAdapter);
            m_viewPager.addOnPageChangeListener(this);

            m_strip.setStyle(white ? TabStrip.TabStyle.WHITE_TABS : TabStrip.TabStyle.SAND_TABS);
            m_strip.setPager(m_viewPager);

            // The strip is shown unless there is at most one tab and hideSingleTabs is set.
            if (pagerAdapter.getCount() > 1 || !hideSingleTabs) {
                m_tabStripHolder.setVisibility(View.VISIBLE);
            }

            if (enableSearch) {
                m_sucheEingabefeldContainer.setVisibility(View.VISIBLE);
            }
        }

        // The search list and listeners are wired on both paths, but on the load path the search
        // field is shown only after applyResult succeeds.
        if (enableSearch) {
            m_listView.setAdapter(searchAdapter);
            setupSearch();
        }

        // Styles SearchView's inner text field, found by its platform id name.
        ViewUtils.setTextSizeById(m_sucheEingabefeld, "android:id/search_src_text", R.style.Form3);

        // Sets the action bar titles once the views are ready.
        onAction();
    }
}

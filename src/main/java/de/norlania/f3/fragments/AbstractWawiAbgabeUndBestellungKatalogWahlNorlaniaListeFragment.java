/*
 * Abstract list screen where the user first picks a lieferort and then an article catalog, for
 * either an Abgabe or a Bestellung depending on the WawiBestelltyp given by the subclass.
 * onCreateView inflates the list and adds a header holder with the lieferort spinner and a search
 * box. onViewCreated fills the catalog adapter at once, or restores a lieferort saved earlier for
 * the task's customer, or hides search until one is picked. Picking a lieferort stores it through
 * CupboardDao and reveals the catalogs. The search box swaps the list between the catalog adapter
 * and the list-model adapter, which is rebuilt from the subclass's createListenModell on every
 * resume.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.Unbinder;

import de.norlania.chatlist.adapter.KatalogWaehlenAdapter;
import de.norlania.chatlist.adapter.KatalogeintragSpinnerAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import de.norlania.f3.models.cupboard.ArtikelAbgabe;
import de.norlania.f3.models.cupboard.ArtikelBestellung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import app.log.Logger;
import app.helpers.ViewAnimations;
import app.helpers.ViewUtils;
import app.core.SessionService;
import net.dorraro.Services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment extends AbstractNorlaniaListeFragment
{
// =================================================================================================================
    private final WawiBestelltyp wawiType;
    /**
     * Model class used to look up a saved choice: ArtikelAbgabe for Abgabe, ArtikelBestellung for
     * both Bestellung types, and null for any other type.
     */
    private final Class          artikelClass;
    
    protected AbstractWawiAbgabeUndBestellungKatalogWahlNorlaniaListeFragment(WawiBestelltyp wawiType)
    {
        super();
        
        this.wawiType = wawiType;
        switch (wawiType)
        {
            case WAWI_ABGABE:
                artikelClass = ArtikelAbgabe.class;
                break;
            case WAWI_BESTELLUNG:
            case WAWI_LOGISTIKER_BESTELLUNG:
                artikelClass = ArtikelBestellung.class;
                break;
            default:
                artikelClass = null;
        }
    }
    
// =================================================================================================================
    @Override
    public final void onRefresh()
    {
        // do nothing
    }
    
    /**
     * The base class's refresh hooks do nothing here; the list state is replaced wholesale in
     * onResume and onActivityResult instead.
     */
    @Override
    protected void refreshList()
    {
        // do nothing
    }
    
    @Override
    protected void refreshHeader()
    {
        // do nothing
    }
    
    /**
     * Zero header height; the catalog header is added to the list as a list header view rather
     * than through the base class's header area.
     */
    @Override
    protected final float getHeaderHeight()
    {
        return 0;
    }
// =================================================================================================================
    KatalogWaehlenAdapter                katalogAdapter;
    /**
     * Task from the fragment arguments, possibly null; without it no lieferort is restored or
     * saved.
     */
    Taetigkeit                           taetigkeit;
    /**
     * Created in onCreateView and unbound in onDestroy.
     */
    KatalogWahlHeaderViewHolder          headerViewHolder;
    /**
     * Tracks whether the search mode is open, so the open and close handlers each run only when
     * the state actually changes.
     */
    boolean                              searchActive;
    /**
     * The list's original divider: removed while catalogs are shown and put back while the search
     * results are shown.
     */
    Drawable                             savedDivider;
    
// =================================================================================================================
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // reload the list when both codes are 234567
        if ((requestCode == 234567) && (resultCode == 234567))
        {
            // The list model is rebuilt only when the request code and the result code both equal
            // that constant; any other result leaves the list unchanged.
            this.setListState(this.createListenModell());
        }
    }
    
    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        taetigkeit = getArguments().getParcelable("T\u00c4TIGKEIT_KEY");
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_add_task_list, container, false);
        
        // Must run first: the header holder and the divider handling below use m_list, which this
        // binds.
        bindViews(fragmentView);
        
        // The header is inflated against m_list so its layout params fit a list row; the holder
        // binds it and sets up the spinner and search in its constructor.
        headerViewHolder = new KatalogWahlHeaderViewHolder(inflater.inflate(R.layout.list_item_wawi_katalog_wahl, m_list, false));
        
        m_list.addHeaderView(headerViewHolder.m_headerViewContainer);
        
        // The divider is saved before it is removed so the search mode can restore it.
        savedDivider = m_list.getDivider();
        m_list.setDivider(null);
        
        return fragmentView;
    }
    
    protected void hideKeyboard()
    {
        // Does nothing when the fragment has no activity or nothing has focus.
        Activity activity = getNorlaniaActivity();
        if (activity != null)
        {
            View view = activity.getCurrentFocus();
            if (view != null)
            {
                ViewUtils.hideKeyboard(view);
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Releases the header's view bindings; a second call would throw, so this relies on
        // onDestroy running once per holder.
        headerViewHolder.unbinder.unbind();
        String format = String.format("%s.onDestroy", getScreenName());
        Logger.getLogger().trace(15, format, "<<called>>");
        super.onDestroy();
    }
    
    protected abstract UngroupedNorlaniaListModel createListenModell();
    
    @Override
    public final void onResume()
    {
        super.onResume();
        // Each resume installs a fresh list model from the subclass, so the search results reflect
        // the current data.
        this.setListState(this.createListenModell());
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        SessionService core = NorlaniaApp.getInstance().getCore();
        katalogAdapter = new KatalogWaehlenAdapter(view.getContext());
        m_list.setAdapter(katalogAdapter);
        
        // Lieferort restore only applies with more than one lieferort, a task, and a type other
        // than logistiker. For example, three lieferorte with a WAWI_ABGABE task take this branch,
        // while a single lieferort skips to filling the catalogs directly.
        if ((core.getCatalogs().lieferorte().length > 1) && (taetigkeit != null) && (wawiType != WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG))
        {
            TaetigkeitsId tid = taetigkeit.tid;
            Kunde kunde = taetigkeit.einzelKunde();
            BackendId kid = (kunde != null) ? kunde.getKid() : null;
            
            CupboardDao messageFactory = core.getMessageFactory();
            // A saved choice counts only when the task has a single customer with an id and a
            // record of this screen's model class exists.
            if ((kid != null) && messageFactory.hasArtikelAbgabe(tid, kid, artikelClass))
            {
                // select the lieferort saved earlier for this task and customer
                AbstractArtikelAbgabeOderBestellung savedArtikelAbgabe = messageFactory.findArtikelAbgabe(taetigkeit.tid, kunde.getKid(),
                                                                                                          artikelClass);
                String lieferortId = (savedArtikelAbgabe != null) ? savedArtikelAbgabe.lieferortId() : null;
                
                boolean found = false;
                // Finds the catalog entry whose id equals the saved one. lieferortAusgewählt then
                // receives its spinner position, which includes the placeholder at index 0, and it
                // saves the choice again with a fresh timestamp.
                for (Katalogeintrag lieferort : core.getCatalogs().lieferorte())
                {
                    if ((lieferortId != null) && lieferort.id.equals(lieferortId))
                    {
                        headerViewHolder.lieferortAusgewählt(headerViewHolder.lieferortAdapter.getPosition(lieferort));
                        found = true;
                        break;
                    }
                }
                // Catalogs are shown only if the saved id still matches a known lieferort;
                // otherwise the list stays empty until the user picks one.
                if (found)
                {
                    if (katalogAdapter.isEmpty())
                    {
                        katalogAdapter.addAll(core.getCatalogs().artikelkataloge().katalogs);
                    }
                }
            }
            else
            {
                // With no saved choice, search and the article hint stay hidden until a lieferort
                // is selected; lieferortAusgewählt makes them visible again.
                headerViewHolder.m_sucheEingabefeldContainer.setVisibility(View.GONE);
                headerViewHolder.m_artikelAbgebenBestellenAusKatalogHinweisContainer.setVisibility(View.GONE);
            }
        }
        else if (katalogAdapter.isEmpty())
        {
            katalogAdapter.addAll(core.getCatalogs().artikelkataloge().katalogs);
        }
        
        if (wawiType == WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG)
        {
            // Logistiker orders never show the lieferort picker, even when several lieferorte
            // exist.
            headerViewHolder.m_lieferortContainer.setVisibility(View.GONE);
        }
        
        m_list.setAnimationCallback(this);
        m_list.setBackgroundResIds(R.id.swiping_layout, R.id.action_layout, R.id.action_nodelete_layout, R.id.insert_layout);
        onAction();
    }
    
    @Override
    public final String getTabTitle(Context context)
    {
        return null; // no tab title
    }
    
    /**
     * Inner class so it can reach the fragment's adapters, list, task and search flag directly.
     */
    class KatalogWahlHeaderViewHolder
    {
        @BindView(R.id.container)
        View                    m_headerViewContainer;
        @BindView(R.id.lieferort_container)
        View                    m_lieferortContainer;
        @BindView(R.id.lieferort_spinner_title)
        TextView                m_lieferortSpinnerTitle;
        @BindView(R.id.lieferort_spinner)
        Spinner                 m_lieferortSpinner;
        @BindView(R.id.lieferort_waehlen_hinweis)
        LinearLayout            m_lieferortWaehlenHinweis;
        @BindView(R.id.suche_eingabefeld_container)
        View                    m_sucheEingabefeldContainer;
        @BindView(R.id.suche_eingabefeld)
        SearchView              m_sucheEingabefeld;
        @BindView(R.id.suche_eingabefeld_text)
        RelativeLayout          m_sucheEingabefeldText;
        @BindView(R.id.suche_eingabefeld_schließen)
        ImageView               m_sucheEingabefeldSchließen;
        @BindView(R.id.artikel_auswählen_hinweis_container)
        View                    m_artikelAbgebenBestellenAusKatalogHinweisContainer;
        @BindView(R.id.artikel_auswählen_hinweis_text)
        TextView                m_artikelAbgebenBestellenAusKatalogHinweisText;
        
        final Unbinder          unbinder;
        /**
         * Read from the fragment's resources when the holder is built, so the holder must be
         * created while the fragment is attached.
         */
        private final int       animationDuration = getResources().getInteger(R.integer.animation_duration);
        /**
         * Stays null when there is at most one lieferort, because the spinner is then hidden and
         * never populated.
         */
        KatalogeintragSpinnerAdapter lieferortAdapter;
        
        KatalogWahlHeaderViewHolder(View headerViewContainer)
        {
            // Views are bound before setUpViews because that method uses the bound fields.
            this.unbinder = ButterKnife.bind(this, headerViewContainer);
            setUpViews();
        }
        
        private void setUpViews()
        {
            // With several lieferorte, the spinner gets a placeholder entry built with the
            // allgemein_bitte_auswaehlen string at index 0, followed by the real entries in
            // catalog order.
            if (NorlaniaApp.getInstance().getCore().getCatalogs().lieferorte().length > 1)
            {
                // BEGIN add empty lieferort spinner item
                List<Katalogeintrag> lieferorte = new ArrayList<Katalogeintrag>(Collections.singletonList(
                        new Katalogeintrag("id", "art", getString(
                                R.string.allgemein_bitte_auswaehlen), 0, null, null, null)));
                Collections.addAll(lieferorte, NorlaniaApp.getInstance().getCore().getCatalogs().lieferorte());
                // END add empty lieferort spinner item
                
                // BEGIN lieferort spinner adapter setup
                lieferortAdapter = new KatalogeintragSpinnerAdapter(getContext(), lieferorte);
                lieferortAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_generic_title);
                m_lieferortSpinner.setAdapter(lieferortAdapter);
                // END lieferort spinner adapter setup
            }
            else
            {
                // With zero or one lieferort the whole picker is hidden.
                m_lieferortContainer.setVisibility(View.GONE);
            }
            
            // white background for the search plate of the searchview
            final int id = m_sucheEingabefeld.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View m_sucheEingabefeldBackground = m_sucheEingabefeld.findViewById(id);
            if (m_sucheEingabefeldBackground != null)
            {
                int defaultEditBackgroundColor = Color.WHITE;
                m_sucheEingabefeldBackground.setBackgroundColor(defaultEditBackgroundColor);
            }
            // Sets the size of the SearchView's inner text field from the Form3 style, located by
            // its platform id name.
            ViewUtils.setTextSizeById(m_sucheEingabefeld, "android:id/search_src_text", R.style.Form3);
            
            m_sucheEingabefeld.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(final String query)
                {
                    // Submitting does nothing extra, because filtering already happens as the user
                    // types.
                    return true;
                }
                
                @Override
                public boolean onQueryTextChange(String textFilter)
                {
                    // The query is lowercased with the default locale and trimmed before filtering
                    // the list-model adapter, so " Milch " filters with "milch".
                    getAdapter().getFilter().filter(textFilter.toLowerCase(Locale.getDefault()).trim());
                    return true;
                }
            });
            // The close icon is shown only while search is open.
            m_sucheEingabefeldSchließen.setVisibility(View.GONE);
        }
        
        /**
         * Called both by the spinner and by onViewCreated when restoring a saved choice. Selecting
         * the placeholder changes nothing except the drop-down offset.
         */
        @OnItemSelected(R.id.lieferort_spinner)
        void lieferortAusgewählt(int position)
        {
            Katalogeintrag selectedEntry = lieferortAdapter.getItem(position);
            if (selectedEntry != null)
            {
                if (!selectedEntry.kurzbezeichner.equals(getString(R.string.allgemein_bitte_auswaehlen)))
                {
                    Katalogeintrag firstEntry = lieferortAdapter.getItem(0);
                    if ((firstEntry != null) && firstEntry.kurzbezeichner.equals(getString(R.string.allgemein_bitte_auswaehlen)))
                    {
                        // The placeholder is removed on the first real choice, which shifts every
                        // entry up by one position.
                        lieferortAdapter.remove(lieferortAdapter.getItem(0));
                    }
                    
                    SessionService core = NorlaniaApp.getInstance().getCore();
                    if (taetigkeit != null)
                    {
                        String lieferortId = selectedEntry.id;
                        TaetigkeitsId tid = taetigkeit.tid;
                        Kunde kunde = taetigkeit.einzelKunde();
                        BackendId kid = (kunde != null) ? kunde.getKid() : null;
                        // The saved choice is stamped with the time reported by the network status
                        // service.
                        long timestamp = Services.getNetworkStatus().currentTime();
                        if (kid != null)
                        {
                            CupboardDao messageFactory = core.getMessageFactory();
                            
                            // Only WAWI_ABGABE stores an ArtikelAbgabe; both Bestellung types
                            // store an ArtikelBestellung, which matches artikelClass in the
                            // lookup.
                            if (wawiType == WawiBestelltyp.WAWI_ABGABE)
                            {
                                messageFactory.saveArtikelAbgabe(new ArtikelAbgabe(lieferortId, tid, kid, timestamp));
                            }
                            else
                            {
                                messageFactory.saveArtikelAbgabe(new ArtikelBestellung(lieferortId, tid, kid, timestamp));
                            }
                        }
                    }
                    lieferortAdapter.notifyDataSetChanged();
                    // The position is looked up again because removing the placeholder shifted it;
                    // an entry picked at position 2 now sits at 1.
                    m_lieferortSpinner.setSelection(lieferortAdapter.getPosition(selectedEntry));
                    m_lieferortSpinnerTitle.setText(R.string.wawi_lieferort);
                    m_lieferortWaehlenHinweis.setVisibility(View.GONE);
                    m_sucheEingabefeldContainer.setVisibility(View.VISIBLE);
                    m_artikelAbgebenBestellenAusKatalogHinweisContainer.setVisibility(View.VISIBLE);
                    // Catalogs are added only once, so repeated selections do not duplicate
                    // entries.
                    if (katalogAdapter.isEmpty())
                    {
                        katalogAdapter.addAll(core.getCatalogs().artikelkataloge().katalogs);
                    }
                }
            }
            // Shifts the drop-down up by one spinner height per position so it opens with the
            // chosen row over the spinner; position 2 with a 48-pixel spinner gives -96.
            m_lieferortSpinner.setDropDownVerticalOffset(-position * m_lieferortSpinner.getHeight());
        }
        
        @OnClick(R.id.suche_eingabefeld_text)
        void onSucheEingabefeldClicked()
        {
            // Repeated taps while search is already open are ignored.
            if (searchActive)
            {
                return;
            }
            
            Animation.AnimationListener listener = new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // do nothing
                }
                
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                    // do nothing
                }
                
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // After the hint collapses, swipe is enabled and the filter is cleared. Only
                    // once filtering completes is the list-model adapter shown with its divider,
                    // so the search starts unfiltered and then takes focus.
                    m_list.enableSwipe();
                    getAdapter().getFilter().filter("", new Filter.FilterListener()
                    {
                        @Override
                        public void onFilterComplete(int count)
                        {
                            m_list.setDivider(savedDivider);
                            m_list.setAdapter(getAdapter());
                            m_sucheEingabefeld.requestFocus();
                        }
                    });
                }
            };
            
            // Only the hint's collapse carries the listener, so the adapter swap happens once,
            // when that animation ends.
            ViewAnimations.collapseWithListener(m_artikelAbgebenBestellenAusKatalogHinweisContainer, animationDuration, listener);
            ViewAnimations.collapse(m_lieferortContainer, animationDuration);
            m_sucheEingabefeldText.setVisibility(View.GONE);
            m_sucheEingabefeldSchließen.setVisibility(View.VISIBLE);
            m_sucheEingabefeld.setVisibility(View.VISIBLE);
            m_sucheEingabefeld.setIconified(false);
            searchActive = true;
        }
        
        @OnClick(R.id.suche_eingabefeld_schließen)
        void onSucheEingabefeldSchließenClicked()
        {
            if (!searchActive)
            {
                return;
            }
            
            // Closing undoes the open steps: focus is cleared, swipe disabled, and the catalog
            // adapter shown without a divider.
            m_sucheEingabefeld.clearFocus();
            m_list.disableSwipe();
            m_list.setDivider(null);
            m_list.setAdapter(katalogAdapter);
            
            // The lieferort picker is expanded again only under the same conditions that let it be
            // shown in the first place.
            if ((NorlaniaApp.getInstance().getCore().getCatalogs().lieferorte().length > 1) && (wawiType != WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG))
            {
                ViewAnimations.expand(m_lieferortContainer, animationDuration);
            }
            ViewAnimations.expand(m_artikelAbgebenBestellenAusKatalogHinweisContainer, animationDuration);
            m_sucheEingabefeldText.setVisibility(View.VISIBLE);
            m_sucheEingabefeldSchließen.setVisibility(View.GONE);
            // Iconifying before hiding collapses the SearchView back to its icon for the next time
            // search is opened.
            m_sucheEingabefeld.setIconified(true);
            m_sucheEingabefeld.setVisibility(View.GONE);
            searchActive = false;
        }
    }
}

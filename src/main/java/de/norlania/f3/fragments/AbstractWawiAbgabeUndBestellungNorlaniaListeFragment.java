/*
 * Shows a WaWi list whose header lets the user pick a Lieferort and stores the choice as an
 * ArtikelAbgabe or ArtikelBestellung record for the current Taetigkeit and its einzelKunde. The
 * WawiBestelltyp given by a subclass decides which record class is looked up and which one is
 * created. onCreate reads the Taetigkeit from the arguments, and onCreateView inflates and binds
 * the layout. onViewCreated then adds the header, either wires the Lieferort spinner or saves a
 * default entry at once, and only after that sets the list adapter. refreshHeader and onResume
 * keep the header's containers in step with whether the adapter has entries.
 */
package de.norlania.f3.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.chatlist.adapter.KatalogeintragSpinnerAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import de.norlania.f3.models.cupboard.ArtikelAbgabe;
import de.norlania.f3.models.cupboard.ArtikelBestellung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.holders.ListViewAdapterSetter;
import de.norlania.f3.io.CupboardDao;

import net.dorraro.Services;

import app.helpers.ActionBarStyler;
import app.core.SessionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractWawiAbgabeUndBestellungNorlaniaListeFragment extends AbstractNorlaniaListeFragment {
    /**
     * Fixed per subclass. Besides choosing artikelClass, it picks the record type that is saved,
     * and WAWI_LOGISTIKER_BESTELLUNG rules out both the spinner and a Lieferort id.
     */
    private final WawiBestelltyp listType;
    /**
     * Read from the arguments in onCreate; it may be null, in which case no record is read or
     * saved.
     */
    Taetigkeit taetigkeit;
    /**
     * {@link LinearLayout} which is used to show the tabstrip.
     */
    private LinearLayout tabStripHolder;
    /**
     * Created only in onViewCreated, when the list has no adapter yet and the tab strip exists;
     * otherwise it stays null, which the header update methods check for.
     */
    HeaderHolder headerHolder;
    /**
     * Class passed to the DAO lookups; it is null for any WawiBestelltyp other than the three
     * handled in the constructor.
     */
    private final Class<? extends AbstractArtikelAbgabeOderBestellung> artikelClass;
    /**
     * Set by refreshHeader() and cleared only in onDestroy(). onResume() calls refreshHeader() again, which
     * sets it again, so it stays true until onDestroy().
     */
    private boolean pendingRefresh;

    static class HeaderHolder {
        @BindView(R.id.logistiker_logo)
        ImageView m_logistikerLogo;
        @BindView(R.id.hinweis)
        TextView m_keinEintragText;
        @BindView(R.id.kein_eintrag_container)
        View m_keinEintragContainer;
        @BindView(R.id.abgegeben_bestellt_text)
        TextView m_abgegebenBestelltText;
        @BindView(R.id.abgegeben_bestellt_container)
        View m_abgegebenBestelltContainer;

        /**
         * Binds through the generated HeaderHolder binding; the layout must contain all five ids,
         * or binding throws.
         */
        HeaderHolder(LinearLayout layout) {
            ButterKnife.bind(this, layout);
        }

        void hideKeinEintrag() {
            m_keinEintragContainer.setVisibility(View.GONE);
        }

        void hideAbgegebenBestellt() {
            m_abgegebenBestelltContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Example: WAWI_BESTELLUNG and WAWI_LOGISTIKER_BESTELLUNG both map to ArtikelBestellung, and
     * WAWI_ABGABE maps to ArtikelAbgabe.
     */
    protected AbstractWawiAbgabeUndBestellungNorlaniaListeFragment(final WawiBestelltyp listType) {
        this.listType = listType;
        Class<? extends AbstractArtikelAbgabeOderBestellung> selectedClass = null;
        switch (listType) {
            case WAWI_ABGABE:
                selectedClass = ArtikelAbgabe.class;
                break;
            case WAWI_LOGISTIKER_BESTELLUNG:
            case WAWI_BESTELLUNG:
                selectedClass = ArtikelBestellung.class;
                break;
            default:
                break;
        }
        artikelClass = selectedClass;
    }

    /**
     * Brings the spinner in line with the stored record. When a record exists for this Taetigkeit
     * and customer id, it shows the spinner with the saved Lieferort selected; when none exists,
     * it hides the spinner. It does nothing while the header, the spinner, its adapter or the
     * customer id is missing.
     */
    private void updateLieferortSpinner() {
        final SessionService session = NorlaniaApp.getInstance().getCore();
        final CupboardDao dao = session.getMessageFactory();

        final Spinner lieferortSpinner =
                (headerHolder == null || headerHolder.m_abgegebenBestelltContainer == null) ?
                        null
                        : (Spinner)headerHolder.m_abgegebenBestelltContainer.findViewById(R.id.lieferort_spinner);

        if (lieferortSpinner == null) {
            return;
        }

        final KatalogeintragSpinnerAdapter adapter =
                (KatalogeintragSpinnerAdapter)lieferortSpinner.getAdapter();

        // The adapter is set in onViewCreated's spinner branch; without it there is nothing to
        // select.
        if (adapter == null) {
            return;
        }

        final Kunde einzelkunde = (taetigkeit == null) ? null : taetigkeit.einzelKunde();
        final BackendId kid = (einzelkunde == null) ? null : einzelkunde.getKid();

        if (kid == null) {
            return;
        }

        if (dao.hasArtikelAbgabe(taetigkeit.tid, kid, artikelClass)) {
            final AbstractArtikelAbgabeOderBestellung abgabe = dao.findArtikelAbgabe(taetigkeit.tid, kid, artikelClass);

            String selectedLieferortId = null;

            if (abgabe != null) {
                selectedLieferortId = abgabe.lieferortId();
            }

            // Example: with a stored id of "B" and catalog entries A, B and C, the loop selects
            // B's adapter position. A null stored id matches no entry, so the current selection is
            // left as it is.
            for (final Katalogeintrag lieferort : session.getCatalogs().lieferorte()) {
                if (!lieferort.id.equals(selectedLieferortId)) {
                    continue;
                }

                lieferortSpinner.setSelection(adapter.getPosition(lieferort));
                break;
            }

            lieferortSpinner.setVisibility(View.VISIBLE);
        } else {
            lieferortSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty adapter shows the selection container and resyncs the spinner; an empty one
     * shows the no-entry container instead. Each null container is simply skipped.
     */
    private void updateHeaderVisibility() {
        if (headerHolder == null) {
            return;
        }

        if (!getAdapter().isEmpty()) {
            if (headerHolder.m_keinEintragContainer != null) {
                headerHolder.m_keinEintragContainer.setVisibility(View.GONE);
            }

            if (headerHolder.m_abgegebenBestelltContainer != null) {
                headerHolder.m_abgegebenBestelltContainer.setVisibility(View.VISIBLE);
            }

            updateLieferortSpinner();
        } else {
            if (headerHolder.m_keinEintragContainer != null) {
                headerHolder.m_keinEintragContainer.setVisibility(View.VISIBLE);
            }

            if (headerHolder.m_abgegebenBestelltContainer != null) {
                headerHolder.m_abgegebenBestelltContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; a missing key leaves taetigkeit null, which the
        // later code tolerates.
        taetigkeit = (Taetigkeit)getArguments().getParcelable("TÄTIGKEIT_KEY");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle bundle) {
        final View view = inflater.inflate(R.layout.fragment_bildseite_enhanced_listview,
                                           container,
                                           false);

        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Looked up in the hosting activity rather than in this fragment's view, so it may be
        // null; getHeaderHeight also uses it.
        tabStripHolder = (LinearLayout)getActivity().findViewById(R.id.tab_strip_holder);

        addListHeader(m_list, true);

        /*
         * The header is only set up while the list has no adapter yet.
         */
        if (m_list.getAdapter() == null && tabStripHolder != null) {
            // An empty StateListDrawable gives the list rows no selection highlight.
            m_list.setSelector(new StateListDrawable());

            final LinearLayout header =
                    (LinearLayout)LayoutInflater.from(getContext())
                                                .inflate(R.layout.list_header_wawi, m_list, false);

            headerHolder = new HeaderHolder(header);

            // The header is added before the adapter is set further down, which is the order older
            // ListView versions require.
            m_list.addHeaderView(header);

            // Both header containers start hidden (the other one further down);
            // updateHeaderVisibility reveals the right one later.
            headerHolder.hideKeinEintrag();
            /*
             * With several Lieferorte (and not for Logistiker orders) the
             * user picks one from the spinner. Otherwise the spinner is
             * hidden and the first Lieferort, if any, is assigned.
             */
            final SessionService session = NorlaniaApp.getInstance().getCore();
            final List<Katalogeintrag> lieferorte = new ArrayList<Katalogeintrag>();
            Collections.addAll(lieferorte, session.getCatalogs().lieferorte());
            // Read once when the header is built; the spinner listener reuses this same value for
            // every later selection.
            final long now = Services.getNetworkStatus().getValue();

            // Example: three Lieferorte on a WAWI_ABGABE list get the spinner, while one
            // Lieferort, no Lieferort or any WAWI_LOGISTIKER_BESTELLUNG list takes the else
            // branch.
            if (lieferorte.size() > 1 && listType != WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG) {
                final Spinner lieferortSpinner = (Spinner)headerHolder.m_abgegebenBestelltContainer.findViewById(R.id.lieferort_spinner);
                final KatalogeintragSpinnerAdapter adapter =
                        new KatalogeintragSpinnerAdapter(getContext(), lieferorte);

                adapter.setDropDownViewResource(R.layout
                                                        .spinner_dropdown_item_generic_title);

                lieferortSpinner.setAdapter(adapter);
                lieferortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent,
                                               final View view,
                                               final int position,
                                               final long id) {
                        final Katalogeintrag selected =
                                (Katalogeintrag)adapter.getItem(position);

                        /*
                         * Shift the dropdown up so that the selected
                         * item lines up with the spinner.
                         */
                        lieferortSpinner.setDropDownVerticalOffset(-position * lieferortSpinner.getHeight());
                        // The field is read at selection time, not captured when the listener was
                        // created.
                        final Taetigkeit currentTaetigkeit = taetigkeit;

                        if (currentTaetigkeit == null) {
                            return;
                        }

                        final String lieferortId =
                                (selected == null) ? null : selected.id;

                        final TaetigkeitsId tid = currentTaetigkeit.tid;
                        final Kunde einzelkunde = currentTaetigkeit.einzelKunde();
                        final BackendId kid = (einzelkunde == null) ? null : einzelkunde.getKid();

                        // Without a Lieferort id or a customer id, nothing is saved.
                        if (lieferortId == null || kid == null) {
                            return;
                        }

                        final CupboardDao dao = session.getMessageFactory();

                        final AbstractArtikelAbgabeOderBestellung abgabe =
                                (listType == WawiBestelltyp.WAWI_ABGABE)
                                        ? new ArtikelAbgabe(lieferortId, tid, kid, now)
                                        : new ArtikelBestellung(lieferortId, tid, kid, now);

                        // Each selection saves a new record built from the chosen id.
                        dao.saveArtikelAbgabe(abgabe);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });

                headerHolder.hideAbgegebenBestellt();

                updateLieferortSpinner();
            } else {
                /*
                 * Hide the spinner and store the entry right away.
                 */
                final View container = headerHolder.m_abgegebenBestelltContainer;
                final LinearLayout spinnerContainer = (LinearLayout)container.findViewById(R.id.lieferort_spinner_container);
                spinnerContainer.setVisibility(View.GONE);

                if (taetigkeit != null) {
                    final String lieferortId;
                    // Example: lieferorte [A] on a WAWI_BESTELLUNG list stores A's id, while an
                    // empty catalog or WAWI_LOGISTIKER_BESTELLUNG stores a null id.
                    if (lieferorte.isEmpty() || listType == WawiBestelltyp.WAWI_LOGISTIKER_BESTELLUNG) {
                        lieferortId = null;
                    } else {
                        lieferortId = lieferorte.get(0).id;
                    }

                    final TaetigkeitsId tid = taetigkeit.tid;
                    final Kunde einzelkunde = taetigkeit.einzelKunde();
                    final BackendId kid = (einzelkunde == null) ? null : einzelkunde.getKid();

                    // Without the einzelKunde's id, nothing is stored.
                    if (kid != null) {
                        final CupboardDao dao = session.getMessageFactory();

                        final AbstractArtikelAbgabeOderBestellung abgabe =
                                (listType == WawiBestelltyp.WAWI_ABGABE)
                                        ? new ArtikelAbgabe(lieferortId, tid, kid, now)
                                        : new ArtikelBestellung(lieferortId, tid, kid, now);

                        dao.saveArtikelAbgabe(abgabe);
                    }
                }

                headerHolder.hideAbgegebenBestellt();
            }

            // The adapter is set last, so it comes after the header has been added and the spinner
            // wired.
            final ListViewAdapterSetter adapterSetter = new ListViewAdapterSetter(m_list);

            adapterSetter.setAdapter(getAdapter());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pendingRefresh = false;
    }

    @Override
    protected void refreshList() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingRefresh) {
            refreshHeader();
        }

        // Returns without touching the header when onViewCreated did not build it.
        if (headerHolder == null ||
            headerHolder.m_keinEintragContainer == null ||
            headerHolder.m_abgegebenBestelltContainer == null) {
            return;
        }

        updateHeaderVisibility();
    }

    @Override
    protected void refreshHeader() {
        // Set first so that onResume() repeats this refresh until onDestroy() clears it.
        pendingRefresh = true;

        // This runs on each call before the activity check, so it happens even without a
        // BildseiteActivity.
        new NorlaniaSimpleStorage(getContext())
                .setActionBarSaved(true);

        // May be null; in that case only the storage flag and the header visibility are updated.
        final BildseiteActivity activity = getBildseiteActivity();

        if (activity != null) {
            final ActionBar actionBar
                    = activity.getDefaultActionBar(true);

            ActionBarStyler.setTitles(actionBar,
                                      getString(R.string
                                                 .allgemein_speichern),
                                      null,
                                      false);

            activity.setupTitleView(actionBar, true);
        }

        updateHeaderVisibility();
    }

    @Override
    protected final float getHeaderHeight() {
        // The result depends on the list and on the tab strip looked up in onViewCreated, which
        // may be null.
        return syncHeaderPosition(m_list, tabStripHolder);
    }
}

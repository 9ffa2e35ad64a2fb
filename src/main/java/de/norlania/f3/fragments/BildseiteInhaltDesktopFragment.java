/*
 * Builds the desktop tab of a picture page: up to three tile grids plus a slider that ends or
 * switches the running Taetigkeit. onViewCreated fills the default grid from the host activity's
 * tile types. For a BildseiteTaetigkeitActivity it also builds the interruption grid, but only
 * while its BadgeTaetigkeitSource reports active, and the PDF grid from dynamic tiles. Item clicks
 * in every grid go through onGridItemClicked to the tile's open method. Touches on grids,
 * containers and the scroll view snap both sliders back without swallowing the click. onResume
 * asks each default tile to refresh and redraws that grid when a tile's callback reports true, and
 * does so again after a pending booking upload finishes.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnItemClick;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.chatlist.adapter.DesktopGridAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.tiles.DynamischeInfoKachel;
import de.norlania.f3.models.tiles.Kachel;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.f3.models.tiles.UnterbrechungTile;
import de.norlania.f3.sync.BuchungUploadWorker;
import de.norlania.f3.view.AbstractSliderButton;
import de.norlania.f3.view.ExpandableHeightGridView;
import de.norlania.f3.view.SliderButton;
import de.norlania.f3.view.SliderTwoButtons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Der Inhalt der Desktop-Bildseite.
 */
public class BildseiteInhaltDesktopFragment extends ScrollHeaderBaseFragment {

    /**
     * Callbacks die bei aktiven Tätigkeiten aufgerufen werden.
     */
    public interface TaetigkeitCallbacks {
        /**
         * @return {@code true}, wenn eine Tätigkeit aktiv ist, {@code false} sonst
         */
        boolean isTaetigkeitLaufend();
        /**
         * @return {@code true}, wenn gerade eine Zeit-für-Kunde-Tätigkeit aktiv ist
         */
        boolean isZeitFuerKundeAktiv();
        /**
         * Beendet die aktuell laufende Tätigkeit.
         * @param grund Gründe für das Beenden der Tätigkeit, falls zutreffend
         * @param askConfirmation zeigt, ob eine Bestätigung angefragt werden soll.
         */
        void setTaetigkeitStatus(AbstractTaetigkeitBeendenFragment.BeendenGrund grund, boolean askConfirmation);
    }

    @BindView(R.id.scroll_view)
    protected ScrollView m_scrollView;

    @BindView(R.id.grid_view_default)
    protected ExpandableHeightGridView m_defaultGrid;

    @BindView(R.id.grid_view_unterbrechungen)
    protected ExpandableHeightGridView m_unterbrechungenGrid;

    @BindView(R.id.grid_view_pdf_kacheln)
    protected ExpandableHeightGridView m_pdfKachelGrid;

    @BindView(R.id.unterbrechungen_container)
    protected LinearLayout m_unterbrechungenContainer;

    @BindView(R.id.pdf_kacheln_container)
    protected LinearLayout m_pdfKachelContainer;

    @BindView(R.id.taetigkeit_beenden_slider)
    protected SliderButton m_beendenSlider;

    @BindView(R.id.taetigkeit_wechseln_slider)
    protected SliderTwoButtons m_wechselnSlider;

    /**
     * Each adapter is created in onViewCreated or a setup method and stays null when its grid is
     * never set up. For example, unterbrechungenAdapter stays null when the host is not a
     * BildseiteTaetigkeitActivity or its source is inactive.
     */
    private DesktopGridAdapter defaultAdapter;
    private DesktopGridAdapter unterbrechungenAdapter;
    private DesktopGridAdapter pdfAdapter;

    /**
     * Android recreates fragments through this public no-argument constructor, so newInstance just
     * calls it and sets no arguments.
     */
    public BildseiteInhaltDesktopFragment() {
        super(AppTask.KEIN_TASK);
    }

    /**
     * Beendet die aktive Tätigkeit.
     */
    private void onBeendenClicked() {
        // Only hosts implementing TaetigkeitCallbacks react here; for any other host, or a null
        // one, the method only snaps the sliders back.
        final BildseiteActivity activity = getBildseiteActivity();
        if (activity instanceof TaetigkeitCallbacks) {
            TaetigkeitCallbacks callbacks = (TaetigkeitCallbacks) activity;
            // With a Zeit-für-Kunde Taetigkeit running, the end request goes straight to
            // setTaetigkeitStatus with reason KEINE and confirmation requested. Otherwise a
            // BadgeTaetigkeitSource host gets info dialogs about what is still open, and nothing
            // is ended.
            if (callbacks.isZeitFuerKundeAktiv()) {
                if(activity instanceof BildseiteZeitFuerKundeActivity) {
                    // Hier soll keine Warnung angezeigt werden!
                    BildseiteZeitFuerKundeActivity zeitFuerKundeActivity = (BildseiteZeitFuerKundeActivity) activity;
                    zeitFuerKundeActivity.setWarnOnExit(false);
                }
                callbacks.setTaetigkeitStatus(AbstractTaetigkeitBeendenFragment.BeendenGrund.KEINE, true);
            } else if (activity instanceof BadgeTaetigkeitSource) {
                // Für die erste nicht erledigte Kachel deren Info-Dialog anzeigen
                BadgeTaetigkeitSource badgeTaetigkeitSource = (BadgeTaetigkeitSource) activity;
                // t is read once and used by both the tile loop and the checks below. The loop
                // walks activity.getItems() in the host's own order, not the comparator order that
                // the grid shows.
                Taetigkeit t = badgeTaetigkeitSource.getTaetigkeit();

                // At most one dialog comes from this loop: it shows the first tile that is not
                // done for t and returns a non-null dialog. Tiles without a dialog are
                // skipped.
                for(TileType tile : activity.getItems()) {
                    if (!tile.isDone(t)) {
                        DialogFragment dlg = tile.createInfoDialog(getContext());
                        if (dlg != null) {
                            dlg.show(activity.getSupportFragmentManager(), "dialog");
                            break;
                        }
                    }
                }

                // Ist die Zeit-für-Kunden-Kachel nicht erledigt, dann deren Info-Dialog anzeigen
                if (badgeTaetigkeitSource.isActive() && !TileType.ZEIT_FÜR_KUNDEN.isDone(t)) {
                    // This runs whether or not the loop above showed a dialog, and both use the
                    // tag "dialog".
                    DialogFragment dlg = TileType.ZEIT_FÜR_KUNDEN.createInfoDialog(getContext());
                    if (dlg != null) {
                        dlg.show(activity.getSupportFragmentManager(), "dialog");
                    }
                } else if (t.istWg()) {
                    // Offene Gruppenkontakt-Dokumentation
                    DialogFragment dlg = new InfoDialogFragment.Builder()
                            .title(getString(R.string.gruppenkontakt_beenden_offene_dokumentation))
                            .positiveButton(getString(R.string.allgemein_ok), new Kachel.DismissListener())
                            .build();
                    // Reached only when the source is inactive or the Zeit-für-Kunden tile is
                    // done, and t.istWg() is true. It shows a title-only dialog whose OK button
                    // uses Kachel.DismissListener.
                    dlg.show(activity.getSupportFragmentManager(), "dialog");
                }
            }
        }
        // Runs on every path, including hosts without callbacks, so the slider that triggered this
        // call returns to its start position.
        resetSliders();
    }

    /**
     * Erstellt die Kacheln für die angegebene {@link BildseiteActivity}.
     * @param activityContainer die Activity, für die die Kacheln erstellt werden. Sie bestimmt die Daten und deren Aktionen
     */
    public static ArrayList<Kachel> buildAdapterItems(BildseiteActivity activityContainer, Iterable<TileType> tileTypes) {
        // taetigkeit and kunde stay null when the host does not implement BadgeTaetigkeitSource or
        // BadgeKundeProvider, and createTile then receives those nulls.
        final Resources res = activityContainer.getResources();
        final Taetigkeit taetigkeit = activityContainer instanceof BadgeTaetigkeitSource ? ((BadgeTaetigkeitSource) activityContainer).getTaetigkeit() : null;
        final Kunde kunde = activityContainer instanceof BadgeKundeProvider ? ((BadgeKundeProvider) activityContainer).getKunde() : null;
        // Copies the iterable into a list so it can be sorted without touching the caller's
        // collection; a one-element set from Collections.singleton works the same way.
        final List<TileType> sortedTiles = new ArrayList<>();
        for(TileType tile : tileTypes) {
            sortedTiles.add(tile);
        }
        Collections.sort(sortedTiles, TileType.Companion.getComparator());

        final ArrayList<Kachel> kacheln = new ArrayList<>();
        for (TileType tile : sortedTiles) {
            // Tiles whose isAvailable check fails for this host are dropped, so the result can be
            // shorter than the input or empty. For example, passing only KUNDE_ENTFERNEN when that
            // tile is unavailable returns an empty list and adds nothing to the adapter.
            if (tile.isAvailable(TileType.TileInfo.FACTORY.fromActivity(activityContainer))) {
                final Kachel gridItem = tile.createTile(taetigkeit, kunde, res);
                kacheln.add(gridItem);
            }
        }
        return kacheln;
    }

    private static ArrayList<Kachel> buildPdfKacheln(BildseiteActivity activityContainer) {
        final ArrayList<Kachel> kacheln = new ArrayList<>();
        // Before the core is initialized this returns an empty list, so setupPdfGrid keeps the PDF
        // container hidden.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            List<DynamischeKachel> dynamischeKacheln = NorlaniaApp.getInstance().getCore().getMessageFactory().listDynamischeKacheln();
            // Sorts the list returned by listDynamischeKacheln in place, so the grid order follows
            // DynamischeKachel's sort comparator.
            Collections.sort(dynamischeKacheln, DynamischeKachel.Companion.getSortComparator());
            for(DynamischeKachel kachel : dynamischeKacheln) {
                // Skips tiles not offered for this host's activity type.
                if (!kachel.verfügbarBeiTätigkeitsTyp(activityContainer.getActivityType())) {
                    continue;
                }

                // Tiles flagged getNurAktiveBildseite are kept only while the host's isPaused()
                // returns true; on a host that is not paused they are skipped.
                if (kachel.getNurAktiveBildseite() && !activityContainer.isPaused()) {
                    continue;
                }

                DynamischeInfoKachel iKachel = new DynamischeInfoKachel(kachel);
                kacheln.add(iKachel);
            }
        }
        return kacheln;
    }

    /**
     * Erstellt die Kacheln für Unterbrechungen
     * @param unterbrechungen die Unterbrechungen, für die Kacheln erstellt werden
     */
    public static ArrayList<UnterbrechungTile> buildUnterbrechungen(Iterable<Unterbrechung> unterbrechungen) {
        final ArrayList<UnterbrechungTile> kacheln = new ArrayList<>();
        final CupboardDao dao = NorlaniaApp.getInstance().getCore().getMessageFactory();
        for(Unterbrechung u : unterbrechungen) {
            // A customer that findKundeMitInfo cannot find falls back to Kunde.UNBEKANNTER_KUNDE,
            // so every interruption still gets a labelled tile. The result keeps the input's order
            // and size.
            final KundeMitInfo info = dao.findKundeMitInfo(u.kid());
            final UnterbrechungTile t = new UnterbrechungTile(
                    TaetigkeitHelper.bezeichnerKundeLang(info != null ? info.kunde() : Kunde.UNBEKANNTER_KUNDE), u);
            kacheln.add(t);
        }
        return kacheln;
    }

    /**
     * Callback passed to Kachel.requestOpen in updateAllItems. Only a true value redraws the
     * default grid; the other two grids are never refreshed here.
     */
    private void notifyAdapterChanged(boolean value) {
        if (value) {
            defaultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Erstellt eine neue Instanz.
     */
    public static BildseiteInhaltDesktopFragment newInstance() {
        return new BildseiteInhaltDesktopFragment();
    }

    /**
     * Erzeugt einen {@link View.OnTouchListener}, der bei Berührung die Slider zurücksetzt.
     */
    private View.OnTouchListener createTouchListener() {
        // Each call makes a new listener. Callers share one instance between a grid and its
        // container or scroll view, and onDestroyView removes them again.
        return new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                resetSliders();
                // Das TouchEvent muss weitergereicht werden, damit ein OnClick ausgelöst wird
                return false;
            }
        };
    }

    /**
     * Setzt den Beenden- und Wechseln-Slider auf ihre Ausgangsposition zurück
     */
    private void resetSliders() {
        // The null checks cover calls that arrive after the binding's unbind has cleared these
        // fields.
        if (m_beendenSlider != null) {
            m_beendenSlider.slideBack();
        }
        if (m_wechselnSlider != null) {
            m_wechselnSlider.slideBack();
        }
    }

    /**
     * Zeigt den Beenden-Slider
     */
    private void showBeendenSlider() {
        // Only one slider is visible at a time, so this hides the two-button slider before it
        // configures the single one.
        m_wechselnSlider.setVisibility(View.GONE);
        m_beendenSlider.setVisibility(View.VISIBLE);

        String sliderText = getString(R.string.tätigkeit_beenden_beenden);
        // The same text fills both label parameters. Only onSliderClick acts, by calling
        // onBeendenClicked; the arrow and snap callbacks do nothing.
        m_beendenSlider.setupWithBackground(sliderText, sliderText, getString(R.string.tätigkeit_beenden_content_description), R.drawable.gray_button_sharp_corners_selector, AbstractSliderButton.ButtonColor.GREEN,
                new SliderButton.SliderButtonListener() {
                    @Override
                    public void onSliderClick() {
                        // Tätigkeit beenden auslösen
                        onBeendenClicked();
                    }

                    @Override
                    public void onArrowShown() {
                        // nothing
                    }

                    @Override
                    public void onSnapped() {
                        // nothing
                    }
                });
    }

    /**
     * Erstellt und konfiguriert das PDF-Grid
     * @param activity Activity, deren Kacheln im Grid angezeigt werden
     */
    private void setupPdfGrid(BildseiteTaetigkeitActivity activity) {
        // The container keeps its layout visibility when there are no PDF tiles. Only a non-empty
        // adapter makes it visible, sets a transparent selector and installs the slider-reset
        // touch listener on grid and container.
        pdfAdapter = new DesktopGridAdapter(getContext());
        pdfAdapter.addAll(buildPdfKacheln(activity));
        if (!pdfAdapter.isEmpty()) {
            m_pdfKachelContainer.setVisibility(View.VISIBLE);
            m_pdfKachelGrid.setSelector(R.color.fully_transparent);
            m_pdfKachelGrid.setAdapter(pdfAdapter);

            View.OnTouchListener touchListener = createTouchListener();
            m_pdfKachelGrid.setOnTouchListener(touchListener);
            m_pdfKachelContainer.setOnTouchListener(touchListener);
        }
    }

    /**
     * Zeigt nach Bedarf den Beenden- oder den Wechseln-Slider
     * @param activity die aktuelle Bildseite
     */
    private void updateSliderVisibility(BildseiteActivity activity) {
        // A host without TaetigkeitCallbacks, or one with no running Taetigkeit, hides both
        // sliders. A running Taetigkeit with hasOverlay() true shows the end-or-switch slider, and
        // one without an overlay shows the end-only slider.
        boolean isTaetigkeitLaufend = activity instanceof TaetigkeitCallbacks && ((TaetigkeitCallbacks) activity).isTaetigkeitLaufend();
        if (!isTaetigkeitLaufend) {
            m_wechselnSlider.setVisibility(View.GONE);
            m_beendenSlider.setVisibility(View.GONE);
        } else if (activity.hasOverlay()) {
            showWechselnSlider();
        } else {
            showBeendenSlider();
        }
    }

    /**
     * Erstellt und konfiguriert das Unterbrechungen-Grid
     * @param activity Activity, deren Unterbrechungen im Grid angezeigt werden
     */
    private void setupUnterbrechungenGrid(BildseiteTaetigkeitActivity activity) {

        unterbrechungenAdapter = new DesktopGridAdapter(getContext());
        // Interruptions for this host's Taetigkeit id are sorted in place by
        // Unterbrechung.nachKundenname before tiles are built, so tile order follows customer
        // name.
        List<Unterbrechung> unterbrechungen = NorlaniaApp.getInstance().getCore().getMessageFactory().listUnterbrechungen(activity.getTaetigkeitsId());
        Collections.sort(unterbrechungen, Unterbrechung.nachKundenname);
        unterbrechungenAdapter.addAll(buildUnterbrechungen(unterbrechungen));

        // The adapter order is: interruption tiles first, then the Zeit-für-Kunden tile if the
        // host is paused, then KUNDE_ENTFERNEN if any interruption exists. Each extra tile must
        // still pass isAvailable, so two interruptions on a paused host give up to four tiles.
        if (activity.isPaused()) {
            unterbrechungenAdapter.addAll(buildAdapterItems(activity, Collections.singleton(TileType.ZEIT_FÜR_KUNDEN)));
        }

        if (!unterbrechungen.isEmpty()) {
            unterbrechungenAdapter.addAll(buildAdapterItems(activity, Collections.singleton(TileType.KUNDE_ENTFERNEN)));
        }

        // The grid shows as soon as any tile was produced, so a paused host with no interruptions
        // can show just the Zeit-für-Kunden tile.
        if (!unterbrechungenAdapter.isEmpty()) {
            m_unterbrechungenContainer.setVisibility(View.VISIBLE);
            m_unterbrechungenGrid.setSelector(R.color.fully_transparent);
            m_unterbrechungenGrid.setAdapter(unterbrechungenAdapter);

            View.OnTouchListener touchListener = createTouchListener();
            m_unterbrechungenGrid.setOnTouchListener(touchListener);
            m_unterbrechungenContainer.setOnTouchListener(touchListener);
        }
    }

    /**
     * Zeigt den Beenden-oder-Wechseln-Slider und blendet den Beenden-Slider aus
     */
    private void showWechselnSlider() {
        m_wechselnSlider.setVisibility(View.VISIBLE);
        m_beendenSlider.setVisibility(View.GONE);
        // The first button ends the Taetigkeit through onBeendenClicked. The second opens the
        // change screen only when the host is a BildseiteTaetigkeitActivity; otherwise that press
        // does nothing.
        m_wechselnSlider.setupTwoButtons(getString(R.string.tätigkeit_beenden_beenden_oder_wechseln_slider),
                getString(R.string.tätigkeit_beenden_beenden),
                getString(R.string.tätigkeit_beenden_wechseln),
                getString(R.string.tätigkeit_beenden_content_description),
                AbstractSliderButton.ButtonColor.GREEN,
                new SliderTwoButtons.TwoButtonsListener() {
                    @Override
                    public void onArrowShown() {
                        // nothing
                    }

                    @Override
                    public void onSnapped() {
                        // nothing
                    }

                    @Override
                    public void onSecondButtonClick() {
                        // Tätigkeit wechseln
                        FragmentActivity a = getActivity();
                        if (a instanceof BildseiteTaetigkeitActivity) {
                            ((BildseiteTaetigkeitActivity) a).showChangingFragment();
                        }
                    }

                    @Override
                    public void onFirstButtonClick() {
                        // Tätigkeit beenden auslösen
                        onBeendenClicked();
                    }
                });
    }

    private void updateAllItems() {
        // Asks every non-null tile in the default grid to refresh against the host via
        // requestOpen, with notifyAdapterChanged as its callback. Nothing happens when there is no
        // host or the host reports isUnavailable.
        final BildseiteActivity activity = getBildseiteActivity();
        if (activity != null && !activity.isUnavailable()) {
            // Assumes defaultAdapter was created in onViewCreated.
            for(int i = 0; i < defaultAdapter.getCount(); ++i) {
                final Kachel kachel = defaultAdapter.getItem(i);
                if (kachel != null) {
                    kachel.requestOpen(activity, this::notifyAdapterChanged);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the desktop layout without attaching it, then hands the view to the base
        // class's bindViews so the @BindView fields are set before onViewCreated uses them.
        View view = inflater.inflate(R.layout.fragment_bildseite_desktop_inhalt, container, false);
        super.bindViews(view);
        return view;
    }

    /**
     * Shared by the three click handlers. A missing host, or a null tile at the position, is
     * ignored; otherwise the tile opens itself on the host.
     */
    final void onGridItemClicked(DesktopGridAdapter adapter, int i) {
        Kachel item = adapter.getItem(i);
        final BildseiteActivity a = getBildseiteActivity();
        if (a != null && item != null) {
            item.open(a);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Removes the touch listeners installed in onViewCreated and the setup methods. Each view
        // is null-checked because the binding's unbind may already have cleared it.
        if (m_defaultGrid != null) {
            m_defaultGrid.setOnTouchListener(null);
        }
        if (m_scrollView != null) {
            m_scrollView.setOnTouchListener(null);
        }
        if (m_unterbrechungenContainer != null) {
            m_unterbrechungenContainer.setOnTouchListener(null);
        }
        if (m_unterbrechungenGrid != null) {
            m_unterbrechungenGrid.setOnTouchListener(null);
        }
        if (m_pdfKachelContainer != null) {
            m_pdfKachelContainer.setOnTouchListener(null);
        }
        if (m_pdfKachelGrid != null) {
            m_pdfKachelGrid.setOnTouchListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes tiles now. If a booking upload is still pending, it also schedules a second
        // refresh for when that upload completes.
        this.updateAllItems();
        if (BuchungUploadWorker.isUploadPending()) {
            BuchungUploadWorker.awaitUploadCompletion(this::updateAllItems);
        }
        BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            // Turns the scroll indicator off for this tab before calling setupScrollIndicator; the
            // Kundeninfo tab turns it on in its own onResume.
            activity.setScrollIndicatorEnabled(false);
            activity.setupScrollIndicator();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflated root must be the ScrollView, or this cast throws ClassCastException.
        final ScrollView rootView = (ScrollView) view;
        super.setupScrollContent(rootView, false);

        FragmentActivity a = getActivity();
        // Everything below runs only for a BildseiteActivity host. Otherwise the adapters stay
        // null and no touch listeners are set.
        if (a instanceof BildseiteActivity) {
            final BildseiteActivity activity = (BildseiteActivity) a;

            updateSliderVisibility(activity);

            defaultAdapter = new DesktopGridAdapter(getContext());
            defaultAdapter.addAll(buildAdapterItems(activity, activity.getItems()));
            m_defaultGrid.setSelector(R.color.fully_transparent);
            // An empty default adapter is never attached, so in that case the grid keeps no
            // adapter.
            if (!defaultAdapter.isEmpty()) {
                m_defaultGrid.setAdapter(defaultAdapter);
            }

            if (activity instanceof BildseiteTaetigkeitActivity) {
                final BildseiteTaetigkeitActivity taetigkeitActivity = (BildseiteTaetigkeitActivity) activity;
                // The interruption grid is built only while the source reports active; the PDF
                // grid is built regardless.
                if (((BadgeTaetigkeitSource) activity).isActive()) {
                    setupUnterbrechungenGrid(taetigkeitActivity);
                }
                setupPdfGrid(taetigkeitActivity);
            }

            // Scrolle den Inhalt wieder an den Anfang
            m_scrollView.smoothScrollTo(0, 0);

            // One listener serves both the default grid and the scroll view: any touch there snaps
            // the sliders back but still lets clicks through.
            View.OnTouchListener touchListener = createTouchListener();
            m_defaultGrid.setOnTouchListener(touchListener);
            m_scrollView.setOnTouchListener(touchListener);
        }
    }

    /**
     * The binding class calls each of these three handlers on item clicks in its grid, passing the
     * adapter position i.
     */
    @OnItemClick(R.id.grid_view_default)
    final void onDefaultItemClicked(int i) {
        onGridItemClicked(defaultAdapter, i);
    }

    @OnItemClick(R.id.grid_view_pdf_kacheln)
    final void onPdfItemClicked(int i) {
        onGridItemClicked(pdfAdapter, i);
    }

    @OnItemClick(R.id.grid_view_unterbrechungen)
    final void onUnterbrechungItemClicked(int i) {
        onGridItemClicked(unterbrechungenAdapter, i);
    }

    @Override
    public final String getScreenName() {
        return "BildseiteInhaltDesktopFragment";
    }

    @Override
    public final float getHeaderHeight() {
        // The header height reported here is the base class's scroll offset for the scroll view.
        return getScrollOffset(m_scrollView);
    }

    @Override
    public final String getTabTitle(Context ctx) {
        // The tab title is a fixed string, unlike the Kundeninfo tab, which reads its title from
        // resources.
        return "Desktop";
    }
}

/*
 * Shows a customer's info on a picture page tab: the address with an optional navigation button, a
 * warning when no info exists, and telephony items built into a container. The Kunde and an
 * optional Kundeninfo arrive as arguments from newInstance. A missing info is loaded from the core
 * in onCreate, again in onCreateView and, if still null, in onViewCreated. onViewCreated binds the
 * info to the views, wraps the scroll content and moves the activity's tab strip below the desktop
 * header, and getHeaderHeight later uses that strip too.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.core.app.Config;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.view.ObservableScrollView;

import app.core.AppSettings;
import app.helpers.KundeNavigation;
import app.helpers.KundenakteUiBuilder;
import app.util.Assertions;
import app.util.ValueUtils;

/**
 * Inhalt einer Bildseite, der die {@link Kundeninfo} eines Kunden anzeigt.
 */
public class BildseiteInhaltKundeninfoFragment extends BildseiteKundeBaseFragment {

    /**
     * The simple class name, returned as the screen name.
     */
    public static final String tag = BildseiteInhaltKundeninfoFragment.class.getSimpleName();

    @BindView(R.id.scroll_view)
    protected ObservableScrollView m_scrollView;

    @BindView(R.id.kunden_merkmal)
    protected TextView m_kundenMerkmal;

    @BindView(R.id.navigationButton)
    protected ImageView m_navigationButton;

    @BindView(R.id.navigationButtonSeparator)
    protected View m_navigationButtonSeparator;

    @BindView(R.id.keine_kundeninfo_warning)
    protected View m_kundeKeineInfoWarning;

    /** Kunde, dessen Info angezeigt wird */
    protected Kunde kunde;

    /** Angezeigte Kundeninfo */
    protected Kundeninfo kundeninfo;

    /**
     * {@link LinearLayout} für Items zur Telefonie
     */
    protected LinearLayout telefonieItemHolder;

    /**
     * Container der Tab-Leiste aus der Activity
     */
    private LinearLayout tabStripHolder;

    public BildseiteInhaltKundeninfoFragment() {
        super(AppTask.BILDSEITE);
    }

    /**
     * Installed as the click handler only when navigation is enabled in the settings and available
     * for this info; it starts navigation with the current kundeninfo.
     */
    private void onNavigationClicked(View v) {
        KundeNavigation.startNavigation(v.getContext(), kundeninfo);
    }

    /**
     * Erstellt eine {@link BildseiteInhaltKundeninfoFragment}.
     *
     * @param kunde der Kunde, dessen Info angezeigt werden soll
     * @param kundeninfo die Kundeninfo
     * @return das neue Fragment
     */
    public static BildseiteInhaltKundeninfoFragment newInstance(Kunde kunde, Kundeninfo kundeninfo) {
        // The Kunde travels as a Serializable and the Kundeninfo as a Parcelable. A null
        // kundeninfo is allowed and causes a load from the core later.
        Bundle args = new Bundle();
        args.putSerializable("ARG_KONTAKT", kunde);
        args.putParcelable("ARG_KUNDENINFO", kundeninfo);
        BildseiteInhaltKundeninfoFragment fragment = new BildseiteInhaltKundeninfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bindet die Kundeninfo an die View
     */
    protected void updateKundeninfoView() {
        // A null kundeninfo shows the warning and hides the address line, and telephony items are
        // then not built at all.
        if (kundeninfo == null) {
            m_kundeKeineInfoWarning.setVisibility(View.VISIBLE);
            m_kundenMerkmal.setVisibility(View.GONE);
        } else {
            final String adresse = TaetigkeitHelper.adresse(kundeninfo, true);
            // A null or empty address leaves the address line and the navigation button in their
            // layout state, but the telephony items are still added.
            if (!ValueUtils.nullToEmpty(adresse).isEmpty()) {
                m_kundenMerkmal.setText(TaetigkeitHelper.adresse(kundeninfo, true));
                // The navigation button and its separator appear only when both the navigation
                // setting and KundeNavigation.isNavigationAvailable hold.
                if (Config.getBooleanWithDefault(AppSettings.navigation) && KundeNavigation.isNavigationAvailable(kundeninfo)) {
                    m_navigationButtonSeparator.setVisibility(View.VISIBLE);
                    m_navigationButton.setVisibility(View.VISIBLE);
                    m_navigationButton.setOnClickListener(this::onNavigationClicked);
                }
            }
            // Fügt die Items zur Telefonie in den Container aus der Layout-Datei ein.
            new KundenakteUiBuilder(getContext(), telefonieItemHolder, kunde, kundeninfo, false).populate(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, kunde and kundeninfo keep whatever values they already have.
        final Bundle args = getArguments();
        if (args != null) {
            kunde = (Kunde) args.getSerializable("ARG_KONTAKT");

            kundeninfo = (Kundeninfo) args.getParcelable("ARG_KUNDENINFO");
            if (kundeninfo == null) {
                kundeninfo = NorlaniaApp.getInstance().getCore().getCustomerInfo(kunde);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bildseite_kundeninfo_inhalt, container, false);
        super.bindViews(rootView);

        final Bundle args = getArguments();
        if (args != null) {
            // Re-reads the arguments and, unlike onCreate, asserts that a Kunde was passed.
            kunde = (Kunde) args.getSerializable("ARG_KONTAKT");
            Assertions.assertNotNull(kunde,
                    "Fragment ohne zugehörigen Kunden initialisiert! (null)");

            kundeninfo = (Kundeninfo) args.getParcelable("ARG_KUNDENINFO");
            if (kundeninfo == null) {
                kundeninfo = NorlaniaApp.getInstance().getCore().getCustomerInfo(kunde);
            }
        }

        // Must be set before onViewCreated calls updateKundeninfoView, which fills this container.
        telefonieItemHolder = (LinearLayout) rootView.findViewById(R.id.telefonie_item_holder);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            // Enables the scroll indicator for this tab; the desktop tab turns it off in its own
            // onResume.
            activity.setScrollIndicatorEnabled(true);
            activity.setupScrollIndicator();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Last lookup for when neither the argument nor the earlier loads supplied the info; if it
        // is still null, the warning is shown.
        if (kundeninfo == null) {
            kundeninfo = NorlaniaApp.getInstance().getCore().getCustomerInfo(kunde);
        }
        updateKundeninfoView();

        // Needs a non-null host activity. The tab strip holder is looked up in the activity's
        // views, not the fragment's.
        tabStripHolder = (LinearLayout) getActivity().findViewById(R.id.tab_strip_holder);

        // Wraps the scroll view's children first; the next step places the tab strip at the
        // desktop header height in pixels.
        wrapChildrenInLayout((ObservableScrollView) view, true);

        // Tab-Leiste unterhalb des Desktop-Headers positionieren
        tabStripHolder.setY(getResources().getDimensionPixelSize(R.dimen.desktop_header_height));
    }

    @Override
    public String getScreenName() {
        return tag;
    }

    @Override
    protected final float getHeaderHeight() {
        // Derived from the scroll view and the tab strip found in onViewCreated, so it relies on
        // onViewCreated having run.
        return computeLayoutOffset(m_scrollView, tabStripHolder);
    }

    @Override
    public final String getTabTitle(Context ctx) {
        // Unlike the desktop tab's fixed title, this one comes from string resources.
        return ctx.getString(R.string.bildseite_kundeninfo_tab_titel);
    }
}

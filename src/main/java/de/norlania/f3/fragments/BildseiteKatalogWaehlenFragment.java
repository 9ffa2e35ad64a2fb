/*
 * Lets the user pick a service catalog from the session's catalog list. onCreateView adds a
 * non-selectable header row, and onViewCreated fills the adapter: with all catalogs normally, or
 * in beta builds with catalogs filtered by the Taetigkeit from the arguments plus one catalog
 * built from the planning. A tap maps the row position to a catalog and pushes a
 * KatalogeintragNorlaniaListeFragment for it onto the back stack in place of the container
 * content.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnItemClick;

import de.norlania.f3.activities.badgeevents.BadgeActions;
import de.norlania.chatlist.adapter.KatalogWaehlenAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.Kostentraeger;
import de.norlania.f3.models.cupboard.MassnahmeZiel;

import app.log.Logger;
import app.helpers.ActionBarStyler;
import app.helpers.TaetigkeitKt;
import app.core.SessionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BildseiteKatalogWaehlenFragment extends BaseUnbindingScreen implements BadgeActions {

    @BindView(R.id.list_view)
    protected ListView m_listView;

    /**
     * Created in onViewCreated; onItemClicked reads catalogs back from it by index.
     */
    private KatalogWaehlenAdapter adapter;

    public BildseiteKatalogWaehlenFragment() {
        super(AppTask.BILDSEITE);
    }

    private void openCatalogEntries(Katalog catalog) {
        FragmentManager fm = getFragmentManager();
        // Runs only in the foreground and while no fragment with this tag exists, so a second
        // quick tap does not stack a second entry list.
        if (this.isInForeground() && fm.findFragmentByTag("BildseiteKatalogeintragNorlaniaListeFragment") == null) {

            FragmentTransaction ft = fm.beginTransaction();

            // Enter and exit animations for showing the entry list, then the pair used when it is
            // popped off again.
            ft.setCustomAnimations(
                    R.anim.right_slide_in, R.anim.left_slide_out, // anim, element is displayed
                    R.anim.left_slide_in, R.anim.right_slide_out);  // anim, element is removed

            KatalogeintragNorlaniaListeFragment fragment = KatalogeintragNorlaniaListeFragment
                    .newInstance(catalog);
            ft.replace(R.id.container, fragment, "BildseiteKatalogeintragNorlaniaListeFragment");
            // Back navigation pops this transaction and returns to the catalog list.
            ft.addToBackStack("BildseiteKatalogWaehlenFragment").commit();
        }

    }

    public static BildseiteKatalogWaehlenFragment newInstance(Taetigkeit taetigkeit) {
        BildseiteKatalogWaehlenFragment fragment = new BildseiteKatalogWaehlenFragment();
        Bundle bundle = new Bundle();
        // populateSocisCatalogs reads the Taetigkeit back under the same key.
        bundle.putParcelable("T\u00c4TIGKEIT_KEY", taetigkeit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fuellt den Adapter mit den Katalogen, die zur Bewilligung des Kunden passen,
     * sowie mit den Massnahmen aus der Planung.
     */
    private void populateSocisCatalogs(ArrayList<Katalog> catalogs, SessionService core) {
        Taetigkeit task = null;
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();
            task = arguments.getParcelable("T\u00c4TIGKEIT_KEY");
        }
        // Without a task, or for a task that is not a Versorgung or has no single Kunde, nothing
        // is added, so in beta builds the list then stays empty.
        if (task != null && task.istVersorgung() && task.einzelKunde() != null) {
            List<Katalog> kataloge = new ArrayList<>();

            // The Bewilligung is looked up for the single Kunde's kid.
            Bewilligung bew = TaetigkeitKt.findBewilligung(task, task.einzelKunde().getKid());
            // With no Bewilligung, or one without kbid, only self-payer catalogs are offered.
            if (bew == null || bew.getKbid() == null) {
                Logger.getLogger().debug(7, "BildseiteKatalogWaehlenFragment.setupSocisKataloge", "Selbstzahler");
                for (Katalog katalog : catalogs) {
                    if (katalog.istSelbstzahler()) {
                        kataloge.add(katalog);
                    }
                }
            } else {
                if (bew.getKbid() != null) {
                    Logger.getLogger().debug(7, "BildseiteKatalogWaehlenFragment.setupSocisKataloge", "Katalog f\u00fcr " + bew);
                    for (Katalog katalog : catalogs) {
                        // Objects.equals also matches when both Rechtskreis values are null.
                        if (Objects.equals(katalog.rechtskreis, bew.getRechtskreis())) {
                            kataloge.add(katalog);
                        }
                    }
                }
            }
            final List<Katalogeintrag> planungsfeldEintraege = new ArrayList<>();
            if (bew != null) {
                MassnahmeZiel[] massnahmenZiele = bew.getMassnahmenZiele();
                // One entry per MassnahmeZiel with a non-null lid; the array index i is the
                // entry's position, so if index 1 has no lid the entries get positions 0 and 2.
                for (int i = 0; i < massnahmenZiele.length; i++) {
                    MassnahmeZiel mz = massnahmenZiele[i];
                    // Every planning entry carries a single Kostentraeger built from the
                    // Bewilligung's id and name.
                    Kostentraeger[] kts = new Kostentraeger[]{
                            new Kostentraeger(bew.getKostenträgerId(), bew.getKostenträgerName())
                    };
                    if (mz.getLid() != null) {
                        planungsfeldEintraege.add(new Katalogeintrag(mz.getRefid(), "lk",
                                mz.getMassnahmeTitel(), i, mz.getMassnahmeBeschreibung(), null, null,
                                kts, null, null, true));
                    }
                }
            }
            // The planning catalog is added only when it has at least one entry, and at index 0 so
            // it comes first.
            if (!planungsfeldEintraege.isEmpty()) {
                kataloge.add(0, new Katalog("lk", "aus_planung",
                        getString(R.string.massnahme_paare_aus_planung), 0, planungsfeldEintraege
                        .toArray(new Katalogeintrag[0]), null, null));
            }
            adapter.addAll(kataloge);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_add_task_categories, container, false);
        bindViews(view);

        // Inflated against the list for its layout params but not attached; addHeaderView with
        // false makes it non-selectable.
        View headerView = inflater.inflate(R.layout.list_item_header, m_listView, false);
        TextView titleLabel = headerView.findViewById(R.id.title_label);
        titleLabel.setText(getString(R.string.allgemein_kataloge));
        m_listView.addHeaderView(headerView, null, false);

        return view;
    }

    @Override
    public void onAction() {
        // The action bar title is set only while a host activity is present.
        BaseActivity backingActivity = getNorlaniaActivity();
        if (backingActivity != null) {
            ActionBarStyler.setTitle(
                    backingActivity.getDefaultActionBar(true),
                    getString(R.string.leistungen_hinzufügen_titel));
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    /**
     * Returning false leaves the back press to the caller.
     */
    @Override
    public final boolean handleBackPress() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new KatalogWaehlenAdapter(view.getContext());
        m_listView.setAdapter(adapter);

        // NorlaniaApp.isBetaBuild decides below whether the catalogs are filtered or all shown.
        adapter.clear();
        SessionService core = NorlaniaApp.getInstance().getCore();
        ArrayList<Katalog> kataloge = core.getCatalogs().leistungskataloge().katalogs;
        if (NorlaniaApp.isBetaBuild()) {
            populateSocisCatalogs(kataloge, core);
        } else {
            adapter.addAll(kataloge);
        }

        // Called directly so the title is set as soon as the view exists.
        this.onAction();
    }

    @OnItemClick
    protected void onItemClicked(int position) {
        Logger.getLogger().trace(7, "BildseiteKatalogWaehlenFragment.onItemClicked", "<<called>>");
        // List positions count the header, so with one header row position 1 maps to adapter item
        // 0.
        Katalog catalog = adapter.getItem(position - m_listView.getHeaderViewsCount());
        openCatalogEntries(catalog);
    }

    @Override
    public String getScreenName() {
        return "BildseiteKatalogWaehlenFragment";
    }

}

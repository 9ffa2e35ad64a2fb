/*
 * Shows a dropdown of contact locations from the catalog for the host activity's Taetigkeit and
 * stores each choice. onViewCreated positions the host's tab strip below the desktop header.
 * setupDropdown then loads the catalog entries and preselects the place recorded in the
 * AuslagenProtokoll for that Taetigkeit. It may override that with the "buero" entry for BUERO
 * activities, or with "wohnung" when istWg holds. ContactLocationSelectListener saves each
 * selection as a new kontaktort protocol through the DAO. The host activity must implement
 * BadgeTaetigkeitSource, and the dropdown is looked up anew from the fragment view at every step.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.view.KatalogeintragDropDownSelect;
import de.norlania.f3.view.ObservableScrollView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.resources.ViewIds;
import app.core.SessionService;
import app.util.Assertions;

import java.util.List;

public final class ContactLocationFragment extends BildseiteKundeBaseFragment {

    /**
     * The host activity's tab strip, not part of this fragment's layout; null until onViewCreated
     * has found an activity, and read by getHeaderHeight.
     */
    private LinearLayout headerLayout;

    public ContactLocationFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bildseite_kontaktort, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity nothing is set up: headerLayout stays null and no items, selection
        // or listener are given to the dropdown.
        AppCompatActivity bildseiteActivity = getNorlaniaActivity();
        if (bildseiteActivity == null) {
            return;
        }
        Assertions.assertTrue(bildseiteActivity instanceof BadgeTaetigkeitSource, Intrinsics.stringPlus(getScreenName(), " in Activity ohne Taetigkeitbezug verwendet"));
        View findViewById = bildseiteActivity.findViewById(R.id.tab_strip_holder);
        this.headerLayout = (LinearLayout) findViewById;
        View view2 = getView();
        wrapChildrenInLayout((ObservableScrollView) (view2 == null ? null : view2.findViewById(ViewIds.scrollView)), true);
        LinearLayout linearLayout = this.headerLayout;
        // Offsets the tab strip by the desktop_header_height dimension in pixels, so it starts
        // below that header.
        linearLayout.setY(getResources().getDimensionPixelSize(R.dimen.desktop_header_height));
        // Whatever the assertion above does, this cast throws ClassCastException when the activity
        // does not implement BadgeTaetigkeitSource.
        BadgeTaetigkeitSource badgeTaetigkeitSource = (BadgeTaetigkeitSource) bildseiteActivity;
        Taetigkeit taetigkeit = badgeTaetigkeitSource.getTaetigkeit();
        setupDropdown(taetigkeit);
    }

    private void setupDropdown(final Taetigkeit taetigkeit) {
        Assertions.assertTrue(
            taetigkeit.istWg(),
            "Kontaktort au\u00dferhalb der Auslagen nur in Gruppentermine/WG vorgesehen."
        );

        // Falls back to an empty array when the core or its catalogs are not ready, so the code
        // below never sees null.
        Katalogeintrag[] socisOrte = null;
        CupboardDao dao;
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core == null) {
            dao = null;
        } else {
            dao = core.getMessageFactory();
        }
        if (core != null) {
            Kataloge kataloge = core.getCatalogs();
            if (kataloge != null) {
                socisOrte = kataloge.socisOrte();
            }
        }
        if (socisOrte == null) {
            socisOrte = new Katalogeintrag[0];
        }
        // true ^ (length == 0) is length != 0: items are set only when the catalog has entries,
        // and with none the dropdown keeps whatever items it already had.
        if (true ^ (socisOrte.length == 0)) {
            View view = getView();
            KatalogeintragDropDownSelect ortDropdown = (KatalogeintragDropDownSelect) (view == null ? null : view.findViewById(ViewIds.ortDropdown));
            List<Katalogeintrag> items = kotlin.collections.ArraysKt.asList(socisOrte);
            ShortLabelMapper t = ShortLabelMapper.INSTANCE;
            ortDropdown.setItems(items, t);
        }
        // Without a DAO the protocol is null, and OrtMatcher then matches only entries whose id is
        // null.
        AuslagenProtokoll auslagenProtokoll = dao == null ? null : dao.findAuslagenProtokollByTaetigkeit(taetigkeit.tid);

        View view = getView();
        KatalogeintragDropDownSelect ortDropdown = (KatalogeintragDropDownSelect) (view == null ? null : view.findViewById(ViewIds.ortDropdown));
        ortDropdown.setSelection(new OrtMatcher(auslagenProtokoll));
        FragmentActivity activity = getActivity();

        BildseiteZeitFuerKundeActivity bildseiteAct = (BildseiteZeitFuerKundeActivity) (activity instanceof BildseiteZeitFuerKundeActivity ? activity : null);

        // A missing host or one that is not a BildseiteZeitFuerKundeActivity yields null here,
        // which never equals BUERO, so the istWg branch is tried instead.
        if ((bildseiteAct == null ? null : bildseiteAct.getTaetigkeitsTyp()) == TaetigkeitsTyp.BUERO) {
            View view02 = getView();
            KatalogeintragDropDownSelect ortDropdown0 = (KatalogeintragDropDownSelect) (view02 == null ? null : view02.findViewById(ViewIds.ortDropdown));
            // Overrides the stored selection whenever the catalog contains an entry with id
            // "buero".
            selectMatchingEntry(ortDropdown0, socisOrte, "buero");

            View view2 = getView();
            KatalogeintragDropDownSelect ortDropdown2 = (KatalogeintragDropDownSelect) (view2 == null ? null : view2.findViewById(ViewIds.ortDropdown));
            // If the dropdown still shows its placeholder after that, it is disabled so no place
            // can be picked on this screen.
            if (ortDropdown2.isPlaceholderActive()) {
                View view3 = getView();
                KatalogeintragDropDownSelect ortDropdown3 = (KatalogeintragDropDownSelect) (view3 == null ? null : view3.findViewById(ViewIds.ortDropdown));
                ortDropdown3.setEnabled(false);
            }
        } else if (taetigkeit.istWg()) {
            View view2 = getView();
            KatalogeintragDropDownSelect ortDropdown02 = (KatalogeintragDropDownSelect) (view2 == null ? null : view2.findViewById(ViewIds.ortDropdown));
            // Likewise replaces the stored selection each time the view is created, provided
            // "wohnung" is in the catalog.
            selectMatchingEntry(ortDropdown02, socisOrte, "wohnung");
        }
        View view03 = getView();
        KatalogeintragDropDownSelect ortDropdown03 = (KatalogeintragDropDownSelect) (view03 == null ? null : view03.findViewById(ViewIds.ortDropdown));
        // Every later selection is saved for this Taetigkeit by the listener.
        ortDropdown03.setOnItemSelectedListener(new ContactLocationSelectListener(taetigkeit));
    }

    /**
     * Searches orte linearly by id and calls setSelection only on a hit; for example, ids
     * [wohnung, buero] with target "buero" stop at the second entry, while a target absent from
     * the catalog leaves the current selection unchanged.
     */
    private void selectMatchingEntry(
        final KatalogeintragDropDownSelect ortDropdown,
        final Katalogeintrag[] orte,
        final String targetOrtId
    ) {
        Katalogeintrag target = null;
        for (Katalogeintrag match : orte) {
            if (Intrinsics.areEqual(match.id, targetOrtId)) {
                target = match;
                break;
            }
        }
        if (target != null) {
            ortDropdown.setSelection(new IdMatcher(targetOrtId));
        }
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltKontaktortFragment";
    }

    @Override
    protected float getHeaderHeight() {
        // headerLayout is null until onViewCreated has found an activity, and the scroll view is
        // null until the view exists; both are passed to computeLayoutOffset as they are.
        View view = getView();
        ObservableScrollView observableScrollView = (ObservableScrollView) (view == null ? null : view.findViewById(ViewIds.scrollView));
        LinearLayout linearLayout2 = this.headerLayout;
        return computeLayoutOffset(observableScrollView, linearLayout2);
    }

    @Override
    public String getTabTitle(Context ctx) {
        return ctx.getString(R.string.bildseite_kontaktinfo_tab_titel);
    }

    /**
     * Supplies the label shown for each catalog entry, its kurzbezeichner; one shared instance is
     * enough because it holds no state.
     */
    private static final class ShortLabelMapper extends Lambda<String> implements Function1<Katalogeintrag, String> {
        public static final ShortLabelMapper INSTANCE = new ShortLabelMapper();

        ShortLabelMapper() {
            super(1);
        }

        @Override
        public final String invoke(Katalogeintrag it) {
            return it.kurzbezeichner;
        }
    }

    /**
     * An inner class so each dropdown listener carries the Taetigkeit that the selection belongs
     * to.
     */
    private final class ContactLocationSelectListener extends Lambda implements Function1 {
        final Taetigkeit taetigkeit;

        ContactLocationSelectListener(Taetigkeit taetigkeit) {
            super(1);
            this.taetigkeit = taetigkeit;
        }

        private void saveContactLocation(final Katalogeintrag selectedOrt) {
            // A null selection, a core that is not ready or a missing DAO all end without saving
            // anything.
            if (selectedOrt != null) {
                SessionService core = NorlaniaApp.getCoreIfReady();
                if (core != null) {
                    CupboardDao dao = core.getMessageFactory();

                    if (dao != null) {
                        AuslagenProtokoll.Companion companion = AuslagenProtokoll.Companion;
                        TaetigkeitsId tid = this.taetigkeit.tid;
                        // Each selection saves a protocol built by
                        // AuslagenProtokoll.Companion.kontaktort from the Taetigkeit's tid and the
                        // chosen entry.
                        dao.saveAuslagenProtokoll(companion.kontaktort(tid, selectedOrt));
                    }
                }
            }
        }

        @Override
        public Object invoke(Object object) {
            this.saveContactLocation((Katalogeintrag) object);
            // Returns Unit, the result a Kotlin function without a value gives.
            return Unit.INSTANCE;
        }
    }

    private static final class IdMatcher extends Lambda implements Function1 {
        final String id;

        IdMatcher(String id) {
            super(1);
            this.id = id;
        }

        /**
         * Null-safe id comparison: a null entry or a null entry id matches only when the target id
         * is null too; for example, target "buero" matches an entry with id "buero" but not one
         * with id "wohnung".
         */
        public final boolean matches(Katalogeintrag e) {
            boolean booleanValue = false;
            String entryId = null;

            if (e == null) {
            } else {
                entryId = e.id;
            }
            String id = this.id;

            if (entryId != null) {
                booleanValue = entryId.equals(id);
            } else {
                if (id == null) {
                    booleanValue = true;
                }
            }
            return booleanValue;
        }

        @Override
        public Object invoke(Object object) {
            return this.matches((Katalogeintrag) object);
        }
    }

    private static final class OrtMatcher extends Lambda implements Function1 {
        final AuslagenProtokoll protokoll;

        OrtMatcher(AuslagenProtokoll protokoll) {
            super(1);
            this.protokoll = protokoll;
        }

        /**
         * Compares the item's id with the id of the place stored in the protocol; with no protocol
         * or no stored place the target is null, so only a null item or an item with a null id
         * matches.
         */
        public final boolean matchesOrt(Katalogeintrag item) {
            String ortId = null;
            String itemId = item == null ? null : item.id;
            AuslagenProtokoll protokoll = this.protokoll;
            if (protokoll != null) {
                Katalogeintrag ort = protokoll.getOrt();
                if (ort != null) {
                    ortId = ort.id;
                }
            }
            return Intrinsics.areEqual(itemId, ortId);
        }

        @Override
        public Object invoke(Object object) {
            return this.matchesOrt((Katalogeintrag) object);
        }
    }
}

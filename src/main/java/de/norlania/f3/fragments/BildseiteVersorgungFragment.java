/*
 * Shows the care details of a Taetigkeit that is about to begin and binds its budgets and its
 * measures. For unplanned tasks or interruptions, the user must settle a Bewilligung before the OK
 * button of the matching bar fragment is enabled. onViewCreated calls setupBewilligungSelection,
 * which either takes the only option directly or fills a dropdown whose BewilligungSelected
 * listener reports the choice. Both paths store the choice in the bewilligung field and call
 * assignBewilligung. assignBewilligung writes a copy of the task that carries the Bewilligung's
 * kbid into the activity and into the bar fragment's arguments.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.norlania.f3.activities.BildseiteVersorgungActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.view.BewilligungDropdownSelect;

import app.android.ViewUtilsKt;
import app.util.DateHelper;
import app.core.SessionService;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BildseiteVersorgungFragment extends TaetigkeitBezeichnerBase {

    public static final class Companion {
        private Companion() {
        }
    }

    public static final BildseiteVersorgungFragment.Companion companion = new BildseiteVersorgungFragment.Companion();

    /**
     * The Bewilligung chosen so far; assignBewilligung does nothing while it is null.
     */
    private Bewilligung bewilligung;

    private boolean canAssignBewilligung(final TaetigkeitsId tid, final BildseiteRahmenOkDoneBarFragment fragment, final SessionService core) {
        // Prüft, ob die Tätigkeit ungeplant oder eine Unterbrechung ist und Fragment sowie Core vorhanden sind
        return (tid.istUngeplant() || tid.istUnterbrechung())
                && fragment != null && core != null;
    }

    /**
     * Both callers pass the task captured at setup, so each new choice replaces the earlier one
     * instead of building on the task it produced.
     */
    private void assignBewilligung(Taetigkeit unchangedTaetigkeit, final BackendId kid) {
        if (bewilligung != null) {
            final Taetigkeit mitBewilligung = Taetigkeit.bewilligungÄndern(unchangedTaetigkeit, kid, bewilligung.getKbid());

            final var activity = getBildseiteActivity();
            // Only a BildseiteVersorgungActivity receives the updated task; any other activity
            // skips this step.
            final var versorgungActivity = (activity instanceof BildseiteVersorgungActivity)
                    ? (BildseiteVersorgungActivity)activity : null;
            if (versorgungActivity != null) versorgungActivity.setTaetigkeit(mitBewilligung);

            final TaetigkeitsId tid = mitBewilligung.tid;
            // The bar fragment is looked up from the updated task's tid, which decides between the
            // interruption fragment and the begin fragment.
            final var fragment = findFragmentFor(tid);

            if (fragment != null) {
                final var args = fragment.getArguments();
                if (args != null) {
                    // The updated task replaces whatever the bar fragment's arguments held under
                    // the zu-beginnende key.
                    args.putParcelable(TaetigkeitInfoFragment.companion.getZuBeginnendeKey(), mitBewilligung);
                }

                // Inside this branch bewilligung is non-null, so this enables OK.
                fragment.setOkEnabled(bewilligung != null);
            }
        }
    }

    private BildseiteRahmenOkDoneBarFragment findFragmentFor(final TaetigkeitsId tid) {
        // Interruptions map to KundeTaetigkeitFragment and other tasks to
        // TaetigkeitBeginnFragment; the result is null when there is no activity.
        final var fragmentClass = tid.istUnterbrechung()
                ? KundeTaetigkeitFragment.class : TaetigkeitBeginnFragment.class;

        final var activity = getBildseiteActivity();
        return activity == null ? null : (BildseiteRahmenOkDoneBarFragment) activity.findFragment(fragmentClass);
    }

    private void setupBewilligungSelection(final Taetigkeit unchangedTaetigkeit) {
        final TaetigkeitsId tid = unchangedTaetigkeit.tid;

        final var fragment = findFragmentFor(tid);
        final var core = NorlaniaApp.getCoreIfReady();

        // Nothing is shown unless the task is unplanned or an interruption and both the bar
        // fragment and the core exist. In that case the container appears and OK stays disabled
        // until a Bewilligung is assigned.
        if (canAssignBewilligung(tid, fragment, core)) {
                final View root = getView();
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(R.id.bewilligungAuswahlContainer), true);
                if (fragment != null) {
                    fragment.setOkEnabled(false);
                }
                final var einzelKunde = unchangedTaetigkeit.einzelKunde();
                // Only a task with a single customer gets options; for any other task the
                // container stays visible with OK disabled.
                if (einzelKunde != null) {
                    final var dao = core == null ? null : core.getMessageFactory();
                    final var alleBewilligungen = dao == null ? null : dao.listBewilligungen(einzelKunde.getKid());
                    Collection<Bewilligung> gueltigeBewilligungen = null;
                    // Only Bewilligungen valid on today's date string are offered; with no DAO or
                    // no list, the options start empty.
                    if (alleBewilligungen != null) {
                        gueltigeBewilligungen = new ArrayList<>();
                        for (final Bewilligung kandidat : alleBewilligungen) {
                            final String heute = DateHelper.getInstance().getDateString();
                            if (kandidat.istGültig(heute)) {
                                gueltigeBewilligungen.add(kandidat);
                            }
                        }
                    }
                    final List<Bewilligung> options = CollectionsKt.toMutableList(
                            gueltigeBewilligungen == null ? CollectionsKt.<Bewilligung>emptyList() : gueltigeBewilligungen);
                    final var hatSelbstzahlerOption = NorlaniaApp.getInstance().getConfig().isSelfPayer();
                    if (hatSelbstzahlerOption) {
                        // Selbstzahler-Eintrag hinzufügen
                        options.add(Bewilligung.Companion.selbstzahler());
                    }
                    // With one valid Bewilligung and self-payer off there is exactly one option,
                    // and it is taken without asking. The same case with self-payer on gives two
                    // options and shows the dropdown. With no options at all, the dropdown shows
                    // with nothing to choose and OK stays disabled.
                    if (options.size() == 1) {
                        // Es gibt genau eine zur Auswahl stehende Bewilligung, die muss das Fragment nicht präsentieren.
                        // In diesem Fall wird die Bewilligung direkt übernommen.

                        final var bewilligung = (Bewilligung) CollectionsKt.first(options);

                        // Dropdown ausblenden
                        ViewUtilsKt.setVisible(root == null ? null : root.findViewById(R.id.bewilligungDropdown), false);
                        // Titel einblenden
                        ViewUtilsKt.setVisible(root == null ? null : root.findViewById(R.id.bewilligungTitel), true);

                        final var kostenträgerName = bewilligung.getKostenträgerName();
                        // A null Kostenträger name becomes an empty title, the same rule
                        // KostentraegerLabel applies to dropdown items.
                        final var label = kostenträgerName == null ? "" : kostenträgerName;
                        ((TextView) (root == null ? null : root.findViewById(R.id.bewilligungTitel)))
                                .setText(label);

                        //Bewilligung speichern
                        this.bewilligung = bewilligung;

                        // Fragment über Verfügbarkeit der Bestätigungsschaltflächen benachrichtigen
                        assignBewilligung(unchangedTaetigkeit, einzelKunde.getKid());
                    } else {
                        // Der Nutzer hat die Wahl: Dropdown befüllen
                        final var bewilligungDropdown = (BewilligungDropdownSelect) (root == null ? null : root.findViewById(R.id.bewilligungDropdown));
                        // The dropdown shows a choose-placeholder until the user picks; items are
                        // labelled by KostentraegerLabel and each pick goes through
                        // BewilligungSelected.
                        final var noselection = bewilligungDropdown.getContext().getString(R.string.termin_anlegen_bewilligung_wählen);
                        bewilligungDropdown.setUnassignedTitle(noselection);
                        bewilligungDropdown.setItems(options, KostentraegerLabel.LABEL);
                        bewilligungDropdown.setOnItemSelectedListener(new BewilligungSelected(this, unchangedTaetigkeit, einzelKunde));

                    }
                }
            }
        }

    /**
     * A Kotlin one-argument function written in Java so it can serve as the dropdown listener;
     * super(1) declares that arity. On each pick it stores the choice in the fragment and
     * reassigns it from the task and customer captured at setup.
     */
    private static class BewilligungSelected extends Lambda<Unit> implements Function1<Bewilligung, Unit> {
        private final BildseiteVersorgungFragment fragment;
        private final Taetigkeit taetigkeit;
        private final Kunde kunde;

        public BewilligungSelected(final BildseiteVersorgungFragment fragment, Taetigkeit taetigkeit, Kunde kunde) {
            super(1);
            this.fragment = fragment;
            this.taetigkeit = taetigkeit;
            this.kunde = kunde;
        }

        @Override
        public Unit invoke(final Bewilligung selectedBewilligung) {
            fragment.bewilligung = selectedBewilligung;
            fragment.assignBewilligung(taetigkeit, kunde.getKid());
            return Unit.INSTANCE;
        }
    }

    @Override
    public String buildTitle(final Taetigkeit tätigkeit) {
        Intrinsics.checkNotNullParameter(tätigkeit, "tätigkeit");
        // For interruptions, the title becomes the group-member string when the settings' task
        // type is WG. With no core or no settings the type stays null and the inherited title is
        // used; checkNotNullExpressionValue throws if the chosen title is null.
        boolean mitgliedsName = false;
        if (tätigkeit.tid.istUnterbrechung()) {
            final var core = NorlaniaApp.getCoreIfReady();
            TaetigkeitsTyp typ = null;
            if (core != null) {
                final Zustand zustand = core.getSettings();
                if (zustand != null) {
                    typ = zustand.getTaetigkeitsTyp();
                }
            }
            mitgliedsName = typ == TaetigkeitsTyp.WG;
        }
        final var bezeichnung = mitgliedsName
                ? getString(R.string.allgemein_gruppenmitglied)
                : super.buildTitle(tätigkeit);
        Intrinsics.checkNotNullExpressionValue(bezeichnung, mitgliedsName
                ? "getString(R.string.allgemein_gruppenmitglied)"
                : "super.buildTitle(tätigkeit)");
        return bezeichnung;
    }

    @Override
    protected void showVersorgungInfo(final Taetigkeit tätigkeit) {
        Intrinsics.checkNotNullParameter(tätigkeit, "tätigkeit");
        final View root = getView();
        (new TaetigkeitPreviewBinder()).bindMassnahmenZiele(root == null ? null : root.findViewById(R.id.scrollView), tätigkeit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Without a task, neither the Bewilligung selection nor the budgets are set up.
        final var taetigkeit = getTaetigkeit();
        if (taetigkeit != null) {
            // Bewilligung
            setupBewilligungSelection(taetigkeit);

            final View root = getView();
            (new TaetigkeitPreviewBinder()).bindBudgets(root == null ? null : root.findViewById(R.id.scrollView),
                taetigkeit
            );
        }
    }

    
    @Override
    public String getScreenName() {
        return "BildseiteInhaltSocisVersorgungBeginnenFragment";
    }
}

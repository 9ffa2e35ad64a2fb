/*
 * Fills the views of a Taetigkeit preview layout: hints, Bewilligung budgets, the customers of an
 * interrupted Taetigkeit, Massnahmen and Ziele, planned and delivered Leistungen, the vehicle with
 * the next open Taetigkeit, and takeover details. Each public bind method finds its views by id
 * under the given root view, reads the Taetigkeit and, where needed, the session from NorlaniaApp,
 * and fills list adapters or texts. Most methods only ever switch views to visible, so the
 * layout's initial visibility decides what stays hidden when there is nothing to show. The only
 * call chain is bindGeplanteLeistungen handing its Leistungen view to the private
 * bindErbrachteLeistungen.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.norlania.chatlist.adapter.HeadlineListAdapter;
import de.norlania.chatlist.adapter.MassnahmeZielAdapter2;
import de.norlania.chatlist.adapter.TaetigkeitVorschauAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.BewilligungsBudget;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.models.views.LeistungenDienstauftragView;
import de.norlania.f3.view.FullHeightRecyclerView;
import de.norlania.lib.view.FullHeightListView;

import app.helpers.TaetigkeitKt;
import app.core.AppSettings;
import de.norlania.core.app.Config;
import app.core.SessionService;
import app.android.ViewUtilsKt;
import app.util.DateHelper;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * Holds no fields, so one instance can bind any number of root views; repeated calls on the same
 * view replace adapters and texts but never hide what an earlier call made visible, apart from
 * bindHinweise and the vehicle part of bindFahrzeugUndNaechsteTaetigkeit.
 */
public final class TaetigkeitPreviewBinder {

    /**
     * Collects hint texts in display order: Anfahrtshinweis, the medis notice, key number, key
     * hint, the Taetigkeit's notiz, the customer notiz, the medication plan notice, then the three
     * birthday fields. Customer data is read only for a Versorgung, so for any other Taetigkeit
     * only the medis notice and the notiz can appear. Blank texts are skipped, and the result is
     * an empty list, never null, when nothing applies.
     */
    private final List<String> buildHinweise(Context kontext, Taetigkeit tätigkeit) {
        Kunde einzelKunde =
                tätigkeit.istVersorgung() ? tätigkeit.einzelKunde() : null;
        Kundeninfo kundeninfo =
                tätigkeit.istVersorgung() ? tätigkeit.einzelKundeninfo() : null;

        List<String> hinweise = new ArrayList<>();
        String anfahrtshinweis = kundeninfo == null ? null : kundeninfo.anfahrtshinweis;
        if (anfahrtshinweis != null && !StringsKt.isBlank(anfahrtshinweis)) {
            hinweise.add(kundeninfo.anfahrtshinweis);
        }

        if (tätigkeit.medis) {
            String medishinweis = kontext.getString(R.string.meindienst_medis_auf_station);
            hinweise.add(medishinweis);
        }

        String schluesselnummer = kundeninfo == null ? null : kundeninfo.schluesselnummer;
        String schluesselhinweisText = kundeninfo == null ? null : kundeninfo.schluesselhinweis;
        // The key number line is added before the free key hint, and either one being non-blank is
        // enough to enter this block.
        if ((schluesselnummer != null && !StringsKt.isBlank(schluesselnummer)) ||
                (schluesselhinweisText != null && !StringsKt.isBlank(schluesselhinweisText))) {

            if (schluesselnummer != null && !StringsKt.isBlank(schluesselnummer)) {
                // Puts the schlüsselnummer label and the number into the two-placeholder template
                // allgemein_platzhalter_doppelpunkt_platzhalter.
                String schluesselhinweis =
                        kontext.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
                            kontext.getString(R.string.schlüsselnummer), kundeninfo.schluesselnummer);
                hinweise.add(schluesselhinweis);
            }

            if (schluesselhinweisText != null && !StringsKt.isBlank(schluesselhinweisText)) {
                hinweise.add(kundeninfo.schluesselhinweis);
            }
        }

        if (tätigkeit.notiz != null && !StringsKt.isBlank(tätigkeit.notiz)) {
            hinweise.add(tätigkeit.notiz);
        }

        String kundennotiz = kundeninfo == null ? null : kundeninfo.notiz;
        if (kundennotiz != null && !StringsKt.isBlank(kundennotiz)) {
            hinweise.add(kundeninfo.notiz);
        }

        // Needs a single customer, the medicationPlan setting on, and a non-null
        // findMediPlanErfassung result for that customer's kid; the checks run in that order, so
        // the core lookup only happens when the first two hold.
        if (einzelKunde != null && Config.getBooleanWithDefault(AppSettings.medicationPlan) &&
                NorlaniaApp.getInstance().getCore().getMessageFactory().findMediPlanErfassung(einzelKunde.getKid()) != null) {
            String hinweisMedikationsplanBeachten =
                    kontext.getString(R.string.tätigkeit_beginnen_medikationsplan_beachten);
            hinweise.add(hinweisMedikationsplanBeachten);
        }

        // ANZUZEIGENDE HINWEISE
        if (kundeninfo != null) {
            // Each non-blank birthday field adds its label followed by the field's text, in the
            // order geburtstagGestern, geburtstagHeute, geburtstagMorgen.
            if (!StringsKt.isBlank(kundeninfo.geburtstagGestern)) {
                String hinweisGeburtstagGestern =
                        kontext.getString(R.string.allgemein_parameter_leerzeichen_parameter,
                                kontext.getString(R.string.geburtstag_hatte_gestern),
                                kundeninfo.geburtstagGestern);
                hinweise.add(hinweisGeburtstagGestern);
            }

            if (!StringsKt.isBlank(kundeninfo.geburtstagHeute)) {
                String hinweisGeburtstagHeute =
                        kontext.getString(R.string.allgemein_parameter_leerzeichen_parameter,
                                kontext.getString(R.string.geburtstag_hat_heute),
                                kundeninfo.geburtstagHeute);
                hinweise.add(hinweisGeburtstagHeute);
            }

            if (!StringsKt.isBlank(kundeninfo.geburtstagMorgen)) {
                String hinweisGeburtstagMorgen =
                        kontext.getString(R.string.allgemein_parameter_leerzeichen_parameter,
                                kontext.getString(R.string.geburtstag_hat_morgen),
                                kundeninfo.geburtstagMorgen);
                hinweise.add(hinweisGeburtstagMorgen);
            }
        }

        return hinweise;
    }

    /**
     * Lists the Leistungen that dienstauftrag returns for this Taetigkeit, passing whether its tid
     * istGeteilt, using the erledigt row layout. With no Leistungen the container's visibility and
     * the list are left untouched. Called only from bindGeplanteLeistungen.
     */
    private void bindErbrachteLeistungen(
            View rootView, Taetigkeit tätigkeit, LeistungenDienstauftragView dienstauftrag) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            LinearLayout erbrachteLeistungenContainer =
                    rootView.findViewById(R.id.erbrachteContainer);
            ListView erbrachteLeistungenListView =
                    (FullHeightListView) rootView.findViewById(R.id.erbrachteListView);

            Leistungen erbrachteLeistungen =
                    dienstauftrag.getLeistungenForTaetigkeit(tätigkeit, tätigkeit.tid.istGeteilt());

            if (!erbrachteLeistungen.isEmpty()) {

                ViewUtilsKt.setVisible(erbrachteLeistungenContainer, true);

                // Capacity is the size of erbrachteLeistungen when it is a Collection, else 10;
                // each row is the Leistung's getNameMitAnzahl text.
                ArrayList<String> leistungsnamen =
                        new ArrayList<>(CollectionsKt.collectionSizeOrDefault(erbrachteLeistungen, 10));
                Iterator<Leistung> iterator = erbrachteLeistungen.iterator();
                while (iterator.hasNext()) {
                    leistungsnamen.add(iterator.next().getNameMitAnzahl());
                }

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(
                                kontext,
                                R.layout.list_item_taetigkeit_vorschau_eintrag_erledigt,
                                R.id.text,
                                leistungsnamen);
                erbrachteLeistungenListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Shows one budget line of the Bewilligung that applies to the Taetigkeit. An unplanned
     * Versorgung takes the Bewilligung of its single customer; anything else looks it up by tid in
     * the session's CupboardDao and gets none if the core is not ready. Budgets are filtered to
     * those valid today, sorted, formatted, and only the first remaining one is displayed.
     */
    public final void bindBudgets(View rootView, Taetigkeit tätigkeit) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            LinearLayout budgetsContainer =
                    rootView.findViewById(R.id.budgetContainer);
            ListView budgetsListView =
                    rootView.findViewById(R.id.budgetListView);

            Bewilligung bewilligung;
            if (tätigkeit.tid.istUngeplant() && tätigkeit.istVersorgung()) {
                bewilligung = TaetigkeitKt.findBewilligungForSingleCustomer(tätigkeit);
            } else {
                // getCoreIfReady and getMessageFactory may each yield null; either leaves
                // bewilligung null, and the budget section then stays as the layout set it.
                SessionService session = NorlaniaApp.getCoreIfReady();
                bewilligung = null;
                if (session != null) {
                    CupboardDao cupboard = session.getMessageFactory();
                    if (cupboard != null) {
                        bewilligung = cupboard.findBewilligung(tätigkeit.tid);
                    }
                }
            }

            Collection<BewilligungsBudget> gültigeBudgets;
            BewilligungsBudget[] alleBudgets;
            // A Bewilligung without a budgets array is handled like no Bewilligung at all.
            if (bewilligung != null && (alleBudgets = bewilligung.getBudgets()) != null) {
                gültigeBudgets = new ArrayList<>();
                for (BewilligungsBudget budget : alleBudgets) {
                    // Validity is tested against the current date string, fetched anew for each
                    // budget.
                    if (budget.istGültig(DateHelper.getInstance().getDateString())) {
                        gültigeBudgets.add(budget);
                    }
                }
            } else {
                gültigeBudgets = null;
            }
            // The sort order decides which budget is shown, since only the first formatted entry
            // reaches the list.
            Iterable<BewilligungsBudget> sortiertEingeschränkteBudgets =
                    gültigeBudgets == null ? null : CollectionsKt.sortedWith(
                            gültigeBudgets, BewilligungsBudget.Companion.getSortComparator());

            // Rest and total are stored in minutes and shown as hours and minutes
            List<String> budgets;
            if (sortiertEingeschränkteBudgets != null) {
                budgets = new ArrayList<>();
                for (BewilligungsBudget budget : sortiertEingeschränkteBudgets) {
                    Integer gesamt = budget.getGesamt();
                    Integer rest = budget.getRest();
                    // Budgets lacking gesamt or rest are dropped here, so the next budget in sort
                    // order can become the shown one.
                    if (gesamt != null && rest != null) {
                        long gesamtMinuten = (long) gesamt.intValue();
                        long restMinuten = (long) rest.intValue();
                        // Arguments are rest hours, rest minutes, total hours, total minutes; e.g.
                        // rest 135 and gesamt 600 give 2, 15, 10, 0, because toHours truncates and
                        // the remainder modulo 60 supplies the minutes.
                        budgets.add(kontext.getString(R.string.bewilligung_budget_formatiert,
                                TimeUnit.MINUTES.toHours(restMinuten),
                                restMinuten % TimeUnit.HOURS.toMinutes(1L),
                                TimeUnit.MINUTES.toHours(gesamtMinuten),
                                gesamtMinuten % TimeUnit.HOURS.toMinutes(1L)));
                    }
                }
            } else {
                budgets = null;
            }

            // Folds the no-Bewilligung and no-budget cases into one empty list, so a single
            // isEmpty check decides whether the container is shown.
            if (budgets == null) budgets = CollectionsKt.emptyList();

            if (!budgets.isEmpty()) {

                ViewUtilsKt.setVisible(budgetsContainer, true);

                // Only the first formatted budget goes into the adapter, as a one-element list.
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(
                                kontext,
                                R.layout.list_item_taetigkeit_vorschau_eintrag,
                                R.id.text,
                                CollectionsKt.listOf(CollectionsKt.first(budgets)));
                budgetsListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Only an interrupted Taetigkeit (istUnterbrochen) gets this list; the adapter receives its
     * customers and its kundenBewilligungen. The adapter's change listener is a
     * ListViewInvalidator, so whenever the adapter invokes it, kundenListView is redrawn.
     */
    public final void bindKundenBewilligungen(View rootView, Taetigkeit tätigkeit) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            LinearLayout kundenContainer =
                    rootView.findViewById(R.id.kundenContainer);
            ListView kundenListView =
                    rootView.findViewById(R.id.kundenListView);

            if (tätigkeit.istUnterbrochen()) {

                ViewUtilsKt.setVisible(kundenContainer, true);

                TaetigkeitVorschauAdapter adapter =
                        new TaetigkeitVorschauAdapter(kontext);
                adapter.setItems(tätigkeit.kunden(), tätigkeit.kundenBewilligungen);
                adapter.setChangeListener(new ListViewInvalidator(kundenListView));
                kundenListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Fills the hint list from buildHinweise. With sichtbar false, the heading, its separator and
     * the list are hidden and the built hints go unused. Otherwise an empty result shows the
     * keineBesonderenHinweise views instead of filling the list; in the visible case the heading's
     * visibility is not touched.
     */
    public final void bindHinweise(View rootView, Taetigkeit tätigkeit, boolean sichtbar) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            // A null Taetigkeit is allowed here and ends up treated like an empty hint list.
            List<String> hinweise = tätigkeit == null ? null : buildHinweise(kontext, tätigkeit);

            if (!sichtbar) {

                ViewUtilsKt.setVisible(rootView.findViewById(R.id.hinweiseÜberschrift), false);
                ViewUtilsKt.setVisible(rootView.findViewById(R.id.hinweiseÜberschriftSeparator), false);
                ViewUtilsKt.setVisible(rootView.findViewById(R.id.hinweiseListView), false);
            } else {

                if (hinweise == null || hinweise.isEmpty()) {
                    ViewUtilsKt.setVisible(rootView.findViewById(R.id.keineBesonderenHinweise), true);
                    ViewUtilsKt.setVisible(rootView.findViewById(R.id.keineBesonderenHinweiseSeparator), true);
                } else {
                    ListView hinweisListView = rootView.findViewById(R.id.hinweiseListView);

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<>(
                                    kontext,
                                    R.layout.list_item_taetigkeit_vorschau_eintrag,
                                    R.id.text,
                                    hinweise);
                    hinweisListView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Shows massnahmenZieleListe only when at least one of the Taetigkeit's kundenBewilligungen
     * hatMassnahmeOderZiel; the scan stops at the first match. Its items come from
     * TaetigkeitKt.collectMassnahmenZiele through a HeadlineListAdapter.
     */
    public final void bindMassnahmenZiele(View rootView, Taetigkeit tätigkeit) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            RecyclerView listView =
                    (FullHeightRecyclerView) rootView.findViewById(R.id.massnahmenZieleListe);

            boolean istVersorgt = false;
            for (TerminKundenBewilligung terminKundenBewilligung : tätigkeit.kundenBewilligungen) {
                if (terminKundenBewilligung.hatMassnahmeOderZiel()) {
                    istVersorgt = true;
                    break;
                }
            }

            if (istVersorgt) {

                ViewUtilsKt.setVisible(listView, true);

                HeadlineListAdapter massnahmenZieleAdapter =
                        new HeadlineListAdapter(kontext);
                massnahmenZieleAdapter.setItems(TaetigkeitKt.collectMassnahmenZiele(tätigkeit));
                listView.setAdapter(massnahmenZieleAdapter);
            }
        }
    }

    /**
     * Binds planned Leistungen, then the delivered ones. The container becomes visible as soon as
     * a Context exists, even when the session core is not ready, in which case the list gets no
     * adapter and nothing else is bound. When the planning has no Leistungen, a single message row
     * is shown instead.
     */
    public final void bindGeplanteLeistungen(View rootView, Taetigkeit tätigkeit) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            LinearLayout leistungenContainer = rootView.findViewById(R.id.geplanteContainer);
            ListView leistungenList = (FullHeightListView) rootView.findViewById(R.id.geplanteListView);

            ViewUtilsKt.setVisible(leistungenContainer, true);

            SessionService session = NorlaniaApp.getCoreIfReady();
            if (session != null) {
                LeistungenDienstauftragView dienstauftrag = new LeistungenDienstauftragView(session);
                Leistungen geplanteLeistungen = dienstauftrag.getPlanungsLeistungen(tätigkeit);
                if (!geplanteLeistungen.isEmpty()) {
                    ArrayList<String> leistungsnamen =
                            new ArrayList<>(CollectionsKt.collectionSizeOrDefault(geplanteLeistungen, 10));
                    Iterator<Leistung> iterator = geplanteLeistungen.iterator();
                    while (iterator.hasNext()) {
                        leistungsnamen.add(iterator.next().getNameMitAnzahl());
                    }

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<>(
                                    kontext,
                                    R.layout.list_item_taetigkeit_vorschau_eintrag,
                                    R.id.text,
                                    leistungsnamen);
                    leistungenList.setAdapter(adapter);
                } else {
                    // Message choice: planned Taetigkeit found and besucht gives
                    // keine_leistung_offen; found and not besucht gives keine_leistung_geplant;
                    // not found in the order gives keine_leistung_geplant unless the tid
                    // istUnterbrechung, which keeps keine_leistung_offen.
                    int strId = R.string.tätigkeit_beginnen_keine_leistung_offen;
                    try {

                        GeplanteTaetigkeit geplanteTätigkeit =
                                session.getOrder().tätigkeit(tätigkeit.tid);
                        if (!geplanteTätigkeit.istBesucht()) {
                            strId = R.string.tätigkeit_beginnen_keine_leistung_geplant;
                        }
                    } catch (NoSuchElementException e) {

                        // Reached when the order holds no planned Taetigkeit for this tid; an
                        // interruption then keeps the default message.
                        if (!tätigkeit.tid.istUnterbrechung()) {
                            strId = R.string.tätigkeit_beginnen_keine_leistung_geplant;
                        }
                    }

                    String keineLeistungenNachricht = kontext.getString(strId);
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<>(
                                    kontext,
                                    R.layout.list_item_taetigkeit_vorschau_eintrag,
                                    R.id.text,
                                    CollectionsKt.listOf(keineLeistungenNachricht));
                    leistungenList.setAdapter(adapter);
                }

                // Reuses the same LeistungenDienstauftragView for the delivered Leistungen, and
                // only runs while the session is ready.
                bindErbrachteLeistungen(rootView, tätigkeit, dienstauftrag);
            }
        }
    }

    /**
     * Has two independent parts and needs no Context. The vehicle part runs whenever the order
     * hatFahrzeug, regardless of sichtbar, and sets the visibility of all five vehicle views
     * explicitly. The next-Taetigkeit part runs only when sichtbar is true and the order has an
     * open Taetigkeit; otherwise it changes nothing.
     */
    public final void bindFahrzeugUndNaechsteTaetigkeit(View rootView, boolean sichtbar) {

        SessionService session = NorlaniaApp.getCoreIfReady();
        if (session != null) {
            Dienstauftrag dienstauftrag = session.getOrder();
            if (dienstauftrag != null && dienstauftrag.hatFahrzeug()) {

                LinearLayout fahrzeugContainer = rootView.findViewById(R.id.fahrzeugContainer);
                TextView fahrzeugÜberschrift = rootView.findViewById(R.id.fahrzeugÜberschrift);
                View fahrzeugÜberschriftSeparator =
                        rootView.findViewById(R.id.fahrzeugÜberschriftSeparator);

                TextView fahrzeugKurzbezeichner =
                        rootView.findViewById(R.id.fahrzeugKurzbezeichner);
                TextView fahrzeugLangbezeichner =
                        rootView.findViewById(R.id.fahrzeugLangbezeichner);

                Katalogeintrag fahrzeug = dienstauftrag.geplantesFahrzeug();
                // The short name drives the heading, its separator and the short text; the long
                // name drives only its own text; the container is shown if either is present.
                boolean hatKurzBezeichner = !StringsKt.isBlank(fahrzeug.kurzbezeichner);
                boolean hatLangBezeichner =
                        !(fahrzeug.langbezeichner == null || StringsKt.isBlank(fahrzeug.langbezeichner));

                ViewUtilsKt.setVisible(fahrzeugContainer, hatKurzBezeichner || hatLangBezeichner);
                ViewUtilsKt.setVisible(fahrzeugÜberschrift, hatKurzBezeichner);
                ViewUtilsKt.setVisible(fahrzeugÜberschriftSeparator, hatKurzBezeichner);
                ViewUtilsKt.setVisible(fahrzeugKurzbezeichner, hatKurzBezeichner);
                ViewUtilsKt.setVisible(fahrzeugLangbezeichner, hatLangBezeichner);

                if (hatKurzBezeichner) {
                    fahrzeugKurzbezeichner.setText(fahrzeug.kurzbezeichner);
                }

                if (hatLangBezeichner) {
                    fahrzeugLangbezeichner.setText(fahrzeug.langbezeichner);
                }
            }
        }

        // The core is fetched again for this part; if it is not ready the view is null, and the
        // Boolean.TRUE.equals test below turns that into false.
        SessionService sessionService = NorlaniaApp.getCoreIfReady();
        DienstauftragView dienstauftragView =
                sessionService == null ? null : new DienstauftragView(sessionService);

        LinearLayout nächsteTätigkeitContainer = rootView.findViewById(R.id.nächsteTätigkeitContainer);
        if (sichtbar &&
                Boolean.TRUE.equals(dienstauftragView == null ? null : dienstauftragView.hasOffeneTaetigkeit())) {

            TextView tätigkeitBezeichner =
                    rootView.findViewById(R.id.tätigkeitBezeichner);
            TextView tätigkeitAdresse =
                    rootView.findViewById(R.id.tätigkeitAdresse);

            ViewUtilsKt.setVisible(nächsteTätigkeitContainer, true);

            Taetigkeit nächsteTätigkeit = dienstauftragView.getOffeneTaetigkeit();

            tätigkeitBezeichner.setText(
                    TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(nächsteTätigkeit));

            // The address row is made visible only for a non-blank address; otherwise its
            // visibility stays as the layout set it.
            String adresse = TaetigkeitHelper.adresse(nächsteTätigkeit, true);
            if (adresse != null && !StringsKt.isBlank(adresse)) {
                ViewUtilsKt.setVisible(tätigkeitAdresse, true);
                tätigkeitAdresse.setText(adresse);
            }

            // Only a Versorgung with single-customer info can add the Anfahrtshinweis, which shows
            // its heading, separator and text together.
            if (nächsteTätigkeit.istVersorgung()) {

                Kundeninfo einzelKundeninfo = nächsteTätigkeit.einzelKundeninfo();
                if (einzelKundeninfo != null) {

                    String anfahrtshinweis = einzelKundeninfo.anfahrtshinweis;
                    if (anfahrtshinweis != null && !StringsKt.isBlank(anfahrtshinweis)) {

                        ViewUtilsKt.setVisible(rootView.findViewById(R.id.anfahrtshinweisÜberschrift), true);
                        ViewUtilsKt.setVisible(rootView.findViewById(R.id.anfahrtshinweisÜberschriftSeparator), true);

                        TextView anfahrtszeit =
                                rootView.findViewById(R.id.anfahrtshinweis);
                        ViewUtilsKt.setVisible(anfahrtszeit, true);
                        anfahrtszeit.setText(anfahrtshinweis);
                    }
                }
            }
        }
    }

    /**
     * Shows the takeover only when istÜbernommen and the employee name is non-blank. The text
     * names the source tour as well when übernommenAusTour is non-blank; otherwise it uses the
     * template with just the employee.
     */
    public final void bindUebernommenVon(View rootView, Taetigkeit tätigkeit) {

        Context kontext = rootView.getContext();
        if (kontext != null) {

            String übernommenVonMitarbeiter = tätigkeit.übernommenVonMitarbeiter;

            LinearLayout übernommenVonContainer = rootView.findViewById(R.id.übernommenVonContainer);
            TextView übernommenVonTextView = rootView.findViewById(R.id.übernommenVon);

            if (tätigkeit.istÜbernommen() && übernommenVonMitarbeiter != null
                    && !StringsKt.isBlank(übernommenVonMitarbeiter)) {

                ViewUtilsKt.setVisible(übernommenVonContainer, true);

                String übernommenVonText;
                String übernommenAusTour = tätigkeit.übernommenAusTour;
                if (übernommenAusTour == null || StringsKt.isBlank(übernommenAusTour)) {
                    übernommenVonText =
                            kontext.getString(R.string.tätigkeit_beginnen_übernommen_von, übernommenVonMitarbeiter);
                } else {
                    übernommenVonText =
                            kontext.getString(R.string.tätigkeit_beginnen_übernommen_von_aus,
                                    übernommenVonMitarbeiter, übernommenAusTour);
                }

                übernommenVonTextView.setText(übernommenVonText);
            }
        }
    }
}

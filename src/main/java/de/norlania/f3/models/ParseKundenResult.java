/*
 * Holds the twelve sets produced when customer data is parsed and regroups them per customer on
 * demand. The constructor keeps each set by reference and the getters return those same sets. Each
 * ...ByKunde method walks kundenMitInfos in its iteration order and builds a new LinkedHashMap on
 * every call. Items are matched to a customer by getKid(), and child entries are matched to their
 * parent by wid, rid or sisid. Because nothing is cached, every grouping reflects the current
 * contents of the sets. getMediPlanErfassungenByKunde also calls getSammlungenByKunde to place
 * plans reached through Medikationsplan attachments.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class ParseKundenResult {
    /**
     * Drives every grouping method: its iteration order becomes the key order of their maps, and
     * only customers in it appear as keys.
     */
    private final Set<KundeMitInfo> kundenMitInfos;
    private final Set<Wunde> wunden;
    private final Set<WundverlaufEintrag> wundverlaufEinträge;
    private final Set<Risiko> risiken;
    private final Set<RisikoVerlaufEintrag> risikoVerlaufEinträge;
    private final Set<StrukturierteInformationsSammlung> sammlungen;
    private final Set<StrukturierteInformationsSammlungAnhang> sammlungAnhänge;
    private final Set<MediPlanErfassung> mediplanErfassungen;
    private final Set<Bewilligung> bewilligungen;
    /**
     * planungenUndMassnahmen and kundenEigenschaften are only stored and returned; none of the
     * ...ByKunde methods reads them.
     */
    private final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen;
    private final Set<KundenspezifischeGrenzwerte> grenzwerte;
    private final Set<KundenEigenschaft> kundenEigenschaften;

    /**
     * Every argument must be non-null, and checkNotNullParameter throws with the parameter's name
     * otherwise. The contents of the sets are not checked. The sets are kept by reference, so a
     * later change by the caller shows up here. The cast on kundenMitInfos only widens the static
     * type and converts no elements.
     */
    public ParseKundenResult(final Set<? extends KundeMitInfo> kundenMitInfos, final Set<Wunde> wunden, final Set<WundverlaufEintrag> wundverlaufEinträge,
                             final Set<Risiko> risiken, final Set<RisikoVerlaufEintrag> risikoVerlaufEinträge,
                             final Set<StrukturierteInformationsSammlung> sammlungen, final Set<StrukturierteInformationsSammlungAnhang> sammlungAnhänge,
                             final Set<MediPlanErfassung> mediplanErfassungen, final Set<Bewilligung> bewilligungen, final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen,
                             final Set<KundenspezifischeGrenzwerte> grenzwerte, final Set<KundenEigenschaft> kundenEigenschaften) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kundenMitInfos, "kundenMitInfos");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wunden, "wunden");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wundverlaufEinträge, "wundverlaufEinträge");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(risiken, "risiken");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(risikoVerlaufEinträge, "risikoVerlaufEinträge");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sammlungen, "sammlungen");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sammlungAnhänge, "sammlungAnhänge");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediplanErfassungen, "mediplanErfassungen");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bewilligungen, "bewilligungen");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(planungenUndMassnahmen, "planungenUndMassnahmen");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(grenzwerte, "grenzwerte");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kundenEigenschaften, "kundenEigenschaften");
        this.kundenMitInfos = (Set<KundeMitInfo>)kundenMitInfos;
        this.wunden = wunden;
        this.wundverlaufEinträge = wundverlaufEinträge;
        this.risiken = risiken;
        this.risikoVerlaufEinträge = risikoVerlaufEinträge;
        this.sammlungen = sammlungen;
        this.sammlungAnhänge = sammlungAnhänge;
        this.mediplanErfassungen = mediplanErfassungen;
        this.bewilligungen = bewilligungen;
        this.planungenUndMassnahmen = planungenUndMassnahmen;
        this.grenzwerte = grenzwerte;
        this.kundenEigenschaften = kundenEigenschaften;
    }
    
    /**
     * Like the other getters, this returns the stored set itself, so modifying it changes this
     * result, its hashCode and every later grouping.
     */
    public final Set<Wunde> getWunden() {
        return this.wunden;
    }
    
    public final Set<WundverlaufEintrag> getWundverlaufEintraege() {
        return this.wundverlaufEinträge;
    }
    
    public final Set<Risiko> getRisiken() {
        return this.risiken;
    }
    
    public final Set<RisikoVerlaufEintrag> getRisikoVerlaufEintraege() {
        return this.risikoVerlaufEinträge;
    }
    
    public final Set<KundeMitInfo> getKundenMitInfos() {
        return this.kundenMitInfos;
    }
    
    public final Set<StrukturierteInformationsSammlung> getSammlungen() {
        return this.sammlungen;
    }
    
    public final Set<StrukturierteInformationsSammlungAnhang> getSammlungAnhaenge() {
        return this.sammlungAnhänge;
    }
    
    public final Set<MediPlanErfassung> getMediPlanErfassungen() {
        return this.mediplanErfassungen;
    }
    
    public final Set<ParseMassnahmenplanungResult> getPlanungenUndMassnahmen() {
        return this.planungenUndMassnahmen;
    }
    
    public final Set<Bewilligung> getBewilligungen() {
        return this.bewilligungen;
    }
    
    public final Set<KundenspezifischeGrenzwerte> getGrenzwerte() {
        return this.grenzwerte;
    }
    
    public final Set<KundenEigenschaft> getKundenEigenschaften() {
        return this.kundenEigenschaften;
    }
    
    /**
     * For each customer, collects the Bewilligungen whose getKid() equals the customer's getKid().
     * Example: customers A (kid 1) and B (kid 2) with Bewilligungen of kid 1, 1 and 3 give A → the
     * two kid-1 entries and B → an empty set; the kid-3 entry appears under no key. The cost is
     * customers times Bewilligungen comparisons.
     */
    public final Map<Kunde, Set<Bewilligung>> getBewilligungenByKunde() {
        final Map<Kunde, Set<Bewilligung>> map = new LinkedHashMap<Kunde, Set<Bewilligung>>();
        final Iterator<KundeMitInfo> iterator = this.kundenMitInfos.iterator();
        while (iterator.hasNext()) {
            // kunde() must not return null, or checkNotNullExpressionValue throws and the whole
            // call fails.
            final Kunde kunde = iterator.next().kunde();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kunde, "kundeMitInfo.kunde()");
            final Iterable iterable = this.getBewilligungen();
            final Collection destination = new ArrayList();
            for (final Object next : iterable) {
                // areEqual is a null-safe equals, so a null kid on both sides also counts as a
                // match.
                if (kotlin.jvm.internal.Intrinsics.areEqual(((Bewilligung)next).getKid(), kunde.getKid())) {
                    destination.add(next);
                }
            }
            // toMutableSet keeps the list order in a LinkedHashSet, and a customer without matches
            // still gets an empty set. If two KundeMitInfo entries yield equal Kunde keys, this
            // put replaces the earlier set.
            map.put(kunde, kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends Bewilligung>)destination));
        }
        return map;
    }
    
    /**
     * Uses the same kid-matching scheme as getBewilligungenByKunde, applied to the grenzwerte set.
     */
    public final Map<Kunde, Set<KundenspezifischeGrenzwerte>> getGrenzwerteByKunde() {
        final Map<Kunde, Set<KundenspezifischeGrenzwerte>> map = new LinkedHashMap<Kunde, Set<KundenspezifischeGrenzwerte>>();
        final Iterator<KundeMitInfo> iterator = this.kundenMitInfos.iterator();
        while (iterator.hasNext()) {
            final Kunde kunde = iterator.next().kunde();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kunde, "kundeMitInfo.kunde()");
            final Iterable iterable = this.getGrenzwerte();
            final Collection destination = new ArrayList();
            for (final Object next : iterable) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(((KundenspezifischeGrenzwerte)next).getKid(), kunde.getKid())) {
                    destination.add(next);
                }
            }
            map.put(kunde, kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends KundenspezifischeGrenzwerte>)destination));
        }
        return map;
    }
    
    /**
     * Pairs each customer's Wunden (matched by kid) with the WundverlaufEintrag entries whose wid
     * equals the wid of one of those Wunden. An entry's own customer is never consulted. Example:
     * customer kid 1 owns wounds with wid 10 and 11, and entries carry wid 10, 10 and 12; the pair
     * becomes ({wounds 10, 11}, {both wid-10 entries}), and the wid-12 entry lands under whichever
     * customer owns wound 12.
     */
    public final Map<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>> getWundenByKunde() {
        final Map<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>> map = new LinkedHashMap<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>>();
        final Iterator<KundeMitInfo> iterator = this.kundenMitInfos.iterator();
        while (iterator.hasNext()) {
            final Kunde kunde = iterator.next().kunde();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kunde, "kundeMitInfo.kunde()");
            final Iterable iterable = this.getWunden();
            final Collection destination = new ArrayList();
            for (final Object next : iterable) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(((Wunde)next).getKid(), kunde.getKid())) {
                    destination.add(next);
                }
            }
            final ArrayList arrayList = (ArrayList)destination;
            final Iterable iterable2 = this.getWundverlaufEintraege();
            final Collection destination2 = new ArrayList();
            for (final Object next2 : iterable2) {
                final WundverlaufEintrag eintrag = (WundverlaufEintrag)next2;
                final Iterator iterator3 = arrayList.iterator();
                Object findFirst;
                // The outer while(true) runs once. break findLoop leaves the matching wound in
                // findFirst; otherwise findFirst is set to null after the last wound and the entry
                // is dropped.
                findLoop:
                while (true) {
                    while (iterator3.hasNext()) {
                        findFirst = iterator3.next();
                        if (kotlin.jvm.internal.Intrinsics.areEqual(((Wunde)findFirst).getWid(), eintrag.getWid())) {
                            break findLoop;
                        }
                    }
                    findFirst = null;
                    break;
                }
                if (findFirst != null) {
                    destination2.add(next2);
                }
            }
            // first holds the wounds and second holds the entries, both as order-keeping sets. A
            // customer without wounds gets two empty sets, because no entry can match an empty
            // wound list.
            map.put(kunde, new androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>(kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends Wunde>)arrayList), kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends WundverlaufEintrag>)destination2)));
        }
        return map;
    }
    
    /**
     * Follows the wound scheme: Risiken by kid, then RisikoVerlaufEintrag entries kept when their
     * rid matches the rid of one of this customer's Risiken.
     */
    public final Map<Kunde, androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> getRisikenByKunde() {
        final Map<Kunde, androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> map = new LinkedHashMap<Kunde, androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>();
        final Iterator<KundeMitInfo> iterator = this.kundenMitInfos.iterator();
        while (iterator.hasNext()) {
            final Kunde kunde = iterator.next().kunde();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kunde, "kundeMitInfo.kunde()");
            final Iterable iterable = this.getRisiken();
            final ArrayList list = new ArrayList();
            for (final Object next : iterable) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(((Risiko)next).getKid(), kunde.getKid())) {
                    list.add(next);
                }
            }
            final Iterable iterable2 = this.getRisikoVerlaufEintraege();
            final Collection destination = new ArrayList();
            for (final Object next2 : iterable2) {
                final RisikoVerlaufEintrag eintrag = (RisikoVerlaufEintrag)next2;
                final Iterator iterator3 = list.iterator();
                Object findFirst;
                // Finds the first matching Risiko; running out of Risiken leaves findFirst null,
                // so the entry is skipped.
                findLoop:
                while (true) {
                    while (iterator3.hasNext()) {
                        findFirst = iterator3.next();
                        if (kotlin.jvm.internal.Intrinsics.areEqual(((Risiko)findFirst).getRid(), eintrag.getRid())) {
                            break findLoop;
                        }
                    }
                    findFirst = null;
                    break;
                }
                if (findFirst != null) {
                    destination.add(next2);
                }
            }
            map.put(kunde, new androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>(kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends Risiko>)list), kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends RisikoVerlaufEintrag>)destination)));
        }
        return map;
    }
    
    /**
     * Groups StrukturierteInformationsSammlung objects by kid and attaches each
     * StrukturierteInformationsSammlungAnhang whose sisid matches one of this customer's
     * collections. Every pair's second set is built here, even when empty, which
     * getMediPlanErfassungenByKunde searches.
     */
    public final Map<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> getSammlungenByKunde() {
        final Map<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> map = new LinkedHashMap<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>();
        final Iterator<KundeMitInfo> iterator = this.kundenMitInfos.iterator();
        while (iterator.hasNext()) {
            final Kunde kunde = iterator.next().kunde();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kunde, "kundeMitInfo.kunde()");
            final Iterable iterable = this.getSammlungen();
            final ArrayList list = new ArrayList();
            for (final Object next : iterable) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(((StrukturierteInformationsSammlung)next).getKid(), kunde.getKid())) {
                    list.add(next);
                }
            }
            final Iterable iterable2 = this.getSammlungAnhaenge();
            final Collection destination = new ArrayList();
            for (final Object next2 : iterable2) {
                final StrukturierteInformationsSammlungAnhang anhang = (StrukturierteInformationsSammlungAnhang)next2;
                final Iterator iterator3 = list.iterator();
                Object findFirst;
                // Finds the first collection of this customer with the attachment's sisid; with
                // none, findFirst ends null and the attachment is not added.
                findLoop:
                while (true) {
                    while (iterator3.hasNext()) {
                        findFirst = iterator3.next();
                        if (kotlin.jvm.internal.Intrinsics.areEqual(((StrukturierteInformationsSammlung)findFirst).getSisid(), anhang.getSisid())) {
                            break findLoop;
                        }
                    }
                    findFirst = null;
                    break;
                }
                if (findFirst != null) {
                    destination.add(next2);
                }
            }
            map.put(kunde, new androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>(kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends StrukturierteInformationsSammlung>)list), kotlin.collections.CollectionsKt.toMutableSet((Collection<? extends StrukturierteInformationsSammlungAnhang>)destination)));
        }
        return map;
    }
    
    /**
     * Works in two phases: first, plans whose kid matches each customer; then plans reached
     * through Medikationsplan attachments. Unlike the other grouping methods, sets are created
     * only when absent and then filled with addAll. A repeated Kunde key therefore merges its
     * plans instead of replacing them, and a customer without plans still gets an empty set.
     */
    public final Map<Kunde, Set<MediPlanErfassung>> getMediPlanErfassungenByKunde() {
        final Map<Kunde, Set<MediPlanErfassung>> map = new LinkedHashMap<Kunde, Set<MediPlanErfassung>>();
        final Iterator<KundeMitInfo> iterator = this.kundenMitInfos.iterator();
        while (iterator.hasNext()) {
            final Kunde kunde = iterator.next().kunde();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kunde, "kundeMitInfo.kunde()");
            final Iterable iterable = this.getMediPlanErfassungen();
            final Collection destination = new ArrayList();
            for (final Object next : iterable) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(((MediPlanErfassung)next).getKid(), kunde.getKid())) {
                    destination.add(next);
                }
            }
            final ArrayList arrayList = (ArrayList)destination;
            if (map.get(kunde) == null) {
                map.put(kunde, new LinkedHashSet<MediPlanErfassung>());
            }
            final Set<MediPlanErfassung> value = map.get(kunde);
            kotlin.jvm.internal.Intrinsics.checkNotNull(value);
            value.addAll((Collection<? extends MediPlanErfassung>)arrayList);
        }
        // A Medikationsplan attachment also assigns its plan to the customer whose collection holds that attachment
        final Iterator<StrukturierteInformationsSammlungAnhang> iterator2 = this.sammlungAnhänge.iterator();
    anhangLoop:
        while (iterator2.hasNext()) {
            final StrukturierteInformationsSammlungAnhang anhang = iterator2.next();
            // Attachments of any other type are skipped.
            if (anhang.getType() != StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN) {
                continue;
            }
            // Takes the first plan, in mediplanErfassungen order, whose mplid is listed in the
            // attachment's getDatenBackendIds(). Other ids in the same attachment are not
            // followed, and an attachment matching no plan is skipped.
            final Iterator<MediPlanErfassung> iterator3 = this.getMediPlanErfassungen().iterator();
            MediPlanErfassung mediPlanErfassung2 = null;
            while (iterator3.hasNext()) {
                final MediPlanErfassung mediPlanErfassung = iterator3.next();
                if (kotlin.collections.ArraysKt.contains(anhang.getDatenBackendIds(), mediPlanErfassung.getMplid())) {
                    mediPlanErfassung2 = mediPlanErfassung;
                    break;
                }
            }
            if (mediPlanErfassung2 == null) {
                continue;
            }
            // getSammlungenByKunde() is rebuilt for every Medikationsplan attachment that found a
            // plan, so this phase repeats the full collection grouping each time. The search picks
            // the first customer, in kundenMitInfos order, whose grouped attachments list the
            // plan's mplid; that attachment may differ from the current one if both carry the id.
            final Iterator<Map.Entry<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>> iterator4 = this.getSammlungenByKunde().entrySet().iterator();
            while (iterator4.hasNext()) {
                final Map.Entry<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> entry = iterator4.next();
                final Set<StrukturierteInformationsSammlungAnhang> anhaenge = entry.getValue().second;
                StrukturierteInformationsSammlungAnhang anhang2 = null;
                if (anhaenge != null) {
                    final Iterator<StrukturierteInformationsSammlungAnhang> iterator5 = anhaenge.iterator();
                    while (iterator5.hasNext()) {
                        final StrukturierteInformationsSammlungAnhang anhang3 = iterator5.next();
                        if (kotlin.collections.ArraysKt.contains(anhang3.getDatenBackendIds(), mediPlanErfassung2.getMplid())) {
                            anhang2 = anhang3;
                            break;
                        }
                    }
                }
                if (anhang2 != null) {
                    final Kunde kunde2 = entry.getKey();
                    if (map.get(kunde2) == null) {
                        map.put(kunde2, new LinkedHashSet<MediPlanErfassung>());
                    }
                    final Set<MediPlanErfassung> value2 = map.get(kunde2);
                    kotlin.jvm.internal.Intrinsics.checkNotNull(value2);
                    // continue anhangLoop stops at the first matching customer, so each attachment
                    // adds its plan to at most one customer. Adding to a set keeps a plan already
                    // placed by kid in phase one from appearing twice, provided MediPlanErfassung
                    // equality treats them as the same.
                    value2.add(mediPlanErfassung2);
                    continue anhangLoop;
                }
            }
            // This is reached when no customer's grouped attachments list the plan, for example
            // when the attachment's sisid matches no collection of any customer in kundenMitInfos.
            // The whole call then ends with NoSuchElementException, and no partial map is
            // returned.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        return map;
    }
    
    @Override
    public String toString() {
        // Prints all twelve sets under their field names, umlauts included.
        return "ParseKundenResult(kundenMitInfos=" + this.kundenMitInfos + ", wunden=" + this.wunden + ", wundverlaufEinträge=" + this.wundverlaufEinträge + ", risiken=" + this.risiken + ", risikoVerlaufEinträge=" + this.risikoVerlaufEinträge + ", sammlungen=" + this.sammlungen + ", sammlungAnhänge=" + this.sammlungAnhänge + ", mediplanErfassungen=" + this.mediplanErfassungen + ", bewilligungen=" + this.bewilligungen + ", planungenUndMassnahmen=" + this.planungenUndMassnahmen + ", grenzwerte=" + this.grenzwerte + ", kundenEigenschaften=" + this.kundenEigenschaften + ')';
    }
    
    @Override
    public int hashCode() {
        // Folds the twelve set hashes in field order with the multiplier 31, letting int overflow
        // wrap. Example: with hashes 2 and 3 for the first two sets, n becomes 2 * 31 + 3 = 65
        // before the third set is added. The fields match those that equals compares, so equal
        // results hash alike. Because the sets are held by reference, the value changes when their
        // contents do.
        int n = this.kundenMitInfos.hashCode();
        n = n * 31 + this.wunden.hashCode();
        n = n * 31 + this.wundverlaufEinträge.hashCode();
        n = n * 31 + this.risiken.hashCode();
        n = n * 31 + this.risikoVerlaufEinträge.hashCode();
        n = n * 31 + this.sammlungen.hashCode();
        n = n * 31 + this.sammlungAnhänge.hashCode();
        n = n * 31 + this.mediplanErfassungen.hashCode();
        n = n * 31 + this.bewilligungen.hashCode();
        n = n * 31 + this.planungenUndMassnahmen.hashCode();
        n = n * 31 + this.grenzwerte.hashCode();
        n = n * 31 + this.kundenEigenschaften.hashCode();
        return n;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParseKundenResult)) {
            return false;
        }
        final ParseKundenResult parseKundenResult = (ParseKundenResult)o;
        // Compares each of the twelve sets with the null-safe areEqual, which for sets means the
        // same elements regardless of order or Set implementation.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.kundenMitInfos, parseKundenResult.kundenMitInfos) && kotlin.jvm.internal.Intrinsics.areEqual(this.wunden, parseKundenResult.wunden) && kotlin.jvm.internal.Intrinsics.areEqual(this.wundverlaufEinträge, parseKundenResult.wundverlaufEinträge) && kotlin.jvm.internal.Intrinsics.areEqual(this.risiken, parseKundenResult.risiken) && kotlin.jvm.internal.Intrinsics.areEqual(this.risikoVerlaufEinträge, parseKundenResult.risikoVerlaufEinträge) && kotlin.jvm.internal.Intrinsics.areEqual(this.sammlungen, parseKundenResult.sammlungen) && kotlin.jvm.internal.Intrinsics.areEqual(this.sammlungAnhänge, parseKundenResult.sammlungAnhänge) && kotlin.jvm.internal.Intrinsics.areEqual(this.mediplanErfassungen, parseKundenResult.mediplanErfassungen) && kotlin.jvm.internal.Intrinsics.areEqual(this.bewilligungen, parseKundenResult.bewilligungen) && kotlin.jvm.internal.Intrinsics.areEqual(this.planungenUndMassnahmen, parseKundenResult.planungenUndMassnahmen) && kotlin.jvm.internal.Intrinsics.areEqual(this.grenzwerte, parseKundenResult.grenzwerte) && kotlin.jvm.internal.Intrinsics.areEqual(this.kundenEigenschaften, parseKundenResult.kundenEigenschaften);
    }
}

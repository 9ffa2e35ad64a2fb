/*
 * Builds sorted customer choice lists without duplicates for selection views. Each public method
 * walks its input once and keeps only entries whose medis flag is set. It skips any customer
 * already recorded in a set of seen keys, then hands the gathered list to one of the two private
 * helpers, which copy it into an array and sort it by the value field. The two Taetigkeit methods
 * key on the customer's kid, and only kundenWithKid puts that kid into its items. The Dienst
 * method works on preview entries and keys on their name.
 */
package de.norlania.f3.models.views;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.ui.BackendIdItem;
import de.norlania.f3.models.ui.LabeledValues;

import app.util.Sorter;
import app.util.ValueUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class KundenAuswahlBuilder {
    /**
     * Copies the list into an array and sorts it by the natural compareTo order of each item's
     * value field.
     */
    private static LabeledValues[] sortByBezeichnung(LinkedList<LabeledValues> list) {
        final LabeledValues[] result = list.toArray(new LabeledValues[list.size()]);
        Sorter.sort(result, new Sorter.ObjectComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((LabeledValues) o1).value.compareTo(((LabeledValues) o2).value);
            }
        });
        return result;
    }

    /**
     * Uses the same ordering as sortByBezeichnung, but for BackendIdItem arrays, so each sorted
     * label keeps its kid.
     */
    private static BackendIdItem[] sortByBezeichnungKid(LinkedList<BackendIdItem> list) {
        final BackendIdItem[] result = list.toArray(new BackendIdItem[list.size()]);
        Sorter.sort(result, new Sorter.ObjectComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((BackendIdItem) o1).value.compareTo(((BackendIdItem) o2).value);
            }
        });
        return result;
    }

    /**
     * Only medis entries with a single customer count. A customer reached through several
     * Taetigkeiten appears once, labelled from the first one met. For example, medis entries for
     * customers A, A and B give two labels. The items carry only the long customer label, with
     * null in the other two slots.
     */
    public static LabeledValues[] kundenFromTaetigkeiten(Taetigkeit[] taetigkeiten) {
        LinkedList<LabeledValues> kl = new LinkedList<>();
        Set<BackendId> done = new HashSet<>();
        for (Taetigkeit i: taetigkeiten) {
            if (!i.medis) {
                continue;
            }
            final Kunde k = i.einzelKunde();
            // The done set holds kids, so two Kunde objects with the same kid collapse into one
            // entry.
            if (k != null && !done.contains(k.getKid())) {
                done.add(k.getKid());
                final String bezeichner = TaetigkeitHelper.bezeichnerKundeLang(k);
                kl.add(new LabeledValues(null, bezeichner, null));
            }
        }
        return sortByBezeichnung(kl);
    }


    /**
     * Deduplicates by the name string. A null name becomes the empty string, so all unnamed medis
     * entries merge into one empty label.
     */
    public static LabeledValues[] kundenFromDienst(Dienst dienst) {
        LinkedList<LabeledValues> kl = new LinkedList<>();
        Set<String> done = new HashSet<>();
        for (int k = 0; k < dienst.size(); ++k) {
            final VorschauTaetigkeit i = dienst.get(k);
            if (i.medis) {
                final String name = ValueUtils.nullToEmpty(i.name);
                if (!done.contains(name)) {
                    done.add(name);
                    kl.add(new LabeledValues(null, name, null));
                }
            }
        }
        return sortByBezeichnung(kl);
    }

    /**
     * Unlike kundenFromTaetigkeiten, this also requires istVersorgung. A medis entry of another
     * kind yields no item even when it has a single customer.
     */
    public static BackendIdItem[] kundenWithKid(Taetigkeit[] taetigkeiten) {
        LinkedList<BackendIdItem> kl = new LinkedList<>();
        Set<BackendId> done = new HashSet<>();
        for (Taetigkeit i: taetigkeiten) {
            if (!i.medis) {
                continue;
            }
            // The customer is looked up only for Versorgung entries. In every other case kid stays
            // null, and the check below drops the entry.
            final Kunde k = i.istVersorgung() ? i.einzelKunde() : null;
            final BackendId kid = k != null ? k.getKid() : null;

            if (kid != null && !done.contains(kid)) {
                done.add(kid);
                final String bezeichner = TaetigkeitHelper.bezeichnerKundeLang(k);
                kl.add(new BackendIdItem(null, bezeichner, null, k.getKid()));
            }
        }
        return sortByBezeichnungKid(kl);
    }
}

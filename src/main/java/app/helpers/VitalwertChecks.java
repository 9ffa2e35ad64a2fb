/*
 * Classifies a Vitalwert by the string codes that wert() returns for the entries of its optionen
 * list. Blood pressure codes begin with bldr_; glucose codes begin with blzk_, come in mg and mmol
 * form, and each has a plain, a _vor and a _nach variant. The has... methods scan a Vitalwert's
 * whole option list, and the is... methods test a single attribute against a fixed code list. All
 * methods are static and keep no state.
 */
package app.helpers;

import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class VitalwertChecks {

    // true if all three mg options or all three mmol options are present
    public static final boolean hasCompleteGlucoseSet(Vitalwert vitalwert) {
        // The list of codes is rebuilt from optionen before each contains check, so up to six full
        // passes are made over the options.
        Iterable iterable = vitalwert.optionen;
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(((VitalwertAttribut) it.next()).wert());
        }
        // The mg set is tested first, and if it is incomplete the method falls through to the mmol
        // set. Example: blzk_mg, blzk_mg_vor, blzk_mmol, blzk_mmol_vor and blzk_mmol_nach lack
        // blzk_mg_nach, so the mg test fails, but all three mmol codes are there and the result is
        // true. An empty option list gives false.
        if (arrayList.contains("blzk_mg")) {
            Iterable iterable2 = vitalwert.optionen;
            ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable2, 10));
            Iterator it2 = iterable2.iterator();
            while (it2.hasNext()) {
                arrayList2.add(((VitalwertAttribut) it2.next()).wert());
            }
            if (arrayList2.contains("blzk_mg_vor")) {
                Iterable iterable3 = vitalwert.optionen;
                ArrayList arrayList3 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable3, 10));
                Iterator it3 = iterable3.iterator();
                while (it3.hasNext()) {
                    arrayList3.add(((VitalwertAttribut) it3.next()).wert());
                }
                if (arrayList3.contains("blzk_mg_nach")) {
                    return true;
                }
            }
        }
        Iterable iterable4 = vitalwert.optionen;
        ArrayList arrayList4 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable4, 10));
        Iterator it4 = iterable4.iterator();
        while (it4.hasNext()) {
            arrayList4.add(((VitalwertAttribut) it4.next()).wert());
        }
        if (!arrayList4.contains("blzk_mmol")) {
            return false;
        }
        Iterable iterable5 = vitalwert.optionen;
        ArrayList arrayList5 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable5, 10));
        Iterator it5 = iterable5.iterator();
        while (it5.hasNext()) {
            arrayList5.add(((VitalwertAttribut) it5.next()).wert());
        }
        if (!arrayList5.contains("blzk_mmol_vor")) {
            return false;
        }
        Iterable iterable6 = vitalwert.optionen;
        ArrayList arrayList6 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable6, 10));
        Iterator it6 = iterable6.iterator();
        while (it6.hasNext()) {
            arrayList6.add(((VitalwertAttribut) it6.next()).wert());
        }
        if (!arrayList6.contains("blzk_mmol_nach")) {
            return false;
        }
        return true;
    }

    // true if an mg option and its mmol counterpart are both present
    public static final boolean hasMixedGlucoseUnits(Vitalwert vitalwert) {
        // Only matching variants form a pair: plain with plain, _vor with _vor and _nach with
        // _nach. Example: blzk_mg_vor with blzk_mmol_vor returns true at the second pair. blzk_mg
        // with blzk_mmol_vor matches no pair and gives false.
        boolean contains;
        Iterable iterable = vitalwert.optionen;
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(((VitalwertAttribut) it.next()).wert());
        }
        boolean result = false;
        if (arrayList.contains("blzk_mg")) {
            Iterable iterable2 = vitalwert.optionen;
            ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable2, 10));
            Iterator it2 = iterable2.iterator();
            while (it2.hasNext()) {
                arrayList2.add(((VitalwertAttribut) it2.next()).wert());
            }
            if (arrayList2.contains("blzk_mmol")) {
                return true;
            }
        }
        Iterable iterable3 = vitalwert.optionen;
        ArrayList arrayList3 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable3, 10));
        Iterator it3 = iterable3.iterator();
        while (it3.hasNext()) {
            arrayList3.add(((VitalwertAttribut) it3.next()).wert());
        }
        if (arrayList3.contains("blzk_mg_vor")) {
            Iterable iterable4 = vitalwert.optionen;
            ArrayList arrayList4 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable4, 10));
            Iterator it4 = iterable4.iterator();
            while (it4.hasNext()) {
                arrayList4.add(((VitalwertAttribut) it4.next()).wert());
            }
            if (arrayList4.contains("blzk_mmol_vor")) {
                return true;
            }
        }
        Iterable iterable5 = vitalwert.optionen;
        ArrayList arrayList5 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable5, 10));
        Iterator it5 = iterable5.iterator();
        while (it5.hasNext()) {
            arrayList5.add(((VitalwertAttribut) it5.next()).wert());
        }
        if (!arrayList5.contains("blzk_mg_nach")) {
            return false;
        }
        Iterable iterable6 = vitalwert.optionen;
        ArrayList arrayList6 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable6, 10));
        Iterator it6 = iterable6.iterator();
        while (it6.hasNext()) {
            arrayList6.add(((VitalwertAttribut) it6.next()).wert());
        }
        // result starts false, so it is exactly whether blzk_mmol_nach is present.
        contains = arrayList6.contains("blzk_mmol_nach");
        if (contains) {
            result = true;
        }
        return result;
    }

    public static final boolean hasBloodPressureValues(Vitalwert vitalwert) {
        // Counts systolic and diastolic codes including their _vor and _nach variants. An empty
        // option list gives false.
        return hasSystolicValue(vitalwert) || hasDiastolicValue(vitalwert);
    }

    /**
     * Stops at the first option that isDiastolicAttribute accepts.
     */
    public static final boolean hasDiastolicValue(Vitalwert vitalwert) {
        List<VitalwertAttribut> list = vitalwert.optionen;
        // For a List the instanceof test always holds, so this guard only skips empty lists, which
        // then fall through to false.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (isDiastolicAttribute((VitalwertAttribut) it.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean isDiastolicAttribute(VitalwertAttribut vitalwertAttribut) {
        return kotlin.collections.CollectionsKt.listOf("bldr_dia", "bldr_dia_vor", "bldr_dia_nach").contains(vitalwertAttribut.wert());
    }

    public static final boolean hasSystolicValue(Vitalwert vitalwert) {
        List<VitalwertAttribut> list = vitalwert.optionen;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Systolic codes are checked inline with the same three-variant list, and the
                // first match returns true.
                if (kotlin.collections.CollectionsKt.listOf("bldr_sys", "bldr_sys_vor", "bldr_sys_nach").contains(((VitalwertAttribut) it.next()).wert())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean hasGlucoseValue(Vitalwert vitalwert) {
        // Accepts all six glucose codes, both units with their _vor and _nach variants.
        List<VitalwertAttribut> list = vitalwert.optionen;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (kotlin.collections.CollectionsKt.listOf("blzk_mg", "blzk_mmol", "blzk_mg_vor", "blzk_mg_nach", "blzk_mmol_vor",
                        "blzk_mmol_nach").contains(((VitalwertAttribut) it.next()).wert())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean isGlucoseAttribute(VitalwertAttribut vitalwertAttribut) {
        // Narrower than hasGlucoseValue: only the two plain codes count, so blzk_mg_vor gives
        // false here.
        return kotlin.collections.CollectionsKt.listOf("blzk_mg", "blzk_mmol").contains(vitalwertAttribut.wert());
    }

    public static final boolean isMgAttribute(VitalwertAttribut vitalwertAttribut) {
        // True for any of the three mg variants.
        return kotlin.collections.CollectionsKt.listOf("blzk_mg", "blzk_mg_vor", "blzk_mg_nach").contains(vitalwertAttribut.wert());
    }

    public static final boolean isMmolAttribute(VitalwertAttribut vitalwertAttribut) {
        // True for any of the three mmol variants.
        return kotlin.collections.CollectionsKt.listOf("blzk_mmol", "blzk_mmol_vor", "blzk_mmol_nach").contains(vitalwertAttribut.wert());
    }

    public static final boolean isAfterMealAttribute(VitalwertAttribut vitalwertAttribut) {
        // Only the two glucose _nach codes count; bldr_sys_nach and bldr_dia_nach give false.
        return kotlin.collections.CollectionsKt.listOf("blzk_mg_nach", "blzk_mmol_nach").contains(vitalwertAttribut.wert());
    }

    public static final boolean isBeforeMealAttribute(VitalwertAttribut vitalwertAttribut) {
        // Only the two glucose _vor codes count; blood pressure _vor codes give false.
        return kotlin.collections.CollectionsKt.listOf("blzk_mg_vor", "blzk_mmol_vor").contains(vitalwertAttribut.wert());
    }
}

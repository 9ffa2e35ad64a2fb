/*
 * Groups birthday entries into three sorted maps for yesterday, today and tomorrow, then turns
 * each map into LabeledValues rows and joins them. The entries come either from the
 * VorschauTaetigkeit items of a Dienst or from an array of GeplanteTaetigkeit. Within a group,
 * only the first row carries that group's label. Groups are appended in the order today, tomorrow,
 * yesterday. Both public methods share the same row-building helpers and keep no state between
 * calls.
 */
package app.helpers;

import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.ui.LabeledValues;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BirthdayItemsBuilder {

    /**
     * Makes one row per map entry, in the order set by the map's comparator. The row text is the
     * prefix with its first "%s" replaced by the entry value, and the row key is the Kunde's long
     * label from TaetigkeitHelper. An empty map yields an empty list.
     */
    private static final List<LabeledValues> buildKundeItems(String prefix, String label, TreeMap<Kunde, String> kundenTreeMap) {
        final List<LabeledValues> birthdayItems = new LinkedList<LabeledValues>();
        Iterator<Map.Entry<Kunde, String>> itrKT = kundenTreeMap.entrySet().iterator();
        Map.Entry<Kunde, String> kunde;
        while(itrKT.hasNext()) {
            kunde = itrKT.next();
            // Later rows get a null label, so the label appears once at the top of its group. An
            // empty group adds no label at all.
            final String birthdayLabel = birthdayItems.isEmpty() ? label : null;
            // Only the first "%s" is replaced: prefix "A %s" with value "B" gives "A B", and a
            // prefix without "%s" stays unchanged.
            final String birthdayValue = prefix.replaceFirst("%s", kunde.getValue());
            final String key = TaetigkeitHelper.bezeichnerKundeLang(kunde.getKey());
            birthdayItems.add(new LabeledValues(birthdayValue, key, birthdayLabel));
        }
        return birthdayItems;
    }

    /**
     * Same as buildKundeItems, except that the name string key becomes the row key directly.
     */
    private static final List<LabeledValues> buildNameItems(String prefix, String label, TreeMap<String, String> namenTreeMap) {
        final List<LabeledValues> birthdayItems = new LinkedList<LabeledValues>();
        Iterator<Map.Entry<String, String>> itrNT = namenTreeMap.entrySet().iterator();
        Map.Entry<String, String> name;
        while(itrNT.hasNext()) {
            name = itrNT.next();
            final String birthdayLabel = birthdayItems.isEmpty() ? label : null;
            final String birthdayValue = prefix.replaceFirst("%s", name.getValue());
            birthdayItems.add(new LabeledValues(
                    birthdayValue, name.getKey(), birthdayLabel));
        }
        return birthdayItems;
    }

    public static LabeledValues[] createBirthdayItems(
            Dienst dienst, String prefix, String yesterday, String today, String tomorrow) {
        final TreeMap<String,String> namenGestern = new TreeMap<>();
        final TreeMap<String,String> namenHeute = new TreeMap<>();
        final TreeMap<String,String> namenMorgen = new TreeMap<>();
        // Maps are keyed by name, so two entries with the same name collapse into one and the
        // later put wins. One entry can land in several of the three maps.
        for (VorschauTaetigkeit vt : dienst) {
            if(vt.hatGeburtstagGestern()) {
                namenGestern.put(vt.name, vt.geburtstagGestern);
            }
            if(vt.hatGeburtstagHeute()) {
                namenHeute.put(vt.name, vt.geburtstagHeute);
            }
            if(vt.hatGeburtstagMorgen()) {
                namenMorgen.put(vt.name, vt.geburtstagMorgen);
            }
        }
        final List<LabeledValues> birthdayItems = new LinkedList<LabeledValues>();
        // The output order is today, tomorrow, yesterday, whatever order the maps were filled in.
        birthdayItems.addAll(buildNameItems(prefix, today, namenHeute));
        birthdayItems.addAll(buildNameItems(prefix, tomorrow, namenMorgen));
        birthdayItems.addAll(buildNameItems(prefix, yesterday, namenGestern));
        return birthdayItems.toArray(new LabeledValues[birthdayItems.size()]);
    }

    public static LabeledValues[] createTaetigkeitBirthdayItems(
            GeplanteTaetigkeit[] taetigkeiten, String prefix, String yesterday, String today, String tomorrow) {
        // Kunde.Alphabetisch orders the keys, and Kunden that it compares as equal share one slot,
        // with the later put winning.
        final TreeMap<Kunde,String> namenGestern = new TreeMap<>(new Kunde.Alphabetisch());
        final TreeMap<Kunde,String> namenHeute = new TreeMap<>(new Kunde.Alphabetisch());
        final TreeMap<Kunde,String> namenMorgen = new TreeMap<>(new Kunde.Alphabetisch());
        for (Taetigkeit t : taetigkeiten) {
            // An entry contributes only when istVersorgung() holds and it has both a single Kunde
            // and that Kunde's Kundeninfo.
            if (!t.istVersorgung()) {
                continue;
            }
            final Kunde kunde = t.einzelKunde();
            final Kundeninfo ki = t.einzelKundeninfo();
            if (kunde == null || ki == null) {
                continue;
            }
            if (ki.hatGeburtstag(Kundeninfo.GeburtstagsDatum.GESTERN)) {
                namenGestern.put(kunde, ki.geburtstagGestern);
            }
            if (ki.hatGeburtstag(Kundeninfo.GeburtstagsDatum.HEUTE)) {
                namenHeute.put(kunde, ki.geburtstagHeute);
            }
            if (ki.hatGeburtstag(Kundeninfo.GeburtstagsDatum.MORGEN)) {
                namenMorgen.put(kunde, ki.geburtstagMorgen);
            }
        }
        final List<LabeledValues> birthdayItems = new LinkedList<LabeledValues>();
        birthdayItems.addAll(buildKundeItems(prefix, today, namenHeute));
        birthdayItems.addAll(buildKundeItems(prefix, tomorrow, namenMorgen));
        birthdayItems.addAll(buildKundeItems(prefix, yesterday, namenGestern));
        return birthdayItems.toArray(new LabeledValues[birthdayItems.size()]);
    }

}

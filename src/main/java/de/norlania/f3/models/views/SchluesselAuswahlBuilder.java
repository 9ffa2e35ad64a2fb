/*
 * Builds key lists from Versorgung Taetigkeiten or from Dienst preview entries. Each qualifying
 * entry yields one item in input order, holding the key, the customer label and the key note.
 * Unlike KundenAuswahlBuilder, nothing is deduplicated or sorted, so a customer appears once per
 * qualifying entry. schluesselWithKid applies the same rules as schluesselFromTaetigkeiten and
 * also carries the customer's kid.
 */
package de.norlania.f3.models.views;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.ui.BackendIdItem;
import de.norlania.f3.models.ui.LabeledValues;

import app.util.ValueUtils;

import java.util.LinkedList;

public class SchluesselAuswahlBuilder {
    /**
     * An entry qualifies only if it is a Versorgung with customer and customer info, and has a
     * non-empty key number or key note. Example: an empty number with note "Briefkasten" yields
     * the localized not-at-station text, the label and that note.
     */
    public static LabeledValues[] schluesselFromTaetigkeiten(Taetigkeit[] taetigkeiten) {
        LinkedList<LabeledValues> kl = new LinkedList<>();
        for (Taetigkeit i: taetigkeiten) {
            final Kunde k = i.istVersorgung() ? i.einzelKunde() : null;
            final Kundeninfo ki = i.istVersorgung() ? i.einzelKundeninfo() : null;
            if (k != null && ki != null &&
                    (ValueUtils.nullIfEmpty(ki.schluesselnummer) != null || ValueUtils.nullIfEmpty(ki.schluesselhinweis) != null)) {
                final String bezeichner = TaetigkeitHelper.bezeichnerKundeLang(k);
                final String schluessel;
                if (ValueUtils.nullIfEmpty(ki.schluesselnummer) == null) {
                    // This lookup needs a NorlaniaApp instance, but only runs when the entry has a
                    // note and no key number.
                    schluessel = NorlaniaApp.getInstance().getApplicationContext().getString(R.string.meindienst_schlüssel_nicht_auf_station);
                }
                else {
                    schluessel = ki.schluesselnummer;
                }
                final String notiz = ValueUtils.nullToEmpty(ki.schluesselhinweis);
                kl.add(new LabeledValues(schluessel, bezeichner, notiz));
            }
        }
        return kl.toArray(new LabeledValues[kl.size()]);
    }

    /**
     * Filters on hatSchlüssel alone. Null name and key become empty strings, while an empty note
     * becomes null, the reverse of the note handling in the other two methods.
     */
    public static LabeledValues[] schluesselFromDienst(Dienst dienst) {
        LinkedList<LabeledValues> kl = new LinkedList<>();
        for (int k = 0; k < dienst.size(); ++k) {
            final VorschauTaetigkeit i = dienst.get(k);
            if (i.hatSchlüssel()) {
                final String bezeichner = ValueUtils.nullToEmpty(i.name);
                final String notiz = ValueUtils.nullIfEmpty(i.schlüsselhinweis) ;
                final String schluessel = ValueUtils.nullToEmpty(i.schlüssel);
                kl.add(new LabeledValues(schluessel, bezeichner, notiz));
            }
        }
        return kl.toArray(new LabeledValues[kl.size()]);
    }

    /**
     * Applies the same qualifying and fallback rules as schluesselFromTaetigkeiten, and adds the
     * customer's kid as the fourth value.
     */
    public static BackendIdItem[] schluesselWithKid(Taetigkeit[] taetigkeiten) {
        LinkedList<BackendIdItem> kl = new LinkedList<>();
        for (Taetigkeit i: taetigkeiten) {
            final Kunde k = i.istVersorgung() ? i.einzelKunde() : null;
            final Kundeninfo ki = i.istVersorgung() ? i.einzelKundeninfo() : null;
            if (k != null && ki != null &&
                    (ValueUtils.nullIfEmpty(ki.schluesselnummer) != null || ValueUtils.nullIfEmpty(ki.schluesselhinweis) != null)) {
                final String bezeichner = TaetigkeitHelper.bezeichnerKundeLang(k);
                final String schluessel;
                if (ValueUtils.nullIfEmpty(ki.schluesselnummer) == null) {
                    schluessel = NorlaniaApp.getInstance().getApplicationContext().getString(R.string.meindienst_schlüssel_nicht_auf_station);
                }
                else {
                    schluessel = ki.schluesselnummer;
                }
                final String notiz = ValueUtils.nullToEmpty(ki.schluesselhinweis);
                kl.add(new BackendIdItem(schluessel, bezeichner, notiz, k.getKid()));
            }
        }
        return kl.toArray(new BackendIdItem[kl.size()]);
    }
}

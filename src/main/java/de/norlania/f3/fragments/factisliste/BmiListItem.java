/*
 * A list entry that shows a body-mass index computed from the weight and height entries of the
 * same adapter, corrected for amputations. refresh scans the adapter for the weight and height
 * containers. berechneBmi then removes the entry and re-inserts it at the top only once both have
 * a measurement, computes the value and stores it in the dummy primary container. The dummy's
 * display text depends on the amputation list, which only berechneBmi loads, so it shows a loading
 * text until the first calculation.
 */
package de.norlania.f3.fragments.factisliste;

import android.content.Context;

import de.norlania.chatlist.adapter.VitalwertAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;

/** Speziallisteneintrag für den BMI-Wert */
public class BmiListItem extends VitalwerterfassungElement {

    private VitalwerterfassungContainer gewichtContainer;
    private VitalwerterfassungContainer groessenContainer;
    private Collection<Amputation> amputationen;
    private String bmiWert;
    private final VitalwertAdapter adapter;
    private final BackendId backendId;

    /**
     * The super call gets no containers; the primary one is created right after as an unrecorded
     * BMI dummy bound to the activity and backend id.
     */
    public BmiListItem(final Context context, VitalwertAdapter adapter, final BackendId backendId, final TaetigkeitsId tid, int reihenfolge) {
        super(context.getString(R.string.bmi_titel), reihenfolge, null, null);
        this.adapter = adapter;
        this.backendId = backendId;
        primaryContainer = new VitalwerterfassungContainer(Vitalwerterfassung.unerfasst(tid), Vitalwert.BMI_DUMMY, backendId) {
            @Override
            public String kurzeMessungsInfo() {
                // Anzeigetext für BMI
                if (amputationen == null) {
                    // Daten werden noch geladen
                    return context.getString(R.string.loading);
                }
                // Any single entry that is not a no-amputation marker selects the with-amputations
                // text; an empty list selects the one without.
                boolean hatAmputationen = false;
                for (Amputation amputation : amputationen) {
                    hatAmputationen |= !amputation.isKeineAmputation();
                }
                int res = hatAmputationen ? R.string.bmi_amputationen_mit : R.string.bmi_amputationen_ohne;
                return context.getString(res, gewichtContainer.getVitalwerterfassung().getVitalwertAttribut().name());
            }
        };
    }

    /** Prüft, ob alle notwendigen Messungen für die BMI-Berechnung vorliegen. */
    private boolean hatAlleMessungen() {
        // Both containers are reset and looked up in refresh, so this is false until a scan has
        // found both and each has a measurement.
        return gewichtContainer != null && gewichtContainer.hatMessung()
                && groessenContainer != null && groessenContainer.hatMessung();
    }

    private void berechneBmi() {
        // Removing first keeps the entry from appearing twice and hides it while data is
        // incomplete; the insert below puts it back at position 0.
        adapter.remove(this);

        if (!hatAlleMessungen()) {
            // noch nicht alle Daten vorhanden
            return;
        }
        // im adapter einhängen, da nun alle Daten vorhanden sind
        adapter.insert(this, 0);

        VitalwerterfassungContainer aktGewichtContainer = gewichtContainer;
        VitalwerterfassungContainer aktGroessenContainer = groessenContainer;

        if (aktGewichtContainer.hatMessung() && aktGroessenContainer.hatMessung()) {
            // Vitalwerte sind vorhanden --> BMI rechnen
            markOpen();
            markDone();
            final float gewicht = Float.parseFloat(aktGewichtContainer.getVitalwerterfassung().getMessung());
            final float groesse = Float.parseFloat(aktGroessenContainer.getVitalwerterfassung().getMessung());
            amputationen = NorlaniaApp.getInstance().getCore().getMessageFactory().listAmputationen(backendId);
            final float basisFaktor = berechneBasisFaktor(amputationen);
            // Worked example: 80 kg, 180 cm and no amputations give factor 1 and 80 / 3.24 ≈
            // 24.69, formatted as "24,7". One amputation with factor 0.1 gives 80 / 0.9 / 3.24 ≈
            // 27.4.
            final float korrigiertesGewicht = gewicht / basisFaktor;
            // Height is taken in centimetres and turned into metres here.
            final float groesseInMeter = groesse * 0.01f;
            final double bmi = korrigiertesGewicht / Math.pow(groesseInMeter, 2f);
            // German format with a comma as decimal separator, at most one fraction digit,
            // rounding half up.
            final NumberFormat format = NumberFormat.getInstance(Locale.GERMANY);
            format.setMaximumFractionDigits(1);
            format.setRoundingMode(RoundingMode.HALF_UP);
            final String bmiWertNeu = format.format(bmi);
            primaryContainer.update(VitalwertAttribut.BMI_FAKE_ATTRIBUT, bmiWertNeu);

            // The adapter is redrawn only when the formatted value changes, so repeated refresh
            // calls with the same data cause no redraw.
            if (!bmiWertNeu.equals(this.bmiWert)) {
                this.bmiWert = bmiWertNeu;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Berechnet den Basisfaktor für die BMI-Berechnung. Dieser ist 100% abzüglich der Korrekturfaktoren aller Amputationen */
    private float berechneBasisFaktor(final Iterable<Amputation> amputationen) {
        // Each amputation's correction factor is subtracted from 1; with no amputations the weight
        // is used unchanged.
        float result = 1f;
        for (Amputation amputation : amputationen) {
            result -= amputation.korrekturFaktor();
        }
        return result;
    }

    @Override
    public String getName() {
        // The formatted value is appended to the title; before any calculation the field still
        // holds null.
        return super.getName() + " " + bmiWert;
    }

    @Override
    public VitalwerterfassungContainer getContainer() {
        return hatAlleMessungen() ? this.primaryContainer : null;
    }

    @Override
    public void refresh() {
        // Container aus dem Adapter lesen
        gewichtContainer = null;
        groessenContainer = null;

        if (adapter != null) {
            // Each container is checked through its vital-value options: one offering "gew_mit" or
            // "gew_ohne" is taken as weight, one offering "kgr" as height. A later match in the
            // adapter replaces an earlier one.
            for (int j = 0; j < adapter.getCount(); j++) {
                final VitalwerterfassungElement element = adapter.getItem(j);
                if (element != null) {
                    final VitalwerterfassungContainer container = element.getContainer();
                    if (container != null) {
                        for (VitalwertAttribut attribut : container.getVitalwert().optionen) {
                            if ("gew_mit".equals(attribut.wert()) || "gew_ohne".equals(attribut.wert())) {
                                gewichtContainer = container;
                                continue;
                            }
                            if ("kgr".equals(attribut.wert())) {
                                groessenContainer = container;
                            }
                        }
                    }
                }
            }
            berechneBmi();
        }
    }

}

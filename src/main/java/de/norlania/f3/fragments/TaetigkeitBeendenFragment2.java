/*
 * Fills the end-of-activity screen from a Taetigkeit. bindLeistungen uses
 * LeistungenHelper.hasChanges to decide whether the services differ and sets the hint checkbox
 * label and checked state to match. bindTaetigkeit shows the time since the last booking and, for
 * a Versorgung with a set duration, the planned duration beside it. bindAbschluss sets the hint
 * title, and isDauerAktiv always returns false.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.views.LeistungenHelper;

import app.core.SessionService;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;
import app.util.DateFormatter;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.TimeUnit;

public final class TaetigkeitBeendenFragment2 extends AbstractTaetigkeitBeendenFragment {
    public static final Factory Factory = new Factory(null);

    /**
     * When the services differ, the checkbox gets the justification text and starts checked;
     * otherwise it gets the extra-note text and starts unchecked.
     */
    @Override
    protected void bindLeistungen(Taetigkeit taetigkeit, Leistungen erbrachteLeistungen, Leistungen entfernteLeistungen, Leistungen offeneLeistungen) {
        setLeistungenAbweichend(LeistungenHelper.hasChanges(taetigkeit, erbrachteLeistungen, entfernteLeistungen, offeneLeistungen));
        int hinweisTextRes = isLeistungenAbweichend() ? R.string.tätigkeit_beenden_andere_leistungen_begründen : R.string.tätigkeit_beenden_zusätzlichen_hinweis_eingeben;
        View view = getView();
        ((CheckBox) (view == null ? null : view.findViewById(ViewIds.hinweisCheckbox))).setText(hinweisTextRes);
        View view2 = getView();
        ((CheckBox) (view2 != null ? view2.findViewById(ViewIds.hinweisCheckbox) : null)).setChecked(isLeistungenAbweichend());
    }

    /**
     * Binds nothing when the settings (Zustand) are unavailable. Otherwise the elapsed time is now
     * minus getLetzteBuchung in milliseconds, truncated to whole seconds; for example, a last
     * booking 95,500 ms ago gives 95 seconds for formatSeconds.
     */
    @Override
    public void bindTaetigkeit(Taetigkeit taetigkeit) {
        SessionService coreIfReady = NorlaniaApp.getCoreIfReady();
        Zustand zustand = coreIfReady == null ? null : coreIfReady.getSettings();
        if (zustand != null) {
            long letzteBuchung = zustand.getLetzteBuchung();
            // Elapsed time since the last booking
            String dauerText = DateFormatter.formatSeconds((int) TimeUnit.MILLISECONDS.toSeconds(DateFormatter.currentTimeMillis() - letzteBuchung));
            View view = null;
            // The Versorgung path returns early. Its Soll row stays visible only when the activity
            // has a duration, which is given in minutes; for example, dauer 45 becomes 2,700
            // seconds for the same formatter.
            if (taetigkeit.istVersorgung()) {
                if (taetigkeit.hatDauer()) {
                    int dauerMinuten = taetigkeit.dauer;
                    String sollText = DateFormatter.formatSeconds((int) TimeUnit.MINUTES.toSeconds(dauerMinuten));
                    View view2 = getView();
                    ((TextView) (view2 == null ? null : view2.findViewById(ViewIds.sollDauerText))).setText(sollText);
                } else {
                    View view2 = getView();
                    View sollContainer = view2 == null ? null : view2.findViewById(ViewIds.sollContainer);
                    ViewUtilsKt.setVisible(sollContainer, false);
                }
                View view3 = getView();
                if (view3 != null) {
                    view = view3.findViewById(ViewIds.istDauerText);
                }
                ((TextView) view).setText(dauerText);
                return;
            }
            // Every other activity hides the Soll row and relabels the Ist row with the generic
            // duration string.
            View view6 = getView();
            View sollContainer = view6 == null ? null : view6.findViewById(ViewIds.sollContainer);
            ViewUtilsKt.setVisible(sollContainer, false);
            View view4 = getView();
            ((TextView) (view4 == null ? null : view4.findViewById(ViewIds.istDauerLabel))).setText(getString(R.string.allgemein_dauer));
            View view5 = getView();
            if (view5 != null) {
                view = view5.findViewById(ViewIds.istDauerText);
            }
            ((TextView) view).setText(dauerText);
        }
    }

    @Override
    public void bindAbschluss(Taetigkeit taetigkeit) {
        View view = getView();
        ((TextView) (view == null ? null : view.findViewById(ViewIds.hinweisTitel))).setText(getString(R.string.tätigkeit_beenden_hinweis_zum_einsatz));
    }

    @Override
    public boolean isDauerAktiv() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltTaetigkeitBeendenFragment";
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

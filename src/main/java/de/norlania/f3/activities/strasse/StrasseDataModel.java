package de.norlania.f3.activities.strasse;

import android.content.Context;

import app.log.Logger;
import app.util.Assertions;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Zustand;

import java.util.Objects;

/**
 * The data model for the street carousel.
 */
public class StrasseDataModel implements CarouselModel<StrasseListItem> {
    /** Android context to create all of the views with. */
    private final Context context;

    /** Listener that will be registered to all created views. */
    private final ElementListener listener;

    /** The Tätigkeiten that will be displayed using the carousel. */
    private final GeplanteTaetigkeit[] taetigkeiten;

    /** Zustand, der die Darstellung der Tätigkeiten beeinflusst. */
    private final Zustand zustand;

    /** The base time passed to all created views. */
    private final long baseTime;

    /**
     * Badge width in pixels, passed unchanged to every created StrasseListItem.
     */
    private final int badgeWidth;

    /**
     * Create a new data model.
     * @param context           Android context to pass to the created views.
     * @param badgeWidth        Width as passed to {@link StrasseListItem}s constructor.
     * @param listener          The listener to add to all views.
     * @param zustand           The Zustand, influences the view representation.
     * @param taetigkeiten      The data to model; {@code null} is treated as empty.
     * @param baseTime          Basiszeitpunkt, relativ zu dem Zeiten angezeigt werden.
     */
    public StrasseDataModel(Context context, int badgeWidth, ElementListener listener, Zustand zustand,
                            GeplanteTaetigkeit[] taetigkeiten, long baseTime) {
        this.context = context;
        this.listener = listener;
        // Null becomes an empty array, so getCount and the loops below never see null.
        this.taetigkeiten = taetigkeiten != null ? taetigkeiten : new GeplanteTaetigkeit[0];
        this.zustand = zustand;
        this.baseTime = baseTime;
        this.badgeWidth = badgeWidth;
    }

    @Override
    public final int getCount() {
        return taetigkeiten.length;
    }

    /**
     * Get the index of the active tätigkeit.
     *
     * In a Dienstauftrag this is 0. Otherwise it is the first open tätigkeit
     * while Wegezeit is active, or the tätigkeit matching the Zustand's
     * tätigkeitsId. If no such one exists the last index is returned
     * (0 for an empty array).
     *
     * @return The index of the active tätigkeit.
     */
    @Override
    public final int getCurrentIndex() {
        // A Dienstauftrag always selects 0, even when there are no tätigkeiten.
        if(zustand.istDienstauftragGeholt()) {
            return 0;
        }

        // If we find the active tätigkeit return it
        for (int i = 0; i < taetigkeiten.length; ++i) {
            GeplanteTaetigkeit aktuelleTaetigkeit = taetigkeiten[i];
            // Both conditions are checked row by row, so during Wegezeit an earlier open tätigkeit
            // wins over a later one matching the Zustand's id. Every tid must be non-null.
            if((zustand.istWegezeit() && aktuelleTaetigkeit.istOffen()) ||
                aktuelleTaetigkeit.tid.equals(zustand.getTaetigkeitsId())) {
                return i;
            }
        }

        // No explicit tätigkeit active
        if(!zustand.istWegezeit() && !zustand.istAusserDienst()) {
            // Only a warning. The last index is still returned.
            Logger.getLogger().warn(7, "StrasseDataModel.getActivePosition", "zustand.aktuelleTätigkeitId() nicht in den bekannten Tätigkeiten enthalten");
        }

        // return last item
        return taetigkeiten.length == 0 ? 0 : taetigkeiten.length - 1;
    }

    /**
     * Return the passed in recycled instance if any, otherwise create a new row view.
     *
     * @param row             The row index of the view that will be prepared.
     * @param sliderVisible   Passed unaltered to the {@link StrasseListItem} constructor.
     * @param rowRecycle      A view that may be reused instead of creating a new one.
     *
     * @return                Either the recycled row view or a new prepared row view.
     */
    @Override
    public final StrasseListItem createItem(int row, boolean sliderVisible, StrasseListItem rowRecycle) {
        // A recycled view is returned as is and keeps the row, state and slider it was built with.
        if (rowRecycle != null) {
            return rowRecycle;
        }

        final boolean nachVorneGesliedert;
        {
            // Prüfe, ob alle Tätigkeiten VOR der anzuzeigenden Tätigkeit "OFFEN" sind.
            boolean istVorherOffen = true;
            // row must be a valid index. For row 0 the loop is empty, so the first row always
            // counts as having only open tätigkeiten before it.
            for (int i = 0; i < row; i++) {
                if (!taetigkeiten[i].istOffen()) {
                    istVorherOffen = false;
                    break;
                }
            }
            nachVorneGesliedert = istVorherOffen;
        }

        GeplanteTaetigkeit current = taetigkeiten[row];
        final StrasseListItem.ItemState bearbeiten = ermittleItemState(current, nachVorneGesliedert);
        // -1 unless this row is the Zustand's running tätigkeit. StrasseListItem then falls back
        // to the protocol or planned begin time, because only values above 0 count as a booking.
        long letzteBuchung;
        if(zustand.istTaetigkeit() && Objects.equals(current.tid, zustand.getTaetigkeitsId())) {
            letzteBuchung = zustand.getLetzteBuchung();
        } else {
            letzteBuchung = -1;
        }

        boolean istLaufendeTaetigkeit = zustand.istTaetigkeit() && Objects.equals(current.tid, zustand.getTaetigkeitsId());

        boolean zeigeSlider = showsSlider(current, bearbeiten, NorlaniaApp.isBetaBuild());

        Logger.getLogger().trace(7, "StrasseDataModel.createViewForRow", "row=" + row + ",zeigeSlider=" + zeigeSlider + ",zustand=" + zustand);
        // Every row gets the Zustand's last booking as naechsterTimestamp. Only the running row
        // also gets it as letzteBuchung.
        StrasseListItem rowView = new StrasseListItem(context, badgeWidth, row, sliderVisible,
                baseTime, current, zustand.getLetzteBuchung(), letzteBuchung, zeigeSlider,
                bearbeiten, istLaufendeTaetigkeit);
        rowView.addListener(listener);
        return rowView;
    }

    /**
     * The running tätigkeit shows a slider unless it reports istLaufendeTätigkeit. During Wegezeit
     * every other row shows one. In beta builds BESUCHT rows never get one in either case. In all
     * other cases there is no slider.
     */
    final boolean showsSlider( GeplanteTaetigkeit taetigkeit, StrasseListItem.ItemState bearbeiten, boolean istBetaBuild) {
        if(zustand.istTaetigkeit() && Objects.equals(taetigkeit.tid, zustand.getTaetigkeitsId())) {
            // Für Beta-Builds kein Slider bei besuchten Tätigkeiten
            if (istBetaBuild && bearbeiten == StrasseListItem.ItemState.BESUCHT) return false;

            // Eigentlicher Test, ob der Slider angezeigt wird
            return !taetigkeit.istLaufendeTätigkeit();

        } else if(zustand.istWegezeit()) {
            if (istBetaBuild && bearbeiten == StrasseListItem.ItemState.BESUCHT) return false;

            return true;
        }

        return false;
    }

    /**
     * The running tätigkeit is FORTSETZEN whatever its own status. An open one is STARTEN only
     * when nothing runs and all earlier rows are open, otherwise VORZIEHEN. Anything else must be
     * besucht, and the assertion reports other states with an anonymised description.
     */
    final StrasseListItem.ItemState ermittleItemState(GeplanteTaetigkeit aktuelleTaetigkeit, boolean nachVorneGesliedert) {
        if(zustand.istTaetigkeit() && Objects.equals(aktuelleTaetigkeit.tid, zustand.getTaetigkeitsId())) {
            return StrasseListItem.ItemState.FORTSETZEN;
        }

        if(aktuelleTaetigkeit.istOffen())  {
            return !zustand.istTaetigkeit() && nachVorneGesliedert ? StrasseListItem.ItemState.STARTEN : StrasseListItem.ItemState.VORZIEHEN;
        } else {
            Assertions.assertTrue(aktuelleTaetigkeit.istBesucht(),
                    "Tätigkeit weder aktuelle Tätigkeit, noch offen oder besucht; Tätigkeit="
                    + aktuelleTaetigkeit.toStringAnonym());

            return StrasseListItem.ItemState.BESUCHT;
        }
    }
}

package de.norlania.f3.activities.strasse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.SessionService;
import app.seasonal.SeasonalOverlays;
import app.util.DateFormatter;
import app.util.ValueUtils;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.Unterbrechung;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class acts as a convenience layer above {@link ListItemBadgeView}.
 *
 */
public class StrasseListItem implements CarouselItem {
    /**
     * Second car element, only for the running tätigkeit and null otherwise. isOffsettable checks
     * for that.
     */
    final StrasseElement extraView;
    private final StrasseElement itemView;

    /** Offset in X for every element. */
    private static int xOffset;

    /** Die View mit den Details der Tätigkeit. */
    private final ListItemBadgeView badgeView;

    /** Registrierte Listener. */
    private LinkedList<ElementListener> listeners = new LinkedList<ElementListener>();

    /** Last factor passed to {@link #setAlpha(float)}. */
    private float slideFactor = 1f;

    /**
     * Width of the view that has the activity details in it, relevant for proper offsetting
     * of element.
     */
    private int itemWidth = 0;

    /**
     * Static, so the value is shared by all items and takes effect at each row's next setAlpha.
     */
    public static void setXOffset(int xOffset) {
        StrasseListItem.xOffset = xOffset;
    }

    /**
     * Create a new {@link ListItemBadgeView} and the {@link StrasseElement} for the passed tätigkeit.
     * @param context           The context to use for the views.
     * @param badgeWidth        Passed to the {@link ListItemBadgeView} constructor unaltered.
     * @param index             The row index.
     * @param sliderVisible     Passed to the {@link ListItemBadgeView} constructor unaltered.
     * @param baseTime          Base time for formatting times.
     * @param taetigkeit        The tätigkeit to show.
     * @param naechsterTimestamp Passed to the {@link ListItemBadgeView} constructor unaltered.
     * @param letzteBuchung     If greater than 0, its time is shown as beginning.
     * @param zeigeSlider       Passed to the {@link ListItemBadgeView} constructor unaltered.
     * @param bearbeiten        The state of the tätigkeit.
     * @param istLaufendeTaetigkeit If true, an additional car element is shown.
     */
    public StrasseListItem(Context context, int badgeWidth, int index, boolean sliderVisible,
                           long baseTime, GeplanteTaetigkeit taetigkeit, long naechsterTimestamp, long letzteBuchung, boolean zeigeSlider,
                           ItemState bearbeiten, final boolean istLaufendeTaetigkeit) {
        int rowOverlay = SeasonalOverlays.buildProvider().getImageResForType(taetigkeit.ttyp);

        SessionService core = NorlaniaApp.getInstance().getCore();
        final CupboardDao daoAdapter = core.getMessageFactory();

        boolean modelliert = !core.getSettings().istDienstauftragGeholt();

        itemView = new StrasseElement(context, false, true, rowOverlay,
                                      index, modelliert);

        final String beginnText;
        // Begin text priority: last booking, then protocolled begin, then the planned begin text.
        // An empty planned text gives null.
        if(letzteBuchung > 0) {
            // Zeit der letzten Buchung
            beginnText = DateFormatter.formatTime(baseTime, letzteBuchung, true);
        } else if (taetigkeit.protokollBeginn > 0) {
            beginnText = DateFormatter.formatTime(baseTime, taetigkeit.protokollBeginn, true);
        } else {
            // Geplante Beginnzeit, falls vorhanden
            beginnText = taetigkeit.beginn.length() > 0 ? taetigkeit.beginn : null;
        }

        final String durationText;
        if(taetigkeit.protokollBeginn > 0 && taetigkeit.protokollEnde > 0) {
            // Both branches yield seconds. Protocol times are milliseconds, so 90000 ms gives 90.
            long duration = (taetigkeit.protokollEnde - taetigkeit.protokollBeginn) / 1000;
            durationText = DateFormatter.formatDuration((int) duration);
        } else if (taetigkeit.hatDauer()) {
            // dauer is scaled by 60, so 45 becomes 2700 seconds.
            int duration = taetigkeit.dauer * 60;
            durationText = DateFormatter.formatDuration(duration);
        } else {
            durationText = null;
        }

        final TaetigkeitsTyp typ = taetigkeit.ttyp;

        String bezeichner;
        ArrayList<String> kundenPlanung = new ArrayList<>();

        boolean kleinPlan = false;
        boolean geburtstag = false;
        if (TaetigkeitsTyp.VERSORGUNG.equals(typ)) {
            Kunde kunde = taetigkeit.einzelKunde();

            // In beta builds a non-empty title replaces the customer name, and the name moves into
            // kundenPlanung.
            if (NorlaniaApp.isBetaBuild() && ValueUtils.nullIfEmpty(taetigkeit.titel) != null) {
                bezeichner = taetigkeit.titel;
                kundenPlanung.add(TaetigkeitHelper.bezeichnerKundeLang(kunde));
            } else {
                // Without a single customer the label is empty.
                bezeichner = kunde != null ? TaetigkeitHelper.bezeichnerKundeLang(kunde) : "";
            }

            // Hat der Kunde heute Geburtstag?
            Kundeninfo info = taetigkeit.einzelKundeninfo();
            if(info != null && ValueUtils.nullToEmpty(info.geburtstagHeute).length() > 0) {
                geburtstag = true;
            }

        } else {
            bezeichner = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit);

            kleinPlan = taetigkeit.istWg();
        }

        if(taetigkeit.ttyp == TaetigkeitsTyp.WG) {
            // Each known customer is listed once, compared with Kunde.equals. Unknown customers
            // are not deduplicated, so each such interruption adds a line.
            List<Unterbrechung> wgUnterbrechungen = daoAdapter.listUnterbrechungen(taetigkeit.tid);
            List<Kunde> angezeigteKunden = new ArrayList<>();
            for (Unterbrechung u : wgUnterbrechungen) {
                Kunde einzelKunde = core.findCustomer(u.kid());

                if(einzelKunde == null) {
                    einzelKunde = Kunde.UNBEKANNTER_KUNDE;
                } else {
                    // Wurde der Kunde schon angezeigt
                    if(angezeigteKunden.contains(einzelKunde)) continue;
                    angezeigteKunden.add(einzelKunde);
                }

                // Bezeichnung der WG Unterbrechungen guckt wie die der Versorgungen aus
                kundenPlanung.add(TaetigkeitHelper.bezeichnerKundeLang(einzelKunde));
            }
        }

        // Natural String order, so the lines do not follow interruption order.
        Collections.sort(kundenPlanung);

        // PAUSE tätigkeiten pass false for the flag after zeigeSlider unless they are running.
        badgeView =
                new ListItemBadgeView(context, badgeWidth, index, baseTime,
                        bezeichner,  // Titel der Tätigkeit oder Name des Kunden
                        beginnText,  // Startzeitpunkt der Tätigkeit
                        durationText,
                        naechsterTimestamp,
                        letzteBuchung,
                        sliderVisible,
                        zeigeSlider,
                        !TaetigkeitsTyp.PAUSE.equals(taetigkeit.ttyp) || taetigkeit.istLaufendeTätigkeit(),
                        taetigkeit.istÜbernommen(),
                        geburtstag, // wird ein Geburtstag am heutigen Tag angezeigt?
                        taetigkeit.fix,
                        taetigkeit.istUnterbrochen(),
                        taetigkeit.istVersorgung(),
                        kleinPlan,
                        kundenPlanung,
                        bearbeiten
                );

        // The extra car's clicks go to every listener in the list at click time, including ones
        // added after construction.
        if(istLaufendeTaetigkeit) {
            extraView = StrasseElement.createCarElement(context, false);
            extraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (ElementListener el: listeners) {
                        el.onListChanged();
                    }
                }
            });
        } else {
            extraView = null;
        }

        // Interruptions are queried again for the count badge. Zero is shown as "-".
        if (taetigkeit.istWg()) {
            List<Unterbrechung> unterbrechungen = daoAdapter.listUnterbrechungen(taetigkeit.tid);
            int countUnterbrechungen = unterbrechungen.size();
            itemView.setAnzahlBadgeVisibility(View.VISIBLE);
            itemView.setAnzahlBadgeText(countUnterbrechungen == 0 ? "-" : String.valueOf(countUnterbrechungen));
        }
    }

    // ------------- Implementation of CarouselItem

    @Override
    public void setYPos(int y) {
        badgeView.setYPos(y);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection only toggles the slider. isCurrent reports whether one is present.
        badgeView.setShowSlider(selected);
    }

    @Override
    public void setPosition(int x, int y) {
        itemView.setPosition(x, y);
    }

    @Override
    public final void setTranslation(float tran) {
        itemView.setRotation(tran);
        // The count badge is rotated back by the same angle the element is rotated by.
        itemView.setAnzahlBadgeRotation(-tran);

        if(isOffsettable()) {
            extraView.setRotation(tran);
        }
    }

    @Override
    public void setScale(float scale) {
        itemView.setScale(scale);
        if(isOffsettable()) {
            extraView.setScale(scale);
        }
    }

    @Override
    public void resetState() {
        if (badgeView != null) {
            badgeView.startSlider();
        }
    }

    /** Ob das Badge einen Slider zeigt, der ausgefahren sein kann. */
    public boolean isOpen() {
        return badgeView != null && badgeView.hasSlider();
    }

    /** Fährt den Slider des Badges zurück. */
    public void close() {
        resetState();
    }

    @Override
    public boolean isOffsettable() {
        return extraView != null;
    }

    @Override
    public void setOffset(int x, int y) {
        // Only valid when isOffsettable. extraView is null otherwise.
        extraView.setPosition(x, y);
    }

    @Override
    public boolean isCurrent() {
        return badgeView.hasSlider();
    }

    @Override
    public void setCenterOffset(int centerOffset) {
        // The value serves as the badge width and as the slide distance in setAlpha.
        this.itemWidth = centerOffset;

        // Keep the layout parameters of the badge up to date
        ViewGroup.LayoutParams layoutParams = badgeView.getLayoutParams();
        layoutParams.width = centerOffset;
        this.badgeView.setLayoutParams(layoutParams);
    }

    @Override
    public void setAlpha(float factor) {
        slideFactor = factor;

        // Example: xOffset 20 and itemWidth 300
        // give x 20 at 1, 170 at 0.5 and 320 at 0.
        int xpos = (int) (xOffset + (1f - factor) * itemWidth);
        this.badgeView.setXPos(xpos);
    }

    // ------------- Element related methods

    public void addListener(ElementListener listener) {
        // Registered on both views and kept in the list for the extra car's click handler.
        listeners.add(listener);
        this.itemView.addListener(listener);
        this.badgeView.addListener(listener);
    }

    public View getMainView() {
        return itemView;
    }

    public View[] getViews() {
        if(isOffsettable()) {
            // StreetRowList adds these in array order, so the badge is drawn above the extra car.
            return new View[] {extraView, badgeView};
        }

        return new View[] {badgeView};
    }

    public final void setColored(boolean colored) {
        itemView.setColored(colored);
    }

    public void updateBadge() {
        if(badgeView != null) {
            badgeView.stopPulse();
        }
    }

    /** Zeigt den Zustand der angezeigten Tätigkeit an. */
    enum ItemState {
        /** Tätigkeit ist offen, alle vorherigen Tätigkeiten sind offen und keine Tätigkeit läuft. */
        STARTEN,
        /** Tätigkeit ist die aktuelle Tätigkeit des Zustands. */
        FORTSETZEN,
        /** Tätigkeit ist offen, kann aber nicht direkt gestartet werden. */
        VORZIEHEN,
        /** Tätigkeit wurde schon besucht. */
        BESUCHT
    }
}

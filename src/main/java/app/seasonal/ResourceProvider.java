package app.seasonal;

import de.norlania.f3.models.TaetigkeitsTyp;

import java.util.Set;

/**
 * Resource ids of the street scene: background, button background, Baustelle, Mein Dienst,
 * per-type images, plus the kiosk and other overlays.
 */
public interface ResourceProvider {
    int getBackgroundRes();

    int getButtonBackgroundRes();

    int getImageResForType(TaetigkeitsTyp taetigkeitsTyp);

    StaticOverlay getDefaultOverlay();

    int getBaustelleRes();

    Set<StaticOverlay> getOverlays();

    int getMeinDienstRes();
}

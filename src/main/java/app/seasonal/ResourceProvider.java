package app.seasonal;

import de.norlania.f3.models.TaetigkeitsTyp;

import java.util.Set;

/**
 * Scene size, per-type counts, padding, z-index and overlays.
 */
public interface ResourceProvider {
    int getBaseWidth();

    int getBaseHeight();

    int getCountForType(TaetigkeitsTyp taetigkeitsTyp);

    StaticOverlay getDefaultOverlay();

    int getPadding();

    Set<StaticOverlay> getOverlays();

    int getZIndex();
}

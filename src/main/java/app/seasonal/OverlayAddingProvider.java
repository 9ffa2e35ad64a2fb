package app.seasonal;

import de.norlania.f3.models.TaetigkeitsTyp;

import g.z.d.k;

import java.util.Set;

/**
 * Wraps another provider and passes every call through to it unchanged. withOverlays is the only
 * addition.
 */
public class OverlayAddingProvider implements ResourceProvider {
    private final ResourceProvider base;

    public OverlayAddingProvider(ResourceProvider resourceProvider) {
        k.e(resourceProvider, "baseProvider");

        base = resourceProvider;
    }

    @Override
    public int getBaseWidth() {
        return base.getBaseWidth();
    }

    @Override
    public int getBaseHeight() {
        return base.getBaseHeight();
    }

    @Override
    public int getCountForType(TaetigkeitsTyp taetigkeitsTyp) {
        k.e(taetigkeitsTyp, "taetigkeitsTyp");

        return base.getCountForType(taetigkeitsTyp);
    }

    @Override
    public StaticOverlay getDefaultOverlay() {
        return base.getDefaultOverlay();
    }

    @Override
    public int getPadding() {
        return base.getPadding();
    }

    @Override
    public Set<StaticOverlay> getOverlays() {
        return base.getOverlays();
    }

    @Override
    public int getZIndex() {
        return base.getZIndex();
    }

    /**
     * Edits and returns the set that base.getOverlays() gave back; no copy is made here. Given
     * overlays that share an id but differ in other fields are all kept, because the set compares
     * every field.
     */
    public final Set<StaticOverlay> withOverlays(StaticOverlay... staticOverlays) {
        k.e(staticOverlays, "overlays");

        Set<StaticOverlay> overlays = base.getOverlays();
        // Drop existing overlays with the same id, then add the given ones
        g.u.k.u(overlays, new OverlayIdMatchPredicate(staticOverlays));
        g.u.k.r(overlays, staticOverlays);

        return overlays;
    }

    static final class OverlayIdMatchPredicate extends g.z.d.l implements g.z.c.l {
        final StaticOverlay[] overlays;

        OverlayIdMatchPredicate(StaticOverlay[] staticOverlays) {
            super(1);
            this.overlays = staticOverlays;
        }

        /**
         * True if any given overlay has the existing overlay's id. The scan stops at the first
         * hit. An empty array matches nothing, so nothing is dropped.
         */
        public final boolean hasSameIdAs(StaticOverlay existingOverlay) {
            k.e(existingOverlay, "existingOverlay");
            StaticOverlay match = null;
            for (StaticOverlay candidate : this.overlays) {
                if (k.b(candidate.getId(), existingOverlay.getId())) {
                    match = candidate;
                    break;
                }
            }
            return match != null;
        }

        @Override
        public Object invoke(Object o) {
            return hasSameIdAs((StaticOverlay) o);
        }
    }
}

/*
 * Wraps another ResourceProvider and forwards every interface call to it unchanged. Its one
 * addition, withOverlays, merges given overlays into the base overlay set. A given overlay
 * replaces any base overlay with the same id, and all other base overlays are kept.
 */
package app.seasonal;

import de.norlania.f3.models.TaetigkeitsTyp;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public class OverlayAddingProvider implements ResourceProvider {
    private final ResourceProvider base;

    /**
     * Throws on a null base at construction, so every forwarding call can rely on base.
     */
    public OverlayAddingProvider(ResourceProvider resourceProvider) {
        Intrinsics.checkNotNullParameter(resourceProvider, "baseProvider");

        base = resourceProvider;
    }

    @Override
    public int getBackgroundRes() {
        return base.getBackgroundRes();
    }

    @Override
    public int getButtonBackgroundRes() {
        return base.getButtonBackgroundRes();
    }

    @Override
    public int getImageResForType(TaetigkeitsTyp taetigkeitsTyp) {
        Intrinsics.checkNotNullParameter(taetigkeitsTyp, "taetigkeitsTyp");

        return base.getImageResForType(taetigkeitsTyp);
    }

    @Override
    public StaticOverlay getDefaultOverlay() {
        return base.getDefaultOverlay();
    }

    @Override
    public int getBaustelleRes() {
        return base.getBaustelleRes();
    }

    @Override
    public Set<StaticOverlay> getOverlays() {
        return base.getOverlays();
    }

    @Override
    public int getMeinDienstRes() {
        return base.getMeinDienstRes();
    }

    /**
     * Works on the set that base.getOverlays() returns, makes no copy here, and returns that same
     * set. Removal must come first: set membership uses full StaticOverlay equality, so an overlay
     * with the same id but a different position would otherwise sit beside the new one. Example:
     * base ids a and b plus a given new a leave b and the new a.
     */
    public final Set<StaticOverlay> withOverlays(StaticOverlay... staticOverlays) {
        Intrinsics.checkNotNullParameter(staticOverlays, "overlays");

        Set<StaticOverlay> overlays = base.getOverlays();
        // Drop existing overlays with the same id, then add the given ones
        kotlin.collections.CollectionsKt.removeAll(overlays, new OverlayIdMatchPredicate(staticOverlays));
        kotlin.collections.CollectionsKt.addAll(overlays, staticOverlays);

        return overlays;
    }

    static final class OverlayIdMatchPredicate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        final StaticOverlay[] overlays;

        OverlayIdMatchPredicate(StaticOverlay[] staticOverlays) {
            super(1);
            this.overlays = staticOverlays;
        }

        /**
         * Linear scan over the given overlays; ids are compared with Intrinsics.areEqual, which
         * accepts null ids.
         */
        public final boolean hasSameIdAs(StaticOverlay existingOverlay) {
            Intrinsics.checkNotNullParameter(existingOverlay, "existingOverlay");
            StaticOverlay match = null;
            for (StaticOverlay candidate : this.overlays) {
                if (Intrinsics.areEqual(candidate.getId(), existingOverlay.getId())) {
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

/*
 * Swaps in the Swiss winter background and a Swiss winter kiosk as the default overlay, both fixed
 * once in the constructor; other resources are left to OverlayAddingProvider with the given base
 * provider.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import app.seasonal.OverlayAddingProvider;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.jvm.internal.Intrinsics;

public final class SwissWinterScene extends OverlayAddingProvider {
    @Override
    public int getBackgroundRes() {
        return backgroundRes;
    }

    private final int backgroundRes;
    private final StaticOverlay kiosk;

    public SwissWinterScene(ResourceProvider baseProvider) {
        super(baseProvider);
        // The null check can only follow super(baseProvider), since a constructor must call super
        // first.
        Intrinsics.checkNotNullParameter(baseProvider, "baseProvider");
        this.backgroundRes = R.drawable.strasse_hintergrund_ch_winter;
        this.kiosk = new StaticOverlay(R.drawable.strasse_statisch_kiosk_ch_winter, "KIOSK", 13, 0, 266, 501, false, 64, null);
    }

    @Override
    public StaticOverlay getDefaultOverlay() {
        return this.kiosk;
    }
}

/*
 * Swaps in the Swiss background and a Swiss kiosk as the default overlay, both fixed in the
 * constructor; every other resource is left to OverlayAddingProvider with the given base provider.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import app.seasonal.OverlayAddingProvider;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.jvm.internal.Intrinsics;

public final class SwissScene extends OverlayAddingProvider {
    @Override
    public int getBackgroundRes() {
        return backgroundRes;
    }

    private final int backgroundRes;
    private final StaticOverlay kiosk;

    public SwissScene(ResourceProvider baseProvider) {
        super(baseProvider);
        // The null check can only follow super(baseProvider), since a constructor must call super
        // first.
        Intrinsics.checkNotNullParameter(baseProvider, "baseProvider");
        this.backgroundRes = R.drawable.strasse_hintergrund_ch;
        this.kiosk = new StaticOverlay(R.drawable.strasse_statisch_kiosk_ch, "KIOSK", 15, 0, 261, 501, false, 64, null);
    }

    @Override
    public StaticOverlay getDefaultOverlay() {
        return this.kiosk;
    }
}

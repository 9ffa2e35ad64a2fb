/*
 * Reports as overlays a set that withOverlays builds once from one BAUM overlay with the third
 * Christmas tree drawable; each getOverlays call returns that same set, and other resources are
 * left to OverlayAddingProvider.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import app.seasonal.OverlayAddingProvider;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class TreeScene3 extends OverlayAddingProvider {
    private final Set<StaticOverlay> shapes;

    public TreeScene3(ResourceProvider baseProvider) {
        super(baseProvider);
        Intrinsics.checkNotNullParameter(baseProvider, "baseProvider");
        this.shapes = this.withOverlays(new StaticOverlay[]{new StaticOverlay(R.drawable.strasse_statisch_baum_weihnachten_3, "BAUM", 0, 538, 92, 156, false, 64, null)});
    }

    @Override
    public Set<StaticOverlay> getOverlays() {
        return this.shapes;
    }
}

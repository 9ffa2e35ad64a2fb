/*
 * A scene whose overlays are a set built once in the constructor by withOverlays from a decorated
 * tree with presents and a GESCHENKE shape; getOverlays returns that same set each time, and all
 * other resources are left to OverlayAddingProvider with the given base.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import app.seasonal.OverlayAddingProvider;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class PresentsScene extends OverlayAddingProvider {
   private final Set<StaticOverlay> shapes;

   public PresentsScene(ResourceProvider baseProvider) {
      super(baseProvider);
      Intrinsics.checkNotNullParameter(baseProvider, "baseProvider");
      this.shapes = this.withOverlays(new StaticOverlay[]{new StaticOverlay(R.drawable.strasse_statisch_baum_weihnachten_4_decoration_presents, "BAUM", 0, 538, 91, 188, false, 64, null), new StaticOverlay(R.drawable.strasse_statisch_weihnachten_4_presents, "GESCHENKE", 130, 215, 50, 44, false, 64, null)});
   }

   @Override
   public Set<StaticOverlay> getOverlays() {
      return this.shapes;
   }
}

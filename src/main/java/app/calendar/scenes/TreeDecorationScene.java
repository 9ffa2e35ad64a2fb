/*
 * Reports as overlays a set built once in the constructor by withOverlays from one BAUM overlay
 * showing the decorated Christmas tree; getOverlays returns that same set on every call, and other
 * resources are left to OverlayAddingProvider.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import app.seasonal.OverlayAddingProvider;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class TreeDecorationScene extends OverlayAddingProvider {
   private final Set<StaticOverlay> shapes;

   public TreeDecorationScene(ResourceProvider baseProvider) {
      super(baseProvider);
      Intrinsics.checkNotNullParameter(baseProvider, "baseProvider");
      this.shapes = this.withOverlays(new StaticOverlay[]{new StaticOverlay(R.drawable.strasse_statisch_baum_weihnachten_4_decoration, "BAUM", 0, 538, 92, 166, false, 64, null)});
   }

   @Override
   public Set<StaticOverlay> getOverlays() {
      return this.shapes;
   }
}

package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.CoreImpl;
import app.core.Exporter;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.sync.KatalogeAktualisierenWorker;
import de.norlania.state.app.NorlaniaApp;

/**
 * Normal mode against the backend stand-in: the seed's dynamic tile, loaded with the registration's master data,
 * is still there after the catalogue refresh that fetching the duty starts, and its PDF is asked from the stand-in
 * with the visit's customer and activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendTilesTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void dynamicTileOutlivesTheCatalogueRefreshAndOpensItsPdf() throws Exception {
    app.toTheTour("123456");
    assertEquals(ListenableWorker.Result.success(), AppDriver.run(KatalogeAktualisierenWorker.class, Data.EMPTY));
    CoreImpl core = (CoreImpl) NorlaniaApp.getInstance().getCore();
    List<DynamischeKachel> tiles = core.getMessageFactory().listDynamischeKacheln();
    assertEquals(1, tiles.size());

    // the tile on the visit at Ulme, Gertrud (kid 11, activity 2 of the duty)
    ByteArrayOutputStream[] pdf = new ByteArrayOutputStream[1];
    core.exportData(tiles.get(0).mapParamsForRequest(
        new DynamischeKachel.PdfRequestContextInfo(new BackendId("11"), TaetigkeitsId.geplant(2, 2))), new Exporter() {
          @Override
          public void writeTo(OutputStream out) {
            pdf[0] = (ByteArrayOutputStream) out;
          }

          @Override
          public void writeCode(int code) {
            throw new AssertionError("PDF refused: " + code);
          }
        });
    assertTrue(new String(pdf[0].toByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    assertTrue(StandIn.log(), StandIn.log().contains("/demo/mobil/pdfkachel {dkaid=1, kid=11, tid=2}"));
  }
}

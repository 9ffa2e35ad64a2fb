/*
 * Supplies the base street scene as a stateless singleton: background, a fully transparent button
 * colour, the kiosk as default overlay, construction and Mein Dienst images, per-activity images,
 * and a small and a large tree as overlays. All resource ids are fixed at class initialisation.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.TaetigkeitsTyp;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class ChristmasScene implements ResourceProvider {
    public static final ChristmasScene INSTANCE = new ChristmasScene();
    private static final int baustelle;
    private static final int meinDienstRes;
    private static final int transparent;
    private static final int backgroundRes;
    private static final StaticOverlay kiosk;

    private ChristmasScene() {
    }

    @Override
    public int getBackgroundRes() {
        return backgroundRes;
    }

    @Override
    public int getButtonBackgroundRes() {
        return transparent;
    }

    @Override
    public int getImageResForType(TaetigkeitsTyp taetigkeitsTyp) {
        Intrinsics.checkNotNullParameter(taetigkeitsTyp, "taetigkeitsTyp");
        int res = R.drawable.versorgung;
        switch(taetigkeitsTyp) {
        case BUERO:
            res = R.drawable.buero;
            break;
        case PAUSE:
            res = R.drawable.pause;
            break;
        case SONSTIGE_ZEIT:
            res = R.drawable.sonstige_zeit;
            break;
        case ARZT:
            res = R.drawable.arzt;
            break;
        case APOTHEKE:
            res = R.drawable.apotheke;
        }

        return res;
    }

    @Override
    public StaticOverlay getDefaultOverlay() {
        return kiosk;
    }

    @Override
    public int getBaustelleRes() {
        return baustelle;
    }

    @Override
    public Set<StaticOverlay> getOverlays() {
        // mutableSetOf builds a fresh mutable set on each call, so a caller changing it does not
        // affect later calls.
        return kotlin.collections.SetsKt.mutableSetOf(new StaticOverlay[]{new StaticOverlay(R.drawable.strasse_statisch_baum_klein, "BAUM_KLEIN", 532, 0, 52, 57, true), new StaticOverlay(R.drawable.strasse_statisch_baum, "BAUM", 0, 538, 92, 156, false, 64, null)});
    }

    @Override
    public int getMeinDienstRes() {
        return meinDienstRes;
    }

    static {
        // INSTANCE is declared above, so it is created before these fields are assigned; that does
        // no harm because the constructor is empty and the getters read the fields only when
        // called.
        baustelle = R.drawable.baustelle;
        meinDienstRes = R.drawable.mein_dienst;
        transparent = R.color.fully_transparent;
        backgroundRes = R.drawable.strasse_hintergrund;
        kiosk = new StaticOverlay(R.drawable.strasse_statisch_kiosk, "KIOSK", 21, 0, 261, 501, false, 64, null);
    }
}

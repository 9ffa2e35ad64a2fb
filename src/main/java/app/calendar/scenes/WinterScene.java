/*
 * Every resource this winter scene overrides is fixed once in the constructor, and each getter
 * only returns its field. The overlay set comes from a single withOverlays call, so getOverlays
 * hands back the same set on every call; resources it does not override are left to
 * OverlayAddingProvider with the given base.
 */
package app.calendar.scenes;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.TaetigkeitsTyp;
import app.seasonal.OverlayAddingProvider;
import app.seasonal.ResourceProvider;
import app.seasonal.StaticOverlay;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

/**
 * Winter variant: it overrides background, kiosk, Baustelle, Mein Dienst and activity images, and adds a
 * small tree and a snowman to the base overlays.
 */
public final class WinterScene extends OverlayAddingProvider {
    @Override
    public int getBackgroundRes() {
        return backgroundRes;
    }

    private final int backgroundRes;
    private final StaticOverlay kiosk;
    private final int constructionRes;
    private final int dienstRes;
    private final Set<StaticOverlay> shapes;

    /**
     * super(baseProvider) must run first, so the null check follows it.
     */
    public WinterScene(ResourceProvider baseProvider) {
        super(baseProvider);
        Intrinsics.checkNotNullParameter(baseProvider, "baseProvider");
        this.backgroundRes = R.drawable.strasse_hintergrund_winter;
        this.kiosk = new StaticOverlay(R.drawable.strasse_statisch_kiosk_winter, "KIOSK", 21, 0, 258, 501, false, 64, null);
        this.constructionRes = R.drawable.baustelle_winter;
        this.dienstRes = R.drawable.mein_dienst_winter;
        this.shapes = this.withOverlays(new StaticOverlay[]{new StaticOverlay(R.drawable.strasse_statisch_baum_klein_winter, "BAUM_KLEIN", 530, 0, 57, 57, true), new StaticOverlay(R.drawable.strasse_statisch_winter_schneemann, "SCHNEEMANN", 530, 580, 66, 71, false)});
    }

    @Override
    public int getImageResForType(TaetigkeitsTyp taetigkeitsTyp) {
        Intrinsics.checkNotNullParameter(taetigkeitsTyp, "taetigkeitsTyp");
        int res = R.drawable.sonstige_zeit_winter;
        switch(taetigkeitsTyp) {
        case WG:
            res = R.drawable.versorgung_winter;
            break;
        case BUERO:
            res = R.drawable.buero_winter;
            break;
        case PAUSE:
            res = R.drawable.pause_winter;
            break;
        case ARZT:
            res = R.drawable.arzt_winter;
            break;
        case APOTHEKE:
            res = R.drawable.apotheke_winter;
            break;
        case VERSORGUNG:
            res = R.drawable.versorgung_winter;
        }

        return res;
    }


    @Override
    public StaticOverlay getDefaultOverlay() {
        return this.kiosk;
    }

    @Override
    public int getBaustelleRes() {
        return this.constructionRes;
    }

    @Override
    public Set<StaticOverlay> getOverlays() {
        return this.shapes;
    }

    @Override
    public int getMeinDienstRes() {
        return this.dienstRes;
    }
}

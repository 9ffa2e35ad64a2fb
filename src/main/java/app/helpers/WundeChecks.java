/*
 * Decides from app settings, the loaded catalogs and stored wound records whether wound features
 * apply. Both checks need the woundDocumentation setting, and hasWunden also accepts wounds
 * already stored for the Kunde.
 */
package app.helpers;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Wunde;

import app.core.AppSettings;
import app.core.SessionService;

import java.util.Collection;

public final class WundeChecks {
    public static final WundeChecks INSTANCE = new WundeChecks();

    private WundeChecks() {
    }

    /**
     * Returns false while the core is not initialized. Otherwise the customer's wounds are listed
     * first, and the result is true only when woundDocumentation is on and either hasWundarten
     * holds or at least one wound is stored.
     */
    public static final boolean hasWunden(Kunde kunde) {
        NorlaniaApp app = NorlaniaApp.getInstance();
        boolean result = false;
        if (app.isCoreInitialized()) {
            Collection<Wunde> wunden = app.getCore().getMessageFactory().listWundenByKunde(kunde.getKundenId());
            if (NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.woundDocumentation)
                    && (INSTANCE.hasWundarten() || !wunden.isEmpty())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only if woundDocumentation and createNewWounds are both enabled, the core is ready, its
     * catalogs exist and wundarten is a non-empty array. Any missing link leaves bool null, which
     * is not equal to TRUE and so gives false.
     */
    public final boolean hasWundarten() {
        if (!NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.woundDocumentation)
                || !NorlaniaApp.getInstance().getConfig()
                        .isSettingEnabled(AppSettings.createNewWounds)) {
            return false;
        }
        Boolean bool = null;
        SessionService coreIfReady = NorlaniaApp.getCoreIfReady();
        Kataloge catalogs = coreIfReady == null ? null : coreIfReady.getCatalogs();
        if (catalogs != null) {
            Katalogeintrag[] wundarten = catalogs.wundarten();
            if (wundarten != null) {
                bool = Boolean.valueOf(!(wundarten.length == 0));
            }
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(bool, Boolean.TRUE);
    }
}

/*
 * Tile for the vehicle logbook. From one configuration flag and the vehicle-takeover state, it
 * picks one of three kilometre or follow-up documentation fragments and one of two titles. Both
 * inputs are read again on each call, so the tile holds no state of its own apart from its title
 * and icon.
 */
package de.norlania.f3.models.tiles;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.core.AppSettings;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.FahrtenbuchFolgedokumentationFragment;
import de.norlania.f3.fragments.FahrtenbuchMitFolgedokumentationKilometerstandFragment;
import de.norlania.f3.fragments.FahrtenbuchTageskilometerzaehlerKilometerstandFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class FahrtenbuchTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Fixed serialVersionUID, because tiles are Serializable.
     */
    private static final long serialVersionUID = -1777845078690939492L;

    public FahrtenbuchTile(String title) {
        super(R.drawable.icon_desktop_fahrtenbuch, title);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        // A fresh mutable list is built on each call, so callers never share fragment instances.
        ArrayList fragments = new ArrayList();
        // The daily-kilometre config flag takes priority. Only when it is off does the
        // vehicle takeover (istFahrzeugUebernommen) choose between the two Folgedokumentation fragments. The
        // list always holds exactly one fragment.
        if (Config.getBooleanWithDefault(AppSettings.logbookDailyKilometers)) {
            fragments.add(new FahrtenbuchTageskilometerzaehlerKilometerstandFragment());
        } else if (NorlaniaApp.getInstance().getCore().getSettings().istFahrzeugUebernommen() == false) {
            fragments.add(new FahrtenbuchFolgedokumentationFragment());
        } else {
            // Reached only when daily kilometres are off and the vehicle is taken over.
            fragments.add(new FahrtenbuchMitFolgedokumentationKilometerstandFragment());
        }
        return fragments;
    }

    @Override
    public String getTitle(Context context) {
        int stringRes;
        Intrinsics.checkNotNullParameter(context, "context");
        // Uses the same config flag as createFragments, so the title and the content stay
        // consistent. The vehicle takeover never affects the title.
        if (Config.getBooleanWithDefault(AppSettings.logbookDailyKilometers)) {
            stringRes = R.string.bildseite_kachel_tageskilometerzähler_titel;
        } else {
            stringRes = R.string.bildseite_kachel_fahrtenbuch_titel;
        }
        // The chosen resource is resolved against the given context, so the title follows that
        // context's locale.
        String string = context.getString(stringRes);
        // Kotlin null check on the resolved string; the long label is only the text reported if it
        // fails.
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(if (Config.getBooleanWithDefault(AppSettings.logbookDailyKilometers)) {\n      R.string.bildseite_kachel_tageskilometerzähler_titel\n    } else {\n      R.string.bildseite_kachel_fahrtenbuch_titel\n    })");
        return string;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

/*
 * Reloads the list of the employee's own customers. It asks the session's CupboardDao for the
 * KundeMitInfo records linked to the employee's mid, keeps only the Kunde of each, and passes the
 * list with this fragment's element and content types to setKundenList. The Factory checks the
 * ListConfig for null before KundenListeFragment.createWithArgs fills in the arguments.
 */
package de.norlania.f3.fragments;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.KundeMitInfo;

import app.core.SessionService;
import app.helpers.ListConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Objects;

public final class MeineKundenFragment extends KundenListeFragment {
    public static final Factory factory = new Factory(null);

    @Override
    protected void reloadData() {
        NorlaniaApp instance = NorlaniaApp.getInstance();

        // Without an initialized core nothing is reloaded, and the current list stays as it is.
        if (instance.isCoreInitialized()) {
            SessionService core = instance.getCore();

            ArrayList<Kunde> kundenListe = new ArrayList<>();

            for (KundeMitInfo kundeMitInfo : core.getMessageFactory().listKundeMitInfoByMitarbeiter(core.getEmployee().getMid())) {
                kundenListe.add(kundeMitInfo.kunde());
            }

            ListeMitSucheFragment.ElementType elementType = getElementType();
            ListeMitSucheFragment.ContentType contentType = getContentType();
            setKundenList(kundenListe, elementType, contentType);
        }
    }

    @Override
    public String getScreenName() {
        return "KundenMeineKundenListeMitSucheFragment";
    }

    public static final class Factory {
        private Factory() {
        }

        public final MeineKundenFragment create(ListConfig listConfig, boolean autoReload) {
            MeineKundenFragment fragment = new MeineKundenFragment();
            Objects.requireNonNull(listConfig);
            return KundenListeFragment.createWithArgs(fragment, listConfig, autoReload);
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

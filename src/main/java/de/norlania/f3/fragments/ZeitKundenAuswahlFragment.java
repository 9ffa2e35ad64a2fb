/*
 * Tabbed customer picker for time bookings. newInstance stores the customers passed in under
 * "ARG_NICHT_ERLAUBTE_KUNDEN", onAttach builds the tab configurations, and getListItems returns
 * them. createListFragment turns each configuration into a list fragment that receives that array
 * of excluded customers. A content type without a matching case yields no fragment.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.SectionedList;

import app.log.Logger;
import app.core.SessionService;
import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class ZeitKundenAuswahlFragment extends GetabbteListenMitSucheFragment<Kunde> {
    /**
     * getListItems returns this same list object, so entries added in onAttach are visible to
     * callers that already hold it.
     */
    private final ArrayList<ListConfig> listConfigs = new ArrayList();

    public ZeitKundenAuswahlFragment() {
        super(AppTask.KEIN_TASK);
    }

    public static GetabbteListenMitSucheFragment<?> newInstance(Kunde[] kundeArr) {
        ZeitKundenAuswahlFragment zeitKundenAuswahlFragment = new ZeitKundenAuswahlFragment();
        Bundle createArguments = GetabbteListenMitSucheFragment.createArguments(true, false, false);
        createArguments.putParcelableArray("ARG_NICHT_ERLAUBTE_KUNDEN", kundeArr);
        zeitKundenAuswahlFragment.setArguments(createArguments);
        return zeitKundenAuswahlFragment;
    }

    /**
     * The isEmpty check makes this block run once per fragment instance, so reattaching does not
     * add the tabs again. Beta builds get the MEINE_KUNDEN tab. Other builds get KUNDEN_AUS_DIENST
     * only when istAusserDienst() is false and the current order has at least one activity.
     * KUNDEN_AUS_KUNDENSTAMM is always added last, giving one or two tabs.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.listConfigs.isEmpty()) {
            SessionService core = NorlaniaApp.getInstance().getCore();
            if (NorlaniaApp.isBetaBuild()) {
                this.listConfigs.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.MEINE_KUNDEN, ListeMitSucheFragment.ElementType.ZEIT_FÜR_KUNDEN, getString(R.string.meine_kunden_titel), new ArrayList(), false, false, true, false, 0));
            } else if (!core.getSettings().istAusserDienst() && core.getOrder().taetigkeiten().length > 0) {
                this.listConfigs.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.KUNDEN_AUS_DIENST, ListeMitSucheFragment.ElementType.ZEIT_FÜR_KUNDEN, getString(R.string.kunden_aus_dienst_kein_tourname_titel), new ArrayList(), false, false, true, false, 0));
            }
            this.listConfigs.add(new ListConfig(ListeMitSucheFragment.SearchMode.SUCHE, ListeMitSucheFragment.ContentType.KUNDEN_AUS_KUNDENSTAMM, ListeMitSucheFragment.ElementType.ZEIT_FÜR_KUNDEN, getString(R.string.pflegekunden_kundenliste_tab_titel_a_bis_z), new ArrayList(), true, true, true, false, 0));
        }
    }

    @Override
    protected final ListeMitSucheFragment<Kunde> createListFragment(ListConfig listConfig) {
        Bundle arguments = getArguments();
        // Without arguments an empty array is used, and a missing key gives null. copyOf builds a
        // real Kunde[] because an array read back from a Bundle can have the runtime type
        // Parcelable[], which a plain cast would reject.
        Parcelable[] parcelables = arguments == null ? new Kunde[0] : arguments.getParcelableArray("ARG_NICHT_ERLAUBTE_KUNDEN");
        Kunde[] kundeArr = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, Kunde[].class);
        switch (listConfig.contentType) {
            case MEINE_KUNDEN:
                return KundenAuswahlFragment.newInstanceWithExclusions(listConfig, false, kundeArr);
            case KUNDEN_AUS_DIENST:
                return KundenAusDienstListeFragment.newInstanceWithKunden(listConfig, false, kundeArr);
            case KUNDEN_AUS_KUNDENSTAMM:
                return KundenstammAuswahlFragment.newInstance(listConfig, false, kundeArr);
            default:
                return null;
        }
    }

    /**
     * Logs the content type as unexpected and returns null.
     */
    @Override
    protected final ListeMitSucheFragment createFilteredFragment(ListeMitSucheFragment.ContentType contentType, ListConfig listConfig, SectionedList<Kunde> sectionedList) {
        Logger.getLogger().warn(7, "ZeitFürKundenKundenauswahlFragment.createFragment", "Unexpected content type: " + contentType);
        return null;
    }

    @Override
    protected final ArrayList<ListConfig> getListItems() {
        return this.listConfigs;
    }

    @Override
    protected final String getTitle() {
        return null;
    }

    @Override
    protected final String getActionBarTitle() {
        return getString(R.string.allgemein_kunde_auswählen);
    }

    @Override
    public final String getScreenName() {
        return "ZeitFürKundenKundenauswahlFragment";
    }
}

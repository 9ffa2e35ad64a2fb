/*
 * Builds the phone contact list fragments for colleagues on duty from a list of ListConfig
 * entries. newInstance packs each config into a Bundle under "FRAGMENT_INFO_LISTE_KEY", and
 * getListItems turns those bundles back into configs, so both must use the same key. For each
 * config, createListFragment picks a list fragment by content type without data, while
 * createFilteredFragment builds one from supplied SectionedList data. Both return null for content
 * types they do not handle.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.SectionedList;

import app.log.Logger;
import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class TelefonierenKollegenImDienstFragment
        extends GetabbteListenMitSucheFragment<PhoneContact> {

    public TelefonierenKollegenImDienstFragment() {
        super(AppTask.KEIN_TASK);
    }

    /**
     * The three flags go unchanged to the parent's createArguments. The configs are stored next to
     * them, so a null fragmentInfo throws a NullPointerException in the loop.
     */
    public static GetabbteListenMitSucheFragment newInstance(
            boolean excludeOverflow, boolean showSearch,
            boolean autoproceedIfSingle, ArrayList<ListConfig> fragmentInfo) {
        TelefonierenKollegenImDienstFragment newFragment =
                new TelefonierenKollegenImDienstFragment();
        Bundle args = GetabbteListenMitSucheFragment.createArguments(excludeOverflow, showSearch,
                autoproceedIfSingle);

        ArrayList<Bundle> bundleInfoList = new ArrayList<>();
        // Each ListConfig becomes a Bundle because the argument Bundle can hold only a list of
        // Parcelables, not the configs themselves. The list keeps the order of fragmentInfo.
        for (ListConfig fInfo : fragmentInfo) {
            bundleInfoList.add(fInfo.toBundle());
        }
        args.putParcelableArrayList(
                "FRAGMENT_INFO_LISTE_KEY", bundleInfoList);

        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Dieser GET klärt auf, welches Fragment hier jeweils fürs Anzeigen zuständig ist.
     *
     * @param config Das Config-Objekt für diese Liste
     * @return Das zugehörige Fragment
     */
    @Override
    protected final ListeMitSucheFragment createListFragment(ListConfig config) {
        // A-Z and own-area lists come from the same factory and differ only by the string key. All
        // three cases pass null as data. Unknown types return null without a log entry, unlike
        // createFilteredFragment.
        switch (config.contentType) {
            case KOLLEGEN_IM_DIENST_A_BIS_Z:
                return MitarbeiterTelKontaktListeFragment
                        .newInstanceWithDaten(config, "ALLE_BEREICHE", null);
            case KOLLEGEN_IM_DIENST_EIGENER_BEREICH:
                return MitarbeiterTelKontaktListeFragment
                        .newInstanceWithDaten(config, "EIGENER_BEREICH", null);
            case KOLLEGEN_IM_DIENST_ANDERE_BEREICHE:
                return MitarbeiterTelKontaktListeFragment.newInstanceWithBereiche(config, null);
            default:
                return null;
        }
    }

    /**
     * Dieser GET erstellt für den Inhaltstyp ein Listen-Fragment mit den gegebenen Daten.
     *
     * @param type                  Der Inhaltstyp der Liste
     * @param config              Die Konfiguration, die für dieses Fragment gelten soll
     * @param phoneContactEntries   Der Korb, aus dem Daten gelesen werden sollen
     * @return Ein Listen-Fragment für den Gegebenen Datenkorb
     */
    @Override
    protected ListeMitSucheFragment createFilteredFragment(ListeMitSucheFragment.ContentType type,
            ListConfig config, SectionedList<PhoneContact> phoneContactEntries) {
        switch (type) {
            case KOLLEGEN_IM_DIENST_EIGENER_BEREICH:
                // The list title is added to the caller's config object itself before the fragment
                // is created, so the config passed in is changed.
                config.addListTitle(phoneContactEntries.getTitle());
                return MitarbeiterTelKontaktListeFragment.newInstanceWithDaten(
                        config, "EIGENER_BEREICH", phoneContactEntries.getEntries());
            case KOLLEGEN_IM_DIENST_ANDERE_BEREICHE:
                return MitarbeiterTelKontaktListeFragment.newInstanceWithBereiche(
                            config, phoneContactEntries.getBereiche());
            // KOLLEGEN_IM_DIENST_A_BIS_Z has no filtered variant here, so it ends up in this
            // branch with a warning and a null fragment.
            default:
                Logger.getLogger().warn(7, "TelefonierenKollegenImDienstFragment.createFragment",
                        "Unexpected content type: " + type);
                return null;
        }
    }

    /**
     * Liest die Listen-Konfigurationen aus den Argumenten.
     *
     * @return Die Konfigurationen, mit denen die Listen angezeigt werden sollen
     */
    @Override
    protected final ArrayList<ListConfig> getListItems() {
        ArrayList<ListConfig> items = new ArrayList<>();

        Bundle args = getArguments();
        // Missing arguments or a missing key give an empty list rather than null.
        if (args != null) {
            ArrayList<Bundle> configBundles =
                    args.getParcelableArrayList("FRAGMENT_INFO_LISTE_KEY");

            if (configBundles != null) {
                ListConfig[] fragmentInfo = ListConfig.fromBundles(configBundles);
                items.addAll(Arrays.asList(fragmentInfo));
            }
        }

        return items;
    }

    @Override
    protected final String getTitle() {
        return null;
    }

    @Override
    protected final String getActionBarTitle() {
        return getString(R.string.navigation_drawer_kollegen_im_dienst_titel);
    }

    @Override
    public String getScreenName() {
        return "TelefonierenKollegenImDienstFragment";
    }
}

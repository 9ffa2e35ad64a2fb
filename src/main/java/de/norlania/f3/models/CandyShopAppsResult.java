/*
 * Pairs a list of CandyShopApp entries with the recipient array that the NachrichtenContainer
 * superclass receives.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.CandyShopApp;

import java.util.List;

@SuppressWarnings("unused")
public class CandyShopAppsResult extends NachrichtenContainer{

    public final List<CandyShopApp> candyShopApps;

    public CandyShopAppsResult(List<CandyShopApp> candyShopApps, Nachrichtenempfaenger[] empfaengerListe) {
        super(empfaengerListe);
        this.candyShopApps = candyShopApps;
    }
}

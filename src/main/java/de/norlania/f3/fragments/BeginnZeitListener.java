/*
 * Callback that receives a chosen start time as one long value.
 */
package de.norlania.f3.fragments;

public interface BeginnZeitListener
{
    void onBeginnZeit(long zeitpunkt);
}

/*
 * Message holder that also reports IMEI, CIN, license and block problems, plus the block info.
 */
package de.norlania.f3.models;

public interface DienstauftragZustand extends NachrichtenHalter {

    boolean istImeiFalsch();

    boolean istCinFalsch();

    boolean istOhneLizenz();

    boolean istGesperrt();

    DienstauftragGesperrtInfo getSperrinfo();

}

/*
 * Holds the handybezeichner and handynummer attached to a locked DienstauftragContainer, with
 * value equality over both fields.
 */
package de.norlania.f3.models;

import app.util.ValueUtils;

final public class DienstauftragGesperrtInfo {
    public final String handybezeichner;
    public final String handynummer;

    public DienstauftragGesperrtInfo(final String handybezeichner, final String handynummer) {
        this.handybezeichner = handybezeichner;
        this.handynummer = handynummer;
    }

    @Override
    public boolean equals(final Object obj) {
        return null != obj && obj.getClass() == DienstauftragGesperrtInfo.class
                && ValueUtils.equalsNullSafe(((DienstauftragGesperrtInfo) obj).handynummer, handynummer)
                && ValueUtils.equalsNullSafe(((DienstauftragGesperrtInfo) obj).handybezeichner, handybezeichner);
    }

    @Override
    public int hashCode() {
        // Mixes both fields with 17 and 31, matching the fields equals compares, and counts null
        // as 0. Example: with both fields null the result is 31 × 527 = 16337.
        int result = 17;
        result = 31 * result + (handynummer == null ? 0 : handynummer.hashCode());
        result = 31 * result + (handybezeichner == null ? 0 : handybezeichner.hashCode());
        return result;
    }
}

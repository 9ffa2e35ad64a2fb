/*
 * Carries a set of ServiceOverview entries with two optional confirmation strings, bestätigtVon
 * and bestätigungsZeitpunkt. Equality and hashing cover all three fields.
 */
package de.norlania.f3.models;

import java.util.Set;

public final class ParseLeistungssuebersichtResult {
    private final Set<ServiceOverview> leistungsübersichten;
    private final String bestätigtVon;
    private final String bestätigungsZeitpunkt;
    
    /**
     * Only the set is checked for null. Either confirmation string may be null, and the
     * no-argument constructor passes null for both.
     */
    public ParseLeistungssuebersichtResult(final Set<ServiceOverview> leistungsuebersichten, final String bestaetigtVon, final String bestaetigungsZeitpunkt) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(leistungsuebersichten, "leistungsübersichten");
        this.leistungsübersichten = leistungsuebersichten;
        this.bestätigtVon = bestaetigtVon;
        this.bestätigungsZeitpunkt = bestaetigungsZeitpunkt;
    }
    
    public final Set<ServiceOverview> getLeistungsuebersichten() {
        return this.leistungsübersichten;
    }
    
    /**
     * Returns the stored string, which may be null. bestätigungsZeitpunkt has no getter and takes
     * part only in toString, equals and hashCode.
     */
    public final String getBestaetigtVon() {
        return this.bestätigtVon;
    }
    
    @Override
    public String toString() {
        return "ParseLeistungssuebersichtResult(leistungsübersichten=" + this.leistungsübersichten + ", bestätigtVon=" + this.bestätigtVon + ", bestätigungsZeitpunkt=" + this.bestätigungsZeitpunkt + ')';
    }
    
    @Override
    public int hashCode() {
        int n = this.leistungsübersichten.hashCode();
        // A null string contributes 0. Example: a null bestätigtVon turns n into setHash * 31 + 0.
        n = n * 31 + ((this.bestätigtVon == null) ? 0 : this.bestätigtVon.hashCode());
        n = n * 31 + ((this.bestätigungsZeitpunkt == null) ? 0 : this.bestätigungsZeitpunkt.hashCode());
        return n;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParseLeistungssuebersichtResult)) {
            return false;
        }
        final ParseLeistungssuebersichtResult parseLeistungssuebersichtResult = (ParseLeistungssuebersichtResult)o;
        // areEqual is null-safe, so two results that both lack confirmation data compare equal
        // when their sets match.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.leistungsübersichten, parseLeistungssuebersichtResult.leistungsübersichten) && kotlin.jvm.internal.Intrinsics.areEqual(this.bestätigtVon, parseLeistungssuebersichtResult.bestätigtVon) && kotlin.jvm.internal.Intrinsics.areEqual(this.bestätigungsZeitpunkt, parseLeistungssuebersichtResult.bestätigungsZeitpunkt);
    }
    
    /**
     * Builds the result with the set from emptySet() and both confirmation fields null.
     */
    public ParseLeistungssuebersichtResult() {
        this(kotlin.collections.SetsKt.emptySet(), null, null);
    }
}

/*
 * Ties a customer id (kid) to an optional Massnahmenplanung and its set of Massnahme entries.
 * ParseKundenResult holds these in planungenUndMassnahmen, where equals and hashCode decide set
 * membership. Two results with equal kid, planning and measures count as one element there.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;

import java.util.Set;

public final class ParseMassnahmenplanungResult {
    private final BackendId kid;
    private final Massnahmenplanung massnahmenplanung;
    private final Set<Massnahme> massnahmen;
    
    public ParseMassnahmenplanungResult(final BackendId kid, final Massnahmenplanung massnahmenplanung, final Set<Massnahme> massnahmen) {
        // kid and massnahmen must be non-null; massnahmenplanung may be null, and hashCode and
        // equals handle that case.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kid, "kid");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(massnahmen, "massnahmen");
        this.kid = kid;
        this.massnahmenplanung = massnahmenplanung;
        this.massnahmen = massnahmen;
    }
    
    public final BackendId getKid() {
        return this.kid;
    }
    
    public final Massnahmenplanung getMassnahmenplanung() {
        return this.massnahmenplanung;
    }
    
    public final Set<Massnahme> getMassnahmen() {
        return this.massnahmen;
    }
    
    @Override
    public String toString() {
        return "ParseMassnahmenplanungResult(kid=" + this.kid + ", massnahmenplanung=" + this.massnahmenplanung + ", massnahmen=" + this.massnahmen + ')';
    }
    
    @Override
    public int hashCode() {
        int n = this.kid.hashCode();
        // A missing Massnahmenplanung contributes 0. Example: with kid hash 7 and no planning, n
        // becomes 7 * 31 + 0 = 217 before the measures' hash is folded in the same way.
        n = n * 31 + ((this.massnahmenplanung == null) ? 0 : this.massnahmenplanung.hashCode());
        n = n * 31 + this.massnahmen.hashCode();
        return n;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParseMassnahmenplanungResult)) {
            return false;
        }
        final ParseMassnahmenplanungResult parseMassnahmenplanungResult = (ParseMassnahmenplanungResult)o;
        // All three fields are compared with the null-safe areEqual, matching the fields that
        // hashCode combines.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.kid, parseMassnahmenplanungResult.kid) && kotlin.jvm.internal.Intrinsics.areEqual(this.massnahmenplanung, parseMassnahmenplanungResult.massnahmenplanung) && kotlin.jvm.internal.Intrinsics.areEqual(this.massnahmen, parseMassnahmenplanungResult.massnahmen);
    }
}

/*
 * Carries a measure id (mnid) with an optional beschreibung. The id is required, and the text may
 * be null.
 */
package de.norlania.f3.models;

public final class ParseMassnahmeFuerTerminResult {
    private final BackendId mnid;
    private final String beschreibung;
    
    public ParseMassnahmeFuerTerminResult(final BackendId mnid, final String beschreibung) {
        // Only mnid is checked; checkNotNullParameter throws when it is null, while beschreibung
        // is stored even when null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mnid, "mnid");
        this.mnid = mnid;
        this.beschreibung = beschreibung;
    }
    
    public final BackendId getMnid() {
        return this.mnid;
    }
    
    public final String getBeschreibung() {
        return this.beschreibung;
    }
    
    @Override
    public String toString() {
        return "ParseMassnahmeFuerTerminResult(mnid=" + this.mnid + ", beschreibung=" + this.beschreibung + ')';
    }
    
    @Override
    public int hashCode() {
        int n = this.mnid.hashCode();
        // A null beschreibung contributes 0, so the result is mnid's hash times 31 in that case.
        n = n * 31 + ((this.beschreibung == null) ? 0 : this.beschreibung.hashCode());
        return n;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParseMassnahmeFuerTerminResult)) {
            return false;
        }
        final ParseMassnahmeFuerTerminResult parseMassnahmeFuerTerminResult = (ParseMassnahmeFuerTerminResult)o;
        // Both fields are compared with the null-safe areEqual, so two results with the same mnid
        // and null beschreibung are equal.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.mnid, parseMassnahmeFuerTerminResult.mnid) && kotlin.jvm.internal.Intrinsics.areEqual(this.beschreibung, parseMassnahmeFuerTerminResult.beschreibung);
    }
}

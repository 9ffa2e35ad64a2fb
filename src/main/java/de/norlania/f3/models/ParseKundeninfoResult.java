/*
 * Carries one parsed Kundeninfo with its set of KundenEigenschaft entries. Both are required, and
 * equality and hashing are based on the pair.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.KundenEigenschaft;

import java.util.Set;

public final class ParseKundeninfoResult {
    private final Kundeninfo kundeninfo;
    private final Set<KundenEigenschaft> eigenschaften;

    public ParseKundeninfoResult(final Kundeninfo kundeninfo, final Set<KundenEigenschaft> eigenschaften) {
        // Both arguments must be non-null; checkNotNullParameter throws with the parameter's name
        // otherwise, and the set is kept by reference.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kundeninfo, "kundeninfo");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eigenschaften, "eigenschaften");
        this.kundeninfo = kundeninfo;
        this.eigenschaften = eigenschaften;
    }

    public final Kundeninfo getKundeninfo() {
        return this.kundeninfo;
    }

    public final Set<KundenEigenschaft> getEigenschaften() {
        return this.eigenschaften;
    }

    @Override
    public String toString() {
        return "ParseKundeninfoResult(kundeninfo=" + this.kundeninfo + ", eigenschaften=" + this.eigenschaften + ')';
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as kundeninfo * 31 + eigenschaften, in the same fields that
        // equals compares.
        int n = this.kundeninfo.hashCode();
        n = n * 31 + this.eigenschaften.hashCode();
        return n;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParseKundeninfoResult)) {
            return false;
        }
        final ParseKundeninfoResult parseKundeninfoResult = (ParseKundeninfoResult)o;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.kundeninfo, parseKundeninfoResult.kundeninfo) && kotlin.jvm.internal.Intrinsics.areEqual(this.eigenschaften, parseKundeninfoResult.eigenschaften);
    }
}

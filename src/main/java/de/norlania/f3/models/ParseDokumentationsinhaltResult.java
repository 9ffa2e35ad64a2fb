/*
 * Holds a reference id and a description as a pair with value equality. Either may be null, and
 * equals and hashCode treat null as an ordinary value.
 */
package de.norlania.f3.models;

import kotlin.jvm.internal.Intrinsics;

public final class ParseDokumentationsinhaltResult {

    private final String refid;

    private final String beschreibung;

    public ParseDokumentationsinhaltResult(final String refid, final String beschreibung) {
        this.refid = refid;
        this.beschreibung = beschreibung;
    }

    public final String getBeschreibung() {
        return beschreibung;
    }

    public final String getRefid() {
        return refid;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ParseDokumentationsinhaltResult)) {
            return false;
        }

        final ParseDokumentationsinhaltResult that = (ParseDokumentationsinhaltResult) obj;

        if (!Intrinsics.areEqual(refid, that.refid)) {
            return false;
        }

        if (!Intrinsics.areEqual(beschreibung, that.beschreibung)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is refid's hash times 31 plus beschreibung's hash, with null counting as 0. For
        // example, both null gives 0, and a null refid leaves only beschreibung's hash.
        final int result = (refid == null ? 0 : refid.hashCode()) * 31;
        return result + (beschreibung == null ? 0 : beschreibung.hashCode());
    }

    @Override
    public String toString() {
        return "ParseDokumentationsinhaltResult(refid=" + refid + ", beschreibung=" + beschreibung + ")";
    }

}

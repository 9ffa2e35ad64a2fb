/*
 * Maps a VitalwertAttribut to the string returned by its name(), exposed for reuse as INSTANCE.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.VitalwertAttribut;

import kotlin.jvm.functions.Function1;

final class VitalwertNameMapper implements Function1<VitalwertAttribut, String> {
    public static final VitalwertNameMapper INSTANCE = new VitalwertNameMapper();

    VitalwertNameMapper() {
    }

    @Override
    public final String invoke(VitalwertAttribut obj) {
        return obj.name();
    }
}

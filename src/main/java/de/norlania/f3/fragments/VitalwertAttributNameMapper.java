/*
 * Exposes a shared instance that maps a VitalwertAttribut to its name(), used to label the entries
 * of an attribute drop-down.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.VitalwertAttribut;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class VitalwertAttributNameMapper extends Lambda<String> implements Function1<VitalwertAttribut, String> {
    public static final VitalwertAttributNameMapper INSTANCE = new VitalwertAttributNameMapper();

    @Override
    public final String invoke(VitalwertAttribut it) {
        return it.name();
    }

    VitalwertAttributNameMapper() {
        super(1);
    }
}

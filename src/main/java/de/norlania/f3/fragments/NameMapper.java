/*
 * Maps a VitalwertAttribut to its name() string, as a stateless singleton Kotlin Function1. It has
 * the label-function shape that the dropdowns' setItems takes.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.VitalwertAttribut;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NameMapper extends Lambda<String> implements Function1<VitalwertAttribut, String> {
    public static final NameMapper INSTANCE = new NameMapper();

    NameMapper() {
        super(1);
    }

    @Override
    public final String invoke(VitalwertAttribut obj) {
        String name = obj.name();
        return name;
    }
}

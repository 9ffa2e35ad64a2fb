/*
 * Maps a VitalwertAttribut to its einheit() string, as a stateless singleton Kotlin Function1. The
 * dialog's unit dropdown uses INSTANCE through setItems to label each entry.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.VitalwertAttribut;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EinheitMapper extends Lambda<String> implements Function1<VitalwertAttribut, String> {
    public static final EinheitMapper INSTANCE = new EinheitMapper();

    EinheitMapper() {
        super(1);
    }

    @Override
    public final String invoke(VitalwertAttribut attribut) {
        return attribut.einheit();
    }
}

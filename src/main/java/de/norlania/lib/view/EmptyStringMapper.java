/*
 * Shared single Kotlin function that maps any item to an empty string; clearItems uses it as the
 * label function for an empty list.
 */
package de.norlania.lib.view;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EmptyStringMapper extends Lambda implements Function1 {

    public static final EmptyStringMapper INSTANCE = new EmptyStringMapper();

    EmptyStringMapper() {
        super(1);
    }

    @Override
    public final String invoke(Object it) {
        return "";
    }
}

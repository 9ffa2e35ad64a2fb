/*
 * Labels a Bewilligung with its Kostenträger name, or with an empty string when it has none; LABEL
 * is the shared instance the Versorgung dropdown uses.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.Bewilligung;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class KostentraegerLabel extends Lambda<String> implements Function1<Bewilligung, String> {
    public static final KostentraegerLabel LABEL = new KostentraegerLabel();

    KostentraegerLabel() {
        super(1);
    }

    @Override
    public final String invoke(final Bewilligung bewilligung) {
        // A null argument throws here.
        Intrinsics.checkNotNullParameter(bewilligung, "bewilligung");
        final var kostentraegerName = bewilligung.getKostenträgerName();
        return kostentraegerName == null ? "" : kostentraegerName;
    }

}

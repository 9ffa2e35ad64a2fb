/*
 * Maps a Bewilligung to its dropdown label, the Kostenträger name, as a shared one-argument Kotlin
 * function.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.Bewilligung;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BewilligungLabelMapper extends Lambda<String>
		implements Function1<Bewilligung, String> {
	public static final BewilligungLabelMapper INSTANCE = new BewilligungLabelMapper();

	BewilligungLabelMapper() {
		super(1);
	}

	@Override
	public final String invoke(Bewilligung bewilligung) {
		String name = bewilligung.getKostenträgerName();
		// A missing name gives an empty label instead of null.
		return name == null ? "" : name;
	}
}

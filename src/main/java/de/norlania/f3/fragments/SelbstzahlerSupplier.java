/*
 * Shared zero-argument Kotlin function that produces the self-payer Bewilligung;
 * TerminInputFragment hands it to lazy, so the entry is built only on first use.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.Bewilligung;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SelbstzahlerSupplier extends Lambda<Bewilligung>
		implements Function0<Bewilligung> {
	public static final SelbstzahlerSupplier INSTANCE = new SelbstzahlerSupplier();

	SelbstzahlerSupplier() {
		super(0);
	}

	@Override
	public final Bewilligung invoke() {
		return Bewilligung.Companion.selbstzahler();
	}
}

/*
 * Category selection step for maintenance report notes. It offers the report categories from the
 * session catalogs and keeps a bis status, which defaults to ABZUSCHLIESSEN and is exposed as the
 * status text. On the action button it exports the note from its arguments and then applies the
 * dialog arguments.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.NoteBundleHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

public final class MaintenanceReportFragment extends NotizKategorieFragment {
	static final KProperty<Object>[] delegatedProperties;
	public static final Factory Companion;

	static {
		KProperty[] tmp = new KProperty[1];
		tmp[0] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MaintenanceReportFragment.class), "bis", "getBis()Ljava/lang/String;"));
		delegatedProperties = tmp;
		Companion = new Factory(null);
	}

	/**
	 * Read by getStatusText and written by setVerlaufsHinweis; resetState puts it back to its
	 * default.
	 */
	private final FragmentArgumentDelegate bis = new FragmentArgumentDelegate("KEY_BIS", "ABZUSCHLIESSEN");

	private static final void onConfirmClicked(MaintenanceReportFragment fragment, View view) {
		// The note is exported before the dialog arguments are applied.
		NoteBundleHelper.INSTANCE.exportNote(fragment.getArguments(), fragment.getContext());
		fragment.applyDialogArgs(null);
	}

	@Override
	public View.OnClickListener createFabClickListener() {
		return view -> onConfirmClicked(this, view);
	}

	@Override
	public String getStatusText() {
		return (String) this.bis.getValue(this, delegatedProperties[0]);
	}

	@Override
	public void setVerlaufsHinweis(String bisValue) {
		this.bis.setValue(this, delegatedProperties[0], bisValue);
	}

	@Override
	public Katalogeintrag[] getKategorien() {
		// Returns an empty array when the session is not ready, has no catalogs, or the catalogs
		// yield null, so this method never returns null.
		SessionService core = NorlaniaApp.getCoreIfReady();
		Katalogeintrag[] kategorien = null;
		if (core != null) {
			Kataloge kataloge = core.getCatalogs();
			if (kataloge != null) {
				kategorien = kataloge.pflegeberichtKategorien();
			}
		}
		return kategorien == null ? new Katalogeintrag[0] : kategorien;
	}

	@Override
	public boolean isVerlaufsbeobachtungAktiv() {
		Bundle arguments;
		// Active only when the event history setting is on and the arguments hold a non-null
		// KEY_EREIGNISTYP entry. Missing arguments mean inactive.
		return Config.getBooleanWithDefault(AppSettings.eventHistory) && (arguments = this.getArguments()) != null && ((Katalogeintrag) arguments.getParcelable("KEY_EREIGNISTYP")) != null;
	}

	@Override
	public void resetState() {
		this.setSelectedKategorien(new ArrayList());
		this.setVerlaufsHinweis("ABZUSCHLIESSEN");
	}

	public MaintenanceReportFragment() {
	}

	public MaintenanceReportFragment(DefaultConstructorMarker marker) {
		this();
	}

	public static final class Factory {
		private Factory() {
		}

		/**
		 * Creates a fragment without arguments, so bis keeps its default until it is set.
		 */
		public final MaintenanceReportFragment createInstance() {
			return new MaintenanceReportFragment(null);
		}

		public Factory(DefaultConstructorMarker marker) {
			this();
		}
	}
}

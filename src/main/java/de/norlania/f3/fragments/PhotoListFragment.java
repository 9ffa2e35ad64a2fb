/*
 * Wound photo review screen that decides which photo ids to show. It shows either the single photo
 * it was opened with, or all wound photos of a customer within the current service order. The
 * Factory sets the customer id, photo id, title and this flag on a new fragment and wraps it in an
 * intent for the app-in-app activity.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;

import app.core.SessionService;
import app.helpers.PhotoHelper;
import app.android.FragmentArgument;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class PhotoListFragment extends AbstractFotoPruefenFragment {
	/**
	 * Index 0 is the customer id property and index 1 the flag, and each accessor must use its
	 * matching index.
	 */
	static final KProperty<Object>[] delegatedProperties;
	public static final Factory Companion;

	static {
		KProperty[] tmp = new KProperty[2];
		tmp[0] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhotoListFragment.class), "kid", "getKid()Lde/norlania/f3/models/BackendId;"));
		tmp[1] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhotoListFragment.class), "fotosAusDienstauftragFürKunde", "getFotosAusDienstauftragFürKunde()Z"));
		delegatedProperties = tmp;
		Companion = new Factory(null);
	}

	private final FragmentArgument kid = new FragmentArgument();
	private final FragmentArgument fotosAusDienstauftragFuerKunde = new FragmentArgument();

	private final BackendId getKid() {
		return (BackendId) this.kid.getValue(this, delegatedProperties[0]);
	}

	private final void setKid(BackendId kidValue) {
		this.kid.setValue(this, delegatedProperties[0], kidValue);
	}

	private final boolean getFotosAusDienstauftragFürKunde() {
		// The stored value is unboxed here, so the flag must be set before it is read, as
		// createIntent does.
		return (Boolean) this.fotosAusDienstauftragFuerKunde.getValue(this, delegatedProperties[1]);
	}

	private final void setFotosAusDienstauftragFürKunde(boolean value) {
		this.fotosAusDienstauftragFuerKunde.setValue(this, delegatedProperties[1], value);
	}

	@Override
	protected List createFotoIds() {
		if (this.getFotosAusDienstauftragFürKunde()) {
			SessionService core = NorlaniaApp.getCoreIfReady();
			// Without a ready session there is nothing to look up, so an empty list is returned.
			if (core == null) {
				return CollectionsKt.emptyList();
			} else {
				// The ids come from the message factory for this customer and the id of the
				// current order.
				return core.getMessageFactory().listWundFotoIds(this.getKid(), core.getOrder().daid());
			}
		} else {
			// Otherwise the list holds only the photo id set at creation.
			return CollectionsKt.listOf(Long.valueOf(this.getFotoId()));
		}
	}

	public PhotoListFragment() {
		super(PhotoHelper.PhotoKind.WUND_FOTO);
	}

	public static final class Factory {
		private Factory() {
		}

		public final Intent createIntent(Context context, long wundfotoId, BackendId kid, String title, boolean fotosAusDienstauftragFuerKunde) {
			PhotoListFragment fragment = new PhotoListFragment();
			fragment.setKid(kid);
			fragment.setFotoId(wundfotoId);
			fragment.setTitle(title);
			fragment.setFotosAusDienstauftragFürKunde(fotosAusDienstauftragFuerKunde);
			return AppInAppActivity.launcher.createIntent(context, fragment);
		}

		public Factory(DefaultConstructorMarker marker) {
			this();
		}
	}
}

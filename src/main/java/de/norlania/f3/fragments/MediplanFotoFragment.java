/*
 * Shows photos of kind MEDIPLAN_FOTO in the review screen of AbstractFotoPruefenFragment. It hands
 * that base class a list of photo ids through createFotoIds. Factory.createIntent sets up a
 * fragment with the current id, the id list and a title, and wraps it in an intent for
 * AppInAppActivity.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;

import de.norlania.f3.activities.AppInAppActivity;

import app.android.FragmentArgument;
import app.helpers.PhotoHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class MediplanFotoFragment extends AbstractFotoPruefenFragment {

    /**
     * Holds the id list, read and written with properties[0] as its key.
     */
    private final FragmentArgument fotoIdsDelegate = new FragmentArgument<>();

    private void setFotoIds(List<Long> fotoIds){fotoIdsDelegate.setValue(this,properties[0],fotoIds);}

    private List<Long> getFotoIds(){ return (List<Long>) fotoIdsDelegate.getValue(this,properties[0]);}

    @Override
    protected List<Long> createFotoIds() {
        // Returns the list given to createIntent as it is, null or empty included.
        return this.getFotoIds();
    }

    static final /* synthetic */ KProperty<Object>[] properties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MediplanFotoFragment.class), "fotoIds", "getFotoIds()Ljava/util/List;"))};

    public static final Factory Companion = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final Intent createIntent(Context context, long fotoId, List<Long> fotoIds, String title) {
            MediplanFotoFragment fragment = new MediplanFotoFragment();
            fragment.setFotoId(fotoId);
            MediplanFotoFragment.applyFotoIds(fragment, fotoIds);
            fragment.setTitle(title);
            // The fragment, already given id, list and title, is passed to AppInAppActivity's
            // launcher, which builds the intent that shows it.
            return AppInAppActivity.launcher.createIntent(context, fragment);
        }

    }

    public final static void applyFotoIds(MediplanFotoFragment fragment, List<Long>fotoIds){
        fragment.setFotoIds(fotoIds);
    }

    public MediplanFotoFragment() {
        // The photo kind passed here is MEDIPLAN_FOTO.
        super(PhotoHelper.PhotoKind.MEDIPLAN_FOTO);
    }
}

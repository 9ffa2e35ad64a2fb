/*
 * A photo review screen for attachment photos: it passes the SIS_ANHANG_FOTO kind to
 * AbstractFotoPruefenFragment and answers the base class's createFotoIds with a list of ids kept
 * in a fragment argument. The Factory builds the fragment, sets the current photo id, the id list
 * and the title, and wraps it in an AppInAppActivity intent, so all three values are in place
 * before the screen starts.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;

import de.norlania.f3.activities.AppInAppActivity;

import app.helpers.PhotoHelper;
import app.android.FragmentArgument;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class FotoAnhangFragment extends AbstractFotoPruefenFragment {
    /**
     * The single property reference handed to fotoIdsStore on every get and set of the id list.
     */
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FotoAnhangFragment.class), "fotoIds", "getFotoIds()Ljava/util/List;"))};
    public static final Factory Companion = new Factory(null);
    private final FragmentArgument fotoIdsStore = new FragmentArgument();

    public FotoAnhangFragment() {
        super(PhotoHelper.PhotoKind.SIS_ANHANG_FOTO);
    }

    private final void setFotoIds(List<Long> list) {
        this.fotoIdsStore.setValue(this, delegatedProperties[0], list);
    }

    private final List<Long> getFotoIds() {
        // The cast is unchecked, so the stored value is taken as a List of Long ids exactly as
        // setFotoIds stored it.
        return (List) this.fotoIdsStore.getValue(this, delegatedProperties[0]);
    }

    @Override
    protected List<Long> createFotoIds() {
        // The base class gets the list stored by the Factory, not a list derived from the current
        // photo id.
        return getFotoIds();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final Intent create(Context context, long fotoId, List<Long> fotoIds, String title) {
            FotoAnhangFragment fragment = new FotoAnhangFragment();
            fragment.setFotoId(fotoId);
            fragment.setFotoIds(fotoIds);
            fragment.setTitle(title);
            return AppInAppActivity.launcher.createIntent(context, fragment);
        }
    }
}

/*
 * Shows a single stored image full screen, loaded by storage path through the chat controller's
 * loadThumbnail with a fit-center transform. Companion.newInstance sets the author text, timestamp
 * text and storage path through FragmentArgument delegates, and these are the only values the
 * fragment reads. getImageRequest builds the load request from the path, and onAction puts the
 * author and timestamp into the host's toolbar.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.graphics.Bitmap;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.state.app.NorlaniaApp;

import app.android.FragmentArgument;
import app.core.ChatController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class FirebaseImageFragment extends ImageFullscreenFragment {
    /**
     * Property references in a fixed order, 0 storagePath, 1 timestampText, 2 authorText; the
     * getters and setters below index into this array, so its order must match them.
     */
    static final KProperty[] propertyDelegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseImageFragment.class), "storagePath", "getStoragePath()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseImageFragment.class), "timestampText", "getTimestampText()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseImageFragment.class), "authorText", "getAuthorText()Ljava/lang/String;"))};
    public static final FirebaseImageFragment.Companion factory = new Companion(null);
    /**
     * Resolved once when the instance is constructed, directly from the app's core, so that core
     * must already exist at construction time.
     */
    private final ChatController firebaseAccess = NorlaniaApp.getInstance().getCore().getState();
    /**
     * Delegates backing the three text properties; their values are set only through newInstance.
     */
    private final FragmentArgument authorTextDelegate = new FragmentArgument<>();
    private final FragmentArgument storagePathDelegate = new FragmentArgument<>();
    private final FragmentArgument timestampTextDelegate = new FragmentArgument<>();

    /**
     * Static setters through which the Companion fills the private properties.
     */
    public static final void access$setAuthorText(FirebaseImageFragment fragment, String str) {
        fragment.setAuthorText(str);
    }

    public static final void access$setStoragePath(FirebaseImageFragment fragment, String str) {
        fragment.setStoragePath(str);
    }

    public static final void access$setTimestampText(FirebaseImageFragment fragment, String str) {
        fragment.setTimestampText(str);
    }

    private final String getStoragePath() {
        return (String) this.storagePathDelegate.getValue(this, propertyDelegates[0]);
    }

    private final void setStoragePath(String storagePath) {
        this.storagePathDelegate.setValue(this, propertyDelegates[0], storagePath);
    }

    private final String getTimestampText() {
        return (String) this.timestampTextDelegate.getValue(this, propertyDelegates[1]);
    }

    private final void setTimestampText(String timestampText) {
        this.timestampTextDelegate.setValue(this, propertyDelegates[1], timestampText);
    }

    private final String getAuthorText() {
        return (String) this.authorTextDelegate.getValue(this, propertyDelegates[2]);
    }

    private final void setAuthorText(String authorText) {
        this.authorTextDelegate.setValue(this, propertyDelegates[2], authorText);
    }

    @Override
    protected com.bumptech.glide.RequestBuilder<Bitmap> getImageRequest() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return this.firebaseAccess.loadThumbnail(context, getStoragePath()).apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform());
    }

    @Override
    public void onAction() {
        AppInAppActivity activity = getHostAs(AppInAppActivity.class);
        if (activity != null) {
            activity.applyToolbar(getAuthorText(), getTimestampText(), false);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * All three texts must be non-null and are set before the instance is returned, so the
         * getters have values once the fragment is shown.
         */
        public final FirebaseImageFragment newInstance(String authorText, String timestampText, String storagePath) {
            Intrinsics.checkNotNullParameter(authorText, "authorText");
            Intrinsics.checkNotNullParameter(timestampText, "timestampText");
            Intrinsics.checkNotNullParameter(storagePath, "storagePath");
            FirebaseImageFragment instance = new FirebaseImageFragment();
            FirebaseImageFragment.access$setStoragePath(instance, storagePath);
            FirebaseImageFragment.access$setTimestampText(instance, timestampText);
            FirebaseImageFragment.access$setAuthorText(instance, authorText);
            return instance;
        }
    }
}

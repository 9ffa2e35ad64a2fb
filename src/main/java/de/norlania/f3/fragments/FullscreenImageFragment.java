/*
 * Shows an image kept in the main cupboard database full screen, with a dark action bar carrying a
 * title. newInstance stores the image's url key and the title through FragmentArgument delegates.
 * getImageRequest looks the image up by that key, decodes its stored bytes into a bitmap and hands
 * it to Glide with fit-centre scaling. onAction styles the host's action bar white on black and
 * shows the title.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.ImageFromUrl;

import app.helpers.ActionBarStyler;
import app.helpers.CupboardOpener;
import app.helpers.BitmapEditor;
import app.android.FragmentArgument;

import app.log.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class FullscreenImageFragment extends ImageFullscreenFragment {
    /**
     * Index 0 describes urlKey and index 1 describes title, and each accessor passes its matching
     * entry to the delegate.
     */
    final static kotlin.reflect.KProperty<Object>[] delegatedProperties = new kotlin.reflect.KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FullscreenImageFragment.class), "urlKey", "getUrlKey()Ljava/lang/String;")),
        Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FullscreenImageFragment.class), "title", "getTitle()Ljava/lang/String;"))};
    public static final Companion Companion = new Companion(null);

    /**
     * Both delegates are untyped, so the getters cast their values to String.
     */
    private final FragmentArgument urlKey = new FragmentArgument<>();
    private final FragmentArgument title = new FragmentArgument<>();

    private String getUrlKey() {
        return (String) urlKey.getValue(this, delegatedProperties[0]);
    }

    private void setUrlKey(String value) {
        urlKey.setValue(this, delegatedProperties[0], value);
    }

    private String getTitle() {
        return (String) title.getValue(this, delegatedProperties[1]);
    }

    private void setTitle(String value) {
        title.setValue(this, delegatedProperties[1], value);
    }

    @Override
    protected RequestBuilder<Bitmap> getImageRequest() {
        // The lookup uses the url key given to newInstance.
        final ImageFromUrl image = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).findImageFromUrl(getUrlKey());
        if (image != null) {
            try {
                // lets the checked decode exception be caught below
                if (false) {
                    throw (BitmapEditor.ImageDecodeException) null;
                }
                // Decodes the whole byte array, starting at offset 0 and running for its full
                // length.
                final Bitmap bitmap = BitmapEditor
                    .decodeOrThrow(image.bilddaten(), 0, image.bilddaten().length)
                    .getBitmap();
                // A fragment that is not attached has no context, so no request is built.
                final Context context = getContext();
                if (context != null) {
                    return Glide.with(context).asBitmap().apply(RequestOptions.fitCenterTransform()).load(bitmap);
                }
            } catch (BitmapEditor.ImageDecodeException e) {
                // A decode failure is only logged, and the method then returns null.
                Logger.getLogger().warn(7, "TutorialImageFullscreenFragment.loadImage",
                    "Could not decode image: " + e.getMessage());
            }
        }
        // Reached when no image matches the key, when decoding fails or when there is no context.
        return null;
    }

    @Override
    public void onAction() {
        final BaseActivity act = getNorlaniaActivity();
        if (act != null) {
            final ActionBar actionBar = act.getDefaultActionBar(true);
            ActionBarStyler.setTitle(actionBar, getTitle());
            // Clears any subtitle left on the shared action bar.
            ActionBarStyler.setSubtitle(actionBar, null);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(act, R.color.black_1));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple_white);
            final var hseparator = act.findViewById(R.id.actionbar_hseparator);
            // The separator is optional in the host layout and is recoloured only when present.
            if (hseparator != null) {
                hseparator.setBackgroundColor(ContextCompat.getColor(act, R.color.white_1));
            }
            ActionBarStyler.setTitleColor(actionBar, R.color.white_1);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Sets both arguments before returning, so the fragment must be created here rather than
         * through the bare constructor.
         */
        public final FullscreenImageFragment newInstance(String urlKey, String title) {
            final FullscreenImageFragment f = new FullscreenImageFragment();
            f.setUrlKey(urlKey);
            f.setTitle(title);
            return f;
        }
    }
}

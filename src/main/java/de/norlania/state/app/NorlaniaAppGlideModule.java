/*
 * Glide module that adds loading of Firebase Storage references as streams and puts a decoder in
 * front for turning streams into bitmaps, given the core's Firebase keys. It reads those keys from
 * the core when Glide registers components, so a core must exist by then.
 */
package de.norlania.state.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import de.norlania.f3.models.cupboard.FirebaseKey;

import app.crypt.EncryptedStreamBitmapDecoder;

import java.io.InputStream;

public final class NorlaniaAppGlideModule extends AppGlideModule {

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		super.registerComponents(context, glide, registry);

		// getCore throws IllegalStateException when no core has been created, which aborts this
		// registration.
		LongSparseArray<FirebaseKey> keys = NorlaniaApp.getInstance().getCore().getMessageFactory().getFirebaseKeys();
		registry
			.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory())
			.prepend(InputStream.class, Bitmap.class, new EncryptedStreamBitmapDecoder(context, keys));
	}
}

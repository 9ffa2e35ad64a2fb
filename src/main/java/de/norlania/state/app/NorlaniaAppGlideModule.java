package de.norlania.state.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.bumptech.glide.q.a;
import com.google.firebase.storage.a0;

import de.norlania.f3.models.cupboard.FirebaseKey;

import app.crypt.EncryptedStreamBitmapDecoder;

import java.io.InputStream;

/**
 * Builds the image decoder with all keys read once at Glide registration. getCore throws if no
 * core exists by then.
 */
public final class NorlaniaAppGlideModule extends a {

	@Override
	public void a(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.j_2 registry) {
		super.a(context, glide, registry);

		LongSparseArray<FirebaseKey> keys = NorlaniaApp.getInstance().getCore().accessStorage().holeAlleFirebaseKeys();
		registry
			.d(a0.class, InputStream.class, new d.a.a.a.a.c_2.a())
			.o(InputStream.class, Bitmap.class, new EncryptedStreamBitmapDecoder(context, keys));
	}
}

/*
 * Glide image decoder for encrypted image streams. decode reads the whole stream, turns it into
 * plain bytes through CryptoHelper's bytes factory using the key map and the name "image", and
 * hands those bytes to a standard StreamBitmapDecoder. That inner decoder is built lazily on first
 * use from the Glide singleton and the context's display metrics, then reused for every later
 * image.
 */
package app.crypt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import de.norlania.f3.models.cupboard.FirebaseKey;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EncryptedStreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap>
{
	/**
	 * Kotlin lazy uses synchronized mode by default, so decode and handles calls on different
	 * threads still build a single decoder.
	 */
	private final Lazy<StreamBitmapDecoder> decoderLazy;
	private final Context context;
	/**
	 * Keys by long id, passed unchanged to the bytes factory on every decode.
	 */
	private final LongSparseArray<FirebaseKey> firebaseKeys;

	public EncryptedStreamBitmapDecoder(Context context, LongSparseArray<FirebaseKey> firebaseKeys)
	{
		super();
		this.context = context;
		this.firebaseKeys = firebaseKeys;
		this.decoderLazy = LazyKt.lazy(new Function0<StreamBitmapDecoder>()
		{
			@Override
			public final StreamBitmapDecoder invoke()
			{
				return EncryptedStreamBitmapDecoder.createDecoder(EncryptedStreamBitmapDecoder.this);
			}
		});
	}

	private final StreamBitmapDecoder getDecoder()
	{
		return this.decoderLazy.getValue();
	}

	private final StreamBitmapDecoder buildDecoder()
	{
		final Glide glide = Glide.get(this.context);
		final ArrayPool byteArrayPool = glide.getArrayPool();
		// The Downsampler reads images with the header parsers registered in Glide and sizes them
		// for the screen, reusing Glide's bitmap and array pools.
		final Downsampler downsampler = new Downsampler(glide.getRegistry().getImageHeaderParsers(), this.context.getResources().getDisplayMetrics(), glide.getBitmapPool(), glide.getArrayPool());
		return new StreamBitmapDecoder(downsampler, byteArrayPool);
	}

	@Override
	public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException
	{
		// The encrypted payload is read fully into memory and decoded into a second array, so both
		// copies are held until the bitmap decode starts.
		final byte[] bytes = CryptoHelper.readAll(source);
		final byte[] decodedData = new CryptoHelper().createBytesFactory().decode(this.firebaseKeys, bytes, "image");
		final ByteArrayInputStream decrypted = new ByteArrayInputStream(decodedData);
		return this.getDecoder().decode(decrypted, width, height, options);
	}

	@Override
	public boolean handles(InputStream source, Options options)
	{
		// Delegates on the stream as given, before any decoding. The first call also triggers the
		// lazy build.
		return this.getDecoder().handles(source, options);
	}

	/**
	 * Static bridge the lazy initializer calls to reach the private buildDecoder.
	 */
	public static final StreamBitmapDecoder createDecoder(EncryptedStreamBitmapDecoder decoder)
	{
		return decoder.buildDecoder();
	}
}

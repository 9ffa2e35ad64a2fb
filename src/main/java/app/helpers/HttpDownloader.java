/*
 * Reads a URL's whole body into memory with one-minute connect and read timeouts. It holds a
 * partial wake lock while the download runs. Bodies larger than the configured maximum are
 * rejected by HttpException, first by the declared Content-Length and then by a running byte
 * count.
 */
package app.helpers;

import android.os.PowerManager;

import app.http.HttpConfig;
import app.http.HttpException;
import app.log.Logger;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class HttpDownloader {
	public static ByteArrayOutputStream download(final String url) throws IOException {
		final int httpTimeoutInMs = (int) TimeUnit.MINUTES.toMillis(1);
		final int maximumDownloadSize = Config.getIntValue(HttpConfig.maximumDownloadSize);

		Logger.getLogger().verbose(4, "AndroidHTTPHelper.retrieveUrl", url);

		final PowerManager powerManager = NorlaniaApp.getInstance().getPowerManager();
		final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "acme:AndroidHTTPHelper.retrieveUrl");
		// The lock expires by itself after 65000 ms, which is 5 s past the HTTP timeout.
		wakeLock.acquire(httpTimeoutInMs + TimeUnit.SECONDS.toMillis(5));
		try {
			final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(httpTimeoutInMs);
			urlConnection.setReadTimeout(httpTimeoutInMs);
			final InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			try {
				final int contentLength = urlConnection.getContentLength();
				// -1 means the server sent no length; then only the running check below applies.
				if (contentLength != -1 && contentLength > maximumDownloadSize) {
					throw new HttpException("AndroidHTTPHelper.retrieveUrl Document byte size (" + contentLength
							+ ") is expected to exceed maximum size "
							+ maximumDownloadSize + " set in MAX_DOWNLOAD_SIZE");
				}

				final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
				byte[] buf = new byte[1024 * 100];
				int readBytes;
				while ((readBytes = in.read(buf)) > 0) {
					// The long cast keeps the sum from overflowing int near Integer.MAX_VALUE.
					if ((long) dataBuffer.size() + readBytes > maximumDownloadSize) {
						throw new HttpException("AndroidHTTPHelper.retrieveUrl Document byte size exceeds maximum size "
								+ maximumDownloadSize + " set in MAX_DOWNLOAD_SIZE");
					}
					dataBuffer.write(buf, 0, readBytes);
				}

				return dataBuffer;
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
				urlConnection.disconnect();
			}
		} finally {
			// The timed lock may already have expired, and releasing a lock that isn't held
			// throws.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}

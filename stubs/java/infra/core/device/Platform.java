// Stand-in for infra.core.device.Platform, a platform layer that DefaultNorlaniaCommunicator imports and
// that is neither in the tree nor served: the default charset, no request delay, and clearing the HTTP cache.
package infra.core.device;

import android.net.http.HttpResponseCache;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Stand-in for the platform layer that DefaultNorlaniaCommunicator reads: the device's text
 * encoding, the pause the device needs before each request, and the platform's HTTP cache.
 */
public final class Platform {

    public static final class Device {
        /** The device's default encoding (UTF-8 on Android). */
        public String getEncoding() {
            return Charset.defaultCharset().name();
        }

        /** Milliseconds to wait before a request; Android devices need no pause. */
        public long getRequestDelay() {
            return 0L;
        }
    }

    public static final class Cache {
        /** Empties the HTTP response cache, if one is installed. */
        public void clear() {
            HttpResponseCache installed = HttpResponseCache.getInstalled();
            if (installed != null) {
                try {
                    installed.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final Device DEVICE = new Device();
    private static final Cache CACHE = new Cache();

    private Platform() {
    }

    public static Device device() {
        return DEVICE;
    }

    public static Cache cache() {
        return CACHE;
    }
}

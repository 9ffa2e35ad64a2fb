/*
 * Supplies the connection-opening part of NetworkInfo2 by handing each URL to JavaHttpConnection,
 * leaving the remaining methods to subclasses.
 */
package netinfo;

import java.io.IOException;

import net.elvenia.Connection;
import net.elvenia.NetworkInfo2;

/**
 * Network adapter opening connections via HttpURLConnection.
 *
 */
public abstract class BaseNetworkAdapter implements NetworkInfo2 {

	@Override
	public Connection openConnection(String url) throws IOException {
        return new JavaHttpConnection(url);
	}
}

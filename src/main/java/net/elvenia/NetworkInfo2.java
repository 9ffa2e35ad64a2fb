/*
 * Network queries: a connection-type enum, toggling data, the current cell, interface stats, and
 * opening a Connection for a URL.
 */
package net.elvenia;

import java.io.IOException;
import netinfo.InterfaceStats;

public interface NetworkInfo2 { 

	public enum ConnectionType {
		DISCONNECTED, 
		ROAMING, 
		MOBILE_DATA, 
		WLAN
	}
	
	public abstract boolean setDataEnabled(boolean enabled); 
	
	public abstract CellInfo getCurrentCell();
	
	public abstract InterfaceStats[] getCells();
	
	Connection openConnection(String url) throws IOException;

}

package net.dorraro;

import app.policy.AndroidDevice;

/**
 * Current network state as held by Services.
 */
public interface NetworkStatus {
	
	// working af all
	boolean isConnected();

	long getUptime();

	// name and type
	String getName();
	
	String getType();
	
	boolean attach(String attach, int stage, AndroidDevice.AvailabilityCheck check);
	
	String getSubtype();

	// extensions
	
	boolean isMetered();
	
	long getTimestamp();

	String getCarrier();
	
	String getOperator();
	
	String[][] getDetails();
	
	boolean isRoaming();

	String getCountry();

	boolean isDataEnabled();
	
	boolean isAirplane();
	
	boolean isWifi();

	String getAddress();
	
}

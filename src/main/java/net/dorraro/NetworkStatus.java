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

	/** Inactivity timeout in ms that applies while no duty is running. */
	long getTimeout();
	

	// The app's "now": every name below is the clock of getUptime() (wall clock plus timeshift).

	default long currentTimeMillis() { return getUptime(); }

	default long currentMillis() { return getUptime(); }

	default long currentTime() { return getUptime(); }

	default long getCurrentMillis() { return getUptime(); }

	default long getCurrentTime() { return getUptime(); }

	default long getCurrentTimeMillis() { return getUptime(); }

	default long getTime() { return getUptime(); }

	default long getTimeMillis() { return getUptime(); }

	default long now() { return getUptime(); }

	default long getValue() { return getUptime(); }

	default java.util.TimeZone getTimeZone() { return java.util.TimeZone.getDefault(); }

	default String getModel() { return android.os.Build.MODEL; }
}

package netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Delivers the information about the current state of the radio.
 * 
 * 
 */
public final class RadioDataProvider extends android.telephony.PhoneStateListener {

    private final TelephonyManager telephonyManager;

    private final ConnectivityManager connectivityManager;

    /** Current signal strength. Set by listener and read on request. */
    private int signalStrength = -1;

    /** Current operator service state. Set by listener and read on request. */
    private ServiceState serviceState = null;

    /**
     * Both fields keep their defaults, -1 and null, until the first listener callbacks arrive.
     */
    public RadioDataProvider(Context ctx) {
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Missing system services fail here with a NullPointerException. Later code uses both
        // managers without null checks.
        if (telephonyManager == null) {
            // Should not happen
        	Logger.getLogger().warn(4, "AndroidRadioDataProvider.AndroidRadioDataProvider()",
                    "Could not get tepephony manager.");
            throw new NullPointerException("AndroidRadioDataProvider: telephonyManager is null.");
        }
        if (connectivityManager == null) {
            // Should not happen
        	Logger.getLogger().warn(4, "AndroidRadioDataProvider.AndroidRadioDataProvider()",
                    "Could not get connectivity manager.");
            throw new NullPointerException("AndroidRadioDataProvider: connectivityManager is null.");
        }

        // Registration makes the callbacks below update the fields that getRadioInfo reads.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Get a current snapshot of a {@link RadioInfo} instance.
     * 
     * @return A {@link RadioInfo} data object.
     */
    public RadioInfo getRadioInfo() {
        // Passes the latest callback values. Before any callback the signal is -1 and the service
        // state is null.
        return RadioInfo.create(telephonyManager, connectivityManager, signalStrength, serviceState);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Only the GSM value is kept, an ASU value from 0 to 31, or 99 when unknown.
        this.signalStrength = signalStrength.getGsmSignalStrength();
    }

    /**
     * Data class for collecting information about the
     * internet connection via the radio interface.
     * 
     */
    public final static class RadioInfo {

        public String signalStrength = "";

        public String mobileCountryCode = "";

        public String mobileNetworkCode = "";

        public String simCountryCode = "";

        public String simNetworkCode = "";

        

        /** Registration status of the radio. */
        public String registrationStatus = "Unknown";

        /**
         * Subytype of the connected network. See TelephonyManager.NETWORK_TYPE_* for possible values.
         */
        public String networkSubtype = null;

        public String operatorName;

        /**
         * Stays true while no service state is known.
         */
        public boolean registered = true;

        public boolean wifi = false;

        public boolean roaming = false;
        
        public String connectionType = "UNKNOWN";

        private RadioInfo() {
        }

        /**
         * Creates a new {@link RadioInfo} instance.
         * 
         * @param telephonyManager
         *            source for telephony related data, must not be
         *            <code>null</code>
         * @param connectivityManager
         *            source for network connectivity related data, must not be
         *            <code>null</code>
         * @param signalStrength
         *            last known signal strength
         * @param serviceState
         *            the last service/registration state information
         * @return an object containing all the relevant data about the mobile
         *         data connectivity
         */
        public static RadioInfo create(TelephonyManager telephonyManager,
                ConnectivityManager connectivityManager,
                int signalStrength, ServiceState serviceState) {
            RadioInfo rInfo = new RadioInfo();
            // -1 becomes "-1" when no signal callback has arrived yet.
            rInfo.signalStrength = Integer.toString(signalStrength);
            // SIM codes go to the sim fields. The service state below fills the separate mobile
            // fields.
            rInfo.setMobileCodes(telephonyManager.getSimOperator(), true);

            if (serviceState != null) {
                switch (serviceState.getState()) {
                case ServiceState.STATE_EMERGENCY_ONLY:
                    rInfo.registrationStatus = "Forbidden";
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    rInfo.registrationStatus = "No Network";
                    break;
                case ServiceState.STATE_IN_SERVICE:
                    // In service, roaming gives "Available" and the home network gives "Home
                    // PLMN".
                    rInfo.registrationStatus = telephonyManager.isNetworkRoaming() ? "Available" : "Home PLMN";
                    break;
                case ServiceState.STATE_POWER_OFF:
                    rInfo.registrationStatus = "No Network";
                    break;
                default:
                    rInfo.registrationStatus = "No Network";
                    break;
                }

                rInfo.operatorName = serviceState.getOperatorAlphaLong();
                rInfo.setMobileCodes(serviceState.getOperatorNumeric(), false);
                // Registered means in service and not roaming per the service state. The roaming
                // field below comes from the active NetworkInfo, so the two can differ.
                rInfo.registered = serviceState.getState() == ServiceState.STATE_IN_SERVICE
                        && !serviceState.getRoaming();
            }

    		/*
    		 * get actual radio network subtype: look up the name of the
    		 * TelephonyManager.NETWORK_TYPE_* constant matching getNetworkType()
    		 */

    		int subtype = -1;    		
    		// Maps the numeric type to the name of the matching public static final NETWORK_TYPE_
    		// constant, e.g. 13 gives "LTE" and 0 gives "UNKNOWN". The first match in field order
    		// wins.
    		try {
				subtype = telephonyManager.getNetworkType(); 
				for (Field f : TelephonyManager.class.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())
				            && Modifier.isFinal(f.getModifiers())) {
						try {		
							if (f.getName().startsWith("NETWORK_TYPE_")) {
								// the type found by TelephonyManager.getNetworkType is the same type
								// as that decleared encoded in the field of given name.
								if (subtype == f.getLong(null)) {
									rInfo.networkSubtype = f.getName().replace("NETWORK_TYPE_", "");
									break;
								}
							}
						} catch (IllegalAccessException | IllegalArgumentException | NullPointerException | ExceptionInInitializerError e) {
							// if any of the getters fails we only care about the additional detail of the network
							// type, ignore failure and keep it null
							Logger.getLogger().info(4, "AndroidRadioDataProvider.getInstance",
						            "Unable to parse network types by reflection: " + e);
							e.printStackTrace();

						}

					}
				}
			} catch (SecurityException e) {
				// if any of the getters fails we only care about the additional detail of the network
	            // type, ignore failure and keep it null
	            Logger.getLogger().info(4, "AndroidRadioDataProvider.getInstance",
	            		"Unable to parse network types by reflection: " + e);
			}
    		
    		Logger.getLogger().verbose(3, "getRadioData",
						"network: " + connectivityManager.getActiveNetworkInfo());
    		// This is the active network of any type. When it is null, wifi and roaming stay false
    		// and connectionType stays "UNKNOWN".
    		android.net.NetworkInfo wifiInfo = connectivityManager.getActiveNetworkInfo();
    		if (wifiInfo != null) {
    			rInfo.wifi = (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI);
    			// Only fills the subtype when reflection found none and the active network is
    			// mobile.
    			if (rInfo.networkSubtype == null && wifiInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
    				rInfo.networkSubtype = wifiInfo.getSubtypeName();
    			}
    			rInfo.roaming = wifiInfo.isRoaming();
    			// connectionType stays "UNKNOWN" unless the network is connected or connecting and
    			// is Wi-Fi or mobile.
    			if(wifiInfo.isConnectedOrConnecting()) {
	        		if(wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        			rInfo.connectionType = "WIFI";
	        		} else if(wifiInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	        			rInfo.connectionType = "CELLULAR"; // Keyword for both 2G, 3G, 4G
	        		}
    			}
    		} 

    		
            return rInfo;
        }

        /**
         * Break an operator numeric string into its MNC/MCC parts, and store
         * them in the current destination object.
         * 
         * @param mcc_mnc
         *            the operator numeric string, should be at least 3 characters
         *            long.
         * @param isSimData
         *            <code>true</code> if the string contains sim data,
         *            otherwise it is interpreted as operator data.
         */
        private void setMobileCodes(String mcc_mnc, boolean isSimData) {
            // Null or empty input leaves the fields at "". The first three characters are the
            // country code and the rest is the network code, e.g. "12345" gives "123" and "45".
            // Input shorter than three characters throws, which is only logged.
            if (mcc_mnc != null && mcc_mnc.length() > 0) {
                try {
                    String mcc = mcc_mnc.substring(0, 3);
                    String mnc = mcc_mnc.substring(3);
                    if (isSimData) {
                        simCountryCode = mcc;
                        simNetworkCode = mnc;
                    } else {
                        mobileCountryCode = mcc;
                        mobileNetworkCode = mnc;
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger.getLogger().verbose(4, "AndroidRadioDataProvider.setMobileCodes()",
                            "Invalid operator numeric data: " + e);
                } catch (NumberFormatException e) {
                	Logger.getLogger().verbose(4, "AndroidRadioDataProvider.setMobileCodes()",
                            "Operator numeric format error: " + e);
                }
            }
        }
    }

}

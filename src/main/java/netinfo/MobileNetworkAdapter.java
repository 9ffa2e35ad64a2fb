package netinfo;

import netinfo.RadioDataProvider.RadioInfo;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.log.Logger;

import net.elvenia.CellInfo;

/**
 * Network adapter backed by the radio and connectivity state of the device.
 * 
 *
 */
public class MobileNetworkAdapter extends BaseNetworkAdapter {

    /** Network type of the connected radio. */
	public enum RadioNetworkType {
		UNKNOWN, EDGE, H, LTE, NEW_RADIO;
	}

	/** Data provider for registration status and signal strength data. */
	private final RadioDataProvider radioProvider;
	
    public MobileNetworkAdapter(Context ctx) {
		this.radioProvider = new RadioDataProvider(ctx);
	}

	/** Returns the network type of the radio at a certain {@link Context}. */
	public static RadioNetworkType getRadioNetworkType(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Any type not listed here, including newer constants, maps to UNKNOWN.
		try {
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return RadioNetworkType.EDGE;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return RadioNetworkType.UNKNOWN;
	
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return RadioNetworkType.H;
	
			case TelephonyManager.NETWORK_TYPE_LTE:
			// IWLAN is reported as LTE.
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return RadioNetworkType.LTE;
	
			case TelephonyManager.NETWORK_TYPE_NR:
				return RadioNetworkType.NEW_RADIO;
			default:
				return RadioNetworkType.UNKNOWN;
			}
		} catch (SecurityException e) {
			// getNetworkType may throw a SecurityException
			return RadioNetworkType.UNKNOWN;
		}
	}
	

	/**
	 * Returns per-interface byte counters from /proc, not radio cells. From API level 29 on the
	 * array is always empty.
	 */
	@Override
	public InterfaceStats[] getCells() {
	    return InterfaceStatsReader.readInterfaceStats();
	}

    /**
     * Get the current Radio Network Information.
     */
	@Override
	public CellInfo getCurrentCell() {
		// A fresh RadioInfo snapshot is built on each call, so this and getConnectionType may see
		// different states.
		RadioInfo radioInfo = radioProvider.getRadioInfo();
		
		return new CellInfo(radioInfo.registrationStatus, radioInfo.networkSubtype, radioInfo.signalStrength
				,radioInfo.simNetworkCode, radioInfo.mobileNetworkCode
				,radioInfo.simCountryCode, radioInfo.mobileCountryCode, radioInfo.connectionType);
	}

	/**
	 * @param nurImInland
	 *            Whether only domestic networks are accepted.
	 * @return Whether the service is reachable over the current connection
	 */
	@Override
	public boolean setDataEnabled(boolean nurImInland) {
		// Only the connection type decides the result. nurImInland matters only while roaming,
		// where true yields false.
		Logger.getLogger().debug(8, "AndroidHttpConnectionAdapter.isServiceAvailable",
				"nurImInland: " + nurImInland);
		ConnectionType ct = getConnectionType();
		switch (ct) {
		case WLAN:
			return true;
		case MOBILE_DATA:
			return true;
		case ROAMING:
			return !nurImInland;
		default:
		// Any other type falls through to false, the same as DISCONNECTED.
		case DISCONNECTED:
			return false;
		}
	}

	/**
	 * Order sets priority: Wi-Fi beats roaming, and roaming beats registration. A roaming device
	 * on Wi-Fi is WLAN. Before any service state arrives, registered is true, so this gives
	 * MOBILE_DATA.
	 */
	public ConnectionType getConnectionType() {
		RadioInfo ri = radioProvider.getRadioInfo();
		if (ri.wifi) {
			return ConnectionType.WLAN;
		}
		if (ri.roaming) {
			return ConnectionType.ROAMING;
		}
		if (ri.registered) {
			return ConnectionType.MOBILE_DATA;
		}
		return ConnectionType.DISCONNECTED;
	}

}

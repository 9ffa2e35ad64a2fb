/*
 * Describes one radio cell with string fields set once at construction, plus the shared UNKNOWN
 * value for when no cell is known. toString prints every field as KEY=value pairs, or just n/a for
 * UNKNOWN.
 */
package net.elvenia;

public class CellInfo {

	/**
	 * Only instance with unknown set to true; its fields are null apart from connection, which is
	 * "UNKNOWN".
	 */
	public static final CellInfo UNKNOWN = new CellInfo();
	
	private final boolean unknown;

	private final String networkName;
	
	private final String radioType;
	
	private final String signalLevel;
	
	private final String mnc; 
	
	private final String cmnc;

	public final String mobileCountryCode;
	
	public final String cmcc;

	public final String connection;

	private CellInfo() {
		this.unknown = true;
		this.networkName = null;
		this.radioType = null;
		this.signalLevel = null;
		this.mnc = null;
		this.cmnc = null;
		this.mobileCountryCode = null;
		this.cmcc = null;
		this.connection = "UNKNOWN";
	}
	
	public CellInfo(String name, String rat, String strength, String mnc, String cmnc, String mcc, String cmcc, String connection) {
		this.unknown = false;
		this.networkName = name;
		this.radioType = rat;
		this.signalLevel = strength;
		this.mnc = mnc;
		this.cmnc = cmnc;
		this.mobileCountryCode = mcc;
		this.cmcc = cmcc;
		this.connection = connection;
	}
	
	@Override
	public String toString() {
		// Decides by the flag, not by field values, so an instance from the public constructor
		// with all nulls prints NS=null, RAT=null and so on.
		if (this.unknown)
			return "n/a";
		return "NS=" + this.networkName + ", RAT=" + this.radioType + ", SL=" + this.signalLevel + ", MNC=" + this.mnc + ", CMNC=" + this.cmnc + ", MCC=" + this.mobileCountryCode + ", CMCC=" + this.cmcc + ", CON=" + this.connection;
	}
}

/*
 * Carries the outcome of a device registration. It holds a status code, a hint text, and, on
 * success, the care-service, server, database, name, country, IMEI, gnu, phone number and
 * Bluetooth values. Static factories build each outcome, and the matching ist* method tests
 * m_status against one private code. Failure factories fill every data field with "n/a" and pass
 * the hint through normalisiereNachricht. The ok factories set the hint to "n/a". Setters let the
 * no-argument constructor build an instance field by field.
 */
package de.norlania.f3.models.cupboard;

import java.io.Serializable;

public class GeraeteRegistrierung implements Serializable {

	private static final long serialVersionUID = -5603553735160138094L;
	
	/**
	 * The empty string stands for "no hint". hatHinweis compares against it.
	 */
	private static final String KEIN_HINWEIS = "";
	
	/**
	 * Status codes stored in m_status. Each factory sets one code and each ist* predicate tests
	 * one code.
	 */
	private static final int OK = 0;
	private static final int SCHON_REGISTRIERT = 1; 
	private static final int ECODE_UNBEKANNT = 2; 
	private static final int GCODE_UNBEKANNT = 3; 
	private static final int DOMÄNE_UNBEKANNT = 4;
	private static final int CODE_ABGELAUFEN = 5;
	private static final int NEUES_GERÄT = 6;
	private static final int SONSTIGER_FEHLER = -1;
	
	private int m_status;
	private String hinweis;
	
	private String pflegedienst;
	private String server;
	private String datenbank;
	private String name;
	private String land;
	
	private String imei;
	private String gnu;
	private String rufnummer;
	
	private String m_bluetoothAdress;
	
	public GeraeteRegistrierung() {
		
	}
	
	private GeraeteRegistrierung(final int status, final String hinweis) {
		// Failure results carry "n/a" in every data field, including the Bluetooth address, and
		// keep only the status and hint.
		this(status, "n/a", "n/a", "n/a", "n/a", "n/a", "n/a", "n/a", "n/a", "n/a", hinweis);
	}

	private GeraeteRegistrierung(final int status, final String pflegedienst, final String server, final String datenbank, final String name, final String land, final String imei, final String gnu, final String rufnummer, final String bt, final String hinweis) {
		m_status = status;
		this.hinweis = hinweis;
		
		this.pflegedienst = pflegedienst;
		this.server = server;
		this.datenbank = datenbank;
		this.name = name;
		this.land = land;
		
		this.imei = imei;
		this.gnu = gnu;
		this.rufnummer = rufnummer;
		
		m_bluetoothAdress = bt;
	}

	public static GeraeteRegistrierung codeAbgelaufen(final String hinweis) {
		return new GeraeteRegistrierung(CODE_ABGELAUFEN, normalisiereNachricht(hinweis));
	}

	public static GeraeteRegistrierung domäneUnbekannt(final String hinweis) {
		return new GeraeteRegistrierung(DOMÄNE_UNBEKANNT, normalisiereNachricht(hinweis));
	}

	public static GeraeteRegistrierung eCodeUnbekannt(final String hinweis) {
		return new GeraeteRegistrierung(ECODE_UNBEKANNT, normalisiereNachricht(hinweis));
	}

	public static GeraeteRegistrierung gCodeUnbekannt(final String hinweis) {
		return new GeraeteRegistrierung(GCODE_UNBEKANNT, normalisiereNachricht(hinweis));
	}
	
	public static GeraeteRegistrierung neuesGerät() {
		return new GeraeteRegistrierung(NEUES_GERÄT, KEIN_HINWEIS);
	}
	
	/**
	 * Maps null and "" to KEIN_HINWEIS and returns any other text unchanged.
	 */
	private static String normalisiereNachricht(final String hinweis) {
		if (hinweis == null || KEIN_HINWEIS.equals(hinweis)) {
			return KEIN_HINWEIS;
		}
		
		return hinweis;
	}

	public static GeraeteRegistrierung ok(final String pflegedienst, final String server, final String datenbank, final String name, final String land, final String imei, final String gnu, final String rufnummer) {
		// This variant sets the Bluetooth address to "". Both ok variants set the hint to "n/a",
		// so hatHinweis returns true for ok results.
		return new GeraeteRegistrierung(OK, pflegedienst, server, datenbank, name, land, imei, gnu, rufnummer, "", "n/a");
	}
	
	public static GeraeteRegistrierung ok(final String pflegedienst, final String server, final String datenbank, final String name, final String land, final String imei, final String gnu, final String rufnummer, final String bt) {
		return new GeraeteRegistrierung(OK, pflegedienst, server, datenbank, name, land, imei, gnu, rufnummer, bt, "n/a");
	}

	public static GeraeteRegistrierung schonRegistriert(final String hinweis) {
		return new GeraeteRegistrierung(SCHON_REGISTRIERT, normalisiereNachricht(hinweis));
	}
	
	public static GeraeteRegistrierung unbekannterFehler(final String hinweis) {
		return new GeraeteRegistrierung(SONSTIGER_FEHLER, normalisiereNachricht(hinweis));
	}

	@Override
	public boolean equals(Object o) {
		// Only name, imei, gnu and Bluetooth address are compared, not status or hint. The other
		// object's four fields must be non-null, because equals is called on them.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		
		final GeraeteRegistrierung q = (GeraeteRegistrierung) o;
		
		return q.name.equals(name) && 
				q.imei.equals(imei) && 
				q.gnu.equals(gnu) &&
				q.m_bluetoothAdress.equals(m_bluetoothAdress);
	}

	public String getBluetoothAdress() {
		return m_bluetoothAdress;
	}

	public String getDatenbank() {
		return datenbank;
	}

	public String getGnu() {
		return gnu;
	}

	public String getHinweis() {
		return hinweis;
	}

	public String getImei() {
		return imei;
	}

	public String getLand() {
		return land;
	}

	public String getName() {
		return name;
	}

	public String getPflegedienst() {
		return pflegedienst;
	}

	public String getRufnummer() {
		return rufnummer;
	}

	public String getServer() {
		return server;
	}

	public int getStatus() {
		return m_status;
	}

	@Override
	public int hashCode() {
		// Always throws, so an instance placed in a hash-based collection fails at the first
		// hashCode call.
		throw new RuntimeException("hashCode not implemented");
	}

	/**
	 * Only an exact "" means no hint. A null hint, which the no-argument constructor leaves in
	 * place, counts as having one.
	 */
	public boolean hatHinweis() {
		return !KEIN_HINWEIS.equals(hinweis);
	}
	
	public String hinweis() {
		return hinweis;
	}
	
	public boolean istCodeAbgelaufen() {
		return m_status == CODE_ABGELAUFEN;
	}

	public boolean istDomäneUnbekannt() {
		return m_status == DOMÄNE_UNBEKANNT;
	}

	public boolean istECodeUnbekannt() {
		return m_status == ECODE_UNBEKANNT;
	}

	public boolean istGCodeUnbekannt() {
		return m_status == GCODE_UNBEKANNT;
	}

	public boolean istRegistrierungNeuesGerät() {
		return m_status == NEUES_GERÄT;
	}
	
	public boolean istRegistrierungOk() {
		return m_status == OK;
	}

	public boolean istSchonRegistriert() {
		return m_status == SCHON_REGISTRIERT;
	}

	public boolean istSonstigerFehler() {
		return m_status == SONSTIGER_FEHLER;
	}

	public void setBluetoothAdress(String bluetoothAdress) {
		m_bluetoothAdress = bluetoothAdress;
	}

	public void setDatenbank(String datenbank) {
		this.datenbank = datenbank;
	}

	public void setGnu(String gnu) {
		this.gnu = gnu;
	}

	public void setHinweis(String hinweis) {
		this.hinweis = hinweis;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLand(String land) {
		this.land = land;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPflegedienst(String pflegedienst) {
		this.pflegedienst = pflegedienst;
	}

	public void setRufnummer(String rufnummer) {
		this.rufnummer = rufnummer;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Any int is accepted. A value outside the defined codes makes every ist* predicate return
	 * false.
	 */
	public void setStatus(int status) {
		m_status = status;
	}

	@Override
	public String toString() {
		// Status and hint are left out of this text.
		return "[GeraeteRegistrierung: {pflegedienst}" + pflegedienst + ", {server}" + server + ", {datenbank}" + datenbank + ", {name}" +name + ", {land}" + land + ", {imei}" + imei + ", {gnu}" + gnu + ", {rufnummer}" + rufnummer + ", {btaddr}" + m_bluetoothAdress + "]";
	}
}

/*
 * Holds the storefront data for one app: a string id, a name, an icon, a mobilschalter string, a
 * description, slogans, vorteile, key visuals and tutorials. The nested list classes give the
 * lists concrete named types. ImgVidRessource pairs an image URI with an optional video URI.
 * Values are set once through the full constructor. After that the object only exposes getters and
 * a fixed-format toString.
 */
package de.norlania.f3.models.cupboard;

import app.util.Assertions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CandyShopApp extends BaseFieldsIdTimestamp {

	/**
	 * A concrete, non-generic ArrayList subtype with its own serialVersionUID, so the field type
	 * names the element type directly.
	 */
	public static class StringList extends ArrayList<String> {
		private static final long serialVersionUID = -4805923188261467023L;
	}
	
	public static class ImgVidRessourceList extends ArrayList<ImgVidRessource> {
		private static final long serialVersionUID = -7632661869250570250L;
	}
	
	/**
	 * An immutable pair of URIs. The one-argument constructor leaves vidUri null, so callers must
	 * null-check vidUri before using it.
	 */
	public static class ImgVidRessource implements Serializable {
		private static final long serialVersionUID = 7034668013224872221L;
		
		public final String bildUri;
		public final String vidUri;
		
		public ImgVidRessource(String bildUri) {
			this.bildUri = bildUri;
			this.vidUri = null;
		}
		
		public ImgVidRessource(String bildUri, String vidUri) {
			this.bildUri = bildUri;
			this.vidUri = vidUri;
		}
	}
	
	private String m_appId;
	private String m_name;
	private ImgVidRessource m_iconUrl;
	private String m_mobilschalter;
	private String m_beschreibung;
	private StringList m_slogans;
	private StringList m_vorteile;
	private ImgVidRessourceList m_keyVisuals;
	private ImgVidRessourceList m_tutorials;

	public CandyShopApp() {
	}
	
	public CandyShopApp(String appId, String name, ImgVidRessource iconUrl, String mobilschalter, StringList slogans, String beschreibung, StringList vorteile, ImgVidRessourceList keyVisuals, ImgVidRessourceList tutorials) {
		m_appId = appId;
		m_name = name;
		m_iconUrl = iconUrl;
		m_mobilschalter = mobilschalter;
		m_beschreibung = beschreibung;
		
		// assertLessThan(size, 3) allows at most two entries: a list of 3 fails and a list of 2
		// passes. slogans and keyVisuals must be non-null because size() is called on them, while
		// vorteile and tutorials are stored unchecked.
		Assertions.assertLessThan(slogans.size(), 3, "Es darf höchstens zwei Slogans geben!");
		
		m_slogans = slogans;		
		m_vorteile = vorteile;

		Assertions.assertLessThan(keyVisuals.size(), 3, "Es darf höchstens zwei KeyVisuals geben!");
		m_keyVisuals = keyVisuals;
		
		m_tutorials = tutorials;
	}
	
	/**
	 * The returned string must match the field name m_appId exactly, so renaming the field means
	 * changing this string too.
	 */
	public static String fieldNameIstAppId() {
		return "m_appId";
	}
	
	public String appId() {
		return m_appId;
	}
	
	public String beschreibung() {
		return m_beschreibung;
	}
	
	public ImgVidRessource iconUrl() {
		return m_iconUrl;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so changes made by a caller alter this
	 * object's contents.
	 */
	public List<ImgVidRessource> keyVisuals() {
		return m_keyVisuals;
	}
	
	public String mobilschalter() {
		return m_mobilschalter;
	}
	
	public String name() {
		return m_name;
	}
	
	public List<String> slogans() {
		return m_slogans;
	}
	
	@Override
	public final String toString() {
		return "CandyShopApp{" +
				"m_appId='" + m_appId + '\'' +
				", m_name='" + m_name + '\'' +
				", m_iconUrl=" + m_iconUrl +
				", m_mobilschalter=" + m_mobilschalter +
				", m_slogans=" + m_slogans +
				", m_beschreibung='" + m_beschreibung + '\'' +
				", m_vorteile=" + m_vorteile +
				", m_keyVisuals=" + m_keyVisuals +
				", m_tutorials=" + m_tutorials +
				'}';
	}
	
	public List<ImgVidRessource> tutorials() {
		return m_tutorials;
	}

	public List<String> vorteile() {
		return m_vorteile;
	}
}

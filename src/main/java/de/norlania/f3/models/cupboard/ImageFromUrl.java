/*
 * Stores image bytes under a URL key together with a flag marking whether the image belongs to the
 * candy shop. The fieldName methods return the column names for the key and flag fields.
 */
package de.norlania.f3.models.cupboard;

public class ImageFromUrl extends BaseFieldsIdTimestamp {
	private String m_urlkey;
	private byte[] m_bilddaten;
	private boolean m_isCandyShop;
	
	public ImageFromUrl() {		
	}

	public ImageFromUrl(String urlkey, byte[] bilddaten, boolean isCandyShop) {
		super();
		m_urlkey = urlkey;
		m_bilddaten = bilddaten;
		m_isCandyShop = isCandyShop;
	}
	
	public static String fieldNameIsCandyShop() {
		return "m_isCandyShop";
	}
	
	public static String fieldNameIstUrlKey() {
		return "m_urlkey";
	}
	
	/**
	 * Returns the stored array itself, so changes by the caller alter this object's data.
	 */
	public byte[] bilddaten() {
		return m_bilddaten;
	}

	public String urlkey() {
		return m_urlkey;
	}
}

package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;
import com.google.gson.Gson;
import de.norlania.f3.models.cupboard.Kostentraeger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

public class Katalog extends Katalogeintrag implements Serializable {
	private static final long serialVersionUID = 324272060149709070L;

	/**
	 * The whole catalogue, entries included, is read back from one JSON string.
	 */
	public static final Parcelable.Creator<Katalog> CREATOR = new Parcelable.Creator<Katalog>() {
		public Katalog createFromParcel(Parcel parcel) {
			final String json = parcel.readString();
			return new Gson().fromJson(json, Katalog.class);
		}

		public Katalog[] newArray(int size) {
			return new Katalog[size];
		}
	};

	private Katalogeintrag[] einträge;

	/**
	 * Leerer Katalog ohne Beschreibung und Hinweis.
	 * 
	 * @param kurzbezeichner
	 *            kurz für die Anzeige
	 * @param id
	 *            Kennung des Katalogs
	 * @param bezeichnung
	 *            Bezeichnung des Katalogs
	 * @param sortierung
	 *            Sortierwert
	 */
	public Katalog(String kurzbezeichner, String id, String bezeichnung, //
			int sortierung) {
		// Starts with an empty array rather than null, so the lookups, istLeer and istSelbstzahler
		// work at once. beschreibung and hinweis stay null.
		this(kurzbezeichner, id, bezeichnung, sortierung, new Katalogeintrag[] {}, null, null);
	}

	/**
	 * Leerer Katalog mit Beschreibung und Hinweis.
	 * 
	 * @param kurzbezeichner
	 *            kurz für die Anzeige
	 * @param id
	 *            Kennung des Katalogs
	 * @param bezeichnung
	 *            Bezeichnung des Katalogs
	 * @param sortierung
	 *            Sortierwert
	 * @param beschreibung
	 *            Beschreibung
	 * @param hinweis
	 *            Hinweis
	 */
	public Katalog(String kurzbezeichner, String id, String bezeichnung, //
			int sortierung, String beschreibung, String hinweis) {
		this(kurzbezeichner, id, bezeichnung, sortierung, new Katalogeintrag[] {}, beschreibung, hinweis);
	}

	/**
	 * Katalog mit Einträgen.
	 * 
	 * @param kurzbezeichner
	 *            kurz für die Anzeige
	 * @param id
	 *            Kennung des Katalogs
	 * @param bezeichnung
	 *            Bezeichnung des Katalogs
	 * @param sortierung
	 *            Sortierwert
	 * @param einträge
	 *            die Ausprägungen
	 */
	public Katalog(String kurzbezeichner, String id, String bezeichnung, //
			int sortierung, Katalogeintrag[] einträge) {
		// The superclass takes id before kurzbezeichner, the reverse of this constructor's
		// parameter order. Keep the order when editing.
		super(id, kurzbezeichner, bezeichnung, sortierung, "", "", "");
		// The array is kept by reference. A null here makes eintrag, enthält, istLeer and
		// istSelbstzahler throw.
		this.einträge = einträge;
	}

	/**
	 * Katalog mit Einträgen, Beschreibung und Hinweis.
	 * 
	 * @param kurzbezeichner
	 *            kurz für die Anzeige
	 * @param id
	 *            Kennung des Katalogs
	 * @param bezeichnung
	 *            Bezeichnung des Katalogs
	 * @param sortierung
	 *            Sortierwert
	 * @param einträge
	 *            die Ausprägungen
	 * @param beschreibung
	 *            Beschreibung
	 * @param hinweis
	 *            Hinweis
	 */
	public Katalog(String kurzbezeichner, String id, String bezeichnung, //
			int sortierung, Katalogeintrag[] einträge, String beschreibung, //
			String hinweis) {
		// Same argument swap as above, plus no Kostentraeger and a false flag.
		super(id, kurzbezeichner, bezeichnung, sortierung, "", "", "", new Kostentraeger[] {}, beschreibung, hinweis, false);
		this.einträge = einträge;
	}

	public Katalogeintrag[] eintraege() {
		return this.einträge;
	}

	/**
	 * Finde einen Eintrag im Katalog.
	 * 
	 * @param id
	 *            Kennung des gesuchten Eintrags
	 * @exception NoSuchElementException
	 *                wenn der Katalog keinen Eintrag mit der id enthält
	 * 
	 */
	public Katalogeintrag eintrag(String id) {
		// Linear search in which the first match wins if ids repeat. A null id throws
		// NullPointerException rather than NoSuchElementException.
		for (int i = 0; i < einträge.length; i++) {
			if (id.equals(einträge[i].id)) {
				return einträge[i];
			}
		}
		throw new NoSuchElementException("Katalog.eintrag: Kein Katalogeintrag mit id=" + id);
	}

	/**
	 * Hängt Katalogeinträge an den Katalog an.
	 * 
	 * @param neue
	 *            hinzuzufügende Katalogeinträge
	 */
	public void einträgeHinzufügen(Katalogeintrag[] neue) {
		// Builds a new array with the old entries first. For example, 3 existing and 2 new give 5
		// entries, the new ones at positions 3 and 4. An array already returned by eintraege()
		// keeps the old content.
		Katalogeintrag[] um = new Katalogeintrag[einträge.length + neue.length];
		System.arraycopy(einträge, 0, um, 0, einträge.length);
		System.arraycopy(neue, 0, um, einträge.length, neue.length);
		einträge = um;
	}

	/**
	 * Prüft ob eine gegebene Id schon enthalten ist
	 */
	public boolean enthält(String eintragsId) {
		for (int i = 0; i < einträge.length; i++) {
			if (eintragsId.equals(einträge[i].id)) {
				return true;
			}
		}
		return false;
	}

	public boolean equals(Object o) {
		boolean gleich = false;
		// Subclass instances are accepted too. Only id, kurzbezeichner and the entries are
		// compared, the same fields that hashCode uses.
		if (o != null && Katalog.class.isAssignableFrom(o.getClass())) {
			Katalog k = (Katalog) o;
			gleich = //
			ValueUtils.equalsNullSafe(k.id, id) && //
					ValueUtils.equalsNullSafe(k.kurzbezeichner, kurzbezeichner) && //
					ValueUtils.arraysEqual(einträge, k.einträge);
		}
		return gleich;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 17;
		// Null fields contribute 0, which keeps hashCode consistent with the null-safe comparison
		// in equals.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((kurzbezeichner == null) ? 0 : kurzbezeichner.hashCode());
		result = prime * result + ((einträge == null) ? 0 : Arrays.hashCode(einträge));
		return result;
	}

	/**
	 * Ist irgendein Inhalt vorhanden?
	 */
	public boolean istLeer() {
		return einträge.length == 0;
	}

	/**
	 * Selbstzahler?
	 */
	@Override
	public boolean istSelbstzahler() {
		// True as soon as any entry is a self-payer. An empty catalogue gives false, and the
		// catalogue's own data is not consulted.
		for (Katalogeintrag eintrag : einträge) {
			if (eintrag.istSelbstzahler())
				return true;
		}
		return false;
	}

}

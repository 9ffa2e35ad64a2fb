package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Assertions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Beschreibt einen Vitalwert. Vitalwerte haben mehrere {@link VitalwertAttribut}e.
 *
 *
 */
public final class Vitalwert implements Parcelable, Serializable {

	/**
	 * Dummy Vitalwert für BMI-Daten.
	 */
	public static final Vitalwert BMI_DUMMY = new Vitalwert("BMI", new ArrayList<>(), -1, false, false);

	/**
	 * Creator, der für das Parcelable nötig ist.
	 */
	public static final Parcelable.Creator<Vitalwert> CREATOR =
			new Parcelable.Creator<Vitalwert>() {
				public Vitalwert createFromParcel(Parcel in) {
					return new Vitalwert(in);
				}

				public Vitalwert[] newArray(int size) {
					return new Vitalwert[size];
				}
			};

	private static final long serialVersionUID = -2331580249063457572L;

	/**
	 * Parcel-Konstruktor.
	 *
	 * @param source
	 *            die Parcel-Quelle
	 */
	Vitalwert(final Parcel source) {
		// Reads in writeToParcel's order: name, options, position, then the two flags written as 1
		// or 0.
		name = source.readString();
		optionen = source.createTypedArrayList(VitalwertAttribut.CREATOR);
		position = source.readInt();
		mehrfachErfassungErlaubt = source.readInt() == 1 ? true : false;
		freitextErlaubt = source.readInt() == 1;
	}

	public Vitalwert(final String name, final List<VitalwertAttribut> optionen, int position, boolean mehrfach, boolean freitext) {
		this.name = name;
		// The list is kept by reference, so later changes by the caller show up here.
		this.optionen = optionen;
		this.position = position;
		mehrfachErfassungErlaubt = mehrfach;
		freitextErlaubt = freitext;
	}

	public Vitalwert(final String name, final VitalwertAttribut[] optionen, int position, boolean mehrfach, boolean freitext) {
		this.name = name;
		 // Arrays.asList gives a fixed-size view backed by the array. add throws, and writes to
		 // the array show through.
		 this.optionen = Arrays.asList(optionen);
		this.position = position;
		mehrfachErfassungErlaubt = mehrfach;
		freitextErlaubt = freitext;
	}

	/**
	 * Private Konstruktion fuer {@link #from(Iterable)}.
	 *
	 * @param vas
	 *            alle VitalwertAttribut Instanzen, die zu diesem Vitalwert gehören
	 */
	private Vitalwert(final List<VitalwertAttribut> vas) {
		// Name, position and both flags come from the first attribute, so all attributes are taken
		// to share them. An empty list throws on get(0).
		this(vas.get(0).vitalwert(), vas, vas.get(0).vitalwertPosition(), vas.get(0).mehrfachmessungErlaubt(),
				vas.get(0).freitextErlaubt());
	}

	/**
	 * Sammelt alle Optionen der Vitalwerte.
	 *
	 * @param vitalwerte
	 *            ein Iterable-Objekt
	 * @return alle VitalwertAttribut-Instanzen aus dem Objekt
	 */

	public static List<VitalwertAttribut> attributes(final Iterable<Vitalwert> vitalwerte) {
		// Flattens the options in iteration order and keeps duplicates.
		final List<VitalwertAttribut> result = new ArrayList<>();
		for (Vitalwert vitalwert : vitalwerte)
			result.addAll(vitalwert.optionen);
		return result;
	}

	/**
	 * Fasst die Attribute nach ihrem Vitalwert zu Vitalwerten zusammen.
	 *
	 * @param content
	 *            Die Vitalwertattribute
	 * @return eine Liste der Vitalwerte in der Reihenfolge ihres ersten Auftretens
	 */
	public static List<Vitalwert> from(final Iterable<VitalwertAttribut> content) {
		// LinkedHashMap keeps first-appearance order. Attributes for A, B, A give [A with 2
		// attributes, B with 1].
		final Map<String, List<VitalwertAttribut>> vitalwerte = new LinkedHashMap<String, List<VitalwertAttribut>>();
		for (final VitalwertAttribut v : content) {
			final List<VitalwertAttribut> alle;
			if (vitalwerte.containsKey(v.vitalwert()))
				alle = vitalwerte.get(v.vitalwert());
			else {
				alle = new ArrayList<>();
				vitalwerte.put(v.vitalwert(), alle);
			}
			if (alle != null)
				alle.add(v);
		}
		final List<Vitalwert> result = new ArrayList<>();
		for (final Map.Entry<String, List<VitalwertAttribut>> entry : vitalwerte.entrySet()) {
			final List<VitalwertAttribut> values = entry.getValue();
			// Each list gets its first element when it is created, so this always holds here.
			Assertions.assertGreaterThan(
					values.size(),
					0,
					"Vitalwerte m\u00fcssen mindestens ein Vitalwertattribut haben.");
			result.add(new Vitalwert(values));
		}
		// Empty input gives an empty list.
		return result;
	}

	/**
	 * Variante fuer ein Array von Attributen.
	 * @param vas
	 *     Das Array von Vitalwertattributen
	 * @return
	 *      Die entsprechende Liste von Vitalwerten
	 */
	public static List<Vitalwert> from(final VitalwertAttribut[] vas) { return from(Arrays.asList(vas)); }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (Vitalwert.class != obj.getClass())
			return false;
		final Vitalwert other = (Vitalwert) obj;
		// name and optionen must be non-null.
		return name.equals(other.name)
				&& optionen.equals(other.optionen)
				&& position == other.position
				&& mehrfachErfassungErlaubt == other.mehrfachErfassungErlaubt
				&& freitextErlaubt == other.freitextErlaubt;
	}

	@Override
	public int hashCode() {
		// Uses only name and options. Equal objects share both, so this stays consistent with
		// equals.
		return 31 * name.hashCode() + optionen.hashCode();
	}

	@Override
	public String toString() {
		return "(Vitalwert: " + name + ")";
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(name);
		dest.writeTypedList(optionen);
		dest.writeInt(position);
		dest.writeInt(mehrfachErfassungErlaubt ? 1 : 0);
		dest.writeInt(freitextErlaubt ? 1 : 0);
	}

	public final String name;
	public final List<VitalwertAttribut> optionen;
	public final int position;
	public final boolean mehrfachErfassungErlaubt;
	public final boolean freitextErlaubt;
}

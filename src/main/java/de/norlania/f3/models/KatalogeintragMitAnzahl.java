/*
 * Catalog entry with a count, used to build labels such as "3x " followed by the short label. It
 * parcels field by field instead of through Gson, in an order that CREATOR must read back
 * identically. equals looks only at id, art, pos, anzahl, kurzbezeichner, kostenträger and the
 * documentation flag. hashCode throws, so instances cannot serve as keys in hash-based
 * collections.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Assertions;
import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.Kostentraeger;

public class KatalogeintragMitAnzahl extends Katalogeintrag implements Parcelable {

	private static final long serialVersionUID = 3705226643681819222L;

	/**
	 * The read order must match writeToParcel exactly: art, id, kurzbezeichner, langbezeichner,
	 * anzahl, pos, the Kostentraeger array, then the flag byte.
	 */
	public static final Parcelable.Creator<KatalogeintragMitAnzahl> CREATOR = new Parcelable.Creator<KatalogeintragMitAnzahl>() {
		public KatalogeintragMitAnzahl createFromParcel(final android.os.Parcel source) {
			final String art = source.readString();
			final String id = source.readString();
			final String kurzbezeichner = source.readString();
			final String langbezeichner = source.readString();
			final int anzahl = source.readInt();
			final int pos = source.readInt();
			// readParcelableArray returns a Parcelable[], which cannot be cast to Kostentraeger[]
			// as a whole, so each element is cast into a new array; a null array stays null.
			final Parcelable[] ktParcel = source.readParcelableArray(Kostentraeger.class.getClassLoader());
			final Kostentraeger[] kt;
			if (ktParcel != null) {
				kt = new Kostentraeger[ktParcel.length];
				for (int i = 0; i < ktParcel.length; i++) {
					kt[i] = (Kostentraeger) ktParcel[i];
				}
			} else {
				kt = null;
			}
			final boolean istDokumentationsinht = source.readByte() != 0;
			final KatalogeintragMitAnzahl eintrag =
				new KatalogeintragMitAnzahl(id, art, anzahl, kurzbezeichner, langbezeichner, pos, kt,
					istDokumentationsinht);
			return eintrag;
		};

		public KatalogeintragMitAnzahl[] newArray(final int size) {
			return new KatalogeintragMitAnzahl[size];
		};
	};

	public final int anzahl;

	public KatalogeintragMitAnzahl(final String id, final String art, final int anzahl, final String kurzbezeichner,
		final String langbezeichner, final Kostentraeger[] kostenträger) {
		// Public form: pos -1 and no documentation flag.
		this(id, art, anzahl, kurzbezeichner, langbezeichner, -1, kostenträger, false);
	}

	protected KatalogeintragMitAnzahl(final String id, final String art, final int anzahl,
		final String kurzbezeichner,
		final String langbezeichner, final int pos, final Kostentraeger[] kostenträger,
		final boolean istDokumentationsinhalt) {
		// farbe and einheit become empty strings and rechtskreis and abrechnungsart null; the
		// delegated constructor also leaves token null.
		super(id, art, kurzbezeichner, pos, langbezeichner, "", "", kostenträger, null, null, istDokumentationsinhalt);
		this.anzahl = anzahl;
	}

	private String internalNameMitAnzahl(final boolean immerMitAnzahl) {
		Assertions.assertNotNull(kurzbezeichner, "KatalogeintragMitAnzahl: Kurzbezeicher darf nicht NULL sein!");
		// Example with kurzbezeichner "Tupfer": anzahl 1 gives "Tupfer", anzahl 3 gives "3x
		// Tupfer", and with immerMitAnzahl set, anzahl 1 gives "1x Tupfer". Zero or negative
		// counts also give the plain label unless forced.
		if (anzahl <= 1 && !immerMitAnzahl) {
			return kurzbezeichner;
		} else {
			return anzahl + "x " + kurzbezeichner;
		}
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(final Object other) {
		boolean result = false;
		if (other != null && KatalogeintragMitAnzahl.class.isAssignableFrom(other.getClass())) {
			final KatalogeintragMitAnzahl that = (KatalogeintragMitAnzahl) other;
			result = ValueUtils.equalsNullSafe(that.id, id);
			result = result && ValueUtils.equalsNullSafe(that.art, art);
			result = result && this.pos == that.pos;
			result = result && this.anzahl == that.anzahl;
			result =
				result && ValueUtils.equalsNullSafe(this.kurzbezeichner, that.kurzbezeichner);
			result = result && ValueUtils.arraysEqual(this.kostenträger, that.kostenträger);
			result = result && this.istDokumentationsinhalt == that.istDokumentationsinhalt;
		}
		return result;
	}

	public String getNameImmerMitAnzahl() {
		return internalNameMitAnzahl(true);
	}

	public String getNameMitAnzahl() {
		return internalNameMitAnzahl(false);
	}

	@Override
	public int hashCode() {
		// Throws on every call, so use in a HashMap or HashSet fails at runtime.
		throw new RuntimeException("hashCode not implemented");
	}

	/**
	 * @see de.norlania.f3.models.Katalogeintrag#toString()
	 */
	@Override
	public String toString() {
		return "[KatalogeintragMitAnzahl, id=" + id + ", art=" + art + ", kurzbezeichner=" + kurzbezeichner + ", pos="
			+ pos + ", anzahl = " + anzahl + "]";
	}

	public void writeToParcel(final Parcel dest, final int flags) {

		dest.writeString(art);
		dest.writeString(id);
		dest.writeString(kurzbezeichner);
		dest.writeString(langbezeichner);
		dest.writeInt(anzahl);
		dest.writeInt(pos);
		// A null array is written as a marker that readParcelableArray turns back into null.
		dest.writeParcelableArray(kostenträger, flags);
		dest.writeByte((byte) (istDokumentationsinhalt ? 1 : 0));
	}
}

/*
 * Value object with final fields for one catalog entry: an id, a kind string (art) matched against
 * the ART_ constants, short and long labels, a sort position, colour, unit, an optional token and
 * optional billing data. For Android parceling the whole entry travels as one Gson JSON string,
 * which CREATOR turns back into an entry. sort orders arrays by pos through a private comparator
 * handed to Sorter. equals and hashCode take every field into account, so two entries match only
 * if all of them agree.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Sorter;
import app.util.ValueUtils;
import com.google.gson.Gson;
import de.norlania.f3.models.cupboard.Kostentraeger;

import java.io.Serializable;
import java.util.Arrays;

public class Katalogeintrag implements Parcelable, Serializable {
	/**
	 * Known values of art. istFahrzeug, istLeistung and istTextbaustein compare against three of
	 * them with equals, so a null art simply yields false.
	 */
	public static final String ART_ARTIKELBESTELLUNG = "artikelbestellung";
	public static final String ART_TELKONTAKT = "telkontakt";
	public static final String ART_ARTIKEL = "artikel";
	public static final String ART_LEER = "leer";
	public static final String ART_KATALOG = "katalog";
	public static final String ART_RISIKO = "risiko";
	public static final String ART_MASSNAHMEN = "massnahmen";
	public static final String ART_SOCIS = "socis";
	public static final String ART_KATEGORIE_PFLEGEBERICHT = "pflegeberichte";
	public static final String ART_FAHRTENBUCH = "fahrtenbuch";
	public static final String ART_KATEGORIE_UEBERGABEBUCH = "uebergabe";
	public static final String ART_LEISTUNG = "leistung";
	public static final String ART_VITALWERT = "vitalwert";
	public static final String ART_WUNDFOTO = "wundfoto";
	public static final String ART_FAHRZEUG = "fahrzeug";
	public static final String ART_TEXTBAUSTEIN = "textbaustein";
	public static final String ART_SUBTYP = "subtyp";
	public static final String ART_EREIGNIS = "ereignis";
	public static final String ART_WAWI = "wawi";
	public static final String TOKEN_STURZ = "sturz";
	public static final String TOKEN_ANFALL = "anfall";

	/**
	 * Fixes the Java serialization identity; changing it makes earlier serialized entries fail to
	 * load with InvalidClassException.
	 */
	private static final long serialVersionUID = -138195498986258072L;

	private static final KatalogeintragComparator COMPARATOR = new KatalogeintragComparator();

	/**
	 * Name that istSelbstzahler looks for among the Kostentraeger of an entry.
	 */
	public static final String SELBSTZAHLER_KOSTENTRÄGER = "SelfPayPatient";

	/**
	 * Orders the given array by ascending pos using COMPARATOR. A null element fails the
	 * comparator's type check and raises Sorter.NotComparableException once Sorter compares it.
	 */
	public static void sort(final Katalogeintrag[] eintraege) {
		Sorter.sort(eintraege, COMPARATOR);
	}

	/**
	 * Placeholder entry of kind leer with empty labels, colour and unit. Its pos of -1 puts it
	 * ahead of every entry with pos 0 or more, and the seven-argument constructor leaves token and
	 * billing fields null.
	 */
	public final static Katalogeintrag LEER = new Katalogeintrag("", ART_LEER, "", -1, "", "", "");

	/**
	 * Counterpart of writeToParcel: reads the single JSON string and lets Gson rebuild the entry,
	 * final fields included.
	 */
	public final static Parcelable.Creator<Katalogeintrag> CREATOR = new Parcelable.Creator<Katalogeintrag>() {
		public Katalogeintrag createFromParcel(final android.os.Parcel source) {
			return new Gson().fromJson(source.readString(), Katalogeintrag.class);
		};

		public Katalogeintrag[] newArray(final int size) {
			return new Katalogeintrag[size];
		};
	};

	public final String id;
	public final String art;
	public final String kurzbezeichner;
	public final String langbezeichner;
	public final int pos;
	public final String farbe;
	public final String einheit;
	public final String token;
	/**
	 * May be null, as with the seven- and eight-argument constructors; istSelbstzahler and
	 * hashCode accept that.
	 */
	public final Kostentraeger[] kostenträger;
	public final String rechtskreis;
	public final String abrechnungsart;
	public final boolean istDokumentationsinhalt;

	/**
	 * Shortest form: delegates to the full constructor with token and billing fields null and
	 * istDokumentationsinhalt false.
	 */
	public Katalogeintrag(final String id, final String art, final String kurzbezeichner, final int pos,
		final String langbezeichner, final String farbe, final String einheit) {
		this(id, art, kurzbezeichner, pos, langbezeichner, farbe, einheit, null, null, null, null, false);
	}

	/**
	 * Assigns the fields itself instead of delegating, with the same null billing fields and false
	 * flag as the shorter form.
	 */
	public Katalogeintrag(final String id, final String art, final String kurzbezeichner, final int pos,
		final String langbezeichner, final String farbe, final String einheit, final String token) {
		this.id = id;
		this.kurzbezeichner = kurzbezeichner;
		this.art = art;
		this.pos = pos;
		this.langbezeichner = langbezeichner;
		this.farbe = farbe;
		this.einheit = einheit;
		this.token = token;
		kostenträger = null;
		rechtskreis = null;
		abrechnungsart = null;
		istDokumentationsinhalt = false;
	}

	public Katalogeintrag(final String id, final String art, final String kurzbezeichner, final int pos,
		final String langbezeichner,
		final String farbe, final String einheit, final Kostentraeger[] kostenträger, final String rechtskreis,
		final String abrechnungsart, final boolean istDokumentationsinhalt) {
		this(id, art, kurzbezeichner, pos, langbezeichner, farbe, einheit, null, kostenträger, rechtskreis,
			abrechnungsart, istDokumentationsinhalt);
	}

	public Katalogeintrag(final String id, final String art, final String kurzbezeichner, final int pos,
		final String langbezeichner, final String farbe, final String einheit, final String token,
		final Kostentraeger[] kostenträger, final String rechtskreis, final String abrechnungsart,
		final boolean istDokumentationsinhalt) {
		this.id = id;
		this.kurzbezeichner = kurzbezeichner;
		this.art = art;
		this.pos = pos;
		this.langbezeichner = langbezeichner;
		this.farbe = farbe;
		this.einheit = einheit;
		this.token = token;
		this.kostenträger = kostenträger;
		this.rechtskreis = rechtskreis;
		this.abrechnungsart = abrechnungsart;
		this.istDokumentationsinhalt = istDokumentationsinhalt;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(final Object other) {
		boolean result = false;
		// isAssignableFrom lets any subclass instance, such as KatalogeintragMitAnzahl, pass this
		// check; its extra fields play no part here.
		if (other != null && Katalogeintrag.class.isAssignableFrom(other.getClass())) {
			final Katalogeintrag that = (Katalogeintrag) other;
			result = ValueUtils.equalsNullSafe(that.id, id);
			result = result && ValueUtils.equalsNullSafe(that.art, art);
			result = result && pos == that.pos;
			result =
				result && ValueUtils.equalsNullSafe(kurzbezeichner, that.kurzbezeichner);
			result = result && ValueUtils.equalsNullSafe(langbezeichner, that.langbezeichner);
			result = result && ValueUtils.equalsNullSafe(farbe, that.farbe);
			result = result && ValueUtils.equalsNullSafe(einheit, that.einheit);
			result = result && ValueUtils.equalsNullSafe(token, that.token);
			result = result && ValueUtils.arraysEqual(kostenträger, that.kostenträger);
			result = result && ValueUtils.equalsNullSafe(rechtskreis, that.rechtskreis);
			result = result && ValueUtils.equalsNullSafe(abrechnungsart, that.abrechnungsart);
			result = result
				&& ValueUtils.equalsNullSafe(istDokumentationsinhalt, that.istDokumentationsinhalt);
		}
		return result;

	}

	@Override
	public int hashCode() {
		// id, kurzbezeichner and art are dereferenced without a null check, so all three must be
		// set before an entry is hashed; the other strings count as 0 when null. Each step
		// multiplies the running value by 31 before adding the next field.
		int result = id.hashCode();
		result = 31 * result + kurzbezeichner.hashCode();
		result = 31 * result + pos;
		result = 31 * result + art.hashCode();
		result = 31 * result + (langbezeichner != null ? langbezeichner.hashCode() : 0);
		result = 31 * result + (farbe != null ? farbe.hashCode() : 0);
		result = 31 * result + (einheit != null ? einheit.hashCode() : 0);
		result = 31 * result + (token != null ? token.hashCode() : 0);
		// Arrays.hashCode gives 0 for a null array and otherwise combines the element hash codes.
		result = 31 * result + Arrays.hashCode(kostenträger);
		result = 31 * result + (rechtskreis != null ? rechtskreis.hashCode() : 0);
		result = 31 * result + (abrechnungsart != null ? abrechnungsart.hashCode() : 0);
		result = 31 * result + (istDokumentationsinhalt ? 1 : 0);

		return result;
	}

	public boolean istFahrzeug() {
		return ART_FAHRZEUG.equals(art);
	}

	public boolean istLeistung() {
		return ART_LEISTUNG.equals(art);
	}

	/**
	 * Es genügt wenn der Selbstzahler auch nur als Versicherungstäger des Katalogeintrags vorliegt
	 */
	public boolean istSelbstzahler() {
		if (kostenträger == null) {
			return false;
		}
		// One matching Kostentraeger is enough; a null element in the array would throw on
		// getName.
		for (final Kostentraeger k : kostenträger) {
			if (SELBSTZAHLER_KOSTENTRÄGER.equals(k.getName())) {
				return true;
			}
		}
		return false;
	}

	public boolean istTextbaustein() {
		return ART_TEXTBAUSTEIN.equals(art);
	}

	@Override
	public String toString() {
		return "[Katalogeintrag, id=" + id + ", art=" + art + ", kurzbezeichner=" + kurzbezeichner + ", pos=" + pos
			+ ", token=" + token + ", kostenträger=" + Arrays.toString(kostenträger) + ", rechtskreis=" + rechtskreis
			+ ", abrechnungsart=" + abrechnungsart +
			", istDokumentationsinhalt=" + istDokumentationsinhalt + "]";
	}

	/**
	 * A new Gson instance serializes all instance fields into one string. flags are ignored, and
	 * CREATOR expects exactly this one string.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(new Gson().toJson(this));
	}

	/**
	 * Compares only pos and ignores every other field, so entries with equal pos count as equal
	 * for sorting.
	 */
	private static class KatalogeintragComparator implements Sorter.ObjectComparator {

		@Override
		public int compare(final Object o1, final Object o2) {
			if (!(o1 instanceof Katalogeintrag) || !(o2 instanceof Katalogeintrag)) {
				throw new Sorter.NotComparableException(o1, o2);
			}
			final Katalogeintrag k1 = (Katalogeintrag) o1;
			final Katalogeintrag k2 = (Katalogeintrag) o2;

			// Example: pos 3 against pos 5 gives -2, so the first entry comes first; LEER with -1
			// against pos 0 gives -1.
			return k1.pos - k2.pos;
		}
	}

}

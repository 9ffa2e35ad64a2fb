/*
 * A flat, storable and parcelable snapshot of a Kunde, its optional Kundeninfo and a one-letter
 * grouping key. The constructor copies the Kunde fields, and the info fields when info is present,
 * into plain fields and arrays. kunde() and kundeninfo() rebuild new objects from these fields,
 * and equals and hashCode compare those rebuilt objects plus the grouping. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. The static field-name methods
 * return the names of the backing fields, and Alphabetisch sorts by grouping, then by name.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pair;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;

import app.android.ParcelUtilsKt;
import app.util.ValueUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class KundeMitInfo extends BaseFieldsIdTimestamp implements Serializable, Parcelable {

  public static String fieldNameIstKid() {
    return "m_kid";
  }

  public static String fieldNameIstVorname() {
    return "m_vorname";
  }

  public static String fieldNameIstName() {
    return "m_name";
  }

  public static String fieldNameIstGrouping() {
    return "m_grouping";
  }

  public static String fieldNameEigenschaften() {
    return "m_eigenschaften";
  }

  /**
   * Returns null when the pair has no Kunde; a null Kundeninfo is allowed and leaves all info
   * fields unset.
   */
  public static KundeMitInfo fromPair(Pair<Kunde, Kundeninfo> kundenPair, char grouping) {

    final Kunde k = kundenPair.first;
    if (k != null) {

      return new KundeMitInfo(k, kundenPair.second, grouping);

    } else {

      return null;
    }
  }

  /**
   * Gives one entry per pair in iteration order; pairs without a Kunde add null entries.
   */
  public static List<KundeMitInfo> listFromPairs(char grouping,
                                                 Iterable<Pair<Kunde, Kundeninfo>>
                                                   kundenPairs) {

    List<KundeMitInfo> result = new ArrayList<>();
    for (Pair<Kunde, Kundeninfo> pair : kundenPairs) {
      result.add(fromPair(pair, grouping));
    }

    return result;
  }

  private BackendId m_kid;
  private String m_vorname;
  private String m_name;

  private String m_strasse;
  private String m_whg;
  private String m_plz;
  private String m_ort;

  private String m_anfahrtshinweis;
  private String m_telefon;
  private String m_mobil;

  private String m_schluesselnummer;
  private String m_schluesselhinweis;
  private String m_notiz;

  /**
   * These three are set to empty strings when info is given and are otherwise only carried through
   * the parcel and the emptiness check.
   */
  private String m_geburtstagHeute;
  private String m_geburtstagMorgen;
  private String m_geburtstagGestern;
  private String m_geburtstagDatum;
  private Kontakt[] m_kontakte;
  private String[] m_eigenschaften;

  private String m_grouping;

  // Pflegefachfelder
  private String m_krankenkasse;
  private String[] m_verantwortlicheMitarbeiterIds;
  /**
   * Stays 0 when no info is given; 0 counts as empty in kundeninfoIstLeer.
   */
  private int m_pflegegrad;
  private String m_pflegeversicherungsnummer;
  private Kostentraeger m_pflegekasse;

  public KundeMitInfo() {
  }

  public KundeMitInfo(Kunde k, Kundeninfo ki, char grouping) {

    m_kid = k.getKid();
    m_vorname = k.getVorname();
    m_name = k.getName();

    if (ki != null) {

      m_strasse = ki.strasse;
      m_whg = ki.whg;
      m_plz = ki.plz;
      m_ort = ki.ort;

      m_anfahrtshinweis = ki.anfahrtshinweis;
      m_telefon = ki.telefon;
      m_mobil = ki.mobil;

      m_schluesselnummer = ki.schluesselnummer;
      m_schluesselhinweis = ki.schluesselhinweis;
      m_notiz = ki.notiz;

      // Empty rather than null, so kundeninfoIstLeer is false for any object built with info, even
      // when every info field is null.
      m_geburtstagHeute = "";
      m_geburtstagGestern = "";
      m_geburtstagMorgen = "";
      m_geburtstagDatum = ki.geburtstagDatum;
      // The collections become arrays here; kontakte() and eigenschaften() turn them back into
      // HashSets, so order and duplicates are lost on the way back.
      m_kontakte = ki.kontakte.toArray(new Kontakt[ki.kontakte.size()]);
      m_eigenschaften = ki.eigenschaften.toArray(new String[ki.eigenschaften.size()]);

      // Pflegeanteil
      m_krankenkasse = ki.krankenkasse;
      m_pflegeversicherungsnummer = ki.pflegeversicherungsnummer;
      m_pflegekasse = ki.pflegekasse;


      List<String> mitarbeiterIds = ki.verantwortlicheMitarbeiterIds;
      m_verantwortlicheMitarbeiterIds = mitarbeiterIds.toArray(new String[mitarbeiterIds.size()]);

      m_pflegegrad = ki.pflegegrad;
    }

    // String.valueOf(char) gives a one-character string, e.g. 'M' becomes "M".
    m_grouping = ValueUtils.nullIfEmpty(String.valueOf(grouping));
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  /**
   * Returns a new HashSet, empty when no array is stored, so changing it does not affect this
   * object.
   */
  public final HashSet<String> eigenschaften() {

    HashSet<String> result = new HashSet<String>();
    if (m_eigenschaften != null) {
      result.addAll(Arrays.asList(m_eigenschaften));
    }
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    KundeMitInfo that = (KundeMitInfo) o;

    Kundeninfo ki1 = this.kundeninfo();
    Kundeninfo ki2 = that.kundeninfo();

    // Compares rebuilt Kunde and Kundeninfo objects, so equality follows their equals. The
    // birthday-relative fields are not passed to Kundeninfo and only matter through whether
    // kundeninfo() returns null.
    return this.kunde().equals(that.kunde()) &&
            (ki1 == null ? ki2 == null : ki1.equals(ki2)) &&
            (m_grouping == null ? that.m_grouping == null : m_grouping.equals(that.m_grouping));

  }

  public final String grouping() {
    return m_grouping;
  }

  @Override public final int hashCode() {
    Kundeninfo ki = this.kundeninfo();
    // Folds in the same three parts as equals; the seed 527 is 17 * 31, and each further part is
    // added after multiplying by 31.
    int result = 527 + kunde().hashCode();
    result = 31 * result + (ki == null ? 0 : ki.hashCode());
    result = 31 * result + (m_grouping != null ? m_grouping.hashCode() : 0);
    return result;
  }

  public final BackendId kid() {

    return m_kid;
  }

  public final Kunde kunde() {

    // Builds a new Kunde on each call, so edits to it do not change this object.
    return new Kunde(m_kid, m_vorname, m_name);
  }

  public final Kundeninfo kundeninfo() {

    // Returns null when every info field is empty, so an object made without info gives back null
    // info.
    if (kundeninfoIstLeer()) {

      return null;

    } else {

      return new Kundeninfo(m_strasse, m_whg, m_plz, m_ort, m_anfahrtshinweis, m_telefon, m_mobil, m_schluesselnummer, m_schluesselhinweis, m_notiz, m_geburtstagDatum, kontakte(), eigenschaften(), m_krankenkasse, verantwortlicheMitarbeiterIds(), m_pflegegrad, m_pflegeversicherungsnummer, m_pflegekasse);
    }
  }

  /**
   * The write order must match the Parcel constructor exactly; a new field has to be added at the
   * same position in both.
   */
  @Override public final void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(m_kid, flags);
    dest.writeString(m_vorname);
    dest.writeString(m_name);

    dest.writeString(m_strasse);
    dest.writeString(m_whg);
    dest.writeString(m_plz);
    dest.writeString(m_ort);

    dest.writeString(m_anfahrtshinweis);
    dest.writeString(m_telefon);
    dest.writeString(m_mobil);

    dest.writeString(m_schluesselnummer);
    dest.writeString(m_schluesselhinweis);
    dest.writeString(m_notiz);

    dest.writeString(m_geburtstagHeute);
    dest.writeString(m_geburtstagMorgen);
    dest.writeString(m_geburtstagGestern);
    dest.writeString(m_geburtstagDatum);

    dest.writeParcelableArray(m_kontakte, flags);
    dest.writeStringArray(m_eigenschaften);

    dest.writeString(String.valueOf(m_grouping));

    // Pflegeanteil
    dest.writeString(m_krankenkasse);
    dest.writeStringArray(m_verantwortlicheMitarbeiterIds);
    dest.writeInt(m_pflegegrad);
    dest.writeString(m_pflegeversicherungsnummer);
    dest.writeParcelable(m_pflegekasse, flags);
  }

  /**
   * Arrays.asList is a fixed-size view backed by the array, so set writes through and add or
   * remove throws; with no array, an immutable empty list is returned.
   */
  public final List<String> verantwortlicheMitarbeiterIds() {
    if (m_verantwortlicheMitarbeiterIds != null) {
      return Arrays.asList(m_verantwortlicheMitarbeiterIds);
    } else {
      return Collections.emptyList();
    }

  }

  private HashSet<Kontakt> kontakte() {

    HashSet<Kontakt> result = new HashSet<Kontakt>();
    if (m_kontakte != null) {
      result.addAll(Arrays.asList(m_kontakte));
    }
    return result;
  }

  /**
   * Strings count as empty only when null, arrays when null or of length 0, and the Pflegegrad
   * when 0.
   */
  private boolean kundeninfoIstLeer() {
    return m_strasse == null &&
        m_whg == null &&
        m_plz == null &&
        m_ort == null &&
        m_anfahrtshinweis == null &&
        m_telefon == null &&
        m_mobil == null &&
        m_schluesselnummer == null &&
        m_schluesselhinweis == null &&
        m_notiz == null &&
        m_geburtstagHeute == null &&
        m_geburtstagMorgen == null &&
        m_geburtstagGestern == null &&
        m_geburtstagDatum == null &&
        m_krankenkasse == null &&
        (m_kontakte == null || m_kontakte.length == 0) && // Kontakte
        (m_eigenschaften == null || m_eigenschaften.length == 0) && // Eigenschaften
        (m_verantwortlicheMitarbeiterIds == null || m_verantwortlicheMitarbeiterIds.length == 0 // Verantwortliche Mitarbeiter IDs
        ) &&
        m_pflegegrad == 0;
  }

  /**
   * Orders by grouping using the default-locale Collator, e.g. "A" before "B" whatever the names
   * are. Only equal groupings fall through to Kunde.Alphabetisch.
   */
  public static class Alphabetisch implements Comparator<KundeMitInfo>, Serializable {

    private static final long serialVersionUID = -896538727312235699L;

    @Override public int compare(KundeMitInfo lhs, KundeMitInfo rhs) {

      // Collator.getInstance is called for each comparison, so the locale that is the default at
      // call time applies.
      final Collator c = Collator.getInstance(Locale.getDefault());

      final int result = c.compare(lhs.m_grouping, rhs.m_grouping);

      if (result != 0) {

        return result;

      } else {

        Kunde.Alphabetisch beKundeCommparator = new Kunde.Alphabetisch();
        return beKundeCommparator.compare(lhs.kunde(), rhs.kunde());
      }
    }
  }

  public static final Creator<KundeMitInfo> CREATOR = new Creator<KundeMitInfo>() {
    @Override public KundeMitInfo createFromParcel(Parcel in) {
      return new KundeMitInfo(in);
    }

    @Override public KundeMitInfo[] newArray(int size) {
      return new KundeMitInfo[size];
    }
  };

  /**
   * Reads fields in the exact order writeToParcel writes them; a missing contact array becomes an
   * empty array, not null.
   */
  protected KundeMitInfo(Parcel in) {
    m_kid = ParcelUtilsKt.readParcelable(in, BackendId.class.getClassLoader());
    m_vorname = in.readString();
    m_name = in.readString();
    m_strasse = in.readString();
    m_whg = in.readString();
    m_plz = in.readString();
    m_ort = in.readString();
    m_anfahrtshinweis = in.readString();
    m_telefon = in.readString();
    m_mobil = in.readString();
    m_schluesselnummer = in.readString();
    m_schluesselhinweis = in.readString();
    m_notiz = in.readString();
    m_geburtstagHeute = in.readString();
    m_geburtstagMorgen = in.readString();
    m_geburtstagGestern = in.readString();
    m_geburtstagDatum = in.readString();
    // Elements are cast one by one because readParcelableArray returns a Parcelable[], which
    // cannot be cast to Kontakt[] as a whole.
    Parcelable[] p = in.readParcelableArray(Kontakt.class.getClassLoader());
    if (p != null) {
      m_kontakte = new Kontakt[p.length];
      for (int i = 0; i < p.length; i++) {
        m_kontakte[i] = (Kontakt) p[i];
      }
    } else {
      m_kontakte = new Kontakt[0];
    }
    m_eigenschaften = in.createStringArray();
    m_grouping = in.readString();

    // Pflege
    m_krankenkasse = in.readString();
    m_verantwortlicheMitarbeiterIds = in.createStringArray();
    m_pflegegrad = in.readInt();
    m_pflegeversicherungsnummer = in.readString();
    m_pflegekasse = in.readParcelable(Kostentraeger.class.getClassLoader());
  }

  private static final long serialVersionUID = 1465987384586979156L;
}

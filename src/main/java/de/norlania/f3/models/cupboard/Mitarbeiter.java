/*
 * A serializable employee value with mid, cin, anrede, vorname, name, a Geschlecht and a
 * Dienstetausch flag. The full constructors assert that cin, anrede, vorname and name are
 * non-null. incompleteMitarbeiter fills the missing parts with the shared NO_DATA marker, which
 * holdsIncompleteData then detects by reference. equals and hashCode both cover all seven fields.
 */
package de.norlania.f3.models.cupboard;

import app.util.Assertions;
import app.util.ValueUtils;

import java.io.Serializable;
import java.util.Objects;

public class Mitarbeiter implements Serializable {

  /**
   * new String creates a distinct instance, so identity checks can tell this marker apart from any
   * other empty string, including the literal "".
   */
  private static final String NO_DATA = new String("");

  public enum Geschlecht {
    M(1),
    W(2),
    ANDERE(3);

    private Geschlecht(int value) {
      this.value = value;
    }

    /**
     * Maps a stored number back to its constant, e.g. 2 gives W; any other value throws
     * IllegalArgumentException.
     */
    public static Geschlecht parseInt(int value) {
      for (Geschlecht geschlecht : Geschlecht.values()) {
        if (geschlecht.value == value) {
          return geschlecht;
        }
      }
      throw new IllegalArgumentException("Invalid Geschlecht: " + value);
    }

    /**
     * The numeric code read by parseInt runs from 1 to 3, unlike ordinal(), which starts at 0.
     */
    public final int value;
  }
  
  public Mitarbeiter() {
  }



  public static Mitarbeiter incompleteMitarbeiter(final String cin, final String name) {
    // Only cin and name get real values; mid, anrede and vorname get the marker, so
    // holdsIncompleteData returns true.
    return new Mitarbeiter(NO_DATA, cin, NO_DATA, NO_DATA, name, Geschlecht.ANDERE, false);
  }

  public static Mitarbeiter incompleteMitarbeiter(final String cin,final String vorname, final String name) {
    // anrede still gets the marker, so the result counts as incomplete even with both names given.
    return new Mitarbeiter(NO_DATA, cin, NO_DATA, vorname, name, Geschlecht.ANDERE, false);
  }

  /**
   * Create a new Mitarbeiter.
   *
   * @param anrede     The anrede field (must not be null)
   * @param vorname    The vorname field (must not be null)
   * @param name       The name field (must not be null)
   * @param geschlecht Das Geschlecht
   */
  public Mitarbeiter(final String anrede, final String vorname, final String name, final Geschlecht geschlecht) {
    // Passes the literal "" for mid and cin; since this is not the NO_DATA instance,
    // holdsIncompleteData does not flag these two fields.
    this("", "", anrede, vorname, name, geschlecht, false);
  }

  /**
   * Creates a new Mitarbeiter object.
   *
   * @param mid           The mid (may be null)
   * @param cin           The cin (must not be null)
   * @param anrede        The anrede (must not be null)
   * @param vorname       The vorname (must not be null)
   * @param name          The name (must not be null)
   * @param geschlecht    Das Geschlecht
   * @param dienstetausch Whether the Mitarbeiter takes part in the Dienstetausch
   */
  public Mitarbeiter(
      final String mid,
      final String cin,
      final String anrede,
      final String vorname,
      final String name,
      final Geschlecht geschlecht,
      final boolean dienstetausch) {
    // mid is not asserted and may be null.
    Assertions.assertNotNull(cin, "Mitarbeiter: cin == null!");
    Assertions.assertNotNull(anrede, "Mitarbeiter: anrede == null!");
    Assertions.assertNotNull(vorname, "Mitarbeiter: vorname == null!");
    Assertions.assertNotNull(name, "Mitarbeiter: name == null!");

    this.mid = mid;
    this.cin = cin;
    this.anrede = anrede;
    this.vorname = vorname;
    this.name = name;
    this.dienstetausch = dienstetausch;
    this.geschlecht = geschlecht;
  }


  @Override public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }

    final Mitarbeiter other = (Mitarbeiter) obj;

    return ValueUtils.equalsNullSafe(other.cin, cin) &&
           ValueUtils.equalsNullSafe(other.mid, mid) &&
           ValueUtils.equalsNullSafe(other.anrede, anrede) &&
           ValueUtils.equalsNullSafe(other.vorname, vorname) &&
           ValueUtils.equalsNullSafe(other.name, name) &&
           ValueUtils.equalsNullSafe(other.geschlecht, geschlecht) &&
           other.dienstetausch == dienstetausch;
  }

  public String getAnrede() {
    return anrede;
  }

  public String getCin() {
    return cin;
  }

  public boolean getDienstetausch() {
    return dienstetausch;
  }

  public Geschlecht getGeschlecht() {
    return geschlecht;
  }

  public String getMid() {
    return mid;
  }

  public String getName() {
    return name;
  }

  public String getVorname() {
    return vorname;
  }

  /**
   * Hashes the same seven fields that equals compares.
   */
  @Override public int hashCode() {
    return Objects.hash(mid, cin, anrede, vorname, name, dienstetausch, geschlecht);
  }

  /**
   * The check works by reference: a null or the marker instance in cin, anrede, vorname or name
   * gives true, while an empty string from anywhere else does not. mid and geschlecht are not
   * examined.
   */
  public boolean holdsIncompleteData() {
    return !(cin != null &&
           anrede != null &&
           vorname != null &&
           name != null &&
           cin != NO_DATA &&
           anrede != NO_DATA &&
           vorname != NO_DATA &&
           name != NO_DATA);
  }

  /**
   * The setters accept null and the marker without any check, unlike the constructors.
   */
  public void setAnrede(String anrede) {
    this.anrede = anrede;
  }

  public void setCin(String cin) {
    this.cin = cin;
  }

  public void setDienstetausch(boolean dienstetausch) {
    this.dienstetausch = dienstetausch;
  }

  public void setGeschlecht(Geschlecht geschlecht) {
    this.geschlecht = geschlecht;
  }

  public void setMid(String mid) {
    this.mid = mid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setVorname(String vorname) {
    this.vorname = vorname;
  }

  @Override public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("[Mitarbeiter(");
    buf.append(mid);
    buf.append("): ");
    buf.append(anrede).append(" ");
    buf.append(vorname).append(" ");
    buf.append(name);
    buf.append("(");
    buf.append(cin);
    // The word is appended directly after cin, with no space between them.
    buf.append((dienstetausch ? "dienstetausch" : ""));
    buf.append(")]");

    return buf.toString();
  }

  private static final long serialVersionUID = 2304225684833823693L;

  private String mid;
  private String cin;
  private String anrede;
  private String vorname;
  private String name;
  private boolean dienstetausch;
  private Geschlecht geschlecht;
}

/*
 * Holds a midnight point as a Unix time plus a timestamp string. Every instance made by the
 * two-argument constructor gets the same fixed id, so all of them share one record id. equals and
 * hashCode use both values.
 */
package de.norlania.f3.models.cupboard;

public class Mitternacht extends BaseFieldsIdTimestamp {


  public static String fieldNameIsttimestamp() {
    return "m_isots";
  }

  public static String fieldNameIstmitternacht() {
    return "m_unixtime";
  }
  /**
   * A placeholder with time 0 and an empty string.
   */
  public static final Mitternacht LEER = new Mitternacht(0, "");

  public Mitternacht() {

  }

  public Mitternacht(final long unixtime, final String isots) {

    m_unixtime = unixtime;
    m_isots = isots;

    // The fixed id is set only here; the no-argument constructor leaves the id to the base class.
    setId(CONSTANT_MITTERNACHT_ID);
  }

  @Override public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Mitternacht)) return false;

    Mitternacht that = (Mitternacht) other;

    // Equal only when both the string and the time match; m_isots must be non-null here.
    return !(!m_isots.equals(that.m_isots) || m_unixtime != that.m_unixtime);
  }

  @Override public int hashCode() {
    int result = m_isots.hashCode();
    // For a string hash h, the result is (943 + h) * 23 plus the low 32 bits of the time.
    result = (943 + result) * 23;
    result = result + (int) (m_unixtime);
    return result;
  }

  public String isots() {
    return m_isots;
  }

  public long unixtime() {
    return m_unixtime;
  }

  private long m_unixtime;
  private String m_isots;

  private final Long CONSTANT_MITTERNACHT_ID = 42L;
}

/*
 * A storable record of the entries (Leistungen) for one TaetigkeitsId and one BackendId.
 * leistungen() and textbausteine() each return a new filtered copy of the stored entries, picked
 * by each entry's own flag. The static field-name methods return the names of the backing fields.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;

import java.util.Objects;

public final class Leistungsprotokoll extends BaseFieldsIdTimestamp {

  public static String fieldNameIstKid() {

    return "m_kid";
  }

  public static String fieldNameIstLeistungen() {

    // The returned name contains a non-ASCII letter and must match the field declaration character
    // for character.
    return "m_einträge";
  }

  public static String fieldNameIstTid() {

    return "m_tid";
  }

  public Leistungsprotokoll() {

  }

  public Leistungsprotokoll(TaetigkeitsId tid, BackendId kid, Leistungen lst) {

    m_tid = tid;
    m_kid = kid;
    m_einträge = lst;
  }

  @Override
  public final boolean equals(Object o) {

    // All three fields are compared with Objects.equals, so two nulls count as equal.
    if (o != null && o.getClass() == Leistungsprotokoll.class) {

      final Leistungsprotokoll other = (Leistungsprotokoll) o;

      return Objects.equals(other.m_tid, m_tid) &&
        Objects.equals(other.m_kid, m_kid) &&
        Objects.equals(other.m_einträge, m_einträge);

    } else {

      return false;
    }
  }

  @Override public final int hashCode() {
    // Throws on every call, so these objects cannot be keys in hash-based collections or members
    // of hash sets.
    throw new RuntimeException("hashCode not implemented");
  }

  public final BackendId kid() {

    return m_kid;
  }

  public final Leistungen leistungen() {

    final Leistungen result = new Leistungen();
    int idx = 0;

    // A null entry list gives an empty result. An entry for which istLeistung is false is left out
    // here, whatever textbausteine does with it.
    while (m_einträge != null && idx < m_einträge.size()) {

      final Leistung leistung = m_einträge.getLeistung(idx);
      if (leistung.istLeistung()) {

        result.add(leistung);
      }

      ++idx;
    }

    return result;
  }

  public final Leistungen textbausteine() {

    final Leistungen result = new Leistungen();
    int idx = 0;

    // Same loop as leistungen, with istTextbaustein as the filter.
    while (m_einträge != null && idx < m_einträge.size()) {

      final Leistung leistung = m_einträge.getLeistung(idx);
      if (leistung.istTextbaustein()) {

        result.add(leistung);
      }

      ++idx;
    }

    return result;
  }

  public final TaetigkeitsId tid() {

    return m_tid;
  }

  @Override public final String toString() {

    StringBuilder buf = new StringBuilder();
    buf.append("[Leistungsprotokoll: ");
    buf.append("{tid}");
    buf.append(m_tid).append(", ");
    buf.append("{kid}");
    buf.append(m_kid).append(", ");
    buf.append("{lst}");
    buf.append(m_einträge).append("]");
    return buf.toString();
  }

  private TaetigkeitsId m_tid;
  private BackendId m_kid;
  private Leistungen m_einträge;
}

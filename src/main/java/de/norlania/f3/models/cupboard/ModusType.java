/*
 * Describes one mode of operation by name, record-store prefix, database and a training flag.
 * Instances must be compared with ==, because equals and hashCode both throw. That rules out
 * hash-based collections and any lookup that calls equals.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.io.NorlaniaCupboard;

public class ModusType extends BaseFieldsIdTimestamp  {

  public ModusType() {

  }

  public ModusType(String name, String recordstore, NorlaniaCupboard.Database db, boolean istschulung) {

    m_name = name;
    m_recordStorePrefix = recordstore;
    m_database = db;
    m_schulung = istschulung;
  }

  @Override
  public boolean equals(Object obj) {

    // Also thrown by indirect calls, such as List.contains, or Objects.equals on two different
    // instances.
    throw new RuntimeException("NEVER compare ModusTypes using 'equals'! Use == instead.");
  }

  public NorlaniaCupboard.Database getDatabase() {

    return m_database;
  }

  public String getName() {

    return m_name;
  }

  public String getRecordStorePrefix() {

    return m_recordStorePrefix;
  }

  /**
   * Throws on every call, so a ModusType cannot be put in a HashMap or HashSet.
   */
  @Override public int hashCode() {
    throw new RuntimeException("hashCode not implemented");
  }

  public final boolean istSchulung() {

    return m_schulung;
  }

  @Override public String toString() {

    StringBuilder buf = new StringBuilder();
    buf.append("[Modus: ").append(m_name).append("]");
    return buf.toString();
  }

  private String m_name;
  private String m_recordStorePrefix;
  private NorlaniaCupboard.Database m_database;
  private boolean m_schulung;
}

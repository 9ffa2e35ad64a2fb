/*
 * Immutable value that pairs a reference id with an optional description. Two entries are equal
 * exactly when both fields match, and the hash and text forms are built from the same two fields,
 * so entries behave consistently as keys in sets and maps.
 */
package de.norlania.f3.models;

import java.util.Objects;

/**
 * One documented content of a Termin: the id it refers to (a service or measure) and an optional
 * description.
 */
public final class DokumentationsEintrag {
   private final String refid;
   private final String beschreibung;

   public DokumentationsEintrag(String refid, String beschreibung) {
      this.refid = refid;
      this.beschreibung = beschreibung;
   }

   public final String getRefid() {
      return this.refid;
   }

   public final String getBeschreibung() {
      return this.beschreibung;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof DokumentationsEintrag)) {
         return false;
      }
      DokumentationsEintrag eintrag = (DokumentationsEintrag) other;
      // Objects.equals treats two null fields as equal, so entries without a description compare
      // by refid alone.
      return Objects.equals(this.refid, eintrag.refid) && Objects.equals(this.beschreibung, eintrag.beschreibung);
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.refid, this.beschreibung);
   }

   @Override
   public String toString() {
      return "DokumentationsEintrag(refid=" + this.refid + ", beschreibung=" + this.beschreibung + ")";
   }
}

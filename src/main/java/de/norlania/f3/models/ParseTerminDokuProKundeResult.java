package de.norlania.f3.models;

import java.util.Set;

/**
 * Parsed documentation for one Kunde of a Termin. kbid is the only constructor parameter not
 * passed to the check, so it may be null.
 */
public final class ParseTerminDokuProKundeResult {
   private final BackendId kid;
   private final BackendId kbid;
   private final Set<DokumentationsEintrag> dokumentationsinhalte;
   private final Set<ParseMassnahmeFuerTerminResult> massnahmen;

   public ParseTerminDokuProKundeResult(BackendId kid, BackendId kbid, Set<DokumentationsEintrag> dokumentationsinhalte, Set<ParseMassnahmeFuerTerminResult> massnahmen) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kid, "kid");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dokumentationsinhalte, "dokumentationsinhalte");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(massnahmen, "massnahmen");
      this.kid = kid;
      this.kbid = kbid;
      this.dokumentationsinhalte = dokumentationsinhalte;
      this.massnahmen = massnahmen;
   }

   public final Set<DokumentationsEintrag> getDokumentationsinhalte() {
      return this.dokumentationsinhalte;
   }

   public final BackendId getKbid() {
      return this.kbid;
   }

   public final BackendId getKid() {
      return this.kid;
   }

   public final Set<ParseMassnahmeFuerTerminResult> getMassnahmen() {
      return this.massnahmen;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof ParseTerminDokuProKundeResult)) {
            return false;
         }

         ParseTerminDokuProKundeResult result = (ParseTerminDokuProKundeResult)other;
         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.kid, result.kid)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.kbid, result.kbid)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.dokumentationsinhalte, result.dokumentationsinhalte)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.massnahmen, result.massnahmen)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // A null kbid adds 0. Example: kid hash 1, kbid null and both sets empty (hash 0) give ((31
      // + 0) * 31 + 0) * 31 + 0 = 29791.
      int kidHash = this.kid.hashCode() * 31;
      BackendId kbid = this.kbid;
      return ((kidHash + (kbid == null ? 0 : kbid.hashCode())) * 31 + this.dokumentationsinhalte.hashCode()) * 31 + this.massnahmen.hashCode();
   }

   @Override
   public String toString() {
      return "ParseTerminDokuProKundeResult(kid=" + this.kid + ", kbid=" + this.kbid + ", dokumentationsinhalte=" + this.dokumentationsinhalte + ", massnahmen=" + this.massnahmen + ")";
   }
}

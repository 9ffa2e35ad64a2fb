package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Termin;

import java.util.List;

/**
 * unvollständigerTermin may be null, since only dokusProKundeResult goes through the constructor
 * check. Both are held as passed.
 */
public final class ParseTerminResult {
   private final Termin unvollständigerTermin;
   private final List<ParseTerminDokuProKundeResult> dokusProKundeResult;

   public ParseTerminResult(Termin unvollständigerTermin, List<ParseTerminDokuProKundeResult> dokusProKundeResult) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dokusProKundeResult, "dokusProKundeResult");
      this.unvollständigerTermin = unvollständigerTermin;
      this.dokusProKundeResult = dokusProKundeResult;
   }

   public final List<ParseTerminDokuProKundeResult> getDokusProKundeResult() {
      return this.dokusProKundeResult;
   }

   public final Termin getUnvollständigerTermin() {
      return this.unvollständigerTermin;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof ParseTerminResult)) {
            return false;
         }

         ParseTerminResult result = (ParseTerminResult)other;
         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.unvollständigerTermin, result.unvollständigerTermin)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.dokusProKundeResult, result.dokusProKundeResult)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      Termin termin = this.unvollständigerTermin;
      // A null Termin adds 0. The list hash depends on the order of the per-Kunde results, so the
      // same results in a different order hash differently.
      return (termin == null ? 0 : termin.hashCode()) * 31 + this.dokusProKundeResult.hashCode();
   }

   @Override
   public String toString() {
      return "ParseTerminResult(unvollständigerTermin=" + this.unvollständigerTermin + ", dokusProKundeResult=" + this.dokusProKundeResult + ")";
   }
}

package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.Notiz;

import java.util.Set;

/**
 * Holds a Notiz together with its Verlaufseinträge. Both are stored exactly as passed, with no
 * copy made here.
 */
public final class ParseNotizResult {
   private final Notiz notiz;
   private final Set<EreignisVerlaufEintrag> verlaufEinträge;

   public ParseNotizResult(Notiz notiz, Set<EreignisVerlaufEintrag> verlaufEinträge) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(notiz, "notiz");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(verlaufEinträge, "verlaufEinträge");
      this.notiz = notiz;
      this.verlaufEinträge = verlaufEinträge;
   }

   public final Notiz getNotiz() {
      return this.notiz;
   }

   public final Set<EreignisVerlaufEintrag> getVerlaufEinträge() {
      return this.verlaufEinträge;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof ParseNotizResult)) {
            return false;
         }

         ParseNotizResult result = (ParseNotizResult)other;
         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.notiz, result.notiz)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.verlaufEinträge, result.verlaufEinträge)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Set.hashCode sums the element hashes, so element order does not matter. Adding to the held
      // set later changes this hash.
      return this.notiz.hashCode() * 31 + this.verlaufEinträge.hashCode();
   }

   @Override
   public String toString() {
      return "ParseNotizResult(notiz=" + this.notiz + ", verlaufEinträge=" + this.verlaufEinträge + ")";
   }
}

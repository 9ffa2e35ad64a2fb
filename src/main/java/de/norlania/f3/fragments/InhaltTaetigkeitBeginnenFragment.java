/*
 * Builds the title shown for a Taetigkeit on the screen where it is begun. A non-blank titel is
 * used as it is. Otherwise a generic label for its ttyp is used when it is a supply activity or
 * has a subtyp, and an empty string in every other case.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class InhaltTaetigkeitBeginnenFragment extends TaetigkeitInfoFragment {
   public static final Companion Companion = new Companion(null);

   @Override
   public String buildTitle(Taetigkeit tätigkeit) {
      Intrinsics.checkNotNullParameter(tätigkeit, "tätigkeit");
      String title;
      String expression;
      // Example: titel "  " counts as blank, so for a non-supply activity with subtyp null the
      // result is "".
      if (tätigkeit.titel == null || StringsKt.isBlank(tätigkeit.titel)) {
         boolean mitBezeichner;
         if (!tätigkeit.istVersorgung() && tätigkeit.subtyp == null) {
            mitBezeichner = false;
         } else {
            mitBezeichner = true;
         }

         if (mitBezeichner) {
            title = TaetigkeitHelper.bezeichnerAndereTaetigkeitOhneSubtyp(tätigkeit.ttyp);
         } else {
            title = "";
         }

         // expression serves only as the message of the not-null check below, naming the source of
         // title in this branch.
         expression = "{\n        when {\n          tätigkeit.istVersorgung() || tätigkeit.subtyp != null -> {\n            TaetigkeitHelper.bezeichnerAndereTaetigkeitOhneSubtyp(tätigkeit.ttyp)\n          }\n          else -> \"\"\n        }\n      }";
      } else {
         title = tätigkeit.titel;
         expression = "tätigkeit.titel";
      }

      // This throws if title is null, for example if the helper returns null for this ttyp.
      Intrinsics.checkNotNullExpressionValue(title, expression);
      return title;
   }

   @Override
   public String getScreenName() {
      return "BildseiteInhaltTaetigkeitBeginnenFragment";
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

/*
 * Feeds the three Einnahmehinweise texts into SampleData's lazy cache; their count sets how many
 * Rezeptur entries the sample Dalretor list receives.
 */
package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class EinnahmeHinweiseSupplier extends Lambda<List<? extends String>>
    implements Function0<List<? extends String>> {

    EinnahmeHinweiseSupplier() {
      super(0);
    }

    @Override
    public final List<String> invoke() {
      return SampleData.einnahmeHinweiseSource(SampleData.INSTANCE);
    }

    public static final EinnahmeHinweiseSupplier INSTANCE =
        new EinnahmeHinweiseSupplier();
}
